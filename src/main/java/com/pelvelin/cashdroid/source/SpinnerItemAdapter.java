package com.pelvelin.cashdroid.source;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class SpinnerItemAdapter extends ArrayAdapter<AccountItem2> {

    public SpinnerItemAdapter(TransactionBaseActivity theActivity, Context context) {
        super(context, android.R.layout.simple_spinner_item);
        activity = theActivity;
    }

    /**
     * Needs at least one item. When closed accounts are hidden, this returns the first non-special
     * item; otherwise, or if every item is special, it returns item 0.
     */
    public final AccountItem2 findDefaultItem() {
        int bestPos = 0;
        if (!FilterSettings.isShowClosed()) {
            int pos = 0;
            while (pos < getCount()) {
                AccountItem2 itemAtPos = (AccountItem2) getItem(pos);
                if (!itemAtPos.special) {
                    bestPos = pos;
                    break;
                }
                pos++;
            }
        }
        return (AccountItem2) getItem(bestPos);
    }

    /**
     * Matching is case-sensitive. Returns null when no key matches, and s must not be null.
     */
    public final String getLabelForKey(String s) {
        String result = null;
        for (int pos = 0; pos < getCount(); pos++) {
            AccountItem2 item = (AccountItem2) getItem(pos);
            if (s.equals(item.key)) {
                result = item.currency;
                break;
            }
        }

        return result;
    }

    /**
     * Walks backwards so that removals don't shift positions not yet visited. Special items are
     * kept only if they match either account name, ignoring case.
     */
    public final void removeStaleItems(Account account, Account account1) {
        if (!FilterSettings.isShowClosed()) {
            String pivotName = account != null ? account.getName() : "";
            String secondaryName = account1 != null ? account1.getName() : "";
            int pos = getCount();
            while (--pos >= 0) {
                AccountItem2 item = (AccountItem2) getItem(pos);
                if (item.special && !item.key.equalsIgnoreCase(pivotName) && !item.key.equalsIgnoreCase(secondaryName)) {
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
            if (s.equals(((AccountItem2) getItem(pos)).key)) {
                return pos;
            }
        }
        return -1;
    }

    final TransactionBaseActivity activity;
}
