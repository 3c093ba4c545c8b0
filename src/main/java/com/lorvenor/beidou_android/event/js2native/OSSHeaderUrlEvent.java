/*
 * Carries an uploaded avatar's object key and URL across the bus, together with the name of the
 * page function to call back, so the subscriber can deliver the result to the script that asked
 * for it. The tag is always OSSUpLoadEvent_Tag.
 */
package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.bean.js.UserHeaderImgModel;
import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

/** An avatar is uploaded; the page's jsMethod gets its object key and URL. */
public class OSSHeaderUrlEvent implements IBus.IEvent {
    /**
     * Name of the page's script function, which the subscriber calls with the model.
     */
    private final String jsMethod;
    private final UserHeaderImgModel model;

    public OSSHeaderUrlEvent(String jsMethod, UserHeaderImgModel model) {
        this.jsMethod = jsMethod;
        this.model = model;
    }

    public String getJsMethod() {
        return jsMethod;
    }

    public UserHeaderImgModel getModel() {
        return model;
    }

    @Override
    public int getTag() {
        return EventConstant.OSSUpLoadEvent_Tag;
    }
}
