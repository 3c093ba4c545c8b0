/*
 * Runs the student side of a live class. It reads the class and lesson from the launch intent,
 * hosts a ChannelLiveFragment that shows the room, and binds SocketService, whose IService handle
 * carries every frame sent through sendData. Socket traffic arrives as EventBus EventMsg posts.
 * getMsg parses each one into a ReceiveCommand, updates the activity's public room fields by
 * command type, and calls into the fragment, moving view work to the main thread. The steps are
 * chained: connectSuccess sends a login, the login reply fills the room fields and requests a
 * snapshot, and the snapshot reply requests the chat history. Leaving asks for confirmation, sends
 * a logout frame, and finishes. onDestroy then releases the binding, players, dialogs and
 * receiver.
 */
package com.lorvenor.live;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseApplication;
import com.lorvenor.beidou_android.base.RestAPI;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.response.RtmInfoModel;
import com.lorvenor.beidou_android.bean.login.User;
import com.lorvenor.beidou_android.dialog.CooperAlertDialog;
import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;
import com.lorvenor.beidou_android.event.js2native.CommonEvent;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.NetWorkUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.beidou_android.utils.ToastUtils;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.live.bean.ChatMsgUtils;
import com.lorvenor.live.fragment.ChannelLiveFragment;
import com.lorvenor.live.utils.DensityUtil;
import com.lorvenor.live.view.DisconnectDialog;
import com.lorvenor.live.view.LikeDialog;
import com.lorvenor.live.view.whiteboard.shape.DrawShape;
import com.lorvenor.socket.command.CommandFactory;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.base.ReceiveCommand;
import com.lorvenor.socket.command.bean.CDTime;
import com.lorvenor.socket.command.bean.CameraConfig;
import com.lorvenor.socket.command.bean.ChatMsg;
import com.lorvenor.socket.command.bean.DeskBean;
import com.lorvenor.socket.command.bean.GrantDraw;
import com.lorvenor.socket.command.bean.LikeBean;
import com.lorvenor.socket.command.bean.PPTInfo;
import com.lorvenor.socket.command.bean.PullChatBean;
import com.lorvenor.socket.command.bean.StudentCameraConfig;
import com.lorvenor.socket.command.bean.TrailBean;
import com.lorvenor.socket.command.bean.UserInfo;
import com.lorvenor.socket.command.ntf.AnswerOpsNtf;
import com.lorvenor.socket.command.ntf.CIDPodiumLayNtf;
import com.lorvenor.socket.command.ntf.CIDSeatLayNtf;
import com.lorvenor.socket.command.ntf.ChatOperateNtf;
import com.lorvenor.socket.command.ntf.LaserPenNtf;
import com.lorvenor.socket.command.ntf.LikeIncrNtf;
import com.lorvenor.socket.command.ntf.MicListUpdateNtf;
import com.lorvenor.socket.command.ntf.PPTOpsNtf;
import com.lorvenor.socket.command.ntf.RaceAnswerNtf;
import com.lorvenor.socket.command.ntf.WhiteBoardPageOpsNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;
import com.lorvenor.socket.command.ntf.WhiteboardOpsNtf;
import com.lorvenor.socket.command.req.SnapshotRsp;
import com.lorvenor.socket.command.rsp.ChatHistoryRsp;
import com.lorvenor.socket.command.rsp.LoginRsp;
import com.lorvenor.socket.command.rsp.WhiteboardOpsRsp;
import com.lorvenor.socket.common.EventMsg;
import com.lorvenor.socket.service.IService;
import com.lorvenor.socket.service.SocketService;
import com.lorvenor.socket.utils.DataUtils;
import com.lorvenor.socket.utils.JSONUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most room state sits in public fields. The login and snapshot replies fill them, later notices
 * update them, and the fragment is told of each change.
 */
public class ChannelActivity extends AppCompatActivity {
    private boolean isConnectSuccess = false;
    /**
     * Static, so it outlives this activity. The login reply sets it to the user's ucid modulo 9,
     * giving 0 to 8, but only when the channel changes. For example, ucid 11 gives colour index 2.
     */
    public static int defaultPaintColor = 0;
    RotationObserver mRotationObserver;

