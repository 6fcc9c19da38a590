/*
 * Slides a set of sibling views sideways with the user's horizontal drag, shifting all their left
 * and right margins together. On release it snaps them fully shown (margins 0) or hidden (left
 * margin -width), then tells the listener which. setOnTouchMoveLayout must be called before any
 * touch reaches the layout, since every event reads the first view's margins.
 */
package com.renritor.warmapp.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class TouchLayout extends RelativeLayout{
	private OnStatusChangedListener listener;
	private int down=0,move=0,lastTouch=-1;
	private int width=0,layoutMargin=0;
	private List<View> views;
	
	 public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		 initView(context);
	 }

	 public TouchLayout(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 initView(context);
	 }

	 public TouchLayout(Context context) {
		 super(context);
		 initView(context);
	 }
	 
	 public void setOnTouchLayoutStatusChangedListener(OnStatusChangedListener listener){
		 this.listener=listener;
	 }
	 
	 /**
	  * The first view's margins stand for the state of all of them; width is the slide distance in
	  * pixels.
	  */
	 public void setOnTouchMoveLayout(List<View> views,int width){
		 this.views=views;
		 this.width=width;
	 }
	 
	 public static abstract class OnStatusChangedListener{
		 public abstract void onShow();
		 public abstract void onHidden();
	 }

	 private void initView(Context context){
	 
	 }
	 
	 @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down=(int) ev.getX();
			lastTouch=0;
			ViewGroup.MarginLayoutParams params=(MarginLayoutParams) views.get(0).getLayoutParams();
			layoutMargin=params.leftMargin;
			// Already fully hidden: the down event is consumed and not passed on to children.
			if (params.leftMargin<=-width) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left; drags within 50 px are ignored as taps.
			move=(int) (down-ev.getX());
			if (move>50 || move<-50) {
				ViewGroup.MarginLayoutParams params2=(MarginLayoutParams) views.get(0).getLayoutParams();
				// Only the change since the last applied move is added, so repeated move events
				// don't apply the whole drag more than once.
				int right=params2.rightMargin+move-lastTouch;
				int left=params2.leftMargin+-(move-lastTouch);
				if(right>0){
					lastTouch=move;
					for (View view : views) {
						ViewGroup.MarginLayoutParams params3=(MarginLayoutParams) view.getLayoutParams();
						params3.setMargins(left, params3.topMargin, right, params3.bottomMargin);
						view.setLayoutParams(params3);
					}
				}else if(right>width){
					lastTouch=width;
					for (View view : views) {
						ViewGroup.MarginLayoutParams params3=(MarginLayoutParams) view.getLayoutParams();
						params3.setMargins(left, params3.topMargin, right, params3.bottomMargin);
						view.setLayoutParams(params3);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int left,right=0;
			// With width 400, a leftward drag of more than 100 px hides; a drag that started from
			// a non-zero margin stays hidden unless it went more than 100 px right.
			if(lastTouch>width/4){
				right=width;
				left=-width;
			}else if(lastTouch>=-(width/4) && layoutMargin!=0){
				right=width;
				left=-width;
			}else{
				right=0;
				left=0;
			}
			for (View view : views) {
				ViewGroup.MarginLayoutParams params3=(MarginLayoutParams) view.getLayoutParams();
				params3.setMargins(left, params3.topMargin, right, params3.bottomMargin);
				view.setLayoutParams(params3);
			}
			if (listener!=null) {
				if (left<0) {
					listener.onHidden();
				}else{
					listener.onShow();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
