/*
 * Drives the main screen against the stove over the P2P link: power, mode, fire and ring, timer,
 * camera, firmware details, limits and faults. stoveOff resets the stove before each test, and
 * open records every controller so closeScreens can tear the screens down afterwards. Most tests
 * call linked and powerOn first, then act through tap, which waits until link().mP2pIsBusy is
 * clear before clicking. Checks then read the stove's state, the dial's RoundProgressBar fields
 * and the toasts. poll sends the status refresh message at once, so stove changes the test makes
 * reach the dial without waiting for the timer.
 */
package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.hardware.HardWareProtocol;
import com.example.administrator.kfire.diantaolu.hardware.pgLibLive;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;
import com.example.administrator.kfire.diantaolu.ui.VideoActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.FirmwareActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.DurationDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.FireDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.ModeDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.RoundProgressBar;
import com.example.administrator.kfire.diantaolu.ui.widget.WiperSwitch;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.WheelView;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StoveStandIn;

/** Cooking from the main screen: the dial, power, mode, fire, timer and camera over the P2P link. */
public class CookingTest extends StandInTest {
    /**
     * Controllers are kept in opening order; the camera test removes index 0, the main screen,
     * itself before opening the video screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;
    /**
     * dialShows reads this field, so a test must set it, through linked or directly, before
     * calling dialShows.
     */
    private RoundProgressBar dial;

    /**
     * The stand-in keeps its state across the tests of a class: back to off (its own 21 03 06, which also drops an
     * off-timer), no fault, both rings, camera in.
     */
    @Before
    public void stoveOff() {
        byte[] off = {(byte) 0x8C, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0x21, 3, 6};
        // The stove's 8-byte serial overwrites offsets 1 to 8 of the frame, which are zero until
        // then.
        System.arraycopy(stove.getSn(), 0, off, 1, 8);
        stove.answerFrame(StoveStandIn.pack(off));
        stove.setError(0);
        stove.setRing(StoveStandIn.RING_BOTH);
        stove.setCamera(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // Each screen is taken through pause, stop and destroy in that order, as the lifecycle
            // requires.
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** A phone that paired the stove before opens the main screen; the link comes up and the dial shows the stove off. */
    private void linked() {
        pairedBefore();
        main = open(MainActivity.class, null);
        dial = main.mRoundProgressBar;
        // 关机 ("off") on the dial shows both that the link is up and that the stove's reset state
        // arrived.
        dialShows("关机");
    }

    private void dialShows(String fire) {
        waitFor("dial " + fire, () -> fire.equals(dial.mFireStrong));
    }

    private static HardWareProtocol link() {
        // The protocol object hangs off the static mHardApi, so its flags and session carry across
        // every screen opened in a test.
        return DianTaoLuApplication.mHardApi.mHardWareProtocol;
    }

    /** Taps like a user who waits for the stove's last answer first (a frame sent while one is open is dropped). */
    private static void tap(View v) {
        waitFor("link idle", () -> !link().mP2pIsBusy);
        v.performClick();
    }

    private static void tapSays(View v, String toast) {
        // Clears earlier toasts so waitForToast can only be satisfied by one this tap raises.
        ShadowToast.reset();
        tap(v);
        waitForToast(toast);
    }

    /** The status poll the 10 s timer sends, now. */
    private void poll() {
        // Both busy flags must be clear; a refresh sent while a frame is still open would be
        // dropped.
        waitFor("link idle", () -> !link().mP2pIsBusy && !link().mGetStatusBusy);
        main.mHardRefreshHandle.sendEmptyMessage(0);
    }

    private View find(int id) {
        return main.findViewById(id);
    }

    private static int res(Drawable d) {
        // Robolectric records the resource ID a drawable was built from, so on/off and focus icons
        // can be compared by ID.
        return shadowOf(d).getCreatedFromResId();
    }

    private void powerOn() {
        tap(find(R.id.btn_right));
        // 待机 ("standby") means the stove accepted the power-on.
        dialShows("待机");
    }

    private ModeDialog openModes() {
        tap(find(R.id.btn_way));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ModeDialog && d.isShowing());
        return (ModeDialog) d;
    }

    /** Taps the mode's cell in the dialog's grid and waits for the stove to run it. */
    private void chooseMode(String name, int stoveMode) {
        ModeDialog modes = openModes();
        GridView grid = modes.mGridView;
        // Waits until the grid has laid out a cell with the name; the cell is the text's parent,
        // and getPositionForView maps it to its adapter position.
        waitFor("grid laid out", () -> AppStartTest.findText(grid, name) != null);
        View cell = (View) AppStartTest.findText(grid, name).getParent();
        int position = grid.getPositionForView(cell);
        waitFor("link idle", () -> !link().mP2pIsBusy);
        // The click passes position as both position and ID.
        grid.performItemClick(cell, position, position);
        // The dialog closes on the click itself, before the stove has answered.
        assertFalse(modes.isShowing());
        waitFor("stove in mode " + name, () -> stove.getMode() == stoveMode);
        waitFor("dial names " + name, () -> name.equals(dial.mWay) && dial.mShowTemperature);
    }

    private FireDialog openFire() {
        tap(find(R.id.btn_fire));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof FireDialog && d.isShowing());
        return (FireDialog) d;
    }

