/*
 * Event for IBus carrying a ClassModel and an integer tag; the one-argument constructor leaves the
 * tag at ClassSmallEight_Tag, while the two-argument constructor lets the sender choose another
 * tag.
 */
package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.bean.js.ClassModel;
import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

public class ObtainRtmEventNew implements IBus.IEvent {

    /**
     * 默认是10026
     */

    private int tag=EventConstant.ClassSmallEight_Tag;
    private ClassModel joinClassModel;

    public ObtainRtmEventNew(ClassModel joinClassModel) {
        this.joinClassModel=joinClassModel;
    }

    public ObtainRtmEventNew(ClassModel joinClassModel, int tag) {
        this.joinClassModel=joinClassModel;
        this.tag=tag;
    }

    public ClassModel getJoinClassModel() {
        return joinClassModel;
    }

    @Override
    public int getTag() {
        return tag;
    }

}
