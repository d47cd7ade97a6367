/*
 * Runs a caller-supplied background job and delivers its AppHttpResponse to callbacks on the UI
 * thread. The caller implements ResultListen. onThreadRunning does the work off the main thread,
 * and returnSuccess, returnError or returnNull is then picked from the response's retCode.
 * startMultThread submits a MultThread to the application's executor and may show a shared
 * LoadingProgress, which MultThread dismisses after its callback. startSingleThread uses an
 * AsyncTask and never touches the dialog.
 */
package com.example.administrator.kfire.diantaolu.manager;

import android.app.Activity;
import android.os.AsyncTask;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.net.AppHttpResponse;
import com.example.administrator.kfire.diantaolu.ui.widget.LoadingProgress;

public class ThreadManager
{
    /**
     * One dialog per ThreadManager, built with the first activity passed in and reused by later
     * calls, even from other activities.
     */
    public LoadingProgress mLoadingProgress;

    public ThreadManager()
    {
    }

    public interface ResultListen
    {
        /**
         * Runs on a background thread; its return value decides which callback fires.
         */
        abstract AppHttpResponse onThreadRunning();

        abstract void returnSuccess(AppHttpResponse pHttpResponse);

        abstract void returnError(AppHttpResponse pHttpResponse);

        abstract void returnNull();
    }

    /**
     * Although it extends Thread, it is only submitted to an executor here, so run executes on a
     * pool thread.
     */
    public class MultThread extends Thread
    {
        private ResultListen mResultListen;
        private AppHttpResponse mHttpResponse;
        private Activity mActivity;

        public MultThread(ResultListen pResultListen, Activity pActivity)
        {
            mResultListen = pResultListen;
            mActivity = pActivity;

        }

        @Override
        public void run()
        {
            if (mResultListen != null)
            {
                ReleaseManager.printLog("chj","mResultListen_run");
                mHttpResponse = mResultListen.onThreadRunning();
            }

            // mActivity must not be null; the callbacks and the dialog dismissal run on that
            // activity's UI thread.
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ReleaseManager.printLog("chj","runOnUiThread");
                    // retCode "0" calls returnSuccess and "-1" calls returnError. Any other code,
                    // such as "2", fires no callback, though the dialog is still dismissed. A null
                    // response calls returnNull.
                    if (mResultListen != null && mHttpResponse != null)
                    {
                        if (mHttpResponse.retCode.equals("0"))
                        {
                            mResultListen.returnSuccess(mHttpResponse);
                        }
                        else if (mHttpResponse.retCode.equals("-1"))
                        {
                            mResultListen.returnError(mHttpResponse);
                        }
                    }
                    else
                    {
                        mResultListen.returnNull();
                    }

                    // Also dismisses a dialog left from an earlier call, even when this start
                    // asked for no progress.
                    if (mLoadingProgress != null)
                    {
                        mLoadingProgress.progressDismiss();
                    }
                }
            });
        }
    }

    public class SingleAsyncTask extends AsyncTask<Object, Void, AppHttpResponse>
    {
        private ResultListen mResultListen;
        private AppHttpResponse mHttpResponse;
        private Activity mActivity;

        SingleAsyncTask(ResultListen pResultListen, Activity pActivity)
        {
            mResultListen = pResultListen;
            mActivity = pActivity;

        }

        @Override
        protected AppHttpResponse doInBackground(Object... params)
        {
            // The response is kept in a field as well as returned; onPostExecute reads the field,
            // which holds the same value.
            if (mResultListen != null)
            {
                mHttpResponse = mResultListen.onThreadRunning();
            }
            return mHttpResponse;
        }

        @Override
        protected void onPostExecute(AppHttpResponse result)
        {
            if (mResultListen != null && mHttpResponse != null)
            {
                // Unlike MultThread, any code other than "0" goes to returnError, so "2" reports
                // an error here.
                if (mHttpResponse.retCode.equals("0"))
                {
                    mResultListen.returnSuccess(mHttpResponse);
                }
                else
                {
                    mResultListen.returnError(mHttpResponse);
                }
            }
            else
            {
                mResultListen.returnNull();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * With pShowProgress false, no dialog is shown, but MultThread still dismisses any existing
     * one when it finishes.
     */
    public void startMultThread(Activity pActivity, boolean pShowProgress, ResultListen pResultListen)
    {
        MultThread mMultThread = new MultThread(pResultListen, pActivity);
        if (pShowProgress)
        {
            if (mLoadingProgress == null)
            {
                mLoadingProgress = new LoadingProgress(pActivity, "加载中...");
            }
            mLoadingProgress.showProgressDialog();
        }

        DianTaoLuApplication.getInstance().getExecutors().submit(mMultThread);
    }

    public void startMultThread(Activity pActivity, ResultListen pResultListen)
    {

        MultThread mMultThread = new MultThread(pResultListen, pActivity);

        if (mLoadingProgress == null)
        {
            mLoadingProgress = new LoadingProgress(pActivity, "加载中...");
        }
        mLoadingProgress.showProgressDialog();

        DianTaoLuApplication.getInstance().getExecutors().submit(mMultThread);
    }

    /**
     * A dialog built here starts with the default text, and pTips replaces it when the dialog is
     * shown.
     */
    public void startMultThread(Activity pActivity, String pTips, ResultListen pResultListen)
    {

        MultThread mMultThread = new MultThread(pResultListen, pActivity);

        if (mLoadingProgress == null)
        {
            mLoadingProgress = new LoadingProgress(pActivity, "加载中...");
        }
        mLoadingProgress.showProgressDialog(pTips);

        DianTaoLuApplication.getInstance().getExecutors().submit(mMultThread);
    }

    public void startSingleThread(Activity pActivity, ResultListen pResultListen)
    {
        SingleAsyncTask mSingleThread = new SingleAsyncTask(pResultListen, pActivity);
        // AsyncTask requires execute to be called on the UI thread, where onPostExecute then
        // delivers the callbacks.
        mSingleThread.execute();
    }

}
