/*
 * A fragment whose only action is a tappable text that turns bold and starts SaosaoActivity. The
 * view is inflated once and reused across onCreateView calls, and the listener is reattached each
 * time. The lifecycle overrides only log their names before deferring to Fragment.
 */
package com.obdelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.erweima.saomiao.CaptureActivityHandler;
import com.erweima.saomiao.InactivityTimer;
import com.erweima.saomiao.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.dralemex.R;

import java.util.Vector;

public class SaoyisaoFragment extends Fragment {

	private static final float BEEP_VOLUME = 0.10f;
	private TextView sao_txt;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private Context mContext;

	/**
	 * Kept across view recreation so the inflated layout is reused.
	 */
	View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.e(".........", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.e(".........", "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(".........", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		Log.e(".........", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.e(".........", "onDetach");
		super.onDetach();
	}

	@Override
	public void onStart() {
		Log.e(".........", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.e(".........", "onStop");
		super.onStop();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		if (view == null) {

			view = inflater.inflate(R.layout.startsaosao, null);
		}
		// Bound again on every call; with a reused view this finds the same text view.
		sao_txt = (TextView) view.findViewById(R.id.txt_sao);
		sao_txt.setOnClickListener(listener);
		Log.e("........", "onCreateView");
		return view;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing resets the style, so on a reused view the text stays bold after the first
			// tap.
			sao_txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Uses getActivity() as the context, so the fragment must still be attached when
			// tapped.
			startActivity(new Intent(getActivity(), SaosaoActivity.class));
		}
	};
}
