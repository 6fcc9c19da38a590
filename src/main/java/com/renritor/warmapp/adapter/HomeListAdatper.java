/*
 * Drives one list that shows, at any one time, service comments, consultation summaries, or forum
 * posts and replies, chosen by whichever setter ran last. Each setter stores an activityStatus,
 * switches adapterStatus to its mode and replaces that mode's list. getCount, getItem and getView
 * all switch on adapterStatus to read from the matching list. Service comments and summaries share
 * the dream_evaluate_item row layout but use different holder classes, so a recycled row is reused
 * only when its tag is the holder class of the current mode; otherwise the row is inflated again.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.entity.ConsultingSummary;
import com.renritor.warmapp.entity.ForumDetail;
import com.renritor.warmapp.entity.ServiceComment;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.tencentim.adapter.ConsultingGridviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdatper extends BaseAdapter {

	/**
	 * 显示三种列表：服务评价、对话简述、论坛发帖与回复
	 */
	private static final int LIST_SERVER_COMMENT = 1;
	private static final int LIST_CONSULTING_SUMMARY = 2;
	private static final int LIST_FORUM_DETAIL = 3;
	private Context context;
	/**
	 * 0 matches no mode constant, so until a setter runs, getCount returns 0 and getView draws
	 * nothing.
	 */
	private int adapterStatus = 0;
	/**
	 * Stored by every setter but read only at the moment of setting, where the value 3 blanks the
	 * list; no other method in this class reads the field.
	 */
	private int activityStatus = -1;
	/**
	 * Each mode keeps its own list, so switching modes leaves the other lists in place.
	 */
	private List<ServiceComment> commList = new ArrayList<>();
	private List<ConsultingSummary> consultingList = new ArrayList<>();
	private List<ForumDetail> forumList = new ArrayList<>();
	
	public HomeListAdatper(Context context) {
		this.context = context;
	}
	
	/**
	 * With activityStatus 3 the passed list is dropped and an empty one is shown, so the view
	 * draws no rows; any other value shows the list as given. Either way the adapter switches to
	 * the service-comment mode.
	 */
	public void setListServerComment(List<ServiceComment> commList, int activityStatus){
		this.activityStatus = activityStatus;
		adapterStatus = LIST_SERVER_COMMENT;
		if(activityStatus != 3){
			this.commList = commList;
			notifyDataSetChanged();
		}else{
			this.commList = new ArrayList<>();
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Same rules as setListServerComment, applied to the consultation-summary mode.
	 */
	public void setListConsultingSummary(List<ConsultingSummary> consultingList, int activityStatus) {
		this.activityStatus = activityStatus;
		adapterStatus = LIST_CONSULTING_SUMMARY;
		if(activityStatus != 3){
			this.consultingList = consultingList;
			notifyDataSetChanged();
		}else{
			this.consultingList = new ArrayList<>();
			notifyDataSetChanged();
		}
	}
	
	public void setListForumDetail(List<ForumDetail> forumList, int activityStatus){
		this.activityStatus = activityStatus;
		adapterStatus = LIST_FORUM_DETAIL;
		if(activityStatus != 3){
			this.forumList = forumList;
			notifyDataSetChanged();
		}else{
			this.forumList = new ArrayList<>();
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public int getCount() {
		// Counts only the list of the active mode; the other lists may hold data but stay hidden.
		switch (adapterStatus) {
		case LIST_SERVER_COMMENT:
			return commList.size();
		case LIST_CONSULTING_SUMMARY:
			return consultingList.size();
		case LIST_FORUM_DETAIL:
			return forumList.size();
		default:
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Positions are not range-checked here; they are expected to come from getCount of the
		// same mode.
		switch (adapterStatus) {
		case LIST_SERVER_COMMENT:
			return commList.get(position);
		case LIST_CONSULTING_SUMMARY:
			return consultingList.get(position);
		case LIST_FORUM_DETAIL:
			return forumList.get(position);
		default:
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Dispatches to the binder for the active mode; each binder returns either the recycled
		// row or a freshly inflated one.
		switch (adapterStatus) {
		case LIST_SERVER_COMMENT:
			convertView = getServerCommentView(position, convertView, parent);
			break;
		case LIST_CONSULTING_SUMMARY:
			convertView = getConsultingSummaryView(position, convertView, parent);
			break;
		case LIST_FORUM_DETAIL:
			convertView = getForumDetailView(position, convertView, parent);
			break;
			
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * 获取服务评价视图
	 */
	private View getServerCommentView(int position, View convertView, ViewGroup parent){
		ViewHolderServerComment holder = null;
		boolean init = true;
		// Reuses the row only if it already carries this mode's holder; a row tagged with another
		// holder type, even one built from the same layout, is inflated anew.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHolderServerComment) {
			holder = (ViewHolderServerComment)convertView.getTag();
			init = false;
		}
		// init stays true whenever the tag check fails, so a non-null row from another mode also
		// takes this branch.
		if (convertView == null || init) {
			if(holder == null){
				holder = new ViewHolderServerComment();
			}
			// Inflated without a parent, so the layout parameters on the row's root in the XML are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dream_evaluate_item, null);
			
			 holder.serviceType = (TextView) convertView
					.findViewById(R.id.service_type);
			 holder.sex = (TextView) convertView.findViewById(R.id.sex);
			 holder.image1 = (ImageView) convertView.findViewById(R.id.star1);
			 holder.image2 = (ImageView) convertView.findViewById(R.id.star2);
			 holder.image3 = (ImageView) convertView.findViewById(R.id.star3);
			 holder.image4 = (ImageView) convertView.findViewById(R.id.star4);
			 holder.image5 = (ImageView) convertView.findViewById(R.id.star5);
			 holder.date = (TextView) convertView.findViewById(R.id.date);
			 holder.content = (TextView) convertView.findViewById(R.id.content);
			 holder.gvServiceEva = (GridView) convertView.findViewById(R.id.gvServiceEva);
			 
			 convertView.setTag(holder);
		}
		// A null entry leaves all views of the row unchanged.
		ServiceComment comm = commList.get(position);

		if (comm != null) {

			if (comm.getCustomer() != null) {
				// Any sex value other than M, including null, gets the women label.
				if ("M"
						.equals(comm.getCustomer().getSex())) {
					// When StringUtils.isNotNull accepts the user type, it follows the label after
					// one space.
					if(StringUtils.isNotNull(comm.getCustomer().getUserType())){
						holder.sex.setText(context.getResources().getString(R.string.man) + " " + comm.getCustomer().getUserType());
					} else {
						holder.sex.setText(context.getResources().getString(R.string.man));
					}
				} else {
					if(StringUtils.isNotNull(comm.getCustomer().getUserType())){
						holder.sex.setText(context.getResources().getString(R.string.women) + " " + comm.getCustomer().getUserType());
					} else {
						holder.sex.setText(context.getResources().getString(R.string.women));
					}
				}
			}
			// The number of visible stars follows the level: level 3 shows star1 to star3 and
			// hides star4 and star5. Any level other than 1 to 4, such as 0 or 6, shows all five.
			if (comm.getLevel() == 1) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.GONE);
				holder.image3.setVisibility(View.GONE);
				holder.image4.setVisibility(View.GONE);
				holder.image5.setVisibility(View.GONE);
			} else if (comm.getLevel() == 2) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.GONE);
				holder.image4.setVisibility(View.GONE);
				holder.image5.setVisibility(View.GONE);
			} else if (comm.getLevel() == 3) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				holder.image4.setVisibility(View.GONE);
				holder.image5.setVisibility(View.GONE);
			} else if (comm.getLevel() == 4) {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				holder.image4.setVisibility(View.VISIBLE);
				holder.image5.setVisibility(View.GONE);
			}
			else {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				holder.image4.setVisibility(View.VISIBLE);
				holder.image5.setVisibility(View.VISIBLE);
			}
			String str = comm.getCreateTime();
			// Keeps the first 10 characters of the timestamp, so a 19-character value is cut to
			// 10. Shorter strings stay whole, and a null value is written as the text null by the
			// concatenation below.
			if (str != null && str.length() >= 10) {
				str = str.substring(0, 10);
			}
			holder.date.setText("" + str);
			holder.content.setText(comm.getContent());
			
			//显示服务评价类型
			if("consulting".equals(comm.getServiceType())){
				// The consulting and dream types each get their own badge background and label;
				// any other service type hides the badge.
				holder.serviceType.setBackgroundResource(R.drawable.consulting_evaluate_type_bg);
				holder.serviceType.setVisibility(View.VISIBLE);
				holder.serviceType.setText(context.getResources().getString(R.string.consulting));
			}
			else if("dream".equals(comm.getServiceType())){
				holder.serviceType.setBackgroundResource(R.drawable.pending_dream_item_text_bg);
				holder.serviceType.setVisibility(View.VISIBLE);
				holder.serviceType.setText(context.getResources().getString(R.string.explain_dream));
			}
			else{
				holder.serviceType.setVisibility(View.GONE);
			}
			// A new ConsultingGridviewAdapter is built on every bind, so a recycled row's grid
			// always shows this comment's labels; without labels the grid is hidden.
			if(comm.getLabelInfo() != null){
				ConsultingGridviewAdapter adapter = new ConsultingGridviewAdapter(context, comm.getLabelInfo(), false, true);
				holder.gvServiceEva.setAdapter(adapter);
				holder.gvServiceEva.setVisibility(View.VISIBLE);
			}else{
				holder.gvServiceEva.setVisibility(View.GONE);
			}
			
			
		}
		return convertView;
	}
	
	/**
	 * 获取对话栏简述视图
	 */
	private View getConsultingSummaryView(int position, View convertView, ViewGroup parent){
		// Reuses the service-comment layout, hides the badge and all the stars, and puts the
		// summary name in the sex view.
		ViewHolderConsultingSummary holder = null;
		boolean init = true;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHolderConsultingSummary) {
			holder = (ViewHolderConsultingSummary)convertView.getTag();
			init = false;
		}
		if (convertView == null || init) {
			if(holder == null){
				holder = new ViewHolderConsultingSummary();
			}
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dream_evaluate_item, null);
			
			 holder.serviceType = (TextView) convertView
					.findViewById(R.id.service_type);
			 holder.sex = (TextView) convertView.findViewById(R.id.sex);
			 holder.image1 = (ImageView) convertView.findViewById(R.id.star1);
			 holder.image2 = (ImageView) convertView.findViewById(R.id.star2);
			 holder.image3 = (ImageView) convertView.findViewById(R.id.star3);
			 holder.image4 = (ImageView) convertView.findViewById(R.id.star4);
			 holder.image5 = (ImageView) convertView.findViewById(R.id.star5);
			 holder.date = (TextView) convertView.findViewById(R.id.date);
			 holder.content = (TextView) convertView.findViewById(R.id.content);
			 convertView.setTag(holder);
		}
		ConsultingSummary summary = consultingList.get(position);

		if (summary != null) {

			// The shared layout's badge and stars have no meaning for a summary, so they are
			// hidden here.
			holder.serviceType.setVisibility(View.GONE);
			holder.sex.setText(summary.getName());

			holder.image1.setVisibility(View.GONE);
			holder.image2.setVisibility(View.GONE);
			holder.image3.setVisibility(View.GONE);
			holder.image4.setVisibility(View.GONE);
			holder.image5.setVisibility(View.GONE);
			String str = summary.getCreateTime();
			if (str != null && str.length() >= 10) {
				str = str.substring(0, 10);
			}
			holder.date.setText("" + str);
			holder.content.setText(summary.getSummary());
			
		}
		return convertView;
	}
	
	/**
	 * Binds a forum post or reply in other_forum_item and marks sends and replies with different
	 * icons and labels.
	 */
	private View getForumDetailView(int position, View convertView, ViewGroup parent){
		ViewHolderForumDetail holder = null;
		boolean init = true;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHolderForumDetail) {
			holder = (ViewHolderForumDetail)convertView.getTag();
			init = false;
		}
		if (convertView == null || init) {
			if(holder == null){
				holder = new ViewHolderForumDetail();
			}
			convertView = LayoutInflater.from(context).inflate(R.layout.other_forum_item, null);
			
			 holder.title = (TextView) convertView.findViewById(R.id.title);
			 holder.dateTV = (TextView) convertView.findViewById(R.id.date_tv);
			 holder.content = (TextView) convertView.findViewById(R.id.content);
			 holder.typeImage = (ImageView) convertView.findViewById(R.id.type_img);
			 holder.typeText = (TextView) convertView.findViewById(R.id.type_text);
			 holder.hotText = (TextView) convertView.findViewById(R.id.hot_text);
			 holder.replyCountText = (TextView) convertView.findViewById(R.id.reply_text);
			 holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_img);
			 convertView.setTag(holder);
		}
		ForumDetail detail = forumList.get(position);
		holder.title.setText(detail.getTitle());
		// Shows the first 16 characters of the time; a null value or one shorter than 16 leaves
		// the date view's text as it was.
		if(detail.getCreateTime() != null && detail.getCreateTime().length() >= 16){
			holder.dateTV.setText(detail.getCreateTime().substring(0, 16));
		}
		holder.content.setText(detail.getContent());
		// Only types equal to Constant.replyTypePost count as sends; every other type, null
		// included, is shown as a reply.
		if(Constant.replyTypePost.equals(detail.getType())){
			holder.typeImage.setImageResource(R.drawable.forum_send_img);
			holder.typeText.setText(context.getResources().getString(R.string.other_send));
		}else{
			holder.typeImage.setImageResource(R.drawable.forum_reply_img);
			holder.typeText.setText(context.getResources().getString(R.string.other_reply));
		}
		holder.hotText.setText(detail.getHotrank());
		// Prefixing an empty string converts the count to its text form before display.
		holder.replyCountText.setText("" + detail.getReplyCount());
		
		return convertView;
	}
	

	
	/**
	 * Holder for service-comment rows; its class, not only the layout, decides whether
	 * getServerCommentView may reuse a row.
	 */
	class ViewHolderServerComment {
		TextView serviceType;
		TextView sex;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		TextView date;
		TextView content;
		GridView gvServiceEva;
	}
	
	/**
	 * Has the same fields as the service-comment holder minus the label grid, and is kept as a
	 * separate type so rows of the two modes are never mixed.
	 */
	class ViewHolderConsultingSummary{
		TextView serviceType;
		TextView sex;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		TextView date;
		TextView content;
	}
	
	class ViewHolderForumDetail{
		TextView title;
		TextView dateTV;
		TextView content;
		ImageView typeImage;
		TextView typeText;
		TextView hotText;
		TextView replyCountText;
		ImageView deleteImage;
	}
}
