package app.core.request;

/**
 * 用户登录信息
 */
public interface SessionInfo {
    /**
     * 获取用户ID
     */
    long getUid();

    /**
     * 获取openid
     */
    String getOpenId();

    /**
     * 获取accessToken
     */
    String getAccessToken();

    /**
     * 获取refreshToken
     */
    String getRefreshToken();

    /**
     * 获取a2
     */
    String getA2();

    /**
     * 获取过期时间
     */
    long getExpiresAt();

    /**
     * 获取登录方式
     */
    int getLoginType();

    /**
     * 是否有效
     * @return 有效返回true
     */
    boolean isValid();
}
