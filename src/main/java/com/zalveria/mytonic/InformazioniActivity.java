/*
 * Shows the activity_informazioni layout with an action bar that offers up navigation. Once
 * creation has finished, on API 18 alone, it also sets the actionbar_shadow drawable as the
 * foreground of the root content frame.
 */
package com.zalveria.mytonic;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;

public class InformazioniActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informazioni);
		setupActionBar();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The test is for exact equality, so later versions skip this step too; the cast happens
		// only when the content view really is a FrameLayout.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View v = findViewById(android.R.id.content);
			if (v instanceof FrameLayout) {
				FrameLayout content = (FrameLayout) v;
				content.setForeground(getResources().getDrawable(
						R.drawable.actionbar_shadow));
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// The up and home buttons are switched on only from API 14 upward; older versions keep the
		// action bar without them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}
}
