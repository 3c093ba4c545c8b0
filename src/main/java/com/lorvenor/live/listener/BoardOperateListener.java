package com.lorvenor.live.listener;

import com.lorvenor.socket.command.bean.PageInfo;
import com.lorvenor.socket.command.bean.TrailBean;
import com.lorvenor.socket.command.ntf.LaserPenNtf;
import com.lorvenor.socket.command.ntf.WhiteBoardPageOpsNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;

/**
 * Whiteboard callbacks. changePage has two forms: one takes a course id, a page id and page info,
 * and the other takes a raw page-ops notification.
 */
public interface BoardOperateListener {

	void changePage(String courseId, String pageId, PageInfo pageInfo);

    void changePage(WhiteBoardPageOpsNtf ntf);

    void refreshElement(WhiteboardElementNtf ntf);

    void refreshWhiteBoard(TrailBean trailBean);

    void updateLastDrawAt(String uid);

    void boardViewClear();

    void setWhiteBoardReCall();

    void laserShow(boolean show);

    void showLaserPen(LaserPenNtf pen);

    void setElementId(int elementId);
    
    void setMeasured(int width,int height,int marginLeft,int paddingRight) ;

    int getElementId();
}
