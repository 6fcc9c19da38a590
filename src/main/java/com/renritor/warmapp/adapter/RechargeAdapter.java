/*
 * Lists recharge packages. Each RechargeData row shows how many units are bought, how many are
 * given on top, and the price. The adapter holds the caller's list by reference and rebuilds each
 * row's three labels from it on every getView call.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

    /**
     * The empty initial list is replaced by the constructor argument, so a null passed there makes
     * getCount throw.
     */
    private List<RechargeData> list = new ArrayList<>();
    private Context context;

    public RechargeAdapter(Context context, List<RechargeData> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<RechargeData> list) {
        this.list = list;
        notifyDataSetChanged();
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
        return position;
    }

    private class ViewHolder {
        public TextView tvRechargeCount;
        public TextView tvRechargeGive;
        public TextView tvRechargeBuy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // FrameLayout.inflate is View's static inflate, reached through a subclass; it
            // inflates item_recharge with no parent.
            view = FrameLayout.inflate(context, R.layout.item_recharge, null);
            holder.tvRechargeCount = (TextView) view.findViewById(R.id.tvRechargeCount);
            holder.tvRechargeGive = (TextView) view.findViewById(R.id.tvRechargeGive);
            holder.tvRechargeBuy = (TextView) view.findViewById(R.id.tvRechargeBuy);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        RechargeData rechargeData = list.get(position);
        // The buy label's colour and border are set on every bind, not only when the row is
        // inflated, so recycled rows always get the same styling.
        holder.tvRechargeBuy.setTextColor(Color.parseColor("#fdab57"));
        holder.tvRechargeBuy.setBackgroundResource(R.drawable.recharge_border);
        // Each label joins a string resource with a number. Example: nuanCount 100, presentCount
        // 10 and amount 30 give "100" followed by recharge_count, recharge_give followed by "10",
        // and recharge_rmbicon followed by "30".
        holder.tvRechargeCount.setText(rechargeData.nuanCount + context.getResources().getString(R.string.recharge_count));
        holder.tvRechargeGive.setText(context.getResources().getString(R.string.recharge_give) + rechargeData.presentCount);
        holder.tvRechargeBuy.setText(context.getResources().getString(R.string.recharge_rmbicon) + rechargeData.amount);
        return view;
    }


    /**
     * Record for one recharge package, with public fields and matching getters and setters. It
     * implements Serializable, so it can go through Java serialization. Because amount is an int,
     * a price has no fractional part.
     */
    public static class RechargeData implements Serializable {

        public int id;
        public int nuanCount;
        public int presentCount;
        public int amount;

        public RechargeData() {
        }

        /**
         * Leaves id at its default of 0.
         */
        public RechargeData(int nuanCount, int presentCount, int amount) {
            this.nuanCount = nuanCount;
            this.presentCount = presentCount;
            this.amount = amount;
        }

        public RechargeData(int id, int nuanCount, int presentCount, int amount) {
            this.id = id;
            this.nuanCount = nuanCount;
            this.presentCount = presentCount;
            this.amount = amount;
        }

        @Override
        public String toString() {
            return "id:" + id + ",nuanCount:" + nuanCount + ",presentCount:" + presentCount + ",amount:" + amount;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNuanCount() {
            return nuanCount;
        }

        public void setNuanCount(int nuanCount) {
            this.nuanCount = nuanCount;
        }

        public int getPresentCount() {
            return presentCount;
        }

        public void setPresentCount(int presentCount) {
            this.presentCount = presentCount;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }

}
