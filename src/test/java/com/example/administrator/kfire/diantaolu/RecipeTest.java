package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.bean.MenuStep;
import com.example.administrator.kfire.diantaolu.bean.UserInfo;
import com.example.administrator.kfire.diantaolu.ui.CommentActivity;
import com.example.administrator.kfire.diantaolu.ui.CustomMenuDetailActivity;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;
import com.example.administrator.kfire.diantaolu.ui.MenuActivity;
import com.example.administrator.kfire.diantaolu.ui.OtherMenuDetailActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.LoginActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.TipsDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.pullview.PullToRefreshListView;
import com.example.administrator.kfire.diantaolu.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.ServerStandIn;
import standin.StoveStandIn;

/** Recipes (菜谱): browsing the three tabs, reading, running on the stove, removing, praising, collecting, sharing, commenting. */
public class RecipeTest extends StandInTest {

    /**
     * Bytes decoded once from the Base64 text; upload writes them to a temporary .png file and
     * sends that file to the server.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** MainActivity's timers post to it until it pauses. */
    private ActivityController<MainActivity> mainScreen;

    /** The phone is used by touch (a list then keeps its scroll position when rows are added). */
    @Before
    public void touchMode() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void pauseMainScreen() {
        // Only tests that build MainActivity set this; in the others it stays null.
        if (mainScreen != null) {
            mainScreen.pause();
        }
    }

    /**
     * One data set seen through all three tabs. 自定义 lists the logged-in user's recipes newest
     * first, with no author or count shown. 精品 leads with the recipe praised twice. 圈友 lists
     * recipes newest first, with author and praise count.
     */
    @Test
    public void tabsListRecipesAndSearchKeepsMatchingRows() throws Exception {
        // b publishes first and a publishes after, so in 圈友 a's two recipes come before b's 清蒸鱼.
        UserInfo b = login("b");
        publish("清蒸鱼");
        UserInfo a = login("a");
        String pic = upload();
        publish("番茄炒蛋", new int[][]{{1000, 5}}, new String[0], pic);
        publish("红烧肉");
        ServerStandIn.Menu fish = menu("清蒸鱼");
        // Two praises give 清蒸鱼 the count 2 that shows in 精品 and 圈友.
        DianTaoLuApplication.mHttpApi.praiseMenu(b.getId(), fish.id());
        DianTaoLuApplication.mHttpApi.praiseMenu(a.getId(), fish.id());

        MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        PullToRefreshListView own = list(m, R.id.lv_custom_menu);
        waitFor("自定义 rows", () -> count(own) == 2);
        // The row format is name|author|count, and both empty parts mean this tab shows neither an
        // author nor a count.
        assertEquals(List.of("红烧肉||", "番茄炒蛋||"), rows(own));
        // The uploaded picture counts as loaded once its server URL has a bitmap in the image
        // loader's memory cache.
        waitFor("picture in the list", () -> loaded(server.getUrl() + pic));

        search(m, "番茄");
        waitFor("search 番茄", () -> count(own) == 1);
        assertEquals("番茄炒蛋||", row(own, 0));
        search(m, "");
        waitFor("search cleared", () -> count(own) == 2);

        tab(m, 1);
        PullToRefreshListView good = list(m, R.id.lv_good_menu);
        // At least the three recipes published here.
        waitFor("精品 rows", () -> count(good) >= 3);
        assertEquals("清蒸鱼|" + b.getUser_name() + "|2", row(good, 0));
        tab(m, 2);
        PullToRefreshListView friends = list(m, R.id.lv_friend_menu);
        waitFor("圈友 rows", () -> count(friends) >= 3);
        assertEquals(List.of("红烧肉|" + a.getUser_name() + "|0", "番茄炒蛋|" + a.getUser_name() + "|0",
                "清蒸鱼|" + b.getUser_name() + "|2"), rows(friends).subList(0, 3));
    }

