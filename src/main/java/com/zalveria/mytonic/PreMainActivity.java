/*
 * Acts as a pass-through launcher: it starts MainActivity and then finishes itself, so it never
 * stays on the back stack.
 */
package com.zalveria.mytonic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PreMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
