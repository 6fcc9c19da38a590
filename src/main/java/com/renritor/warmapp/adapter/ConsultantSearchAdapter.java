/*
 * Binds consultant search results to list rows, choosing between two layouts per item: getView
 * sends experts (getIsExpert() == 1) to getExpertView and everyone else to getConsultantView. Each
 * builder checks the recycled view's tag type and inflates its own layout when the tag belongs to
 * the other holder class, so both row kinds can share one list. getConsultantView fills photo,
 * name, order stats, topic labels and personality labels, then calls getPriceText for a
 * mode-and-price summary and setVoluntary for the voluntary-count line. setList and notify both
 * swap in a new list and refresh.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.ServicePrice;
import com.renritor.warmapp.entity.httpEntity.ConsultantExpert;
import com.renritor.warmapp.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelleria.lib.util.entity.consultant.ConsultantLabel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ConsultantSearchAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The initial empty list is replaced by whatever either constructor receives, so passing null
	 * leaves getCount to fail on size().
	 */
	private List<ConsultantUser> list = new ArrayList<ConsultantUser>();

	public ConsultantSearchAdapter(Context context, List<ConsultantUser> list) {
		this.list = list;
		this.context=context;
	}

	/**
	 * Same as the other constructor with the arguments in reverse order.
	 */
	public ConsultantSearchAdapter(List<ConsultantUser> list, Context context) {
		this.list = list;
		this.context=context;
	}

	/**
	 * Replaces the list reference without copying it and redraws; it does the same as notify.
	 */
	public void setList(List<ConsultantUser> list){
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
		// The id is the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getConsultant() must be non-null for every item, because the expert test runs before
		// either builder.
		ConsultantUser consultantUser=list.get(position);
		if(consultantUser.getConsultant().getIsExpert() == 1){//视为专家
			convertView = getExpertView(consultantUser, convertView);
			return convertView;
		}else{
			convertView = getConsultantView(consultantUser, convertView);
			return convertView;
		}
	}

	private View getConsultantView(ConsultantUser consultantUser,
			View convertView) {
		ViewHolder mHolder = null;
		// isHolder ends up true only when a recycled view carries a tag other than a ViewHolder,
		// such as an expert row's holder, and then a fresh consultant layout is inflated.
		boolean isHolder = true;
		if (convertView != null) {
			if (!(convertView.getTag() instanceof ViewHolder)) {
				isHolder = true;
			}else{
				mHolder = (ViewHolder) convertView.getTag();
				isHolder = false;
			}
		}else{
			isHolder = false;
		}

		if (convertView == null || isHolder) {
			mHolder = new ViewHolder();
			convertView = FrameLayout.inflate(context, R.layout.consultant_list_item, null);
			mHolder.image = (ImageView) convertView.findViewById(R.id.image);
			mHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
			mHolder.state = (TextView) convertView.findViewById(R.id.state);
			mHolder.level = (TextView) convertView.findViewById(R.id.level_tv);
			mHolder.primaryField = (TextView) convertView.findViewById(R.id.primary_field_tv);
			mHolder.availablevolCount = (TextView) convertView.findViewById(R.id.availablevol_count_tv);
			mHolder.consultType = (TextView) convertView.findViewById(R.id.consult_type_tv);
			mHolder.orders=(TextView) convertView.findViewById(R.id.orders_tv);
			mHolder.favourableCommentRate=(TextView) convertView.findViewById(R.id.feedback_rate_tv);

			mHolder.consultantListGv = (GridView) convertView.findViewById(R.id.consultant_list_gv);
			mHolder.tvConsultantLabels = (TextView) convertView.findViewById(R.id.tvConsultantLabels);
			convertView.setTag(mHolder);
		}

		// Reached only after the holder exists; a null entry returns the row with whatever the
		// recycled view already showed.
		if (consultantUser == null)
			return convertView;

		// At most three topic labels are fetched; a null result hides the grid, while a non-null
		// list gets a new ConsultantLabelGridAdapter on every bind.
		List<ConsultantLabel> consultantLabelList = ConsultantLabelGridAdapter.getConsultantLabelsByConsultant(consultantUser.getConsultant(),3);
		if (consultantLabelList != null) {
			ConsultantLabelGridAdapter consultantLabelGridAdapter = new ConsultantLabelGridAdapter(context, consultantLabelList,1);
			mHolder.consultantListGv.setAdapter(consultantLabelGridAdapter);

			mHolder.consultantListGv.setVisibility(View.VISIBLE);
		} else {
			mHolder.consultantListGv.setVisibility(View.GONE);
		}
		// The grid is made non-interactive so touches on the labels reach the list row instead of
		// being consumed by the GridView.
		mHolder.consultantListGv.setClickable(false);
		mHolder.consultantListGv.setPressed(false);
		mHolder.consultantListGv.setEnabled(false);

		// The placeholder drawable is set before the async load so a recycled row does not flash
		// the previous consultant's photo.
		mHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.user_photo_img));
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+consultantUser.getUser().getPhoto(), mHolder.image);
		mHolder.name.setText(consultantUser.getConsultant().getName());
		// Order count and praise rate are shown only together, when orders exceed 30 and a rate
		// exists; e.g. 31 orders with rate 98 shows both, 30 orders hides both.
		if(consultantUser.getConsultant().getOrders()!=null && consultantUser.getConsultant().getOrders() > 30 && consultantUser.getConsultant().getFavourableCommentRate()!=null){
			mHolder.orders.setText(consultantUser.getConsultant().getOrders()+getString(R.string.consulting_number));
			mHolder.orders.setVisibility(View.VISIBLE);
			mHolder.favourableCommentRate.setText(getString(R.string.favourable_comment_rate)+consultantUser.getConsultant().getFavourableCommentRate()+"%");
			mHolder.favourableCommentRate.setVisibility(View.VISIBLE);
		}else{
			// The text is set but the view is hidden in this branch, so it never shows.
			mHolder.orders.setText("少于30"+getString(R.string.consulting_number));
			mHolder.orders.setVisibility(View.GONE);
			mHolder.favourableCommentRate.setVisibility(View.GONE);
		}
		if(consultantUser.getServicePrice() != null && consultantUser.getServicePrice().size()>0){
			Object[] result ;
			// More than two price entries use the short labels; with two or fewer the full labels
			// such as "语音咨询" are used.
			if(consultantUser.getServicePrice().size()>2){
				result = getPriceText(consultantUser,true);
			}else{
				result = getPriceText(consultantUser,false);
			}
			mHolder.consultType.setVisibility(View.VISIBLE);
			// Reset because rows are recycled and setVoluntary may have left strike-through on a
			// previous consultant's row.
			mHolder.consultType.getPaint().setFlags(0);
			mHolder.consultType.setText((String)result[0]);
			// Voluntary state is read from result[2] (the im entry), and result[3] (the f2f entry)
			// decides strike-through.
			if(result[2] != null){
				setVoluntary(mHolder,(ServicePrice)result[2],(ServicePrice)result[3]);
			}else{
				mHolder.consultType.getPaint().setFlags(0);
				mHolder.availablevolCount.setVisibility(View.GONE);
			}

		}else{
			mHolder.consultType.setVisibility(View.GONE);
			mHolder.availablevolCount.setVisibility(View.GONE);
		}
		// Personality labels are joined with commas after a fixed prefix; labels a and b give
		// "个性标签:a,b"; a null list hides the line.
		if ((consultantUser != null) && (consultantUser.getConsultant() != null) && (consultantUser.getConsultant().getPersonalityLabelList() != null)) {
			mHolder.tvConsultantLabels.setVisibility(View.VISIBLE);
			StringBuffer sbLabel = new StringBuffer();
			sbLabel.append("个性标签:");
			for (int i = 0; i < consultantUser.getConsultant().getPersonalityLabelList().size(); i++) {
				ConsultantLabel consultantLabel = consultantUser.getConsultant().getPersonalityLabelList().get(i);
				if (consultantLabel != null) {
					if (i != 0) sbLabel.append(",");
					sbLabel.append(consultantLabel.getText());
				}
			}
			mHolder.tvConsultantLabels.setText(sbLabel.toString());
		} else {
			mHolder.tvConsultantLabels.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns a five-slot array: [0] the summary text, [1] voice, [2] im, [3] f2f, [4] mix; a
	 * later entry of the same mode overwrites an earlier one, and modes not present leave null
	 * slots.
	 */
	private Object[] getPriceText(ConsultantUser consultantUser,boolean isShort){
		Object[] result = new Object[5];
		BigDecimal moneyMin= new BigDecimal(999999);
		String type = "";
		for (ServicePrice servicePrice : consultantUser.getServicePrice()) {
			BigDecimal money= new BigDecimal(0);
			if(!type.equals("")){
				type += "、";
			}
			WLOG.d(servicePrice.getCommMode());
			if ("mix".equals(servicePrice.getCommMode())) {
				type += isShort ? "线上":"线上咨询";
				if(servicePrice.getPrice() != null){
					// Mix prices are scaled by 60 and voice prices by 30 before comparison; mix 1
					// and im 20 give 60 against 20, so the minimum shown is 20.
					money = new BigDecimal(servicePrice.getPrice()).multiply(new BigDecimal(60));
				}
				result[4] = servicePrice;
			} else if ("voice".equals(servicePrice.getCommMode())) {
				type += isShort ? "语音":"语音咨询";
				if(servicePrice.getPrice() != null){
					money = new BigDecimal(servicePrice.getPrice()).multiply(new BigDecimal(30));
				}
				result[1] = servicePrice;
			} else if ("im".equals(servicePrice.getCommMode())) {
				type += isShort ? "图文":"图文咨询";
				if(servicePrice.getPrice() != null){
					money = new BigDecimal(servicePrice.getPrice());
				}
				// With more than one entry, a voluntary im entry with available count above zero
				// competes with its sale price instead of its list price.
				if (consultantUser.getServicePrice().size() > 1 && servicePrice.getIsVoluntary() == 1 && servicePrice.getAvailableVolCount() > 0) {
					money=new BigDecimal(servicePrice.getSalePrice());
				}
				result[2] = servicePrice;
			} else if ("f2f".equals(servicePrice.getCommMode())) {
				type += isShort ? "面询" : "面对面咨询";
				if(servicePrice.getPrice() != null){
					money = new BigDecimal(servicePrice.getPrice());
				}
				result[3] = servicePrice;
			}
			// A null price or a mode matching no branch leaves money at 0, which then becomes the
			// minimum.
			if(money.compareTo(moneyMin) == -1){
				moneyMin = money;
			}
		}
		if(moneyMin.compareTo(new BigDecimal(99999))!= 0){
			// More than one entry appends the yuan_qi suffix, a single entry yuan_mei_xiaoshi; one
			// im entry priced 15 gives "图文咨询 15" followed by yuan_mei_xiaoshi.
			if(consultantUser.getServicePrice().size()>1)
				type += " "+ moneyMin.toString() + context.getResources().getString(R.string.yuan_qi);
			else
				type += " "+ moneyMin.toString() + context.getResources().getString(R.string.yuan_mei_xiaoshi);
		}
		result[0] = type;
		return result;
	}

	/** 参加义诊 **/
	private void setVoluntary(ViewHolder mHolder,ServicePrice currentVol,ServicePrice imSP){
		if(currentVol.getIsVoluntary()==1){//是否义诊
			// A non-zero count shows the line as sale price, limit text, count and the dan suffix;
			// in the zero case the same text is still written but the line stays hidden.
			if(currentVol.getAvailableVolCount()!=0){//是否能用义诊
				if(imSP==null){
					// The second setFlags replaces the first, so the final flags are
					// strike-through plus anti-aliasing.
					mHolder.consultType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					mHolder.consultType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				}else{
					mHolder.consultType.getPaint().setFlags(0);
				}
				mHolder.availablevolCount.setVisibility(View.VISIBLE);
				mHolder.availablevolCount.setText(currentVol.getSalePrice()+
						context.getResources().getString(R.string.
								consulting_today_clinic_limit) +
						currentVol.getAvailableVolCount() +
						context.getResources().getString(R.string.dan));
			}else{
				mHolder.consultType.getPaint().setFlags(0);
				mHolder.availablevolCount.setVisibility(View.GONE);
				mHolder.availablevolCount.setText(currentVol.getSalePrice()+
						context.getResources().getString(R.string.
								consulting_today_clinic_limit) +
						currentVol.getAvailableVolCount() +
						context.getResources().getString(R.string.dan));
			}
		}else{
			mHolder.consultType.getPaint().setFlags(0);
			mHolder.availablevolCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Holder for the consultant layout; its class is what getConsultantView and getExpertView test
	 * to tell the two row kinds apart when a view is recycled.
	 */
	class ViewHolder{
		ImageView image;
		TextView name;
		TextView state;
		TextView level;
		TextView primaryField;
		TextView availablevolCount;
		TextView consultType;
		TextView orders;
		TextView favourableCommentRate;
		GridView consultantListGv;
		TextView  tvConsultantLabels;
	}

	private View getExpertView(ConsultantUser consultantUser,View convertView){
		ViewHolderExpertItem viewHolderExpertItem = null;
		// Set true when the recycled view's tag is not an expert holder, for example a consultant
		// row, forcing the expert layout to be inflated.
		boolean isHolderExpert = false;
		if (convertView != null) {
			if (convertView.getTag() instanceof ViewHolderExpertItem) {
				viewHolderExpertItem = (ViewHolderExpertItem) convertView.getTag();
			}else{
				isHolderExpert = true;
			}
		}

		if (convertView == null || isHolderExpert) {
			viewHolderExpertItem = new ViewHolderExpertItem();
			convertView = FrameLayout.inflate(context, R.layout.item_consulting_expert, null);
			viewHolderExpertItem.imgExpertItem = (ImageView) convertView.findViewById(R.id.imgExpertItem);
			viewHolderExpertItem.tvExpertItemName = (TextView) convertView.findViewById(R.id.tvExpertItemName);
			viewHolderExpertItem.tvExpertItemInfo = (TextView) convertView.findViewById(R.id.tvExpertItemInfo);

			viewHolderExpertItem.imgExpertAccreditationLevel = (ImageView) convertView.findViewById(R.id.imgExpertAccreditationLevel);
			convertView.setTag(viewHolderExpertItem);
		}

		// getExpert() must be non-null for expert items, as getExpertLevel is read without a
		// check.
		ConsultantExpert consultantExpert = consultantUser.getExpert();
		//专家认证等级 10 官方权威认证
		if(consultantExpert.getExpertLevel() == 10){
			viewHolderExpertItem.imgExpertAccreditationLevel.setImageResource(R.drawable.list_authoritative_label);
		}else{
			viewHolderExpertItem.imgExpertAccreditationLevel.setImageResource(R.drawable.list_expert_label);
		}

		// The default image is set before ImageLoader runs so a recycled expert row never shows
		// the previous photo while loading.
		viewHolderExpertItem.imgExpertItem.setImageResource(R.drawable.morentupian);
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+consultantExpert.getPhoto(), viewHolderExpertItem.imgExpertItem);
		viewHolderExpertItem.tvExpertItemName.setText(consultantExpert.getName());
		viewHolderExpertItem.tvExpertItemInfo.setText(consultantExpert.getDescr());
		return convertView;
	}

	/**
	 * 获取标签
	 * **/
	private TextView getLabelTextView(String labelText,int marginRight){
		// Builds a white 11sp label with 10dp horizontal and 1dp vertical padding; marginRight
		// spaces it from the next label in a LinearLayout.
		TextView textView = new TextView(context);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, marginRight,0);

		//文字的上下左右边框
		textView.setPadding(AppUtils.dp2px(context, 10),AppUtils.dp2px(context, 1),
				AppUtils.dp2px(context, 10),	AppUtils.dp2px(context, 1));
		textView.setLayoutParams(param);

		textView.setText(labelText);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(11);
		return textView;
    }
	/**
	 * Shortcut for resource strings, used when building the order and praise-rate text.
	 */
	public String getString(int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * This overloads rather than overrides Object.notify(): it replaces the list and calls
	 * notifyDataSetChanged, like setList.
	 */
	public void notify(List<ConsultantUser> list){
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Holder for item_consulting_expert rows; the accreditation badge view is swapped by expert
	 * level on every bind.
	 */
	private class ViewHolderExpertItem {
		public ImageView imgExpertItem;
		public TextView tvExpertItemName;
		public TextView tvExpertItemInfo;

		private ImageView imgExpertAccreditationLevel;
	}
}
