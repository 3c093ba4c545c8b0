package com.lorvenor.live.bean;

/**
 * The backend's answer to the stream-address request: data.hdl.ultra is the address of the
 * lesson's live stream over HTTP-FLV (hdl) in the best quality (ultra).
 */
public class RtmpBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Hdl hdl;

        public Hdl getHdl() {
            return hdl;
        }
    }

    public static class Hdl {
        private String ultra;

        public String getUltra() {
            return ultra;
        }
    }
}
