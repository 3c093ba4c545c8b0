/*
 * Carries a page's request to play a recorded lesson across the bus; the tag is always
 * VideoPlay_Tag, so subscribers can pick it out by its tag.
 */
package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.bean.js.VideoModel;
import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

/** A page asks to play a recorded lesson. */
public class VideoPlayEvent implements IBus.IEvent {
    /**
     * Holds the address, id and saved progress in percent, so a videorate of 40 means resuming at
     * 40 percent.
     */
    private final VideoModel videoModel;

    public VideoPlayEvent(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    public VideoModel getVideoModel() {
        return videoModel;
    }

    @Override
    public int getTag() {
        return EventConstant.VideoPlay_Tag;
    }
}
