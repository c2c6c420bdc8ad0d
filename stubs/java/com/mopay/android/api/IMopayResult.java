/*
 * Stand-in for the Mopay billing SDK, which no package registry serves: only what this code
 * calls. See MopayActivity.
 */
package com.mopay.android.api;

import com.mopay.android.api.impl.MopayStatus;

public interface IMopayResult {
	MopayStatus getStatus();

	String getMyId();
}
