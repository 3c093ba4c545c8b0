/*
 * Keeps one TCP connection to a gateway whose host and port come from SP on bind or from setHost,
 * and is driven through its binder. A connect thread opens the socket and starts a reader thread.
 * The reader takes frames made of a 4-byte length followed by that many UTF-8 bytes, and posts
 * each body on EventBus as RECEIVE_DATA. A body containing CID_Login_Rsp starts a heartbeat timer
 * that sends a beat every 10 seconds and drops the link when updateTime is more than 60 seconds
 * old. Every failure ends in releaseSocket, which closes everything and, unless the service is
 * being destroyed, retries the connection up to five times.
 */
package com.lorvenor.socket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.response.RtmGateWayDataIpModel;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.socket.command.CommandFactory;
import com.lorvenor.socket.common.EventMsg;
import com.lorvenor.socket.utils.DataUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.text.Charsets;

import org.greenrobot.eventbus.EventBus;

import static com.lorvenor.socket.common.SocketConstants.CONNECT_ERROR;
import static com.lorvenor.socket.common.SocketConstants.CONNECT_LINKING;
import static com.lorvenor.socket.common.SocketConstants.CONNECT_SUCCESS;
import static com.lorvenor.socket.common.SocketConstants.RECEIVE_DATA;

/**
 * 逻辑处理，进行socket连接
 */
public class SocketService extends Service {
    /**
     * Non-null from the start of a connect attempt until releaseSocket. Together with socket, it
     * keeps initSocket from starting a second attempt.
     */
    private Thread connectThread;

    /**
     * Set by onBind from SP or by setHost. They are read only when a connect starts, so a change
     * does not touch a connection already open.
     */
    private String ip;
    private int port;
    private Socket socket;
    private OutputStream outputStream;
    /**
     * releaseSocket drops this reference without stopping the thread. The thread ends when its
     * read fails on the closed stream.
     */
    Thread receiveThread;
    /**
     * releaseSocket cancels this timer and sets it to null, and sendBeatData makes a new one,
     * since a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Published by the reader so that releaseSocket can close it. The reader loop also stops once
     * it is null.
     */
    private DataInputStream dipStream = null;
    // The heartbeat timer and the binder's callers write frames on the one stream, one at a time.
    private final Object writeLock = new Object();
    /**
     * Non-null while a heartbeat is scheduled; sendBeatData checks it so it never schedules a
     * second one.
     */
    private TimerTask task;
    private SocketBinder socketBinder = new SocketBinder();

    /**
     * Cleared only by onDestroy. While it is true, releaseSocket starts another connect.
     */
    private boolean isReConnect = true;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts connect attempts since the last success. It selects the wait and the tag in
     * releaseSocket, and retrying stops after five.
     */
    private int reConnectNum = 0;
    /**
     * Set through the binder and cleared by a successful connect. While it is set, even the first
     * reconnect posts CONNECT_LINKING.
     */
    private boolean isUnFirst = false;//是否不是第一次连接

    private int count = 0;


    public SocketService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        //判断rtm服务是否可用
        RtmGateWayDataIpModel rtmInfo = SP.INSTANCE.getRtm();
        if (rtmInfo != null) {
            if (StringUtils.isNotEmpty(rtmInfo.getHost())) {
                ip = rtmInfo.getHost();
                port = rtmInfo.getPort();
            }
        }

        return socketBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Epoch milliseconds at which the reader last began waiting for a frame. The binder may also
     * set it, and the heartbeat compares it against 60 s.
     */
    public long updateTime = System.currentTimeMillis();
    /**
     * Heartbeat period in milliseconds.
     */
    private long periodTime = 10000;

