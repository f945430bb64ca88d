/*
 * Shows a single web page, whose address comes from the launching intent, inside a WebView with a
 * back button and a progress overlay. The nested client shows the overlay when a page starts
 * loading and hides it when the page finishes. Link clicks are loaded in the same WebView. The
 * hardware back key steps back through the WebView history before closing the activity.
 */
package com.fenleto.liveplus.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.FontManager;

import com.fenleto.liveplus.R;

public class WebViewPrivacyActivity extends Activity {
	
	/**
	 * Set to false whenever the overlay is shown for a new load.
	 */
	public boolean pageLoaded;
	/**
	 * Progress overlay: made visible in onPageStarted and hidden again in onPageFinished.
	 */
	public RelativeLayout progressLayout;
	public ImageView backButton;
	public WebView webView;
	public TextView titleView;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		String urlAddress="";
		// The address comes from the "urlContent" intent extra.
		urlAddress=getIntent().getStringExtra("urlContent");

		webView =(WebView) findViewById(R.id.webView1);
		progressLayout= (RelativeLayout) findViewById(R.id.progress_lay);
		backButton= (ImageView)findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.txtActionbar);
		titleView.setTypeface(FontManager.getInstance(this).getMediumFont());
		
		// The toolbar back button closes the activity at once, without stepping back through the
		// WebView history.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The client is attached before loadUrl, so the first load already drives the overlay
		// callbacks.
		webView.setWebViewClient(new PrivacyWebViewClient());
		// Pages loaded from file URLs may not read other file URLs or content from other origins.
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setJavaScriptEnabled(true); // Enable javascript
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_NO_CACHE makes each load go to the network instead of using cached responses.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setDomStorageEnabled(true);

		webView.loadUrl(urlAddress);

	}
	/**
	 * Keeps the progress overlay in step with page loads and handles SSL certificate errors by
	 * asking the user.
	 */
	public class PrivacyWebViewClient extends WebViewClient {

		/**
		 * Set to 1 when a page starts and back to 0 when one finishes.
		 */
		public int loadState=0;
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadState=0;
			progressLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(loadState==0){
				loadState=1;
			}
			// The overlay is shown only when it is hidden, so redirects and
			// repeated starts do not toggle it again.
			if(progressLayout.getVisibility()==View.GONE){
				pageLoaded=false;
				progressLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			progressLayout.setVisibility(View.GONE);
			return true;
		}
		@TargetApi (Build.VERSION_CODES.FROYO)
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler
				handler, SslError error) {
			// The handler stays unresolved until one of the two dialog buttons is pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder( WebViewPrivacyActivity.this);
			builder.setMessage(
					"Server security SSL Certificate seems invalid. Do you want to continue (download of files would not be possible) ?")
			.setPositiveButton("continue", new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog, int id) {
							handler.cancel();
						}
					})	
					.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							handler.cancel();
						}
					});  
					final AlertDialog alert = builder.create();
					alert.show();
				}

	}
		
		
			@Override
			 public boolean onKeyDown(int keyCode, KeyEvent event) {

			     if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction()==KeyEvent.ACTION_DOWN) {
			         if (webView.canGoBack()) {
			             webView.goBack();
			         } else {
			             finish();
			         }

			         return true;
			     } 
			     return super.onKeyDown(keyCode, event);
			 }


}
