/*
 * Carries a page's AI lesson request across the bus; the tag is set by whoever posts the event
 * rather than fixed by the class.
 */
package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.bean.js.AIClassBean;
import com.lorvenor.beidou_android.event.IBus;

/** A page asks to open an AI lesson. */
public class AiClassEvent implements IBus.IEvent {
    private final int tag;
    /**
     * Kept as given, possibly null; subscribers read it through getAiClassBean.
     */
    private final AIClassBean aiClassBean;

    public AiClassEvent(int tag, AIClassBean aiClassBean) {
        this.tag = tag;
        this.aiClassBean = aiClassBean;
    }

    public AIClassBean getAiClassBean() {
        return aiClassBean;
    }

    @Override
    public int getTag() {
        return tag;
    }
}
