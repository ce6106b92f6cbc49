/*
 * Shows a web page in a WebView, with JavaScript on and a horizontal progress bar fed by the
 * page's load progress. The url comes from the "url" extra. Each link the user follows opens in a
 * new WebViewer instead of the current view, so every page gets its own activity. The bar is
 * hidden once a page finishes loading.
 */
package com.sytario.android.jewandamag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebViewer extends Activity {
	ProgressDialog mProgress;
	
	private ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webviewer);
		
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setMax(100);
		
		// This is Activity.setProgress, which drives the window's progress feature, not the bar
		// above; setValue drives the bar.
		setProgress(0);
		
		Bundle extras = getIntent().getExtras();
		
		String url = "http://www.news-site.example/2014/03/sample-article/";
		// With no extras, getString on null throws and the fallback url is kept. With extras but
		// no "url" key, getString returns null and url becomes null.
		try {
			url = extras.getString("url");
		} catch (Exception e) {
			// no extras: keep the default url
		}
		
		 WebView myBrowser = (WebView)findViewById(R.id.mybrowser);

		 myBrowser.getSettings().setJavaScriptEnabled(true);
		    
		
		    
		    myBrowser.loadUrl(url);
		    
		    // Feeds load progress into the bar.
		    myBrowser.setWebChromeClient(new MyWebChromeClient());
		    
		    
		    myBrowser.setWebViewClient(new WebViewClient(){
		    	@Override
		    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    		
		    		Bundle bundle = new Bundle();
			    	bundle.putString("url", url);
			    	
			    	Intent i = new Intent(getApplicationContext(), WebViewer.class);
			    	
			    	i.putExtras(bundle);
			    	startActivity(i);
					
		    		// Returning true stops this WebView from loading the link, since the new
		    		// activity loads it.
		    		return true;
		    	}
		    	@Override
		    	public void onLoadResource(WebView view, String url) {
		    	}
		    	@Override
		    	public void onPageFinished(WebView view, String url) {
		    		// Each WebViewer loads just one page, so hiding the bar once is enough.
		    		if (progress.getVisibility() == View.VISIBLE)
		    			progress.setVisibility(View.GONE);
		    	}
		    });
		
	}
	
	public void setValue(int progress) {
        this.progress.setProgress(progress);
    }
	private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, matching the bar's max set in onCreate.
            WebViewer.this.setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
