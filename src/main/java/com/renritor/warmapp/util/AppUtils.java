/*
 * Collects the static helpers that the app's screens share. The login and nickname checks read
 * values that FileUtils keeps in WarmApplication.spf1, and they start LoginActivity or
 * NickNameActivity when a value is empty. The schedule helpers filter ServiceScheduler lists by
 * day and mark past entries. The text builders turn consultation, user and price data into display
 * strings. The view helpers attach badges, rounded backgrounds and input counters, and the
 * analytics helpers turn JSON properties into MobclickAgent events. The class holds no state of
 * its own. Each badge lives in its View's tag under R.id.view_badge_tag_key, which is how
 * addViewBadge and hideBadge reach the same BadgeView.
 */
package com.renritor.warmapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renritor.warmapp.Constant;
import com.renritor.warmapp.R;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.activity.HomeActivity;
import com.renritor.warmapp.activity.LoginActivity;
import com.renritor.warmapp.activity.MyHomeActivity;
import com.renritor.warmapp.activity.NickNameActivity;
import com.renritor.warmapp.common.WebImplement;
import com.renritor.warmapp.dialog.CustomProgressDialog;
import com.renritor.warmapp.entity.ConsultVoiceRecordItem;
import com.renritor.warmapp.entity.ServicePrice;
import com.renritor.warmapp.entity.ServiceScheduler;
import com.pelleria.lib.util.entity.consultant.ConsultingItem;
import com.pelleria.lib.util.entity.consultant.ConsultingService;
import com.pelleria.lib.util.entity.user.User;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

	/**
	 * Only builds the loading dialog with the app's progress style and animation resources; it is
	 * not shown here.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(
				context, R.style.CustomProgressDialog,
				R.anim.progress_anim);
		return customProgressDialog;
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public static CustomProgressDialog createDialog(Context context, String msg) {

		// Uses the same style and animation as the one-argument overload, and also passes msg to
		// the constructor.
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(
				context, R.style.CustomProgressDialog,
				R.anim.progress_anim, msg);

		return customProgressDialog;

	}

	/**
	 * Turns camelCase into snake_case by replacing each upper-case letter with an underscore and
	 * its lower-case form, e.g. "userName" becomes "user_name". A leading capital gives a leading
	 * underscore ("Id" becomes "_id"), and null gives an empty string.
	 */
	public static String exChange(String str) {
		StringBuffer sb = new StringBuffer();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (Character.isUpperCase(ch)) {
					ch = Character.toLowerCase(ch);
					sb.append("_" + ch);
				} else
					sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Inverse of exChange: each underscore is dropped and the letter after it is upper-cased. For
	 * "user_name", strx becomes "user" and str becomes "Name", giving "userName". The loop ends
	 * only when str holds no underscore.
	 */
	public static String exChange1(String str) {
		String strx = "";
		while (str.indexOf("_") != -1) {
			int a = str.indexOf("_");
			if (a != str.length()) {
				strx += str.substring(0, a);
				str = firstCharacterToUpper(str.substring(a + 1, str.length()));
			}
		}
		strx += str;
		return strx;
	}

	/**
	 * 首字母大写
	 * 
	 * @param str
	 * @return
	 */
	public static String firstCharacterToUpper(String str) {
		// Upper-cases only the first character. The input must be non-empty, since substring(0, 1)
		// on an empty string throws.
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {

		// Login is judged from the stored registName value alone: the result is true exactly when
		// StringUtils.isNotNull accepts it.
		String mUser = FileUtils.getMessage(WarmApplication.spf1,
				Constant.registName);
		if (!StringUtils.isNotNull(mUser)) {
			return false;
		} else
			return true;
	}

	/**
	 * 判断是否登录，如果否，则直接跳到登陆页面
	 * 
	 * @return
	 */
	public static boolean isLoginToLogin(Context context) {

		// When the user is not logged in, LoginActivity is started as a side effect, and the false
		// return tells the caller to stop its own action.
		if (!isLogin()) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		} else
			return true;
	}

	/**
	 * 直接跳到登陆页面
	 */
	public static void goToLogin(Context context) {

		context.startActivity(new Intent(context, LoginActivity.class));

	}

	/**
	 * 判断用户是否已经设置昵称
	 * 
	 * @return
	 */
	public static boolean isHaveAlias() {

		// Same check as isLogin, applied to the stored nickName value.
		String mAlias = FileUtils.getMessage(WarmApplication.spf1,
				Constant.nickName);
		if (!StringUtils.isNotNull(mAlias)) {
			return false;
		} else
			return true;
	}

	/**
	 * 设置昵称
	 * 
	 * @param context
	 */
	public static void goToSetAlias(Context context) {
		context.startActivity(new Intent(context, NickNameActivity.class));
	}

	/**
	 * 按照日期天获取资源
	 * 
	 * @param time
	 * @param schedulerList
	 * @return
	 */
	public static List<ServiceScheduler> getDateByDay(long time,
			List<ServiceScheduler> schedulerList) {

		// Keeps, in input order, the schedules whose year, month and day fields equal the calendar
		// date of time. DateUtils returns the date parts as strings, which are parsed to int here.
		List<ServiceScheduler> yearList = new ArrayList<ServiceScheduler>();

		try {
			int year = Integer.parseInt(DateUtils.getYear(new Date(time)));
			int month = Integer.parseInt(DateUtils.getMonth(new Date(time)));
			int day = Integer.parseInt(DateUtils.getDay(new Date(time)));

			for (ServiceScheduler schedule : schedulerList)
				if (year == schedule.getYear() && month == schedule.getMonth()
						&& day == schedule.getDay())
					yearList.add(schedule);
		} catch (Exception e) {
			// Any failure, such as a parse error or a null list, is only printed, so the method
			// returns whatever matched before it, possibly an empty list.
			e.printStackTrace();
		}
		return yearList;
	}

	/**
	 * 
	 * 改变当前的可预约时间状态
	 * 
	 * @param scheduleList
	 * @return
	 */
	public static List<ServiceScheduler> changeCurrentList(
			List<ServiceScheduler> scheduleList) {
		// Changes the entries in place and returns the same list. A start time equal to now also
		// counts as expired, and entries still in the future keep their existing flag, which is
		// not reset to 0.
		long now = new Date().getTime();

		for (ServiceScheduler schedule : scheduleList) {

			/* 当前时间晚于该预约时间，则说明该预约时间过期状态为1 */
			if (DateUtils.parseDate(schedule.getStartTime(),
					"yyyy-MM-dd HH:mm:ss").getTime() <= now) {
				schedule.setIsTimeOut(1);
				continue;
			}
		}
		return scheduleList;
	}

	/**
	 * 拼接咨询相关信息，作为系统自动发送的消息内容
	 * 
	 * @param consult
	 * @return
	 */
	public static String getConsultInfo(Context context,
			ConsultingService consult) {

		// Builds the auto-sent summary as numbered blocks separated by blank lines. i carries the
		// next number across all sections, so numbering stays consecutive whichever fields are
		// empty. A null consult yields an empty string.
		int i = 1;
		String str = "";
		if (consult != null) {
			i = 1;
			str = "";
			str += "以下是我此次咨询的 相关信息 ，此条消息为系统自动发送\r\n\r\n";

			if (consult.getItems() != null)
				for (ConsultingItem item : consult.getItems()) {
					// Only top-level items (subSeq 0) with mastSeq 1 to 4 and non-empty content
					// are listed, numbered in getItems() order rather than by mastSeq. Example: an
					// item with mastSeq 2 followed by one with mastSeq 1 becomes "1. <title of 2>"
					// then "2. <title of 1>".
					if (item.getMastSeq() == 1 && item.getSubSeq() == 0
							&& StringUtils.isNotNull(item.getContent())) {
						str += i + ". " + item.getTitle() + "\r\n";
						str += item.getContent() + "\r\n\r\n";
						i++;
					}
					if (item.getMastSeq() == 2 && item.getSubSeq() == 0
							&& StringUtils.isNotNull(item.getContent())) {
						str += i + ". " + item.getTitle() + "\r\n";
						str += item.getContent() + "\r\n\r\n";
						i++;
					}
					if (item.getMastSeq() == 3 && item.getSubSeq() == 0
							&& StringUtils.isNotNull(item.getContent())) {
						str += i + ". " + item.getTitle() + "\r\n";
						str += item.getContent() + "\r\n\r\n";
						i++;
					}
					if (item.getMastSeq() == 4 && item.getSubSeq() == 0
							&& StringUtils.isNotNull(item.getContent())) {
						str += i + ". " + item.getTitle() + "\r\n";
						str += item.getContent() + "\r\n\r\n";
						i++;
					}
				}

			// The free-text consult content follows the items, under the begin_consulting_title5
			// label.
			if (StringUtils.isNotNull(consult.getContent())) {
				str += i + ". "
						+ context.getResources().getString(
								R.string.begin_consulting_title5) + "\r\n";
				str += consult.getContent() + "\r\n\r\n";
				i++;
			}

			if (consult.getCharacter() != null) {

				if (StringUtils.isNotNull(consult.getCharacter().getSex())) {
					// Any sex value other than "M" is shown with the women label.
					String sex = "M".equals(consult.getCharacter().getSex()) ? context
							.getResources().getString(R.string.man)
							: context.getResources()
									.getString(R.string.women);

					str += i
							+ ". "
							+ context.getResources().getString(R.string.sex)
							+ ":";
					str += sex + "\r\n\r\n";
					i++;
				}

				if (StringUtils.isNotNull(consult.getCharacter().getAge())) {
					str += i
							+ ". "
							+ context.getResources().getString(
									R.string.begin_consulting_age) + ":";
					str += consult.getCharacter().getAge() + "\r\n\r\n";
					i++;
				}

				if (StringUtils
						.isNotNull(consult.getCharacter().getRelationship())) {
					// Relationship is the last block, so i is not advanced after it.
					str += i
							+ ". "
							+ context.getResources().getString(
									R.string.begin_consulting_marriage) + ":";
					str += consult.getCharacter().getRelationship() + "\r\n\r\n";
				}
			}

		}
		return str;
	}

	public static String getUserSexInfo(Context context, User user) {

		// Returns null for a null user. Otherwise it returns the sex label ("M" maps to man,
		// anything else to women), followed by the age and the user type, each only when non-empty
		// and separated by a space.
		String str = null;

		if (user != null) {
			String sex = "M".equals(user.getSex()) ? context.getResources()
					.getString(R.string.man) : context.getResources()
					.getString(R.string.women);
			str = sex;

			if (StringUtils.isNotNull(user.getAge()))
				str += " " + user.getAge();

			if (StringUtils.isNotNull(user.getUserType()))
				str += " " + user.getUserType();

		}

		return str;
	}

	/**
	 * 获取三十分钟售价
	 * 
	 * @param price
	 * @param base
	 * @return
	 */
	public static String getLowPrice(ServicePrice price, ServicePrice base) {
		// Returns the lower of the service price and 30 times the base price as a decimal string.
		// It returns null when either price object is missing or a value fails to parse.
		if (price == null || base == null)
			return null;

		try {

			// When isVoluntary is 1, the sale price is used instead of the list price.
			String priceStr = price.getIsVoluntary() == 1 ? price
					.getSalePrice() : price.getPrice();
			BigDecimal realPrice = new BigDecimal(priceStr);
			// Example: a base price of "2" gives mock 60. A real price of 50 gives 60 - 50 = 10,
			// signum 1, so "50" is returned; a real price of 80 gives signum -1, so "60" is
			// returned.
			BigDecimal mock = new BigDecimal(base.getPrice())
					.multiply(new BigDecimal(30));
			// 返回1说明mock大 -1说明realPrice大 0是相等
			if (mock.subtract(realPrice).signum() == -1)
				return mock.toString();
			else
				return realPrice.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public static void goToHomeActivity(Context context, String userName) {
		Intent intent;

		// A userName equal to the stored mUsername opens MyHomeActivity with no extras. Any other
		// name opens HomeActivity, with the name under the "userName" extra.
		if (FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername)
				.equals(userName)) {
			intent = new Intent(context, MyHomeActivity.class);
		} else {
			intent = new Intent(context, HomeActivity.class);
			intent.putExtra("userName", userName);
		}
		context.startActivity(intent);
	}

	public static void addVoiceList(List<String> addList,
			List<ConsultVoiceRecordItem> voiceList, ConsultingService consult) {

		// Wraps each path in addList as a record and appends it to voiceList. i is a 1-based
		// suffix for the display name, and every record takes the consult's end time as its
		// creation time.
		int i = 0;
		for (String str : addList) {
			i++;
			ConsultVoiceRecordItem item = new ConsultVoiceRecordItem();
			item.setPath(str);
			item.setCreateTime(consult.getEndTime());

			// The display name is set only when both customer and provider exist.
			if (consult.getCustomer() != null && consult.getProvider() != null)
				item.setName(consult.getCustomer().getAlias() + "与"
						+ consult.getProvider().getAlias() + "老师的咨询 音频" + i);

			item.setService(consult);
			voiceList.add(item);
		}
	}

	public static void limitTextCount(final EditText content,
			final TextView textCount, final int maxCount) {
		// Holds the trimmed text to maxCount characters and keeps textCount showing "current/max".
		content.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Leading and trailing spaces are not counted against the limit.
				temp = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (maxCount - temp.length() >= 0) {
					textCount.setText(temp.length() + "/" + maxCount);
				} else {
					// Over the limit, the character just before the cursor is removed and the
					// cursor moves back one place. For example, typing an 11th character with
					// maxCount 10 deletes it and shows "10/10". The setText call fires this
					// watcher again with the shortened text.
					selectionStart = content.getSelectionStart();
					selectionEnd = content.getSelectionEnd();
					editable.delete(selectionStart - 1, selectionEnd);
					content.setText(editable);
					content.setSelection(selectionStart - 1);
					textCount.setText(maxCount + "/" + maxCount);
				}
			}

		});
	}

	/**
	 * 释放定时器资源
	 * 
	 * @param tt
	 */
	public static void releaseTask(TimerTask tt) {
		// Null-safe; once cancelled, the TimerTask will not run again.
		if (tt != null) {
			tt.cancel();
		}
	}

	public static Map<String, Object> getCommendMap(String content,
			String userName, String type) {
		// Builds the comment payload with the keys content, creator and type.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("creator", userName);
		map.put("type", type);

		return map;
	}

	public static Map<String, Object> getDanmuMap(String content,
			String userName, String photo, String type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("creator", userName);
		// The photo path is prefixed with WebImplement.BASE_URL so the map carries a full address.
		map.put("photo", WebImplement.BASE_URL + photo);
		map.put("type", type);
		return map;
	}

	public static List<User> liveUserPhotoListSet(boolean isPeople,
			List<User> photoList, Map<String, Object> map) {
		// Returns a new list but also changes photoList itself: a join may drop its 30th entry,
		// and a leave removes the matching user.
		List<User> userList = new ArrayList<User>();

		// The joining or leaving user is read from the "username" and "photo" entries of map.
		User user = new User();
		user.setUsername((String) map.get("username"));
		user.setPhoto((String) map.get("photo"));
		if (isPeople) {

			boolean isHave = false;

			// Caps the list at 30. A full list loses its last entry before the new user is put
			// first, so a join to 30 entries gives 30 again. The drop happens even when the user
			// is already listed, which leaves 29.
			if (photoList.size() == 30) {
				photoList.remove(29);
			}

			for (User userIn : photoList)
				if (userIn.getUsername().equals(user.getUsername()))
					isHave = true;

			// A new user goes to the front. An already listed user keeps its place and is not
			// duplicated.
			if (!isHave)
				userList.add(user);

			userList.addAll(photoList);

		} else {

			// When several entries share the username, user2 ends as the last of them, and only
			// that one is removed.
			User user2 = null;
			for (User userIn : photoList)
				if (userIn.getUsername().equals(user.getUsername()))
					user2 = userIn;

			photoList.remove(user2);

			userList.addAll(photoList);
		}

		return userList;
	}

	public static void addViewBadge(Context context, View view, String str) {
		// Shows the badge with no extra margin.
		AppUtils.addBadge(context, view, str, 0, 0);
	}

	public static void addViewBadge(Context context, View view, String str,
			int dx, int dy) {
		AppUtils.addBadge(context, view, str, dx, dy);
	}

	private static void addBadge(Context context, View view, String str,
			int dx, int dy) {
		// A null count shows as "0"; an empty string gets a smaller text size below.
		if (str == null)
			str = "0";

		if (view == null)
			return;

		// 获取tag数据
		BadgeView badgeView = null;
		// The badge is cached in the view's tag, so later calls update the same BadgeView instead
		// of stacking new ones. A tag of another type is printed, treated as no badge and
		// overwritten below.
		try {
			badgeView = (BadgeView) view.getTag(R.id.view_badge_tag_key);
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}

		// 如果没有设置tag，就说明还未添加badge
		if (badgeView == null) {
			// Style and the dx/dy margin are applied only when the badge is created; later calls
			// change only its text and show it again.
			BadgeView newBadgeView = new BadgeView(context, view);
			newBadgeView.setText(str);
			newBadgeView.setTextSize(str.equals("") ? 7.5f : 9.0f);
			newBadgeView.setTextColor(Color.WHITE);
			newBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			newBadgeView.setBadgeBackgroundColor(Color.parseColor("#ff0000")); // 角标背景色
			newBadgeView.setAlpha(1.0f);
			newBadgeView.setBadgeMargin(dx, dy);
			newBadgeView.show();
			view.setTag(R.id.view_badge_tag_key, newBadgeView);
		} else {
			badgeView.setText(str);
			badgeView.show();
		}
	}

	/**
	 * 生成圆角背景
	 * 
	 * @param radius
	 * @param fillColor
	 * @param strokeColor
	 */
	public static void setViewBackgroundRadiiAndColor(Context context,
			View view, float radius, String fillColor, String strokeColor) {
		// radius is given in dp and converted to pixels. The eight values are the x and y radii of
		// the four corners, all equal.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		radius = dp2px(context, radius);
		drawable.setCornerRadii(new float[] { radius, radius, radius, radius,
				radius, radius, radius, radius });
		if (StringUtils.isNotNull(fillColor)) {
			// A color may be given with or without '#'; one without it gets '#' prefixed, and
			// Color.parseColor throws IllegalArgumentException for an unknown color.
			fillColor = fillColor.contains("#") ? fillColor : "#" + fillColor;
			drawable.setColor(Color.parseColor(fillColor));
		}

		if (StringUtils.isNotNull(strokeColor)) {
			strokeColor = strokeColor.contains("#") ? strokeColor : "#"
					+ strokeColor;
			// The stroke width is 2 raw pixels, not converted from dp.
			drawable.setStroke(2, Color.parseColor(strokeColor));
		}

		view.setBackgroundDrawable(drawable);
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest for positive values. For example,
		// density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1, so 21 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// Uses scaledDensity, which includes the user's font scale, with the same rounding as
		// dp2px.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Inverse of sp2px, with the same round-to-nearest step.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 隐藏未读View的Badge
	 */
	public static void hideBadge(Context context, View view) {
		if (view == null)
			return;

		// Only hides the badge; it stays in the tag, so a later addViewBadge shows it again.
		BadgeView badgeView = (BadgeView) view.getTag(R.id.view_badge_tag_key);
		if (badgeView != null) {
			badgeView.hide();
		}
	}

	public static void showToastOnUiThread(final Context context,
			final String msg) {
		((Activity) context).runOnUiThread(new Runnable() {

			// context must be an Activity. The toast runs on its UI thread and is skipped if the
			// activity is finishing by then.
			@Override
			public void run() {
				if (((Activity) context).isFinishing())
					return;

				StringUtils.makeText(context, msg);
			}
		});

	}

	public static void setZhuGeUserInfo(String username, String nickName,
			String photo, String sex, String phone) {
		try {
			// Collects only the non-empty fields into a JSON object. Sex "M" maps to 男 and any
			// other value to 女, and the phone goes under the "email" key. Any JSON error is only
			// printed.
			JSONObject obj = new JSONObject();
			if (StringUtils.isNotNull(nickName))
				obj.put("name", nickName);
			if (StringUtils.isNotNull(photo))
				obj.put("avatar", photo);
			if (StringUtils.isNotNull(sex))
				obj.put("gender", "M".equals(sex) ? "男" : "女");
			if (StringUtils.isNotNull(phone))
				obj.put("email", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将埋点属性转为友盟事件参数并上报
	 * 
	 * @param eventName
	 * @param properties
	 */
	public static void zhugeCount(String eventName, JSONObject properties) {

		// Copies every property into a string map for MobclickAgent. A JSONException is logged and
		// rethrown as a RuntimeException, so no event is sent.
		Map<String, String> map = new HashMap<String, String>();
		Iterator<?> it = properties.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				String value = properties.getString(key);
				map.put(key, value);
			} catch (JSONException e) {
				WLOG.re("诸葛埋点转友盟埋点出错!");
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		// Reported with the application context, not an activity.
		MobclickAgent.onEvent(WarmApplication.applicationContext, eventName,
				map);

	}

}
