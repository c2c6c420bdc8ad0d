/*
 * Click listener that opens the page whose URL is the game policy string resource, through
 * PermitDialog.openPage with the activity it was built with.
 */
package com.zz.sdk2.widget;

import android.app.Activity;
import android.view.View;

import com.zz.sdk2.R;

/**
 * Opens the game's terms.
 */
final class GamePolicyClickListener implements View.OnClickListener {
	private final Activity activity;

	GamePolicyClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PermitDialog.openPage(activity, R.string.com_zzsdk2_game_policy_url);
	}
}
