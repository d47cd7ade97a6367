/*
 * Runs the app's account screens under Robolectric against a local HTTP server object: register,
 * login, login at start-up, password change, avatar upload, logout, feedback, about-us intents,
 * the update download, the stove serial report and crash logging. It then checks that bad input is
 * refused. Each test builds the activities it needs, acts on them through view ids, and waits for
 * toasts or server records, because the requests finish off the test's own path. server, stove,
 * waitFor, waitForToast, next, gallery and pairedBefore come from StandInTest. The helpers at the
 * end register users directly through HttpApi and look them up in the server's records.
 */
package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.net.HttpApi;
import com.example.administrator.kfire.diantaolu.server.UpdateServer;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.AboutUsActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.FeedBackActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.LoginActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.ModifyPwdActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.RegisterActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.SettingActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.SingleImageActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.universalimageloader.UpdateAppDialog;
import com.example.administrator.kfire.diantaolu.util.GlobalExceptionManager;
import com.example.administrator.kfire.diantaolu.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.ServerStandIn;

/** Account, settings, updates and the crash log, against the backend stand-in. */
public class AccountTest extends StandInTest {

    // ---- main paths ----

    @Test
    public void registerChecksTheNameThenRegisters() {
        // The name is taken through HttpApi first, so the check that runs as the name is typed
        // must find it.
        register("anna", "x");
        SettingActivity settings = settings().get();
        click(settings, R.id.btn_right);
        LoginActivity login = next(settings, LoginActivity.class);
        click(login, R.id.btn_right);
        RegisterActivity reg = next(login, RegisterActivity.class);
        // Typing the taken name starts the check; its reply shows the toast and disables both the
        // register button and the password field.
        type(reg, R.id.et_account, "anna");
        waitForToast("此用户名已存在");
        assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
        assertFalse(reg.findViewById(R.id.et_pwd).isEnabled());
        // an emptied name is not checked
        type(reg, R.id.et_account, "");
        // Waits 1.5 s of wall time. Because the latest toast is still the earlier one, clearing
        // the name sent no new check.
        long checked = System.currentTimeMillis() + 1500;
        waitFor("a check would be done", () -> System.currentTimeMillis() > checked);
        assertEquals("此用户名已存在", ShadowToast.getTextOfLatestToast());
        // A free name enables the form again once its check comes back.
        type(reg, R.id.et_account, "bert");
        waitFor("form enabled again", () -> reg.findViewById(R.id.btn_register).isEnabled());
        type(reg, R.id.et_pwd, "secret1");
        type(reg, R.id.et_confirm, "secret1");
        click(reg, R.id.btn_register);
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        // The server stores the MD5 of the password, not the typed text.
        assertEquals(Utils.getMd5("secret1"), user("bert").pwd());
    }

    @Test
    public void logInShowsTheUserInSettingsAndSavesIt() {
        register("carl", "pw2");
        // The controller is kept so that pause and resume can make Settings show the saved user.
        ActivityController<SettingActivity> c = settings();
        SettingActivity settings = c.get();
        // Before login the right-hand button offers to log in.
        assertEquals("登录", text(settings, R.id.btn_right));
        click(settings, R.id.btn_right);
        LoginActivity login = next(settings, LoginActivity.class);
        type(login, R.id.et_account, "carl");
        type(login, R.id.et_pwd, "pw2");
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        // The asserts after this run once the screen has been paused and resumed.
        c.pause().resume();
        assertEquals("退出", text(settings, R.id.btn_right));
        assertEquals("carl", text(settings, R.id.tv_my_username));
        // The saved user's id must equal the id the server gave the account.
        UserInfo saved = Utils.getUseInfo();
        assertEquals(user("carl").id(), saved.getId());
        assertEquals("carl", saved.getUser_name());
    }

