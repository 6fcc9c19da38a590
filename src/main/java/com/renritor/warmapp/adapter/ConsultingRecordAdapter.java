/*
 * Binds a list of consulting records to list rows, reusing each inflated row through a ViewHolder
 * kept in the view's tag. getView works out two durations from the record's service times, fills
 * the date and consultant name, and sets a type stamp. It then passes the row to one of six state
 * methods, chosen by comparing the service state with Constant values. Each state method sets the
 * content text, status badge, description, amount block and operation buttons. Four of them wire a
 * delete button that opens a DeleteConsultingRecordDialog on the shared list; on dismiss it
 * redraws and, when the list is empty, sends a broadcast.
 */
package com.renritor.warmapp.adapter;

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
import com.renritor.warmapp.dialog.DeleteConsultingRecordDialog;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.StringUtils;
import com.pelleria.lib.util.entity.consultant.ConsultingRecord;

import java.util.Date;
import java.util.List;

/**
 * 心理咨询记录列表
 */
@Deprecated
public class ConsultingRecordAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read strings, colors and drawables, start EvaluateActivity and send
	 * broadcasts; the click listeners capture it, so it must stay usable for as long as rows can
	 * be tapped.
	 */
	private Context context;

	/**
	 * Backing list shared with the caller and handed to every DeleteConsultingRecordDialog;
	 * getCount, getItem and getView read it live, so changes show only after notifyDataSetChanged
	 * or notify. It must be non-null before the adapter is attached, since getCount calls size()
	 * on it.
	 */
	private List<ConsultingRecord> list;

	public ConsultingRecordAdapter(Context context, List<ConsultingRecord> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Follows the list's current size, so a removal made through the delete dialog shrinks the
		// list view at the next data-set notification.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a record's id shifts down by one whenever an earlier
		// record is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the holder is the same object the state methods write to for this bind.
		final ViewHolder holder;
		// New row slot: inflate once, look up every child once and park the holder in the tag;
		// recycled views skip all findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.consulting_record_item, null);
			holder.typeImage = (ImageView) convertView
					.findViewById(R.id.type_img);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.consultantName = (TextView) convertView
					.findViewById(R.id.consultant_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.stateImage = (TextView) convertView
					.findViewById(R.id.state_img);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.line = convertView.findViewById(R.id.line);
			holder.amountLL = (LinearLayout) convertView
					.findViewById(R.id.amount_ll);
			holder.totleAmount = (TextView) convertView
					.findViewById(R.id.totle_amount);
			holder.couponAmount = (TextView) convertView
					.findViewById(R.id.coupon_amount);
			holder.payAmount = (TextView) convertView
					.findViewById(R.id.pay_amount);
			holder.operateLL = (LinearLayout) convertView
					.findViewById(R.id.operate_ll);
			holder.deleteButton = (TextView) convertView
					.findViewById(R.id.delete_button);
			holder.evaluateButton = (TextView) convertView
					.findViewById(R.id.evaluate_button);
			holder.noEvaluateButtonPoint = (TextView) convertView
					.findViewById(R.id.no_evaluate_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled views keep the last row's settings, so the state label is hidden and its color
		// reset on every bind before any record-specific work.
		holder.state.setVisibility(View.GONE);
		final ConsultingRecord cr = list.get(position);
		holder.state.setTextColor(context.getResources().getColor(
				R.color.consulting_record_title));
		// With no service on the record, only the two resets above apply; every other child keeps
		// what the recycled row or the layout left there.
		if (cr.getService() != null) {
			String expectStartTime = cr.getService().getExpectedStartTime();
			String expectEnd_time = cr.getService().getExpectedEndTime();
			String start_time = cr.getService().getStartTime();
			String end_time = cr.getService().getEndTime();
			// Both durations default to empty so the state methods fall back to shorter content
			// text when times are missing.
			String expectTime = "";
			String voiceTime = "";
			// Both expected times are parsed with the same pattern and end minus start, in
			// milliseconds, goes to DateUtils.parseHour; for example 14:00:00 to 14:45:00 on one
			// day gives 2,700,000 ms.
			if (StringUtils.isNotNull(expectStartTime)
					&& StringUtils.isNotNull(expectEnd_time)) {
				Date sDate = DateUtils.parseDate(expectStartTime,
						"yyyy-MM-dd HH:mm:ss");
				Date eDate = DateUtils.parseDate(expectEnd_time,
						"yyyy-MM-dd HH:mm:ss");
				expectTime = DateUtils.parseHour(eDate.getTime()
						- sDate.getTime());
			}
			// The actual duration is derived the same way from the start and end times; only the
			// provided and commented states display it.
			if (StringUtils.isNotNull(start_time)
					&& StringUtils.isNotNull(end_time)) {
				Date sDate = DateUtils.parseDate(start_time,
						"yyyy-MM-dd HH:mm:ss");
				Date eDate = DateUtils.parseDate(end_time,
						"yyyy-MM-dd HH:mm:ss");
				voiceTime = DateUtils.parseHour(eDate.getTime()
						- sDate.getTime());
			}

			// The type is read once and passed down; setTypeImage reads the same field on its own.
			String type = cr.getService().getType();
			// The date text is only overwritten when the create time passes the check, so
			// otherwise the recycled row's date stays visible.
			if (StringUtils.isNotNull(cr.getService().getCreateTime())) {
				holder.date.setText(cr.getService().getCreateTime());
			}
			if (cr.getService().getConsultant() != null) {
				// The name line is R.string.yu, the consultant's name and
				// R.string.consulting_record_name joined with no separators.
				holder.consultantName.setText(context.getResources().getString(
						R.string.yu)
						+ cr.getService().getConsultant().getName() + context.getResources().getString(R.string.consulting_record_name));
			}
			// Runs before the state method because it decides the content view's visibility, which
			// the state methods never touch; they only write its text.
			this.setTypeImage(holder, cr);
			// Calling equals on the constant means a null state matches no branch; a state outside
			// the six leaves badge, content, amounts and buttons as the recycled row had them.
			if (Constant.consultingCancel.equals(cr.getService().getState())) {
				this.cancelState(holder, type, expectTime, cr);
			} else if (Constant.consultingSubmitted.equals(cr.getService()
					.getState())) {
				this.submitedState(holder, type, expectTime, cr);
			} else if (Constant.consultingPaid.equals(cr.getService()
					.getState())) {
				this.paidState(holder, type, expectTime, cr);
			} else if (Constant.consultingProviding.equals(cr.getService()
					.getState())) {
				this.providingState(holder, type, expectTime, cr);
			} else if (Constant.consultingProvided.equals(cr.getService()
					.getState())) {
				this.providedState(holder, type, expectTime, voiceTime, cr);
			} else if (Constant.consultingCommented.equals(cr.getService()
					.getState())) {
				this.commentedState(holder, type, expectTime, voiceTime, cr);
			}
		}
		return convertView;
	}

	/**
	 * Picks the stamp and content visibility from the service type: "voice" and "f2f" get their
	 * own stamps, with content hidden only for "f2f"; any other type, null included, gets the
	 * third stamp with content shown.
	 */
	private void setTypeImage(ViewHolder holder, ConsultingRecord cr) {
		if (cr != null && cr.getService() != null) {
			if ("voice".equals(cr.getService().getType())) {
				holder.content.setVisibility(View.VISIBLE);
				holder.typeImage.setImageResource(R.drawable.yuyin_tuzhang);
			} else if ("f2f".equals(cr.getService()
					.getType())) {
				holder.content.setVisibility(View.GONE);
				holder.typeImage.setImageResource(R.drawable.mianxun_tuzhang);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.typeImage.setImageResource(R.drawable.tuwen_tuzhang);
			}
		}
	}

	/**
	 * Cancelled row: content shows the expected duration when known, both type branches giving the
	 * same text; description, divider and amounts are hidden and only the delete button is
	 * offered.
	 */
	private void cancelState(ViewHolder holder, String type, String expectTime,
			final ConsultingRecord cr) {
		if ("voice".equals(type)) {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		} else {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		}

		holder.stateImage.setBackgroundResource(R.drawable.have_evaluate_state_bg);
		holder.stateImage.setText(context.getResources().getString(
				R.string.have_cancel));
		holder.desc.setVisibility(View.GONE);
		holder.line.setVisibility(View.GONE);
		holder.amountLL.setVisibility(View.GONE);
		holder.operateLL.setVisibility(View.VISIBLE);
		holder.deleteButton.setVisibility(View.VISIBLE);
		holder.evaluateButton.setVisibility(View.GONE);
		holder.noEvaluateButtonPoint.setVisibility(View.GONE);
		// A fresh listener is attached on every bind so it captures this row's record, not the one
		// the recycled view showed before.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog receives the adapter's own list and this record, so whatever it does
				// to that list is what the dismiss handler redraws.
				Dialog dialog = new DeleteConsultingRecordDialog(context,
						R.style.shareDialog, list, cr);
				dialog.show();
				// Runs on every dismissal, whatever was chosen in the dialog, so the row list is
				// always redrawn afterward.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						notifyDataSetChanged();
						// An emptied list triggers a broadcast of the
						// Constant.refrashConsultingImRecordList action through the context,
						// letting a receiver elsewhere react to the empty state.
						if(list != null && list.size() == 0) {
							Intent intent = new Intent(Constant.refrashConsultingImRecordList);
							context.sendBroadcast(intent);
						}
					}
				});
			}
		});
	}

	/**
	 * Submitted row, awaiting payment: same content rule, hidden blocks and delete wiring as the
	 * cancelled state, but with the no_pay_state_bg badge and pending_payment text.
	 */
	private void submitedState(ViewHolder holder, String type,
			String expectTime, final ConsultingRecord cr) {
		if ("voice".equals(type)) {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		} else {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		}

		holder.stateImage.setBackgroundResource(R.drawable.no_pay_state_bg);
		holder.stateImage.setText(context.getResources().getString(
				R.string.pending_payment));
		holder.desc.setVisibility(View.GONE);
		holder.line.setVisibility(View.GONE);
		holder.amountLL.setVisibility(View.GONE);
		holder.operateLL.setVisibility(View.VISIBLE);
		holder.deleteButton.setVisibility(View.VISIBLE);
		holder.evaluateButton.setVisibility(View.GONE);
		holder.noEvaluateButtonPoint.setVisibility(View.GONE);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new DeleteConsultingRecordDialog(context,
						R.style.shareDialog, list, cr);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						notifyDataSetChanged();
						if(list != null && list.size() == 0) {
							Intent intent = new Intent(Constant.refrashConsultingImRecordList);
							context.sendBroadcast(intent);
						}
					}
				});
			}
		});
	}

	/**
	 * Paid row: no operation buttons, the divider shown and the amount block filled when a payment
	 * exists; cr is not final because no listener captures it here.
	 */
	private void paidState(ViewHolder holder, String type, String expectTime,
			ConsultingRecord cr) {
		if ("voice".equals(type)) {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		} else {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		}

		holder.stateImage.setBackgroundResource(R.drawable.pay_state_bg);
		// Only "im" services show the description line with consulting_record_no_provide_desc;
		// both branches set the same badge text.
		if("im".equals(cr.getService().getType())) {
			holder.stateImage.setText(context.getResources().getString(R.string.consulting_have_book));
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(context.getResources().getString(R.string.consulting_record_no_provide_desc));
		} else {
			holder.stateImage.setText(context.getResources().getString(R.string.consulting_have_book));
			holder.desc.setVisibility(View.GONE);
		}
		holder.line.setVisibility(View.VISIBLE);
		// Each amount is rendered as "￥" + value + "元", so a total of 50 reads "￥50元"; a coupon
		// amount failing isNotNull shows R.string.nothing, and a missing payment hides the whole
		// block.
		if (cr.getPayment() != null) {
			holder.amountLL.setVisibility(View.VISIBLE);
			holder.totleAmount.setText("￥"
					+ cr.getPayment().getTotalAmount() + "元");
			if (StringUtils.isNotNull(cr.getPayment().getCouponAmount())) {
				holder.couponAmount.setText("￥"
						+ cr.getPayment().getCouponAmount() + "元");
			} else {
				holder.couponAmount.setText(context.getResources().getString(
						R.string.nothing));
			}
			holder.payAmount.setText("￥"
					+ cr.getPayment().getPaidAmount() + "元");
		} else {
			holder.amountLL.setVisibility(View.GONE);
		}
		// Hiding the operation row is enough to block delete and evaluate here; listeners attached
		// to those buttons in earlier binds stay on them.
		holder.operateLL.setVisibility(View.GONE);
	}

	/**
	 * In-progress row: same content rule and amount block as paid, with the divider and operation
	 * row hidden.
	 */
	private void providingState(ViewHolder holder, String type,
			String expectTime, ConsultingRecord cr) {
		if ("voice".equals(type)) {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		} else {
			if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		}

		holder.stateImage.setBackgroundResource(R.drawable.providing_state_bg);
		holder.stateImage.setText(context.getResources().getString(
				R.string.consulting_providing));
		// Recolors the state label; getView resets it to consulting_record_title on every bind so
		// this color cannot carry over to another row.
		holder.state.setTextColor(context.getResources().getColor(
				R.color.main_color));
		holder.desc.setVisibility(View.GONE);
		if (cr.getPayment() != null) {
			holder.amountLL.setVisibility(View.VISIBLE);
			holder.totleAmount.setText("￥"
					+ cr.getPayment().getTotalAmount() + "元");
			if (StringUtils.isNotNull(cr.getPayment().getCouponAmount())) {
				holder.couponAmount.setText("￥"
						+ cr.getPayment().getCouponAmount() + "元");
			} else {
				holder.couponAmount.setText(context.getResources().getString(
						R.string.nothing));
			}
			holder.payAmount.setText("￥"
					+ cr.getPayment().getPaidAmount() + "元");
		} else {
			holder.amountLL.setVisibility(View.GONE);
		}
		holder.line.setVisibility(View.GONE);
		holder.operateLL.setVisibility(View.GONE);
	}

	/**
	 * Finished row awaiting evaluation: content may add the actual duration, the description is
	 * shown, and delete, evaluate and the no-evaluate point are all visible.
	 */
	private void providedState(ViewHolder holder, String type,
			String expectTime, String voiceTime, final ConsultingRecord cr) {
		if ("voice".equals(type)) {
			// Voice rows label the actual duration with consulting_voice_time, other types with
			// consulting_im_time; two spaces separate it from the expected part, and a missing
			// actual duration falls back to the expected one alone.
			if (StringUtils.isNotNull(expectTime)
					&& StringUtils.isNotNull(voiceTime)) {
				holder.content
						.setText(context.getResources().getString(
								R.string.consulting_expect_time)
								+ " "
								+ expectTime
								+ "  "
								+ context.getResources().getString(
										R.string.consulting_voice_time)
								+ " " + voiceTime);
			} else if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		} else {
			if (StringUtils.isNotNull(expectTime)
					&& StringUtils.isNotNull(voiceTime)) {
				holder.content
						.setText(context.getResources().getString(
								R.string.consulting_expect_time)
								+ " "
								+ expectTime
								+ "  "
								+ context.getResources().getString(
										R.string.consulting_im_time)
								+ " " + voiceTime);
			} else if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		}

		holder.stateImage.setBackgroundResource(R.drawable.no_evaluate_state_bg);
		holder.stateImage.setText(context.getResources().getString(
				R.string.pending_evaluate));
		holder.desc.setVisibility(View.VISIBLE);
		holder.desc.setText(context.getResources().getString(
				R.string.consulting_record_provided));
		holder.line.setVisibility(View.VISIBLE);
		if (cr.getPayment() != null) {
			holder.amountLL.setVisibility(View.VISIBLE);
			holder.totleAmount.setText("￥"
					+ cr.getPayment().getTotalAmount() + "元");
			if (StringUtils.isNotNull(cr.getPayment().getCouponAmount())) {
				holder.couponAmount.setText("￥"
						+ cr.getPayment().getCouponAmount() + "元");
			} else {
				holder.couponAmount.setText(context.getResources().getString(
						R.string.nothing));
			}
			holder.payAmount.setText("￥"
					+ cr.getPayment().getPaidAmount() + "元");
		} else {
			holder.amountLL.setVisibility(View.GONE);
		}
		holder.operateLL.setVisibility(View.VISIBLE);
		holder.deleteButton.setVisibility(View.VISIBLE);
		holder.evaluateButton.setVisibility(View.VISIBLE);
		holder.noEvaluateButtonPoint.setVisibility(View.VISIBLE);
		// Re-enables and restyles the evaluate button because commentedState disables it and gives
		// it a white background on the same recycled view.
		holder.evaluateButton.setEnabled(true);
		holder.evaluateButton.setText(context.getResources().getString(
				R.string.pending_evaluate));
		holder.evaluateButton.setBackgroundResource(R.drawable.ok_button_bg);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new DeleteConsultingRecordDialog(context,
						R.style.shareDialog, list, cr);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						notifyDataSetChanged();
						if(list != null && list.size() == 0) {
							Intent intent = new Intent(Constant.refrashConsultingImRecordList);
							context.sendBroadcast(intent);
						}
					}
				});
			}
		});
		// Opens EvaluateActivity with the record stored under "cr" inside a Bundle put as the
		// "bundle" extra, plus serviceType "consulting"; the activity must read these same keys.
		holder.evaluateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EvaluateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cr", cr);
				intent.putExtra("bundle", bundle);
				intent.putExtra("serviceType", "consulting");
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Evaluated row: badge and evaluate button both read have_evaluated, the button shown disabled
	 * on a white background with no listener set here; delete stays available.
	 */
	private void commentedState(ViewHolder holder, String type,
			String expectTime, String voiceTime, final ConsultingRecord cr) {
		if ("voice".equals(type)) {
			if (StringUtils.isNotNull(expectTime)
					&& StringUtils.isNotNull(voiceTime)) {
				holder.content
						.setText(context.getResources().getString(
								R.string.consulting_expect_time)
								+ " "
								+ expectTime
								+ "  "
								+ context.getResources().getString(
										R.string.consulting_voice_time)
								+ " " + voiceTime);
			} else if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		} else {
			if (StringUtils.isNotNull(expectTime)
					&& StringUtils.isNotNull(voiceTime)) {
				holder.content
						.setText(context.getResources().getString(
								R.string.consulting_expect_time)
								+ " "
								+ expectTime
								+ "  "
								+ context.getResources().getString(
										R.string.consulting_im_time)
								+ " " + voiceTime);
			} else if (StringUtils.isNotNull(expectTime)) {
				holder.content.setText(context.getResources().getString(
						R.string.consulting_expect_time)
						+ " " + expectTime);
			} else {
				holder.content.setText("");
			}
		}

		holder.stateImage.setBackgroundResource(R.drawable.have_evaluate_state_bg);
		holder.stateImage.setText(context.getResources().getString(
				R.string.have_evaluated));
		holder.desc.setVisibility(View.GONE);
		holder.line.setVisibility(View.VISIBLE);
		if (cr.getPayment() != null) {
			holder.amountLL.setVisibility(View.VISIBLE);
			holder.totleAmount.setText("￥"
					+ cr.getPayment().getTotalAmount() + "元");
			if (StringUtils.isNotNull(cr.getPayment().getCouponAmount())) {
				holder.couponAmount.setText("￥"
						+ cr.getPayment().getCouponAmount() + "元");
			} else {
				holder.couponAmount.setText(context.getResources().getString(
						R.string.nothing));
			}
			holder.payAmount.setText("￥"
					+ cr.getPayment().getPaidAmount() + "元");
		} else {
			holder.amountLL.setVisibility(View.GONE);
		}
		holder.operateLL.setVisibility(View.VISIBLE);
		holder.deleteButton.setVisibility(View.VISIBLE);
		holder.evaluateButton.setVisibility(View.VISIBLE);
		holder.noEvaluateButtonPoint.setVisibility(View.GONE);
		// Disabled so that a click listener left on this recycled button by providedState cannot
		// fire.
		holder.evaluateButton.setEnabled(false);
		holder.evaluateButton.setText(context.getResources().getString(
				R.string.have_evaluated));
		holder.evaluateButton.setBackgroundResource(R.color.white);
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new DeleteConsultingRecordDialog(context,
						R.style.shareDialog, list, cr);
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						notifyDataSetChanged();
						if(list != null && list.size() == 0) {
							Intent intent = new Intent(Constant.refrashConsultingImRecordList);
							context.sendBroadcast(intent);
						}
					}
				});
			}
		});
	}

	/**
	 * Child references filled only in getView's inflate branch and read by every state method;
	 * package-private so the state methods reach the fields directly.
	 */
	class ViewHolder {
		ImageView typeImage;
		TextView date;
		TextView consultantName;
		TextView content;
		TextView stateImage;
		TextView state;
		TextView desc;
		View line;

		LinearLayout amountLL;
		TextView totleAmount;
		TextView couponAmount;
		TextView payAmount;

		LinearLayout operateLL;
		TextView deleteButton;
		TextView evaluateButton;
		TextView noEvaluateButtonPoint;
	}

	/**
	 * Replaces the list reference as given, without copying, and redraws; later delete dialogs act
	 * on this new list. It overloads Object.notify() only by its parameter, so calling notify()
	 * with no argument reaches the monitor method instead.
	 */
	public void notify(List<ConsultingRecord> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
