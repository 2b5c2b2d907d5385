/*
 * Builds the display settings screen from a preference resource and keeps the overtake, reminder
 * time, separator and font size summaries in step with stored values. onCreate looks up the
 * preference objects and label lists, and registerPrefListener fills each summary once. After
 * that, onSharedPreferenceChanged refreshes only the summary whose key changed. Tapping the
 * reminder time opens dialog 1, a time picker, and its onTimeSet writes the time back, which comes
 * in again as a change. A font size change restarts the screen with RESULT_OK.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Date;
import java.util.List;

public class PreferenceDisplayActivity extends PreferenceBaseActivity implements Preference.OnPreferenceClickListener, TimePickerDialog.OnTimeSetListener
  {
  private IntEditTextPreference   overtakePreference;
  private Preference              reminderTimePreference;
  private EditTextPreference      subitemsSeparatorPreference;
  private ListPreference          fontSizePreference;
  private List<String>            fontSizeLabels;
  private List<String>            fontSizeValues;
  
  public PreferenceDisplayActivity()
    {
    
    }
    
  private void updateOvertakeSummary(SharedPreferences prefs)
    {
    overtakePreference.setSummary(String.format(getString(R.string.overtakeSummary), new AppSettings(prefs).getSchedulerOvertake()));
    }
    
  private void updateReminderTimeSummary(SharedPreferences prefs)
    {
    Date time = new AppSettings(prefs).getSchedulerReminderTime();
    // Uses the device's 12- or 24-hour setting, so 18:30 may show as "6:30 PM" on one device and
    // "18:30" on another.
    reminderTimePreference.setSummary(String.format(getString(R.string.reminderTimeSummary), DateFormat.getTimeFormat(this).format(time)));
    }
    
  private void updateSeparatorSummary(SharedPreferences prefs)
    {
    subitemsSeparatorPreference.setSummary(String.format(getString(R.string.separatorSummary), new AppSettings(prefs).getSubitemsSeparator()));
    }

  @Override
  protected final CharSequence getSubtitleText()
    {
    return getString(R.string.displaySubtitle);
    }

  @Override
  protected final void registerPrefListener(SharedPreferences prefs)
    {
    super.registerPrefListener(prefs);
    updateOvertakeSummary(prefs);
    updateReminderTimeSummary(prefs);
    updateSeparatorSummary(prefs);
    // Unknown font size values fall back to the second label.
    int fontSizeValueIdx = fontSizeValues.indexOf(String.valueOf(new AppSettings().getFontSize()));
    // Labels and values are parallel lists, so the index found among the values picks the matching
    // label.
    fontSizePreference.setSummary(fontSizeValueIdx<0? fontSizeLabels.get(1): fontSizeLabels.get(fontSizeValueIdx));
    }

  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(SizeIds.prefsDisplay);
    PreferenceScreen prefScreen = getPreferenceScreen();
    overtakePreference = (IntEditTextPreference)prefScreen.findPreference("SchedulerOvertake");
    // The reminder switch is disabled whenever the feature marker string contains "PRO"; the rest
    // of the screen is unaffected.
    if(getString(R.string.featureMarker).indexOf("PRO")>=0)
      prefScreen.findPreference("SchedulerReminder").setEnabled(false);
    reminderTimePreference = prefScreen.findPreference("SchedulerReminderTime");
    // This activity handles clicks for both the reminder time and the groups entries, and
    // onPreferenceClick tells them apart by key.
    reminderTimePreference.setOnPreferenceClickListener(this);
    subitemsSeparatorPreference = (EditTextPreference)prefScreen.findPreference("SubitemsSeparator");
    fontSizePreference = (ListPreference)prefScreen.findPreference("FontSize");
    fontSizeLabels = CashUtils.getStringList(R.array.fontSizeLabels);
    fontSizeValues = CashUtils.getStringList(R.array.fontSizeValues);
    prefScreen.findPreference("Groups").setOnPreferenceClickListener(this);
    }

  @Override
  protected Dialog onCreateDialog(int id)
    {
    Dialog dialog;
    
    switch(id)
      {
      // Dialog 1 is the reminder time picker, seeded with the stored time; this activity is passed
      // as its listener, so onTimeSet receives the chosen time.
      case 1:
        AppSettings settings = new AppSettings(getPreferenceScreen().getSharedPreferences());
        dialog = new TimePickerTitleDialog(this, this, settings.getSchedulerReminderTime());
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
    String prefKey = preference.getKey();
    if(prefKey.equalsIgnoreCase("Groups"))
      {
      startActivity(new Intent(this, GroupsActivity.class));
      }
    else if(prefKey.equalsIgnoreCase("SchedulerReminderTime"))
      {
      showDialog(1);
      }
    else
      retVal = false;
    return retVal;
    }
    
  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
    if(key.equalsIgnoreCase("SchedulerOvertake"))
      {
      updateOvertakeSummary(prefs);
      }
    else if(key.equalsIgnoreCase("SchedulerReminderTime"))
      {
      updateReminderTimeSummary(prefs);
      }
    else if(key.equalsIgnoreCase("SubitemsSeparator"))
      {
      updateSeparatorSummary(prefs);
      }
    else if(key.equalsIgnoreCase("FontSize"))
      {
      // Need to restart activity to force changes.
      setResult(RESULT_OK);
      // PreferenceMainActivity starts this screen with request code 6 and restarts itself when it
      // gets RESULT_OK, so a new font size reaches both screens.
      startActivity(getIntent());
      finish();
      }
    // Listeners are told of every change here, whichever key changed, including the font size case
    // after the restart has been started.
    ChangeNotifier.touchListeners();
    }
    
  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
    SettingsEditor editor = new SettingsEditor(getPreferenceScreen().getSharedPreferences());
    // Committing fires onSharedPreferenceChanged for the reminder time key, and that call
    // refreshes the summary.
    editor.setReminderTime(hourOfDay, minute);
    editor.commit();
    }

  }
