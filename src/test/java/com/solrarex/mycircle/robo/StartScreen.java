package com.solrarex.mycircle.robo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Server;

/**
 * The start, not a test: runs the app under Robolectric (its host here) with stubs/server on port 80,
 * starting from the launcher activity and following the screens it opens, then prints the view tree
 * of the screen it reaches and saves a render to target/start-screen.png.
 *   mvn -q test -Dtest=StartScreen                       (the manifest's launcher activity)
 *   mvn -q test -Dtest=StartScreen -Dactivity=.MainTabActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
	@Test
	public void show() throws Exception {
		// Unlike App.server(), no State.reset: the screens show whatever state the server starts
		// with.
		Server.start();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
			// resolveActivity gives null when the manifest has no launcher activity, and the next
			// line then throws.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			intent.setClassName(pkg, launcher.activityInfo.name);
		} else {
			// A leading dot is relative to the package, as in the manifest: ".MainTabActivity" in
			// package p becomes "p.MainTabActivity".
			intent = new Intent().setClassName(pkg, name.startsWith(".") ? pkg + name : name);
		}
		Activity activity = launch(intent);
		// follow the screens the app opens by itself (the launcher opens the next one)
		for (int hops = 0; hops < 5; hops++) {
			// getNextStartedActivity removes the intent, so each one is followed once; null means
			// this screen opened nothing.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) break;
			System.out.println("== " + activity.getClass().getName() + " opened " + next.getComponent().getClassName());
			activity = launch(next);
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		dump(root, "");
		// Sized from the decor view's layout under the qualifiers: 360x640 dp at xhdpi (2x) is
		// 720x1280 px.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// -Dscreenshot overrides the path; its folder must already exist, or FileOutputStream
		// throws.
		File png = new File(System.getProperty("screenshot", "target/start-screen.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + root.getWidth() + "x" + root.getHeight() + ": " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		// The class must be on the test class path; an unknown name throws ClassNotFoundException.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
		// Twenty rounds: about 2 s of real sleep, and 10 s of looper time for delayed posts.
		for (int i = 0; i < 20; i++) { // let background threads answer and delayed posts run
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		return activity;
	}

	private static void dump(View v, String indent) {
		// Hidden and gone views are left out, with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				// getResourceName throws for ids that are not resources, such as generated ones,
				// so the raw id is printed in hex instead.
				line.append(" @").append(v.getResources().getResourceName(v.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
		line.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
		System.out.println(line);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
		}
	}
}
