/*
 * Tests presets from start to finish: BookAcitivity and AddBookActivity add and delete them,
 * DbManager stores them, and AlarmManager schedules them. Firing is done by sending the scheduled
 * PendingIntent, after which AlarmReceiver starts MainActivity, whose dialog runs or drops the
 * preset. BlockingSleepClock makes SystemClock.sleep block on worker threads, so MainActivity's
 * paced stove commands take real time while the main looper keeps Robolectric's clock. mainScreen
 * holds the main screen this test opened, so @After can pause it.
 */
package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.bean.Alarm;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.ui.AddBookActivity;
import com.example.administrator.kfire.diantaolu.ui.BookAcitivity;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.TipsDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import standin.StoveStandIn;

/** Presets (预设): added and listed, deleted, and run on the stove when their alarm fires. */
@Config(shadows = PresetTest.BlockingSleepClock.class)
public class PresetTest extends StandInTest {

    /**
     * On a phone SystemClock.sleep blocks its thread; Robolectric's only moves its clock. MainActivity.autoDo
     * waits 2 s between stove commands on a worker thread, so there this one really waits.
     */
    @Implements(SystemClock.class)
    public static class BlockingSleepClock extends ShadowPausedSystemClock {
        /**
         * On the main looper the shadow only advances Robolectric's clock, so UI code never
         * blocks; any other thread sleeps for real.
         */
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
            } else {
                StandInTest.sleep(millis);
            }
        }
    }

    /**
     * Set only by startMain, and null when a test never opens the main screen.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void stoveOff() {
        // Each test starts with the stove off and in mode 0.
        stove.setRunStatus(StoveStandIn.RUN_OFF);
        stove.setMode(0);
    }

    /** Leaving the main screen stops its refresh timers, which would otherwise post into the next test. */
    @After
    public void leaveMainScreen() {
        if (mainScreen != null) {
            mainScreen.pause();
        }
    }

    private MainActivity startMain(Intent intent) {
        // The intent may be null, as linkedMain passes.
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainScreen.get();
    }

    /** A phone that paired the stove before opens the main screen and links to the stove (off). */
    private MainActivity linkedMain() {
        pairedBefore();
        MainActivity main = startMain(null);
        // Waits until the dial shows the stove's off state, which proves the link reads the stove.
        waitFor("关机 on the dial", () -> "关机".equals(main.mRoundProgressBar.mFireStrong));
        return main;
    }

    @Test
    public void addedPresetsAreStoredListedAndScheduled() {
        BookAcitivity book = Robolectric.buildActivity(BookAcitivity.class).setup().get();
        addPreset(book, 7, 5, "煲汤", 1, 20);
        addPreset(book, 18, 30, "火锅", 1, 5);

        List<Alarm> stored = DbManager.getInstance().findAllAlarm();
        assertEquals(2, stored.size());
        // Stored minutes are zero-padded and hours are not: 7:05 for 1 h 20 m is stored as "7 05
        // 煲汤 1 20".
        assertEquals("7 05 煲汤 1 20", text(stored.get(0)));
        assertEquals("18 30 火锅 1 05", text(stored.get(1)));
        assertEquals("7:05 煲汤 1:20", row(book, 0));
        assertEquals("18:30 火锅 1:05", row(book, 1));

        List<ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(2, alarms.size());
        long now = System.currentTimeMillis();
        for (ScheduledAlarm a : alarms) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            int id = fired.getIntExtra("alarmId", 0);
            Alarm preset = DbManager.getInstance().findAlarm(id).get(0);
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
            // The request code is the preset's id, so each preset has its own PendingIntent.
            assertEquals(id, shadowOf(a.operation).getRequestCode());
            // the next time that hour and minute come
            assertTrue(a.triggerAtTime > now && a.triggerAtTime <= now + 24 * 3600 * 1000L);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            assertEquals(Integer.parseInt(preset.getHour()), at.get(Calendar.HOUR_OF_DAY));
            assertEquals(Integer.parseInt(preset.getMinute()), at.get(Calendar.MINUTE));
        }
    }

    @Test
    public void deletingAPresetCancelsItsAlarmAndKeepsTheOther() {
        BookAcitivity book = Robolectric.buildActivity(BookAcitivity.class).setup().get();
        addPreset(book, 7, 5, "煲汤", 1, 20);
        addPreset(book, 18, 30, "火锅", 0, 45);

        rowView(book, 0).findViewById(R.id.btn_del).performClick();
        TipsDialog confirm = (TipsDialog) ShadowDialog.getLatestDialog();
        assertEquals("你确定删除此项预设吗？", ((TextView) confirm.findViewById(R.id.content_new)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();

        // The list drops the row at once.
        assertEquals(1, book.mListView.getAdapter().getCount());
        assertEquals("18:30 火锅 0:45", row(book, 0));
        List<Alarm> stored = DbManager.getInstance().findAllAlarm();
        assertEquals(1, stored.size());
        assertEquals("18 30 火锅 0 45", text(stored.get(0)));
        List<ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The one alarm left belongs to the remaining preset's id.
        assertEquals(stored.get(0).getId(), shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("alarmId", 0));
    }

    @Test
    public void firedPresetRunsOnTheLinkedStove() {
        MainActivity main = linkedMain();
        main.findViewById(R.id.btn_book).performClick();
        BookAcitivity book = next(main, BookAcitivity.class);
        addPreset(book, 7, 5, "煲汤", 1, 20);
        book.findViewById(R.id.btn_left).performClick();

        // MainActivity is singleTask and running: the alarm's intent comes to onNewIntent
        mainScreen.newIntent(fireAlarm());
        TipsDialog dialog = alarmDialog("您预设在7:05,煲汤模式下运行1小时20分钟，是否立刻启动？");
        dialog.findViewById(R.id.btn_ok).performClick();

        // The stove's commands come on a worker thread with real sleeps between them, so the test
        // waits for them.
        waitFor("the stove's off-timer", () -> stove.getOffTimerMillisLeft() > 0);
        assertEquals(StoveStandIn.RUN_WORKING, stove.getRunStatus());
        assertEquals(1, stove.getMode());
        // 1 h 20 m is 80 minutes, and a lower bound of 79 allows for the time already run.
        assertTrue(stove.getOffTimerMillisLeft() > 79 * 60000L && stove.getOffTimerMillisLeft() <= 80 * 60000L);
        waitFor("煲汤 and 80 min on the dial",
                () -> "煲汤".equals(main.mRoundProgressBar.mWay) && "80".equals(main.mRoundProgressBar.mTimeRemain));
        assertEquals("800W", main.mRoundProgressBar.mFireStrong);
        // A preset is deleted once it has run.
        waitFor("the preset deleted", () -> DbManager.getInstance().findAllAlarm().isEmpty());
        main.findViewById(R.id.btn_book).performClick();
        assertEquals(0, next(main, BookAcitivity.class).mListView.getAdapter().getCount());
    }

    @Test
    public void savingNeedsATimeAndAMode() {
        BookAcitivity book = Robolectric.buildActivity(BookAcitivity.class).setup().get();
        book.findViewById(R.id.btn_right).performClick();
        AddBookActivity add = next(book, AddBookActivity.class);
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.ll_book_start).performClick();
        // OK on the time picker with untouched wheels is enough to set a time.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        add.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择模式", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(DbManager.getInstance().findAllAlarm().isEmpty());
        assertTrue(alarmManager().getScheduledAlarms().isEmpty());
    }

    @Test
    public void okWithNoStoveLinkedSaysSoAndDropsThePreset() {
        BookAcitivity book = Robolectric.buildActivity(BookAcitivity.class).setup().get();
        addPreset(book, 21, 0, "烧水", 0, 30);

        // the alarm starts MainActivity afresh
        startMain(fireAlarm());
        alarmDialog("您预设在21:00,烧水模式下运行0小时30分钟，是否立刻启动？").findViewById(R.id.btn_ok).performClick();
        waitForToast("设备未连接，预设无法开启");
        waitFor("the preset deleted", () -> DbManager.getInstance().findAllAlarm().isEmpty());
    }

    @Test
    public void cancelDropsThePresetWithoutRunningIt() {
        MainActivity main = linkedMain();
        main.findViewById(R.id.btn_book).performClick();
        addPreset(next(main, BookAcitivity.class), 7, 5, "煲汤", 1, 20);

        mainScreen.newIntent(fireAlarm());
        alarmDialog("您预设在7:05,煲汤模式下运行1小时20分钟，是否立刻启动？").findViewById(R.id.btn_cancel).performClick();

        assertTrue(DbManager.getInstance().findAllAlarm().isEmpty());
        // Waits until 1.5 s have passed on the clock, giving any stray command time to reach the
        // stove.
        long end = System.currentTimeMillis() + 1500;
        waitFor("1.5 s", () -> System.currentTimeMillis() > end);
        assertEquals(StoveStandIn.RUN_OFF, stove.getRunStatus());
        assertEquals("关机", main.mRoundProgressBar.mFireStrong);
    }

    /** Adds a preset through AddBookActivity's pickers, as a user would, and hands its result back. */
    private static void addPreset(BookAcitivity book, int hour, int minute, String mode, int dHour, int dMinute) {
        book.findViewById(R.id.btn_right).performClick();
        AddBookActivity add = next(book, AddBookActivity.class);
        add.findViewById(R.id.ll_book_start).performClick();
        pick(ShadowDialog.getLatestDialog(), hour, minute);
        add.findViewById(R.id.ll_book_mode).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_table);
        // Each cell is built through the adapter and the one whose label matches the mode is
        // clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (mode.equals(((TextView) cell.findViewById(R.id.btn_item)).getText().toString())) {
                shadowOf(grid).performItemClick(i);
            }
        }
        add.findViewById(R.id.ll_book_duration).performClick();
        pick(ShadowDialog.getLatestDialog(), dHour, dMinute);
        add.findViewById(R.id.btn_right).performClick();
        assertTrue(add.isFinishing());
        // Hands AddBookActivity's result to the list screen as onActivityResult would receive it.
        shadowOf(book).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    /** Turns the two wheels (hours, minutes) to the given rows and presses OK. */
    private static void pick(Dialog dialog, int hour, int minute) {
        ((WheelView) dialog.findViewById(R.id.wv_hour)).setCurrentItem(hour);
        ((WheelView) dialog.findViewById(R.id.wv_minute)).setCurrentItem(minute);
        // Sets the time or duration from the wheel rows chosen above.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The preset's time comes: the PendingIntent AlarmManager holds is sent; returns what AlarmReceiver started. */
    private static Intent fireAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        // Takes the first scheduled alarm; the tests that fire one have added a single preset.
        ScheduledAlarm alarm = alarmManager().getScheduledAlarms().get(0);
        try {
            // PendingIntent.send throws a checked exception, which is rethrown unchecked here.
            alarm.operation.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent[] started = new Intent[1];
        // Keeps polling until AlarmReceiver has started an activity, holding that intent.
        waitFor("AlarmReceiver", () -> (started[0] = shadowOf((android.app.Application) app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // The start comes from outside any activity, so it carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started[0];
    }

    private static TipsDialog alarmDialog(String content) {
        TipsDialog dialog = null;
        // Keeps the last TipsDialog that is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TipsDialog && d.isShowing()) {
                dialog = (TipsDialog) d;
            }
        }
        assertNotNull(dialog);
        assertEquals("预设通知", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(content, ((TextView) dialog.findViewById(R.id.content_new)).getText().toString());
        return dialog;
    }

    private static String text(Alarm a) {
        // Fields joined by spaces, in the order used in the assertions above.
        return a.getHour() + " " + a.getMinute() + " " + a.getMode() + " " + a.getDurationHour() + " " + a.getDurationMinute();
    }

    private static View rowView(BookAcitivity book, int position) {
        ListView list = book.mListView;
        // Builds the row through the adapter, so it does not depend on the list's layout.
        return list.getAdapter().getView(position, null, list);
    }

    private static String row(BookAcitivity book, int position) {
        View row = rowView(book, position);
        // Start time, mode and duration as the row shows them, joined by spaces.
        return ((TextView) row.findViewById(R.id.tv_start)).getText() + " " + ((TextView) row.findViewById(R.id.tv_mode)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_time_duration)).getText();
    }
}
