/*
 * Shows a seek bar from an inflated layout inside an alert dialog, starts it at a given progress
 * and passes each later progress change to an optional listener. setUp runs from the constructor,
 * so the seek bar exists once construction ends, and setProgress can then move it.
 */
package com.rendavan.iannotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.rendavan.android.iannotate.R;

public class SeekBarDialog extends AlertDialog{
	SeekBar seekBar;
	
	public interface OnSeekValueChangeListener{
		public void onSeekValueChanged(int progress);
		
	}
	
	OnSeekValueChangeListener listener = null;
	
	public SeekBarDialog(Context context,int progress, OnSeekValueChangeListener listener) {
		super(context);
		this.listener = listener;
		setUp(progress);
	}
	
	public SeekBarDialog(Context context) {
		// Starts at progress 0 with no listener, so changes go nowhere.
		this(context,0,null);
	}
	
	private void setUp(int progress) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = (View) inflater.inflate(R.layout.seekbar_dialog, null);
		this.setView(customView);
		
		seekBar = (SeekBar) customView.findViewById(R.id.seekBar);
		// The start value is set before the change listener is attached, so it is not reported.
		seekBar.setProgress(progress);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// fromUser is ignored, so changes made through setProgress are reported just like
				// drags.
				if (listener != null) {
					listener.onSeekValueChanged(progress);
				}
			}
		});
	}
	

	public void setProgress(int progress){
		if(seekBar != null){
			seekBar.setProgress(progress);
		}
	}
}