    /**
     * Twenty-one recipes against pages of 20: the first load holds 菜21 down to 菜2, a pull past the
     * end adds 菜1, and once the server reports no next page, a further pull starts nothing.
     */
    @Test
    public void pagingLoadsTheNextPageAndStopsWhenThereIsNone() throws Exception {
        login("p");
        for (int i = 1; i <= 21; i++) {
            publish("菜" + i);
        }
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        PullToRefreshListView own = list(m, R.id.lv_custom_menu);
        waitFor("first page", () -> count(own) == 20);
        // Newest first, so 菜21 heads the list.
        assertEquals("菜21||", row(own, 0));

        // a pull during a search adds nothing to its matches
        search(m, "菜2");
        // Of the loaded 菜21..菜2, the ones matching 菜2 are 菜21, 菜20 and 菜2, which makes three.
        waitFor("search 菜2", () -> count(own) == 3);
        scrollToEnd(own);
        pullUp(own);
        settle();
        // Still three after settling: the pull during the search loaded nothing.
        assertEquals(3, count(own));
        search(m, "");
        waitFor("all loaded rows back", () -> count(own) == 20);

        // scrolling to the end loads nothing; a pull past it loads the next page
        scrollToEnd(own);
        settle();
        // Scrolling alone started no load.
        assertEquals(20, count(own));
        // a search typed while that page loads filters it too
        synchronized (serverLock()) {
            pullUp(own);
            search(m, "菜2");
            // 600 ms of looper time pass while the request is still held, and the rows stay
            // filtered to three.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(3, count(own));
        }
        // The wrapper's second child goes GONE once the page has arrived.
        waitFor("second page", () -> own.getChildAt(1).getVisibility() == View.GONE);
        // The new page's only row, 菜1, doesn't match 菜2, so the filtered rows are the same three.
        assertEquals(List.of("菜21||", "菜20||", "菜2||"), rows(own));
        search(m, "");
        waitFor("all rows", () -> count(own) == 21);
        // 菜1, the oldest, is last at index 20.
        assertEquals("菜1||", row(own, 20));
        // have_next was 0: a further pull past the end starts no load
        scrollToEnd(own);
        pullUp(own);
        // The wrapper's second child stays hidden because no load started.
        assertEquals(View.GONE, own.getChildAt(1).getVisibility());
        settle();
        assertEquals(21, count(own));
    }

    /**
     * Search filters only rows already loaded, and while it is active a pull starts no load. After
     * the search is cleared, page two loads, and the same search then finds 糖醋里脊 there.
     */
    @Test
    public void searchOnlyFiltersLoadedRowsAndPausesPaging() {
        login("s");
        // Published first, so it is the oldest and falls outside the first page, which the 20
        // later recipes fill.
        publish("糖醋里脊");
        for (int i = 1; i <= 20; i++) {
            publish("炖汤" + i);
        }
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        tab(m, 2);
        PullToRefreshListView friends = list(m, R.id.lv_friend_menu);
        waitFor("first page", () -> count(friends) == 20);

        search(m, "里脊");
        waitFor("no loaded match", () -> count(friends) == 0);
        search(m, "炖汤1");
        // 炖汤1 matches 炖汤1 and 炖汤10 through 炖汤19, eleven rows.
        waitFor("炖汤1 and 炖汤1x", () -> count(friends) == 11);
        scrollToEnd(friends);
        pullUp(friends);
        // Hidden right after the pull: no load started during the search.
        assertEquals(View.GONE, friends.getChildAt(1).getVisibility());

        search(m, "");
        waitFor("all loaded rows back", () -> count(friends) == 20);
        scrollToEnd(friends);
        pullUp(friends);
        // More than 20 once page two is in.
        waitFor("next page", () -> count(friends) > 20);
        search(m, "里脊");
        waitFor("match on page two", () -> count(friends) == 1);
        assertTrue(row(friends, 0).startsWith("糖醋里脊|"));
    }

