package com.valvirio.android_googleplay.FFVI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 動作対象外端末 Tells the user that this device is not supported; its one button closes it.
 */
public class AbortTerminal extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abort_terminal);
		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
