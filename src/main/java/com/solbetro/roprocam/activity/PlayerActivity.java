/*
 * Shows a camera's live video stream over Wi-Fi and drives the camera through HTTP requests for
 * recording, audio, photo capture, resolution and clock settings. NVTKitModel plays the stream
 * into the TextureView. Each action button starts a worker thread that calls HttpUtils, parses the
 * XML reply to an int with ParseXml and posts a Message to UiHandler, which changes the views on
 * the main thread. Socket events arrive as broadcasts, and SocketReceiver turns each one into
 * message 3 with an event code that can stop, restart or block playback and recording. Fields such
 * as isRecordVideo, isLock, time and isCysnTime are read and written by the main thread and these
 * workers without locking. onResume registers the receiver, queries the recording and audio state
 * and starts playback; onPause stops playback and unregisters the receiver.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dkhs.denver.R;
import com.ntk.nvtkit.NVTKitModel;
import com.solbetro.roprocam.adapter.LeftBarListAdapter;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.GestureUtils;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;
import com.solbetro.roprocam.vo.LeftBarItemInfo;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

/**
 * The activity is its own layout listener: onLayoutChange asks NVTKitModel to refresh its video
 * surfaces, and the activity is passed as the last argument of videoPlayForLiveView together with
 * the layout, handler and texture view.
 */
public class PlayerActivity extends Activity implements View.OnLayoutChangeListener {
    
    private static final int SURFACE_SIZE = 3;
    /**
     * Tag
     */
    public static final String TAG = "VideoPlayerActivity";
    /**
     * 当前播放界面
     */
    public static PlayerActivity instance;
    /**
     * 手机宽度
     */
    private int Width;
    /**
     * 手机高度
     */
    private int Height;
    /**
     * UI 可视属性
     */
    private int mUiVisibility = -1;
    /**
     * 播放画面宽度
     */
    private int mVideoWidth;
    /**
     * 播放画面高度
     */
    private int mVideoHeight;

    /**
     * Hidden only when videoHandler receives the "reSize" message after the stream has sized its
     * surfaces.
     */
    private ProgressBar loadingPb;// 缓冲
    /**
     * 分辨率列表数据
     */
    private List<GraphicItem> recordResolutiondatalist;
    /**
     * 分辨率列表Adapter
     */
    private LeftBarListAdapter leftBar4Adapter;
    /**
     * 分辨率分辨率选择
     */
    private ListView leftBar_4_list;
    /**
     * capture size list view
     */
    private ListView leftBar_5_list;

    boolean IsLandScape = false;// 横竖屏
    /**
     * menu_file sends the doubleRecord request with a spinner shown. menu_setting opens
     * DeviceSettingActivity, but only while no recording is running.
     */
    private LinearLayout menu_file, menu_luyin, menu_setting;
    /**
     * Hidden in setupView. Its click listener is replaced each time a resolution index becomes
     * known, so the choice dialog opens with the current entry checked.
     */
    private RelativeLayout menu_fenbian;
    private ImageView menu_luyin_image;
    /**
     * 返回按钮
     */
    private ImageView player_back;
    /**
     * 录像相关
     */
    private ImageView player_icon, player_luxiang;
    /**
     * Both views show the same recording clock: message 1023 writes the formatted seconds to each,
     * and noRecord resets both to 00:00:00.
     */
    private TextView player_luxiang_time, record_flag_time2;
    /**
     * Shows the phone's hour and minute as HH:MM, written by message 1024 once a minute.
     */
    private TextView player_time;
    /**
     * Holds one of six battery icons, picked by message 1025 from a level of 0 to 5.
     */
    private ImageView player_battery;
    /**
     * 是否自动停止录像
     */
    private boolean isAutoStopRecord = false;

    /**
     * 是否正在录像
     */
    private boolean isRecordVideo = false;

    private boolean isConnect = false;
    private List<LeftBarItemInfo> list_4 = new ArrayList<>();
    private List<LeftBarItemInfo> list_5 = new ArrayList<>();

    /**
     * Set to this in onCreate, before anything else runs. Dialogs, preferences, the database
     * helper and the worker threads all use it.
     */
    private Context context;
    /**
     * A new daemon Timer is created each time onTouchStart shows the menu. It is cancelled when
     * the menu hides, by a second touch or by message 4.
     */
    private Timer timer;

    /**
     * The resolution list panel. setFenbianmenu, onTouchStart and message 4 hide it, and each
     * clears isShowFenbianlist when they do.
     */
    private LinearLayout fenbianlv_list_layout;
    /**
     * 分辨率菜单listView
     */
    private ListView fenbianlv_list;

    /**
     * Tracks whether menuLayout is visible, so that onTouchStart knows whether to show or hide it,
     * and whether to start or cancel the timer.
     */
    private boolean showMenu = false;// 是否显示控件
    /**
     * record_flag_2 is the small recording badge. It is made visible whenever isRecordVideo is
     * true, including when the menu hides, and noRecord hides it.
     */
    private RelativeLayout menuLayout, record_flag_2;
    /**
     * The container that videoPlayForLiveView draws the live stream into.
     */
    private FrameLayout videoLayout;

    private int mSarNum;
    private int mSarDen;

    /**
     * Loop condition of localtimeUpdate. The back button, onKeyDown, exitBy2Click and onDestroy
     * clear it, and the clock thread then ends after its current 60 s sleep.
     */
    private boolean isCysnTime = true;
    private boolean isShowFenbianlist = false;


    /**
     * Formats the time as yyyyMMddHHmmss. localtimeUpdate takes characters 8 to 11, the hour and
     * minute digits.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    private int currentVolume;
    private int maxVolume;

    /**
     * Screen pixel size from GestureUtils. It is fetched in onCreate and again in setupView.
     */
    private GestureUtils.Screen screen;

    /**
     * Receives every touch that reaches onTouchEvent. Its listener turns nearly vertical scrolls
     * into changes of window brightness.
     */
    private GestureDetector gestureDetector;
    private AudioManager audiomanage;
    /**
     * onTouchStart sets it to 1 and then adds 1, so after any call it holds 2.
     */
    public int Ontached = 1;
    private Map deviceStatusMap;

