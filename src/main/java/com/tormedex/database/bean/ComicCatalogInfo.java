/*
 * Comic chapter row; seq gives the chapter's order, and neighbours are stored at seq minus or plus
 * one.
 */
package com.tormedex.database.bean;

import java.io.Serializable;

/**
 * 漫画章节
 */
public class ComicCatalogInfo implements Serializable {
    public String bookId;
    public String catalogId;
    public String catalogName;
    // 在书中的顺序
    public int seq;
    public int currentPage;
}