    /**
     * Another user's recipe shows its two stages, two steps and one picture. Comments come five at
     * a time, newest first, and the more button loads the last two and then hides. A newly posted
     * comment reloads the list from page one.
     */
    @Test
    public void otherRecipeShowsStagesStepsPicturesAndCommentsFiveAtATime() throws Exception {
        UserInfo b = login("b");
        String pic = upload();
        publish("宫保鸡丁", new int[][]{{800, 5}, {1200, 3}}, new String[]{"切丁", "翻炒"}, pic);
        int id = menu("宫保鸡丁").id();
        for (int i = 1; i <= 7; i++) {
            // Sent in order 评论1 to 评论7, so the first page shows 评论7 down to 评论3.
            DianTaoLuApplication.mHttpApi.sendComment(b.getId(), b.getUser_name(), id, "评论" + i);
        }
        login("a");
        OtherMenuDetailActivity d = openFromFriends("宫保鸡丁");

        waitFor("stages", () -> count(d.mFireLv) == 2);
        assertEquals(List.of("第1阶段：800W 时间:5", "第2阶段：1200W 时间:3"), texts(d.mFireLv, R.id.tv_fire_content));
        assertEquals(List.of("第1步：切丁", "第2步：翻炒"), texts(d.mStepLv, R.id.tv_fire_content));
        assertEquals(1, count(d.mImageGv));
        assertEquals(View.VISIBLE, d.mMenuImageTv.getVisibility());
        waitFor("picture from the server", () -> loaded(server.getUrl() + pic));

        waitFor("five comments", () -> count(d.mCommentLv) == 5);
        assertEquals(List.of("评论7", "评论6", "评论5", "评论4", "评论3"), texts(d.mCommentLv, R.id.content));
        // The author's name shows with a leading --.
        assertEquals("--" + b.getUser_name(), texts(d.mCommentLv, R.id.tv_user_name).get(0));
        assertEquals(View.VISIBLE, d.mMoreComment.getVisibility());
        d.mMoreComment.performClick();
        waitFor("more comments", () -> count(d.mCommentLv) == 7);
        assertEquals(List.of("评论2", "评论1"), texts(d.mCommentLv, R.id.content).subList(5, 7));
        assertEquals(View.GONE, d.mMoreComment.getVisibility());

        // a posted comment reloads the first page; a layout while it loads meets a list told it was emptied
        d.findViewById(R.id.btn_comment).performClick();
        // Delivers RESULT_OK for the comment screen's request without running that screen; this
        // result is what starts the reload.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ListView lv = d.mCommentLv;
        // Shifting the list's frame down by one pixel makes a new layout pass while the reload is
        // pending.
        lv.layout(lv.getLeft(), lv.getTop() + 1, lv.getRight(), lv.getBottom() + 1);
        // Back to five rows: the first page replaces the seven.
        waitFor("first page again", () -> count(d.mCommentLv) == 5);
    }

    /**
     * After MenuActivity is recreated, typing in the search field must filter the tab list of the
     * new instance.
     */
    @Test
    public void searchReachesTheTabsShownAfterTheScreenIsRecreated() {
        login("r");
        publish("番茄炒蛋");
        publish("红烧肉");
        ActivityController<MenuActivity> mc = Robolectric.buildActivity(MenuActivity.class).setup();
        waitFor("自定义 rows", () -> count(list(mc.get(), R.id.lv_custom_menu)) == 2);
        // recreate gives a new MenuActivity, so the list is looked up again through mc.get().
        mc.recreate();
        PullToRefreshListView own = list(mc.get(), R.id.lv_custom_menu);
        waitFor("rows after recreating", () -> count(own) == 2);
        search(mc.get(), "番茄");
        waitFor("search 番茄", () -> count(own) == 1);
        assertEquals("番茄炒蛋||", row(own, 0));
    }

    /**
     * Running an own recipe is refused while the stove is off. Once it is on, the stove receives
     * the stages in order and reports mode 7, and MainActivity is started again with the recipe
     * name on its dial.
     */
    @Test
    public void ownRecipeRunsOnTheLinkedStoveThatIsOn() {
        // The stove starts off in mode 0, which the dial shows as 关机.
        stove.setRunStatus(StoveStandIn.RUN_OFF);
        stove.setMode(0);
        pairedBefore();
        // Kept in mainScreen so pauseMainScreen pauses it after the test.
        ActivityController<MainActivity> mc = mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        waitFor("关机 on the dial", () -> "关机".equals(main.mRoundProgressBar.mFireStrong));
        login("r");
        publish("小炒肉", new int[][]{{1500, 2}, {600, 10}}, new String[]{"下锅"});
        main.findViewById(R.id.btn_menu).performClick();
        CustomMenuDetailActivity d = openOwn(next(main, MenuActivity.class), "小炒肉");
        waitFor("stages", () -> count(d.mFireLv) == 2);
        assertEquals(List.of("第1阶段：1500W 时间:2", "第2阶段：600W 时间:10"), texts(d.mFireLv, R.id.tv_fire_content));
        assertEquals(List.of("第1步：下锅"), texts(d.mStepLv, R.id.tv_fire_content));
        assertEquals(View.GONE, d.mMenuImageTv.getVisibility());

        d.findViewById(R.id.btn_auto_do).performClick();
        waitForToast("请先开机");
        // Mode is still 0, so nothing reached the stove.
        assertEquals(0, stove.getMode());

        main.findViewById(R.id.btn_right).performClick();
        // After btn_right on the main screen, the dial reads 待机.
        waitFor("待机 on the dial", () -> "待机".equals(main.mRoundProgressBar.mFireStrong));
        d.findViewById(R.id.btn_auto_do).performClick();
        waitFor("the recipe on the stove", () -> stove.getMode() == 7);
        // Both stages in order: 1500 W for 2 minutes, then 600 W for 10.
        assertArrayEquals(new int[]{1500, 600}, stove.getRecipePowerW());
        assertArrayEquals(new int[]{2, 10}, stove.getRecipeMinutes());
        Intent back = shadowOf(d).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The detail screen's intent is delivered to the existing main screen through pause,
        // newIntent and resume, and that is where the dial takes the recipe name.
        mc.pause().newIntent(back).resume();
        waitFor("小炒肉 on the dial", () -> "小炒肉".equals(main.mRoundProgressBar.mWay));
    }

