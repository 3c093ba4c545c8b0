package com.lorvenor.beidou_android.event.js2native;

import com.lorvenor.beidou_android.bean.DownloadFileBean;

/** A page asks to download a file and open it; the message is the file's address. */
public class DownloadFileEvent extends CommonEvent {
    private final DownloadFileBean downloadFileBean;

    public DownloadFileEvent(int tag, DownloadFileBean downloadFileBean) {
        super(tag, downloadFileBean == null ? "" : downloadFileBean.getUrl());
        this.downloadFileBean = downloadFileBean;
    }

    public DownloadFileBean getDownloadFileBean() {
        return downloadFileBean;
    }
}