    /**
     * Passed to videoPlayForLiveView. It dispatches on the string form of msg.obj, and the string
     * "reSize" makes it refresh the video surfaces and hide the loading bar.
     */
    private Handler videoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.obj.toString()) {
                case "reSize":
                    Log.e(TAG, "reSize");
                    NVTKitModel.updateVideoSurfaces();
                    loadingPb.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Length in seconds of one recording segment, fetched by RecordTimeDevideThread. When it is
     * non-zero, RecodtimeUpdate wraps the counter back to 1 after this many seconds; when it is 0,
     * the counter never wraps.
     */
    private int RecodTimeDevide = 0;
    /**
     * Central dispatcher for all worker results, keyed on msg.what: 0 and 5 carry the recording
     * state, 1 the audio state and resolution index, 2 a command result, 3 a socket event code, 4
     * the menu timeout, 311 and 312 steps of the blocking-dialog flow, 1023 the recording clock,
     * 1024 the wall clock and 1025 the battery level. It is built during construction on the main
     * thread, so its messages are handled there.
     */
    Handler UiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 of -1 means not recording; 0 or more is the elapsed seconds, which restart
                // the counter through isRecord. Values below -1 change nothing.
                case 0:// 录像信息获取成功
                    if (msg.arg1 == -1) {// 不在录像状态
                        noRecord();
                    } else if (msg.arg1 > -1) {// 在录像
                        isRecord(msg.arg1);
                    }

                    break;
                // arg1 is the audio state (0 means off, greater than 0 means on). arg2 is taken as
                // an index into the resolution list.
                case 1:// 获取录音信息成功
                    if (msg.arg1 == 0) {// 不在录音状态
                        noAudio();
                    } else if (msg.arg1 > 0) {// 在录音
                        isAudio();
                    }

                    int index = msg.arg2;
                    for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                        recordResolutiondatalist.get(i).setSelect(false);
                    }
                    // An index past the end is clamped to the last entry. For example, with 2
                    // entries an index of 5 selects entry 1.
                    if (index >= recordResolutiondatalist.size()) {
                        index = recordResolutiondatalist.size() - 1;
                    }
                    recordResolutiondatalist.get(index).setSelect(true);
                    leftBar4Adapter.notifyDataSetChanged();
                    ((TextView) findViewById(R.id.fenbianText)).setText(Commend.recordResolutiondatalist.get(index).getName());
                    // A fresh listener is installed so that the next choice dialog checks this
                    // index.
                    menu_fenbian.setOnClickListener(new fenbianOnclickListener(index));
                    break;

                case 2:// 设置结果
                    // Dismisses the spinner created by the latest initDialog call, then maps the
                    // camera result code to a toast: 0 success, -26 no card, -11 card full, -36
                    // card error, -37 card format error, 10 "stop recording first", and any other
                    // value the generic failure text.
                    loadingDialog.dismiss();
                    if (msg.arg1 == 0) {
                        xToast.makeText(PlayerActivity.this, getResources().getString((R.string.tip_setting_success))).show();
                    } else if (msg.arg1 == -26) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.no_sd_card)).show();

                    } else if (msg.arg1 == -11) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_full)).show();

                    } else if (msg.arg1 == -36) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error)).show();

                    } else if (msg.arg1 == -37) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error_format)).show();

                    } else if (msg.arg1 == 10) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                    } else {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_fail)).show();

                    }
                    break;
                case 3:
                    // Event codes from the socket. Each branch below handles one code; codes not
                    // listed are ignored.
                    int result = msg.arg1;
                    Log.d(TAG, "result:" + result);
                    if (result == 1) {
                        // 紧急录像
                        if (!isLock) {
                            isLock = true;
                            // The arguments mean start recording, no result toast, restart the
                            // player afterwards, and no file download.
                            new RecordThread(true, false, true, false).start();
                        }
                    } else if (result == 2) {
                        // Event 2 also starts recording, but does not check or take isLock.
                        new RecordThread(false, false, true, false).start();
                    } else if (result == 3) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
                        exitBy2Click();
                    } else if (result == 6) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
                        exitBy2Click();
                    } else if (result == -25) {
                        // 更新电池电量
                        new Thread(new batteryLevelThread()).start();
                    } else if (result == -11) {
                        // 存储空间不足
                        if (isRecordVideo) {
                            // Inside this branch isRecordVideo is true, so !isRecordVideo asks
                            // RecordThread to stop recording.
                            new RecordThread(!isRecordVideo, false, true, false).start();
                        }
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.sdcardfull)).show();
                    } else if (result == -30) {
                        // Event -30 remembers whether recording was on, covers the screen with a
                        // dialog that cannot be cancelled, resets the recording UI and stops the
                        // stream. The dialog stays up until event -32 or -33 arrives, or message
                        // 312 is received.
                        isRecordIng = isRecordVideo;
                        oneKey_dialog = new Dialog(PlayerActivity.this.context, R.style.LodingDialog);
                        oneKey_dialog.setContentView(R.layout.dialog_empty);
                        oneKey_dialog.setCanceledOnTouchOutside(false);
                        oneKey_dialog.setCancelable(false);
                        oneKey_dialog.show();
                        noRecord();
                        stopPlayer();
                    } else if (result == -31) {
                        // Event -31 restarts the stream, then after 500 ms sends message 311,
                        // which shows recording and checks the real state with the camera.
                        startPlayer();
                        new Thread() {

                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    UiHandler.sendEmptyMessage(311);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else if (result == -32 || result == -33) {
                        // noRecord runs at once here, because handleMessage is already on the main
                        // thread, so isRecordVideo is false when the -33 branch below evaluates
                        // !isRecordVideo and a new recording is started. The latest one-key photo
                        // is fetched in the background.
                        noRecord();
                        new Thread(new FileCompareThread()).start();
                        if (result == -33) {
                            new RecordThread(!isRecordVideo, false, true, false).start();
                        }
                        stopPlayer();
                        startPlayer();
                        // Closes the dialog created by an earlier -30 or -34 event, so this branch
                        // expects one of those to have arrived first.
                        oneKey_dialog.cancel();
                    } else if (result == -34) {
                        // While recording, event -34 blocks the screen and stops recording with
                        // the download flag set. RecordThread then runs FileCompareThread(true),
                        // which starts recording again and closes the dialog through message 312.
                        // When not recording, only the photo is fetched.
                        if (isRecordVideo) {
                            oneKey_dialog = new Dialog(PlayerActivity.this.context, R.style.LodingDialog);
                            oneKey_dialog.setContentView(R.layout.dialog_empty);
                            oneKey_dialog.setCanceledOnTouchOutside(false);
                            oneKey_dialog.setCancelable(false);
                            oneKey_dialog.show();
                            new RecordThread(!isRecordVideo, false, true, true).start();
                        } else {
                            new Thread(new FileCompareThread()).start();
                        }
                    } else if (result == -9 && isDeal9 == false) {
                        isDeal9 = true;
                        stopPlayer();
                        getRecordStatus2();
                    }
                    break;

                // Posted by the TimerTask 10 s after the menu opened. It hides the menu and the
                // resolution panel but keeps the recording badge visible.
                case 4:// 10s后菜单消失
                    menuLayout.setVisibility(View.GONE);
                    if (isRecordVideo) {
                        record_flag_2.setVisibility(View.VISIBLE);
                    }
                    showMenu = false;
                    timer.cancel();
                    if (isShowFenbianlist) {
                        fenbianlv_list_layout.setVisibility(View.GONE);
                        isShowFenbianlist = false;
                    }
                    break;
                // Same state handling as message 0, and in addition it restarts the stream and
                // allows the next -9 event to be handled.
                case 5:// 录像信息获取成功
                    if (msg.arg1 == -1) {// 不在录像状态
                        noRecord();
                    } else if (msg.arg1 > -1) {// 在录像
                        isRecord(msg.arg1);
                    }
                    startPlayer();
                    isDeal9 = false;
                    break;
                case 311:
                    // Shows recording from second 1 at once. The thread then clears isRecordVideo
                    // after 2 s, which ends that counter loop, and 1 s later asks the camera,
                    // whose answer arrives as message 0 and restarts or clears the counter.
                    isRecord(1);
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                isRecordVideo = false;
                                Thread.sleep(1000);
                                getRecordStatus();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }.start();
                    break;

                case 312:
                    // Sent by FileCompareThread(true) 1.8 s after it requested the recording to
                    // resume.
                    oneKey_dialog.cancel();
                    break;
                case 1022:
                    menuLayout.setVisibility(View.GONE);
                    showMenu = false;
                    break;
                case 1023:
                    // Seconds are formatted by gettimeStr, so 3725 is shown as 01:02:05, and the
                    // top icon turns red.
                    int time = msg.arg1;
                    String time_str = gettimeStr(time);
                    player_luxiang_time.setText(time_str);
                    record_flag_time2.setText(time_str);
                    player_icon.setImageResource(R.mipmap.top_icon_red);
                    break;
                case 1024:
                    String cur_time = String.valueOf(msg.arg1);
                    // Left-pads the HHmm number to four digits, then inserts a colon. For example,
                    // 905 becomes 0905 and then 09:05, and 0 becomes 00:00.
                    int cha = 4 - cur_time.length();
                    for (int i = 0; i < cha; i++) {
                        cur_time = "0" + cur_time;
                    }
                    cur_time = cur_time.substring(0, 2) + ":" + cur_time.substring(2);
                    player_time.setText(cur_time);
                    break;
                case 1025:
                    int level = msg.arg1;
                    // Level 0 shows battery_4 and each higher level one step emptier, up to 5,
                    // which shows battery_empty. Any other value leaves the icon as it is.
                    if (level == 0) {
                        player_battery.setImageResource(R.mipmap.battery_4);
                    } else if (level == 1) {
                        player_battery.setImageResource(R.mipmap.battery_3);
                    } else if (level == 2) {
                        player_battery.setImageResource(R.mipmap.battery_2);
                    } else if (level == 3) {
                        player_battery.setImageResource(R.mipmap.battery_1);
                    } else if (level == 4) {
                        player_battery.setImageResource(R.mipmap.battery_0);
                    } else if (level == 5) {
                        player_battery.setImageResource(R.mipmap.battery_empty);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * The recording counter in seconds. isRecord and isRecordDeal9 write it on the caller's
     * thread, and RecodtimeUpdate increments it on its own thread.
     */
    private int time = 0;
    /**
     * Set by event -30 to whether recording was on at that moment.
     */
    private boolean isRecordIng = false;
    /**
     * True between onResume and onPause. The exit paths only call stopPlayer while it is true,
     * because onPause has already stopped the stream otherwise.
     */
    private boolean isFontActivity = false;
    private boolean isDeal9 = false;
    private Object object = new Object();
    /**
     * Set before a user or event-1 record request starts a RecordThread, and cleared as that
     * thread's last step. While it is set, record() and event 1 do nothing.
     */
    private boolean isLock = false;
    private Boolean isExit = false;


    /**
     * Result codes 11 and 22 from the settings or file screens close the player as well. Any other
     * result returns to the live view, and onResume restarts it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 11:
                finish();
                break;
            case 22:
                finish();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // context and instance are set first because setupView, the dialogs and the worker threads
        // read them.
        context = this;
        instance = this;
        // The title feature must be requested before setContentView, so that call comes after this
        // one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_surface);

        // The video size starts as the default display's width and height.
        WindowManager wm = this.getWindowManager();
        mVideoWidth = wm.getDefaultDisplay().getWidth();
        mVideoHeight = wm.getDefaultDisplay().getHeight();

        videoLayout = (FrameLayout) findViewById(R.id.video_surface_frame);
        mTextureView = (TextureView) findViewById(R.id.mTextureView);

        // setupView must run before the adapter is attached, because fenbianlv_list is looked up
        // there.
        setupView();

        // Commend.init() runs before the list is read, so the adapter is built on the list Commend
        // holds after init.
        Commend.init();
        recordResolutiondatalist = Commend.recordResolutiondatalist;
        leftBar4Adapter = new LeftBarListAdapter(PlayerActivity.this, recordResolutiondatalist);
        fenbianlv_list.setAdapter(leftBar4Adapter);
        // The wall clock thread runs until isCysnTime is cleared. The battery is queried once here
        // and again when event -25 arrives.
        new Thread(new localtimeUpdate()).start();
        new Thread(new batteryLevelThread()).start();
        screen = GestureUtils.getScreenPix(this);
        //设置初始化亮度
        String value = Utils.getValueFromPrefrence(context, "playerScreenBrightness");
        if (value != null && !("".equals(value))) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.screenBrightness = Float.valueOf(value);
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Returns before playback starts: onResumeTask switches mode and starts the stream on a
     * separate worker.
     */
    public void startPlayer() {
        Log.d(TAG, "----startPlayer---start--");
        onResumeTask();
        Log.d(TAG, "----startPlayer---end----");
    }

    /**
     * A blocking call into NVTKitModel. It is made from both the main thread and worker threads.
     */
    public void stopPlayer() {
        Log.d(TAG, "----stopPlayer----start--");
        NVTKitModel.videoStop();
        Log.d(TAG, "----stopPlayer----end--");
    }

    /**
     * 初始化函数
     */
    private void setupView() {
        // Width and Height take the display size in pixels.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // 得到宽度
        Width = metric.widthPixels;
        Height = metric.heightPixels;
        // 设置屏幕不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The media stream's maximum and current volume are read once, here.
        audiomanage = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 加载动画
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        // 录像标志
        record_flag_2 = (RelativeLayout) findViewById(R.id.record_flag_2);
        record_flag_time2 = (TextView) findViewById(R.id.record_flag_time2);

        // 播放时间等
        player_icon = (ImageView) findViewById(R.id.player_icon);
        menuLayout = (RelativeLayout) findViewById(R.id.player_menu_layout);
        menu_luyin_image = (ImageView) findViewById(R.id.menu_luyin_image);
        player_luxiang = (ImageView) findViewById(R.id.player_luxiang);
        player_luxiang_time = (TextView) findViewById(R.id.player_luxiang_time);
        player_time = (TextView) findViewById(R.id.player_time);
        player_battery = (ImageView) findViewById(R.id.player_battery);
        player_back = (ImageView) findViewById(R.id.player_back);
        // Leaving through the back icon ends the clock thread, stops the stream and finishes the
        // activity.
        player_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCysnTime = false;
                stopPlayer();
                finish();

            }
        });

        //  分辨率菜单按钮
        menu_file = (LinearLayout) findViewById(R.id.menu_file);
        menu_fenbian = (RelativeLayout) findViewById(R.id.menu_fenbian);
        menu_fenbian.setVisibility(View.GONE);
        menu_setting = (LinearLayout) findViewById(R.id.menu_setting);
        menu_luyin = (LinearLayout) findViewById(R.id.menu_luyin);

        // Shows a fresh spinner and sends the doubleRecord request on a worker. The reply arrives
        // as message 2, which dismisses the spinner and shows the result toast.
        menu_file.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initDialog();
                loadingDialog.show();
                new Thread(new doublerecord()).start();
            }

        });
        menu_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the resolution panel first. The settings screen is refused while
                // recording; otherwise the stream stops before the screen opens with request code
                // 2.
                setFenbianmenu();
                if (!isRecordVideo) {
                    stopPlayer();
                    Intent intent = new Intent(context, DeviceSettingActivity.class);
                    Bundle bundle = new Bundle();
                    String ssid = WiFiUtil.getConnectedSSID(context);
                    // Drops the first and last characters of the connected SSID, so a value of
                    // "CAM" in quotes becomes CAM. It needs at least two characters.
                    bundle.putString("divicename", ssid.substring(1, ssid.length() - 1));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                } else {
                    xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                }
            }
        });

        fenbianlv_list_layout = (LinearLayout) findViewById(R.id.fenbianlv_list_layout);
        fenbianlv_list = (ListView) findViewById(R.id.fenbianlv_list);
        // Starts with index 0 checked, until message 1 or updateStatus installs the real index.
        menu_fenbian.setOnClickListener(new fenbianOnclickListener(0));

        fenbianlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Changing resolution is refused while recording. Otherwise the tapped entry is
                // checked in the list at once, and SetRecordSize is sent in the background.
                if (!isRecordVideo) {
                    for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                        recordResolutiondatalist.get(i).setSelect(false);
                    }
                    recordResolutiondatalist.get(position).setSelect(true);
                    leftBar4Adapter.notifyDataSetChanged();
                    new Thread(new updateStatus(position)).start();
                } else {
                    xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                }
            }

        });

        // 亮度控制
        gestureDetector = new GestureDetector(PlayerActivity.this, onGestureListener);
        // The screen size is fetched again here, after the gesture detector is built.
        screen = GestureUtils.getScreenPix(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by a child view go only to the gesture detector, and its result
        // decides whether the event counts as handled.
        return gestureDetector.onTouchEvent(event);
    }

    public void setFenbianmenu() {
        // Hides the panel only when it is shown, so calling it while the panel is hidden does
        // nothing.
        if (isShowFenbianlist) {
            fenbianlv_list_layout.setVisibility(View.GONE);
            isShowFenbianlist = false;
        }
    }

    /**
     * Listen for changes to media layout
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any change to the layout's bounds makes NVTKitModel re-fit its video surfaces.
        NVTKitModel.updateVideoSurfaces();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The firmware bit-rate adjustment is enabled on a worker thread each time the screen
        // resumes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                NVTKitModel.setMovieBRCEnableFWAdjust(true);
            }
        }).start();
        new Thread(new RecordTimeDevideThread()).start();
        // Video_Flag is cleared on every resume, and onKeyDown lets Back close the screen only
        // while it is true.
        Video_Flag = false;
        socketReceiver = new SocketReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SOCKER_RCV);
        // From API 33 on, registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(socketReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(socketReceiver, filter);
        }
        isFontActivity = true;
        Log.d(TAG, "----------------------------------------onResume");
        // If isAutoStopRecord is set, recording is started again through RecordThread, which also
        // restarts the stream. Otherwise the state is queried and the stream started.
        if (isAutoStopRecord) {
            new RecordThread(true, false, true, false).start();
        } else {
            playInitVideo();
            startPlayer();
        }
    }

    /**
     * Every step here only starts threads: the recording and audio queries post their answers to
     * UiHandler later, and SetTimeThread pushes the phone's clock to the camera.
     */
    private void playInitVideo() {
        try {
            Log.d(TAG, "playInitVideo.........mLibVLC before:");
            getRecordStatus();
            getAudioStatus();
            new SetTimeThread().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the system brightness setting and returns 0 when it cannot be read.
     */
    public int getScreenBrightness() {
        int value = 0;
        ContentResolver cr = getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Ends the minute clock on every way out, not only back and exit.
        isCysnTime = false;
        super.onDestroy();
        // The NVTKit model is released after super.onDestroy, once the activity's own teardown has
        // run.
        NVTKitModel.releaseNVTKitModel();
    }

    @Override
    protected void onPause() {

        // The flag is cleared before the stream stops, so exit paths that run after pausing skip a
        // second stopPlayer.
        isFontActivity = false;
        Log.d(TAG, "onPause");
        stopPlayer();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch ignores it.
            unregisterReceiver(socketReceiver);
        } catch (Exception e) {

        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // Utils.reConnectBack runs on every stop. Only when the screen is off is
        // SocketService.isHidden set and the activity finished.
        Utils.reConnectBack(this);
        boolean isScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
        Log.d(TAG, "onStop---" + isScreenOn);
        if (!isScreenOn) {
            SocketService.isHidden = true;
            finish();
        }
        super.onStop();
    }

    /**
     * Formats a signed duration in milliseconds. 3,725,000 gives 1:02:05, 65,000 gives 1:05, and
     * -65,000 gives -1:05. Minutes are not padded when there is no hour part, and the Locale.US
     * format keeps the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");
        return millis > 0 ? (negative ? "-" : "") + (int) millis + ":" + df.format(min) + ":" + df.format(sec) : (negative ? "-" : "") + min + ":"
                + df.format(sec);
    }

    /**
     * Receives broadcasts with the SOCKER_RCV action on the main thread. A "RcvStr" extra is
     * parsed from its XML content into an event code, and "HeartBeat" becomes code 6. Both are
     * posted as message 3, where code 6 leaves the player.
     */
    class SocketReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SOCKER_RCV)) {
                String action = intent.getExtras().getString("action");
                if (action.equals("RcvStr")) {
                    String content = intent.getExtras().getString("content");
                    ParseXml parseXml = new ParseXml();
                    int num = parseXml.readStringXmlOut(content);
                    Message msg = new Message();
                    Log.i("SocketReceiver", "----------------:" + num);
                    msg.what = 3;
                    msg.arg1 = num;
                    UiHandler.sendMessage(msg);
                } else if (action.equals("HeartBeat")) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = 6;
                    UiHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 上下滑动调节屏幕亮度
     */
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reacts only to nearly vertical scroll steps, where the horizontal movement is under
            // 1 px and the vertical movement is over 1 px. A positive distanceY means the finger
            // moved up.
            if (distanceX > -1 && distanceX < 1) {
                if (distanceY > 1) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // With no override set, the first step jumps to 0.5. Each later step adds
                    // 0.04, so 0.5 becomes 0.54, and a value above 0.98 is reset to 0.98. Every
                    // step is saved for onCreate to restore.
                    if (lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                        lp.screenBrightness = 0.5f;
                    } else if (lp.screenBrightness > 0.98) {
                        lp.screenBrightness = 0.98f;
                    } else {
                        lp.screenBrightness += 0.04;
                    }
                    getWindow().setAttributes(lp);
                    Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(lp.screenBrightness));
                } else if (distanceY < -1) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // The downward branch mirrors the upward one: an unset value becomes 0.5, each
                    // step subtracts 0.04, and a value below 0.02 is reset to 0.02.
                    if (lp.screenBrightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                        lp.screenBrightness = 0.5f;
                    } else if (lp.screenBrightness < 0.02) {
                        lp.screenBrightness = 0.02f;
                    } else {
                        lp.screenBrightness -= 0.04;
                    }
                    getWindow().setAttributes(lp);
                    Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(lp.screenBrightness));
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);


        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Action string the receiver's filter matches, and the value onReceive checks again before
     * reading extras.
     */
    public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
    /**
     * A new receiver is created and registered on each resume, and unregistered in onPause.
     */
    SocketReceiver socketReceiver;

    /**
     * 拦截所有按键，仅在Video_Flag为真时由返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as handled, so no key reaches the default handling. Only Back, and
        // only while Video_Flag is true, ends the clock, stops the stream if it is in the
        // foreground and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && Video_Flag) {
            isCysnTime = false;
            if (isFontActivity) {
                stopPlayer();
            }
            finish();
        }
        return true;
    }

    /**
     * Task
     */
    class SetTimeThread extends Thread {
        @Override
        public void run() {
            if (isRecordVideo) {
                isRecordVideo = false;
                String s = HttpUtils.submitGetData(HttpUtils.RecordStop);
            }
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sDateFormat.format(new java.util.Date());
            String s = HttpUtils.submitGetData(HttpUtils.SetDate + date.split(" ")[0]);
            HttpUtils.submitGetData(HttpUtils.SetTime + date.split(" ")[1]);
        }

    }

    /**
     * Stops the stream and the camera recording only when isRecordVideo is set, and does not
     * change the flag itself.
     */
    class StopRecordThread extends Thread {
        @Override
        public void run() {
            if (isRecordVideo) {
                stopPlayer();
                HttpUtils.submitGetData(HttpUtils.RecordStop);
            }
        }
    }

    private void getRecordStatus() {
        // Runs on its own thread, and the answer arrives on the main thread as message 0. Each
        // retry starts a fresh thread through recursion, and the current thread returns.
        new Thread() {
            @Override
            public void run() {
                String isRecordXml = HttpUtils.submitGetData(HttpUtils.isOnRecord);
                ParseXml parseXml = new ParseXml();
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = -1;
                String result = isRecordXml;
                Log.i("getRecordStatus", "getRecordStatus:" + isRecordXml);
                int status = parseXml.readStringXmlOut(result);
                // A negative status repeats the query after 800 ms while the player is open, and
                // only the last answer is posted. Status 2 means recording is on, and a second
                // request fetches the elapsed seconds. In every other case -1, meaning not
                // recording, is posted.
                if (status < 0) {
                    Log.i("getRecordStatus", "getRecordStatus:" + status);
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isFinishing()) {
                        getRecordStatus();
                    }
                    return;
                } else if (status == 2) {
                    String url = HttpUtils.GetRecordStatus;
                    Log.i("getRecordStatus", "获取录像时间:" + HttpUtils.GetRecordStatus);
                    result = HttpUtils.submitGetData(url);
                    Log.i("getRecordStatus", "获取录像时间返回:" + result);
                    int timeTmp = parseXml.readStringXmlOut(result);
                    msg.arg1 = timeTmp;
                }
                UiHandler.sendMessage(msg);
            }

        }.start();

    }

    /**
     * Like getRecordStatus, but it waits 800 ms before every query, and its answer arrives as
     * message 5, which also restarts the stream and re-arms the -9 handling.
     */
    private void getRecordStatus2() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ParseXml parseXml = new ParseXml();
                Message msg = new Message();
                msg.what = 5;
                msg.arg1 = -1;
                String result = HttpUtils.submitGetData(HttpUtils.isOnRecord);
                int status = parseXml.readStringXmlOut(result);
                if (status < 0) {
                    Log.i("getRecordStatus", "getRecordStatus:" + status);
                    getRecordStatus2();
                } else if (status == 2) {
                    String url = HttpUtils.GetRecordStatus;
                    result = HttpUtils.submitGetData(url);
                    int timeTmp = parseXml.readStringXmlOut(result);
                    msg.arg1 = timeTmp;
                }
                UiHandler.sendMessage(msg);
            }

        }.start();

    }

    /**
     * Queries the battery level and passes the parsed int as message 1025. The handler maps 0 to 5
     * onto icons.
     */
    class batteryLevelThread extends Thread {
        @Override
        public void run() {
            String level = HttpUtils.submitGetData(HttpUtils.getBatteryLevel);
            ParseXml parseXml = new ParseXml();
            int status = parseXml.readStringXmlOut(level);
            Message msg = new Message();
            msg.what = 1025;
            msg.arg1 = status;
            UiHandler.sendMessage(msg);
        }
    }

    /**
     * Parses the reply into a map keyed by Integer. The values under keys 2007 and 2002 become
     * arg1 and arg2 of message 1. If either is missing, nothing is posted, and the audio icon and
     * resolution selection stay as they were.
     */
    private void getAudioStatus() {
        new Thread() {
            @Override
            public void run() {
                String isRecordXml = HttpUtils.submitGetData(HttpUtils.GetAudioStatus);
                Log.i("AudioStatus", isRecordXml);
                ParseXml parseXml = new ParseXml();
                Map map = parseXml.parse(isRecordXml);
                Log.i("AudioStatus", map + "---");
                Integer audio = (Integer) map.get(2007);
                Integer audio_index = (Integer) map.get(2002);
                if (audio == null || audio_index == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = audio;
                msg.arg2 = audio_index;
                UiHandler.sendMessage(msg);

            }

        }.start();

    }

    public void liveplayback(View v) {
        // Opening the file screen is refused while recording. Otherwise the stream stops and
        // DownLoadFileActivity opens with request code 1 and the SSID unchanged, quotes included.
        setFenbianmenu();
        if (!isRecordVideo) {
            stopPlayer();
            Intent intent = new Intent(context, DownLoadFileActivity.class);
            String currentSSID = WiFiUtil.getConnectedSSID(context);
            intent.putExtra("currSSIDddd", currentSSID);
            startActivityForResult(intent, 1);
        } else {
            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
        }
    }

    public void record(View v) {
        // Ignored while another record request holds isLock. Starting while any of the four
        // download managers is busy first asks for confirmation, then sets shutDownAll on each
        // busy manager. Stopping never asks.
        if (!isLock) {
            if (!isRecordVideo) {
                if (!(DownloadManager1.isDownloading || DownloadManager2.isDownloading || DownloadManager3.isDownloading || DownloadManager4.isDownloading)) {
                    isLock = true;
                    setFenbianmenu();
                    initDialog();
                    loadingDialog.show();
                    // Toggles recording, shows the result toast and restarts the stream; the
                    // spinner shown here is dismissed by that toast step.
                    new RecordThread(!isRecordVideo, true, true, false).start();
                } else {
                    Utils.alertDownloadingDialog(PlayerActivity.this, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DownloadManager1.isDownloading) {
                                DownloadManager1.shutDownAll = true;
                            }
                            if (DownloadManager2.isDownloading) {
                                DownloadManager2.shutDownAll = true;
                            }
                            if (DownloadManager3.isDownloading) {
                                DownloadManager3.shutDownAll = true;
                            }
                            if (DownloadManager4.isDownloading) {
                                DownloadManager4.shutDownAll = true;
                            }
                            isLock = true;
                            setFenbianmenu();
                            initDialog();
                            loadingDialog.show();
                            new RecordThread(!isRecordVideo, true, true, false).start();
                        }
                    });
                }
            } else {
                isLock = true;
                setFenbianmenu();
                initDialog();
                loadingDialog.show();
                new RecordThread(!isRecordVideo, true, true, false).start();
            }
        }
    }

    public void audio(View v) {
        setFenbianmenu();
        initDialog();
        loadingDialog.show();
        // Passes the inverse of the current audio flag to AudioThread, whose reply arrives as
        // message 2 and dismisses the spinner.
        new AudioThread(!isRecordAudio, true).start();
    }

    /**
     * Capture
     *
     * @param v
     */
    public void capture(View v) {
        setFenbianmenu();
        initDialog();
        loadingDialog.show();
        // While recording, a photo is taken without leaving record mode. Otherwise CaptrueThread
        // switches the camera to photo mode and back.
        if (isRecordVideo) {
            new CaptrueThread2().start();
        } else {

            new CaptrueThread().start();
        }
    }

    public void leftSubOnclick(View v) {
        // Shows the id of the tapped view as a toast.
        xToast.makeText(PlayerActivity.this, v.getId() + " Onclick").show();
    }

    private boolean isShowBrightnessSeekBar = false;
    private boolean isShowVoiceSeekBar = false;

    /**
     * Written only on the main thread, by isAudio and noAudio.
     */
    private boolean isRecordAudio = false;

    /**
     * 分辨率菜单点击dialog
     */
    class fenbianOnclickListener implements View.OnClickListener {
        public int selectIndex = 0;

        /**
         * The choice list has exactly two labels, and selectIndex is the checked one.
         */
        String[] sizeNames = {"1080P", "720P"};

        public fenbianOnclickListener(int index) {
            selectIndex = index;
        }

        @Override
        public void onClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.please_select))
                    .setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(sizeNames, selectIndex, new DialogInterface.OnClickListener() {
                        // 在这里添加一个单项选择
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking an entry shows the spinner, sends that index to the camera
                            // through updateStatus and closes the choice dialog.
                            initDialog();
                            loadingDialog.show();
                            new Thread(new updateStatus(which)).start();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), null).create();
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is set after show(), once the dialog window exists, to 40% of the screen
            // width; a 1920 px wide screen gives 768 px.
            params.width = (int) ((context.getResources().getDisplayMetrics().widthPixels * 0.4));// 对话框显示宽度
            dialog.getWindow().setAttributes(params);
        }

    }

    /**
     * Replaced by each initDialog call. Message 2, the capture threads, RecordThread and
     * updateStatus dismiss the current one.
     */
    private ProgressDialog loadingDialog;
    /**
     * Created by events -30 and -34. Event -32 or -33 and message 312 cancel it.
     */
    private Dialog oneKey_dialog;

    public void initDialog() {
        // Builds a new spinner that touch and Back cannot cancel. The field then points to it, so
        // later dismiss calls reach only the newest spinner.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Sets the counter start and starts a new counter thread every time it is called.
     * isRecordVideo is set before the counter thread starts, so the thread does not end at once.
     */
    private void isRecord(final int seconds) {
        // time and the flag are set on the calling thread before the counter starts, so its loop
        // sees isRecordVideo as true on its first check.
        time = seconds;
        isRecordVideo = true;
        runOnUiThread(new Runnable() {

            public void run() {

                player_luxiang.setImageResource(R.mipmap.play_record_on);
                isRecordVideo = true;
                record_flag_2.setVisibility(View.VISIBLE);
            }
        });
        new Thread(new RecodtimeUpdate()).start();
    }

    private void isRecordDeal9(final int seconds) {
        // The counter thread starts only when none is running, so the existing counter simply
        // continues from the new value.
        time = seconds;
        if (isRecordVideo == false) {
            new Thread(new RecodtimeUpdate()).start();
        }
        runOnUiThread(new Runnable() {

            public void run() {

                player_luxiang.setImageResource(R.mipmap.luxiang_press);
                isRecordVideo = true;
                record_flag_2.setVisibility(View.VISIBLE);

            }
        });
    }


    private void noRecord() {
        // The UI reset runs on the main thread, immediately when called there. Clearing
        // isRecordVideo ends any RecodtimeUpdate loop within a second.
        runOnUiThread(new Runnable() {

            public void run() {

                player_luxiang.setImageResource(R.drawable.play_record_selector);
                isRecordVideo = false;
                player_luxiang_time.setText("00:00:00");
                record_flag_time2.setText("00:00:00");
                player_icon.setImageResource(R.mipmap.top_icon);
                record_flag_2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the audio flag and pressed icon on the main thread.
     */
    private void isAudio() {
        runOnUiThread(new Runnable() {

            public void run() {

                isRecordAudio = true;
                menu_luyin_image.setImageResource(R.mipmap.play_audio_press);
            }
        });
    }

    /**
     * Clears the audio flag and restores the idle icon on the main thread.
     */
    private void noAudio() {
        runOnUiThread(new Runnable() {

            public void run() {
                isRecordAudio = false;
                menu_luyin_image.setImageResource(R.mipmap.play_audio);
            }
        });
    }

    /**
     * Same exit as the Back key: ends the clock, stops the stream only if it is in the foreground,
     * and finishes.
     */
    private void exitBy2Click() {
        isCysnTime = false;
        if (isFontActivity) {
            stopPlayer();
        }
        finish();
    }

    /**
     * Task Class
     */
    class CaptrueThread extends Thread {
        @Override
        public void run() {
            // The stream stops before the mode change. On a card error (-26, -11, -36 or -37) the
            // stream restarts and the code is reported without taking a picture.
            stopPlayer();
            ParseXml parseXml = new ParseXml();
            String reply = HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
            int changemodeReturn = parseXml.readStringXmlOut(reply);
            if (changemodeReturn == -26 || changemodeReturn == -11 || changemodeReturn == -36 || changemodeReturn == -37) {
                startPlayer();
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = changemodeReturn;
                UiHandler.sendMessage(msg);
            } else {
                // Takes the picture, switches back to record mode and restarts the stream. A
                // result of 0 shows the saved toast; any other code goes through message 2. The
                // mode-switch replies are not inspected.
                String captrueResultXML = HttpUtils.submitGetData(HttpUtils.Captrue);
                int result = parseXml.readStringXmlOut(captrueResultXML);
                reply = HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
                startPlayer();
                if (result == 0) {
                    runOnUiThread(new Runnable() {

                        public void run() {

                            loadingDialog.dismiss();
                            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.photosaved)).show();
                        }
                    });

                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = result;
                    UiHandler.sendMessage(msg);
                }
            }
        }
    }

    class CaptrueThread2 extends Thread {
        @Override
        public void run() {
            // Used while recording: a single capture_Picture request, with the stream left
            // running.
            ParseXml parseXml = new ParseXml();
            String captrueResultXML = HttpUtils.submitGetData(HttpUtils.capture_Picture);
            int result = parseXml.readStringXmlOut(captrueResultXML);
            Log.i("PlayerActivity", "-------CaptrueThread2：" + result);

            if (result == 0) {
                runOnUiThread(new Runnable() {

                    public void run() {

                        loadingDialog.dismiss();
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.photosaved)).show();
                    }
                });
            } else {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = result;
                UiHandler.sendMessage(msg);
            }
        }
    }

    class AudioThread extends Thread {
        boolean isShowResult = true;
        boolean isRecord = true;

        public AudioThread(boolean record, boolean isshowresult) {
            isShowResult = isshowresult;
            isRecord = record;
        }

        @Override
        public void run() {
            // The UI changes right after the request, without looking at the reply. After a 1 s
            // pause, the reply is parsed and reported as message 2 when isShowResult is set.
            String reply = "";
            if (isRecord) {
                Log.i("", "run AudioThread......Start");
                reply = HttpUtils.submitGetData(HttpUtils.AudioStop);

                isAudio();

            } else {
                Log.i("", "run AudioThread......Stop");
                reply = HttpUtils.submitGetData(HttpUtils.AudioStart);

                noAudio();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isShowResult) {
                ParseXml parseXml = new ParseXml();
                int result = parseXml.readStringXmlOut(reply);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = result;
                UiHandler.sendMessage(msg);
            }
        }

    }

    class RecordThread34 extends Thread {
        boolean isShowResult = true;
        boolean isRecord = true;
        boolean isPlay = true;

        public RecordThread34(boolean record, boolean isshowresult, boolean play) {
            isShowResult = isshowresult;
            isRecord = record;
            isPlay = play;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Unlike RecordThread, this variant updates the flag and UI regardless of the reply
            // and starts the counter at 0.
            stopPlayer();
            String reply = "";
            if (isRecord) {
                Log.i("", "run RecordThread......Start");
                reply = HttpUtils.submitGetData(HttpUtils.RecordStart);
                isRecord(0);

                isRecordVideo = true;
            } else {
                Log.i("", "run RecordThread......Stop");
                reply = HttpUtils.submitGetData(HttpUtils.RecordStop);

                isRecordVideo = false;
                noRecord();
            }
            if (isShowResult) {
                ParseXml parseXml = new ParseXml();
                int result = parseXml.readStringXmlOut(reply);
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = result;
                UiHandler.sendMessage(msg);
            }
            if (isPlay) {
                startPlayer();
            }
            // The lock is released last, after the result and the stream restart.
            isLock = false;
        }

    }

    /**
     * Flags: isRecord chooses start or stop, isShowResult shows a toast and dismisses the spinner,
     * isPlay restarts the stream 500 ms after the request, and isDownloadFile fetches the latest
     * photo afterwards.
     */
    class RecordThread extends Thread {
        boolean isShowResult = true;
        boolean isRecord = true;
        boolean isPlay = true;
        /**
         * 是否需要下载文件
         */
        boolean isDownloadFile = false;

        public RecordThread(boolean record, boolean isshowresult, boolean play, boolean downloadFile) {
            isShowResult = isshowresult;
            isRecord = record;
            isPlay = play;
            isDownloadFile = downloadFile;
        }

        @Override
        public void run() {
            try {
                // Waits 500 ms and stops the stream before the command. The flag and UI change
                // only when the camera answers 0.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stopPlayer();
            if (isRecord) {
                String reply = HttpUtils.submitGetData(HttpUtils.RecordStart);
                Log.i("DDDDD", "run RecordThread......Start:" + reply);
                ParseXml parseXml = new ParseXml();
                int result = parseXml.readStringXmlOut(reply);
                if (result == 0) {
                    isRecordVideo = true;
                    isRecord(0);
                }
            } else {
                Log.i("", "run RecordThread......Stop");
                String reply = HttpUtils.submitGetData(HttpUtils.RecordStop);
                ParseXml parseXml = new ParseXml();
                int result = parseXml.readStringXmlOut(reply);
                if (result == 0) {
                    isRecordVideo = false;
                    noRecord();

                }
            }
            if (isPlay) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startPlayer();
            }
            // Which toast is shown depends on isRecordVideo after the request, not on which
            // command was sent.
            if (isShowResult) {
                if (isRecordVideo) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            loadingDialog.dismiss();
                            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.StartRecording)).show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            loadingDialog.dismiss();
                            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.StopRecording)).show();
                        }
                    });
                }
            }
            if (isDownloadFile) {
                // FileCompareThread(true) downloads the latest photo and then toggles recording
                // again, so the -34 flow ends with recording back on.
                new Thread(new FileCompareThread(true)).start();
            }
            // Cleared only after the stream restart and toasts have been scheduled, so a new
            // record request can start only then.
            isLock = false;
        }

    }

    class doublerecord extends Thread {

        @Override
        public void run() {
            // The reply code goes to message 2, which dismisses the spinner and shows the result.
            String isRecordXml = HttpUtils.submitGetData(HttpUtils.doubleRecord);
            ParseXml parseXml = new ParseXml();
            int result = parseXml.readStringXmlOut(isRecordXml);
            Log.d(TAG, "doubleRecord:" + result);
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = result;
            UiHandler.sendMessage(msg);
        }
    }

    public void onTouchStart() {

        Log.i("info", "onTouchStart");

        // The first touch shows the menu and schedules message 4 after 10 s. The next touch hides
        // the menu and cancels that timer.
        if (showMenu == false) {
            Log.i("info", "VISIBLE");
            menuLayout.setVisibility(View.VISIBLE);
            if (isRecordVideo) {
                record_flag_2.setVisibility(View.VISIBLE);
            }

            showMenu = true;
            timer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 4;
                    UiHandler.sendMessage(msg);
                }
            };

            timer.schedule(task, 10 * 1000);

        } else {
            Log.i("info", "GONE");
            menuLayout.setVisibility(View.GONE);
            if (isRecordVideo) {
                record_flag_2.setVisibility(View.VISIBLE);
            }
            showMenu = false;
            timer.cancel();
            if (isShowFenbianlist) {
                fenbianlv_list_layout.setVisibility(View.GONE);
                isShowFenbianlist = false;
            }
        }
        Ontached = 1;
        Ontached = Ontached + 1;
    }

    private void onResumeTask() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Switches the camera to mode 1 on a worker thread. A null result from changeMode
                // is logged and no playback starts. Otherwise live playback is set up on the main
                // thread with the layout, handler and texture view.
                mode = 1;
                checkDeviceStatus();
                if (NVTKitModel.changeMode(1) == null) {
                    Log.e(TAG, "mode_change fail");
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            NVTKitModel.videoPlayForLiveView(PlayerActivity.this, videoLayout, videoHandler, mTextureView, PlayerActivity.this);
                        }
                    });
                }
            }
        }).start();
    }

    class ModeThread extends Thread {
        private int mode;

        public ModeThread(int m) {
            mode = m;
        }

        @Override
        public void run() {
            stopPlayer();
            // Mode 1 selects record mode, and any other value selects capture mode. The stream is
            // stopped first.
            if (mode == 1) {
                HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
            } else {
                HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
            }
        }
    }

    class localtimeUpdate extends Thread {
        @Override
        public void run() {
            // Posts the time once every 60 s from when the thread starts, not on minute
            // boundaries, so the shown minute can trail the clock by up to a minute.
            while (isCysnTime) {
                // For 09:30 the HHmm characters are 0930, which parses to 930; message 1024 pads
                // it back to 09:30.
                int time = Integer.valueOf(sdf.format(new java.util.Date()).substring(8, 12));
                Message msg = new Message();
                msg.what = 1024;
                msg.arg1 = time;
                UiHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class RecodtimeUpdate extends Thread {
        @Override
        public void run() {
            // Adds one second per loop and posts the value, so a count started at 0 shows 1 first.
            // With RecodTimeDevide at 180, the value after 180 would be 181, which resets it to 1.
            while (isRecordVideo) {
                time = time + 1;
                if (RecodTimeDevide != 0 && time == (RecodTimeDevide + 1)) {
                    time = 1;
                }
                Message msg = new Message();
                msg.what = 1023;
                msg.arg1 = time;
                UiHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String gettimeStr(int i) {
        int h = 0;
        int f = 0;
        int m = 0;
        // Splits seconds into hours, minutes and seconds. 3725 gives 62 min and 5 s, then 1 h and
        // 2 min, which prints as 01:02:05; 59 prints as 00:00:59. Hours of 100 or more print with
        // three digits.
        if (i > 59) {
            f = i / 60;
            m = i % 60;
            if (f > 59) {
                h = f / 60;
                f = f % 60;
            }
        } else {
            f = 0;
            m = i;
        }
        String hString = h < 10 ? "0" + h : h + "";
        String fString = f < 10 ? "0" + f : f + "";
        String mString = m < 10 ? "0" + m : m + "";
        return (hString + ":" + fString + ":" + mString);
    }

    class updateStatus extends Thread {
        int position;

        public updateStatus(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Stops the stream, sends the new size index, then waits 1.5 s before restarting the
            // stream. The reply is parsed, but its value is not used.
            stopPlayer();
            String str = HttpUtils.submitGetData(HttpUtils.SetRecordSize + position);
            ParseXml parseXml = new ParseXml();
            parseXml.readStringXmlOut(str);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startPlayer();
            runOnUiThread(new Runnable() {

                public void run() {

                    loadingDialog.dismiss();
                    // The label and a fresh dialog listener take the chosen index, which must be
                    // valid in Commend.recordResolutiondatalist.
                    TextView textview = (TextView) findViewById(R.id.fenbianText);
                    String name = Commend.recordResolutiondatalist.get(position).getName();
                    textview.setText(name);
                    menu_fenbian.setOnClickListener(new fenbianOnclickListener(position));
                }
            });

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    class FileCompareThread extends Thread {
        boolean isOpenVideo = false;

        public FileCompareThread() {
        }

        public FileCompareThread(boolean isopenvideo) {
            isOpenVideo = isopenvideo;
        }

        @Override
        public void run() {
            // Asks the camera for the one-key file name and its file list. Images whose path
            // contains that name are kept for download.
            String str = HttpUtils.submitGetData(HttpUtils.oneKeyFile);
            String listXML = HttpUtils.submitGetData(HttpUtils.FileList);
            ParseXml parseXml = new ParseXml();
            String name = parseXml.readStringXmlOutString(str);
            List<SDCardFileEntity> list = new ArrayList<SDCardFileEntity>();

            Map map = parseXml.readDownLoadFileFromXml(listXML);
            List<SDCardFileEntity> imageList = (List<SDCardFileEntity>) map.get("imageList");
            for (int i = 0; i < imageList.size(); i++) {
                SDCardFileEntity sdCardFileEntity = imageList.get(i);
                String filepath = sdCardFileEntity.getPath();
                if (filepath.contains(name)) {
                    list.add(sdCardFileEntity);
                }
            }

            String dir = FileUtil.IMAGE_FILE_PATH;
            TableDownloadFileInfoUtil dbUtil = new TableDownloadFileInfoUtil(context);
            List<String> downloadingFileNameList = dbUtil.queryOneKey();
            for (int i = 0; i < list.size(); i++) {
                SDCardFileEntity sdCardFileEntity = list.get(i);
                String filename = sdCardFileEntity.getName();
                String time = sdCardFileEntity.getTime();
                // The name plus time is the key. Keys already in the shared
                // OneKeyDownloadThread.ingFiles set are skipped, and new keys are added before
                // downloading, so that thread and this one do not fetch the same photo.
                if (OneKeyDownloadThread.ingFiles.contains(filename + time)) {
                    continue;
                }
                OneKeyDownloadThread.ingFiles.add(filename + time);
                // Files already recorded in the one-key table are not downloaded again.
                if (!downloadingFileNameList.contains(filename + time)) {
                    String url = sdCardFileEntity.getPath();
                    // Drops the first three characters of the camera path and turns backslashes
                    // into slashes, so a path of the form A:\D\F.JPG becomes D/F.JPG, which then
                    // replaces FileNameXXX in the download URL.
                    String urlName = url.substring(3, url.length()).replace("\\", "/");
                    InputStream inputStream = HttpUtils.getInptStream(HttpUtils.downLoadImageFile.replace("FileNameXXX", urlName));
                    File file = new File(dir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // The local file keeps the camera's file name, which differs for each photo
                    // even within one second, as OneKeyDownloadThread names its copies.
                    String new_file_name = sdCardFileEntity.getName();
                    File file2 = new File(dir + new_file_name);
                    // Both streams are closed when the copy ends, also when it fails.
                    try (OutputStream out = new FileOutputStream(file2); inputStream) {


                        int len = 0;
                        byte[] buffer = new byte[8192];
                        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, len);
                        }

                        // Only a completed copy is recorded in the table, and it sets the flag
                        // that makes the local image list refresh.
                        TableDownloadFileInfoUtil dbUtil2 = new TableDownloadFileInfoUtil(context);
                        dbUtil2.insertOnKeyDownloadFile(sdCardFileEntity.getName(), sdCardFileEntity.getTime(), sdCardFileEntity.getSize(), new_file_name);
                        Commend.fresh_Local_Image = true;

                    } catch (Exception e) {
                        // A failed copy deletes the partial file, so the next run downloads it
                        // again.
                        boolean issuccess = file2.delete();
                        Log.i("info", "Exception Cancer result:" + issuccess);
                        e.printStackTrace();
                    }
                    continue;
                }

            }
            // Used by the -34 flow: recording is toggled back on without a toast, and 1.8 s later
            // message 312 closes the blocking dialog.
            if (isOpenVideo) {
                new RecordThread(!isRecordVideo, false, true, false).start();
                try {
                    Thread.sleep(1800);
                    UiHandler.sendEmptyMessage(312);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class RecordTimeDevideThread extends Thread {
        @Override
        public void run() {
            // The parsed reply is stored directly, and a reply that parses to 0 turns off the
            // counter wrap in RecodtimeUpdate.
            String s = HttpUtils.submitGetData(HttpUtils.clyceRecodTime);
            ParseXml pa = new ParseXml();
            RecodTimeDevide = pa.readStringXmlOut(s);
        }
    }

    /**
     * mode 1 - video mode; 2 - capture mode
     */
    private int mode = 1;
    /**
     * Cleared in onResume. onKeyDown lets Back finish the screen only while it is true.
     */
    private boolean Video_Flag = false;


    private void checkDeviceStatus() {
    }

    public void recordExcute(boolean record, boolean showResult, boolean play) {
    }


    /**
     * Looked up in onCreate and handed to videoPlayForLiveView as the surface that shows the
     * stream.
     */
    private TextureView mTextureView;
}
