/*
 * Stand-in for the XG push SDK's XGPushClickedResult: the notification a user clicked to start an activity.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final long msgId;
    private final String title;
    private final String content;

    XGPushClickedResult(long msgId, String title, String content) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