    /** Waits until the stove, the dial and the fire dialog all show this power. */
    private void power(FireDialog fire, int watts) {
        // All three must agree, for example 1400 W appears as "1400W" on both dials.
        waitFor(watts + " W", () -> stove.getPowerW() == watts && (watts + "W").equals(dial.mFireStrong)
                && (watts + "W").equals(fire.mRoundView.mFireStrong));
    }

    @Test
    public void powerButtonSwitchesTheStoveOnAndOff() {
        linked();
        assertFalse(dial.mShowWay);
        assertEquals(R.drawable.off, res(find(R.id.btn_right).getBackground()));
        powerOn();
        assertEquals(StoveStandIn.RUN_STANDBY, stove.getRunStatus());
        // 请选择模式 ("please choose a mode") until a mode runs.
        assertEquals("请选择模式", dial.mWay);
        assertTrue(dial.mShowWay);
        assertFalse(dial.mShowTemperature);
        assertEquals(R.drawable.on, res(find(R.id.btn_right).getBackground()));
        tap(find(R.id.btn_right));
        dialShows("关机");
        assertEquals(StoveStandIn.RUN_OFF, stove.getRunStatus());
        assertEquals(R.drawable.off, res(find(R.id.btn_right).getBackground()));
    }

    @Test
    public void eachModeRunsAndTheDialShowsTheRunningStove() {
        linked();
        powerOn();
        String[] names = {"火锅", "爆炒", "蒸煮", "煲汤", "烧水", "烧烤"};
        // Paired by index with names, for example 火锅 is stove mode 5 and 烧烤 is 3.
        int[] modes = {5, 2, 6, 1, 4, 3};
        for (int i = 0; i < names.length; i++) {
            chooseMode(names[i], modes[i]);
            int watts = StoveStandIn.defaultPower(modes[i]);
            dialShows(watts + "W");
            assertEquals(watts, dial.getProgress(), 0);
        }
        // The stove settles at 25 + power/10 degrees; the next poll brings it to the dial.
        stove.elapse(10 * 60 * 1000);
        poll();
        // The last mode is 烧烤, and 185 = 25 + 1600 / 10, so its power after the loop is 1600 W.
        waitFor("temperature", () -> "185℃".equals(dial.mTemperature));
        // With both rings the dial's maximum is 2200 W.
        assertEquals(2200, dial.getMax(), 0);
        assertTrue(dial.mShowWay && dial.mShowFireStrong);
        assertFalse(dial.mShowTimeRemain || dial.mShowFireStep);
    }

    @Test
    public void fireStepsAndRingsFollowTheStove() {
        linked();
        powerOn();
        chooseMode("火锅", 5);
        FireDialog fire = openFire();
        power(fire, 1400);
        assertEquals("火锅", fire.mRoundView.mWay);
        assertEquals(R.drawable.focus, res(fire.mAllView.getDrawable()));
        tap(fire.mAddBtn);
        // On both rings one press adds 20 W, 1400 to 1420.
        power(fire, 1420);
        tap(fire.mSubBtn);
        power(fire, 1400);
        // One ring: the stove holds 1100 W at most and the steps are 10 W.
        tap(fire.mInLl);
        waitFor("inner ring", () -> stove.getRing() == StoveStandIn.RING_INNER);
        // Switching to the inner ring caps the power at 1100 W, which is also the new maximum of
        // both dials.
        power(fire, 1100);
        assertEquals(1100, fire.mRoundView.getMax(), 0);
        assertEquals(1100, dial.getMax(), 0);
        assertEquals(R.drawable.focus, res(fire.mInView.getDrawable()));
        assertEquals(R.drawable.focus_n, res(fire.mAllView.getDrawable()));
        tap(fire.mSubBtn);
        // On one ring a press moves 10 W, 1100 to 1090.
        power(fire, 1090);
        tap(fire.mOutLl);
        waitFor("outer ring", () -> stove.getRing() == StoveStandIn.RING_OUTER);
        tap(fire.mAddBtn);
        // On the outer ring the press goes back up by 10 W, from 1090 to 1100.
        power(fire, 1100);
        assertEquals(R.drawable.focus, res(fire.mOutView.getDrawable()));
        tap(fire.mAllLl);
        waitFor("both rings", () -> stove.getRing() == StoveStandIn.RING_BOTH);
        tap(fire.mAddBtn);
        // Back on both rings the step is 20 W again, 1100 to 1120, and the maximum returns to
        // 2200.
        power(fire, 1120);
        assertEquals(2200, fire.mRoundView.getMax(), 0);
        assertEquals(R.drawable.focus, res(fire.mAllView.getDrawable()));
    }