    /**
     * With the first-use flag set and no stove linked, the dial reads 未连接, and running a recipe
     * sends nothing to the stove.
     */
    @Test
    public void runningOnAnUnlinkedStoveIsRefused() {
        new PreferencesUtils(RuntimeEnvironment.getApplication()).setFirstUsed();
        MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        waitFor("未连接 on the dial", () -> "未连接".equals(main.mRoundProgressBar.mFireStrong));
        login("u");
        publish("炒青菜", new int[][]{{1000, 4}}, new String[0]);
        main.findViewById(R.id.btn_menu).performClick();
        CustomMenuDetailActivity d = openOwn(next(main, MenuActivity.class), "炒青菜");
        waitFor("stages", () -> count(d.mFireLv) == 1);
        // The stove's recipe powers before the tap; equal values after it mean nothing was sent.
        int[] before = stove.getRecipePowerW();
        d.findViewById(R.id.btn_auto_do).performClick();
        waitForToast("当前设备未连接");
        assertArrayEquals(before, stove.getRecipePowerW());
    }

    /**
     * User a's 自定义 tab holds a collected recipe from o and a's own recipe, and each row has a
     * delete button behind the same confirmation. Each confirmed removal starts MenuActivity
     * again, and that intent is fed back to the same screen so it reloads.
     */
    @Test
    public void removingOwnAndCollectedRecipesDropsThemFromTheCustomTab() {
        login("o");
        publish("酸辣土豆丝");
        UserInfo a = login("a");
        int id = menu("酸辣土豆丝").id();
        // Collects o's recipe for user a.
        DianTaoLuApplication.mHttpApi.downloadMenuDetail(a.getId(), id);
        publish("家常豆腐");
        ActivityController<MenuActivity> mc = Robolectric.buildActivity(MenuActivity.class).setup();
        PullToRefreshListView own = list(mc.get(), R.id.lv_custom_menu);
        waitFor("own and collected rows", () -> count(own) == 2);

        // left is the row count expected after each removal: 1, then 0.
        for (int left = 1; left >= 0; left--) {
            child(own, 0).findViewById(R.id.btn_del).performClick();
            TipsDialog confirm = (TipsDialog) ShadowDialog.getLatestDialog();
            assertEquals("你确定取消收藏该菜谱吗？", ((TextView) confirm.findViewById(R.id.content_new)).getText().toString());
            confirm.findViewById(R.id.btn_ok).performClick();
            // The confirmation starts MenuActivity; newIntent after a pause hands that intent to
            // the existing screen.
            Intent again = nextIntent(mc.get(), MenuActivity.class);
            mc.pause().newIntent(again).resume();
            // Copied into a final local for the lambda.
            int rows = left;
            waitFor(rows + " rows left", () -> count(own) == rows);
        }
        // The collection is gone, but both recipes still exist on the server.
        assertTrue(server.getCollections(a.getId()).isEmpty());
        assertEquals(2, server.getMenus().size());
    }

