/*
 * PIN entry screen launched for a result: an entered PIN is returned with RESULT_OK and the screen
 * closes. On start it can show a toast whose string resource id comes from the "Toast" extra.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Intent;
import android.view.Window;
import android.widget.Toast;

public class PreferenceLockActivity extends LockBaseActivity
  {

  @Override
  protected final void onKeyPinEntered(String pin)
    {
    Intent data = new Intent();
    // Copying every launching extra into the result lets the caller get back values it passed in,
    // such as the first PIN carried as "PinValidate".
    data.replaceExtras(getIntent());
    data.putExtra("Pin", pin);
    setResult(RESULT_OK, data);
    finish();
    }

  @Override
  protected final int getLayoutResId()
    { return R.layout.lock; }
    
  @Override
  protected final CharSequence getTitleText()
    {
    return getText(R.string.lockTitle);
    }
  
  @Override
  protected final void initLegacyLayout()
    {
    super.initLegacyLayout();
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }
    
  @Override
  protected final void initLegacyContent()
    {
    super.initLegacyContent();
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xdialog);
    }
    
  @Override
  protected final CharSequence getSubtitleText()
    {
    return getText(R.string.lockSubtitle);
    }

  @Override
  protected void onStart()
    {
    super.onStart();
    int toastResId = getIntent().getIntExtra("Toast", 0);
    if(toastResId>0)
      Toast.makeText(this, toastResId, Toast.LENGTH_SHORT).show();
    }
    
  }
