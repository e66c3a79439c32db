package com.iss.httpclient.core;

/**
 * Stand-in for the maker's HTTP client library: the error a failed or refused request throws.
 */
public class HttpRequestException extends Exception {
    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
