/*
 * Installs itself as the default handler for uncaught exceptions, remembering the handler it
 * replaced. On a crash it writes the stack trace to the local log and sends the same text to the
 * server from a second thread, waiting up to five seconds. It then passes the exception to the
 * remembered handler. getInstance returns one shared instance, which lets init tell that it is
 * already installed.
 */
package com.example.administrator.kfire.diantaolu.util;

import android.content.Context;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局异常处理：未捕获的异常先作为日志发给服务器（HttpApi.sendLog），再交给原来的处理器。
 */
public class GlobalExceptionManager implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "GlobalExceptionManager";
    /**
     * Created on first use, under the class lock that getInstance holds.
     */
    private static GlobalExceptionManager INSTANCE;
    private Thread.UncaughtExceptionHandler mDefaultHandler;//原来的异常处理器

    public static synchronized GlobalExceptionManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GlobalExceptionManager();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler rHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 已经装过（同一进程里再次初始化）时保留原来的处理器，免得把自己当成原来的处理器
        if (rHandler == this) {
            return;
        }
        // This is null when no default handler was set; uncaughtException then ends after sending
        // the log.
        mDefaultHandler = rHandler;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final StringWriter rWriter = new StringWriter();
        // The trace is turned into text once here, and both the local log and the sent log use
        // that text.
        ex.printStackTrace(new PrintWriter(rWriter));
        ReleaseManager.printLog(TAG, rWriter.toString());
        // 网络请求不能在主线程，另起线程发送并等待它结束
        Thread rSender = new Thread(new Runnable() {
            @Override
            public void run() {
                if (DianTaoLuApplication.mHttpApi != null) {
                    DianTaoLuApplication.mHttpApi.sendLog(rWriter.toString());
                }
            }
        });
        rSender.start();
        try {
            // join waits at most 5000 ms, so a request that hangs delays the hand-on by five
            // seconds at most. The sender thread keeps running after that.
            rSender.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
