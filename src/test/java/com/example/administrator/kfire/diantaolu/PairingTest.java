package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.hardware.HardApi;
import com.example.administrator.kfire.diantaolu.hardware.HardWareProtocol;
import com.example.administrator.kfire.diantaolu.hardware.SocketCallback;
import com.example.administrator.kfire.diantaolu.hardware.TCP_Thread;
import com.example.administrator.kfire.diantaolu.hardware.UDP_Socket;
import com.example.administrator.kfire.diantaolu.hardware.UDP_Socket_Callback;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.FirmwareActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.NetSettingActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.ApDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.ConnectDialog;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pairing the stove (hotspot, router, P2P) from its screens, and the stove calls no screen makes. */
public class PairingTest extends StandInTest {

    /**
     * Id of the last enabled network that joins has already acted on, or -1 for none, so the next
     * joins waits for a new request instead of matching the old one again; tests reset it to -1
     * where the radio reuses an id.
     */
    private int lastJoin = -1;

    // ---- main paths ----

    @Test
    public void splashJoinsTheHotspotAndStoresTheStove() throws Exception {
        // The phone starts on the router with a 192.168.1.x address, and all four networks from
        // air() are in range.
        wifi("Home", "192.168.1.20", air());
        open(SplashActivity.class);
        // the phone stays on the router for a while: its address is no stove link
        sleep(2000);
        // Running the main looper between real sleeps lets the splash's posted checks see the
        // router address, so the stove must still count as unconfigured afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured);
        joins("Morlinks_3A7C", "10.10.10.3");
        // WifiConfiguration keeps a pre-shared key wrapped in double quotes, so the hotspot's key
        // is compared with its quotes.
        assertEquals("\"12345678\"", lastJoined().preSharedKey);
        // Compared ignoring case, so the stored serial passes in either hex case.
        waitFor("the stove's serial stored", () -> stove.getSnHex().equalsIgnoreCase(prefs().getDeviceSerial()));
        assertEquals(stove.getGuidHex(), prefs().getDeviceGuid());
        assertTrue(DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured);
    }

    /**
     * Network tab, full path: the router is sent to the stove over its hotspot, then the phone
     * returns to the router and the app links over P2P.
     */
    @Test
    public void networkTabSendsTheRouterThroughTheHotspotThenLinks() throws Exception {
        // Taken first so the check at the end asks for exactly one new connected notice from this
        // test.
        int notices = stove.getAppConnectedCount();
        wifi("Home", "192.168.1.20", air());
        link();
        NetSettingActivity net = open(NetSettingActivity.class);
        View tab = tab(net, 0);
        // The scan fills the device field with the first stove hotspot in air(), and the router
        // field with the network the phone is on.
        waitFor("the scan", () -> "Morlinks_3A7C".equals(text(tab, R.id.tv_device)));
        assertEquals("Home", text(tab, R.id.tv_wifi));
        // the user keeps what the tab filled in
        type(tab, R.id.et_pwd, "secret88");
        tab.findViewById(R.id.btn_connect).performClick();
        joins("Morlinks_3A7C", "10.10.10.3");
        sleep(2500); // a scan refresh comes due while the link is made
        // the phone stays on the hotspot for a while after it is sent to the router
        waitFor("the app joining Home", () -> "\"Home\"".equals(lastJoined().SSID));
        sleep(2500);
        // Only now does the phone reach the router, which lets the P2P link come up.
        joins("Home", "192.168.1.20");
        assertEquals("\"secret88\"", lastJoined().preSharedKey);
        waitForToast("连接成功");
        // A successful pairing closes the screen.
        assertTrue(net.isFinishing());
        // The stove received the router name and password over the hotspot, without the quotes the
        // phone's own configuration uses.
        assertEquals("Home", stove.getSsid());
        assertEquals("secret88", stove.getPassword());
        waitFor("the connected notice", () -> stove.getAppConnectedCount() == notices + 1);
        assertTrue(prefs().getIsSetWifi());
        assertTrue(prefs().getFirstConnected());
        assertEquals(stove.getGuidHex(), prefs().getDeviceGuid());
    }

