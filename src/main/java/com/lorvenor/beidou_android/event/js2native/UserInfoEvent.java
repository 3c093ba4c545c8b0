package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

/** A new member has completed the profile page. */
public class UserInfoEvent implements IBus.IEvent {
    @Override
    public int getTag() {
        return EventConstant.UserInfoEvent_Tag;
    }
}
