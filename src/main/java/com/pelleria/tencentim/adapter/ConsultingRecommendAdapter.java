/*
 * Fills list rows for recommended products. Each row shows a picture loaded by URL, a title, a
 * short description, an optional struck-through display price and the actual price. getView
 * inflates a row once and keeps its views in a ViewHolder stored as the row's tag. On each bind it
 * reads one ConsultingRecommend from the list, and the nested ConsultingRecommend class is the
 * plain data holder the rows are drawn from.
 */
package com.pelleria.tencentim.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.tencentim.R;
import com.pelleria.tencentim.init.WarmIm;

import java.math.BigDecimal;
import java.util.List;

/**
 * 咨询 推荐商品
 */

public class ConsultingRecommendAdapter extends BaseAdapter {
    private Context context;
    private List<ConsultingRecommend> list;

    public ConsultingRecommendAdapter(Context context, List<ConsultingRecommend> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the row is created without the adapter view's layout
            // params and is attached later by the list itself.
            convertView = FrameLayout.inflate(context, R.layout.consulting_recommend_adapter, null);
            viewHolder.ivConsuRecomImg = (ImageView) convertView.findViewById(R.id.ivConsuRecomImg);
            viewHolder.tvConsuRecomTitle = (TextView) convertView.findViewById(R.id.tvConsuRecomTitle);
            viewHolder.tvConsuRecomDescr = (TextView) convertView.findViewById(R.id.tvConsuRecomDescr);
            viewHolder.tvConsuRecomShow = (TextView) convertView.findViewById(R.id.tvConsuRecomShow);
            viewHolder.tvConsuRecomPrice = (TextView) convertView.findViewById(R.id.tvConsuRecomPrice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ConsultingRecommend data = list.get(position);
        // The picture URL is the shared WarmIm.serverBaseUrl followed by the item's img path, so
        // img is expected to be relative to that base; ImageLoader fetches it and sets it on the
        // row's ImageView.
        ImageLoader.getInstance().displayImage(WarmIm.serverBaseUrl + data.getImg(), viewHolder.ivConsuRecomImg);
        viewHolder.tvConsuRecomTitle.setText(data.getTitle());
        viewHolder.tvConsuRecomDescr.setText(data.getDescr());
        // The display price appears only when set; a null showPrice hides the view with GONE so it
        // takes no space, and the explicit VISIBLE is needed because a recycled row may have been
        // hidden.
        if (data.getShowPrice() != null) {
            viewHolder.tvConsuRecomShow.setVisibility(View.VISIBLE);
            viewHolder.tvConsuRecomShow.getPaint().setAntiAlias(true);//抗锯齿
            viewHolder.tvConsuRecomShow.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            // Both prices use the same pattern: a space, the rmb string resource, the BigDecimal's
            // text, then 元 and a space, so a price of 12.50 shows its digits as 12.50 between the
            // currency string and 元.
            viewHolder.tvConsuRecomShow.setText(" " + context.getResources().getString(R.string.rmb) + data.getShowPrice() + "元 ");
        } else {
            viewHolder.tvConsuRecomShow.setVisibility(View.GONE);
        }
        viewHolder.tvConsuRecomPrice.setText(" " + context.getResources().getString(R.string.rmb) + data.getPrice() + "元 ");
        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView ivConsuRecomImg;//图片
        private TextView tvConsuRecomTitle;//标题
        private TextView tvConsuRecomDescr;//简要描述
        private TextView tvConsuRecomShow;//显示价格
        private TextView tvConsuRecomPrice;//实际价格
    }

    /**
     * 推荐对象
     */
    public static class ConsultingRecommend {
        /**
         * Path relative to WarmIm.serverBaseUrl; getView joins the two by plain concatenation.
         */
        private String img;
        private String title;
        private String descr;
        private BigDecimal price;
        /**
         * Optional; when null the adapter hides the struck-through price and shows only price.
         */
        private BigDecimal showPrice;
        private int recomId;//推荐ID
        private int rencomType;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescr() {
            return descr;
        }

        public void setDescr(String descr) {
            this.descr = descr;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public void setPrice(BigDecimal price) {
            this.price = price;
        }

        public BigDecimal getShowPrice() {
            return showPrice;
        }

        public void setShowPrice(BigDecimal showPrice) {
            this.showPrice = showPrice;
        }

        public int getRecomId() {
            return recomId;
        }

        public void setRecomId(int recomId) {
            this.recomId = recomId;
        }

        public int getRencomType() {
            return rencomType;
        }

        public void setRencomType(int rencomType) {
            this.rencomType = rencomType;
        }
    }
}
