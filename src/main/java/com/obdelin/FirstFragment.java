/*
 * Hosts a WebView that opens the page named in the "uri" argument, or the portal top page when
 * none is given. onCreateView reads the argument before setshuxing picks the URL, then wires the
 * call button, the back button and the key listener. Back presses step through WebView history. On
 * the top page a second press within two seconds closes the host and ends the process, timed by
 * the shared lastbackclick field.
 */
package com.obdelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.dralemex.MyWebChromeClient;
import com.dralemex.MyWebViewClient;
import com.dralemex.R;

public class FirstFragment extends Fragment {
	/**
	 * Inflated once and reused on later onCreateView calls, though setshuxing still loads a page
	 * each time.
	 */
	private View webclient;
	private ValueCallback<Uri> mUploadMessage;
	public ProgressDialog showdialog;
	WebView webView;
	Button back;
	Button call;
	private Context mContext;
	@Override
	public void onResume() {
		Log.e("onResume", "onResume");
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("...", "onCreateView");
		if (webclient == null) {
			webclient = inflater.inflate(R.layout.webclient, null);
		}
		// Used for the toast, the progress dialog and the exit cast, so the host must be a
		// TabNewActivity.
		mContext = getActivity();
		back = (Button) webclient.findViewById(R.id.back);
		call = (Button) webclient.findViewById(R.id.callbtn);
		webView = (WebView) webclient.findViewById(R.id.webView1);
		// Without arguments getArguments() returns null, and the swallowed exception leaves uri
		// unchanged (null at first), so the top page loads.
		try {
			uri = getArguments().getString("uri");
		} catch (Exception e) {
		}
		setshuxing();
		call.setOnClickListener(callbtnlistener);
		back.setOnClickListener(keyback);
		webView.setOnKeyListener(backlistener);
		return webclient;
	}

	private View.OnClickListener callbtnlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent call = new Intent();
			call.setAction(Intent.ACTION_CALL);
			call.setData(Uri.parse("tel:" + TabNewActivity.kfdh));
			startActivity(call);
		}
	};
	private View.OnClickListener keyback = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			keyback();
		}
	};

	/**
	 * Starts at 0, so the first back press on the top page always shows the toast.
	 */
	long lastbackclick = 0;
	// On the home page a second back press within two seconds exits the app
	private View.OnKeyListener backlistener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// Every back key-down is consumed, so on a non-top page with no history the press
				// is simply ignored.
				flag = true;
				if ("http://www.portal.example/top.aspx"
						.equalsIgnoreCase(webView.getUrl())) {
					// A press at 10,000 ms shows the toast; another at 11,500 ms comes 1,500 ms
					// later, within 2,000, and exits.
					if (System.currentTimeMillis() - lastbackclick > 2 * 1000) {
						Toast.makeText(mContext, "再按一次退出程序",
								Toast.LENGTH_SHORT).show();
						lastbackclick = System.currentTimeMillis();
					} else {
						((TabNewActivity) mContext).finish();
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

	String uri;

	void setshuxing() {
		webView.requestFocus();
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setAllowFileAccess(true);
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
		websetting.setDefaultTextEncodingName("utf-8");

		if (uri != null && !"".equals(uri)) {
			webView.loadUrl(uri);
		} else {
			webView.loadUrl("http://www.portal.example/top.aspx");
		}
		showdialog = new ProgressDialog(mContext);
		showdialog.setTitle("加载中");
		showdialog.setCanceledOnTouchOutside(false);
		webView.setWebChromeClient(new MyWebChromeClient(showdialog));

		webView.setWebViewClient(new MyWebViewClient(mContext));

		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setOnKeyListener(backlistener);
	}
}
