/*
 * Tests for the live-view player against the test case's camera, whose console both drives the
 * camera (battery, recording, full card, one-key photos) and reports its state. The helpers open
 * the player and wait for its loading bar to go, press buttons by their visible text, and compare
 * the latest toast and an icon's resource. They also count JPG files in the camera's PHOTO folder
 * and toggle recording while checking the camera's state agrees. The tests cover start-up state,
 * the recording timer, photos, audio, the brightness swipe, paced polling without a camera, the
 * end of the clock thread and two one-key photos both kept.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PlayerActivityTest extends CameraCase {

    /**
     * Returns the player only after its loading bar is hidden, so each test starts from a loaded
     * page.
     */
    private PlayerActivity open() {
        phone.launch(PlayerActivity.class);
        until(() -> phone.find("loading_pb").getVisibility() == View.GONE);
        return (PlayerActivity) phone.top();
    }

    /** The button (no id) whose text is that string, as the user sees it. */
    private void press(int text) {
        // The button is found by the text the user sees. A missing one fails with its label rather
        // than a null pointer, and the step after the click runs what the click queued.
        View button = phone.findText(phone.top().getString(text));
        if (button == null) throw new AssertionError("no button " + phone.top().getString(text));
        button.performClick();
        phone.step();
    }

    private boolean toast(int text) {
        // True only when the latest toast has exactly the text of that string resource. A later
        // toast with the same text would also match, hence the reset between repeated checks.
        return phone.top().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private int icon(String id) {
        // Gives the resource id the ImageView's drawable was created from, so an icon can be
        // compared with an R.mipmap value.
        return shadowOf(((ImageView) phone.find(id)).getDrawable()).getCreatedFromResId();
    }

    private int photos() {
        // list returns null when the folder does not exist, which counts as zero photos.
        String[] names = new File(camera.getFolder(), "PHOTO").list((d, n) -> n.endsWith(".JPG"));
        return names == null ? 0 : names.length;
    }

    private void record(boolean on) {
        // Taps the record button and waits both for the matching start or stop toast and for any
        // dialog to close, then checks the camera's own recording flag equals on.
        phone.tap("player_luxiang");
        until(() -> toast(on ? R.string.StartRecording : R.string.StopRecording) && phone.dialog() == null);
        assertEquals(on, camera.console("state").contains("recording=true"));
    }

    @Test
    public void opensWithLiveViewReadyBatteryAndClock() {
        // With the camera set to battery 5 from the console, the player must show the empty
        // battery icon. The clock text is awaited because it is filled in after the page opens.
        camera.console("battery 5");
        open();
        assertTrue(camera.console("state").contains("mode=1"));
        until(() -> text("player_time").matches("\\d\\d:\\d\\d"));
        assertEquals(R.mipmap.battery_empty, icon("player_battery"));
    }

    @Test
    public void opensOnARunningRecordingWithItsTimeAndStopsIt() {
        // Recording starts on the camera about three seconds before the player opens. The shown
        // timer must therefore begin from the camera's elapsed time, at least 00:00:03, not from
        // zero.
        camera.console("record");
        phone.settle(3100);
        open();
        TextView time = (TextView) phone.find("player_luxiang_time");
        // The timer first reads 00:00:00, so the wait is for its first real value. String
        // comparison works because the time has a fixed width.
        until(() -> !"00:00:00".equals(time.getText().toString()));
        assertTrue(time.getText().toString(), time.getText().toString().compareTo("00:00:03") >= 0);
        record(false);
    }

    @Test
    public void recordWhileDownloadingAsksThenStopsTheDownloads() {
        open();
        DownloadManager1.isDownloading = true;
        try {
            phone.tap("player_luxiang");
            // While downloads run, the tap only asks: the camera stays idle until the positive
            // button sets shutDownAll, and only then does recording start.
            assertTrue(camera.console("state").contains("recording=false"));
            ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            phone.step();
            assertTrue(DownloadManager1.shutDownAll);
            until(() -> toast(R.string.StartRecording) && camera.console("state").contains("recording=true"));
        } finally {
            // Both flags are static, so they are reset in finally for later tests even when an
            // assertion fails.
            DownloadManager1.isDownloading = false;
            DownloadManager1.shutDownAll = false;
        }
    }

    @Test
    public void upSwipeStoresBrightnessAndBackCloses() {
        PlayerActivity a = open();
        // Touch down at y 500, then moves to 400 and 300, an upward swipe of 200 pixels. The swipe
        // must set the window brightness to 0.54 and store the same value as text under
        // playerScreenBrightness.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertEquals(0.54f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("0.54", Utils.getValueFromPrefrence(a, "playerScreenBrightness"));
        // Either flag is accepted, because the step after the tap may already have destroyed the
        // finishing player.
        phone.tap("player_back");
        assertTrue(a.isFinishing() || a.isDestroyed());
    }

    @Test
    public void recordCountsUpRefusesFilesAndStops() {
        open();
        record(true);
        TextView time = (TextView) phone.find("player_luxiang_time");
        // Waits for at least two seconds shown. The camera's elapsed counter must then be two or
        // more, matched as one digit from 2 to 9 or as two or more digits.
        until(() -> time.getText().toString().compareTo("00:00:02") >= 0);
        assertTrue(camera.console("state").matches("(?s).*elapsed=([2-9]|\\d\\d+) .*"));
        // Opening the files page during a recording is refused: a toast asks to stop first and the
        // player stays on top.
        press(R.string.player_files);
        assertTrue(toast(R.string.tip_setting_needstop));
        assertTrue(phone.top() instanceof PlayerActivity);
        record(false);
        until(() -> "00:00:00".equals(time.getText().toString()));
    }

    @Test
    public void photoIdleAndWhileRecordingEachAddAJpg() {
        open();
        // The count is taken once. Each capture, first while idle and then while recording, must
        // add exactly one JPG without changing the camera's mode or ending its recording.
        int before = photos();
        press(R.string.player_capture);
        until(() -> toast(R.string.photosaved) && photos() == before + 1);
        assertTrue(camera.console("state").contains("mode=1"));
        record(true);
        // Without the reset, the first photo's toast, which has the same text, would satisfy the
        // second wait at once.
        ShadowToast.reset();
        press(R.string.player_capture);
        until(() -> toast(R.string.photosaved) && photos() == before + 2);
        assertTrue(camera.console("state").contains("recording=true"));
    }

    @Test
    public void photoOnAFullCardShowsCardFull() {
        open();
        // A full card must give the card-full toast and leave the photo count unchanged.
        camera.console("cardfull");
        int before = photos();
        press(R.string.player_capture);
        until(() -> toast(R.string.card_full));
        assertEquals(before, photos());
    }

    @Test
    public void audioToggles() {
        open();
        // The audio icon follows the camera's 2007 setting. The first tap must set 2007=1 and the
        // pressed icon, and the second sets it back to 0; each wait also needs any dialog closed.
        assertEquals(R.mipmap.play_audio, icon("menu_luyin_image"));
        phone.tap("menu_luyin");
        until(() -> camera.console("state").contains("2007=1") && phone.dialog() == null);
        assertEquals(R.mipmap.play_audio_press, icon("menu_luyin_image"));
        phone.tap("menu_luyin");
        until(() -> camera.console("state").contains("2007=0") && phone.dialog() == null);
    }

    @Test
    public void withoutTheCameraTheRecordingStateIsAskedAtAPaceUntilThePlayerCloses() {
        // Without a camera, the player keeps asking for the recording state, logging under
        // getRecordStatus. Fewer than 20 entries in two seconds shows the asking is paced. After
        // back and a second to wind down, an unchanged count over two more seconds shows it
        // stopped with the player.
        camera.stop();
        phone.launch(PlayerActivity.class);
        phone.settle(2000);
        assertTrue(ShadowLog.getLogsForTag("getRecordStatus").size() < 20);
        phone.tap("player_back");
        phone.settle(1000);
        int asked = ShadowLog.getLogsForTag("getRecordStatus").size();
        phone.settle(2000);
        assertEquals(asked, ShadowLog.getLogsForTag("getRecordStatus").size());
    }

    /** The threads running the player's minute clock. */
    private static List<Thread> clocks() {
        // Threads are found by a stack frame of the localtimeUpdate inner class, so any thread
        // running its code is caught whatever its name.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("PlayerActivity$localtimeUpdate")))
                .map(e -> e.getKey()).collect(Collectors.toList());
    }

    @Test
    public void cameraFilesClosingOnPowerOffClosesThePlayerAndEndsItsClock() {
        open();
        press(R.string.player_files);
        until(() -> phone.top() instanceof DownLoadFileActivity);
        ((DownLoadFileActivity) phone.top()).doAction(3); // the camera's power-off notification
        // The power-off action must close the files page and the player below it, leaving no
        // Activity at all.
        until(() -> phone.top() == null);
        // the clock sleeps a minute between ticks: woken, it must end
        until(() -> { clocks().forEach(Thread::interrupt); return clocks().isEmpty(); });
    }

    @Test
    public void twoOneKeyPhotosTakenTogetherAreBothKept() {
        // The player is opened from the main menu's tile, so the service the menu starts is
        // running when the one-key photos arrive.
        phone.launch(MainMenuActivity.class);
        phone.tap("playimgLayout");
        until(() -> phone.top() instanceof PlayerActivity);
        phone.settle(2000); // the player's start-up requests, and the notification service connected
        File folder = new File(FileUtil.IMAGE_FILE_PATH);
        int before = folder.list().length;
        // Two one-key presses in a row must give two new files in the phone's image folder. The
        // check after another 1.5 seconds shows the second did not replace the first and no extra
        // file followed.
        camera.console("onekey");
        camera.console("onekey");
        until(() -> folder.list().length == before + 2);
        phone.settle(1500);
        assertEquals(before + 2, folder.list().length);
    }
}
