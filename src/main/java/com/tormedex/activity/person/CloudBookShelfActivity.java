package com.tormedex.activity.person;

/**
 * 云书架: 这里只用到它的类名,作为打开来源
 */
public class CloudBookShelfActivity {
}
