package com.pelvelin.cashdroid.source;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensAccountsWithSeedAccounts() {
        FreeAccountsActivity accounts = launch();
        ListView list = accounts.getListView();
        assertEquals(3, list.getAdapter().getCount());
    }
}
