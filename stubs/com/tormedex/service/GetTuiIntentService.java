package com.tormedex.service;

/**
 * Stand-in for the push SDK's intent service: only its class name is used, to tell a push's
 * launch extras apart.
 */
public class GetTuiIntentService {
}
