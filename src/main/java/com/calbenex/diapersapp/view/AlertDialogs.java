/*
 * Static helpers that build AlertDialogs from string resource ids. The generic one-button and
 * two-button dialogs are only created, while the permission dialogs are built and shown at once.
 * The permission-request dialog passes its Allow and Deny buttons to the PermissionRequest's
 * proceed and cancel. It is not cancelable, so back press and outside touch do not close it. The
 * permission-settings dialog opens the app's permission settings through PermissionSettings and
 * can add a Cancel button. The three-argument overload always includes that button.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.util.PermissionSettings;

import permissions.dispatcher.PermissionRequest;

public class AlertDialogs {

	/**
	 * The dialog is returned unshown. The left label and listener become the positive button and
	 * the right ones become the negative button.
	 */
	public static AlertDialog createTwoButtonDialog(Context c,
			@StringRes int msg, @StringRes int left, @StringRes int right,
			DialogInterface.OnClickListener leftListener,
			DialogInterface.OnClickListener rightListener) {
		return new AlertDialog.Builder(c).setPositiveButton(left, leftListener)
				.setNegativeButton(right, rightListener).setCancelable(true)
				.setMessage(msg).create();
	}

	/**
	 * Only cancelable decides whether back press and outside touch can close the dialog. The
	 * dialog is created but not shown.
	 */
	public static AlertDialog createOneButtonDialog(Context c,
			@StringRes int msg, @StringRes int button,
			DialogInterface.OnClickListener listener, boolean cancelable) {
		return new AlertDialog.Builder(c).setPositiveButton(button, listener)
				.setCancelable(cancelable).setMessage(msg).create();
	}

	public static AlertDialog showPermissionSettingDialog(Context context,
			@StringRes int messageId, String rationale) {
		// Delegates with cancelCheckbox set to true, so this form always gets a Cancel button.
		return showPermissionSettingDialog(context, messageId, true, rationale);
	}

	public static AlertDialog showPermissionRequestDialog(
			final Context context, @StringRes int messageId,
			final PermissionRequest request) {
		return new AlertDialog.Builder(context)
				.setPositiveButton(R.string.button_allow,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									@NonNull DialogInterface dialog, int which) {
								request.proceed();
							}
						})
				.setNegativeButton(R.string.button_deny,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									@NonNull DialogInterface dialog, int which) {
								request.cancel();
							}
						}).setCancelable(false).setMessage(messageId).show();
	}

	public static AlertDialog showPermissionSettingDialog(
			final Context context, @StringRes int messageId,
			boolean cancelCheckbox, String rationale) {

		// The message is resolved to a String here through the context, not passed on as a
		// resource id.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.permission_setting_title)
				.setPositiveButton(R.string.open_setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									@NonNull DialogInterface dialog, int which) {
								PermissionSettings
										.openPermissionSettings(context);
							}
						}).setCancelable(false)
				.setMessage(context.getString(messageId));

		// Without this button the dialog is non-cancelable and offers only the settings button.
		if (cancelCheckbox) {
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(@NonNull DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
		}

		return builder.show();
	}
}
