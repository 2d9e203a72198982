/*
 * Operations each push channel client provides to PushManager and PushMessageCenter.
 */
package push.core;

public interface PushClient {
    void init();

    void setAlias(String userId);

    void register();

    String getDevice();
}
