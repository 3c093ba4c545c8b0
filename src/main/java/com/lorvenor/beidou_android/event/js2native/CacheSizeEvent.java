package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.event.IBus;

/** A page asks for the web cache size (10012) or to clear it (10013). */
public class CacheSizeEvent implements IBus.IEvent {
    private final int tag;

    public CacheSizeEvent(int tag) {
        this.tag = tag;
    }

    @Override
    public int getTag() {
        return tag;
    }
}
