/*
 * Lists the camera's files of one kind and draws each row with a thumbnail, size, time and
 * download state; the user can select rows to download or delete. Subclasses supply the XML list
 * key, the thumbnail URL, the local folder and the download manager. To queue a download, the code
 * builds a DownloadFile, records it in loads and in the static queued map, and hands it to the
 * manager with this fragment's main-thread handler. The manager's messages update loads; on
 * finish, the handler writes a table row and marks the file as downloaded. Refresh and delete make
 * their network calls on new threads and post the results back through the same handler.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * The camera's files of one kind (DownLoadVideoFrag, DownLoadImageFrag): a list with thumbnails,
 * select mode, download to the phone and delete on the camera. Messages to the activity: 3 enter
 * select mode, 4 leave it, 5 count (arg1 total, arg2 selected).
 */
public abstract class DownLoadFileFrag extends Fragment {

    /** Files queued by any instance, by downloadID, so each finished file is recorded once. */
    private static HashMap<Integer, SDCardFileEntity> queued = new HashMap<Integer, SDCardFileEntity>();
    /**
     * Shared by all instances, so download ids given out by the photo and video tabs never
     * collide. It starts at 1 and grows by one for each queued file.
     */
    private static int nextId = 1;

    /**
     * Holds a copy of the constructor's list, so later changes to the caller's list don't reach
     * this one. initDataList replaces its contents and the delete thread trims it.
     */
    private ArrayList<SDCardFileEntity> list = new ArrayList<SDCardFileEntity>();
    /**
     * Toggled with remove and add, so each entity is either in the list once or not at all.
     */
    private ArrayList<SDCardFileEntity> selected = new ArrayList<SDCardFileEntity>();
    /** Downloads by camera path; the managers update these objects. */
    private HashMap<String, DownloadFile> loads = new HashMap<String, DownloadFile>();
    /** name + time of the files already on the phone. */
    private HashSet<String> downloaded = new HashSet<String>();
    private ThumbLoader thumbs = new ThumbLoader() {
        @Override
        protected Bitmap load(String path) {
            // Drops the first three characters of the camera path and turns backslashes into
            // slashes before filling FileNameXXX. For example, A:\DCIM\x.jpg becomes DCIM/x.jpg.
            return HttpUtils.getbitmap(thumbUrl().replace("FileNameXXX", path.substring(3).replace("\\", "/")));
        }

        @Override
        protected void loaded() {
            notifyDataSetChange();
        }
    };
    private Handler activityHandler;
    private Context appContext;
    private FileAdapter adapter;
    /**
     * 1 is normal mode and 2 is select mode. Only changeMode sets it.
     */
    private int mode = 1;

    /**
     * Created on the main looper so that manager messages and the posts from the worker threads
     * all touch list, loads and the adapter on the UI thread. Each manager message carries a
     * DownloadFile in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DownloadFile file = (DownloadFile) msg.obj;
            // Stored by camera path. This replaces the entry that setDownloadBtnOnclick put there,
            // so rows show the manager's latest state.
            loads.put(file.filepath, file);
            if (file.downloadState == DownloadManager2.DOWNLOAD_STATE_FINISH) {
                // Removing the entry from the static map means the table row and the mark are
                // written once per downloadID, even if the finish state is reported again.
                SDCardFileEntity entity = queued.remove(file.downloadID);
                if (entity != null) {
                    entity.setLocalname(file.localname);
                    new TableDownloadFileInfoUtil(appContext).insertDownloadFile(entity);
                    downloaded.add(entity.getName() + entity.getTime());
                }
            } else if (file.downloadState == DownloadManager2.DOWNLOAD_STATE_NORMAL) {
                // A return to the normal state drops the id without recording anything, so a later
                // finish message for that id is ignored.
                queued.remove(file.downloadID);
            }
            notifyDataSetChange();
        }
    };

    public DownLoadFileFrag() {
    }

    /**
     * The activity's handler must be given here. Long clicks, counts and the end of a download or
     * delete all post to it.
     */
    public DownLoadFileFrag(ArrayList<SDCardFileEntity> list, Handler handler) {
        if (list != null) {
            this.list.addAll(list);
        }
        this.activityHandler = handler;
    }

