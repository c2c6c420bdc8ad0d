/*
 * Holds the four fields of a Mopay purchase and carries them as a JSON string. The caller fills it
 * and sends toJsonString, and the recharge activity rebuilds it with parseJson from the extra
 * under getKey. It implements IMopayPurchase itself, so getPurchase hands Mopay this object and
 * the getters answer the interface.
 */
package com.zz.sdk2.util.mopay;

import com.mopay.android.api.IMopayPurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Mopay purchase as the calling app describes it; it travels to RechargeActivityMopay as JSON
 * under getKey().
 */
public class MopayPurchaseInfo implements IMopayPurchase {
	private String myId;
	private String externalUid;
	private String productName;
	private String serviceName;

	public String getKey() {
		return "com.zz.sdk2.mopay.purchase";
	}

	public String toJsonString() throws JSONException {
		return new JSONObject().put("myId", myId).put("externalUid", externalUid)
				.put("productName", productName).put("serviceName", serviceName).toString();
	}

	public void parseJson(JSONObject json) throws JSONException {
		// getString throws JSONException on any missing field, so an object like {} fails at myId.
		myId = json.getString("myId");
		externalUid = json.getString("externalUid");
		productName = json.getString("productName");
		serviceName = json.getString("serviceName");
	}

	/** The purchase that Mopay charges: these fields. */
	public IMopayPurchase getPurchase() {
		return this;
	}

	@Override
	public String getMyId() {
		return myId;
	}

	@Override
	public String getExternalUid() {
		return externalUid;
	}

	@Override
	public String getProductname() {
		return productName;
	}

	@Override
	public String getServicename() {
		return serviceName;
	}
}
