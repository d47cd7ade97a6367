/*
 * Stand-in for the WeChat share SDK (no registry serves it), written from the app's callers alone.
 * The app registers its id and hands share requests to this API; nothing is sent anywhere: the
 * last request is only kept so that a test can read it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** Keeps the app id; always succeeds. */
    boolean registerApp(String appId);

    /** Keeps the request as the last one sent and sends nothing; always succeeds. */
    boolean sendReq(SendMessageToWX.Req req);

    /** Stand-in only: the last request given to sendReq, or null. */
    SendMessageToWX.Req getLastReq();
}
