/*
 * Plays a live video stream from a Wi-Fi device and shows it either on a GL surface or on an image
 * view. onCreate sets up the shared WF_AVObj: it initialises the library, registers this activity
 * as the stream listener, creates the object with the renderer and starts a device search. The
 * listener callbacks (OnStream, OnMsg, OnStreamInfo) only post codes to mHandler, and the view
 * switching and connecting happen there. A search packet gives the device's http address, and the
 * first stream packet decides whether the image view is used. A connectivity receiver reconnects
 * or disconnects as Wi-Fi comes and goes, and onDestroy undoes the setup in reverse order.
 */
package com.melbelio.jinxingda.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.utils.DialogUtils;
import com.melbelio.jinxingda.utils.NetUtils;
import com.melbelio.jinxingda.utils.WF_AVObj;
import com.melbelio.jinxingda.view.WFImageView;
import com.melbelio.jinxingda.view.WFRender;
import com.wifi.IDataFromDevice;

public class OsdActivity extends BaseActivity  implements View.OnClickListener,IDataFromDevice{

    private GLSurfaceView mWFSurfaceView;
    private WifiStateBroadcase mWifiStateBroadcase;
    private WFRender myRender;
    private WFImageView mWFImageView;
    // 设备在产生数据
    private boolean m_bRecvDeviceData = false;
    // 图像是否是MJPEG的
    private boolean m_bMJpegVideo = false;
    /**
     * The shared instance from WF_AVObj.getInstance(); it is created in onCreate and destroyed in
     * onDestroy, so it is only usable between the two.
     */
    private WF_AVObj m_objAV;
    /**
     * Read by the Wi-Fi receiver to decide whether a recording must be stopped before
     * disconnecting.
     */
    private boolean mIsRecording=false;

