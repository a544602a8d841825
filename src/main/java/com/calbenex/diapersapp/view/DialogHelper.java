/*
 * Keeps at most one LoadingDialog in a static field and also offers toast helpers. Each show
 * method first dismisses the dialog held from an earlier call, then creates and shows a new one.
 * Both show methods reject a null or Application context with an error log, because the dialog
 * cannot attach to a view through those. dismissLoadingDialog clears the field only after
 * dismissing a dialog that is still showing.
 */
package com.calbenex.diapersapp.view;

import android.app.Application;
import android.content.Context;

import com.calbenex.diapersapp.view.popup.LoadingDialog;
import com.calbenex.lib.util.LogUtils;
import com.calbenex.lib.util.ToastUtils;

public class DialogHelper {

	/**
	 * Shared by all callers, so only the most recently shown dialog is tracked and can be
	 * dismissed.
	 */
	private static LoadingDialog loadingDialog = null;

	/**
	 * 取消loadingDialog
	 */
	public static void dismissLoadingDialog() {
		// A dialog that is no longer showing stays in the field. The next show call still replaces
		// it.
		if (loadingDialog != null && loadingDialog.isShowing())
			try {
				loadingDialog.dismiss();
				loadingDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * 显示吐司
	 * 
	 * @param context
	 * @param strId
	 */
	public static void showToast(Context context, int strId) {
		// A null context only logs and returns, so no toast appears.
		if (context == null) {
			LogUtils.error("ViewInjectUtils", "传入的参数context为空");
			return;
		}

		ToastUtils.show(context, context.getString(strId));
	}

	/**
	 * 显示吐司
	 * 
	 * @param context
	 * @param str
	 */
	public static void showToast(Context context, String str) {
		if (context == null) {
			LogUtils.error("ViewInjectUtils", "传入的参数context为空");
			return;
		}

		ToastUtils.show(context, str);
	}

	/**
	 * 启动显示圈, 可以取消
	 * 
	 * @param message
	 */
	public static void showLoadingDialog(Context context, String message) {
		// The context is concatenated into the log text, so the message shows which context was
		// rejected.
		if (context == null || context instanceof Application) {
			LogUtils
					.error("ViewInjectUtils",
							"传入的参数context为空或不能是Application, 它无法attach to view "
									+ context);
			return;
		}

		if (loadingDialog != null) {
			dismissLoadingDialog();
			loadingDialog = null;
		}

		loadingDialog = new LoadingDialog(context, message);
		loadingDialog.show();
	}

	/**
	 * 启动显示圈, 不能取消
	 * 
	 * @param message
	 */
	public static void showNonCancelableLoadingDialog(Context context,
			String message) {
		if (context == null || context instanceof Application) {
			LogUtils
					.error("ViewInjectUtils",
							"传入的参数context为空或不能是Application, 它无法attach to view "
									+ context);
			return;
		}

		if (loadingDialog != null) {
			dismissLoadingDialog();
			loadingDialog = null;
		}

		loadingDialog = new LoadingDialog(context, message);
		// Both flags are set, so neither back press nor an outside touch closes the dialog. Only
		// dismissLoadingDialog removes it.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
}
