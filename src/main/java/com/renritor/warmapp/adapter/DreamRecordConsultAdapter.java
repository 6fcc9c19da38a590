/*
 * Binds a list of DreamRecord entries to consultation rows. Each row shows a customer summary, a
 * reply or creation time, the text content, payment amounts and a state badge. getView inflates a
 * row once, caches its child views in a ViewHolder kept as the view's tag, and rebinds those views
 * from the record on every call. notify swaps in a new list and asks the view to redraw. getCount
 * and getItem read that same list.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.user.User;

import java.util.List;

public class DreamRecordConsultAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Backing data: positions given to getItem and getView index straight into it, and getCount
     * dereferences it, so it must not be null.
     */
    private List<DreamRecord> list;

    public DreamRecordConsultAdapter(Context context, List<DreamRecord> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are the row positions, so the same id can name a different record after notify
        // replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        // Rows are recycled. A null convertView means a fresh row is inflated and its child
        // lookups are cached. Otherwise the holder stored in the tag is reused.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dream_record_consult_item, null);

            holder.typeImage = (ImageView) convertView.findViewById(R.id.type_img);
            holder.customerInfoTV = (TextView) convertView.findViewById(R.id.customer_info_tv);
            holder.createTimeTV = (TextView) convertView.findViewById(R.id.create_date_tv);
            holder.contentTV = (TextView) convertView.findViewById(R.id.content);
            holder.stateImageTV = (TextView) convertView.findViewById(R.id.text_img2);
            holder.stateTV = (TextView) convertView.findViewById(R.id.state);
            holder.totleAmountTV = (TextView) convertView.findViewById(R.id.totle_amount);
            holder.couponAmountTV = (TextView) convertView.findViewById(R.id.coupon_amount);
            holder.payAmountTV = (TextView) convertView.findViewById(R.id.pay_amount);

            // The type icon is hidden once at inflation and nothing later shows it, so it stays
            // hidden for every row.
            holder.typeImage.setVisibility(View.GONE);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        DreamRecord dr = list.get(position);
        // Records with no service skip all of the binding below.
        if(dr != null && dr.getDreamService() != null)
        {
            User customer = dr.getDreamService().getCustomer();
            if(customer != null)
            {
                // Builds the summary from alias, sex and age, each added only when non-empty, with
                // a space before sex and age. For example, alias "A" with an empty sex and age
                // "30" gives "A 30". An empty alias with a sex present gives text that starts with
                // a space.
                String userStr = "";
                if(StringUtils.isNotNull(dr.getDreamService().getCustomer().getAlias()))
                {
                    userStr = userStr + dr.getDreamService().getCustomer().getAlias();
                }
                if(StringUtils.isNotNull(dr.getDreamService().getCustomer().getSexDisplay()))
                {
                    userStr = userStr + " " + dr.getDreamService().getCustomer().getSexDisplay();
                }
                if(StringUtils.isNotNull(dr.getDreamService().getCustomer().getAge()))
                {
                    userStr = userStr + " " + dr.getDreamService().getCustomer().getAge();
                }
                if(StringUtils.isNotNull(userStr))
                {
                    holder.customerInfoTV.setText(userStr);
                }
            }
            // Prefers the reply time over the creation time and keeps the first 16 characters of
            // the one chosen. A 19-character value keeps 16, while a 10-character value leaves the
            // time empty. A non-empty reply time shorter than 16 characters does not fall back to
            // the creation time.
            String timeStr = "";
            if(StringUtils.isNotNull(dr.getDreamService().getReplyTime()))
            {
                if(dr.getDreamService().getReplyTime().length() >= 16)
                {
                    timeStr = dr.getDreamService().getReplyTime().substring(0, 16);
                }
            }
            else if(StringUtils.isNotNull(dr.getDreamService().getCreateTime()))
            {
                if(dr.getDreamService().getCreateTime().length() >= 16)
                {
                    timeStr = dr.getDreamService().getCreateTime().substring(0, 16);
                }
            }
            holder.createTimeTV.setText(timeStr);
            // Voice items hide the text. Other items show it, set to the content, or left empty
            // when the content is empty.
            if("voice".equals(dr.getDreamService().getType()))
            {
                holder.contentTV.setVisibility(View.GONE);
            }
            else if(StringUtils.isNotNull(dr.getDreamService().getContent()))
            {
                holder.contentTV.setVisibility(View.VISIBLE);
                holder.contentTV.setText(dr.getDreamService().getContent());
            }
            else
            {
                holder.contentTV.setVisibility(View.VISIBLE);
                holder.contentTV.setText("");
            }
            // Amounts get a currency prefix and unit suffix. A missing coupon amount shows the
            // "nothing" string, and a missing payment clears all three amount fields.
            if(dr.getPayment() != null)
            {
                holder.totleAmountTV.setText("￥"+dr.getPayment().getTotalAmount()+"元");
                if(StringUtils.isNotNull(dr.getPayment().getCouponAmount()))
                {
                    holder.couponAmountTV.setText("￥"+dr.getPayment().getCouponAmount()+"元");
                }
                else
                {
                    holder.couponAmountTV.setText(context.getResources().getString(R.string.nothing));
                }
                holder.payAmountTV.setText("￥"+dr.getPayment().getPaidAmount()+"元");
            }
            else
            {
                holder.totleAmountTV.setText("");
                holder.couponAmountTV.setText("");
                holder.payAmountTV.setText("");
            }
            // stateTV is hidden for every record and only gets text in the locked case. The badge
            // has three cases: the locked state shows the providing badge, the commented state
            // shows the evaluated badge, and any other state, null included, shows pending
            // evaluation.
            String state = dr.getDreamService().getState();
            holder.stateTV.setVisibility(View.GONE);
            if(Constant.dreamLocked.equals(state))
            {
                holder.stateImageTV.setBackgroundResource(R.drawable.providing_state_bg);
                holder.stateImageTV.setText(context.getResources().getString(R.string.consulting_providing));
                holder.stateTV.setText(context.getResources().getString(R.string.consulting_providing));
            }
            else if(Constant.consultingCommented.equals(state))
            {
                holder.stateImageTV.setBackgroundResource(R.drawable.have_evaluate_state_bg);
                holder.stateImageTV.setText(context.getResources().getString(R.string.have_evaluated));
            }
            else
            {
                holder.stateImageTV.setBackgroundResource(R.drawable.have_evaluate_state_bg);
                holder.stateImageTV.setText(context.getResources().getString(R.string.pending_evaluate));
            }
        }

        return convertView;
    }

    /**
     * Replaces the backing list with the one passed, kept by reference, then refreshes the view.
     */
    public void notify(List<DreamRecord> drList)
    {
        this.list = drList;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder
    {
        ImageView typeImage;
        TextView customerInfoTV;
        TextView createTimeTV;
        TextView contentTV;
        TextView stateImageTV;
        TextView stateTV;
        TextView totleAmountTV;
        TextView couponAmountTV;
        TextView payAmountTV;
    }
}
