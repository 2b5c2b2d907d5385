/*
 * Drives the transaction editor and the account register under Robolectric. It covers expenses,
 * incomes and transfers across two currencies, split parts, the calculator, the view filter,
 * copying and deleting, the widget's add action and search. Helpers open a register from the
 * accounts list and fill an editor. They then hand its result back by hand, since Robolectric does
 * not deliver it. Rows are read as the visible texts of their views. Amounts are typed in units
 * and stored in cents, so an expense of 7 is stored as -700.
 */
package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvelin.cashdroid.ads.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransactionsTest extends AppTest {

    /** The texts a view shows, joined by spaces. */
    private static String shown(View view) {
        // A hidden view gives nothing, so a gone button adds no text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Any TextView, buttons and edit fields included, gives its trimmed text. A ViewGroup
        // gives its children's texts joined by single spaces, with empty texts skipped. Any other
        // view gives "".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = shown(((ViewGroup) view).getChildAt(i));
            texts.append(texts.length() > 0 && text.length() > 0 ? " " : "").append(text);
        }
        return texts.toString();
    }

    private static String row(ListView list, int position) {
        return shown(list.getAdapter().getView(position, null, list));
    }

    private static String balance(TransactionsActivity register) {
        return ((TextView) register.findViewById(R.id.balanceText)).getText().toString();
    }

    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseManager.getDatabase(), table);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity from, Activity to) {
        // The finished screen's intent serves as the request. Its result code and data go back to
        // the screen that started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // The field takes focus before its text changes, in the same order as when a user types.
        field.requestFocus();
        field.setText(text);
    }

    private static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
    }

    /** Taps the given entry of the dialog shown last. */
    private static void pick(int which) {
        // clickOnItem taps the entry at that index in the latest dialog's list.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }


    private static TransactionsActivity register(FreeAccountsActivity accounts, int position) {
        ListView list = accounts.getListView();
        // The row's adapter id goes along with the position, as a real tap would pass it.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return (TransactionsActivity) open(accounts);
    }

    private static TransactionActivity newTransaction(TransactionsActivity register) {
        shadowOf(register).clickMenuItem(R.id.addTransaction);
        return (TransactionActivity) open(register);
    }

    /** Saves an entry typed into a new transaction of the register. */
    private static void add(TransactionsActivity register, int type, String amount, int status) {
        TransactionActivity editor = newTransaction(register);
        // Both values are positions: type selects in transaction_type, and status selects in
        // categorySpinner.
        choose(editor, R.id.transaction_type, type);
        choose(editor, R.id.categorySpinner, status);
        type(editor, R.id.amount_from, amount);
        editor.findViewById(R.id.saveButton).performClick();
        back(editor, register);
    }

    /** Opens a new split part of the editor and types its amount. */
    private static Activity part(TransactionActivity editor, String amount) {
        // The split button opens the part editor, its amount is typed, and the caller finishes the
        // part with done.
        editor.findViewById(R.id.addSplitButton).performClick();
        Activity part = open(editor);
        type(part, R.id.amount_from, amount);
        return part;
    }

    private static void done(Activity part, TransactionActivity editor) {
        // OK closes the part, and its result goes to the editor, which then adds the part.
        part.findViewById(R.id.ok).performClick();
        back(part, editor);
    }

    @Test
    public void expenseIncomeAndTransferInTwoCurrenciesChangeBalances() {
        FreeAccountsActivity accounts = launch();
        // The seed accounts share one currency: Cash is given euros.
        DatabaseManager.getDatabase().execSQL("UPDATE Accounts SET Currency = 'EUR' WHERE Name = 'Cash'");
        // Position 0 is Bank account, and its register opens.
        TransactionsActivity register = register(accounts, 0);
        add(register, 0, "12.50", 0);
        assertEquals("-$12.50", balance(register));
        // After an expense of 12.50 and an income of 100, the balance is -12.50 + 100 = $87.50.
        add(register, 1, "100", 0);
        assertEquals("$87.50", balance(register));

        TransactionActivity editor = newTransaction(register);
        // Type 2 is a transfer, here to account position 1, Cash, which holds euros.
        choose(editor, R.id.transaction_type, 2);
        choose(editor, R.id.account, 1);
        type(editor, R.id.amount_from, "50");
        type(editor, R.id.amount_to, "40");
        // With 50 sent and 40 received, the rate shown is 40 / 50 = 0.8000 EUR.
        assertEquals("0.8000 EUR", ((TextView) editor.findViewById(R.id.rate_to_amount)).getText());
        editor.findViewById(R.id.saveButton).performClick();
        back(editor, register);
        // The transfer takes 50: 87.50 - 50 = $37.50. The row ends with its amount and the running
        // balance.
        assertEquals("$37.50", balance(register));
        assertTrue(row(register.getListView(), 0).endsWith("Transfer to Cash -$50.00 $37.50"));

        // Back on the accounts list, Bank account shows dollars and Cash shows the €40.00 it
        // received.
        back(register, accounts);
        assertEquals("Bank account $37.50", row(accounts.getListView(), 0));
        assertEquals("Cash €40.00", row(accounts.getListView(), 1));
    }

    /** An empty amount reads as zero; the editor refuses a save only while splits don't add up. */
    @Test
    public void saveWithEmptyAmountIsRefusedWhileASplitNeedsIt() {
        TransactionActivity editor = newTransaction(register(launch(), 0));
        // A part of 10 against an empty amount, read as 0, doesn't add up. The save is refused
        // with focus on the amount, and nothing is stored.
        done(part(editor, "10"), editor);
        editor.findViewById(R.id.saveButton).performClick();
        assertEquals(editor.getString(R.string.unbalancedSplits), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(editor.findViewById(R.id.amount_from).isFocused());
        assertEquals(0, count("Transactions"));
    }

    /** The widget's ADD action opens the editor with the account picker (as newTransaction does). */
    @Test
    public void accountPickedOnOpeningIsSavedAndKeptBySaveAndNew() {
        TransactionActivity editor = (TransactionActivity) launch(
                new Intent("action.com.financial.cashdroid.transaction.ADD"));
        // idle lets the account picker appear, and pick(1) chooses Cash, as the stored rows show.
        idle();
        pick(1);
        type(editor, R.id.amount_from, "7");
        // Save and new stores this expense and opens another editor that keeps the same account.
        editor.findViewById(R.id.saveAndNewButton).performClick();
        TransactionActivity next = (TransactionActivity) open(editor);
        type(next, R.id.amount_from, "3");
        next.findViewById(R.id.saveButton).performClick();
        // GROUP_CONCAT joins each row's account name and amount in cents, separated by commas.
        assertEquals("Cash -700,Cash -300", DatabaseUtils.stringForQuery(DatabaseManager.getDatabase(),
                "SELECT GROUP_CONCAT(AC.Name || ' ' || TS.Amount) FROM Transactions TS, Accounts AC"
                        + " WHERE TS.IDAccount = AC.ID ORDER BY TS.ID", null));
    }

    @Test
    public void editCopyAndDelete() throws InterruptedException {
        TransactionsActivity register = register(launch(), 0);
        ListView list = register.getListView();
        add(register, 0, "20", 0);

        // The item chosen from the row's context menu opens the row in the editor, where 25
        // replaces 20.
        register.onContextItemSelected(rowItem(R.id.deleteMenu, list, 0));
        TransactionActivity editor = (TransactionActivity) open(register);
        type(editor, R.id.amount_from, "25");
        editor.findViewById(R.id.saveButton).performClick();
        back(editor, register);
        assertEquals("-$25.00", balance(register));

        register.onContextItemSelected(rowItem(R.id.copyMenu, list, 0));
        editor = (TransactionActivity) open(register);
        // The copy's editor hides save and new. Saving adds a second -25 row, making -$50.00 in
        // all.
        assertEquals(View.GONE, editor.findViewById(R.id.saveAndNewButton).getVisibility());
        editor.findViewById(R.id.saveButton).performClick();
        back(editor, register);
        assertEquals(2, list.getCount());
        assertEquals("-$50.00", balance(register));

        register.onContextItemSelected(rowItem(R.id.removeMenu, list, 0));
        confirm();
        // finishTasks lets the removal run to its end before the list and the count are read.
        finishTasks();
        assertEquals(1, list.getCount());
        assertEquals("-$25.00", balance(register));
        assertEquals(1, count("Transactions"));
    }

    @Test
    public void splitWithTwoPartsAndOneWhosePartsDoNotAddUp() {
        FreeAccountsActivity accounts = launch();
        DatabaseManager.getDatabase().execSQL("UPDATE Accounts SET Currency = 'EUR' WHERE Name = 'Cash'");
        TransactionsActivity register = register(accounts, 0);
        TransactionActivity editor = newTransaction(register);
        type(editor, R.id.amount_from, "25");
        Activity food = part(editor, "10");
        // The two picks in the category dialogs choose the category that the query below reads as
        // Food.
        food.findViewById(R.id.category).performClick();
        pick(2);
        pick(0);
        done(food, editor);
        Activity transfer = part(editor, "15");
        // The second part, 15, is a transfer to Cash that receives 12 euros.
        choose(transfer, R.id.transaction_type, 2);
        choose(transfer, R.id.account, 1);
        type(transfer, R.id.amount_to, "12");
        done(transfer, editor);
        editor.findViewById(R.id.saveButton).performClick();
        back(editor, register);
        // The register shows a single split row of -25, with a balance of -25.
        assertTrue(row(register.getListView(), 0).endsWith("Split -$25.00 -$25.00"));
        // Only one part joins a category: Food, at -1000 cents.
        assertEquals("Food -1000", DatabaseUtils.stringForQuery(DatabaseManager.getDatabase(),
                "SELECT CA.Name || ' ' || SP.Amount FROM Splits SP, Categories CA WHERE SP.IDCategory = CA.ID", null));
        back(register, accounts);
        // Cash shows €12.00, the To amount of the transfer part.
        assertEquals("Cash €12.00", row(accounts.getListView(), 1));

        // Tapping the split row reopens it in the editor.
        register.getListView().performItemClick(null, 0, register.getListView().getItemIdAtPosition(0));
        editor = (TransactionActivity) open(register);
        ViewGroup parts = editor.findViewById(R.id.splitsLayout);
        // A long click on the second part, then the first dialog entry, removes that part and
        // leaves one.
        parts.getChildAt(1).performLongClick();
        pick(0);
        assertEquals(1, parts.getChildCount());
        editor.findViewById(R.id.saveButton).performClick();
        // With only 10 of the 25 split, the save is refused, and both parts stay stored.
        assertEquals(editor.getString(R.string.unbalancedSplits), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertEquals(2, count("Splits"));
    }

    /** Transfer parts within one currency keep no To amount; each opens again for editing. */
    @Test
    public void transferPartsInOneCurrencyOpenAgain() {
        TransactionActivity editor = newTransaction(register(launch(), 0));
        // Parts of type 2 and type 3 are added, each for 15, with no To amount typed.
        for (int type = 2; type <= 3; type++) {
            Activity transfer = part(editor, "15");
            choose(transfer, R.id.transaction_type, type);
            done(transfer, editor);
        }
        ViewGroup parts = editor.findViewById(R.id.splitsLayout);
        for (int i = 0; i < 2; i++) {
            // Tapping part i reopens it, and its type spinner shows position 2 + i, the type it
            // was saved with.
            parts.getChildAt(i).performClick();
            assertEquals(2 + i, ((Spinner) open(editor).findViewById(R.id.transaction_type)).getSelectedItemPosition());
        }
    }

    /** An expense part of an income leaves the income and that expense still to split. */
    @Test
    public void expensePartOfAnIncomeShowsWhatIsLeft() {
        TransactionActivity editor = newTransaction(register(launch(), 0));
        choose(editor, R.id.transaction_type, 1);
        type(editor, R.id.amount_from, "50");
        editor.findViewById(R.id.addSplitButton).performClick();
        Activity part = open(editor);
        choose(part, R.id.transaction_type, 0);
        type(part, R.id.amount_from, "20");
        // Against an income of 50, the expense part counts as -20, so 50 - (-20) = 70.00 is left
        // to split.
        assertEquals("70.00", ((TextView) part.findViewById(R.id.balance)).getText().toString());
    }

    /** A number typed after '=' starts a new sum: 2 x 3 =, then 5 + 4 OK gives 9. */
    @Test
    public void calculatorStartsAfreshAfterEquals() {
        TransactionActivity editor = newTransaction(register(launch(), 0));
        EditText amount = editor.findViewById(R.id.amount_from);
        // A touch on the field's left drawable opens the calculator.
        amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Dialog calculator = ShadowDialog.getLatestDialog();
        for (int key : new int[] {R.id.calc_digit_2, R.id.calc_multiply, R.id.calc_digit_3, R.id.calc_equals,
                R.id.calc_digit_5, R.id.calc_add, R.id.calc_digit_4, R.id.calc_ok}) {
            // 2 × 3 = gives 6. The 5 typed next starts afresh, and 5 + 4 = 9, which OK writes into
            // the field as "9.0".
            calculator.findViewById(key).performClick();
        }
        assertEquals("9.0", amount.getText().toString());
    }

    @Test
    public void viewFilterShowsTheChosenKind() {
        TransactionsActivity register = register(launch(), 0);
        ListView list = register.getListView();
        // An expense of 5 at category position 2 and an income of 7.
        add(register, 0, "5", 2);
        add(register, 1, "7", 0);
        // Each pair holds a filter dialog position and the rows expected: position 1 shows one
        // row, 3 shows none and 0 shows both.
        int[][] viewsAndRows = {{1, 1}, {3, 0}, {0, 2}};
        for (int[] viewAndRows : viewsAndRows) {
            shadowOf(register).clickMenuItem(R.id.viewKindFilter);
            pick(viewAndRows[0]);
            assertEquals(viewAndRows[1], list.getCount());
        }
        // Back at position 0, the newest row is the income. It ends with 7.00 and the running
        // balance 7 - 5 = 2.00.
        assertTrue(row(list, 0).endsWith("$7.00 $2.00"));
    }

    @Test
    public void searchFindsByPayeeAndByMemo() {
        TransactionsActivity register = register(launch(), 0);
        for (String[] payeeAndMemo : new String[][] {{"Corner Bakery", "bread"}, {"Office", "birthday cake"}}) {
            TransactionActivity editor = newTransaction(register);
            ((TextView) editor.findViewById(R.id.payeeText)).setText(payeeAndMemo[0]);
            ((TextView) editor.findViewById(R.id.memo)).setText(payeeAndMemo[1]);
            type(editor, R.id.amount_from, "9");
            // Each editor is saved without passing its result back to the register.
            editor.findViewById(R.id.saveButton).performClick();
        }
        // The register asks for a search with its account; the search dialog then sends this.
        shadowOf(register).clickMenuItem(R.id.search);
        Bundle account = new Bundle();
        account.putLong("AccountID", 1);
        // The search screen is built straight from an ACTION_SEARCH intent that carries the query,
        // with the account id in APP_DATA.
        ActivityController<SearchesActivity> search = Robolectric.buildActivity(SearchesActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bakery")
                        .putExtra(SearchManager.APP_DATA, account)).setup();
        ListView results = search.get().getListView();
        assertEquals(1, results.getCount());
        // "bakery" finds the payee "Corner Bakery" in spite of the different case.
        assertTrue(row(results, 0).contains("Corner Bakery bread"));

        // newIntent sends a second search to the same screen. "CAKE" matches the memo "birthday
        // cake", and the count reads 1.
        search.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "CAKE"));
        assertEquals("1", ((TextView) search.get().findViewById(R.id.resultCount)).getText());
        assertTrue(row(results, 0).contains("Office birthday cake"));
    }
}
