/*
 * Holds the client's shared constants: endpoint URLs, server error-code strings, key names,
 * enumerated int and string values, and statistics event names. Each endpoint URL is the base
 * address HOST plus a path ending in "?", so query parameters can be appended directly. HOST comes
 * from the system property yzb.api.base when set, otherwise from HOST_NAME. All URL fields are
 * computed once during class initialization, so the property must be set before the class is first
 * touched, and later changes have no effect.
 */
package com.telmebex.apihelper;

/**
 * Constant value.
 *
 */

public class ApiConstant {
    /**
     * Used only to build the default HOST below, so overriding yzb.api.base leaves this name
     * unchanged.
     */
    public static final String HOST_NAME = "api.livevendor.example";
    private static String HOST = System.getProperty("yzb.api.base", "https://" + HOST_NAME + "/sdk/v1/");

    /* API */
    /**
     * Request a SMS before registe,reset password or bind other account {@link #VALUE_SMS_TYPE_REGISTER}
     */
    public final static String SMS_SEND = HOST + "smssend?";
    /**
     * Verify the phone number and code received<br/>
     */
    public final static String SMS_VERIFY = HOST + "smsverify?";
    /*
     *
	 * 用户相关
	 */
    /**
     * User register with a unique phone number
     */
    public final static String USER_REGISTER = HOST + "user/register?";
    /**
     * Login by phone number and password.
     */
    public final static String USER_LOGIN = HOST + "user/login?";
    /**
     * Bind other account(wxid and so on)
     */
    public final static String USER_AUTH_BIND = HOST + "userauthbind?";
    /**
     * Check if the account had been binded
     */
    public final static String USER_AUTH_CHECK = HOST + "userauthcheck?";
    /**
     * Reset password
     */
    public final static String USER_RESET_PASSWORD = HOST + "userresetpassword?";
    /**
     * Unlike register, login and logout, these two paths have no user/ segment, so both path
     * styles share the same base.
     */
    public final static String USER_EDIT_INFO = HOST + "usereditinfo?";
    public final static String USER_INFO = HOST + "userinfo?";
    /**
     * Log out
     */
    public final static String USER_LOGOUT = HOST + "user/logout?";
    /**
     * 用户sessionid检测
     */
    public final static String USER_SESSION_CHECK = HOST + "usersessioncheck?";
    /**
     * Notify the watching page has been opened
     */
    public final static String WATCH_START = HOST + "video/watchstart?";
    /**
     * Notify the watching page has been closed
     */
    public final static String WATCH_STOP = HOST + "video/watchstop?";
    /**
     * Get live list of a specific user
     */
    public final static String USER_VIDEO_LIST = HOST + "uservideolist?";
    /**
     * Of the live endpoints only start and stop sit under video/; the rest are flat paths, so the
     * prefix cannot be derived from the name.
     */
    public final static String VIDEO_SET_TITLE = HOST + "videosettitle?";
    public final static String LIVE_PREPARE = HOST + "liveprepare?";
    public final static String LIVE_START = HOST + "video/livestart?";
    public final static String LIVE_STOP = HOST + "video/livestop?";
    public final static String LIVE_UPDATE_STATUS = HOST + "liveupdatestatus?";
    public final static String LIVE_NOW_LIST = HOST + "livenowlist?";
    /**
     * Not final, so any code can reassign it at runtime. It starts equal to the fixed China value
     * on the next line, which keeps that value after a reassignment.
     */
    public static String VALUE_COUNTRY_CODE = "86_";
    public final static String VALUE_COUNTRY_CODE_CHINA = "86_";
    public final static String E_PARAM = "E_PARAM";					//Parameter error
    public final static String E_SERVER = "E_SERVER";					//Server internal error
    public final static String E_USER_NOT_EXISTS = "E_USER_NOT_EXISTS";		// User not exist
    public final static String E_USER_EXISTS = "E_USER_EXISTS";				// User has already existed
    public final static String E_SMS_INTERVAL = "E_SMS_INTERVAL";			// Send SMS request too frequently
    public final static String E_LIVENOTICE = "E_LIVENOTICE";				// Send live notice failed
    /**
     * These are key strings, not error codes; the E_ constants around them are the error values.
     */
    public final static String KEY_RET_ERR = "reterr";
    public final static String KEY_RET_VAL = "retval";
    public final static String KEY_RET_INFO = "retinfo";
    /* 视频相关 */
    public final static String E_VIDEO_VOD_NOT_CREATED = "E_VIDEO_VOD_NOT_CREATED";						// VOD video is not created
    public final static String E_VIDEO_PERM = "E_VIDEO_PERM";											// Invalid permission
    public final static String E_VIDEO_NOT_EXISTS = "E_VIDEO_NOT_EXISTS";								// Video is not exist
    public final static String E_VIDEO_LIKE_SELF = "E_VIDEO_LIKE_SELF";									// Like yourself is forbidden
    public final static String E_VIDEO_ALREADY_STOPPED = "E_VIDEO_ALREADY_STOPPED";						// Video has already stopped
    public final static String E_VIDEO_NOT_PREPARED = "E_VIDEO_NOT_PREPARED";
    /* 手机相关 % phone相关 */
    public final static String E_SMS_SERVICE = "E_SMS_SERVICE";					//Send SMS failed
    public final static String E_SMS_VERIFY = "E_SMS_VERIFY";					//Invalid verification code
    public final static String E_API_INVALID_PHONE = "E_API_INVALID_PHONE";		//Not a mobile phone
    public final static String E_API_REGISTER_SMS = "E_API_REGISTER_SMS";		// the send SMS timers are over limit
    public final static String E_USER_PHONE_NOT_EXISTS = "E_USER_PHONE_NOT_EXISTS";
    /* App类型错误 */
    public static final String E_APP_INVALID_KEY_SECRET = "E_APP_INVALID_KEY_SECRET";
    /* 用户校验相关 */
    public static final String E_AUTH = "E_AUTH";
    public static final String E_PARSE_GSON = "E_PARSE_GSON";
    /* 微博API异常 */
    public static final String E_SERVICE_WEIBO = "E_SERVICE_WEIBO";
    /**
     * Key names, like the KEY_ constants above and below, kept apart from the E_ error strings
     * they sit among.
     */
    public static final String KEY_SMS_ID = "sms_id";
    public static final String KEY_REGISTERED = "registered";
    /* Auth相关 */
    public final static String E_AUTH_NO_WEIBO = "E_AUTH_NO_WEIBO";
    public final static String E_AUTH_NEED_MERGE = "E_AUTH_NEED_MERGE";
    public static final String KEY_CONFLICTED = "conflicted";
    public final static String E_AUTH_MERGE_CONFLICTS = "E_AUTH_MERGE_CONFLICTS";
    public final static String KEY_BLOCK_SIZE = "max_block_size";
    public final static String E_SESSION = "E_SESSION";
    public final static String AUTH_TYPE_PHONE = "phone";
    /* Search */
    public final static String VALUE_SEARCH_TYPE_ALL = "all";
    public final static String VALUE_SEARCH_TYPE_USER = "user";
    public final static String VALUE_SEARCH_TYPE_VIDEO = "video";
    public final static String VALUE_SEARCH_TYPE_LIVE = "live";
    /**
     * Page numbering is zero-based. The "all" size is simply a large fixed page of 10000 rather
     * than an unbounded request.
     */
    public static final int DEFAULT_FIRST_PAGE_INDEX = 0;
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int DEFAULT_PAGE_SIZE_ALL = 10000;
    public final static String VALUE_SESSION_ID = "sessionid";

