/*
 * Runs the device command session through the CommandHub singleton, driven by the int extra
 * "service_command". Command 1 opens the client after a short delay and starts a handshake. First
 * the SDK version command 0029 is sent; a "0" reply triggers the 3950 identity check, and the
 * expected answer is broadcast as "3950". Replies 0050 and 0051 are rebroadcast with the
 * StateInfo. Command 2, task removal and destruction all send exit command 0034 and close the
 * client 100 ms later.
 */
package com.melbelio.jinxingda.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.melbelio.jinxingda.bean.CommandManager;

public class MyService extends Service implements CommandHub.OnDeviceListener {
    private CommandHub mCommandHub;
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        //初始化CommandHub
        mCommandHub = CommandHub.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service that is restarted gets a null intent. It is kept running without
        // opening a connection.
        if (null == intent) {
            return Service.START_STICKY;
        }
        switch (intent.getIntExtra("service_command", -1)) {
            case 1://初始化socket环境命令
                // The runnable is posted on mHandler, so a release before it runs removes it and
                // no client is created.
                mHandler.postDelayed(createDeviceSocket, 250);     //延时250毫秒执行
                break;
            case 2:          //回收socket
                release();
                break;
        }
        return Service.START_STICKY;
    }

    private Runnable createDeviceSocket = new Runnable() {
        @Override
        public void run() {
            mCommandHub.createClient();                          //创建client的连接
            // The listener is set after the client is created, then the version request begins the
            // handshake handled in onReceive.
            mCommandHub.setOnDeviceListener(MyService.this);     //设置监听
            //发送SDK_VERSION
            mCommandHub.sendCommand("1", "0029", "0");
        }
    };


    @Override
    public void onReceive(StateInfo bean) {
        switch (bean.getCmdNumber()) {
            case "0029":      //SDK_VERSION
                // Only the first parameter is checked. Any other version reply ends the handshake
                // silently.
                if ("0".equals(bean.getParam()[0])) {
                    //鉴权
                    mCommandHub.sendCommand("1", "3950", "Who_are_you?");
                }
                break;
            case "3950":       //鉴权回复
                if ("I_am_sunflower!".equals(bean.getParam()[0])) {
                    sendBroadcast(new Intent("3950"));
                }
                break;
            case "0051":
               // The whole StateInfo goes out under the "openLiu" extra, and the action name
               // equals the command number.
               Intent mIntent51 = new Intent("0051");
               mIntent51.putExtra("openLiu",bean);
               sendBroadcast(mIntent51);
                break;
            case "0050":
                Intent mIntent50 = new Intent("0050");
                mIntent50.putExtra("openLiu",bean);
                sendBroadcast(mIntent50);
                break;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        release();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The exit command goes out first. Pending callbacks are cleared before the delayed close is
     * posted, so the close itself is not removed.
     */
    private void release() {
        //发送退出命令
        mCommandHub.sendCommand("1", "0034", "1");
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //退出命令之后，需要延时一段时间再调用closeClient()
                mCommandHub.closeClient();
            }
        }, 100);
        // Device status is cleared at once and does not wait for the client to close.
        CommandManager.getInstance().clearDeviceStatus();
    }

    @Override
    public void onConnected() {
        sendBroadcast(new Intent("com.jieli.stream.player_init_ctp_socket_success"));
    }

    @Override
    public void onError(int error) {
        Intent intent = new Intent("com.jieli.stream.player_device_connection_error");
        intent.putExtra("device_connection_error", error);
        sendBroadcast(intent);
    }
}
