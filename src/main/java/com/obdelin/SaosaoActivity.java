/*
 * Scans a barcode or QR code from a camera photo. onCreate asks the camera app for a picture, and
 * onActivityResult decodes the small bitmap returned in the "data" extra with ZXing. A decoded
 * http or https address opens in ShowPageActivity under the "uri" extra, other text is shown as a
 * toast, and a picture with no code gives a not-found toast. Each launch handles one scan.
 */
package com.obdelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：拍照后识别图中的条码或二维码
 */
public class SaosaoActivity extends Activity {
	private final static int CAMERA_RESULTCODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_RESULTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAMERA_RESULTCODE && resultCode == RESULT_OK && data != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			// Pixels are read row by row with a stride equal to the width, the packed ARGB layout
			// RGBLuminanceSource reads.
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels)))).getText();
				if (text.startsWith("http://") || text.startsWith("https://")) {
					// 网址在页面中打开
					Intent intent = new Intent(this, ShowPageActivity.class);
					intent.putExtra("uri", text);
					startActivity(intent);
				} else {
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
			} catch (NotFoundException e) {
				Toast.makeText(this, "未发现条码或二维码", Toast.LENGTH_SHORT).show();
			}
		}
		// Also runs for cancelled or unmatched results, so the activity never stays open after the
		// camera returns.
		finish();
	}
}
