/*
 * Drives the camera-file screen, reached from the main menu, through its two list tabs: videos are
 * page 0 and photos are page 1. The tests check listing, thumbnails, batch download, batch delete,
 * select-all counting, the back key, and requests that select nothing or that the camera refuses.
 * The helpers share one flow: open launches the main menu and taps into the screen, and list finds
 * a tab's ListView by its fragment class on the top activity. row builds a fresh row view from the
 * adapter, and select enters select mode before clicking rows. Expected counts follow from the
 * files the camera holds: two videos and three photos.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class DownLoadFileActivityTest extends CameraCase {

    /**
     * Returns only after the photo list exists and has rows, so each test starts with the photo
     * fragment filled; this wait does not cover the video list.
     */
    private void open() {
        phone.launch(MainMenuActivity.class);
        phone.tap("camerafileLayout");
        until(() -> list(DownLoadImageFrag.class) != null && list(DownLoadImageFrag.class).getCount() > 0);
    }

    /**
     * Scans the top activity's fragments for one of the given class and casts its root view to
     * ListView. It returns null while another activity is on top or no such fragment is attached,
     * so the until conditions that call it go on checking instead of throwing.
     */
    private ListView list(Class<?> kind) {
        if (phone.top() instanceof DownLoadFileActivity)
            for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments())
                if (kind.isInstance(f)) return (ListView) f.getView();
        return null;
    }

    /**
     * Asks the adapter for a new view at position i without a recycled one, so the texts read from
     * it reflect the adapter's data now, not what is laid out on screen.
     */
    private View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * The tab strip's first child holds one view per tab, so clicking child i switches pages; the
     * phone is then stepped so the switch has taken effect before the caller checks it.
     */
    private void tab(int i) {
        ((ViewGroup) ((ViewGroup) phone.find("tabs")).getChildAt(0)).getChildAt(i).performClick();
        phone.step();
    }

    /**
     * Taps the title's right image to enter select mode, then clicks each given row, passing i as
     * both position and id. With no rows given it only enters select mode, which the select-all,
     * back-key and empty-download tests rely on.
     */
    private void select(ListView lv, int... rows) {
        phone.tap("title_right_image");
        for (int i : rows) lv.performItemClick(row(lv, i), i, i);
        phone.step();
    }

    /**
     * Expects two videos and three photos, with names ending in the video and photo extensions.
     * The until loop rebuilds every row and passes only when each thumbnail ImageView has a
     * drawable, so thumbnails that load later are waited for rather than asserted at once.
     */
    @Test
    public void listShowsVideosAndPhotosUnderTheirTabsWithThumbnails() {
        open();
        ListView videos = list(DownLoadVideoFrag.class), photos = list(DownLoadImageFrag.class);
        assertEquals(2, videos.getCount());
        assertEquals(3, photos.getCount());
        assertTrue(text(row(videos, 1), R.id.download_name).endsWith(".MP4"));
        assertTrue(text(row(photos, 2), R.id.download_name).endsWith(".JPG"));
        until(() -> {
            for (ListView lv : new ListView[] {videos, photos})
                for (int i = 0; i < lv.getCount(); i++)
                    if (((ImageView) row(lv, i).findViewById(R.id.download_thumb)).getDrawable() == null) return false;
            return true;
        });
    }

    /**
     * Compares the camera's copy under the given folder with the phone's copy at local plus the
     * row's name. local is joined by plain string concatenation, so it must end in a path
     * separator.
     */
    private void sameAsCamera(String folder, String local, ListView lv, int i) throws Exception {
        String name = text(row(lv, i), R.id.download_name);
        assertArrayEquals(Files.readAllBytes(new File(camera.getFolder(), folder + "/" + name).toPath()),
                Files.readAllBytes(new File(local + name).toPath()));
    }

    @Test
    public void downloadPutsFilesOnThePhoneAndMarksTheirRows() throws Exception {
        open();
        ListView videos = list(DownLoadVideoFrag.class), photos = list(DownLoadImageFrag.class);
        // Selects video row 0 and downloads it, then moves to the photo tab and downloads photo
        // rows 0 and 2. Photo row 1 is left as the control whose state must stay empty.
        select(videos, 0);
        phone.tap("batchDownload_btn");
        tab(1);
        select(photos, 0, 2);
        phone.tap("batchDownload_btn");
        String done = phone.top().getString(R.string.frag_downloaded);
        // Waiting on video row 0 and photo row 2 covers the end of both batches; photo row 0 is
        // then checked directly.
        until(() -> done.equals(text(row(videos, 0), R.id.download_state)) && done.equals(text(row(photos, 2), R.id.download_state)));
        assertEquals(done, text(row(photos, 0), R.id.download_state));
        assertEquals("", text(row(photos, 1), R.id.download_state));
        sameAsCamera("MOVIE", FileUtil.VIDEO_FILE_PATH, videos, 0);
        sameAsCamera("PHOTO", FileUtil.IMAGE_FILE_PATH, photos, 0);
        sameAsCamera("PHOTO", FileUtil.IMAGE_FILE_PATH, photos, 2);
        // One table record per downloaded file: 1 video plus 2 photos gives 3.
        assertEquals(3, new TableDownloadFileInfoUtil(phone.top()).queryDownloadFile().size());
        // The downloaded mark must survive shutting the phone down and opening the screen again,
        // not only last for the session.
        phone.shutdown();
        open();
        assertEquals(done, text(row(list(DownLoadVideoFrag.class), 0), R.id.download_state));
    }

    @Test
    public void deleteRemovesThePhotoFromCameraAndList() {
        // Deletes photo row 1 and confirms with the positive button. The list dropping from 3 to 2
        // rows is the signal; after it, the name must be gone both from the camera's PHOTO folder
        // and from the SD file listing the camera returns over HTTP.
        open();
        tab(1);
        ListView photos = list(DownLoadImageFrag.class);
        String name = text(row(photos, 1), R.id.download_name);
        select(photos, 1);
        phone.tap("batchDelete_btn");
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> photos.getCount() == 2);
        assertFalse(new File(camera.getFolder(), "PHOTO/" + name).exists());
        assertFalse(HttpUtils.submitGetData(HttpUtils.getSDFiles).contains(name));
    }

    /**
     * Select all on the photo tab reads 3/3, and while in select mode tapping the video tab leaves
     * the pager on page 1. Cancel restores the screen title and frees the tabs. On the video tab
     * the right title text toggles: the first tap gives 2/2 and a second clears to 0/2.
     */
    @Test
    public void selectAllThenCancelCountsInTheTitleAndLocksTheTabs() {
        open();
        tab(1);
        select(list(DownLoadImageFrag.class));
        phone.tap("title_right_text");
        assertEquals("3/3", text("title_text"));
        tab(0);
        assertEquals(1, ((ViewPager) phone.find("pager")).getCurrentItem());
        phone.tap("title_left_text");
        assertEquals(phone.top().getString(R.string.main_menu_camerafile), text("title_text"));
        tab(0);
        assertEquals(0, ((ViewPager) phone.find("pager")).getCurrentItem());
        select(list(DownLoadVideoFrag.class));
        phone.tap("title_right_text");
        assertEquals("2/2", text("title_text"));
        phone.tap("title_right_text");
        assertEquals("0/2", text("title_text"));
    }

    @Test
    public void backLeavesSelectModeThenTheScreenBackInRecording() throws Exception {
        // Flashes the named camera and starts recording. Entering the screen must stop recording
        // and switch the camera to mode 2, and the activity gets isRecord set so that leaving can
        // restore recording.
        flash("DVR_NT96675");
        camera.console("record");
        open();
        assertTrue(camera.console("state").contains("mode=2 recording=false"));
        assertTrue(phone.top().getIntent().getBooleanExtra("isRecord", false));
        select(list(DownLoadVideoFrag.class));
        // The first back press only leaves select mode and hides the batch menu. The second
        // returns to the main menu, after which the camera must be back in mode 1 and recording.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        phone.top().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        phone.step();
        assertEquals(View.GONE, phone.find("file_batch_menu").getVisibility());
        phone.top().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        phone.step();
        assertTrue(phone.top() instanceof MainMenuActivity);
        until(() -> camera.console("state").contains("mode=1 recording=true"));
    }

    /**
     * Downloading with no row selected only shows the unselect_file toast. The camera is then told
     * nocard and a delete of video row 0 is confirmed; once the batch menu closes, the list and
     * the camera's MOVIE folder must both still hold two entries.
     */
    @Test
    public void nothingSelectedOrRefusedByTheCameraChangesNothing() {
        open();
        ListView videos = list(DownLoadVideoFrag.class);
        select(videos);
        phone.tap("batchDownload_btn");
        assertEquals(phone.top().getString(R.string.unselect_file), ShadowToast.getTextOfLatestToast());
        camera.console("nocard");
        videos.performItemClick(row(videos, 0), 0, 0);
        phone.tap("batchDelete_btn");
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> phone.find("file_batch_menu").getVisibility() != View.VISIBLE);
        assertEquals(2, videos.getCount());
        assertEquals(2, new File(camera.getFolder(), "MOVIE").list().length);
    }

    @Test
    public void selectWaitsForTheListAndWorksAfterTheScreenTurns() throws Exception {
        phone.launch(MainMenuActivity.class);
        phone.tap("camerafileLayout");
        // once MainMenu's check has its answer, holding the camera (one command at a time) holds the list back
        while (shadowOf(Looper.getMainLooper()).isIdle() || Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> Arrays.toString(t.getStackTrace()).contains("checkDeviceWiFiThread"))) Thread.sleep(10);
        // While the camera's monitor is held, its commands cannot be answered, so select mode is
        // requested before the list can load; the dialog showing at that moment is cancelled
        // first.
        synchronized (camera) {
            phone.settle(200);
            phone.dialog().cancel();
            phone.tap("title_right_image");
        }
        until(() -> list(DownLoadVideoFrag.class) != null && list(DownLoadVideoFrag.class).getCount() > 0);
        // Asking for select mode before any rows exist must not show the batch menu.
        assertEquals(View.GONE, phone.find("file_batch_menu").getVisibility());
        // After recreate, the list of the new instance must load again, and selecting row 0 of the
        // 2 videos must read 1/2.
        phone.top().recreate();
        phone.step();
        until(() -> list(DownLoadVideoFrag.class) != null && list(DownLoadVideoFrag.class).getCount() > 0);
        select(list(DownLoadVideoFrag.class), 0);
        assertEquals("1/2", text("title_text"));
    }
}
