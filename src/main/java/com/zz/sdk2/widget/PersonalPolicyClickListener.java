/*
 * Click listener that opens the page whose URL is the personal policy string resource, through
 * PermitDialog.openPage with the activity it was built with.
 */
package com.zz.sdk2.widget;

import android.app.Activity;
import android.view.View;

import com.zz.sdk2.R;

/**
 * Opens the personal-data policy.
 */
final class PersonalPolicyClickListener implements View.OnClickListener {
	private final Activity activity;

	PersonalPolicyClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PermitDialog.openPage(activity, R.string.com_zzsdk2_personal_policy_url);
	}
}
