/*
 * Holds the shared constants of the cloud app client: numeric result codes, string keys for launch
 * bundles, request parameters and config maps, timeouts, UI message codes and small enumerated
 * option values. Other code passes these through Android Bundles, Intents and requests; for
 * example, the default queue UI listener in this package puts CLOUD_APP_LAUNCH_KEY_CODE and
 * CLOUD_APP_LAUNCH_KEY_MESSAGE into its failure bundle and sends broadcasts with
 * CLOUD_APP_BROADCAST_ACTION_QUEUE. Every member is a static final primitive or String with a
 * literal initializer, so Java inlines it into the classes that use it, and those classes must be
 * recompiled when a value changes. Several keys share a string or differ only in case, so check
 * any rename against every key with the same text.
 */
package com.zallevan.client.api;

/**
 * Declared final, so it cannot be subclassed; it holds no state and needs no call order.
 */
public final class CloudAppConst {

    /**
     * The case differs from HARMONY_OS, and String.equals is case-sensitive, so "Android" does not
     * equal "android", the value of CLOUD_APP_KEY_PKG_ANDROID.
     */
    public static final String ANDROID_OS = "Android";

    public static final String HARMONY_OS = "harmony";

    /**
     * Success is 5020000 and failures start at 5021000. Session and launch outcomes run from
     * 5021000 to 5021019, connection and streaming faults from 5021100 to 5021109, and the cache
     * start error is 5021200; each value is distinct.
     */
    public final static int CLOUD_APP_RET_OK = 5020000;

    public final static int CLOUD_APP_RET_CODE_INTERNAL_ERROR = 5021000;

    public final static int CLOUD_APP_RET_CODE_INVALID_PARAMS = 5021001;

    public final static int CLOUD_APP_RET_CODE_INVALID_TOKEN = 5021002;

    public final static int CLOUD_APP_RET_CODE_INVALID_VERSION = 5021003;

    public final static int CLOUD_APP_RET_CODE_GAME_NOT_FOUND = 5021004;

    public final static int CLOUD_APP_RET_CODE_GAME_LAUNCH_FAIL = 5021005;

    public final static int CLOUD_APP_RET_CODE_EXPIRED = 5021006;

    /**
     * CloudAppQueueListener.onQuitQueue posts this code to the UI together with the quit_queue
     * string resource.
     */
    public final static int CLOUD_APP_RET_CODE_QUIT_QUEUE = 5021007;

    public final static int CLOUD_APP_RET_CODE_USER_EXIT = 5021008;

    public final static int CLOUD_APP_RET_CODE_DUPLICATE_USER = 5021009;

    public final static int CLOUD_APP_RET_STOP_STREAMING = 5021010;

    public final static int CLOUD_APP_RET_CODE_KICKED = 5021011;

    public final static int CLOUD_APP_RET_CODE_DEVICE_EXPIRED = 5021012;

    public final static int CLOUD_APP_RET_CODE_AFK_FINISH = 5021013;

    public final static int CLOUD_APP_RET_CODE_INVALID_CONNECTION = 5021014;

    public final static int CLOUD_APP_RET_CODE_SET_AFK_TIME_FAIL = 5021015;

    public final static int CLOUD_APP_RET_CODE_GAME_DISCONTINUED = 5021016;

    public final static int CLOUD_APP_RET_CODE_PAUSE_TIMEOUT = 5021017;

    public final static int CLOUD_APP_RET_CODE_GAME_MAINTENANCE = 5021018;

    public final static int CLOUD_APP_RET_CODE_POOR_NETWORK = 5021019;

    public final static int CLOUD_APP_RET_CODE_CACHE_START_ERROR = 5021200;

    /**
     * Declared ahead of the 50211xx block, but its value comes after
     * CLOUD_APP_RET_CODE_VIDEO_CONNECT_FAIL (5021108) in that same block.
     */
    public final static int CLOUD_APP_RET_RTSA_ERROR = 5021109;

    /**
     * 连接服务器失败
     */
    public final static int CLOUD_APP_RET_CODE_CONNECT_FAIL = 5021100;

    /**
     * 连接服务器出现异常
     */
    public final static int CLOUD_APP_RET_CODE_CONNECT_ERROR = 5021101;

    /**
     * 请求异常
     */
    public final static int CLOUD_APP_RET_CODE_REQUEST_ERROR = 5021102;

    /**
     * 与服务器断开连接
     */
    public final static int CLOUD_APP_RET_CODE_DROP_LINE = 5021103;

    /**
     * 心跳超时
     */
    public final static int CLOUD_APP_RET_CODE_HEARTBEAT_TIMEOUT = 5021104;

