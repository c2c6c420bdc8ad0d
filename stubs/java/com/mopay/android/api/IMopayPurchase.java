/*
 * Stand-in for the Mopay billing SDK, which no package registry serves: only what this code
 * calls. See MopayActivity.
 */
package com.mopay.android.api;

public interface IMopayPurchase {
	/** The app's own id for the purchase. */
	String getMyId();

	String getExternalUid();

	String getProductname();

	String getServicename();
}
