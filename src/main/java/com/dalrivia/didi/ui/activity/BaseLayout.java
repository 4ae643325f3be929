/*
 * Builds a vertical layout in code: first a 48dp title bar holding a left button, a centred title
 * and a right button, then the content layout inflated beneath it. The buttons are public, so the
 * owning screen can attach listeners or change their text. Only the title is changed through a
 * setter.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;

/*
 * 固定标题栏（左按钮、标题、右按钮）加下面的动态内容区域
 */
public class BaseLayout extends LinearLayout {
	public Button leftButton;
	public Button rightButton;
	private TextView tvTitle;

	public BaseLayout(Context context, int contentResID) {
		super(context);
		setOrientation(VERTICAL);
		// dp scales density-independent pixels to whole pixels. At density 2.0 the bar is 96 px
		// high, and at 1.5 the 64dp left button is 96 px wide.
		int height = dp(48);

		RelativeLayout titleBar = new RelativeLayout(context);
		titleBar.setBackgroundResource(R.color.title_bar);
		addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));

		leftButton = new Button(context);
		leftButton.setText("返回");
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(64), LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		titleBar.addView(leftButton, lp);

		rightButton = new Button(context);
		rightButton.setTextColor(Color.WHITE);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		titleBar.addView(rightButton, rp);

		tvTitle = new TextView(context);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// CENTER_IN_PARENT centres the title in the whole bar, whatever the widths of the two
		// buttons.
		tp.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(tvTitle, tp);

		// attachToRoot true adds the content as the last child of this layout, so it sits below
		// the title bar.
		LayoutInflater.from(context).inflate(contentResID, this, true);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	private int dp(int value) {
		// The cast truncates the result, so 33dp at density 1.5 gives 49.5 and becomes 49.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
