/*
 * Runs one BluePay purchase in its own activity and reports an integer outcome to the caller. The
 * caller's ProductInfo arrives as JSON in an extra, and onCreate registers this activity with
 * Client.init, so the SDK later calls initComplete; only an init code of "200" builds the Start
 * button. A click goes through startPay, which checks readiness and then picks the SMS, bank or
 * cash-card call by PayType, all sharing one PayCallback. Every outcome leaves through
 * finishWithResult, and the finish override calls Client.exit before closing.
 */
package com.zz.sdk2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.bluepay.sdk.log.Trace;

import com.zz.sdk2.pay.PayType;
import com.zz.sdk2.util.LogUtil;
import com.zz.sdk2.util.SdkConfig;
import com.zz.sdk2.util.bluepay.ProductInfo;

import org.json.JSONObject;

public class RechargeActivityBluep extends Activity implements BlueInitCallback {

	/**
	 * Returns true only if startActivityForResult did not throw; a null productInfo or a launch
	 * failure is printed and gives false.
	 */
	public static boolean start(Activity activity, int requestCode,
			ProductInfo productInfo) {
		try {
			Intent intent = new Intent(activity, RechargeActivityBluep.class);
			intent.putExtra(productInfo.getKey(), productInfo.toJsonString());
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

	private ProductInfo productInfo;
	private Button startButton;
	private BluePay bluePay;
	/**
	 * Copied from ProductInfo in onCreate; if parsing there throws, they stay null.
	 */
	private String orderId;
	private String propName;
	private String amount;
	private PayType payType;
	private PayCallback payCallback = new PayCallback();

	/**
	 * startButton is set only after a successful init, so earlier clicks do nothing. A null
	 * payType, orderId or bluePay ends with 512, and any exception thrown while starting the
	 * payment shows a toast and ends with 2514.
	 */
	final void startPay() {
		try {
			if (startButton != null)
				if (isReady())
					dispatchPay();
				else
					finishWithResult(512);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "failed!", Toast.LENGTH_SHORT)
					.show();
			finishWithResult(2514);
		}
	}

	private void dispatchPay() {
		// Each cash-card type maps to a fixed channel string; any other PayType ends with 5512.
		switch (payType) {
		case BLUEPSMS:
			payBySms();
			break;
		case BLUEPBANK:
			payByBank();
			break;
		case BLUEPCARDTRUEMONEY:
			payByCashcard("truemoney");
			break;
		case BLUEPCARDHAPPY:
			payByCashcard("happy");
			break;
		case BLUEPCARD12CALL:
			payByCashcard("12call");
			break;
		case BLUEPCARDUNIPIN:
			payByCashcard("unipin");
			break;
		case BLUEPCARDTELKOMSEL:
			payByCashcard("telkomsel");
			break;
		default:
			finishWithResult(5512);
			break;
		}
	}

	public void payByCashcard(String payTypecode) {
		SdkConfig config = SdkConfig
				.getInstance(getBaseContext());
		// The configured product id goes as the package code in string form.
		int packageCode = config.getConfig().productId;
		bluePay.payByCashcard(this, "" + packageCode, "" + orderId, propName,
				payTypecode, "", null, payCallback);
	}

	public boolean isReady() {
		return payType != null && orderId != null && bluePay != null;
	}

	public boolean isThbCurrency() {
		return (productInfo.getCurrency() != null)
				&& (productInfo.getCurrency().equalsIgnoreCase("THB"));
	}

	public boolean hasFixedAmount() {
		return amount != null;
	}

	public void payBySms() {
		// For THB the price is scaled by 100 and then truncated by intValue: 35.5 THB gives 3550,
		// while 9.99 in another currency gives 9.
		Double price = productInfo.getPrice().doubleValue();
		if (isThbCurrency()) {
			price = price * 100;
		}
		int smsPrice = price.intValue();

		LogUtil.log("cmgeOrder:" + orderId + "---Currency:"
				+ productInfo.getCurrency() + "----Amount:" + smsPrice + "---propname:"
				+ propName);
		// A fixed amount is charged with the "TRF" currency code
		if (hasFixedAmount())
			bluePay.payBySMS(this, orderId, "TRF", amount, 0, propName, true,
					payCallback);
		else
			bluePay.payBySMS(this, orderId, productInfo.getCurrency(), smsPrice + "", 0,
					propName, true, payCallback);
	}

	/**
	 * The THB amount is sent as the untruncated double string, so 35.5 becomes "3550.0"; other
	 * currencies send the price's own string form.
	 */
	public void payByBank() {
		if (hasFixedAmount())
			bluePay.payByBank(this, orderId, "TRF", amount, propName, true,
					payCallback);
		else
			bluePay.payByBank(this, orderId, productInfo.getCurrency(), isThbCurrency() ? ""
					+ productInfo.getPrice().doubleValue() * 100.0 : "" + productInfo.getPrice(), propName, true,
					payCallback);
	}

	private View createContentView(Context context) {

		FrameLayout frameLayout = new FrameLayout(context);

		final Button btn = new Button(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
		layoutParams.setMargins(24, 24, 24, 24);
		frameLayout.addView(btn, layoutParams);
		btn.setText("Start");
		btn.setOnClickListener(startClickListener);

		startButton = btn;

		setContentView(frameLayout);

		return frameLayout;
	}

	View.OnClickListener startClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			startPay();
		}
	};

