package com.obdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralemex.FirstPage;
import com.dralemex.R;
import com.dralemex.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabNewActivityTest {
	static String shownUrl(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.fl_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				return shadowOf((WebView) child.findViewById(R.id.webView1)).getLastLoadedUrl();
			}
		}
		return null;
	}

	@Test
	public void homeScreensStartAndTabClickSwitchesFragment() {
		assertNotNull(Robolectric.setupActivity(FirstPage.class).findViewById(R.id.relate_matang));
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		assertEquals("http://www.portal.example/top.aspx", shownUrl(tabs));
		Ui.click(tabs.findViewById(R.id.more_layout));
		assertEquals("http://www.portal.example/AppList.aspx", shownUrl(tabs));
		Ui.click(tabs.findViewById(R.id.saosao_layout));
		assertEquals("http://mm.shop.example/buy.aspx", shownUrl(tabs));
		Ui.click(tabs.findViewById(R.id.tonggo_layout));
		assertEquals("http://www.portal.example/top.aspx", shownUrl(tabs));
	}
}
