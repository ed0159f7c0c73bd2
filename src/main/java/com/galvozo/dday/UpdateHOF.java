/*
 * Keeps a local list of score records, stored in the private file hof.txt, in step with a remote
 * server from a background task. When a network is connected, doInBackground runs these steps in
 * order. loadHOF fills the parallel slot arrays from the file. Each saved entry whose HBS is 0 is
 * then sent. Other records may be downloaded and merged through addEntryHOF. Finally saveHOF
 * writes the file again. The arrays are the only state these methods share, and a slot whose TC is
 * 0 counts as free, so loadHOF must run before the upload and the merge.
 */
package com.galvozo.dday;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;

class UpdateHOF extends AsyncTask<Context, Void, Void> {
    /**
     * Fixed capacity of every parallel array; once all 1700 slots hold a nonzero TC, addEntryHOF
     * has nowhere to put a new record and drops it.
     */
    private final int MAX_H = 1700;
    /**
     * saveHOF writes only entries whose VA is at least this, so any record below 5599 disappears
     * from the file at the next save.
     */
    private final int hofFilter = 5599; // minimum app version for an entry to be saved

    /**
     * Slot k of each array together forms one record, and TC of 0 marks the slot as empty: it is
     * neither uploaded, nor written back, and it is free for addEntryHOF.
     */
    private int[] TC = new int[MAX_H];
    private int TrueRandom = 0;
    private int[] VP = new int[MAX_H];
    private int[] ES = new int[MAX_H];
    private int[] SR = new int[MAX_H];
    private int[] DL = new int[MAX_H];

    private int[] HBS = new int[MAX_H];
    private int[] VA = new int[MAX_H];
    private int[] FP = new int[MAX_H];
    private int[] PT = new int[MAX_H];
    private int[] LO = new int[MAX_H];

    /**
     * SS holds the raw file lines, and HD marks slots that were filled from the file or by a
     * merge.
     */
    private String[] SS = new String[MAX_H];
    private String[] PVM = new String[MAX_H];
    private String[] UN = new String[MAX_H];

    private boolean[] HD = new boolean[MAX_H];

    /**
     * Scratch values for the downloaded record being parsed; a middle field whose closing pipe is
     * missing keeps the value from the previous record.
     */
    private int iTC, iVP, iES, iSR, iVPL;
    private int iDBID, iV_FIPE, iV_APP, iPLAYTIME;
    private String lastLine;
    private int delimStart, delimEnd;

    private Filec FIL = new Filec();

    /**
     * Java already zeroes the int arrays; the loop matters for the String arrays, because
     * concatenating a null in the upload URL or in saveHOF would insert the text "null".
     */
    UpdateHOF() {
        for (int i = 0; i < MAX_H; i++) {
            TC[i] = 0;
            VP[i] = 0;
            ES[i] = 0;
            SR[i] = 0;
            DL[i] = 0;

            HBS[i] = 0;
            VA[i] = 0;
            FP[i] = 0;
            PT[i] = 0;
            LO[i] = 0;

            PVM[i] = "";
            UN[i] = "";

            SS[i] = "-";
        }
    }

