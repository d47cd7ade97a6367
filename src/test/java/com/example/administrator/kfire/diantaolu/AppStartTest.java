package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.ui.IntroduceActivity;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher with the manifest's Application. */
public class AppStartTest extends StandInTest {

    @Test
    public void firstRunShowsTheIntroductionThenTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DianTaoLuApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntroduceActivity intro = next(splash, IntroduceActivity.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        String[] tips = {"远程遥控", "实时监控", "厨房互动"};
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            String tip = tips[i];
            waitFor("page " + tip, () -> findText(pager, tip) != null);
        }
        ImageView last = (ImageView) ((android.view.View) findText(pager, "厨房互动").getParent()).findViewById(R.id.iv);
        last.performClick();
        MainActivity main = next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());
        waitFor("未连接 on the dial", () -> "未连接".equals(main.mRoundProgressBar.mFireStrong));
    }

    @Test
    public void laterRunsGoStraightToTheMainScreen() {
        new com.example.administrator.kfire.diantaolu.util.PreferencesUtils(RuntimeEnvironment.getApplication()).setFirstUsed();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        waitFor("未连接 on the dial", () -> "未连接".equals(main.mRoundProgressBar.mFireStrong));
    }

    static TextView findText(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
