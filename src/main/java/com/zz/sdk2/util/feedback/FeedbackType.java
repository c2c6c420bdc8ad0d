package com.zz.sdk2.util.feedback;

import com.zz.sdk2.util.SdkConfig;

/**
 * What the SDK reports to its server, each at its own path under the server's base URL.
 */
public enum FeedbackType {
	FEEDBACK_PAYPAL_RECORD("paypal/record");

	private final String path;

	FeedbackType(String path) {
		this.path = path;
	}

	public String getUrl() {
		return SdkConfig.getInstance(null).getConfig().serverUrl + path;
	}
}
