/*
 * Asks before downloading a URL into a named file at the external storage root, then hands that
 * file to the package installer. It also reads and writes whole strings in app-private files.
 * downNewVersionUpdate assigns pressdialog and then calls downFile. The worker thread in downFile
 * cancels that same dialog on the UI thread, so the dialog must exist before the download starts.
 * The static file helpers do not use the activity.
 */
package com.common.method;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CommonMethod {
	private Activity activity;
	/**
	 * Shared between the confirm button, which creates and shows it, and the download callback,
	 * which cancels it when the transfer ends either way.
	 */
	public ProgressDialog pressdialog;

	public CommonMethod(Activity activity) {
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
				// A file that already has this name at the external storage root is truncated and
				// overwritten.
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
					// Set only after both streams are closed, so any IOException during open, read
					// or write leaves it false and the failure toast is shown.
					ok = true;
				} catch (IOException e) {
					Log.i("CommonMethod", "IOException" + e.getMessage());
				}
				// Copied into a final local so the anonymous Runnable can capture it.
				final boolean downloaded = ok;
				// Dialogs, toasts and activity starts must run on the main thread, so the worker
				// hands the result over instead of touching the UI itself.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						pressdialog.cancel();
						if (!downloaded) {
							Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The archive MIME type makes this view intent resolve to the package
						// installer.
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						activity.startActivity(intent);
					}
				});
			}
		}.start();
	}

	/**
	 * 文件是否存在  存在True 不存在false
	 * @param file
	 * @return
	 */
	public static boolean fileisExist(File file)
	{
		return file.exists();
	}
	/**
	 * 读取存储到本机文件中的内容
	 * @param filename
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public static String readFile(String filename,Context context) throws IOException
	{
		FileInputStream inStream = context.openFileInput(filename);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();//存储文件
		byte[] buffer = new byte[1024];//设置buffer
		int len = 0;
		while((len=inStream.read(buffer))!=-1)//将读取到的流写入到buffer中
		{
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		byte[] content_byte = outStream.toByteArray();//将流写入array
		// Decodes with the platform default charset, the same one writeFile encodes with, so a
		// round trip on one device returns the original text.
		String content = new String(content_byte);//转换成string
		return content;//返回文件内容
		
	}
	/**
	 * 将字符串写入本机私有文件
	 * @param fileName
	 * @param write_str
	 * @param context
	 * @throws IOException
	 */
	public static void writeFile(String fileName,String write_str ,Context context) throws IOException{
		
		// MODE_PRIVATE replaces any existing content rather than appending.
		FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		outStream.write(write_str.getBytes());
		
		outStream.close();
	}
}
