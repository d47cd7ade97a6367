package com.example.administrator.kfire.diantaolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;
import com.example.administrator.kfire.diantaolu.bean.MenuDetail;
import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.bean.MenuImage;
import com.example.administrator.kfire.diantaolu.bean.MenuStep;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.manager.MenuManage;
import com.example.administrator.kfire.diantaolu.ui.AddMenuActivity;
import com.example.administrator.kfire.diantaolu.ui.CustomMenuDetailActivity;
import com.example.administrator.kfire.diantaolu.ui.ImageSelectActivity;
import com.example.administrator.kfire.diantaolu.ui.MenuActivity;
import com.example.administrator.kfire.diantaolu.ui.Setting.LoginActivity;
import com.example.administrator.kfire.diantaolu.ui.widget.pullview.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.ServerStandIn;

/** Publishing a recipe from AddMenuActivity and the local recipe store. */
public class PublishTest extends StandInTest {
    /**
     * Controllers of every screen a test builds, in build order. The recreation test takes the
     * last entry to reach the picker it has just opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // Each screen goes through pause, stop and destroy in the order it was built, including a
        // screen a test paused and resumed itself.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * End to end: a title, two stages, two steps with the first deleted, one gallery picture and
     * one camera photo. The recipe is then checked on the server and again in MenuActivity's
     * own-recipe tab after it resumes.
     */
    @Test
    public void publishedRecipeShowsInTheUsersTabWithStagesStepsAndPictures() throws Exception {
        login("p");
        gallery(picture("gallery.png"));
        ActivityController<MenuActivity> menuCtl = Robolectric.buildActivity(MenuActivity.class).setup();
        opened.add(menuCtl);
        AddMenuActivity add = openAdd(menuCtl.get());
        // MenuActivity is paused while AddMenuActivity is in front; resuming it later is what
        // makes its tab load the new recipe.
        menuCtl.pause();

        add.mMenuTitle.setText("番茄炒蛋");
        addFire(add, "800", "5");
        addFire(add, "1200", "3");
        // Stage rows read 第N阶段：<power>W 时间:<time>, numbered from 1 in the order they were added;
        // texts leaves out the empty add row.
        waitFor("two stages", () -> texts(add.mFireLv).equals(Arrays.asList("第1阶段：800W 时间:5", "第2阶段：1200W 时间:3")));
        addStep(add, "打蛋");
        addStep(add, "下锅");
        // a long press asks before deleting the step
        lastRow(add.mStepLv);
        // A long press on the first step (打蛋) opens a confirmation. Its OK deletes that step, and
        // the step left over is renumbered 第1步.
        rowText(add.mStepLv.getChildAt(0)).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor("one step left", () -> texts(add.mStepLv).equals(Arrays.asList("第1步：下锅")));

        // a picture from the gallery, then one from the camera
        ImageSelectActivity picker = openPicker(add);
        // Two cells: the one gallery picture written earlier and the cell at position 0 that
        // takePhoto taps for the camera, so the picture is the last cell.
        waitFor("gallery cell", () -> picker.mGridView.getAdapter().getCount() == 2);
        // Ticking the picture's checkbox and then tapping btn_right finishes the picker with that
        // selection as its result.
        lastRow(picker.mGridView).findViewById(R.id.checkBox).performClick();
        picker.findViewById(R.id.btn_right).performClick();
        returnResult(add, picker);
        ImageSelectActivity camera = openPicker(add);
        // The capture request names its output file in EXTRA_OUTPUT, and picture writes a real PNG
        // at that path before the result is delivered.
        Intent shot = takePhoto(camera);
        picture(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // RESULT_OK with no data intent, so the picker has to read the photo from the path it put
        // into its own request; it also finishes by itself.
        shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        returnResult(add, camera);
        // One picture from each picker visit.
        assertEquals(2, add.mMenuDetail.menuImageList.size());
        // Three children: two thumbnails and the trailing add cell.
        waitFor("two pictures and the add cell", () -> add.mImageGv.getChildCount() == 3 && !add.mImageGv.isLayoutRequested());

        add.mSaveBtn.performClick();
        waitForToast("上传菜谱成功");
        assertTrue(add.isFinishing());
        // the saving left the picture grid's own list as it was: two pictures and the add cell
        assertEquals(3, add.mImageGv.getAdapter().getCount());
        // The newest menu on the server is the one just saved.
        ServerStandIn.Menu sent = last(server.getMenus());
        assertEquals("番茄炒蛋", sent.name());
        assertEquals(Arrays.asList(new ServerStandIn.FireStage(800, 5), new ServerStandIn.FireStage(1200, 3)), sent.fireStages());
        assertEquals(Arrays.asList("下锅"), sent.steps());
        List<String> uploads = server.getUploads();
        // The recipe names the last two uploaded files in the order they were uploaded.
        assertEquals(uploads.subList(uploads.size() - 2, uploads.size()), sent.images());

        // back on the recipe screen, the user's tab reloads and opens the recipe
        menuCtl.resume();
        // The rows live in the ListView inside the pull-to-refresh wrapper.
        ListView tab = ((PullToRefreshListView) menuCtl.get().findViewById(R.id.lv_custom_menu)).getRefreshableView();
        waitFor("the recipe in 自定义", () -> AppStartTest.findText(tab, "番茄炒蛋") != null && !tab.isLayoutRequested());
        // The text view that shows the name may not be clickable itself, so clickable climbs to
        // the row view that has the listener.
        clickable(AppStartTest.findText(tab, "番茄炒蛋")).performClick();
        CustomMenuDetailActivity detail = next(menuCtl.get(), CustomMenuDetailActivity.class);
        // The detail screen shows the same two stages and the one step, and two picture items with
        // no add cell.
        waitFor("stages, steps and pictures", () -> texts(detail.mFireLv).equals(Arrays.asList("第1阶段：800W 时间:5", "第2阶段：1200W 时间:3"))
                && texts(detail.mStepLv).equals(Arrays.asList("第1步：下锅")) && detail.mImageGv.getAdapter().getCount() == 2);
    }

    /**
     * Round trip through the local store: each recipe comes back with its stages, steps and
     * pictures, and deleting one recipe also removes its child rows.
     */
    @Test
    public void localStoreKeepsWholeRecipesAndDeletesOne() {
        MenuManage.addMenuDetail(recipe("红烧肉", 2));
        MenuManage.addMenuDetail(recipe("清蒸鱼", 1));
        List<MenuDetail> all = MenuManage.getAllMenuDetail();
        assertEquals(2, all.size());
        // Recipes come back in the order they were added.
        MenuDetail first = all.get(0);
        assertEquals("红烧肉", first.getName());
        assertEquals(2, first.menuFireList.size());
        // recipe gives stage i a power of 800*(i+1) and a time of 4*(i+1), so the second stage
        // (i=1) is 1600 and 8.
        assertEquals(1600, first.menuFireList.get(1).fireStrong);
        assertEquals(8, first.menuFireList.get(1).time);
        assertEquals("红烧肉 第2步", first.menuStepList.get(1).content);
        assertEquals("/img/红烧肉1.jpg", first.menuImageList.get(1).imageUrl);
        // The main image is the first picture, index 0.
        assertEquals("/img/红烧肉0.jpg", first.getMainImage());
        assertEquals(1, all.get(1).menuStepList.size());

        MenuManage.deleteMenuDetail(first);
        DbManager db = DbManager.getInstance();
        int id = first.getMenuId();
        // Adds up the stage, step and picture counts still stored under the deleted id; 0 means
        // all three kinds are gone.
        assertEquals(0, db.findMenuFire(id).size() + db.findMenuStep(id).size() + db.findMenuImage(id).size());
        all = MenuManage.getAllMenuDetail();
        assertEquals(1, all.size());
        assertEquals("清蒸鱼", all.get(0).getName());
        assertEquals(1, all.get(0).menuFireList.size());
        assertEquals(1, all.get(0).menuImageList.size());
    }

    /**
     * Each refusal shows a toast and sends nothing. The cases are: no login, which opens
     * LoginActivity, then an empty name, an 11-character name, no stage, and stage dialog entries
     * that are empty or over the limits.
     */
    @Test
    public void savingIsRefusedWithoutLoginNameOrStage() {
        ActivityController<MenuActivity> menuCtl = Robolectric.buildActivity(MenuActivity.class).setup();
        opened.add(menuCtl);
        menuCtl.get().findViewById(R.id.btn_right).performClick();
        waitForToast("请登录再添加");
        next(menuCtl.get(), LoginActivity.class);

        login("p");
        AddMenuActivity add = openAdd(menuCtl.get());
        // The menu count before the attempts; it must be the same at the end.
        int before = server.getMenus().size();
        add.mSaveBtn.performClick();
        waitForToast("请填写菜谱名称");
        // Eleven characters is refused, and the ten-character name set next passes the length
        // check.
        add.mMenuTitle.setText("一二三四五六七八九十十");
        add.mSaveBtn.performClick();
        waitForToast("您输入的菜谱名过长");
        add.mMenuTitle.setText("一二三四五六七八九十");
        add.mSaveBtn.performClick();
        waitForToast("请添加自动火力");
        // the stage dialog refuses empty entries and stays open
        lastRow(add.mFireLv).findViewById(R.id.tv_hint).performClick();
        Dialog fire = ShadowDialog.getLatestDialog();
        fire.findViewById(R.id.btn_ok).performClick();
        waitForToast("请输入功率");
        ((EditText) fire.findViewById(R.id.et_fire)).setText("800");
        fire.findViewById(R.id.btn_ok).performClick();
        waitForToast("请输入时间");
        // a stage the stove can't carry: one byte each for power/10 and minutes
        ((EditText) fire.findViewById(R.id.et_time)).setText("256");
        fire.findViewById(R.id.btn_ok).performClick();
        waitForToast("时间不能超过255分钟");
        ((EditText) fire.findViewById(R.id.et_fire)).setText("2201");
        ((EditText) fire.findViewById(R.id.et_time)).setText("255");
        fire.findViewById(R.id.btn_ok).performClick();
        waitForToast("功率不能超过2200W");
        // After four refusals the dialog still shows, no stage was added, and the screen stays
        // open.
        assertTrue(fire.isShowing());
        assertEquals(0, add.mMenuDetail.getMenuFireList().size());
        assertFalse(add.isFinishing());
        assertEquals(before, server.getMenus().size());
    }

    /**
     * A recipe with a name and one stage but no pictures publishes, and the server records an
     * empty picture list.
     */
    @Test
    public void recipeWithoutPicturesReachesTheServerWithNone() {
        login("p");
        AddMenuActivity add = openAdd(openMenu());
        add.mMenuTitle.setText("白灼菜心");
        addFire(add, "1000", "2");
        add.mSaveBtn.performClick();
        waitForToast("上传菜谱成功");
        ServerStandIn.Menu sent = last(server.getMenus());
        assertEquals("白灼菜心", sent.name());
        // The message prints the list so that a failure shows what was sent.
        assertEquals("pictures sent: " + sent.images(), 0, sent.images().size());
    }

    /**
     * A cancelled camera leaves the picker open. Confirming with nothing selected then adds no
     * picture, and mImageUrlList keeps its single empty entry.
     */
    @Test
    public void cameraLeftWithoutAPhotoAddsNoPicture() {
        login("p");
        gallery();
        AddMenuActivity add = openAdd(openMenu());
        ImageSelectActivity picker = openPicker(add);
        Intent shot = takePhoto(picker);
        shadowOf(picker).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.btn_right).performClick();
        returnResult(add, picker);
        assertEquals(0, add.mMenuDetail.menuImageList.size());
        assertEquals(Arrays.asList(""), add.mImageUrlList);
    }

