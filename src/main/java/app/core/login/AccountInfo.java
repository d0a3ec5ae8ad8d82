package app.core.login;

/**
 * 账号信息
 */
public interface AccountInfo {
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
     * 获取创建时间
     */
    long getCreatedAt();

    /**
     * 获取过期时间
     */
    long getExpiresAt();

    /**
     * 获取登录方式
     */
    int getLoginType();
}
