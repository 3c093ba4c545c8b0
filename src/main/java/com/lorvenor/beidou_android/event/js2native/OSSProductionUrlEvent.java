/*
 * Carries an uploaded work's URL across the bus, together with the name of the page function to
 * call back; the tag is always OSSUpLoadProductionEvent_Tag.
 */
package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

/** A work is uploaded; the page's jsMethod gets its URL. */
public class OSSProductionUrlEvent implements IBus.IEvent {
    private final String jsMethod;
    /**
     * The uploaded work's address, passed on as it is to the jsMethod callback.
     */
    private final String url;

    public OSSProductionUrlEvent(String jsMethod, String url) {
        this.jsMethod = jsMethod;
        this.url = url;
    }

    public String getJsMethod() {
        return jsMethod;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int getTag() {
        return EventConstant.OSSUpLoadProductionEvent_Tag;
    }
}
