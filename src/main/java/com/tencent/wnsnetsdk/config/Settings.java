/*
 * Collects the string keys under which configuration values are stored and looked up, grouped by
 * area such as connection timing, security handshakes, reporting, IP scoring, speed tests and wake
 * locks. Each key is a public static final constant, so callers share one spelling of every key.
 * The class also carries a mutable static tag and two per-instance default strings.
 */
package com.tencent.wnsnetsdk.config;

public class Settings {

    /**
     * TAG is static but not final, so any code can reassign it at runtime and every reader sees
     * the change, unlike the final constants below.
     */
    public static String TAG = "Settings";

    // key
    // 网络连接
    public static final String HEARTBEAT_TIME = "HeartbeatTime"; // 心跳时间
    public static final String HEARTBEAT_TIME_IDLE = "HeartbeatTimeIdle"; // 空闲心跳时间
    public static final String IGNORE_USE_RECENT_IP = "IgnoreUseRecentIp"; // 是否使用recentip
    public static final String TCP_PARALLEL_CONN_COUNT = "TcpParallelConnCount";    // tcp并发连接数
    public static final String HTTP_PARALLEL_CONN_COUNT = "HttpParallelConnCount";// HTTP并发连接数
    public static final String FREE_ACC_PORT = "FreeAccPort";
    public static final String ACC_PORT = "AccPort";
    public static final String CDN_PORT = "CdnPort";
    /**
     * Unlike its neighbours, this holds a literal server address value rather than a key name; the
     * key name REPORT_LOG_SERVER follows it.
     */
    public static final String DEFAULT_REPORT_LOG_SERVER = "203.0.113.10";
    public static final String REPORT_LOG_SERVER = "ReportLogServer";
    public static final String REQUEST_TIMEOUT = "RequestTimeout";
    public static final String SEND_TIMEOUT = "SendTimeout";
    public static final String RECV_TIMEOUT = "RecvTimeout";
    public static final String DNS_TIMEOUT = "DNSTimeout";// DNS解析超时时间
    public static final String CONNECT_TIMEOUT = "ConnectTimeout";// 配置TCP连接超时
    public static final String HANDSHAKE_TIMEOUT = "HandshakeTimeout";// 配置握手超时
    public static final String WTLOGIN_TIMEOUT = "WtloginTimeout";//配置wtlogin网络超时
    public static final String HEARTBEAT_USE_HANDLER_MANU = "HeartbeatHandlerManu";
    public static final String BIND_WAIT_TIME_MIN = "BindWaitTimeMin";
    public static final String BIND_WAIT_TIME_MAX = "BindWaitTimeMax";
    /**
     * The stored key text need not match the constant name: this one reads "NoneTcpRetryInterval",
     * and HEARTBEAT_USE_HANDLER_MANU above reads "HeartbeatHandlerManu", so a search of stored
     * settings must use the string, not the identifier.
     */
    public static final String NO_TCP_RETRY_INTERVAL = "NoneTcpRetryInterval";
    public static final String TIMEOUT_RETRY_THRESHOLD = "TimeoutRetryThreshold";

    // 安全
    public static final String SECURITY_HANDSHAKE_TIMEOUT = "SecurityHandshakeTimeout";
    public static final String SECURITY_PSK_TTL = "SecurityPSKTTL";
    public static final String SECURITY_PSK_EXPIRE_INTERVAL = "SecurityPSKExpireInterval";

    // report配置
    public static final String REPORT_SETTING = "ReportSetting";
    public static final String HEARTBEAT_TIMEOUT = "HeartbeatTimeout";
    public static final String CONNECT_ONLY_USEDOMAIN = "ConnectOnlyUseDomain";
    public static final String MAX_PACKET_SIZE = "MaxPacketSize";

    // WiFi检测
    public static final String WIFI_AUTH_DETECT_SWITCH = "WifiAuthDetectSwitch";

    public static final String PING_REQUEST_TIMEOUT = "PingRequestTimeout";
    public static final String PING_REQUEST_INTERVAL = "PingRequestInterval";

    public static final String CLEAR_EXPIRE_OPERATOR = "ClearExpireOperator";
    public static final String UPDATE_OPTIMUM_IP_INTERVAL = "UpdateOptimumIpInterval";
    
