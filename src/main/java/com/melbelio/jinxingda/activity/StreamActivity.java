/*
 * Full-screen player for the URL passed in the "url" extra, drawn by TextureVlc. The overlay of
 * title and controls appears on the first PLAYING event and on taps. While it is shown,
 * SHOW_PROGRESS messages refresh the seek bar and times every 20 ms, and HIDE_OVERLAY hides it
 * after 10 seconds. The buttons seek 5 seconds back or forward or toggle play, dragging the bar
 * sets the play time, and onPause stops the messages and releases the player.
 */
package com.melbelio.jinxingda.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.view.TextureVlc;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StreamActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,Handler.Callback {

    /**
     * Message codes handled in handleMessage; both are cleared in onPause.
     */
    private static final int HIDE_OVERLAY = 1;
    private static final int SHOW_PROGRESS = 0;

    private TextureVlc textureView;
    private View llOverlay;
    private View rlOverlayTitle;
    private ImageButton ibLock;
    private ImageButton ibBackward;
    private ImageButton ibPlay;
    private ImageButton ibFarward;
    private ImageButton ibSize;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvLength;
    private SeekBar sbVideo;
    private TextView tvBuffer;
    private String URL;

    private Handler mHandler;
    /**
     * Makes only the first PLAYING event show the overlay on its own; later ones only change the
     * button icon.
     */
    private boolean first=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏并保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player);
        URL=getIntent().getStringExtra("url");
        // URL is read before initView because initView hands it to textureView.setURL.
        initView();
        tvTitle.setText(URL);
    }

    private void initView() {
        
        // Created with this activity as its callback, so every message goes to handleMessage.
        mHandler=new Handler(this);
        tvTitle= (TextView)findViewById(R.id.tv_title);
        tvTime= (TextView)findViewById(R.id.tv_time);
        tvLength= (TextView)findViewById(R.id.tv_length);
        sbVideo= (SeekBar) findViewById(R.id.sb_video);
        sbVideo.setOnSeekBarChangeListener(this);
        ibLock= (ImageButton)findViewById(R.id.ib_lock);
        ibLock.setOnClickListener(this);
        ibBackward= (ImageButton)findViewById(R.id.ib_backward);
        ibBackward.setOnClickListener(this);
        ibPlay= (ImageButton)findViewById(R.id.ib_play);
        ibPlay.setOnClickListener(this);
        ibFarward= (ImageButton)findViewById(R.id.ib_forward);
        ibFarward.setOnClickListener(this);
        ibSize= (ImageButton)findViewById(R.id.ib_size);
        ibSize.setOnClickListener(this);
        llOverlay=findViewById(R.id.ll_overlay);
        rlOverlayTitle=findViewById(R.id.rl_title);
        textureView= (TextureVlc) findViewById(R.id.texture_vlc);
        textureView.setURL(URL);
        textureView.setPlayEvent(new TextureVlc.IPlayEvent() {
            @Override
            public void onPlayEvent(TextureVlc.State state) {
                switch (state){
                    case STOP:
                        ibPlay.setBackgroundResource(R.drawable.ic_play);
                        // On STOP the bar is moved to its end.
                        sbVideo.setProgress(sbVideo.getMax());
                        break;
                    case PLAYING:
                        ibPlay.setBackgroundResource(R.drawable.ic_pause);
                        if (first){
                            first=false;
                            showOverlay();
                        }
                        break;
                    case PAUSE:
                        ibPlay.setBackgroundResource(R.drawable.ic_play);
                        break;
                }
            }
        });
        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    private void showOverlay() {
        rlOverlayTitle.setVisibility(View.VISIBLE);
        llOverlay.setVisibility(View.VISIBLE);

        // Starts the self-repeating progress refresh. The earlier HIDE_OVERLAY is removed so each
        // show restarts a full 10-second timer instead of hiding early.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        mHandler.removeMessages(HIDE_OVERLAY);
        mHandler.sendEmptyMessageDelayed(HIDE_OVERLAY, 10000);
    }
    private void hideOverlay() {
        rlOverlayTitle.setVisibility(View.GONE);
        llOverlay.setVisibility(View.GONE);
        // Stops the refresh loop; a pending HIDE_OVERLAY may still arrive and hides the views
        // again.
        mHandler.removeMessages(SHOW_PROGRESS);
    }
    private int setOverlayProgress() {
        // Returns 0 and leaves the bar as it is while nothing is playing.
        if(!textureView.isPlaying())
            return 0;
        if (textureView==null)
            return 0;
        int time = (int) textureView.getTime();
        int length = (int) textureView.getLength();
        // Max and progress are both in milliseconds, so a drag position can be passed to setTime
        // as it is.
        sbVideo.setMax(length);
        sbVideo.setProgress(time);
        // A negative time or length leaves the matching label unchanged.
        if (time >= 0) {
            tvTime.setText(millisToString(time,false));
        }
        if (length >= 0) {
            tvLength.setText(millisToString(length,false));
        }
        return time;
    }
    /**
     * Example: 3725000 ms is 3725 s, which gives sec 5, then 62 min, which gives min 2 and hours
     * 1, so the result is "1:02:05". 65000 ms gives "1:05". After the last division millis equals
     * hours, so "millis > 0" tests for a non-zero hour.
     */
    private String millisToString(long millis, boolean text){
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        // Locale.US keeps the digits in ASCII on any device, and the "00" pattern pads minutes and
        // seconds to two digits.
        DecimalFormat format = (DecimalFormat)
                NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (text) {
            if (millis > 0)
                time = (negative ? "-" : "") + hours + "h" + format.format(min)+ "min";
            else if (min > 0)
                time = (negative ? "-" : "") + min + "min";
            else
                time = (negative ? "-" : "") + sec + "s";
        } else {
            if (millis > 0)
                time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
            else
                time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Each finger lift toggles the overlay.
                if(llOverlay.getVisibility()!=View.VISIBLE) {
                    showOverlay();
                }else{
                    hideOverlay();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending hide and the refresh loop so neither runs against a released player.
        mHandler.removeCallbacksAndMessages(null);
        if(textureView!=null)
            textureView.releasePlayer();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HIDE_OVERLAY:
                hideOverlay();
                break;
            case SHOW_PROGRESS:
                setOverlayProgress();
                // Reschedules itself every 20 ms until hideOverlay or onPause removes it.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 20);
                break;
        }
        // Handler's own handleMessage does nothing, so returning false has no further effect.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_backward:
                //5s
                textureView.seek(-5000);
                break;
            case R.id.ib_play:
                textureView.clickPlayButton();
                break;
            case R.id.ib_forward:
                textureView.seek(5000);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The 20 ms refresh calls setProgress, which reports fromUser false, so only real drags
        // reach setTime and the refresh cannot feed back into the player.
        if (fromUser){
            textureView.setTime(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
