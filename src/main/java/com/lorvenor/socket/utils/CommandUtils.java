/*
 * Defines the string command identifiers used in socket messages as constants of an interface, so
 * each one is implicitly public, static and final. Each constant's value is exactly its own name,
 * and every name starts with CID_. Every name ends in _Req, _Rsp or _Ntf, and related commands
 * share the text between those parts. Some features declare all three suffixes, some only a
 * request and a reply, and some only one. A blank line or comment between constants groups nothing
 * in the code; it only affects reading order.
 */
package com.lorvenor.socket.utils;

public interface CommandUtils {

    //登录请求命令
    String CID_Login_Req = "CID_Login_Req";
    //登录回包命令
    String CID_Login_Rsp = "CID_Login_Rsp";
    //UserCountNtf 命令
    String CID_User_Count_Ntf = "CID_User_Count_Ntf";
    /**
     * No CID_Logout_Rsp is declared here, so logout has only this request name.
     */
    String CID_Logout_Req = "CID_Logout_Req";
    //远端下麦命令
    String CID_Remote_Logout_Ntf = "CID_Remote_Logout_Ntf";
    /**
     * Per the comment on the next constant, this request is answered by CID_Mic_List_Update_Ntf
     * rather than by a _Rsp constant.
     */
    String CID_Mic_List_Req = "CID_Mic_List_Req";
    //麦序数据回包
    String CID_Mic_List_Update_Ntf = "CID_Mic_List_Update_Ntf";
    String CID_Mic_List_Operate_Req = "CID_Mic_List_Operate_Req";
    String CID_Mic_List_Operate_Rsp = "CID_Mic_List_Operate_Rsp";
    /**
     * The _T_ operate commands form their own Req/Rsp pair beside the plain operate pair;
     * CID_Mic_List_T_Operate_Enquire_Ntf further down shares the same stem.
     */
    String CID_Mic_List_T_Operate_Req = "CID_Mic_List_T_Operate_Req";
    String CID_Mic_List_T_Operate_Rsp = "CID_Mic_List_T_Operate_Rsp";

    //VS状态数据和主持人的语音Id
    String CID_VS_Status_Ntf = "CID_VS_Status_Ntf";
    /**
     * Info request and reply pair for the VS stem, separate from the status notification above.
     */
    String CID_VS_Info_Req = "CID_VS_Info_Req";
    String CID_VS_Info_Rsp = "CID_VS_Info_Rsp";
    //座位排序请求和回包
    String CID_Seat_Lay_Req = "CID_Seat_Lay_Req";
    String CID_Seat_Lay_Rsp = "CID_Seat_Lay_Rsp";
    String CID_Seat_Lay_Ntf = "CID_Seat_Lay_Ntf";

    /**
     * Only a notification name exists for PageOps.
     */
    String CID_PageOps_Ntf = "CID_PageOps_Ntf";
    String CID_PPT_Info_Req = "CID_PPT_Info_Req";
    String CID_PPT_Info_Ntf = "CID_PPT_Info_Ntf";
    String CID_PPT_Info_Rsp = "CID_PPT_Info_Rsp";

    /**
     * PPTOps and PPTOps_TurnPage each declare a full Ntf, Req and Rsp set.
     */
    String CID_PPTOps_Ntf = "CID_PPTOps_Ntf";
    String CID_PPTOps_Req = "CID_PPTOps_Req";

    String CID_PPTOps_Rsp = "CID_PPTOps_Rsp";
    String CID_PPTOps_TurnPage_Ntf = "CID_PPTOps_TurnPage_Ntf";
    String CID_PPTOps_TurnPage_Req = "CID_PPTOps_TurnPage_Req";
    String CID_PPTOps_TurnPage_Rsp = "CID_PPTOps_TurnPage_Rsp";
    /**
     * The chat pull pair is separate from the chat message and operate notifications that follow.
     */
    String CID_Chat_Pull_Req = "CID_Chat_Pull_Req";
    String CID_Chat_Pull_Rsp = "CID_Chat_Pull_Rsp";

