/*
 * Renders each coupon as one list row, reusing inflated rows through a ViewHolder kept on the
 * view's tag. getView fills a row in a fixed order: amount, a type label picked from the coupon
 * type, then colors and drawables picked from the service type, then code, validity date,
 * description and state. A used or expired state restyles the row on top of the service-type
 * colors. The row whose coupon id equals the id given at construction then gets its state text
 * replaced. notify swaps in a new list and redraws.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.payment.Coupon;

import java.util.List;

/**
 * 我的优惠券listview适配器
 */
public class MyCouponAdapter extends BaseAdapter {
	private Context context;
	private List<Coupon> list;
	/**
	 * Compared with each coupon's id in getView, after the state text is set, so a match always
	 * decides that row's final state text.
	 */
	private long couponId; //用户已选优惠券的id

	public MyCouponAdapter(Context context, List<Coupon> list, long couponId) {
		super();
		this.context = context;
		this.list = list;
		this.couponId = couponId;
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
		// The list position serves as the id, so ids follow positions rather than coupons when
		// notify swaps in a reordered list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Coupon coupon = list.get(position);
		ViewHolder holder = null;
		View view = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in a ViewHolder stored as the tag; a recycled
		// row reads that holder back instead.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, null);
			holder.itemLL = (LinearLayout) view.findViewById(R.id.item_ll);	//整体
			holder.amountCode = (TextView) view.findViewById(R.id.amount_code); //金额符号
			holder.amount = (TextView) view.findViewById(R.id.amount);			//金额
			holder.serviceType = (TextView) view.findViewById(R.id.service_type);//业务类型
			holder.type = (TextView) view.findViewById(R.id.type);				//优惠券类型
			holder.code = (TextView) view.findViewById(R.id.code);				//优惠券码
			holder.time = (TextView) view.findViewById(R.id.time);				//有效期至
			holder.desc = (TextView) view.findViewById(R.id.description);		//描述
			holder.state = (TextView) view.findViewById(R.id.state);			//状态
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		/*********** 金额 ************/
		if(coupon.getAmount()!=null && coupon.getAmount().length() > 3){//当金额超过3位的时候，文字变小
			WLOG.d("size:20");
			holder.amount.setText(""+coupon.getAmount());
			// An amount string longer than three characters, such as 1000 with four, gets text
			// size 20; shorter amounts keep whatever size the row already had.
			holder.amount.setTextSize(20);//文字变小
		} else {
			holder.amount.setText(""+coupon.getAmount());
		}
		/*********** 优惠券类型 ************/
		String couponType = null;
		// A coupon type matching none of the five constants leaves couponType null, and that null
		// is passed on to setColor as the label text.
		if(Constant.dreamCouponTypeTaste.equals(coupon.getType())){
			couponType = context.getResources().getString(R.string.qiangqian_coupon);
		} else if(Constant.dreamCouponTypeComment.equals(coupon.getType())){
			couponType = context.getResources().getString(R.string.pingjia_coupon);
		} else if(Constant.dreamCouponTypeWarm.equals(coupon.getType())){
			couponType = context.getResources().getString(R.string.tiyan_coupon);
		} else if(Constant.dreamCouponTypeCash.equals(coupon.getType())){
			couponType = context.getResources().getString(R.string.daijin_coupon);
		} else if(Constant.CouponTypeIntegral.equals(coupon.getType())){
			couponType = context.getResources().getString(R.string.jifen_coupon);
		}	
		// Both stay 0 unless a known service type sets them; the fallback branch below passes the
		// 0 background through.
		int serType = 0, bgResoure = 0;
		/*********** 业务类型和按优惠券样式分类 ************/
		if(Constant.couponTypeDream.equals(coupon.getServiceType())){//梦境
			serType = R.string.explain_dream;
			bgResoure = R.drawable.jiemeng_coupon_bg;
			int serTypeColor = context.getResources().getColor(R.color.jiemeng);
			// Each non-common branch makes the type label visible again because a recycled row may
			// come from a common coupon, where it was hidden.
			hideType(holder, false);
			holder.serviceType.setText(context.getResources().getString(serType));
			setColor(holder,couponType,bgResoure,serTypeColor,context.getResources().getColor(R.color.main_text_color));
		} else if(Constant.couponTypeConsulting.equals(coupon.getServiceType())){//咨询
			serType = R.string.consulting;
			bgResoure = R.drawable.zixun_coupon_bg;
			int serTypeColor = context.getResources().getColor(R.color.zixun);
			hideType(holder, false);
			holder.serviceType.setText(context.getResources().getString(serType));
			setColor(holder,couponType,bgResoure,serTypeColor,context.getResources().getColor(R.color.main_text_color));
		} else if(Constant.couponTypeLive.equals(coupon.getServiceType())){//直播
			serType = R.string.live;
			bgResoure = R.drawable.zhibo_coupon_bg;
			int serTypeColor = context.getResources().getColor(R.color.zhibo);
			hideType(holder, false);
			holder.serviceType.setText(context.getResources().getString(serType));
			setColor(holder,couponType,bgResoure,serTypeColor,context.getResources().getColor(R.color.main_text_color));
		} else if(Constant.couponTypeTest.equals(coupon.getServiceType())){//测评
			serType = R.string.test;
			bgResoure = R.drawable.ceping_coupon_bg;
			int serTypeColor = context.getResources().getColor(R.color.ceping);
			hideType(holder, false);
			holder.serviceType.setText(context.getResources().getString(serType));
			setColor(holder,couponType,bgResoure,serTypeColor,context.getResources().getColor(R.color.main_text_color));
		} else if(Constant.couponTypeCommon.equals(coupon.getServiceType())){//通用
			serType = R.string.common;
			bgResoure = R.drawable.tongyong_coupon_bg;
			int serTypeColor = context.getResources().getColor(R.color.tongyong);
			String warmTypeStr = context.getResources().getString(R.string.nuanxin_coupon);
			hideType(holder, true);
			holder.serviceType.setText(context.getResources().getString(serType));
			String couponTypeStr = "";
			// Either branch yields the nuanxin_coupon string, so the hidden type view gets that
			// text whatever the coupon type is.
			if(Constant.dreamCouponTypeWarm.equals(coupon.getType())){
				couponTypeStr = context.getResources().getString(R.string.nuanxin_coupon);
			} else{
				couponTypeStr = warmTypeStr;
			}
			setColor(holder,couponTypeStr,bgResoure,serTypeColor,context.getResources().getColor(R.color.main_text_color));
		} else {//未知业务类型：不设背景和颜色
			// Color 0 is fully transparent in Android's ARGB ints and background resource 0
			// removes the code view's background, so the amount, service-type and type text and
			// the validity and state backgrounds become see-through.
			setColor(holder,couponType,bgResoure,0,context.getResources().getColor(R.color.main_text_color));
		}
		/*********** 优惠券码 ************/
		holder.code.setText(context.getResources().getString(R.string.coupon_code)+coupon.getCode());

		/*********** 有效期（只显示日期部分）************/	
		String validityEnd = coupon.getValidityEnd();		
		// Keeps only the first ten characters of a longer timestamp string, its date part; strings
		// of ten or fewer characters are shown whole.
		if(validityEnd.length() >= 10){
			validityEnd = validityEnd.substring(0, 10);
		}		
		holder.time.setText(context.getResources().getString(R.string.coupon_validity_end)+validityEnd);
		/*********** 描述 ************/
		holder.desc.setText(coupon.getDescr());
		/*********** 状态********** */
		if(Constant.couponStateValid.equals(coupon.getState())){//未使用
			holder.state.setText(context.getResources().getString(R.string.have_no_usered_coupon));
		} else if(Constant.couponStateUsed.equals(coupon.getState())){//已使用
			holder.state.setText(context.getResources().getString(R.string.have_usered_coupon));	
			// This runs after the service-type styling, so the used look replaces those colors and
			// that drawable; the type text argument is null here.
			setColor(holder,null,R.drawable.have_usered_coupon_bg,
					context.getResources().getColor(R.color.have_usered_coupon),context.getResources().getColor(R.color.have_usered_coupon));
		} else {//过期
			// Any state other than valid or used, including null, lands here and is shown as
			// expired, since equals on the constants is false for null.
			holder.state.setText(context.getResources().getString(R.string.overdue_coupon));	
			setColor(holder,null,R.drawable.overdue_coupon_bg,
					context.getResources().getColor(R.color.overdue_coupon),context.getResources().getColor(R.color.overdue_coupon));

		}			
		// Checked last so the in-use text wins over whichever state text was set above, while the
		// colors from the state block stay.
		if(couponId == coupon.getId()){//用户已选的优惠券
			holder.state.setText(context.getResources().getString(R.string.coupon_is_useing));		
		}		
		return view;
	}
	/**
	 * 设置颜色
	 */
	private void setColor(ViewHolder holder,String myTypeText,int bgResoure,int serTypeColor,int textColor){
		// Gives one color to the amount, amount sign, service-type and type text and to the
		// validity and state backgrounds, a second color to the code and description text, and the
		// given drawable to the code view; the whole row always gets coupon_bg.
		if(StringUtils.isNotNull(myTypeText))holder.type.setText(myTypeText);
		holder.itemLL.setBackgroundResource(R.drawable.coupon_bg);
		holder.amountCode.setTextColor(serTypeColor);
		holder.amount.setTextColor(serTypeColor);
		holder.serviceType.setTextColor(serTypeColor);
		holder.type.setTextColor(serTypeColor);
		holder.code.setBackgroundResource(bgResoure);
		holder.code.setTextColor(textColor);
		holder.time.setBackgroundColor(serTypeColor);
		holder.desc.setTextColor(textColor);
		holder.state.setBackgroundColor(serTypeColor);
	}
	/**
	 * 是否显示优惠券类型(通用时要隐藏)
	 */
	private void hideType(ViewHolder holder,boolean hide){
		if(hide){
			holder.type.setVisibility(View.GONE);
		} else {
			holder.type.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 通知listview更新
	 */
	public void notify(List<Coupon> myBeanList) {
		// Keeps the caller's list object rather than copying it, so the rows are later read from
		// that same list.
		this.list = myBeanList;
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row, attached as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout itemLL;
		TextView amountCode,amount,serviceType,type,code,time,desc,state;
	}
	
}