    /**
     * 管理系统断开连接
     */
    public final static int CLOUD_APP_RET_CODE_ADMIN_EXIT = 5021105;

    /**
     * STRM服务异常
     */
    public final static int CLOUD_APP_RET_CODE_STRM_SERVER_ERROR = 5021106;

    /**
     * STRM服务繁忙
     */
    public final static int CLOUD_APP_RET_CODE_STRM_SERVICE_BUSY = 5021107;

    public final static int CLOUD_APP_RET_CODE_VIDEO_CONNECT_FAIL = 5021108;

    /**
     * An eight-digit value, so it falls outside the seven-digit 502xxxx series above.
     */
    public final static int ERR_REQ_STOP_RESET_TOKEN_CACHE_LAUNCH = 50711002;

    /**
     * Mode names are lowercase literals, compared by exact text.
     */
    public final static String MODE_CLOUD_APP = "cloudapp";
    // 云手机
    public final static String MODE_CLOUD_PHONE = "cloudphone";

    /**
     * 投屏
     */
    public final static String CLOUD_APP_LAUNCH_METHOD_SHARE = "share";

    /**
     * The default queue UI listener stores the failure code and message under these two keys, next
     * to its "handle" value "failure".
     */
    public final static String CLOUD_APP_LAUNCH_KEY_CODE = "code";

    public final static String CLOUD_APP_LAUNCH_KEY_MESSAGE = "message";

    public final static String CLOUD_APP_LAUNCH_KEY_TOKEN = "token";

    public final static String CLOUD_APP_LAUNCH_KEY_ORIGINAL_ACCESS_TOKEN = "originalAccessToken";

    public final static String CLOUD_APP_LAUNCH_KEY_DO_RETRY = "retry";

    public final static String CLOUD_APP_LAUNCH_KEY_CLIENT_GROUP_CODE = "clientGroupCode";

    public final static String CLOUD_APP_LAUNCH_KEY_SECRET_KEY = "secretKey";

    public final static String CLOUD_APP_LAUNCH_KEY_ADDRESS = "address";

    /**
     * Key values are sent exactly as written, so "aport" and "atype" must keep this spelling.
     */
    public final static String CLOUD_APP_LAUNCH_KEY_PORT = "aport";

    public final static String CLOUD_APP_LAUNCH_KEY_USE_HEVC = "useHEVC";

    public final static String CLOUD_APP_LAUNCH_KEY_EXTERNAL = "external";

    public final static String CLOUD_APP_LAUNCH_KEY_INTERNAL = "internal";

    public final static String CLOUD_APP_KEY_USE_QUEUE = "useQueue";

    /**
     * The default queue UI listener reads this flag in onJoinQueue, and a true value there makes
     * it skip the queue dialog.
     */
    public final static String CLOUD_APP_KEY_FAST_LAUNCH = "fastLaunch";

    public final static String CLOUD_APP_LAUNCH_KEY_TYPE = "atype";
    public final static String CLOUD_APP_LAUNCH_KEY_PKGS = "pkgs";
    public final static String CLOUD_APP_LAUNCH_KEY_BUILD_DEVICE = "buildDevice";
    public final static String CLOUD_APP_LAUNCH_KEY_AFK_TIME = "hangUpTime";

    public final static String CLOUD_APP_LAUNCH_KEY_IDLE_TIME = "idleTime";

    public final static String CLOUD_APP_LAUNCH_KEY_DATA = "data";
    public final static String CLOUD_APP_LAUNCH_KEY_USER_ID = "userId";
    public final static String CLOUD_APP_LAUNCH_KEY_WORK_MODE = "workmode";
    public final static String CLOUD_APP_LAUNCH_KEY_POSITION = "position";
    public final static String CLOUD_APP_LAUNCH_KEY_PLAYER_TYPE = "player_type";
    public final static String CLOUD_APP_LAUNCH_KEY_APP_EXTRAS = "app_extras";
    public final static String CLOUD_APP_LAUNCH_KEY_USER_PRIORITY = "userPriority";
    public final static String CLOUD_APP_LAUNCH_KEY_ROOM_SESSION = "roomSession";
    public final static String CLOUD_APP_LAUNCH_KEY_ROOM_PLAYER_SESSION = "roomPlayerSession";
    public final static String CLOUD_APP_LAUNCH_KEY_TRACE_ID = "traceId";
    public final static String CLOUD_APP_LAUNCH_KEY_TRACE_CODE = "traceCode";
    public final static String CLOUD_APP_LAUNCH_KEY_TRACE_TIME = "traceTime";

    public final static String CLOUD_APP_LAUNCH_MEMBER_ID = "memberId";

