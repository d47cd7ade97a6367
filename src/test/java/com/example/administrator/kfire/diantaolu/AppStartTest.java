/*
 * Drives the app through Robolectric from the splash screen, the introduction pager, the main
 * screen and its connect dialog, and the back-key exit. Each test writes its preconditions into
 * PreferencesUtils before building an activity, and the outcome differs with them: a first run
 * goes through the introduction, a run after setFirstUsed goes straight to MainActivity, and a
 * stored serial without a router setting brings up the connect dialog. The stove, the Wi-Fi scan
 * and helpers such as waitFor, next and waitForToast come from StandInTest. findText is also used
 * by CookingTest to locate cells and pages by their text.
 */
package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.ui.IntroduceActivity;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.AboutUsActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.ConnectDialog;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

/** The app starts from its launcher with the manifest's Application. */
public class AppStartTest extends StandInTest {

    @Test
    public void firstRunShowsTheIntroductionThenTheMainScreen() {
        // Robolectric must have created the app's own Application class from the manifest; later
        // steps read state it holds.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DianTaoLuApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        IntroduceActivity intro = next(splash, IntroduceActivity.class);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // The pager's pages in order, so page i must show tips[i].
        String[] tips = {"远程遥控", "实时监控", "厨房互动"};
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Passing false jumps straight to the page with no scroll animation, so its views
            // exist without first advancing the clock.
            pager.setCurrentItem(i, false);
            String tip = tips[i];
            waitFor("page " + tip, () -> findText(pager, tip) != null);
        }
        // The click target is the iv image sharing a parent with the last page's text 厨房互动,
        // reached by going up from the TextView that findText returns.
        ImageView last = (ImageView) ((android.view.View) findText(pager, "厨房互动").getParent()).findViewById(R.id.iv);
        last.performClick();
        MainActivity main = next(intro, MainActivity.class);
        // The introduction finishes itself as it hands over, so it does not stay behind the main
        // screen.
        assertTrue(intro.isFinishing());
        // No stove is stored in the preferences here, so the dial's text must settle on 未连接 ("not
        // connected").
        waitFor("未连接 on the dial", () -> "未连接".equals(main.mRoundProgressBar.mFireStrong));
    }

    @Test
    public void theIntroductionKeepsItsLastPageWhenRotated() {
        ActivityController<IntroduceActivity> c = Robolectric.buildActivity(IntroduceActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2, false);
        waitFor("the last page", () -> findText(c.get().findViewById(R.id.pager), "厨房互动") != null);
        // recreate destroys the activity and builds a new one, as a rotation does. The pager is
        // looked up again on the next line because the old view tree belongs to the destroyed
        // instance.
        c.recreate();
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.pager);
        waitFor("the last page again", () -> findText(pager, "厨房互动") != null);
        ((android.view.View) findText(pager, "厨房互动").getParent()).findViewById(R.id.iv).performClick();
        next(c.get(), MainActivity.class);
    }

    /** A stove known by its serial but not yet on a router: 12 s after the main screen opens, its connect dialog. */
    private static ConnectDialog connectDialog(String joined, String ip) throws Exception {
        PreferencesUtils p = new PreferencesUtils(RuntimeEnvironment.getApplication());
        // Marks the app as already used, so the main screen starts without the introduction.
        p.setFirstUsed();
        // Serial and GUID make the stove known, but setIsSetWifi is not called (compare the test
        // below), which leads the main screen to offer the connect dialog.
        p.setDeviceSerial(stove.getSnHex());
        p.setDeviceGuid(stove.getGuidHex());
        // The phone is on network joined with address ip, while the scan lists two networks with
        // WPA2 capability strings.
        wifi(joined, ip, scanResult("Morlinks_3A7C", "[WPA2-PSK-CCMP][ESS]"), scanResult("Home", "[WPA2-PSK-CCMP][ESS]"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the connect dialog", () -> main.mConnectDialog != null && main.mConnectDialog.isShowing());
        // The password is filled in here so callers only need to press OK.
        main.mConnectDialog.mWifiPwdEt.setText("secret99");
        return main.mConnectDialog;
    }

    @Test
    public void aRouterMissingFromTheScanIsReportedAsAFailedLink() throws Exception {
        ConnectDialog dialog = connectDialog("Office", "192.168.7.20");
        // The dialog prefills the network the phone is on; Office is absent from the scan, so the
        // OK press ends in the 设备连接失败 ("connection failed") toast.
        assertEquals("Office", dialog.mWifiTv.getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForToast("设备连接失败");
    }

    @Test
    public void thePhoneGetsTimeToLeaveTheHotspotForTheRouter() throws Exception {
        // Here the phone sits on the first scanned network rather than a router, and the user
        // picks Home.
        ConnectDialog dialog = connectDialog("Morlinks_3A7C", "10.10.10.3");
        dialog.mWifiTv.setText("Home");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForToast("重新连接路由");
        sleep(1500); // the phone is still on the hotspot for a while
        // After the delay the phone joins Home with a new address and scan, and only then does the
        // link succeed.
        wifi("Home", "192.168.1.20", scanResult("Home", "[WPA2-PSK-CCMP][ESS]"));
        waitForToast("连接成功");
    }

    @Test
    public void aLinkMadeBeforeTheFirstConnectCheckLeavesTheMainScreenWorking() {
        PreferencesUtils p = new PreferencesUtils(RuntimeEnvironment.getApplication());
        p.setFirstUsed();
        // With the router already marked as set, the link comes up at once, before the delayed
        // first-connect check.
        p.setIsSetWifi(true);
        p.setDeviceSerial(stove.getSnHex());
        p.setDeviceGuid(stove.getGuidHex());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForToast("连接成功");
        // Advances the main looper by 12 s so the delayed check runs; the dial must not then fall
        // back to 未连接.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the first-connect check
        assertFalse("未连接".equals(main.mRoundProgressBar.mFireStrong));
    }

    @Test
    public void laterRunsGoStraightToTheMainScreen() {
        new com.example.administrator.kfire.diantaolu.util.PreferencesUtils(RuntimeEnvironment.getApplication()).setFirstUsed();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = next(splash, MainActivity.class);
        waitFor("未连接 on the dial", () -> "未连接".equals(main.mRoundProgressBar.mFireStrong));
    }

    @Test
    public void backTwiceFinishesEveryScreenAndEndsTheProcess() {
        new com.example.administrator.kfire.diantaolu.util.PreferencesUtils(RuntimeEnvironment.getApplication()).setFirstUsed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second screen is opened so the test can check that the exit finishes screens other
        // than the main one.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // The first back press only shows the 是否确认退出 ("confirm exit?") toast and leaves the screen
        // running.
        assertEquals("是否确认退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the process exit is trapped: checkExit throws, and AppExit's own catch takes it
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // checkPermission is emptied so every other check passes while this manager is installed;
        // only the exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit " + s);
            }
        });
        try {
            main.dispatchKeyEvent(back);
        } finally {
            // The previous manager is restored in finally so later tests never run under the exit
            // trap.
            System.setSecurityManager(before);
        }
        // The recorded status shows the second back press asked for exit code 0.
        assertEquals(0, status[0]);
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }

    /**
     * Depth first: the view itself is checked before its children in index order, and the first
     * exact match wins. Returns null when nothing matches; text must not be null, since equals is
     * called on it.
     */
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
