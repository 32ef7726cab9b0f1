/*
 * Tests three screens of the portal part. ShowPageActivity loads its uri extra, passes an APK
 * offered through its page's download listener to a download from a local server and then to the
 * installer, and closes from its title or back view. WebviewActivity shows a pushed HTML text and
 * offers back and call. SaosaoActivity is reached through the scan tab and fed generated QR
 * pictures to check each way a scan can end.
 */
package com.obdelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dralemex.R;
import com.dralemex.Ui;
import com.dralemex.mal.jpsh.WebviewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * One address serves both as the page to show and as the QR content, so both checks compare
	 * against it.
	 */
	private static final String PAGE = "http://www.portal.example/AppList.aspx";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ShowPageActivity showPage() {
		return Robolectric.buildActivity(ShowPageActivity.class, new Intent().putExtra("uri", PAGE)).setup().get();
	}

	@Test
	public void downloadPageShowsPageFinishesAndInstallsDownload() throws Exception {
		ShowPageActivity page = showPage();
		WebView web = (WebView) page.findViewById(R.id.webView1);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		File served = tmp.newFolder();
		// The served file name contains a space. The download URL below sends it as %20, and the
		// saved file must keep the decoded name.
		Files.write(new File(served, "Matang Liao.apk").toPath(), "apk".getBytes());
		HttpServer server = UpdateServer.start(served, 80);
		// The download writes to external storage, which is reported as mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// Calls the listener as the WebView would for a linked APK: the URL, an empty user
			// agent and content disposition, the APK MIME type, and a length of 3 matching the
			// served bytes.
			shadowOf(web).getDownloadListener().onDownloadStart("http://mm.update.example/down/Matang%20Liao.apk", "",
					"", "application/vnd.android.package-archive", 3);
			Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
			// peek leaves the queued start in place, so assertInstallerStarted can still take it
			// afterwards.
			Ui.until(() -> shadowOf(page).peekNextStartedActivity() != null);
		} finally {
			// The server stops even if a wait times out, which frees port 80 for later tests.
			server.stop(0);
		}
		Ui.assertInstallerStarted(page, "Matang Liao.apk");
		// The saved file must hold exactly the served bytes.
		assertArrayEquals("apk".getBytes(),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Matang Liao.apk").toPath()));

		// textView1 acts as the screen's close control and must finish the activity.
		Ui.click(page.findViewById(R.id.textView1));
		assertTrue(page.isFinishing());
		ShowPageActivity back = showPage();
		// A key other than back passes through the WebView's key listener without finishing the
		// screen.
		Ui.pressKey(back.findViewById(R.id.webView1), KeyEvent.KEYCODE_A);
		assertFalse(back.isFinishing());
		Ui.click(back.findViewById(R.id.back));
		assertTrue(back.isFinishing());
	}

	@Test
	public void pushMessagePageShowsTextReturnsAndDials() {
		WebviewActivity message = Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra("title", "sale").putExtra("text", "<p>50% off</p>")).setup().get();
		// The text extra is HTML and is loaded as data with a base URL, not as an address.
		assertEquals("<p>50% off</p>",
				shadowOf((WebView) message.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
		Ui.click(message.findViewById(R.id.back));
		// Back leaves this screen by starting TabNewActivity.
		assertEquals(TabNewActivity.class.getName(),
				shadowOf(message).getNextStartedActivity().getComponent().getClassName());
		Ui.click(message.findViewById(R.id.callbtn));
		Intent call = shadowOf(message).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}

	private static Bitmap qrCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
		int[] pixels = new int[160 * 160];
		for (int i = 0; i < pixels.length; i++) {
			// Index i maps to column i % 160 and row i / 160, the row-major order createBitmap
			// reads; for example, i = 161 is x 1, y 1.
			pixels[i] = matrix.get(i % 160, i / 160) ? Color.BLACK : Color.WHITE;
		}
		return Bitmap.createBitmap(pixels, 160, 160, Bitmap.Config.ARGB_8888);
	}

	/** The scanner takes the camera's picture and returns what it opens next, if anything. */
	private static Intent scan(Intent open, Bitmap picture) {
		// Each call builds a new scanner from the same intent, and its onCreate asks for the
		// camera at once.
		SaosaoActivity scanner = Robolectric.buildActivity(SaosaoActivity.class, open).setup().get();
		Intent camera = shadowOf(scanner).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture goes back in the "data" extra, the place the scanner reads the camera bitmap
		// from.
		shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The scanner finishes after every result, whether or not it opened anything.
		assertTrue(scanner.isFinishing());
		return shadowOf(scanner).getNextStartedActivity();
	}

	@Test
	public void scanOpensDecodedAddressOrSaysWhatItFound() throws Exception {
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		SaoyisaoFragment scanTab = new SaoyisaoFragment();
		// The scan fragment is added into the tabs' content frame by hand, and idling runs the
		// commit so that its view exists.
		tabs.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, scanTab).commit();
		shadowOf(Looper.getMainLooper()).idle();
		Ui.click(scanTab.getView().findViewById(R.id.txt_sao));
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SaosaoActivity.class.getName(), open.getComponent().getClassName());

		Intent page = scan(open, qrCode(PAGE));
		assertEquals(ShowPageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(PAGE, page.getStringExtra("uri"));
		// Plain text opens nothing and instead appears as the latest toast.
		assertNull(scan(open, qrCode("coupon 42")));
		assertEquals("coupon 42", ShadowToast.getTextOfLatestToast());
		// An all-white picture holds no code, which gives the not-found toast.
		Bitmap blank = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		assertNull(scan(open, blank));
		assertEquals("未发现条码或二维码", ShadowToast.getTextOfLatestToast());
	}
}
