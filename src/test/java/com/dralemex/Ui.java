package com.dralemex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Test helpers: clicks as a user does, and runs the main looper while the app's threads go on. */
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
}
