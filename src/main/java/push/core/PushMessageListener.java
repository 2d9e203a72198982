package push.core;

import com.zenvivo.voicebox.pushlibrary.push.dto.PushMessage;

/**
 * 描述 push 消息处理
 *
 */

public interface PushMessageListener {

    /**
     * 收到对应Push消息时的回调
     */
    void onMessageArrived(PushMessage pushMessage);

    /**
     * 对应Push消息被点击的回调
     */
    void onMessageClicked(PushMessage pushMessage);
}