    @Test
    public void startUpLogsTheSavedUserInAgain() {
        // a saved user over 1 KB, in characters of three bytes each
        String dora = "朵拉".repeat(200);
        // 200 repeats of two characters make 400 characters, which is 1200 bytes in UTF-8.
        loggedIn(dora, "pw3");
        // The one login so far comes from loggedIn.
        assertEquals(1, logins(dora));
        // Clearing the user in memory leaves only the saved copy for SplashActivity to log in
        // with.
        DianTaoLuApplication.mUseInfo = new UserInfo();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A second login record for the name shows that the start-up login ran.
        waitFor("login at start", () -> logins(dora) == 2);
        assertEquals(dora, DianTaoLuApplication.mUseInfo.getUser_name());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() {
        loggedIn("emil", "old4");
        SettingActivity settings = settings().get();
        click(settings, R.id.rl_modify_pwd);
        ModifyPwdActivity modify = next(settings, ModifyPwdActivity.class);
        type(modify, R.id.et_old_pwd, "old4");
        type(modify, R.id.et_new_pwd, "new4");
        type(modify, R.id.et_new_pwd_confirm, "new4");
        click(modify, R.id.btn_submit);
        waitFor("password changed", modify::isFinishing);
        // the start-up login sends the saved password: the new one
        long before = logins("emil");
        DianTaoLuApplication.mUseInfo = new UserInfo();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("login at start", () -> logins("emil") == before + 1);
        // After the change, the old password is refused.
        login("emil", "old4");
        waitForToast("密码错误");
        LoginActivity login = login("emil", "new4");
        waitFor("login with the new password", login::isFinishing);
    }

    @Test
    public void aPickedPictureIsUploadedAndBecomesTheAvatar() throws Exception {
        loggedIn("fred", "pw5");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
        // A 30 by 20 PNG. Its width of 30 is how the avatar is recognised later in Settings.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        gallery(picture.getAbsolutePath());

        ActivityController<SettingActivity> c = settings();
        SettingActivity settings = c.get();
        click(settings, R.id.btn_modify_image);
        // Tapping the avatar button starts the picker for a result with request code 100.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        SingleImageActivity gallery = Robolectric.buildActivity(SingleImageActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        // The grid holds two cells: the camera at index 0 and the picture at index 1.
        waitFor("the gallery picture", () -> grid.getChildCount() == 2);
        // the camera, left without a photo, picks nothing
        grid.getChildAt(0).performClick();
        Intent capture = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write its photo into the app's cache directory.
        assertEquals(DianTaoLuApplication.cacheDir, new File(photo.getPath()).getParentFile());
        // A cancelled capture leaves the picker open.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(gallery.isFinishing());
        grid.getChildAt(1).performClick();
        assertTrue(gallery.isFinishing());
        // Settings is paused while it gets the picker's result and is resumed below to show the
        // new avatar.
        c.pause();
        shadowOf(settings).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The upload and the save finish later, so the test waits until the saved user has a
        // non-empty image path.
        waitFor("avatar saved", () -> !Utils.getUseInfo().getImg().isEmpty());
        String img = Utils.getUseInfo().getImg();
        // The saved path must be one the server received as an upload and also recorded on the
        // user.
        assertTrue(server.getUploads().contains(img));
        assertEquals(img, user("fred").img());

        c.resume();
        ImageView head = (ImageView) settings.findViewById(R.id.img_head);
        // A bitmap 30 px wide shows that the picture fetched from the server was drawn.
        waitFor("the picture from the server in Settings", () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 30);
        // The image loader's disk cache keys the file by the server URL plus the image path.
        assertNotNull(DianTaoLuApplication.imageLoader.getDiskCache().get(server.getUrl() + img));

        // a picture gone before its upload is no new avatar
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("ImagesUrl", picture.getPath() + ".gone"));
        waitForToast("更换头像失败");
        // The failed change resets mModifyImgUrl and leaves the saved avatar unchanged.
        assertEquals("", settings.mModifyImgUrl);
        assertEquals(img, Utils.getUseInfo().getImg());
    }

    @Test
    public void logOutClearsTheSavedUser() {
        loggedIn("gina", "pw6");
        ActivityController<SettingActivity> c = settings();
        SettingActivity settings = c.get();
        assertEquals("退出", text(settings, R.id.btn_right));
        // When logged in, the same button logs out at once, without starting a screen.
        click(settings, R.id.btn_right);
        assertEquals("登录", text(settings, R.id.btn_right));
        assertEquals("", text(settings, R.id.tv_my_username));
        // The saved user is removed, so a resume still shows the logged-out state.
        assertNull(Utils.getUseInfo());
        c.pause().resume();
        assertEquals("登录", text(settings, R.id.btn_right));
    }

    @Test
    public void feedbackReachesTheServer() {
        SettingActivity settings = settings().get();
        click(settings, R.id.rl_feedback);
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        type(feedback, R.id.et_suggest_content, "火力档位再细一点");
        type(feedback, R.id.et_contact, "13800000000");
        click(feedback, R.id.btn_submit);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
        // Only the last record is checked, so feedback from earlier tests does not matter.
        List<ServerStandIn.Feedback> all = server.getFeedback();
        ServerStandIn.Feedback last = all.get(all.size() - 1);
        assertEquals("火力档位再细一点", last.content());
        assertEquals("13800000000", last.contact());
    }

