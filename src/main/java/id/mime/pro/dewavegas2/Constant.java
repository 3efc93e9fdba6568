/*
 * Holds the game identifiers and service URLs as static constants. Several URLs append GAME_ID as
 * the id query parameter; URL_DOMAIN, for example, ends in "getalldomain.php?id=18".
 */
package id.mime.pro.dewavegas2;

public class Constant {

    public static final String GAME_NAME = "dewavegas";
    public static final String GAME_CODE = "dwvg";
    public static final String GAME_ID = "18";
    public static final String URL_EXT_DOM = "http://mirror.example/apk_poker.php";

    public static final String URL_DOMAIN = "https://service.example/auth/getalldomain.php?id="+GAME_ID;

    public static final String URL_IP = "https://service.example/auth/ipos_lnk.php";

    public static final String URL_LOGIN_CONF = "https://service.example/auth/login_conf.php?id="+GAME_ID;

    public static final String URL_PERMISSION = "https://service.example/auth/ask_permission.php?id="+GAME_ID;

    public static final String URL_HOST = "service.example";

    public static final String URL_END_POINT = "https://service.example/auth/endpoint_url.php?id="+GAME_ID;

    public static final String URL_INDEX = "https://service.example/indexv2.php?id="+GAME_ID;

    /**
     * Scheme and host of the service that URL_LOGIN and URL_REG_TOKEN call. The system property
     * "service.url" points them at another server, such as stubs/service.py.
     */
    public static final String URL_SERVICE = System.getProperty("service.url", "https://service.example");

    public static final String URL_LOGIN = URL_SERVICE+"/external/api_login_casino.php";

    public static final String URL_VERSION = "https://mirror.example/version_wl.php?game="+GAME_NAME;

    public static final String URL_DL_APK = "https://service.example/download_skor88.php";

    public static final String URL_REPORT = "https://service.example/report_web.php";

    public static final String URL_REG_TOKEN = URL_SERVICE+"/external/mime_device.php";

    public static final String DIRECT_DL_URL = "https://service.example/auth/geturldownload.php?gamename="+GAME_NAME;
}
