/*
 * Only forwards the three standard view constructors to the circular image in the tencentim
 * library, so layouts can use this package's name.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片(头像)，同com.pelleria.tencentim.wight.CircularImage
 */
public class CircularImage extends com.pelleria.tencentim.wight.CircularImage {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
