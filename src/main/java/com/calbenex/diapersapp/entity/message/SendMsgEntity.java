/*
 * Stores sent and received messages as rows of the baby_msg table through ORMLite annotations, and
 * renders a message as JSON, as a parameter string or as a short log line. State and message type
 * are stored as raw ints and decoded through BabyState and MsgType whenever they are read. compare
 * orders messages newest first by time.
 */
package com.calbenex.diapersapp.entity.message;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbenex.diapersapp.util.DateUtils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：用来存储发送和接收的消息到数据库这几个参数
 */
@DatabaseTable(tableName = "baby_msg")
public class SendMsgEntity implements Comparator<SendMsgEntity> {
    /**
     * generatedId lets the database assign the id on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;//编号

    @DatabaseField
    private long time = System.currentTimeMillis();//发送时间

    @DatabaseField
    private String content = "";//发送内容

    @DatabaseField(defaultValue = "-1")
    private int state = BabyState.DEFAULT.state;//发送状态  默认state = -1

    @DatabaseField(defaultValue = "0")
    private int msgType = MsgType.TYPE_TEXT.type;//发送类型  默认为普通文字的消息类型

    @DatabaseField
    private String senderName = "";//从哪个群发送

    /**
     * The Java initializer and the column default differ here: an object built in code starts at
     * -1, while a row inserted without this column gets 0.
     */
    @DatabaseField(defaultValue = "0")
    private int senderId = -1;//从哪个用户发送

    @DatabaseField(defaultValue = "0")
    private int babyId = 0;//从哪个宝宝发送

    @DatabaseField(defaultValue = "0")
    private int userId = 0;//从哪个用户发送

    @DatabaseField
    private String senderUserName = "";//发送者昵称

    /**
     * The column defaults 0 and 1 match the false and true initializers of these booleans.
     */
    @DatabaseField(defaultValue = "0")
    private boolean isRead = false;//默认的数据库未读消息

    @DatabaseField(defaultValue = "1")
    private boolean isSuccessUpload = true;//默认为成功发送的消息

    public SendMsgEntity() {

    }

    public int getBabyId() {
        return babyId;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public MsgType getMsgType() {
        return MsgType.getMsgType(msgType);
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    /**
     * Unknown codes decode to DEFAULT.
     */
    public BabyState getState() {
        return BabyState.getBabyState(state);
    }

    public long getTime() {
        return time;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * 判断是否宝宝的信息，如果状态不是默认值，则是宝宝的信息
     */
    public boolean isBabyStateMsg() {
        // Any state code outside 0 to 5 decodes to DEFAULT and so counts as not a baby state
        // message.
        return BabyState.getBabyState(state) != BabyState.DEFAULT ? true : false;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSuccessUpload() {
        return isSuccessUpload;
    }

    public void setBabyId(int babyId) {
        this.babyId = babyId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderUserName(String senderName) {
        this.senderUserName = senderName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSuccessUpload(boolean isSuccessUpload) {
        this.isSuccessUpload = isSuccessUpload;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Leaves out id, userId, isRead and isSuccessUpload; returns null if a put fails.
     */
    public String toJsonString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("time", time);
            jsonObject.put("state", state);
            jsonObject.put("msgType", msgType);
            jsonObject.put("babyId", babyId);
            jsonObject.put("senderId", senderId);
            jsonObject.put("senderName", senderName);
            jsonObject.put("senderUserName", senderUserName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    public String toParamsString() {

        // State and type are passed through their enums, so an unknown code is written as -1, e.g.
        // state 9 becomes state=-1; string values are appended as they stand.
        return "content=" + content +
            "&time=" + time +
            "&state=" + getState().state +
            "&msgType=" + getMsgType().type +
            "&babyId=" + babyId +
            "&senderId=" + senderId +
            "&senderName=" + senderName +
            "&senderUserName=" + senderUserName;
    }

    @Override
    public String toString() {
        // Shows only content and the formatted time.
        return "content='" + content + "', time=" + DateUtils.formatDateTime(time);
    }

    @Override
    public int compare(SendMsgEntity msg1, SendMsgEntity msg2) {
        // The arguments are swapped so later times sort first, e.g. 2000 comes before 1000.
        return Long.compare(msg2.getTime(), msg1.getTime());
    }

}
