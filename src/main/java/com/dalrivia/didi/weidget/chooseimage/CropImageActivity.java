/*
 * Shows the image named by the "path" extra. On 确定, it crops the central square, shrinks it to at
 * most MAX_SIZE pixels a side and writes it as a JPEG in the cache directory. The bitmap decoded
 * in onCreate is the same one that save cuts. Decoding at up to twice MAX_SIZE bounds memory while
 * leaving room for the final scale. save posts back through runOnUiThread, which sets RESULT_OK
 * only when the file has content and then finishes.
 */
package com.dalrivia.didi.weidget.chooseimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 显示 extra "path" 的图片，确定后截取中间的正方形存为新的 JPEG，返回其 "path"；
 * 未 setResult 即 RESULT_CANCELED
 */
public class CropImageActivity extends Activity {

	private static final int MAX_SIZE = 600;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A failed decode leaves bitmap null; the screen then reports it and closes without a
		// result.
		bitmap = decode(getIntent().getStringExtra("path"), MAX_SIZE * 2);
		if (bitmap == null) {
			Toast.makeText(this, "无法打开图片", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		LinearLayout ly = new LinearLayout(this);
		ly.setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(bitmap);
		ly.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GLRequestExecutor.doAsync(new Runnable() {
					@Override
					public void run() {
						save();
					}
				});
			}
		});
		ly.addView(ok);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ly.addView(cancel);
		setContentView(ly);
	}

	/** 按 2 的幂缩小解码，使长边不超过 max */
	private static Bitmap decode(String path, int max) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight.
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > max) o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	/** 后台线程：截取、缩小、写文件，回主线程返回结果 */
	private void save() {
		int w = bitmap.getWidth(), h = bitmap.getHeight(), s = Math.min(w, h);
		// (w - s) / 2 and (h - s) / 2 centre the square; for example, 1000×750 gives s = 750 and
		// an origin of (125, 0).
		Bitmap b = Bitmap.createBitmap(bitmap, (w - s) / 2, (h - s) / 2, s, s);
		// Squares no larger than MAX_SIZE keep their own size.
		if (s > MAX_SIZE) b = Bitmap.createScaledBitmap(b, MAX_SIZE, MAX_SIZE, true);
		// The millisecond time keeps the names of successive saves apart.
		final File f = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A failed write leaves the file missing or empty, so length is 0 and the activity
				// finishes with no result.
				if (f.length() > 0) setResult(RESULT_OK, new Intent().putExtra("path", f.getAbsolutePath()));
				finish();
			}
		});
	}
}
