package com.zz.sdk2.widget;

import android.view.View;

/**
 * The close button asks whether to cancel the payment.
 */
final class CloseClickListener implements View.OnClickListener {
	private final WebPayDialog dialog;

	CloseClickListener(WebPayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