    /**
     * Author tab: no hotspot is joined, and the typed serial and GUID alone are used for the P2P
     * link.
     */
    @Test
    public void authorTabLinksByTypedSerialAndGuidAndKeepsThem() throws Exception {
        int notices = stove.getAppConnectedCount();
        wifi("Home", "192.168.1.20", air());
        link();
        NetSettingActivity net = open(NetSettingActivity.class);
        View tab = tab(net, 1);
        type(tab, R.id.et_serial, stove.getSnHex());
        type(tab, R.id.et_guid, stove.getGuidHex());
        tab.findViewById(R.id.btn_connect).performClick();
        waitForToast("连接成功");
        assertTrue(net.isFinishing());
        waitFor("the connected notice", () -> stove.getAppConnectedCount() == notices + 1);
        assertEquals(stove.getSnHex(), prefs().getDeviceSerial());
        assertEquals(stove.getGuidHex(), prefs().getDeviceGuid());
        assertTrue(prefs().getIsSetWifi());
        // A fresh screen shows the stored serial and GUID in its fields.
        View again = tab(open(NetSettingActivity.class), 1);
        assertEquals(stove.getSnHex(), text(again, R.id.et_serial));
        assertEquals(stove.getGuidHex(), text(again, R.id.et_guid));
    }

    /**
     * First-run dialog on the main screen, reached after the splash has linked over the hotspot.
     */
    @Test
    public void firstRunDialogSendsTheRouterAndLinks() throws Exception {
        int notices = stove.getAppConnectedCount();
        prefs().setFirstUsed();
        // the start-up link: the splash joins the hotspot and leaves the phone on it
        wifi("Home", "192.168.1.20", air());
        SplashActivity splash = open(SplashActivity.class);
        joins("Morlinks_3A7C", "10.10.10.3");
        // The main screen is looked for only once the splash has marked the stove known.
        waitFor("the stove known", () -> DianTaoLuApplication.mHardApi.mHardWareProtocol.isconfigured);
        // Picks up the MainActivity the splash started.
        MainActivity main = next(splash, MainActivity.class);
        waitFor("the connect dialog", () -> main.mConnectDialog != null && main.mConnectDialog.isShowing());
        ConnectDialog dialog = main.mConnectDialog;
        // the router the phone left, not the hotspot it is on
        assertEquals("Home", dialog.mWifiTv.getText().toString());
        // The spinner lists only the router networks from air(): Home and Cafe, without the two
        // stove hotspots.
        assertEquals(Arrays.asList("Home", "Cafe"), dialog.mMySpinner.mNameList);
        // With an empty password, OK gives a toast and leaves the dialog open.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写wifi或者密码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.mWifiPwdEt.setText("secret99");
        dialog.findViewById(R.id.btn_ok).performClick();
        joins("Home", "192.168.1.20");
        waitForToast("连接成功");
        assertEquals("Home", stove.getSsid());
        assertEquals("secret99", stove.getPassword());
        waitFor("the connected notice", () -> stove.getAppConnectedCount() == notices + 1);
        assertTrue(prefs().getFirstConnected());
        // The dialog's success ends with the P2P link marked connected.
        assertTrue(DianTaoLuApplication.mHardApi.mHardWareProtocol.mP2pConnect);
    }

    @Test
    public void firmwareShowsWhatTheStoveReports() {
        stove.setVersion("13");
        stove.setFactoryName("某某厨电");
        pairedBefore();
        link();
        FirmwareActivity firmware = open(FirmwareActivity.class);
        // Read from the window's decor view, since this screen's fields are not in a pager
        // fragment.
        View screen = firmware.getWindow().getDecorView();
        waitFor("the version", () -> "13".equals(text(screen, R.id.tv_product_version)));
        assertEquals("某某厨电", text(screen, R.id.tv_factory_message));
        assertEquals(stove.getSnHex(), text(screen, R.id.tv_old_ser));
        assertEquals(stove.getGuidHex(), text(screen, R.id.tv_dev_sn));
    }

