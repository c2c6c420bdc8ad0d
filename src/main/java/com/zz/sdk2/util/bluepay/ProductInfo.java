package com.zz.sdk2.util.bluepay;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * A BluePay purchase as the calling app describes it; it travels to RechargeActivityBluep as
 * JSON under getKey(). amount, a fixed amount, is the only optional field.
 */
public class ProductInfo {
	private String orderId;
	private String propName;
	private String amount;
	private String currency;
	private BigDecimal price;
	private String payType;

	public String getKey() {
		return "com.zz.sdk2.bluepay.product";
	}

	public String toJsonString() throws JSONException {
		return new JSONObject().put("orderId", orderId).put("propName", propName).put("amount", amount)
				.put("currency", currency).put("price", price.toPlainString()).put("payType", payType).toString();
	}

	public void parseJson(JSONObject json) throws JSONException {
		orderId = json.getString("orderId");
		propName = json.getString("propName");
		amount = json.optString("amount", null);
		currency = json.getString("currency");
		price = new BigDecimal(json.getString("price"));
		payType = json.getString("payType");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPropName() {
		return propName;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public BigDecimal getPrice() {
		return price;
	}

	/** The name of a com.zz.sdk2.pay.PayType. */
	public String getPayType() {
		return payType;
	}
}
