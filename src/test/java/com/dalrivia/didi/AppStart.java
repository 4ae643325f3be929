/*
 * A single Robolectric test that starts MainActivity on a 360×640 dp xhdpi screen with native
 * graphics and lets the main looper run once. It then draws the window's decor view into a bitmap
 * and writes it as target/screen.png.
 */
package com.dalrivia.didi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalrivia.didi.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the server stand-in, launches MainActivity as a person opens the app and saves
 * a picture of the screen to target/screen.png. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity activity = start(MainActivity.class);
		// The condition holds at once, so this only idles the main looper once before drawing.
		waitFor(() -> true);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Creates the target directory if it is absent, so the file stream can open.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The main screen is in target/screen.png");
	}
}
