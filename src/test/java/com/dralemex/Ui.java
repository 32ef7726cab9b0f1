package com.dralemex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** Test helpers: clicks and page calls as a user and a page make them, the main looper run while the app's
 * threads go on, and the installer intent the download flows end in. */
public final class Ui {
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a method of a page's JavaScript interface object, as the page's script does. */
	public static Object callJs(WebView web, String name, String method, String argument) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		Method call = bridge.getClass().getMethod(method, String.class);
		call.setAccessible(true);
		Object result = call.invoke(bridge, argument);
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** Presses a key on a WebView: the key its page leaves unhandled reaches the view's key listener. */
	public static boolean pressKey(View view, int keyCode) {
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"),
				"mOnKeyListener");
		return keys.onKey(view, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The activity's next started intent opens the file of external storage with the package installer. */
	public static void assertInstallerStarted(Activity activity, String fileName) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}
}
