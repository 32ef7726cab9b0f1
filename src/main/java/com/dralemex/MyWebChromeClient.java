/*
 * Ties a WebView's page-load progress to a progress dialog given at construction: the dialog shows
 * while progress is below 100 and is dismissed at 100.
 */
package com.dralemex;

import android.app.ProgressDialog;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {
	private ProgressDialog showdialog;

	public MyWebChromeClient(ProgressDialog showdialog) {
		this.showdialog = showdialog;
	}

	// 加载中显示对话框，加载完成后关闭
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress < 100) {
			showdialog.show();
		} else {
			showdialog.dismiss();
		}
	}
}
