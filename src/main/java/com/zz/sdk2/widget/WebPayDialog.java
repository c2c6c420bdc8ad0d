/*
 * Shows a payment page in a full-screen WebView dialog and reports the outcome through a
 * PayCallback. PayWebViewClient checks each URL the page starts or navigates to. A URL starting
 * with successUrl or failUrl is parsed for its query and fragment parameters and reported as
 * success or error. Load errors and SSL errors report error and close the dialog. callbackDone
 * lets only the first success, error or cancel reach the callback. windowDetached keeps dismiss
 * and the client from touching windows once the dialog is off screen.
 */
package com.zz.sdk2.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zz.sdk2.R;
import com.zz.sdk2.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class WebPayDialog extends Dialog {
	/**
	 * values always holds a "code" entry of "success", "error" or "cancel". Every call in this
	 * class passes null for error.
	 */
	public interface PayCallback {
		void onResult(Bundle values, Throwable error);
	}
	
	/**
	 * Set by the first notify method that finds a non-null callback; after that, every notify
	 * method does nothing.
	 */
	private boolean callbackDone = false;
	/**
	 * Tracks attachment through onAttachedToWindow and onDetachedFromWindow. It is checked before
	 * dismissing this dialog or showing or dismissing the loading dialog.
	 */
	private boolean windowDetached = false;
	private WebView webView;
	private ProgressDialog loadingDialog;
	private ImageView closeButton;
	private PayCallback callback;
	private FrameLayout container;
	private String payUrl;
	private String successUrl;
	private String failUrl;
	
	public WebPayDialog(Context context, String payUrl, String successUrl, String failUrl) {
		// By default the theme is translucent with no title bar, so the page sits over whatever is
		// behind the dialog.
		this(context, payUrl, successUrl, failUrl, android.R.style.Theme_Translucent_NoTitleBar);
	}

	public WebPayDialog(Context context, String payUrl, String successUrl, String failUrl, int theme) {
		super(context, theme);
		this.payUrl = payUrl;
		this.successUrl = successUrl;
		this.failUrl = failUrl;
	}
	
	/**
	 * Splits on "&" and then on "=", URL-decoding both sides. For example, "a=1&b&c=x%20y" gives
	 * a:"1", b:"" and c:"x y". A null url gives an empty Bundle.
	 */
	public static Bundle parseUrlParams(String url){
        Bundle params = new Bundle();
        if (url != null) {
            String[] array = url.split("&");
            for (String parameter : array) {
                // A pair such as "a=1=2" splits into three parts and is dropped, because only one
                // or two parts are stored.
                String[] v = parameter.split("=");
                try{
                    if (v.length == 2) {
                        params.putString(URLDecoder.decode(v[0], "UTF-8"), URLDecoder.decode(v[1], "UTF-8"));
                    } else if (v.length == 1 ){
                        params.putString(URLDecoder.decode(v[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException e) {
                    // parameter is skipped
                }
            }
        }
        return params;
    }
	
	/**
	 * Returns (left, top) in pixels; onCreate uses left for both side paddings and top for both
	 * top and bottom.
	 */
	private Pair<Integer, Integer> computePadding() {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;
		
		// scale factor interpolated by the screen width in dp between 240 and 480
		final int widthDp = (int) (screenWidth / dm.density);
		final double scaleFactor;
		if (widthDp <= 240) {
			scaleFactor = 1.0;
		} else if (widthDp >= 480) {
			scaleFactor = 1.0;
		} else {
			// Every branch yields 1.0. For example, widthDp 360 gives (480 - 360) / 240.0 * 0.0 +
			// 1.0 = 1.0.
			scaleFactor = (480 - widthDp) / 240.0 * 0.0 + 1.0;
		}
		
		// With a factor of 1.0, both top and left come out as 0, so the container gets no padding.
		int top = (int) ((1.0 - scaleFactor) * screenHeight / 2.0);
		int left = (int) (screenWidth * (1.0 - scaleFactor) / 2.0);
		return new Pair<Integer, Integer>(left, top);
	}
	
	private void initWebView(int margin) {
		LinearLayout webViewContainer = new LinearLayout(this.getContext());
		this.webView = new WebView(this.getContext());
		this.webView.setVerticalScrollBarEnabled(false); 
		this.webView.setHorizontalScrollBarEnabled(false);  
		this.webView.setWebViewClient(new PayWebViewClient());  
		this.webView.getSettings().setJavaScriptEnabled(true);
		// Loading starts here, but the view stays invisible until onPageFinished reveals it.
		this.webView.loadUrl(this.payUrl);
		this.webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)); 
        this.webView.setVisibility(View.INVISIBLE);
        this.webView.getSettings().setSavePassword(false);
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(this.webView); 
        // Alpha 0xcc is about 80% opacity, giving a dark frame of width margin around the page.
        webViewContainer.setBackgroundColor(0xcc000000);
        this.container.addView(webViewContainer);
	}
	
	private void notifySuccess(Bundle values) {
		// With a null callback, callbackDone stays false, so a callback set later can still
		// receive a result.
		if (this.callback != null && !this.callbackDone) {
			this.callbackDone = true;
			if (values == null) {
				values = new Bundle();
			}
			// putString replaces any "code" parameter parsed from the URL, so the callback always
			// sees this outcome value.
			values.putString("code", "success");
			this.callback.onResult(values, null);
		}
	}
	
	private void notifyFailure(Bundle values, Throwable error) {
		if (this.callback != null && !this.callbackDone) {
			this.callbackDone = true;
			if (values == null) {
				values = new Bundle();
			}
			values.putString("code", "error");
			this.callback.onResult(values, error);
		}
	}
	
	final void notifyCancel() {
		if (this.callback != null && !this.callbackDone) {
			this.callbackDone = true;
			Bundle values = new Bundle();
			values.putString("code", "cancel");
			this.callback.onResult(values, null);
		}
	}

	private static Bundle parseResultUrl(String url) {
		Bundle values = null;
    	try
        {
            URL u = new URL(url);
            values = WebPayDialog.parseUrlParams(u.getQuery());
            values.putAll(WebPayDialog.parseUrlParams(u.getRef()));
        }catch (MalformedURLException e) { values = new Bundle(); }
    	return values;
	}
	
	private class PayWebViewClient extends WebViewClient {
		private boolean handleRedirect(WebView view, String url) {
			LogUtil.log("Redirect URL: " + url);
			boolean result = false;
			// Prefixes are checked with success first, so if failUrl began with successUrl,
			// failure URLs would be reported as success.
			if (WebPayDialog.this.successUrl != null && url.startsWith(WebPayDialog.this.successUrl))
            {
                // SUCCESS!
            	LogUtil.log("交易成功：SUCCESS!");
                Bundle values = parseResultUrl(url);
                WebPayDialog.this.notifySuccess(values);
                result = true;
            }
            else if (WebPayDialog.this.failUrl != null && url.startsWith(WebPayDialog.this.failUrl))
            {
                // FAIL!
            	LogUtil.log("交易失败：Failed!");
            	Bundle values = parseResultUrl(url);
            	WebPayDialog.this.notifyFailure(values, null);
                result = true;
            }
            return result;
		}
		
		@Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (!WebPayDialog.this.windowDetached) {
                // Only the first page shows the loading dialog, because onPageStarted skips it
                // once the close button is visible.
                loadingDialog.dismiss();
            }
            /* Once web view is fully loaded, set the background to transparent
            * and show the close button. */
            WebPayDialog.this.container.setBackgroundColor(Color.TRANSPARENT);
            WebPayDialog.this.webView.setVisibility(View.VISIBLE);
            WebPayDialog.this.closeButton.setVisibility(View.VISIBLE);
        }

		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A result URL that reaches this hook without passing through shouldOverrideUrlLoading
            // is reported here and skips the spinner. callbackDone stops a second report if both
            // hooks see it.
            if (this.handleRedirect(view, url)) {
                return;
            }
            super.onPageStarted(view, url, favicon);
            // The close button becomes visible after the first page finishes, so later navigations
            // run without the progress dialog.
            if (!WebPayDialog.this.windowDetached && WebPayDialog.this.closeButton.getVisibility() != View.VISIBLE) {
                loadingDialog.show();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	// Fires for an error on any page, not only result URLs, and ends the payment as
        	// "error" with whatever parameters the failing URL carries.
        	Bundle values = parseResultUrl(failingUrl);
        	WebPayDialog.this.notifyFailure(values, null);
        	WebPayDialog.this.dismiss();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading success or fail URLs; any other URL
            // loads normally.
            return this.handleRedirect(view, url);
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        	super.onReceivedSslError(view, handler, error);
        	WebPayDialog.this.notifyFailure(null, null);
        	// cancel() aborts the load rather than continuing past the certificate error; the
        	// dialog then closes.
        	handler.cancel();
    		WebPayDialog.this.dismiss();
        }
	}
	
	/**
	 * The "no" button has no listener, so it only closes the question and leaves the payment page
	 * open.
	 */
	final void showCancelConfirm() {
		new AlertDialog.Builder(this.getContext())
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.com_zzsdk2_recharge_tip)
        .setMessage(R.string.com_zzsdk2_recharge_ask_cancel)
        .setNegativeButton(android.R.string.no, null)
        .setPositiveButton(android.R.string.yes, new CancelConfirmListener(this))
        .create()
        .show();
	}
	
	private void initCloseButton() {
		this.closeButton = new ImageView(this.getContext());
        this.closeButton.setOnClickListener(new CloseClickListener(this));
        
        Drawable closeIcon = this.getContext().getResources().getDrawable(R.drawable.com_zz_sdk_close);
        this.closeButton.setImageDrawable(closeIcon);
        this.closeButton.setVisibility(View.INVISIBLE);
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	@Override
	public void cancel() {
		// Dialog.cancel is overridden, so the back key and other cancel paths ask for confirmation
		// instead of closing the dialog.
		showCancelConfirm();
	}
	
	@Override
    public void dismiss() {
		// Stops any load in progress so no further client callbacks run against a closing dialog.
		if (this.webView != null) {
	    	this.webView.stopLoading();
		}
	    // When already detached, the window is gone and neither dialog is dismissed again.
	    if (!this.windowDetached) {
	        if (loadingDialog.isShowing()) {
	            loadingDialog.dismiss();
	        }
	        super.dismiss();
	    }
	}
	
	@Override
    public void onAttachedToWindow() {
        this.windowDetached = false;
        super.onAttachedToWindow();
    }
	
	@Override public void onBackPressed() {
		// Back steps through the page history first; only at the first page does it fall through
		// to the default handling, which ends in the confirming cancel().
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The loading dialog is created before the web view starts loading, because the client's
        // callbacks show and dismiss it.
        this.setOnCancelListener(new PayCancelListener(this));
        this.loadingDialog = new ProgressDialog(this.getContext());
        this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.loadingDialog.setMessage(this.getContext().getString(R.string.com_zzsdk2_tip_loading));
        this.loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
        this.loadingDialog.setCanceledOnTouchOutside(false);
        // A window feature has to be requested before any content is added, so this comes before
        // addContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.container = new FrameLayout(this.getContext());
        
        Pair<Integer, Integer> padding = this.computePadding();
        this.container.setPadding(padding.first, padding.second, padding.first, padding.second);
        
        // The close button must exist before initWebView: the margin depends on its drawable, and
        // the client's callbacks use it.
        this.initCloseButton();
        
        // Half the icon width plus one; a 48-pixel icon gives 48 / 2 + 1 = 25 pixels of frame
        // around the page.
        final int margin = this.closeButton.getDrawable().getIntrinsicWidth() / 2 + 1;
        this.initWebView(margin);
        
        android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added after the web view container, so it draws on top of it at the frame's top-left
        // corner, over the margin area.
        this.container.addView(this.closeButton, lp);
        
        this.addContentView(this.container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
	
	@Override
    public void onDetachedFromWindow() {
        this.windowDetached = true;
        super.onDetachedFromWindow();
    }
}
