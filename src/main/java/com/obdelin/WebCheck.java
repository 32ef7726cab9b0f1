/*
 * Signs a WebView into the shop site with a ticket kept in the app's files directory as msg.txt.
 * yanzheng reads ANDROID_ID as the client id. If no saved ticket can be read, it loads the
 * getTicket page with the local_obj bridge; otherwise it loads the checkticket page with the
 * check_obj bridge. Those pages call showSource back. The handlers run on the thread that built
 * this object, via mHandler, and either save a new ticket or accept the check. Then they load the
 * page named by TabNewActivity.keyword; a failed check falls back to fetching a new ticket.
 */
package com.obdelin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.common.method.CommonMethod;
import com.dralemex.MyWebChromeClient;
import com.dralemex.MyWebViewClient;
import com.dralemex.R;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * userId, code and clientInd are overwritten by the bridge callbacks and read each time a ticket
 * or check URL is formatted.
 */
@SuppressLint("DefaultLocale")
public class WebCheck {
	private WebView mWebView;
	private Context context;
	private View webclient;
	/**
	 * Bridge methods are invoked off the UI thread, so their work is posted here to touch the
	 * WebView on the thread that created this object.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set by yanzheng; the ticket is read and written through downfile.
	 */
	public static String rootfile = "";
	public static String downfile = "";
	final String APP_CACHE_DIRNAME = "/urlcache";
	String cacheDirPath;
	/**
	 * The four %s are userId, clientInd, code and the current time in milliseconds, so every
	 * request URL differs; null fields are formatted as the text "null".
	 */
	private final String enterUrl = "http://mm.shop.example/getTicket.aspx?userId=%s&clientInd=%s&code=%s&t=%s";
	private final String checkUrl = "http://mm.shop.example/checkticket.aspx?userId=%s&clientInd=%s&code=%s&t=%s";
	private String userId = null, clientInd = "", code = null;

	public WebCheck(Context context, View webclient) {
		this.context = context;
		this.webclient = webclient;
		// The dialog and chrome client must exist before setupWebView, which sets the dialog's
		// title and installs the client.
		showdialog = new ProgressDialog(context);
		myWebChromeClient = new MyWebChromeClient(showdialog); // loading
		this.mWebView = (WebView) webclient.findViewById(R.id.webView1);
		setupWebView();
	}

	// 有保存的票据则校验，否则重新获取
	@SuppressLint("ShowToast")
	public void yanzheng(Context mContext, View view) {
		rootfile = mContext.getFilesDir().getAbsolutePath() + "/";
		downfile = "msg.txt";

		File file = new File(rootfile + downfile);
		clientInd = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// With no ticket file, a new ticket is requested, so userId and code are still null in the
		// first getTicket URL.
		if (!CommonMethod.fileisExist(file)) {
			file.getParentFile().mkdirs();
			getticket2();
		} else {
			try {
				// The saved text has the form userId|code|clientInd|phone, and only the first two
				// fields are taken back. A file with fewer than two fields throws here and falls
				// back to fetching a new ticket.
				String cookiefile = CommonMethod.readFile(downfile, mContext);
				String arrays[] = cookiefile.split("\\|");
				userId = arrays[0];
				code = arrays[1];
				Log.e("file---", String.valueOf(userId));
				checkticket2();
			} catch (Exception e) {
				getticket2();
			}

		}
	}