    /**
     * The 0, 1 and 2 codes for the SMS purpose that SMS_SEND's comment links to: register,
     * password reset and account binding.
     */
    public static final int VALUE_SMS_TYPE_REGISTER = 0;
    public static final int VALUE_SMS_TYPE_RESET_PASSWORD = 1;
    public static final int VALUE_SMS_TYPE_BIND_SNS = 2;
    /**
     * Paired 0/1 flags: 0 means not registered or not bound, 1 means registered or bound.
     */
    public static final int VALUE_PHONE_NOT_REGISTERED = 0;
    public static final int VALUE_PHONE_HAVE_REGISTERED = 1;
    public static final int VALUE_SNS_NOT_BIND = 0;
    public static final int VALUE_SNS_HAVE_BIND = 1;
    /**
     * Unlike the surrounding URLs this has no HOST prefix. It is only a path and query marker and
     * must be joined to a server address before use.
     */
    public final static String VIDEO_FILE_UPLOAD = "multipart_upload?";
    public final static String GET_UPLOAD_URL = HOST + "upload/getuploadserver?";
    public final static String GET_PUBLISH_STATUS = HOST + "upload/getpublishstatus?";
    /**
     * Action names for the upload calls, sent as plain strings rather than numeric codes.
     */
    public final static String UPLOAD_ACTION_INIT = "init";
    public final static String UPLOAD_ACTION_UPLOAD = "upload";
    public final static String UPLOAD_ACTION_COMPLETE = "complete";
    public final static String UPLOAD_ACTION_GET_PUBLISH_INFO = "publishinfo";
    public final static String KEY_TASK_ID = "taskid";
    public final static String KEY_UPLOAD_SID = "sid";
    /**
     * Live status codes run 0 through 4. The "LVING" spelling is part of the name and must be kept
     * when referring to it.
     */
    public static final int VALUE_LIVE_STATUS_LVING = 0;
    public static final int VALUE_LIVE_STATUS_BACKGROUND = 1;
    public static final int VALUE_LIVE_STATUS_SHARING = 2;
    public static final int VALUE_LIVE_STATUS_COMPLETE = 3;
    public static final int VALUE_LIVE_STATUS_NETWORK_ISSUE = 4;
    /**
     * Quality levels are string values, unlike the numeric status codes above.
     */
    public final static String VALUE_LIVE_QUALITY_STANDARD = "standard";
    public final static String VALUE_LIVE_QUALITY_NORMAL = "normal";
    public final static String VALUE_LIVE_QUALITY_HIGH = "high";
    public final static String VALUE_LIVE_QUALITY_SUPERB = "superb";
    public final static String VALUE_ANCHOR_LIST_TYPE_CITY = "city";
    public final static String VALUE_ANCHOR_LIST_TYPE_ALL = "all";
    public final static String VALUE_ANCHOR_LIST_TYPE_NEW = "new";
    public final static String VALUE_ANCHOR_LIST_TYPE_HOT = "hot";
    public final static String VALUE_ANCHOR_LIST_TYPE_RECOMMEND = "recommend";
    public final static String VALUE_USER_FOLLOW = "follow";
    public final static String VALUE_USER_UN_FOLLOW = "unfollow";
    /**
     * -1 means every recommendation type, while 0 to 4 each select one type, so -1 is not a valid
     * single type.
     */
    public static final int VALUE_RECOMMEND_FRIEND_TYPE_ALL = -1;
    public static final int VALUE_RECOMMEND_FRIEND_TYPE_CONTACT = 0;// 通讯录中的好友
    public static final int VALUE_RECOMMEND_FRIEND_TYPE_SAME_FRIEND = 1;// 共同好友
    public static final int VALUE_RECOMMEND_FRIEND_TYPE_SAME_TOPIC = 2;// 共同话题
    public static final int VALUE_RECOMMEND_FRIEND_TYPE_SAME_INTEREST = 3;// 共同兴趣
    public static final int VALUE_RECOMMEND_FRIEND_TYPE_SAME_VIP = 4;// 共同vip好友
    /**
     * Visibility codes 0 to 3: public, private, all friends and selected friends.
     */
    public static final int VALUE_LIVE_PERMISSION_PUBLIC = 0;
    public static final int VALUE_LIVE_PERMISSION_PRIVATE = 1;
    public static final int VALUE_LIVE_PERMISSION_ALL_FRIENDS = 2;
    public static final int VALUE_LIVE_PERMISSION_PART_FRIENDS = 3;
    /* Statistics */
    public final static String STATISTICS_HOST = System.getProperty("yzb.stats.url", "http://log.livevendor.example/sdk.gif?");
    /**
     * Event names, presumably passed as values in requests to STATISTICS_HOST.
     */
    public static final String STATISTICS_NEW_USER = "newuser";
    public static final String STATISTICS_REGISTER_APPKEY = "registerapp";
    public static final String STATISTICS_PUBLISH = "publish";
    public static final String STATISTICS_LIVE_START = "livestart";
    public static final String STATISTICS_LIVE_STOP = "livestop";
    public static final String STATISTICS_LIVE_ERROR = "errorreport";
    /**
     * Error subtypes that accompany the errorreport event; they are lowercase, unlike the server's
     * E_ codes.
     */
    public static final String STATISTICS_LIVE_ERROR_NET_REQUEST = "e_net_request";
    public static final String STATISTICS_LIVE_ERROR_CREATE_AUDIORECORD = "e_create_audiorecord";
    public static final String STATISTICS_LIVE_ERROR_STREAMING = "e_streaming";
    public static final String STATISTICS_LIVE_ERROR_STARTING = "e_starting";
    public static final String STATISTICS_LIVE_ERROR_SESSION = "e_session";
    public static final String STATISTICS_LIVE_ERROR_CAMERA = "e_camera";
    public static final String STATISTICS_LIVE_ERROR_RECONNECT = "e_reconnect";
    /**
     * Stop reasons share this group: "normal" for a regular stop, the e_video_ values when the
     * video was already stopped or was ended by the server.
     */
    public static final String STATISTICS_STOP_REASON_NORMAL = "normal";
    public static final String STATISTICS_LIVE_ERROR_ALREADY_STOPPED = "e_video_already_stopped";
    public static final String STATISTICS_LIVE_STOPPED_BY_SERVER = "e_video_stopped_by_server";
    public static final String STATISTICS_WATCH_START = "watchstart";
    public static final String STATISTICS_WATCH_STOP = "watchstop";
    public static final String STATISTICS_LIVE_ERROR_VERSION_LOW = "e_version_low";

    /**
     * Every member is static, so an instance made through this public constructor carries no state
     * of its own.
     */
    public ApiConstant() {
    }
}