    /**
     * Static list of chat lines for the current lesson. onCreate clears it and reloads it from
     * storage. A history pull replaces it on the main thread, and onDestroy clears it.
     */
    public static LinkedList<ChatMsgBean> msgList = new LinkedList<>();
    /**
     * The RTC channel key. The login reply sets it, and it is then handed to the fragment with
     * appId and channelName.
     */
    public String token = "";
    public String appId = "";
    /**
     * Starts as "0". initMyInfo replaces it with the stored user's id, then the login reply
     * replaces it with the server's user id. Grant, answer and like checks compare against it.
     */
    public String userId = "0";
    /**
     * Copied from teacherInfo when the login reply arrives.
     */
    public String teacherId = "0";
    /**
     * The teacher's uid in the RTC channel, from the login reply.
     */
    public int upstreamUid = 666;
    /**
     * Both camera settings come from the login reply's class config and stay null until it
     * arrives.
     */
    public CameraConfig cameraConfig;
    public StudentCameraConfig studentCameraConfig;
    public long mClassId;
    public long mLessonId;
    public String mRole;
    public String mName;
    public String mCover;
    /**
     * Podium type. It starts as "desk", the snapshot reply replaces it, and so does any podium
     * notice whose operate type is "on".
     */
    public String currentDesk = "desk";
    /**
     * Chat switch, 1 by default. A chat-operate notice overwrites it, and fragment.chatOn() is
     * called right after.
     */
    public int chatOn = 1;
    /**
     * Class duration, taken from the snapshot reply.
     */
    public long duration = 0;
    /**
     * Built with no looper argument, so it binds to the thread that constructs the activity, which
     * is the main thread. Runnables posted to it therefore run on the UI thread.
     */
    public Handler mhandler = new Handler();
    /**
     * Sequence number taken from the login reply.
     */
    private String seqNo = "";
    /**
     * Window size, read from DensityUtil in onCreate.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Each user gets a block of this many whiteboard element ids. The first id is
     * (UCid+1)*elementSize, so UCid 2 starts at 300000 and UCid 3 at 400000. The blocks stay apart
     * while a user uses fewer than 100000 ids.
     */
    public int elementSize = 100000;
    public int UCid = 0;
    public int currentElementId = 0;
    public int currentPersonNum = 0;
    /**
     * Starts empty, so the first login in the process always counts as a new channel and resets
     * the paint settings.
     */
    public static String channelName = "";
    /**
     * Set just before leaving. From then on sendData drops every frame.
     */
    private boolean isExit = false;
    /**
     * This user's profile. initMyInfo builds it, and the login reply replaces it with the server's
     * copy.
     */
    public UserInfo myInfo;
    public UserInfo teacherInfo;
    /**
     * The three feature flags are copied from the login reply's func config.
     */
    public boolean doubleWB = false;
    public boolean chatOnH5 = false;
    public boolean showRTM = false;

    public ChatMsgUtils chatMsgUtils;
    /**
     * Shared REST client, used here only to refetch the socket host when the user taps reconnect.
     */
    private static final RestAPI API = RestAPIKt.getAPI();
    /**
     * Holds the last non-empty submit message, or "" when the submit event carried none.
     */
    public String resultMsg = "";

    /**
     * The most recent laser pen notice, kept as well as being forwarded to the fragment.
     */
    public LaserPenNtf laserPenNtf;
    LikeDialog likeDialog;
    DisconnectDialog disconnectDialog;
    /**
     * Asset file names for the two sounds. playXiake and playOgg open them with
     * getAssets().openFd.
     */
    public static final String XiaKeVideoName = "ring.wav";
    private static final String likeVideoName = "like.mp3";
    /**
     * Each player and its descriptor are created on first play, reused for later plays, and
     * released in onDestroy.
     */
    MediaPlayer likePlayer;
    AssetFileDescriptor likeFd;
    MediaPlayer ringPlayer;
    AssetFileDescriptor ringFd;