    /**
     * A praise from a's detail screen raises 麻婆豆腐's count to 1 on the server, and in its 圈友 row
     * once the list reloads on resume.
     */
    @Test
    public void praiseRaisesTheCountTheListsShow() {
        login("b");
        publish("麻婆豆腐");
        login("a");
        ActivityController<MenuActivity> mc = Robolectric.buildActivity(MenuActivity.class).setup();
        tab(mc.get(), 2);
        PullToRefreshListView friends = list(mc.get(), R.id.lv_friend_menu);
        waitFor("圈友 rows", () -> count(friends) > 0);
        assertTrue(row(friends, 0).startsWith("麻婆豆腐|") && row(friends, 0).endsWith("|0"));
        child(friends, 0).performClick();
        OtherMenuDetailActivity d = next(mc.get(), OtherMenuDetailActivity.class);
        d.findViewById(R.id.btn_zan).performClick();
        waitForToast("点赞成功");
        assertEquals(1, menu("麻婆豆腐").praiseCount());

        d.findViewById(R.id.btn_left).performClick();
        // Pausing and resuming is what makes the list reload.
        mc.pause().resume();
        waitFor("count 1 in 圈友", () -> count(friends) > 0 && row(friends, 0).endsWith("|1"));
        assertTrue(row(friends, 0).startsWith("麻婆豆腐|"));
    }

    /**
     * Collecting needs a login. With a blank user the screen shows a toast and starts
     * LoginActivity. After login the recipe is collected and shows in 自定义 without author or count.
     */
    @Test
    public void collectedRecipeShowsInTheCustomTabAndNeedsLogin() {
        login("b");
        publish("回锅肉");
        // A blank UserInfo as the current user is treated as not logged in.
        useAs(new UserInfo());
        OtherMenuDetailActivity d = openFromFriends("回锅肉");
        d.findViewById(R.id.btn_down_load).performClick();
        waitForToast("请登录再下载");
        nextIntent(d, LoginActivity.class);

        UserInfo a = login("a");
        d.findViewById(R.id.btn_down_load).performClick();
        waitForToast("菜谱下载成功");
        assertEquals(List.of(menu("回锅肉").id()), server.getCollections(a.getId()));
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        PullToRefreshListView own = list(m, R.id.lv_custom_menu);
        waitFor("collected row", () -> count(own) == 1);
        assertEquals("回锅肉||", row(own, 0));
    }

