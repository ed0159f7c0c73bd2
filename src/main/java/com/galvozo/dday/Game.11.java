package com.galvozo.dday;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Game extends Activity {

    private String aNote;
    private String hlESC;
    private int TUC;
    private byte[] UT_PID;
    private byte[] UT_MP;
    private String[] uName;
    private byte[] uX;
    private byte[] uY;
    private int[] uMP;
    private byte[] uHP;
    private byte[] UT;
    private int[][] lMap;
    private byte[][] uMap;
    private int[][] eMap;

    /**
     * Scans achievements.txt and returns a sentence for the lowest turn recorded at (X, Y), or an
     * empty string when the file is missing, unreadable or has no match.
     */
    private String LoadAchievements(int X, int Y) {
        // the vars that serve as compare fields
        int large = 99999;
        String largeName = "";

        FileInputStream fis = null;
        try {
            fis = openFileInput("achievements.txt");
        } catch (FileNotFoundException e) {
        }
        if (fis != null) {
            // read the whole file as lines
            try {
                String line = "";
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr, 50000);
                // Each line is "prefix|x|y|turn|name|"; for example "A|3|5|12|Beach|" gives x 3, y
                // 5, turn 12 and name "Beach". The trailing '|' is needed because the name is cut
                // at the next delimiter.
                while ((line = br.readLine()) != null) {

                    String tsearch = "|";
                    int si;
                    int nextSi;

                    // BREAKUP: x
                    si = line.indexOf(tsearch, 0) + 1;
                    // Skips empty lines and lines whose first '|' is the last character, since no
                    // fields follow.
                    if (si < line.length()) {
                        nextSi = line.indexOf(tsearch, si);
                        int x = Integer.parseInt(line.substring(si, nextSi));

                        // BREAKUP: y
                        si = (nextSi + 1);
                        nextSi = line.indexOf(tsearch, FB(si, line.length()));
                        int y = Integer.parseInt(line.substring(si, nextSi));

                        // BREAKUP: turn
                        si = (nextSi + 1);
                        nextSi = line.indexOf(tsearch, FB(si, line.length()));
                        int turn = Integer.parseInt(line.substring(si, nextSi));

                        // BREAKUP: achievement
                        si = (nextSi + 1);
                        nextSi = line.indexOf(tsearch, FB(si, line.length()));
                        String name = line.substring(si, nextSi);

                        // keep the earliest turn for this achievement
                        if (X == x && Y == y && turn < large) {
                            large = turn;
                            largeName = name;
                        }
                    }
                }
            } catch (IOException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // 99999 marks "not found", so a recorded turn of 99999 or more is never reported.
        if (large < 99999) {
            // return achievement achieved
            return "You have reached this achievement in the turn " + large + " on " + largeName + ".\n\n";
        } else {
            return "";
        }
    }

    /**
     * True when an in-bounds neighbour at distance 1 has the same eMap value and the same kind of
     * lMap value (both positive, or both zero or below) as the target tile.
     */
    private boolean areThereDefenderHexagons(int dXtile, int dYtile) {
        // Walks the 3x3 box around the tile; corners that are not at distance 1 are rejected
        // below.
        for (int tempTileY = (dYtile - 1); tempTileY < (dYtile + 1 + 1); tempTileY++) {
            for (int tempTileX = (dXtile - 1); tempTileX < (dXtile + 1 + 1); tempTileX++) {
                // Keeps indices inside the 27 x 22 map arrays.
                if (tempTileX > -1 && tempTileY > -1 && tempTileX < 27 && tempTileY < 22) {
                    if (!(tempTileX == dXtile && tempTileY == dYtile)) {
                        if ((lMap[tempTileX][tempTileY] > 0 && lMap[dXtile][dYtile] > 0) ||
                                (lMap[tempTileX][tempTileY] < (0 + 1) && lMap[dXtile][dYtile] < (0 + 1))) {
                            if (eMap[tempTileX][tempTileY] == eMap[dXtile][dYtile]) {
                                if (DistTo(tempTileX, tempTileY, dXtile, dYtile) == 1) {
                                    // there is a defender hexagon
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true only if the defender's position differs from (toXtile, toYtile) after
     * TryEscape. The nested checks are gates: failing any one leaves the defender in place with no
     * move point cost.
     */
    private boolean DoEscape(int toXtile, int toYtile, int attackerUnit, int defender) {
        boolean escaped = false;
        if ((UT_PID[UT[defender]] != 2) || uHP[defender] <= (R(2) + (1 + 0)) || toYtile <= (16 + R(0 + 9) + 0)) {
            if ((UT_PID[UT[defender]] != 2) || uHP[defender] <= (R(2) + (1 + 0)) || (CountControlledArea() <= (70 + R(0 + 55) + 0))) {
                if ((UT_PID[UT[defender]] != 2) || uHP[defender] <= (R(2) + (1 + 0)) || (uMap[toXtile][toYtile] != 1) || R(3 * WillWithdrawLeadToEncirclement(toXtile, toYtile) + 2) <= 1) {
                    // Unit types with no move points never withdraw.
                    if (UT_MP[UT[defender]] > 0) {
                        if (uMP[defender] > (-(R(6) + R(6) + R(6) + R(6) + 0))) {
                            if (lMap[toXtile][toYtile] < 1000 || lMap[toXtile][toYtile] >= 1044 || UT_PID[UT[defender]] != 2 || (CountControlledArea() <= (55 + (TUC % 9) + (defender % 9) + 0))) {
                                // True only for UT_PID 1 units when both the R check and the
                                // Balance threshold of 111 fail.
                                boolean isInfaOverBalanced = ((UT_PID[UT[defender]] != 1) || R(2 + toYtile) <= (16 + 0) || Balance(toXtile, toYtile, 2) >= (55 + 56) + (0 + (0 + (0 + 0))) + (0 + (0 + 0))) ? (false) : (true);
                                // True only for UT_PID 2 units other than type 6 before turn 10,
                                // when the R roll is 0.
                                boolean no_mp_left = ((UT_PID[UT[defender]] != 2) || UT[defender] == 6 || R(TUC + 2 + 0) != 0 || TUC >= (10 + 0)) ? (false) : (true);
                                // Any one of these triggers a withdrawal attempt, including a
                                // defender at 0 HP.
                                if (isInfaOverBalanced == true || uHP[defender] == (0 + 0) || (uHP[defender] == (0 + 1) && R(5) == 0) || no_mp_left == true || (UT[defender] == 13 && R(uHP[defender] + 2) == 0) || ((UT_PID[UT[defender]] == 1) && Balance(toXtile, toYtile, R(2) + (0 + 1) + R(2)) < ((40 - 10) + toYtile) && R(2) == 0) || ((UT_PID[UT[defender]] == 2) && Balance(toXtile, toYtile, R(2) + (0 + 1) + R(2)) > (200 + R(33) + R(33) + R(33)) && R(2) == 0)) {
                                    // escaping is a success if there are defender hexagons
                                    if (areThereDefenderHexagons(toXtile, toYtile) == true) {
                                        // try to withdraw the defender
                                        TryEscape(defender, uX[attackerUnit], uY[attackerUnit], 1);

                                        // check if the escape was a success
                                        if (uX[defender] != toXtile || uY[defender] != toYtile) {
                                            // escaped
                                            escaped = true;

                                            // Without a valid attacker the withdrawal still
                                            // counts, but no message is written and no unit moves
                                            // in.
                                            if (attackerUnit > -1 && UT[attackerUnit] > -1) {
                                                if (UT_PID[UT[defender]] == 1) {
                                                    if (uHP[defender] < 2) {
                                                        // The 1 HP case names the attacker; stronger
                                                        // defenders get the generic enemy force wording
                                                        // instead.
                                                        hlESC = "# " + uName[defender] + " (" + uHP[defender] + " HP" + GetSS(uHP[defender]) + ") withdrew in front of " + uName[attackerUnit] + " " + ION(toXtile, toYtile) + ".\n" + hlESC;
                                                    }
                                                    if (uHP[defender] > 1) {
                                                        hlESC = "# " + uName[defender] + " (" + uHP[defender] + " HP" + GetSS(uHP[defender]) + ") withdrew in front of " + GetOverWhelming() + " enemy force " + ION(toXtile, toYtile) + ".\n" + hlESC;
                                                    }
                                                } else {
                                                    // Settings.combat chooses between a popup and a note
                                                    // kept in aNote.
                                                    if (Settings.combat > 0) {
                                                        POP("BATTLE\n\n" + uName[defender] + " " + GetMoveBack() + " without engaging in combat.\n\n");
                                                    } else {
                                                        aNote = "BATTLE: " + uName[defender] + " " + GetMoveBack() + " without engaging in combat";
                                                    }
                                                }

                                                // if no opposing combat units remain at this hexagon, move the attacker there
                                                if (HasCombatUnitsAt(toXtile, toYtile, SwitchEmpires(UT_PID[UT[attackerUnit]])) == false) {
                                                    MoveTo(attackerUnit, toXtile, toYtile, 1, false);
                                                }
                                            }
                                        } else {
                                            // failed withdrawal costs move points
                                            uMP[defender] = (byte) (uMP[defender] - (R(2) + R(2) + R(2) + R(2)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return escaped;
    }
}
