/*
 * Lists sent messages, each with a time-and-sender line and a day header that appears only where
 * the day changes. addItems appends messages, skipping those of type MsgType.DEFAULT, and redraws.
 * For each row, bindView takes the content and the sender name from MsgUtils. It compares the
 * row's formatted date with the previous row's to decide whether to show the header. The headers
 * rely on the items already being in time order, because nothing here sorts them.
 */
package com.calbenex.diapersapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.message.MsgType;
import com.calbenex.diapersapp.entity.message.SendMsgEntity;
import com.calbenex.diapersapp.util.MsgUtils;
import com.calbenex.lib.adapter.DataAdapter;
import com.calbenex.lib.annotation.ViewInject;
import com.calbenex.lib.core.ViewInjector;
import com.calbenex.diapersapp.util.DateUtils;
import com.calbenex.lib.util.ListUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends DataAdapter<SendMsgEntity> {

    private MessageViewHolder holder;

    public MessageAdapter(Context context) {
        super(context);
    }

    /**
     * Formats hours and minutes in 24-hour form, so a message at 14:05 shows "14:05"; the date
     * appears only in the day header. A new formatter is built on each call, and it uses the
     * device's default time zone.
     */
    private String formatTime(long dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(dateTime));
    }

    private void bindView(int position, MessageViewHolder holder) {
        Object object = getItem(position);
        // Items that are null or not a SendMsgEntity leave the row as the reused view last showed
        // it.
        if (object != null && object instanceof SendMsgEntity) {
            SendMsgEntity item = (SendMsgEntity) object;
            holder.contentView.setText(MsgUtils.getMsgContent(context, item));
            holder.timeView.setText(formatTime(item.getTime()) + " " + MsgUtils.getSenderDisplayName(context, item));

            // When a message falls on the same day as the one before it, its header is made
            // INVISIBLE rather than GONE, so the header keeps its space in the row layout.
            boolean isSame = isSameDayAsPrevious(position, item);
            if (isSame) {
                holder.dayView.setVisibility(View.INVISIBLE);
            } else {
                holder.dayView.setVisibility(View.VISIBLE);
                holder.dayView.setText(DateUtils.formatDate(item.getTime()));
            }
        }
    }

    /**
     * 与旧数据比较，是否和上一条数据处于同一天
     *
     * @return true 同一天，false 不是同一天
     */
    private boolean isSameDayAsPrevious(int position, SendMsgEntity data) {
        // The first row always shows its header, since it has no row before it.
        if (position > 0) {
            if (getItem(position - 1) != null && getItem(position - 1) instanceof SendMsgEntity) {
                SendMsgEntity pre = (SendMsgEntity) getItem(position - 1);
                // Days are compared as formatted strings, so two times count as the same day
                // exactly when DateUtils.formatDate returns the same text for both.
                if (DateUtils.formatDate(pre.getTime()).equals(DateUtils.formatDate(data.getTime()))) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void addItems(List<SendMsgEntity> items) {
        if (!ListUtil.isEmpty(items)) {
            for (SendMsgEntity msg : items) {
                // Only the message type is checked; duplicates are kept and the new items are not
                // sorted against the existing ones.
                if (msg.getMsgType() != MsgType.DEFAULT) {
                    getItems().add(msg);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_find_msg2, null);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    class MessageViewHolder {
        @ViewInject(id = R.id.find_item_tv_time)
        TextView timeView;
        @ViewInject(id = R.id.find_item_tv_content)
        TextView contentView;
        @ViewInject(id = R.id.find_item_tv_day)
        TextView dayView;

        public MessageViewHolder(View view) {
            ViewInjector.inject(this, view);
        }
    }
}
