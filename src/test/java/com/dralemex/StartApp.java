/*
 * Queries the package manager for the launcher activities of the app's own package and drives each
 * one through Robolectric the way a launcher would. After setup, the main looper is idled
 * repeatedly with short sleeps in between, giving the app's other threads time to post their
 * results before the window is read. The recursive print walks only shown views and stops at a
 * WebView or at a TextView with text instead of descending further.
 */
package com.dralemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's part, with Robolectric as the host: starts each MAIN/LAUNCHER activity of the
 * manifest, lets the main looper run, prints the visible texts and the WebView's loaded URL, and
 * saves the window as target/<Activity>.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			String name = info.activityInfo.name;
			// The class name comes from the manifest, so asSubclass throws if it isn't an
			// Activity. The intent is the launcher intent aimed at that one component.
			Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
					new Intent(launcher).setClassName(info.activityInfo.packageName, name)).setup().get();
			// Twenty rounds of 50 ms make about one second: each idle runs the posted main-thread
			// work, and each sleep lets other threads post more.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + name);
			print(root);
			// Under NATIVE graphics mode this is a real bitmap, sized from the decor view's
			// laid-out width and height.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The PNG is named after the activity's simple class name under target/, and
			// FileOutputStream needs that directory to exist already.
			try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with everything beneath it.
		if (!view.isShown()) {
			return;
		}
		// WebView is tested first because it is itself a ViewGroup, so its children are never
		// walked.
		if (view instanceof WebView) {
			System.out.println("WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
