/*
 * Shows the public class's chat in a RecyclerView and sends new lines. A typed line is added to
 * the shared list at once, written into the activity's BaseCommand and posted on EventBus with the
 * tag "sendData". Incoming lines come through receiveMsg. setChatOn runs on every resume: it locks
 * or unlocks the input from the activity's chatOn flag and then redraws the list.
 */
package com.lorvenor.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseFragment;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.live.PublicClassActivity;
import com.lorvenor.live.adapter.ChatMsgAdapter;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.bean.ChatSendMsg;
import com.lorvenor.socket.common.EventMsg;

import org.greenrobot.eventbus.EventBus;

/**
 * The large class's chat panel, the twin of ChatRoomFragment bound to PublicClassActivity. Reads
 * and appends to the shared static PublicClassActivity.msgList.
 */
public class ChatRoomForPublicFragment extends BaseFragment implements View.OnClickListener {

    ChatMsgBean chatMsg;
    /**
     * The inflated view is kept, so a later onCreateView reuses it, but initView still runs each
     * time and makes a new adapter.
     */
    View view;
    PublicClassActivity mActivity;
    ChatSendMsg sendMsg;
    /**
     * Owned by the activity and shared with it; every send overwrites its type, sequence number
     * and payload.
     */
    BaseCommand baseCommand;

    private EditText et_content;
    private TextView tv_send;
    private RecyclerView rv_chat_list;
    private ChatMsgAdapter chatMsgAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast means this fragment works only inside PublicClassActivity.
        mActivity = (PublicClassActivity) getActivity();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_chat_home, container, false);
        }
        initView(view);
        baseCommand = mActivity.getBaseCommand();
        return view;
    }

    public void setChatOn() {
        if (et_content != null) {
            // 0 means chat is forbidden: the hint shows the notice, any draft is cleared and the
            // field is disabled. Any other value enables the field and clears the hint.
            if (mActivity.chatOn == 0) {
                et_content.setHint(R.string.forbidden_chat);//禁言
                et_content.setText("");
                et_content.setEnabled(false);
            } else {
                et_content.setHint("");
                et_content.setEnabled(true);
            }
        }
        // Called even before the views exist; updateMsgList returns early until initView has made
        // the adapter.
        updateMsgList();
    }

    @Override
    public void onResume() {
        super.onResume();
        setChatOn();
    }

    /** Hides the soft keyboard of the chat input. */
    public void hideInputKeyboard() {
        if (et_content != null) {
            InputMethodManager imm = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
        }
    }

    private void initView(View view) {
        chatMsgAdapter = new ChatMsgAdapter(getActivity());
        et_content = view.findViewById(R.id.et_content);
        tv_send = view.findViewById(R.id.tv_send);
        rv_chat_list = view.findViewById(R.id.rv_chat_list);

        rv_chat_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_chat_list.setAdapter(chatMsgAdapter);
        // Shows the lines msgList already holds before any new one arrives.
        updateMsgList();

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check counts spaces, so whitespace-only text gives the active shape_text_bg2
                // background, although onClick trims the text and ignores it.
                tv_send.setBackground(getActivity().getResources().getDrawable(s.length() > 0 ? R.drawable.shape_text_bg2 : R.drawable.shape_text_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_send.setOnClickListener(this);
    }

    public void receiveMsg(ChatMsgBean chatMsg) {
        // Own messages are already added locally when sent, so their echoes are skipped.
        if (!chatMsg.getUserId().equals(mActivity.myInfo.getUserId())) {
            PublicClassActivity.msgList.add(chatMsg);
            updateMsgList();
        }
    }

    public void updateMsgList() {
        // Null until initView runs; a line from receiveMsg before that still goes into msgList and
        // shows once the view is built.
        if (chatMsgAdapter == null) return;
        chatMsgAdapter.setMsgList(PublicClassActivity.msgList);
        // Jumps to the newest line after every refresh.
        rv_chat_list.scrollToPosition(PublicClassActivity.msgList.size() - 1);
    }

    @Override
    public void onClick(View v) {
        // Acts only for the send button, and only when the text has something besides whitespace;
        // the text sent is not trimmed.
        if (v.getId() == R.id.tv_send && StringUtils.isNotEmpty(et_content.getText().toString().trim())) {
            chatMsg = new ChatMsgBean();
            sendMsg = new ChatSendMsg();
            chatMsg.setContent(et_content.getText().toString());
            // Milliseconds times 1000 gives the server's microsecond unit: 1,700,000,000,123 ms
            // becomes 1,700,000,000,123,000.
            chatMsg.setSendTime(System.currentTimeMillis() * 1000L);
            // Any value other than 0 keeps the line from counting as still sending.
            chatMsg.setMsgState(1);

            sendMsg.setContent(et_content.getText().toString());
            // These fields are overwritten on every send, so the JSON has to be taken before the
            // next send reuses the command.
            baseCommand.setCType("CID_Chat_Msg_Req");
            // The millisecond timestamp is the sequence number and the local message id.
            baseCommand.setSeqNo(System.currentTimeMillis() + "");
            baseCommand.setJson(sendMsg);
            chatMsg.setUserId(mActivity.myInfo.getUserId());
            chatMsg.setNickname(mActivity.myInfo.getNickname());
            chatMsg.setRole(mActivity.myInfo.getRole());
            chatMsg.setAvatar(mActivity.myInfo.getAvatar());
            chatMsg.setType("text");
            // Ids become text so they match ChatMsgUtils' text columns; mName fills both the class
            // and the lesson name.
            chatMsg.setClassId(mActivity.mClassId + "");
            chatMsg.setClassName(mActivity.mName);
            chatMsg.setLessionId(mActivity.mLessonId + "");
            chatMsg.setLessionName(mActivity.mName);
            chatMsg.setIsRead(0);
            // Read back from the command, so the local line and the sent frame share the same
            // number.
            chatMsg.setMsgId(baseCommand.getSeqNo());

            // Added before the frame goes out, so the line shows even before the server replies.
            PublicClassActivity.msgList.add(chatMsg);
            // Clearing the field also fires onTextChanged, which resets the send button's
            // background.
            et_content.setText("");
            // Sent through the bus ("sendData"), which the activity writes to the connection.
            EventMsg ev = new EventMsg();
            ev.setTag("sendData");
            // toJson runs now, so the posted text holds this send's content even after the shared
            // command changes.
            ev.setMessage(baseCommand.toJson());
            EventBus.getDefault().post(ev);
            LogUtils.d("json", ev.getMessage());
            updateMsgList();
        }
    }
}
