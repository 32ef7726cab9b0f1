/*
 * Routes links clicked in a WebView. http and https addresses load in the same view, and any other
 * scheme goes to the system as an ACTION_VIEW intent started from the given context; either way
 * the WebView is told the link was handled.
 */
package com.dralemex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	private Context context;

	public MyWebViewClient(Context context) {
		this.context = context;
	}

	// 网页链接在本WebView中打开，其他协议（如tel:）交给系统处理
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		return true;
	}
}
