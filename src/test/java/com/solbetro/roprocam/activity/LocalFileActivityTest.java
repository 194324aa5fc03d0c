/*
 * Tests the local album screen, which shows the phone's saved photos and videos in two pager tabs:
 * videos on page 0 and photos on page 1. Each tab is a list of date rows, and each row holds its
 * own grid of cells. Before each test, placeFiles rebuilds both folders with three photos and two
 * videos whose names carry date and time. open launches the screen, waits for the tab's fragment
 * and selects that page. rows, row and cell walk from the fragment's RecyclerView to a date row
 * and then to a cell in that row's nested grid, and click settles the phone so that title counts
 * can be read.
 */
package com.solbetro.roprocam.activity;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.dkhs.denver.R;
import com.solbetro.roprocam.CameraCase;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class LocalFileActivityTest extends CameraCase {

    /**
     * Both come from FileUtil's static paths, which every test shares, so placeFiles empties them
     * rather than assuming they are empty.
     */
    private final File images = new File(FileUtil.IMAGE_FILE_PATH), videos = new File(FileUtil.VIDEO_FILE_PATH);
    private LocalFileActivity album;

    @Before
    public void placeFiles() throws Exception {
        // FileProvider's root must be the folder FileUtil's paths were made from.
        ShadowEnvironment.setExternalStorageDirectory(images.getParentFile().getParentFile().toPath());
        for (File d : new File[] {images, videos}) {
            d.mkdirs();
            // Emptying both folders first makes the counts exact: three photos and two videos,
            // each file one byte long.
            for (File f : d.listFiles()) f.delete();
        }
        // Two of the three photo names share a date, so the photo tab gets two date rows: one with
        // two cells and one with one cell.
        for (String n : new String[] {"2026_1217_101620_004.JPG", "2026_1216_093105_003.JPG", "2026_1217_101745_005.JPG"})
            Files.write(new File(images, n).toPath(), new byte[] {1});
        for (String n : new String[] {"2026_1216_093000_001.MOV", "2026_1217_101500_002.MOV"})
            Files.write(new File(videos, n).toPath(), new byte[] {1});
    }

    /**
     * Waits until the given tab's fragment has its list before switching the pager to it. The
     * settle that follows lays out the rows, which findViewHolderForAdapterPosition needs.
     */
    private void open(int tab) {
        album = (LocalFileActivity) phone.launch(LocalFileActivity.class);
        ViewPager pager = (ViewPager) phone.find("viewpage");
        until(() -> rows(tab) != null);
        pager.setCurrentItem(tab);
        phone.settle(100);
    }

    private RecyclerView rows(int tab) {
        // Looks the fragment up by the tag the support FragmentPagerAdapter gives it:
        // android:switcher:, then the pager id, then the position. Returns null until that
        // fragment's view exists.
        android.support.v4.app.Fragment f = album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + tab);
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.album_list);
    }

    private View row(int tab, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws unless the caller has settled first.
        return rows(tab).findViewHolderForAdapterPosition(row).itemView;
    }

    private View cell(int tab, int row, int i) {
        RecyclerView grid = row(tab, row).findViewById(R.id.recyclerview_list_item);
        // i counts within that date row's own grid, not across the whole tab.
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    private void click(View v) {
        v.performClick();
        phone.settle(50);
    }

    private int cells(int tab, int row) {
        return ((RecyclerView) row(tab, row).findViewById(R.id.recyclerview_list_item)).getAdapter().getItemCount();
    }

    private List<String> names(TableDownloadFileInfoUtil table) {
        // Collects the local name of each download table record, so tests can see which entries
        // the screen's scan or a delete removed.
        List<String> names = new ArrayList<>();
        for (SDCardFileEntity e : table.queryDownloadFile()) names.add(e.getLocalname());
        return names;
    }

    @Test
    public void tabsGroupTheFilesByDateNewestFirstAndTheScanPrunesTheDownloadTable() throws Exception {
        // A table record naming a file that is not on disk is added, and so is a photo whose name
        // is outside the date pattern. The photo rows must run newest date first: the newer row
        // has 2 cells, and the older row's only cell shows the time digits of its name as
        // 09:31:05. The video tab's first row must also carry the newer date, and the scan must
        // drop the stale table record.
        TableDownloadFileInfoUtil table = new TableDownloadFileInfoUtil(RuntimeEnvironment.getApplication());
        table.insertOnKeyDownloadFile("n", "t", "1", "2026_1201_080000_009.JPG");
        Files.write(new File(images, "a.JPG").toPath(), new byte[] {1});
        open(1);
        assertEquals("20261217", text(row(1, 0), R.id.album_list_text_date));
        assertEquals("20261216", text(row(1, 1), R.id.album_list_text_date));
        assertEquals(2, cells(1, 0));
        assertEquals("09:31:05", text(cell(1, 1, 0), R.id.album_item_time));
        assertEquals("20261217", text(row(0, 0), R.id.album_list_text_date));
        assertFalse(names(table).contains("2026_1201_080000_009.JPG"));
    }

    @Test
    public void selectModeSelectsByDateItemAndAllAndCountsInTheTitle() {
        // The first row's select button checks both of its cells, giving 2/3. Clicking the other
        // row's single cell gives 3/3 and turns that row's button to the cancel text. Unchecking
        // one cell drops to 2/3 and returns its row's button to select. The right title text
        // toggles all and then none. Back only leaves select mode: the activity stays, the title
        // returns and the check boxes hide.
        open(1);
        phone.tap("title_right_image");
        click(row(1, 0).findViewById(R.id.hw_my_album_choice_btn));
        assertTrue(((CheckBox) cell(1, 0, 1).findViewById(R.id.album_item_check)).isChecked());
        assertEquals("2/3", text("title_text"));
        click(cell(1, 1, 0));
        assertEquals("3/3", text("title_text"));
        assertEquals(album.getString(R.string.select_cancel), text(row(1, 1), R.id.hw_my_album_choice_btn));
        click(cell(1, 0, 0));
        assertEquals("2/3", text("title_text"));
        assertEquals(album.getString(R.string.select), text(row(1, 0), R.id.hw_my_album_choice_btn));
        phone.tap("title_right_text");
        assertEquals("3/3", text("title_text"));
        phone.tap("title_right_text");
        assertEquals("0/3", text("title_text"));
        album.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        phone.step();
        assertFalse(album.isFinishing());
        assertEquals(album.getString(R.string.main_menu_localfile), text("title_text"));
        assertEquals(View.GONE, cell(1, 0, 0).findViewById(R.id.album_item_check).getVisibility());
    }

    @Test
    public void selectingTheLastDateAboveTheOthersSetsSelectAll() {
        // Runs on the photo tab and then on the video tab. The top date button is pressed on and
        // then off, the second row's button is pressed, and then the top one again; the last of
        // these presses completes the selection and must set is_select_all.
        for (int tab = 1; tab >= 0; tab--) {
            open(tab);
            phone.tap("title_right_image");
            View top = row(tab, 0).findViewById(R.id.hw_my_album_choice_btn);
            click(top);
            click(top);
            click(row(tab, 1).findViewById(R.id.hw_my_album_choice_btn));
            click(top);
            assertTrue(album.is_select_all);
        }
    }

    @Test
    public void aSelectionOutlivesLeavingTheScreenAndTurningIt() throws Exception {
        // Selects one photo, then pauses and resumes the activity; the count must stay 1/3 and all
        // three files must remain.
        open(1);
        phone.tap("title_right_image");
        click(cell(1, 0, 0));
        // the home key and back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(album);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(album);
        phone.step();
        assertEquals(3, images.list().length);
        assertEquals("1/3", text("title_text"));
        album.recreate();
        phone.step();
        // recreate replaces the instance, so album is re-read from the top activity. The test then
        // waits for both date rows, selects a cell on the second row and expects 1/3 with no file
        // deleted.
        album = (LocalFileActivity) phone.top();
        until(() -> rows(1) != null && rows(1).getChildCount() == 2);
        phone.tap("title_right_image");
        click(cell(1, 1, 0));
        assertEquals("1/3", text("title_text"));
        assertEquals(3, images.list().length);
    }

    @Test
    public void aRescanOfThePhotosShowsTheNewOnes() throws Exception {
        open(1);
        // A photo with a newer date is written and the static localImgUpdate flag is set. Clicking
        // a cell outside select mode opens the viewer, and finishing it returns to the album,
        // where the new date must come out as the top row.
        Files.write(new File(images, "2026_1218_080000_006.JPG").toPath(), new byte[] {1});
        LocalFileActivity.localImgUpdate = true;
        click(cell(1, 0, 0));
        phone.top().finish();
        phone.step();
        until(() -> "20261218".equals(text(row(1, 0), R.id.album_list_text_date)));
    }

    @Test
    public void deletingTwoPhotosRemovesThemFromDiskListAndDownloadTable() {
        open(1);
        // Every photo gets a table record first, so that the delete's effect on the table can be
        // checked.
        TableDownloadFileInfoUtil table = new TableDownloadFileInfoUtil(album);
        for (String n : images.list()) table.insertOnKeyDownloadFile("n", "t", "1", n);
        phone.tap("title_right_image");
        // Delete with nothing selected only shows the unselect_file toast.
        phone.tap("batchDelete_btn");
        assertEquals(album.getString(R.string.unselect_file), ShadowToast.getTextOfLatestToast());
        // One cell from each date row is chosen, and the dialog's negative button is what carries
        // out the delete here. After it: one photo remains, shown in one date row with one cell;
        // its table record stays and the deleted file's record is gone; select mode ends.
        click(cell(1, 1, 0));
        click(cell(1, 0, 0));
        phone.tap("batchDelete_btn");
        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.settle(100);
        assertEquals(1, images.list().length);
        assertEquals(1, rows(1).getAdapter().getItemCount());
        assertEquals(1, cells(1, 0));
        assertTrue(names(table).contains(images.list()[0]));
        assertFalse(names(table).contains("2026_1216_093105_003.JPG"));
        assertEquals(album.getString(R.string.main_menu_localfile), text("title_text"));
    }

    private String shared() {
        // Reads the last intent that left the app, requires it to be a chooser, and returns the
        // wrapped send intent's MIME type and stream URI joined by a space.
        Intent chooser = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void sharingSendsChooserIntentsWithContentUris() {
        open(1);
        phone.tap("title_right_image");
        click(cell(1, 1, 0));
        phone.tap("batchDownload_btn");
        assertEquals("image/* content://com.dkhs.denver.fileprovider/rorocam/Images/2026_1216_093105_003.JPG", shared());
        ((ViewPager) phone.find("viewpage")).setCurrentItem(0);
        phone.settle(100);
        phone.tap("title_right_image");
        phone.tap("batchDownload_btn");
        assertEquals(album.getString(R.string.unselect_file), ShadowToast.getTextOfLatestToast());
        phone.tap("title_right_image");
        click(cell(0, 0, 0));
        click(cell(0, 1, 0));
        phone.tap("batchDownload_btn");
        assertEquals(album.getString(R.string.video_share), ShadowToast.getTextOfLatestToast());
        phone.tap("title_right_image");
        click(cell(0, 1, 0));
        phone.tap("batchDownload_btn");
        assertEquals("video/* content://com.dkhs.denver.fileprovider/rorocam/Videos/2026_1216_093000_001.MOV", shared());
    }

    @Test
    public void tappingThePhotoOpensTheViewerOnItAndAVideoOpensTheSystemViewer() {
        // Outside select mode, a photo cell opens the image pager at its index in the full photo
        // array. That index is 2 here: the newer row holds indices 0 and 1, and the clicked cell
        // is first on the older row. The pager must show that page. A video cell sends ACTION_VIEW
        // with a content URI instead.
        open(1);
        click(cell(1, 1, 0));
        assertTrue(phone.top() instanceof ImagePager2Activity);
        Intent in = phone.top().getIntent();
        int at = in.getIntExtra("dataPosition", -1);
        assertEquals(2, at);
        assertTrue(in.getStringArrayExtra("dataArray")[at].endsWith("/2026_1216_093105_003.JPG"));
        assertEquals(at, ((ViewPager) phone.find("image_pager")).getCurrentItem());
        phone.top().finish();
        phone.step();
        ((ViewPager) phone.find("viewpage")).setCurrentItem(0);
        phone.settle(100);
        click(cell(0, 0, 0));
        Intent view = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.dkhs.denver.fileprovider/rorocam/Videos/2026_1217_101500_002.MOV", view.getData().toString());
    }
}
