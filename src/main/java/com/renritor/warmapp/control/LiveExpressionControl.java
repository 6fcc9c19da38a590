/*
 * Builds an emoticon picker and turns bracketed codes such as "[微笑]" into inline images. The
 * constructor fills the expression list and wraps it in a grid that becomes the single page of the
 * ViewPager. It then adds one page dot per page and wires grid clicks. A click either inserts the
 * chosen code with an ImageSpan at the cursor or, for the "[delete]" entry, removes the code or
 * character before the cursor. The static macthExpression and getBuilder render stored text the
 * same way, keeping the code text under each image.
 */
package com.renritor.warmapp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.renritor.warmapp.R;
import com.renritor.warmapp.adapter.ExpressionViewPagerAdapter;
import com.renritor.warmapp.adapter.LiveExpressionAdapter;
import com.renritor.warmapp.entity.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播表情控制类
 */
public class LiveExpressionControl {

	/**
	 * Pages handed to the ViewPager adapter; its size also sets how many dots setPoint creates and
	 * the modulus used in onPageSelected. initViewPager adds exactly one grid page.
	 */
	private List<View> views = new ArrayList<View>();

	private LiveExpressionAdapter adapter;
	private Context context;
	// viewPagerLL直播表情整体布局
	private LinearLayout viewPagerLL;
	// viewpager布局
	private ViewPager viewPager;
	// 点布局
	private LinearLayout viewPagerPointLL;
	// 表情布局
	private GridView gridView;
	// 表情数据
	private List<Expression> expressionList;
	// 对应的edittext
	private EditText editText;

