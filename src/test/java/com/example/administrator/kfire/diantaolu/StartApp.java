package com.example.administrator.kfire.diantaolu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: its name keeps it out of the test run). Brings up the
 * stand-ins, starts the app from its launcher under Robolectric and prints each screen it shows.
 */
public class StartApp extends StandInTest {

    @Test
    public void start() {
        System.out.println("stove stand-in on 127.0.0.1:8988, backend stand-in at " + server.getUrl());
        // the launcher's own lookup: the manifest's ACTION_MAIN / CATEGORY_LAUNCHER activity
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(screen);
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        Activity shown = show(next[0]);
        sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        print(shown);
    }

    /** Starts the activity that the intent names. */
    private static Activity show(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(Activity a) {
        StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + " ==\n");
        texts(a.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  [").append(((TextView) v).getText()).append("]\n");
        }
        if (v instanceof com.example.administrator.kfire.diantaolu.ui.widget.RoundProgressBar) {
            sb.append("  (dial: ").append(((com.example.administrator.kfire.diantaolu.ui.widget.RoundProgressBar) v).mFireStrong).append(")\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
