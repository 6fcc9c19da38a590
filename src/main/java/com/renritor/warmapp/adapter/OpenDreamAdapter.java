/*
 * Feeds a ListView with DreamService entries in one of two modes fixed at construction: interest
 * entries only, or only entries without an interest. setList filters the incoming list into a
 * private copy, and notify goes through it as well. getItemViewType sorts each entry into one of
 * three row kinds, and getView hands each kind to its own builder. Each builder inflates its
 * layout once, then reuses recycled rows through a holder stored as the view's tag. Dream rows are
 * styled by setColor, which reads the mood text that getMoodItem finds among the entry's items.
 */
package com.renritor.warmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.Interest;
import com.renritor.warmapp.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OpenDreamAdapter extends BaseAdapter {

	/**
	 * Filtered copy built by setList; the position argument in every method indexes into this
	 * list, not into the list the caller passed.
	 */
	private List<DreamService> list;
	private Context context;
	/**
	 * Chooses the filter in setList: true keeps entries whose interest is null, false keeps only
	 * entries that have one. The constructor sets it before calling setList, because setList reads
	 * it.
	 */
	private boolean isDreamList;
	
	public OpenDreamAdapter(Context context, List<DreamService> list, boolean isDreamList) {
		this.context = context;
		this.isDreamList = isDreamList;
		setList(list);
	}

	/**
	 * Builds a new list instead of filtering in place, so the caller's list is left as it was. In
	 * dream mode an entry is kept whenever its interest is null, whatever its createTime holds. In
	 * the other mode only entries with an interest are kept. A null argument fails with a
	 * NullPointerException in the for-each loop.
	 */
	public void setList(List<DreamService> list) {
		List<DreamService> tmpList = new ArrayList<DreamService>();
		if (isDreamList) {
			for (DreamService dream : list) {
				if (dream.getInterest() == null) {
					if (StringUtils.isNotNull(dream.getCreateTime())) {
						tmpList.add(dream);
					} else {
						tmpList.add(dream);
					}
				}
			}
		} else {
			for (DreamService dream : list) {
				if (dream.getInterest() != null) {
					tmpList.add(dream);
				}
			}
		}

		this.list = tmpList;
		// Makes the attached list query getCount and getView again against the new copy.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the filtered copy, so it can be smaller than the list handed to setList.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Matches the three values getItemViewType can return (0, 1 and 2), so the ListView keeps a
	 * separate pool of recycled rows for each row kind.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Interest entries are type 0. The rest split on createTime: type 1 when
		// StringUtils.isNotNull accepts it, type 2 otherwise. Example: an entry with no interest
		// and an accepted createTime gets type 1 and is drawn by getDreamView. After setList's
		// filter, dream mode holds only types 1 and 2, and the other mode only type 0.
		DreamService dream = list.get(position);
		if (dream.getInterest() != null) {
			WLOG.d("0");
			return 0;
		} else {
			if (StringUtils.isNotNull(dream.getCreateTime())) {
				WLOG.d("1");
				return 1;
			} else {
				WLOG.d("2");
				return 2;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView hands in a convertView from the pool of the same view type, which is why
		// each builder's cast of getTag matches its own holder class.
		int type = getItemViewType(position);
		View view = convertView;
		DreamService dream = list.get(position);

		switch (type) {
		case 0:
			view = getInterestView(convertView, dream);
			break;
		case 1:
			view = getDreamView(convertView, dream);
			break;
		case 2:
			view = getDreamTitleVIew(convertView, dream);
			break;
		default:
			break;
		}
		
		return view;
	}

	/**
	 * Caches the child views of interest_item so a recycled row needs no findViewById calls.
	 */
	class InterestViewHolder {
		// 图像
		ImageView iImage;
		// 名称
		TextView iName;
		// 动态信息
		TextView iNews;
		// 介绍
		TextView iDesc;
		ImageView iRightImage;
	}

	/**
	 * Reached only for type 0, so dream.getInterest() is non-null here. A new row is inflated and
	 * its holder stored as the tag, and a recycled row gets its holder back from the tag. Name,
	 * news, description and image are then set again on every bind, so a recycled row shows this
	 * entry's values.
	 */
	private View getInterestView(View convertView, DreamService dream) {
		View view = null;
		InterestViewHolder holder = null;

		if (null == convertView) {
			holder = new InterestViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.interest_item, null);
			holder.iImage = (ImageView) view.findViewById(R.id.image);
			holder.iName = (TextView) view.findViewById(R.id.name);
			holder.iNews = (TextView) view.findViewById(R.id.news);
			holder.iDesc = (TextView) view.findViewById(R.id.desc);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (InterestViewHolder) view.getTag();
		}
		
		Interest interest = dream.getInterest();
		// The image address is BASE_URL with the interest's image path appended, and ImageLoader
		// loads it into the row's ImageView.
		ImageLoader.getInstance().displayImage(
				WebImplement.BASE_URL + interest.getImage(), holder.iImage);
		holder.iName.setText(interest.getName());
		holder.iNews.setText(interest.getNews());
		holder.iDesc.setText(interest.getDescr());

		return view;
	}

	/**
	 * Holds the dream row's views; setColor restyles the title, the frame, the play icon and the
	 * three label TextViews for each mood.
	 */
	class DreamViewHolder {
		// 梦 ：标题
		TextView title;
		// 梦 ：内容
		TextView content;

		// 左侧文字
		TextView leftTextTV;
		// 中间文字
		TextView centerTextTV;
		// 右侧文字
		TextView rightTextTV;

		// 播放图标
		ImageView playImage;

		FrameLayout contentFL;
	}

	/**
	 * Used for type 1 entries. Inflation and recycling follow the same tag-holder pattern as
	 * getInterestView.
	 */
	private View getDreamView(View convertView, DreamService dream) {
		View view = null;
		DreamViewHolder holder = null;

		if (null == convertView) {
			holder = new DreamViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.open_dream_item, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.leftTextTV = (TextView) view.findViewById(R.id.left_text_tv);
			holder.centerTextTV = (TextView) view.findViewById(R.id.center_text_tv);
			holder.rightTextTV = (TextView) view.findViewById(R.id.right_text_tv);
			holder.playImage = (ImageView) view.findViewById(R.id.play_img);
			holder.contentFL = (FrameLayout) view.findViewById(R.id.content_fl);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (DreamViewHolder) view.getTag();
		}
		
		holder.title.setText(dream.getTitle());
		
		// 根据type设置是文本还是声音
		if ("voice".equals(dream.getType())) {
			holder.content.setVisibility(View.GONE);
			holder.playImage.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.playImage.setVisibility(View.GONE);
			holder.content.setText(dream.getContent());
		}
		
		// 设置梦的背景颜色
		setColor(dream, holder);

		return view;
	}
	
	
	/**
	 * 设置梦的背景颜色
	 * @param dream
	 * @param holder
	 */
	private void setColor(DreamService dream, DreamViewHolder holder) {
		// moodString stays null when the entry has no matching mood item, and equals on a resource
		// string returns false for null, so such entries fall through to the final else branch.
		DreamItem mood = getMoodItem(dream);
		String moodString = null;
		if (mood != null) {
			moodString = mood.getContent();
		}

		// 根据不同的内容设置背景颜色和内容
		if (context.getResources().getString(R.string.pingdan).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.pingdanTitle));
			holder.contentFL.setBackgroundResource(R.drawable.pingdan_dream_bg);
			holder.playImage.setImageResource(R.drawable.pingdan_bofang);
			// Each mood branch hides the centre label, because a recycled row may come from the
			// unmatched case below, where that label is shown.
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("平");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.pingdanContent));
			holder.rightTextTV.setText("淡");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.pingdanContent));
		} else if (context.getResources().getString(R.string.xiyue).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.xiyueTitle));
			holder.contentFL.setBackgroundResource(R.drawable.xiyue_dream_bg);
			holder.playImage.setImageResource(R.drawable.xiyue_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("喜");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.xiyueContent));
			holder.rightTextTV.setText("悦");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.xiyueContent));
		} else if (context.getResources().getString(R.string.kuaile).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.kuaileTitle));
			holder.contentFL.setBackgroundResource(R.drawable.kuaile_dream_bg);
			holder.playImage.setImageResource(R.drawable.kuaile_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("快");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.kuaileContent));
			holder.rightTextTV.setText("乐");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.kuaileContent));
		} else if (context.getResources().getString(R.string.xingfen).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.xingfenTitle));
			holder.contentFL.setBackgroundResource(R.drawable.xingfen_dream_bg);
			holder.playImage.setImageResource(R.drawable.xingfen_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("兴");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.xingfenContent));
			holder.rightTextTV.setText("奋");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.xingfenContent));
		} else if (context.getResources().getString(R.string.beishang).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.beishangTitle));
			holder.contentFL.setBackgroundResource(R.drawable.beishang_dream_bg);
			holder.playImage.setImageResource(R.drawable.beisheng_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("悲");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.beishangContent));
			holder.rightTextTV.setText("伤");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.beishangContent));
		} else if (context.getResources().getString(R.string.huainian).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.huainianTitle));
			holder.contentFL.setBackgroundResource(R.drawable.huainian_dream_bg);
			holder.playImage.setImageResource(R.drawable.huainian_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("怀");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.huainianContent));
			holder.rightTextTV.setText("念");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.huainianContent));
		} else if (context.getResources().getString(R.string.jike).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.jikeTitle));
			holder.contentFL.setBackgroundResource(R.drawable.jike_dream_bg);
			holder.playImage.setImageResource(R.drawable.jike_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("饥");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.jikeContent));
			holder.rightTextTV.setText("渴");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.jikeContent));
		} else if (context.getResources().getString(R.string.kewang).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.kewangTitle));
			holder.contentFL.setBackgroundResource(R.drawable.kewang_dream_bg);
			holder.playImage.setImageResource(R.drawable.kewang_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("渴");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.kewangContent));
			holder.rightTextTV.setText("望");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.kewangContent));
		} else if (context.getResources().getString(R.string.diluo).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.diluoTitle));
			holder.contentFL.setBackgroundResource(R.drawable.diluo_drema_bg);
			holder.playImage.setImageResource(R.drawable.diluo_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("低");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.diluoContent));
			holder.rightTextTV.setText("落");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.diluoContent));
		} else if (context.getResources().getString(R.string.fennu).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.fennuTitle));
			holder.contentFL.setBackgroundResource(R.drawable.fennu_dream_bg);
			holder.playImage.setImageResource(R.drawable.fennu_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("愤");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.fennuContent));
			holder.rightTextTV.setText("怒");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.fennuContent));
		} else if (context.getResources().getString(R.string.shengqi).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.shengqiTitle));
			holder.contentFL.setBackgroundResource(R.drawable.shengqi_dream_bg);
			holder.playImage.setImageResource(R.drawable.shengqi_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("生");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.shengqiContent));
			holder.rightTextTV.setText("气");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.shengqiContent));
		} else if (context.getResources().getString(R.string.jingqi).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.jingqiTitle));
			holder.contentFL.setBackgroundResource(R.drawable.jingqi_dream_bg);
			holder.playImage.setImageResource(R.drawable.jingqi_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("惊");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.jingqiContent));
			holder.rightTextTV.setText("奇");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.jingqiContent));
		} else if (context.getResources().getString(R.string.kongju).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.kongjuTitle));
			holder.contentFL.setBackgroundResource(R.drawable.kongju_dream_bg);
			holder.playImage.setImageResource(R.drawable.kongju_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("恐");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.kongjuContent));
			holder.rightTextTV.setText("惧");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.kongjuContent));
		} else if (context.getResources().getString(R.string.yiyu).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.yiyuTitle));
			holder.contentFL.setBackgroundResource(R.drawable.yiyu_dream_bg);
			holder.playImage.setImageResource(R.drawable.yiyu_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("抑");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.yiyuContent));
			holder.rightTextTV.setText("郁");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.yiyuContent));
		} else if (context.getResources().getString(R.string.jiaolv).equals(moodString)) {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.jiaolvTitle));
			holder.contentFL.setBackgroundResource(R.drawable.jiaolv_dream_bg);
			holder.playImage.setImageResource(R.drawable.jiaolv_bofang);
			holder.centerTextTV.setVisibility(View.GONE);
			
			holder.leftTextTV.setText("焦");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.jiaolvContent));
			holder.rightTextTV.setText("虑");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.jiaolvContent));
		} else {
			holder.title.setBackgroundColor(context.getResources().getColor(R.color.main_color));
			holder.contentFL.setBackgroundResource(R.drawable.open_dream_no_mood_bg);
			holder.centerTextTV.setVisibility(View.VISIBLE);
			holder.playImage.setImageResource(R.drawable.weitianxie_bofang);
			
			holder.leftTextTV.setText("未");
			holder.leftTextTV.setTextColor(context.getResources().getColor(R.color.index_foot_bg));
			holder.centerTextTV.setText("填");
			holder.centerTextTV.setTextColor(context.getResources().getColor(R.color.index_foot_bg));
			holder.rightTextTV.setText("写");
			holder.rightTextTV.setTextColor(context.getResources().getColor(R.color.index_foot_bg));
		}
		
	}

	/**
	 * Holder for the single-text row used by type 2 entries.
	 */
	class TextViewHolder {
		TextView text;
	}

	/**
	 * Shows the entry's content, not its title, in open_dream_text_item, with the same tag-holder
	 * recycling as the other builders.
	 */
	private View getDreamTitleVIew(View convertView, DreamService dream) {
		View view = null;
		TextViewHolder holder = null;

		if (null == convertView) {
			holder = new TextViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.open_dream_text_item, null);
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TextViewHolder) view.getTag();
		}
		
		holder.text.setText(dream.getContent());

		return view;
	}
	
	
	/**
	 * 获取心情
	 * @param dream
	 */
	private DreamItem getMoodItem(DreamService dream) {
		// Scans every item without stopping at a match, so when several items have getMastSeq() of
		// 2 and getSubSeq() of 1, the last one wins. A null item list or no match returns null.
		List<DreamItem> items = dream.getItems();
		DreamItem mood = null;
		if (items != null) {
			// 心情标题
			for (DreamItem item : dream.getItems()) {
				if (item.getMastSeq() ==2 && item.getSubSeq() == 1) {
					mood = item;
				}
			}
		}
		return mood;
	}

	/**
	 * Same as setList: the filter for this adapter's mode is applied again before the list is
	 * refreshed.
	 */
	public void notify(List<DreamService> list) {
		setList(list);
	}

}
