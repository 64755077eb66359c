/*
 * Runs the app from its launch intent through LoadActivity to the main screen, writes what that
 * screen shows to standard output and renders it to a PNG. It advances the clock in half-second
 * steps until the splash finishes, takes the activity the splash started, and waits for either the
 * no-data view or a first list row before reading the title, the tab labels and the row texts.
 * Native graphics mode lets the decor view draw into a real bitmap.
 */
package com.talbera.stockdoctor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app under Robolectric against the web-service stand-in,
 * from the launcher activity through the splash to the main screen, prints what the main screen
 * shows and saves a screenshot of it to target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity load = start(LoadActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("启动: " + load.getClass().getSimpleName());
		// Each turn waits once and then advances the clock 500 ms, so the loop ends whenever the
		// splash's timer finishes it, whatever its length.
		while (!load.isFinishing()) {
			waitUntil(() -> true);
			idleFor(500);
		}
		Activity main = next(load);
		View noData = main.findViewById(R.id.noDataView);
		ListView rows = main.findViewById(R.id.lvData);
		// Either outcome means my stocks has loaded: an empty store shows the no-data view, and
		// otherwise rows appear.
		waitUntil(() -> shown(noData) || rows.getChildCount() > 0);
		System.out.println("页面: " + main.getClass().getSimpleName());
		System.out.println("标题: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
		for (int id : new int[] { R.id.btnZixuan, R.id.btnZhixuan, R.id.btnCaijing, R.id.btnSetting })
			System.out.println("标签: " + ((TextView) main.findViewById(id)).getText());
		if (shown(noData))
			System.out.println("无数据: " + texts(noData));
		for (int i = 0; i < rows.getChildCount(); i++)
			System.out.println("行: " + texts(rows.getChildAt(i)));
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality
		// argument of 100 has no effect.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and try-with-resources closes the stream.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: target/main-screen.png");
	}

	/**
	 * A TextView gives its own text, a ViewGroup gives its children's texts depth-first with a
	 * space before each, and any other view gives an empty string; trim drops the outer spaces,
	 * while empty children still leave extra inner spaces.
	 */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(' ').append(texts(((ViewGroup) view).getChildAt(i))).toString();
		return sb.toString().trim();
	}
}