    /** Key of this kind in ParseXml.readDownLoadFileFromXml's map. */
    protected abstract String listKey();

    /** HttpUtils thumbnail URL with FileNameXXX. */
    protected abstract String thumbUrl();

    /** Folder on the phone the manager saves into. */
    protected abstract String localPath();

    /** Queues the file on this kind's manager, whose messages go to handler. */
    protected abstract void download(DownloadFile file, Handler handler);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_download_list, container, false);
        appContext = getActivity().getApplicationContext();
        // readMarks reads the table through appContext, so appContext is set on the line before.
        downloaded = readMarks();
        ListView listView = (ListView) view.findViewById(R.id.download_list);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps toggle the selection only in select mode; in normal mode they do nothing.
                if (mode == 2) {
                    SDCardFileEntity entity = list.get(position);
                    if (!selected.remove(entity)) {
                        selected.add(entity);
                    }
                    notifyDataSetChange();
                    sendCount();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long click only asks the activity to enter select mode (message 3). The mode
                // here changes only when changeMode is called. The event is consumed in either
                // mode.
                if (mode == 1) {
                    activityHandler.sendEmptyMessage(3);
                }
                return true;
            }
        });
        return view;
    }

    /** 2 = select mode with checkboxes, 1 = normal. */
    public void changeMode(int mode) {
        // Switching in either direction clears the selection. sendCount reports only when the new
        // mode is 2.
        this.mode = mode;
        selected.clear();
        notifyDataSetChange();
        sendCount();
    }

    public void selectAll() {
        selected.clear();
        selected.addAll(list);
        notifyDataSetChange();
        sendCount();
    }

    public void selectCancer() {
        selected.clear();
        notifyDataSetChange();
        sendCount();
    }

    public void setDownloadBtnOnclick() {
        if (selected.size() == 0) {
            xToast.makeText(getActivity(), getString(R.string.unselect_file)).show();
            return;
        }
        // A file that is already waiting or downloading is skipped, so pressing again doesn't
        // queue it twice. A file in any other state is queued again with a fresh id.
        for (SDCardFileEntity entity : selected) {
            DownloadFile old = loads.get(entity.getPath());
            if (old != null && (old.downloadState == DownloadManager2.DOWNLOAD_STATE_WAITING
                    || old.downloadState == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING)) {
                continue;
            }
            DownloadFile file = new DownloadFile();
            file.downloadID = nextId++;
            file.filename = entity.getName();
            file.filepath = entity.getPath();
            // getSize must be a decimal number string, or parseLong throws.
            file.totalSize = (int) Long.parseLong(entity.getSize());
            file.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
            loads.put(file.filepath, file);
            // Keyed by the new id, so the handler can find the entity when the manager reports
            // this id finished.
            queued.put(file.downloadID, entity);
            download(file, handler);
        }
        notifyDataSetChange();
        // selected is not cleared here; changeMode, select-all, cancel, a refresh or a delete
        // clears it.
        activityHandler.sendEmptyMessage(4);
    }

    public void setDeletBtnOnclick() {
        if (selected.size() == 0) {
            xToast.makeText(getActivity(), getString(R.string.unselect_file)).show();
            return;
        }
        // Copied so that selection changes made while the dialog is open or the thread is running
        // don't change what gets deleted.
        final ArrayList<SDCardFileEntity> files = new ArrayList<SDCardFileEntity>(selected);
        new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete_file)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new DeleteThread(files)).start();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /** Asks the camera for its file list again (3015) and refills the list. */
    public void initDataList() {
        new Thread() {
            @Override
            public void run() {
                // The blocking request runs on this new thread. The new list and marks are swapped
                // in on the main thread through handler.post, so the adapter never sees a
                // half-filled list.
                String xml = HttpUtils.submitGetData(HttpUtils.getSDFiles);
                Map<String, ArrayList<SDCardFileEntity>> map = new ParseXml().readDownLoadFileFromXml(xml);
                final ArrayList<SDCardFileEntity> files = map.get(listKey());
                final HashSet<String> marks = readMarks();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        list.clear();
                        // If the parsed map has no entry for this kind, the list is left empty.
                        if (files != null) {
                            list.addAll(files);
                        }
                        downloaded = marks;
                        selected.clear();
                        notifyDataSetChange();
                    }
                });
            }
        }.start();
    }

    public void notifyDataSetChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sent only in select mode. For example, 12 files with 3 selected sends what=5, arg1=12,
     * arg2=3.
     */
    private void sendCount() {
        if (mode == 2) {
            Message msg = activityHandler.obtainMessage(5, list.size(), selected.size());
            activityHandler.sendMessage(msg);
        }
    }

    /** Rows of the download table whose local file is still in this kind's folder. */
    private HashSet<String> readMarks() {
        HashSet<String> marks = new HashSet<String>();
        for (SDCardFileEntity entity : new TableDownloadFileInfoUtil(appContext).queryDownloadFile()) {
            // The folder string and the stored local name are joined directly, with no separator
            // added. Only rows whose file still exists count as downloaded.
            if (new File(localPath() + entity.getLocalname()).exists()) {
                // The key is name plus time, so the same name with a different time counts as a
                // different file.
                marks.add(entity.getName() + entity.getTime());
            }
        }
        return marks;
    }

    class DeleteThread implements Runnable {
        private ArrayList<SDCardFileEntity> files;

        DeleteThread(ArrayList<SDCardFileEntity> files) {
            this.files = files;
        }

        @Override
        public void run() {
            final ArrayList<SDCardFileEntity> deleted = new ArrayList<SDCardFileEntity>();
            // Sends one request per file. Only the files whose reply parses to 0 are removed from
            // the list, so a file whose delete request fails stays listed.
            for (SDCardFileEntity entity : files) {
                String xml = HttpUtils.submitGetData(HttpUtils.deleteOneFile.replace("FileNameXXX", entity.getPath()));
                if (new ParseXml().readStringXmlOut(xml) == 0) {
                    deleted.add(entity);
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread after every request has returned; message 4 then
                    // goes to the activity.
                    list.removeAll(deleted);
                    selected.clear();
                    notifyDataSetChange();
                    activityHandler.sendEmptyMessage(4);
                }
            });
        }
    }

    class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_file, parent, false);
            }
            // Rows are recycled without a holder, so every view is looked up again on each bind.
            SDCardFileEntity entity = list.get(position);
            String path = entity.getPath();
            ((ImageView) convertView.findViewById(R.id.download_thumb)).setImageBitmap(thumbs.get(path));
            ((TextView) convertView.findViewById(R.id.download_name)).setText(entity.getName());
            // Formatter renders the byte count in a unit that suits its size; getSize must parse
            // as a long here too.
            String size = Formatter.formatFileSize(parent.getContext(), Long.parseLong(entity.getSize()));
            ((TextView) convertView.findViewById(R.id.download_info)).setText(size + "  " + entity.getTime());

            // The waiting and downloading states in loads take priority over the downloaded mark,
            // so a file being fetched again shows its progress. If none of the states apply, the
            // text is empty.
            String state = "";
            DownloadFile file = loads.get(path);
            if (file != null && file.downloadState == DownloadManager2.DOWNLOAD_STATE_WAITING) {
                state = getString(R.string.frag_waiting);
            } else if (file != null && file.downloadState == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {
                // frag_progress is formatted with downloadSize as its only argument.
                state = getString(R.string.frag_progress, file.downloadSize);
            } else if (downloaded.contains(entity.getName() + entity.getTime())) {
                state = getString(R.string.frag_downloaded);
            }
            ((TextView) convertView.findViewById(R.id.download_state)).setText(state);

            CheckBox check = (CheckBox) convertView.findViewById(R.id.download_check);
            // Visibility and checked state are set on every bind, because a recycled row may hold
            // another file's values.
            check.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            check.setChecked(selected.contains(entity));
            return convertView;
        }
    }
}
