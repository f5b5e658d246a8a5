/*
 * Builds a black, scrolling dialog body that stacks views vertically. Callers create Content
 * objects for text rows, pass their TextView to addContent, and use the view from getContents as
 * the dialog's content.
 */
package com.sp.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DialogContentsBuilder {

	/**
	 * A ScrollView holds only one direct child, so every content view goes into mContents instead.
	 */
	private ScrollView mScrollView;
	private LinearLayout mContents;
	
	public DialogContentsBuilder(Context ctx) {
		mScrollView = new ScrollView(ctx);
		mScrollView.setBackgroundColor(Color.BLACK);

		mContents = new LinearLayout(ctx);
		mContents.setOrientation(LinearLayout.VERTICAL);
		// Padding values are raw pixels, not dp.
		mContents.setPadding(5, 10, 10, 10);

		mScrollView.addView(mContents);
	}

	/** 한개의 메뉴 내용 뷰를 세로 레이아웃에 추가 */
	public void addContent(View content) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The first item gets a 2 px top margin and every later one 7 px, which sets the gap
		// between rows.
		if (mContents.getChildCount() == 0) {
			params.topMargin = 2;
		} else {
			params.topMargin = 7;
		}
		
		// Any layout params already set on the view are replaced.
		content.setLayoutParams(params);
		mContents.addView(content);
	}

	public View getContents() {
		return mScrollView;
	}

	/**
	 * Wraps one TextView; each setter forwards straight to it, and getContent returns the view to
	 * pass to addContent.
	 */
	public static class Content {

		private TextView mContent;

		public Content(Context ctx) {
			mContent = new TextView(ctx);
		}

		public TextView getContent() {
			return mContent;
		}

		/** 메뉴의 텍스트를 입력 */
		public void setText(String text) {
			mContent.setText(text);
		}

		/** 메뉴 텍스트에 사이즈를 입력한다. */
		public void setTextSize(float size) {
			// The size uses TextView's default unit, scaled pixels.
			mContent.setTextSize(size);
		}

		/** 메뉴 텍스트에 컬러를 입력한다. */
		public void setTextColor(int color) {
			mContent.setTextColor(color);
		}

		/** 메뉴의 백그라운드 이미지를 설정한다. */
		public void setBackground(int res) {
			mContent.setBackgroundResource(res);
		}

	}
}
