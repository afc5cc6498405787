package com.ht.weidiaocha.common;

/**
 * Chinese labels for the menu items and for the two tabs under the participate and latest
 * sections, shared so that every screen shows the same text.
 */
public class MenuItemString {
    public final static String LATEST = "最新";
    public final static String PARTICIPATE = "参与";
    public final static String ISSUE = "发布";
    public final static String WELFARE = "福利大放送";
    public final static String ACCOUNT = "我的";

    public final static String PARTICIPATE_TAB1 = "答题中";
    public final static String PARTICIPATE_TAB2 = "已答毕";

    public final static String LATEST_TAB1 = "最新发布";
    public final static String LATEST_TAB2 = "已结束的";

}
