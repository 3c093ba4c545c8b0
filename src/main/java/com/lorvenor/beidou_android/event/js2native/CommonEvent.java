/*
 * Event for IBus carrying an integer tag and a text message; the tag is fixed at construction,
 * while the message starts as an empty string and can be replaced later.
 */
package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.event.IBus;

public class CommonEvent implements IBus.IEvent {
    private int tag = 0;
    private String message = "";

    public CommonEvent(int tag) {
        this.tag = tag;
    }

    public CommonEvent(int tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public int getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
