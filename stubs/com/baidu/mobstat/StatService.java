/*
 * Stand-in for the Baidu stats SDK (no registry serves it), written from the app's callers alone.
 * It keeps what the app sets and collects and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * Each setter only stores its argument in a static field that nothing reads back, and every
 * Context argument is ignored.
 */
public class StatService {

    private static volatile String sAppKey;
    private static volatile String sAppChannel;
    private static volatile boolean sWithPreviousChannel;
    private static volatile int sSessionTimeOut;
    private static volatile int sOn;
    private static volatile int sLogSenderDelayed;
    private static volatile SendStrategyEnum sSendLogStrategy;
    private static volatile int sSendLogInterval;
    private static volatile boolean sDebugOn;

    private StatService() {
    }

    public static void setAppKey(String appKey) {
        sAppKey = appKey;
    }

    public static void setAppChannel(Context context, String channel, boolean withPreviousChannel) {
        sAppChannel = channel;
        sWithPreviousChannel = withPreviousChannel;
    }

    public static void setSessionTimeOut(int seconds) {
        sSessionTimeOut = seconds;
    }

    public static void setOn(Context context, int flags) {
        sOn = flags;
    }

    public static void setLogSenderDelayed(int seconds) {
        sLogSenderDelayed = seconds;
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
        sSendLogStrategy = strategy;
        sSendLogInterval = interval;
    }

    public static void setDebugOn(boolean debugOn) {
        sDebugOn = debugOn;
    }
}
