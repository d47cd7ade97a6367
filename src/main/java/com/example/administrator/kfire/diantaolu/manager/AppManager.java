/*
 * Keeps a static list of weak references to activities so they can all be finished at once and the
 * process ended. Activities join the list through addActivity. finishAllActivity finishes each one
 * that is still alive, then empties the list. AppExit does that and then calls System.exit(0).
 */
package com.example.administrator.kfire.diantaolu.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity的管理器
 */
public class AppManager
{
    private static final ArrayList<WeakReference<Activity>> ACTIVITY_STACK = new ArrayList<>();

    /**
     * 添加Activity到堆栈
     *
     * @param activity Activity
     */
    public static void addActivity(Activity activity)
    {
        ACTIVITY_STACK.add(new WeakReference<Activity>(activity));
    }

    /**
     * 结束所有Activity
     */
    public static void finishAllActivity()
    {
        for (int i = 0, size = ACTIVITY_STACK.size(); i < size; i++)
        {
            if (ACTIVITY_STACK.get(i) != null)
            {
                WeakReference<Activity> activity = ACTIVITY_STACK.get(i);
                // get() returns null once the activity has been garbage collected, so such entries
                // are skipped.
                if (activity != null && activity.get() != null)
                {
                    activity.get().finish();
                }
            }
        }
        ACTIVITY_STACK.clear();
    }

    /**
     * 退出应用程序
     */
    public static void AppExit()
    {

        try
        {
            finishAllActivity();
            System.exit(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
