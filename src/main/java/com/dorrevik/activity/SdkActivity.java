package com.dorrevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.util.CallbackRegistry;

/**
 * The library's screen. KEY_POSITION 18 is the install prompt; otherwise it shows the page that
 * PageOpener passes in KEY_PAGE, titled KEY_TITLE.
 */
public class SdkActivity extends Activity {
	public static final String KEY_PAGE = "KEY_PAGE";
	public static final String KEY_TITLE = "KEY_TITLE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getIntExtra("KEY_POSITION", 0) == 18) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView message = new TextView(this);
			message.setText(intent.getStringExtra("KEY_CONTENT"));
			layout.addView(message);
			layout.addView(answerButton(intent.getStringExtra("KEY_TEXT_BUTTON1"), 0));
			layout.addView(answerButton(intent.getStringExtra("KEY_TEXT_BUTTON2"), 1));
			setContentView(layout);
		} else {
			setTitle(intent.getStringExtra(KEY_TITLE));
			WebView webView = new WebView(this);
			setContentView(webView);
			webView.loadUrl(intent.getStringExtra(KEY_PAGE));
		}
	}

	/**
	 * A prompt button that answers installPromptCallback with result (1 is install) and closes.
	 */
	private Button answerButton(String text, final int result) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				CallbackRegistry.installPromptCallback.callback(result, null);
				finish();
			}
		});
		return button;
	}
}