    /**
     * UDP discovery, called directly with a callback instead of through a screen.
     */
    @Test
    public void discoveryFindsTheStoveByTypeAndNoneByAnotherName() {
        List<String> found = new ArrayList<>();
        // The callback appends each device entry, or "none" on failure, so the list's size counts
        // the answers heard so far.
        UDP_Socket_Callback callback = new UDP_Socket_Callback() {
            @Override
            public void find_device_failed() {
                found.add("none");
            }

            @Override
            public void find_device_successed(String[] devices, int count) {
                // Only the first count entries of the array are results.
                found.addAll(Arrays.asList(devices).subList(0, count));
            }
        };
        // Searches by the stove's type with no name given.
        new UDP_Socket(RuntimeEnvironment.getApplication()).find_devices(null, stove.getType(), 300, callback);
        waitFor("the stove found", () -> found.size() == 1);
        assertEquals(stove.getName() + " " + stove.getType() + " 127.0.0.1", found.get(0));
        // A name no stove has ends in the failure callback.
        new UDP_Socket(RuntimeEnvironment.getApplication()).find_devices("Morlinks_0000", null, 300, callback);
        waitFor("none found", () -> found.size() == 2);
        assertEquals("none", found.get(1));
        // a stove with no name or type answers in two words: it is passed over
        String name = stove.getName(), type = stove.getType();
        stove.setName("");
        stove.setType("");
        // The stove's name and type are restored in finally, so later tests see the originals even
        // if this part fails.
        try {
            new UDP_Socket(RuntimeEnvironment.getApplication()).find_devices(null, null, 300, callback);
            waitFor("none found", () -> found.size() == 3);
            assertEquals("none", found.get(2));
        } finally {
            stove.setName(name);
            stove.setType(type);
        }
    }

