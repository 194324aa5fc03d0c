/*
 * Tests for the main menu, run against the camera the test case provides. Starting the menu makes
 * the video and firmware folders and starts the socket service. Its camera-files tile shows a
 * loading dialog, stores the connected device and opens the file list. The playback flag follows
 * the camera's version, and the local tile opens the album without a camera. With no camera, a
 * dialog leads to Wi-Fi settings, and the firmware prompt after the splash screen shows only for a
 * newer version. Tests that launch twice shut the phone down in between, so each launch starts
 * from the launcher again.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class MainMenuActivityTest extends CameraCase {

    /**
     * Launches the menu, taps the tile with that id name and requires the loading dialog to show
     * at once. It then waits until a page of the given class is on top and returns the Intent that
     * started it, so callers can check its extras.
     */
    private Intent open(String tile, Class<?> page) {
        phone.launch(MainMenuActivity.class);
        phone.find(tile).performClick();
        assertNotNull("loading dialog", phone.dialog());
        until(() -> page.isInstance(phone.top()));
        return phone.top().getIntent();
    }

    @Test
    public void startUpMakesFoldersAndStartsTheNotificationService() {
        phone.launch(MainMenuActivity.class);
        // One step runs what the launch queued on the main looper and follows the service start,
        // so the service map holds the socket service.
        phone.step();
        assertTrue(new File(FileUtil.VIDEO_FILE_PATH).isDirectory() && new File(FileUtil.FW_UPDATE_PATH).isDirectory());
        assertTrue(phone.services.containsKey(SocketService.class.getName()));
    }

    @Test
    public void cameraFilesTileStoresTheDeviceAndOpensTheFiles() {
        Intent in = open("camerafileLayout", DownLoadFileActivity.class);
        // The SSID extra keeps the quotation marks around the network name, while the stored row
        // and preference below hold it without them.
        assertEquals("\"CAM_STANDIN\"", in.getStringExtra("currSSIDddd"));
        assertFalse(in.hasExtra("isRecord"));
        // A single row shows the tile stored this device exactly once.
        List<DeviceListViewEntity> rows = new TableDeviceInfoUtil(phone.top()).query();
        assertEquals(1, rows.size());
        assertEquals("CAM_STANDIN", rows.get(0).getSSID());
        assertEquals("CAM_STANDIN", Utils.getValueFromPrefrence(phone.top(), Utils.curDeviceSSIDPrefence));
        assertEquals("DVR_1.0", Utils.getValueFromPrefrence(phone.top(), Utils.curDeviceVersionPrefence));
    }

    @Test
    public void playbackFlagFollowsTheCameraVersionSuffix() throws Exception {
        // flash sets the version the camera reports: the DVR_NT96675 version turns the playback
        // flag on and DVR_1.0 turns it off.
        flash("DVR_NT96675");
        open("camerafileLayout", DownLoadFileActivity.class);
        assertTrue(Utils.g_bNeedEnterPlayback);
        // Shutting down ends the first launch's Activities and services, so the second open begins
        // again from the launcher and reads the new version.
        phone.shutdown();
        flash("DVR_1.0");
        open("camerafileLayout", DownLoadFileActivity.class);
        assertFalse(Utils.g_bNeedEnterPlayback);
    }

    @Test
    public void localFilesTileOpensTheAlbumWithoutTheCamera() {
        // With the camera stopped, the album must still open directly on the tap, with no dialog
        // to wait for.
        camera.stop();
        phone.launch(MainMenuActivity.class);
        phone.tap("localfileLayout");
        assertTrue(phone.top() instanceof LocalFileActivity);
    }

    @Test
    public void notConnectedDialogSendsToWifiSettings() {
        camera.stop();
        phone.launch(MainMenuActivity.class);
        phone.tap("camerafileLayout");
        // The not-connected alert only follows the failed attempt to reach the camera, so it is
        // awaited rather than checked at once.
        until(() -> phone.dialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) phone.dialog();
        assertEquals(phone.top().getString(R.string.dialog_not_connect_camera), shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Wi-Fi settings Intent is not one of the app's own Activities, so the step records it
        // in the outside list instead of starting it, and the main menu stays on top.
        phone.step();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, phone.outside.get(0).getAction());
        assertTrue(phone.top() instanceof MainMenuActivity);
    }

    /**
     * Launches from the splash screen, waits for the main menu and gives its update check two
     * seconds. It then reports whether an alert with the new-version message is showing over the
     * menu.
     */
    private boolean promptAfterSplash() {
        phone.launch(SplashScreen.class);
        until(() -> phone.top() instanceof MainMenuActivity);
        phone.settle(2000); // the main menu's update check
        return phone.dialog() instanceof AlertDialog
                && phone.top().getString(R.string.new_version_up).equals(shadowOf((AlertDialog) phone.dialog()).getMessage());
    }

    @Test
    public void firmwarePromptShowsOnlyForANewerVersion() {
        // The camera's default newest version brings the prompt. A newest version of 1.0 does not,
        // and neither does 1.2 once the UPLOADVersion preference already records 1.2.
        assertTrue(promptAfterSplash());
        phone.shutdown();
        camera.console("newest 1.0");
        assertFalse(promptAfterSplash());
        phone.shutdown();
        camera.console("newest 1.2");
        Utils.setValueToPrefrence(RuntimeEnvironment.getApplication(), "UPLOADVersion", "1.2");
        assertFalse(promptAfterSplash());
    }
}
