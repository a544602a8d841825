/*
 * Builds, stores, shows and uploads group messages about baby state and about members leaving. The
 * save methods build an entity, insert it through SendMsgDao, copy back the newest row id, post a
 * GET_MSG_DATA MsgEvent, then enqueue an upload through RequestService carrying that id.
 * onTaskResult on the singleton marks rows sent or unsent by id. uploadUnsentMsgs resends unsent
 * rows in batches, tracking pendingIds and replyCount so that a new batch starts only after every
 * reply from the previous one has been counted. The save methods and uploadMsg return early when
 * the "baby_id" preference is 0.
 */
package com.calbenex.diapersapp.util;

import android.content.Context;

import com.calbenex.diapersapp.MainApplication;
import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.Relation;
import com.calbenex.diapersapp.entity.UserInfoEntity;
import com.calbenex.diapersapp.entity.message.BabyState;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;
import com.calbenex.diapersapp.event.MsgEvent;
import com.calbenex.diapersapp.service.RequestService;
import com.calbenex.lib.parser.EntityParser;
import com.calbenex.lib.net.util.RequestParams;
import com.calbenex.lib.task.TaskCallback;
import com.calbenex.lib.task.TaskContext;
import com.calbenex.lib.task.TaskMessage;
import com.calbenex.lib.util.CommException;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.PrefsUtils;
import com.calbenex.lib.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MsgUtils {
    /**
     * Created eagerly; pendingIds and replyCount are instance state shared by onTaskResult and
     * uploadUnsentMsgs.
     */
    private static MsgUtils instance = new MsgUtils();
    /**
     * Row ids of the current resend batch; the batch counts as finished once replyCount reaches
     * this list's size.
     */
    private List<Integer> pendingIds = new ArrayList<Integer>();
    private int replyCount = 0;

    private MsgUtils() {
    }

    /**
     * Returns null both for empty input and for parse failures, whose exceptions are only printed.
     */
    public static SendMsgEntity parseSendMsg(String jsonStr){
        SendMsgEntity  msgEntity = null;

        if (StringUtils.isEmpty(jsonStr)){
            return null;
        }

        try {
            msgEntity = (SendMsgEntity) EntityParser.parse(SendMsgEntity.class, jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (CommException e) {
            e.printStackTrace();
        }

        return msgEntity;
    }

    public static MsgUtils getInstance() {
        return instance;
    }

    /**
     * Online, join and quit texts are the nick followed by a localized suffix; the weekly report
     * ignores the nick, and any other type yields an empty string.
     */
    private static String buildMsgContent(Context context, MsgType msgType, String nick) {

        String content = "";
        switch (msgType) {
            case TYPE_ONLINE_NOTICE:
                content =  nick + context.getString(R.string.msg_online);
                break;
            case TYPE_JOIN_GROUP:
                content =  nick + context.getString(R.string.msg_join_group);
                break;
            case TYPE_QUIT_GROUP:
                content =  nick + context.getString(R.string.msg_quit_group);
                break;
            case TYPE_BABY_WEEK_REPORT:
                content =  context.getString(R.string.baby_report_msg);
                break;
            default:
                content = "";
                break;
        }

        return content;
    }

    /**
     * senderName holds either a Relation index or a plain name. "3" maps to relation 3 and its
     * localized label; "Mom" fails parsing and is returned as is because it has at least two
     * characters; a one-character name such as "A" falls back to the default relation. An empty
     * label falls back to the raw sender name, then to the system-message string.
     */
    public static String getSenderDisplayName(Context context, SendMsgEntity msgEntity){
        int senderRelationId = Relation.Default.getIndex();
        try{
            senderRelationId = Integer.parseInt(msgEntity.getSenderName());
        }catch (Exception e){
            LogUtils.error("MsgUtils", e.getMessage());
            if (!StringUtils.isEmpty(msgEntity.getSenderName()) && msgEntity.getSenderName().length() >= 2){
                return msgEntity.getSenderName();
            }else{
                senderRelationId = Relation.Default.getIndex();
            }
        }

        Relation relation = Relation.getRelation(senderRelationId);

        String displayName = Relation.getRelation(context, relation);
        if (StringUtils.isEmpty(displayName)){
            if (!StringUtils.isEmpty(msgEntity.getSenderName())){
                displayName = msgEntity.getSenderName();
            }else {
                displayName  = context.getString(R.string.home_cycle_system_msg);
            }
        }
        return displayName;
    }

    public static void saveQuitGroupMsg(Context appContext, UserInfoEntity userInfoEntity){
        int babyId = PrefsUtils.getInt(appContext, "baby_id", 0);

        if (babyId == 0){
            //未绑定宝宝
            return;
        }

        // The message is inserted whatever happens to the upload, so a failed upload can be found
        // later by uploadUnsentMsgs.
        SendMsgEntity msgEntity = buildQuitGroupMsg(appContext, userInfoEntity);

        MainApplication.getInstance().getSendMsgDao().insert(msgEntity);

        // insert gives no id back here, so the newest row is read and its id copied. This relies
        // on that row being the one just inserted, and the id is what later ties the upload reply
        // to the row.
        List<SendMsgEntity> newMsgEntityList = MainApplication.getInstance().getSendMsgDao().findNewest(1L);
        if (newMsgEntityList.size() == 1) {
            msgEntity.setId(newMsgEntityList.get(0).getId());
        }

        // Posted before the upload, so listeners get the message without waiting for the network.
        EventBus.getDefault().post(new MsgEvent(MsgEvent.Type.GET_MSG_DATA, msgEntity));

        uploadMsg(appContext, msgEntity);


    }

    public static void saveBabyStateMsg(Context appContext, BabyState state, MsgType msgType){
        int babyId = PrefsUtils.getInt(appContext, "baby_id", 0);

        if (babyId == 0){
            //未绑定宝宝
            return;
        }

        // Same sequence as saveQuitGroupMsg: build, insert, copy back the id, post, upload.
        SendMsgEntity msgEntity = buildStateMsg(appContext, state, msgType);

        MainApplication.getInstance().getSendMsgDao().insert(msgEntity);

        List<SendMsgEntity> newMsgEntityList = MainApplication.getInstance().getSendMsgDao().findNewest(1L);
        if (newMsgEntityList.size() == 1) {
            msgEntity.setId(newMsgEntityList.get(0).getId());
        }

        EventBus.getDefault().post(new MsgEvent(MsgEvent.Type.GET_MSG_DATA, msgEntity));

        uploadMsg(appContext, msgEntity);


    }

    /**
     * True only for a quit-group message when mode equals 1 and the sender id matches the stored
     * "id" preference.
     */
    public static boolean isQuitGroupSelf(Context appContext, SendMsgEntity msgEntity, int mode){
        if (msgEntity != null && msgEntity.getMsgType() == MsgType.TYPE_QUIT_GROUP
                    && mode == 1 && msgEntity.getSenderId() == PrefsUtils.getInt(appContext, "id")){
                return true;
        }

        return false;
    }

    /**
     * senderName stores the relation index as a string, which getSenderDisplayName and
     * getMsgContent parse back. The owning user id comes from the "id" preference, not from
     * userInfoEntity.
     */
    public static SendMsgEntity buildQuitGroupMsg(Context appContext, UserInfoEntity userInfoEntity){
        if (userInfoEntity == null){
            return null;
        }

        SendMsgEntity msgEntity = new SendMsgEntity();

        int babyId = PrefsUtils.getInt(appContext, "baby_id", 0);

        msgEntity.setState(BabyState.DEFAULT.state);
        msgEntity.setMsgType(MsgType.TYPE_QUIT_GROUP.type);
        msgEntity.setTime(System.currentTimeMillis());

        msgEntity.setContent(buildMsgContent(appContext, MsgType.TYPE_QUIT_GROUP, userInfoEntity.getRelation(appContext)));


        msgEntity.setBabyId(babyId);
        msgEntity.setSenderName(Integer.toString(userInfoEntity.getRelation().getIndex()));
        msgEntity.setSenderId(userInfoEntity.getId());
        msgEntity.setSenderUserName(userInfoEntity.getName());
        msgEntity.setIsRead(true);
        int curUserId = PrefsUtils.getInt(appContext, "id", 0);

        msgEntity.setUserId(curUserId);

        return msgEntity;
    }

    /**
     * The sender is the current user. Content is set last because getMsgContent reads state, type
     * and senderName from this entity, so those setters must run first.
     */
    public static SendMsgEntity buildStateMsg(Context appContext, BabyState state, MsgType msgType){

        SendMsgEntity msgEntity = new SendMsgEntity();

        UserInfoEntity userInfoEntity = MainApplication.getInstance().getCurrentUser();

        int babyId = PrefsUtils.getInt(appContext, "baby_id", 0);

        msgEntity.setState(state.state);
        msgEntity.setMsgType(msgType.type);
        msgEntity.setTime(System.currentTimeMillis());


        msgEntity.setBabyId(babyId);
        msgEntity.setSenderName(Integer.toString(userInfoEntity.getRelation().getIndex()));
        msgEntity.setSenderId(userInfoEntity.getId());
        msgEntity.setSenderUserName(userInfoEntity.getName());
        msgEntity.setIsRead(true);
        int curUserId = userInfoEntity.getId();

        msgEntity.setUserId(curUserId);
        msgEntity.setContent(getMsgContent(appContext, msgEntity));

        return msgEntity;
    }

    /**
     * A senderName that fails to parse falls back to the default relation. DEFAULT state uses the
     * message-type text, the three connection states format the sender's label into their string,
     * the diaper states use fixed text, and anything else leaves content empty.
     */
    public static String getMsgContent(Context context, SendMsgEntity msgEntity){
        String content = "";
        if (msgEntity != null) {

            BabyState babyState = msgEntity.getState();
            int senderRelationId = Relation.Default.getIndex();
            try {
                senderRelationId = Integer.parseInt(msgEntity.getSenderName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Relation relation = Relation.getRelation(senderRelationId);

            String senderDispName = Relation.getRelation(context, relation);
            switch (babyState) {
                case DEFAULT:
                    content = buildMsgContent(context, msgEntity.getMsgType(),
                            senderDispName);
                    break;
                case CONNECTED:
                    content = context.getString(
                            R.string.msg_conncted, senderDispName);
                    break;
                case DISCONNECTED:
                    content = context.getString(
                            R.string.msg_disconnected, senderDispName);
                    break;
                case NORMAL:
                    content = context.getString(R.string.msg_normal);
                    break;
                case SHIT:
                    content = context.getString(R.string.msg_shit);
                    break;
                case URINE:
                    content = context.getString(
                            R.string.msg_urine);
                    break;
                case CONNECTING:
                    content = context.getString(R.string.msg_conncting,
                            senderDispName);
                    break;
                default:
                    break;
            }
        }

        return content;
    }

    /**
     * Every field is sent as a string. The task callback is the context only when it implements
     * TaskCallback, otherwise null. The row id goes into the extras as "id", the key onTaskResult
     * looks up to find the row.
     */
    private static void uploadMsg(Context appContext, final SendMsgEntity entity) {

        int babyId = PrefsUtils.getInt(appContext, "baby_id", 0);

        if (babyId == 0){
            //未绑定宝宝
            return;
        }

        RequestParams params = new RequestParams(true);
        TaskContext tc = new TaskContext((appContext instanceof TaskCallback ? (TaskCallback) appContext
                : null));

        params.put("userId", "" + PrefsUtils.getInt(appContext, "id", 0));
        params.put("babyId", "" + babyId);
        params.put("content", entity.getContent());
        params.put("time", "" + entity.getTime());
        params.put("state", "" + entity.getState().state);
        params.put("msgType", "" + entity.getMsgType().type);
        params.put("senderId", "" + entity.getSenderId());
        params.put("senderName", entity.getSenderName());
        params.put("senderUserName", entity.getSenderUserName());
        tc.setState(151);
        tc.setResult(params);
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("id", String.valueOf(entity.getId()));
        tc.setExtras(extras);
        RequestService.enqueue(tc);
        LogUtils.info("MsgUtils", "send msg:" + entity);

    }

    /**
     * Any result code other than 1000 marks the row unsent. Code 1000 marks it sent only when the
     * id is in the current batch, so a first-time upload that succeeds leaves the stored flag
     * unchanged. replyCount counts batch replies whatever their result.
     */
    public void onTaskResult(TaskMessage message) {

        if (message != null && message.params.containsKey("id")) {
            try{
                int id = Integer.parseInt(message.params.getString("id"));
                // 1000: request finished successfully
                switch(message.resultCode) {
                    case 1000:
                        break;
                    default:
                        MainApplication.getInstance().getSendMsgDao().setSent(id, false);
                        break;
                }

                if (pendingIds.contains(id)) {
                    if (message.resultCode == 1000) {
                        MainApplication.getInstance().getSendMsgDao().setSent(id, true);
                    }

                    replyCount++;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns while replies are still outstanding, e.g. 3 pending ids with 2 replies counted means
     * nothing happens. Otherwise it resets the counters and enqueues every row from findUnsent,
     * recording each id. An empty list leaves the batch empty, so the next call proceeds at once.
     */
    public void uploadUnsentMsgs() {
        if (replyCount < pendingIds.size()) return;

        replyCount = 0;
        pendingIds.clear();
        LogUtils.info("upload not send success baby msg");
        List<SendMsgEntity> list = MainApplication.getInstance().getSendMsgDao().findUnsent();
        if (list.size() > 0) {
            for (SendMsgEntity entity : list) {
                pendingIds.add(entity.getId());
                uploadMsg(MainApplication.getInstance(), entity);
            }
        }
    }

}
