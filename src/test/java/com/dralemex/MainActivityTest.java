/*
 * Robolectric tests of the home screen and the WebView screen it opens. FirstPage tiles are
 * clicked, and each started intent is replayed as a real MainActivity to check the URL its WebView
 * loads. The remaining tiles must only toast, and the call button must dial. On MainActivity the
 * tests drive back navigation, the Java bridge, the options menu and the file chooser through the
 * shadows of the WebView and the activity, with Ui doing the clicks and the main-looper idling.
 */
package com.dralemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup runs create through resume, so the WebView has already been asked to load when the
	 * activity is returned.
	 */
	private static MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webView1);
	}

	@Test
	public void tilesOpenTheirPagesToastsAndCall() {
		FirstPage first = Robolectric.setupActivity(FirstPage.class);
		int[] tiles = { R.id.relate_matang, R.id.relate_MenberCenter, R.id.relate_OrderItem, R.id.relate_yuechaxun,
				R.id.relate_jifenhuangou, R.id.relate_menberlogin };
		String[] pages = { "http://shop.example/", "http://shop.example/usercenter",
				"http://shop.example/usercenter/orderview.aspx", "http://shop.example/usercenter/chaxunyue.aspx",
				"http://shop.example/usercenter/jifenhuangou.aspx", "http://shop.example/login.aspx" };
		for (int i = 0; i < tiles.length; i++) {
			Ui.click(first.findViewById(tiles[i]));
			Intent intent = shadowOf(first).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
			// The started intent is opened as a real activity, so this checks the URL MainActivity
			// derives from that intent.
			assertEquals(pages[i], shadowOf(webView(open(intent))).getLastLoadedUrl());
		}
		// These tiles must each toast once and start nothing. The count is read before the click,
		// so toasts from earlier clicks don't matter.
		for (int tile : new int[] { R.id.relate_dianneiship, R.id.relate_tongxin, R.id.relate_saosao }) {
			int toasts = ShadowToast.shownToastCount();
			Ui.click(first.findViewById(tile));
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			// getNextStartedActivity removes what it returns, and the first loop already took
			// every earlier start, so null means this click started nothing.
			assertNull(shadowOf(first).getNextStartedActivity());
		}
		Ui.click(first.findViewById(R.id.callbutton));
		Intent call = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:400-000-0000"), call.getData());
	}

	@Test
	public void webPageGoesBackBridgesJavaAndInflatesMenu() throws Exception {
		MainActivity main = open(new Intent().putExtra("tag", "fy_matang"));
		WebView web = webView(main);
		// Two history entries let the first back-button click go back instead of finishing.
		shadowOf(web).pushEntryToHistory("http://shop.example/");
		shadowOf(web).pushEntryToHistory("http://shop.example/item.aspx");
		Ui.click(main.findViewById(R.id.back));
		// goBack moved the shadow history back one entry, so pushing the second page again makes
		// the back key go back too. After that, the third back press finds no history and
		// finishes.
		shadowOf(web).pushEntryToHistory("http://shop.example/item.aspx");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		assertFalse(main.isFinishing());
		Ui.click(main.findViewById(R.id.back));
		assertTrue(main.isFinishing());

		// callJs invokes the bridge method reflectively, as page script would, and the method
		// returns its argument after a fixed prefix.
		assertEquals("Html call java:x", Ui.callJs(web, "jsobject", "HtmlcallJava2", "x"));
		// from target 17 on, the page reaches only the bridge's annotated methods, no getClass()
		assertTrue(main.getApplicationInfo().targetSdkVersion >= 17);
		assertNotNull(shadowOf(web).getJavascriptInterface("jsobject").getClass()
				.getMethod("HtmlcallJava2", String.class).getAnnotation(JavascriptInterface.class));
		// The PopupMenu only supplies an empty Menu to inflate into; true means the activity wants
		// the menu shown.
		assertTrue(main.onCreateOptionsMenu(new PopupMenu(main, web).getMenu()));
	}

	@Test
	public void fileInputOffersChooserAndHandsPickedImageToPage() {
		MainActivity main = open(new Intent().putExtra("tag", "fy_MenberCenter"));
		WebView web = webView(main);
		List<Uri[]> received = new ArrayList<>();
		// Each delivery to the page's file callback is kept in order, so the first and second
		// picks can be told apart.
		ValueCallback<Uri[]> page = received::add;
		Uri image = Uri.parse("content://media/external/images/media/7");

		// true tells the WebView that the client takes the request and will answer the callback
		// itself.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		// Item 0 of the client's dialog starts a chooser wrapping an ACTION_GET_CONTENT intent in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
		// The picked URI reaches the page as a one-element array.
		assertArrayEquals(new Uri[] { image }, received.get(0));

		shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick still answers the page's callback, with null.
		assertNull(received.get(1));
	}
}