    // settings
    public static final String WNS_SETTINGS = "WNSSettting";
    /**
     * Lookups match the exact string, spelling included, so code should reference these constants
     * rather than retype the text; for example, FREE_OPTIMUM_SERVER_LIST stores under
     * "OptimumFreeIP", and the WNS_SETTINGS key above has its own spelling.
     */
    public static final String WNS_SERVER_LIST = "WNSServerList";
    public static final String FREE_OPTIMUM_SERVER_LIST = "OptimumFreeIP";
    public static final String FREE_BACKUP_SERVER_LIST = "BackupFreeServer";

    public static final String LOG_LEVEL = "LogLevel";

    public static final String SETTING_MAIN_KEY_WNS_NEW_REPORT_SETTINGS = "WNSNewReportSetting";

    //登陆状态
    public static final String LOGIN_STATE = "LoginState";
    //第三方登录账户状态过期时间
    public static final String STATE_EXPIRE_TIME_WECHAT = "StateExpireTimeWechat";
    public static final String STATE_EXPIRE_TIME_QQ = "StateExpireTimeQQ";

    public static final String THIRD_PARTY_SPEED_TEST_EXPIRE = "ThirdPartySpeedTestExpire";//第三方测速结果缓存时间
    /**
     * The key text here ends in a doubled "Url" and must be used as written; the URL count is held
     * under the separate THIRD_PARTY_SPEED_TEST_URL_NUM key.
     */
    public static final String THIRD_PARTY_SPEED_TEST_URL_PREFIX = "ThirdPartySpeedTestUrlUrl";//第三方测速地址前缀
    public static final String THIRD_PARTY_SPEED_TEST_URL_NUM = "ThirdPartySpeedTestUrlNum";//第三方测速地址数量

    public static final String THIRD_PARTY_SPEED_TEST_INTERVAL = "ThirdPartySpeedTestInterval";//第三方网络测速时间间隔
    public static final String UNQUALIFIED_REQUEST_RATIO = "IPScoreUnqualifiedRequestRatio";//IP评分不合格请求比例阈值
    public static final String REQUEST_NUMBER_THRESHOLD = "IPScoreRequstNumberThreshold";//请求数目阈值
    public static final String IP_SCORE_ENABLE = "IPScoreEnable";//IP评分池功能是否开启
    public static final String ECHO_REQUEST_SIZE = "IPScoreEchoRequestSize";//echo请求大小
    public static final String ENABLE_SESSION_ID = "EnableSessionId";//SessionID开关
    public static final String TRACE_LOG = "TraceLog";//TraceLog开关
    public static final String ENABLE_LOG = "EnableLog";//Log开关

    public static final String SDK_CACHE_PUSH_DURATION = "SdkCachePushDuration";//SdkCache缓存时间

    public static final String SPEED_TEST_REQUEST_TIMEOUT = "TestSpeedReqTimeOut";//测速请求超时时间
    public static final String SPEED_TEST_CONNECT_TIMEOUT = "TestSpeedConnTime";//测速连接超时时间
    /**
     * The two speed-test report intervals are stored under Trace-prefixed names, not under
     * TestSpeed-prefixed ones like the two timeouts above them.
     */
    public static final String SPEED_TEST_SUCCESS_INTERVAL = "TraceSucReportInterval";//快速测速正常上报时间间隔
    public static final String SPEED_TEST_FAIL_INTERVAL = "TraceFailReportInterval";//快速测速紧急上报时间间隔

    public static final String RESET_RETRY_LIMIT = "ResetRetryLimit";
    public static final String ENABLE_RESET_OVERLOAD = "EnableResetOverload";
    public static final String ENABLE_WAKELOCK_DELAY = "EnableWakeLockDelay";
    public static final String WAKE_LOCK_LIFE_ORECV = "WakeLockOnRecvLife";
    public static final String WAKE_LOCK_LIFE_HANDLE_PUSH = "WakeLockHandlePushLife";


    /**
     * Instance default holding two port numbers separated by a comma; it is not static, so each
     * Settings object has its own copy that can be changed independently.
     */
    public String freeAccPort = "8080,14000";

    /**
     * Instance default of three segment sizes separated by '|', largest first; if it is split with
     * String.split, the bar must be escaped, because split takes a regular expression.
     */
    public String socketMaxSeg = "1440|1200|700";// 默认值
}
