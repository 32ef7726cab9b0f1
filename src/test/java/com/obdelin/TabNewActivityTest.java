/*
 * Robolectric tests of the tabbed home screen, plus a check that FirstPage starts. Tab pages live
 * as children of fl_content, and the helpers find whichever child is visible to reach its WebView
 * and last loaded URL. The tests cover tab URLs, back and call views, link routing and the loading
 * dialog, the chat tab's download or app launch, timed recreation of the user center, the
 * press-again toast on exit, and the ticket login. That login saves the user line to msg.txt and
 * registers its phone number as the push alias and tag.
 */
package com.obdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.method.CommonMethod;
import com.dralemex.FirstPage;
import com.dralemex.R;
import com.dralemex.Ui;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabNewActivityTest {
	/**
	 * The ticket page prefix; the user id follows it, then clientInd, code and t parameters.
	 */
	private static final String TICKET = "http://mm.shop.example/getTicket.aspx?userId=";
	private static final String USER_CENTER = "http://mm.shop.example/userCenter/";

	/**
	 * Returns the first visible child of the content frame, which is the selected tab's page, or
	 * null if no child is visible.
	 */
	private static View shown(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.fl_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	private static WebView shownWebView(Activity activity) {
		return (WebView) shown(activity).findViewById(R.id.webView1);
	}

	private static String shownUrl(Activity activity) {
		return shadowOf(shownWebView(activity)).getLastLoadedUrl();
	}

	@Test
	public void homeScreensStartAndTabsShowTheirPagesAndDial() {
		assertNotNull(Robolectric.setupActivity(FirstPage.class).findViewById(R.id.relate_matang));
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		// The home tab's page is already requested right after setup.
		assertEquals("http://www.portal.example/top.aspx", shownUrl(tabs));
		int[] tabViews = { R.id.more_layout, R.id.saosao_layout, R.id.usercenter_layout, R.id.tonggo_layout };
		String[] pages = { "http://www.portal.example/AppList.aspx", "http://mm.shop.example/buy.aspx", TICKET,
				"http://www.portal.example/top.aspx" };
		for (int i = 0; i < tabViews.length; i++) {
			Ui.click(tabs.findViewById(tabViews[i]));
			// startsWith allows the query parameters some pages add, such as the ticket URL's user
			// and time.
			assertTrue(shownUrl(tabs), shownUrl(tabs).startsWith(pages[i]));
			// back before the first page starts loading, while the WebView has no URL yet
			ReflectionHelpers.setField(shadowOf(shownWebView(tabs)), "originalUrl", null);
			// The key listener must report back as handled even with no URL loaded.
			assertTrue(Ui.pressKey(shownWebView(tabs), KeyEvent.KEYCODE_BACK));
			Ui.click(shown(tabs).findViewById(R.id.callbtn));
			Intent call = shadowOf(tabs).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			// Every tab's call view must start ACTION_CALL with a tel:400 number.
			assertTrue(call.getDataString().startsWith("tel:400"));
		}
	}

	@Test
	public void pageLinksStayInTheViewOtherLinksGoToTheSystemAndLoadingShows() {
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		WebView web = shownWebView(tabs);
		// true means the client took the link, and an https link then loads in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.portal.example/news"));
		assertEquals("https://www.portal.example/news", shownUrl(tabs));
		// A tel link goes to the system as ACTION_VIEW with the link unchanged.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
		Intent dial = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// Progress 30 shows the latest dialog, and 100 dismisses it.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chatTabOffersDownloadOrStartsInstalledApp() throws Exception {
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		// With no chat app installed, the first click asks first, and the positive button opens
		// the APK download address with ACTION_VIEW.
		Ui.click(tabs.findViewById(R.id.liaotian_layout));
		Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Intent download = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The address ends in a dt query value, so only the part before it is checked.
		assertTrue(download.getDataString().startsWith("http://mm.update.example/down/MatangLiao_20150705.apk?dt="));

		ComponentName chat = new ComponentName("com.dralemex.liao", "com.dralemex.liao.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher activity registered for the chat package makes the next click start that app
		// directly.
		shadowOf(tabs.getPackageManager()).addActivityIfNotPresent(chat);
		shadowOf(tabs.getPackageManager()).addIntentFilterForActivity(chat, launcher);
		Ui.click(tabs.findViewById(R.id.liaotian_layout));
		assertEquals(chat, shadowOf(tabs).getNextStartedActivity().getComponent());
	}

	@Test
	@Config(instrumentedPackages = "com.obdelin") // its System.currentTimeMillis follows the shadow clock
	public void userCenterIsRecreatedAfterFiveMinutesAndHomeBackAsksAgain() {
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		ViewGroup content = (ViewGroup) tabs.findViewById(R.id.fl_content);
		Ui.click(tabs.findViewById(R.id.usercenter_layout));
		// Child count after the first visit. Returning within five minutes must reuse the same
		// page and add no view.
		int views = content.getChildCount();
		Ui.click(tabs.findViewById(R.id.tonggo_layout));
		Ui.click(tabs.findViewById(R.id.usercenter_layout));
		assertEquals(views, content.getChildCount());
		// Once five minutes have passed, the next visit builds the user center again as a new
		// child, so the count grows by one.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		Ui.click(tabs.findViewById(R.id.usercenter_layout));
		assertEquals(views + 1, content.getChildCount());

		Ui.click(tabs.findViewById(R.id.tonggo_layout));
		// Back on the home page with nothing to go back to shows the press-again toast instead of
		// finishing.
		assertTrue(Ui.pressKey(shownWebView(tabs), KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
	}

	private static void assertPushAlias(Activity activity, String phone) {
		// The registration is read back from the app's preferences: the phone is both the alias
		// and the only tag.
		SharedPreferences push = activity.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		assertEquals(phone, push.getString("alias", null));
		assertEquals(Set.of(phone), push.getStringSet("tags", null));
		assertEquals("注册到极光推送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedTicketRegistersPhoneAsPushAlias() throws Exception {
		// The saved line is split on |. Its first field becomes userId and its second becomes code
		// in the check URL below, and its fourth is the phone. A line already present at startup
		// registers the phone without any login.
		CommonMethod.writeFile("msg.txt", "u1|c1|ci1|13800000000", RuntimeEnvironment.getApplication());
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		// An already-true condition idles the looper once, so the posted registration work runs.
		Ui.until(() -> true);
		assertPushAlias(tabs, "13800000000");
	}

	@Test
	public void userCenterLogsInWithTicket() throws Exception {
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		String device = Settings.Secure.getString(tabs.getContentResolver(), Settings.Secure.ANDROID_ID);
		Ui.click(tabs.findViewById(R.id.usercenter_layout));
		// With no saved line, the ticket URL carries the text null for the user and the code, plus
		// the device's ANDROID_ID.
		assertTrue(shownUrl(tabs).startsWith(TICKET + "null&clientInd=" + device + "&code=null&t="));
		// The page's script sends the user line with a trailing newline, and it is saved without
		// that newline.
		Ui.callJs(shownWebView(tabs), "local_obj", "showSource", "u1|c1|ci1|13800000000\n");
		assertEquals("u1|c1|ci1|13800000000", CommonMethod.readFile("msg.txt", tabs));
		assertPushAlias(tabs, "13800000000");
		assertEquals(USER_CENTER, shownUrl(tabs));

		// A new screen now finds the saved line and opens the check page instead of the ticket
		// page.
		TabNewActivity again = Robolectric.setupActivity(TabNewActivity.class);
		Ui.click(again.findViewById(R.id.usercenter_layout));
		WebView web = shownWebView(again);
		assertTrue(shownUrl(again).startsWith("http://mm.shop.example/checkticket.aspx?userId=u1&clientInd="
				+ device + "&code=c1&t="));
		// The check page's answer "sucess" opens the user center, while "expired" falls back to
		// the ticket page with the saved user and code.
		Ui.callJs(web, "check_obj", "showSource", "sucess");
		assertEquals(USER_CENTER, shownUrl(again));
		Ui.callJs(web, "check_obj", "showSource", "expired");
		assertTrue(shownUrl(again).startsWith(TICKET + "u1&clientInd=" + device + "&code=c1&t="));
	}
}
