/*
 * Runs the app's update check end to end against a local HTTP server. Each test writes an
 * Update.xml and an APK into a temporary folder that UpdateServer serves on port 80, starts
 * FirstPage or TabNewActivity, answers the update dialog and checks what follows. An APK signed
 * like the installed app must reach the installer. A foreign file or a name outside external
 * storage must not, a vanished server must give a failure toast, and a served version that isn't
 * newer must bring no dialog. The registered shadow lets the framework's signature check read the
 * downloaded file.
 */
package com.dralemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.android.apksig.ApkSigner;
import com.obdelin.TabNewActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMemoryMappedFileDataSource.class)
public class UpdateTest {
	/**
	 * A fresh folder for each test, deleted afterwards, so served files never carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File served;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		served = tmp.newFolder("served");
		server = UpdateServer.start(served, 80);
	}

	@After
	public void stopServer() {
		// A delay of 0 closes the server without waiting for open exchanges.
		server.stop(0);
	}

	private void serve(String apkName, int versionCode, byte[] apk) throws Exception {
		// The XML names the APK file and the new version. versionName 1.3 and the given code are
		// what the dialog shows next to the installed 1.2 and code 12.
		Files.write(new File(served, "Update.xml").toPath(), ("<update><appname>shop</appname><apkName>" + apkName
				+ "</apkName><versionName>1.3</versionName><versionCode>" + versionCode
				+ "</versionCode></update>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(served, apkName).toPath(), apk);
	}

	/** The build's own resource APK, signed with a new key; the installed app gets the same signatures. */
	private byte[] ownSignedApk() throws Exception {
		File apk = new File(tmp.getRoot(), "own.apk"), keys = new File(tmp.getRoot(), "keys.p12");
		char[] password = "secret".toCharArray();
		// keytool runs as a child process and creates a PKCS12 store with one RSA key under the
		// alias app. Exit code 0 is required before the store is read.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keys.getPath(), "-storepass", "secret", "-alias", "app", "-keyalg", "RSA",
				"-dname", "CN=app").start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keys), password);
		ApkSigner.SignerConfig signer = new ApkSigner.SignerConfig.Builder("app", (PrivateKey) store.getKey("app",
				password), List.of((X509Certificate) store.getCertificate("app"))).build();
		// The input is the build's own resource APK, so the signed output carries this app's
		// package and manifest.
		new ApkSigner.Builder(List.of(signer)).setInputApk(new File("target/android/resources.ap_"))
				.setOutputApk(apk).build().sign();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Copies the new certificate onto the installed package record, so the downloaded APK and
		// the installed app carry the same signatures.
		shadowOf(pm).getInternalMutablePackageInfo("com.dralemex").signatures = pm
				.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES).signatures;
		return Files.readAllBytes(apk.toPath());
	}

	/** Waits for the update dialog, checks both versions in it, accepts it and waits for the download. */
	private static void acceptUpdate(Supplier<ProgressDialog> progress) throws Exception {
		// Ui.until idles the main looper up to 500 times, 20 ms apart, until the dialog appears,
		// and fails after about ten seconds.
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Both the installed version (1.2, code 12) and the served version (1.3, code 13) must
		// appear; the message doubles as the failure text.
		assertTrue(message, message.contains("1.2,versioncode12") && message.contains("1.3code13"));
		Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// A supplier is used so that the dialog field is read fresh on each poll.
		Ui.until(() -> !progress.get().isShowing());
	}

	@Test
	public void firstPageInstallsDownloadedOwnApk() throws Exception {
		// Served code 13 beats the installed 12, so the dialog appears.
		serve(FirstPage.UPDATE_APKNAME, 13, ownSignedApk());
		FirstPage first = Robolectric.setupActivity(FirstPage.class);
		acceptUpdate(() -> first.pressdialog);
		Ui.assertInstallerStarted(first, FirstPage.UPDATE_APKNAME);
	}

	@Test
	public void tabScreenInstallsDownloadedOwnApk() throws Exception {
		// On the tab screen, the name given in the XML is the file the installer must open.
		serve("shop-1.3.apk", 13, ownSignedApk());
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		acceptUpdate(() -> tabs.pressdialog);
		Ui.assertInstallerStarted(tabs, "shop-1.3.apk");
	}

	@Test
	public void foreignApkIsRefused() throws Exception {
		// Bytes that aren't an APK can't match the installed signatures, so neither screen may
		// start the installer, and FirstPage must leave no file behind.
		serve(FirstPage.UPDATE_APKNAME, 13, "not this app".getBytes(StandardCharsets.UTF_8));
		FirstPage first = Robolectric.setupActivity(FirstPage.class);
		acceptUpdate(() -> first.pressdialog);
		assertNull(shadowOf(first).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), FirstPage.UPDATE_APKNAME).exists());

		// Clears the first screen's dialog, so the next wait sees only the one TabNewActivity
		// shows.
		ShadowAlertDialog.reset();
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		acceptUpdate(() -> tabs.pressdialog);
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void apkNameOutsideExternalStorageIsNotWritten() throws Exception {
		// A name starting with .. would resolve above external storage. The download must fail
		// with the failure toast and write nothing.
		serve("../outside.apk", 13, ownSignedApk());
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Ui.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Ui.until(() -> !tabs.pressdialog.isShowing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// apkName is the name the activity read from the XML, checked at the place it resolves to.
		assertFalse(new File(Environment.getExternalStorageDirectory(), tabs.apkName).exists());
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}

	@Test
	public void failedDownloadClosesProgressAndSaysSo() throws Exception {
		serve(FirstPage.UPDATE_APKNAME, 13, "apk".getBytes(StandardCharsets.UTF_8));
		FirstPage first = Robolectric.setupActivity(FirstPage.class);
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server stops after the dialog is up but before it is accepted, so the download
		// itself fails and the progress dialog must still close.
		server.stop(0);
		acceptUpdate(() -> first.pressdialog);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noDialogWhenServedVersionIsNotNewer() throws Exception {
		serve("shop.apk", 12, "apk".getBytes(StandardCharsets.UTF_8));
		TabNewActivity tabs = Robolectric.setupActivity(TabNewActivity.class);
		// Served code 12 equals the installed code. Waiting for the field to be set proves that
		// the XML was read before the absence of a dialog is checked.
		Ui.until(() -> tabs.versionCode == 12);
		// An already-true condition makes until idle the looper once, running whatever the check
		// posted.
		Ui.until(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