    /**
     * TCP_Thread on its own: hotspot query and Wi-Fi setting first, then with Wi-Fi saved it talks
     * over P2P.
     */
    @Test
    public void tcpThreadQueriesAndSetsWifiThenTalksOverPgThread() {
        Context app = RuntimeEnvironment.getApplication();
        // One-element arrays let the lambdas below write results that the test can read.
        byte[][] reply = new byte[1][];
        SocketCallback keep = data -> reply[0] = data;
        TCP_Thread tcp = new TCP_Thread(app, new TextView(app), null);
        // its socket thread takes a request only once it waits for one, and refuses it with null before
        boolean[] refused = new boolean[1];
        // Each try clears the flag and sends a query; a callback that runs at once with null means
        // refused, so polling stops at the first query the thread takes.
        waitFor("the socket thread to take the query", () -> {
            refused[0] = false;
            tcp.query_dev(data -> refused[0] = (reply[0] = data) == null);
            return !refused[0];
        });
        waitFor("the query's answer", () -> reply[0] != null);
        // Stores the answer's serial and GUID in the "data" preferences read below.
        tcp.save_query(reply[0]);
        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        assertTrue(stove.getSnHex().equalsIgnoreCase(data.getString("SN", "")));
        assertTrue(stove.getGuidHex().equalsIgnoreCase(data.getString("GUID", "")));
        reply[0] = null;
        tcp.set_wifi("Cafe", "open-sesame", keep);
        waitFor("the Wi-Fi answer", () -> reply[0] != null);
        // The byte is masked to 0..255 because Java bytes are signed.
        assertEquals(0x83, reply[0][0] & 0xff);
        assertEquals("Cafe", stove.getSsid());
        assertTrue(data.getBoolean("ISSETWIFI", false));
        tcp.close();
        // set up for Wi-Fi now, so a new one talks through PG_Thread (the P2P link)
        TCP_Thread p2p = new TCP_Thread(app, null, null);
        reply[0] = null;
        // Three bytes are passed through, and the reply's payload is unpacked with get_usart_data.
        p2p.usart_passthrough(new byte[] {0x21, 0x03, 0x00}, 3, keep);
        waitFor("the status over P2P", () -> reply[0] != null);
        assertEquals(0x21, p2p.get_usart_data(reply[0])[0]);
        assertEquals(0x00, stove.getLastCommand());
        // Wi-Fi is not set over P2P, and the caller hears so
        boolean[] told = new boolean[1];
        p2p.set_wifi("Home", "secret88", d -> told[0] = d == null);
        // No wait is needed: the refusal arrives synchronously inside set_wifi.
        assertTrue(told[0]);
        p2p.close();
        // a P2P link that knows the GUID but not yet the serial takes it from the query's answer
        data.edit().remove("SN").commit();
        TCP_Thread fresh = new TCP_Thread(app, null, null);
        fresh.query_dev(fresh.qCallback);
        waitFor("the serial stored", () -> data.contains("SN"));
        assertTrue(stove.getSnHex().equalsIgnoreCase(data.getString("SN", "")));
        fresh.close();
        // a link closed before it delivered any reply
        new TCP_Thread(app, new TextView(app), null).close();
        new HardWareProtocol(app).close();
        // Runs a second of posted main-looper tasks inside this test so they cannot land in the
        // next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The application's own HardWareProtocol with a known GUID and no serial, followed by two fire
     * requests in a row.
     */
    @Test
    public void p2pLinkTakesTheSerialFromTheQueryAndRefusesASecondRequestWithoutCrashing() {
        PreferencesUtils p = prefs();
        p.setIsSetWifi(true);
        p.setDeviceGuid(stove.getGuidHex()); // the serial is not known yet
        link();
        HardWareProtocol hw = DianTaoLuApplication.mHardApi.mHardWareProtocol;
        // query_dev_callback is an inner class, so it is created on hw.
        hw.query_dev(hw.new query_dev_callback());
        waitFor("the serial stored", () -> stove.getSnHex().equalsIgnoreCase(p.getDeviceSerial()));
        assertEquals(stove.getGuidHex(), p.getDeviceGuid());
        // the second fire level finds the link busy and gets no reply
        DianTaoLuApplication.mHardApi.setCurrentFire(1200, null);
        DianTaoLuApplication.mHardApi.setCurrentFire(1400, null);
    }

    /**
     * A GUID no stove answers to, on a HardWareProtocol made for this test.
     */
    @Test
    public void p2pRequestToAStoveThatNeverAnswersIsToldAfterThreeSeconds() {
        PreferencesUtils p = prefs();
        p.setIsSetWifi(true);
        p.setDeviceGuid("00112233445566778899aabbccddee");
        HardWareProtocol hw = new HardWareProtocol(RuntimeEnvironment.getApplication());
        // Starts non-null, so only a callback with null can end the wait.
        byte[][] got = {new byte[0]};
        hw.query_dev(d -> got[0] = d);
        waitFor("the time-out told", () -> got[0] == null);
        hw.close();
    }

    /**
     * The author tab's screen is destroyed while it polls the P2P link, and success must still be
     * toasted and saved.
     */
    @Test
    public void authorTabLinksWhenTheScreenIsLeftWhileItPolls() throws Exception {
        wifi("Home", "192.168.1.20", air());
        link();
        ActivityController<NetSettingActivity> c = Robolectric.buildActivity(NetSettingActivity.class).setup();
        View tab = tab(c.get(), 1);
        type(tab, R.id.et_serial, stove.getSnHex());
        type(tab, R.id.et_guid, stove.getGuidHex());
        tab.findViewById(R.id.btn_connect).performClick();
        waitFor("the P2P link", () -> DianTaoLuApplication.mHardApi.mHardWareProtocol.mPgLibLive != null);
        // Pause, stop and destroy happen after the link object exists but before any success.
        c.pause().stop().destroy();
        waitForToast("连接成功");
        assertTrue(prefs().getFirstConnected());
    }

    // ---- error paths ----

    @Test
    public void networkTabRefreshesAfterAPauseAndGivesUpWhenThePhoneNeverReachesTheHotspot() throws Exception {
        wifi("Home", "192.168.1.20", air());
        link();
        ActivityController<NetSettingActivity> c = Robolectric.buildActivity(NetSettingActivity.class).setup();
        View tab = tab(c.get(), 0);
        waitFor("the scan", () -> "Home".equals(text(tab, R.id.tv_wifi)));
        // After the pause the phone moves to Cafe, and the router field must follow it.
        c.pause().resume();
        wifi("Cafe", "192.168.5.20", air());
        waitFor("the scan after the pause", () -> "Cafe".equals(text(tab, R.id.tv_wifi)));
        type(tab, R.id.et_pwd, "secret88");
        tab.findViewById(R.id.btn_connect).performClick();
        // the phone stays on the router: after 100 tries 200 ms apart the app gives up
        sleep(21000);
        waitForToast("连接失败");
        assertFalse(prefs().getIsSetWifi());
    }

    @Test
    public void networkTabReportsARouterMissingFromTheScan() throws Exception {
        wifi("Home", "192.168.1.20", scanResult("Morlinks_3A7C", "[WPA2-PSK-CCMP][ESS]"), scanResult("Cafe", "[ESS]"));
        link();
        View tab = tab(open(NetSettingActivity.class), 0);
        waitFor("the scan", () -> "Home".equals(text(tab, R.id.tv_wifi)) && "Morlinks_3A7C".equals(text(tab, R.id.tv_device)));
        type(tab, R.id.et_pwd, "secret88");
        tab.findViewById(R.id.btn_connect).performClick();
        joins("Morlinks_3A7C", "10.10.10.3");
        // The stove's hotspot is joined, but pairing fails afterwards and nothing is saved.
        waitForToast("设备连接失败");
        assertFalse(prefs().getIsSetWifi());
    }

    @Test
    public void networkTabWaitsInFullAgainAfterAPairingTimedOut() throws Exception {
        // Saved so finally can give the stove its GUID back.
        String guid = stove.getGuid();
        wifi("Home", "192.168.1.20", air());
        link();
        HardWareProtocol hw = DianTaoLuApplication.mHardApi.mHardWareProtocol;
        View tab = tab(open(NetSettingActivity.class), 0);
        waitFor("the scan", () -> "Home".equals(text(tab, R.id.tv_wifi)));
        type(tab, R.id.et_pwd, "secret88");
        try {
            tab.findViewById(R.id.btn_connect).performClick();
            joins("Morlinks_3A7C", "10.10.10.3");
            waitFor("the app joining Home", () -> "\"Home\"".equals(lastJoined().SSID));
            // the stove answers P2P under another GUID now, so the status polls fail
            stove.setGuid("Z00000000000000");
            joins("Home", "192.168.1.20");
            waitFor("the P2P link offline", () -> hw.mPgLibLive != null && !hw.mP2pConnect);
            // 125 s outlasts the two-minute polling, so the timeout toast follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
            waitForToast("网络超时，请重新连接");
            // the second try polls again for two minutes (the radio gives re-added networks ids it gave before)
            tab.findViewById(R.id.btn_connect).performClick();
            lastJoin = -1;
            joins("Morlinks_3A7C", "10.10.10.3");
            lastJoin = -1;
            joins("Home", "192.168.1.20");
            // The second try must get as far as saving the link.
            waitFor("the link saved", () -> hw.use_p2p);
            // Ten seconds into the second try the latest toast is still the reconnect one, so no
            // early timeout came from the first try's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("重新连接路由", ShadowToast.getTextOfLatestToast());
        } finally {
            stove.setGuid(guid);
        }
    }

    @Test
    public void networkTabRefusesAnEmptyPasswordAndGivesUpWhenTheRouterKeepsThePhoneOut() throws Exception {
        // the phone is on a stove's hotspot: the router field does not take it
        wifi("Morlinks_3A7C", "10.10.10.3", air());
        link();
        View tab = tab(open(NetSettingActivity.class), 0);
        waitFor("the scan", () -> "Morlinks_3A7C".equals(text(tab, R.id.tv_device)));
        // The router field stays empty because the current network is a stove hotspot.
        assertEquals("", text(tab, R.id.tv_wifi));
        tab.findViewById(R.id.btn_connect).performClick();
        assertEquals("请输入WiFi密码", ShadowToast.getTextOfLatestToast());
        // The refused click enabled no network.
        assertNull(wifiManager().getLastEnabledNetwork());
        tab.findViewById(R.id.btn_dev_select).performClick();
        // The device list offers only the two stove hotspots, and the second is picked.
        pick(Arrays.asList("Morlinks_3A7C", "Morlinks_51B0"), "Morlinks_51B0");
        tab.findViewById(R.id.btn_wifi_select).performClick();
        // The router list offers only Home and Cafe.
        pick(Arrays.asList("Home", "Cafe"), "Home");
        type(tab, R.id.et_pwd, "wrong");
        tab.findViewById(R.id.btn_connect).performClick();
        joins("Morlinks_51B0", "10.10.10.3");
        // the router refuses the phone: it stays on the hotspot, and the app gives up after 80 tries a second apart
        waitFor("the app joining Home", () -> "\"Home\"".equals(lastJoined().SSID));
        // 80 tries a second apart take 80 s, so 81 s leaves a second's margin.
        sleep(81000);
        waitForToast("连接超时或密码错误");
        assertFalse(prefs().getIsSetWifi());
        assertFalse(prefs().getFirstConnected());
    }

    @Test
    public void authorTabRefusesAMalformedSerialAndGivesUpOnAGuidNoStoveHas() throws Exception {
        wifi("Home", "192.168.1.20", air());
        link();
        HardWareProtocol hw = DianTaoLuApplication.mHardApi.mHardWareProtocol;
        View tab = tab(open(NetSettingActivity.class), 1);
        type(tab, R.id.et_guid, stove.getGuidHex());
        // One serial of fifteen characters, and one of sixteen whose last is not a hex digit.
        for (String serial : new String[] {"2016051800003A7", "2016051800003A7G"}) {
            type(tab, R.id.et_serial, serial);
            tab.findViewById(R.id.btn_connect).performClick();
            // The serial is the assertion message, so a failure names the input.
            assertEquals(serial, "请输入格式正确的序列号", ShadowToast.getTextOfLatestToast());
        }
        // Neither refusal started any setup or P2P link.
        assertFalse(hw.is_setwifi);
        assertNull(hw.mPgLibLive);
        type(tab, R.id.et_serial, stove.getSnHex());
        type(tab, R.id.et_guid, "00112233445566778899aabbccddee");
        tab.findViewById(R.id.btn_connect).performClick();
        waitFor("the P2P link offline", () -> hw.mPgLibLive != null && !hw.mP2pConnect);
        // the status polls fail for two minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        waitForToast("连接失败");
        assertFalse(prefs().getIsSetWifi());
        assertFalse(prefs().getFirstConnected());
    }

    // ---- helpers ----

    private static ScanResult[] air() {
        // Two stove hotspots and two routers, with Cafe the only open network by its capability
        // string.
        return new ScanResult[] {scanResult("Morlinks_3A7C", "[WPA2-PSK-CCMP][ESS]"),
                scanResult("Home", "[WPA2-PSK-CCMP][ESS]"), scanResult("Morlinks_51B0", "[WPA2-PSK-CCMP][ESS]"),
                scanResult("Cafe", "[ESS]")};
    }

    /** The stove link as the app's start makes it (SplashActivity / MainActivity). */
    private static void link() {
        // Replaces the static link, so each test starts without state from an earlier link.
        DianTaoLuApplication.mHardApi = new HardApi(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Shows tab {@code n} of the pairing screen by its title button and gives its page. */
    private static View tab(NetSettingActivity net, int n) {
        // The title buttons are found by their text, and idling lets the pager switch pages.
        AppStartTest.findText(net.getWindow().getDecorView(), n == 0 ? "网络配对" : "授权配对").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
        return net.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + n).getView();
    }

    /** Checks what the list dialog on top (ApDialog) offers and taps {@code item}. */
    private static void pick(List<String> offered, String item) {
        ApDialog dialog = (ApDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(offered, dialog.mItemList);
        // Taps the row at the item's index in the list the dialog offers.
        shadowOf(dialog.mListView).performItemClick(offered.indexOf(item));
    }

    private static PreferencesUtils prefs() {
        return new PreferencesUtils(RuntimeEnvironment.getApplication());
    }

    private static ShadowWifiManager wifiManager() {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    private static WifiConfiguration lastJoined() {
        // getLastEnabledNetwork gives the network id first, and its configuration is looked up by
        // that id.
        return wifiManager().getWifiConfiguration(wifiManager().getLastEnabledNetwork().first);
    }

    /** Plays the radio: once the app has asked to join {@code ssid}, the phone is on it with address {@code ip}. */
    private void joins(String ssid, String ip) throws Exception {
        waitFor("the app joining " + ssid, () -> {
            // Null until the app has enabled any network.
            Pair<Integer, Boolean> last = wifiManager().getLastEnabledNetwork();
            // The new id must differ from lastJoin, and the SSID is matched with the quotes
            // WifiConfiguration stores.
            return last != null && last.first != lastJoin && ("\"" + ssid + "\"").equals(lastJoined().SSID);
        });
        // Recorded so the next joins waits for a new request.
        lastJoin = wifiManager().getLastEnabledNetwork().first;
        // Moves the phone onto the network it joined, keeping the same air() scan.
        wifi(ssid, ip, air());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }
}
