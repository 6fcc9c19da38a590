package com.renritor.warmapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.ConsultingRecordListActivity;
import com.renritor.warmapp.dialog.DeleteConsultingRecordDialog;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;
import com.pelleria.lib.util.entity.consultant.ConsultingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultingServiceAdapter extends BaseAdapter {

    private Context context;

    //data
    private List<ConsultingRecord> list;

    /**
     * One shared, stateful SimpleDateFormat serves all getView calls, which run on the UI thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Badge counts already drawn since the last refresh, keyed by the message-count key plus the
     * counterpart name. Only the first row bound for a key gets the badge. Later bindings of the
     * same key hide it until notifyDataSetChanged clears the map.
     */
    private Map<String, String> showPoint = new HashMap<>();

    /**
     * true is consultant
     * false is client
     */
    private boolean isConsultant = false;


    public ConsultingServiceAdapter(List<ConsultingRecord> list, Context context, boolean isConsultant) {
        this.list = list;
        this.context = context;
        this.isConsultant = isConsultant;
    }

    public void notify(List<ConsultingRecord> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // A fresh map on every refresh lets badges be drawn again after the data changes.
        // notify(list) and the delete dialog's dismiss both reach here.
        this.showPoint = new HashMap<>();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must not be null; there is no guard here.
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        String time = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_consulting_service, null);
            holder.tvServiceCreateTime = (TextView) view.findViewById(R.id.tvServiceCreateTime);
            holder.tvServiceStartTime = (TextView) view.findViewById(R.id.tvServiceStartTime);
            holder.tvServiceTitle = (TextView) view.findViewById(R.id.tvServiceTitle);
            holder.tvServicePrice = (TextView) view.findViewById(R.id.tvServicePrice);
            holder.tvServiceVoluntary = (TextView) view.findViewById(R.id.tvServiceVoluntary);
            holder.tvServicePayment = (TextView) view.findViewById(R.id.tvServicePayment);
            holder.btnServiceDelete = (Button) view.findViewById(R.id.btnServiceDelete);
            holder.tvServiceState = (Button) view.findViewById(R.id.tvServiceState);
            holder.tvServiceEvaState = (TextView) view.findViewById(R.id.tvServiceEvaState);
            holder.tvServiceVoluntaryText = (TextView) view.findViewById(R.id.tvServiceVoluntaryText);
            holder.tvServiceTimeCount = (TextView) view.findViewById(R.id.tvServiceTimeCount);
            holder.llServiceStartTime = (LinearLayout) view.findViewById(R.id.llServiceStartTime);
            holder.llServicePrice = (RelativeLayout) view.findViewById(R.id.llServicePrice);
            holder.llServiceVoluntary = (RelativeLayout) view.findViewById(R.id.llServiceVoluntary);
            holder.llPaymentLayout = (RelativeLayout) view.findViewById(R.id.llPaymentLayout);
            holder.tvNode = (TextView) view.findViewById(R.id.tvNode);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ConsultingRecord cr = list.get(position);
        if (cr != null) {
            final ConsultingService cs = cr.getService();
            if (cs != null) {
                // Keeps the first 16 characters, exactly the "yyyy-MM-dd HH:mm" shape that sdf
                // parses. A time string shorter than 16 characters throws
                // StringIndexOutOfBoundsException.
                String createTime = cs.getCreateTime().substring(0, 16);
                String displayNameStr = "";
                // Title and badge name the other party: the customer when the viewer is the
                // consultant, the provider when the viewer is the client.
                if (isConsultant) {
                    displayNameStr = cs.getCustomer().getAlias();
                } else {
                    displayNameStr = cs.getProvider().getAlias();
                }

                long minutes = 0L;
                if ("mix".equals(cs.getType())) {
                    time = cs.getExpectedStartTime().substring(0, 16);
                    String endTime = cs.getExpectedEndTime().substring(0, 16);

                    //计算时差
                    try {
                        Date dNow = sdf.parse(endTime);//结束时间
                        Date dOld = sdf.parse(time);  //开始时间
                        long diff = dNow.getTime() - dOld.getTime();//结果是毫秒
                        // Integer division truncates to whole minutes, so a 90-minute slot of
                        // 5,400,000 ms gives 90. An end before the start gives a negative count.
                        // If either time fails to parse, minutes stays 0 and the row reads
                        // "时长0分钟".
                        minutes = diff / 1000 / 60;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Each type branch sets all four visibilities because the row view may be
                    // recycled from a record of another type.
                    holder.llServiceStartTime.setVisibility(View.VISIBLE);
                    holder.llServicePrice.setVisibility(View.VISIBLE);
                    holder.llServiceVoluntary.setVisibility(View.VISIBLE);
                    holder.tvServiceState.setVisibility(View.VISIBLE);
                } else if ("f2f".equals(cs.getType())) {

                    holder.llServiceStartTime.setVisibility(View.GONE);
                    holder.llServicePrice.setVisibility(View.VISIBLE);
                    holder.llServiceVoluntary.setVisibility(View.VISIBLE);
                    holder.tvServiceState.setVisibility(View.VISIBLE);
                } else {
                    holder.llServiceStartTime.setVisibility(View.GONE);
                    holder.llServicePrice.setVisibility(View.GONE);
                    holder.llServiceVoluntary.setVisibility(View.GONE);
                    holder.tvServiceState.setVisibility(View.INVISIBLE);
                }

                // Only "f2f" adds the (面询) suffix; "mix" and every other type share the plain
                // title.
                String title = "";
                if (!isConsultant) {
                    title = "与" + displayNameStr + "老师的咨询";
                    if ("mix".equals(cs.getType())) {
                        title = "与" + displayNameStr + "老师的咨询";
                    } else if ("f2f".equals(cs.getType())) {
                        title = "与" + displayNameStr + "老师的咨询(面询)";
                    } else {
                        title = "与" + displayNameStr + "老师的咨询";
                    }
                } else {
                    title = "与" + displayNameStr + "的咨询";
                    if ("mix".equals(cs.getType())) {
                        title = "与" + displayNameStr + "的咨询";
                    } else if ("f2f".equals(cs.getType())) {
                        title = "与" + displayNameStr + "的咨询(面询)";
                    } else {
                        title = "与" + displayNameStr + "的咨询";
                    }
                }

                String price = "";
                String voluntary = "";
                if ("mix".equals(cs.getType())) {
                    holder.tvServiceTimeCount.setText("时长" + minutes + "分钟");
                } else if ("f2f".equals(cs.getType())) {
                    holder.tvServiceTimeCount.setText("");
                } else {
                    holder.tvServiceTimeCount.setText("");
                }

                // The order is read without a null check, so each record with a service needs one.
                // Payment may be null, which leaves the coupon and paid amount empty.
                price = cr.getOrder().getTotalAmount();

                String coupon = "";
                String payment = "";
                if (cr.getPayment() != null) {
                    coupon = cr.getPayment().getCouponAmount();
                    payment = cr.getPayment().getPaidAmount();
                }
                // isVoluntary 0 puts the coupon amount in the secondary field. Any other value
                // puts the order total there as the trial price.
                if (cs.getIsVoluntary() == 0) {
                    holder.tvServiceVoluntaryText.setText("(优惠券：¥");
                    voluntary = coupon;
                    holder.tvServiceVoluntary.setText(voluntary);
                } else {
                    holder.tvServiceVoluntaryText.setText("(体验价：¥");
                    voluntary = price;
                    holder.tvServiceVoluntary.setText(voluntary);
                }

                holder.tvServiceCreateTime.setText(createTime);
                holder.tvServiceStartTime.setText(time);
                holder.tvServiceTitle.setText(title);
                holder.tvServicePrice.setText(price);
                holder.tvServicePayment.setText(payment);

                // Only the five states below set the state label, the button and the payment row.
                // A cancelled record sets none of them.
                if (!Constant.consultingCancel.equals(cs.getState())) {
                    if (Constant.consultingSubmitted.equals(cs.getState())) {
                        //已提交
                        holder.tvServiceEvaState.setText("已提交");
                        holder.tvServiceEvaState.setVisibility(View.VISIBLE);
                        holder.llPaymentLayout.setVisibility(View.GONE);
                        holder.tvServiceState.setText("支付");
                        holder.tvServiceState.setBackgroundResource(R.drawable.border_2dccce_2dp_1dp);
                        holder.tvServiceState.setTextColor(context.getResources().getColor(R.color.main_color));

                    } else if (Constant.consultingPaid.equals(cs.getState())) {
                        //已预约
                        holder.tvServiceEvaState.setText("已预约");
                        holder.tvServiceEvaState.setVisibility(View.VISIBLE);
                        holder.llPaymentLayout.setVisibility(View.VISIBLE);
                        holder.tvServiceState.setText("咨询室");
                        holder.tvServiceState.setBackgroundResource(R.drawable.border_2dccce_2dp_1dp);
                        holder.tvServiceState.setTextColor(context.getResources().getColor(R.color.main_color));


                        // Face-to-face bookings show a details button in place of the
                        // consulting-room entry.
                        if ("f2f".equals(cs.getType())) {
                            holder.tvServiceState.setText("看详情");
                        }
                    } else if (Constant.consultingProviding.equals(cs.getState())) {
                        //进行中
                        holder.tvServiceEvaState.setText("进行中");
                        holder.tvServiceEvaState.setVisibility(View.VISIBLE);
                        holder.llPaymentLayout.setVisibility(View.VISIBLE);
                        holder.tvServiceState.setText("咨询室");
                        holder.tvServiceState.setBackgroundResource(R.drawable.border_2dccce_2dp_1dp);
                        holder.tvServiceState.setTextColor(context.getResources().getColor(R.color.main_color));
                    } else if (Constant.consultingProvided.equals(cs.getState())) {
                        //已结束
                        holder.tvServiceEvaState.setText("已结束");
                        holder.tvServiceEvaState.setVisibility(View.VISIBLE);
                        holder.llPaymentLayout.setVisibility(View.VISIBLE);
                        // A consultant gets the grey label and keeps the itemClick route. Only the
                        // client gets the evaluate action for this state.
                        if (isConsultant) {
                            //咨询师显示未评价
                            holder.tvServiceState.setText("未评价");
                            holder.tvServiceState.setBackgroundResource(R.drawable.border_b1afae_2dp_1dp);
                            holder.tvServiceState.setTextColor(context.getResources().getColor(R.color.live_nuan_level));

                        } else {
                            //如果待评价则显示评价
                            holder.tvServiceState.setText("评价");
                            holder.tvServiceState.setBackgroundResource(R.drawable.border_2dccce_2dp_1dp);
                            holder.tvServiceState.setTextColor(context.getResources().getColor(R.color.main_color));
                        }

                    } else if (Constant.consultingCommented.equals(cs.getState())) {
                        //已点评
                        holder.tvServiceEvaState.setText("已结束");
                        holder.tvServiceEvaState.setVisibility(View.VISIBLE);
                        holder.llPaymentLayout.setVisibility(View.VISIBLE);
                        holder.tvServiceState.setText("已评价");
                        holder.tvServiceState.setBackgroundResource(R.drawable.border_2dccce_2dp_1dp);
                        holder.tvServiceState.setTextColor(context.getResources().getColor(R.color.main_color));
                    }
                }

                // Commented services open the chat screen in "evaluate" mode for both roles.
                // Provided services do so only for the client. Every other state goes to the
                // activity's itemClick.
                if (Constant.consultingCommented.equals(cs.getState()) || (Constant.consultingProvided.equals(cs.getState()) && !isConsultant)) {//已点评或待评价
                    // Listeners are set on every bind so that a recycled button never keeps the
                    // record it showed before.
                    holder.tvServiceState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConsultingRecordListActivity.goToTencentImActivity(cr.getService(), (Activity) context, isConsultant, "evaluate");
                        }
                    });
                } else {
                    // The context must be a ConsultingRecordListActivity, or the cast in this
                    // handler fails when clicked.
                    holder.tvServiceState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ConsultingRecordListActivity) context).itemClick(cr);
                        }
                    });
                }

                //im
                if ("mix".equals(cs.getType())) {
                    String name = "";
                    if (isConsultant) {
                        name = cs.getCustomerName();
                    } else {
                        name = cs.getProviderName();
                    }

                    String key = Constant.messageCount + name;
                    String msgCount = FileUtils.getMessage(WarmApplication.imMsgSpf, key);
                    if (msgCount != null && !msgCount.equals("") && !msgCount.equals("0")) {
                        String count;
                        // A key already in showPoint means a badge for this name was drawn since
                        // the last reset, so this binding hides it. Two records with the same
                        // counterpart therefore share one badge.
                        if (showPoint.get(key) == null) {
                            // Parsing and re-stringifying drops leading zeros, so "007" becomes
                            // "7". A value that is not an integer throws NumberFormatException
                            // here.
                            count = "" + Integer.parseInt(msgCount);
                            // Three or more characters are capped, so 150 shows as "99+" and 42
                            // shows as is.
                            if (count.length() > 2) {
                                count = "99+";
                            }
                            AppUtils.addViewBadge(context, holder.tvNode, count);
                            showPoint.put(key, count);
                        } else {
                            AppUtils.hideBadge(context, holder.tvNode);
                        }

                    } else {
                        AppUtils.hideBadge(context, holder.tvNode);
                        showPoint.remove(key);
                    }
                } else {
                    AppUtils.hideBadge(context, holder.tvNode);
                }

            }
            // This sits outside the service null check, so every non-null client record shows a
            // delete button, even one without a service.
            if (!isConsultant) {
                holder.btnServiceDelete.setVisibility(View.VISIBLE);
                holder.btnServiceDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog receives the adapter's own list, so changes it makes to that
                        // list show in the refresh on dismiss.
                        Dialog dialog = new DeleteConsultingRecordDialog(context, R.style.shareDialog, list, cr);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                notifyDataSetChanged();
                                // When no records remain, a broadcast asks for the consulting
                                // record list to be refreshed.
                                if(list!=null&&list.size()==0){
                                    //发送刷新消息
                                    Intent brEvent =new Intent(Constant.refrashConsultingImRecordList);
                                    context.sendBroadcast(brEvent);
                                }

                            }
                        });
                    }
                });
            } else {
                holder.btnServiceDelete.setVisibility(View.GONE);
            }

        }
        return view;
    }

    //缓存类
    private class ViewHolder {
        private TextView tvServiceCreateTime;
        private TextView tvServiceStartTime;
        private TextView tvServiceTitle;
        private TextView tvServicePrice;
        private TextView tvServiceVoluntary;
        private TextView tvServicePayment;
        private Button tvServiceState;
        private Button btnServiceDelete;
        private TextView tvServiceEvaState;
        private TextView tvServiceVoluntaryText;
        private LinearLayout llServiceStartTime;
        private RelativeLayout llServicePrice;
        private RelativeLayout llServiceVoluntary;
        private RelativeLayout llPaymentLayout;
        private TextView tvServiceTimeCount;

        private TextView tvNode;

    }
}
