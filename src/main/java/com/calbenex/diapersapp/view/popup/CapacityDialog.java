/*
 * Lets the user pick a capacity in millilitres with a seek bar whose progress counts steps of
 * unitStep ml. Each progress change updates the value text, the DiaperMetrics label, the state
 * icon level and currentValue, which getValue returns. It also forwards the progress to
 * progressListener when one is set.
 */
package com.calbenex.diapersapp.view.popup;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.common.AppConfig;
import com.calbenex.diapersapp.entity.AppType;
import com.calbenex.diapersapp.metrics.DiaperMetrics;
import com.calbenex.lib.view.ConfirmDialog;

public class CapacityDialog extends ConfirmDialog{
	private TextView valueText;
	private TextView infoText;
	private SeekBar seekBar;
	private Context context;
	/**
	 * Static, so the switch to 60 made in the constructor for the HENGAN app type also holds for
	 * every instance created afterwards.
	 */
	private static int unitStep = 50;
	private int currentValue = 0;
	private ImageView stateIcon;
	
	private OnProgressChangeListener progressListener;
	
	public CapacityDialog(Context context) {
		super(context);
		this.context = context;
		setContentLayout(R.layout.include_dialog_setting_capacity);
		stateIcon = (ImageView) findViewById(R.id.iv_progress_state);
		seekBar = (SeekBar)findViewById(R.id.setting_rangebar);
		valueText = (TextView) findViewById(R.id.setting_range_text);
		infoText = (TextView) findViewById(R.id.setting_range_info);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 2 shows 100ml with the step of 50, or 120ml with the step of 60.
				valueText.setText(progress * unitStep +"ml");
				infoText.setText(DiaperMetrics.getCapacityLabel(context, progress * unitStep));
				stateIcon.getDrawable().setLevel(progress);
				currentValue = progress * unitStep;
				if(progressListener != null){
					progressListener.onProgressChanged(seekBar, progress);
				}
			}
		});
		// With the step of 60 the bar runs from 0 to 3, so it reaches at most 180 ml.
		if (AppConfig.getCurrentType() == AppType.HENGAN) {
			unitStep = 60;
			seekBar.setMax(3);
		}
	}
	
	public interface OnProgressChangeListener{
		public void onProgressChanged(SeekBar seekBar, int progress);
	}
	
	public int getValue(){
		return currentValue;
	}
	
	public void setValue(int value){
		// Integer division drops any remainder, so 130 ml with a step of 50 lands on progress 2,
		// while the info label below still uses the exact 130.
		seekBar.setProgress(value / unitStep);
		stateIcon.getDrawable().setLevel(value / unitStep);
		infoText.setText(DiaperMetrics.getCapacityLabel(context, value));
	}
}
