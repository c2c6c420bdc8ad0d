/*
 * Hosts a Mopay purchase inside a MopayActivity subclass. onCreate parses MopayPurchaseInfo JSON
 * from the intent and keeps its IMopayPurchase, then always builds a Start button; a click hands
 * that purchase to the inherited startPayment. The SDK reports back through paymentInprogress and
 * paymentResult, and paymentResult maps the status to the activity result and finishes.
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

import com.mopay.android.api.IMopayInprogress;
import com.mopay.android.api.IMopayPurchase;
import com.mopay.android.api.IMopayResult;
import com.mopay.android.api.MopayActivity;
import com.mopay.android.api.impl.MopayStatus;

import com.zz.sdk2.util.LogUtil;
import com.zz.sdk2.util.mopay.MopayPurchaseInfo;
import com.zz.sdk2.util.mopay.MopayResult;

import org.json.JSONObject;

public class RechargeActivityMopay extends MopayActivity {
	private MopayPurchaseInfo purchaseInfo;
	private Button startButton;
	IMopayPurchase purchase;

	private View createContentView(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);

		final Button btn = new Button(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		layoutParams.setMargins(24, 24, 24, 24);
		frameLayout.addView(btn, layoutParams);
		btn.setText("Start Mopay");
		btn.setOnClickListener(startClickListener);

		startButton = btn;

		setContentView(frameLayout);

		return frameLayout;
	}

	View.OnClickListener startClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			beginPayment(purchase);
		}
	};

	private void beginPayment(IMopayPurchase purchase) {
		try {

			// Skips silently when the purchase failed to parse or the button is absent; any
			// exception from startPayment becomes a toast.
			if (purchase != null && startButton != null) {
				startPayment(purchase);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "failed!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns true only if startActivityForResult did not throw; a null purchaseInfo or a launch
	 * failure is printed and gives false.
	 */
	public static boolean start(Activity activity, int requestCode,
			MopayPurchaseInfo purchaseInfo) {
		try {
			Intent intent = new Intent(activity, RechargeActivityMopay.class);
			intent.putExtra(purchaseInfo.getKey(), purchaseInfo.toJsonString());
			try {
				activity.startActivityForResult(intent, requestCode);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		try {

			MopayPurchaseInfo pInfo = new MopayPurchaseInfo();
			String dataJSON = getIntent().getStringExtra(pInfo.getKey());
			pInfo.parseJson(new JSONObject(dataJSON));
			this.purchaseInfo = pInfo;

			purchase = this.purchaseInfo.getPurchase();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even when parsing failed, so the screen still appears but clicks do nothing because
		// purchase is null.
		createContentView(getBaseContext());

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void paymentInprogress(IMopayInprogress inprogressNotification) {
		String inappPurchaseId = inprogressNotification.getInappPurchaseId();
		String myId = inprogressNotification.getMyId();
		String externalUid = inprogressNotification.getExternalUid();
		String productName = inprogressNotification.getProductname();
		String serviceName = inprogressNotification.getServicename();
		Long reportingId = inprogressNotification.getReportingId();
		LogUtil.log("mopay status:paymentInprogressinappPurchaseId:"
				+ inappPurchaseId + "myId:" + myId + "externuId:" + externalUid
				+ "productName:" + productName + "serviceName:" + serviceName
				+ "reportingId:" + reportingId);
		// Marks the result as cancelled without finishing, so leaving during an in-progress
		// payment reports a cancel; a later paymentResult overwrites it.
		setResult(RESULT_CANCELED, null);
	}

	@Override
	public void paymentResult(IMopayResult result) {
		LogUtil.log("Received payment result: " + result);

		MopayStatus status = result.getStatus();
		MopayResult r = new MopayResult(result);

		Intent data = new Intent();
		data.putExtra(r.getKey(), r.getValue());

		// SUCCESS returns RESULT_OK and ERROR returns RESULT_CANCELED, both with the MopayResult
		// extra; any other status returns RESULT_CANCELED with no data.
		if (MopayStatus.SUCCESS.equals(status)) {
			setResult(RESULT_OK, data);
		} else if (MopayStatus.ERROR.equals(status)) {
			setResult(RESULT_CANCELED, data);
		} else {
			setResult(RESULT_CANCELED, null);
		}
		finish();
	}
}
