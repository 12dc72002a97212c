/*
 * Persists a login session when run: it stores the full session through AccountManager and, for
 * most login ways, also writes a reduced public user record through AccountFileSystem. The three
 * final fields are set in the constructor and read only in run, so the task carries everything it
 * needs.
 */
package com.ld.sdk.account.api;

import android.content.Context;

import com.ld.sdk.account.data.AccountManager;
import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.Session;

class AccountSyncTask implements Runnable {
    final AccountFileSystem fileSystem;
    final Context context;
    final Session session;

    AccountSyncTask(AccountFileSystem fileSystem, Context context, Session session) {
        this.fileSystem = fileSystem;
        this.context = context;
        this.session = session;
    }

    @Override
    public void run() {
        // The full session goes to AccountManager first, for every login way, before the filtered
        // public copy below is considered.
        AccountManager.getInstance(this.context).saveSession(this.session);
        // Sessions of login ways 3 and 4 are not written to the shared storage; others go there
        // without the password
        if (this.session.loginWay != 4 && this.session.loginWay != 3) {
            PublicUserInfo userInfo = new PublicUserInfo();
            userInfo.username = this.session.userName;
            userInfo.login_info = this.session.loginInfo;
            userInfo.login_way = this.session.loginWay;
            this.fileSystem.saveUserDataSdCard(this.context, userInfo);
        }
    }
}
