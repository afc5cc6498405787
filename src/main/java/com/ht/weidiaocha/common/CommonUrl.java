package com.ht.weidiaocha.common;

/**
 * Builds every server address from HOST. ROOT_API is the https origin, and ROOT_URL adds the /c
 * prefix for pages. Page addresses extend ROOT_URL, API endpoints extend ROOT_API under /c/api,
 * and ERROR alone points at a page bundled in the app's assets. Changing HOST moves all of them at
 * once.
 */
public class CommonUrl {

    public static final String HOST = "app.example";
    /**
     * None of the URLs in this class use PORT; they rely on the https scheme's default port.
     */
    public static final int PORT = 443;
    public static final String ROOT_API = "https://" + HOST;
    public static final String ROOT_URL = ROOT_API + "/c";
    public static final String HELP = ROOT_URL + "/help";
    public static final String ERROR = "file:///android_asset/error.html";
    public static final String FORGET = ROOT_URL + "/forgetpwd/frommobile";
    public static final String REGISTER = ROOT_URL + "/reg/frommobile";
    public static final String LATEST = ROOT_URL + "/tlst/latest";
    public static final String PARTICIPATING = ROOT_URL + "/tlst/participating";
    public static final String SUBMITTED = ROOT_URL + "/tlst/submitted";
    public static final String FREE = ROOT_URL + "/tlst/free";
    public static final String FAVORITED = ROOT_URL + "/tlst/favorited";
    public static final String CLOSEDR = ROOT_URL + "/tlst/closedr";
    public static final String ISSUE = ROOT_URL + "/tlst/my";
    public static final String WELFARE = ROOT_URL + "/fuli";
    public static final String CREATE = ROOT_URL + "/create1";
    public static final String ABOUT = ROOT_URL + "/aboutus";
    public static final String ACCOUNT = ROOT_URL + "/usr"; // 我的账号
    public static final String SHARE = ROOT_URL + "/sharedialog";
    /**
     * ROOT_API plus "/c/api" gives the same prefix as ROOT_URL plus "/api", so pages and endpoints
     * live under one path.
     */
    public static final String NEWVERSION = ROOT_API + "/c/api/newversion"; // 版本更新检查
    public static final String CHANGEPWD = ROOT_API + "/c/api/savetoweb"; // 修改手机号和密码
    public static final String LOGIN_VERIFY = ROOT_API + "/c/api/loginverification"; // 用户登录
    /**
     * The trailing slash means callers append a further path segment to this value.
     */
    public static final String LOGIN_WECHAT = ROOT_API + "/c/api/loginbysnsverification/wx/"; // 微信登录验证
    public static final String GET_USER_INFO = ROOT_API + "/c/api/retrievesettings"; // 从服务器获取用户信息
    public static final String UID_VALIDATION = ROOT_API + "/c/api/uidvalidation"; // 会话验证
    /**
     * This is the only server endpoint here outside the /c prefix.
     */
    public static final String SCAN_RESULT = ROOT_API + "/qr/qrscanajx";
    public static final String PRIVACY_POLICY = ROOT_API + "/c/privacy";
    public static final String POST_INSTALLED_APPS = ROOT_API + "/c/api/syncinstalledappstoweb";
    public static final String POST_IMEI = ROOT_API + "/c/api/syncuserinfo";
    public static final String JPUSH_MESSAGE = ROOT_URL + "/tsk";
    public static final String lang = "zh-CN";
    /**
     * chn and imei are non-final and start empty, so anything that reads them before they are
     * assigned gets an empty string.
     */
    public static String chn = "";
    public static String imei = "";
}
