/*
 * Stand-in for the WeChat share SDK (no registry serves it), written from the app's callers alone.
 * Holds the share request type: a plain data holder that sends nothing.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req {
        /** Share to the timeline (Moments) rather than to one chat. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
