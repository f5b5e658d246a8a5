package com.sp.shake.free;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A left and a right tab that slide toward each other. Pressing a tab grabs it and shows its hint
 * on its bar and its target on the far side; dragging it past the threshold fires onTrigger once,
 * and a tab released short of that goes back.
 */
public class SlidingTab extends ViewGroup {

	public static final int LEFT_HANDLE = 1;
	public static final int RIGHT_HANDLE = 2;
	/** A tab triggers once it has moved this part of the width. */
	private static final float THRESHOLD = 2.0f / 3.0f;

	public interface OnTriggerListener {
		public void onTrigger(View v, int whichHandle);
		public void onGrabbedStateChange(View v, int grabbedState);
	}

	/**
	 * One side: its tab with the icon on it, its target, and its bar with the hint text.
	 */
	private class Slider {
		final int handle;
		ImageView tab;
		ImageView target;
		TextView text;

		Slider(Context context, int handle) {
			this.handle = handle;
			tab = new ImageView(context);
			target = new ImageView(context);
			target.setVisibility(View.INVISIBLE);
			text = new TextView(context);
			text.setTextAppearance(context, R.style.TextAppearance_SlidingTabNormal);
			text.setVisibility(View.INVISIBLE);
			addView(text);
			addView(target);
			addView(tab);
		}

		void setResources(int iconId, int targetId, int barId, int tabId) {
			tab.setImageResource(iconId);
			tab.setBackgroundResource(tabId);
			target.setImageResource(targetId);
			text.setBackgroundResource(barId);
		}

		void setState(boolean grabbed) {
			tab.setPressed(grabbed);
			target.setVisibility(grabbed ? View.VISIBLE : View.INVISIBLE);
			text.setVisibility(grabbed ? View.VISIBLE : View.INVISIBLE);
			if (!grabbed) {
				tab.setTranslationX(0);
			}
		}
	}

	private Slider mLeftSlider;
	private Slider mRightSlider;
	private Slider mGrabbed;
	private float mDownX;
	private boolean mTriggered;
	private OnTriggerListener mOnTriggerListener;

	public SlidingTab(Context context) {
		this(context, null);
	}

	public SlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLeftSlider = new Slider(context, LEFT_HANDLE);
		mRightSlider = new Slider(context, RIGHT_HANDLE);
	}

	public void setLeftTabResources(int iconId, int targetId, int barId, int tabId) {
		mLeftSlider.setResources(iconId, targetId, barId, tabId);
		requestLayout();
	}

	public void setRightTabResources(int iconId, int targetId, int barId, int tabId) {
		mRightSlider.setResources(iconId, targetId, barId, tabId);
		requestLayout();
	}

	public void setLeftHintText(int resId) {
		mLeftSlider.text.setText(resId);
	}

	public void setRightHintText(int resId) {
		mRightSlider.text.setText(resId);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		mOnTriggerListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int targetX = (int)(width * THRESHOLD);
		layoutSide(mLeftSlider, 0, targetX, height);
		layoutSide(mRightSlider, width - mRightSlider.tab.getMeasuredWidth(),
				width - targetX - mRightSlider.target.getMeasuredWidth(), height);
	}

	private void layoutSide(Slider slider, int tabX, int targetX, int height) {
		place(slider.tab, tabX, height);
		place(slider.target, targetX, height);
		// The bar with the hint runs from the tab toward the middle.
		int textWidth = slider.text.getMeasuredWidth();
		place(slider.text, (slider == mLeftSlider) ? slider.tab.getMeasuredWidth()
				: tabX - textWidth, height);
	}

	private void place(View view, int x, int height) {
		int y = (height - view.getMeasuredHeight()) / 2;
		view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (hit(mLeftSlider.tab, event)) {
				grab(mLeftSlider);
			} else if (hit(mRightSlider.tab, event)) {
				grab(mRightSlider);
			} else {
				return false;
			}
			mDownX = x;
			mTriggered = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mGrabbed != null && !mTriggered) {
				float dx = x - mDownX;
				// Each tab moves only toward the other side.
				dx = (mGrabbed.handle == LEFT_HANDLE) ? Math.max(0, dx) : Math.min(0, dx);
				mGrabbed.tab.setTranslationX(dx);
				if (Math.abs(dx) > getWidth() * THRESHOLD) {
					mTriggered = true;
					if (mOnTriggerListener != null) {
						mOnTriggerListener.onTrigger(this, mGrabbed.handle);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mGrabbed != null) {
				mGrabbed.setState(false);
				mGrabbed = null;
				if (mOnTriggerListener != null) {
					mOnTriggerListener.onGrabbedStateChange(this, 0);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean hit(View view, MotionEvent event) {
		return event.getX() >= view.getLeft() && event.getX() < view.getRight()
				&& event.getY() >= view.getTop() && event.getY() < view.getBottom();
	}

	private void grab(Slider slider) {
		mGrabbed = slider;
		slider.setState(true);
		if (mOnTriggerListener != null) {
			mOnTriggerListener.onGrabbedStateChange(this, slider.handle);
		}
	}
}
