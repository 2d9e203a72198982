/*
 * Immutable record of a text to be read aloud, with its strings stored as given and not checked;
 * the constructor order is taskId, text, textId.
 */
package app.voice.model;

/**
 * 一条待提交的采集文本：录下的语音对应的朗读文本
 */
public class VoiceTextData {
    private final String taskId;
    private final String text;
    private final String textId;

    /**
     * @param taskId 采集任务 ID
     * @param text   朗读文本
     * @param textId 文本 ID
     */
    public VoiceTextData(String taskId, String text, String textId) {
        this.taskId = taskId;
        this.text = text;
        this.textId = textId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getText() {
        return text;
    }

    public String getTextId() {
        return textId;
    }
}
