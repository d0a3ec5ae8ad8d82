package app.core.request;

/**
 * 错误监听器
 */
public interface ErrorListener {
    /**
     * 错误监听
     * @param code 错误码
     * @param msg 错误信息
     */
    void onError(int code, String msg);
}
