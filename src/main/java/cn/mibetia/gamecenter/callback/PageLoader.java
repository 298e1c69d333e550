/*
 * Loads the next page of a list and reports the outcome through the ActionListener given to load.
 */
package cn.mibetia.gamecenter.callback;

/**
 * 分页加载：加载下一页，结果通过 ActionListener 通知
 */
public interface PageLoader {

    void load(ActionListener listener);
}
