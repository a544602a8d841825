/*
 * A confirm dialog holding one text field for a user name, whose input passes the emoji filter
 * from AppConfig and a 30-character length limit.
 */
package com.calbenex.diapersapp.view.popup;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.lib.view.ConfirmDialog;

public class UsernameDialog extends ConfirmDialog
{
	private EditText inputView;
	
	public UsernameDialog(Context context)
	{
		super(context);
		setContentLayout(R.layout.include_dialog_setting_username);
		inputView = (EditText) findViewById(R.id.user_et_username);
    inputView.setFilters(new InputFilter[]{AppConfig.createEmojiFilter(), new InputFilter.LengthFilter(30)});
	}
	
	public String getText()
	{
		// Leading and trailing whitespace is dropped, so an entry of only spaces returns an empty
		// string.
		return inputView.getText().toString().trim();
	}
	
	public void setText(String text)
	{
		inputView.setText(text);
	}
}
