/*
 * Carries a page's picture-saving request across the bus; the tag is always ImageSave_Tag, so
 * subscribers can tell it from other events by its tag.
 */
package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.bean.js.ImageSaveModel;
import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.IBus;

/** A page asks to save a picture to the gallery. */
public class ImageSaveEvent implements IBus.IEvent {
    /**
     * The page's payload as sent; nothing here checks the image field.
     */
    private final ImageSaveModel imageSaveModel;

    public ImageSaveEvent(ImageSaveModel imageSaveModel) {
        this.imageSaveModel = imageSaveModel;
    }

    public ImageSaveModel getImageSaveModel() {
        return imageSaveModel;
    }

    @Override
    public int getTag() {
        return EventConstant.ImageSave_Tag;
    }
}
