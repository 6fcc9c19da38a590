/*
 * Binds a list of Decompression entries to rows that show an image, a title, a description and a
 * play or pause icon. getView recycles row views through a ViewHolder and attaches a click
 * listener to the icon on each bind. The listener opens DecompressionDetailActivity with autoPlay
 * set and logs the play through MobclickAgent and AppUtils.zhugeCount. notify swaps in a new list
 * and redraws.
 */
package com.renritor.warmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.DecompressionDetailActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.Decompression;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DecompressionAdapter extends BaseAdapter {
    /**
     * Held by reference and indexed directly by getCount, getItem and getView, so it must be
     * non-null.
     */
    private List<Decompression> list;
    private Context context;

    public DecompressionAdapter(Context context, List<Decompression> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change when notify replaces the list or items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated once and its child views are cached in a ViewHolder via setTag,
        // so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.decompression_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.playButton = (ImageView) convertView
                    .findViewById(R.id.play_button);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener captures this row's entry; the listener is set again on
        // every bind, so a recycled row never keeps an earlier entry.
        final Decompression dp = list.get(position);
        ImageLoader.getInstance().displayImage(
                WebImplement.BASE_URL + dp.getImage(), holder.image);
        holder.title.setText(dp.getTitle());
        holder.desc.setText(dp.getDescr());
        // The icon reflects isPlay only at bind time; a flag change shows only after the adapter
        // is notified.
        if (dp.isPlay()) {
            holder.playButton.setImageResource(R.drawable.pause_img);
        } else {
            holder.playButton.setImageResource(R.drawable.play_img);
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                // Content starting with "http" is used as a full URL; anything else, null
                // included, is appended to BASE_URL, e.g. content "a/b.mp3" becomes BASE_URL +
                // "a/b.mp3".
                if (dp.getContent() != null && dp.getContent().startsWith("http")) {
                    url = dp.getContent();
                } else {
                    url = WebImplement.BASE_URL + dp.getContent();
                }

                boolean exit = FileUtils.audioIsExit(dp.getId() + "", url);

                String path = "";

                if (exit) {
                    String fileName = FileUtils.getFileName(url);
                    path = FileUtils.getSDPath() + "/" + Constant.warmFile + "/" + Constant.decompressionAudio + "/"
                            + fileName;
                }

                // The whole entry travels as a Serializable under key "dp" inside a Bundle stored
                // as extra "bundle", alongside the autoPlay flag.
                Intent intent = new Intent(context, DecompressionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dp", dp);
                intent.putExtra("bundle", bundle);
                intent.putExtra("autoPlay", true);
                context.startActivity(intent);

                // The entry title is the only attribute sent with this event.
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", dp.getTitle());
                MobclickAgent.onEvent(context, "decomperssionListPlay", map);

                zhugePlay(dp.getTitle());
            }
        });

        return convertView;
    }

    /**
     * Sends the same event name with the title under a fixed JSON key; any exception is caught and
     * printed so the click handler finishes.
     */
    private void zhugePlay(String title) {
        try {
            JSONObject object = new JSONObject();
            object.put("音频名称", title);
            AppUtils.zhugeCount("decomperssionListPlay", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        ImageView image, playButton;
        TextView title, desc;
    }

    /**
     * Replaces the list reference, then notifyDataSetChanged makes the view rebind its visible
     * rows from it.
     */
    public void notify(List<Decompression> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
