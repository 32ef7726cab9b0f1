/*
 * Full-screen page viewer that loads the "uri" extra, or the portal top page, in a WebView and
 * hands downloads to CommonMethod. onCreate reads the extra, binds views in init, and then
 * configures and loads the page in setshuxing, which needs both. The back button and back key step
 * through history and close the activity once none is left. A download starts a task whose result,
 * the URL, gives the file name passed to downNewVersionUpdate.
 */
package com.obdelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.method.CommonMethod;
import com.dralemex.MyWebViewClient;
import com.dralemex.R;

import java.net.URLDecoder;

public class ShowPageActivity extends Activity {
	
	private WebView webView;
	Button back;
	Button call;
	public ProgressDialog showdialog;
	public CommonMethod method;
	TextView textview1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webclient);
		method = new CommonMethod(this);
		Intent intent = getIntent();
		// Callers must pass extras, because getExtras() returns null without them and this line
		// throws.
		uri = intent.getExtras().getString("uri");
		init();
		setshuxing();
	}
	
	void init() {
		webView = (WebView) findViewById(R.id.webView1);
		textview1=	(TextView)findViewById(R.id.textView1);
		textview1.setText("回到主页");
		textview1.setOnClickListener(backtodefaultlistener);
		back = (Button) findViewById(R.id.back);
		call = (Button) findViewById(R.id.callbtn);
		call.setOnClickListener(listener);
		back.setOnClickListener(listener);
	}
	
	private View.OnClickListener backtodefaultlistener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// init sets this same label and nothing here changes it, so a tap always finishes the
			// activity.
			if(textview1.getText().equals("回到主页")){
				finish();
			}
		}
	};
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves both buttons, which are told apart by view id.
			switch (v.getId()) {
			case R.id.callbtn:
				Intent call=new Intent();
				call.setAction(Intent.ACTION_CALL);  
				call.setData(Uri.parse("tel:400-000-0000"));  
				startActivity(call); 
				break;
			case R.id.back:
				keyback();
				break;
			default:
				break;
			}
		}
	};

	void keyback(){
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}
	
	/**
	 * Only back key-downs are consumed; other keys and the key-up fall through to the WebView.
	 */
	private View.OnKeyListener backlistener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					keyback();
					return true;
				}else if(keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()){
					finish();
					return true;
				}
			}
			return false;
		}
	};
	
	private String uri;
	void setshuxing() {

		WebSettings websetting=webView.getSettings();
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
		showdialog = new ProgressDialog(this);
		showdialog.setTitle("加载中");
		showdialog.setCanceledOnTouchOutside(false);
		webView.setWebViewClient(new MyWebViewClient(this));

		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView
				.setOnKeyListener(backlistener);
		webView.setDownloadListener( new MyWebViewDownLoadListener());
	}
	

	private class MyWebViewDownLoadListener implements
			DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			 Log.e("----------------", "进入到监听下载的方法");
			// Without mounted external storage, a centered toast is shown and no task starts.
			if (Environment
					.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				new DownloaderTask().execute(url);
			} else {
				Toast t = Toast.makeText(ShowPageActivity.this, "需要SD卡。",
						Toast.LENGTH_LONG);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		}
	}

	

	/**
	 * No I/O happens here: doInBackground only logs a derived name and returns the URL unchanged
	 * for onPostExecute.
	 */
	private class DownloaderTask extends AsyncTask<String, Void, String> {

		public DownloaderTask() {
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			Log.e("doInBackground", "url="+url);
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			fileName=URLDecoder.decode(fileName);
			Log.e("doInBackground", "fileName="+fileName);
			return url;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("showpageactivyty", "onPostExecute。。。。。");
			String fileName = result.substring(result.lastIndexOf("/") + 1);
			fileName=URLDecoder.decode(fileName);
			// Decoding can reveal separators, so "x%2Fy.apk" becomes "x/y.apk" and then "y.apk";
			// with no separator, max(-1,-1)+1 is 0 and the whole name is kept.
			fileName = fileName.substring(Math.max(
					fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
			// Receives the bare file name and the full download URL.
			method.downNewVersionUpdate(fileName,result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
}
