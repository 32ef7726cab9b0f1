/*
 * Renders HTML passed in the launching intent's "text" extra inside a WebView, under a fixed
 * header. onCreate binds the views, reads the extras and wires the back and call buttons. It then
 * calls localHtmlZh last, because that method needs text.
 */
package com.dralemex.mal.jpsh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dralemex.R;
import com.obdelin.TabNewActivity;

import java.net.URLEncoder;

public class WebviewActivity extends BaseActivity{
	private WebView webview;
	final static String encoding = "UTF-8";
	final static String mimeType = "text/html";
	private String title;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.webview);
			webview=(WebView) findViewById(R.id.webview);
			TextView textview=(TextView) findViewById(R.id.textView1);
			textview.setText("官方消息");
			Button back = (Button) findViewById(R.id.back);
			Button call = (Button) findViewById(R.id.callbtn);
			// A missing extra leaves its field null, because getIntent() is checked but the extras
			// themselves are not.
			if(getIntent()!=null){
				title=getIntent().getStringExtra("title");
				text=getIntent().getStringExtra("text");
			}
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Back opens TabNewActivity as a new screen rather than finishing this one;
					// only the system back key finishes it.
					Intent intent=new Intent();
					intent.setClass(WebviewActivity.this.getApplicationContext(),
							TabNewActivity.class);
					startActivity(intent);
				}
			});

			call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent call = new Intent();
					call.setAction(Intent.ACTION_CALL);
					call.setData(Uri.parse("tel:" + TabNewActivity.kfdh));
					startActivity(call);
				}
			});
			localHtmlZh();
	}

	@Override
	public void onBackPressed() {
			this.finish();
	}
	private void localHtmlZh() {        
        try {
            // With a null text, encode throws a NullPointerException that the catch logs, so
            // nothing loads.
            String dataZh = URLEncoder.encode(text, encoding);
            webview.loadData(dataZh, mimeType, encoding);
            // This load comes last, so the raw text with an empty base URL is what the view ends
            // up showing.
            webview.loadDataWithBaseURL("", text, mimeType, encoding, null);
           
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
}
