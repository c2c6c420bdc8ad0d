/*
 * Takes a PayPal payment from a single button and records the confirmation. onCreate parses
 * PayPalInfo from the intent, builds a production configuration with its client id and no card
 * payments, and starts PayPalService; onDestroy stops it. The button opens PaymentActivity with
 * request code 1, and onActivityResult pulls the payment id from the confirmation JSON and hands
 * it to PaypalRecordTask with the feedback URL.
 */
package com.zz.sdk2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import com.zz.sdk2.util.LogUtil;
import com.zz.sdk2.util.feedback.FeedbackType;
import com.zz.sdk2.util.paypal.PayPalInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivityPaypal extends Activity {
	private PayPalPayment payment;
	/**
	 * Replaced in onCreate once the intent's PayPalInfo parses; if parsing throws, this initial
	 * configuration is left in place and the service is not started.
	 */
	private PayPalConfiguration paypalConfig = new PayPalConfiguration()
			.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
			.clientId("credential from developer.paypal.com")
			.merchantName("Hipster Store")
			.merchantPrivacyPolicyUri(
					Uri.parse("https://www.example.com/privacy"))
			.merchantUserAgreementUri(
					Uri.parse("https://www.example.com/legal"));

	/**
	 * Returns true only when startActivityForResult did not throw; failures are printed and give
	 * false.
	 */
	public static boolean start(Activity activity, int requestCode,
			PayPalInfo info) {
		try {
			Intent intent = new Intent(activity, RechargeActivityPaypal.class);
			intent.putExtra(info.getKey(), info.toJsonString());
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

	String paymentId;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches onBuyPressed. Cancelled and invalid results are only logged; this
		// method never sets a result or finishes the activity.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data
						.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				if (confirm != null) {
					try {
						Log.i("zz_sdk", confirm.toJSONObject().toString(4));

						String json = confirm.toJSONObject().toString(4);
						String confirmedId = null;
						if (json != null) {
							// Reads response.id; if either key is missing, a JSONException is
							// thrown and logged, so no record is sent and no toast appears.
							confirmedId = new JSONObject(json)
									.getJSONObject("response").getString("id");
						}

						reportPaymentResult(confirmedId, resultCode, data);

						Toast.makeText(
								getApplicationContext(),
								"PaymentConfirmation info received from PayPal",
								Toast.LENGTH_LONG).show();

					} catch (JSONException e) {
						Log.e("zz_sdk",
								"an extremely unlikely failure occurred: ", e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i("zz_sdk", "The user canceled.");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i("zz_sdk",
						"An invalid Payment was submitted. Please see the docs.");
			}
		}
	}

	public void onBuyPressed(View pressed) {
		// Does nothing until onCreate has parsed a payment.
		if (payment != null) {
			Intent intent = new Intent(RechargeActivityPaypal.this,
					PaymentActivity.class);

			intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);

			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If anything here throws, the button is still built, but payment stays null so clicking
		// it does nothing.
		try {
			PayPalInfo payPalInfo = new PayPalInfo();
			String infoJson = getIntent().getStringExtra(
					payPalInfo.getKey());
			payPalInfo.parseJson(new JSONObject(infoJson));

			this.payment = payPalInfo.getPayment();

			this.paymentId = payPalInfo.getPaymentId();

			LogUtil.log("paypal clientId:" + payPalInfo.getClientId());

			paypalConfig = new PayPalConfiguration()
					.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
					.clientId(payPalInfo.getClientId());

			paypalConfig.acceptCreditCards(false);

			Intent intent = new Intent(this, PayPalService.class);

			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
					paypalConfig);

			startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		FrameLayout frameLayout = new FrameLayout(this);
		Button btnBuy = new Button(this);
		btnBuy.setText("Buy a Thing");
		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onBuyPressed(view);
			}
		});

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		frameLayout.addView(btnBuy, layoutParams);

		setContentView(frameLayout);
	}

	public void onFuturePaymentPressed(View pressed) {

	}

	@Override
	public void onDestroy() {
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	private void reportPaymentResult(String paymentId, int resultCode,
			Intent data) {
		// Sends the confirmed id passed in, which shadows the paymentId field read from
		// PayPalInfo.
		new PaypalRecordTask(this, paymentId, resultCode, data)
				.execute(new String[] { FeedbackType.FEEDBACK_PAYPAL_RECORD.getUrl() });
	}
}