    /**
     * Sharing records a share on the server and sends WeChat a timeline webpage request. A
     * logged-out user is refused and no new request is sent. The thumbnail comes from the recipe
     * picture the screen loaded.
     */
    @Test
    public void shareHandsWeChatThePageOfTheRecipe() throws Exception {
        UserInfo a = login("a");
        String ownPic = upload();
        publish("水煮牛肉", new int[][]{{2000, 6}}, new String[0], ownPic);
        int own = menu("水煮牛肉").id();
        CustomMenuDetailActivity c = openOwn(Robolectric.buildActivity(MenuActivity.class).setup().get(), "水煮牛肉");
        waitFor("picture", () -> count(c.mImageGv) == 1 && c.mMenuImageTv.getVisibility() == View.VISIBLE);
        waitFor("picture from the server", () -> loaded(server.getUrl() + ownPic));
        assertEquals(View.VISIBLE, c.findViewById(R.id.btn_right).getVisibility());
        c.findViewById(R.id.btn_right).performClick();
        waitFor("share on the server", () -> server.getShares().contains(new ServerStandIn.Share(a.getId(), own)));
        waitFor("WeChat request", () -> DianTaoLuApplication.WxApi.getLastReq() != null);
        assertPage(DianTaoLuApplication.WxApi.getLastReq(), "水煮牛肉", own);

        login("b");
        String pic = upload();
        publish("干锅花菜", new int[][]{{900, 8}}, new String[0], pic);
        int other = menu("干锅花菜").id();
        useAs(new UserInfo());
        OtherMenuDetailActivity d = openFromFriends("干锅花菜");
        waitFor("picture from the server", () -> loaded(server.getUrl() + pic));
        // Kept so that an identity check can show the refused share sent no new request.
        SendMessageToWX.Req last = DianTaoLuApplication.WxApi.getLastReq();
        d.findViewById(R.id.btn_right).performClick();
        waitForToast("请登录再分享");
        nextIntent(d, LoginActivity.class);
        settle();
        // assertSame: the latest request is still the same object.
        assertSame(last, DianTaoLuApplication.WxApi.getLastReq());

        useAs(a);
        d.findViewById(R.id.btn_right).performClick();
        waitFor("WeChat request", () -> DianTaoLuApplication.WxApi.getLastReq() != last);
        assertPage(DianTaoLuApplication.WxApi.getLastReq(), "干锅花菜", other);
        // the thumbnail is made from the recipe's picture the screen loaded, not the launcher icon
        byte[] thumb = DianTaoLuApplication.WxApi.getLastReq().message.thumbData;
        assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth()
                < BitmapFactory.decodeResource(d.getResources(), R.drawable.ic_launcher).getWidth());
    }

    @Test
    public void commentShowsUnderARecipeThatHadNoneAndEmptyTextIsRefused() {
        login("b");
        publish("鱼香肉丝");
        login("a");
        OtherMenuDetailActivity d = openFromFriends("鱼香肉丝");
        waitFor("no comments: block hidden", () -> d.mCommentLl.getVisibility() == View.GONE);

        d.findViewById(R.id.btn_comment).performClick();
        ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
        CommentActivity c = Robolectric.buildActivity(CommentActivity.class, started.intent).setup().get();
        c.findViewById(R.id.btn_submit).performClick();
        waitForToast("请写点评论");
        assertTrue(menu("鱼香肉丝").comments().isEmpty());

        ((EditText) c.findViewById(R.id.et_suggest_content)).setText("好吃");
        c.findViewById(R.id.btn_submit).performClick();
        waitFor("comment sent", c::isFinishing);
        assertEquals("好吃", menu("鱼香肉丝").comments().get(0).content());
        shadowOf(d).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitFor("the comment shown", () -> count(d.mCommentLv) == 1);
        assertEquals(List.of("好吃"), texts(d.mCommentLv, R.id.content));
        assertEquals(View.VISIBLE, d.mCommentLl.getVisibility());
    }

    // ---- helpers ----

    private static void assertPage(SendMessageToWX.Req req, String name, int id) {
        // A webpage shared to the timeline, with title and description both set to the recipe
        // name, pointing at the server's WeiXin page with the recipe id as menu_id.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(name, req.message.title);
        assertEquals(name, req.message.description);
        assertEquals(server.getUrl() + "/index.php?g=Home&m=WeiXin&a=index&menu_id=" + id, req.message.mediaObject.webpageUrl);
        assertTrue(req.message.thumbData.length > 0);
    }

    private static void publish(String name) {
        // One stage of 1000 W for 5 minutes, one step 做菜, and no pictures.
        publish(name, new int[][]{{1000, 5}}, new String[]{"做菜"});
    }

    /** Publishes a recipe of the logged-in user as AddMenuActivity does. */
    private static void publish(String name, int[][] fires, String[] steps, String... pictures) {
        // Each fires[i] is {power, minutes}. Stages and steps are numbered from 1 in array order.
        MenuDetail d = new MenuDetail();
        for (int i = 0; i < fires.length; i++) {
            MenuFire f = new MenuFire();
            f.step = i + 1;
            f.fireStrong = fires[i][0];
            f.time = fires[i][1];
            d.menuFireList.add(f);
        }
        for (int i = 0; i < steps.length; i++) {
            MenuStep s = new MenuStep();
            s.step = i + 1;
            s.content = steps[i];
            d.menuStepList.add(s);
        }
        // Published as the current DianTaoLuApplication.mUseInfo, whichever user login or useAs
        // last set.
        UserInfo u = DianTaoLuApplication.mUseInfo;
        // A retCode of "0" is taken as success.
        assertEquals("0", DianTaoLuApplication.mHttpApi.PublishMenuDetail(u.getId(), u.getUser_name(), name, d, List.of(pictures)).retCode);
    }

    private static String upload() throws Exception {
        // The return value is what the server gave for the upload. Tests pass it to publish as a
        // picture and append it to server.getUrl() as the picture's URL.
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), PNG);
        return DianTaoLuApplication.mHttpApi.UploadImage(f.getPath());
    }

    /** The server stand-in's data lock: a request waits while the test holds it. */
    private static Object serverLock() throws Exception {
        // The private field is read by reflection.
        Field f = ServerStandIn.class.getDeclaredField("lock");
        f.setAccessible(true);
        return f.get(server);
    }

    private static ServerStandIn.Menu menu(String name) {
        // Keeps the last match in server order, so if two menus share a name, the later one is
        // returned.
        ServerStandIn.Menu found = null;
        for (ServerStandIn.Menu m : server.getMenus()) {
            if (m.name().equals(name)) {
                found = m;
            }
        }
        assertNotNull(name, found);
        return found;
    }

    /** The picture at url was fetched and decoded by the app's image loader. */
    private static boolean loaded(String url) {
        // Non-empty means the image loader holds a decoded bitmap for that URL in memory, in any
        // of its cached sizes.
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    private OtherMenuDetailActivity openFromFriends(String name) {
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class).setup().get();
        tab(m, 2);
        PullToRefreshListView friends = list(m, R.id.lv_friend_menu);
        waitFor("圈友 rows", () -> count(friends) > 0);
        // The first 圈友 row must be the named recipe, so callers open a recipe that is newer than
        // any other.
        assertTrue(row(friends, 0).startsWith(name + "|"));
        child(friends, 0).performClick();
        return next(m, OtherMenuDetailActivity.class);
    }

    private CustomMenuDetailActivity openOwn(MenuActivity m, String name) {
        PullToRefreshListView own = list(m, R.id.lv_custom_menu);
        waitFor("自定义 rows", () -> count(own) > 0);
        // The named recipe must be the first row of 自定义.
        assertEquals(name + "||", row(own, 0));
        child(own, 0).performClick();
        return next(m, CustomMenuDetailActivity.class);
    }

    private static Intent nextIntent(Activity from, Class<?> type) {
        // A one-slot array lets the lambda store the intent it polled.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each poll reads the next start.
        waitFor("start of " + type.getSimpleName(), () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    private static void tab(MenuActivity m, int index) {
        ((android.view.ViewGroup) m.findViewById(R.id.page_title)).getChildAt(index).performClick();
    }

    private static void search(MenuActivity m, String text) {
        ((EditText) m.findViewById(R.id.et_search)).setText(text);
    }

    private static PullToRefreshListView list(MenuActivity m, int id) {
        // A tab's list may not be in the view tree yet when the tab is tapped, so wait until
        // findViewById finds it.
        waitFor("tab list", () -> m.findViewById(id) != null);
        return (PullToRefreshListView) m.findViewById(id);
    }

    private static int count(PullToRefreshListView p) {
        return count(p.getRefreshableView());
    }

    private static int count(android.widget.AdapterView<?> v) {
        // A list with no adapter yet counts as 0 rows.
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    /** A row as the user reads it: name|author|praise count (the parts that show). */
    private static String row(PullToRefreshListView p, int i) {
        ListView lv = p.getRefreshableView();
        // getView with a null convertView builds a fresh row for any position, even one off
        // screen.
        View v = lv.getAdapter().getView(i, null, lv);
        TextView zan = v.findViewById(R.id.tv_zan);
        // The count part is empty when tv_zan is hidden, as in "红烧肉||" from 自定义.
        return ((TextView) v.findViewById(R.id.tv_menu)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_author)).getText()
                + "|" + (zan.getVisibility() == View.VISIBLE ? zan.getText() : "");
    }

    private static List<String> rows(PullToRefreshListView p) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count(p); i++) {
            list.add(row(p, i));
        }
        return list;
    }

    private static List<String> texts(ListView lv, int id) {
        List<String> list = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            list.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return list;
    }

    /** The row view on screen at position i (after the list's layout). */
    private static View child(PullToRefreshListView p, int i) {
        ListView lv = p.getRefreshableView();
        // The child index is the position minus the first visible position; it is null until that
        // row is laid out on screen.
        waitFor("row " + i + " on screen", () -> lv.getChildAt(i - lv.getFirstVisiblePosition()) != null);
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    /** Lets the main looper and the app's threads run a while. */
    private static void settle() {
        // Five rounds of 100 ms of looper time plus a 60 ms real sleep: 0.5 s of looper time and
        // about 0.3 s of real time in all.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(60);
        }
    }

    private static void scrollToEnd(PullToRefreshListView p) {
        ListView lv = p.getRefreshableView();
        waitFor("the end of the list on screen", () -> {
            // Scrolls half the list height each try until the list can't scroll further down.
            lv.scrollListBy(lv.getHeight() / 2);
            return !lv.canScrollList(1);
        });
    }

    /** A finger dragging up past the end of the list. */
    private static void pullUp(PullToRefreshListView p) {
        // A down event 10 px above the wrapper's bottom, then two moves of 150 px each upward, 20
        // ms apart, and no up event.
        long t = SystemClock.uptimeMillis();
        int x = p.getWidth() / 2;
        int y = p.getHeight() - 10;
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y - 300, 0));
    }
}
