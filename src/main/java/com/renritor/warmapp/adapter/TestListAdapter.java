/*
 * Shows the test catalogue as rows. Each row has a picture, title, short description, test count,
 * bought badge, current price, struck-through display price and remaining validity. getView fills
 * a cached holder from one TestD per row, choosing between the sale and base price and turning the
 * remaining days into years, half a year, days or a permanent label. getCountText shortens large
 * test counts, and notify swaps in a new backing list.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.TestD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TestListAdapter extends BaseAdapter {

    private Context context;
    private List<TestD> list;

    public TestListAdapter(Context context, List<TestD> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null rather than an index error.
        return position < this.getCount() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.test_list_item, null);
            holder = new ViewHolder();
            holder.imageIV = (ImageView) view.findViewById(R.id.image_iv);
            holder.titleTV = (TextView) view.findViewById(R.id.title_tv);
            holder.descrTV = (TextView) view.findViewById(R.id.descr_tv);
            holder.testCountTV = (TextView) view.findViewById(R.id.test_count_tv);
            holder.tvPayStatus = (TextView) view.findViewById(R.id.tvPayStatus);
            holder.tvTestSalePrice = (TextView) view.findViewById(R.id.tvTestSalePrice);
            holder.tvTestPrice = (TextView) view.findViewById(R.id.tvTestPrice);
            holder.tvTestRemDays = (TextView) view.findViewById(R.id.tvTestRemDays);
            holder.rlTestRemValidDays = (LinearLayout) view.findViewById(R.id.rlTestRemValidDays);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TestD testD = list.get(position);
        // Setting the placeholder first keeps a recycled row from showing the previous row's
        // picture while the new one loads.
        holder.imageIV.setImageResource(R.drawable.morentupian);
        if (testD != null) {
            ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + testD.getImg(), holder.imageIV);
            holder.titleTV.setText(testD.getTitle());
            holder.descrTV.setText(testD.getSimpleDescr());
            // The shortened count from getCountText is followed by the count label from resources.
            holder.testCountTV.setText(getCountText(testD.getTestCount()) + context.getResources().getString(R.string.test_count_text));

            //判断是否显示 已购买
            int[] padding = new int[]{holder.tvPayStatus.getPaddingLeft(), holder.tvPayStatus.getPaddingTop()
                    , holder.tvPayStatus.getPaddingRight(), holder.tvPayStatus.getPaddingBottom()};

            // Only a payState of 1 shows the badge; null or any other value hides it. The padding
            // captured above is restored afterwards, because setBackgroundResource can reset it.
            if (testD.getPayState() != null && testD.getPayState() == 1) {
                holder.tvPayStatus.setText("已购买");
                holder.tvPayStatus.setBackgroundResource(R.drawable.live_status_border);
                holder.tvPayStatus.setVisibility(View.VISIBLE);
            }else{
                holder.tvPayStatus.setVisibility(View.GONE);
            }
            holder.tvPayStatus.setPadding(padding[0], padding[1], padding[2], padding[3]);

            //判断是否显示特价
            if (testD.getIsSalePrice() != 0 && testD.getTestDPrice() != null) {

                if (testD.getShowPrice() != null) {
                    holder.tvTestPrice.setVisibility(View.VISIBLE);
                    holder.tvTestPrice.getPaint().setAntiAlias(true);
                    holder.tvTestPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvTestPrice.setText(" " + context.getResources().getString(R.string.rmb) + testD.getShowPrice() + "元" + " ");
                } else {
                    holder.tvTestPrice.setVisibility(View.GONE);
                }

                holder.tvTestSalePrice.setText(context.getResources().getString(R.string.rmb) + testD.getTestDPrice().getSalePrice().toString() + "元");
            } else {
                if (testD.getShowPrice() != null) {
                    holder.tvTestPrice.setVisibility(View.VISIBLE);
                    holder.tvTestPrice.getPaint().setAntiAlias(true);
                    holder.tvTestPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tvTestPrice.setText(" " + context.getResources().getString(R.string.rmb) + testD.getShowPrice() + "元" + " ");
                } else {
                    holder.tvTestPrice.setVisibility(View.GONE);
                }
                holder.tvTestSalePrice.setText(context.getResources().getString(R.string.rmb) + testD.getPrice().toString() + "元");
            }
            if (testD.getRemValidDays() != null) {
                holder.rlTestRemValidDays.setVisibility(View.VISIBLE);
                // Anything over 1825 days is shown as the permanent label, with no number.
                if (testD.getRemValidDays() > 1825) {
                    holder.tvTestRemDays.setText("永久");
                } else {
                    int a = testD.getRemValidDays();//剩余天数

                    // Whole years are checked first, so 730 gives 2年. Exactly 180 gives 半年. For
                    // 360, the value is not a multiple of 365 and 360/180.0 is 2, so it falls
                    // through to 360天. 0 skips the year case and shows 0天.
                    if (a != 0 && a % 365 == 0) {
                        holder.tvTestRemDays.setText((int) (a / 365.0) + "年");
                    } else if (a % 180 == 0 && a / 180.0 == 1) {//半年
                        holder.tvTestRemDays.setText("半年");
                    } else {
                        holder.tvTestRemDays.setText(testD.getRemValidDays() + "天");
                    }
                }
            } else {
                holder.rlTestRemValidDays.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Counts of 100000 or more are shown in units of 10000 using integer division: 123456 gives
     * 12万, while 99999 stays 99999.
     */
    private String getCountText(int count) {
        return count / 100000 > 0 ? (long) (count / 10000) + "万" : "" + count;
    }

    /**
     * Holds the row's child views in the view tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView imageIV;
        TextView titleTV;
        TextView descrTV;
        TextView testCountTV;
        TextView tvPayStatus;
        TextView tvTestSalePrice;
        TextView tvTestPrice;
        LinearLayout rlTestRemValidDays;
        TextView tvTestRemDays;
    }

    /**
     * Replaces the list reference and triggers a redraw, so getCount and getView read the new list
     * from then on.
     */
    public void notify(List<TestD> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
}
