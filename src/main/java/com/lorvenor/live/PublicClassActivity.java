/*
 * Runs a portrait live public-class screen that hosts a PublicClassFragment and talks to the class
 * server through a bound SocketService. onCreate reads the class and lesson extras, builds the
 * local user's UserInfo from stored preferences, registers for EventBus events, adds the fragment
 * and binds the service, which is started as soon as the binding completes. Socket events arrive
 * in getMsg: connectSuccess sends a login request, the login response triggers a snapshot request,
 * and the snapshot response starts the fragment's timer and pulls chat history, after which
 * notifications update chat, head count and class state. Outgoing commands go through sendData,
 * either directly or as a "sendData" EventBus event that getMsg forwards. Connection trouble shows
 * a DisconnectDialog whose reconnect action refreshes the RTM host and restarts the service, and
 * leaving the class ends in backTask.
 */
package com.lorvenor.live;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.RestAPI;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.login.User;
import com.lorvenor.beidou_android.bean.response.RtmInfoModel;
import com.lorvenor.beidou_android.dialog.CooperAlertDialog;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.beidou_android.utils.ToastUtils;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.live.fragment.PublicClassFragment;
import com.lorvenor.live.view.DisconnectDialog;
import com.lorvenor.socket.command.CommandFactory;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.base.ReceiveCommand;
import com.lorvenor.socket.command.bean.ChatMsg;
import com.lorvenor.socket.command.bean.PullChatBean;
import com.lorvenor.socket.command.bean.UserInfo;
import com.lorvenor.socket.command.ntf.ChatOperateNtf;
import com.lorvenor.socket.command.req.SnapshotRsp;
import com.lorvenor.socket.command.rsp.ChatHistoryRsp;
import com.lorvenor.socket.command.rsp.LoginRsp;
import com.lorvenor.socket.common.EventMsg;
import com.lorvenor.socket.service.IService;
import com.lorvenor.socket.service.SocketService;
import com.lorvenor.socket.utils.DataUtils;
import com.lorvenor.socket.utils.JSONUtils;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.danmaku.ijk.media.example.application.Settings;

public class PublicClassActivity extends AppCompatActivity {

