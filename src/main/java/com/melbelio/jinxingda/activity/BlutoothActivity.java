/*
 * Shows live flight telemetry from BLE data frames delivered as broadcasts. A receiver checks each
 * frame's length byte and one-byte checksum, then passes it to a Handler. The Handler decodes
 * little-endian 16-bit fields and updates the battery, satellite, distance, flight-time, heading
 * and return-indicator views. State kept between frames decides when the battery icon and
 * low-voltage warning change and where the return icon sits: the last voltage, the previous status
 * bits and the distance at which a reversal began. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.melbelio.jinxingda.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.utils.DensityUtils;
import com.melbelio.jinxingda.view.OritationView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class BlutoothActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mIv_pic;
    private ImageView mIv_rec;
    private TextView mTv_rec_time;
    private TextView mTv_moon_count;
    private TextView mTv_fly_time;
    private ImageView mIv_speed;
    private TextView mTv_battery;
    private ImageView mIv_battery;
    private TextView mTv_ver_distance;
    private TextView mTv_hor_distance;
    private OritationView mOritationView;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * A byte, so the running checksum wraps modulo 256 the same way a one-byte checksum in the
     * frame does.
     */
    private byte mSum;
    private BleReceiveBroadcast mReceiver;
    private TextView mTest;
    /**
     * Decoded frame fields by index: 0 voltage in hundredths of a volt, 1 heading, 2 horizontal
     * distance, 3 vertical distance, 4 flight time in seconds.
     */
    private short[] mBuffer = new short[5];
    private View mLow_pressure;
    private AlphaAnimation mAlphaAnimation;
    /**
     * Starts at 0, so the first decoded frame always passes the 0.1 V change check and sets the
     * battery icon.
     */
    private float mLastBattaryVoltage;
    private ImageView mIv_back_air;
    /**
     * While true, the next frame only records the status bits; transition handling starts with the
     * frame after it.
     */
    private boolean isFirstReceiveData = true;
    private byte lastPic;
    private byte lastVideo;
    /**
     * Bit 7 of status byte 17. Besides driving its own transitions, it stops a voltage rise above
     * 7.4 V from hiding the warning while it is 1.
     */
    private byte lastLowVo;
    /**
     * Horizontal distance captured when a reversal starts; it is the 100% reference for the return
     * icon's position.
     */
    private short totalDistance;
    /**
     * True while no reversal is in progress; it makes the start and the end of a reversal each act
     * only once.
     */
    private boolean isStartReversal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blutooth);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // With the GMT zone, a count of milliseconds formats as elapsed minutes and seconds with
        // no local offset added.
        mSimpleDateFormat = new SimpleDateFormat("mm:ss");
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        initView();
        initAnimation();
        mReceiver = new BleReceiveBroadcast();
        // The same action string is checked again in onReceive before the extra is read.
        registerReceiver(mReceiver, new IntentFilter("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"));
    }

    private void initAnimation() {
        // Fades between alpha 0.8 and 0.3, reversing each second without end; it is started and
        // cleared with the low-voltage warning view.
        mAlphaAnimation = new AlphaAnimation(0.8f, 0.3f);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setDuration(1000);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void initView() {
        View backBtn = findViewById(R.id.iv_back);
        backBtn.setOnClickListener(this);

        mTest = (TextView) findViewById(R.id.test);
        mIv_pic = (ImageView) findViewById(R.id.iv_pic);
        mIv_rec = (ImageView) findViewById(R.id.iv_rec);
        mTv_rec_time = (TextView) findViewById(R.id.tv_rec_time);
        mTv_moon_count = (TextView) findViewById(R.id.tv_moon_count);
        mTv_fly_time = (TextView) findViewById(R.id.tv_fly_time);
        mIv_speed = (ImageView) findViewById(R.id.iv_speed);
        mTv_battery = (TextView) findViewById(R.id.tv_battery);
        mIv_battery = (ImageView) findViewById(R.id.iv_battery);
        mTv_ver_distance = (TextView) findViewById(R.id.tv_ver_distance);
        mTv_hor_distance = (TextView) findViewById(R.id.tv_hor_distance);
        mOritationView = (OritationView) findViewById(R.id.my_oritation);
        mLow_pressure = findViewById(R.id.iv_low_pressure);
        mIv_back_air = (ImageView) findViewById(R.id.iv_back_air);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private class BleReceiveBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                // More than 18 bytes guarantees index 18 (the checksum) exists, and byte 1 must
                // equal the whole frame length, or the frame is dropped silently.
                if (data != null && data.length > 18 && data.length == data[1]) {
                    mSum = 0;
                    // Sums every byte except the last two, in byte arithmetic: for example, a true
                    // sum of 300 wraps to 44, which must equal data[18].
                    for (int i = 0; i < data.length - 2; i++) {
                        mSum += data[i];
                    }
                    if (mSum == data[18]) {
                        // The message code is only matched against the same constant in
                        // handleMessage; the validated array travels as msg.obj.
                        handler.obtainMessage(144179, data).sendToTarget();
                    }
                }
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 144179) {
                byte[] bs = (byte[]) msg.obj;
                // Each pair is little-endian, with the lower index as the low byte: bs[3]=0x0C and
                // bs[4]=0x03 give 0x030C = 780, which is 7.80 V.
                mBuffer[0] = bytes2short(bs[4], bs[3]);
                mBuffer[1] = bytes2short(bs[6], bs[5]);
                mBuffer[2] = bytes2short(bs[8], bs[7]);
                mBuffer[3] = bytes2short(bs[10], bs[9]);
                mBuffer[4] = bytes2short(bs[12], bs[11]);
                float batteryVoltage = mBuffer[0] / 100f;
                // Linear scale from 7.2 V (0%) to 8.4 V (100%). For 7.8 V: 1 - 0.6/1.2 = 0.5,
                // shown as "50%". The text updates every frame, unlike the icon.
                float percent = 1 - (8.4f - batteryVoltage) / 1.2f;
                mTv_battery.setText((int) (percent * 100) + "%");
                if (Math.abs(batteryVoltage - mLastBattaryVoltage) > 0.1) { //放置读取电池信息频繁
                    mLastBattaryVoltage = batteryVoltage;
                    // Above 7.4 V the warning goes, unless the drone's own flag (bit 7) holds it.
                    if (batteryVoltage > 7.4 && lastLowVo == 0) {
                        mLow_pressure.clearAnimation();
                        mLow_pressure.setVisibility(View.GONE);
                    }
                    // Steps of 0.2 V pick icons 1 to 4. At or below 7.4 V, the warning starts
                    // blinking and the empty icon is shown, regardless of bit 7.
                    if (batteryVoltage > 8.0) {
                        mIv_battery.setImageResource(R.drawable.battary_1);
                    } else if (batteryVoltage > 7.8) {
                        mIv_battery.setImageResource(R.drawable.battary_2);
                    } else if (batteryVoltage > 7.6) {
                        mIv_battery.setImageResource(R.drawable.battary_3);
                    } else if (batteryVoltage > 7.4) {
                        mIv_battery.setImageResource(R.drawable.battary_4);
                    } else {
                        mLow_pressure.setVisibility(View.VISIBLE);
                        mLow_pressure.startAnimation(mAlphaAnimation);
                        mIv_battery.setImageResource(R.drawable.battary_5);
                    }
                }

                mTv_moon_count.setText(String.valueOf(bs[2]));
                mTv_hor_distance.setText(String.valueOf(mBuffer[2]));
                mTv_ver_distance.setText(String.valueOf(mBuffer[3]));
                mTv_fly_time.setText(mSimpleDateFormat.format(mBuffer[4] * 1000));
                // Integer division truncates toward zero, so a raw 455 gives 45 and falls into
                // sector 1. The sectors are 45 units wide and centred on 0, 45, 90, 135 and 180.
                int oritation = mBuffer[1] / 10;
                if (oritation >= 0) {
                    if (oritation < 22) {
                        mOritationView.setOritation(0);
                    } else if (oritation < 67) {
                        mOritationView.setOritation(1);
                    } else if (oritation < 112) {
                        mOritationView.setOritation(2);
                    } else if (oritation < 157) {
                        mOritationView.setOritation(3);
                    } else {
                        mOritationView.setOritation(4);
                    }
                } else {
                    // The negative side mirrors the positive one: -45 gives sector 7, -90 gives 6,
                    // -135 gives 5. Both ends beyond ±157 meet at sector 4.
                    if (oritation > -22) {
                        mOritationView.setOritation(0);
                    } else if (oritation > -67) {
                        mOritationView.setOritation(7);
                    } else if (oritation > -112) {
                        mOritationView.setOritation(6);
                    } else if (oritation > -157) {
                        mOritationView.setOritation(5);
                    } else {
                        mOritationView.setOritation(4);
                    }
                }
                // Seeding the last-seen bits from the first frame keeps a warning flag already set
                // at connection from counting as a transition.
                if (isFirstReceiveData) {
                    isFirstReceiveData = false;
                    lastPic = (byte) (bs[17] & 1);
                    lastVideo = (byte) ((bs[17] >> 1) & 1);
                    lastLowVo = (byte) ((bs[17] >> 7) & 1);

                } else {
                    byte newPic = (byte) (bs[17] & 1);
                    if (newPic != lastPic) {
                        lastPic = newPic;
                    }
                    byte newVideo = (byte) ((bs[17] >> 1) & 1);
                    if (newVideo != lastVideo) {
                        lastVideo = newVideo;
                    }
                    // Bit 5 of the status byte marks that a reversal is in progress.
                    byte newReverse = (byte) ((bs[17] >> 5) & 1);

                        if (newReverse == 1) {
                            if(isStartReversal){
                                //发生反转的第一次，保存当前距离作为总的反转距离
                                isStartReversal=false;
                                // The distance on the first reversal frame becomes the reference,
                                // so the ratio starts at 1 and the margin at 5 dp.
                                totalDistance = mBuffer[2];
                            }
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIv_back_air.getLayoutParams();
                            // A reversal that starts at distance 0 keeps the starting margin.
                            float ratio = totalDistance == 0 ? 1 : (float) mBuffer[2] / totalDistance;
                            // The right margin grows from 5 dp to 95 dp as distance falls toward
                            // zero: a total of 200 with 50 now gives ratio 0.25 and 5 + 0.75 × 90
                            // = 72.5 dp.
                            params.setMargins(0,0, DensityUtils.dp2px(MyApplication.getInstance(),5+(1-ratio)*90),0);
                            mIv_back_air.setLayoutParams(params);
                        } else {
                            // Runs only on the first frame after bit 5 clears. It returns the icon
                            // to its 5 dp margin and re-arms capture for the next reversal.
                            if(!isStartReversal){
                                //从一次反转结束的第一次
                                isStartReversal = true;
                                totalDistance = 0;
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIv_back_air.getLayoutParams();
                                params.setMargins(0,0, DensityUtils.dp2px(MyApplication.getInstance(),5),0);
                                mIv_back_air.setLayoutParams(params);
                            }
                        }

                    byte newLowVo = (byte) ((bs[17] >> 7) & 1);
                    // Acts only when bit 7 changes, so the blinking animation is not restarted on
                    // every frame while the flag stays the same.
                    if (newLowVo != lastLowVo) {
                        lastLowVo = newLowVo;
                        if (newLowVo == 1) {
                            mLow_pressure.startAnimation(mAlphaAnimation);
                            mLow_pressure.setVisibility(View.VISIBLE);
                        } else {
                            mLow_pressure.clearAnimation();
                            mLow_pressure.setVisibility(View.GONE);
                        }
                    }
                }


                // The raw satellite count, voltage, truncated heading and both distances are
                // written together into one text view on every valid frame.
                mTest.setText("卫星数：" + bs[2] + "\n电池电压：" + batteryVoltage + "\n航向：" + oritation + "\n水平距离：" + mBuffer[2]
                        + "\n垂直高度：" + mBuffer[3]);
            }
        }
    };

    /**
     * Masking with 0xFF stops sign extension. For h=0x03 and l=0xFC the result is 0x03FC = 1020,
     * not a negative value. Results above 0x7FFF wrap negative in the short cast.
     */
    private short bytes2short(byte h, byte l) {
        return (short) (((h & 0xFF) << 8) | (l & 0xFF));
    }
}
