/*
 * Shows toast messages through one static Toast that init builds from the given Context and stores
 * with it, so init must run before any other method here. Each show method overwrites the shared
 * toast's text and duration and then shows it, reusing that one object instead of making a new
 * toast per call.
 */
package com.example.administrator.kfire.diantaolu.util;

import android.content.Context;
import android.widget.Toast;

import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import java.io.IOException;

public class NotificationUtil {
    private static final String TAG = "NotificationsUtil";
    private static final boolean DEBUG = true;

    private static Context mContext;
    private static Toast mToast;

    public static void init(Context context) {
        mContext = context;
        mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
    }

    /**
     * A null error shows nothing. Any other exception, IOException or not, gets the same long
     * network-error toast, and only the debug log line tells the two cases apart.
     */
    public static void ToastReasonForFailure(Context context, Exception error) {
        if (DEBUG)
            ReleaseManager.printLog(TAG, "Toasting for exception: ");

        if (error != null)
            if (error instanceof IOException) {
                mToast.setText("网络异常");
                mToast.setDuration(Toast.LENGTH_LONG);
                mToast.show();

                if (DEBUG)
                    ReleaseManager.printLog(TAG, "exception IOException");
            } else {
                mToast.setText("网络异常");
                mToast.setDuration(Toast.LENGTH_LONG);
                mToast.show();

                if (DEBUG)
                    ReleaseManager.printLog(TAG, "exception other");
            }
    }


    public static void showNotification(String msg) {
        mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }


    public static void showNetErrorNotification() {
        mToast.setText("网络异常");
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Resolves the text through the Context saved by init, so an unknown resourceId throws
     * Resources.NotFoundException here before the toast is changed.
     */
    public static void showNotification(int resourceId) {
        String msg = mContext.getResources().getString(resourceId);
        mToast.setText(msg);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
    /**
     * time goes straight to setDuration, which takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG, not
     * a count of milliseconds.
     */
    public static void showNotification(String msg, int time) {
        mToast.setText(msg);
        mToast.setDuration(time);
        mToast.show();
    }

}