    /**
     * Does nothing while a socket or a connect thread exists. releaseSocket clears both, which is
     * what lets its reconnect through.
     */
    private void initSocket() {
        if (socket == null && connectThread == null) {
            connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    socket = new Socket();
                    try {
                        SocketAddress socketAddress = new InetSocketAddress(ip, port);
                        // Waits at most 1000 ms; a host that does not answer in time ends in
                        // SocketTimeoutException.
                        socket.connect(socketAddress, 1 * 1000);
                        if (socket.isConnected()) {
                            // A success resets the retry count, so a later drop gets all five
                            // attempts again.
                            reConnectNum = 0;
                            isUnFirst = false;
                            outputStream = socket.getOutputStream();
                            LogUtils.d("socket", "socket已连接");
                            // The reader starts before CONNECT_SUCCESS is posted, so a listener
                            // that sends right away already has a thread reading replies.
                            receiveResult();

                            EventMsg eventMsg = new EventMsg();
                            eventMsg.setTag(CONNECT_SUCCESS);
                            EventBus.getDefault().post(eventMsg);
                        }
                    } catch (Exception e) {
                        // Apart from the log line, all four branches below do the same: release,
                        // which then retries. While isReConnect is false, they only log.
                        e.printStackTrace();
                        if (e instanceof SocketTimeoutException) {
                            LogUtils.d("socket", "SocketTimeoutException");
                            // 表示超时,ip不可达
                            if (isReConnect) {
                                releaseSocket();
                            }
                        } else if (e instanceof NoRouteToHostException) {
                            LogUtils.d("socket", "NoRouteToHostException");
                            //表示没有网络
                            if (isReConnect) {
                                releaseSocket();
                            }
                        } else if (e instanceof ConnectException) {
                            LogUtils.d("socket", "ConnectException");
                            // 表示ip可达，但端口没有进程监听
                            if (isReConnect) {
                                releaseSocket();
                            }
                        } else {
                            LogUtils.d("socket", "Exception");
                            //其他情况
                            if (isReConnect) {
                                releaseSocket();
                            }
                        }
                    } finally {
                        LogUtils.d("socket", "initSocket");
                    }
                }
            });
            connectThread.start();
        }
    }

    private void receiveResult() {
        // The socket this reader reads: a release and reconnect on another thread brings a new one.
        final Socket readSocket = socket;
        if (readSocket != null && readSocket.isConnected()) {
            receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read through its own stream, which fails once released, never through the
                        // field that a release clears.
                        final DataInputStream in = new DataInputStream(readSocket.getInputStream());
                        dipStream = in;
                        // Checks the fields, not readSocket. After a release sets them to null,
                        // the loop stops, but a read that is already blocked ends only when its
                        // stream fails.
                        while (socket != null && socket.isConnected() && dipStream != null) {
                            updateTime = System.currentTimeMillis();
                            //=====================核心部分
                            byte[] header = new byte[4];//读取长度
                            // readFully blocks until all 4 bytes arrive and throws EOFException if
                            // the stream ends first.
                            in.readFully(header);
                            int messagelength = DataUtils.getInt(header, true); //解析长度后根据长度解析接收内容
                            if (messagelength < 0) {
                                throw new IOException("invalid message length: " + messagelength);
                            }
                            //************************读取json内容****************************
                            int chunkSize = Math.min(messagelength, 8192);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
                            byte[] buffer = new byte[chunkSize];
                            int len = 0;
                            //读取json
                            do {
                                if (len < messagelength) {
                                    // Reading no more than messagelength - len leaves the next
                                    // frame's header in the stream.
                                    int read = in.read(buffer, 0, Math.min(buffer.length, messagelength - len));
                                    if (read < 0) {
                                        // 连接已被对端关闭
                                        throw new EOFException();
                                    }
                                    bytes.write(buffer, 0, read);
                                    len += read;
                                }
                            } while (len < messagelength); //数据没读完需要继续读取数据
                            //获取到的数据
                            String json = new String(bytes.toByteArray(), Charsets.UTF_8);
                            //数据的处理
                            if (json != null && json.contains("CID_Login_Rsp")) {
                                //登录成功,开始发送心跳
                                Log.d("socket", "开始心跳");
                                // Runs on this reader thread; the timer it starts sends its beats
                                // from its own thread.
                                sendBeatData();
                            }

                            if (json != null) {
                                //收到服务器的json
                                EventMsg eventMsg = new EventMsg();
                                eventMsg.setTag(RECEIVE_DATA);
                                eventMsg.setMessage(json);
                                EventBus.getDefault().post(eventMsg);
                                Log.d("jsonObj", json);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    } finally {
                        // Any exit from the loop, including EOF, closes everything. While
                        // isReConnect is true, it also starts a reconnect. A socket that another
                        // thread already released (and maybe replaced) is left to that release.
                        synchronized (SocketService.this) {
                            // This lock is the same monitor that releaseSocket takes, so no other
                            // release can run between the check and this release.
                            if (socket == readSocket) releaseSocket();
                        }
                        Log.d("socket", "finallySocket");
                    }
                }
            });
            receiveThread.start();
        }
    }

    //进行toast显示
    private void toastMsg(final String msg) {
        // A Toast must be shown from the main thread, so the message is posted through the main
        // Looper's handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the bytes as given, with no length prefix added here, so callers pass a whole frame.
     * When not connected, the data is dropped. A failed write is only logged, and the reader or
     * the heartbeat has to notice the broken link.
     */
    public void sendArrayByte(byte[] byteData) {
        try {
            if (socket != null && socket.isConnected()) {
                try {
                    LogUtils.d("threadName-2", Thread.currentThread().getName());

                    if (outputStream != null) {
                        synchronized (writeLock) {
                            outputStream.write(byteData);
                            outputStream.flush();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始发送心跳
     */
    private void sendBeatData() {
        // A heartbeat that already runs is left alone (a second login reply, or a chat line with
        // those words, would otherwise release the socket in the else-branch below).
        if (task != null) return;
        try {
            // releaseSocket leaves timer null, so the login reply on each new connection needs a
            // fresh Timer.
            if (timer == null) {
                timer = new Timer();
            }
            //如果当前是连接状态,就发送心跳
            if (socket != null && socket.isConnected() && task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            //60秒没有收到服务器的回包就断开socket重连
                            if (System.currentTimeMillis() - updateTime > 60 * 1000) {
                                // The throw is caught below, so a silent link goes through the
                                // same release and reconnect as a failed write.
                                throw new Exception();
                            }
                            if (outputStream != null) {
                                synchronized (writeLock) {
                                    // beatCommand builds a separate command on each run;
                                    // initBaseCommand must have run before the first beat.
                                    outputStream.write(DataUtils.dataEncoder(CommandFactory.getInstance().beatCommand("CID_HB_Req").toJson()));
                                    outputStream.flush();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            //说明socket断开了或者出现了其他错误
                            LogUtils.d("socket", "发送失败说明socket断开了或者出现了其他错误");
                            releaseSocket();
                        }
                    }
                };
            } else {
                LogUtils.d("socket", "网络连接错误,请重试");
                // Reached when the socket has gone by the time the login reply is handled; the
                // release then starts a reconnect.
                releaseSocket();
                return;
            }
            // With a delay of 0, the first beat goes out at once, then one every periodTime.
            timer.schedule(task, 0, periodTime);
        } catch (Exception e) {
            LogUtils.d("socket", "心跳异常");
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    private synchronized void releaseSocket() {
        // Synchronized on the service, so releases from the reader, the heartbeat, the connect
        // thread and the binder run one at a time.
        LogUtils.d(isReConnect + "releaseSocket----" + reConnectNum);


        // The heartbeat stops first so it cannot write to a stream closed below.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (dipStream != null) {
            try {
                // Closing a socket's input stream closes the socket too, which makes a read
                // blocked in the reader fail and end its loop.
                dipStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                dipStream = null;
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {

            } finally {
                socket = null;
            }
        }
        // The threads are only forgotten, not joined. Clearing connectThread together with socket
        // lets initSocket start again.
        if (receiveThread != null) {
            receiveThread = null;
        }
        if (connectThread != null) {
            connectThread = null;
        }

        if (isReConnect) {
            // 重连接5次, 一旦进入链接5次, 以后就不再重连
            try {
                // Trace from a drop after a good connect: count 0 means no wait and attempt 1.
                // Each later failure waits 3 s first. From attempt 3 on, CONNECT_LINKING is
                // posted. The failure after attempt 5 makes the count 6 and posts CONNECT_ERROR.
                if (reConnectNum > 0)
                    Thread.sleep(1000 * 3);
                reConnectNum++;
                LogUtils.d("socket", "重连次数" + reConnectNum);
                EventMsg eventMsg = new EventMsg();
                // Attempts 1 to 5 reconnect. The sixth posts CONNECT_ERROR and stops until startRun
                // resets the count.
                if (reConnectNum <= 5) {
                    // Reports CONNECT_LINKING when isUnFirst is set or from the third attempt on.
                    if (isUnFirst || reConnectNum >= 3) {
                        //第二次连接或者重连大于2次显示连接中
                        eventMsg.setTag(CONNECT_LINKING);
                        EventBus.getDefault().post(eventMsg);
                    }
                    initSocket();


                } else {
                    eventMsg.setTag(CONNECT_ERROR);
                    EventBus.getDefault().post(eventMsg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("socket", "onDestroy");
        // isReConnect must be cleared before the release, or the release would start a new
        // connection.
        isReConnect = false;
        releaseSocket();
    }

    public class SocketBinder extends Binder implements IService {

        public SocketService getService() {

            return SocketService.this;
        }

        /**
         * 开启连接程序
         */
        @Override
        public void startRun() {
            // Resetting the count lets a call after CONNECT_ERROR start a new round of five
            // attempts. If a connection or an attempt already exists, initSocket does nothing.
            reConnectNum = 0;
            if (StringUtils.isNotEmpty(ip)) {
                initSocket();
            }
        }


        @Override
        public void setHost(RtmGateWayDataIpModel rtmGateWayDataIpModel) {
            ip = rtmGateWayDataIpModel.getHost();
            port = rtmGateWayDataIpModel.getPort();
        }

        @Override
        public void sendData(byte[] data) {
            sendArrayByte(data);
        }

        @Override
        public void setUnFirst(boolean isUnFirst) {
            SocketService.this.isUnFirst = isUnFirst;
        }

        @Override
        public void disConnect() {
            // isReConnect stays true, so this closes the link and then reconnects, with the count
            // carried on from its current value.
            releaseSocket();
        }

        @Override
        public void updateTime(long updateTime) {
            // Moves the idle clock, so the heartbeat's 60-second check counts from this time.
            SocketService.this.updateTime = updateTime;
        }
    }


}
