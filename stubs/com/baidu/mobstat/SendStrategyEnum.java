/*
 * Stand-in for the Baidu stats SDK (no registry serves it), written from the app's callers alone.
 * The send strategy the app picks; nothing is ever sent.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
