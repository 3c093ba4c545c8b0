package com.lorvenor.socket.common;

/**
 * What the socket layer posts on EventBus: a tag (SocketConstants: connectSuccess, connectLinking,
 * connectError, receiveData, sendData, handUp_down) and, for receiveData and sendData, the frame's
 * JSON text.
 */
public class EventMsg {
    public String tag;
    public String message;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
