/*
 * Schedules and cancels AlarmManager alarms that send an Intent to a given component class,
 * choosing a service, broadcast or activity PendingIntent from that class's type. Every path
 * builds its PendingIntent through createPendingIntent, so an alarm is identified by target class
 * and action. Because extras take no part in PendingIntent matching, cancelAlarm also matches an
 * alarm that was set with extras. Times use the elapsed-realtime clock and wake the device.
 */
package com.calbenex.diapersapp.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

public class AlarmScheduler{
	private static PendingIntent createPendingIntent(Context context, Class<?> c, String action, Bundle data){
		PendingIntent pi = null;
		Intent intent = new Intent(context, c);
		// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 on; it lets the alarm reach the app
		// even while the app is in the stopped state.
		if (Build.VERSION.SDK_INT >= 12){
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}

		intent.setAction(action);
		if (null != data) {
			intent.putExtras(data);
		}

		// A class that is not a Service, BroadcastReceiver or Activity leaves pi null, so every
		// caller returns without scheduling or cancelling.
		if (Service.class.isAssignableFrom(c)){
			// Request code 0 with FLAG_UPDATE_CURRENT means rescheduling the same class and action
			// reuses one PendingIntent and replaces its extras.
			pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if (BroadcastReceiver.class.isAssignableFrom(c)){
			pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else if (Activity.class.isAssignableFrom(c)){
			pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return pi;
	}

	public static void scheduleRepeatingAlarm(Context context, long interval, Class<?> c, String action){
		scheduleRepeatingAlarmWithExtras(context, interval, c, action, null);
	}

	public static void scheduleRepeatingAlarmWithExtras(Context context, long interval, Class<?> c, String action, Bundle data){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createPendingIntent(context, c, action, data);
		if (pi == null) {
			return;
		}

		// The first trigger is now; interval is in milliseconds and inexact, so the system may
		// batch deliveries.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, pi);
	}

	public static void cancelAlarm(Context context, Class<?> c, String action){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createPendingIntentNoExtras(context, c, action);

		if (pi == null) {
			return;
		}

		am.cancel(pi);
	}

	private static PendingIntent createPendingIntentNoExtras(Context context, Class<?> c, String action){
		return createPendingIntent(context, c, action, null);
	}

	public static void scheduleAlarm(Context context, long when, Class<?> c, String action, Bundle data){
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = createPendingIntent(context, c, action, data);

		if (pi == null) {
			return;
		}

		// when is an elapsedRealtime value, not wall-clock time.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, pi);
	}
}
