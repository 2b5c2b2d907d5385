/*
 * Keeps the running Application in a static field so static helpers can reach its context, version
 * info and configuration. It records the system language and font scale on create and on each
 * configuration change. applyLocaleAndFontScale writes either the user's settings or these
 * recorded defaults into the shared resources configuration.
 */
package com.pelvelin.cashdroid.source;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public abstract class CashDroidApplication extends Application
{

    /**
     * Set in onCreate; the static helpers that use it work only after the application has been
     * created.
     */
    private static CashDroidApplication instance;
    /**
     * System language and font scale, restored when the app settings leave them at default.
     */
    private static String languageCode;
    private static float fontScale;


    public static Context getAppContext()
    {
        return instance.getApplicationContext();
    }

    protected abstract Class getDefaultActivityClass();

    public static Class getActivityClass()
    {
        return instance.getDefaultActivityClass();
    }

    public static Class getLaunchClass()
    {
        CashDroidApplication application = instance;

        return null;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode()
    {
        Context context;
        int answer;

        answer = 0;

        context = instance.getApplicationContext();

        try
        {
            answer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        return answer;
    }

    /**
     * Returns "???" if the package lookup fails.
     */
    public static String getVersionName()
    {
        Context context;
        String answer;

        context = instance.getApplicationContext();

        answer = "???";

        try
        {
            answer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {

        }

        return answer;
    }

    public static String getLanguage()
    {
        return languageCode;
    }

    public static void applyLocaleAndFontScale()
    {
        boolean changed;

        Context context;
        Resources resources;
        Configuration configuration;


        context = instance.getApplicationContext();

        resources = context.getResources();

        configuration = resources.getConfiguration();

        changed = false;

        int fontSize;
        fontSize = new AppSettings(context).getFontSize();
        // 100 means default and restores the recorded system scale; any other value is a
        // percentage, so 120 gives a fontScale of 1.2.
        if (fontSize == 100)
        {
            if (configuration.fontScale != CashDroidApplication.fontScale)
            {
                configuration.fontScale = CashDroidApplication.fontScale;
                changed = true;
            }
        }
        else
        {
            if (configuration.fontScale != fontSize / 100.0f)
            {
                configuration.fontScale = fontSize / 100.0f;
                changed = true;
            }
        }

        String language;

        language = new AppSettings(context).getDefaultLanguage();
        // An empty setting restores the recorded system language; the locale is replaced only when
        // the language code differs, ignoring case.
        if (language.length() > 0)
        {

            if (!configuration.locale.getLanguage().equalsIgnoreCase(language))
            {
                configuration.locale = new Locale(language);
                changed = true;
            }
        }
        else
        {

            if (!configuration.locale.getLanguage().equalsIgnoreCase(CashDroidApplication.languageCode))
            {
                configuration.locale = new Locale(CashDroidApplication.languageCode);
                changed = true;
            }
        }

        // Resources are updated only when the scale or locale changed.
        if (changed)
        {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        languageCode = newConfig.locale.getLanguage();
        fontScale = newConfig.fontScale;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        Configuration configuration;

        configuration = getResources().getConfiguration();

        languageCode = configuration.locale.getLanguage();
        fontScale = configuration.fontScale;

        // Application.onCreate runs once per process, so the listeners are added and the widget
        // scheduler started once per process.
        ChangeNotifier.addListener(new DefaultChangeListener());
        ChangeNotifier.addListener(new FilterSettings());

        CashDroidWidgetProvider.startScheduler();
    }
}
