/*
 * syncSession gives the session to an AccountSyncTask and runs it on a new thread.
 * saveUserDataSdCard writes a PublicUserInfo's username, login info and login way as UTF-8 JSON to
 * one fixed file.
 */
package com.ld.sdk.account.api;

import android.content.Context;
import android.os.Environment;

import com.ld.sdk.account.entry.info.PublicUserInfo;
import com.ld.sdk.account.entry.info.Session;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The account shared with the SDK's other games: a file in shared external storage.
 */
public class AccountFileSystem {
    public static File getUserDataFile() {
        // The hidden .sdkaccount folder in the external storage root; every app that uses this
        // class gets the same path.
        return new File(Environment.getExternalStorageDirectory(), ".sdkaccount/user.json");
    }

    // Keeps a new session in both stores, off the main thread
    public void syncSession(Context context, Session session) {
        new Thread(new AccountSyncTask(this, context, session)).start();
    }

    public void saveUserDataSdCard(Context context, PublicUserInfo userInfo) {
        File file = getUserDataFile();
        // The result of mkdirs is not checked, so a folder that cannot be made shows up as the
        // exception caught below.
        file.getParentFile().mkdirs();
        // Each save overwrites the whole file, which holds one account at a time.
        try (OutputStream out = new FileOutputStream(file)) {
            JSONObject json = new JSONObject()
                    .put("username", userInfo.username)
                    .put("login_info", userInfo.login_info)
                    .put("login_way", userInfo.login_way);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
