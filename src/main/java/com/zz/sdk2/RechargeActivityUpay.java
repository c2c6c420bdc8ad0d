/*
 * Runs one Upay purchase. start puts appkey, appSecret, good_key and extra into the intent;
 * onCreate copies them into paramList in that order, builds a hidden, disabled Start button beside
 * a progress bar, and initializes Upay with the key, the secret and an UpayInitCallback. startPay
 * and onDestroy look the instance up again by the app key at index 0, and finishWithResult is
 * package-visible so other classes can end the activity.
 */
package com.zz.sdk2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.upay.billing.sdk.Upay;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivityUpay extends Activity {

	private List<String> paramList;
	public static boolean start(Activity activity, String key, String secret,
			String goodKey, String extra) {
		try {
			Intent intent = new Intent(activity, RechargeActivityUpay.class);
			intent.putExtra("appkey", key);
			intent.putExtra("appSecret", secret);
			intent.putExtra("good_key", goodKey);
			intent.putExtra("extra", extra);
			try {
				// The request code is fixed at 1, so callers must match on 1.
				activity.startActivityForResult(intent, 1);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private Upay upay;

	private View createContentView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);

		startButton = new Button(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		layoutParams.setMargins(24, 24, 24, 24);
		frameLayout.addView(startButton, layoutParams);
		startButton.setText("Start Upay");
		// The button starts hidden and disabled while the progress bar shows.
		startButton.setVisibility(View.GONE);
		startButton.setEnabled(false);

		startButton.setOnClickListener(startClickListener);

		progressBar = new ProgressBar(context);
		frameLayout.addView(progressBar);

		setContentView(frameLayout);

		return frameLayout;
	}

	public View.OnClickListener startClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startPay();
		}
	};
	Button startButton;
	ProgressBar progressBar;

	@Override
	@SuppressLint({ "NewApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createContentView(getBaseContext());
		// The list must exist before readIntentParams fills it and before initInstance reads
		// indexes 0 and 1.
		this.paramList = new ArrayList<String>();

		readIntentParams(getIntent());

		// paramList holds appkey, appSecret, good_key and extra in that order
		this.upay = Upay.initInstance(this, this.paramList.get(0),
				this.paramList.get(1), new UpayInitCallback(this));
	}

	final void startPay() {
		Log.i("good_key=", this.paramList.get(2));
		Upay.getInstance(this.paramList.get(0)).pay(this, this.paramList.get(2),
				this.paramList.get(3),
				new UpayPayCallback(this));
	}

	private void readIntentParams(Intent intent) {
		Log.i("RechargeActivityUpay", intent.getStringExtra("appkey"));
		// A missing extra still adds a null entry, so the four positions stay fixed.
		this.paramList.add(intent.getStringExtra("appkey") != null ? getIntent()
				.getStringExtra("appkey") : null);
		this.paramList.add(intent.getStringExtra("appSecret") != null ? getIntent()
				.getStringExtra("appSecret") : null);
		this.paramList.add(intent.getStringExtra("good_key") != null ? getIntent()
				.getStringExtra("good_key") : null);
		this.paramList.add(intent.getStringExtra("extra") != null ? getIntent()
				.getStringExtra("extra") : null);

	}

	/**
	 * RESULT_OK is always sent, and Upay's code is in the "UpayResult" extra.
	 */
	final void finishWithResult(int code) {
		Intent i = new Intent();
		i.putExtra("UpayResult", code);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Looked up before paramList is cleared, since the key at index 0 is needed.
		Upay.getInstance(this.paramList.get(0)).exit();
		this.paramList = null;
	}
}