    @Override
    protected Void doInBackground(Context... param) {
        String iPVM = "-";
        String iUN = "-";

        // Offline, nothing runs, not even the file rewrite, so hof.txt stays as it was.
        if (isOnline(param[0])) {
            loadHOF(param[0]);
            // upload entries not yet sent
            for (int i = 0; i < MAX_H; i++) {
                // Each unsent entry is a separate request, so a failed upload leaves HBS at 0 and
                // the entry is sent again on a later run.
                if ((TC[i] > 0) && (HBS[i] == 0)) {
                    BufferedReader in = null;
                    try {
                        // Check value sent as TR, for example TC 120, VP 40 and ES 15 give 13254 +
                        // 120 + 40 + 15 = 13429.
                        TrueRandom = (13254 + TC[i] + VP[i] + ES[i]);
                        // Only UN is URL-encoded; PVM goes into the query exactly as stored.
                        String strUN = URLEncoder.encode(UN[i], "utf-8");
                        URL url = new URL("http://conflict-series.com/HOF/hof_update.php?TC=" + TC[i] + "&VP=" + VP[i] + "&ES=" + ES[i] + "&SR=" + SR[i] + "&TR=" + TrueRandom + "&VPL=" + DL[i] + "&PVM=" + PVM[i] + "&UN=" + strUN + "&VH=1003&VA=" + VA[i] + "&CI=" + Core.CORE_ID + "&FP=" + FP[i] + "&PT=" + PT[i] + "&FUEL=0&GI=2");
                        in = new BufferedReader(new InputStreamReader(url.openStream()), 1000);
                        // An empty response makes readLine return null; the resulting exception is
                        // swallowed and the slot stays unsent.
                        if (in.readLine().contains("ok")) HBS[i] = 1;
                    } catch (Exception e) {
                    } finally {
                        if (in != null) try { in.close(); } catch (IOException ignored) { }
                    }
                }
            }
            // download other entries if full download is enabled
            if (Core.fullDownloadHOF) {
                BufferedReader in = null;
                try {
                    // Core.DB_ID is raised below to the largest record id downloaded, and that
                    // value is sent as lupvm on the next run.
                    URL url = new URL("http://conflict-series.com/HOF/hof_download.php?lupvm=" + Core.DB_ID + "&GI=2&DLMX=" + Core.DB_DL_MAX);
                    in = new BufferedReader(new InputStreamReader(url.openStream()), 60000);
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // Lines of 40 characters or fewer are ignored; a record is any leading
                        // text, then TC|VP|ES|SR|VPL|PVM|UN|V_APP|V_FIPE|PLAYTIME|DBID|, each
                        // field closed by a pipe.
                        if (inputLine.length() > 40) try {
                            delimStart = inputLine.indexOf("|", 0);
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            // TC and DBID are parsed without the delimEnd check, so a missing pipe
                            // there throws an IndexOutOfBoundsException and only that record is
                            // skipped.
                            iTC = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iVP = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iES = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iSR = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iVPL = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iPVM = inputLine.substring(delimStart + 1, delimEnd);
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iUN = inputLine.substring(delimStart + 1, delimEnd);
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iV_APP = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iV_FIPE = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            if (delimEnd > 0) iPLAYTIME = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            delimStart = delimEnd;
                            delimEnd = inputLine.indexOf("|", (delimStart + 1));
                            iDBID = Integer.parseInt(inputLine.substring(delimStart + 1, delimEnd));
                            if (iDBID > Core.DB_ID) Core.DB_ID = iDBID;
                            // Mapping into the arrays: VPL goes to DL, V_APP to VA, V_FIPE to FP
                            // and PLAYTIME to PT.
                            addEntryHOF(iTC, iVP, iES, iSR, iVPL, iPVM, iV_APP, iV_FIPE, iPLAYTIME, iUN);
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            // a malformed record is skipped, the rest of the list still read
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (in != null) try { in.close(); } catch (IOException ignored) { }
                }
            }
            // The old file is handed to removeFileMy, and saveHOF then writes all the slots again,
            // so new HBS flags and merged records persist.
            FIL.removeFileMy(param[0], "hof.txt");
            saveHOF(param[0]);
        }
        return null;
    }

    /**
     * Repeats the connectivity check, so offline it leaves every slot empty; a missing file raises
     * an IOException that is caught, leaving zero lines read.
     */
    private void loadHOF(Context con) {
        if (isOnline(con)) {
            int lineCount = 0;
            FileInputStream fIn = null;
            try {
                fIn = con.openFileInput("hof.txt");
                if (fIn != null) {
                    InputStreamReader isr = new InputStreamReader(fIn);
                    BufferedReader buffreader = new BufferedReader(isr, 120000);
                    while ((lastLine = buffreader.readLine()) != null) {
                        // Line k goes into slot k, so a record keeps the slot index matching its
                        // position in the file.
                        SS[lineCount] = lastLine;
                        HD[lineCount] = true;
                        lineCount++;
                    }
                }
            } catch (IOException ignored) {
            } finally {
                if (fIn != null) {
                    try {
                        fIn.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // loading done
            int delimi1 = 0, delimi2 = 1, version = -1;
            // Fields follow saveHOF's layout, for example
            // "|1003|150|40|15|2|3|1|5600|0|0|0|x|name|" gives TC 150, VP 40, ES 15, SR 2, DL 3,
            // HBS 1, VA 5600, FP 0, PT 0, LO 0, PVM "x", UN "name".
            for (int k = 0; k < lineCount; k++) {
                // extract single parts
                if (HD[k]) {
                    // check for correct version
                    delimi1 = (SS[k].indexOf("|", 0));
                    if ((delimi1 + 1) < SS[k].length()) {
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        version = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                    }
                    // Only lines tagged 1003 fill the arrays; other lines leave TC at 0, so their
                    // slots count as free and are not written back.
                    if (version == 1003) {
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) TC[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) VP[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) ES[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) SR[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) DL[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) HBS[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) VA[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) FP[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) PT[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) LO[k] = Integer.parseInt(SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) PVM[k] = (SS[k].substring((delimi1 + 1), delimi2));
                        delimi1 = delimi2;
                        delimi2 = (SS[k].indexOf("|", (delimi1 + 1)));
                        if (delimi2 > 0) UN[k] = (SS[k].substring((delimi1 + 1), delimi2));
                    }
                }
            }
        }
    }

    /**
     * The first pass compares every pair of slots, about 1.4 million comparisons for 1700 slots.
     * When the later slot matches on TC, VP, VA, ES, DL and SR, its TC, VP and VA are zeroed, so
     * the write loop skips it.
     */
    private void saveHOF(Context con) {
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(con.openFileOutput("hof.txt", Context.MODE_PRIVATE));
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < (MAX_H - 1); i++) {
                for (int j = (i + 1); j < MAX_H; j++) {
                    // Overwrite DOUBLE scores by ZERO score
                    if ((TC[i] == TC[j]) && (VP[i] == VP[j]) && (VA[i] == VA[j]) && (ES[i] == ES[j]) && (DL[i] == DL[j]) && (SR[i] == SR[j])) {
                        TC[j] = 0;
                        VP[j] = 0;
                        VA[j] = 0;
                    }
                }
            }
            for (int i = 0; i < MAX_H; i++) {
                // A slot is written only when TC is above 9 and VA reaches hofFilter; an ES below
                // 10 is raised, so ES 3 is stored as 10.
                if ((TC[i] > 9) && (VA[i] >= hofFilter)) {
                    if (ES[i] < 10) ES[i] = 10;
                    // Same field order and 1003 tag that loadHOF parses.
                    sb.append("|1003|" + TC[i] + "|" + VP[i] + "|" + ES[i] + "|" + SR[i] + "|" + DL[i] + "|" + HBS[i] + "|" + VA[i] + "|" + FP[i] + "|" + PT[i] + "|" + LO[i] + "|" + PVM[i] + "|" + UN[i] + "|\n");
                }
            }
            osw.write(sb.toString());
        } catch (IOException ignored) {
        } finally {
            if (osw != null) {
                try {
                    osw.flush();
                    osw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Ignores ntc of 0 or less. Its duplicate test uses TC, VP, ES, PT and FP, a different key
     * from saveHOF's. The record takes the first slot whose TC is 0, and HBS is set to 1 so the
     * record is never uploaded.
     */
    private void addEntryHOF(int ntc, int nvp, int nes, int nsr, int ndl, String nPVM, int nVA, int nFP, int nPT, String nUN) {
        if (ntc > 0) {
            for (int i = 0; i < MAX_H; i++) {
                if ((TC[i] > 9) && (TC[i] == ntc) && (VP[i] == nvp) && (ES[i] == nes) && (PT[i] == nPT) && (FP[i] == nFP)) {
                    return; // already in list!
                }
            }
            for (int i = 0; i < MAX_H; i++) {
                if (TC[i] == 0) {
                    TC[i] = ntc;
                    VP[i] = nvp;
                    ES[i] = nes;
                    SR[i] = nsr;
                    DL[i] = ndl;
                    HBS[i] = 1;
                    VA[i] = nVA;
                    FP[i] = nFP;
                    PT[i] = nPT;
                    LO[i] = 0;
                    PVM[i] = nPVM;
                    UN[i] = nUN;
                    HD[i] = true;
                    return;
                }
            }
        }
    }

    /**
     * Requires an active network that reports both available and connected; any exception while
     * asking counts as offline.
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
