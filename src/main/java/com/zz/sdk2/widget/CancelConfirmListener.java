package com.zz.sdk2.widget;

import android.content.DialogInterface;

/**
 * "Yes" to cancelling the payment: reports cancel and closes the pay dialog.
 */
final class CancelConfirmListener implements DialogInterface.OnClickListener {
	private final WebPayDialog dialog;

	CancelConfirmListener(WebPayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface confirm, int which) {
		dialog.notifyCancel();
		dialog.dismiss();
	}
}
