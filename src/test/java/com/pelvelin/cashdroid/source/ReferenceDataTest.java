/*
 * Drives the reference-data editors (categories, projects, exchange rates, groups and one display
 * setting) the way a user would, reaching each from the preferences screen and checking both the
 * list on screen and the rows in the database. The helpers chain together: preferences opens the
 * settings from the accounts menu, openPref clicks one preference and returns the screen it
 * starts, save presses an editor's button and hands its result back to the list, and rows flattens
 * a query into one string for single-line assertions. Each test relies on the sample accounts
 * (Cash, Credit card, Bank account) and categories (Car) present when it starts.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

public class ReferenceDataTest extends AppTest {

    /** The preferences screen, opened from the accounts menu. */
    private static PreferenceActivity preferences() {
        FreeAccountsActivity accounts = launch();
        shadowOf(accounts).clickMenuItem(R.id.preferences);
        return (PreferenceActivity) open(accounts);
    }

    /** Clicks a preference through the listener the screen gave it and follows what it starts. */
    private static Activity openPref(PreferenceActivity screen, String key) {
        Preference pref = screen.findPreference(key);
        // The listener is called directly rather than through a click on the list row, so the
        // preference must have been given one by the screen.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        return open(screen);
    }

    /** Presses the editor's save button and hands its result back to the list that opened it. */
    private static void save(Activity list, Activity editor, int button) {
        editor.findViewById(button).performClick();
        // The list only sees the save through its activity result, so the editor's starting
        // intent, result code and result data are passed back explicitly; without this the list
        // would not reload and the count assertions that follow would see stale rows.
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    /** Picks a context menu item on the given list row. */
    private static void context(Activity list, int item, int position) {
        // The menu item is built for the row at the given position and passed straight to
        // onContextItemSelected, skipping the long press that would normally open the menu.
        list.onContextItemSelected(rowItem(item, ((ListActivity) list).getListView(), position));
    }


    /**
     * Joins the first column of every result row, each followed by ';', so no rows give an empty
     * string and rows "a" and "b" give "a;b;". The cursor is closed by try-with-resources even if
     * reading throws.
     */
    private static String rows(String sql) {
        StringBuilder text = new StringBuilder();
        try (Cursor cursor = DatabaseManager.getDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                text.append(cursor.getString(0)).append(';');
            }
        }
        return text.toString();
    }

    @Test
    public void categoriesAddedWithSubcategoryAndOneDeleted() {
        CategoriesActivity list = (CategoriesActivity) openPref(preferences(), "Categories");
        // The order matters: Pets must already be saved when Vet is added, or Pets would not be in
        // Vet's parent spinner.
        for (String name : new String[] {"Pets", "Vet", "Toys"}) {
            shadowOf(list).clickMenuItem(R.id.categories_add);
            Activity editor = open(list);
            ((EditText) editor.findViewById(R.id.name)).setText(name);
            if (name.equals("Vet")) {
                Spinner parent = editor.findViewById(R.id.parent);
                // The spinner's adapter holds category names, so getPosition finds Pets and
                // selecting it makes Vet a subcategory.
                parent.setSelection(((ArrayAdapter) parent.getAdapter()).getPosition("Pets"));
            }
            save(list, editor, R.id.save);
        }
        // Top-level rows come by name, each followed by its subcategories: Toys is last.
        ListAdapter rows = list.getListAdapter();
        int last = rows.getCount() - 1;
        assertEquals("Toys", ((CategoryRow) rows.getItem(last)).name);
        // Deletes Toys through its context menu; confirm answers the question that the delete
        // raises before anything is removed.
        context(list, R.id.categories_delete, last);
        confirm();
        // The list lost one row, so its new count equals the old last index.
        assertEquals(last, rows.getCount());
        // The self-join prefixes each category with its parent's name and ':', and IFNULL leaves
        // top-level names bare; ordering by ID keeps insertion order, so Toys' absence shows it
        // left the table, not just the list.
        assertEquals("Pets;Pets:Vet;", rows("SELECT IFNULL(P.Name || ':', '') || C.Name FROM Categories C"
                + " LEFT JOIN Categories P ON C.IDCategory = P.ID WHERE C.Name IN ('Pets','Vet','Toys') ORDER BY C.ID"));
    }

    @Test
    public void projectRenamed() {
        ProjectsActivity list = (ProjectsActivity) openPref(preferences(), "Projects");
        list.findViewById(R.id.add).performClick();
        Activity editor = open(list);
        ((EditText) editor.findViewById(R.id.nameField)).setText("House");
        save(list, editor, R.id.saveButton);
        ListView view = list.getListView();
        // The click carries the adapter's ID for row 0, which is how the list knows which project
        // to open for editing.
        view.performItemClick(null, 0, view.getAdapter().getItemId(0));
        editor = open(list);
        EditText name = editor.findViewById(R.id.nameField);
        // The editor loads the stored name, so the rename below edits the existing project.
        assertEquals("House", name.getText().toString());
        name.setText("Home");
        save(list, editor, R.id.saveButton);
        // Still one row: saving an opened project updates it instead of adding a second one.
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("Home", ((ProjectRow) view.getAdapter().getItem(0)).label);
    }

    @Test
    public void rateConvertsAccountTotal() {
        PreferenceActivity prefs = preferences();
        SQLiteDatabase db = DatabaseManager.getDatabase();
        // Rates only matter when an account's currency differs from the total's, so Cash is moved
        // to EUR first.
        db.execSQL("UPDATE Accounts SET Currency = 'EUR' WHERE Name = 'Cash'");
        // The amount goes straight into the table; for the total below to be $15.00, the stored
        // 1000 is read as 10.00 EUR, which the 1.5 rate turns into 15.00 USD.
        db.execSQL("INSERT INTO Transactions (Date, IDAccount, Amount) SELECT ?, ID, 1000 FROM Accounts WHERE Name = 'Cash'",
                new Object[] {MoneyUtils.formatDate(new Date())});
        ExchangesActivity list = (ExchangesActivity) openPref(prefs, "Exchanges");
        shadowOf(list).clickMenuItem(R.id.addButton);
        Activity editor = open(list);
        ((Spinner) editor.findViewById(R.id.from)).setSelection(0);
        ((Spinner) editor.findViewById(R.id.to)).setSelection(1);
        ((EditText) editor.findViewById(R.id.amount)).setText("1.5");
        save(list, editor, R.id.save);
        // The new rate is the second row of the list, as read below.
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("1 EUR = 1.5000 USD", ((ExchangeRow) list.getListAdapter().getItem(1)).label);
        // A freshly launched accounts screen recomputes its total with the rate just saved.
        TextView total = launch().findViewById(R.id.total);
        assertEquals("$15.00", total.getText().toString());
    }

    @Test
    public void groupShownOnAccounts() {
        PreferenceActivity display = (PreferenceActivity) openPref(preferences(), "Display");
        GroupsActivity list = (GroupsActivity) openPref(display, "Groups");
        // Groups covers the display screen, which stops listening to the settings.
        ReflectionHelpers.callInstanceMethod(display, "performPause");
        shadowOf(list).clickMenuItem(R.id.addButton);
        Activity editor = open(list);
        ((EditText) editor.findViewById(R.id.nameEdit)).setText("Daily");
        // One row per account; rows 1 and 2 are checked, which the expected output shows to be
        // Cash and Credit card.
        ViewGroup members = editor.findViewById(R.id.accountsLayout);
        ((CheckBox) members.getChildAt(1).findViewById(R.id.account_check)).setChecked(true);
        ((CheckBox) members.getChildAt(2).findViewById(R.id.account_check)).setChecked(true);
        save(list, editor, R.id.saveButton);
        assertEquals(1, list.getListAdapter().getCount());
        StringBuilder shown = new StringBuilder();
        ListAdapter accounts = launch().getListAdapter();
        for (int i = 0; i < accounts.getCount(); i++) {
            Object item = accounts.getItem(i);
            // Header titles are wrapped in brackets so they cannot be mistaken for account names.
            shown.append(item instanceof HeaderItem ? "[" + ((HeaderItem) item).title + "]" : ((AccountListItem) item).name).append(';');
        }
        // Grouped accounts come first under their group; the others follow under a header whose
        // title is null.
        assertEquals("[Daily];Cash;Credit card;[null];Bank account;", shown.toString());
    }

    @Test
    public void emptyNameRefused() {
        PreferenceActivity prefs = preferences();
        Activity categories = openPref(prefs, "Categories");
        shadowOf(categories).clickMenuItem(R.id.categories_add);
        Activity category = open(categories);
        // Saving with no name is refused with a toast and leaves the editor open, as checked
        // below.
        category.findViewById(R.id.save).performClick();
        assertEquals("Enter a valid category name.", ShadowToast.getTextOfLatestToast());
        Activity projects = openPref(prefs, "Projects");
        projects.findViewById(R.id.add).performClick();
        Activity project = open(projects);
        project.findViewById(R.id.saveButton).performClick();
        assertEquals("Enter a name.", ShadowToast.getTextOfLatestToast());
        Activity groups = openPref((PreferenceActivity) openPref(prefs, "Display"), "Groups");
        shadowOf(groups).clickMenuItem(R.id.addButton);
        Activity group = open(groups);
        group.findViewById(R.id.saveButton).performClick();
        // The group editor's message is only counted, not read: three refusals, three toasts.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(category.isFinishing() || project.isFinishing() || group.isFinishing());
        // UNION ALL keeps both counts even when equal; plain UNION would merge "0" and "0" into a
        // single "0;".
        assertEquals("0;0;", rows("SELECT COUNT(*) FROM Projects UNION ALL SELECT COUNT(*) FROM Groups"));
    }

    @Test
    public void emptyNameUnderAParentRefused() {
        PreferenceActivity prefs = preferences();
        // This project gives the project editor's parent spinner an entry at position 1, so the
        // empty name below is tried under a real parent.
        DatabaseManager.getDatabase().execSQL("INSERT INTO Projects (Name) VALUES ('House')");
        Activity categories = openPref(prefs, "Categories");
        shadowOf(categories).clickMenuItem(R.id.categories_add);
        Activity category = open(categories);
        ((Spinner) category.findViewById(R.id.parent)).setSelection(1);
        category.findViewById(R.id.save).performClick();
        assertEquals("Enter a valid category name.", ShadowToast.getTextOfLatestToast());
        Activity projects = openPref(prefs, "Projects");
        projects.findViewById(R.id.add).performClick();
        Activity project = open(projects);
        ((Spinner) project.findViewById(R.id.parentSpinner)).setSelection(1);
        project.findViewById(R.id.saveButton).performClick();
        assertEquals("Enter a name.", ShadowToast.getTextOfLatestToast());
        // Only the project inserted above exists; the empty-named child was not stored.
        assertEquals("1;", rows("SELECT COUNT(*) FROM Projects"));
    }

    @Test
    public void clearedOvertakeKeepsTheStoredDays() {
        PreferenceActivity display = (PreferenceActivity) openPref(preferences(), "Display");
        EditTextPreference overtake = (EditTextPreference) display.findPreference("SchedulerOvertake");
        for (String days : new String[] {"30", ""}) {
            // Clicking row 0 of the screen opens the preference dialog whose edit text is filled
            // in next, so the overtake preference is expected to be first.
            display.getPreferenceScreen().onItemClick(null, null, 0, 0);
            overtake.getEditText().setText(days);
            confirm();
        }
        // The empty entry was dropped, so the setting keeps the 30 stored on the first pass.
        assertEquals(30, new AppSettings().getSchedulerOvertake());
    }

    @Test
    public void usedCategoryAndBadRatesRefused() {
        PreferenceActivity prefs = preferences();
        CategoriesActivity categories = (CategoriesActivity) openPref(prefs, "Categories");
        // Car is the first row and is used by existing transactions, which is why its delete is
        // refused.
        assertEquals("Car", ((CategoryRow) categories.getListAdapter().getItem(0)).name);
        context(categories, R.id.categories_delete, 0);
        confirm();
        assertEquals("The category is in use and cannot be deleted.", ShadowToast.getTextOfLatestToast());
        // Cash in EUR and Credit card in GBP give the rate editor three currencies to pair with
        // USD.
        DatabaseManager.getDatabase().execSQL("UPDATE Accounts SET Currency = 'EUR' WHERE Name = 'Cash'");
        DatabaseManager.getDatabase().execSQL("UPDATE Accounts SET Currency = 'GBP' WHERE Name = 'Credit card'");
        ExchangesActivity exchanges = (ExchangesActivity) openPref(prefs, "Exchanges");
        // Two rates are added, from spinner positions 0 and 1 with amounts 2 and 3; the final
        // query shows these are EUR and GBP, stored as 2.0 and 3.0.
        for (int from = 0; from < 2; from++) {
            shadowOf(exchanges).clickMenuItem(R.id.addButton);
            Activity editor = open(exchanges);
            ((Spinner) editor.findViewById(R.id.from)).setSelection(from);
            ((EditText) editor.findViewById(R.id.amount)).setText(String.valueOf(from + 2));
            save(exchanges, editor, R.id.save);
        }
        // The second pair's header offers a new rate for GBP and USD, here on the same date.
        idle();
        exchanges.getListView().getChildAt(2).findViewById(R.id.exchange_new_button).performClick();
        Activity editor = open(exchanges);
        EditText amount = editor.findViewById(R.id.amount);
        // A zero rate is refused before the duplicate check is reached.
        amount.setText("0");
        editor.findViewById(R.id.save).performClick();
        assertEquals("Enter a valid exchange rate.", ShadowToast.getTextOfLatestToast());
        amount.setText("4");
        editor.findViewById(R.id.save).performClick();
        assertEquals("An exchange rate for these currencies and this date already exists.",
                ShadowToast.getTextOfLatestToast());
        // Neither refused rate was stored: the table still holds only the two rates from the loop.
        assertEquals("EUR2.0;GBP3.0;", rows("SELECT CurrencyFrom || Exchange FROM Exchanges"));
    }
}
