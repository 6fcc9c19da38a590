/*
 * A list adapter that turns each consulting record into a row showing the customer, the date, the
 * service type, the amounts and the order state. getView inflates or reuses a row and caches its
 * child views in a ViewHolder. It then fills the row from the record's service and payment.
 * setTypeImage and setTime both write the content line: setTypeImage runs first and sets its
 * visibility by service type, then setTime sets its final text and visibility from the state and
 * the two computed durations. notify swaps in a new list and asks the list to redraw.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;

import java.util.Date;
import java.util.List;

/**
 * Adapter over a caller-supplied list of ConsultingRecord; the list is kept by reference, so
 * changes the caller makes to it appear after notifyDataSetChanged.
 */
@Deprecated
public class ConsultingRecordConsultAdapter extends BaseAdapter{
	
	private Context context;
	private List<ConsultingRecord> list;

	/**
	 * Both arguments are stored as given; getCount dereferences the list, so it must not be null.
	 */
	public ConsultingRecordConsultAdapter(Context context,
			List<ConsultingRecord> list) {
		super();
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
		// The row position doubles as the item id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its
		// children are looked up once and cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dream_record_consult_item, null);
			holder.typeImage = (ImageView) convertView.findViewById(R.id.type_img);
			holder.customerInfoTV = (TextView) convertView.findViewById(R.id.customer_info_tv);
			holder.createTimeTV = (TextView) convertView.findViewById(R.id.create_date_tv);
			holder.contentTV = (TextView) convertView.findViewById(R.id.content);
			holder.stateImageTV = (TextView) convertView.findViewById(R.id.text_img2);
			holder.stateTV = (TextView) convertView.findViewById(R.id.state);
			holder.totleAmountTV = (TextView) convertView.findViewById(R.id.totle_amount);
			holder.couponAmountTV = (TextView) convertView.findViewById(R.id.coupon_amount);
			holder.payAmountTV = (TextView) convertView.findViewById(R.id.pay_amount);
			holder.amountLL = (LinearLayout) convertView.findViewById(R.id.amount_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Later steps only write fields they handle, so a recycled row can keep text from its
		// previous record where a branch sets nothing.
		ConsultingRecord consultingRecord = list.get(position);
		// stateTV is hidden on every bind; the state branches below only change its colour.
		holder.stateTV.setVisibility(View.GONE);
		// When the record or its service is null, nothing is rebound and the recycled row shows
		// whatever it held before.
		if (consultingRecord!=null && consultingRecord.getService()!=null) {
			String expectedStartTime = consultingRecord.getService().getExpectedStartTime();
			String expectedEndTime = consultingRecord.getService().getExpectedEndTime();
			String startTime = consultingRecord.getService().getStartTime();
			String endTime = consultingRecord.getService().getEndTime();
			
			String expectTime="";
			// The expected duration is the end minus the start in milliseconds, formatted by
			// DateUtils.parseHour; for example, times 90 minutes apart pass 5,400,000.
			if (StringUtils.isNotNull(expectedStartTime)&&StringUtils.isNotNull(expectedEndTime)) {
				Date parseDate1 = DateUtils.parseDate(expectedStartTime,"yyyy-MM-dd HH:mm:ss");
				long expectS = parseDate1.getTime();
				Date parseDate2 = DateUtils.parseDate(expectedEndTime,"yyyy-MM-dd HH:mm:ss");
				long expectE = parseDate2.getTime();
				expectTime = DateUtils.parseHour(expectE-expectS);
			}
			
			String voiceTime = "";
			// Same calculation on the actual start and end, giving the real session length used in
			// finished states.
			if (StringUtils.isNotNull(startTime)&&StringUtils.isNotNull(endTime)) {
				Date parseDate1 = DateUtils.parseDate(startTime,"yyyy-MM-dd HH:mm:ss");
				long voiceS = parseDate1.getTime();
				Date parseDate2 = DateUtils.parseDate(endTime,"yyyy-MM-dd HH:mm:ss");
				long voiceE = parseDate2.getTime();
				voiceTime = DateUtils.parseHour(voiceE-voiceS);
			}
			
			// True only when an expected duration string was produced; setTime uses it to choose
			// whether the content line is shown in active states.
			boolean haveExpect = StringUtils.isNotNull(expectTime);
			
			String type = consultingRecord.getService().getType();
			
			/**
			 * 姓名，性别，年龄
			 */
			if (consultingRecord.getService().getCustomer() != null) {
				// Alias, sex label and age are joined with single spaces, each part only if
				// present. If nothing is present, the text view is left untouched.
				String customInfo = "";
				if (StringUtils.isNotNull(consultingRecord.getService().getCustomer().getAlias())) {
					customInfo += consultingRecord.getService().getCustomer().getAlias();
				}
				if (StringUtils.isNotNull(consultingRecord.getService().getCustomer().getSex())) {
					// Only "M" maps to the male label; any other non-empty value gets the female
					// label.
					if ("M".equals(consultingRecord.getService().getCustomer().getSex())) {
						customInfo += " " + context.getResources().getString(R.string.man);
					} else {
						customInfo += " " + context.getResources().getString(R.string.women);
					}
				}
				if (StringUtils.isNotNull(consultingRecord.getService().getCustomer().getAge())) {
					customInfo += " " + consultingRecord.getService().getCustomer().getAge();
				}
				if (StringUtils.isNotNull(customInfo)) {
					holder.customerInfoTV.setText(customInfo);
				}
			}
			/**
			 * 咨询时间
			 */
			String createDate = "";
			// The actual start time is preferred, and the creation time is the fallback. For a
			// "yyyy-MM-dd HH:mm:ss" value of 19 characters, keeping 16 drops the seconds.
			if (StringUtils.isNotNull(consultingRecord.getService().getStartTime())) {
				if (consultingRecord.getService().getStartTime().length()>=16) {
					createDate = consultingRecord.getService().getStartTime().substring(0, 16);
				} else {
					createDate = consultingRecord.getService().getStartTime();
				}
			} else {
				if (consultingRecord.getService().getCreateTime().length()>=16) {
					createDate = consultingRecord.getService().getCreateTime().substring(0, 16);
				} else {
					createDate = consultingRecord.getService().getCreateTime();
				}
			}
			holder.createTimeTV.setText(createDate);
			
			/**
			 * 显示金额
			 */
			holder.amountLL.setVisibility(View.VISIBLE);
			
			// Must run before setTime, which writes the final visibility and text of contentTV.
			setTypeImage(holder, consultingRecord);
			
			/**
			 * 设置总金额 优惠金额 支付金额
			 */
			if (consultingRecord.getPayment() != null) {
				// Amounts are shown with a currency sign and suffix; the coupon falls back to the
				// "nothing" string when empty.
				holder.totleAmountTV.setText("￥" + consultingRecord.getPayment().getTotalAmount() + "元");
				if (StringUtils.isNotNull(consultingRecord.getPayment().getCouponAmount())) {
					holder.couponAmountTV.setText("￥" + consultingRecord.getPayment().getCouponAmount() + "元");
				} else {
					holder.couponAmountTV.setText(context.getResources().getString(R.string.nothing));
				}
				holder.payAmountTV.setText("￥" + consultingRecord.getPayment().getPaidAmount() + "元");
			} else {
				// Clearing the three fields keeps a recycled row from showing a previous record's
				// payment.
				holder.totleAmountTV.setText("");
				holder.couponAmountTV.setText("");
				holder.payAmountTV.setText("");
			}
			
			/**
			 * 设置订单状态等
			 */
			String state = consultingRecord.getService().getState();
			// Each state picks a badge background, badge text and state colour. Any state not
			// matched here, including null, falls to the last branch.
			if (Constant.consultingPaid.equals(state)) {
				//已预约
				setTime(state, type, expectTime, voiceTime, haveExpect, holder);
				holder.stateImageTV.setBackgroundResource(R.drawable.pay_state_bg);
				holder.stateImageTV.setText(context.getResources().getString(R.string.consulting_have_book));
				holder.stateTV.setTextColor(context.getResources().getColor(R.color.main_color));
			} else if (Constant.consultingProviding.equals(state)) {
				//咨询中
				setTime(state, type, expectTime, voiceTime, haveExpect, holder);
				holder.stateImageTV.setBackgroundResource(R.drawable.providing_state_bg);
				holder.stateImageTV.setText(context.getResources().getString(R.string.consulting_providing));
				holder.stateTV.setTextColor(context.getResources().getColor(R.color.main_color));
			} else if (Constant.consultingCommented.equals(state)) {
				//已点评
				setTime(state, type, expectTime, voiceTime, haveExpect, holder);
				holder.stateImageTV.setBackgroundResource(R.drawable.have_evaluate_state_bg);
				holder.stateImageTV.setText(context.getResources().getString(R.string.have_evaluated));
				holder.stateTV.setTextColor(context.getResources().getColor(R.color.main_text_color));
			} else if (Constant.consultingCancel.equals(state)) {
				//用户取消
				setTime(state, type,  expectTime, voiceTime, haveExpect, holder);
				holder.stateImageTV.setBackgroundResource(R.drawable.have_evaluate_state_bg);
				holder.stateImageTV.setText(context.getResources().getString(R.string.have_cancel));
				holder.stateTV.setTextColor(context.getResources().getColor(R.color.main_text_color));
				// Cancelled orders also hide the whole amount row.
				holder.amountLL.setVisibility(View.GONE);
			} else {
				//已使用&待评价
				setTime(state, type, expectTime, voiceTime, haveExpect, holder);
				holder.stateImageTV.setBackgroundResource(R.drawable.no_evaluate_state_bg);
				holder.stateImageTV.setText(context.getResources().getString(R.string.pending_evaluate));
				holder.stateTV.setTextColor(context.getResources().getColor(R.color.main_text_color));
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		ImageView typeImage;
		TextView customerInfoTV;
		TextView createTimeTV;
		TextView contentTV;
		TextView stateImageTV;
		TextView stateTV;
		LinearLayout amountLL;
		TextView totleAmountTV;
		TextView couponAmountTV;
		TextView payAmountTV;
	}
	
	/**
	 * 设置咨询类型
	 * @param holder
	 * @param consultingRecord
	 */
	private void setTypeImage(ViewHolder holder, ConsultingRecord consultingRecord) {
		// Voice and other non-face-to-face types keep the content line visible; "f2f" hides it.
		// setTime may still change this afterwards.
		if (consultingRecord!=null && consultingRecord.getService()!=null) {
			if ("voice".equals(consultingRecord.getService().getType())) {
				holder.contentTV.setVisibility(View.VISIBLE);
				holder.typeImage.setImageResource(R.drawable.yuyin_tuzhang);
			} else if ("f2f".equals(consultingRecord.getService().getType())) {
				holder.contentTV.setVisibility(View.GONE);
				holder.typeImage.setImageResource(R.drawable.mianxun_tuzhang);
			} else {
				holder.contentTV.setVisibility(View.VISIBLE);
				holder.typeImage.setImageResource(R.drawable.tuwen_tuzhang);
			}
		}
	}

	/**
	 * 设置时间
	 * @param state
	 * @param type
	 * @param expectTime
	 * @param voiceTime
	 * @param haveExpect
	 * @param holder
	 */
	private void setTime(String state, String type, String expectTime, String voiceTime,
			boolean haveExpect, ViewHolder holder) {
		/**
		 * 根据状态确定显示的时间
		 */
		if (Constant.consultingPaid.equals(state)
				|| Constant.consultingProviding.equals(state)
				|| Constant.consultingCancel.equals(state)) {
			//已预约|| 咨询中 || 用户取消
			if ("voice".equals(type)) {
				// In paid, providing and cancelled states only the expected duration is shown, and
				// only when one was computed. The voice and non-voice branches do the same.
				if (!haveExpect) {
					holder.contentTV.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNotNull(expectTime)) {
						holder.contentTV.setVisibility(View.VISIBLE);
						holder.contentTV.setText(context.getResources().getString(R.string.consulting_expect_time) + " " + expectTime);
					} else {
						holder.contentTV.setVisibility(View.GONE);
					}
				}
			} else {
				if (!haveExpect) {
					holder.contentTV.setVisibility(View.GONE);
				} else {
					if (StringUtils.isNotNull(expectTime)) {
						holder.contentTV.setVisibility(View.VISIBLE);
						holder.contentTV.setText(context.getResources().getString(R.string.consulting_expect_time) + " " + expectTime);
					} else {
						holder.contentTV.setVisibility(View.GONE);
					}
				}
			}
		} else {
			//已评价 & 待评价 & 已结束
			if ("voice".equals(type)) {
				// In all other states both durations are shown when both exist, then the expected
				// duration alone. Otherwise the line is hidden, since an actual time without an
				// expected one is not displayed.
				if (StringUtils.isNotNull(expectTime)&&StringUtils.isNotNull(voiceTime)) {
					holder.contentTV.setVisibility(View.VISIBLE);
					holder.contentTV.setText(context.getResources().getString(R.string.consulting_expect_time) + " " + expectTime + "  " +
							context.getResources().getString(R.string.consulting_voice_time) + " " + voiceTime);
				} else if (StringUtils.isNotNull(expectTime)) {
					holder.contentTV.setVisibility(View.VISIBLE);
					holder.contentTV.setText(context.getResources().getString(R.string.consulting_expect_time) + " " + expectTime);
				} else {
					holder.contentTV.setVisibility(View.GONE);
				}
			} else {
				if (StringUtils.isNotNull(expectTime)&&StringUtils.isNotNull(voiceTime)) {
					holder.contentTV.setVisibility(View.VISIBLE);
					// Non-voice types label the actual duration with the IM time string instead of
					// the voice time string.
					holder.contentTV.setText(context.getResources().getString(R.string.consulting_expect_time) + " " + expectTime + "  " +
							context.getResources().getString(R.string.consulting_im_time) + " " + voiceTime);
				} else if (StringUtils.isNotNull(expectTime)) {
					holder.contentTV.setVisibility(View.VISIBLE);
					holder.contentTV.setText(context.getResources().getString(R.string.consulting_expect_time) + " " + expectTime);
				} else {
					holder.contentTV.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Replaces the backing list reference and triggers a redraw, so the caller must hand in a
	 * non-null list.
	 */
	public void notify(List<ConsultingRecord> list){
		this.list = list;
		notifyDataSetChanged();
	}
}
