package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.manager.AppUpdateManage;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;
import standin.StoveStandIn;

/**
 * Base of the tests: starts the stove and backend stand-ins on loopback before the app's
 * Application is created, points the app at them, and drives the main looper while background
 * threads work. It also plays the Wi-Fi radio, which is the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static StoveStandIn stove;
    protected static ServerStandIn server;

    @BeforeClass
    public static void startStandIns() throws Exception {
        stove = new StoveStandIn();
        stove.start();
        server = new ServerStandIn();
        server.start(0);
        System.setProperty("diantaolu.device", "127.0.0.1");
        System.setProperty("diantaolu.server", server.getUrl());
    }

    /** Activities a test leaves resumed (MainActivity's timers post to the main looper until it pauses). */
    private final List<Activity> resumed = new ArrayList<>();

    @Before
    public void trackResumedActivities() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    /**
     * The app keeps some objects in static fields (the stove link, the database helper, the
     * update manager); each test starts a new Application, so they are dropped after each test.
     */
    @After
    public void dropAppStatics() throws Exception {
        for (Activity a : new ArrayList<>(resumed)) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        }
        if (DianTaoLuApplication.mHardApi != null && DianTaoLuApplication.mHardApi.mHardWareProtocol.mPgLibLive != null) {
            DianTaoLuApplication.mHardApi.mHardWareProtocol.mPgLibLive.Clean();
        }
        DianTaoLuApplication.mHardApi = null;
        DbManager.getInstance().closeDb();
        setStatic(DbManager.class, "Instance", null);
        setStatic(AppUpdateManage.class, "mAppUpdateManage", null);
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A phone that paired the stove before: the serial, GUID and Wi-Fi flag that pairing stores. */
    protected static void pairedBefore() {
        PreferencesUtils p = new PreferencesUtils(RuntimeEnvironment.getApplication());
        p.setFirstUsed();
        p.setFirstConnected();
        p.setIsSetWifi(true);
        p.setDeviceSerial(stove.getSnHex());
        p.setDeviceGuid(stove.getGuidHex());
    }

    @AfterClass
    public static void stopStandIns() {
        stove.stop();
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Builds and shows the activity that {@code from} started last (waiting for it). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
                i = shadowOf(from).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        assertNotNull(started[0]);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:0" + (ssid.length() % 10);
        r.capabilities = capabilities;
        r.level = -50;
        return r;
    }

    /** The phone sees these networks and is joined to {@code joined} with address {@code ip}. */
    protected static void wifi(String joined, String ip, ScanResult... scan) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> list = new ArrayList<>();
        for (ScanResult r : scan) {
            list.add(r);
        }
        shadowOf(wm).setScanResults(list);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(joined); // Android puts the quotes around it itself
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(ni);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
    }
}
