/*
 * Holds a build flag and logging hooks with empty bodies, so every printLog and printCurrentTime
 * call does nothing.
 */
package com.example.administrator.kfire.diantaolu.manager;

/**
 * 控制正式版和测试版
 * releaseStatus=true是正式版  false时是测试版
 */
public class ReleaseManager
{
    public static final boolean releaseStatus = true;

    public static void printLog(String pStr)
    {
    }

    public static void printLog(String tag, String pStr)
    {
    }

    public static void printCurrentTime(String pStr)
    {
    }
}
