package com.zz.sdk2.widget;

import android.content.DialogInterface;

/**
 * A cancel of the pay dialog itself reports cancel.
 */
final class PayCancelListener implements DialogInterface.OnCancelListener {
	private final WebPayDialog dialog;

	PayCancelListener(WebPayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface pay) {
		dialog.notifyCancel();
	}
}