    String CID_Chat_Operate_Ntf = "CID_Chat_Operate_Ntf";
    String CID_Set_CDTime_Ntf = "CID_Set_CDTime_Ntf";
    String CID_Chat_Msg_Ntf = "CID_Chat_Msg_Ntf";
    //发消息命令
    String CID_Chat_Msg_Req = "CID_Chat_Msg_Req";
    String CID_LaserPen_Ntf = "CID_LaserPen_Ntf";
    String CID_Podium_Lay_Ntf = "CID_Podium_Lay_Ntf";
    String CID_Podium_Ops_Ntf = "CID_Podium_Ops_Ntf";
    String CID_Draw_Operate_Req = "CID_Draw_Operate_Req";
    String CID_Draw_Operate_Rsp = "CID_Draw_Operate_Rsp";
    String CID_Draw_Operate_Ntf = "CID_Draw_Operate_Ntf";
    String CID_Like_Incr_Req = "CID_Like_Incr_Req";
    String CID_Like_Incr_Rsp = "CID_Like_Incr_Rsp";
    //点赞数据刷新
    String CID_Like_Incr_Ntf = "CID_Like_Incr_Ntf";

    /**
     * Request and reply pair for the HB stem, with no notification.
     */
    String CID_HB_Req = "CID_HB_Req";
    String CID_HB_Rsp = "CID_HB_Rsp";

    /**
     * The C_ stem has separate start and end notifications plus a snapshot Req/Rsp pair.
     */
    String CID_C_Start_Ntf = "CID_C_Start_Ntf";
    String CID_C_End_Ntf = "CID_C_End_Ntf";
    String CID_C_Snapshot_Req = "CID_C_Snapshot_Req";
    String CID_C_Snapshot_Rsp = "CID_C_Snapshot_Rsp";
    String CID_SnapOps_TurnPage_Ntf = "CID_SnapOps_TurnPage_Ntf";

    String CID_Board_Info_Req = "CID_Board_Info_Req";
    String CID_Board_Info_Rsp = "CID_Board_Info_Rsp";

    /**
     * The operate notification sits apart from the operate Req/Rsp pair above, which changes
     * nothing in the code.
     */
    String CID_Mic_List_Operate_Ntf = "CID_Mic_List_Operate_Ntf";
    String CID_Mic_List_T_Operate_Enquire_Ntf = "CID_Mic_List_T_Operate_Enquire_Ntf";

    /**
     * The Podium_Lay set is split across the file: Ntf above, Req here and Rsp further down.
     */
    String CID_Podium_Lay_Req = "CID_Podium_Lay_Req";

    String CID_Single_Msg_Req = "CID_Single_Msg_Req";
    String CID_Single_Msg_Ntf = "CID_Single_Msg_Ntf";
    String CID_Single_Pull_Req = "CID_Single_Pull_Req";
    String CID_Single_Pull_Rsp = "CID_Single_Pull_Rsp";
    String CID_Podium_Lay_Rsp = "CID_Podium_Lay_Rsp";
    /**
     * Answer and race commands follow; Race_Answer declares all three suffixes, while Question and
     * Clear declare only notifications.
     */
    String CID_AnswerOps_Ntf = "CID_AnswerOps_Ntf";
    String CID_AnswerOps_Req = "CID_AnswerOps_Req";
    String CID_Race_Answer_Req = "CID_Race_Answer_Req";
    String CID_Race_Answer_Rsp = "CID_Race_Answer_Rsp";
    String CID_Race_Answer_Ntf = "CID_Race_Answer_Ntf";
    String CID_Race_Question_Ntf = "CID_Race_Question_Ntf";
    String CID_Race_Clear_Ntf = "CID_Race_Clear_Ntf";
    String CID_ScreenShare_Info_Req = "CID_ScreenShare_Info_Req";
    String CID_ScreenShare_Info_Ntf = "CID_ScreenShare_Info_Ntf";
    String CID_ScreenShare_Info_Rsp = "CID_ScreenShare_Info_Rsp";
    String CID_ScreenShareOps_Ntf = "CID_ScreenShareOps_Ntf";
    String CID_ScreenShareOps_Req = "CID_ScreenShareOps_Req";
    String CID_ScreenShareOps_Rsp = "CID_ScreenShareOps_Rsp";
    /**
     * GrantDraw and WhiteboardOps each declare a full Req, Rsp and Ntf set.
     */
    String CID_Actions_GrantDraw_Req = "CID_Actions_GrantDraw_Req";
    String CID_Actions_GrantDraw_Rsp = "CID_Actions_GrantDraw_Rsp";
    String CID_Actions_GrantDraw_Ntf = "CID_Actions_GrantDraw_Ntf";

    String CID_WhiteboardOps_Req = "CID_WhiteboardOps_Req";
    String CID_WhiteboardOps_Rsp = "CID_WhiteboardOps_Rsp";
    String CID_WhiteboardOps_Ntf = "CID_WhiteboardOps_Ntf";

}
