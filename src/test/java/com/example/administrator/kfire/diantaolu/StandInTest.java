package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.manager.AppUpdateManage;
import com.example.administrator.kfire.diantaolu.net.HttpApi;
import com.example.administrator.kfire.diantaolu.net.httpRes.LoginRes;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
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
        // requests still running hand their answers to this test's screens, not the next test's
        ExecutorService requests = DianTaoLuApplication.getInstance().getExecutors();
        requests.shutdown();
        requests.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Registers a new user and logs in through HttpApi, setting the app's user as LoginActivity does. */
    protected static UserInfo login(String name) {
        HttpApi api = DianTaoLuApplication.mHttpApi;
        String user = name + System.nanoTime();
        api.Register(user, "123456");
        LoginRes res = (LoginRes) api.Login(user, "123456").retObject;
        UserInfo u = new UserInfo();
        u.setId(res.app_user.getId());
        u.setImg(res.app_user.getImg());
        u.setMachine_id(res.app_user.getMachine_id());
        u.setUser_name(res.app_user.getUser_name());
        useAs(u);
        return u;
    }

    protected static void useAs(UserInfo u) {
        UserInfo app = DianTaoLuApplication.mUseInfo;
        app.setId(u.getId());
        app.setImg(u.getImg());
        app.setMachine_id(u.getMachine_id());
        app.setUser_name(u.getUser_name());
    }

    /** The phone's gallery: MediaStore answers with these picture paths. */
    protected static void gallery(String... paths) {
        ContentProvider media = new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (String p : paths) {
                    c.addRow(new Object[]{p});
                }
                return c;
            }

            /** MediaStore.scanFile asks this when a capture names a file: this gallery answers with the file's address. */
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return out;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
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
