/*
 * Runs a text search over non-scheduled transactions and their splits, optionally limited to one
 * account, and lists the hits with a count. readSearchIntent takes the query and account from a
 * search intent and triggers reloadTransactions, which is reached from both onCreate and
 * onNewIntent. query and accountId are fields shared between the two, and onNewIntent copies the
 * current account into the new intent so that a repeated search stays in that account. Matching is
 * done in SQL with LIKE; when MoneyUtils.replaceNonAscii changes the query, each row is checked
 * again in Java against the exact query.
 */
package com.pelvelin.cashdroid.source;

import com.pelvelin.cashdroid.ads.R;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class SearchesActivity extends TransactionsBaseActivity
{
    /**
     * 0 means no account filter; it is set only from the search intent's app data.
     */
    private long accountId;
    private String query;
    private SearchListAdapter searchAdapter;

    private void readSearchIntent(Intent i_Intent)
    {
        // Other actions leave query and accountId as they were, but the list is still reloaded
        // below.
        if (Intent.ACTION_SEARCH.equals(i_Intent.getAction()))
        {
            query=i_Intent.getStringExtra(SearchManager.QUERY);

            // When APP_DATA is absent, accountId keeps its previous value.
            Bundle l_Data=i_Intent.getBundleExtra(SearchManager.APP_DATA);
            if (l_Data!=null)
            {
                accountId=l_Data.getLong("AccountID",0);
            }
        }

        getListView().setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this,LayoutIds.listLayout));
        reloadTransactions();
    }

    protected final ListMode getContextItemType(AdapterView.AdapterContextMenuInfo i_Info)
    {
        return ListMode.NORMAL;
    }

    protected final boolean handleClick(int i_ViewId)
    {
        boolean l_Handled=true;

        if (i_ViewId==R.id.search)
        {
            onSearchRequested();
        }
        else
        {
            l_Handled=super.handleClick(i_ViewId);
        }

        return l_Handled;
    }

    protected final CharSequence getActionTitle()
    {
        return getText(R.string.searchResults);
    }

    protected final void reloadTransactions()
    {
        String l_AccountFilter="";

        if (accountId>0)
        {
            // An account matches either as the transaction's own account or as the transfer
            // target; the value is a long, so it is concatenated into the SQL directly.
            l_AccountFilter=" AND (AF.ID = "+accountId+" OR AT.ID = "+accountId+")";
        }

        String l_Search=MoneyUtils.replaceNonAscii(query);

        // True when replaceNonAscii changed the query beyond letter case; rows are then checked
        // again in the loop below.
        boolean l_IsUnicode=l_Search.compareToIgnoreCase(query)!=0;
        String l_Pattern="%"+l_Search+"%";

        SQLiteDatabase l_DB=DatabaseManager.getDatabase();
        // Both halves return the same 16 columns: 0 ID, 1 Date, 2 Color, 3 Payee, 4 and 5 category
        // and project paths joined with ':' for matching, 6 and 7 the same paths joined with the
        // ?2 separator for display, 8 transfer account, 9 account, 10 currency, 11 amount, 12
        // status, 13 memo, 14 split ID (NULL for whole transactions), 15 first split ID (NULL for
        // split rows). The first half matches whole transactions and the second their splits;
        // scheduled ones are excluded, and the newest come first.
        String l_Query=
        "SELECT TS.ID, TS.Date, CA.Color, TS.Payee, "+
        "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END, "+
        "CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END, "+
        "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?2 || CA.Name END, "+
        "CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ?2 || PR.Name END, "+
        "AT.Name, AF.Name, AF.Currency, TS.Amount, TS.Status, TS.Memo, NULL, "+
        "(SELECT SP.ID FROM Splits SP WHERE TS.ID = SP.IDTransaction LIMIT 1) "+
        "FROM Transactions TS "+
        "LEFT JOIN Categories CA ON TS.IDCategory = CA.ID "+
        "LEFT JOIN Categories CP ON CA.IDCategory = CP.ID "+
        "LEFT JOIN Projects PR ON TS.IDProject = PR.ID "+
        "LEFT JOIN Projects PP ON PR.IDProject = PP.ID "+
        "LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit IS NULL "+
        "LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID "+
        "LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AF "+
        "WHERE TS.IDAccount = AF.ID AND SC.ID IS NULL"+l_AccountFilter+
        " AND (TS.Payee LIKE ?1 OR TS.Memo LIKE ?1 OR "+
        "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END LIKE ?1 OR "+
        "CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END LIKE ?1) "+
        "UNION "+
        "SELECT TS.ID, TS.Date, CA.Color, TS.Payee, "+
        "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END, "+
        "CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END, "+
        "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ?2 || CA.Name END, "+
        "CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ?2 || PR.Name END, "+
        "AT.Name, AF.Name, AF.Currency, SP.Amount, TS.Status, SP.Memo, SP.ID, NULL "+
        "FROM Splits SP, Transactions TS "+
        "LEFT JOIN Categories CA ON SP.IDCategory = CA.ID "+
        "LEFT JOIN Categories CP ON CA.IDCategory = CP.ID "+
        "LEFT JOIN Projects PR ON SP.IDProject = PR.ID "+
        "LEFT JOIN Projects PP ON PR.IDProject = PP.ID "+
        "LEFT JOIN Transfers TR ON TS.ID = TR.IDTransaction AND TR.IDSplit = SP.ID "+
        "LEFT JOIN Accounts AT ON TR.IDAccount = AT.ID "+
        "LEFT JOIN Schedules SC ON TS.ID = SC.IDTransaction, Accounts AF "+
        "WHERE SP.IDTransaction = TS.ID AND TS.IDAccount = AF.ID AND SC.ID IS NULL"+l_AccountFilter+
        " AND (SP.Memo LIKE ?1 OR "+
        "CASE WHEN CP.Name IS NULL THEN CA.Name ELSE CP.Name || ':' || CA.Name END LIKE ?1 OR "+
        "CASE WHEN PP.Name IS NULL THEN PR.Name ELSE PP.Name || ':' || PR.Name END LIKE ?1) "+
        "ORDER BY 2 DESC, 1 DESC";

        // ?1 is the %query% pattern, and ?2 is the subitem separator used in the display paths.
        Cursor l_Cursor=l_DB.rawQuery(l_Query,new String[]
        {
            l_Pattern,
            FilterSettings.getSubitemsSeparator()
        });

        long l_Count=0;

        try
        {
            searchAdapter.setNotifyOnChange(false);
            searchAdapter.clear();

            // Compared against the ':' paths of columns 4 and 5, not against the display paths.
            String l_UpperQuery=query.toUpperCase();

            while (l_Cursor.moveToNext())
            {
                String l_Payee=MoneyUtils.nullToEmpty(l_Cursor.getString(3)).toUpperCase();
                String l_Memo=MoneyUtils.nullToEmpty(l_Cursor.getString(13)).toUpperCase();
                String l_Category=MoneyUtils.nullToEmpty(l_Cursor.getString(4)).toUpperCase();
                String l_Project=MoneyUtils.nullToEmpty(l_Cursor.getString(5)).toUpperCase();

                // Applies only to changed queries: a row is dropped when neither payee nor memo
                // contains the query, and the row is a transfer or has splits, or neither path
                // contains the query. For example, a transfer whose category alone holds the query
                // is dropped.
                if (l_IsUnicode
                    &&l_Payee.indexOf(l_UpperQuery)<0
                    &&l_Memo.indexOf(l_UpperQuery)<0
                    &&(!l_Cursor.isNull(8)||!l_Cursor.isNull(15)
                           ||l_Category.indexOf(l_UpperQuery)<0&&l_Project.indexOf(l_UpperQuery)<0))
                {
                    continue;
                }

                SearchItem l_Item=new SearchItem(this);

                l_Item.id=l_Cursor.getLong(0);
                l_Item.date=l_Cursor.getString(1);
                l_Item.color=l_Cursor.getInt(2);

                l_Item.account=l_Cursor.getString(9);
                l_Item.payee=l_Cursor.getString(3);
                l_Item.status=Transaction.parseStatusCode(l_Cursor.getString(12));

                // A whole transaction with splits shows the split label, a transfer shows its
                // target account, and anything else shows the display category path from column 6.
                if (!l_Cursor.isNull(15))
                {
                    l_Item.category=getString(R.string.split);
                }
                else if (!l_Cursor.isNull(8))
                {
                    l_Item.category=getString(R.string.transfer)+" "+l_Cursor.getString(8);
                }
                else
                {
                    l_Item.category=l_Cursor.getString(6);
                }

                l_Item.memo=l_Cursor.getString(13);
                l_Item.amount=MoneyUtils.fromCents(l_Cursor.getLong(11));
                l_Item.currency=l_Cursor.getString(10);

                searchAdapter.add(l_Item);
                // Only rows that were added are counted, so the number shown matches the list.
                ++l_Count;
            }

            searchAdapter.notifyDataSetChanged();
        }
        finally
        {
            l_Cursor.close();
        }

        ((TextView)findViewById(R.id.resultCount)).setText(String.valueOf(l_Count));
    }

    protected final void setupLegacyActionBar()
    {
        super.setupLegacyActionBar();

        setClickListener(R.id.search,this);
    }

    protected final int getModernMenuResId()
    {
        return R.menu.searches;
    }

    public void onContentChanged()
    {
        super.onContentChanged();
        ListView l_ListView=getListView();

        l_ListView.setFastScrollEnabled(true);
        registerForContextMenu(l_ListView);
    }

    protected void onCreate(Bundle i_SavedInstanceState)
    {
        super.onCreate(i_SavedInstanceState);

        setContentView(R.layout.searches);

        searchAdapter=new SearchListAdapter(this,this);
        setListAdapter(searchAdapter);

        // The list adapter has to exist before readSearchIntent reloads into it.
        readSearchIntent(getIntent());
    }

    protected void onListItemClick(ListView i_ListView,View i_View,int i_Position,long i_Id)
    {
        super.onListItemClick(i_ListView,i_View,i_Position,i_Id);

        openTransaction(i_Id);
    }

    protected void onNewIntent(Intent i_Intent)
    {
        // The current account is written into the new intent's app data, replacing any there, so
        // readSearchIntent keeps searching within that account. With no account set, the new
        // intent is used as it is.
        if (accountId>0)
        {
            Bundle l_Data=new Bundle();
            l_Data.putLong("AccountID",accountId);
            i_Intent.putExtra(SearchManager.APP_DATA,l_Data);
        }

        // setIntent makes getIntent return the new search from now on.
        setIntent(i_Intent);
        readSearchIntent(i_Intent);
    }
}
