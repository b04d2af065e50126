// Stand-in for Apache Cordova's CordovaActivity, which is served only as an AndroidX AAR that
// Maven cannot build or run: it holds only what MainActivity uses.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class CordovaActivity extends Activity
{
	protected String launchUrl;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fixed; real Cordova reads config.xml.
		launchUrl = "file:///android_asset/www/index.html";
	}

	public void loadUrl(String url)
	{
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(url);
	}
}
