/*
 * Shows the live class chat: a message list backed by the activity's static message list, a text
 * box, and an optional web chat page. Sending builds a local message marked as sending, appends it
 * to that shared list, and posts the command JSON on the default EventBus under the tag sendData.
 * Incoming messages arrive through receiveMsg, which drops the user's own messages because the
 * send path has already added them. setChatOn runs on each resume; it enables or locks the text
 * box from the activity's chatOn flag and refreshes the list.
 */
package com.lorvenor.live.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseFragment;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.beidou_android.view.PWebView;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.live.adapter.ChatMsgAdapter;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.bean.ChatSendMsg;
import com.lorvenor.socket.common.EventMsg;

import org.greenrobot.eventbus.EventBus;

public class ChatRoomFragment extends BaseFragment implements View.OnClickListener {


    ChatMsgBean chatMsg;
    View view;
    ChannelActivity mActivity;
    ChatSendMsg sendMsg;
    /**
     * Taken from the activity on each onCreateView; the same command object is refilled with type,
     * sequence number and payload for every message sent.
     */
    BaseCommand baseCommand;

    private EditText et_content;
    private TextView tv_send;
    private RecyclerView rv_chat_list;
    private ChatMsgAdapter chatMsgAdapter;

    PWebView pwb_chat;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = (ChannelActivity) getActivity();
        // The view is inflated only once and reused, and initView runs only with it, so its
        // listeners are added once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_chat_home, container, false);
            initView(view);
        }

        baseCommand = mActivity.getBaseCommand();


        return view;
    }

    /**
     * A chatOn value of 0 clears and disables the box and shows the muted hint; any other value
     * re-enables it. Before the view exists only the list refresh runs, and it returns at once
     * while the adapter is null.
     */
    public void setChatOn(){
        if(et_content !=null){
            if(mActivity.chatOn == 0){
                et_content.setHint(R.string.forbidden_chat);//禁言
                et_content.setText("");
                et_content.setEnabled(false);//禁止文本框
            }else {
                et_content.setHint("");//去掉提示
                et_content.setEnabled(true);
            }
        }
        updateMsgList();//刷新聊天信息
    }

    @Override
    public void onResume() {
        super.onResume();
        setChatOn();
    }

    private void initView(View view) {
        pwb_chat = view.findViewById(R.id.pwb_chat);
        // The web chat appears only when chatOnH5 is set and the configured chat URL is non-empty;
        // the native list below is built either way.
        if (mActivity.chatOnH5 && StringUtils.isNotEmpty(SP.INSTANCE.getConfigInfo().getChat())) {
            pwb_chat.setVisibility(View.VISIBLE);
            pwb_chat.loadUrl(SP.INSTANCE.getConfigInfo().getChat());
        } else {
            pwb_chat.setVisibility(View.GONE);
        }

        chatMsgAdapter = new ChatMsgAdapter(getActivity());
        et_content = view.findViewById(R.id.et_content);
        tv_send = view.findViewById(R.id.tv_send);
        rv_chat_list = view.findViewById(R.id.rv_chat_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_chat_list.setLayoutManager(layoutManager);
        rv_chat_list.setAdapter(chatMsgAdapter);
        updateMsgList();

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Highlights the send button for any non-empty text, including text that is only
                // spaces, although onClick later rejects text that is blank after trimming.
                if (s.length() > 0) {
                    tv_send.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_text_bg2));
                } else {
                    tv_send.setBackground(getActivity().getResources().getDrawable(R.drawable.shape_text_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_send.setOnClickListener(this);

    }

    public void receiveMsg(ChatMsgBean chatMsg) {
        // Messages carrying the current user's id are skipped because onClick has already added
        // the local copy; all others go into the shared static list.
        if(!chatMsg.getUserId().equals(mActivity.myInfo.getUserId())){
            ChannelActivity.msgList.add(chatMsg);
            updateMsgList();
        }
    }

    /**
     * Reloads the adapter from the static list and scrolls to its last entry so the newest message
     * is visible.
     */
    public void updateMsgList(){
        if(chatMsgAdapter==null) return;
        chatMsgAdapter.setMsgList(ChannelActivity.msgList);
        rv_chat_list.scrollToPosition(ChannelActivity.msgList.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Only text that is blank after trimming is refused; the text stored and sent
                // below is the untrimmed original.
                if (StringUtils.isNotEmpty(et_content.getText().toString().trim())) {
                    chatMsg = new ChatMsgBean();
                    sendMsg = new ChatSendMsg();

                    chatMsg.setContent(et_content.getText().toString());
                    // The millisecond clock times 1000, so 1,500 ms becomes 1,500,000.
                    chatMsg.setSendTime(System.currentTimeMillis()*1000L);
                    chatMsg.setMsgState(1);//发送中

                    sendMsg.setContent(et_content.getText().toString());
                    baseCommand.setCType("CID_Chat_Msg_Req");
                    // The send time in milliseconds, as a string, serves as the sequence number
                    // and, below, as the local message id.
                    baseCommand.setSeqNo(System.currentTimeMillis()+"");

                    baseCommand.setJson(sendMsg);
                    chatMsg.setUserId(mActivity.myInfo.getUserId());
                    chatMsg.setNickname(mActivity.myInfo.getNickname());
                    chatMsg.setRole(mActivity.myInfo.getRole());
                    chatMsg.setAvatar(mActivity.myInfo.getAvatar());
                    chatMsg.setType("text");

                    chatMsg.setClassId(mActivity.mClassId + "");
                    chatMsg.setClassName(mActivity.mName);
                    chatMsg.setLessionId(mActivity.mLessonId + "");
                    chatMsg.setLessionName(mActivity.mName);

                    chatMsg.setIsRead(0);
                    chatMsg.setMsgId(baseCommand.getSeqNo());

                    // The message is listed before the event is posted, so it shows at once in its
                    // sending state; the box is cleared only after its text was read above.
                    ChannelActivity.msgList.add(chatMsg);
                    et_content.setText("");
                    // The fragment does not write to the socket itself; it hands the command JSON
                    // to whichever EventBus subscriber handles the sendData tag.
                    EventMsg ev = new EventMsg();
                    ev.setTag("sendData");
                    ev.setMessage(baseCommand.toJson());
                    EventBus.getDefault().post(ev);
                    LogUtils.d("json", ev.getMessage());
                    updateMsgList();
                }
                break;
        }
    }
}
