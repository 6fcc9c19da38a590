/*
 * Binds forum replies to rows of a pull-to-refresh list and handles each row's actions: opening a
 * user's home screen, deleting one's own reply, and toggling a thank. A reply whose content equals
 * Constant.replyLoadMore is drawn as a load-more row instead. Sign-in state is read from the
 * preferences in WarmApplication.spf1: a non-empty registName means signed in, and mUsername is
 * compared with the reply's creator. A thank updates the row and the ForumReply at once, then a
 * thankThread sends the change off the main thread. Closing the delete dialog triggers
 * layout.autoRefresh.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.NickNameActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.DeleteForumReplyDialog;
import com.renritor.warmapp.entity.ForumReply;
import com.renritor.warmapp.util.AppUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.NetUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.wight.PullToRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ForumReplyAdapter extends BaseAdapter
{
    private Context context;
    private List<ForumReply> list;
    /**
     * Refreshed after a delete dialog closes so the list reloads from its source.
     */
    private PullToRefreshLayout layout;

    public ForumReplyAdapter(Context context, List<ForumReply> list, PullToRefreshLayout layout)
    {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public int getCount()
    {
        // The list must be non-null; getView indexes it directly as well.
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Read before the recycling check and held final so the click listeners below can capture
        // it.
        final ForumReply fr  = list.get(position);
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.forum_reply_item, null);
            holder.nomalLL = (LinearLayout) convertView.findViewById(R.id.nomal_LL);
            holder.loadMoreTV = (TextView) convertView.findViewById(R.id.load_more_TV);

            holder.replyUserPhoto = (ImageView) convertView.findViewById(R.id.reply_user_photo);
            holder.replyUserName = (TextView) convertView.findViewById(R.id.reply_user_name);
            holder.replyUserTitle = (TextView) convertView.findViewById(R.id.reply_user_title);
            holder.replyToUserName = (TextView) convertView.findViewById(R.id.reply_to_user_name);
            holder.replyToUserTitle = (TextView) convertView.findViewById(R.id.reply_to_user_title);
            holder.replyTime = (TextView) convertView.findViewById(R.id.reply_time);
            holder.replyContent = (TextView) convertView.findViewById(R.id.reply_content);
            holder.deleteLL = (LinearLayout) convertView.findViewById(R.id.delete_ll);
            holder.thankLL = (LinearLayout) convertView.findViewById(R.id.thank_ll);
            holder.thankTV = (TextView) convertView.findViewById(R.id.thank_tv);
            holder.thankCount = (TextView) convertView.findViewById(R.id.thank_count);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The load-more marker row hides the normal reply layout, and none of the reply fields or
        // listeners are bound for it.
        if(Constant.replyLoadMore.equals(fr.getContent()))
        {
            holder.nomalLL.setVisibility(View.GONE);
            holder.loadMoreTV.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.nomalLL.setVisibility(View.VISIBLE);
            holder.loadMoreTV.setVisibility(View.GONE);
            // Thank styling follows the reply's thanked flag: the main color when thanked, the
            // neutral thank color otherwise.
            if(fr.isThanked())
            {
                holder.thankTV.setBackgroundResource(R.drawable.forum_detail_reply_thank_pressed);
                holder.thankTV.setTextColor(context.getResources().getColor(R.color.main_color));
                holder.thankCount.setTextColor(context.getResources().getColor(R.color.main_color));
            }
            else
            {
                holder.thankTV.setBackgroundResource(R.drawable.forum_detail_reply_thank_nomal);
                holder.thankTV.setTextColor(context.getResources().getColor(R.color.forum_detail_reply_thank));
                holder.thankCount.setTextColor(context.getResources().getColor(R.color.forum_detail_reply_thank));
            }

            // Resets to the default photo before the asynchronous load from the server base URL so
            // a recycled row does not show the previous photo.
            holder.replyUserPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.user_photo_img));
            ImageLoader.getInstance().displayImage(WebImplement.BASE_URL
                + fr.getCreateUserPhoto(),holder.replyUserPhoto);
            holder.replyUserName.setText(fr.getCreateUserAlias());
            holder.replyToUserName.setText(fr.getReplyToUserAlias());
            // Titles are hidden when empty so a recycled row does not keep showing the earlier
            // reply's title.
            if(StringUtils.isNotNull(fr.getCreateUserTitle()))
            {
                holder.replyUserTitle.setVisibility(View.VISIBLE);
                holder.replyUserTitle.setText(fr.getCreateUserTitle());
            }
            else
            {
                holder.replyUserTitle.setVisibility(View.GONE);
            }
            if(StringUtils.isNotNull(fr.getReplyToUserTitle()))
            {
                holder.replyToUserTitle.setVisibility(View.VISIBLE);
                holder.replyToUserTitle.setText(fr.getReplyToUserTitle());
            }
            else
            {
                holder.replyToUserTitle.setVisibility(View.GONE);
            }
            // Keeps the first 16 characters of the creation time, and shorter values are shown
            // whole. getCreateTime must not return null here.
            String replyTimeStr = fr.getCreateTime();
            if(replyTimeStr.length() >= 16)
            {
                replyTimeStr = replyTimeStr.substring(0, 16);
            }
            holder.replyTime.setText(replyTimeStr);
            holder.replyContent.setText(fr.getContent());

            // Each listener captures this row's fr, so a tap opens the user of the reply bound
            // last to the row.
            holder.replyUserPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AppUtils.goToHomeActivity(context, fr.getCreateUser());
                }
            });
            holder.replyUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AppUtils.goToHomeActivity(context, fr.getCreateUser());
                }
            });
            holder.replyToUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AppUtils.goToHomeActivity(context, fr.getReplyToUser());
                }
            });

            // Only a signed-in user whose stored mUsername equals the reply's creator sees the
            // delete control.
            if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName)))
            {
                if(FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername).equals(fr.getCreateUser()))
                {
                    holder.deleteLL.setVisibility(View.VISIBLE);
                    holder.deleteLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            // The dismiss listener fires on any dismissal, whether or not a delete
                            // happened, and reloads the list through autoRefresh.
                            Dialog deleteForumReplyDg = new DeleteForumReplyDialog(context, R.style.shareDialog, fr);
                            deleteForumReplyDg.show();
                            deleteForumReplyDg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    layout.autoRefresh();
                                }
                            });
                        }
                    });
                }
                else
                {
                    holder.deleteLL.setVisibility(View.GONE);
                }
            }
            // The click handler below parses this text back into a number, so the count must be an
            // integer string.
            holder.thankCount.setText(fr.getThankCount());
            // A final copy of the holder for the anonymous listener, because holder itself is
            // assigned in two branches.
            final ViewHolder thankHolder = holder;
            holder.thankLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0)
                {
                    // Signed-out users go to LoginActivity with request code 1, which requires
                    // context to be an Activity. Signed-in users without a nickname go to
                    // NickNameActivity first.
                    if(StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.registName)))
                    {
                        if(!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.nickName)))
                        {
                            Intent intent = new Intent(context, NickNameActivity.class);
                            context.startActivity(intent);
                        }
                        else
                        {
                            // Toggles from the count on screen: un-thanking subtracts one and
                            // clamps at 0, and thanking adds one. For example, 3 becomes 2 or 4,
                            // and 0 stays 0 when un-thanked. The view and the ForumReply are
                            // updated together so a later rebind shows the same count.
                            int thankCount = Integer.parseInt(thankHolder.thankCount.getText().toString());
                            boolean isThank = true;
                            if(fr.isThanked())
                            {
                                thankHolder.thankTV.setBackgroundResource(R.drawable.forum_detail_reply_thank_nomal);
                                thankHolder.thankTV.setTextColor(context.getResources().getColor(R.color.forum_detail_reply_thank));
                                thankHolder.thankCount.setTextColor(context.getResources().getColor(R.color.forum_detail_reply_thank));
                                isThank = false;
                                thankCount = thankCount - 1;
                                if(thankCount <= 0)
                                {
                                    thankHolder.thankCount.setText("0");
                                    fr.setThankCount("0");
                                }
                                else
                                {
                                    thankHolder.thankCount.setText(""+thankCount);
                                    fr.setThankCount(""+thankCount);
                                }
                            }
                            else
                            {
                                thankHolder.thankTV.setBackgroundResource(R.drawable.forum_detail_reply_thank_pressed);
                                thankHolder.thankTV.setTextColor(context.getResources().getColor(R.color.main_color));
                                thankHolder.thankCount.setTextColor(context.getResources().getColor(R.color.main_color));
                                thankCount = thankCount + 1;
                                thankHolder.thankCount.setText(""+thankCount);
                                fr.setThankCount(""+thankCount);
                            }
                            // The flag is flipped before the request is sent, and the request's
                            // result is never read, so the row keeps the new state whatever the
                            // web call returns.
                            fr.setThanked(isThank);
                            new thankThread(isThank, fr.getPostId()+"", fr.getId()+"").start();
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(context, LoginActivity.class);
                        ((Activity)context).startActivityForResult(intent, 1);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Replaces the list by reference and redraws the rows.
     */
    public void notify(List<ForumReply> drList)
    {
        this.list = drList;
        notifyDataSetChanged();
    }

    class ViewHolder
    {
        LinearLayout nomalLL;
        TextView loadMoreTV;
        ImageView replyUserPhoto;
        TextView replyUserName;
        TextView replyUserTitle;
        TextView replyToUserName;
        TextView replyToUserTitle;
        TextView replyTime;
        TextView replyContent;
        LinearLayout deleteLL;
        LinearLayout thankLL;
        TextView thankTV;
        TextView thankCount;
    }

    /**
     * Sends one thank (flag true) or un-thank (flag false) for a reply on a background thread. The
     * call is skipped when no network connection is found, and no result is read or reported.
     */
    class thankThread extends Thread
    {
        private boolean flag;
        private String postId;
        private String replyId;


        public thankThread(boolean flag, String postId, String replyId)
        {
            this.flag = flag;
            this.postId = postId;
            this.replyId = replyId;
        }

        @Override
        public void run()
        {
            if(NetUtils.checkNetworkConnection(context))
            {
                WarmApplication.webInterface.forumReplyThank(flag, postId, replyId);
            }
        }
    }
}
