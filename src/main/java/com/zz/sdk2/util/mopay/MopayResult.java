package com.zz.sdk2.util.mopay;

import com.mopay.android.api.IMopayResult;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The result extra that RechargeActivityMopay hands back: the payment's status and the caller's
 * own purchase id, as JSON under getKey().
 */
public class MopayResult {
	private final IMopayResult result;

	public MopayResult(IMopayResult result) {
		this.result = result;
	}

	public String getKey() {
		return "com.zz.sdk2.mopay.result";
	}

	public String getValue() {
		Map<String, String> value = new HashMap<String, String>();
		value.put("status", result.getStatus().name());
		value.put("myId", result.getMyId());
		return new JSONObject(value).toString();
	}
}
