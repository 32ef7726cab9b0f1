/*
 * Shows the shopping-cart page in a WebView that is loaded directly by setshuxing, with no ticket
 * check. The layout is inflated once and kept across view re-creation. onCreateView sets the title
 * and the shared TabNewActivity.keyword, loads the page and attaches the call, back-button and
 * back-key listeners. The call button dials the number in TabNewActivity.kfdh at click time. The
 * back key walks WebView history; on buy.aspx, two presses within 2000 ms end the activity and the
 * process.
 */
package com.obdelin;

import android.annotation.SuppressLint;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dralemex.MyWebViewClient;
import com.dralemex.R;

public class WzFragment extends Fragment {

	Button back, call;
	WebView webView;
	private View webclient;
	TextView title_txt;
	private Context mContext;
	public ProgressDialog showdialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// Reusing the inflated view keeps the WebView and its history when the fragment's view is
		// created again.
		if (webclient == null) {
			webclient = inflater.inflate(R.layout.webclient, null);
		}
		back = (Button) webclient.findViewById(R.id.back);
		call = (Button) webclient.findViewById(R.id.callbtn);
		webView = (WebView) webclient.findViewById(R.id.webView1);
		title_txt = (TextView) webclient.findViewById(R.id.textView1);
		title_txt.setText("购物车");

		// This fragment also sets the keyword to "usercenter", which is the value WebCheck reads
		// when choosing a page.
		TabNewActivity.keyword = "usercenter";

		// Starts the cart page load before the listeners are attached; loading continues
		// asynchronously.
		setshuxing();
		call.setOnClickListener(callbtnlistener);
		webView.setOnKeyListener(backlistener);
		back.setOnClickListener(keyback);
		return webclient;
	}

	private View.OnClickListener callbtnlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 电话客服
			Intent call = new Intent();
			call.setAction(Intent.ACTION_CALL);
			// The number is read from the static field at each click, so a later change to kfdh is
			// picked up; a null value becomes "tel:null".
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
	 * Does nothing when there is no history to go back to.
	 */
	void keyback() {
		if (webView.canGoBack()) {
			webView.goBack();

		}

	}

	/**
	 * Starts at 0 so the first back press on the cart page always shows the toast.
	 */
	long lastbackclick = 0;
	private View.OnKeyListener backlistener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) { // 按下
					// Exit handling applies only while the current URL equals, ignoring case, the
					// URL setshuxing loads. A null URL simply compares false.
					if ("http://mm.shop.example/buy.aspx".equalsIgnoreCase(webView.getUrl())) {
						// Example: presses at 5000 and 6200 (gap 1200) exit; presses at 5000 and
						// 7500 (gap 2500) show the toast twice. Exiting requires the host activity
						// to be TabNewActivity.
						if ((System.currentTimeMillis() - lastbackclick) > 2000) {
							Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
							lastbackclick = System.currentTimeMillis();

						} else {
							((TabNewActivity) mContext).finish();
							System.exit(0);
						}

					} else if (webView.canGoBack()) {
						keyback();
					}
					// Consumes every back key-down, whether or not there was history to go back
					// to.
					flag = true; // 返回键已处理
				}
				break;
			default:
				break;
			}
			return flag;
		}
	};

	/**
	 * Turns on JavaScript, file access and viewport fitting, and prepares a progress dialog. It
	 * then loads the cart URL and attaches the WebViewClient after the load has started.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void setshuxing() {
		WebSettings websetting = webView.getSettings();
		websetting.setJavaScriptEnabled(true); // 可用JS
		websetting.setAllowFileAccess(true); // 允许访问文件
		websetting.setUseWideViewPort(true); // 支持viewport
		websetting.setLoadWithOverviewMode(true); // 即适应手机屏幕
		websetting.setSupportMultipleWindows(true);
		websetting.setDefaultTextEncodingName("utf-8");// 设置支持有中文字体,显示乱码设置

		showdialog = new ProgressDialog(mContext);
		showdialog.setTitle("加载中");
		showdialog.setCanceledOnTouchOutside(false);

		webView.requestFocus();
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.loadUrl("http://mm.shop.example/buy.aspx");
		webView.setWebViewClient(new MyWebViewClient(mContext));
		
	}

}