	/**
	 * viewPager and viewPagerPointLL are used at once by initViewPager, so they must be non-null
	 * here; the picker is populated and clickable as soon as the constructor returns.
	 */
	public LiveExpressionControl(Context context, LinearLayout viewPagerLL,
			ViewPager viewPager, LinearLayout viewPagerPointLL, EditText editText) {
		this.context = context;
		this.viewPagerLL = viewPagerLL;
		this.viewPager = viewPager;
		this.viewPagerPointLL = viewPagerPointLL;
		this.editText = editText;
		initViewPager();
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {

		// Must run first, because the adapter on the next line is built from expressionList.
		setExpressionData();

		this.adapter = new LiveExpressionAdapter(this.context,
				this.expressionList);

		View viewItemView = LayoutInflater.from(this.context).inflate(
				R.layout.live_expression_grid_view, null);
		gridView = (GridView) viewItemView.findViewById(R.id.grid_view);
		gridView.setAdapter(this.adapter);
		views.add(viewItemView);

		// The page listener only recolours dots, which setPoint creates right after this.
		viewPager.setAdapter(new ExpressionViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 设置点
		setPoint();

		// 设置点击事件监听
		setGridViewItemClick();
	}

	/**
	 * 设置gridView点击事件
	 */
	private void setGridViewItemClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Expression expression = (Expression) parent
						.getItemAtPosition(position);
				// The delete entry is told apart from emoticons only by its code, so no emoticon
				// may use "[delete]" as its code.
				if ("[delete]".equals(expression.getCode())) {
					editTextDelete(editText);

				} else {
					editTextInput(expression, editText);
				}
			}

		});
	}

	/**
	 * 在光标处插入表情
	 * 
	 * @param expression
	 * @param editText
	 */
	private void editTextInput(Expression expression, EditText editText) {
		try {
			// Caps the stored text at 30 characters, counting every character of the code rather
			// than one per image: with 27 characters present, "[微笑]" (4 characters) gives 31 and
			// nothing is inserted.
			if ((editText.getText().toString().length() + expression.getCode()
					.length()) <= 30) {
				int index = editText.getSelectionStart();// 获取光标所在位置
				SpannableStringBuilder sb = new SpannableStringBuilder(
						expression.getCode());
				Bitmap bmap = BitmapFactory.decodeResource(
						context.getResources(), expression.getDrawable());
				// The span covers the whole code, so the EditText keeps the plain "[name]" text
				// while drawing the bitmap over it; editTextDelete depends on that text being
				// there.
				sb.setSpan(new ImageSpan(context, bmap), 0, expression
						.getCode().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editText.getEditableText().insert(index, sb);

			}

		} catch (Exception e) {
			// Any exception here is printed and swallowed, and the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * 表情删除
	 * 
	 * @param editText
	 */
	private void editTextDelete(EditText editText) {
		int index = editText.getSelectionStart();// 获取光标所在位置
		// A cursor at 0, or -1 when the EditText has no selection, deletes nothing.
		if (index > 0) {
			String inputString = editText.getText().toString();
			if (!TextUtils.isEmpty(inputString)) {
				inputString = inputString.substring(0, index);

				// Looks back from the cursor for the nearest "[" to detect a whole code that ends
				// exactly at the cursor.
				int lastIndex = inputString.lastIndexOf("[");

				if (lastIndex != -1) {
					CharSequence cs = inputString.subSequence(lastIndex, index);
					// Example: "hi[微笑]" with the cursor at 6 gives lastIndex 2 and "[微笑]", so all
					// four characters go at once. With the cursor at 5, the piece "[微笑" lacks the
					// "]" and only one character is removed below.
					if (cs.toString().startsWith("[")
							&& cs.toString().endsWith("]")) {
						editText.getEditableText().delete(lastIndex, index);
						return;
					}
				}
				// inputString now has length index, so this removes just the single character
				// before the cursor.
				editText.getEditableText().delete(inputString.length() - 1,
						index);
			}
		}
	}

	public void openExpression() {
		viewPagerLL.setVisibility(View.VISIBLE);
	}

	public void closeExpression() {
		viewPagerLL.setVisibility(View.GONE);
	}

	public boolean isOpen() {
		// Only GONE counts as closed; INVISIBLE still reports open.
		if (viewPagerLL.getVisibility() == View.GONE) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 设置表情
	 */
	private void setExpressionData() {
		// List order is the grid order, and the delete entry is appended last so it lands in the
		// final cell. Each entry pairs the code typed into the EditText with the drawable shown
		// for it.
		expressionList = new ArrayList<Expression>();
		Expression daku = new Expression("大哭", "[大哭]", R.drawable.daku);
		Expression daxiao = new Expression("大笑", "[大笑]", R.drawable.daxiao);
		Expression daimojing = new Expression("戴墨镜", "[戴墨镜]",
				R.drawable.daimojing);
		Expression fendou = new Expression("奋斗", "[奋斗]", R.drawable.fendou);
		Expression haixiu = new Expression("害羞", "[害羞]", R.drawable.haixiu);
		Expression haobang = new Expression("好棒", "[好棒]", R.drawable.haobang);
		Expression hongbao = new Expression("红包", "[红包]", R.drawable.hongbao);
		Expression jiayou = new Expression("加油", "[加油]", R.drawable.jiayou);
		Expression jingdai = new Expression("惊呆", "[惊呆]", R.drawable.jingdai);
		Expression jingxia = new Expression("惊吓", "[惊吓]", R.drawable.jingxia);
		Expression kelian = new Expression("可怜", "[可怜]", R.drawable.kelian);
		Expression ku = new Expression("哭", "[哭]", R.drawable.ku);
		Expression liangyanfangxin = new Expression("两眼放心", "[两眼放心]",
				R.drawable.liangyanfangxin);
		Expression nvli = new Expression("努力", "[努力]", R.drawable.nvli);
		Expression shengqi = new Expression("生气", "[生气]", R.drawable.shengqi);
		Expression taoxinyan = new Expression("桃心眼", "[桃心眼]",
				R.drawable.taoxinyan);
		Expression tiaopi = new Expression("调皮", "[调皮]", R.drawable.tiaopi);
		Expression weixiao = new Expression("微笑", "[微笑]", R.drawable.weixiao);
		Expression ye = new Expression("耶", "[耶]", R.drawable.ye);
		Expression yiwen = new Expression("疑问", "[疑问]", R.drawable.yiwen);
		Expression yumen = new Expression("郁闷", "[郁闷]", R.drawable.yumen);

		expressionList.add(daku);
		expressionList.add(daxiao);
		expressionList.add(daimojing);
		expressionList.add(fendou);
		expressionList.add(haixiu);
		expressionList.add(haobang);
		expressionList.add(hongbao);
		expressionList.add(jiayou);
		expressionList.add(jingdai);
		expressionList.add(jingxia);
		expressionList.add(kelian);
		expressionList.add(ku);
		expressionList.add(liangyanfangxin);
		expressionList.add(nvli);
		expressionList.add(shengqi);
		expressionList.add(taoxinyan);
		expressionList.add(tiaopi);
		expressionList.add(weixiao);
		expressionList.add(ye);
		expressionList.add(yiwen);

		// 最后添加一个删除按钮
		Expression delete = new Expression("删除", "[delete]",
				R.drawable.emoticon_delete);
		expressionList.add(delete);
	}

	/**
	 * 设置点
	 */
	private void setPoint() {
		// One dot per page, sized 15x15 pixels with 10-pixel side margins. The first dot is white,
		// marking the page shown initially, and the rest are grey.
		for (int i = 0; i < views.size(); i++) {
			Button button = new Button(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					15, 15);
			layoutParams.setMargins(10, 0, 10, 0);
			button.setLayoutParams(layoutParams);
			if (i == 0) {
				// 白点
				button.setBackgroundResource(R.drawable.white_point);
			} else {
				// 灰点
				button.setBackgroundResource(R.drawable.expression_gray_point);
			}
			// 将button添加到布局中
			viewPagerPointLL.addView(button);
		}
	}

	/**
	 * 表情页切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int statue) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Highlights the dot for the selected page and greys the others. The modulo keeps the
		 * index within the page count, e.g. position 3 with one page gives 0. Missing dot children
		 * are skipped.
		 */
		@Override
		public void onPageSelected(int position) {
			// 取余后的值
			int selectItems = position % views.size();
			for (int i = 0; i < views.size(); i++) {
				// 获取layoutPoint中对应的button
				Button button = (Button) viewPagerPointLL.getChildAt(i);
				if (button != null) {
					if (i == selectItems) {
						// 白点
						button.setBackgroundResource(R.drawable.white_point);
					} else {
						// 灰点
						button.setBackgroundResource(R.drawable.expression_gray_point);
					}

				}
			}
		}
	}

	/**
	 * 获取富文本内容,构造SpannableStringBuilder
	 * 
	 * @param context
	 * @param prefix
	 * @param code
	 * @param drawableID
	 * @return
	 */
	public static SpannableStringBuilder getBuilder(Context context,
			String prefix, String code, int drawableID) {
		// 匹配成功
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Returns prefix followed by code, with an ImageSpan over the code so the text is kept but
		// drawn as the bitmap. The bitmap is decoded anew on every call.
		SpannableStringBuilder sb = new SpannableStringBuilder(code);
		Bitmap bmap = BitmapFactory.decodeResource(context.getResources(),
				drawableID);
		sb.setSpan(new ImageSpan(context, bmap), 0, code.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(prefix);
		builder.append(sb);
		return builder;
	}

	/**
	 * 表情匹配
	 * 
	 * @param context
	 * @param text
	 * @return
	 */
	public static SpannableStringBuilder macthExpression(Context context,
			String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		try {
			while (true) {
				// Each pass takes the first "[" and the first "]" of what remains. The loop ends
				// once either is missing.
				int start = text.indexOf("[");
				int end = text.indexOf("]");
				if (start < 0 || end < 0) {
					break;
				}

				if (end > start) {
					String prefix = text.substring(0, start);
					// code includes both brackets, e.g. "[微笑]". A known code is appended with its
					// image through getBuilder, and the text is cut just after its "]".
					String code = text.substring(start, end + 1);
					if ("[大哭]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.daku));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[桃心眼]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.taoxinyan));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[两眼放心]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.liangyanfangxin));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[大笑]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.daxiao));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[戴墨镜]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.daimojing));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[奋斗]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.fendou));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[害羞]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.haixiu));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[好棒]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.haobang));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[红包]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.hongbao));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[加油]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.jiayou));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[惊呆]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.jingdai));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[惊吓]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.jingxia));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[可怜]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.kelian));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[哭]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.ku));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[努力]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.nvli));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[生气]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.shengqi));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[调皮]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.tiaopi));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[微笑]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.weixiao));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[耶]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.ye));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[疑问]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.yiwen));
						text = text.substring(end + 1, text.length());
						continue;
					}
					if ("[郁闷]".equals(code)) {
						builder.append(getBuilder(context, prefix, code,
								R.drawable.yumen));
						text = text.substring(end + 1, text.length());
						continue;
					}

					// Unknown bracketed text: only the prefix and the "[" are emitted, and
					// scanning resumes after that bracket so a later code is still found. Example:
					// "a[b[微笑]" gives code "[b[微笑]", emits "a[", and the next pass matches "[微笑]"
					// with prefix "b".
					builder.append(prefix);
					builder.append(text.substring(start, start + 1));
					text = text.substring(start + 1, text.length());
				} else {
					// 不匹配
					builder.append(text.substring(0, end + 1));
					// A "]" before the first "[" is copied through as plain text, e.g. "x]y[哭]"
					// emits "x]" and continues with "y[哭]".
					text = text.substring(end + 1, text.length());
				}
			}
			// Whatever remains has no complete bracket pair and is appended unchanged.
			builder.append(text);
		} catch (Exception e) {
			// On an exception the partly built result is returned as it is.
			e.printStackTrace();
		}
		return builder;
	}

}