    /**
     * Shared REST client; here it is used only to fetch a fresh RTM host when the user asks to
     * reconnect.
     */
    private static final RestAPI API = RestAPIKt.getAPI();
    /**
     * Created in enablePublicClassFragment and set to null by backTask; getMsg drops every event
     * once it is null.
     */
    PublicClassFragment publicClassFragment;
    /**
     * Binder of SocketService, assigned in onServiceConnected, so it stays null until the binding
     * completes.
     */
    public IService iService;
    /**
     * Built once per class id in onCreate and handed out through getBaseCommand.
     */
    private BaseCommand baseCommand;
    private ServiceConnection sc;
    DisconnectDialog disconnectDialog;
    Settings mSettings;
    /**
     * Static, so it is shared by every instance of this screen; chat history replaces its contents
     * on the main thread, and onDestroy empties it.
     */
    public static LinkedList<ChatMsgBean> msgList = new LinkedList<>();
    /**
     * Set when the socket connects and cleared in backTask.
     */
    private boolean isConnectSuccess = false;
    /**
     * Filled from the intent extras written by startMyself; a missing id reads as 0.
     */
    public long mClassId;
    public long mLessonId;
    public String mCover;
    public String mName;
    public String mRole;
    /**
     * Filled from the login response: token is the Agora channel key and appId the Agora app id.
     */
    public String token = "";
    public String appId = "";
    public String userId = "0";
    /**
     * Taken from the teacher info in the login response; "0" until login completes.
     */
    public String teacherId = "0";
    /**
     * Overwritten by each chat-operate notification; starts at 1.
     */
    public int chatOn = 1;
    /**
     * Set from the snapshot response just before the fragment's timer is started.
     */
    public long duration = 0;
    /**
     * myInfo is first built from stored preferences by initMyInfo and later replaced by the user
     * in the login response; teacherInfo comes from login with role forced to "1".
     */
    public UserInfo myInfo, teacherInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_main);
        if (mSettings == null) {
            mSettings = new Settings(this);
        }
        mSettings.setPlayerType("2");
        // Read and write storage are requested together when write access is denied; the request
        // is asynchronous, so the screen keeps loading without waiting for the answer.
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasWriteStoragePermission == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        // These keys match the ones startMyself writes; onNewIntent reads them again.
        mClassId = getIntent().getLongExtra("extra_subject_id", 0);
        mLessonId = getIntent().getLongExtra("extra_lesson_id", 0);
        mRole = getIntent().getStringExtra("extra_subject_role");
        mName = getIntent().getStringExtra("extra_subject_name");
        mCover = getIntent().getStringExtra("extra_subject_backdrop");

        // Must run before the socket connects, because the login request built on connectSuccess
        // reads myInfo's nickname and avatar.
        initMyInfo();
        baseCommand = CommandFactory.getInstance().initBaseCommand("" + mClassId);
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The fragment is added before the service is bound, since getMsg ignores every event
        // while the fragment is null.
        enablePublicClassFragment();
        initService();
    }

    /**
     * Creates the fragment only on the first call; commitAllowingStateLoss lets the transaction go
     * through even after the activity's state has been saved.
     */
    private void enablePublicClassFragment(){
        if (null == publicClassFragment) {
            publicClassFragment = new PublicClassFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_live_group, publicClassFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
        }
    }

    /**
     * Starts the screen from any context; FLAG_ACTIVITY_NEW_TASK lets a non-activity context
     * launch it, and a null context does nothing.
     */
    public static void startMyself(Context context, long classId, long lessionId, String role, String name, String backdrop){
        if(context != null){
            Intent intent = new Intent();
            intent.setClass(context, PublicClassActivity.class);
            intent.putExtra("extra_subject_id", classId);
            intent.putExtra("extra_lesson_id", lessionId);
            intent.putExtra("extra_subject_role", role);
            intent.putExtra("extra_subject_name", name);
            intent.putExtra("extra_subject_backdrop", backdrop);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Only the fields are refreshed; the fragment, the base command and the socket connection stay
     * as they were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mClassId = intent.getLongExtra("extra_subject_id", 0);
        mLessonId = intent.getLongExtra("extra_lesson_id", 0);
        mRole = intent.getStringExtra("extra_subject_role");
        mName = intent.getStringExtra("extra_subject_name");
        mCover = intent.getStringExtra("extra_subject_backdrop");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Runs once, right after getMsg first creates the dialog; its back action asks for
     * confirmation through goBack.
     */
    private void initDisConnectDialog(){
        disconnectDialog.setOnBackListener(v -> goBack(true));
        // 重连：重新获取 RTM 地址后重启socket服务
        disconnectDialog.setOnConnectListener(v -> API.getRtm(mClassId+"").enqueue(new Callback<RtmInfoModel>() {
            @Override
            public void onResponse(Call<RtmInfoModel> call, Response<RtmInfoModel> response) {
                RtmInfoModel bean = response.body();
                // On a valid RTM reply the new host is saved and handed to the service. Otherwise
                // (an error status too) a toast is shown, but the service is still restarted with
                // its previous host.
                if(bean != null && bean.getCode() == 0 && StringUtils.isNotEmpty(bean.getData().getHost())){
                    SP.INSTANCE.setRtm(bean.getData());
                    if(iService != null){
                        iService.setHost(SP.INSTANCE.getRtm());
                    }
                }else {
                    ToastUtils.INSTANCE.showSingleToast(R.string.class_offline);
                }
                // In every successful-reply case, valid host or not, the service is flagged with
                // setUnFirst(true) and restarted, and the fragment reloads its data.
                iService.setUnFirst(true);
                iService.startRun();
                if (publicClassFragment != null)
                publicClassFragment.initData();
            }
            @Override
            public void onFailure(Call<RtmInfoModel> call, Throwable t) {
                // On a network failure the service restarts with its old host, and the fragment is
                // not reloaded.
                iService.startRun();
            }
        }));
    }

    /**
     * ASYNC mode runs this on an EventBus background thread, so dialog and toast work is posted
     * with runOnUiThread, while fragment methods are called directly from this thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getMsg(EventMsg msg) {
        // Taken once: backTask may clear the field on another thread while this runs. Once it has,
        // events are ignored.
        PublicClassFragment fragment = publicClassFragment;
        if (fragment == null) {
            return;
        }
        // Any received data proves the link works, so an open disconnect dialog is closed;
        // commands that fail to parse or carry a non-zero retCode are dropped.
        if (msg.getTag().equals("receiveData")) {
            if(disconnectDialog != null && disconnectDialog.isShow()){
                disconnectDialog.dismiss();
            }
            ReceiveCommand receiveCommand = JSONUtils.fromJsonString(msg.getMessage(), ReceiveCommand.class);
            if(receiveCommand != null){
                if(receiveCommand.getRetCode() == 0){
                    switch (receiveCommand.getCType()){
                        // First step of the join sequence: store identity and Agora credentials
                        // from the login reply, then request a class snapshot.
                        case "CID_Login_Rsp":
                            LoginRsp loginRsp = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), LoginRsp.class);
                            userId = receiveCommand.getUserId();
                            teacherInfo = loginRsp.getTeacherInfo();
                            teacherInfo.setRole("1");
                            appId = loginRsp.getAgoraAPPId();
                            teacherId = teacherInfo.getUserId();
                            myInfo = loginRsp.getUser();
                            token = loginRsp.getClassConfig().getAgoraConfig().getChannelKey();
                            sendData(CommandFactory.getInstance().snapShotCommand().toJson());
                            break;

                        // Second step: the snapshot gives the elapsed duration, the timer starts,
                        // and an empty PullChatBean asks for the chat history.
                        case "CID_C_Snapshot_Rsp":
                            SnapshotRsp snapshotRsp = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), SnapshotRsp.class);
                            duration = snapshotRsp.getDuration();
                            fragment.startTime(true);
                            PullChatBean bean = new PullChatBean();
                            sendData(CommandFactory.getInstance().pullChatHistory(bean).toJson());
                            break;

                        // The server signed this user out remotely, so the screen shows a toast
                        // and closes.
                        case "CID_Remote_Logout_Ntf":
                            runOnUiThread(() -> {
                                ToastUtils.INSTANCE.showSingleLongToast(R.string.tip_kick_out);
                                backTask();
                            });
                            break;

                        // Class-start notification; the timer is started with false, unlike the
                        // true passed after a snapshot.
                        case "CID_C_Start_Ntf":
                            fragment.startTime(false);
                            break;

                        case "CID_C_End_Ntf":
                            runOnUiThread(() -> {
                                ToastUtils.INSTANCE.showSingleToast(R.string.class_finish);
                                backTask();
                            });
                            break;

                        // Stores the new chat switch value, then tells the fragment to refresh its
                        // chat state.
                        case "CID_Chat_Operate_Ntf":
                            ChatOperateNtf chatOperateNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), ChatOperateNtf.class);
                            chatOn = chatOperateNtf.getChatOn();
                            fragment.chatOn();
                            break;

                        // Source 0 marks the user's own message and 1 anyone else's, decided by
                        // comparing the sender id with the stored user id; for example, a sender
                        // id equal to the stored id gives source 0, so the line shows as one's
                        // own.
                        case "CID_Chat_Msg_Ntf":
                            ChatMsg chatMsg = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), ChatMsg.class);
                            if (receiveCommand.getUserId().equals(SP.INSTANCE.getUser().getId())) {
                                chatMsg.setMsgSource(0);
                            } else {
                                chatMsg.setMsgSource(1);
                            }
                            chatMsg.setMsgState(1);
                            fragment.receiveChatMsg(chatMsg);
                            break;

                        case "CID_Chat_Pull_Rsp":
                            ChatHistoryRsp chatHistoryRsp = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), ChatHistoryRsp.class);
                            List<ChatMsg> list = chatHistoryRsp.getList();
                            if (list != null && list.size() > 0) {
                                // History replaces the shared list only when the response holds at
                                // least one message. An empty or null list keeps what is already
                                // shown. It is replaced on the main thread, after the live lines
                                // already posted there, which the history holds too.
                                LinkedList<ChatMsgBean> pulled = new LinkedList<>();
                                for (ChatMsg cm : list) {
                                    // History lines are matched on the user id inside each
                                    // message, whereas live lines use the sender id on the
                                    // command.
                                    if (cm.getUserInfo().getUserId().equals(SP.INSTANCE.getUser().getId())) {
                                        cm.setMsgSource(0);
                                    } else {
                                        cm.setMsgSource(1);
                                    }
                                    cm.setMsgState(1);
                                    pulled.add(changeMsgBean(cm));
                                }
                                runOnUiThread(() -> {
                                    msgList.clear();
                                    msgList.addAll(pulled);
                                });
                                fragment.updateMsg();
                            }
                            break;

                        // The count is applied only when the notification carries a userCount
                        // field.
                        case "CID_User_Count_Ntf":
                            JsonObject jsonObject = receiveCommand.getJson();
                            if (jsonObject.get("userCount") != null) {
                                fragment.setPersonNum(jsonObject.get("userCount").getAsInt());
                            }
                            break;
                    }
                }
            }
        } else if (msg.getTag().equals("connectSuccess")) {
            if (disconnectDialog != null) {
                disconnectDialog.dismiss();
            }
            isConnectSuccess = true;
            sendData(CommandFactory.getInstance().loginCommand("CID_Login_Req", mLessonId+"", mCover, myInfo.getNickname(), myInfo.getAvatar(), "https://api.school.example".replace("http://", "").replace("https://", "")).toJson());
        } else if (msg.getTag().equals("sendData")) {
            sendData(msg.getMessage());
        } else if(msg.getTag().equals("connectLinking")){
            runOnUiThread(() -> {
                if(disconnectDialog == null){
                    disconnectDialog = DisconnectDialog.getInstance(PublicClassActivity.this);
                    initDisConnectDialog();
                }
                if(!disconnectDialog.isShow()){
                    disconnectDialog.show();
                    disconnectDialog.setConnectingState();
                }
            });
        } else if(msg.getTag().equals("connectError")){
            runOnUiThread(() -> {
                if(disconnectDialog == null){
                    disconnectDialog = DisconnectDialog.getInstance(PublicClassActivity.this);
                    initDisConnectDialog();
                }
                if(!disconnectDialog.isShow()){
                    disconnectDialog.show();
                }
                disconnectDialog.setReConnect();
            });
        }
    }

    /**
     * Every outgoing command passes through here, is encoded by DataUtils and written through the
     * bound service.
     */
    public void sendData(String msg){
        LogUtils.d("sendData", msg);
        iService.sendData(DataUtils.dataEncoder(msg));
    }

    /**
     * Sent before leaving so the server sees the user log out.
     */
    public void logoutRtmForCommand(){
        sendData(CommandFactory.getInstance().logoutRtm().toJson());
    }

    public BaseCommand getBaseCommand(){
        return baseCommand;
    }

    /**
     * Posts the command as a "sendData" event instead of writing it directly, so getMsg sends it
     * from an EventBus background thread rather than the caller's.
     */
    public void sendMsg(BaseCommand baseCommand){
        EventMsg event = new EventMsg();
        event.setTag("sendData");
        event.setMessage(baseCommand.toJson());
        EventBus.getDefault().post(event);
    }

    /**
     * Shows an exit confirmation; on confirm, the logout command and backTask run on a new thread,
     * and cancel only closes the dialog.
     */
    public void goBack(boolean isConnect){
        new CooperAlertDialog(this,
                new CooperAlertDialog.Builder()
                        .setTitle(getResources().getString(R.string.back_classroom))
                        .setCancelText(getResources().getString(R.string.cancel))
                        .setSureText(getResources().getString(tv.danmaku.ijk.media.example.R.string.exit))
                        .setDialogListener(new CooperAlertDialog.OnDialogListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                dialog.dismiss();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        logoutRtmForCommand();
                                        backTask();
                                    }
                                }).start();

                            }
                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })).show();
    }

    /**
     * Clearing the fragment field makes getMsg ignore later events; finish then closes the screen,
     * and onDestroy releases the service, the EventBus registration and the dialog.
     */
    public void backTask(){
        isConnectSuccess = false;
        getSupportFragmentManager().getFragments().clear();
        publicClassFragment = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        publicClassFragment.back();
    }

    /**
     * Shows a short toast when the socket service is already running; binding happens in both
     * cases.
     */
    private void initService(){
        // A SocketService that is already running is bound as well, so iService is set either way.
        if(isServiceRunning("com.lorvenor.socket.service.SocketService")){
            Toast.makeText(this, "连接服务已运行", Toast.LENGTH_SHORT).show();
        }
        bindSocketService();
    }

    /**
     * Matches the given class name against every running service; an empty or null list gives
     * false.
     */
    private boolean isServiceRunning(String serviceName){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if(services == null || services.size() == 0){
            return false;
        }
        for(ActivityManager.RunningServiceInfo runningServiceInfo : services){
            if(serviceName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and each new binding starts it; a
     * disconnect from the service is not handled here.
     */
    private void bindSocketService(){
        sc = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iService = (SocketService.SocketBinder) service;
                iService.startRun();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(this, SocketService.class);
        bindService(intent, sc, BIND_AUTO_CREATE);
    }

    /**
     * Builds the local user from stored preferences with role "0", matching the "1" given to the
     * teacher after login.
     */
    private void initMyInfo(){
        myInfo = new UserInfo();
        User user = SP.INSTANCE.getUser();
        myInfo.setAvatar(user.getHeadimgurl());
        myInfo.setNickname(user.getNickname());
        myInfo.setRole("0");
        myInfo.setUserId(user.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Emptying the static list stops old chat lines from showing when the screen opens again.
        msgList.clear();
        // The service is unbound however the screen ends, connected or not.
        if (sc != null) {
            unbindService(sc);
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(disconnectDialog != null){
            disconnectDialog.dismiss();
            disconnectDialog = null;
        }
    }

    /**
     * Converts a chat message into the bean stored in msgList, adding the class id, lesson id and
     * screen name; sendTime must be a decimal string, because Long.parseLong throws otherwise, and
     * every bean starts unread with isRead 0.
     */
    public ChatMsgBean changeMsgBean(ChatMsg chatMsg) {
        ChatMsgBean bean = new ChatMsgBean();
        bean.setUserId(chatMsg.getUserInfo().getUserId());
        bean.setNickname(chatMsg.getUserInfo().getNickname());
        bean.setRole(chatMsg.getUserInfo().getRole());
        bean.setAvatar(chatMsg.getUserInfo().getAvatar());
        bean.setMsgId(chatMsg.getMsgId());
        bean.setContent(chatMsg.getContent());
        bean.setSendTime(Long.parseLong(chatMsg.getSendTime()));
        bean.setMsgState(chatMsg.getMsgState());
        bean.setType(chatMsg.getType());
        bean.setClassId(mClassId+"");
        bean.setSendTo(chatMsg.getSendTo());
        // The screen's name fills both the class name and the lesson name.
        bean.setClassName(mName);
        bean.setLessionId(mLessonId+"");
        bean.setLessionName(mName);
        bean.setIsRead(0);
        return bean;
    }
}
