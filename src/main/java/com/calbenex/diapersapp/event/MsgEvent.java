/*
 * Carries a message event whose Type says what happened, with an optional outgoing message, list
 * index or text.
 */
package com.calbenex.diapersapp.event;

import com.calbenex.diapersapp.entity.message.SendMsgEntity;

public class MsgEvent {

    public static enum Type {
        GET_CLIENTID, GET_MSG_DATA, MSG_CLEAR, THIRDPART_FEEDBACK, UNREAD_MSG_NUM;
    }

    public SendMsgEntity sendMsg;

    /**
     * Each constructor fills only its own fields and leaves the rest at their defaults, so sendMsg
     * and text are null and index is 0.
     */
    public MsgEvent(Type type, int index) {
        this.type = type;
        this.index = index;
    }

    public MsgEvent(Type type, SendMsgEntity sendMsg, int index) {
        this.type = type;
        this.sendMsg = sendMsg;
        this.index = index;
    }

    public MsgEvent(Type type, SendMsgEntity sendMsg) {
        this.type = type;
        this.sendMsg = sendMsg;
    }

    public MsgEvent(Type type, String text) {
        this.type = type;
        this.text = text;
    }

    public int index;
    public Type type;
    public String text;

    public SendMsgEntity getSendMsg() {
        return sendMsg;
    }

}
