/*
 * Shows a loading dialog with a rotating icon and a message. Both are set up once in the
 * constructor, and dismiss does nothing when the dialog is not showing.
 */
package com.calbenex.diapersapp.view.popup;

import android.content.Context;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.view.ConfirmDialog;
import com.calbenex.lib.view.RotateImageView;

public class LoadingDialog extends ConfirmDialog{
	private RotateImageView loadingIcon;
	private TextView messageView;
	private String message;
	
	public LoadingDialog(Context context, String message) {
		super(context);
		this.message = message;
		init();
	}

	private void init() {
		setContentView(R.layout.common_rotate_loading_dialog);
		loadingIcon = (RotateImageView) findViewById(R.id.loadingdialog_fiv_icon);
		messageView = (TextView) findViewById(R.id.loadingdialog_htv_text);
		loadingIcon.setAnimationRepeatCount(-1);
		// The rotation starts at construction, before the dialog is shown.
		loadingIcon.startRotate();
		messageView.setText(message);
	}
	
	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
