/*
 * Home screen: a grid of tiles plus a background self-update check. onCreate starts an AsyncTask
 * when the network check passes; the task parses a version XML into the appname, apkName,
 * versionName and versionCode fields. On the main thread, onPostExecute calls bijiaoVersion, which
 * prompts when the remote code is higher than the installed one. Confirming downloads the APK on a
 * worker thread, then posts back through handler, and installs only if the archive's package name
 * and signatures match the running app. Tile clicks open MainActivity with a "tag" extra that
 * selects its page, except where a toast or phone call is used instead.
 */
package com.dralemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.method.CommonMethodSoap;
import com.method.VersionMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class FirstPage extends Activity {
	public String TAG = "version";
	/**
	 * Created during construction on the main thread, so the Runnables posted by down and
	 * downFailed run where dialogs can be touched.
	 */
	Handler handler = new Handler();


	RelativeLayout fy_matang;

	RelativeLayout fy_MenberCenter;

	RelativeLayout fy_OrderItem;

	RelativeLayout fy_yuechaxun;

	RelativeLayout fy_jifenhuangou;

	RelativeLayout fy_saosao;

	RelativeLayout fy_dianneishipin;

	RelativeLayout fy_tongxin;

	RelativeLayout fy_menberlogin;

	ImageButton callbutton;
	public ProgressDialog pressdialog;
	public String appname;

	public String apkName;
	public String versionName;
	/**
	 * Stays 0 until the XML supplies a value, so a failed fetch compares 0 against the installed
	 * code and shows no prompt for any positive installed code.
	 */
	public int versionCode;
	public int localversionCode;
	public String localversionName;
	public static final String UPDATE_SERVER = "http://update.example/source/";
	public static final String UPDATE_APKNAME = "MatangYiShopping.apk";
	/**
	 * File name of the version descriptor, fetched from UPDATE_SERVER by LoadAsyncReadVersionXML.
	 */
	public static final String UPDATE_VERXML = "Update.xml";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initview runs whether or not the check passes, so the tiles work offline and only the
		// update check is skipped.
		if (CommonMethodSoap.isNetAvailable(FirstPage.this)) {
			initLoadAsync();
		} else {
			Toast.makeText(FirstPage.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd.........", Toast.LENGTH_SHORT).show();
		}
		initview();
	}

	void initview() {
		fy_matang = (RelativeLayout) findViewById(R.id.relate_matang);
		fy_MenberCenter = (RelativeLayout) findViewById(R.id.relate_MenberCenter);
		fy_OrderItem = (RelativeLayout) findViewById(R.id.relate_OrderItem);
		fy_yuechaxun = (RelativeLayout) findViewById(R.id.relate_yuechaxun);
		fy_jifenhuangou = (RelativeLayout) findViewById(R.id.relate_jifenhuangou);
		fy_saosao = (RelativeLayout) findViewById(R.id.relate_saosao);
		callbutton = (ImageButton) findViewById(R.id.callbutton);
		fy_tongxin = (RelativeLayout) findViewById(R.id.relate_tongxin);
		fy_dianneishipin = (RelativeLayout) findViewById(R.id.relate_dianneiship);
		fy_menberlogin = (RelativeLayout) findViewById(R.id.relate_menberlogin);

		// Every tile shares one listener, which dispatches on the clicked view's id.
		fy_matang.setOnClickListener(listener);
		fy_MenberCenter.setOnClickListener(listener);
		fy_OrderItem.setOnClickListener(listener);
		fy_yuechaxun.setOnClickListener(listener);
		fy_jifenhuangou.setOnClickListener(listener);
		fy_tongxin.setOnClickListener(listener);
		fy_dianneishipin.setOnClickListener(listener);
		fy_saosao.setOnClickListener(listener);
		callbutton.setOnClickListener(listener);
		fy_menberlogin.setOnClickListener(listener);
	}

	/**
	 * 加载异步加载xml文件
	 */
	void initLoadAsync() {
		new LoadAsyncReadVersionXML().execute();
	}

	public void bijiaoVersion() {
		// Example: installed code 3 and remote code 4 gives a prompt; remote 3 or lower gives
		// none.
		localversionCode = VersionMsg.getVersionCode(FirstPage.this);
		localversionName = VersionMsg.getVersionName(FirstPage.this);
		if (localversionCode < versionCode) {
			downNewVersionUpdate();
		}
	}
	void downNewVersionUpdate()
	{
		// The message shows the installed name and code next to the remote ones read from the XML.
		StringBuffer mesb = new StringBuffer();
		mesb.append("\ufffd\ufffd\u01f0\ufffd\u6c7e\ufffd\ufffd");
		mesb.append(localversionName);
		mesb.append(",versioncode");
		mesb.append(localversionCode);
		mesb.append(",\ufffd\ufffd\ufffd\ufffd\ufffd\u00b0\u6c7e:");
		mesb.append(versionName);
		mesb.append("code");
		mesb.append(versionCode);
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd").setMessage(mesb.toString())  
		 
		.setPositiveButton("\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {  
		                @Override  
		                public void onClick(DialogInterface dialog, int which) {  
		                     
		        			// Built here but shown by downFile, which depends on this assignment
		        			// having happened first.
		        			pressdialog = new ProgressDialog(FirstPage.this);
		        			pressdialog.setTitle("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		        			pressdialog.setMessage("\ufffd\ufffd\ufffd\u053a\ufffd...");
		        			pressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        			
		        			Log.i(TAG, UPDATE_SERVER+UPDATE_APKNAME+"?dt="+System.currentTimeMillis());
		        			// The current time is appended as a query parameter, so every request
		        			// URL differs from the previous one.
		        			downFile(UPDATE_SERVER+UPDATE_APKNAME+"?dt="+System.currentTimeMillis());
		                }  
		        }).setNegativeButton("\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener(){  
		                  
		                // Cancelling only dismisses the dialog; no download starts.
		                @Override  
		                public void onClick(DialogInterface dialog, int which){  
		                     
		                }  
		        }).create();  
		alertDialog.show();  
	}
	
	
	/**
	 * Must be called on the main thread, because it shows pressdialog before the worker thread
	 * starts.
	 */
	protected void downFile(final String url) {
		pressdialog.show();

		new Thread() {

			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();

				HttpGet httpGet = new HttpGet(url);// 首先创建httpget对象
				Log.i(TAG, "downFile:" + url);
				try {
					HttpResponse response = client.execute(httpGet);
					HttpEntity httpentry = response.getEntity();
					long receiveSize = httpentry.getContentLength();// 获取文件大小
					InputStream is = httpentry.getContent();

					FileOutputStream fos = null;
					if (is != null) {

						// Always the same name at the external storage root, so each download
						// overwrites the last one and update rebuilds this exact path.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								UPDATE_APKNAME);

						Log.i(TAG, "Environment.getExternalStorageDirectory()"
								+ Environment.getExternalStorageDirectory());
						fos = new FileOutputStream(file);

						byte[] b = new byte[1024];
						int len = 0;
						int count = 0;
						while ((len = is.read(b)) != -1) {
							/*****(count*100)/receiveSize可用于反应进度条*/
							fos.write(b, 0, len);
							count += len;
						}
						is.close();
					}

					if (fos != null) {
						fos.flush();
						fos.close();
					}

					Log.i(TAG, "-----------------\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd--------------");
					// Reached only when no exception was thrown; both down and downFailed switch
					// to the main thread through handler.
					down();
				} catch (ClientProtocolException e) {
					Log.i(TAG, "ClientProtocolException" + e.getMessage());
					downFailed();
				} catch (IOException e) {
					Log.i(TAG, "IOException" + e.getMessage());
					downFailed();
				}
			};
		}.start();
	}

	void down() {
		handler.post(new Runnable() {
			@Override
			public void run() {

				// The progress dialog closes before the signature check and the installer launch.
				pressdialog.cancel();
				update();

			}
		});
	}

	void downFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pressdialog.cancel();
				Toast.makeText(FirstPage.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	void update() {
		// 文件下载完成后，进行安装文件
		File apkFile = new File(Environment
				.getExternalStorageDirectory(), UPDATE_APKNAME);
		// A mismatched archive is deleted so that nothing later finds and installs it from this
		// path.
		if (!isSignedAsInstalledApp(apkFile)) {
			Log.w(TAG, "downloaded apk does not match installed package signature");
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * True only when the archive parses, declares this app's package name, carries at least one
	 * signature, and its signature array matches the installed app's array element by element in
	 * the same order. Any other case, including the installed package not being found, gives
	 * false.
	 */
	private boolean isSignedAsInstalledApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs equal length and equal signatures at each index, so a different
			// count or order is rejected.
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/** 读取xml程序 */
	class LoadAsyncReadVersionXML extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground, even when the fetch failed, because
			// that method swallows every exception.
			bijiaoVersion();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				URL url = new URL(UPDATE_SERVER + UPDATE_VERXML + "?dt="+System.currentTimeMillis());
				URLConnection conn = url.openConnection();

				conn.connect();
				InputStream inputstream = conn.getInputStream();

				XmlPullParser xml_pull = Xml.newPullParser();
				xml_pull.setInput(inputstream, "utf-8");

				int eventType = xml_pull.getEventType();
				// Only START_TAG events are inspected. Tag names match case-sensitively, and
				// nextText consumes the element's text up to its end tag. For example,
				// <versionCode>5</versionCode> sets versionCode to 5.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:

						if ("appname".equals(xml_pull.getName())) {
							appname = xml_pull.nextText();
							Log.i("appname", "---appname:" + appname);
						}
						if ("apkName".equals(xml_pull.getName())) {
							apkName = xml_pull.nextText();
							Log.i("apkName", "---apkName:" + apkName);
						}
						if ("versionName".equals(xml_pull.getName())) {

							versionName = xml_pull.nextText();
							Log.i("version", "---versionName:" + versionName);

						}
						if ("versionCode".equals(xml_pull.getName())) {

							// Non-numeric text throws NumberFormatException, which ends parsing
							// and keeps any fields already read.
							versionCode = Integer.parseInt(xml_pull.nextText());
							Log.i("version", "---versionCode:" + versionCode);

						}
						break;
					}
					eventType = xml_pull.next();
				}
				inputstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}
	/**
	 * Maps each tile id to a tag string that MainActivity matches to choose its start URL. Three
	 * ids show a toast instead, and the call button places a phone call directly.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FirstPage.this, MainActivity.class);
			switch (v.getId()) {
			case R.id.relate_menberlogin:
				intent.putExtra("tag", "fy_menberlogin");
				startActivity(intent);
				break;
			case R.id.relate_OrderItem:
				intent.putExtra("tag", "fy_OrderItem");
				startActivity(intent);
				break;

			case R.id.relate_matang:
				intent.putExtra("tag", "fy_matang");
				startActivity(intent);

				break;

			case R.id.relate_MenberCenter:
				intent.putExtra("tag", "fy_MenberCenter");
				startActivity(intent);
				break;

			case R.id.relate_dianneiship:
				
				Toast.makeText(FirstPage.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u0437\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				break;

			case R.id.relate_tongxin:
				
				Toast.makeText(FirstPage.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u0437\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				break;

			case R.id.callbutton:
				Intent call = new Intent();
				// ACTION_CALL dials without an extra confirmation step and requires the CALL_PHONE
				// permission.
				call.setAction(Intent.ACTION_CALL);
				call.setData(Uri.parse("tel:" + "400-000-0000"));
				startActivity(call);

				break;

			case R.id.relate_saosao:
				Toast.makeText(FirstPage.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u0437\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				break;
			case R.id.relate_jifenhuangou:

				intent.putExtra("tag", "fy_jifenhuangou");
				startActivity(intent);

				break;
				
			case R.id.relate_yuechaxun:

				intent.putExtra("tag", "fy_yuechaxun");
				startActivity(intent);

				break;
			}
		}
	};
}
