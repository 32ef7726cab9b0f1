/*
 * Hosts the app's bottom tab bar and swaps fragments in one content area, and on start checks a
 * remote XML file for a newer build. onCreate starts the version check when the network is up,
 * registers the stored user with the push library, wires the tab listeners and selects the first
 * tab. Each tab click goes through setTabSelection, which resets every tab's look, hides all
 * fragments and then shows or creates the chosen one in a single transaction. The version fields
 * written by the background parser are compared on the UI thread; if the remote code is higher, a
 * dialog can download the APK on a worker thread. The worker hands back to the main-thread
 * Handler, which installs the APK only when its package name and signatures match this app's.
 */
package com.obdelin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.common.method.CommonMethod;
import com.dralemex.R;
import com.method.CommonMethodSoap;
import com.method.VersionMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class TabNewActivity extends FragmentActivity{
	
	public static String kfdh = "4000000000";
	public static String keyword = "";
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static boolean isForeground = false;
	private ImageView tonggo_img,saosao_img,liaotian_img,more_img,me_img;
	private TextView tonggo_txt,saosao_txt,liaotian_txt,more_txt,me_txt;
	private ImageButton tonggo,saoyisao,liaotian,morefunction,usercenter,kefu;
	private View tonggoview,saosaoview,liaotianview,moreview,meview,currentButton;
	private RelativeLayout relate_tonggo1,relate_saoyisao1,relate_liaotian1,relate_usercenter1,relate_kefu1;
	private LinearLayout buttomBarGroup;
	
	private Context mContext;
	private View mPopView;
	
	private final String REQFLAG_LATEST ="latest";
	public static final String UPDATE_SERVER = "http://mm.update.example/down/";
	public static final String UPDATE_VERXML = "Update.xml";
	private final String REQFLAG_OLD = "old";
	private final int GOT_MSG = 999;
	private final int TIME_INTERVAL = 5000;
	
	FirstFragment tonggoFragment ;
	WzFragment ssaoFragment;
	ChatFragment liaotianFragment;
	MoreFragment moreFragment ;
	UserCenterFragment userCenterFragment ;
	
	/**
	 * Filled by LoadAsyncReadVersionXML from the remote XML. Read by bijiaoVersion, the update
	 * dialog and the download and install steps; they stay null or 0 when the fetch or parse
	 * fails.
	 */
	public  String appname,apkName,versionName,localversionName;
	public  int versionCode,localversionCode;
	/**
	 * Created in the update dialog's positive button before downFile runs. downFile shows it, and
	 * down or downFailed cancel it on the main thread.
	 */
	public  ProgressDialog pressdialog;
	protected static final String TAG = "TabNewActivity:version";
	protected void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
	}
	protected void onPause() {
		Log.e(TAG, "onPause");
		super.onPause();
	}
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
	}
	protected void onStart() {
		Log.e(TAG, "onStart");
		super.onStart();
	}
	
	protected void onRestart() {
		Log.e(TAG, "onRestart");
		super.onRestart();
	}
	
	/**
	 * Does not call super, so nothing, including fragment state, is written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	private int mLevel =1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before setContentView adds content, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlayout);
		mContext=this;
		// The web view layout is inflated only once and is never attached here; only its WebView
		// reference is kept.
		if(webclient==null)
		{
			webclient = LayoutInflater.from(this).inflate(R.layout.webclient, null);
		}
		webView = (WebView) webclient.findViewById(R.id.webView1);//根据id去加载布局
		// The version check starts only when a network is available; otherwise a toast is shown
		// and the check is skipped for this launch.
		if(CommonMethodSoap.isNetAvailable(this))
		{
			initLoadAsync();
		}else{
			Toast.makeText(this, "请先联网.........", Toast.LENGTH_SHORT).show();
		}
		// findView must run before init and setTabSelection, because both use the views it looks
		// up.
		findView();
		getUserAndSave();//判断用户登陆信息
		init();
		setTabSelection(0);
	}
	private String phone;
	private void getUserAndSave()
	{
		//****************************读取用户信息并注册极光推送***********************************************************
		String	filesdir = getFilesDir().getAbsolutePath();//data/data/文件/
		// Checks msg.txt in app-private storage; when it is absent, only the parent directory is
		// created and no push alias is set.
		File file = new File(filesdir+"/"+"msg.txt");
		String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);//唯一的序列号
		//文件不存在，新建文件夹
		if(!CommonMethod.fileisExist(file))
		{
			file.getParentFile().mkdirs();
		}else{
			try {
				// The file is split on '|'. For "a|b|c|d" the phone is "d", the fourth field. A
				// line with fewer than four fields throws ArrayIndexOutOfBoundsException, which
				// the IOException catch below does not handle.
				String[] msg = CommonMethod.readFile("msg.txt",this).split("\\|");
				String loginType = msg[0];
				String loginid = msg[1];
				phone = msg[3];
				
				Set<String> tagSet = new LinkedHashSet<String>();
				tagSet.add(phone);
				// The phone number serves as both the push alias and the single tag. The callback
				// only reacts to response code 0, which shows a success toast; other codes are
				// ignored.
				JPushInterface.setAliasAndTags(getApplicationContext(), phone, tagSet,new TagAliasCallback() {
				    @Override
				    public void gotResult(int responseCode, String alias, Set<String> tags) {
				        if (responseCode == 0) {
				            Toast.makeText(getApplicationContext(), "注册到极光推送成功", Toast.LENGTH_LONG).show();
				        }
				    }
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void findView()
	{
		tonggoview = findViewById(R.id.tonggo_layout);
		liaotianview = findViewById(R.id.liaotian_layout);
		saosaoview = findViewById(R.id.saosao_layout);
		moreview = findViewById(R.id.more_layout);
		meview = findViewById(R.id.usercenter_layout);
		
		tonggo_img = (ImageView) findViewById(R.id.tonggo_image1);
		liaotian_img = (ImageView) findViewById(R.id.liaotian_image);
		saosao_img = (ImageView) findViewById(R.id.saosao_image);
		more_img = (ImageView) findViewById(R.id.more_image);
		me_img = (ImageView) findViewById(R.id.usercenter_image);
	    
		tonggo_txt = (TextView) findViewById(R.id.tonggo_text);
		liaotian_txt = (TextView) findViewById(R.id.liaotian_text);
		saosao_txt = (TextView) findViewById(R.id.saosao_text);
		more_txt = (TextView) findViewById(R.id.more_text);
		me_txt = (TextView) findViewById(R.id.usercenter_text);
		
	}
	
	/**
	 * Maps each tab layout to an index for setTabSelection: home 0, chat 1, scan 2, user center 3,
	 * and more 4, which falls into the default branch.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v)
		{
				switch (v.getId()) {
				case R.id.tonggo_layout:
					Log.e("e","tonggo");
					setTabSelection(0);
					break;
				case R.id.liaotian_layout:
					setTabSelection(1);
					break;
				case R.id.saosao_layout:
					setTabSelection(2);
					break;
				case R.id.more_layout:
					setTabSelection(4);
					break;
				case R.id.usercenter_layout:
					
					long at = System.currentTimeMillis();
					long jian = (at - lasttime);
					long jiange = (at-lasttime)/(1000*60);
					Log.e(TAG,at+":"+lasttime+":"+jian+":"+jiange);
					// 距上次点击超过5分钟则重新创建用户中心页
					if(((System.currentTimeMillis() - lasttime)/(1000 * 60))>=5)
					{
						longinterval = true;
					}else{
						longinterval =false;
					}
					// lasttime is updated only after the comparison, so the next click is measured
					// from this one.
					lasttime = System.currentTimeMillis();
					Log.e("e","usercenter");
					setTabSelection(3);
					break;

				default:
					break;
				}
		}
	};
	private boolean longinterval = false;
	/**
	 * Returning false leaves the touch unconsumed, so the click listener on the same view still
	 * fires.
	 */
	private View.OnTouchListener touchlistener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};
	/**
	 * Starts at 0, so the first user-center click always sees a gap of many minutes and sets
	 * longinterval.
	 */
	private long lasttime = 0;
	private void init()
	{
		tonggoview.setOnClickListener(listener);
		liaotianview.setOnClickListener(listener);
		saosaoview.setOnClickListener(listener);
		moreview.setOnClickListener(listener);
		meview.setOnClickListener(listener);
		meview.setOnTouchListener(touchlistener);
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		// Puts every tab back to its normal icon and grey text; setTabSelection then highlights
		// only the chosen tab.
		tonggo_img.setImageResource(R.drawable.skin_tab_icon_tonggo_normal);
		tonggo_txt.setTextColor(Color.parseColor("#82858b"));
		liaotian_img.setImageResource(R.drawable.skin_tab_icon_liaotian_normal);
		liaotian_txt.setTextColor(Color.parseColor("#82858b"));
		saosao_img.setImageResource(R.drawable.skin_tab_icon_saosao_normal);
		saosao_txt.setTextColor(Color.parseColor("#82858b"));
		more_img.setImageResource(R.drawable.skin_tab_icon_gengduo_normal);
		more_txt.setTextColor(Color.parseColor("#82858b"));
		me_img.setImageResource(R.drawable.skin_tab_icon_usercenter_normal);
		me_txt.setTextColor(Color.parseColor("#82858b"));
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Fragments are created lazily, so each is hidden only if it already exists.
		if (tonggoFragment != null) {
			transaction.hide(tonggoFragment);
		}
		if (moreFragment!= null) {
			transaction.hide(moreFragment);
		}
		if (liaotianFragment!= null) {
			transaction.hide(liaotianFragment);
		}
		
		if(userCenterFragment!=null)
		{
			transaction.hide(userCenterFragment);
		}
		
		if(ssaoFragment!=null)
		{
			transaction.hide(ssaoFragment);
		}
	}
	
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示聊天（启动外部应用），2表示扫一扫，3表示用户中心，其他表示更多。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// Each call builds one transaction: hide everything, then show or add the target, then
		// commit.
		FragmentManager fm = getSupportFragmentManager();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fm.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			tonggo_img.setImageResource(R.drawable.skin_tab_icon_tonggo_selected);
			tonggo_txt.setTextColor(Color.parseColor("#fa482a"));
			if (tonggoFragment== null) {
				// 如果tonggoFragment为空，则创建一个并添加到界面上
				Log.e("tonggoFragment", "tonggoFragment==null");
				
				tonggoFragment = new FirstFragment();
				// Every fragment is added with the same tag, so the fields, not tag lookups, are
				// how fragments are found again.
				transaction.add(R.id.fl_content, tonggoFragment,TAG);
			} else {
				Log.e("tonggoFragment", "tonggoFragment!=null");
				// 如果tonggoFragment不为空，则直接将它显示出来
				transaction.show(tonggoFragment);
			}
			break;

		case 1:
			liaotian_img.setImageResource(R.drawable.skin_tab_icon_liaotian_selected);
			liaotian_txt.setTextColor(Color.parseColor("#fa482a"));
			// No fragment is shown for this index; all were hidden above, so the content area is
			// empty while the external app launches.
			startAPPFromPackageName(getApplicationContext(), "com.dralemex.liao");
			break;
		case 2:
			saosao_img.setImageResource(R.drawable.skin_tab_icon_saosao_selected);
			saosao_txt.setTextColor(Color.parseColor("#fa482a"));
			if (ssaoFragment == null) {
				Log.e("ssaoFragment", "ssaoFragment==null");
				ssaoFragment = new WzFragment();
				transaction.add(R.id.fl_content, ssaoFragment,TAG);
			} else {
				Log.e("ssaoFragment", "ssaoFragment!=null");
				transaction.show(ssaoFragment);
			}
			break;
		case 3:
			me_img.setImageResource(R.drawable.skin_tab_icon_usercenter_selected);
			me_txt.setTextColor(Color.parseColor("#fa482a"));
			Log.e(TAG, "-----"+longinterval);
			// After a gap of five minutes or more, a fresh fragment is added and the reference is
			// replaced. The previous instance stays in the manager, hidden by hideFragments.
			if(longinterval)
			{
				userCenterFragment = new UserCenterFragment();
				transaction.add(R.id.fl_content, userCenterFragment,TAG);
			}else{
				if(userCenterFragment==null)
				{
					Log.e("userCenterFragment", "userCenterFragment==null");
					userCenterFragment = new UserCenterFragment();
					transaction.add(R.id.fl_content, userCenterFragment,TAG);
				}else{
					Log.e("userCenterFragment", "userCenterFragment!=null");
					transaction.show(userCenterFragment);
				}
			}
			
			break;
		default:
			more_img.setImageResource(R.drawable.skin_tab_icon_gengduo_selected);
			more_txt.setTextColor(Color.parseColor("#fa482a"));
			if (moreFragment== null) {
				Log.e("moreFragment", "moreFragment==null");
				moreFragment = new MoreFragment();
				transaction.add(R.id.fl_content, moreFragment,TAG);
			} else {
				Log.e("moreFragment", "moreFragment!=null");
				transaction.show(moreFragment);
			}
			break;
		}
		// commit schedules the transaction instead of running it at once.
		transaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private View webclient;
	WebView webView ;
	void initLoadAsync()
	{
		new LoadAsyncReadVersionXML().execute();
	}
	
	public void bijiaoVersion()
	{
		localversionCode = VersionMsg.getVersionCode(this);
		localversionName = VersionMsg.getVersionName(this);
		Log.e("version", "localversion:"+localversionCode+",ftp:"+versionCode);
		// Equal codes or a lower remote code do nothing. A failed fetch leaves versionCode at 0,
		// so a non-negative local code never prompts. For example, local 3 and remote 4 open the
		// dialog.
		if(localversionCode<versionCode)
		{
			downNewVersionUpdate();
		}
	}
	void downNewVersionUpdate()
	{
		// Builds the dialog message from the local and remote version names and codes.
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(localversionName);
		sb.append(",versioncode");
		sb.append(localversionCode);
		sb.append(",发现新版本:");
		sb.append(versionName);
		sb.append("code");
		sb.append(versionCode);
		
		//弹出一个对话框，展示更新信息，并提示用户是否更新
		//开启另外一个线程，去下载文件且进行更新
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("软件更新")
		.setMessage(sb.toString())
		.setPositiveButton("更新", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				pressdialog = new ProgressDialog(TabNewActivity.this);
				pressdialog.setTitle("正在下载");
				pressdialog.setMessage("请稍后...");
				pressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				Log.i("version", UPDATE_SERVER+apkName+"?dt="+System.currentTimeMillis());
				// The timestamp query gives each request a distinct URL, so a cache keyed on the
				// URL cannot return an earlier file.
				downFile(UPDATE_SERVER+apkName+"?dt="+System.currentTimeMillis());
			} 
		}) 
		.setNegativeButton("取消更新", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
		} 
		}) 
		.create();
		dialog.show();
	}
	protected void downFile( final String url) {
		// Shown on the UI thread before the worker starts; the worker never touches the dialog
		// directly.
		pressdialog.show();
		new Thread(){
			public void run()
			{
				// Networking and file writing run on a new thread, off the UI thread. Results come
				// back only through down or downFailed.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				Log.i(TAG, "downFile:"+url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if(is != null)
					{
						// The file name comes from the server's apkName, so the path is resolved
						// and checked before anything is written.
						File file = new File(Environment.getExternalStorageDirectory(),apkName);
						// A path that leaves external storage turns into an IOException and goes
						// to the failure path, so nothing is written.
						if(!isInsideExternalStorage(file))
						{
							throw new IOException("apkName outside external storage: "+apkName);
						}
						Log.i(TAG,"Environment.getExternalStorageDirectory()"+Environment.getExternalStorageDirectory());
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// Copies the body in 1024-byte chunks until read returns -1; only the
						// bytes each read returns are written.
						while((ch=is.read(buf))!=-1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
						is.close();
					}
					fileOutputStream.flush();
					if(fileOutputStream != null)
					{
						fileOutputStream.close();
					}
					Log.i(TAG,"-----------------下载完毕--------------");
					
					// Reached only after the stream has been fully written and the file closed.
					down();
					
				} catch (ClientProtocolException e) {
					Log.i(TAG,"ClientProtocolException"+e.getMessage());
					downFailed();
				} catch (IOException e) {
					Log.i(TAG,"IOException"+e.getMessage());
					downFailed();
				}
			}
		}.start();
	}
	void down()
	{
		// Posts to the main-thread Handler, because the dialog and startActivity must run on the
		// UI thread.
		handler.post(new Runnable(){
			public void run(){
				pressdialog.cancel();
				update();
			}
			
		});
	}
	void downFailed()
	{
		handler.post(new Runnable(){
			public void run(){
				pressdialog.cancel();
				Toast.makeText(TabNewActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Created as an activity field on the main thread, so its posts run on that thread's looper.
	 */
	Handler handler = new Handler();
	void update()
	{
		File apk = new File(Environment.getExternalStorageDirectory(),apkName);
		// When the signatures do not match, the APK stays on disk and only a log line is written;
		// no install screen opens.
		if(!hasOwnSignature(apk))
		{
			Log.e(TAG,"downloaded apk does not match the installed package signature");
			return;
		}
		// Opens the system package installer on the downloaded file through a file URI.
		Intent intent =new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	private boolean isInsideExternalStorage(File file) throws IOException
	{
		// Appending the separator makes a sibling directory such as "/storage2" fail to match the
		// base "/storage/". The canonical path also resolves ".." segments in apkName before the
		// check.
		String base = Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	private boolean hasOwnSignature(File apk)
	{
		PackageManager pm = getPackageManager();
		// Returns null for a file that cannot be parsed as a package; that case, like missing
		// signatures, counts as a mismatch.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archive == null || archive.signatures == null)
		{
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Both the package name and the full signature array must match, in order, for the
			// install to go ahead.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void startAPPFromPackageName(Context context,String packagename){
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, which leads to the download prompt.
		Intent intent = getLaunchIntent(context,packagename);//查看应用是否已安装
		if(intent==null)
		{
			//没有应用，提示用户是否下载
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择").setMessage("是否下载马聊")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming opens a fixed APK URL with a timestamp query in whatever app
					// handles VIEW for that URI, usually a browser.
					Uri uri = Uri.parse("http://mm.update.example/down/MatangLiao_20150705.apk"+"?dt="+System.currentTimeMillis());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			builder.show();
			
		}else{
			context.startActivity(intent); 
		}
	}
	
	public Intent getLaunchIntent(Context context,String pk_name)
	{
		return context.getPackageManager().getLaunchIntentForPackage(pk_name);
	}
	
	
	/**
	 * doInBackground only fills the version fields; onPostExecute, which runs on the UI thread
	 * after it, compares them and may show the dialog.
	 */
	class LoadAsyncReadVersionXML extends AsyncTask<Void, Void, Void>
	
	{

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// The same timestamp query is used as for the APK, so each run fetches a fresh
				// copy of the XML.
				URL url = new URL(UPDATE_SERVER+UPDATE_VERXML+"?dt="+System.currentTimeMillis());
				//得到连接
				URLConnection connection = url.openConnection();
				
				//得到流
				connection.connect();
				InputStream inputstream = connection.getInputStream();
				
				XmlPullParser xml = Xml.newPullParser();
				xml.setInput(inputstream,"utf-8");
				int event = xml.getEventType();
				// Walks the events until the document ends and reads four known start tags, each
				// independently. A tag repeated later overwrites the earlier value.
				while(event !=XmlPullParser.END_DOCUMENT)
				{
					switch(event)
					{
					case XmlPullParser.START_TAG:
						if("appname".equals(xml.getName()))
						{
							// nextText reads the element's text and moves to its end tag; the
							// next() at the bottom of the loop then continues from there.
							appname = xml.nextText();
							Log.e("appname","---appname:"+appname);
						}
						
						if("apkName".equals(xml.getName()))
						{
							apkName = xml.nextText();
							Log.e("apkName","---apkName:"+apkName);
						}
						
						if("versionName".equals(xml.getName()))
						{
							versionName = xml.nextText();
							Log.e("version","---versionName:"+versionName);
						}
						
						if("versionCode".equals(xml.getName()))
						{
							// A non-numeric value throws. The outer catch then ends parsing early,
							// and any fields not yet reached keep their old values.
							versionCode = Integer.parseInt(xml.nextText());
							Log.e("version","---versionCode:"+versionCode);
						}
						
						break;
						default:
							break;
					}
					event = xml.next();
				}
				inputstream.close();
				
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so bijiaoVersion can safely open the update dialog.
			bijiaoVersion();
			super.onPostExecute(result);
		}
		
	}
	long lastbackclick=0;
	
}
