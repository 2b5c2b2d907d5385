package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * Caches accounts, categories and projects by their exact name string for the life of the task. Each
 * name is looked up in the database once, and all later lookups share the same instance, including
 * any changes made to it.
 */
public abstract class ImportCache extends BackgroundTask {
    protected HashMap accountCache = new HashMap();
    protected HashMap categoryCache = new HashMap();
    protected HashMap projectCache = new HashMap();

    /**
     * The result may not be stored yet; loadAccount is the variant that saves it.
     */
    protected final Account findAccount(SQLiteDatabase database, String name) {
        Account result;
        result = (Account) accountCache.get(name);
        if (result == null) {
            // Load the account
            result = new Account();
            result.setName(name);
            result.loadByName(database);

            // Store the result in cache
            accountCache.put(name, result);
        }

        return result;
    }

    /**
     * Saves the cached instance itself, so later lookups of this name get the stored object.
     */
    protected final Account loadAccount(SQLiteDatabase database, String name) {
        final Account result = findAccount(database, name);
        if (!result.isSaved()) {
            result.save(database);
        }
        return result;
    }
    
    protected final Category findCategory(SQLiteDatabase database, String name) {
        Category result;
        result = (Category) categoryCache.get(name);
        if (result == null) {
            result = new Category();
            result.parsePath(name);
            result.findExisting(database);

            // Store the result in cache
            categoryCache.put(name, result);
        }
        return result;
    }

    /**
     * Decides by exists() on the cached instance, not by the earlier findExisting result, so a
     * category saved since it was cached is not saved again.
     */
    protected final Category loadCategory(SQLiteDatabase database, String name) {
        final Category result = findCategory(database, name);
        if (!result.exists()) {
            result.save(database);
        }
        return result;
    }

    @Override
    protected final CharSequence getTitle() {
        return CashDroidApplication.getAppContext().getText(R.string.importTitle);
    }

    protected final Project findProject(SQLiteDatabase database, String name) {
        Project result;
        result = (Project) projectCache.get(name);
        if (result == null) {
            result = new Project();
            result.parsePath(name);
            result.findExisting(database);

            // Store the result in cache
            projectCache.put(name, result);
        }
        return result;
    }

    /**
     * Same rule as loadCategory, for projects.
     */
    protected final Project loadProject(SQLiteDatabase database, String name) {
        final Project result = findProject(database, name);
        if (!result.exists()) {
            result.save(database);
        }
        return result;
    }
}
