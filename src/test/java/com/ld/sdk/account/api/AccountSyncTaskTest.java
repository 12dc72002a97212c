/*
 * Runs AccountSyncTask synchronously for sessions with login ways 3 and 4 and checks that each
 * still reaches the app's preferences while no shared user data file is created.
 */
package com.ld.sdk.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;


import com.ld.sdk.account.data.AccountManager;
import com.ld.sdk.account.entry.info.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTaskTest {
    @Test
    public void loginWaysThreeAndFourStayOutOfSharedStorage() {
        Context context = RuntimeEnvironment.getApplication();
        for (int way : new int[]{3, 4}) {
            Session session = new Session();
            session.userName = "user" + way;
            session.loginWay = way;
            // run() is called on this thread, so its effects can be checked at once without
            // waiting.
            new AccountSyncTask(new AccountFileSystem(), context, session).run();
            assertEquals("user" + way, context.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE).getString("username", ""));
            assertFalse(AccountFileSystem.getUserDataFile().exists());
        }
    }
}
