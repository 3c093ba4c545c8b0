/*
 * Plain holder of one chat line with a getter and setter for each field. ChatMsgUtils stores each
 * field in a column of the same name and reads the fields back in that order, and the public chat
 * fragment fills one in when the user sends a line.
 */
package com.lorvenor.live.bean;

/**
 * A chat line as shown and kept on the device (ChatMsgUtils), per class and lesson. sendTime is in
 * microseconds, as the classroom server stamps it; msgState 0 means still sending.
 */
public class ChatMsgBean {
    private String userId;
    private String nickname;
    private String role;
    private String avatar;
    /**
     * For a line sent from this device, this is the command's sequence number: the send time in
     * milliseconds, as text.
     */
    private String msgId;
    private String content;
    /**
     * Divide by 1000 to get milliseconds, for example before TimeUtils.getTime(long); the sending
     * fragment stores 1,700,000,000,123 ms as 1,700,000,000,123,000.
     */
    private long sendTime;
    /**
     * The sending fragment sets 1 as soon as it adds its own line to the list.
     */
    private int msgState;
    private String type;
    /**
     * classId and lessionId are the two columns ChatMsgUtils filters on, so a line must carry both
     * to be found again; the sending fragment turns the activity's ids into text.
     */
    private String classId;
    private String sendTo;
    private String className;
    private String lessionId;
    private String lessionName;
    /**
     * Stored as an integer column; the sending fragment starts its own lines at 0.
     */
    private int isRead;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSendTo() {
        return sendTo;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLessionId() {
        return lessionId;
    }

    public void setLessionId(String lessionId) {
        this.lessionId = lessionId;
    }

    public String getLessionName() {
        return lessionName;
    }

    public void setLessionName(String lessionName) {
        this.lessionName = lessionName;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