	/**
	 * Every exit, including finishWithResult, passes through here, so Client.exit runs before the
	 * activity closes.
	 */
	@Override
	public void finish() {
		Client.exit();
		super.finish();
	}

	private PayType resolvePayType(ProductInfo productInfo) {
		return PayType.fromName(productInfo.getPayType());
	}

	/**
	 * Always RESULT_OK; the outcome travels as the int extra "BluePayResult".
	 */
	private void finishWithResult(int resultCode) {
		Intent i = new Intent();
		i.putExtra("BluePayResult", resultCode);
		setResult(RESULT_OK, i);
		finish();
	}

	private void handleInitResult(String code, String desc) {
		// Only the exact string "200" counts as success; any other code is logged and ends the
		// activity with 1024.
		if (code.equals("200")) {
			BluePay.setLandscape(false);
			createContentView(getBaseContext());
		} else {
			LogUtil.log(
					"Fail! The code is:" + code + " desc is:" + desc);
			finishWithResult(1024);
		}
	}

	@Override
	public void initComplete(String code, String desc) {
		handleInitResult(code, desc);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		try {
			Trace.on();
			// Passing this as the callback is what makes the SDK call initComplete. The product is
			// parsed after init, so a bad extra leaves the fields null rather than skipping init.
			Client.init(this, this);
			bluePay = BluePay.getInstance();

			BluePay.setShowCardLoading(true);

			ProductInfo productInfo = new ProductInfo();
			String infoJson = getIntent().getStringExtra(
					productInfo.getKey());
			productInfo.parseJson(new JSONObject(infoJson));
			this.productInfo = productInfo;

			payType = resolvePayType(this.productInfo);

			this.orderId = productInfo.getOrderId();
			this.propName = productInfo.getPropName();
			this.amount = productInfo.getAmount();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PayCallback extends IPayCallback {
		@Override
		public void onFinished(int i, BlueMessage blueMessage) {
			Trace.i(" message:" + blueMessage.getDesc() + " code :"
					+ blueMessage.getCode() + " prop's name:"
					+ blueMessage.getPropsName());
			LogUtil.log("result code:" + i
					+ " message:" + blueMessage.getDesc() + " code :"
					+ blueMessage.getCode() + "   ptice:"
					+ blueMessage.getPrice());
			// Results 1, 2 and 0 map to 256, 128 and 64; any other value leaves the activity open.
			if (i == 1)
				finishWithResult(256);
			else if (i == 2)
				finishWithResult(128);
			else if (i == 0)
				finishWithResult(64);
		}
	}
}