    public final static String CLOUD_APP_LAUNCH_METHOD = "method";
    public final static String CLOUD_APP_LAUNCH_METHOD_JOIN = "join";

    public final static String CLOUD_APP_LAUNCH_KEY_SHARED_TOKEN = "sharedToken";
    public final static String CLOUD_APP_LAUNCH_METHOD_START = "start";

    public final static String CLOUD_APP_LAUNCH_KEY_PKG_NAME = "pkgName";

    /**
     * Differs from CLOUD_APP_REQUEST_KEY_ACCESS_TOKEN, which is the uppercase "ACCESS_TOKEN", so a
     * bundle and a request name the token under different keys.
     */
    public final static String CLOUD_APP_LAUNCH_KEY_ACCESS_TOKEN = "accessToken";

    /**
     * Same text as CLOUD_APP_REQUEST_KEY_USERPHONEID, so both constants address the same entry
     * wherever a map is shared.
     */
    public final static String CLOUD_APP_LAUNCH_KEY_USER_PHONE_ID = "userPhoneId";

    public final static String CLOUD_APP_LAUNCH_KEY_ACCESS_INFOS = "accessInfos";

    /**
     * "ctime" and "rtsaCTime" are separate keys for the time value.
     */
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_CTIME = "ctime";
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_ROOMID = "rtsaRoomId";
    /**
     * Differs from CLOUD_APP_LAUNCH_KEY_RTSA_SERVER_APPID only in the case of one letter
     * ("rtsaAppId" vs "rtsaAppid"), and map keys are case-sensitive, so the two name different
     * entries.
     */
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_APPID = "rtsaAppId";
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_USERID = "rtsaUserId";
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_SIGNATURE = "rtsaSignature";
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_TOKEN = "rtsaToken";
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_SERVER_APPID = "rtsaAppid";
    public final static String CLOUD_APP_LAUNCH_KEY_RTSA_SERVER_CTIME = "rtsaCTime";
    public final static String CLOUD_APP_LAUNCH_KEY_VENC_TYPE = "vencType";

    public final static String CLOUD_APP_LAUNCH_KEY_PERMISSIONS = "permissions";

    /**
     * Timeouts share one unit: 20000 is four times the 5000 of REQUEST_TIMEOUT_5S, and
     * UPLOAD_TIMEOUT is one and a half times REQUEST_TIMEOUT.
     */
    public final static int REQUEST_TIMEOUT = 20000;
    public final static int UPLOAD_TIMEOUT = 30000;
    public static final int REQUEST_TIMEOUT_5S = 5000;

    /**
     * Equal to REQUEST_TIMEOUT_5S but declared on its own, so changing either value leaves the
     * other as it is.
     */
    public static final int REQUEST_I18N_TIMEOUT = 5000;

    public final static String CLOUD_APP_KEY_CONFIG = "config";

    public final static String CLOUD_APP_KEY_PKG_ANDROID = "android";

    public final static String CLOUD_APP_KEY_TRANSPORT_MODE = "transportMode";

    public final static String CLOUD_APP_KEY_APP_BACKUP_FILE_RESTORE_PATH = "appBackupFileRestorePath";

    /**
     * Same text as CLOUD_APP_REQUEST_KEY_COMPRESS, one constant for the config side and one for
     * the request side.
     */
    public final static String CLOUD_APP_KEY_COMPRESS = "compress";

    /**
     * An int value, unlike the string key CLOUD_APP_LAUNCH_KEY_WORK_MODE.
     */
    public static final int WORK_MODE = 1;


    public final static String CLOUD_APP_KEY_FRAME_ASPECT = "frameAspect";

    public final static String CLOUD_APP_KEY_EXPIRED_TIME = "maxTrialTime";

    public final static String CLOUD_APP_KEY_CUSTOMIZE = "customize";

    /**
     * 截屏回调
     */
    public final static String CLOUD_APP_LAUNCH_KEY_SCREENSHOT_CALLBACK_URL = "screenshot_callback_url";

    public final static String CLOUD_APP_KEY_CLOUD_TYPE = "cloud_type";

    /**
     * The default queue UI listener sends this action both for queuing updates and for the
     * "onPlaying" dismiss; a receiver must register for exactly this string to get either.
     */
    public static final String CLOUD_APP_BROADCAST_ACTION_QUEUE = "com.ixdevia.queue.action";

