/*
 * Fills list rows with DreamRecord entries, choosing which parts of each row show by comparing the
 * record's dream service state with constants from Constant. getView inflates a row once and
 * caches its child views in a ViewHolder stored as the row's tag. On every bind it resets text,
 * visibility and click listeners from the current record. Delete buttons open
 * DeleteDreamRecordDialog over the same list this adapter reads, and on dismissal the adapter
 * redraws and broadcasts a refresh intent if the list is now empty. The evaluate button starts
 * EvaluateActivity for a result from the hosting Activity, and notify swaps in a new list.
 */
package com.renritor.warmapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.activity.EvaluateActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.DeleteDreamRecordDialog;
import com.renritor.warmapp.entity.DreamRecord;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The host widget calls getCount, getItem and getView, each of which reads the list field
 * directly, so that field must stay non-null while the adapter is attached.
 */
public class DreamRecordAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read resources and send the refresh broadcast. In the evaluate branch
     * it is cast to Activity to start EvaluateActivity, so it must be an Activity whenever that
     * button can be tapped.
     */
    private Context context;
    /**
     * The same list object is handed to every DeleteDreamRecordDialog this adapter opens, so the
     * dialog and the adapter work on one shared list. notify replaces it as a whole.
     */
    private List<DreamRecord> list;

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it appear once
     * notifyDataSetChanged runs.
     */
    public DreamRecordAdapter(Context context, List<DreamRecord> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The row count comes straight from the list. An empty list gives zero rows, which is the
        // case the onDismiss handlers check before sending the refresh broadcast.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable across deletions: after the record at
        // index 2 is removed, the record that was at index 3 reports id 2.
        return i;
    }

    /**
     * Builds or reuses a row in two phases. First it gets a ViewHolder, either by inflating a
     * fresh row and looking up its children or by reading the tag of a recycled one. Then it binds
     * the record at position i by state. Because rows are recycled, each state branch sets the
     * visibility, text and listeners of the views it shows, so those views do not keep values from
     * the row's previous record.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // A null view means there is no row to reuse, so one is inflated and its children are
        // looked up once. Later binds of this row skip the findViewById calls by reading the
        // holder.
        if(view == null) {
            vh = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dream_record_item,null);

            vh.title = (TextView) view.findViewById(R.id.title);
            vh.dreamTime = (TextView) view.findViewById(R.id.dream_date);
            vh.content = (TextView) view.findViewById(R.id.content);

            vh.userImage = (ImageView) view.findViewById(R.id.user_img);
            vh.textImage = (TextView) view.findViewById(R.id.text_img2);

            vh.nickName = (TextView) view.findViewById(R.id.nick_name);
            vh.userTitle = (TextView) view.findViewById(R.id.user_title);
            vh.replyTime = (TextView) view.findViewById(R.id.reply_date);
            vh.state = (TextView) view.findViewById(R.id.state);
            vh.count = (TextView) view.findViewById(R.id.count);

            //线
            vh.line = view.findViewById(R.id.line);
            //支付情况
            vh.amountLL = (LinearLayout) view.findViewById(R.id.amount_ll);
            vh.totleAmount = (TextView) view.findViewById(R.id.totle_amount);
            vh.couponAmount = (TextView) view.findViewById(R.id.coupon_amount);
            vh.payAmount = (TextView) view.findViewById(R.id.pay_amount);
            //操作情况
            vh.operateLL = (LinearLayout) view.findViewById(R.id.operate_ll);
            vh.deleteButton = (TextView) view.findViewById(R.id.delete_button);
            vh.evaluateButton = (TextView) view.findViewById(R.id.evaluate_button);

            // The holder is stored as the tag so the else branch can read it back when this row
            // view is recycled for another position.
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }

        // Declared final so the anonymous click and dismiss listeners below can capture this
        // record. Listeners are reassigned on every bind, so a recycled row always acts on its
        // current record, not an earlier one.
        final DreamRecord dr = list.get(i);

        //赋值
        if(StringUtils.isNotNull(dr.getDreamService().getTitle())) {
            // The title falls back to the no_title string resource when StringUtils.isNotNull
            // rejects the service's title.
            vh.title.setText(dr.getDreamService().getTitle());
        }else {
            vh.title.setText(context.getResources().getString(R.string.no_title));
        }

        // For type "voice" the content view is hidden. Every other type, including a null type,
        // shows the content text.
        if("voice".equals(dr.getDreamService().getType())) {
            vh.content.setVisibility(View.GONE);
        }else {
            vh.content.setVisibility(View.VISIBLE);
            vh.content.setText(dr.getDreamService().getContent());
        }

        // The create time is written only when it has at least 16 characters, and then only its
        // first 16, so a 19-character value loses its last 3. A shorter or empty value leaves the
        // view's text unchanged, which on a recycled row is the previous record's time.
        String temp = dr.getDreamService().getCreateTime();
        if(StringUtils.isNotNull(temp) && temp.length()>=16){
            String time = temp.substring(0,16);
            vh.dreamTime.setText(time);
        }


        // The cancel, not-submitted and submitted branches share one shape: a text status badge in
        // place of a photo, no provider details, no payment block, and only the delete button.
        // They differ in badge text, badge background and the flag passed to the dialog.
        if(Constant.dreamCancel.equals(dr.getDreamService().getState())) {
            vh.userImage.setVisibility(View.GONE);
            vh.textImage.setVisibility(View.VISIBLE);
            vh.textImage.setText(context.getResources().getString(R.string.have_cancel));
            vh.textImage.setBackgroundResource(R.drawable.have_evaluate_state_bg);

            vh.nickName.setVisibility(View.GONE);
            vh.userTitle.setVisibility(View.GONE);
            vh.replyTime.setVisibility(View.GONE);
            vh.state.setVisibility(View.GONE);
            vh.count.setVisibility(View.GONE);

            //下面的线
            vh.line.setVisibility(View.GONE);
            //支付情况
            vh.amountLL.setVisibility(View.GONE);

            //操作情况
            vh.operateLL.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.evaluateButton.setVisibility(View.GONE);
            // Tapping delete opens the dialog for this record. Its last boolean argument is false
            // here and in every branch except the not-submitted one.
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = new DeleteDreamRecordDialog(context,R.style.shareDialog,list,dr,false);
                    dialog.show();
                    // The dismiss listener is attached after show but still runs, because it fires
                    // when the dialog is dismissed, however it closes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The redraw comes first, so any record the dialog removed from the
                            // shared list disappears from the screen. Then, if nothing is left, a
                            // broadcast with action Constant.refrashDreamRecordList lets a
                            // registered receiver react.
                            notifyDataSetChanged();
                            if(list != null && list.size() == 0) {
                                Intent intent = new Intent(Constant.refrashDreamRecordList);
                                context.sendBroadcast(intent);
                            }
                        }
                    });
                }
            });
        }else if(Constant.dreamNoSubmit.equals(dr.getDreamService().getState())) {
            vh.userImage.setVisibility(View.GONE);
            vh.textImage.setVisibility(View.VISIBLE);
            vh.textImage.setText(context.getResources().getString(R.string.no_submit));
            vh.textImage.setBackgroundResource(R.drawable.no_evaluate_state_bg);

            vh.nickName.setVisibility(View.GONE);
            vh.userTitle.setVisibility(View.GONE);
            vh.replyTime.setVisibility(View.GONE);
            vh.state.setVisibility(View.GONE);
            vh.count.setVisibility(View.GONE);

            //下面的线
            vh.line.setVisibility(View.GONE);
            //支付情况
            vh.amountLL.setVisibility(View.GONE);

            //操作情况
            vh.operateLL.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.evaluateButton.setVisibility(View.GONE);
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This not-submitted branch is the only one that passes true as the dialog's
                    // last argument.
                    Dialog dialog = new DeleteDreamRecordDialog(context,R.style.shareDialog,list,dr,true);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            notifyDataSetChanged();
                            if(list != null && list.size() == 0) {
                                Intent intent = new Intent(Constant.refrashDreamRecordList);
                                context.sendBroadcast(intent);
                            }
                        }
                    });
                }
            });

        }else if(Constant.dreamSubmitted.equals(dr.getDreamService().getState())) {
            // For the submitted state the badge uses the pending_payment string on the
            // no_pay_state_bg background.
            vh.userImage.setVisibility(View.GONE);
            vh.textImage.setVisibility(View.VISIBLE);
            vh.textImage.setText(context.getResources().getString(R.string.pending_payment));
            vh.textImage.setBackgroundResource(R.drawable.no_pay_state_bg);

            vh.nickName.setVisibility(View.GONE);
            vh.userTitle.setVisibility(View.GONE);
            vh.replyTime.setVisibility(View.GONE);
            vh.state.setVisibility(View.GONE);
            vh.count.setVisibility(View.GONE);

            //下面的线
            vh.line.setVisibility(View.GONE);
            //支付情况
            vh.amountLL.setVisibility(View.GONE);

            //操作情况
            vh.operateLL.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.evaluateButton.setVisibility(View.GONE);
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = new DeleteDreamRecordDialog(context,R.style.shareDialog,list,dr,false);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            notifyDataSetChanged();
                            if(list != null && list.size() == 0) {
                                Intent intent = new Intent(Constant.refrashDreamRecordList);
                                context.sendBroadcast(intent);
                            }
                        }
                    });
                }
            });
        }else if(Constant.dreamPaid.equals(dr.getDreamService().getState()) || Constant.dreamLocked.equals(dr.getDreamService().getState())) {
            // Paid and locked states render identically: a pending-reply badge and state text, the
            // payment block, and no operation buttons. Because operateLL is hidden, a delete
            // listener left by a recycled row cannot be reached here.
            vh.userImage.setVisibility(View.GONE);
            vh.textImage.setVisibility(View.VISIBLE);
            vh.textImage.setText(context.getResources().getString(R.string.dream_record_pending_reply));
            vh.textImage.setBackgroundResource(R.drawable.pay_state_bg);

            vh.nickName.setVisibility(View.GONE);
            vh.userTitle.setVisibility(View.GONE);
            vh.replyTime.setVisibility(View.GONE);
            vh.state.setVisibility(View.VISIBLE);
            vh.state.setText(context.getResources().getString(R.string.pending_reply_state));
            vh.state.setTextColor(context.getResources().getColor(R.color.explain_dream_index_text));
            vh.count.setVisibility(View.GONE);

            //下面的线
            vh.line.setVisibility(View.VISIBLE);
            //支付情况
            vh.amountLL.setVisibility(View.VISIBLE);
            // Amounts are framed as "￥" + value + "元", so a total of 30 shows as "￥30元".
            vh.totleAmount.setText("￥"+dr.getPayment().getTotalAmount()+"元");
            // A coupon amount that StringUtils.isNotNull rejects shows the nothing string instead
            // of a framed amount.
            if(StringUtils.isNotNull(dr.getPayment().getCouponAmount())) {
                vh.couponAmount.setText("￥"+dr.getPayment().getCouponAmount()+"元");
            }else {
                vh.couponAmount.setText(context.getResources().getString(R.string.nothing));
            }
            vh.payAmount.setText("￥"+dr.getPayment().getPaidAmount()+"元");

            //操作情况
            vh.operateLL.setVisibility(View.GONE);
        }else if(Constant.dreamProvided.equals(dr.getDreamService().getState())) {
            // The provided, interpretation-read and commented branches show the provider instead
            // of a badge: photo, alias, title, reply time and the payment block. They differ only
            // in the count view and the evaluate button.
            vh.nickName.setVisibility(View.VISIBLE);
            vh.userImage.setVisibility(View.VISIBLE);
            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                if(StringUtils.isNotNull(dr.getDreamService().getProvider().getPhoto())) {
                    // The placeholder is set before the asynchronous load, so a recycled row does
                    // not keep the previous provider's photo while the new one downloads. The load
                    // URL is WebImplement.BASE_URL joined with the photo path. When the path is
                    // rejected, the image view is left untouched.
                    vh.userImage.setImageDrawable(context.getResources().getDrawable(R.drawable.user_photo_img));
                    ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + dr.getDreamService().getProvider().getPhoto(), vh.userImage);
                }
            }
            vh.textImage.setVisibility(View.GONE);

            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                vh.nickName.setText(dr.getDreamService().getProvider().getAlias());
            }

            vh.userTitle.setVisibility(View.VISIBLE);
            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                vh.userTitle.setText(dr.getDreamService().getProvider().getTitle());
            }

            vh.replyTime.setVisibility(View.VISIBLE);
            // The reply time is cut to its first 16 characters when it has at least 16 and is
            // otherwise shown as is. Unlike the create time, a short value is still written, so it
            // replaces any text left by a recycled row.
            String replyTime = dr.getDreamService().getReplyTime();
            String time = replyTime;
            if(16<=replyTime.length()) {
                time = replyTime.substring(0,16);
            }
            vh.replyTime.setText(time);
            vh.state.setVisibility(View.VISIBLE);
            vh.state.setText(context.getResources().getString(R.string.reply_dream));
            vh.state.setTextColor(context.getResources().getColor(R.color.pending_dream_item_content));
            // The count view is visible only in this provided branch; the other two provider
            // branches hide it.
            vh.count.setVisibility(View.VISIBLE);

            //下面的线
            vh.line.setVisibility(View.VISIBLE);
            //支付情况
            vh.amountLL.setVisibility(View.VISIBLE);
            vh.totleAmount.setText("￥"+dr.getPayment().getTotalAmount()+"元");
            if(StringUtils.isNotNull(dr.getPayment().getCouponAmount())) {
                vh.couponAmount.setText("￥"+dr.getPayment().getCouponAmount()+"元");
            }else {
                vh.couponAmount.setText(context.getResources().getString(R.string.nothing));
            }
            vh.payAmount.setText("￥"+dr.getPayment().getPaidAmount()+"元");

            //操作情况
            vh.operateLL.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.evaluateButton.setVisibility(View.GONE);
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = new DeleteDreamRecordDialog(context,R.style.shareDialog,list,dr,false);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            notifyDataSetChanged();
                            if(list != null && list.size() == 0) {
                                Intent intent = new Intent(Constant.refrashDreamRecordList);
                                context.sendBroadcast(intent);
                            }
                        }
                    });
                }
            });

        }else if(Constant.dreamInterpreRead.equals(dr.getDreamService().getState())) {
            vh.nickName.setVisibility(View.VISIBLE);
            vh.userImage.setVisibility(View.VISIBLE);
            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                if(StringUtils.isNotNull(dr.getDreamService().getProvider().getPhoto())) {
                    vh.userImage.setImageDrawable(context.getResources().getDrawable(R.drawable.user_photo_img));
                    ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + dr.getDreamService().getProvider().getPhoto(), vh.userImage);
                }
            }
            vh.textImage.setVisibility(View.GONE);

            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                vh.nickName.setText(dr.getDreamService().getProvider().getAlias());
            }

            vh.userTitle.setVisibility(View.VISIBLE);
            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                vh.userTitle.setText(dr.getDreamService().getProvider().getTitle());
            }

            vh.replyTime.setVisibility(View.VISIBLE);
            String replyTime = dr.getDreamService().getReplyTime();
            String time = replyTime;
            if(16<=replyTime.length()) {
                time = replyTime.substring(0,16);
            }
            vh.replyTime.setText(time);
            vh.state.setVisibility(View.VISIBLE);
            vh.state.setText(context.getResources().getString(R.string.reply_dream));
            vh.state.setTextColor(context.getResources().getColor(R.color.pending_dream_item_content));
            vh.count.setVisibility(View.GONE);

            //下面的线
            vh.line.setVisibility(View.VISIBLE);
            //支付情况
            vh.amountLL.setVisibility(View.VISIBLE);
            vh.totleAmount.setText("￥"+dr.getPayment().getTotalAmount()+"元");
            if(StringUtils.isNotNull(dr.getPayment().getCouponAmount())) {
                vh.couponAmount.setText("￥"+dr.getPayment().getCouponAmount()+"元");
            }else {
                vh.couponAmount.setText(context.getResources().getString(R.string.nothing));
            }
            vh.payAmount.setText("￥"+dr.getPayment().getPaidAmount()+"元");

            //操作情况
            vh.operateLL.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.VISIBLE);
            // This state is the only one where the evaluate button is active, labelled
            // pending_evaluate on the ok_button_bg background.
            vh.evaluateButton.setVisibility(View.VISIBLE);
            vh.evaluateButton.setText(context.getResources().getString(R.string.pending_evaluate));
            vh.evaluateButton.setBackgroundResource(R.drawable.ok_button_bg);
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = new DeleteDreamRecordDialog(context,R.style.shareDialog,list,dr,false);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            notifyDataSetChanged();
                            if(list != null && list.size() == 0) {
                                Intent intent = new Intent(Constant.refrashDreamRecordList);
                                context.sendBroadcast(intent);
                            }
                        }
                    });
                }
            });
            // Opens EvaluateActivity with the record stored under key "dr" inside the "bundle"
            // extra, plus serviceType "dream". startActivityForResult with request code 1 delivers
            // the result to the hosting Activity's onActivityResult, not to this adapter.
            vh.evaluateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到评论界面
                    Intent intent = new Intent(context, EvaluateActivity.class);
                    // putSerializable requires DreamRecord to be Serializable. The receiving
                    // activity has to read the record from the nested bundle, not from the
                    // intent's top-level extras.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dr",dr);
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("serviceType", "dream");
                    ((Activity)context).startActivityForResult(intent, 1);
                }
            });
        }else if(Constant.dreamCommented.equals(dr.getDreamService().getState())) {
            // In the commented state the evaluate button stays visible, but only as a label:
            // have_evaluated text on a white background, with no click listener.
            vh.nickName.setVisibility(View.VISIBLE);
            vh.userImage.setVisibility(View.VISIBLE);
            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                if(StringUtils.isNotNull(dr.getDreamService().getProvider().getPhoto())) {
                    vh.userImage.setImageDrawable(context.getResources().getDrawable(R.drawable.user_photo_img));
                    ImageLoader.getInstance().displayImage(WebImplement.BASE_URL + dr.getDreamService().getProvider().getPhoto(), vh.userImage);
                }
            }
            vh.textImage.setVisibility(View.GONE);

            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                vh.nickName.setText(dr.getDreamService().getProvider().getAlias());
            }

            vh.userTitle.setVisibility(View.VISIBLE);
            if(dr.getDreamService() != null && dr.getDreamService().getProvider() != null) {
                vh.userTitle.setText(dr.getDreamService().getProvider().getTitle());
            }

            vh.replyTime.setVisibility(View.VISIBLE);
            String replyTime = dr.getDreamService().getReplyTime();
            String time = replyTime;
            if(16<=replyTime.length()) {
                time = replyTime.substring(0,16);
            }
            vh.replyTime.setText(time);
            vh.state.setVisibility(View.VISIBLE);
            vh.state.setText(context.getResources().getString(R.string.reply_dream));
            vh.state.setTextColor(context.getResources().getColor(R.color.pending_dream_item_content));
            vh.count.setVisibility(View.GONE);

            //下面的线
            vh.line.setVisibility(View.VISIBLE);
            //支付情况
            vh.amountLL.setVisibility(View.VISIBLE);
            vh.totleAmount.setText("￥"+dr.getPayment().getTotalAmount()+"元");
            if(StringUtils.isNotNull(dr.getPayment().getCouponAmount())) {
                vh.couponAmount.setText("￥"+dr.getPayment().getCouponAmount()+"元");
            }else {
                vh.couponAmount.setText(context.getResources().getString(R.string.nothing));
            }
            vh.payAmount.setText("￥"+dr.getPayment().getPaidAmount()+"元");

            //操作情况
            vh.operateLL.setVisibility(View.VISIBLE);
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.evaluateButton.setVisibility(View.VISIBLE);
            // This branch clears any click listener left on the evaluate button by a recycled row,
            // and leaves it unclickable as a fresh row has it, so a tap reaches the row.
            vh.evaluateButton.setOnClickListener(null);
            vh.evaluateButton.setClickable(false);
            vh.evaluateButton.setText(context.getResources().getString(R.string.have_evaluated));
            vh.evaluateButton.setBackgroundResource(R.color.white);
            vh.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialog dialog = new DeleteDreamRecordDialog(context,R.style.shareDialog,list,dr,false);
                    dialog.show();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            notifyDataSetChanged();
                            if(list != null && list.size() == 0) {
                                Intent intent = new Intent(Constant.refrashDreamRecordList);
                                context.sendBroadcast(intent);
                            }
                        }
                    });
                }
            });
        }
        return view;
    }

    /**
     * Holds the child views of one row, grouped as dream info, provider info, divider line,
     * payment block and operation buttons. One holder is created per inflated row and reused
     * through the view tag.
     */
    class ViewHolder {
        //梦的信息
        TextView title;
        TextView dreamTime;
        TextView content;
        //解梦的信息
        ImageView userImage;
        TextView textImage;
        TextView nickName;
        TextView userTitle;
        TextView replyTime;
        TextView state;
        TextView count;

        //线
        View line;
        //支付情况
        LinearLayout amountLL;
        TextView totleAmount;
        TextView couponAmount;
        TextView payAmount;
        //操作情况
        LinearLayout operateLL;
        TextView deleteButton;
        TextView evaluateButton;

    }

    /**
     * Replaces the list reference and redraws. The row listeners read the list field when clicked,
     * so dialogs opened after this call work on the new list.
     */
    public void notify(List<DreamRecord> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
