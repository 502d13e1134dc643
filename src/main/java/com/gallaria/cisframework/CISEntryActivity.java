/*
 * This trampoline activity never shows itself: it records and reports any deep link, then starts
 * the main activity and finishes in the same onCreate.
 */
package com.gallaria.cisframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The deep-link entry. Each received URL is recorded in urls, sent to the game as OnURLQuery and
 * handed to CISApplication.HandleURLQuery; then the main activity is brought up.
 */
public class CISEntryActivity extends Activity {
    /**
     * The list is static and is never cleared here, so it holds every deep link received in this
     * process, oldest first, duplicates included.
     */
    public static ArrayList<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        // A launch without a data URI skips straight to starting the main activity.
        if (uri != null) {
            String url = uri.toString();
            CISApplication.Log("CISURLQuery", "entry url: " + url);
            urls.add(url);
            CISApplication.nativeImpl.Send_OnURLQuery(url);
            CISApplication.HandleURLQuery(url);
        }

        Intent intent = new Intent(this, CISApplication.mainActivityClass);
        // CLEAR_TOP with SINGLE_TOP reuses a running main activity, which then gets this intent
        // through onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
