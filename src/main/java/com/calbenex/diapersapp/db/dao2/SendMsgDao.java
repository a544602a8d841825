package com.calbenex.diapersapp.db.dao2;

import com.calbenex.diapersapp.entity.message.SendMsgEntity;

import java.util.List;

/**
 * 待发送消息表数据库接口
 */

public abstract class SendMsgDao implements BaseDao<SendMsgEntity> {
    public abstract List<SendMsgEntity> findBefore(long time);

    public abstract void markAllRead();

    public abstract void setBabyId(int id);

    /**
     * setSent records per message id whether the send succeeded; findUnsent reports those still
     * pending. countUnread counts the messages not yet read.
     */
    public abstract void setSent(int id, boolean success);

    public abstract long countUnread();

    public abstract List<SendMsgEntity> findNewest(long limit);

    public abstract List<SendMsgEntity> findUnsent();
}
