/*
 * Same layout and back behaviour as FirstFragment, but always loads the portal AppList page and
 * dials a fixed number. onCreateView binds the views and loads the page through setshuxing, then
 * sets the header text, focus and listeners. On the AppList page two back presses within two
 * seconds finish the host and end the process. Elsewhere, back steps through WebView history.
 */
package com.obdelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dralemex.MyWebChromeClient;
import com.dralemex.MyWebViewClient;
import com.dralemex.R;

public class MoreFragment extends Fragment {
	private View webclient;
	private ValueCallback<Uri> mUploadMessage;
	public ProgressDialog showdialog;
	WebView webView;
	Button back;
	Button call;
	TextView more_text;
	private Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The view is inflated once and reused, yet setshuxing reloads AppList on every
		// onCreateView.
		if (webclient == null) {
			webclient = inflater.inflate(R.layout.webclient, null);
		}
		
		back = (Button) webclient.findViewById(R.id.back);
		call = (Button) webclient.findViewById(R.id.callbtn);
		more_text = (TextView) webclient.findViewById(R.id.textView1);
		webView = (WebView) webclient.findViewById(R.id.webView1);
		// Focus lets the WebView's key listener receive the back key.
		webView.requestFocus();
		setshuxing();

		more_text.setText("更多");
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setOnKeyListener(backlistener);
		call.setOnClickListener(callbtnlistener);
		back.setOnClickListener(keyback);
		return webclient;
	}
	
	private View.OnClickListener callbtnlistener=new View.OnClickListener() {
		public void onClick(View v) {
			Intent call=new Intent();
			call.setAction(Intent.ACTION_CALL);  
			call.setData(Uri.parse("tel:400-000-0000"));  
			startActivity(call);  
		};
	};
	private View.OnClickListener keyback=new View.OnClickListener() {
		public void onClick(View arg0) {
			keyback();
		}
	};

	/**
	 * Zero at start, so the first back press on AppList always shows the toast.
	 */
	long lastbackclick = 0;
	// On the app list page a second back press within two seconds exits the app
	private View.OnKeyListener backlistener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// Back key-downs are always consumed, even when no history remains to go back to.
				flag = true;
				// The match is exact apart from case, so a null or differently formed URL takes
				// the history branch instead.
				if ("http://www.portal.example/AppList.aspx"
						.equalsIgnoreCase(webView.getUrl())) {
					// Presses at 5,000 ms and 8,000 ms are 3,000 ms apart, over 2,000, so the
					// second one only shows the toast again.
					if (System.currentTimeMillis() - lastbackclick > 2 * 1000) {
						Toast.makeText(context, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						lastbackclick = System.currentTimeMillis();
					} else {
						((TabNewActivity) context).finish();
						// The host context is cast to TabNewActivity and finished before the
						// process ends.
						System.exit(0);
					}
				} else if (webView.canGoBack()) {
					keyback();
				} 
			}
			return flag;
		}
	};

	void keyback() {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	void setshuxing() {

		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setAllowFileAccess(true);
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
		websetting.setDefaultTextEncodingName("utf-8");
		webView.loadUrl("http://www.portal.example/AppList.aspx");

		showdialog = new ProgressDialog(context);
		showdialog.setTitle("加载中");
		showdialog.setCanceledOnTouchOutside(false);
		webView.setWebChromeClient(new MyWebChromeClient(showdialog));

		webView.setWebViewClient(new MyWebViewClient(context));

	}

}
