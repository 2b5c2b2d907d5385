package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class SpinnerItemAdapter extends ArrayAdapter<AccountSpinnerItem> {

    public SpinnerItemAdapter(TransactionBaseActivity theActivity, Context context) {
        super(context, android.R.layout.simple_spinner_item);
        activity = theActivity;
    }

    /**
     * Needs at least one item. When closed accounts are hidden, this returns the first non-closed
     * item; otherwise, or if every item is closed, it returns item 0.
     */
    public final AccountSpinnerItem findDefaultItem() {
        int bestPos = 0;
        if (!FilterSettings.isShowClosed()) {
            int pos = 0;
            while (pos < getCount()) {
                AccountSpinnerItem itemAtPos = getItem(pos);
                if (!itemAtPos.closed) {
                    bestPos = pos;
                    break;
                }
                pos++;
            }
        }
        return getItem(bestPos);
    }

    /**
     * Matching is case-sensitive. Returns null when no key matches, and s must not be null.
     */
    public final String getCurrencyForKey(String s) {
        String result = null;
        for (int pos = 0; pos < getCount(); pos++) {
            AccountSpinnerItem item = getItem(pos);
            if (s.equals(item.key)) {
                result = item.currency;
                break;
            }
        }

        return result;
    }

    /**
     * Walks backwards so that removals don't shift positions not yet visited. Closed items are
     * kept only if they match either account name, ignoring case.
     */
    public final void removeStaleItems(Account account, Account otherAccount) {
        if (!FilterSettings.isShowClosed()) {
            String pivotName = account != null ? account.getName() : "";
            String secondaryName = otherAccount != null ? otherAccount.getName() : "";
            int pos = getCount();
            while (--pos >= 0) {
                AccountSpinnerItem item = getItem(pos);
                if (item.closed && !item.key.equalsIgnoreCase(pivotName) && !item.key.equalsIgnoreCase(secondaryName)) {
                    remove(item);
                }
            }
        }
    }

    /**
     * Case-sensitive, unlike removeStaleItems. Returns -1 when the key is absent.
     */
    public final int indexOfKey(String s) {
        for (int pos = 0; pos < getCount(); pos++) {
            if (s.equals(getItem(pos).key)) {
                return pos;
            }
        }
        return -1;
    }

    final TransactionBaseActivity activity;
}
