/*
 * Shows a live video stream from a device, sends stick positions and flag state over UDP every 45
 * ms, and saves photos and AVI recordings from that stream. onCreate binds the views, registers a
 * receiver for the service's broadcasts, starts MyService and starts the send timer. The "3950"
 * broadcast opens the stream socket and requests the stream, and the "0050" reply attaches
 * onRTStreamListener, whose onVideo passes each frame to the display, the recorder and any pending
 * photo. Control state lives in fields shared by UI callbacks, the timer thread and the gesture
 * thread: rocker coordinates, trim medians, and eight "0"/"1" strings packed into the flag byte.
 * Photos and recordings start from buttons, or from a gesture seen in the frames followed by a
 * countdown.
 */
package com.melbelio.jinxingda.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.bean.TimeFormater;
import com.melbelio.jinxingda.net.UdpMessageTool;
import com.melbelio.jinxingda.service.MyService;
import com.melbelio.jinxingda.utils.BufChangeHex;
import com.melbelio.jinxingda.utils.MyPreferenceManager;
import com.melbelio.jinxingda.utils.Utility;
import com.melbelio.jinxingda.view.CountDownAnimation;
import com.melbelio.jinxingda.view.MjpegView;
import com.melbelio.jinxingda.view.RectView;
import com.melbelio.jinxingda.view.RockerCopy;
import com.melbelio.jinxingda.view.UnScrollSeekBar;
import com.melbelio.jinxingda.view.VerticalSeekBar;
import com.melbelio.jinxingda.view.WFImageView;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * The activity is its own click, check-change and sensor listener; onClick and onCheckedChanged
 * dispatch on the view id.
 */
