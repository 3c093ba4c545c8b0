package com.lorvenor.live.listener;

import com.lorvenor.socket.command.bean.PageInfo;
import com.lorvenor.socket.command.bean.TrailBean;
import com.lorvenor.socket.command.ntf.LaserPenNtf;
import com.lorvenor.socket.command.ntf.WhiteBoardPageOpsNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;

/**
 * Whiteboard callbacks. changePage has two forms: one takes a podium type, a podium key and page info,
 * and the other takes a raw page-ops notification.
 */
public interface BoardOperateListener {

	void changePage(String podiumType, String podiumKey, PageInfo pageInfo);

    void changePage(WhiteBoardPageOpsNtf ntf);

    void refreshElement(WhiteboardElementNtf ntf);

    void refreshWhiteBoard(TrailBean trailBean);

    void updateLastDrawAt(String lastDrawAt);

    void boardViewClear();

    void setWhiteBoardReCall();

    void laserShow(boolean show);

    void showLaserPen(LaserPenNtf pen);

    void setElementId(int elementId);
    
    void setMeasured(int left,int top,int width,int height) ;

    int getElementId();
}
