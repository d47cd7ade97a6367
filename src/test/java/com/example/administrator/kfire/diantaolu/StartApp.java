package com.example.administrator.kfire.diantaolu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test: its name keeps it out of the test run). Brings up the
 * stand-ins, starts the app from its launcher under Robolectric and prints each screen it shows.
 */
public class StartApp extends StandInTest {

    @Test
    public void start() {
        System.out.println("stove stand-in on 127.0.0.1:8988, backend stand-in at " + server.getUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        try {
            Activity shown = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
            sleep(3000);
            waitFor("the screen to settle", () -> true);
            print(shown);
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
