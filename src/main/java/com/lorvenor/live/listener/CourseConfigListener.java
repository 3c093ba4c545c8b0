/*
 * Callback contract through which an implementer receives course events: control flags with the
 * operating user, chat messages, microphone user lists, whiteboard element, operation and
 * laser-pen notifications, slide updates, desk setup from a snapshot, and podium and seat layouts.
 */
package com.lorvenor.live.listener;

import com.lorvenor.socket.command.bean.ChatMsg;
import com.lorvenor.socket.command.bean.DeskTypeBean;
import com.lorvenor.socket.command.bean.PPTInfo;
import com.lorvenor.socket.command.bean.UserInfo;
import com.lorvenor.socket.command.ntf.CIDPodiumLayNtf;
import com.lorvenor.socket.command.ntf.CIDSeatLayNtf;
import com.lorvenor.socket.command.ntf.LaserPenNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;
import com.lorvenor.socket.command.req.SnapshotRsp;

import java.util.List;

public interface CourseConfigListener {

    void courseConfig(String controlFlag, String key, String opUserId);
	
	void receiveChatMsg(ChatMsg chatMsg);

	void updateMicList(List<UserInfo> users);

    void whiteboardElementNtf(WhiteboardElementNtf elementNtf);

    /**
     * Whiteboard operations here and the slide update at updatePptNtf arrive as raw strings, while
     * pptOpsNtf gets an already parsed PPTInfo.
     */
    void whiteboardOpts(String opts);

    void laserPenNtf(LaserPenNtf laserPenNtf);

    void updatePptNtf(String pptInfo);

    void pptOpsNtf(PPTInfo pptInfo);

    void initDeskBySnapshot(SnapshotRsp snapshotRsp);

    void setPodium(DeskTypeBean deskTypeBean);

    void setPodiumLay(CIDPodiumLayNtf layNtf);

    void setSeatLay(CIDSeatLayNtf seatLayNtf);
}
