/*
 * Lists recharge records as item_recharge_record rows showing the coin count, the paid amount and
 * the creation time, with any missing field shown as empty text. The nested RecordData holds one
 * record, with every field a string except the integer id; only sourceCount, salePrice and
 * createTime are shown here. setList replaces the list and redraws, and a null list shows no rows.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 暖心币充值记录列表适配器
 */
public class RechargeRecordAdapter extends BaseAdapter {

    /**
     * Starts empty, but the constructor replaces it with whatever is passed, which may be null;
     * getCount treats null as zero rows.
     */
    private List<RecordData> list = new ArrayList<>();
    private Context context;

    public RechargeRecordAdapter(Context context, List<RecordData> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<RecordData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        public TextView tvCount;
        public TextView tvPrice;
        public TextView tvTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // FrameLayout.inflate is the static View.inflate, so the row layout is inflated with
            // no parent, the same as LayoutInflater with a null root.
            view = FrameLayout.inflate(context, R.layout.item_recharge_record, null);
            holder.tvCount = (TextView) view.findViewById(R.id.count);
            holder.tvPrice = (TextView) view.findViewById(R.id.price);
            holder.tvTime = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        RecordData recordData = list.get(position);
        // Same labels as RechargeAdapter: the coin count followed by recharge_count, and the paid
        // amount after recharge_rmbicon.
        holder.tvCount.setText(text(recordData.getSourceCount()) + context.getResources().getString(R.string.recharge_count));
        // The recharge_rmbicon string comes first, so a salePrice of 6 shows after it; the price
        // field itself is not displayed.
        holder.tvPrice.setText(context.getResources().getString(R.string.recharge_rmbicon) + text(recordData.getSalePrice()));
        holder.tvTime.setText(text(recordData.getCreateTime()));
        return view;
    }

    /**
     * A missing field shows as empty text rather than "null".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * 一条充值记录(/public/recharge-service/list)，字段与创建充值订单(/public/recharge-service/create)
     * 时提交的一致：price、salePrice、sourceId(充值套餐id)、sourceType("NuanXinBiComb")、
     * sourceCount(暖心币个数)，另有记录id和创建时间
     */
    public static class RecordData implements Serializable {

        private int id;
        /**
         * price, sourceId and sourceType are carried on the record but not displayed by the
         * adapter above.
         */
        private String price;
        private String salePrice;
        private String sourceId;
        private String sourceType;
        private String sourceCount;
        /**
         * Shown whole in the list, not cut to the minute like the forum and message dates.
         */
        private String createTime;

        /**
         * The empty constructor lets a record be built field by field through the setters.
         */
        public RecordData() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSalePrice() {
            return salePrice;
        }

        public void setSalePrice(String salePrice) {
            this.salePrice = salePrice;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getSourceCount() {
            return sourceCount;
        }

        public void setSourceCount(String sourceCount) {
            this.sourceCount = sourceCount;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }

}
