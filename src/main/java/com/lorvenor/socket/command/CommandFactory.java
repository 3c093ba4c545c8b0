/*
 * Builds the command objects the socket layer sends. initBaseCommand fixes a class id, a user id
 * from SP and a seqNo, and each later builder sets a cType and a JSON payload on that stored
 * command, usually with a new seqNo. A seqNo is the current time in milliseconds as text, so two
 * commands built in the same millisecond share one. initBaseCommand must run before any other
 * builder: until then baseCommand is null and each builder throws a NullPointerException.
 */
package com.lorvenor.socket.command;

import com.lorvenor.beidou_android.base.BaseApplication;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.bean.OperateBean;
import com.lorvenor.socket.command.bean.PullChatBean;
import com.lorvenor.socket.command.ntf.AnswerOpsNtf;
import com.lorvenor.socket.command.req.BeatReq;
import com.lorvenor.socket.command.req.LoginReq;

/**
 * Singleton that builds outgoing commands. Every builder method but beatCommand changes and
 * returns the one BaseCommand stored by initBaseCommand, so callers keep getting the same object back.
 */
public class CommandFactory {

    /**
     * Replaced by each initBaseCommand call, so commands handed out earlier keep their old class
     * id and are no longer changed by the builders.
     */
    private BaseCommand baseCommand;
    private static volatile CommandFactory sInstance;
    /**
     * getInstance creates the singleton by reflection through this class object, which needs the
     * public no-argument constructor below.
     */
    private static Class<? extends CommandFactory> sClazz = CommandFactory.class;

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the second check under the lock keeps two racing threads from each creating
     * one.
     */
    public static CommandFactory getInstance() {
        if (sInstance == null) {
            synchronized (CommandFactory.class) {
                if (sInstance == null) {
                    try {
                        sInstance = sClazz.newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return sInstance;
    }

    public CommandFactory() {
    }

    public BaseCommand initBaseCommand(String class_Id) {
        BaseCommand baseCommand = new BaseCommand();
        baseCommand.setClassId(class_Id);//classId
        baseCommand.setSeqNo(System.currentTimeMillis()+"");
        // The user id is read from SP at this moment, so a change of user needs a new
        // initBaseCommand.
        baseCommand.setUserId(SP.INSTANCE.getUser().getId());

        this.baseCommand = baseCommand;
        return baseCommand;
    }

    public BaseCommand beatCommand(String heartBeat) {
        // A command of its own, with the shared one's class and user: the heartbeat timer's thread
        // writing the shared command could turn one another thread is sending into a beat.
        BaseCommand beat = new BaseCommand();
        beat.setClassId(this.baseCommand.getClassId());
        beat.setUserId(this.baseCommand.getUserId());
        beat.setCType(heartBeat);
        beat.setJson(new BeatReq());
        beat.setSeqNo(System.currentTimeMillis()+"");

        return beat;
    }

    public BaseCommand micListReq(){
        this.baseCommand.setCType("CID_Mic_List_Req");
        this.baseCommand.setJson("{}");
        this.baseCommand.setSeqNo(System.currentTimeMillis()+"");
        return this.baseCommand;
    }

    /**
     * Fills a LoginReq from the arguments, plus the token, user id and device id held in SP and
     * the app's version name, and sends it with loginType as cType. lesson_Id goes only into the
     * payload, not into the class id.
     */
    public BaseCommand loginCommand(String loginType,String lesson_Id,String cover,String nickname,String avatar,String domain) {
        LoginReq loginReq = new LoginReq();
        loginReq.setLessonId(lesson_Id);
        this.baseCommand.setSeqNo(System.currentTimeMillis()+"");
        loginReq.setAccessToken(SP.INSTANCE.getToken());
        loginReq.setUserId(SP.INSTANCE.getUser().getId());
        loginReq.setDeviceID(SP.INSTANCE.getUuid());

        loginReq.setCover(cover);
        loginReq.setNickname(nickname);
        loginReq.setAvatar(avatar);
        loginReq.setDomain(domain);
        loginReq.setAppVersion(BaseApplication.Companion.getAppVersionName());
        this.baseCommand.setJson(loginReq);

        this.baseCommand.setCType(loginType);
        return this.baseCommand;
    }



    /**
     * Unlike the other builders this one keeps the seqNo, so the command goes out with whatever
     * seqNo the previous builder set.
     */
    public BaseCommand startClassCommand(String startClassCommand) {
        this.baseCommand.setCType(startClassCommand);
        this.baseCommand.setJson("{}");
        return this.baseCommand;
    }

    public BaseCommand snapShotCommand() {
        this.baseCommand.setCType("CID_C_Snapshot_Req");
        this.baseCommand.setJson("{}");
        baseCommand.setSeqNo(System.currentTimeMillis()+"");
        return this.baseCommand;
    }

    public BaseCommand responderCommand(){
        this.baseCommand.setCType("CID_Race_Answer_Req");
        this.baseCommand.setJson("{}");
        baseCommand.setSeqNo(System.currentTimeMillis()+"");
        return this.baseCommand;
    }

    /**
     * This builder, pullChatHistory and submitResult differ only in the cType and in the bean used
     * as payload.
     */
    public BaseCommand micOperateCommand(OperateBean operateBean){
        this.baseCommand.setCType("CID_Mic_List_Operate_Req");
        baseCommand.setSeqNo(System.currentTimeMillis()+"");
        this.baseCommand.setJson(operateBean);
        return this.baseCommand;
    }

    public BaseCommand pullChatHistory(PullChatBean pullChatBean){
        this.baseCommand.setCType("CID_Chat_Pull_Req");
        baseCommand.setSeqNo(System.currentTimeMillis()+"");
        this.baseCommand.setJson(pullChatBean);
        return this.baseCommand;
    }

    public BaseCommand submitResult(AnswerOpsNtf resultBean){
        this.baseCommand.setCType("CID_AnswerOps_Req");
        baseCommand.setSeqNo(System.currentTimeMillis()+"");
        this.baseCommand.setJson(resultBean);
        return this.baseCommand;
    }

    /**
     * The stored command stays in place after logout, so the builders still work afterwards with
     * the same class id and user id.
     */
    public BaseCommand logoutRtm(){
        this.baseCommand.setCType("CID_Logout_Req");
        baseCommand.setSeqNo(System.currentTimeMillis()+"");
        this.baseCommand.setJson("{}");
        return this.baseCommand;
    }

}
