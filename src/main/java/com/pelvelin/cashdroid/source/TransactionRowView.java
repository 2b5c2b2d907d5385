/*
 * Builds and fills the view for one transaction entry on the entry screen. The constructor
 * inflates the layout into this view, links the entry back to the view, and caches every child.
 * updateViews rewrites those children from the entry and the activity's selected kind, sign
 * setting and currency, switching between a category layout and a transfer layout. A row click
 * opens the split editor, and the menu button opens the context menu, whose info and items this
 * class supplies.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelvelin.cashdroid.controls.ColorOvalView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * One transaction on the entry screen. It shows the amount, the category or transfer account, the
 * project and the notes, and gives access to the transaction menu.
 */
final class TransactionRowView
        extends LinearLayout
        implements android.view.View.OnClickListener {

    public TransactionRowView(TransactionActivity activity2, Context context, TransactionEntry transactionEntry) {
        super(context);

        activity = activity2;
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // so findViewById below finds them.
        inflate(context, R.layout.transaction_view, this);
        transaction = transactionEntry;
        // The entry holds a reference back to this view.
        transaction.setData(this);

        statusText = (TextView) findViewById(R.id.statusText);
        amountText = (TextView) findViewById(R.id.amountValue);
        detailText = (TextView) findViewById(R.id.detailText);
        typeText = (TextView) findViewById(R.id.typeText);
        accountText = (TextView) findViewById(R.id.accountText);
        convertedLabel = (TextView) findViewById(R.id.convertedLabel);
        convertedAmount = (TextView) findViewById(R.id.convertedAmount);
        scheduleText = (TextView) findViewById(R.id.scheduleText);
        colorOval = (ColorOvalView) findViewById(R.id.colorView);
        notesText = (TextView) findViewById(R.id.notesText);
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);

        detailsRow = (TableRow) findViewById(R.id.detailsRow);
        transferRow = (TableRow) findViewById(R.id.transferRow);
        convertedRow = (TableRow) findViewById(R.id.convertedRow);
        scheduleRow = (TableRow) findViewById(R.id.scheduleRow);
        notesRow = (TableRow) findViewById(R.id.notesRow);

        // The row and the menu button share one listener; onClick tells them apart by the clicked
        // view.
        setOnClickListener(this);
        // Registration lets a long press open the context menu built in onCreateContextMenu.
        activity2.registerForContextMenu(this);
    }

    // Fills the row from its transaction entry, using the activity's current kind and currency.
    static void updateViews(TransactionRowView row) {
        // The cast assumes the activity's selected type is a TransactionKind.
        TransactionKind kind = (TransactionKind) row.activity.getSelectedType();
        BigDecimal amount = row.transaction.getAmount();
        // When set, the amount is shown negated, so for example a stored 50 appears as -50.
        boolean negate = row.activity.isNegativeAmount();
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Currency.getInstance throws for a code that is not a valid ISO 4217 code.
        Currency currency = Currency.getInstance(row.activity.getCurrencyCode());
        CashUtils.applyCurrencyFormat(format, currency);
        row.amountText.setText(format.format(negate ? amount.negate() : amount));
        // An exchange account marks the entry as a transfer.
        if (row.transaction.getExchange() != null) {
            // Direction labels depend on whether the kind's sign agrees with the amount's sign:
            // for a kind counted as negative with an amount of 50, the signs differ, so the row
            // reads from, transfer to, to.
            if (row.activity.isNegative(kind) != amount.signum() < 0) {
                row.statusText.setText(R.string.fromLabel);
                row.typeText.setText(R.string.transferToLabel);
                row.convertedLabel.setText(R.string.toLabel);
            } else {
                row.statusText.setText(R.string.toLabel);
                row.typeText.setText(R.string.transferFromLabel);
                row.convertedLabel.setText(R.string.fromLabel);
            }
            row.accountText.setText(row.transaction.getExchange().getName());
            row.detailsRow.setVisibility(View.GONE);
            row.transferRow.setVisibility(View.VISIBLE);
            String currencyCode = currency.getCurrencyCode();
            // The other account's currency is found by matching the exchange account's name
            // against the account adapter's keys.
            String otherCurrency = row.activity.accountAdapter.getCurrencyForKey(row.transaction.getExchange().getName());
            // Case is ignored when comparing codes; equal codes hide the converted row, since both
            // sides share one currency.
            if (currencyCode.equalsIgnoreCase(otherCurrency)) {
                row.convertedRow.setVisibility(View.GONE);
            } else {
                // The other account uses a different currency, so show its converted amount as well.
                CashUtils.applyCurrencyFormat(format, Currency.getInstance(otherCurrency));
                // The converted amount takes the opposite sign treatment from the main amount:
                // negated when the main amount is not, and shown as is when it is.
                row.convertedAmount.setText(format.format(negate
                        ? row.transaction.getConvertedAmount()
                        : row.transaction.getConvertedAmount().negate()));
                row.convertedRow.setVisibility(View.VISIBLE);
            }
        } else {
            row.statusText.setText(R.string.amountLabel);
            if (row.transaction.getCategory() != null) {
                // A category that does not exist yet is resolved against the database before its
                // name and color are read.
                if (!row.transaction.getCategory().exists()) {
                    row.transaction.getCategory().findExisting(DatabaseManager.getDatabase());
                }
                row.detailText.setText(row.transaction.getCategory().getName());
                row.colorOval.setColor(row.transaction.getCategory().getColor());
                row.detailsRow.setVisibility(View.VISIBLE);
            } else {
                row.detailsRow.setVisibility(View.GONE);
            }
            row.transferRow.setVisibility(View.GONE);
            row.convertedRow.setVisibility(View.GONE);
        }
        // The entry's project fills the schedule row, which is hidden when there is none.
        if (row.transaction.getProject() != null) {
            row.scheduleText.setText(row.transaction.getProject().getName());
            row.scheduleRow.setVisibility(View.VISIBLE);
        } else {
            row.scheduleRow.setVisibility(View.GONE);
        }
        String notes = row.transaction.getNote();
        // Null and empty notes both hide the notes row.
        if (notes != null && notes.length() > 0) {
            row.notesText.setText(notes);
            row.notesRow.setVisibility(View.VISIBLE);
        } else {
            row.notesRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // A fresh info object per request carries this row's entry to the activity's context menu
        // handling.
        return new TransactionContextInfo(activity, transaction);
    }

    @Override
    public final void onClick(View view) {
        // The menu button opens the same context menu as a long press, and any other click opens
        // the split editor with false.
        if (menuButton == view) {
            activity.openContextMenu(this);
        } else {
            activity.openSplitEditor(transaction, false);
        }
    }

    @Override
    protected final void onCreateContextMenu(ContextMenu contextMenu) {
        super.onCreateContextMenu(contextMenu);
        // Menu items come from transaction_context and are added after whatever the superclass
        // contributes.
        activity.getMenuInflater().inflate(R.menu.transaction_context, contextMenu);
        contextMenu.setHeaderTitle(R.string.transactionMenuTitle);
    }

    final TransactionActivity activity;
    private final ImageButton menuButton;
    final TransactionEntry transaction;
    final TextView statusText;
    final TextView amountText;
    final TextView detailText;
    final TextView typeText;
    final TextView accountText;
    final TextView convertedLabel;
    final TextView convertedAmount;
    final TextView scheduleText;
    final TextView notesText;
    final ColorOvalView colorOval;
    final TableRow detailsRow;
    final TableRow transferRow;
    final TableRow convertedRow;
    final TableRow scheduleRow;
    final TableRow notesRow;
}
