/*
 * Lists payment options and lets the user mark one as chosen. getView inflates or reuses a row,
 * writes that row's select mark view back into the bound item, and installs a click handler. The
 * selection lives only in those mark views: a click clears the mark on every item that has one,
 * marks the clicked row, then reports its position to the listener given at construction.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.wight.RechargeDialog;

import java.util.ArrayList;
import java.util.List;

public class RechargePayAdapter extends BaseAdapter {
    private Context context;
    private List<RechargeDialog.RechargeItem> list = new ArrayList<>();

    private PayListSelectListener listener;

    public RechargePayAdapter(Context context, List<RechargeDialog.RechargeItem> list, PayListSelectListener listener){
        this.context = context;
        // The list is kept by reference, so the items the click handler walks are the caller's own
        // objects.
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = FrameLayout.inflate(context, R.layout.item_pay, null);
            holder.imgPayIcon = (ImageView) convertView.findViewById(R.id.imgPayIcon);
            holder.tvPayTitle = (TextView) convertView.findViewById(R.id.tvPayTitle);
            holder.imgPaySelect = (ImageView) convertView.findViewById(R.id.imgPaySelect);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeDialog.RechargeItem item = list.get(position);
        // Linking the item to its row's mark view is what lets the click handler reach every bound
        // row's mark through the list alone.
        item.imgPaySelect = holder.imgPaySelect;
        holder.imgPayIcon.setImageResource(item.imgId);
        holder.tvPayTitle.setText(item.name);
        // Each bind resets the mark to unselected, so a selection shown on screen lasts only until
        // its row is bound again.
        holder.imgPaySelect.setImageResource(R.drawable.pay_nomal);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (RechargeDialog.RechargeItem item : list) {
                    //将所有的控件都改为不选中
                    if(item.imgPaySelect!=null) {
                        item.imgPaySelect.setImageResource(R.drawable.pay_nomal);
                    }
                }
                //将当前控件改为选中状态
                list.get(position).imgPaySelect.setImageResource(R.drawable.pay_selected);
                // The position is the row's index in the list, captured as final when the row was
                // bound.
                listener.onClick(position);

            }
        });
        return convertView;
    }

    /**
     * Callback that receives the index of the option the user tapped.
     */
    public static abstract class  PayListSelectListener{
        public abstract void onClick(int position);
    }

    private class ViewHolder{
        public ImageView imgPayIcon;
        public TextView tvPayTitle;
        public ImageView imgPaySelect;
    }
}
