/*
 * Drives the app from the main menu and makes things happen on the camera through camera.console,
 * then checks how the open screen reacts: which toast shows, whether the activity finishes and
 * with what result code, and how many copies or records appear. Each test opens its screen through
 * open(), then uses until() to wait for the effect, because each notification arrives
 * asynchronously. The objects phone and camera, and the helpers await, until and text, are
 * inherited from CameraCase.
 */
package com.solbetro.roprocam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;

import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.activity.DeviceSettingActivity;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.activity.MainMenuActivity;
import com.solbetro.roprocam.activity.PlayerActivity;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;

/** The camera's notifications, heard by SocketService (started by the main menu), reach the open screen. */
public class SocketServiceTest extends CameraCase {

    /**
     * The tile is a view id name for phone.tap. The last assert checks the screen is still on top
     * after settling, so a screen that closes itself during start-up fails here and not in a later
     * step.
     */
    private Activity open(String tile, Class<?> screen) {
        phone.launch(MainMenuActivity.class);
        phone.tap(tile);
        await(() -> screen.isInstance(phone.top()));
        phone.settle(2000); // the screen's own start-up requests, and the service connected
        assertTrue(screen.isInstance(phone.top()));
        return phone.top();
    }

    /**
     * Robolectric keeps only the latest toast's text, so an assertion sees whichever toast was
     * shown last, not one tied to the step just before it.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void powerOffClosesThePlayerWithDisconnect() {
        Activity player = open("playimgLayout", PlayerActivity.class);
        camera.console("poweroff");
        until(player::isFinishing);
        // The expected text is read from the app's own disconnect string resource, so the check
        // follows the app's translations.
        assertEquals(player.getString(com.dkhs.denver.R.string.disconnect), toast());
        // Once the player has finished, the main menu that launched it must be on top again.
        assertTrue(phone.top() instanceof MainMenuActivity);
    }

    @Test
    public void oneKeyCopiesTheNewPhotoOnceAndFreesThePlayerRecordingAgainIfItWas() {
        open("playimgLayout", PlayerActivity.class);
        File folder = new File(FileUtil.IMAGE_FILE_PATH);
        // The file count is taken first so that the one-key copy shows up as exactly one more
        // file.
        int before = folder.list().length;
        // The console reply holds a line "photo <name>"; the first split keeps what follows it and
        // the second cuts at the line end, so "photo X.JPG\n..." gives "X.JPG".
        String photo = camera.console("onekey").split("photo ")[1].split("\n")[0];
        until(() -> folder.list().length == before + 1 && phone.dialog() == null);
        long size = new File(camera.getFolder(), "PHOTO/" + photo).length();
        // The copy is matched by byte length rather than by name.
        assertTrue(Arrays.stream(folder.listFiles()).anyMatch(f -> f.length() == size));
        phone.settle(3500);
        // After 3.5 seconds more, the count is still only one higher, which shows a single one-key
        // notification caused a single copy.
        assertEquals(before + 1, folder.list().length);

        // The second half repeats the one-key press while the player is recording.
        phone.tap("player_luxiang");
        until(() -> camera.console("state").contains("recording=true") && phone.dialog() == null);
        camera.console("onekey");
        until(() -> folder.list().length == before + 2);
        // The app must start recording again after the photo, so the test waits until the camera
        // reports recording=true and no dialog is open.
        until(() -> phone.dialog() == null && camera.console("state").contains("recording=true"));
        phone.settle(3500);
        assertTrue(camera.console("state").contains("recording=true"));
        // A recording clock still at zero would mean the player did not follow the restarted
        // recording.
        assertFalse("00:00:00".equals(text("player_luxiang_time")));
    }

    @Test
    public void powerOffClosesTheSettingsScreenWithResult22() {
        Activity settings = open("settingLayout", DeviceSettingActivity.class);
        camera.console("poweroff");
        until(settings::isFinishing);
        assertEquals(settings.getString(com.dkhs.denver.R.string.disconnect), toast());
        // The settings screen must leave result code 22 for its caller; Robolectric's shadow reads
        // the code that was set.
        assertEquals(22, shadowOf(settings).getResultCode());
    }

    @Test
    public void powerOffClosesTheCameraFilesWithResult11() {
        Activity files = open("camerafileLayout", DownLoadFileActivity.class);
        camera.console("poweroff");
        until(files::isFinishing);
        // The camera files screen uses result 11 instead, and no toast is checked here.
        assertEquals(11, shadowOf(files).getResultCode());
    }

    @Test
    public void cameraLostWithoutNotificationClosesTheSettingsScreen() {
        Activity settings = open("settingLayout", DeviceSettingActivity.class);
        camera.stop(); // the heartbeat finds the camera silent
        // No power-off notification is sent, so the screen must close through its own detection of
        // the lost camera.
        until(settings::isFinishing);
        assertEquals(22, shadowOf(settings).getResultCode());
    }

    @Test
    public void oneKeyOnTheSettingsScreenCopiesEachPhotoOnce() {
        open("settingLayout", DeviceSettingActivity.class);
        // One-key records are counted through TableDownloadFileInfoUtil, opened with the top
        // activity as its Context.
        TableDownloadFileInfoUtil db = new TableDownloadFileInfoUtil(phone.top());
        int before = db.queryOneKey().size();
        // Recording is started on the camera first, so the one-key presses happen during a
        // recording.
        camera.console("record");
        camera.console("onekey");
        until(() -> db.queryOneKey().size() == before + 1);
        camera.console("onekey");
        until(() -> db.queryOneKey().size() == before + 2);
        phone.settle(1500);
        // After settling, the count is still two higher, so neither press added a duplicate
        // record.
        assertEquals(before + 2, db.queryOneKey().size());
        // Recording must be running again after both photos.
        assertTrue(camera.console("state").contains("recording=true"));
    }

    @Test
    public void startedAgainRightAfterStoppingTheServiceHearsEachNotificationOnce() {
        Activity menu = phone.launch(MainMenuActivity.class);
        phone.settle(1500);
        // The service is stopped and the menu is launched again right away, so the new service
        // starts while the old one may still be shutting down.
        menu.stopService(new Intent(menu, SocketService.class));
        phone.step();
        phone.launch(MainMenuActivity.class);
        phone.settle(2500);
        List<String> heard = new ArrayList<>();
        // The receiver is registered only after the restart, so it counts only the broadcasts
        // caused by the battery notification below.
        menu.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("content"));
            }
        }, new IntentFilter(SocketService.SOCKER_RCV), Context.RECEIVER_NOT_EXPORTED);
        camera.console("battery 3");
        phone.settle(2000);
        // Exactly one SOCKER_RCV broadcast must come from the single notification.
        assertEquals(1, heard.size());
    }

    @Test
    public void cardFullStopsRecordingAndBatteryIsReadAgain() {
        Activity player = open("playimgLayout", PlayerActivity.class);
        camera.console("record");
        // The test waits until the player shows its recording flag before it sends card-full.
        until(() -> phone.find("record_flag_2").getVisibility() == View.VISIBLE);
        camera.console("cardfull");
        // The card-full notification must produce the sdcardfull toast and hide the recording
        // flag.
        until(() -> player.getString(com.dkhs.denver.R.string.sdcardfull).equals(toast()));
        until(() -> phone.find("record_flag_2").getVisibility() != View.VISIBLE);
        camera.console("battery 3");
        ImageView battery = (ImageView) phone.find("player_battery");
        // The test expects battery level 3 to show the battery_1 mipmap in the player.
        until(() -> shadowOf(battery.getDrawable()).getCreatedFromResId() == com.dkhs.denver.R.mipmap.battery_1);
    }
}
