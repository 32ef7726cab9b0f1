/*
 * Hosts a WebView whose start page is chosen by the "tag" extra. The back key and the back button
 * step through web history before finishing. When a page asks for a file, the chrome client stores
 * an adapter in mUploadMessage and shows a gallery-or-camera chooser. onActivityResult then
 * delivers one Uri through that adapter and clears it. On API 17 and above, an object is also
 * exposed to page scripts as "jsobject".
 */
package com.dralemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.io.FileNotFoundException;

public class MainActivity extends Activity {
	WebView webView;
	public ProgressDialog showdialog;
	/**
	 * Holds the one pending upload callback; it is set to null after delivery, so a result
	 * arriving with no request pending is ignored.
	 */
	private ValueCallback<Uri> mUploadMessage;// 表单的数据信息

	private final static int FILECHOOSER_RESULTCODE = 1;// 表单的结果回调
	private final static int CAMERACHOOSER_RESULTCODE = 2;

	/**
	 * Fixed capture path, so each photo overwrites the previous one; the camera branch of
	 * onActivityResult reads it back.
	 */
	String file_str = Environment.getExternalStorageDirectory().getPath()
			+ "/my_camera";
	File camera_file = new File(file_str);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {// 返回上传结果
			if (null == mUploadMessage)
				return;
			// A cancelled pick or missing data sends null, which the adapter passes on as a null
			// array, telling the page that nothing was chosen.
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} else if (requestCode == CAMERACHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = null;
			String url="";
			try {
				// Copies the captured file into the media store; the page receives the returned
				// content URI string.
				url = MediaStore.Images.Media.insertImage(
						this.getContentResolver(), file_str, "", "");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}  
			result= Uri.parse(url);  
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("", ":" + webView.canGoBack());
			keyback();
			// Returning true consumes the back key, so the default finish happens only through
			// keyback when there is no history.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void keyback() {

		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.webclient);

		final Intent intent = getIntent();
		final String tags = intent.getStringExtra("tag");
		webView = (WebView) findViewById(R.id.webView1);
		webView.requestFocus();
		init();
		WebSettings websetting = webView.getSettings();

		websetting.setJavaScriptEnabled(true);
		websetting.setAllowFileAccess(true);
		websetting.setBuiltInZoomControls(true);
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
		websetting.setDefaultTextEncodingName("utf-8");
		// 装载js对象
		// 4.2以前页面脚本能经此对象反射调用任意Java；4.2起只开放带@JavascriptInterface的方法
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(getHtmlObject(), "jsobject");
		}
		// 网页选择文件时保存回调，弹出图库/拍照选择
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// onShowFileChooser supplies an array callback; this adapter wraps the single Uri
				// chosen later into a one-element array, leaving null as null.
				mUploadMessage = new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
					}
				};
				show();
				// Returning true tells the WebView that the callback will be invoked later by this
				// activity.
				return true;
			}
		});

		// The tag values are the strings sent by FirstPage's listener; a tag matching no branch
		// loads no page.
		if (tags.equals("fy_phone")) {
			webView.loadUrl("http://mobile.example");
		} else if (tags.equals("fy_matang")) {
			webView.loadUrl("http://shop.example/");
		} else if (tags.equals("fy_MenberCenter")) {
			webView.loadUrl("http://shop.example/usercenter");
		} else if (tags.equals("fy_OrderItem")) {
			webView.loadUrl("http://shop.example/usercenter/orderview.aspx");
		} else if (tags.equals("fy_yuechaxun")) {
			webView.loadUrl("http://shop.example/usercenter/chaxunyue.aspx");
		} else if (tags.equals("fy_jifenhuangou")) {
			webView.loadUrl("http://shop.example/usercenter/jifenhuangou.aspx");
		} else if (tags.equals("fy_saosao")) {
			webView.loadUrl("http://shop.example/");
		} else if(tags.equals("fy_menberlogin")){
			webView.loadUrl("http://shop.example/login.aspx");
		}

		showdialog = new ProgressDialog(this);
		showdialog.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		showdialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		final String items[] = { "\ufffd\ufffd\u01ac", "\ufffd\ufffd\ufffd" };

		Dialog dialog = new AlertDialog.Builder(this).setTitle("\ufffd\ufffd\u0461\ufffd\ufffd")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first item opens an image picker and the second the camera; both
						// answer through onActivityResult under their own request codes.
						if (items[which] == "\ufffd\ufffd\u01ac") {
							dialog.dismiss();
							Intent i = new Intent(Intent.ACTION_GET_CONTENT);
							i.addCategory(Intent.CATEGORY_OPENABLE);
							i.setType("image/*");
							MainActivity.this.startActivityForResult(
									Intent.createChooser(i, "File Chooser"),
									FILECHOOSER_RESULTCODE);
						} else if (items[which] == "\ufffd\ufffd\ufffd") {
							dialog.dismiss();
							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full image to camera_file
							// instead of returning a thumbnail.
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(camera_file));
							MainActivity.this.startActivityForResult(
									Intent.createChooser(i, "Camra Chooser"),
									CAMERACHOOSER_RESULTCODE);
						}
					}
				}).create();
		dialog.show();

	}

	Object getHtmlObject() {

		return new Object() {

			@JavascriptInterface
			public String HtmlcallJava() {
				return "Html call java";
			}

			@JavascriptInterface
			public String HtmlcallJava2(String param) {
				return "Html call java:" + param;
			}

			@JavascriptInterface
			public void JavacallHtml() {
				// 此处为 Android调用html中的 showFromHtml 方法
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webView.loadUrl("javascript:showFromHtml()");

					}
				});
			}

		};
	}

	void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(listener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The on-screen back button shares keyback with the hardware back key.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				keyback();
				break;
			}
		}
	};
}
