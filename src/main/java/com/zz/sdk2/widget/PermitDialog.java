/*
 * Gates login behind a one-time consent. showPermitDialog reads a boolean flag from the app's
 * private SharedPreferences. If the flag is unset, it builds a dialog from the permit layout, with
 * two policy links and an agree-all control. AgreeAllClickListener sets the flag through
 * saveAgreement, so later calls to showPermitDialog return false without showing anything.
 */
package com.zz.sdk2.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zz.sdk2.R;

public class PermitDialog {
	static void saveAgreement(Context context) {
		// commit() writes synchronously, so the flag is stored before the click handler continues.
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);  
		preferences.edit().putBoolean("cmge_login_permit_flag", true).commit();  
	}
	
	/**
	 * Returns true only when it has just shown the dialog; the return value says nothing about
	 * whether the user goes on to agree.
	 */
	public static boolean showPermitDialog(Activity activity) {
		if (isAgreed(activity)) {
			return false;
		}
		
		View permitView = LayoutInflater.from(activity).inflate(R.layout.com_zzsdk2_permit, null);
		TextView gameTV = (TextView) permitView.findViewById(R.id.com_zzsdk2_login_tv_game);
		TextView personalTV = (TextView) permitView.findViewById(R.id.com_zzsdk2_login_tv_personal);
		gameTV.setOnClickListener(new GamePolicyClickListener(activity));
		personalTV.setOnClickListener(new PersonalPolicyClickListener(activity));
		
		Dialog permitDialog = new AlertDialog.Builder(activity).create();
		permitDialog.show();
		// The custom view is set on the window after show(), because show() runs the AlertDialog's
		// own setup, which would otherwise install its standard layout over this one.
		permitDialog.getWindow().setContentView(permitView);
		permitDialog.setOnCancelListener(new PermitCancelListener(activity));
		
		View agreeAll = permitView.findViewById(R.id.com_zzsdk2_login_permit_agree_all);
		agreeAll.setOnClickListener(new AgreeAllClickListener(activity, permitView, permitDialog));
		return true;
	}

	/**
	 * Opens the page whose address is the string resource urlId.
	 */
	static void openPage(Activity activity, int urlId) {
		// startActivity throws ActivityNotFoundException if no installed app handles a view intent
		// for this address.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlId))));
	}

	private static boolean isAgreed(Activity activity) {
		// Reads the same preferences file, named after the package, and the same key that
		// saveAgreement writes, so the two must change together.
		SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);  
		return sp.getBoolean("cmge_login_permit_flag", false); 
	}
}
