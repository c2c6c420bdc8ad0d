/*
 * Reports a finished PayPal payment to a server off the main thread. The constructor keeps the
 * payment id, the result code and the result intent. doInBackground url-encodes them with PayPal's
 * confirmation JSON into a form, for example paymentId=PAY-42&resultCode=-1&confirmation=..., and
 * POSTs it to the first URL given to execute. It returns the status code and body, or the
 * exception text if an IOException occurs, and onPostExecute then logs that string on the main
 * thread.
 */
package com.zz.sdk2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import com.zz.sdk2.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a confirmed PayPal payment to the SDK's server (the URL given to execute) as a form with
 * paymentId, resultCode and confirmation (PayPal's confirmation JSON), then logs the answer.
 */
final class PaypalRecordTask extends AsyncTask<String, Void, String> {
	private final String paymentId;
	private final int resultCode;
	private final Intent data;

	PaypalRecordTask(Context context, String paymentId, int resultCode, Intent data) {
		this.paymentId = paymentId;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
			byte[] form = ("paymentId=" + URLEncoder.encode(paymentId, "UTF-8") + "&resultCode=" + resultCode
					+ "&confirmation=" + URLEncoder.encode(confirm.toJSONObject().toString(), "UTF-8"))
					.getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try {
				// Turning on output makes HttpURLConnection send a POST with the form as its body.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form);
				// The body has to be written and closed before getInputStream, which sends the
				// request and waits for the answer.
				out.close();
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int len; (len = in.read(buf)) != -1;) {
					answer.write(buf, 0, len);
				}
				in.close();
				return connection.getResponseCode() + " " + answer.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String answer) {
		LogUtil.log("paypal record " + paymentId + ": " + answer);
	}
}
