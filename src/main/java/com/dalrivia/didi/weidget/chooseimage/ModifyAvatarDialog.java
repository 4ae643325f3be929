/*
 * An abstract dialog of three stacked buttons, where subclasses decide what the first two do by
 * implementing doGoToImg and doGoToPhone.
 */
package com.dalrivia.didi.weidget.chooseimage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 选择图片来源：相册、拍照、取消
 */
public abstract class ModifyAvatarDialog extends Dialog {

	public ModifyAvatarDialog(Context context) {
		super(context);
		LinearLayout ly = new LinearLayout(context);
		ly.setOrientation(LinearLayout.VERTICAL);
		String[] names = { "相册", "拍照", "取消" };
		for (int i = 0; i < names.length; i++) {
			// Copied into a final local so each listener keeps its own button index.
			final int which = i;
			Button b = new Button(context);
			b.setText(names[i]);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every button dismisses the dialog first; index 2 (取消) does nothing more.
					dismiss();
					if (which == 0) doGoToImg();
					else if (which == 1) doGoToPhone();
				}
			});
			ly.addView(b);
		}
		setContentView(ly);
	}

	/** 从相册选择 */
	public abstract void doGoToImg();

	/** 拍照 */
	public abstract void doGoToPhone();
}
