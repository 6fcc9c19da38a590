/*
 * Shows consult voice recordings as rows, each with a creation time, name, play button, seek bar
 * and current/total time. How a row looks depends on the item's state string, which is compared
 * with constants on CallDetailActivity. No audio is played here. Taps send a play broadcast
 * carrying the path and state, or a pause broadcast carrying the state, and user drags on the seek
 * bar send a seek broadcast with the position. notify replaces the list and redraws the rows.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.CallDetailActivity;
import com.renritor.warmapp.entity.ConsultVoiceRecordItem;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.StringUtils;

import java.util.Date;
import java.util.List;

public class ConsultVoiceRecordAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<ConsultVoiceRecordItem> list;
	
	/**
	 * One field is shared by all rows and holds the path of the most recently tapped item; it is
	 * written just before the play broadcast is built.
	 */
	private String path;
	
	public ConsultVoiceRecordAdapter(Context context, List<ConsultVoiceRecordItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem returns null for a position past the end
		// instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		TextView timeTV;
		TextView recordNameTV;
		SeekBar seekBar;
		TextView currentTimeTV;
		TextView durationTimeTV;
		ImageView playImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.timeTV = (TextView)convertView.findViewById(R.id.time_tv);
			viewHolder.recordNameTV = (TextView)convertView.findViewById(R.id.record_name_tv);
			viewHolder.seekBar = (SeekBar)convertView.findViewById(R.id.seek_bar);
			viewHolder.currentTimeTV = (TextView)convertView.findViewById(R.id.current_time_tv);
			viewHolder.durationTimeTV = (TextView)convertView.findViewById(R.id.duration_time_tv);
			viewHolder.playImg = (ImageView)convertView.findViewById(R.id.play_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// A null entry returns the view unchanged, so a recycled row keeps whatever it showed
		// last.
		final ConsultVoiceRecordItem ri = list.get(position);
		if(ri == null){
			return convertView;
		}
		ri.getService();
		if(StringUtils.isNotNull(ri.getCreateTime())){
			// createTime is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and then reformatted;
			// when it is empty, timeTV keeps its previous text.
			viewHolder.timeTV.setText(DateUtils.getTimestampString(DateUtils.parseDate(ri.getCreateTime(), "yyyy-MM-dd HH:mm:ss")));
		}
		viewHolder.recordNameTV.setText(ri.getName());
		
		// The prepare state disables both controls. Every other state leaves them enabled, and the
		// play state also sets the seek bar's max and progress.
		viewHolder.playImg.setEnabled(true);
		viewHolder.seekBar.setEnabled(true);
		if(CallDetailActivity.prepare.equals(ri.getState())){//预备状态
			viewHolder.playImg.setEnabled(false);
			viewHolder.seekBar.setEnabled(false);
			viewHolder.playImg.setImageResource(R.drawable.voice_pedding_img);
		}else if(CallDetailActivity.play.equals(ri.getState())){//播放状态
			viewHolder.playImg.setEnabled(true);
			viewHolder.seekBar.setEnabled(true);
			viewHolder.playImg.setImageResource(R.drawable.voice_pause_img);
			viewHolder.seekBar.setMax(ri.getDuration());
			// The values are used as millisecond counts and formatted as "mm:ss", so 125000 shows
			// as 02:05 in time zones with whole-hour offsets. The seek bar max uses the same
			// units, so progress and time text line up.
			viewHolder.currentTimeTV.setText(DateUtils.parseString(new Date(ri.getCurrent()), "mm:ss"));
			viewHolder.durationTimeTV.setText(DateUtils.parseString(new Date(ri.getDuration()), "mm:ss"));
			viewHolder.seekBar.setProgress(ri.getCurrent());
		}else if(CallDetailActivity.pause.equals(ri.getState())){//暂停状态
			// Pause changes only the icon, so the progress and both time texts stay as they were
			// last bound.
			viewHolder.playImg.setImageResource(R.drawable.voice_play_img);
		}else if(CallDetailActivity.stop.equals(ri.getState())){//停止状态
			viewHolder.playImg.setImageResource(R.drawable.voice_play_img);
			viewHolder.seekBar.setProgress(0);
			viewHolder.currentTimeTV.setText("00:00");
			viewHolder.durationTimeTV.setText("00:00");
		}else if(CallDetailActivity.finish.equals(ri.getState())){//完成状态
			viewHolder.playImg.setImageResource(R.drawable.voice_play_img);
			viewHolder.seekBar.setProgress(0);
			viewHolder.currentTimeTV.setText("00:00");
			viewHolder.durationTimeTV.setText(DateUtils.parseString(new Date(ri.getDuration()), "mm:ss"));
		}
		viewHolder.playImg.setOnClickListener(new View.OnClickListener() {//播放或者暂停
			
			@Override
			public void onClick(View v) {
				path = ri.getPath();
				// Only the play state sends pause; pause, stop and finish all send play with the
				// path. In the prepare state the button is disabled, so no click is delivered.
				if(CallDetailActivity.play.equals(ri.getState())){
					Intent it = new Intent();
					it.setAction(Constant.consult_voice_pause_audio);
					it.putExtra("state", ri.getState());
					context.sendBroadcast(it);
				}else{
					Intent it = new Intent();
					it.setAction(Constant.consult_voice_play_audio);
					it.putExtra("path", path);
					it.putExtra("state", ri.getState());
					context.sendBroadcast(it);
				}
			}
		});
		final ViewHolder holder = viewHolder;
		viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags are broadcast; the setProgress calls made while binding report
				// fromUser as false and send nothing.
				if (fromUser) { // 如果是用户触发滑动
					Intent it = new Intent();
					it.setAction(Constant.consult_voice_seek_to);
					it.putExtra("progress", seekBar.getProgress());
					context.sendBroadcast(it);
					
					// The current-time text follows the drag at once, without waiting for a
					// rebind.
					holder.currentTimeTV.setText(DateUtils.parseString(new Date(seekBar.getProgress()), "mm:ss"));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		return convertView;
	}

	public void notify(List<ConsultVoiceRecordItem> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
