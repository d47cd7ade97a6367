/*
 * Stand-in for the WeChat share SDK (no registry serves it), written from the app's callers alone.
 * A plain data holder for the shared web page's address.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

    public String webpageUrl;
}
