/*
 * Shows the import and export settings screen and keeps the QIF and CSV encoding summaries showing
 * a readable label for the stored encoding. Both summaries are filled once when the listener is
 * registered, and each is filled again when its own key changes.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

public class PreferenceImportExportActivity extends PreferenceBaseActivity
  {
  private ListPreference  qifEncodingPreference;
  private ListPreference  csvEncodingPreference;

  public PreferenceImportExportActivity()
    {
    
    }
    
  /**
   * Looks up the stored value in the encoding values array and uses the label at the same index. A
   * stored value missing from the array is shown as itself, and a preference that was never stored
   * counts as "UTF8".
   */
  private void updateEncodingSummary(SharedPreferences prefs, ListPreference pref, String key)
    {
    String encodingValue = prefs.getString(key, "UTF8");
    CharSequence[] values = CashUtils.getTextArray(R.array.encodingValues);
    CharSequence[] labels = CashUtils.getTextArray(R.array.encodingLabels);
    CharSequence label = encodingValue;
    for(int i=0; i<values.length; i++)
      {
      if(encodingValue.equals(values[i]))
        label = labels[i];
      }
    pref.setSummary(String.format(getString(R.string.encodingSummary), label));
    }

  private void updateQifEncodingSummary(SharedPreferences prefs)
    {
    updateEncodingSummary(prefs, qifEncodingPreference, "QIFImportEncoding");
    }

  private void updateCsvEncodingSummary(SharedPreferences prefs)
    {
    updateEncodingSummary(prefs, csvEncodingPreference, "CSVImportEncoding");
    }

  @Override
  protected final CharSequence getSubtitleText()
    {
    return getString(R.string.importExportTitle);
    }

  @Override
  protected final void registerPrefListener(SharedPreferences prefs)
    {
    super.registerPrefListener(prefs);
    updateQifEncodingSummary(prefs);
    updateCsvEncodingSummary(prefs);
    }

  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(SizeIds.prefsImportExport);
    PreferenceScreen prefScreen = getPreferenceScreen();
    qifEncodingPreference = (ListPreference)prefScreen.findPreference("QIFImportEncoding");
    csvEncodingPreference = (ListPreference)prefScreen.findPreference("CSVImportEncoding");
    }
    
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
    // Keys are compared ignoring case; any other key leaves both summaries as they are.
    if(key.equalsIgnoreCase("QIFImportEncoding"))
      {
      updateQifEncodingSummary(prefs);
      }
    else if(key.equalsIgnoreCase("CSVImportEncoding"))
      {
      updateCsvEncodingSummary(prefs);
      }
    }
    
  }