public class JieLiActivity extends BaseActivity implements View.OnClickListener, SensorEventListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Passed to AVIStreamer.setDuration as the duration of each recording, through
     * initAVIStreamer.
     */
    private static final int DEFAULT_INTERVAL_TIME = 600;
    private AVIStreamer mAVIStreamer;
    private TextView mRecding_time;
    private Timer mTimer;
    private String TAG = JieLiActivity.class.getName();
    private TextView mPz_tv;
    /**
     * When true, the next onVideo frame is written as-is to savePhotoPath/savePhotoName, and the
     * flag is cleared. Both photos and video thumbnails use this path.
     */
    private boolean noCardTaking;
    /**
     * True between a successful startRecording and a stop. While it is set, onVideo and onAudio
     * feed the streamer, and back navigation is refused with a toast.
     */
    private boolean noCardRecording = false;
    private String savePhotoName;
    private String savePhotoPath;
    /**
     * 640x480 by default. initData switches to 1280x720 for model 10, and a "0050" reply with at
     * least six params overwrites both values.
     */
    private int videoWidth = 640;
    private int videoHeight = 480;
    @BindView(R.id.back_btn)
    Button mBackBtn;
    @BindView(R.id.right_sb)
    ImageView mRightSb;
    @BindView(R.id.top_sb)
    ImageView mTopSb;
    @BindView(R.id.paizhao_btn)
    Button mPaizhaoBtn;
    @BindView(R.id.viode_btn)
    Button mViodeBtn;
    @BindView(R.id.wenjian_btn)
    Button mWenjianBtn;
    @BindView(R.id.flykg_cb)
    CheckBox mFlykgCb;
    @BindView(R.id.set_btn)
    Button mSetBtn;
    @BindView(R.id.tuoluo_cb)
    CheckBox mTuoluoCb;
    @BindView(R.id.moshi_cb)
    CheckBox mMoshiCb;
    @BindView(R.id.fanhgun_btn)
    Button mFanhgunBtn;
    @BindView(R.id.fanzhuan_btn)
    Button mFanzhuanBtn;
    @BindView(R.id.sulv_btn)
    ImageView mSulvBtn;
    @BindView(R.id.recding_time)
    TextView mRecdingTime;
    @BindView(R.id.control_left)
    RockerCopy mControlLeft;
    @BindView(R.id.control_right)
    RockerCopy mControlRight;
    @BindView(R.id.start_stop_cb)
    CheckBox mStartStopCb;
    @BindView(R.id.cb_hand)
    CheckBox mCbHand;
    @BindView(R.id.jiting_btn)
    Button mJitingBtn;
    @BindView(R.id.left_sb)
    ImageView mLeftSb;
    @BindView(R.id.bottom_left_seekbar)
    UnScrollSeekBar mBottomLeftSeekbar;
    @BindView(R.id.right_seekBar)
    VerticalSeekBar mRightSeekBar;
    @BindView(R.id.botton_sb)
    ImageView mBottonSb;
    @BindView(R.id.flycontrol_layout)
    FrameLayout mFlyControlLayout;
    @BindView(R.id.fl_root)
    FrameLayout mFlRoot;
    @BindView(R.id.tv_result)
    TextView mTvResult;
    private Timer mTimer_tcp;
    private ExecutorService mPool;
    /**
     * 0x7fffffff is held only until the right rocker reports its width; the width callback then
     * moves all four coordinates to the center.
     */
    private float leftX = 0x7fffffff, leftY = 0x7fffffff;
    /**
     * mEffective is the knob's travel: the view width minus twice the reported radius. Positions
     * therefore run from mRockerR to mRockerR + mEffective. For example, a width of 300 and a
     * radius of 50 give a travel of 200 and a center of 150.
     */
    private float mViewWidth, rightX = 0x7fffffff, rightY = 0x7fffffff, mRockerR, mEffective;
    /**
     * Scratch state for onSensorChanged: the latest gravity and magnetic readings, the 3x3
     * rotation matrix, and the orientation angles computed from them.
     */
    float[] gravityValues = new float[3];
    float[] magValues = new float[3];
    float[] r = new float[9];
    float[] values = new float[3];
    /**
     * Each flag must be exactly "0" or "1". sendCommand joins all eight, mBitKeep7 first, and
     * parses the result as binary into packet byte 5, so mBitKeep0 is bit 0 and mBitKeep7 is bit
     * 7.
     */
    private String mBitKeep0 = "0";// 保留
    private String mBitStart = "0";// 飞行起飞 1,降落 0
    private String mBitStop = "0";// 飞行停止 1,取消 0
    private String mBitCrash = "0";// 急停 1,取消 0
    private String mBitKeep4 = "0";// 保留
    private String mBitMode = "0";// 模式 疯狂 1 ，新手 0
    private String mBitRoll = "0";// 翻滚 1 ， 默认为 0
    private String mBitKeep7 = "0";// 保留
    /**
     * Rebuilt in place by every sendCommand call on the timer thread and then handed to
     * UdpMessageTool.send.
     */
    private byte[] mData = new byte[8];
    private SensorManager mSensorManager;
    /**
     * Seconds shown while recording. The recording timer increments it, and stopNoCardRecording
     * resets it to 0.
     */
    private int mRecTimeCnt;
    private MediaPlayer mMediaPlayer;
    private MyApplication mTheApp;
    private int light;
    /**
     * Guards the photo and video buttons and the stream opening in the "3950" case. It is set
     * there and cleared only by tryToStop.
     */
    boolean isConnected;
    private AVPlayer mAvPlayer;
    private CommandHub mCommandHub;
    private boolean mIsSuccess;
    private TextView mTvCount;
    private CountDownAnimation mCountDownAnimation;
    private RectView mRectView;
    private FrameLayout mScreenFlash;
    private int mScreenWidth;
    private int mScreenHeight;
    private ZHThinkjoyGesture mGesture;
    private List<GestureInfo> mGestureInfos = new ArrayList<>();
    /**
     * Written on the UI thread and polled by the detection loop; volatile so the loop sees a
     * cleared flag and ends.
     */
    private volatile boolean mDetection = false;
    private Thread mDetectionThread;
    /**
     * Frames of each gesture kind seen since the last once-per-second check. A count above 15 at a
     * check triggers an action.
     */
    private long mPalmCount = 0L;
    private long mYeahCount = 0L;
    private Rect mRect = new Rect();
    /**
     * Chosen by the gesture thread before it starts the countdown. At the countdown's end, true
     * starts a recording and false takes a photo.
     */
    private boolean mDetectionPalm = false;
    private long mLastDetectionTime;
    /**
     * While true, the gesture check is skipped, so no second countdown starts. The countdown end
     * clears it.
     */
    private boolean mDetectionSuccess = false;
    private String mPath;
    /**
     * Starts at 1, so the first speed click makes it 2, which gives the 0.6 step.
     */
    private int mCountClick = 1;
    /**
     * Scale applied to stick deflection from center: 0.3, 0.6 or 1.0, cycled by sulv_btn.
     */
    private float mMaximum = 0.3f;
    /**
     * Values sent in bytes 1 and 2 when the right stick is centered, and the offsets added to its
     * scaled deflection otherwise. The trim buttons move them in steps of 2 within 0..255.
     */
    private int hRightMedian = 128;
    private int vRightMedian = 128;
    private boolean mSplic;
    /**
     * Sent as the definition parameter of the "0050" command. It is 5 by default, 9 for model 10,
     * or whatever SetActivity returns; mSTREAM is sent after it.
     */
    private int mDefinition = 5;
    private String mSTREAM = "0";
    private MjpegView mSurfaceView;
    private WFImageView mWFImageView;
    /**
     * Used only to post the 300 ms resets of mBitRoll and mBitCrash; its switch handles no message
     * type.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_three);
        // Save directory for photos, recordings and thumbnails. The "path" preference overrides
        // MyApplication.mPath.
        mPath = MyPreferenceManager.getString("path", MyApplication.mPath);
        // Must follow setContentView so the ids can be found, and must precede initView, which
        // sets listeners on the bound fields.
        ButterKnife.bind(this);
        mTheApp = (MyApplication) getApplication();
        // Registering before service command 1 means that broadcasts sent in response to that
        // command reach mReceiver.
        registerReceiver();
        mCommandHub = CommandHub.getInstance();
        sendCommandToService(1);
        initView();
        initData();
        createCommand();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mGesture = ZHThinkjoyGesture.getInstance(this);
        mGesture.init();
        // The screen size is used by the detection thread to scale gesture rectangles from frame
        // pixels to screen pixels.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
    }

    private void initData() {
        mPool = MyApplication.sPool;
        // An absent extra gives 9. Only model 10 switches to 1280x720, stream "1" and definition
        // 9; every other value keeps 640x480, stream "0" and definition 5.
        int model = getIntent().getIntExtra("mJtxh", 9);
        if (model == 10) {
            videoHeight = 720;
            videoWidth = 1280;
            mSTREAM = "1";
            mDefinition = 9;
        }
        // The streamer and its listener are created once. Each recording is then reconfigured
        // through initAVIStreamer before it starts.
        if (null == mAVIStreamer) {
            mAVIStreamer = new AVIStreamer();
            mAVIStreamer.setOnRecordListener(new OnRecordListener() {
                @Override
                public void onStart(String s) {
                    Dbug.w(TAG, "OnRecordListener onStart filePath:" + s);
                }

                @Override
                public void onCompletion(String filePath, boolean isVaild, boolean isTimeOut) {
                    Dbug.e(TAG, "OnRecordListener onCompletion filePath:" + filePath);
                    // Clearing noCardRecording before stopNoCardRecording means that call ends in
                    // getVideoThumb, whichever branch it takes. A file that exists at filePath is
                    // deleted afterwards.
                    if (!isVaild) {//invalid video
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(JieLiActivity.this, "Recording failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                        noCardRecording = false;
                        stopNoCardRecording();
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists() && file.isFile() && file.delete()) {
                                Dbug.w(TAG, "no card record failed!");
                            }
                        }
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Error code -4 is the only one that ends the recording state; other codes
                    // change nothing here.
                    if (errCode == -4) {
                        noCardRecording = false;
                        stopNoCardRecording();
                    }
                }
            });
        }
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    private void initView() {
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mCountDownAnimation = new CountDownAnimation(mTvCount, 3);
        mCountDownAnimation.setCountDownListener(new CountDownAnimation.CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownAnimation animation) {
                // mDetectionPalm picks a recording (the PALM path) or a photo (the YEAH path).
                // mDetectionSuccess is cleared last, which reopens the gesture check.
                if (mDetectionPalm) {
                    initAVIStreamer(frameRate, videoWidth, videoHeight, DEFAULT_INTERVAL_TIME);
                    startNoCardRecording();
                } else {
                    startNoCardTaking();
                }
                mDetectionSuccess = false;
            }
        });
        mRectView = (RectView) findViewById(R.id.rect_view);
        mWFImageView = (WFImageView) findViewById(R.id.WfImageView);
        mWFImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mScreenFlash = (FrameLayout) findViewById(R.id.photo_frame);
        mRecding_time = (TextView) findViewById(R.id.recding_time);
        mBackBtn.setOnClickListener(this);
        mPaizhaoBtn.setOnClickListener(this);
        mViodeBtn.setOnClickListener(this);
        mWenjianBtn.setOnClickListener(this);
        mFlykgCb.setOnCheckedChangeListener(this);
        mTuoluoCb.setOnCheckedChangeListener(this);
        mCbHand.setOnCheckedChangeListener(this);
        mFanzhuanBtn.setOnClickListener(this);
        mFanhgunBtn.setOnClickListener(this);
        // The right and left buttons trim the bottom bar and hRightMedian; the top and bottom
        // buttons trim the vertical bar and vRightMedian. Both bars span 0..255 and start at 128.
        mRightSb.setOnClickListener(new IncreaseListener(mBottomLeftSeekbar));
        mBottomLeftSeekbar.setMax(ProgressMax);
        mBottomLeftSeekbar.setProgress(128);
        mLeftSb.setOnClickListener(new DecreaseListener(mBottomLeftSeekbar));
        mTopSb.setOnClickListener(new IncreaseListener(mRightSeekBar));
        mRightSeekBar.setMax(ProgressMax);
        mRightSeekBar.setProgress(128);
        mBottonSb.setOnClickListener(new DecreaseListener(mRightSeekBar));
        mSulvBtn.setOnClickListener(this);
        mStartStopCb.setOnCheckedChangeListener(this);
        mJitingBtn.setOnClickListener(this);
        mMoshiCb.setOnCheckedChangeListener(this);
        mSetBtn.setOnClickListener(this);
        // The right rocker's width sets the geometry used for both sticks, and then every
        // coordinate is centered. For example, with a width of 300 all four become 150, which
        // sendCommand maps to the medians or to 128.
        mControlRight.setOnWidthListener(new RockerCopy.IPostWidthVaule() {
            @Override
            public void getViewWidth(int width, float radius) {
                mViewWidth = width;
                mRockerR = radius;
                mEffective = mViewWidth - 2 * radius;
                rightX = rightY = leftX = leftY = mViewWidth / 2;
            }
        });
        mControlRight.setFlag(true);
        mControlRight.setListener(new RockerCopy.IPointPost() {
            @Override
            public void post(float X, float Y) {
                rightX = X;
                rightY = Y;
                // Any right-stick movement clears a pending roll flag before its 300 ms reset.
                mBitRoll = "0";
            }
        });
        mControlLeft.setFlag(true);
        mControlLeft.setListener(new RockerCopy.IPointPost() {
            @Override
            public void post(float X, float Y) {
                leftX = X;
                leftY = Y;
            }
        });

    }

    /**
     * Runs gesture detection on its own thread until mDetection is cleared. A second call while it
     * runs does nothing. A loop still ending after mDetection was cleared is waited for, so only
     * one thread uses mGestureInfos.
     */
    private void startDetection() {
        if (mDetection == false) {
            if (mDetectionThread != null) {
                try {
                    // The join runs on the caller's thread, so the check-change callback waits
                    // until the old loop finishes its current pass.
                    mDetectionThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mDetection = true;
            mDetectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mDetection) {
                        // The same list is reused on every pass; gestureDetect fills it with the
                        // results for the current frame.
                        mGestureInfos.clear();
                        Bitmap bitmap = mWFImageView.getLastFrame();
                        // mRefresh is cleared before detection. A later pass runs gestureDetect
                        // only once the flag is true again; otherwise it sleeps 100 ms.
                        if (bitmap != null && mWFImageView.mRefresh) {
                            mWFImageView.mRefresh = false;
                            mGesture.gestureDetect(bitmap, mGestureInfos);
                            if (mGestureInfos.size() > 0) {
                                GestureInfo gestureInfo = mGestureInfos.get(0);
                                // Only the first result is used. Its two corners are scaled from
                                // frame to screen. For example, a 640x480 frame on a 1920x1080
                                // screen gives ratios of 3.0 and 2.25, so a corner at (100, 200)
                                // becomes (300, 450).
                                float ratioWidth = (mScreenWidth + 0.0f) / bitmap.getWidth();
                                float ratioHeight = (mScreenHeight + 0.0f) / bitmap.getHeight();
                                mRect.set((int) (gestureInfo.gestureRectangle[0].x * ratioWidth), (int) (gestureInfo.gestureRectangle[0].y * ratioHeight), (int) (gestureInfo.gestureRectangle[1].x * ratioWidth), (int) (gestureInfo.gestureRectangle[1].y * ratioHeight));
                                // Types 1 and 2 count as PALM, and 3 and 4 as YEAH. Other types
                                // only move the rectangle and keep the previous label.
                                switch (gestureInfo.type) {
                                    case 1:
                                    case 2:
                                        mRectView.text = "PALM";
                                        ++mPalmCount;
                                        break;
                                    case 3:
                                    case 4:
                                        mRectView.text = "YEAH";
                                        ++mYeahCount;
                                        break;
                                }
                            } else {
                                mRect.set(0, 0, 0, 0);
                            }
                            // The check runs at most once per second while no countdown is
                            // pending; mLastDetectionTime starts at 0, so the first examined frame
                            // checks at once. YEAH is tested first. During a countdown the counts
                            // are not reset, so frames seen then are counted at the next check.
                            if (System.currentTimeMillis() - mLastDetectionTime > 1000 && !mDetectionSuccess) {
                                mLastDetectionTime = System.currentTimeMillis();
                                if (mYeahCount > 15) {
                                    mDetectionPalm = false;
                                    mDetectionSuccess = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCountDownAnimation.start();
                                        }
                                    });
                                    Utility.playSound(JieLiActivity.this, R.raw.detection);
                                } else if (mPalmCount > 15) {
                                    // A PALM while recording stops the recording directly, with no
                                    // countdown and no change to mDetectionSuccess.
                                    if (noCardRecording) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopNoCardRecording();
                                            }
                                        });
                                    } else {
                                        mDetectionPalm = true;
                                        mDetectionSuccess = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mCountDownAnimation.start();
                                            }
                                        });
                                        Utility.playSound(JieLiActivity.this, R.raw.detection);
                                    }
                                }
                                mYeahCount = 0L;
                                mPalmCount = 0L;
                            }

                            // mRect is zeroed when nothing is found, so the view then receives an
                            // empty rectangle.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setRect(mRect);
                                }
                            });
                        } else {
                            SystemClock.sleep(100);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setRect(mRect);
                        }
                    });
                }
            });
            mDetectionThread.start();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            // 飞行遥控
            case R.id.flykg_cb: {
                // Checked hides the stick panel and closes the UDP socket; unchecked recreates the
                // socket. The 45 ms timer sends only while UdpMessageTool reports isConnect.
                if (isChecked) {
                    // 上传数据 关闭
                    mFlyControlLayout.setVisibility(View.INVISIBLE);
                    UdpMessageTool.getInstance().close();
                } else {
                    UdpMessageTool.getInstance().creatSocket();
                    mFlyControlLayout.setVisibility(View.VISIBLE);
                    // Shown and then hidden in the same call, so the flash frame always ends
                    // hidden.
                    mScreenFlash.setVisibility(View.VISIBLE);
                    mScreenFlash.setVisibility(View.GONE);
                }
            }
            break;

            // 手势控制
            case R.id.cb_hand: {
                if (isChecked) {
                    startDetection();
                } else {
                    // Only clears the flag. The thread exits after its current pass and is joined
                    // only by the next startDetection.
                    mDetection = false;
                }
            }
            break;

            // 倾斜控制
            case R.id.tuoluo_cb: {
                // Registers for orientation, gravity and magnetic events at game rate. Unchecking
                // unregisters all of them and recenters the right rocker.
                mControlRight.setSensor(isChecked);
                if (isChecked) {
                    mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                            SensorManager.SENSOR_DELAY_GAME);
                    mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY),
                            SensorManager.SENSOR_DELAY_GAME);
                    mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                            SensorManager.SENSOR_DELAY_GAME);
                } else {
                    mSensorManager.unregisterListener(this);
                    mControlRight.resetPostion();
                }
            }
            break;

            // 模式
            case R.id.moshi_cb:
                // Sets bit 5 of the flag byte (0x20).
                if (isChecked) {
                    mBitMode = "1";
                } else {
                    mBitMode = "0";
                }
                break;

            // 启动/关闭
            case R.id.start_stop_cb:
                // The start and stop bits are always opposite: checked sends 0x02 in the flag
                // byte, and unchecked sends 0x04.
                if (isChecked) {
                    mBitStart = "1";
                    mBitStop = "0";
                } else {
                    mBitStart = "0";
                    mBitStop = "1";
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                // 判断是否在录像 在录像的时候应该提示停止录像才能退出
                if (noCardRecording) {
                    Toast.makeText(this, "Please stop video and then quit!", Toast.LENGTH_SHORT).show();
                    return;
                }
                finish();
            }
            break;
            // 拍照
            case R.id.paizhao_btn: {
                // Ignored until a "3950" broadcast has set isConnected.
                if (!isConnected) {
                    return;
                }
                startNoCardTaking();
            }
            break;
            // 录像
            case R.id.viode_btn: {
                if (!isConnected) {
                    return;
                }
                // Reconfigured on every press, including the press that stops a recording, with
                // the current frameRate and size, both of which a "0050" reply may have changed.
                initAVIStreamer(frameRate, videoWidth, videoHeight, DEFAULT_INTERVAL_TIME);
                if (!noCardRecording) {
                    startNoCardRecording();
                } else {
                    stopNoCardRecording();
                }
            }
            break;
            // 文件
            case R.id.wenjian_btn: {
                startActivity(new Intent(this, BrowseSelActivity.class));

            }
            break;
            // 设置 页面
            case R.id.set_btn: {
                Intent intent = new Intent(this, SetActivity.class);
                // The result comes back to onActivityResult under request code 110.
                intent.putExtra("mDefinition", mDefinition);
                intent.putExtra("mSplic", mSplic);
                startActivityForResult(intent, 110);
            }
            break;

            // 翻转
            case R.id.fanzhuan_btn: {
                // Toggles a static setting of WFImageView, not a field of this activity.
                if (WFImageView.getReverse()) {
                    WFImageView.setReverse(false);
                } else {
                    WFImageView.setReverse(true);
                }
            }
            break;
            // 翻滚
            case R.id.fanhgun_btn: {
                // Bit 6 (0x40) is held for 300 ms, roughly six or seven 45 ms packets, then
                // cleared. Moving the right stick clears it earlier.
                mBitRoll = "1";
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBitRoll = "0";
                    }
                }, 300);
            }
            break;

            // 速率调节
            case R.id.sulv_btn:
                // The value after the increment, mod 3, cycles the scale: 2 gives 0.6, 0 gives
                // 1.0, and 1 gives 0.3, each with its own icon.
                mCountClick++;
                if (mCountClick % 3 == 2) {
                    mMaximum = 0.6f;
                    mSulvBtn.setImageResource(R.drawable.liu);
                }
                if (mCountClick % 3 == 0) {
                    mSulvBtn.setImageResource(R.drawable.bai);
                    mMaximum = 1.0f;
                }
                if (mCountClick % 3 == 1) {
                    mSulvBtn.setImageResource(R.drawable.san);
                    mMaximum = 0.3f;
                }
                break;
            // 急停
            case R.id.jiting_btn: {
                // If start_stop_cb was checked, unchecking it fires onCheckedChanged, which sets
                // start 0 and stop 1. Crash bit 3 (0x08) is held for 300 ms as well.
                mStartStopCb.setChecked(false);
                mBitCrash = "1";
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBitCrash = "0";
                    }
                }, 300);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 判断是否在录像 在录像的时候应该提示停止录像才能退出
        if (noCardRecording) {
            Toast.makeText(this, "Please stop video and then quit!", Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 110 with result code 1 is handled, and data is read without a null check
        // there. The splice flag is stored even when the definition is unchanged.
        if (requestCode == 110 && resultCode == 1) {
            int definition = data.getIntExtra("definition", 5);
            mSplic = data.getBooleanExtra("splic", false);
            if (mDefinition != definition) {
                mDefinition = definition;
                // A new definition needs a stream restart. tryToStop clears isConnected and asks
                // the device to stop, and the "0051" reply leads to the reconnect.
                tryToStop();
            }
        }

    }

    //创建广播
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            switch (i.getAction()) {
                // Broadcast action from the service. The stream socket is opened only once per
                // connection, because isConnected stays true until tryToStop clears it.
                case "3950"://从服务端获取回调

                    if (isConnected == false) {
                        isConnected = true;
                        if (mAvPlayer == null) {
                            mAvPlayer = new AVPlayer();
                        }
                        // Opens the stream socket on port 2224. The "0050" command and the queue
                        // limits follow only on success, but startListening is attempted either
                        // way.
                        mIsSuccess = mAvPlayer.createSocket(2224, -1, "", 2);
                        if (mIsSuccess == true) {
                            mCommandHub.sendCommand("1", "0050", "" + mDefinition, mSTREAM);
                            mAvPlayer.setQueueMax(1, 30, 256);
                        }
                        try {
                            mAvPlayer.startListening();
                        } catch (AVPlayerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "0050": {
                    // When param 0 is "0" and there are at least two params, the stream listener
                    // is attached. With six or more params, entries 3, 4 and 5 become the width,
                    // height and light. Entry 6 is read as fps whatever param 0 is.
                    StateInfo info = (StateInfo) i.getSerializableExtra("openLiu");
                    String[] param = info.getParam();
                    if ("0".equals(param[0])) {
                        if (info.getParam().length <= 1) {
                            Dbug.e(TAG, "param2 not exit");
                            return;
                        }
                        if (mAvPlayer != null) {
                            mAvPlayer.setOnRTStreamListener(onRTStreamListener);
                        }
                        if (info.getParam().length >= 6) {
                            if (mWFImageView != null) {
                                videoWidth = Integer.parseInt(info.getParam()[3]);
                                videoHeight = Integer.parseInt(info.getParam()[4]);
                                light = Integer.parseInt(info.getParam()[5]);
                            }
                        }
                        if (mSurfaceView != null && mSurfaceView.getVisibility() == View.INVISIBLE) {
                            Dbug.w(TAG, " mSurfaceView visible");
                            mSurfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (param.length >= 7) {
                        int fps = Integer.parseInt(info.getParam()[6]);
                        if (fps > 0) {
                            // For example, fps 25 gives 40000. The value is used as the frame
                            // interval of the next recording.
                            frameRate = 1000000 / fps;
                        }
                    }
                }
                break;
                case "0051": {
                    StateInfo info = (StateInfo) i.getSerializableExtra("openLiu");
                    String[] param = info.getParam();
                    // With isConnected already cleared by tryToStop, the next "3950" broadcast
                    // reopens the stream using the current mDefinition.
                    if ("0".equals(param[0])) {
                        mCommandHub.sendCommand("1", "3950", "Who_are_you?");
                    }
                }
                default:
                    break;
            }
        }
    };

    private void registerReceiver() {
        IntentFilter intto = new IntentFilter();
        intto.addAction("0050");
        intto.addAction("0051");
        intto.addAction("3950");
        intto.addAction("com.jieli.stream.player_init_ctp_socket_success");
        // This is Context's two-argument method; the no-argument overload above only builds the
        // filter.
        registerReceiver(mReceiver, intto);
    }

    //定时发送控制数据
    private void createCommand() {
        // Runs on the Timer's own thread, starting now and repeating every 45 ms until onDestroy
        // cancels it.
        mTimer_tcp = new Timer();
        mTimer_tcp.schedule(new TimerTask() {
            public void run() {
                if (UdpMessageTool.getInstance().isConnect) {
                    sendCommand();
                }
            }
        }, 0, 45);
    }

    private void sendCommand() {

        int fBRValue;
        int fRLLValue;
        int fRTTValue;
        int fRUDValue;

        // A coordinate exactly at the center sends the median. Otherwise the position is mapped to
        // 0..255, shifted by -128, scaled by mMaximum, added to the median and clamped. For
        // example, with a radius of 50, a travel of 200 and rightX 250: 255 - 128 = 127, times 0.3
        // gives 38, plus 128 gives 166.
        if (rightX == mViewWidth / 2) {
            fBRValue = hRightMedian;
        } else {
            fBRValue = (int) ((rightX - mRockerR) * 255 / mEffective) - 128;
            fBRValue = (int) (fBRValue * mMaximum) + hRightMedian;
            if (fBRValue <= 0) {
                fBRValue = 0;
            }
            if (fBRValue >= 255) {
                fBRValue = 255;
            }
        }
        if (rightY == mViewWidth / 2) {

            fRUDValue = vRightMedian;
        } else {
            // The screen Y axis grows downward, so the value is inverted: rightY 50, the top,
            // gives 255 - 128 = 127 before scaling, and upward movement therefore sends more than
            // the median.
            fRUDValue = (int) (255 - (rightY - mRockerR) * 255 / mEffective) - 128;
            fRUDValue = (int) (fRUDValue * mMaximum) + vRightMedian;
            if (fRUDValue <= 0) {
                fRUDValue = 0;
            }
            if (fRUDValue >= 255) {
                fRUDValue = 255;
            }
        }
        // Byte 3 is neither scaled by mMaximum nor clamped. leftY 50 gives 255, leftY 250 gives 0,
        // and the center gives 128.
        if (leftY == mViewWidth / 2) {
            fRTTValue = 128;
        } else {
            fRTTValue = (int) (255 - (leftY - mRockerR) * 255 / mEffective);
        }
        if (leftX == mViewWidth / 2) {
            fRLLValue = 128;
        } else {
            // Byte 4 is scaled around a fixed 128 and is not clamped; the trims do not affect it.
            fRLLValue = (int) (255 * (leftX - mRockerR) / mEffective) - 128;
            fRLLValue = (int) (fRLLValue * mMaximum) + 128;
        }
        // Bits run from bit 7 down to bit 0. For example, start checked with mode set gives
        // "00100010", which is 34 (0x22).
        int BITS = Integer.parseInt(mBitKeep7 + mBitRoll + mBitMode + mBitKeep4 + mBitCrash + mBitStop + mBitStart
                + mBitKeep0, 2);

        // Packet layout: a 0x66 header, four stick bytes, the flag byte, a check byte and a 0x99
        // trailer.
        mData[0] = (byte) 0x66;
        mData[1] = (byte) fBRValue;
        mData[2] = (byte) fRUDValue;
        mData[3] = (byte) fRTTValue;
        mData[4] = (byte) fRLLValue;
        mData[5] = (byte) BITS;

        // & binds tighter than ^, so this is the XOR of bytes 1 to 5. The byte cast keeps the low
        // eight bits, which equal the XOR of those five bytes.
        mData[6] = (byte) (mData[1] ^ mData[2] ^ mData[3] ^ mData[4] ^ mData[5] & 0x00ff);
        mData[7] = (byte) 0x99;

        UdpMessageTool.getInstance().send(mData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the gesture thread's loop and the tilt control's sensors.
        mDetection = false;
        // Unregistering here also covers the case where tilt control was still checked.
        mSensorManager.unregisterListener(this);
        if (mSurfaceView != null) {
            mSurfaceView.release();
        }
        // Stopping the stream and service command 2 happen only if a player was created. The
        // service started in onCreate is stopped in any case.
        if (mAvPlayer != null) {
            try {
                mAvPlayer.destroy();
                mAvPlayer = null;
            } catch (AVPlayerException e) {
                e.printStackTrace();
            }
            // The stop command and service command 2 follow the player's destroy attempt, even
            // when destroy throws.
            mCommandHub.sendCommand("1", "0051", "1");
            sendCommandToService(2);
        }
        stopService(new Intent(this, MyService.class));
        // The receiver, the UDP socket and the send timer are released after the stream, which
        // ends the periodic sends.
        unregisterReceiver(mReceiver);
        UdpMessageTool.getInstance().close();
        if (mTimer_tcp != null) {
            mTimer_tcp.cancel();
            mTimer_tcp = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Delivers an int command to MyService in the "service_command" extra. onCreate sends 1, and
     * onDestroy sends 2.
     */
    public void sendCommandToService(int command) {
        Intent intent = new Intent(getApplicationContext(), MyService.class);
        intent.putExtra("service_command", command);
        startService(intent);
    }

    /**
     * 拍照
     */
    private void startNoCardTaking() {
        String savePath = mPath;

        // File.mkdir creates only the last path segment. If the parent is missing too, the method
        // throws IllegalAccessError.
        File file = new File(savePath);
        if (!file.exists()) {
            if (!file.mkdir()) {
                throw new IllegalAccessError("Create " + savePath + " failure.");
            }
        }

        // Only marks the request. onVideo writes the next frame it receives under this timestamped
        // name and then clears noCardTaking.
        savePhotoPath = savePath;
        savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
        noCardTaking = true;
        Utility.playSound(this, R.raw.camera_click);
        flashScreen(0.8f);

    }

    /**
     * 拍照动画
     */
    private void flashScreen(float start_alpha) {
        // Fades the overlay from start_alpha to 0 over 600 ms, showing it when the fade starts and
        // hiding it when the fade ends.
        AlphaAnimation animation = new AlphaAnimation(start_alpha, 0.0f);
        animation.setDuration(600);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mScreenFlash.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mScreenFlash.setVisibility(View.GONE);
            }
        });
        mScreenFlash.startAnimation(animation);
    }

    /**
     * 录像
     */
    private void startNoCardRecording() {
        // Does nothing while the streamer is already recording. Without mounted external storage
        // it only shows a toast.
        if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
            Log.e("====", "startNoCardRecording: " + "..." + mAVIStreamer.isRecording());
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (mRecding_time.getVisibility() == View.GONE) {
                    mRecding_time.setVisibility(View.VISIBLE);
                }

                Log.e("====", "startNoCardRecording: " + "我进来了?");
                // The first tick runs immediately, so the label shows a count of 1 at once and
                // then advances every second on the UI thread.
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mRecTimeCnt++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String recordTime = TimeFormater.showRecordingTimeFormat(mRecTimeCnt);
                                Log.e("=====", "startNoCardRecording: " + recordTime);
                                mRecding_time.setText(recordTime);
                            }
                        });
                    }
                }, 0, 1000);

                Dbug.e(TAG, "startNoCardRecording startRecording=");
                mAVIStreamer.startRecording();
                // Set only after startRecording; from then on the stream callbacks feed the
                // streamer.
                noCardRecording = true;

                Utility.playSound(getApplicationContext(), R.raw.video);

            } else {
                Toast.makeText(this, "not found phone sdcard", Toast.LENGTH_SHORT).show();
            }
        } else {
            Dbug.i(TAG, "startNoCardRecording Already start recording=");
        }
    }

    private void stopNoCardRecording() {
        // When nothing is recording, this branch only logs; the counter, the timer and the label
        // are reset in both cases.
        if (mAVIStreamer != null && mAVIStreamer.isRecording()) {
            mAVIStreamer.stopRecording();
            noCardRecording = false;
            Utility.playSound(getApplicationContext(), R.raw.video);
        } else {
            Dbug.i(TAG, "stopNoCardRecording stop recording=");
        }

        mRecTimeCnt = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Posted with runOnUiThread, so this method may be called from any thread, including the
        // recorder's listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecding_time.setText("00:00:00");
                mRecding_time.setVisibility(View.GONE);
            }
        });
        // Whenever noCardRecording ends up false, the newest recording is marked so that its
        // thumbnail is taken from the next frame.
        if (!noCardRecording) {
            getVideoThumb();
        }
    }

    /**
     * stopRecording save thumb
     */
    private void getVideoThumb() {

        String savePath = mPath;
        File tempFiles = new File(savePath);
        File[] files = tempFiles.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".avi");
            }
        });
        List<File> fileList = Arrays.asList(files);
        // Names are sorted in descending string order, so the last name in that order is treated
        // as the newest recording.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file2.getName().compareTo(file1.getName());
            }
        });
        if (fileList.size() <= 0) {
            return;
        }
        // The thumbnail takes the recording's name with .avi replaced by .thm and goes in the same
        // directory. Like a photo, it is written from the next onVideo frame.
        String name = fileList.get(0).getName().replace(".avi", ".thm");

        savePhotoPath = fileList.get(0).getParent();
        Log.e(TAG, "getVideoThumb: getParent()" + savePhotoPath + ".." + name);
        savePhotoName = name;
        noCardTaking = true;

    }


    /**
     * Attached to the player only after a "0050" reply whose param 0 is "0".
     */
    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
        @Override
        public void onVideo(byte[] data, int w, int h) {
            // While recording, video frames go to the streamer with 2 as the first argument;
            // onAudio uses 1.
            if (noCardRecording) {
                if (mAVIStreamer != null) {
                    mAVIStreamer.addData(2, data, data.length);
                }
            }
            if (noCardTaking) {
                // The flag is cleared before the write, so a failed write is not retried on a
                // later frame.
                noCardTaking = false;
                if (!TextUtils.isEmpty(savePhotoPath) && !TextUtils.isEmpty(savePhotoName)) {
                    if (BufChangeHex.byte2File(data, savePhotoPath, savePhotoName)) {
                        Dbug.w(TAG, "save picture ok. photoName : " + savePhotoName);
                    }
                }
            }
            // Every frame reaches the display, after any recording or saving.
            mWFImageView.setStream(data, data.length);
        }

        @Override
        public void onAudio(byte[] data) {
            Dbug.w(TAG, "OnRTStreamListener : onAudio=" + data.length);
            if (noCardRecording) {
                if (mAVIStreamer != null) {
                    mAVIStreamer.addData(1, data, data.length);
                }
            }

        }

        @Override
        public void onPhoto(byte[] data) {
        }
    };

    /**
     * 配置录像参数
     */
    private void initAVIStreamer(int frameInterval, int width, int height, int duration) {
        String savePath = mPath;

        File file = new File(savePath);
        if (!file.exists()) {
            if (!file.mkdir()) {
                throw new IllegalAccessError("Create " + savePath + " failure.");
            }
        }
        if (null != mAVIStreamer) {
            // Audio is configured as 8000, 16, 1, and video with the given interval and size. Both
            // call sites pass DEFAULT_INTERVAL_TIME as the duration.
            mAVIStreamer.configureAudio(8000, 16, 1);
            mAVIStreamer.configureVideo(frameInterval, width, height);
            mAVIStreamer.setFilePath(savePath);
            mAVIStreamer.setDuration(duration);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Orientation events match neither branch and only reach setSensorListener. Cloning keeps
        // the stored readings apart from the event's array.
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            gravityValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magValues = event.values.clone();
        }
        // getRotationMatrix returns false while gravity is near zero, as it is before the first
        // gravity event. Until then no orientation is passed on.
        if (SensorManager.getRotationMatrix(r, null, gravityValues, magValues)) {
            // 获取方向
            SensorManager.getOrientation(r, values);
            mControlRight.setAccValues(values);
        }
        mControlRight.setSensorListener(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * 微调增加
     */
    private class IncreaseListener implements View.OnClickListener {
        private SeekBar seekBar;

        public IncreaseListener(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        /**
         * Raises the bar by 2, capped at 255 with a vibration, and plays the mid sound when it
         * lands exactly on 128. Starting from 128, clicks give 130, 132, and so on up to 254, and
         * then 255.
         */
        @Override
        public void onClick(View v) {
            Utility.playSound(getApplicationContext(), R.raw.ttrim);//播放声音
            int pProgress = seekBar.getProgress() + 2;
            if (pProgress >= ProgressMax) {
                pProgress = ProgressMax;
                startShack();
            }
            if (pProgress == 128) {
                Utility.playSound(getApplicationContext(), R.raw.midd);
            }
            // A VerticalSeekBar is updated through setProgressAndThumb instead of setProgress.
            if (seekBar instanceof VerticalSeekBar) {
                ((VerticalSeekBar) seekBar).setProgressAndThumb(pProgress);
            } else {
                seekBar.setProgress(pProgress);
            }
            if (pProgress == ProgressMax) {
                startShack();
            }
            // The clicked view's id, not the bar, decides which median changes.
            if (v.getId() == R.id.top_sb) {
                vRightMedian = pProgress;
            }
            if (v.getId() == R.id.right_sb) {
                hRightMedian = pProgress;
            }

            // The tag stores the progress minus 127; for example, 130 gives 3.
            seekBar.setTag(pProgress - 127);
        }
    }

    /**
     * 微调减少
     */
    private class DecreaseListener implements View.OnClickListener {
        private SeekBar seekBar;

        public DecreaseListener(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        /**
         * Mirrors IncreaseListener: lowers the bar by 2, floors it at 0 with a vibration, and lets
         * botton_sb and left_sb set the medians.
         */
        @Override
        public void onClick(View v) {
            Utility.playSound(getApplicationContext(), R.raw.ttrim);//播放声音

            int pProgress = seekBar.getProgress() - 2;
            if (pProgress <= 0) {
                pProgress = 0;
                startShack();
            }
            if (pProgress == 128) {
                Utility.playSound(getApplicationContext(), R.raw.midd);
            }
            if (seekBar instanceof VerticalSeekBar) {
                ((VerticalSeekBar) seekBar).setProgressAndThumb(pProgress);
            } else {
                seekBar.setProgress(pProgress);
            }
            if (pProgress == ProgressMax) {
                startShack();
            }
            if (v.getId() == R.id.botton_sb) {
                vRightMedian = pProgress;
            }
            if (v.getId() == R.id.left_sb) {
                hRightMedian = pProgress;
            }
            seekBar.setTag(pProgress - 127);
        }
    }

    /**
     * Upper bound for both bars and the trims, matching the 0..255 range of the packet bytes.
     */
    private int ProgressMax = 0xff;

    /**
     * 停止视频流
     */
    private void tryToStop() {
        // Clearing isConnected lets the next "3950" broadcast open the stream again.
        isConnected = false;
        // onDestroy sends the same "0051" command with "1" when a player exists.
        mCommandHub.sendCommand("1", "0051", "1");
    }

    /**
     * Frame interval for recordings. It stays 25 until a "0050" reply with fps replaces it with
     * 1000000 / fps.
     */
    private int frameRate = 25;

    private synchronized void startShack() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Waits 100 ms, then vibrates for 400 ms, once; -1 means no repeat.
        long[] pattern = {100, 400};
        vibrator.vibrate(pattern, -1);
    }
}
