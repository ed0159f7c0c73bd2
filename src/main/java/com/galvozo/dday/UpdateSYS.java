/*
 * Checks a series of version numbers on a remote server and, where a number has changed, downloads
 * the matching texts into static fields of Core, then writes them to battlexy.txt through saveSYS.
 * Each text is guarded by its number: the number read from the server is compared with the one
 * held in Core. A failed read falls back to the held number, so nothing is fetched. If the first
 * line of the version file is not 3 to 5 characters long, the task returns without saving.
 */
package com.galvozo.dday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

@SuppressLint("StaticFieldLeak")
class UpdateSYS extends AsyncTask<Context, Void, Void> {
    private Context iCon = null;
    private Filec FIL = new Filec();
    private String tSTR = "";

    @Override
    protected Void doInBackground(Context... param) {
        int i = 0;
        BufferedReader in;

        // Kept in a field because saveSYS reads this Context after all the network steps.
        iCon = param[0];
        if (isOnline(param[0])) {
            try {
                in = new BufferedReader(new InputStreamReader(new URL("http://conflict-series.com/versions/cob_version_dday.txt").openStream()), 20);
                tSTR = in.readLine();
                // Accepts lengths 3 to 5, so "1234" passes; a non-numeric line of that length
                // throws and is caught below, skipping the message fetch while still saving.
                if ((tSTR != null) && (tSTR.length() > 2) && (tSTR.length() < 6)) {
                    Core.LATEST_VERSION = Integer.parseInt(tSTR);
                    tSTR = in.readLine();
                    if ((tSTR != null) && (tSTR.length() > 2) && (tSTR.length() < 6)) {
                        // The second line is the message number; one of the wrong length becomes
                        // 0.
                        i = Integer.parseInt(tSTR);
                    } else {
                        i = 0;
                    }
                    in.close();
                } else {
                    in.close();
                    // don't save anything
                    return null;
                }
            } catch (Exception e) {
                i = Core.LATEST_MSG_NRO;
            }
            // The number is stored before the fetch, so a failed fetch still records the new
            // number.
            if (i != Core.LATEST_MSG_NRO) {
                Core.LATEST_MSG_NRO = i;
                try {
                    in = new BufferedReader(new InputStreamReader(new URL("http://conflict-series.com/versions/cob_msg1_dday.txt").openStream()), 1000);
                    // Concatenating with "" turns a missing line, which readLine returns as null,
                    // into the text "null".
                    Core.DEV_MSG01 = "" + in.readLine();
                    Core.DEV_MSG02 = "" + in.readLine();
                    Core.DEV_MSG03 = "" + in.readLine();
                    Core.DEV_MSG04 = "" + in.readLine();
                    Core.DEV_MSG05 = "" + in.readLine();
                    Core.DEV_MSG06 = "" + in.readLine();
                    Core.DEV_MSG07 = "" + in.readLine();
                    Core.DEV_MSG08 = "" + in.readLine();
                    Core.DEV_MSG09 = "" + in.readLine();
                    Core.DEV_MSG10 = "" + in.readLine();
                    in.close();
                } catch (Exception e) {
                }
            }
            // download conflict-series log version number
            try {
                in = new BufferedReader(new InputStreamReader(new URL("http://conflict-series.com/versions/conflict-series-version.txt").openStream()), 6);
                tSTR = in.readLine();
                in.close();
                // A null or non-numeric line throws here, and the catch then keeps the held log
                // version.
                i = Integer.parseInt(tSTR);
            } catch (Exception e) {
                i = Core.CONFLICT_SERIES_LOG_VERSION;
            }
            if (i != Core.CONFLICT_SERIES_LOG_VERSION) {
                Core.CONFLICT_SERIES_LOG_VERSION = i;
                // download conflict-series log
                try {
                    in = new BufferedReader(new InputStreamReader(new URL("http://conflict-series.com/versions/conflict-series-log.txt").openStream()), 9000);// increase if more text!
                    tSTR = in.readLine();
                    Core.CONFLICT_SERIES_LOG_TEXT = tSTR;
                    in.close();
                } catch (Exception e) {
                }
            }

            // download conflict-series alert log version number
            try {
                in = new BufferedReader(new InputStreamReader(new URL("http://conflict-series.com/versions/conflict-series-alert-version.txt").openStream()), 6);
                tSTR = in.readLine();
                in.close();
                i = Integer.parseInt(tSTR);
            } catch (Exception e) {
                i = Core.CONFLICT_SERIES_ALERT_VERSION;
            }
            if (i != Core.CONFLICT_SERIES_ALERT_VERSION) {
                Core.CONFLICT_SERIES_ALERT_VERSION = i;
                // A new alert version marks the alert as not yet shown.
                Core.CONFLICT_SERIES_ALERT_SHOWN = 0; // reset "alert shown" flag
                // download conflict-series alert log
                try {
                    in = new BufferedReader(new InputStreamReader(new URL("http://conflict-series.com/versions/conflict-series-alert-log.txt").openStream()), 3000);// increase if more text!
                    tSTR = in.readLine();
                    Core.CONFLICT_SERIES_ALERT_TEXT = tSTR;
                    in.close();
                } catch (Exception e) {
                }
            }
            // Runs on every online pass that got past the first check, even when nothing changed.
            saveSYS();
        }
        return null;
    }

    /**
     * Writes a single line: the tag 1008, then the fields in the order below, then 30 filler
     * values of 87. The replace turns an empty field such as "||" into "|0|".
     */
    private void saveSYS() {
        FIL.removeFileMy(iCon, "battlexy.txt");
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(iCon.openFileOutput("battlexy.txt", Context.MODE_PRIVATE));
            osw.write(("1008"
                    + "|" + Core.CORE_ID
                    + "|" + Core.LATEST_MSG_NRO
                    + "|" + Core.LATEST_VERSION
                    + "|" + Core.CONFLICT_SERIES_LOG_VERSION
                    + "|" + Core.DB_ID
                    + "|" + Core.CONFLICT_SERIES_ALERT_VERSION
                    + "|" + Core.CONFLICT_SERIES_ALERT_SHOWN
                    + "|" + Core.NEW_GAME_CC
                    + "|" + Core.DB_DL_MAX
                    + "|" + Core.DEV_MSG01
                    + "|" + Core.DEV_MSG02
                    + "|" + Core.DEV_MSG03
                    + "|" + Core.DEV_MSG04
                    + "|" + Core.DEV_MSG05
                    + "|" + Core.DEV_MSG06
                    + "|" + Core.DEV_MSG07
                    + "|" + Core.DEV_MSG08
                    + "|" + Core.DEV_MSG09
                    + "|" + Core.DEV_MSG10
                    + "|" + Core.CONFLICT_SERIES_LOG_TEXT
                    + "|" + Core.CONFLICT_SERIES_ALERT_TEXT
                    + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87
                    + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87
                    + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87
                    + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87
                    + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87
                    + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87 + "|" + 87 + "|")
                    .replace("||", "|0|"));
        } catch (IOException ignored) {
        } finally {
            if (osw != null) {
                try {
                    osw.flush();
                    osw.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Any exception while querying the network, or a missing manager, counts as offline.
     */
    private boolean isOnline(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (cm != null) {
                if ((cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
