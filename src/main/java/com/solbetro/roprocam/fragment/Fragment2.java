/*
 * Shows the files in the local image folder as a grid of thumbnails, with a checkbox overlay in
 * select mode. The selection lives in the static Commend.deleteFileList, which setMode clears on
 * every mode change; a tap in select mode toggles the cell's path there. The delete button removes
 * every listed file from disk, leaves select mode, scans the folder again and then sends message 1
 * to the handler given at construction.
 */
package com.solbetro.roprocam.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.BitmapUtil;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * MainActivity's gallery of FileUtil.IMAGE_FILE_PATH, newest first. In select mode taps mark
 * photos in Commend.deleteFileList and the delete button removes them, then sends message 1.
 */
public class Fragment2 extends Fragment {

    /**
     * Used both as the decode size for thumbnails and as the height of each grid cell in pixels.
     */
    private static final int THUMB_SIZE = 200;

    private Handler handler;
    /**
     * Absolute paths of plain files only; subfolders are skipped.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    private ThumbLoader thumbs = new ThumbLoader() {
        @Override
        protected Bitmap load(String path) {
            return BitmapUtil.getImageThumbnail(path, THUMB_SIZE, THUMB_SIZE);
        }

        @Override
        protected void loaded() {
            // adapter is set in onCreateView before any thumbnail is requested, because thumbs.get
            // is called only from getView.
            adapter.notifyDataSetChanged();
        }
    };
    private ImageAdapter adapter;
    private View deleteBtn;
    private boolean selectMode = false;

    public Fragment2() {
    }

    public Fragment2(Handler handler) {
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gallery, container, false);
        GridView grid = (GridView) view.findViewById(R.id.gallery_grid);
        deleteBtn = view.findViewById(R.id.gallery_delete);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        // Scans the folder once the adapter exists, so the grid opens on the folder's current
        // contents.
        refreshImgeList();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (selectMode) {
                    String path = paths.get(position);
                    // remove returns false when the path was not in the list, so one tap adds it
                    // and the next tap removes it.
                    if (!Commend.deleteFileList.remove(path)) {
                        Commend.deleteFileList.add(path);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of File.delete is not checked, so a file that could not be deleted
                // shows again after the scan.
                for (String path : Commend.deleteFileList) {
                    new File(path).delete();
                }
                // initSelct clears deleteFileList, so it has to run after the delete loop.
                initSelct();
                refreshImgeList();
                // Sent after the scan, so paths already reflects the deletions.
                handler.sendEmptyMessage(1);
            }
        });
        return view;
    }

    /** Scans the image folder again. */
    public void refreshImgeList() {
        paths.clear();
        File[] files = new File(FileUtil.IMAGE_FILE_PATH).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        // Sorting and then reversing orders the paths descending as strings; for example, IMG_0002
        // comes before IMG_0001.
        Collections.sort(paths);
        Collections.reverse(paths);
        // Safe to call before onCreateView; the list is filled without a redraw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Leaves select mode. */
    public void initSelct() {
        setMode(false);
    }

    public void setSelect() {
        setMode(true);
    }

    /**
     * Does not turn on select mode, so the checkboxes show only if setSelect ran first.
     */
    public void selectAll() {
        Commend.deleteFileList.clear();
        Commend.deleteFileList.addAll(paths);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setCancer() {
        setMode(false);
    }

    /**
     * Entering and leaving select mode both clear the shared selection, so no marks carry over
     * from one mode to the other.
     */
    private void setMode(boolean select) {
        selectMode = select;
        Commend.deleteFileList.clear();
        if (deleteBtn != null) {
            deleteBtn.setVisibility(select ? View.VISIBLE : View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are built in code: child 0 is the image and child 1 is the checkbox, and reuse
            // below depends on that order.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, THUMB_SIZE));
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xff333333);
                cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                CheckBox check = new CheckBox(parent.getContext());
                // Not clickable or focusable, so taps reach the grid's item click listener instead
                // of toggling the box on their own.
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            String path = paths.get(position);
            ((ImageView) cell.getChildAt(0)).setImageBitmap(thumbs.get(path));
            CheckBox check = (CheckBox) cell.getChildAt(1);
            check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            check.setChecked(Commend.deleteFileList.contains(path));
            return cell;
        }
    }
}
