package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

/** A page asks its screen to close. */
public class FinishEvent implements IBus.IEvent {
    @Override
    public int getTag() {
        return EventConstant.H5FinishEvent_Tag;
    }
}