    public final static String CLOUD_APP_REQUEST_KEY_USERPHONEID = "userPhoneId";
    public final static String CLOUD_APP_REQUEST_KEY_PKG = "pkg";
    public final static String CLOUD_APP_REQUEST_KEY_URL = "url";
    public final static String CLOUD_APP_REQUEST_KEY_COMPRESS = "compress";
    public final static String CLOUD_APP_REQUEST_KEY_DEVICE_ID = "deviceId";
    public final static String CLOUD_APP_REQUEST_KEY_SESSION_ID = "sessionId";
    public final static String CLOUD_APP_REQUEST_KEY_UID = "uid";
    /**
     * The only uppercase key in this group.
     */
    public final static String CLOUD_APP_REQUEST_KEY_ACCESS_TOKEN = "ACCESS_TOKEN";

    public final static int CLOUD_APP_DEMARCATION_VERSION = 22115;

    public final static String CLOUD_APP_CONFIG_KEY_SCHEME = "app_scheme";
    public final static String CLOUD_APP_CONFIG_KEY_CLASS_NAME = "app_clazz";
    public final static String CLOUD_APP_CONFIG_KEY_KEEP_ALIVE = "app_keepalive";


    public final static String CLOUD_APP_MSG_ACTION = "action";
    public final static String CLOUD_APP_MSG_KEEPING_TIME = "keeping_time";
    public final static String CLOUD_APP_MSG_ADJUST_KEEPING_TIME = "adjustKeepingTime";
    /**
     * Consecutive message codes from 5008 to 5014, one for each UI action. Keep them distinct,
     * because they share one numbering.
     */
    public final static int CLOUD_APP_MSG_DISMISS_LOADING = 5008;
    public final static int CLOUD_APP_MSG_HIDE_EXPIRED_TIMER = 5009;
    public final static int CLOUD_APP_MSG_GET_GAME_EXPIRED_TIME = 5010;
    public final static int CLOUD_APP_MSG_DISMISS_AUTH_DLG = 5011;
    public final static int CLOUD_APP_MSG_TIMER_TICK = 5012;
    public final static int CLOUD_APP_MSG_SHOW_FLOAT_MENU = 5013;
    public final static int CLOUD_APP_MSG_START_RECONNECT = 5014;

    public static final int CLOUD_APP_MENU_AFK = 2001;

    /**
     * Aspect options are ordinal codes, not ratios: 16:9 is 1, not a value derived from 16/9, and
     * 0 means no fixed aspect.
     */
    public static final int FRAME_ASPECT_NON = 0;

    public static final int FRAME_ASPECT_16_9 = 1;

    public static final int FRAME_ASPECT_18_9 = 2;

    public static final int FRAME_ASPECT_20_9 = 3;

    public static final int FRAME_ASPECT_1_1 = 4;


    public final static String CLOUD_APP_KEY_SHOW_PROFILE = "show_profile";
    public final static String CLOUD_APP_KEY_SHOW_MENU = "show_menu";
    public final static String CLOUD_APP_KEY_ORIENTATION = "orientation";
    /**
     * Profile codes: 0 selects auto, and 1 to 3 run from speed to high.
     */
    public static final int PROFILE_AUTO = 0;
    public static final int PROFILE_SPEED = 1;

    public static final int PROFILE_NORMAL = 2;
    public static final int PROFILE_HIGH = 3;

    //截屏功能
    public final static String CLOUD_APP_SCREEN_SHOT_KEY_DEV_ID = "devId";

    /**
     * The plural devices key sits beside the single devId key.
     */
    public final static String CLOUD_APP_SCREEN_SHOT_KEY_DEVICES = "devices";

    public final static String CLOUD_APP_SCREEN_SHOT_KEY_PATH = "screenshotPath";

    /**
     * Compression ratio and quality are separate screenshot keys.
     */
    public final static String CLOUD_APP_SCREEN_SHOT_KEY_COMPRESS_RATIO = "compressRatio";

    public final static String CLOUD_APP_SCREEN_SHOT_KEY_QUALITY = "quality";



    /**
     * 云游权限
     */
    public final static String CLOUD_APP_PERMISSION_CAMERA = "camera"; //镜头

    /**
     * Permission names are lowercase except secureInput, which must keep its inner capital.
     */
    public final static String CLOUD_APP_PERMISSION_CONTROL = "control";

    public final static String CLOUD_APP_PERMISSION_MICROPHONE = "microphone";//麦克风

    public final static String CLOUD_APP_PERMISSION_SECUREINPUT = "secureInput"; //安全输入

    /**
     * Each of these three keys has a value equal to its own name.
     */
    public final static String LANGUAGE_PACKAGE_UPDATETIME = "LANGUAGE_PACKAGE_UPDATETIME";
    public final static String REQUEST_RATE_ISOK = "REQUEST_RATE_ISOK";
    public final static String REQUEST_RATE_GET_JOB_RESULT = "REQUEST_RATE_GET_JOB_RESULT";
}