    @Test
    public void aboutUsDialsThePhoneAndOpensTheLink() {
        SettingActivity settings = settings().get();
        click(settings, R.id.rl_us);
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        click(about, R.id.contact_us);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is built from the shown phone number, and the browse URI from the shown
        // link text.
        assertEquals(Uri.parse("tel:" + text(about, R.id.my_telephone)), dial.getData());
        click(about, R.id.more_about_ttai);
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse(text(about, R.id.more_about_ttai)), browse.getData());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "diantaolu-2.apk");
        // 20000 bytes following i * 7 wrap around, so the byte comparison below catches any cut or
        // reordered download.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        Files.write(apk.toPath(), bytes);
        // This second server is given version 2 and the file path. The dialog text and the
        // download URL checked below come from it.
        ServerStandIn offer = new ServerStandIn(2, apk.getPath());
        offer.start(0);
        System.setProperty("diantaolu.server", offer.getUrl());
        // HttpApi reads diantaolu.server when the app makes it
        DianTaoLuApplication.mHttpApi = new HttpApi();
        // The property is set back at once, so HttpApi objects made later use the main server.
        System.setProperty("diantaolu.server", server.getUrl());
        // Starting MainActivity runs the update check against the HttpApi made above.
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            UpdateAppDialog[] dialog = new UpdateAppDialog[1];
            waitFor("update dialog", () -> (dialog[0] = updateDialog()) != null);
            assertEquals("最新版本：2", ((TextView) dialog[0].findViewById(R.id.content_new)).getText().toString());
            dialog[0].findViewById(R.id.btn_ok).performClick();
            assertFalse(dialog[0].isShowing());

            Intent start = shadowOf(app).getNextStartedService();
            // The service intent carries the download URL under the key updateUr.
            assertEquals(offer.getUrl() + "/apk/diantaolu-2.apk", start.getStringExtra("updateUr"));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // while the server has no file the download fails and says so
            File aside = new File(apk.getPath() + ".aside");
            // The file is renamed away here and renamed back before the second download.
            assertTrue(apk.renameTo(aside));
            UpdateServer failed = Robolectric.buildService(UpdateServer.class, start).create().startCommand(0, 1).get();
            waitForToast("下载更新文件失败");
            assertTrue(shadowOf(failed).isStoppedBySelf());
            // After the failure, no progress notification (id 1234) is left and no installer is
            // started.
            assertNull(shadowOf(nm).getNotification(1234));
            assertNull(shadowOf(app).getNextStartedActivity());
            assertTrue(aside.renameTo(apk));
            Robolectric.buildService(UpdateServer.class, start).create().startCommand(0, 1);
            // The progress notification is shown while the download runs.
            assertNotNull("progress notification", shadowOf(nm).getNotification(1234));
            Intent[] install = new Intent[1];
            // Started activities are read until one has ACTION_VIEW, which is the installer.
            waitFor("installer", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The file handed to the installer has exactly the bytes the server offered.
            assertArrayEquals(bytes, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
            // Once the installer is started, the progress notification is gone.
            assertNull(shadowOf(nm).getNotification(1234));
        } finally {
            offer.stop();
        }
    }

    @Test
    public void theMainScreenReportsTheStoveSerialForTheUser() {
        loggedIn("hugo", "pw10");
        int id = user("hugo").id();
        // After pairedBefore, starting MainActivity sends the stove serial for the logged-in user.
        // The hex is compared without regard to case.
        pairedBefore();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("machine id", () -> stove.getSnHex().equalsIgnoreCase(user("hugo").machineId()));
        // The last machine-id record carries this user's id.
        ServerStandIn.MachineId last = server.getMachineIds().get(server.getMachineIds().size() - 1);
        assertEquals(id, last.userId());
    }

    @Test
    public void anUncaughtExceptionIsLoggedToTheServerThenHandedOn() {
        List<Throwable> handedOn = new ArrayList<>();
        // The app installed the manager when it started.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(GlobalExceptionManager.getInstance(), installed);
        // 进程启动时已有的处理器，由它收到交下来的异常
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // init now remembers the lambda as the handler to pass exceptions on to.
        GlobalExceptionManager.getInstance().init(RuntimeEnvironment.getApplication());
        try {
            IllegalStateException crash = new IllegalStateException("stove gone");
            // Called on the test thread, so the handler's join has waited for the log to be sent
            // before the checks run.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            List<String> logs = server.getLogs();
            assertTrue(logs.get(logs.size() - 1).contains("java.lang.IllegalStateException: stove gone"));
            assertEquals(List.of(crash), handedOn);
        } finally {
            // Clearing the default first makes init install the manager again with no handler to
            // pass on to, as it is for the other tests.
            Thread.setDefaultUncaughtExceptionHandler(null);
            GlobalExceptionManager.getInstance().init(RuntimeEnvironment.getApplication());
        }
    }

    // ---- error paths ----

    @Test
    public void errorRepliesLeaveTheServerLinkFree() throws Exception {
        HttpApi api = DianTaoLuApplication.getInstance().getHttpApi();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // more error replies than the link keeps connections to one server
            for (int i = 0; i < 3; i++) {
                // Each post to a missing path must return null within 10 s. Three in a row,
                // followed by a register that must succeed, show that no connection is left held.
                assertNull(worker.submit(() -> api.mMyHttpClient.httpPostFromNetOne(server.getUrl() + "/nowhere", "x")).get(10, TimeUnit.SECONDS));
            }
            assertEquals("0", worker.submit(() -> api.Register("kurt", "pw")).get(10, TimeUnit.SECONDS).retCode);
        } finally {
            worker.shutdownNow();
        }
    }

    @Test
    public void registerRefusesEmptyFieldsUnequalPasswordsAndATakenName() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(reg, R.id.btn_register);
        waitForToast("请输入用户名");
        type(reg, R.id.et_account, "ivan");
        click(reg, R.id.btn_register);
        waitForToast("请输入密码");
        type(reg, R.id.et_pwd, "abc");
        type(reg, R.id.et_confirm, "abd");
        click(reg, R.id.btn_register);
        waitForToast("密码与确认密码不符");
        // 名字检查通过后，别人抢先注册了同名
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Idling the main looper for 600 ms lets the delayed name check start; its dialog closing
        // marks the reply.
        waitFor("name check", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
        // The name is taken after its check passed, so the refusal must come from the server's
        // reply to the submit.
        register("ivan", "first");
        type(reg, R.id.et_confirm, "abc");
        click(reg, R.id.btn_register);
        waitForToast("此用户名已存在，请更名注册");
        assertFalse(reg.isFinishing());
        // The account keeps the first registrant's password.
        assertEquals(Utils.getMd5("first"), user("ivan").pwd());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        register("jack", "right");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login);
        waitForToast("请输入账号");
        type(login, R.id.et_account, "jack");
        click(login, R.id.btn_login);
        waitForToast("请输入密码");
        type(login, R.id.et_pwd, "wrong");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        // A failed login leaves the in-memory user with id 0 and saves nothing.
        assertEquals(0, DianTaoLuApplication.mUseInfo.getId());
        assertNull(Utils.getUseInfo());
    }

    @Test
    public void passwordChangeNeedsALoginAndTheRightOldPassword() {
        SettingActivity settings = settings().get();
        click(settings, R.id.rl_modify_pwd);
        // Without a login, only a toast appears and no screen is started.
        waitForToast("目前处于未登录状态");
        assertNull(shadowOf(settings).getNextStartedActivity());

        loggedIn("kate", "old12");
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(modify, R.id.et_old_pwd, "guess");
        type(modify, R.id.et_new_pwd, "new12");
        type(modify, R.id.et_new_pwd_confirm, "new12");
        click(modify, R.id.btn_submit);
        waitForToast("密码错误");
        // the confirmation must be the text that is sent, spaces included
        type(modify, R.id.et_old_pwd, "old12");
        type(modify, R.id.et_new_pwd, "new12 ");
        click(modify, R.id.btn_submit);
        waitForToast("两次输入的密码不同");
        assertFalse(modify.isFinishing());
        // The server still holds the MD5 of the old password.
        assertEquals(Utils.getMd5("old12"), user("kate").pwd());
    }

    @Test
    public void feedbackNeedsContent() {
        int before = server.getFeedback().size();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(feedback, R.id.et_contact, "13800000000");
        click(feedback, R.id.btn_submit);
        waitForToast("请输入意见");
        assertFalse(feedback.isFinishing());
        // No feedback record was added.
        assertEquals(before, server.getFeedback().size());
    }

    // ---- helpers ----

    private static void register(String name, String pwd) {
        // Registers directly through HttpApi on the test thread; retCode "0" marks success.
        assertEquals("0", DianTaoLuApplication.getInstance().getHttpApi().Register(name, pwd).retCode);
    }

    /** Fills in the login screen and taps 登录. */
    private static LoginActivity login(String name, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, name);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.btn_login);
        return login;
    }

    private static void loggedIn(String name, String pwd) {
        register(name, pwd);
        LoginActivity login = login(name, pwd);
        waitFor("login of " + name, login::isFinishing);
    }

    private static ActivityController<SettingActivity> settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup();
    }

    private static ServerStandIn.User user(String name) {
        // findFirst().get() fails the test when no user has that name.
        return server.getUsers().stream().filter(u -> u.userName().equals(name)).findFirst().get();
    }

    private static long logins(String name) {
        // The server records one entry per login, holding the user name, so this counts that
        // user's logins.
        return server.getLogins().stream().filter(name::equals).count();
    }

    private static UpdateAppDialog updateDialog() {
        // Returns the first UpdateAppDialog that is still showing, or null so that waitFor tries
        // again.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateAppDialog && d.isShowing()) {
                return (UpdateAppDialog) d;
            }
        }
        return null;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * setText on an EditText calls its TextWatchers, the same as typing would.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
