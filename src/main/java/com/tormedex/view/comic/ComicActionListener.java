package com.tormedex.view.comic;

/**
 * 漫画页的操作
 */
public interface ComicActionListener {
    /**
     * 点击中间: 打开或关闭菜单
     */
    void onMenuClick();

    /**
     * 点击两侧翻页: -1 上一页, 1 下一页
     */
    void onTurnPage(int direction);

    /**
     * 占位页重试: 2 上一章, 3 下一章
     */
    void onRetry(int action);
}
