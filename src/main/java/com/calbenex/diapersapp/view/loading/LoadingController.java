/*
 * Fills a LoadingContainer with either a looping loading animation and message or an error button,
 * and can put the original content back through restore.
 */
package com.calbenex.diapersapp.view.loading;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;

public class LoadingController {
	
	private LoadingContainer holder;
	
	public LoadingController(View view){		
		// A plain view is wrapped in a ViewPlaceholder, so the loading and error views take its
		// slot in the parent.
		this(new ViewPlaceholder(view));
	}
	public LoadingController(LoadingContainer holder){
		this.holder = holder;
	}
	
	public void restore(){
		holder.restore();
	}
	
	public void showLoading(String tips){
		View view = holder.inflateView(R.layout.load_ing);
		((TextView)view.findViewById(R.id.textView1)).setText(tips);
		// The loading_iv image must hold an AnimationDrawable or the cast fails; it is set to loop
		// and started before the view is shown.
		AnimationDrawable anim = (AnimationDrawable) ((ImageView)view.findViewById(R.id.loading_iv)).getDrawable();
		anim.setOneShot(false);
	    anim.start();
		holder.show(view);
	}
	
	public void showError(String tips, View.OnClickListener listener){
		View view = holder.inflateView(R.layout.load_error);
		
		Button button = (Button)view.findViewById(R.id.button1);
		// The tips string becomes the button label, and the given listener runs when it is
		// clicked.
		button.setText(tips);
		button.setOnClickListener(listener);
		
		holder.show(view);
	}
}
