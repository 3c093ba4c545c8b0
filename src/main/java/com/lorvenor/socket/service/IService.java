/*
 * Control surface of the socket service, implemented by SocketService's binder: choose a host,
 * connect, send raw frames, disconnect.
 */
package com.lorvenor.socket.service;

import com.lorvenor.beidou_android.bean.response.RtmGateWayDataIpModel;

public interface IService {

    void startRun();

    void setHost(RtmGateWayDataIpModel ipModel);

    void sendData(byte[] bytes);

    void setUnFirst(boolean isUnFirst);

    void disConnect();

    void updateTime(long serviceUpdateTime);

}
