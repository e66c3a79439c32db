/*
 * Serializable book row whose int codes are read through the helpers below.
 */
package com.tormedex.database.bean;

import java.io.Serializable;

/**
 * 书籍
 */
public class BookInfo implements Serializable {
    public String bookid;
    public String bookname;
    public String time;
    public String coverurl;
    public String currentCatelogId;
    // 1 网络书籍, 2 外部导入
    public int bookfrom;
    public int format;
    public int isdefautbook;
    // 1 不在书架, 2 在书架
    public int isAddBook;
    public int hasRead;
    // 2 需要更新目录, 3 更新中
    public int isUpdate;
    // 漫画阅读方向: 1 竖向, 0 横向
    public int comicDirection;

    /**
     * True only when comicDirection is 1; 0 and any other value read as horizontal.
     */
    public boolean isVertical() {
        return comicDirection == 1;
    }

    /**
     * Only bookfrom 2, an imported file, counts as local.
     */
    public boolean isLocalBook() {
        return bookfrom == 2;
    }
}
