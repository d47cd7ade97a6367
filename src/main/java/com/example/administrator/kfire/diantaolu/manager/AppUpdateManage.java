/*
 * Asks the server whether a newer build exists and, if so, shows a dialog that starts a download
 * service. updateCheck submits an UpdateThread to the application's shared executor. That thread
 * fetches the update record, stores its URL, version code and info in this object's fields, and
 * posts a success or failure message to mHandle. The handler compares the server's version code
 * with the installed one and prompts only when the installed code is known and lower.
 */
package com.example.administrator.kfire.diantaolu.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.net.HttpApi;
import com.example.administrator.kfire.diantaolu.net.httpRes.UpdateRes;
import com.example.administrator.kfire.diantaolu.server.UpdateServer;
import com.example.administrator.kfire.diantaolu.ui.widget.universalimageloader.UpdateAppDialog;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;

import java.util.concurrent.ExecutorService;

public class AppUpdateManage
{

    /**
     * Values of Message.what sent from UpdateThread to mHandle.
     */
    private static final int UPDATE_THREAD_SUCCESS = 0;
    private static final int UPDATE_THREAD_FAIL = 1;
    private static AppUpdateManage mAppUpdateManage = null;
    private Context mContext = null;
    private ExecutorService mExecutors;
    private Message mMessage;
    private String mUpdateUrl, mUpdateInfo;
    private int mNewVersionCode;

    private UpdateAppDialog mUpdateDialog;
    private PreferencesUtils mPreferencesUtils;

    private boolean mIsNeedUpdate;

    public static AppUpdateManage getInstance(Context pContext)
    {

        return mAppUpdateManage == null ? new AppUpdateManage(pContext) : mAppUpdateManage;
    }

    public AppUpdateManage(Context pContext)
    {

        this.mContext = pContext;
    }

    public int getVersionCode()
    {

        int verCode = -1;
        try
        {
            // Reads this app's own version. Any lookup failure returns -1, which the handler
            // treats as unknown and never prompts for.
            verCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        }
        catch (Exception e)
        {
            System.out.println("版本号获取异常:" + e.getMessage());
        }
        return verCode;
    }

    /**
     * Returns the installed version name, or an empty string when the package lookup throws.
     */
    public String getVersionName()
    {

        String versionName = "";
        try
        {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            System.out.println("版本号获取异常:" + e.getMessage());
        }
        return versionName;
    }

    public void updateCheck(int mode)
    {

        // Throws ClassCastException unless the application context is a DianTaoLuApplication,
        // since the executor comes from there.
        mExecutors = ((DianTaoLuApplication) mContext.getApplicationContext()).getExecutors();
        mPreferencesUtils = new PreferencesUtils(mContext);
        UpdateThread updateThread = new UpdateThread();
        updateThread.mode = mode;
        mExecutors.submit(updateThread);
    }

    public class UpdateThread extends Thread
    {

        private int mode;
        /**
         * Stays "-2" when the request or its parsing throws before ret_code is read, which makes
         * the message a failure.
         */
        private String retCode = "-2";

        @Override
        public void run()
        {
            try
            {
                HttpApi api = DianTaoLuApplication.getInstance().getHttpApi();
                AppHttpResponse response = api.getAppUpdate();
                UpdateRes updateRes = (UpdateRes) response.retObject;
                retCode = updateRes.ret_code;
                mUpdateUrl = updateRes.update_url;
                // If version_code is not a number, the exception is caught after retCode has
                // already been set. Success is then still reported, with mNewVersionCode keeping
                // its earlier value.
                mNewVersionCode = Integer.valueOf(updateRes.version_code);
                mUpdateInfo = updateRes.update_info;
            }
            catch (Exception e)
            {
                ReleaseManager.printLog(e.toString());
            }

            // Obtains a message already targeted at mHandle, so sendMessage delivers it on that
            // handler's thread.
            mMessage = mHandle.obtainMessage();

            if (retCode.equals("0"))
            {
                mMessage.what = UPDATE_THREAD_SUCCESS;
                mMessage.arg1 = mode;
            }
            else
            {
                mMessage.what = UPDATE_THREAD_FAIL;
                mMessage.arg1 = mode;
            }
            mHandle.sendMessage(mMessage);
        }
    }

    /**
     * Built with the no-argument constructor while fields are initialised, so it binds to the
     * Looper of the thread that constructs this object. UpdateThread's results are handled there,
     * and showing the dialog needs that thread to be the UI thread.
     */
    private Handler mHandle = new Handler()
    {

        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case UPDATE_THREAD_SUCCESS:
                    // For example, installed 5 and server 7 shows the dialog; installed 7 and
                    // server 7, or an unreadable installed code of -1, does not.
                    if (getVersionCode() != -1 && getVersionCode() < mNewVersionCode)
                    {
                        showUpdateTips();
                    }
                    else if (getVersionCode() == mNewVersionCode)
                    {
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void showUpdateTips()
    {
        // The dialog is built once per instance. A later prompt reuses the first content text, but
        // the OK listener reads mUpdateUrl when clicked, so it gets the latest URL.
        if (null == mUpdateDialog)
        {
            String titleStr = "软件升级";
            String content = "";
            if (null != mUpdateInfo && mUpdateInfo != "")
            {
                content = mUpdateInfo;
            }
            String positiveStr = "升级";
            String negativeStr = "取消";
            mUpdateDialog = new UpdateAppDialog(mContext, titleStr, content, positiveStr, negativeStr);
            mUpdateDialog.setBtnOkClickListener(new UpdateAppDialog.btnOkClickListener()
            {
                @Override
                public void btnOkClick(View view)
                {
                    mUpdateDialog.dismiss();
                    Intent intent = new Intent(mContext, UpdateServer.class);
                    // The server sends a relative path, which is prefixed with HttpApi's
                    // yuming_url. UpdateServer has to read it under the same "updateUr" key.
                    intent.putExtra("updateUr", DianTaoLuApplication.getInstance().getHttpApi().yuming_url + mUpdateUrl);
                    mContext.startService(intent);

                }
            });
            mUpdateDialog.setBtnCancleClickListener(new UpdateAppDialog.btnCancelClickListener()
            {
                @Override
                public void btnCancelClick(View view)
                {
                    mUpdateDialog.cancel();
                }
            });
        }
        mUpdateDialog.show();
    }
}