    /**
     * Builds the launch intent with the same extra keys that onCreate and onNewIntent read.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. A null context does nothing.
     */
    public static void startMyself(Context context, long classId, long lessonId, String role, String name, String cover) {
        if (context != null) {
            Intent intent = new Intent();

            intent.setClass(context, ChannelActivity.class);
            intent.putExtra("extra_subject_id", classId);
            intent.putExtra("extra_lesson_id", lessonId);
            intent.putExtra("extra_subject_role", role);
            intent.putExtra("extra_subject_name", name);
            intent.putExtra("extra_subject_backdrop", cover);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Created once by enableLiveFragment and set to null by backTask. Both event handlers return
     * early while it is null, so frames that arrive after leaving are ignored.
     */
    private ChannelLiveFragment mFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Built here but only registered in onResume and unregistered in onPause, so rotation
        // changes are tracked only while the activity is in the foreground.
        mRotationObserver = new RotationObserver(new Handler());

        Intent intent = getIntent();
        mClassId = intent.getLongExtra("extra_subject_id", 0);
        mLessonId = intent.getLongExtra("extra_lesson_id", 0);
        mRole = intent.getStringExtra("extra_subject_role");
        mName = intent.getStringExtra("extra_subject_name");
        mCover = intent.getStringExtra("extra_subject_backdrop");
        // EventBus throws if the same subscriber registers twice, so the call is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initMyInfo();
        baseCommand = CommandFactory.getInstance().initBaseCommand(mClassId + "");
        chatMsgUtils = new ChatMsgUtils(this);
        // The list is static and may still hold lines from an earlier instance, so it is emptied
        // before this lesson's stored lines are added.
        msgList.clear();
        // Ids are turned into strings by concatenation, so 42 becomes "42". changeMsgBean stores
        // class and lesson ids in the same form, so the lookups match.
        msgList.addAll(chatMsgUtils.queryMsgByLessonIs(mClassId + "", mLessonId + ""));
        enableLiveFragment();
        initService();

        likeDialog = new LikeDialog(this);

        screenWidth = DensityUtil.getWindowWidth(this);
        screenHeight = DensityUtil.getWindowHeight(this);

        initBroadcast();
    }

    /**
     * Registers for connectivity changes, then calls onReceive once by hand with a null intent so
     * the current network state is checked at once. The receiver ignores the intent and does
     * nothing while iService is null.
     */
    private void initBroadcast() {
        if (null == netDisconnectReceiver) {
            netDisconnectReceiver = new NetDisconnectReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netDisconnectReceiver, filter);
        netDisconnectReceiver.onReceive(this, null);
    }

    /**
     * Wires the disconnect dialog's two buttons. Back opens the same exit confirmation as the back
     * key. Connect asks the REST API for the socket host again, then restarts the socket service.
     */
    private void initDisConnectDialog() {
        disconnectDialog.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(true);
            }
        });

        disconnectDialog.setOnConnectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server address is fetched fresh on each reconnect attempt; a failed fetch
                // restarts the socket with the address it has.
                API.getRtm(mClassId + "").enqueue(new Callback<RtmInfoModel>() {
                    @Override
                    public void onResponse(Call<RtmInfoModel> call, Response<RtmInfoModel> response) {
                        RtmInfoModel bean = response.body();
                        // A missing body, a non-zero code or an empty host shows the offline
                        // toast. The socket is still restarted, using the host it already has.
                        if (bean != null && bean.getCode() == 0 && StringUtils.isNotEmpty(bean.getData().getHost())) {
                            SP.INSTANCE.setRtm(bean.getData());
                            iService.setHost(SP.INSTANCE.getRtm());
                        } else {
                            ToastUtils.INSTANCE.showSingleToast(R.string.class_offline);
                        }
                        // setUnFirst(true) is only called when a response arrived. The failure
                        // path restarts without it.
                        iService.setUnFirst(true);
                        iService.startRun();
                    }
                    @Override
                    public void onFailure(Call<RtmInfoModel> call, Throwable t) {
                        iService.startRun();
                    }
                });
            }
        });
    }

    /**
     * Reads the stored user and fills in avatar and nickname. Role "0" marks this user, while the
     * teacher's info gets "1" when the login reply is handled. This assumes a user is stored.
     */
    private void initMyInfo() {
        myInfo = new UserInfo();

        User user = SP.INSTANCE.getUser();
        userId = user.getId();
        myInfo.setAvatar(user.getHeadimgurl());
        myInfo.setNickname(user.getNickname());
        myInfo.setRole("0");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mClassId = intent.getLongExtra("extra_subject_id", 0);
        mLessonId = intent.getLongExtra("extra_lesson_id", 0);
        mRole = intent.getStringExtra("extra_subject_role");
        mName = intent.getStringExtra("extra_subject_name");
        mCover = intent.getStringExtra("extra_subject_backdrop");
        if (mFragment != null) {
            mFragment.onNewIntent(intent);
        }
    }

    /**
     * Creates the fragment only once. The class id goes in under "extra_group_id", while the other
     * four keys match the activity's extras. commitAllowingStateLoss lets the commit go through
     * even after the state has been saved.
     */
    private void enableLiveFragment() {
        if (mFragment == null) {
            mFragment = new ChannelLiveFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("extra_group_id", mClassId);
            bundle.putLong("extra_lesson_id", mLessonId);
            bundle.putString("extra_subject_role", mRole);
            bundle.putString("extra_subject_name", mName);
            bundle.putString("extra_subject_backdrop", mCover);
            mFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_live_group, mFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
        }
    }

    /**
     * The toast only reports that the service was already listed as running.
     */
    private void initService() {
        // Binds whether or not a service with this class name is listed as running, so iService
        // is assigned either way.
        if (isServiceRunning("com.lorvenor.socket.service.SocketService")) {
            Toast.makeText(ChannelActivity.this, "连接服务已运行", Toast.LENGTH_SHORT).show();
        }
        bindSocketService();
    }

    /**
     * Scans the running services for one whose class name matches exactly. A null or empty list
     * gives false, and the scan stops at the first match.
     */
    private boolean isServiceRunning(String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
        if (myList == null || myList.size() == 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String className = myList.get(i).service.getClassName();
            if (className.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(IBus.IEvent event) {
        if (mFragment == null) {
            return;
        }
        switch (event.getTag()) {
            // A non-empty message is kept in resultMsg and shows a fixed toast. An empty one
            // clears resultMsg. Either way the web view is closed and the result submitted.
            case EventConstant.SubmitResult_Tag:
                runOnUiThread(() -> {
                    String msg = ((CommonEvent) event).getMessage();
                    if (StringUtils.isNotEmpty(msg)) {
                        resultMsg = msg;
                        ToastUtils.INSTANCE.showSingleToast(R.string.topic_result);
                    } else {
                        resultMsg = "";
                    }
                    mFragment.closeWebView();
                    mFragment.submitResult();
                });
                break;
            case EventConstant.PickUpTopic_Tag:
                runOnUiThread(() -> {
                    mFragment.pickUpTopic();
                });
                break;
            // Like SubmitResult, but the toast shows the message text itself, and resultMsg is
            // left as it was.
            case EventConstant.FinishAnswer_Tag:
                runOnUiThread(() -> {
                    String msg = ((CommonEvent) event).getMessage();
                    if (StringUtils.isNotEmpty(msg)) {
                        ToastUtils.INSTANCE.showSingleToast(msg);
                    }
                    mFragment.closeWebView();
                    mFragment.submitResult();
                });
                break;
            case EventConstant.CloseQuestion_Tag:
                runOnUiThread(() -> {
                    mFragment.closeWebView();
                });
                break;
        }
    }

    private ServiceConnection sc;
    public IService iService;
    private BaseCommand baseCommand;
    NetDisconnectReceiver netDisconnectReceiver;

    /**
     * The BACKGROUND thread mode delivers off the main thread: on EventBus's background thread
     * when the post comes from the main thread, otherwise on the posting thread. That is why UI
     * work below is wrapped in runOnUiThread or mhandler.post. Six tags are handled, and any other
     * tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void getMsg(EventMsg msg) {
        if (mFragment == null) {
            return;
        }
        if (msg.getTag().equals("receiveData")) {
            // Any received frame shows the link is up, so an open disconnect dialog is closed
            // first.
            if (disconnectDialog != null && disconnectDialog.isShow()) {
                disconnectDialog.dismiss();
            }
            ReceiveCommand receiveCommand = JSONUtils.fromJsonString(msg.message, ReceiveCommand.class);
            // Frames that fail to parse, or whose retCode is non-zero, are dropped without any
            // notice.
            if (receiveCommand != null && receiveCommand.getRetCode() == 0) {
                switch (receiveCommand.getCType()) {
                    case "CID_Login_Rsp":
                        // Login reply. It records session ids, feature flags, RTC config and both
                        // users, gives the fragment its first whiteboard element id and the RTC
                        // settings, and then asks for the room snapshot.
                        seqNo = receiveCommand.getSeqNo();
                        LoginRsp rsp = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), LoginRsp.class);
                        doubleWB = rsp.getClassConfig().getFunc().getDoubleWB();
                        chatOnH5 = rsp.getClassConfig().getFunc().getChatOnH5();
                        showRTM = rsp.getClassConfig().getFunc().getShowRTM();
                        upstreamUid = rsp.getClassConfig().getAgoraConfig().getUpstreamUid();
                        cameraConfig = rsp.getClassConfig().getCameraConfig();
                        studentCameraConfig = rsp.getClassConfig().getStudentCameraConfig();
                        userId = receiveCommand.getUserId();
                        myInfo.setUserId(userId);
                        teacherInfo = rsp.getTeacherInfo();
                        teacherInfo.setRole("1");
                        appId = rsp.getAgoraAPPId();
                        teacherId = teacherInfo.getUserId();
                        // myInfo is replaced by the server's user, so UCid and the paint colour
                        // below come from that object.
                        myInfo = rsp.getUser();
                        UCid = myInfo.getUcid();
                        currentElementId = (UCid+1)*elementSize;
                        mFragment.setElementId(currentElementId);
                        // channelName is static, so it outlives this activity. Paint colour and
                        // pen width and size are reset only when the login names another channel.
                        // Rejoining the same channel keeps whatever colour and width were set
                        // before.
                        if(!channelName.equals(rsp.getClassConfig().getAgoraConfig().getChannelName())){
                            channelName = rsp.getClassConfig().getAgoraConfig().getChannelName();
                            defaultPaintColor = myInfo.getUcid()%9;
                            DrawShape.mPaintWidth = 6;
                            DrawShape.mPaintSize = 3 / 720f;
                        }
                        token = rsp.getClassConfig().getAgoraConfig().getChannelKey();
                        mFragment.courseConfig(appId, token, channelName);
                        // The snapshot request goes out at once, so the snapshot reply always
                        // follows a login in this session.
                        sendData(CommandFactory.getInstance().snapShotCommand().toJson());
                        break;
                    // Snapshot reply. It rebuilds the room state: duration, podium, desk layout
                    // and timer, then the draw grant, the countdown and any open answer. Last, it
                    // requests the chat history.
                    case "CID_C_Snapshot_Rsp":
                        SnapshotRsp snapshotRsp = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), SnapshotRsp.class);
                        if (snapshotRsp != null) {
                            duration = snapshotRsp.getDuration();
                            currentDesk = snapshotRsp.getPodium().getPodiumType();
                            mFragment.initDeskBySnapshot(snapshotRsp);
                            mFragment.startTime(true);
                            // This user gets drawing rights only when the snapshot's grant id
                            // equals userId.
                            if (userId.equals(snapshotRsp.getGrant())) {
                                mhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFragment.setGrantDraw();
                                    }
                                });
                            }
                            // The countdown is restarted only when time remains. Zero or less
                            // leaves it alone.
                            if (snapshotRsp.getCDTime().getLeftSeconds() > 0) {
                                mhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFragment.startTimeDown(snapshotRsp.getCDTime().getLeftSeconds());
                                    }
                                });

                            }
                            // During an open answer round, the loop looks for this user's mic
                            // entry. The answer view is reopened only when the user's answered
                            // list differs from the round's number list. For example, numbers
                            // [1,2,3] with answered [1,2] reopen it, while [1,2,3] with [1,2,3] do
                            // not.
                            if ("on".equals(snapshotRsp.getAnswerSnap().getOperateMode())) {
                                for (UserInfo info : snapshotRsp.getMicList()
                                ) {
                                    if (info.getUserId().equals(userId) && !snapshotRsp.getAnswerSnap().getNumberList().equals(info.getMic().getAnsweredList())) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mFragment.initAnswer(snapshotRsp.getAnswerSnap());
                                            }
                                        });
                                        break;
                                    }
                                }
                            }

                            // A default PullChatBean requests the history. The reply is merged
                            // under CID_Chat_Pull_Rsp.
                            sendData(CommandFactory.getInstance().pullChatHistory(new PullChatBean()).toJson());
                        }
                        break;
                    // This user was logged out from elsewhere. The app shows a long toast and
                    // leaves without asking for confirmation.
                    case "CID_Remote_Logout_Ntf":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.INSTANCE.showSingleLongToast(R.string.tip_kick_out);
                                backTask();
                            }
                        });
                        break;
                    case "CID_LaserPen_Ntf":
                        LogUtils.d("laser", receiveCommand.getJson().toString());
                        laserPenNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), LaserPenNtf.class);
                        mFragment.laserPenNtf(laserPenNtf);
                        break;
                    // The reply and the notice carry the same operate type, and both go to
                    // whiteboardOpts.
                    case "CID_WhiteboardOps_Rsp":
                        WhiteboardOpsRsp whiteboard = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), WhiteboardOpsRsp.class);
                        mFragment.whiteboardOpts(whiteboard.getOperateType());
                        break;
                    case "CID_WhiteboardOps_Ntf":
                        WhiteboardOpsNtf whiteboardNTF = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), WhiteboardOpsNtf.class);
                        mFragment.whiteboardOpts(whiteboardNTF.getOperateType());
                        break;
                    // The reply to this user's own draw updates the element. Notices pass only
                    // when the sender differs from the stored user's id, so this user's own echoes
                    // are not drawn twice.
                    case "CID_Draw_Operate_Rsp":
                        WhiteboardElementNtf elementRsp = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), WhiteboardElementNtf.class);
                        mFragment.updateWhiteboardElement(elementRsp);
                        break;
                    case "CID_Draw_Operate_Ntf":
                        if (!receiveCommand.getUserId().equals(SP.INSTANCE.getUser().getId())) {
                            WhiteboardElementNtf elementNTF = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), WhiteboardElementNtf.class);
                            mFragment.whiteboardElementNtf(elementNTF);
                        }
                        break;
                    case "CID_PPTOps_Ntf":
                        PPTOpsNtf ppt = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), PPTOpsNtf.class);
                        mFragment.pptOpsNtf(ppt.getPPTInfo());
                        break;
                    // A page turn arrives as a bare PPTInfo and goes to the same handler as a full
                    // PPT notice.
                    case "CID_PPTOps_TurnPage_Ntf":
                        PPTInfo pptPageSwitchNTF = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), PPTInfo.class);
                        mFragment.pptOpsNtf(pptPageSwitchNTF);
                        break;
                    case "CID_SnapOps_TurnPage_Ntf":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFragment.snapOpsTurnPage();
                            }
                        });
                        break;
                    // The live start notice calls startTime(false), while the snapshot calls
                    // startTime(true).
                    case "CID_C_Start_Ntf":
                        mFragment.startTime(false);
                        break;
                    // Class end shows a toast and leaves at once, with no confirmation and no
                    // logout frame.
                    case "CID_C_End_Ntf":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.INSTANCE.showSingleToast(R.string.class_finish);
                                backTask();
                            }
                        });
                        break;
                    // A mic-list update and a mic-list operation reply carry the same list shape.
                    case "CID_Mic_List_Update_Ntf":
                    case "CID_Mic_List_Operate_Rsp":
                        MicListUpdateNtf micListUpdate = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), MicListUpdateNtf.class);
                        mFragment.updateMicList(micListUpdate.getList());
                        break;
                    // msgSource 0 marks this user's own line and 1 marks anyone else's. msgState 1
                    // is set on every received line. History lines get the same marks.
                    case "CID_Chat_Msg_Ntf":
                        ChatMsg chatMsg = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), ChatMsg.class);

                        if (receiveCommand.getUserId().equals(SP.INSTANCE.getUser().getId())) {
                            chatMsg.setMsgSource(0);
                        } else {
                            chatMsg.setMsgSource(1);
                        }
                        chatMsg.setMsgState(1);
                        mFragment.receiveChatMsg(chatMsg);
                        break;
                    // Unlike the snapshot path, a zero here still reaches startTimeDown. Only
                    // negative values are skipped.
                    case "CID_Set_CDTime_Ntf":
                        CDTime cdTime = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), CDTime.class);
                        if (cdTime.getLeftSeconds() >= 0) {
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFragment.startTimeDown(cdTime.getLeftSeconds());
                                }
                            });

                        }
                        break;
                    case "CID_Podium_Ops_Ntf":
                        DeskBean deskBean = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), DeskBean.class);
                        // Returning here rather than breaking has the same effect, because nothing
                        // runs after the switch. Podium notices that are not "on" change nothing.
                        if (!deskBean.getOperateType().equals("on")) {
                            return;
                        }
                        currentDesk = deskBean.getPodium().getPodiumType();
                        mFragment.setPodium(deskBean.getPodium());
                        break;
                    case "CID_Board_Info_Rsp":
                        TrailBean trailBean = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), TrailBean.class);
                        mFragment.initWhiteBoardElement(trailBean);
                        break;
                    // The like dialog shows only when this user is in the list, and the loop stops
                    // at the first match. The like sound and the fragment update happen for every
                    // like notice.
                    case "CID_Like_Incr_Ntf":
                        LikeIncrNtf likeIncrNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), LikeIncrNtf.class);
                        for (LikeBean bean : likeIncrNtf.getList()
                        ) {
                            if (bean.getUserId().equals(userId)) {
                                mhandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        likeDialog.showDialog();
                                    }
                                });
                                break;
                            }
                        }
                        playOgg(likeVideoName);
                        mFragment.updateLike(likeIncrNtf.getList());
                        break;
                    // Hands the whole grant to the fragment on the UI thread. The snapshot path
                    // instead calls the no-argument setGrantDraw.
                    case "CID_Actions_GrantDraw_Ntf":
                        GrantDraw grant = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), GrantDraw.class);
                        mhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFragment.setGrantDraw(grant);
                            }
                        });
                        break;
                    case "CID_Chat_Operate_Ntf":
                        ChatOperateNtf chatOperateNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), ChatOperateNtf.class);
                        chatOn = chatOperateNtf.getChatOn();
                        mFragment.chatOn();
                        break;
                    // The race reply and the race notice both end the responder with the bell
                    // winner.
                    case "CID_Race_Answer_Rsp":
                    case "CID_Race_Answer_Ntf":
                        RaceAnswerNtf raceAnswerNTF = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), RaceAnswerNtf.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFragment.finishResponder(raceAnswerNTF.getGotBell());
                            }
                        });
                        break;
                    case "CID_Race_Question_Ntf":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFragment.startResponder();
                            }
                        });

                        break;
                    case "CID_Race_Clear_Ntf":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFragment.clearResponder();
                            }
                        });
                        break;
                    // Merges pulled history into storage by message id. For example, with stored
                    // ids a and b and pulled ids b and c, only c is marked, converted and
                    // inserted. An empty or missing pull changes neither storage nor msgList.
                    case "CID_Chat_Pull_Rsp":
                        ChatHistoryRsp chatHistoryRsp = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), ChatHistoryRsp.class);
                        List<ChatMsg> chatHistory = chatHistoryRsp.getList();
                        List<ChatMsgBean> chatMsgBeanList = chatMsgUtils.queryMsgByLessonIs(mClassId + "", mLessonId + "");
                        if (chatHistory != null && chatHistory.size() > 0) {
                            List<ChatMsgBean> beanList = new ArrayList<>();
                            // Nested scan: each pulled message is checked against every stored
                            // one, so the cost grows with both counts.
                            for (ChatMsg msgRsp : chatHistory
                            ) {
                                boolean exists = false;
                                for (ChatMsgBean bean : chatMsgBeanList
                                ) {
                                    if (msgRsp.getMsgId().equals(bean.getMsgId())) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    if (msgRsp.getUserInfo().getUserId().equals(SP.INSTANCE.getUser().getId())) {
                                        msgRsp.setMsgSource(0);
                                    } else {
                                        msgRsp.setMsgSource(1);
                                    }
                                    msgRsp.setMsgState(1);
                                    beanList.add(changeMsgBean(msgRsp));
                                }
                            }

                            if (beanList.size() > 0) {
                                chatMsgUtils.insertMultMsg(beanList);
                            }
                            // msgList is rebuilt from storage, so it contains stored and newly
                            // pulled messages in the order the query returns them. It is rebuilt on
                            // the main thread, after the live lines already posted there, which
                            // storage holds too.
                            List<ChatMsgBean> savedMsgs = chatMsgUtils.queryMsgByLessonIs(mClassId + "", mLessonId + "");
                            mhandler.post(() -> {
                                msgList.clear();
                                msgList.addAll(savedMsgs);
                            });
                        }

                        break;
                    // The count is read straight from the raw JSON. A missing userCount field
                    // leaves the last count in place.
                    case "CID_User_Count_Ntf":
                        if ((receiveCommand.getJson()).get("userCount") != null) {
                            currentPersonNum = (receiveCommand.getJson()).get("userCount").getAsInt();
                            mFragment.setPersonNum(currentPersonNum);
                        }
                        break;
                    // Heartbeat replies need no handling.
                    case "CID_HB_Rsp":
                        break;
                    case "CID_PageOps_Ntf":
                        WhiteBoardPageOpsNtf pageNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), WhiteBoardPageOpsNtf.class);
                        mFragment.changePage(pageNtf);
                        break;
                    case "CID_AnswerOps_Ntf":
                        AnswerOpsNtf answerOpsNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), AnswerOpsNtf.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFragment.initAnswer(answerOpsNtf);
                            }
                        });
                        break;
                    case "CID_Seat_Lay_Ntf":
                        CIDSeatLayNtf layNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), CIDSeatLayNtf.class);
                        if (null != mFragment) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFragment.setSeatLay(layNtf);
                                }
                            });
                        }
                        break;
                    case "CID_Podium_Lay_Ntf":
                        CIDPodiumLayNtf layPodiumNtf = JSONUtils.fromJsonString(receiveCommand.getJson().toString(), CIDPodiumLayNtf.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFragment.setPodiumLay(layPodiumNtf);
                            }
                        });
                        break;
                }
            }
        } else if (msg.getTag().equals("connectSuccess")) {
            if (disconnectDialog != null) {
                disconnectDialog.dismiss();
            }
            isConnectSuccess = true;
            sendData(CommandFactory.getInstance().loginCommand("CID_Login_Req", mLessonId + "",  mCover , myInfo.getNickname(), myInfo.getAvatar(), "https://api.classroom.example".replace("http://","").replace("https://","")).toJson());
        } else if (msg.getTag().equals("sendData")) {
            sendData(msg.getMessage());
        } else if (msg.getTag().equals("connectLinking")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (disconnectDialog == null) {
                        disconnectDialog = DisconnectDialog.getInstance(ChannelActivity.this);
                        initDisConnectDialog();
                    }
                    if (!disconnectDialog.isShow()) {
                        disconnectDialog.show();
                        disconnectDialog.setConnectingState();
                    }
                }
            });

        } else if (msg.getTag().equals("connectError")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (disconnectDialog == null) {
                        disconnectDialog = DisconnectDialog.getInstance(ChannelActivity.this);
                        initDisConnectDialog();
                    }

                    if (!disconnectDialog.isShow()) {
                        disconnectDialog.show();
                    }
                    disconnectDialog.setReConnect();
                }
            });
        } else if (msg.getTag().equals("handUp_down")) {
            runOnUiThread(() -> mFragment.handUpDown());
        }

    }


    /**
     * Logs the raw JSON, then drops it once isExit is set. Otherwise it encodes the data with
     * DataUtils and hands it to the service. iService must be bound first, and it is set only in
     * onServiceConnected.
     */
    public void sendData(String data) {
        LogUtils.d("sendData", data);
        if (isExit) return;
        iService.sendData(DataUtils.dataEncoder(data));
    }

    /**
     * Must be sent before isExit is set, or sendData drops it. goBack keeps that order.
     */
    public void logoutRtmForCommand() {
        sendData(CommandFactory.getInstance().logoutRtm().toJson());

    }

    /**
     * Turns a server chat message into the storage form. sendTime must be a decimal string,
     * because Long.parseLong throws NumberFormatException on anything else. Class and lesson names
     * both take mName, class and lesson ids are stored as strings, and each bean starts unread.
     */
    public ChatMsgBean changeMsgBean(ChatMsg msg) {
        ChatMsgBean bean = new ChatMsgBean();
        bean.setUserId(msg.getUserInfo().getUserId());
        bean.setNickname(msg.getUserInfo().getNickname());
        bean.setRole(msg.getUserInfo().getRole());
        bean.setAvatar(msg.getUserInfo().getAvatar());
        bean.setMsgId(msg.getMsgId());
        bean.setContent(msg.getContent());
        bean.setSendTime(Long.parseLong(msg.getSendTime()));
        bean.setMsgState(msg.getMsgState());
        bean.setType(msg.getType());
        bean.setClassId(mClassId + "");
        bean.setSendTo(msg.getSendTo());
        bean.setClassName(mName);
        bean.setLessionId(mLessonId + "");
        bean.setLessionName(mName);
        bean.setIsRead(0);
        return bean;
    }

    /**
     * The descriptor and player are made and prepared on the first call, and later calls reuse
     * them. The file name is therefore only read the first time. A call during playback does
     * nothing, so rapid likes do not restart the sound. An IOException is printed and the call
     * ends.
     */
    public void playOgg(String fileName) {

        try {
            if (null == likeFd) {
                likeFd = getAssets().openFd(fileName);
                if (null == likePlayer) {
                    likePlayer = new MediaPlayer();
                    likePlayer.setDataSource(likeFd.getFileDescriptor(), likeFd.getStartOffset(), likeFd.getLength());
                    likePlayer.prepare();
                }
            }

            if (!likePlayer.isPlaying()) {
                likePlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same lazy pattern as playOgg, with its own descriptor and player for the ring sound.
     */
    public void playXiake(String fileName) {

        try {
            if (null == ringFd) {
                ringFd = getAssets().openFd(fileName);
                if (null == ringPlayer) {
                    ringPlayer = new MediaPlayer();
                    ringPlayer.setDataSource(ringFd.getFileDescriptor(), ringFd.getStartOffset(), ringFd.getLength());
                    ringPlayer.prepare();
                }
            }

            if (!ringPlayer.isPlaying()) {
                ringPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The binder is cast to SocketService.SocketBinder and the socket is started as soon as the
     * binding connects. BIND_AUTO_CREATE creates the service if needed. Losing the binding is not
     * handled, so iService keeps its last value.
     */
    private void bindSocketService() {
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
        bindService(intent, sc, Context.BIND_AUTO_CREATE);

    }

    public BaseCommand getBaseCommand() {
        return baseCommand;
    }

    /**
     * Posts the command as a "sendData" event instead of sending it directly. Called on the main
     * thread, the actual send then happens on an EventBus background thread through getMsg.
     */
    public void sendMsg(BaseCommand baseCommand) {
        EventMsg event = new EventMsg();
        event.setTag("sendData");
        event.setMessage(baseCommand.toJson());
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mRotationObserver.startObserver();
        setScreenOrientation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mRotationObserver.stopObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        msgList.clear();
        // The service is unbound however the room ends, connected or not.
        if (sc != null) {
            unbindService(sc);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (likeDialog != null) {
            likeDialog.dismissDialog();
            likeDialog = null;
        }

        if (null != likePlayer) {
            if (likePlayer.isPlaying()) {
                likePlayer.stop();
            }
            likePlayer.release();
        }

        if (null != likeFd) {
            try {
                likeFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != ringPlayer) {
            if (ringPlayer.isPlaying()) {
                ringPlayer.stop();
            }
            ringPlayer.release();
        }

        if (null != ringFd) {
            try {
                ringFd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (null != disconnectDialog) {
            disconnectDialog.dismiss();
            disconnectDialog = null;
        }

        unregisterReceiver(netDisconnectReceiver);
    }

    @Override
    public void onBackPressed() {
        goBack(false);
    }


    /**
     * Clearing mFragment makes both event handlers ignore any later events. finish then ends the
     * activity, and the cleanup runs in onDestroy.
     */
    public void backTask() {
        isConnectSuccess = false;
        getSupportFragmentManager().getFragments().clear();
        mFragment = null;
        finish();
    }

    /**
     * Confirming starts a thread that sends the logout frame first, then sets isExit so later
     * sends are dropped, then leaves. Cancelling only closes the dialog.
     */
    public void goBack(boolean isConnect) {
        CooperAlertDialog dialog = new CooperAlertDialog(this, new CooperAlertDialog.Builder().setTitle(getResources().getString(R.string.back_classroom))
                .setCancelText(getResources().getString(R.string.cancel)).setSureText(getResources().getString(tv.danmaku.ijk.media.example.R.string.exit)).setDialogListener(new CooperAlertDialog.OnDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                logoutRtmForCommand();
                                isExit = true;
                                backTask();
                            }
                        }).start();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }));
        dialog.show();
    }

    /**
     * Tells the service to disconnect as soon as the network is reported down. It does nothing
     * while the network is up or the service is not bound yet.
     */
    private class NetDisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("NetDisconnectReceiver");
            if (!NetWorkUtils.isNetworkConnected(BaseApplication.instance) && iService != null) {
                iService.disConnect();
            }
        }
    }

    /**
     * With auto-rotate on, either landscape direction follows the sensor. With it off, the screen
     * is fixed to landscape. If the setting cannot be read, the orientation is left as it was.
     */
    private void setScreenOrientation() {
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches the system auto-rotate setting and reapplies the orientation whenever it changes.
     */
    private class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        /**
         * The handler passed in decides the thread onChange runs on. onCreate passes one bound to
         * the main thread.
         */
        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            setScreenOrientation();
        }

        public void startObserver() {
            // Passing false watches only the auto-rotate URI itself, not URIs below it.
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

}
