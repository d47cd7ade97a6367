/*
 * Stand-in for the WeChat share SDK (no registry serves it), written from the app's callers alone.
 * A plain data holder for the shared message: the web page it wraps, its title, description and
 * thumbnail bytes.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject object) {
        mediaObject = object;
    }
}
