/*
 * Stand-in for the WeChat share SDK (no registry serves it), written from the app's callers alone.
 * createWXAPI gives an IWXAPI that keeps the registered app id and the last request it is given,
 * and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(appId);
    }

    /** Keeps what it is given; the share runs on a worker thread, so the fields are volatile. */
    private static class StandInApi implements IWXAPI {
        private volatile String mAppId;
        private volatile SendMessageToWX.Req mLastReq;

        StandInApi(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            mLastReq = req;
            return true;
        }

        @Override
        public SendMessageToWX.Req getLastReq() {
            return mLastReq;
        }
    }
}
