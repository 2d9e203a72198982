package speech.recognize.listener;

/**
 * 网络连接状态回调
 */
public interface SessionListener {
    /**
     * 网络已连接
     */
    void onConnected();

    /**
     * 网络已断开
     */
    void onDisconnected();
}
