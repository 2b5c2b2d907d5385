/*
 * Drives the budgets screen end to end under Robolectric, checking what a budget counts and how it
 * is edited, deleted and listed. Each test first records spending through the app's own
 * Transaction model. It then opens the budgets list from the accounts screen, fills a budget
 * editor and reads the list rows back. The helpers chain: openBudgets gives the list, add opens
 * and fills an editor, and save presses Save and then hands the editor's result to the list. In
 * the list a budget's own row comes first, holding its name, and its period rows follow with start
 * date, spent amount and reserved plan.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;
import com.pelvelin.cashdroid.controls.DateSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Calendar;

public class BudgetsTest extends AppTest {

    /** Saves a transaction of today through the app's model, with split lines (category, amount). */
    private static void spend(String account, String category, String amount, String... splits) {
        SQLiteDatabase db = DatabaseManager.getDatabase();
        Transaction transaction = new Transaction();
        transaction.setAccount(new Account().setName(account));
        transaction.parseCategory(category);
        transaction.setAmount(new BigDecimal(amount));
        for (int i = 0; i < splits.length; i += 2) {
            TransactionEntry line = transaction.getSplits().addNewSplit();
            line.parseCategory(splits[i]);
            line.setAmount(new BigDecimal(splits[i + 1]));
        }
        // Nothing stays in the database unless setTransactionSuccessful runs before
        // endTransaction; if save throws, the finally block still ends the transaction and the
        // rows are rolled back.
        db.beginTransaction();
        try {
            transaction.save(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The budgets screen, opened from the accounts screen. */
    private static BudgetsActivity openBudgets() {
        FreeAccountsActivity accounts = launch();
        // The activity that the openAdd item starts is cast to BudgetsActivity, so a change in
        // what that menu item opens fails here with a ClassCastException.
        shadowOf(accounts).clickMenuItem(R.id.openAdd);
        return (BudgetsActivity) open(accounts);
    }

    private static BudgetActivity fill(BudgetActivity editor, String name, String amount) {
        ((EditText) editor.findViewById(R.id.name)).setText(name);
        ((EditText) editor.findViewById(R.id.amount)).setText(amount);
        return editor;
    }

    private static BudgetActivity add(BudgetsActivity budgets, String name, String amount) {
        shadowOf(budgets).clickMenuItem(R.id.addBudget);
        return fill((BudgetActivity) open(budgets), name, amount);
    }

    /** Presses Save and hands the editor's result back to the list. */
    private static void save(BudgetsActivity budgets, BudgetActivity editor) {
        editor.findViewById(R.id.save).performClick();
        // Robolectric does not route a finished activity's result back by itself. The editor's
        // result code is delivered to the list by hand, and only after that do the row checks see
        // the saved budget.
        shadowOf(budgets).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
    }

    private static BudgetItem row(BudgetsActivity budgets, int position) {
        // Position 0 is the budget row and position 1 its current period row; the tests read name
        // from the first and dateFrom, amount and reserved from the second.
        return (BudgetItem) budgets.getListAdapter().getItem(position);
    }


    /** Ticks the group with the given label in the open category or project dialog, then OK. */
    private static void tickGroup(String label) {
        AlertDialog dialog = latestDialog();
        ExpandableListAdapter groups =
                ((ExpandableListView) dialog.findViewById(R.id.checkList)).getExpandableListAdapter();
        for (int i = 0; i < groups.getGroupCount(); i++) {
            // Each group view is built afresh with no parent. A label shared by several groups
            // ticks all of them. A label that matches nothing ticks nothing, and the dialog is
            // still confirmed.
            View view = groups.getGroupView(i, false, null, null);
            // getText returns a CharSequence, so contentEquals compares the text rather than the
            // object.
            if (label.contentEquals(((TextView) view.findViewById(R.id.itemLabel)).getText())) {
                view.findViewById(R.id.itemCheck).performClick();
            }
        }
        confirm(dialog);
    }

    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), table);
    }

    @Test
    public void monthlyBudgetOnOneCategoryShowsSpentAgainstPlan() {
        BudgetsActivity budgets = openBudgets();
        // The two Food expenses add to -35.50. The Home expense must stay out of a budget that
        // covers only Food.
        spend("Cash", "Food", "-20");
        spend("Cash", "Food", "-15.50");
        spend("Cash", "Home", "-99");
        BudgetActivity editor = add(budgets, "Meals", "100");
        ((Spinner) editor.findViewById(R.id.period)).setSelection(2); // monthly
        editor.findViewById(R.id.selectCategories).performClick();
        tickGroup("Food");
        save(budgets, editor);

        assertEquals("Meals", row(budgets, 0).name);
        BudgetItem period = row(budgets, 1);
        // The editor was left with its default start date, and the current period is expected to
        // begin today.
        assertEquals(MoneyUtils.formatDate(CashUtils.getToday().getTime()), period.dateFrom);
        assertEquals("-35.50", period.amount.toString());
        // The plan of 100 is shown as the reserved amount with the expense sign, -100.00.
        assertEquals("-100.00", period.reserved.toString());
    }

    @Test
    public void subcategoriesAndSplitLinesCountForTheirCategory() {
        BudgetsActivity budgets = openBudgets();
        // The subcategory's -5 and the Food split's -7 make -12.00. The Home split's -100 belongs
        // to the same transaction and must not be counted.
        spend("Cash", "Food:Groceries", "-5");
        spend("Cash", null, "-107", "Food", "-7", "Home", "-100");
        BudgetActivity editor = add(budgets, "Meals", "100");
        editor.findViewById(R.id.selectCategories).performClick();
        tickGroup("Food");
        save(budgets, editor);

        assertEquals("-12.00", row(budgets, 1).amount.toString());
    }

    @Test
    public void budgetOverTwoAccountsCountsOnlyThose() {
        BudgetsActivity budgets = openBudgets();
        spend("Bank account", "Food", "-10");
        spend("Cash", "Food", "-20");
        spend("Credit card", "Food", "-40");
        BudgetActivity editor = add(budgets, "Cards", "100");
        editor.findViewById(R.id.selectAccounts).performClick();
        AlertDialog accounts = latestDialog();
        // Item 0, Bank account, is left unticked, so its -10 must not be counted: -20 from Cash
        // plus -40 from the card gives -60.00.
        shadowOf(accounts).clickOnItem(1); // by name: Bank account, Cash, Credit card
        shadowOf(accounts).clickOnItem(2);
        confirm(accounts);
        assertEquals("Cash,\nCredit card", ((TextView) editor.findViewById(R.id.accounts)).getText().toString());
        save(budgets, editor);

        assertEquals("-60.00", row(budgets, 1).amount.toString());
    }

    @Test
    public void emptyNameOrAmountAndTakenNameAreRefused() {
        BudgetsActivity budgets = openBudgets();
        save(budgets, add(budgets, "Meals", "100"));
        // A single second editor is reused for all three inputs. Each refused Save must show its
        // own message and leave the editor open. The last input collides with the "Meals" budget
        // saved just before.
        BudgetActivity editor = add(budgets, "", "100");
        String[] expected = {editor.getString(R.string.nameRequired),
                editor.getString(R.string.amountRequired), editor.getString(R.string.nameExists)};
        String[][] inputs = {{"", "100"}, {"Fuel", ""}, {"Meals", "50"}};
        for (int i = 0; i < inputs.length; i++) {
            fill(editor, inputs[i][0], inputs[i][1]).findViewById(R.id.save).performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            assertFalse(editor.isFinishing());
        }
        // Only the first, valid budget reached the table.
        assertEquals(1, count("Budgets"));
    }

    @Test
    public void editAndDeleteBudget() {
        BudgetsActivity budgets = openBudgets();
        save(budgets, add(budgets, "Old", "50"));
        // The context menu is opened on the period row, and it still edits the budget that the
        // period belongs to.
        budgets.onContextItemSelected(rowItem(R.id.editBudget, budgets.getListView(), 1));
        BudgetActivity editor = (BudgetActivity) open(budgets);
        assertEquals("Old", ((EditText) editor.findViewById(R.id.name)).getText().toString());
        save(budgets, fill(editor, "New", "60"));
        assertEquals("New", row(budgets, 0).name);
        assertEquals("-60.00", row(budgets, 1).reserved.toString());

        // Deleting through the period row, after a confirmation, removes both the list rows and
        // the stored budget.
        budgets.onContextItemSelected(rowItem(R.id.deleteBudget, budgets.getListView(), 1));
        confirm();
        assertEquals(0, budgets.getListAdapter().getCount());
        assertEquals(0, count("Budgets"));
    }

    @Test
    public void budgetOpensItsPieReport() {
        BudgetsActivity budgets = openBudgets();
        BudgetActivity editor = add(budgets, "Meals", "100");
        editor.findViewById(R.id.selectCategories).performClick();
        tickGroup("Food");
        save(budgets, editor);
        budgets.onContextItemSelected(rowItem(R.id.pieByCategories, budgets.getListView(), 1));

        ReportPieCategoriesActivity pie = (ReportPieCategoriesActivity) open(budgets);
        Report report = (Report) pie.getIntent().getSerializableExtra("Report");
        assertEquals(ReportType.PIE_BY_CATEGORIES, report.getType());
        // The pie report opened from the period covers that period, which starts today, and
        // carries the budget's one category.
        assertEquals(CashUtils.getToday().getTime(), report.getPeriod().getStart());
        assertEquals("Food", report.getCategoryElements().get(0).label);
    }

    @Test
    public void periodChoiceAllListsAnEndedBudget() {
        BudgetsActivity budgets = openBudgets();
        BudgetActivity editor = add(budgets, "Spring", "100");
        Calendar start = CashUtils.getToday();
        // The start is set three months back with an end after two occurrences, so the budget is
        // already over. The list's default view is expected to hide it.
        start.add(Calendar.MONTH, -3);
        ((DateSpinner) editor.findViewById(R.id.date)).setDate(start.getTime());
        ((Spinner) editor.findViewById(R.id.endType)).setSelection(1); // after
        ((EditText) editor.findViewById(R.id.occurrences)).setText("2");
        save(budgets, editor);
        assertEquals(0, budgets.getListAdapter().getCount());

        shadowOf(budgets).clickMenuItem(R.id.selectPeriod);
        // The chosen view is stored in FilterSettings, and the list then shows three rows: the
        // budget and its two ended periods. The first period starts on the chosen date.
        shadowOf(latestDialog()).clickOnItem(0); // All
        idle();
        assertEquals(BudgetPeriod.ALL, FilterSettings.getBudgetsVisibility());
        assertEquals(3, budgets.getListAdapter().getCount());
        assertEquals(MoneyUtils.formatDate(start.getTime()), row(budgets, 1).dateFrom);
    }
}
