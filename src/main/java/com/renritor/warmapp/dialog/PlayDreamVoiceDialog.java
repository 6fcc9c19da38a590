/*
 * Shows a playback dialog for one recorded voice clip and controls playback only through
 * broadcasts. It sends play, pause, stop and seek requests, and its inner receiver listens for the
 * service's prepare, play, pause, stop and finish broadcasts to update the play icon, seek bar and
 * time labels. onCreate registers the receiver before it sends the first play request, so replies
 * to that request can be received. onStop unregisters the receiver and onStart registers it again.
 * After dismissal, callers read getTag to learn which button closed the dialog.
 */
package com.renritor.warmapp.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.service.PlayDreamVoiceService;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.util.Date;

public class PlayDreamVoiceDialog extends Dialog implements View.OnClickListener {

	private Context context = null;

	private ImageView playImage;
	private Button recordButton;
	private Button finishButton;

	private SeekBar seekBar;
	private TextView currentTimeTV;
	private TextView durationTimeTV;

	/**
	 * Changed only by the receiver, never when a request is sent, so a tap on the play image
	 * chooses between play and pause from the state the service last reported.
	 */
	private boolean isPlaying = false;
	private MyReceiver receiver;

	/**
	 * Set to "record" or "finish" by the two buttons; it stays empty when the dialog is closed
	 * with the back key, since it is cancelable.
	 */
	private String tag = "";

	/**
	 * Only selects the finish button's label: "finish" for a preview, "next step" otherwise.
	 */
	private boolean isPreview = false;
	
	private String path = "";

	public PlayDreamVoiceDialog(Context context, int theme, String path,
			boolean isPreview) {
		super(context, theme);
		this.context = context;
		this.path = path;
		this.isPreview = isPreview;
	}

	public String getTag() {
		return tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_dream_voice_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		// The width is 90% of the first value from getWidthAndHeight, cast down: 1080 * 0.9 gives
		// 972.
		lp.width = (int) (((Integer) SystemUtils.getWidthAndHeight(context)
				.get(0)) * 0.9);
		window.setAttributes(lp);

		seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
		currentTimeTV = (TextView) this.findViewById(R.id.current_time_tv);
		durationTimeTV = (TextView) this.findViewById(R.id.duration_time_tv);
		playImage = (ImageView) this.findViewById(R.id.play_img);
		// The record button is bound to cancel_button and the finish button to ok_button; onClick
		// switches on these ids, not on the field names.
		recordButton = (Button) this.findViewById(R.id.cancel_button);
		finishButton = (Button) this.findViewById(R.id.ok_button);
		
		if (isPreview) {
			finishButton.setText(context.getResources().getString(R.string.finish));
		} else {
			finishButton.setText(context.getResources().getString(R.string.next_step));
		}

		playImage.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);

		// The seek listener and receiver must exist before play sends its request, or early
		// progress broadcasts would be missed.
		registBrodcast();
		setSeekBar();
		play();
	}

	private void registBrodcast() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_prepare);
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_audio);
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_pause_audio);
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_stop_audio);
		filter.addAction(PlayDreamVoiceService.detail_dream_voice_play_finish);
		context.registerReceiver(receiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// receiver is null only after onStop has cleared it, so the first start after onCreate
		// does not register a second receiver.
		if (receiver == null) {
			registBrodcast();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The null check and reset keep unregisterReceiver from running twice, which would throw
		// IllegalArgumentException.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PlayDreamVoiceService.detail_dream_voice_play_prepare
					.equals(intent.getAction())) {
				// Playback controls stay disabled while the service prepares, until a play
				// broadcast enables them again.
				playImage.setEnabled(false);
				seekBar.setEnabled(false);
				playImage.setImageResource(R.drawable.voice_pedding_img);
			} else if (PlayDreamVoiceService.detail_dream_voice_play_audio
					.equals(intent.getAction())) {
				playImage.setEnabled(true);
				seekBar.setEnabled(true);
				isPlaying = true;
				playImage.setImageResource(R.drawable.voice_pause_img);
				// The max is set before the progress so the progress is not clamped against an
				// older max. The extras become Date timestamps, so they are read as milliseconds.
				seekBar.setMax(intent.getIntExtra("duration", 0));
				currentTimeTV.setText(DateUtils.parseString(new Date(intent
						.getIntExtra("current", 0)), "mm:ss"));
				durationTimeTV.setText(DateUtils.parseString(new Date(intent
						.getIntExtra("duration", 0)), "mm:ss"));
				seekBar.setProgress(intent.getIntExtra("current", 0));
			} else if (PlayDreamVoiceService.detail_dream_voice_pause_audio
					.equals(intent.getAction())) {
				isPlaying = false;
				playImage.setImageResource(R.drawable.voice_play_img);
			} else if (PlayDreamVoiceService.detail_dream_voice_stop_audio
					.equals(intent.getAction())) {
				// Stop clears the duration label as well; finish below keeps the duration so the
				// clip length stays visible.
				isPlaying = false;
				playImage.setImageResource(R.drawable.voice_play_img);
				seekBar.setProgress(0);
				currentTimeTV.setText("00:00");
				durationTimeTV.setText("00:00");
			} else if (PlayDreamVoiceService.detail_dream_voice_play_finish
					.equals(intent.getAction())) {
				isPlaying = false;
				playImage.setImageResource(R.drawable.voice_play_img);
				seekBar.setProgress(0);
				currentTimeTV.setText("00:00");
			}
		}
	}

	private void setSeekBar() {
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags send a seek request; setProgress calls from the receiver would
				// otherwise echo seeks back to the service.
				if (fromUser) {
					Intent intent = new Intent();
					intent.setAction(PlayDreamVoiceService.dream_voice_seek_to);
					intent.putExtra("progress", seekBar.getProgress());
					context.sendBroadcast(intent);
					currentTimeTV.setText(DateUtils.parseString(new Date(
							seekBar.getProgress()), "mm:ss"));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * The same request with the path is also sent when resuming after a pause.
	 */
	private void play() {
		Intent intent = new Intent();
		intent.setAction(PlayDreamVoiceService.dream_voice_play_audio);
		intent.putExtra("path", path);
		context.sendBroadcast(intent);
	}

	private void pause() {
		Intent intent = new Intent();
		intent.setAction(PlayDreamVoiceService.dream_voice_pause_audio);
		context.sendBroadcast(intent);
	}

	/**
	 * Public so a caller can stop playback; nothing in this dialog calls it, so dismissing does
	 * not send a stop.
	 */
	public void stop() {
		Intent intent = new Intent();
		intent.setAction(PlayDreamVoiceService.dream_voice_stop_audio);
		context.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			tag = "record";
			dismiss();
			break;
		case R.id.ok_button:
			tag = "finish";
			dismiss();
			break;
		case R.id.play_img:
			if (!isPlaying) {
				play();
			} else {
				pause();
			}
			break;
		default:
			break;
		}
	}

}
