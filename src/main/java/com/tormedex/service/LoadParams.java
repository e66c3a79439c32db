/*
 * Immutable pair of a type string and an extra string, both set once in the constructor.
 */
package com.tormedex.service;

/**
 * 章节加载参数,随请求发送
 */
public class LoadParams {
    public final String type;
    public final String extra;

    public LoadParams(String type, String extra) {
        this.type = type;
        this.extra = extra;
    }
}
