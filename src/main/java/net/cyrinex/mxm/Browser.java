/*
 * Shows a web page in a full-screen dialog with close, back and forward buttons, and keeps the
 * open dialog in a static field. A new dialog is built only when none is recorded or the recorded
 * one belongs to another activity. Closing by the button, or any other dismissal, clears the field
 * so the next call builds a new dialog.
 */
package net.cyrinex.mxm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class Browser          
{
	/**
	 * Only one browser dialog exists at a time. A call while it is open on the same activity does
	 * nothing, and its url is ignored.
	 */
	private static Dialog browserWindow = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void showBrowser(final Activity owner, final String url)
	{
		Log.d("DMX", "call initNotice");
		// A dialog of another activity went with it, e.g. when that activity was destroyed.
		if (browserWindow == null || browserWindow.getOwnerActivity() != owner)
		{
			LayoutInflater inflater = LayoutInflater.from(owner);
			final View view = inflater.inflate(R.layout.fragment_browser, null,false);
			Button btnClose = (Button)view.findViewById(R.id.closeBrowser);
			btnClose.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The dismiss listener also clears the field, so clearing it here as well does
					// no harm.
					if (browserWindow != null)
					{
						browserWindow.dismiss();
						browserWindow = null;	
					}
				}
			});
			final WebView wv = (WebView)view.findViewById(R.id.wvWeb);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// removeJavascriptInterface exists from API 11 onward, hence the version check
				// before these calls.
				wv.removeJavascriptInterface("searchBoxJavaBridge_");
				wv.removeJavascriptInterface("accessibility");
				wv.removeJavascriptInterface("accessibilityTraversal");
			}
			 
			WebSettings settings = wv.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			// Pages are always fetched from the network, never served from the WebView cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			wv.setWebViewClient(new WebViewClient() {  
	                     
				@Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {  
					// Links load in this same WebView instead of being handed to another app.
					view.loadUrl(url);  
					return true;  
				}
				
			});  
			
			wv.loadUrl(url);
			
			Button btnPrev = (Button)view.findViewById(R.id.prevPage);
			btnPrev.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					wv.goBack();
				}
			});
			
			Button btnNext = (Button)view.findViewById(R.id.nextPage);
			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					wv.goForward();
				}
			});
			
			browserWindow = new Dialog(owner, R.style.DialogFullScreen);  
			browserWindow.setOwnerActivity(owner);  
			browserWindow.setContentView(view);
			// forget the window however it gets closed, so it can be shown again
			browserWindow.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// The identity check stops the late dismissal of an older dialog from clearing
					// a newer one already stored in the field.
					if (browserWindow == dialog)
					{
						browserWindow = null;
					}
				}
			});

			browserWindow.show();			
		}
	}
}