    @Test
    public void timerSendsTheHoursAndMinutesPicked() {
        linked();
        powerOn();
        chooseMode("煲汤", 1);
        tap(find(R.id.btn_time));
        DurationDialog timer = (DurationDialog) ShadowDialog.getLatestDialog();
        assertTrue(timer.isShowing());
        ((WheelView) timer.findViewById(R.id.wv_hour)).setCurrentItem(1);
        ((WheelView) timer.findViewById(R.id.wv_minute)).setCurrentItem(30);
        // Hour item 1 and minute item 30 give 1小时30分钟, one hour thirty minutes.
        assertEquals("1小时30分钟", timer.mTimeTv.getText().toString());
        tap(timer.mBtnOk);
        assertFalse(timer.isShowing());
        // The stove must receive 1 × 60 + 30 = 90 minutes.
        waitFor("stove timer", () -> stove.getRemainMinutes() == 90);
        waitFor("remaining time on the dial", () -> dial.mShowTimeRemain && "90".equals(dial.mTimeRemain));
        // The same 90 minutes read as hours and minutes.
        assertEquals("01:30", dial.getTimeFormat());
    }

    @Test
    public void cameraCheckOpensTheVideoAndItClosesWhenTheCameraGoes() {
        linked();
        stove.setCamera(false);
        // Without a camera the tap only raises 请先插入摄像头 ("insert the camera first") and starts no
        // activity.
        tapSays(find(R.id.btn_video), "请先插入摄像头");
        assertNull(shadowOf(main).getNextStartedActivity());
        stove.setCamera(true);
        tap(find(R.id.btn_video));
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the lambda stores it
        // in the array for the steps below.
        waitFor("video screen", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(VideoActivity.class.getName(), started[0].getComponent().getClassName());
        opened.remove(0).pause().stop();   // the main screen goes behind the video screen
        // Built from the started intent, so the video screen gets whatever the main screen put in
        // it.
        VideoActivity video = open(VideoActivity.class, started[0]);
        LinearLayout pane = (LinearLayout) video.findViewById(R.id.ll_video);
        assertTrue(pane.getChildAt(0) instanceof SurfaceView);
        assertEquals("监控", ((TextView) video.findViewById(R.id.tv_middle)).getText().toString());
        ShadowToast.reset();
        stove.setCamera(false);
        // Unplugging the camera while the video runs raises 摄像头已被拔出 ("camera unplugged"), finishes
        // the screen and starts MainActivity.
        waitForToast("摄像头已被拔出");
        assertTrue(video.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVideoScreenKeepsOneSessionWhenBrieflyCovered() {
        main = open(MainActivity.class, null); // a stove not on a router: the screen makes its own session
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class).setup();
        opened.add(video);
        pgLibLive session = link().mPgLibLive;
        video.pause().resume();
        // assertSame compares identity, so the pause and resume must leave the very same session
        // object in place.
        assertSame(session, link().mPgLibLive);
    }

    @Test
    public void firmwareShowsTheGuidThatComesInAfterItOpens() {
        // Only the serial is stored, with no GUID and no router, so the link runs over the phone's
        // own connection.
        new PreferencesUtils(RuntimeEnvironment.getApplication()).setDeviceSerial(stove.getSnHex());
        main = open(MainActivity.class, null);
        dial = main.mRoundProgressBar;
        dialShows("未连接"); // a stove on the phone's own link (no router yet)
        FirmwareActivity firmware = open(FirmwareActivity.class, null);
        TextView guid = (TextView) firmware.findViewById(R.id.tv_dev_sn);
        TextView version = (TextView) firmware.findViewById(R.id.tv_product_version);
        // A non-empty version shows the first detail reply has arrived; the GUID is still empty at
        // that point.
        waitFor("the first detail", () -> version.getText().length() > 0);
        assertEquals("", guid.getText().toString());
        link().device_guid = stove.getGuidHex(); // as the stove's query answer stores it
        sleep(200);
        firmware.getFactoryDetail(); // the next detail reply
        waitFor("the guid", () -> stove.getGuidHex().equals(guid.getText().toString()));
        guid.setText("edited");
        // The shown GUID must still be the stove's value after a direct setText.
        assertEquals(stove.getGuidHex(), guid.getText().toString());
    }

    @Test
    public void aSwitchTurnedOnStaysOnThroughRedraws() {
        WiperSwitch sw = new WiperSwitch(RuntimeEnvironment.getApplication());
        // The switch is laid out 300 by 40, and the touch at x = 200 falls in its right-hand part.
        sw.layout(0, 0, 300, 40);
        List<Bitmap> drawn = new ArrayList<>();
        // The canvas records every bitmap passed to drawBitmap, in order.
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        };
        sw.draw(canvas);
        sw.onTouch(sw, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 20, 0));
        sw.onTouch(sw, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 20, 0));
        sw.draw(canvas);
        sw.draw(canvas); // a second pass, as a layout or a parent redraw brings
        // Index 2 is the first bitmap of the second draw and index 4 that of the third, which
        // holds when each draw passes two bitmaps; both must be the on background.
        assertEquals(R.drawable.switch_on_bg, shadowOf(drawn.get(2)).getCreatedFromResId());
        assertEquals(R.drawable.switch_on_bg, shadowOf(drawn.get(4)).getCreatedFromResId());
    }

    @Test
    public void powerLimitsAndTheirMessages() {
        linked();
        powerOn();
        chooseMode("烧水", 4);
        FireDialog fire = openFire();
        power(fire, 2200);
        // At 2200 W another press only raises 火力已最大 ("power at maximum").
        tapSays(fire.mAddBtn, "火力已最大");
        tap(fire.mSubBtn);
        power(fire, 2180);
        stove.setPowerW(200);
        poll();
        power(fire, 200);
        // On both rings 200 W is the floor: the press is refused and the stove stays at 200.
        tapSays(fire.mSubBtn, "双环状态火力已最小");
        assertEquals(200, stove.getPowerW());
        tap(fire.mInLl);
        waitFor("inner ring", () -> stove.getRing() == StoveStandIn.RING_INNER);
        tap(fire.mSubBtn);
        // On the inner ring the same press goes below that floor, 200 to 190.
        power(fire, 190);
        stove.setPowerW(100);
        poll();
        power(fire, 100);
        // 100 W is the single-ring floor, and 1100 W below is its ceiling, with the stove left
        // unchanged.
        tapSays(fire.mSubBtn, "单环状态火力已最小");
        stove.setPowerW(1100);
        poll();
        power(fire, 1100);
        tapSays(fire.mAddBtn, "单环状态火力已最大");
        assertEquals(1100, stove.getPowerW());
    }

    @Test
    public void faultsShowAsErrorCodesAndBlockThePower() {
        linked();
        powerOn();
        chooseMode("火锅", 5);
        FireDialog fire = openFire();
        // The stove reports a fault on its own; the 10 s status poll brings it to the dial.
        stove.setError(3);
        // No poll is sent here; the fault has to arrive through the screen's own status timer.
        waitFor("E3", () -> "E3".equals(dial.mFireStrong));
        assertEquals("故障中！", dial.mWay);
        assertFalse(dial.mShowTemperature);
        // The fault also closes the open fire dialog.
        assertFalse(fire.isShowing());
        // The power button is refused during a fault and the stove stays in standby.
        tapSays(find(R.id.btn_right), "设备发生故障，暂时不可使用");
        assertEquals(StoveStandIn.RUN_STANDBY, stove.getRunStatus());
        int[] codes = {1, 8, 12};
        // Shown codes paired by index; code 12 appears as E9, not E12.
        String[] shown = {"E1", "E8", "E9"};
        for (int i = 0; i < codes.length; i++) {
            stove.setError(codes[i]);
            poll();
            dialShows(shown[i]);
        }
        stove.setError(0);
        poll();
        // Clearing the fault returns the dial to standby.
        dialShows("待机");
    }

    @Test
    public void buttonsThatNeedARunningStoveAreRefused() {
        linked();
        // While the stove is off, fire, mode and timer are all refused with 请先开机 ("switch on
        // first"), and no mode dialog opens.
        tapSays(find(R.id.btn_fire), "请先开机");
        tapSays(find(R.id.btn_way), "请先开机");
        tapSays(find(R.id.btn_time), "请先开机");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ModeDialog);
        powerOn();
        // In standby, fire and timer still need a running mode first, while the mode dialog now
        // opens.
        tapSays(find(R.id.btn_fire), "待机状态请先选择模式启动电陶炉");
        tapSays(find(R.id.btn_time), "待机状态请先选择模式启动电陶炉");
        assertTrue(openModes().isShowing());
    }

    @Test
    public void withoutALinkTheDialAndButtonsSaySo() {
        main = open(MainActivity.class, null);
        dial = main.mRoundProgressBar;
        dialShows("未连接");
        // No serial is stored, so the P2P flag stays false, both taps are refused, and the stove
        // stays off.
        assertFalse(link().mP2pConnect);
        tapSays(find(R.id.btn_right), "设备未连接");
        tapSays(find(R.id.btn_video), "当前设备未连接");
        assertEquals(StoveStandIn.RUN_OFF, stove.getRunStatus());
    }
}
