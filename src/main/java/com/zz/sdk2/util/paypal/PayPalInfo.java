package com.zz.sdk2.util.paypal;

import com.paypal.android.sdk.payments.PayPalPayment;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * A PayPal payment as the calling app describes it; it travels to RechargeActivityPaypal as JSON
 * under getKey().
 */
public class PayPalInfo {
	private String paymentId;
	private String clientId;
	private BigDecimal amount;
	private String currency;
	private String description;

	public String getKey() {
		return "com.zz.sdk2.paypal.info";
	}

	public String toJsonString() throws JSONException {
		return new JSONObject().put("paymentId", paymentId).put("clientId", clientId)
				.put("amount", amount.toPlainString()).put("currency", currency).put("description", description)
				.toString();
	}

	public void parseJson(JSONObject json) throws JSONException {
		paymentId = json.getString("paymentId");
		clientId = json.getString("clientId");
		amount = new BigDecimal(json.getString("amount"));
		currency = json.getString("currency");
		description = json.getString("description");
	}

	/** A sale of amount in currency. */
	public PayPalPayment getPayment() {
		return new PayPalPayment(amount, currency, description, PayPalPayment.PAYMENT_INTENT_SALE);
	}

	public String getPaymentId() {
		return paymentId;
	}

	/** The app's PayPal client id. */
	public String getClientId() {
		return clientId;
	}
}
