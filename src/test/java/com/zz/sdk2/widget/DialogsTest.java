/*
 * Robolectric tests that drive the SDK's two dialogs through their views and shadows. The consent
 * dialog must store a preference flag only when both boxes are ticked. The web payment dialog
 * turns its result URLs into a callback Bundle. Each test builds a fresh activity, then clicks
 * views or feeds WebViewClient events directly. It then checks the shown dialogs, toasts, started
 * intents and the collected results, running the main looper with idle() before checking posted
 * effects such as finishing.
 */
package com.zz.sdk2.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zz.sdk2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private static final String PAY = "https://pay.example.com/pay";
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Bundle> results = new ArrayList<Bundle>();

	/**
	 * Reads the consent flag from the SharedPreferences named after the package; it is false when
	 * never written, so each new activity starts without consent.
	 */
	private boolean agreed() {
		return activity.getSharedPreferences(activity.getPackageName(), 0).getBoolean("cmge_login_permit_flag", false);
	}

	/**
	 * Ticking only the game box and pressing agree must show the need-select-all toast, keep the
	 * dialog open and store nothing. Once the personal box is ticked too, the dialog closes and
	 * the flag is set. A second showPermitDialog then returns false, and the latest dialog is
	 * still the first one, so no new dialog was shown.
	 */
	@Test
	public void consentIsStoredOnlyWithBothBoxesTicked() {
		assertTrue(PermitDialog.showPermitDialog(activity));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View agreeAll = dialog.findViewById(R.id.com_zzsdk2_login_permit_agree_all);
		((CheckBox) dialog.findViewById(R.id.com_zzsdk2_login_permit_cb_game)).setChecked(true);
		agreeAll.performClick();
		assertEquals(activity.getString(R.string.com_zzsdk2_permit_tip_need_select_all),
				ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(agreed());

		((CheckBox) dialog.findViewById(R.id.com_zzsdk2_login_permit_cb_personal)).setChecked(true);
		agreeAll.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(agreed());
		assertFalse(PermitDialog.showPermitDialog(activity));
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	/**
	 * Each policy link must start an ACTION_VIEW intent whose data is the policy URL from
	 * resources. Cancelling the dialog must finish the activity without storing consent.
	 */
	@Test
	public void consentLinksOpenThePoliciesAndCancelLeaves() {
		PermitDialog.showPermitDialog(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.com_zzsdk2_login_tv_game).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(activity.getString(R.string.com_zzsdk2_game_policy_url), page.getDataString());
		dialog.findViewById(R.id.com_zzsdk2_login_tv_personal).performClick();
		assertEquals(activity.getString(R.string.com_zzsdk2_personal_policy_url),
				shadowOf(activity).getNextStartedActivity().getDataString());

		dialog.cancel();
		// The finish after a cancel is only seen once the main looper has run its pending
		// messages.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertFalse(agreed());
	}

	/**
	 * Depth-first search: returns view itself if it has the type, otherwise the first match among
	 * its children in index order, or null. For a view that is not a group, the instanceof test
	 * ends the loop at once.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Opens a payment dialog whose success URL ends in /ok and whose failure URL ends in /fail.
	 * Each callback appends its values Bundle to results, so the first dialog's result is at index
	 * 0 and the next one's at index 1.
	 */
	private WebPayDialog showPayDialog() {
		WebPayDialog dialog = new WebPayDialog(activity, PAY, "https://pay.example.com/ok", "https://pay.example.com/fail");
		dialog.setCallback((values, error) -> results.add(values));
		dialog.show();
		return dialog;
	}

	/**
	 * Expects the newest AlertDialog to be the ask-cancel confirmation, accepts it and runs the
	 * posted work, so the cancel result is in results afterwards.
	 */
	private void confirmCancel() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.com_zzsdk2_recharge_ask_cancel), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webPaymentReportsTheResultUrlsOnce() {
		WebPayDialog dialog = showPayDialog();
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		assertEquals(PAY, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, PAY, null);
		client.onPageFinished(web, PAY);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The ok URL is consumed, and both its query order=1 and its fragment sig=2 end up in the
		// success Bundle. A plain page on the same host loads normally. The later fail URL adds
		// nothing, so only one result is reported per dialog.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://pay.example.com/ok?order=1#sig=2"));
		assertFalse(client.shouldOverrideUrlLoading(web, "https://pay.example.com/next"));
		client.shouldOverrideUrlLoading(web, "https://pay.example.com/fail");
		assertEquals(1, results.size());
		assertEquals("success", results.get(0).getString("code"));
		assertEquals("1", results.get(0).getString("order"));
		assertEquals("2", results.get(0).getString("sig"));

		web = find(showPayDialog().getWindow().getDecorView(), WebView.class);
		// A failure is already noticed when the page starts, without shouldOverrideUrlLoading, and
		// its query reason=card goes into the error Bundle.
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://pay.example.com/fail?reason=card", null);
		assertEquals("error", results.get(1).getString("code"));
		assertEquals("card", results.get(1).getString("reason"));
	}

	@Test
	public void closeAndBackAskBeforeReportingCancel() {
		WebPayDialog dialog = showPayDialog();
		View page = dialog.getWindow().getDecorView();
		// The first ImageView found in the dialog acts as the close button, and it asks before
		// cancelling.
		find(page, ImageView.class).performClick();
		confirmCancel();
		assertEquals("cancel", results.get(0).getString("code"));
		assertFalse(dialog.isShowing());

		dialog = showPayDialog();
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		shadowOf(web).setCanGoBack(true);
		AlertDialog lastConfirm = ShadowAlertDialog.getLatestAlertDialog();
		// With history, back only calls goBack: the latest alert is unchanged, so no confirmation
		// was shown.
		dialog.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertSame("back walks the history first", lastConfirm, ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(web).setCanGoBack(false);
		dialog.onBackPressed();
		confirmCancel();
		assertEquals("cancel", results.get(1).getString("code"));
	}

	@Test
	public void urlParamsSplitOnAmpersandsAndEquals() {
		// a=1 gives "1" and a bare b gives an empty string. t=x=y, with two equals signs, is
		// dropped. Percent escapes and + are decoded, so name reads "Jürg K". A null query gives
		// an empty Bundle.
		Bundle params = WebPayDialog.parseUrlParams("a=1&b&t=x=y&name=J%C3%BCrg+K");
		assertEquals("1", params.getString("a"));
		assertEquals("", params.getString("b"));
		assertFalse(params.containsKey("t"));
		assertEquals("Jürg K", params.getString("name"));
		assertTrue(WebPayDialog.parseUrlParams(null).isEmpty());
	}
}
