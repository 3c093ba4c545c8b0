package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.bean.DownloadFileBean;
import com.lorvenor.beidou_android.event.IBus;

/** A page asks to download a file and open it. */
public class DownloadFileEvent implements IBus.IEvent {
    private final int tag;
    private final DownloadFileBean downloadFileBean;

    public DownloadFileEvent(int tag, DownloadFileBean downloadFileBean) {
        this.tag = tag;
        this.downloadFileBean = downloadFileBean;
    }

    public DownloadFileBean getDownloadFileBean() {
        return downloadFileBean;
    }

    @Override
    public int getTag() {
        return tag;
    }
}
