/*
 * Robolectric tests that drive each recharge activity through a payment. A plain caller activity
 * starts it, either by the activity's start method or by a hand-built intent. The helpers run the
 * launched activity, press its Start button, and read the result intent and the SDK log.
 * answerPaid switches each provider between paid and unpaid answers. The PayPal test also runs an
 * SdkServer at the feedback URL and waits for the POST made off the main thread.
 */
package com.zz.sdk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bluepay.pay.BluePay;
import com.mopay.android.api.MopayActivity;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.upay.billing.sdk.Upay;
import com.zz.sdk2.util.LogUtil;
import com.zz.sdk2.util.bluepay.ProductInfo;
import com.zz.sdk2.util.feedback.FeedbackType;
import com.zz.sdk2.util.mopay.MopayPurchaseInfo;
import com.zz.sdk2.util.paypal.PayPalInfo;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every start call goes through this activity, and its shadow records the intents started for
	 * result, which launched then reads.
	 */
	private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Runs after every test and sets all four providers back to unpaid answers, so a test that
	 * switched one to paid cannot change the next test's outcome.
	 */
	@After
	public void answerUnpaid() {
		BluePay.answerPaid(false);
		TWMGameCash.answerPaid(0);
		MopayActivity.answerPaid(false);
		Upay.answerPaid(false);
	}

	/** The activity the caller started for result with requestCode, run as Android would. */
	private <T extends Activity> T launched(Class<T> type, int requestCode) {
		// Each call consumes the next intent the caller started for result. It checks the target
		// class and request code, then runs that intent through setup.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private static Button startButton(Activity activity) {
		// Idling the main looper first runs anything posted to it, such as an init answer that
		// shows the button. The Start button is taken to be the first child of the content view.
		shadowOf(Looper.getMainLooper()).idle();
		return (Button) ((ViewGroup) shadowOf(activity).getContentView()).getChildAt(0);
	}

	private static Intent tapStart(Activity activity) {
		startButton(activity).performClick();
		// A tap that does not end the activity fails here.
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getResultIntent();
	}

	private static String lastLog() {
		// Reads the newest message under the SDK tag; if nothing was logged, get(-1) throws.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogUtil.TAG);
		return logs.get(logs.size() - 1).msg;
	}

	private static String product(String payType, String currency, String price, String amount) {
		// Builds lenient JSON with single quotes and bare keys, which org.json accepts, and leaves
		// amount out when it is null. For example, BLUEPSMS, THB, 35.5 and null give
		// {orderId:'o-1', propName:'gems', currency:'THB', price:'35.5', payType:'BLUEPSMS'}.
		return "{orderId:'o-1', propName:'gems', currency:'" + currency + "', price:'" + price + "', payType:'"
				+ payType + "'" + (amount == null ? "" : ", amount:'" + amount + "'") + "}";
	}

	/** The BluePayResult of a tap on Start for that product, or of an init that failed. */
	private int bluePay(String productJson) {
		Intent intent = new Intent(app, RechargeActivityBluep.class);
		// A null product leaves the extra out, which the activity answers with 512.
		if (productJson != null) {
			intent.putExtra(new ProductInfo().getKey(), productJson);
		}
		RechargeActivityBluep pay = Robolectric.buildActivity(RechargeActivityBluep.class, intent).setup().get();
		// An activity that is already finishing after setup failed in init, so its result is read
		// as it is; otherwise Start is tapped. Either way the result code is RESULT_OK, and the
		// outcome is in BluePayResult, read as 0 when absent.
		Intent result = pay.isFinishing() ? shadowOf(pay).getResultIntent() : tapStart(pay);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		return result.getIntExtra("BluePayResult", 0);
	}

	@Test
	public void bluePayRechargeReturnsTheOutcome() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ProductInfo info = new ProductInfo();
		info.parseJson(new JSONObject(product("BLUEPSMS", "THB", "35.5", null)));
		assertTrue(RechargeActivityBluep.start(caller, 3, info));
		RechargeActivityBluep pay = launched(RechargeActivityBluep.class, 3);
		assertEquals("Start", startButton(pay).getText().toString());
		assertEquals(64, tapStart(pay).getIntExtra("BluePayResult", 0));
		// Unpaid SMS answers 64, and the log shows the THB price in hundredths: 35.5 becomes 3550.
		assertTrue(lastLog(), lastLog().contains("sms THB 3550: not paid"));

		BluePay.answerPaid(true);
		// A paid answer gives 256 for the same product, sent as the JSON that toJsonString writes.
		assertEquals(256, bluePay(info.toJsonString()));
	}

	@Test
	public void bluePayReachesEachMethodAndEndsOnEveryFault() {
		// Before READ_PHONE_STATE is granted, init is refused and the activity ends with 1024
		// without a tap.
		assertEquals("init refused without phone state", 1024, bluePay(product("BLUEPSMS", "THB", "1", null)));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		bluePay(product("BLUEPSMS", "USD", "1.99", null));
		// For SMS, USD 1.99 is logged as 1 and not in hundredths, as THB is.
		assertTrue(lastLog(), lastLog().contains("sms USD 1:"));
		bluePay(product("BLUEPSMS", "THB", "35.5", "50"));
		// A fixed amount replaces the price, and the currency is logged as TRF.
		assertTrue(lastLog(), lastLog().contains("sms TRF 50:"));
		bluePay(product("BLUEPBANK", "THB", "35.5", null));
		// Bank payments keep the currency as given: THB 35.5 is logged as 3550.0, and USD 1.99
		// stays 1.99.
		assertTrue(lastLog(), lastLog().contains("bank THB 3550.0:"));
		bluePay(product("BLUEPBANK", "USD", "1.99", null));
		assertTrue(lastLog(), lastLog().contains("bank USD 1.99:"));
		String[][] cards = { { "TRUEMONEY", "truemoney" }, { "HAPPY", "happy" }, { "12CALL", "12call" },
				{ "UNIPIN", "unipin" }, { "TELKOMSEL", "telkomsel" } };
		// Each card pay type is logged under its lower-case card name with product 1001 and,
		// unpaid, returns 64.
		for (String[] card : cards) {
			assertEquals(64, bluePay(product("BLUEPCARD" + card[0], "THB", "35.5", null)));
			assertTrue(lastLog(), lastLog().contains("cashcard " + card[1] + " product 1001:"));
		}

		// A pay type that belongs to another recharge activity ends with 5512, and a missing
		// product ends with 512.
		assertEquals("pay type of another activity", 5512, bluePay(product("PAYPAL", "THB", "1", null)));
		assertEquals("no product", 512, bluePay(null));
	}

	@Test
	public void gameCashRechargeReturnsTheResultCodeAndBill() {
		Intent intent = new Intent(app, RechargeActivityGameCash.class).putExtra("contentID", "c-9")
				.putExtra("CmgeOrder", "o-2");
		// Unpaid, the GameCash result has ResultCode -1 and carries no trans_no or paidPrice.
		Intent unpaid = tapStart(Robolectric.buildActivity(RechargeActivityGameCash.class, intent).setup().get());
		assertEquals(-1, unpaid.getIntExtra("ResultCode", 0));
		assertFalse(unpaid.hasExtra("trans_no") || unpaid.hasExtra("paidPrice"));

		TWMGameCash.answerPaid(150);
		Intent paid = tapStart(Robolectric.buildActivity(RechargeActivityGameCash.class, intent).setup().get());
		assertEquals(0, paid.getIntExtra("ResultCode", -1));
		assertEquals("150", paid.getStringExtra("paidPrice"));
		assertEquals("GameCash", paid.getStringExtra("payType"));
		// Paid for 150, ResultCode is 0, the price comes back as the string 150, and trans_no
		// starts with the contentID and a dash.
		assertTrue(paid.getStringExtra("trans_no").startsWith("c-9-"));
		assertFalse(paid.hasExtra("userId"));
	}

	@Test
	public void mopayRechargeReturnsTheResultExtra() throws Exception {
		MopayPurchaseInfo info = new MopayPurchaseInfo();
		info.parseJson(new JSONObject("{myId:'o-3', externalUid:'u-1', productName:'gems', serviceName:'shop'}"));
		assertTrue(RechargeActivityMopay.start(caller, 4, info));
		RechargeActivityMopay pay = launched(RechargeActivityMopay.class, 4);
		String key = "com.zz.sdk2.mopay.result";
		// Unpaid Mopay ends with RESULT_CANCELED and a result JSON of status ERROR that carries
		// the caller's myId.
		Intent unpaid = tapStart(pay);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		JSONObject result = new JSONObject(unpaid.getStringExtra(key));
		assertEquals("ERROR", result.getString("status"));
		assertEquals("o-3", result.getString("myId"));

		MopayActivity.answerPaid(true);
		Intent intent = new Intent(app, RechargeActivityMopay.class).putExtra(info.getKey(), info.toJsonString());
		pay = Robolectric.buildActivity(RechargeActivityMopay.class, intent).setup().get();
		assertEquals("SUCCESS", new JSONObject(tapStart(pay).getStringExtra(key)).getString("status"));
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

		// An object without the purchase fields fails parseJson, so Start leaves the activity
		// open.
		intent.putExtra(info.getKey(), "{}");
		pay = Robolectric.buildActivity(RechargeActivityMopay.class, intent).setup().get();
		startButton(pay).performClick();
		assertFalse("no purchase, no payment", pay.isFinishing());
	}

	@Test
	public void upayRechargeWaitsForInitThenPays() {
		assertTrue(RechargeActivityUpay.start(caller, "key-1", "secret", "gem10", "o-4"));
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		ActivityController<RechargeActivityUpay> controller = Robolectric.buildActivity(RechargeActivityUpay.class,
				intent).create();
		RechargeActivityUpay pay = controller.get();
		assertEquals(View.VISIBLE, pay.progressBar.getVisibility());
		assertFalse(pay.startButton.isEnabled() || pay.startButton.getVisibility() == View.VISIBLE);
		controller.start().resume().visible();
		// After start, resume, visible and an idle looper, init has answered and the bar has given
		// way to an enabled Start.
		assertEquals(View.VISIBLE, startButton(pay).getVisibility());
		assertEquals(View.GONE, pay.progressBar.getVisibility());
		assertTrue(pay.startButton.isEnabled());
		// Unpaid answers 402, and after destroy Upay holds no instance for key-1.
		assertEquals(402, tapStart(pay).getIntExtra("UpayResult", 0));
		controller.destroy();
		assertNull("exited", Upay.getInstance("key-1"));

		Upay.answerPaid(true);
		pay = Robolectric.buildActivity(RechargeActivityUpay.class, intent).setup().get();
		assertEquals(200, tapStart(pay).getIntExtra("UpayResult", 0));

		// Without appSecret, init answers 401 and the activity ends itself once the looper runs,
		// with no tap.
		intent.removeExtra("appSecret");
		pay = Robolectric.buildActivity(RechargeActivityUpay.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
		assertEquals(401, shadowOf(pay).getResultIntent().getIntExtra("UpayResult", 0));
	}

	@Test
	public void installReferrerReachesBothTrackers() {
		// The broadcast is limited to this package, and idling the looper lets its receivers run
		// before both preference files are checked.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=ads"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("utm_source=ads", app.getSharedPreferences("appsflyer-data", 0).getString("referrer", null));
		assertEquals("utm_source=ads",
				app.getSharedPreferences("google_conversion_tracking", 0).getString("referrer", null));
	}

	/**
	 * Builds a PayPal confirmation through constructors opened with setAccessible. responseId
	 * becomes the proof's id, which the record later sends as paymentId in place of the info's
	 * p-1.
	 */
	private static PaymentConfirmation confirmation(String responseId) throws Exception {
		Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(String.class, String.class,
				String.class, String.class, String.class);
		Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
				String.class, PayPalPayment.class, ProofOfPayment.class);
		proof.setAccessible(true);
		confirmation.setAccessible(true);
		return confirmation.newInstance("live", new PayPalPayment(BigDecimal.ONE, "USD", "gems", "sale"),
				proof.newInstance("approved", responseId, "2026-12-16T10:00:00Z", "sale", null));
	}

	@Test
	public void paypalRechargePostsTheConfirmedPayment() throws Exception {
		SdkServer server = new SdkServer(new URL(FeedbackType.FEEDBACK_PAYPAL_RECORD.getUrl()));
		try {
			PayPalInfo info = new PayPalInfo();
			info.parseJson(new JSONObject(
					"{paymentId:'p-1', clientId:'client-7', amount:'4.99', currency:'USD', description:'gems'}"));
			assertTrue(RechargeActivityPaypal.start(caller, 7, info));
			RechargeActivityPaypal pay = launched(RechargeActivityPaypal.class, 7);
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(PayPalService.class.getName(), service.getComponent().getClassName());
			// Running the activity also started PayPalService with a configuration that names the
			// info's client id.
			assertTrue(service.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION).toString()
					.contains("client_id:client-7"));

			Button buy = startButton(pay);
			assertEquals("Buy a Thing", buy.getText().toString());
			buy.performClick();
			ShadowActivity.IntentForResult payment = shadowOf(pay).getNextStartedActivityForResult();
			assertEquals(PaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
			assertTrue(payment.intent.hasExtra(PaymentActivity.EXTRA_PAYMENT));

			// A cancelled result comes first, and the single post expected below shows that only
			// the RESULT_OK result, code -1, is recorded.
			shadowOf(pay).receiveResult(payment.intent, Activity.RESULT_CANCELED, null);
			shadowOf(pay).receiveResult(payment.intent, Activity.RESULT_OK,
					new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation("PAY-42")));
			// Polls up to 250 times at 20 ms, 5 seconds in all, for the background post. It then
			// waits 100 ms more so that a second post would be counted.
			for (int i = 0; i < 250 && server.posted().isEmpty(); i++) {
				Thread.sleep(20);
			}
			Thread.sleep(100);
			assertEquals(1, server.posted().size());
			String record = server.posted().get(0);
			assertTrue(record, record.startsWith("/sdk/paypal/record paymentId=PAY-42&resultCode=-1&confirmation="));

			Intent unparsable = new Intent(app, RechargeActivityPaypal.class).putExtra(info.getKey(), "{}");
			pay = Robolectric.buildActivity(RechargeActivityPaypal.class, unparsable).setup().get();
			startButton(pay).performClick();
			assertNull(shadowOf(pay).getNextStartedActivityForResult());
		} finally {
			server.stop();
		}
	}
}
