package com.lorvenor.beidou_android.interf;

import com.lorvenor.beidou_android.event.IBus;

/** A screen part that takes the bus events its screen passes on. */
public interface EventInterface {
    void onLocalEvent(IBus.IEvent event);
}
