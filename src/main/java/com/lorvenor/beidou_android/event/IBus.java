package com.lorvenor.beidou_android.event;

/** The app's event bus: screens register, code posts tagged events. */
public interface IBus {

    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(IEvent event);

    /** An event; its tag is one of EventConstant's values. */
    interface IEvent {
        int getTag();
    }
}
