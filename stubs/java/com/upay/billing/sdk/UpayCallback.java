/*
 * Stand-in for the Upay billing SDK, which no package registry serves: only what this code
 * calls. See Upay.
 */
package com.upay.billing.sdk;

public interface UpayCallback {
	/** code 200: done; any other code says why not. */
	void onResult(int code, String message);
}
