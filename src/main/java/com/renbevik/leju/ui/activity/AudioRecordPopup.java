/*
 * Shows a fixed-size ring popup centred over an anchor view while a voice recording runs, and
 * starts and stops the recording through AudioHelper together with the popup. startRecording must
 * come before stopRecording, which dismisses the popup and returns whatever path
 * AudioHelper.stopRecording gives.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.renbevik.leju.R;
import com.renbevik.leju.util.AudioHelper;

/**
 * 录音弹框
 */
public final class AudioRecordPopup {
	private PopupWindow popupWindow;
	private Context context;
	private View anchorView;
	private boolean recording = false;

	public AudioRecordPopup(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with a null parent, so the popup size comes from the dp180
		// dimensions passed below and not from layout params.
		View view = inflater.inflate(R.layout.audio_recorder_ring, null);
		popupWindow = new PopupWindow(view,
				context.getResources().getDimensionPixelOffset(R.dimen.dp180),
				context.getResources().getDimensionPixelOffset(R.dimen.dp180));
		View ring = view.findViewById(R.id.recorder_ring);
		ring.setVisibility(View.VISIBLE);
	}

	public final void startRecording() {
		System.currentTimeMillis();
		popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		System.currentTimeMillis();
		AudioHelper.startRecording();
		recording = true;
		System.currentTimeMillis();
	}

	public final String stopRecording() {
		popupWindow.dismiss();
		String path = AudioHelper.stopRecording();
		recording = false;
		return path;
	}
}
