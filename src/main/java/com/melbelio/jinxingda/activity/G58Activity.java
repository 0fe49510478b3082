/*
 * Shows a live video stream from a Wi-Fi device, overlays the telemetry it sends, and lets the
 * user record video or take pictures either locally or, when mHaveSDCard is set, by sending the
 * press to the device as a command. Device callbacks arrive through the IDataFromDevice methods,
 * which forward everything as messages to one Handler created on the main thread. That Handler
 * switches between the GL surface and the image view, connects to addresses found by a search,
 * decodes telemetry packets and passes command replies to handlerResult. A self-rescheduling reset
 * message reopens the TCP link every two seconds, but each telemetry packet postpones it, so it
 * only runs once packets stop. A connectivity receiver connects or disconnects the stream as Wi-Fi
 * to the device comes and goes, and onStop and onStart pause and resume this cycle.
 */
package com.melbelio.jinxingda.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.net.TcpMessageTool;
import com.melbelio.jinxingda.utils.BinaryUtils;
import com.melbelio.jinxingda.utils.Common;
import com.melbelio.jinxingda.utils.DialogUtils;
import com.melbelio.jinxingda.utils.MyPreferenceManager;
import com.melbelio.jinxingda.utils.NetUtils;
import com.melbelio.jinxingda.utils.Utility;
import com.melbelio.jinxingda.utils.WF_AVObj;
import com.melbelio.jinxingda.view.OritationView;
import com.melbelio.jinxingda.view.WFImageView;
import com.melbelio.jinxingda.view.WFRender;
import com.wifi.IDataFromDevice;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class G58Activity extends BaseActivity implements OnClickListener, IDataFromDevice{
	private byte lastStart;
	private byte lastStop;
	private byte lastPic;
	private byte lastVideo;
	private byte lastBig;
	private byte lastSmall;
	
	/**
	 * Set by the first OnStream call of any type, so the MJPEG-or-not choice is made only once per
	 * activity.
	 */
	private boolean m_bRecvDeviceData = false;
	private boolean m_bMJpegVideo = false;
	private View mLow_pressure;
	private ImageView mIv_back_air;
	private TextView mTest;
	private GLSurfaceView mWFSurfaceView;
	private WifiManager mWifiManager;
	private TextView mTv_save_pic;
	private TextView mTv_rec_time;
	private TextView mTv_moon_count;
	private TextView mTv_fly_time;
	private TextView mTv_battery;
	private ImageView mIv_battery;
	private TextView mTv_ver_distance;
	private TextView mTv_hor_distance;
	private WFRender myRender;
	private ImageView mIv_rec;
	private ImageView mIv_speed;
	private AlertDialog mDialog;
	private ImageView mIv_sd;
	/**
	 * Counts consecutive reset-loop runs that found m_fifoVideo empty; three in a row during a
	 * recording stop it.
	 */
	private int emptyFifoCount;
	private String mPath;
	private CheckBox mHideTop;
	private View mTopView;
	private boolean mIsRecording = false;
	/**
	 * Five little-endian shorts decoded from bytes 4–13 of each telemetry packet; indices 0, 2, 3
	 * and 4 feed the battery, horizontal distance, vertical distance and flight-time displays.
	 */
	private short[] mBuffer = new short[5];
	private OritationView mOritationView;
	private SecondTimer mSecondTimer;
	private final int WHAT_UPDATE_STREAM_INFO = 0x04000001;
	private final int WHAT_GET_AV_IP_MSG = 0x04000005;
	private final int WHAT_MJPEG_ARRIVED = 0x04000002;
	private final int WHAT_RESET_DISPLAY = 0x04000003;
	private final int MSG_HIDE_SAVE_PIC = 0x04000004;
	private SimpleDateFormat mSimpleDateFormat;
	/**
	 * Cleared or set when the horizontal distance crosses the 100 and 90 thresholds, and read when
	 * a 0x38 reply is rewritten.
	 */
	private boolean isUpVideo;
	/**
	 * Set by a successful 0x51 reply and cleared by a failed one; while true, record and picture
	 * presses only send a device command.
	 */
	private boolean mHaveSDCard;
	

	/**
	 * Integer length of the vector (x, y), truncated. The shorts are widened to int before
	 * multiplying, so 300*300 = 90000 does not wrap; (3, 4) gives 5 and (1, 1) gives 1.
	 */
	public static int getIns(short x, short y) {
		return (int) Math.sqrt((x * x) + (y * y));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g58_backup);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Every recording, thumbnail and picture name is this prefix followed by
		// Common.GetTimeStr() and an extension.
		mPath = MyPreferenceManager.getString("path", MyApplication.mPath);
		
		mWifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Formats a millisecond count as minutes and seconds; the GMT zone keeps the local offset
		// out, so 125000 shows as 02:05, and minutes wrap after an hour since only mm is used.
		mSimpleDateFormat = new SimpleDateFormat("mm:ss"); 
		mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00")); 
		initView();
		initAnimation();
		
		// The shared object gets this activity's Handler, stream listener and GL renderer before
		// the transport is set and a search starts; a search reply comes back through OnStream as
		// STREAM_SEARCH.
		m_objAV = WF_AVObj.getInstance();
		WF_AVObj.API_Init(mHandler);
		m_objAV.regStreamListener(this);
		m_objAV.API_Create(myRender);
		m_objAV.API_SetProperty("rtsp_transport", "udp");
		
		m_objAV.API_Search();
		
		// Lets Wi-Fi changes connect or drop the stream; it is unregistered in onDestroy.
		mWifiStateBroadcase = new WifiStateBroadcase();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mWifiStateBroadcase, intentFilter);
        
       
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // One second after startup, command 80 is sent through the same excute path as every other
        // device command.
        mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				m_objAV.excute(80, null);
			}
		}, 1000);
	}

	/**
	 * Pulse for the mLow_pressure warning: alpha runs from 0.3 to 0.8 over 500 ms and back,
	 * forever, until clearAnimation is called in the telemetry case or onDestroy.
	 */
	private void initAnimation() {
		mAlphaAnimation = new AlphaAnimation(0.3f, 0.8f);
		mAlphaAnimation.setDuration(500);
		mAlphaAnimation.setRepeatMode(Animation.REVERSE);
		mAlphaAnimation.setRepeatCount(Animation.INFINITE);
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_file).setOnClickListener(this);
		mIv_speed = (ImageView) findViewById(R.id.iv_speed);
		mHideTop = (CheckBox) findViewById(R.id.iv_arrow);
		mHideTop.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The top bar slides up by its own height when checked and back to 0 when
				// unchecked, over 300 ms; the height is read at each toggle.
				int height = mTopView.getHeight();
				if(isChecked){
					ObjectAnimator.ofFloat(mTopView, "translationY", 0, -height).setDuration(300).start();
				}else{
					ObjectAnimator.ofFloat(mTopView, "translationY", -height,0).setDuration(300).start();
				}
			}
		});
		mTest = (TextView) findViewById(R.id.test);
		mTv_save_pic = (TextView) findViewById(R.id.tv_save_pic);
		mTv_rec_time = (TextView) findViewById(R.id.tv_rec_time);
		mTv_moon_count = (TextView) findViewById(R.id.tv_moon_count);
		mTv_fly_time = (TextView) findViewById(R.id.tv_fly_time);
		mTv_battery = (TextView) findViewById(R.id.tv_battery);
		mIv_battery = (ImageView) findViewById(R.id.iv_battery);
		mTv_ver_distance = (TextView) findViewById(R.id.tv_ver_distance);
		mTv_hor_distance = (TextView) findViewById(R.id.tv_hor_distance);
		mOritationView = (OritationView) findViewById(R.id.my_oritation);
		mWFSurfaceView = (GLSurfaceView) findViewById(R.id.WfSurfaceView);
		mWFSurfaceView.setVisibility(View.VISIBLE);
		// Both the GL surface and the image view are in the layout; the Handler shows one and
		// hides the other depending on the stream type.
		myRender = new WFRender(mWFSurfaceView);
		mWFSurfaceView.setRenderer(myRender);
		mWFImageView = (WFImageView) findViewById(R.id.WfImageView);
		mWFImageView.setScaleType(ScaleType.FIT_XY);
		mLow_pressure = findViewById(R.id.iv_low_pressure);
		mIv_back_air = (ImageView) findViewById(R.id.iv_back_air);
		mIv_rec = (ImageView) findViewById(R.id.iv_rec);
		mIv_rec.setOnClickListener(this);
		findViewById(R.id.iv_pic).setOnClickListener(this);
		mIv_sd = (ImageView) findViewById(R.id.iv_no_sdcard);
		mTopView = findViewById(R.id.top_view);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the two-second reset loop at once; clearing mIsPaused lets handlerResult act on
		// replies again.
		mHandler.sendEmptyMessage(WHAT_RESET_DISPLAY);
		mIsPaused = false;

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing all messages also stops the WHAT_RESET_DISPLAY loop, which onStart restarts. A
		// pending MSG_HIDE_SAVE_PIC and the record button's re-enable are dropped as well, so both
		// are done here directly.
		mHandler.removeCallbacksAndMessages(null);
		mTv_save_pic.setVisibility(View.GONE);
		mIv_rec.setEnabled(true);
		TcpMessageTool.getInstance().close();
		// While paused, handlerResult drops every command reply until onStart clears the flag.
		mIsPaused = true;
		if (mIsRecording) {
			stopRecord();
		}
	}
	

	@Override
	protected void onDestroy() {
		// Teardown stops the pulse, stops Wi-Fi updates and releases the renderer's shaders, then
		// detaches the view and listener before stopping recording, disconnecting, destroying the
		// object and uninitialising WF_AVObj.
		mLow_pressure.clearAnimation();
		unregisterReceiver(mWifiStateBroadcase);
		if (myRender != null)
			myRender.destroyShaders();
		mWFImageView.unregAVObj(m_objAV);
		m_objAV.unregStreamListener(this);
		m_objAV.API_RecordStop();
		m_objAV.API_Disconnect();
		m_objAV.API_Destroy();
		WF_AVObj.API_Uninit();

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_file:
			// While a local recording runs, opening the file browser is refused and the
			// stop_record hint shows for one second; the back button and onBackPressed use the
			// same guard.
			if (mIsRecording) {
				mTv_save_pic.setText(getString(R.string.stop_record));
				mTv_save_pic.setVisibility(View.VISIBLE);
				mHandler.removeMessages(MSG_HIDE_SAVE_PIC);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_SAVE_PIC, 1000);
				return;
			}
			startActivity(new Intent(this, BrowseSelActivity.class));
			break;
		case R.id.iv_rec:
			// Presses count only while video plays. With mHaveSDCard set, command 0x1D is sent and
			// nothing starts locally; otherwise the press toggles the local recording.
			if(m_objAV.API_IsVideoPlaying()){
				if(mHaveSDCard){
					m_objAV.excute(0x1D, null);
					return;
				}
				if (mIsRecording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
			break;
		case R.id.iv_pic:
			// Same routing as the record button: command 0xD2 with mHaveSDCard set, otherwise a
			// local snapshot.
			if(m_objAV.API_IsVideoPlaying()){
				if(mHaveSDCard){
					m_objAV.excute(0xD2, null);
					return;
				}
				savePicture();
			}
			break;
		case R.id.iv_back:
			if (mIsRecording) {
				mTv_save_pic.setText(getString(R.string.stop_record));
				mTv_save_pic.setVisibility(View.VISIBLE);
				mHandler.removeMessages(MSG_HIDE_SAVE_PIC);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_SAVE_PIC, 1000);
				return;
			}
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// A running local recording blocks leaving, exactly as the on-screen back button does.
		if (mIsRecording) {
			mTv_save_pic.setText(getString(R.string.stop_record));
			mTv_save_pic.setVisibility(View.VISIBLE);
			mHandler.removeMessages(MSG_HIDE_SAVE_PIC);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_SAVE_PIC, 1000);
			return;
		}
		super.onBackPressed();
	}

	private void startRecord() {
		mIsRecording = true;
		// The button is disabled for one second so a quick second tap cannot stop the recording
		// just started.
		mIv_rec.setEnabled(false);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mIv_rec.setEnabled(true);
			}
		}, 1000);
		// Video and thumbnail share one time-based base name, ending in .mp4 and .thm.
		String path = mPath + Common.GetTimeStr();
		m_objAV.API_RecordStart(path + ".mp4");
		m_objAV.API_Snapshot(path + ".thm");
		// The timer is created once and reused; stopRecord cancels and resets it, so each
		// recording counts from 00:00.
		if (mSecondTimer == null) {
			mSecondTimer = new SecondTimer(0);
		}
		mSecondTimer.start();
		Utility.playSound(getApplicationContext(), R.raw.video);
	}

	private void stopRecord() {
		// Expects mSecondTimer to exist; mIsRecording only becomes true through startRecord, and
		// every caller checks or sets that flag first.
		mIsRecording = false;
		m_objAV.API_RecordStop();
		mSecondTimer.cancel();
		mSecondTimer.reset();
		mTv_save_pic.setText(getString(R.string.video_saved));
		mTv_save_pic.setVisibility(View.VISIBLE);
		mHandler.removeMessages(MSG_HIDE_SAVE_PIC);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_SAVE_PIC, 1000);
		Utility.playSound(getApplicationContext(), R.raw.video);
	}

	private void savePicture() {
		Utility.playSound(getApplicationContext(), R.raw.camera_click);
		// The snapshot is requested and the media scanner is told about the path right away; the
		// notice then shows for one second.
		String picture = mPath + Common.GetTimeStr() + ".jpg";
		m_objAV.API_Snapshot(picture);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(picture);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		// The scan request names the new file.
		sendBroadcast(mediaScanIntent);
		mTv_save_pic.setText(getString(R.string.pic_saved));
		mTv_save_pic.setVisibility(View.VISIBLE);
		mHandler.removeMessages(MSG_HIDE_SAVE_PIC);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_SAVE_PIC, 1000);
	}

	private boolean isFirstReceiveData = true;

	/**
	 * Any stream-info callback brings the GL surface back in place of the image view.
	 */
	public void OnStreamInfo(int what, int extra) {
		mHandler.sendEmptyMessage(WHAT_UPDATE_STREAM_INFO);
	}

	/**
	 * Device messages are re-posted with their own what and the payload as obj, so the Handler's
	 * switch decides; the telemetry case and MSG_COMMAND_RESULT are handled there.
	 */
	public void OnMsg(int what, byte[] data, int extra) {
		Message message = new Message();
		message.what = what;
		message.obj = data;
		mHandler.sendMessage(message);
	}

	public void OnStream(int type, byte[] data, int data_size) {
		// Only the first packet decides the display: MJPEG switches to the image view through
		// WHAT_MJPEG_ARRIVED, and any other type keeps the GL surface.
		if (m_bRecvDeviceData == false) {
			m_bRecvDeviceData = true;
			if (type == WF_AVObj.STREAM_MJPEG)
			{
				m_bMJpegVideo = true;
				Message message = mHandler.obtainMessage();
				message.what = WHAT_MJPEG_ARRIVED;
				mHandler.sendMessage(message);
			} else {
				m_bMJpegVideo = false;
			}
		}

		if (type == WF_AVObj.STREAM_SEARCH && data != null && data.length >= data_size) {
			int nPort = ((data[9] & 0xff) << 8) | (data[8] & 0xff);
			String url = String.format("http://%d.%d.%d.%d:%d",
					data[4] & 0xff, data[5] & 0xff,
					data[6] & 0xff, data[7] & 0xff,
					nPort);
			Message message = mHandler.obtainMessage();
			message.what = WHAT_GET_AV_IP_MSG;
			message.obj = url;
			mHandler.sendMessage(message);
		}
	}


	
	private boolean isStartReversal = true;
	private float mBattary = 8;
	private short mLastHorDistance;
	private short totalDistance;
	private float mLastBattaryVoltage;
	private WF_AVObj m_objAV;
	private WFImageView mWFImageView;
	/**
	 * Joins a high and a low byte into a signed short: (0x01, 0x2C) gives 300 and (0xFF, 0xFF)
	 * gives -1.
	 */
	private short bytes2short(byte b2, byte b1) {
        return (short) (((b2 & 0xff) << 8) | (b1 & 0xff));
    }
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Every two seconds this reopens the TCP link, and if m_fifoVideo stays empty for
			// three runs during a recording, it stops the recording and asks the user to
			// reconnect. Telemetry packets push the message back, so it fires only after two
			// seconds without one.
			case WHAT_RESET_DISPLAY:
				TcpMessageTool.getInstance().close();
				TcpMessageTool.getInstance().init(mHandler);
				mHandler.sendEmptyMessageDelayed(WHAT_RESET_DISPLAY, 2000);
				mTest.setVisibility(View.GONE);
				if(m_objAV.m_fifoVideo.getNum() == 0 ){
					emptyFifoCount ++;
					if(mIsRecording && emptyFifoCount >= 3){
						stopRecord();
						if(mDialog != null && mDialog.isShowing())
							mDialog.dismiss();
						mDialog = DialogUtils.showAlert(G58Activity.this,
								getString(R.string.tips),
								getString(R.string.reconnect),
								getString(R.string.dialog_ok), null, null, null);
					}
				}else{
					emptyFifoCount = 0;
				}
				break;
			case WHAT_UPDATE_STREAM_INFO:
				mWFImageView.setVisibility(View.GONE);
				mWFSurfaceView.setVisibility(View.VISIBLE);
				break;
			case WHAT_MJPEG_ARRIVED:
				mWFImageView.setVisibility(View.VISIBLE);
				mWFSurfaceView.setVisibility(View.GONE);
				mWFImageView.regAVObj(m_objAV);
				break;
			// Always shows the image view and drops any current connection before connecting to
			// the address the search found.
			case WHAT_GET_AV_IP_MSG:

				mWFImageView.setVisibility(View.VISIBLE);
				mWFSurfaceView.setVisibility(View.GONE);
				mWFImageView.regAVObj(m_objAV);
				m_objAV.API_Disconnect();
				String url = (String) msg.obj;
				m_objAV.API_Connect(url);
				break;
			// telemetry packet from the aircraft
			case 144179:
				// The packet is read up to index 13: data[2] is shown in mTv_moon_count, data[3]
				// holds flag bits, and bytes 4–13 give five shorts.
				byte[] data = (byte[]) msg.obj;
				mBuffer[0] = bytes2short(data[5], data[4]);
				mBuffer[1] = bytes2short(data[7], data[6]);
				mBuffer[2] = bytes2short(data[9], data[8]);
				mBuffer[3] = bytes2short(data[11], data[10]);
				mBuffer[4] = bytes2short(data[13], data[12]);
				
				mBattary = mBuffer[0];
				mTv_battery.setText(mBuffer[0] + "%");
				// The icon changes only when the value moves by more than 1 from the last one
				// used; 60 selects battary_3 and a later 61 keeps it. mLastBattaryVoltage starts
				// at 0, so the first packet sets the icon unless its value lies between -1 and 1.
				if(Math.abs(mBattary - mLastBattaryVoltage)>1){
					mLastBattaryVoltage = mBattary;
					if(mBattary >= 100)
						mIv_battery.setImageResource(R.drawable.battary_1);
					else 
						if(mBattary > 75)
							mIv_battery.setImageResource(R.drawable.battary_2);
						else
							if(mBattary > 50)
								mIv_battery.setImageResource(R.drawable.battary_3);
							else if (mBattary > 25){
								mIv_battery.setImageResource(R.drawable.battary_4);
							}else{
								mIv_battery.setImageResource(R.drawable.battary_5);
							}
				}
				mTv_moon_count.setText(String.valueOf(data[2]));
				mTv_ver_distance.setText(String.valueOf(mBuffer[3])+"m");
				// Below 50 the raw value is shown; from 50 up it becomes floor(0.0075·d² + 31.25),
				// which meets the raw value at 50 (18.75 + 31.25) and gives 106 at 100.
				if(mBuffer[2]<50){
					mTv_hor_distance.setText(String.valueOf(mBuffer[2])+"m");
				}else{
					int i = (int) Math.floor(0.0075 * mBuffer[2] * mBuffer[2] + 31.25);
					mTv_hor_distance.setText(String.valueOf(i)+"m");
				}
				// mBuffer[4] is a count of seconds, so 125 shows as 02:05.
				mTv_fly_time.setText(mSimpleDateFormat.format(mBuffer[4] * 1000));
				// These thresholds form a hysteresis. Going up through 100 sends 0x37 and clears
				// isUpVideo, and dropping below 90 after that (once the device's answer has saved
				// mStream) sends it again and sets isUpVideo, so a distance hovering near one
				// threshold does not resend. mLastHorDistance starts at 0, so a first packet at 100
				// or more also sends.
				if (mBuffer[2] >= 100 && mLastHorDistance <100) { 
					m_objAV.excute(0x37, new byte[] { 1,0,0,0,0,0,0,0 });
					isUpVideo = false;
				} else if (mBuffer[2] < 90 && mLastHorDistance >= 90 && MyApplication.mStream != null) {
					m_objAV.excute(0x37, new byte[] { 1,0,0,0,0,0,0,0 });
					isUpVideo = true;
				}
				mLastHorDistance = mBuffer[2];
				// The first packet only stores bits 0 and 1 into lastPic and lastVideo; bit 5,
				// which starts or stops the warning pulse, is acted on from the second packet on.
				if(isFirstReceiveData){
					isFirstReceiveData = false;
					lastPic = (byte) (data[3] & 1);
					lastVideo = (byte) (data[3]>>1 &1);
				}else{
					byte memory_warn = (byte) (data[3]>>5 &1);
					if(memory_warn == 1){
						if(mLow_pressure.getVisibility() != View.VISIBLE){
							mLow_pressure.startAnimation(mAlphaAnimation );
							mLow_pressure.setVisibility(View.VISIBLE);
						}
					}else{
						if(mLow_pressure.getVisibility() == View.VISIBLE){
							mLow_pressure.clearAnimation();
							mLow_pressure.setVisibility(View.GONE);
						}
					}
				}
				
				// Bits 2 and 3 pick the icon: 0 and 0 give speed_30, 0 and 1 give speed_60, and
				// any value with bit 2 set gives speed_100.
				byte big = (byte) (data[3] >> 2 & 1);
				byte small = (byte) (data[3] >> 3 & 1);
				lastBig = big;
				lastSmall = small;
				if (lastBig == 0 && lastSmall == 0) {
					mIv_speed.setImageResource(R.drawable.speed_30);
				} else if (lastBig == 0 && lastSmall == 1) {
					mIv_speed.setImageResource(R.drawable.speed_60);
				} else {
					mIv_speed.setImageResource(R.drawable.speed_100);
				}
				// Pushing the reset message back two seconds on every packet keeps the TCP reset
				// idle while telemetry flows.
				mHandler.removeMessages(WHAT_RESET_DISPLAY);
				mHandler.sendEmptyMessageDelayed(WHAT_RESET_DISPLAY, 2000);
				break;
			// result of a command sent to the device
			case WF_AVObj.MSG_COMMAND_RESULT:
				@SuppressWarnings("unchecked")
				Pair<Integer, byte[]> pair = (Pair<Integer, byte[]>) msg.obj;
				handlerResult(pair);
				break;
			case MSG_HIDE_SAVE_PIC:
				mTv_save_pic.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	private boolean mIsPaused = false;
	private int mCount;
	private WifiStateBroadcase mWifiStateBroadcase;
	private AlphaAnimation mAlphaAnimation;
	
	private class WifiStateBroadcase extends BroadcastReceiver {
		 /**
		  * The first matching Wi-Fi connection connects silently, and each later one also shows
		  * the reconnect dialog.
		  */
		 private boolean isFirstConnect = true;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    NetworkInfo.State state = info.getState();
                    if (NetworkInfo.State.CONNECTED == state
                            && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        	// The device is recognised by comparing the current Wi-Fi network's
                        	// DHCP server address with MyApplication.mDeviceIP.
                        	int ipAddress = mWifiManager.getDhcpInfo().serverAddress;
                            String ipformat = NetUtils.long2ip(ipAddress);
                        	if(ipformat.equals(MyApplication.mDeviceIP)){
                        		m_objAV.API_Connect(MyApplication.connectPathSF);
                        		if(isFirstConnect){
                        			isFirstConnect = false;
                        			return;
                        		}
                        		// Each alert call here dismisses the previous mDialog first, so at
                        		// most one of these alerts is showing.
                        		if(mDialog != null && mDialog.isShowing())
            						mDialog.dismiss();
            					mDialog = DialogUtils.showAlert(G58Activity.this,
            							getString(R.string.tips),
            							getString(R.string.reconnect),
            							getString(R.string.dialog_ok), null, null, null);
                        	}
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    	// Any Wi-Fi state other than connected and available stops recording,
                    	// disconnects and warns. Other networks, connected or not, do nothing.
                    	if(mIsRecording)
                    		stopRecord();
                    	m_objAV.API_Disconnect();
                    	TcpMessageTool.getInstance().close();
        				if(mDialog != null && mDialog.isShowing())
        					mDialog.dismiss();
        				mDialog = DialogUtils.showAlert(G58Activity.this,
        						getString(R.string.tips),
        						getString(R.string.wifi_disconnect),
        						getString(R.string.dialog_ok), null, null, null);
                    }
                }
            }
        }
    }

	/**
	 * Counts recording seconds on a 500 ms tick with a Long.MAX_VALUE duration. Each pair of ticks
	 * blinks the record icon once and advances time once, so from 0 the first tick shows 00:00 and
	 * the third shows 00:01.
	 */
	private class SecondTimer extends CountDownTimer {
		int time;

		private final SimpleDateFormat mSimpleDateFormat;

		public SecondTimer(int seconds) {
			super(Long.MAX_VALUE, 500);
			time = seconds;
			mSimpleDateFormat = new SimpleDateFormat("mm:ss");
			mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (mIv_rec.isSelected()) {
				mIv_rec.setSelected(false);
			} else {
				mIv_rec.setSelected(true);
				mTv_rec_time.setText(mSimpleDateFormat.format(time * 1000));
				time++;
			}
		}

		/**
		 * Called by stopRecord after cancel, so the next start() counts from zero with the icon
		 * unselected.
		 */
		public void reset() {
			mIv_rec.setSelected(false);
			time = 0;
			mTv_rec_time.setText("00:00");
		}

	}

	private void handlerResult(Pair<Integer, byte[]> pair) {
		// A reply counts as successful only when b[0] is 1; any other value takes the failure
		// path.
		if(mIsPaused) return;
		byte[] b = pair.second;
		boolean isSuccessful = b[0] == 1;
		if(!isSuccessful){
			// A failed reply read as a whole int equal to -6007 shows the insufficient-memory
			// toast; a failed 0x51 reply clears mHaveSDCard and shows no_sdcard1.
			if(BinaryUtils.bytes2int(b) == -6007){
				Toast.makeText(G58Activity.this, getString(R.string.insufficient_memory), Toast.LENGTH_SHORT).show();
			}
			if(pair.first == 0x51){
				mHaveSDCard = false;
				mIv_sd.setImageResource(R.drawable.no_sdcard1);
			}
			return;
		}
		switch (pair.first) {
		case 0xff:
			Log.d("devuser", "获得设备类型成功");
			break;
		case 0x2:
			Log.d("devuser", "播放视频成功");
			break;
		case 0x20:
			Log.d("devuser", "停止录像:");
			// Replies 0x20 and 0x1c drive the local recording: 0x20 stops a running one, and 0x1c
			// starts one, or stops it if one is running.
			if(mIsRecording){
				mIsRecording = false;
				stopRecord();
			}
			break;
		case 0x1c:
			Log.d("devuser", "开始录像:");
			if(!mIsRecording){
				mIsRecording = true;
				startRecord();
			}else{
				mIsRecording = false;
				stopRecord();
			}
			break;
		case 0x1e:
			// Byte 4 of a 0x1e reply picks the follow-up command: 1 sends 0x1f, and anything else
			// sends 0x1b.
			if(b[4] == 1){
				m_objAV.excute(0x1f, null);
			}else{
				m_objAV.excute(0x1b, null);
			}
			break;
		case 0x51:
			mHaveSDCard = true;
			byte[] memory = new byte[4];
			// Bytes 12–15 are read as an int; below 100*1024 (102400) the amount is shown through
			// BinaryUtils.getStorage.
			System.arraycopy(b, 12, memory, 0, 4);
			int blockCount = BinaryUtils.bytes2int(memory);
			if(blockCount < 100 * 1024){
				Toast.makeText(G58Activity.this, getString(R.string.available_memory) + BinaryUtils.getStorage(blockCount), Toast.LENGTH_SHORT).show();
			}
			mIv_sd.setImageResource(R.drawable.no_sdcard2);
			break;
		case 0x2c:
			Log.d("devuser", "设置时间成功");
			break;
		case 0xd3:
			savePicture();
			break;
		case 0xC9:
			Log.d("devuser", "获取文件列表成功，返回数据长度:"+b.length);
			break;
		case 0x38:
			byte[] data = pair.second;

			// The payload after the 4-byte header is copied into 24 bytes, so this expects a reply
			// of at most 28 bytes.
			byte[] ss = new byte[24];
			System.arraycopy(data, 4, ss, 0, data.length - 4);
			// Bytes 4–7 of the copy are replaced. With isUpVideo set, the saved
			// MyApplication.mStream values go back. Otherwise the reply's own values are saved
			// once, only while mStream is null, and 0, 2, 0, 0 is written instead; that saved
			// value is what the telemetry case's below-90 branch checks for. The result is sent as
			// 0x39.
			if(isUpVideo){
				ss[4] = MyApplication.mStream[0];
				ss[5] = MyApplication.mStream[1];
				ss[6] = MyApplication.mStream[2];
				ss[7] = MyApplication.mStream[3];
			}else{
				if(MyApplication.mStream == null){
					MyApplication.mStream = new byte[4];
					System.arraycopy(ss, 4, MyApplication.mStream, 0, 4);
				}
				ss[4] = 0;
				ss[5] = 2;
				ss[6] = 0;
				ss[7] = 0;
			}
			m_objAV.excute(0x39, ss);
			break;
		}

	}
}