    /**
     * The camera's output path is in the app's cache folder, so a picker rebuilt while the camera
     * runs can still find the photo from the request alone.
     */
    @Test
    public void photoTakenWhileThePickerWasRecreatedComesBackFromTheCacheFolder() {
        login("p");
        gallery();
        AddMenuActivity add = openAdd(openMenu());
        ImageSelectActivity picker = openPicker(add);
        Intent shot = takePhoto(picker);
        File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(DianTaoLuApplication.cacheDir.getAbsoluteFile(), photo.getParentFile());
        // openPicker added the picker's controller last.
        ActivityController<?> c = opened.get(opened.size() - 1);
        // After recreate, c.get() is a new ImageSelectActivity, and the camera result goes to that
        // instance rather than to the one that started the camera.
        c.recreate();
        ImageSelectActivity again = (ImageSelectActivity) c.get();
        shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);
        returnResult(add, again);
        // The stored picture is the path from the request's EXTRA_OUTPUT.
        assertEquals(photo.getPath(), add.mMenuDetail.menuImageList.get(0).imageUrl);
    }

    /**
     * A MediaStore provider that holds every query until the latch opens. This lets the test look
     * at the grid before and after the gallery answer, and check that the cursor ends up closed.
     */
    @Test
    public void pickerFillsItsGridOnTheUiThreadAndClosesTheGalleryCursor() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{picture("gallery.png")});
        // Every query waits on answer before returning the one-row cursor. If the picker queried
        // on the main thread, setup() below would block, because the countdown only comes after
        // it.
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return cursor;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Registered under MediaStore's authority so that the picker's gallery query reaches this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        ActivityController<ImageSelectActivity> c = Robolectric.buildActivity(ImageSelectActivity.class).setup();
        opened.add(c);
        GridView grid = c.get().mGridView;
        // One cell, the camera cell, while the query is still blocked.
        assertEquals(1, grid.getAdapter().getCount());
        answer.countDown();
        // the worker's answer waits for the main thread: until it runs, the grid's list is unchanged
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            sleep(10);
        }
        // Still one cell: the gallery answer is queued for the main thread and has not touched the
        // adapter from the worker.
        assertEquals(1, grid.getAdapter().getCount());
        waitFor("gallery cell", () -> grid.getAdapter().getCount() == 2);
        // The picker closed the cursor after reading its row.
        assertTrue(cursor.isClosed());
    }

    // ---- helpers ----

    private MenuActivity openMenu() {
        ActivityController<MenuActivity> c = Robolectric.buildActivity(MenuActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    private AddMenuActivity openAdd(MenuActivity menu) {
        // btn_right only starts AddMenuActivity for a logged-in user; otherwise LoginActivity
        // starts, and the class check below fails.
        menu.findViewById(R.id.btn_right).performClick();
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(AddMenuActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<AddMenuActivity> c = Robolectric.buildActivity(AddMenuActivity.class, i).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps the add cell of the picture grid and opens the picker it starts for a result. */
    private ImageSelectActivity openPicker(AddMenuActivity add) {
        // The add cell is the last cell of the picture grid.
        lastRow(add.mImageGv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ImageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ActivityController<ImageSelectActivity> c = Robolectric.buildActivity(ImageSelectActivity.class, pick.intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps the camera cell; returns the capture request the picker started. */
    private static Intent takePhoto(ImageSelectActivity picker) {
        // Called only for its wait: the camera cell is position 0, and getChildAt(0) needs it laid
        // out.
        lastRow(picker.mGridView);
        // performItemClick runs the grid's item listener for position 0, as a tap on the camera
        // cell would.
        picker.mGridView.performItemClick(picker.mGridView.getChildAt(0), 0, 0);
        // The picker starts the camera for a result, so the request is read from the
        // started-for-result queue.
        Intent shot = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        return shot;
    }

    /** Hands what a finished screen set as its result back to the screen that started it. */
    private static void returnResult(Activity to, Activity finished) {
        // Only a screen that has called finish holds its final result code and intent.
        assertTrue(finished.isFinishing());
        Intent request = new Intent(finished.getIntent());
        // receiveResult looks up the request code by the intent that was started for a result, so
        // the finished screen's own starting intent is passed as that key.
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void addFire(AddMenuActivity add, String power, String time) {
        // Tapping the add row's hint opens the stage dialog.
        lastRow(add.mFireLv).findViewById(R.id.tv_hint).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_fire)).setText(power);
        ((EditText) d.findViewById(R.id.et_time)).setText(time);
        d.findViewById(R.id.btn_ok).performClick();
        // The dialog closes only when its entries pass the checks; refused entries leave it
        // showing.
        assertFalse(d.isShowing());
    }

    private static void addStep(AddMenuActivity add, String text) {
        lastRow(add.mStepLv).findViewById(R.id.tv_hint).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_step)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
    }

    /** The last row of a list or grid once it shows every row of its adapter. */
    private static View lastRow(AdapterView<?> v) {
        // Rows are created by layout. Once the child count equals the adapter count and no layout
        // is pending, the last child is the adapter's last item.
        waitFor("rows of " + v, () -> v.getChildCount() == v.getAdapter().getCount() && !v.isLayoutRequested());
        return v.getChildAt(v.getChildCount() - 1);
    }

    /** The texts the rows of a list show (the add row has none). */
    private static List<String> texts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = rowText(list.getChildAt(i));
            // The add row's text is empty, and it is left out.
            if (t.getText().length() > 0) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** A stage or step row's text view (the adapters may draw a row into a recycled add row). */
    private static TextView rowText(View row) {
        View t = row.findViewById(R.id.tv_fire_content);
        // Falls back to tv_hint when the row has no tv_fire_content.
        return (TextView) (t != null ? t : row.findViewById(R.id.tv_hint));
    }

    private static View clickable(View v) {
        // Walks up the parent chain to the first view that has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Writes a small picture (the camera's or the gallery's part) and returns its path. */
    private static String picture(String path) throws Exception {
        // A relative name is placed in the app's files folder; an absolute path, such as a camera
        // output path, is used as it is.
        File f = path.startsWith("/") ? new File(path) : new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
        // A 40×30 bitmap compressed as PNG. PNG is lossless, so the quality argument of 100
        // changes nothing.
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static MenuDetail recipe(String name, int stages) {
        MenuDetail d = new MenuDetail();
        d.setName(name);
        for (int i = 0; i < stages; i++) {
            MenuFire f = new MenuFire();
            // For stages = 2: stages 800/4 and 1600/8, steps "<name> 第1步" and "<name> 第2步", and
            // pictures /img/<name>0.jpg and /img/<name>1.jpg.
            f.step = i + 1;
            f.fireStrong = 800 * (i + 1);
            f.time = 4 * (i + 1);
            d.menuFireList.add(f);
            MenuStep s = new MenuStep();
            s.step = i + 1;
            s.content = name + " 第" + (i + 1) + "步";
            d.menuStepList.add(s);
            MenuImage m = new MenuImage();
            m.imageUrl = "/img/" + name + i + ".jpg";
            d.menuImageList.add(m);
        }
        return d;
    }
}
