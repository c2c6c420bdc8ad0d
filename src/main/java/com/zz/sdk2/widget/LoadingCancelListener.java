package com.zz.sdk2.widget;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog asks whether to cancel the payment.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	private final WebPayDialog dialog;

	LoadingCancelListener(WebPayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface loading) {
		dialog.cancel();
	}
}
