package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

/** A login state change from a page: 0 login, 1 token expired, 2 logout, 4 token invalid. */
public class LoginStatusEvent implements IBus.IEvent {
    private final int type;

    public LoginStatusEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getTag() {
        return EventConstant.LoginStatushEvent_Tag;
    }
}
