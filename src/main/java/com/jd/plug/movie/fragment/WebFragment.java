/*
 * Shows the page named by the "url" argument in a WebView with JavaScript enabled and a loading
 * view over it. initViews reads the url and wires the views; setViewData shows the loading view
 * and starts the load, and onPageFinished hides the loading view again.
 */
package com.jd.plug.movie.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.plug.movie.R;
import com.jd.plug.movie.widget.LoadingView;

public class WebFragment extends BaseFragment{
	private WebView wv_web;
	private String url;
	
	private LoadingView wgt_loading;
	
	public int getLayoutId() {
		return R.layout.fragment_web;
	}
	
	public void initViews(View rootView) {
		url = this.getArguments().getString("url");
		wgt_loading = (LoadingView) rootView.findViewById(R.id.wgt_loading);
		wv_web = (WebView) rootView.findViewById(R.id.wv_web);
		wv_web.getSettings().setJavaScriptEnabled(true);
		wv_web.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				wgt_loading.setVisibility(View.GONE);
			}
		});
	}

	public void setViewData() {
		wgt_loading.showLoading("");
		wv_web.loadUrl(url);
		
	}
}