	MyWebChromeClient myWebChromeClient;

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled",
			"DefaultLocale" })
	private void getticket2() {
		final String enterUrl2 = String.format(enterUrl, userId, clientInd,
				code, System.currentTimeMillis());
		// Settings and clients are re-applied before every load, so each path can be entered on
		// its own.
		setupWebView();
		// The bridge is registered before loadUrl so the loaded page can call
		// local_obj.showSource.
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		mWebView.loadUrl(enterUrl2);
	}

	/**
	 * Points app cache and geolocation storage at private app directories; the cache limit is
	 * 1024*1024*8 = 8388608 bytes.
	 */
	private void setupWebView() {
		cacheDirPath = context.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDomStorageEnabled(true);// localStorage必须支持的代码

		mWebView.getSettings().setDatabaseEnabled(true);// 启用数据库
		String dir = context.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setGeolocationEnabled(true);// 启用地理定位
		mWebView.getSettings().setGeolocationDatabasePath(dir);// 设置定位的数据库路径

		mWebView.getSettings().setDomStorageEnabled(true);
		/*** 启用缓存 */
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setAppCachePath(cacheDirPath);

		mWebView.getSettings().setCacheMode(
				WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 设置缓冲大小，8M
		mWebView.getSettings().setAppCacheEnabled(true);

		mWebView.requestFocus();
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setSupportMultipleWindows(true);

		showdialog.setTitle("加载中");
		showdialog.setCanceledOnTouchOutside(false);

		mWebView.setWebChromeClient(myWebChromeClient);
		mWebView.setWebViewClient(new MyWebViewClient(context));
	}

	private void checkticket2() {
		final String checkUrl2 = String.format(checkUrl, userId, clientInd,
				code, System.currentTimeMillis());
		// After a failed check, getticket2 also adds local_obj, so both bridges stay registered.
		setupWebView();
		mWebView.addJavascriptInterface(new checkJavaScriptLocalObj(),
				"check_obj");
		mWebView.loadUrl(checkUrl2);

	}

	/**
	 * Re-applies the settings, then loads the page the keyword selected.
	 */
	private void loadcenterMsg(final String Url) {
		setupWebView();
		mWebView.loadUrl(Url);
	}

	/**
	 * Receives the getTicket page text through showSource.
	 */
	final class InJavaScriptLocalObj {

		private String phone;

		public InJavaScriptLocalObj() {
		}

		// 调用到的方法
		@JavascriptInterface
		public void showSource(final String html) {
			// Newlines and tabs are removed so the last field carries no line break; this stripped
			// text is what gets saved.
			final String html1 = html.replace("\n", "").replace("\t", "");
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.e("getti", "ticket received");
					// Example: "42|k9|dev1|p" gives userId 42, code k9, clientInd dev1 and phone
					// p. Text with only three fields assigns the first three and then throws on
					// arrays[3], so nothing is saved and no page is loaded.
					String[] arrays = html1.split("\\|");
					try {
						userId = arrays[0];
						code = arrays[1];
						clientInd = arrays[2];
						phone = arrays[3];
						Set<String> tagSet = new LinkedHashSet<String>();
						tagSet.add(phone);
						
						// The phone field is registered with JPush as both the alias and the only
						// tag; a toast appears only when responseCode is 0.
						JPushInterface.setAliasAndTags(context, phone, tagSet, new TagAliasCallback() {
							public void gotResult(int responseCode, String alias, Set<String> tags) {
								if (responseCode == 0) {
									Toast.makeText(context, "注册到极光推送成功", Toast.LENGTH_LONG).show();
								}
							}
						});
					} catch (Exception e) {
						return; // 票据字段不全：不保存
					}
					Log.e("file---", String.valueOf(userId));
					if (userId != null & code != null & clientInd != null) {
						try {
							// Saves the whole four-field line that yanzheng later splits.
							CommonMethod.writeFile(downfile, html1.trim(),
									context);
						} catch (Exception e) {
							Log.e("---stream", String.valueOf(e.getMessage()));
						}

						
						// "chat" loads nothing and only hides the WebView.
						if (TabNewActivity.keyword == "usercenter") {
							loadcenterMsg("http://mm.shop.example/userCenter/");
						}
						if (TabNewActivity.keyword == "shoping") {
							loadcenterMsg("http://mm.shop.example/top.aspx");
						}

						if (TabNewActivity.keyword == "chat") {
							mWebView.setVisibility(View.INVISIBLE);

						}
					}
				}
			});
		}

	}

	/**
	 * Receives the checkticket page's reply through showSource.
	 */
	final class checkJavaScriptLocalObj {
		// 调用到的方法
		@JavascriptInterface
		public void showSource(final String html) {
			final String html1 = html.replace("\n", "").replace("\t", "");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.e("chcek", html1);
					// Only the exact text "sucess" after trimming counts as valid; anything else,
					// empty text included, requests a new ticket using the current userId and
					// code.
					if (html1.trim().equals("sucess")) {

						if (mWebView != null) {
							if (TabNewActivity.keyword == "usercenter") {
								loadcenterMsg("http://mm.shop.example/userCenter/");
							}
							if (TabNewActivity.keyword == "shoping") {
								loadcenterMsg("http://mm.shop.example/top.aspx");
							}
							if (TabNewActivity.keyword == "chat") {
								mWebView.setVisibility(View.INVISIBLE);

							}
						}

					} else {
						getticket2();
					}
				}

			});
		}

	}

	/**
	 * Created in the constructor and used by setupWebView and the chrome client.
	 */
	public ProgressDialog showdialog;
}
