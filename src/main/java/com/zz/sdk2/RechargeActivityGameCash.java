/*
 * Launches a TWMGameCash payment from a single button. onCreate reads the content id and order
 * string from the intent, installs a fresh TWMGameCash singleton in non-staging mode, then builds
 * the button; a click passes those two strings and the stored callback to pay. finishWithResult
 * packs a BillItem's fields into the result intent and closes the activity.
 */
package com.zz.sdk2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;

import com.zz.sdk2.util.LogUtil;

public class RechargeActivityGameCash extends Activity {

	private Button startButton;

	/**
	 * Any exception from pay is printed and shown as a toast; the activity stays open.
	 */
	final void startPayment() {
		try {
			TWMGameCash
					.getGameCash()
					.pay(this, contentId, extraInfo, callback);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "failed!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private String contentId;
	private String extraInfo;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (callback != null) {
			callback = null;
		}
	}

	/**
	 * Each BillItem field is added only when present: a null string is skipped and a paid price of
	 * 0 is omitted, while 150 is stored as "150". A null billItem still yields a result carrying
	 * only ResultCode, always under RESULT_OK.
	 */
	final void finishWithResult(int resultCode, BillItem billItem) {
		Intent i = new Intent();
		String result = null;
		if (billItem != null) {
			result = billItem.getUserId();
			if (result != null) {
				i.putExtra("userId", result);
			}
			result = billItem.getTrans_no();
			if (result != null) {
				i.putExtra("trans_no", result);
			}
			int paidPrice = billItem.getPaidPrice();
			if (paidPrice != 0) {
				i.putExtra("paidPrice", String.valueOf(paidPrice));
			}
			result = billItem.getPayType();
			if (result != null) {
				i.putExtra("payType", result);
			}
		}

		i.putExtra("ResultCode", resultCode);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Built with this activity as its argument; onDestroy clears it.
	 */
	private TWMGameCash.GameCashCallback callback = new GameCashResultCallback(this);

	private void readIntentExtras(Intent i) {
		contentId = i.getStringExtra("contentID");
		extraInfo = i.getStringExtra("CmgeOrder");
		LogUtil.log("contentId" + contentId
				+ "extraInfoStr:" + extraInfo);
	}

	private View createContentView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);

		startButton = new Button(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		layoutParams.setMargins(24, 24, 24, 24);
		frameLayout.addView(startButton, layoutParams);
		startButton.setText("start TWMGameCash");
		startButton.setVisibility(View.VISIBLE);
		startButton.setEnabled(true);
		startButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startPayment();
					}
				});

		setContentView(frameLayout);

		return frameLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		readIntentExtras(getIntent());

		// The singleton is set before the button exists, since startPayment reads it through
		// getGameCash.
		TWMGameCash.setGameCash(new TWMGameCash(this));
		TWMGameCash.getGameCash().setStaging(false);
		createContentView(getBaseContext());
	}
}
