/*
 * Base screen for entering a PIN by touch on a layout of nine dots. A press starts collecting keys
 * in pressedKeys, and when the finger lifts any collected text goes to the subclass's
 * onKeyPinEntered. Every motion event also goes to a GestureDetector driven by SwipeDigitListener.
 * Subclasses supply the layout and title and may override the theme and legacy hooks.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class LockBaseActivity extends Activity implements View.OnTouchListener {

	LinearLayout dotsLayout;
	ImageView dotOne, dotTwo, dotThree,
		dotFour, dotFive, dotSix,
		dotSeven, dotEight, dotNine;
	String pressedKeys;
	char pressedChar;
	
	abstract protected void onKeyPinEntered(String pressedKeys);
	
	protected abstract int getLayoutResId();
	protected abstract CharSequence getTitleText();
	
	protected CharSequence getSubtitleText() {
		return null;
	}
	
	/**
	 * Locale and font scale are applied before the layout is inflated so its texts use them. The
	 * theme is chosen before setContentView because a theme must be in place before views are
	 * created.
	 */
	protected void initLockScreen() {
		CashDroidApplication.applyLocaleAndFontScale();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			initLegacyLayout();
		} else {
			applyModernTheme();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(getLayoutResId());

		// Built after the content is set; onTouch passes every event to it.
		gestureDetector = new GestureDetector(this, new SwipeDigitListener(this));
	}
	
	protected void initLegacyLayout() {
	}
	protected void applyModernTheme() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLockScreen();
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press starts an empty key string.
			pressedKeys = new String();
			pressedChar = 0;
			break;
		case MotionEvent.ACTION_UP:
			// Keys are sent only when the gesture collected some, so a bare tap sends nothing. The
			// string is then set to null so a later event cannot send it again.
			if (pressedKeys != null && pressedKeys.length() > 0) {
				onKeyPinEntered(pressedKeys);
			}
			pressedKeys = null;
			break;
		}
		
		// The detector sees ACTION_UP only after the PIN has been handed on, and its return value
		// decides whether the touch is consumed.
		return gestureDetector.onTouchEvent(ev);
	}
	
	private GestureDetector gestureDetector;
	
	protected void initLegacyContent() {
	}

	@Override
	public void onContentChanged() {
		// Runs during setContentView, so the views can be looked up here.
		super.onContentChanged();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			initLegacyContent();
			// Older platforms hide the custom title view; newer ones set up the action bar
			// instead.
			findViewById(R.id.title_custom).setVisibility(View.GONE);
		} else {
			CashDroidActivity.setupActionBar(this, true);
		}
		
		CashDroidActivity.setHeaderText(this, getTitleText(), getSubtitleText());
		
		dotsLayout = (LinearLayout) findViewById(R.id.dotsLayout);
		dotsLayout.setOnTouchListener(this);

		dotOne = (ImageView) findViewById(R.id.dotOne);
		dotTwo = (ImageView) findViewById(R.id.dotTwo);
		dotThree = (ImageView) findViewById(R.id.dotThree);
		dotFour = (ImageView) findViewById(R.id.dotFour);
		dotFive = (ImageView) findViewById(R.id.dotFive);
		dotSix = (ImageView) findViewById(R.id.dotSix);
		dotSeven = (ImageView) findViewById(R.id.dotSeven);
		dotEight = (ImageView) findViewById(R.id.dotEight);
		dotNine = (ImageView) findViewById(R.id.dotNine);
	}
	
	/**
	 * Subclasses animate this view, such as the red flash on a wrong PIN.
	 */
	protected final LinearLayout getContentLayout() {
		return dotsLayout;
	}
}
