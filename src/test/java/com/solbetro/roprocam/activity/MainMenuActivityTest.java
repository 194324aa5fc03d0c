package com.solbetro.roprocam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDeviceInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.DeviceListViewEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MainMenuActivityTest extends CameraCase {

    private Activity waitFor(Class<?> page) {
        for (int i = 0; i < 100 && !page.isInstance(phone.top()); i++) phone.settle(100);
        assertTrue("expected " + page.getSimpleName() + ", top " + phone.top(), page.isInstance(phone.top()));
        return phone.top();
    }

    private Intent open(String tile, Class<?> page) {
        phone.launch(MainMenuActivity.class);
        phone.find(tile).performClick();
        assertNotNull("loading dialog", phone.dialog());
        return waitFor(page).getIntent();
    }

    @Test
    public void startUpMakesFoldersAndStartsTheNotificationService() {
        phone.launch(MainMenuActivity.class);
        phone.step();
        assertTrue(new File(FileUtil.VIDEO_FILE_PATH).isDirectory() && new File(FileUtil.FW_UPDATE_PATH).isDirectory());
        assertTrue(phone.services.containsKey(SocketService.class.getName()));
    }

    @Test
    public void cameraFilesTileStoresTheDeviceAndOpensTheFiles() {
        Intent in = open("camerafileLayout", DownLoadFileActivity.class);
        assertEquals("\"CAM_STANDIN\"", in.getStringExtra("currSSIDddd"));
        assertFalse(in.hasExtra("isRecord"));
        List<DeviceListViewEntity> rows = new TableDeviceInfoUtil(phone.top()).query();
        assertEquals(1, rows.size());
        assertEquals("CAM_STANDIN", rows.get(0).getSSID());
        assertEquals("CAM_STANDIN", Utils.getValueFromPrefrence(phone.top(), Utils.curDeviceSSIDPrefence));
        assertEquals("DVR_1.0", Utils.getValueFromPrefrence(phone.top(), Utils.curDeviceVersionPrefence));
    }

    private void flash(String version) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HttpUtils.HTTP_URL + version + ".bin").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(1);
        assertEquals(200, c.getResponseCode());
        HttpUtils.submitGetData(HttpUtils.FWUPDATE);
    }

    @Test
    public void playbackFlagFollowsTheCameraVersionSuffix() throws Exception {
        flash("DVR_NT96675");
        open("camerafileLayout", DownLoadFileActivity.class);
        assertTrue(Utils.g_bNeedEnterPlayback);
        phone.shutdown();
        flash("DVR_1.0");
        open("camerafileLayout", DownLoadFileActivity.class);
        assertFalse(Utils.g_bNeedEnterPlayback);
    }

    @Test
    public void settingsTileOpensSettingsWithTheCameraName() {
        Intent in = open("settingLayout", DeviceSettingActivity.class);
        assertEquals("CAM_STANDIN", in.getStringExtra("divicename"));
    }

    @Test
    public void myRecordingsTileOpensThePlayer() {
        open("playimgLayout", PlayerActivity.class);
    }

    @Test
    public void localFilesTileOpensTheAlbumWithoutTheCamera() {
        camera.stop();
        phone.launch(MainMenuActivity.class);
        phone.tap("localfileLayout");
        assertTrue(phone.top() instanceof LocalFileActivity);
    }

    @Test
    public void firmwareTileChecksTheCameraOnlyWhenNothingIsStored() {
        open("youjiLayout", DeviceFWUpdate.class);
        phone.shutdown();
        camera.stop();
        phone.launch(MainMenuActivity.class);
        phone.tap("youjiLayout");
        assertTrue(phone.top() instanceof DeviceFWUpdate);
    }

    @Test
    public void recordingCameraIsStoppedBeforeThePageOpens() {
        camera.console("record");
        Intent in = open("camerafileLayout", DownLoadFileActivity.class);
        assertTrue(in.getBooleanExtra("isRecord", false));
        assertTrue(camera.console("state").contains("recording=false"));
    }

    @Test
    public void notConnectedDialogSendsToWifiSettings() {
        camera.stop();
        phone.launch(MainMenuActivity.class);
        phone.tap("camerafileLayout");
        for (int i = 0; i < 100 && !(phone.dialog() instanceof AlertDialog); i++) phone.settle(100);
        AlertDialog d = (AlertDialog) phone.dialog();
        assertEquals(phone.top().getString(R.string.dialog_not_connect_camera), shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.step();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, phone.outside.get(0).getAction());
        assertTrue(phone.top() instanceof MainMenuActivity);
    }

    private boolean promptAfterSplash() {
        phone.launch(SplashScreen.class);
        waitFor(MainMenuActivity.class);
        String prompt = phone.top().getString(R.string.new_version_up);
        for (int i = 0; i < 20; i++) {
            phone.settle(100);
            if (phone.dialog() instanceof AlertDialog
                    && prompt.equals(shadowOf((AlertDialog) phone.dialog()).getMessage())) return true;
        }
        return false;
    }

    @Test
    public void firmwarePromptShowsOnlyForANewerVersion() {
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
