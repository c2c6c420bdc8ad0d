package com.zz.sdk2.widget;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the consent dialog without agreeing leaves the activity that asked for consent.
 */
final class PermitCancelListener implements DialogInterface.OnCancelListener {
	private final Activity activity;

	PermitCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
