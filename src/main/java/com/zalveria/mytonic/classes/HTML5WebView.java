/*
 * A WebView with JavaScript and DOM storage turned on that wraps itself in a FrameLayout together
 * with a hidden sibling container for full-screen custom views. Callers add getLayout() to their
 * hierarchy instead of the view itself. When the page asks for a custom view, the chrome client
 * places it in the container and hides the WebView. Hiding reverses these steps and then tells the
 * page through its callback.
 */
package com.zalveria.mytonic.classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class HTML5WebView extends WebView {

	FrameLayout mLayout;
	FrameLayout mCustomViewContainer;
	View mCustomView;
	WebChromeClient.CustomViewCallback mCustomViewCallback;
	WebChromeClient mWebChromeClient;

	public HTML5WebView(Context context) {
		super(context);
		mLayout = new FrameLayout(context);
		mCustomViewContainer = new FrameLayout(context);
		mCustomViewContainer.setVisibility(View.GONE);
		// The WebView is added first and the container second, so the container draws on top
		// whenever it is visible.
		mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);

		mWebChromeClient = new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Only one custom view can be shown at a time. A second request is declined at
				// once through its own callback, and the first view stays in place.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mCustomView = view;
				mCustomViewCallback = callback;
				mCustomViewContainer.addView(view);
				mCustomViewContainer.setVisibility(View.VISIBLE);
				HTML5WebView.this.setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				if (mCustomView == null)
					return;
				mCustomViewContainer.removeView(mCustomView);
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomView = null;
				HTML5WebView.this.setVisibility(View.VISIBLE);
				mCustomViewCallback.onCustomViewHidden();
			}
		};
		setWebChromeClient(mWebChromeClient);
	}

	public FrameLayout getLayout() {
		return mLayout;
	}

	public boolean inCustomView() {
		return mCustomView != null;
	}

	/**
	 * Goes through the chrome client, so the same teardown runs as when the page ends the view
	 * itself; it returns without effect when no custom view is showing.
	 */
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}
}
