/*
 * Exercises the main activity: its three bottom tabs and their pages, the gallery's select and
 * delete menu, the storage and language settings, adding a camera from the menu or from a Wi-Fi
 * result, pressing back twice to exit, and the camera's one-key broadcast. start launches the
 * activity and lets it settle. tab reads a tab's icon name and text colour, and items fills a
 * fresh RoboMenu and lists its visible ids, so menu state is read the way the activity would build
 * it at that moment. photos resets the phone's image folder to two copies of one camera photo and
 * returns them, older name first.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.vo.DeviceListViewEntity;
import com.solbetro.roprocam.vo.GraphicItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivityTest extends CameraCase {

    private Activity start() {
        Activity a = phone.launch(MainActivity.class);
        phone.settle(300);
        return a;
    }

    /** The tab's icon resource and text colour, e.g. "footicon1 ff7597b3". */
    private String tab(String name) {
        Activity a = phone.top();
        // Robolectric records which resource a drawable was created from, so its entry name tells
        // which icon is set. The text colour is printed in hex with its alpha byte first.
        int icon = shadowOf(((ImageView) phone.find(name + "_image")).getDrawable()).getCreatedFromResId();
        return a.getResources().getResourceEntryName(icon) + " " + Integer.toHexString(((TextView) phone.find(name + "_text")).getCurrentTextColor());
    }

    /** The action bar items the activity shows now. */
    private String items(Activity a) {
        // A new menu is filled on each call, so the visible items are what onCreateOptionsMenu
        // decides from the activity's current state.
        Menu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) out.append(a.getResources().getResourceEntryName(m.getItem(i).getItemId())).append(' ');
        return out.toString().trim();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsHighlightOneAtATimeAndShowTheirPagesWithPhotoThumbnails() throws Exception {
        // Runs with native graphics so the thumbnail must hold a real decoded bitmap. Opening
        // settings must press only the settings tab; opening the gallery tab then moves the press
        // to it, and its grid must show both photos with the second cell's bitmap loaded.
        photos();
        start();
        phone.tap("setting_layout");
        assertEquals("footicon1 ff7597b3", tab("course"));
        assertEquals("footicon2 ff7597b3", tab("found"));
        assertEquals("footicon3_press ff0ab2fb", tab("setting"));
        assertNotNull(phone.find("settings_storage"));
        phone.tap("found_layout");
        assertEquals("footicon2_press ff0ab2fb", tab("found"));
        assertEquals("footicon3 ff7597b3", tab("setting"));
        GridView grid = (GridView) phone.find("gallery_grid");
        assertTrue(grid.isShown());
        until(() -> grid.getChildCount() == 2 && ((BitmapDrawable) ((ImageView) ((ViewGroup) grid.getChildAt(1)).getChildAt(0)).getDrawable()).getBitmap() != null);
    }

    private File[] photos() throws Exception {
        File dir = new File(FileUtil.IMAGE_FILE_PATH);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete(); // the path is static: earlier tests may have left files
        File[] p = {new File(FileUtil.IMAGE_FILE_PATH, "2026_1217_101500_001.JPG"), new File(FileUtil.IMAGE_FILE_PATH, "2026_1217_101600_002.JPG")};
        // Both files get the same bytes, so only their names tell them apart, and the names set
        // the gallery order.
        for (File f : p) Files.copy(new File("stubs/camera/files/PHOTO/2026_1216_093105_003.JPG").toPath(), f.toPath());
        return p;
    }

    @Test
    public void galleryDeletesTheMarkedPhotoAndLeavesSelectMode() throws Exception {
        // The select item swaps the menu for select all and cancel. With newest first, grid
        // position 1 is p[0], and delete removes only that file, ends select mode and restores the
        // Gallery title.
        File[] p = photos();
        Activity a = start();
        phone.tap("found_layout");
        assertEquals("action_photo_select", items(a));
        shadowOf(a).clickMenuItem(R.id.action_photo_select);
        assertEquals("action_select_all action_select_cancer", items(a));
        GridView grid = (GridView) phone.find("gallery_grid");
        grid.performItemClick(null, 1, 1); // newest first: the older photo
        phone.tap("gallery_delete");
        assertFalse(p[0].exists());
        assertTrue(p[1].exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("action_photo_select", items(a));
        assertEquals("Gallery", a.getActionBar().getTitle());
    }

    @Test
    public void selectAllMarksEveryPhotoAndCancelClearsTheMarks() throws Exception {
        // Select all puts both photos in Commend.deleteFileList. Cancel empties it, hides the
        // delete button and brings back the single select item.
        photos();
        Activity a = start();
        phone.tap("found_layout");
        shadowOf(a).clickMenuItem(R.id.action_photo_select);
        shadowOf(a).clickMenuItem(R.id.action_select_all);
        assertEquals(2, Commend.deleteFileList.size());
        shadowOf(a).clickMenuItem(R.id.action_select_cancer);
        assertTrue(Commend.deleteFileList.isEmpty());
        assertFalse(phone.find("gallery_delete").isShown());
        assertEquals("action_photo_select", items(a));
    }

    @Test
    public void storagePageShowsTheCardAndBackReturnsToTheList() {
        // The storage page is filled from the camera's card. The total is awaited as 8192M, the
        // free space is checked only for its unit, and back must return to the settings list with
        // no toast shown.
        Activity a = start();
        phone.tap("setting_layout");
        phone.tap("settings_storage");
        until(() -> text("storage_total").equals("8192M"));
        assertTrue(text("storage_free").endsWith("M"));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        phone.step();
        assertNotNull(phone.find("settings_language"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chineseRestartsTheAppAndTheLoopListIsChinese() {
        // Choosing Chinese restarts the app into the main menu with one activity on the stack. The
        // loop recording list opened from the device settings must then show Chinese names,
        // checked on its first item.
        start();
        phone.tap("setting_layout");
        phone.tap("settings_language");
        phone.tap("language_chinese");
        until(() -> phone.top() instanceof MainMenuActivity);
        assertEquals(1, phone.stack.size());
        phone.tap("settingLayout");
        until(() -> phone.top() instanceof DeviceSettingActivity);
        phone.tap("xunhuanluying_layout");
        until(() -> phone.top() instanceof DeviceRecordCycle);
        ListView list = (ListView) phone.find("graphiclistview");
        assertEquals("1分钟", ((GraphicItem) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void addDeviceStoresTheCameraAndTheNextStartOpensThePlayer() {
        // The add item shows a dialog while the camera is searched for. The camera found is stored
        // and the player opens, and after a shutdown the next start must reach the player again.
        shadowOf(start()).clickMenuItem(R.id.action_device_add);
        assertNotNull(phone.dialog());
        until(() -> phone.top() instanceof PlayerActivity);
        assertEquals("CAM_STANDIN", new TableDeviceInfoUtil(phone.top()).query().get(0).getSSID());
        phone.shutdown();
        start();
        until(() -> phone.top() instanceof PlayerActivity);
    }

    @Test
    public void addDeviceWithoutTheCameraOnlyDismissesTheDialog() {
        // With the camera stopped, the dialog must close by itself, the activity must stay on top
        // and no device may be stored.
        camera.stop();
        Activity a = start();
        shadowOf(a).clickMenuItem(R.id.action_device_add);
        assertNotNull(phone.dialog());
        until(() -> phone.dialog() == null);
        assertSame(a, phone.top());
        assertTrue(new TableDeviceInfoUtil(a).query().isEmpty());
    }

    @Test
    public void wifiResultStoresTheDeviceOpensThePlayerAndSetsTheClock() {
        // The camera clock is first set to an old value. The Wi-Fi result, with request code 1 and
        // the result code shown, must open the player, store the device with its password and set
        // the camera clock to today.
        HttpUtils.submitGetData(HttpUtils.SynchronizeDate + "2020-01-01");
        Activity a = start();
        shadowOf(a).callOnActivityResult(1, 10439581, new Intent().putExtra("SSID", "CAM_X").putExtra("PWD", "12345678"));
        until(() -> phone.top() instanceof PlayerActivity);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        until(() -> camera.console("state").contains("clock=" + today));
        assertEquals("12345678", new TableDeviceInfoUtil(a).query().get(0).getPassWord());
    }

    @Test
    public void backTwiceExitsAfterTheToast() {
        // The first back press only shows the toast. The second reaches System.exit, which this
        // security manager refuses while permitting everything else, so the catch can check that
        // the socket service's stop flag was set before the exit. Clearing the manager in finally
        // lets later tests run without it.
        Activity a = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.dispatchKeyEvent(back);
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission p) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            a.dispatchKeyEvent(back);
            fail("no exit");
        } catch (SecurityException e) {
            assertTrue(SocketService.stop);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void oneKeyOnTheCameraIsHeardAndCopiesThePhotoButOtherAppsAreNotHeard() throws Exception {
        // The camera's one-key event must make the app copy a photo into the image folder, taking
        // it from 2 files to 3. The socket receiver must also be registered as not exported, so
        // broadcasts from other apps do not reach it.
        photos();
        DeviceListViewEntity other = new DeviceListViewEntity();
        other.setSSID("CAM_OTHER"); // a camera added before: the list is not empty, and the player does not open
        new TableDeviceInfoUtil(RuntimeEnvironment.getApplication()).insert(other);
        Activity a = start();
        phone.settle(2000); // the notification service connected
        camera.console("onekey");
        File folder = new File(FileUtil.IMAGE_FILE_PATH);
        until(() -> folder.list().length == 3);
        assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof MainActivity.SocketReceiver && w.flags == Context.RECEIVER_NOT_EXPORTED));
    }
}