    /**
     * OnMsg passes the device's msgid through unchanged as the handler code, so these codes stay
     * out of the range of the device's ids.
     */
    private final int WHAT_UPDATE_STREAM_INFO = 0x04000001;
    private final int WHAT_GET_AV_IP_MSG = 0x04000003;
    private final int WHAT_MJPEG_ARRIVED = 0x04000002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g58);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run first because it builds myRender, which API_Create needs two lines
        // below.
        initView();
        m_objAV = WF_AVObj.getInstance();
        WF_AVObj.API_Init(null);
        m_objAV.regStreamListener(this);
        m_objAV.API_Create(myRender);
        m_objAV.API_SetProperty("rtsp_transport", "udp");
        m_objAV.API_Search();
        //注册网络广播
        mWifiStateBroadcase=new WifiStateBroadcase();
        IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(mWifiStateBroadcase,intentFilter);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mWFSurfaceView = (GLSurfaceView)findViewById(R.id.WfSurfaceView);
        mWFSurfaceView.setVisibility(View.VISIBLE);
        // The same renderer is drawn into by the surface view and handed to m_objAV in API_Create.
        myRender = new WFRender(mWFSurfaceView);
        mWFSurfaceView.setRenderer(myRender);
        mWFImageView = (WFImageView)findViewById(R.id.WfImageView);
        mWFImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first so a queued WHAT_GET_AV_IP_MSG cannot call
        // API_Connect on an object that is being destroyed.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mWifiStateBroadcase);

        if(myRender != null) {
            myRender.destroyShaders();
        }
        // Teardown runs in reverse of setup: detach the image view and listener, stop recording,
        // disconnect, destroy the object, and only then uninit the library.
        mWFImageView.unregAVObj(m_objAV);
        m_objAV.unregStreamListener(this);
        m_objAV.API_RecordStop();
        m_objAV.API_Disconnect();
        m_objAV.API_Destroy();
        WF_AVObj.API_Uninit();
        super.onDestroy();
    }

    private Handler mHandler= new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent for every stream-info callback, whatever its type or value, and it switches
                // back to the GL surface.
                case WHAT_UPDATE_STREAM_INFO:
                    mWFImageView.setVisibility(View.GONE);
                    mWFSurfaceView.setVisibility(View.VISIBLE);
                    break;
                // The URL comes from the search packet that OnStream parses; the image view is
                // registered before connecting so it is ready for the new stream.
                case WHAT_GET_AV_IP_MSG:
                    mWFImageView.setVisibility(View.VISIBLE);
                    mWFSurfaceView.setVisibility(View.GONE);
                    mWFImageView.regAVObj(m_objAV);
                    // Dropping any current connection first means a repeated search result
                    // replaces the link instead of adding a second one.
                    m_objAV.API_Disconnect();
                    String url = (String) msg.obj;
                    m_objAV.API_Connect(url);
                    break;
                // Posted once, on the first packet if it is MJPEG, so the image view takes over
                // the display.
                case WHAT_MJPEG_ARRIVED:
                    mWFImageView.setVisibility(View.VISIBLE);
                    mWFSurfaceView.setVisibility(View.GONE);
                    mWFImageView.regAVObj(m_objAV);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void OnStreamInfo(int type,int value) {
        // type and value are ignored; only the view switch is signalled.
        mHandler.sendEmptyMessage(WHAT_UPDATE_STREAM_INFO);
    }

    @Override
    public void OnMsg(int msgid, byte[] msg, int nMsgSize) {
        // The handler acts only on its own three codes and ignores every other msgid; nMsgSize is
        // not forwarded.
        Message message = new Message();
        message.what = msgid;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    public void OnStream(int nStreamType, byte[] pPacketData, int nPacketSize) {
        // Nothing in this class resets the flag, so only the very first packet decides between
        // MJPEG and the GL path.
        if(!m_bRecvDeviceData){
            m_bRecvDeviceData = true;
            // 8: MJPEG 帧
            if(nStreamType == WF_AVObj.STREAM_MJPEG){
                m_bMJpegVideo = true;
                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_MJPEG_ARRIVED;
                mHandler.sendMessage(msg);
            }
            else{
                m_bMJpegVideo = false;
            }
        }

        // 1: 命令包, 字节4-7为IP, 字节8-9为端口(小端)
        if(nStreamType == WF_AVObj.STREAM_SEARCH){
            if(pPacketData != null && pPacketData.length >= nPacketSize)
            {
                // Example: byte 8 = 0x90 and byte 9 = 0x1F give 0x90 | 0x1F00 = 0x1F90, which is
                // port 8080.
                int port = (pPacketData[8] & 0xff) | ((pPacketData[9] & 0xff) << 8);
                // Each "& 0xff" turns a signed byte such as -64 back into 192 before it is
                // formatted as part of the address.
                String url = String.format("http://%d.%d.%d.%d:%d",
                        pPacketData[4] & 0xff,
                        pPacketData[5] & 0xff,
                        pPacketData[6] & 0xff,
                        pPacketData[7] & 0xff, port);

                Message msg = mHandler.obtainMessage();
                msg.what = WHAT_GET_AV_IP_MSG;
                msg.obj = url;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Reconnects when Wi-Fi comes back on the network whose DHCP server is the device. Disconnects
     * on any Wi-Fi state that is not connected and available.
     */
    private class WifiStateBroadcase extends BroadcastReceiver {
        /**
         * The first connected event only clears this flag; every later reconnect also shows the
         * reconnect alert.
         */
        private boolean isFirstConnect=true;
        /**
         * Kept so a later reconnect can dismiss the disconnect alert; each disconnect overwrites
         * the reference with its new dialog.
         */
        private AlertDialog mDisconnectDialog;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // A connection that is not both connected and available falls to the else-if,
                    // which only handles Wi-Fi. A connected non-Wi-Fi network does nothing.
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {//连接上无线wifi
                            WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext()
                                    .getSystemService(Context.WIFI_SERVICE);
                            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                            // Reconnection happens only when the DHCP server of the current Wi-Fi
                            // equals MyApplication.mDeviceIP, meaning the phone is on the device's
                            // own network.
                            String serverIp = NetUtils.long2ip(dhcpInfo.serverAddress);
                            if (serverIp.equals(MyApplication.mDeviceIP)) {
                                // This reconnect uses MyApplication.connectPathSF, not the URL
                                // taken from a search packet.
                                m_objAV.API_Connect(MyApplication.connectPathSF);
                                if (mDisconnectDialog != null && mDisconnectDialog.isShowing()) {
                                    mDisconnectDialog.dismiss();
                                }
                                if (isFirstConnect) {
                                    isFirstConnect = false;
                                } else {
                                    DialogUtils.showAlert(OsdActivity.this, getString(R.string.tips),
                                            getString(R.string.reconnect), getString(R.string.dialog_ok),
                                            null, null, null);
                                }
                            }
                        }
                    } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        //断开无线wifi
                        if (mIsRecording){
                            // A running recording is stopped before the link is dropped.
                            m_objAV.API_RecordStop();
                        }
                        m_objAV.API_Disconnect();
                        mDisconnectDialog = DialogUtils.showAlert(OsdActivity.this, getString(R.string.tips),
                                getString(R.string.wifi_disconnect), getString(R.string.dialog_ok),
                                null, null, null);
                    }
                }
            }
        }
    }
}
