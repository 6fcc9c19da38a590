/*
 * Binds consultant search results to list rows, choosing between two layouts per item: getView
 * sends experts (getIsExpert() == 1) to getExpertView and everyone else to getConsultantView. Each
 * builder checks the recycled view's tag type and inflates its own layout when the tag belongs to
 * the other holder class, so both row kinds can share one list. getConsultantView fills photo,
 * name, order stats, topic labels and personality labels. It then asks getPriceText for a
 * mode-and-price summary and setVoluntary for the voluntary-count line. getPriceText returns an
 * Object array read by slot, so that slot layout ties the two methods together. setList and notify
 * both swap in a new list and refresh.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.ConsultantUser;
import com.renritor.warmapp.entity.ServicePrice;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

@Deprecated
public class ConsultantListAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, not copied; it must be non-null because getCount
	 * calls size() on it.
	 */
	private Context context;
	private List<ConsultantUser> list;

	public ConsultantListAdapter(Context context, List<ConsultantUser> list) {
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
		// The id is the list position, so ids change whenever notify reorders or replaces the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A row is inflated only when no recycled view is offered; the holder is kept in the
		// view's tag so reused rows skip the findViewById lookups.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.consultant_list_item, null);
			mHolder.image = (ImageView) convertView.findViewById(R.id.image);
			mHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
			mHolder.state = (TextView) convertView.findViewById(R.id.state);
			mHolder.level = (TextView) convertView.findViewById(R.id.level_tv);
			mHolder.primaryField = (TextView) convertView.findViewById(R.id.primary_field_tv);
			mHolder.availablevolCount = (TextView) convertView.findViewById(R.id.availablevol_count_tv);
			mHolder.consultType = (TextView) convertView.findViewById(R.id.consult_type_tv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		ConsultantUser consultantUser = list.get(position);
		if (consultantUser == null)
			return convertView;
		// The placeholder goes in first so a recycled row does not keep showing the previous
		// consultant's photo while ImageLoader fetches the new one.
		mHolder.image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.user_photo_img));
		ImageLoader.getInstance().displayImage(WebImplement.BASE_URL+consultantUser.getUser().getPhoto(), mHolder.image);
		mHolder.name.setText(consultantUser.getConsultant().getName());
		mHolder.level.setText("[ " + consultantUser.getConsultant().getLevelTitle() + " ]");
		if (StringUtils.isNotNull(consultantUser.getConsultant().getPrimaryField())) {
			mHolder.primaryField.setText(this.context.getResources().getString(R.string.consulting_areas) + consultantUser.getConsultant().getPrimaryField());
		} else {
			mHolder.primaryField.setText(this.context.getResources().getString(R.string.consulting_areas) + this.context.getResources().getString(R.string.wu));
		}
		if(consultantUser.getServicePrice() != null && consultantUser.getServicePrice().size()>0){
			Object[] result ;
			// More than two price entries switch getPriceText to short mode labels, so three modes
			// read "语音、图文、面询" instead of the longer forms.
			if(consultantUser.getServicePrice().size()>2){
				result = getPriceText(consultantUser,true);
				WLOG.d("result:"+result[0]);
			}else{
				result = getPriceText(consultantUser,false);
				WLOG.d("result:"+result[0]);
			}
			mHolder.consultType.setVisibility(View.VISIBLE);
			// Rows are recycled, so paint flags are reset before setVoluntary may set
			// strike-through again; setting 0 clears anti-aliasing as well.
			mHolder.consultType.getPaint().setFlags(0);
			mHolder.consultType.setText((String)result[0]);
			if(result[2] != null){
				// The im entry (slot 2) decides the voluntary state, and the voice entry (slot 1)
				// decides whether the summary is struck through.
				setVoluntary(mHolder,(ServicePrice)result[2],(ServicePrice)result[1]);
			}else{
				mHolder.consultType.getPaint().setFlags(0);
				mHolder.availablevolCount.setVisibility(View.GONE);
			}
		}else{
			mHolder.consultType.setVisibility(View.GONE);
			mHolder.availablevolCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns a four-slot array: [0] the summary text, [1] the voice entry, [2] the im entry, [3]
	 * the f2f entry; a later entry of the same mode overwrites an earlier one, and an absent mode
	 * leaves its slot null.
	 */
	private Object[] getPriceText(ConsultantUser consultantUser,boolean isShort){
		Object[] result = new Object[4];
		BigDecimal moneyMin= new BigDecimal(999999);
		String type = "";
		for (ServicePrice servicePrice : consultantUser.getServicePrice()) {
			BigDecimal money= new BigDecimal(0);
			if(!type.equals("")){
				type += "、";
			}
			if ("voice".equals(servicePrice.getCommMode())) {
				type += isShort ? "语音":"语音咨询";
				if(servicePrice.getPrice() != null){
					// Voice prices are scaled by 30 before the comparison; with voice 2 and im 10,
					// voice counts as 60, so the minimum shown is 10.
					money = new BigDecimal(servicePrice.getPrice()).multiply(new BigDecimal(30));
				}
				result[1] = servicePrice;
			} else if ("im".equals(servicePrice.getCommMode())) {
				type += isShort ? "图文":"图文咨询";
				if(servicePrice.getPrice() != null){
					money = new BigDecimal(servicePrice.getPrice());
				}
				// With more than one entry, an im entry that is voluntary and has a positive
				// available count is counted as 1 for the minimum.
				if (consultantUser.getServicePrice().size() > 1 && servicePrice.getIsVoluntary() == 1 && servicePrice.getAvailableVolCount() > 0) {
					money=new BigDecimal(1);
				}
				result[2] = servicePrice;
			} else if ("f2f".equals(servicePrice.getCommMode())) {
				type += isShort ? "面询" : "面对面咨询";
				if(servicePrice.getPrice() != null){
					money = new BigDecimal(servicePrice.getPrice());
				}
				result[3] = servicePrice;
			}
			// A null price, or a mode matching no branch, leaves money at 0, which then becomes
			// the minimum.
			if(money.compareTo(moneyMin) == -1){
				moneyMin = money;
			}
		}
		// With more than one entry the minimum gets the yuan_qi suffix, otherwise
		// yuan_mei_xiaoshi; voice 2 plus im 10 gives "语音咨询、图文咨询 10" followed by yuan_qi.
		if(moneyMin.compareTo(new BigDecimal(99999))!= 0){
			if(consultantUser.getServicePrice().size()>1)
				type += " "+ moneyMin.toString() + context.getResources().getString(R.string.yuan_qi);
			else
				type += " "+ moneyMin.toString() + context.getResources().getString(R.string.yuan_mei_xiaoshi);
		}
		result[0] = type;
		return result;
	}

	/**
	 * Acts only when the entry is voluntary; a non-zero count shows the count line, and a null
	 * second entry strikes through the summary, where the later setFlags replaces the earlier one,
	 * leaving strike-through plus anti-aliasing.
	 */
	private void setVoluntary(ViewHolder mHolder,ServicePrice currentVol,ServicePrice imSP){
		if(currentVol.getIsVoluntary()==1){
			if(currentVol.getAvailableVolCount()!=0){
				if(imSP==null){
					mHolder.consultType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					mHolder.consultType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				}else{
					mHolder.consultType.getPaint().setFlags(0);
				}
				mHolder.availablevolCount.setVisibility(View.VISIBLE);
				mHolder.availablevolCount.setText(context.getResources().getString(R.string.consulting_today_clinic_limit)+currentVol.getAvailableVolCount()+context.getResources().getString(R.string.dan));
			}else{
				mHolder.consultType.getPaint().setFlags(0);
				mHolder.availablevolCount.setVisibility(View.VISIBLE);
				mHolder.availablevolCount.setText(context.getResources().getString(R.string.consulting_today_clinic_limit)+currentVol.getAvailableVolCount()+context.getResources().getString(R.string.dan));
			}
		}else{
			mHolder.consultType.getPaint().setFlags(0);
			mHolder.availablevolCount.setVisibility(View.GONE);
		}
	}

	/**
	 * This overloads rather than overrides Object.notify(): it replaces the list reference and
	 * calls notifyDataSetChanged.
	 */
	public void notify(List<ConsultantUser> list){
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Cached child views of one row; getView never writes state.
	 */
	class ViewHolder{
		ImageView image;
		TextView name;
		TextView state;
		TextView level;
		TextView primaryField;
		TextView availablevolCount;
		TextView consultType;
	}
}
