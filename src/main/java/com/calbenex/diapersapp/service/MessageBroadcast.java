/*
 * Watches incoming SMS broadcasts. It rebuilds each message part from the "pdus" extra and checks
 * that part's body against the keyword list. A match posts a READ_SMS refresh event on the default
 * EventBus.
 */
package com.calbenex.diapersapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.calbenex.diapersapp.event.RefreshEvent;
import com.calbenex.lib.util.LogUtils;

import de.greenrobot.event.EventBus;

public class MessageBroadcast extends BroadcastReceiver {

	private final String keywords[] = { "示例公司" };

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
			LogUtils.debug("MessageBroadcast", "receive message");
			StringBuilder smsBody = new StringBuilder();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// 接收到收信息
				Object[] pdus = (Object[]) bundle.get("pdus");
				for (Object pdu : pdus) {
					// 获取短信内容
					SmsMessage message = SmsMessage
							.createFromPdu((byte[]) pdu);
					// smsBody collects every part read so far, so the text logged below also holds
					// the earlier parts of a multipart message.
					smsBody.append(message.getMessageBody());
					boolean hasKeyword = false;
					// Each part is checked on its own, so a keyword split across two parts is not
					// found.
					for (String keyword : keywords) {
						if (message.getMessageBody().contains(keyword)) {
							hasKeyword = true;
							break;
						}
					}
					// The event is posted once for each matching part, so one message can post it
					// more than once.
					if (hasKeyword) {
						EventBus.getDefault().post(new RefreshEvent(RefreshEvent.Type.READ_SMS));
						LogUtils.debug("MessageBroadcast", smsBody.toString());
					}
				}
			}
		}
	}
}
