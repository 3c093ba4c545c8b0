/*
 * Holds string keys and EventMsg tags. SocketService posts CONNECT_SUCCESS, CONNECT_LINKING,
 * CONNECT_ERROR and RECEIVE_DATA as EventBus tags.
 */
package com.lorvenor.socket.common;

/**
 * socket自定义常量
 */
public class SocketConstants {
    public static final String CLASS_ID = "class_Id";
    public static final String USER_ID = "user_Id";
    public static final String LESSON_ID = "lesson_Id";

    public static final String CONNECT_SUCCESS = "connectSuccess";
    /**
     * CONNECT_LINKING is posted while reconnects run, and CONNECT_ERROR once they have stopped.
     */
    public static final String CONNECT_LINKING = "connectLinking";
    public static final String CONNECT_ERROR = "connectError";

    public static final String SEND_DATA = "sendData";
    public static final String RECEIVE_DATA = "receiveData";
    public static final String HANDUP_DOWN = "handUp_down";
}
