/*
 * Builds the main settings screen: it fills the backup, currency, language, storage and lock
 * summaries, builds the language and currency choice lists at runtime, and opens sub-screens and
 * other activities from preference clicks. Setting or removing the lock PIN is a round trip
 * through PreferenceLockActivity with request code 5. Setting a PIN needs it entered twice, and
 * removing one needs the current PIN. The display sub-screen uses request code 6, and both its
 * RESULT_OK and a language change make this activity restart itself and return RESULT_OK to its
 * own caller. onCreate sets the fields and lists, so it must finish before registerPrefListener
 * and the change callbacks use them.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PreferenceMainActivity extends PreferenceBaseActivity implements Preference.OnPreferenceClickListener
  {
  private ListPreference      backupFrequencyPreference;
  private EditTextPreference  backupPasswordPreference;
  private ListPreference      defaultCurrencyPreference;
  private ListPreference      defaultLanguagePreference;
  private ListPreference      defaultStoragePreference;
  private Preference          lockPinPreference;
  private ListPreference      lockTimeoutPreference;
  /**
   * Parallel lists: the label at index i names the code or value at index i. After onCreate, index
   * 0 of the language lists holds the follow-system entry with code "".
   */
  private List<String>        languageLabels;
  private List<String>        languageCodes;
  private List<String>        storageLabels;
  private List<String>        storageValues;
  
  public PreferenceMainActivity()
    {
    
    }
    
  /**
   * The category key must name a PreferenceCategory in the loaded resource, as the cast requires.
   */
  private static void removePreferenceFrom(PreferenceScreen prefScreen, String category, Preference pref)
    {
    PreferenceCategory cat = (PreferenceCategory)prefScreen.findPreference(category);
    cat.removePreference(pref);
    }
    
  private void updateBackupFrequencySummary(SharedPreferences prefs)
    {
    // A backup date that was never stored shows the default text instead.
    String backupDate = prefs.getString("AutoBackupDate", null);
    if(backupDate==null)
      backupDate = getString(R.string.defaultBackupDate);
    int backupFrequency = Integer.valueOf(prefs.getString("AutoBackupFrequency", "0"));
    int backupFrequencyId;
    Object [] args;
    // A positive frequency selects the two-argument format; for example, "7" passes 7 and the
    // date. "0" or a negative value selects the never format with the date alone.
    if(backupFrequency>0)
      {
      backupFrequencyId = R.string.backupFrequencyWithCount;
      args = new Object[2];
      args[0] = backupFrequency;
      args[1] = backupDate;
      }
    else
      {
      backupFrequencyId = R.string.backupFrequencyNever;
      args = new Object[1];
      args[0] = backupDate;
      }
    backupFrequencyPreference.setSummary(String.format(getString(backupFrequencyId), args));
    }
    
  private void updateBackupPasswordSummary(SharedPreferences prefs)
    {
    // Only whether a password exists is shown; the password text itself never reaches the summary.
    if(prefs.getString("BackupPassword", "").length()==0)
      backupPasswordPreference.setSummary(R.string.backupPasswordNotSet);
    else
      backupPasswordPreference.setSummary(R.string.backupPasswordSet);
    }
    
  private void updateCurrencySummary(SharedPreferences prefs)
    {
    int currencyStringId;
    String currency = prefs.getString("DefaultCurrency", "");
    // An empty currency means no default is chosen, so the locale currency is shown with the unset
    // wording.
    if(currency.length()==0)
      {
      currency = FilterSettings.getLocaleCurrency();
      currencyStringId = R.string.currencyUnsetFormat;
      }
    else
      currencyStringId = R.string.currencyFormat;
    defaultCurrencyPreference.setSummary(String.format(getString(currencyStringId), currency));
    }
    
  private void updateStorageSummary(SharedPreferences prefs)
    {
    String storageDir = new AppSettings(prefs).getDefaultStorage();
    int storageIdx = storageValues.indexOf(storageDir);
    // A stored storage directory missing from the found list shows "???".
    defaultStoragePreference.setSummary(storageIdx<0? "???": storageLabels.get(storageIdx));
    }
    
  private void updateLockPinSummary(SharedPreferences prefs)
    {
    String pin = prefs.getString("LockPin", null);
    // With no PIN the entry reads as set PIN and the timeout choice stays disabled; once a PIN is
    // stored it reads as change PIN and the timeout is enabled.
    if(pin==null || pin.length()<=0)
      {
      lockPinPreference.setTitle(R.string.setPinTitle);
      lockPinPreference.setSummary(R.string.setPinSummary);
      lockTimeoutPreference.setEnabled(false);
      }
    else
      {
      lockPinPreference.setTitle(R.string.changePinTitle);
      lockPinPreference.setSummary(R.string.changePinSummary);
      lockTimeoutPreference.setEnabled(true);
      }
    }
    
  private void updateLockTimeoutSummary(SharedPreferences prefs)
    {
    int lockTimeout = Integer.valueOf(prefs.getString("LockTimeout", "300"));
    // The stored timeout is in seconds and is shown in whole minutes: the default "300" shows 5,
    // and 90 shows 1 because integer division drops the rest. Zero or less shows the off text.
    if(lockTimeout>0)
      lockTimeoutPreference.setSummary(String.format(getString(R.string.lockTimeoutMinutes), lockTimeout/60));
    else
      lockTimeoutPreference.setSummary(R.string.lockTimeoutOff);
    }

  @Override
  protected final void registerPrefListener(SharedPreferences prefs)
    {
    super.registerPrefListener(prefs);
    // The storage summary is refreshed only when the choice stayed on screen, matching onCreate,
    // which removes the preference when fewer than two storage directories are found.
    if(storageLabels.size()>1)
      updateStorageSummary(prefs);
    updateBackupFrequencySummary(prefs);
    updateBackupPasswordSummary(prefs);
    updateCurrencySummary(prefs);
    String language = prefs.getString("DefaultLanguage", "");
    // A stored language code not in the list is shown as the raw code; "" matches the
    // follow-system entry added in onCreate.
    int languageIdx = languageCodes.indexOf(language);
    defaultLanguagePreference.setSummary(languageIdx<0? language: languageLabels.get(languageIdx));
    updateLockPinSummary(prefs);
    updateLockTimeoutSummary(prefs);
    }
  
  @Override
  public SharedPreferences getSharedPreferences(String name, int mode)
    {
    // Always use the application's own preferences file, whatever name is requested.
    return super.getSharedPreferences("CashDroid", mode);
    }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    super.onActivityResult(requestCode, resultCode, data);
    switch(requestCode)
      {
      // Request 5 comes back from PreferenceLockActivity, which returns the entered PIN plus every
      // extra it was started with.
      case 5:
        if(resultCode==RESULT_OK)
          {
          String enteredPin = data.getStringExtra("Pin");
          SharedPreferences prefs = lockPinPreference.getSharedPreferences();
          String currentPin = prefs.getString("LockPin", null);
          // With no PIN stored, the first entry is sent back to the lock screen as "PinValidate",
          // and the second result carries it back. The PIN is saved only if both entries match,
          // ignoring case: 1234 then 1234 saves, while 1234 then 1243 shows the mismatch toast.
          if(currentPin==null || currentPin.length()==0)
            {
            String validatedPin = data.getStringExtra("PinValidate");
            if(validatedPin==null)
              {
              Intent validateIntent = new Intent(this, PreferenceLockActivity.class);
              validateIntent.putExtra("PinValidate", enteredPin);
              validateIntent.putExtra("Toast", R.string.validatePinToast);
              startActivityForResult(validateIntent, 5);
              }
            else if(validatedPin.equalsIgnoreCase(enteredPin))
              {
              SharedPreferences.Editor editor = lockPinPreference.getEditor();
              editor.putString("LockPin", enteredPin);
              editor.commit();
              }
            else
              Toast.makeText(this, R.string.pinMismatchToast, Toast.LENGTH_LONG).show();
            }
          else if(currentPin.equalsIgnoreCase(enteredPin))
            {
            SharedPreferences.Editor editor = lockPinPreference.getEditor();
            editor.remove("LockPin");
            editor.commit();
            }
          else
            Toast.makeText(this, R.string.wrongPinToast, Toast.LENGTH_LONG).show();
          }
        break;
      // Request 6 is the display sub-screen, which returns RESULT_OK after a font size change.
      case 6:
        if(resultCode==RESULT_OK)
          {
          // Need to restart activity to apply display changes.
          setResult(RESULT_OK);
          startActivity(getIntent());
          finish();
          }
        break;
      }
    }

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(SizeIds.prefsMain);
    PreferenceScreen prefScreen = getPreferenceScreen();
    backupFrequencyPreference = (ListPreference)prefScreen.findPreference("AutoBackupFrequency");
    backupPasswordPreference = (EditTextPreference)prefScreen.findPreference("BackupPassword");
    defaultCurrencyPreference = (ListPreference)prefScreen.findPreference("DefaultCurrency");
    defaultLanguagePreference = (ListPreference)prefScreen.findPreference("DefaultLanguage");
    defaultStoragePreference = (ListPreference)prefScreen.findPreference("DefaultStorage");
    lockPinPreference = prefScreen.findPreference("LockPin");
    lockTimeoutPreference = (ListPreference)prefScreen.findPreference("LockTimeout");
    languageLabels = CashUtils.getStringList(R.array.languageLabels);
    languageCodes = CashUtils.getStringList(R.array.languageCodes);
    CharSequence[] labels = CashUtils.getTextArray(R.array.systemLanguageLabels);
    // labels is indexed like languageCodes before the follow-system entry is inserted, so the loop
    // finds the label for the system language. If the system language is not listed, the first
    // label is used.
    String systemLabel = labels[0].toString();
    String systemLanguage = CashDroidApplication.getLanguage();
    for(int i=0 ; i<languageCodes.size() ; i++)
      {
      if(systemLanguage.equalsIgnoreCase(languageCodes.get(i)))
        {
        systemLabel = labels[i].toString();
        break;
        }
      }
    languageLabels.add(0, systemLabel);
    languageCodes.add(0, "");
    defaultLanguagePreference.setEntries(languageLabels.toArray(new CharSequence[languageLabels.size()]));
    defaultLanguagePreference.setEntryValues(languageCodes.toArray(new CharSequence[languageCodes.size()]));
    List<String> currencyLabels = new ArrayList<String>();
    List<String> currencyValues = new ArrayList<String>();
    CashUtils.loadCurrencyNames(currencyLabels, currencyValues);
    // The first currency entry names the locale currency and has value "", so choosing it clears
    // the stored default and updateCurrencySummary shows the locale currency.
    currencyLabels.add(0, String.format(getString(R.string.defaultCurrencyEntry), FilterSettings.getLocaleCurrency()));
    currencyValues.add(0, "");
    defaultCurrencyPreference.setEntries(currencyLabels.toArray(new CharSequence[currencyLabels.size()]));
    defaultCurrencyPreference.setEntryValues(currencyValues.toArray(new CharSequence[currencyValues.size()]));
    storageLabels = new ArrayList<String>();
    storageValues = new ArrayList<String>();
    CashUtils.findExternalStorageDirs(storageLabels, storageValues);
    // With fewer than two storage directories there is nothing to choose, so the storage
    // preference is removed.
    if(storageLabels.size()>1)
      {
      defaultStoragePreference.setEntries(storageLabels.toArray(new CharSequence[storageLabels.size()]));
      defaultStoragePreference.setEntryValues(storageValues.toArray(new CharSequence[storageValues.size()]));
      }
    else
      removePreferenceFrom(prefScreen, "MainCategory", defaultStoragePreference);
    prefScreen.findPreference("Categories").setOnPreferenceClickListener(this);
    prefScreen.findPreference("Projects").setOnPreferenceClickListener(this);
    prefScreen.findPreference("Exchanges").setOnPreferenceClickListener(this);
    prefScreen.findPreference("Display").setOnPreferenceClickListener(this);
    prefScreen.findPreference("CloudServices").setOnPreferenceClickListener(this);
    prefScreen.findPreference("ImportExport").setOnPreferenceClickListener(this);
    prefScreen.findPreference("OnlineHelp").setOnPreferenceClickListener(this);
    prefScreen.findPreference("WhatIsNew").setOnPreferenceClickListener(this);
    prefScreen.findPreference("Feedback").setOnPreferenceClickListener(this);
    prefScreen.findPreference("About").setOnPreferenceClickListener(this);
    Preference licenseFile = prefScreen.findPreference("LicenseFile");
    CashDroidApplication.getLaunchClass();
    removePreferenceFrom(prefScreen, "OtherCategory", licenseFile);
    lockPinPreference.setOnPreferenceClickListener(this);
    }

  @Override
  protected Dialog onCreateDialog(int id)
    {
    Dialog dialog;
    
    switch(id)
      {
      case 1:
        // Dialog 1 is the changelog shown for the what's new entry.
        dialog = new ChangelogDialog(this, -1);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
      }
    return dialog;
    }
    
  @Override
  public boolean onPreferenceClick(Preference preference)
    {
    boolean retVal = true;
    
    if(preference.getKey().equalsIgnoreCase("Categories"))
      {
      startActivity(new Intent(this, CategoriesActivity.class));
      }
    else if(preference.getKey().equalsIgnoreCase("Projects"))
      {
      startActivity(new Intent(this, ProjectsActivity.class));
      }
    else if(preference.getKey().equalsIgnoreCase("Exchanges"))
      {
      startActivity(new Intent(this, ExchangesActivity.class));
      }
    else if(preference.getKey().equalsIgnoreCase("Display"))
      {
      startActivityForResult(new Intent(this, PreferenceDisplayActivity.class), 6);
      }
    else if(preference.getKey().equalsIgnoreCase("CloudServices"))
      {
      startActivity(new Intent(this, PreferenceCloudServicesActivity.class));
      }
    else if(preference.getKey().equalsIgnoreCase("ImportExport"))
      {
      startActivity(new Intent(this, PreferenceImportExportActivity.class));
      }
    else if(preference.getKey().equalsIgnoreCase("LockPin"))
      {
      Intent intent = new Intent(this, PreferenceLockActivity.class);
      String currentPin = preference.getSharedPreferences().getString("LockPin", null);
      // The toast on the lock screen says whether the entered PIN will set or remove the lock;
      // onActivityResult makes the same choice from the stored PIN.
      if(currentPin==null || currentPin.length()<=0)
        intent.putExtra("Toast", R.string.pinSetToast);
      else
        intent.putExtra("Toast", R.string.pinRemoveToast);
      startActivityForResult(intent, 5);
      }
    else if(preference.getKey().equalsIgnoreCase("OnlineHelp"))
      {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(getString(R.string.onlineHelpUrl)));
      startActivity(intent);
      }
    else if(preference.getKey().equalsIgnoreCase("WhatIsNew"))
      {
      showDialog(1);
      }
    else if(preference.getKey().equalsIgnoreCase("Feedback"))
      {
      CharSequence subject = CashDroidApplication.getAppContext().getText(R.string.feedbackSubject);
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/html");
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      try
        {
        // If no app can take the send intent, the failure is reported as a toast instead of ending
        // the activity with an exception.
        startActivity(Intent.createChooser(intent, CashDroidApplication.getAppContext().getText(R.string.feedbackChooser)));
        }
      catch(ActivityNotFoundException e)
        {
        Toast.makeText(this, R.string.noEmailAppToast, Toast.LENGTH_SHORT).show();
        }
      }
    else if(preference.getKey().equalsIgnoreCase("LicenseFile"))
      {
      CashDroidApplication.getLaunchClass();
      }
    else if(preference.getKey().equalsIgnoreCase("About"))
      {
      startActivity(new Intent(this, AboutActivity.class));
      }
    else
      retVal = false;
    
    return retVal;
    }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
    if(key.equalsIgnoreCase("AutoBackupFrequency"))
      {
      updateBackupFrequencySummary(prefs);
      String backupFrequency = backupFrequencyPreference.getValue();
      // A positive backup frequency also shows a warning, after the summary update, and its text
      // depends on whether automatic cloud backup is on.
      if(backupFrequency!=null && Integer.valueOf(backupFrequency)>0)
        Dialogs.showMessageRes(this, R.string.backupWarningTitle, FilterSettings.isCloudAutoBackup()? R.string.cloudWarning: R.string.localWarning);
      }
    else if(key.equalsIgnoreCase("BackupPassword"))
      {
      updateBackupPasswordSummary(prefs);
      }
    else if(key.equalsIgnoreCase("DefaultLanguage"))
      {
      // Need to restart activity to force system language changes.
      setResult(RESULT_OK);
      startActivity(getIntent());
      finish();
      }
    else if(key.equalsIgnoreCase("DefaultCurrency"))
      {
      updateCurrencySummary(prefs);
      }
    else if(key.equalsIgnoreCase("DefaultStorage"))
      {
      updateStorageSummary(prefs);
      }
    else if(key.equalsIgnoreCase("LockPin"))
      {
      updateLockPinSummary(prefs);
      }
    else if(key.equalsIgnoreCase("LockTimeout"))
      {
      updateLockTimeoutSummary(prefs);
      }
    }
    
  }
