/*
 * Handles the agree-all tap in the consent dialog: it reads both checkboxes from the permit view
 * at the moment of the tap, and if both are ticked it saves the agreement through PermitDialog and
 * closes the dialog; otherwise it shows a short toast and leaves the dialog open.
 */
package com.zz.sdk2.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.zz.sdk2.R;

final class AgreeAllClickListener implements View.OnClickListener {
	final Activity activity;
	final View permitView;
	final Dialog permitDialog;
	AgreeAllClickListener(Activity activity, View permitView, Dialog dialog) {
		this.activity = activity;
		this.permitView = permitView;
		this.permitDialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		CheckBox gameCB = (CheckBox) permitView.findViewById(R.id.com_zzsdk2_login_permit_cb_game);
		boolean gameChecked = gameCB.isChecked();
		CheckBox personalCB = (CheckBox) permitView.findViewById(R.id.com_zzsdk2_login_permit_cb_personal);  
		boolean personalChecked = personalCB.isChecked();
		if (gameChecked && personalChecked) {
			// Consent is stored only when both boxes are ticked.
			PermitDialog.saveAgreement(activity);
			this.permitDialog.dismiss();
		} else {
			Toast.makeText(activity, R.string.com_zzsdk2_permit_tip_need_select_all, Toast.LENGTH_SHORT).show();
		}
	}
}
