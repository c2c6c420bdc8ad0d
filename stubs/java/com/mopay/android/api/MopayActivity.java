/*
 * Stand-in for the Mopay billing SDK, which no package registry serves: only what this code
 * calls. Billing is not rebuilt: startPayment reports the payment in progress, then answers ERROR
 * (not paid) unless a test's own call to answerPaid(true) makes it answer SUCCESS.
 */
package com.mopay.android.api;

import android.app.Activity;

import com.mopay.android.api.impl.MopayStatus;

public abstract class MopayActivity extends Activity {
	private static boolean paid;
	private static long reports;

	/** For tests: whether the next payments answer paid. */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public abstract void paymentInprogress(IMopayInprogress inprogressNotification);

	public abstract void paymentResult(IMopayResult result);

	protected void startPayment(IMopayPurchase purchase) {
		Payment payment = new Payment(purchase, ++reports, paid ? MopayStatus.SUCCESS : MopayStatus.ERROR);
		paymentInprogress(payment);
		paymentResult(payment);
	}

	private static final class Payment implements IMopayInprogress, IMopayResult {
		private final IMopayPurchase purchase;
		private final Long reportingId;
		private final MopayStatus status;

		Payment(IMopayPurchase purchase, long reportingId, MopayStatus status) {
			this.purchase = purchase;
			this.reportingId = reportingId;
			this.status = status;
		}

		public String getInappPurchaseId() {
			return "inapp-" + reportingId;
		}

		public String getMyId() {
			return purchase.getMyId();
		}

		public String getExternalUid() {
			return purchase.getExternalUid();
		}

		public String getProductname() {
			return purchase.getProductname();
		}

		public String getServicename() {
			return purchase.getServicename();
		}

		public Long getReportingId() {
			return reportingId;
		}

		public MopayStatus getStatus() {
			return status;
		}

		@Override
		public String toString() {
			return status + " " + getInappPurchaseId() + " for " + getMyId();
		}
	}
}
