/*
 * Collects the server endpoints and page addresses the app opens. Most are built by appending a
 * path to HOST, so changing HOST moves them all, while the few absolute addresses stay fixed.
 */
package com.dalrivia.didi.util;

/**
 * 链接
 */
public class Urls {

    // 服务器总域名
    public static final String HOST = "http://203.0.113.10/";
    // 登录API
    public static final String URL_LOGIN = HOST + "e/member/doaction.php";
    // 注册API
    public static final String URL_REGISTER = HOST + "e/member/doaction.php";
    // 找回密码API
    public static final String URL_UPDATE_PWD = HOST + "e/member/doaction.php";
    // 取信息
    public static final String URL_PHONE_MSG = HOST
            + "e/member/send.php";
    /**
     * Points at the same script as URL_COMMON; only the name differs.
     */
    public static final String URL_LEFT_INTERFACE = HOST + "e/member/bespeak.php";
    public static final String URL_COMMON = HOST + "e/member/bespeak.php";
    public static final String URL_BaoXianBaiKe = HOST + "baoxianbaike/index.html";
    public static final String URL_FuZhuDingZe = HOST + "fuzhudingze/index.html";
    public static final String URL_CALCULATE = HOST + "calculate.html";
    public static final String URL_VIP = HOST + "vip/index.html";
    public static final String URL_KSJ = HOST + "ksj/index.html";
    /**
     * Absolute address, not affected by HOST.
     */
    public static final String URL_WEIZHANGCHULI = "http://m5.956122.com/";
    public static final String URL_SQ = "http://wsq.qq.com/reflow/263366209";
    /**
     * Format template with one %s slot, meant for String.format.
     */
    public static final String URL_WeiZhangChaXun = "http://www.weiwubao.com/traffic/800066/search/?stype=%s#mp.weixin.qq.com ";

    /**
     * Template whose two %s slots take the mid value first and the userid value second, in that
     * order.
     */
    public static final String URL_MSG_DETAIL = HOST + "e/member/msg/ViewMsg/msg.php?mid=%s&userid=%s";
}
