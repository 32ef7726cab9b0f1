package com.common.method;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CommonMethod2 {
	private Activity activity;
	public ProgressDialog pressdialog;

	public CommonMethod2(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 询问是否下载文件，确认后下载到外部存储并打开安装
	 * @param fileName 保存的文件名
	 * @param url 下载地址
	 */
	public void downNewVersionUpdate(final String fileName, final String url) {
		new AlertDialog.Builder(activity).setTitle("下载").setMessage("是否下载" + fileName)
		.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				pressdialog = ProgressDialog.show(activity, "正在下载", "请稍后...");
				downFile(fileName, url);
			}
		}).setNegativeButton("取消", null).show();
	}

	void downFile(final String fileName, final String url) {
		new Thread() {
			public void run() {
				final File file = new File(Environment.getExternalStorageDirectory(), fileName);
				boolean ok = false;
				try {
					InputStream is = new URL(url).openStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.close();
					is.close();
					ok = true;
				} catch (IOException e) {
					Log.i("CommonMethod2", "IOException" + e.getMessage());
				}
				final boolean downloaded = ok;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						pressdialog.cancel();
						if (!downloaded) {
							Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						activity.startActivity(intent);
					}
				});
			}
		}.start();
	}
}
