package com.galvozo.dday;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Game extends Activity {

    private int C5;
    private int C8;
    private int gR1;
    private int gToX;
    private int gToY;
    private int utCC91;
    private boolean forceInv;
    private String UN;
    private int TUC;
    private int yesType;
    private int yesReturn;
    private int TurnYY;
    private int TurnMM;
    private int TurnDD;
    private byte[] CityX;
    private byte[] CityPID;
    private byte[] CitySize;
    private byte[] UT_HP;
    private byte[] UT_PID;
    private byte[] UT_STR;
    private byte[] UT_MP;
    private int[] UT_eReact;
    private byte[][] gStats;
    private int[] uRestEnc;
    private short[] uWithUnit;
    private byte[] uX;
    private byte[] uY;
    private int[] uMP;
    private byte[] uHP;
    private byte[] UT;
    private byte[] aiMOVE;
    private int[][] lMap;
    private byte[][] fromMap;
    private byte[][] rMap;
    private byte[][] sMap;
    private boolean[][] roadMap;
    private byte[][] stormMap;

    private String SHO(String DISPout) {
        // Replacements run in this order on the whole string. "Armored" and "Armoured" both become
        // "Arm.".
        if (Settings.shortUN >= 1) {
            return DISPout.replace("Infantry","Inf.").replace("Division","Div.").replace("Panzer","Pz.").replace("Motorized","Mot.").replace("Brigade","Bde.").replace("Regiment","Reg.").replace("Parachute","Par.").replace("Battalion","Btn.").replace("Armored","Arm.").replace("Armoured","Arm.").replace("Airborne","Airb.").replace("the areas of ","").replace("the area of ","");
        } else {
            return DISPout;
        }
    }

    /**
     * This is the share of the 250 unit slots that hold a type, rounded down. For example, 125
     * used slots give 50. The result is also kept in C8.
     */
    private int CountUIDPercent() {
        int c = 0;
        C8 = 0;
        for (c = 0; c < 250; c++) {
            if (UT[c] > -1) {
                C8++;
            }
        }
        if (C8 > 0) {
            C8 = (C8 * 100) / 250;
        }
        return C8;
    }

    /**
     * @description Percentage of player 2's movable units that are done moving
     */
    private int countAiMovePercent() {
        int c = 0;
        int c2 = 0;
        for (int i = 0; i < 250; i++) {
            // unit exists, is on the map, belongs to player 2, its type can move and it is still handled by the AI
            if (UT[i] > -1 && uX[i] > -1 && UT_PID[UT[i]] == 2 && UT_MP[UT[i]] > 0 && aiMOVE[i] < 99) {
                c ++;
                // A unit counts as done when its MP is used up or its aiMOVE is above 5.
                if (uMP[i] < 1 || aiMOVE[i] > 5) {
                    c2 ++;
                }
            }
        }
        // Integer percent, so 3 done out of 7 gives 42.
        if (c > 0 && c2 > 0) {
            return (c2 * 100) / c;
        } else {
            return 0;
        }
    }

    private boolean HasCombatUnitsAt(int x, int y, int PID) {
        for (int t = 0; t < 250; t++) {
            // A slot matches if its type has strength, HP and eReact below 3. For PID 2, types 45,
            // 46, 48 and 49 also count whatever their stats.
            if (uX[t] == x && uY[t] == y && (((UT_STR[UT[t]] > 0 && UT_HP[UT[t]] > 0 && UT_eReact[UT[t]] < 3) || ((PID == 2) && (UT[t] == 46 || UT[t] == 48 || UT[t] == 49 || UT[t] == 45))))) {
                // A PID below 1 accepts units of any owner.
                if ((UT_PID[UT[t]] == PID) || PID < 1) return true;
            }
        }
        return false;
    }

    /**
     * The hint is added only while TUC is below 10.
     */
    private String canBeDisabledString() {
        if (TUC < 10)
            return "\n\nThis dialog can be disabled from settings.";
        else
            return "";
    }

    private String GetEnc(int ss) {
        // A negative uRestEnc holds the number of turns encircled, so it is negated for display.
        if (uRestEnc[ss] < 0) {
            return ("  Encircled:" + (-uRestEnc[ss]) + " turn" + GetSS(uRestEnc[ss]));
        } else {
            return ("");
        }
    }

    /**
     * The dialog does not block. yesReturn is 0 when this returns and changes only later, in the
     * button callback, so callers must read it after the click.
     */
    private void showYesNoDialog(String headdderT, String textT, int YesTypeT) {
        // YesTypeT is narrowed to a byte, so values outside -128..127 wrap.
        yesType = (byte) YesTypeT;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        builder.setTitle(headdderT);
        builder.setMessage(textT);
        // The dialog cannot be cancelled, so it closes only through YES or NO. Choosing NO also
        // clears the pending target gToX/gToY.
        builder.setCancelable(false);
        yesReturn = 0;
        builder.setPositiveButton(" YES ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        yesReturn = 1;
                    }
                });
        builder.setNegativeButton(" NO ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        yesReturn = 0;
                        gToX = -1;
                        gToY = -1;
                    }
                });
        builder.show();
        // forceInv is set when the dialog is shown, not when it is answered.
        forceInv = true;
    }

    private int CountVP(int c) {
        C5 = 0;
        // Index 0 is skipped, so only cities 1..43 give points. A c below 1 sums cities of every
        // owner.
        for (int cityIndex = 1; cityIndex < 44; cityIndex++) {
            // Cities off the map, or with size 0 or less, never count.
            if (CityX[cityIndex] > -1 && CitySize[cityIndex] > 0) {
                if ((CityPID[cityIndex] == c) || (c < 1)) {
                    C5 += CitySize[cityIndex];
                }
            }
        }
        return C5;
    }

    /**
     * @description Strength of player 1 against player 2 around a point, in percent
     */
    private int Balance(int x, int y, int range) {
        // For example, my 150 against en 100 gives 150. If neither side has strength, the result
        // is 100.
        int my = CountUnitSTR(1, x, y, range);
        int en = CountUnitSTR(2, x, y, range);
        if (my > 0 && en > 0) {
            return (my * 100) / en;
        } else {
            // With no enemy strength the result is fixed at 200. With no own strength it is 20.
            if (my > 0 && en < 1) {
                return 200;
            } else {
                if (my < 1 && en > 0) {
                    return 20;
                }
                return 100;
            }
        }
    }

    /**
     * @description Strength of the given player against the other side around a point, in percent
     */
    private int Balance(int x, int y, int range, int pid1) {
        int my = CountUnitSTR(pid1, x, y, range);
        // The opponent is found with SwitchEmpires. The fallbacks here are 220 and 40, not the 200
        // and 20 used in the three-argument version.
        int en = CountUnitSTR(SwitchEmpires(pid1), x, y, range);
        if (my > 0 && en > 0) {
            return (my * 100)/en;
        } else {
            if (my > 0 && en < 1) return 220;
            else if (my < 1 && en > 0) return 40;
            return 100;
        }
    }

    /**
     * @description Sums HP times type strength of a player's units, optionally only near a point
     */
    private int CountUnitSTR(int pid, int x, int y, int range) {
        int r = 0;
        for (int i = 0; i < 250; i++) {
            if (UT[i] > -1 && uX[i] > -1 && UT_MP[UT[i]] > 0
                    && UT_HP[UT[i]] > 0 && UT_STR[UT[i]] > 0) {
                // A pid below 0 sums every player.
                if (UT_PID[UT[i]] == pid || pid < 0) {
                    // Range 1 first checks the cell itself and its four straight neighbours. Other
                    // cells within DistTo 1 are still caught by the else branch. A range of 0 or
                    // less counts every unit on the map.
                    if (range > 0) {
                        if (range == 1 && ((x == uX[i] && y == uY[i]) || (x == uX[i] - 1 && y == uY[i]) || (x == uX[i] + 1 && y == uY[i]) || (x == uX[i] && y == uY[i] - 1) || (x == uX[i] && y == uY[i] + 1))) {
                            // The contribution is the unit's own HP times its type strength. For
                            // example, 5 HP times strength 3 adds 15.
                            r += uHP[i] * UT_STR[UT[i]];
                        } else {
                            if (DistTo(uX[i], uY[i], x, y) <= range) {
                                r += uHP[i] * UT_STR[UT[i]];
                            }
                        }
                    } else {
                        r += uHP[i] * UT_STR[UT[i]];
                    }
                }
            }
        }
        return r;
    }

    private String GetDate() {
        return GetMyMonth(TurnMM) + " " + Integer.toString(TurnDD) + getEnder(TurnDD) + " " + Integer.toString(TurnYY);
    }

    /**
     * @description Clears the map layers and fills in the fixed terrain values, rMap entries and roads
     */
    private void InitWater() {
        // Every layer is reset first, with land value 1 everywhere, so that the fixed shapes below
        // start from a known state.
        for (int y = 0; y < 27; y++) {
            for (int x = 0; x < 22; x++) {
                sMap[y][x] = 0;
                roadMap[y][x] = false;
                fromMap[y][x] = 0;
                rMap[y][x] = 0;
                stormMap[y][x] = 0;
                lMap[y][x] = 1;
            }
        }
        for (int x = 0; x < 22; x++) {
            lMap[0][x] = 0;
        }
        for (int y = 0; y < 27; y++) {
            lMap[y][0] = 0;
        }
        for (int y = 7; y < 27; y++) {
            lMap[y][1] = 0;
        }
        for (int y = 8; y < 27; y++) {
            lMap[y][2] = 0;
        }
        for (int y = 8; y < 25; y++) {
            lMap[y][3] = 0;
        }
        // In these tables the first array is used as the first lMap index and the second array as
        // the second index.
        byte Xs[] = {3, 4, 3, 4};
        byte Ys[] = {1, 1, 2, 2};
        byte Xn[] = {2, 3, 4, 5, 5, 6, 6, 7, 8};
        byte Yn[] = {11, 11, 11, 12, 11, 11, 12, 12, 12};
        byte Xw[] = {6, 7, 8, 7, 8};
        byte Yw[] = {19, 20, 20, 21, 21};
        byte Xc[] = {12};
        byte Yc[] = {9};

        // Later writes override earlier ones. Cells later set to 200 replace the 100s already
        // written there, so the order of these blocks matters.
        for (int m = 0; m < Xs.length; m++) {
            lMap[Xs[m]][Ys[m]] = 100;
        }
        for (int m = 0; m < Xn.length; m++) {
            lMap[Xn[m]][Yn[m]] = 100;
        }
        for (int m = 0; m < Xw.length; m++) {
            lMap[Xw[m]][Yw[m]] = 100;
        }
        for (int m = 0; m < Xc.length; m++) {
            lMap[Xc[m]][Yc[m]] = 100;
        }
        for (int y = 5; y < 9; y++) {
            lMap[y][13] = 100;
        }
        for (int y = 5; y < 10; y++) {
            lMap[y][14] = 100;
        }
        for (int y = 5; y < 10; y++) {
            lMap[y][15] = 100;
        }
        for (int y = 3; y < 10; y++) {
            lMap[y][16] = 100;
        }
        for (int y = 3; y < 6; y++) {
            lMap[y][17] = 100;
        }
        for (int y = 3; y < 7; y++) {
            lMap[y][18] = 100;
        }
        for (int y = 11; y < 18; y++) {
            lMap[y][10] = 100;
        }
        for (int y = 11; y < 20; y++) {
            lMap[y][11] = 100;
        }
        for (int y = 12; y < 23; y++) {
            lMap[y][12] = 100;
        }
        for (int y = 12; y < 23; y++) {
            lMap[y][13] = 100;
        }
        for (int y = 13; y < 24; y++) {
            lMap[y][14] = 100;
        }
        for (int y = 12; y < 24; y++) {
            lMap[y][15] = 100;
        }
        for (int y = 10; y < 26; y++) {
            lMap[y][16] = 100;
        }
        for (int y = 17; y < 22; y++) {
            // In this block the outer loop variable is used as the second index and the inner one
            // as the first.
            for (int x = 10; x < 27; x++) {
                lMap[x][y] = 100;
            }
        }
        byte Nhx[] = {7, 8, 9, 9, 15, 16, 16, 14, 15, 15, 14, 18, 19, 21, 20, 13, 14, 16, 17};
        byte Nhy[] = {19, 19, 20, 21, 11, 12, 13, 11, 12, 13, 12, 14, 14, 16, 15, 16, 16, 16, 16};
        for (int m = 0; m < Nhx.length; m++) {
            lMap[Nhx[m]][Nhy[m]] = 200;
        }
        for (int y = 6; y < 19; y++) {
            lMap[y][17] = 200;
        }
        for (int y = 7; y < 20; y++) {
            lMap[y][18] = 200;
        }
        for (int y = 8; y < 21; y++) {
            lMap[y][19] = 200;
        }
        for (int y = 9; y < 22; y++) {
            lMap[y][20] = 200;
        }
        for (int y = 9; y < 23; y++) {
            lMap[y][21] = 200;
        }
        // InitCMAP runs after the terrain is fully laid out. One random cell then gets storm value
        // 127, before the storms are advanced once.
        InitCMAP();
        stormMap[R(27)][R(22)] = (byte) 127;
        preturnStorms(true);

        byte RpX[] = {20, 21, 19, 20, 20, 19, 19, 18, 18, 19, 17, 18, 18, 17, 17, 16, 17, 18, 17, 18, 18, 17, 17, 18, 18, 19, 19, 18, 19, 20, 20, 21, 21, 22, 21, 22, 19, 21, 8, 9, 7, 8, 8, 9, 8, 9, 9, 10, 8, 8, 9, 10, 9, 9, 9, 10, 10, 11, 12, 10, 11, 11, 12, 10, 11, 10, 11, 9, 10, 1, 2, 3, 4, 5, 6, 7, 1, 2, 3, 4, 5, 6, 7, 1, 1, 3, 1, 2, 2, 3, 4, 5, 6, 7, 3, 4, 5, 6, 7};
        byte RpY[] = {4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 19, 18, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 11, 12, 12, 9, 10, 11, 10, 11, 12, 11, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 12, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 20, 19, 20, 21, 20, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20};
        byte RpW[] = {1, 3, 1, 3, 3, 1, 3, 1, 1, 3, 1, 3, 3, 1, 3, 1, 1, 3, 1, 3, 3, 1, 1, 3, 1, 3, 3, 1, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 1, 1, 1, 3, 1, 3, 3, 3, 3, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 3, 3, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3};
        for (int m = 0; m < RpX.length; m++) {
            // rMap is filled only after the storm set-up, using the same first/second index order
            // as the terrain tables.
            rMap[RpX[m]][RpY[m]] = (byte) RpW[m];
        }
        // road
        {
            byte RX[] = {11, 15, 15, 2, 3, 4, 4, 5, 6, 6, 7, 7, 8, 9, 10, 11, 11, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20,
                    21, 22, 22, 23, 24, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 25, 24,
                    22, 21, 20, 20, 19, 18, 17, 16, 14, 13, 12, 11, 10, 9, 9, 8, 7, 6, 5, 4, 4, 5, 3, 2, 1, 1, 1, 1, 1, 1,
                    1, 2, 2, 3, 2, 2, 1, 1, 1, 2, 1, 1, 1, 1, 1, 3, 4, 4, 7, 6, 5, 4, 4, 3, 4, 5, 6, 7, 7, 8, 9, 7, 19, 20,
                    21, 22, 23, 24, 25, 19, 19, 20, 21, 20, 10, 11, 12, 12, 13, 14, 11, 11, 12, 11, 11, 16, 15, 15, 14, 13,
                    13, 10, 9, 8, 7, 6, 5, 4, 3, 2, 9, 10, 11, 18, 17, 18, 18, 17, 16, 12, 13, 14, 15, 15, 15, 15, 16, 21,
                    22, 21, 22, 22, 23
            };
            byte RY[] = {18, 6, 8, 1, 1, 2, 3, 4, 4, 5, 6, 7, 7, 7, 7, 6, 5, 5, 5, 5, 7, 7, 7, 8, 7, 8, 6, 6, 6, 5, 5, 4,
                    4, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 20, 20, 21, 21, 21, 20, 20, 20, 20,
                    20, 21, 21, 21, 21, 21, 21, 20, 20, 20, 20, 20, 21, 19, 18, 21, 21, 20, 21, 19, 18, 17, 16, 15, 14, 13,
                    12, 11, 9, 9, 8, 7, 6, 5, 4, 3, 2, 1, 6, 6, 5, 8, 9, 9, 9, 10, 10, 12, 12, 12, 12, 11, 11, 11, 10, 9, 9,
                    9, 9, 10, 10, 10, 10, 12, 13, 14, 12, 11, 10, 10, 9, 8, 8, 12, 13, 14, 15, 16, 11, 11, 12, 12, 13, 14,
                    16, 16, 16, 16, 16, 16, 17, 17, 17, 19, 18, 17, 11, 11, 13, 14, 15, 15, 17, 17, 18, 18, 19, 21, 17, 16,
                    15, 16, 17, 18, 19, 20
            };
            // RX and RY must stay the same length and be paired by position.
            for (int m = 0; m < RX.length; m++) {
                roadMap[RX[m]][RY[m]] = true;
            }
        }
        // turn some value-1 cells without roads into 9, depending on their surroundings
        for (int run = 0; run < 7; run++) {
            for (int y = 2; y < 22; y++) {
                for (int x = 0; x < 27; x++) {
                    if ((x + y + run + gR1) % 7 == 0) {
                        // Cells with roads keep value 1.
                        if (lMap[x][y] == 1 && !roadMap[x][y]) {
                            if (CMT(x, y, 1) >= 6) {
                                // A cell converted in an earlier pass is no longer 1, so it is
                                // never converted again.
                                lMap[x][y] = 9;
                            }
                        }
                    }
                }
            }
        }
    }

    private int CountUnUT(int UTx) {
        int CountUTcount = 0;
        for (int c = 0; c < 250; c++) {
            // This counts units of the type that are neither placed on the map nor attached to
            // another unit.
            if (UT[c] == UTx && uX[c] < 0 && uWithUnit[c] < 0) {
                CountUTcount++;
            }
        }
        return CountUTcount;
    }

    private int CountUT(int UTx) {
        // The count is also left in utCC91.
        utCC91 = 0;
        for (int c = 0; c < 250; c++) {
            if (UT[c] == UTx) {
                utCC91++;
            }
        }
        return utCC91;
    }

    private int E6(int a, int b, int c, int d, int e, int f) {
        // R(6) is drawn once. Any result other than 0..4 returns f.
        final int RR = R(6);
        if (RR == 0) {
            return a;
        } else if (RR == 1) {
            return b;
        } else if (RR == 2) {
            return c;
        } else if (RR == 3) {
            return d;
        } else if (RR == 4) {
            return e;
        } else {
            return f;
        }
    }

    private int countStat(int I) {
        int r = 0;
        // Each gStats row is summed over its first 100 entries.
        for (int II = 0; II < 100; II++) {
            r += gStats[I][II];
        }
        return r;
    }

    /**
     * Two cells are equal only at distance 0. Otherwise each x is shifted left by half its row
     * index, so that rows can be compared as if they lined up, and then the inner measure runs.
     */
    private int DistTo(int x, int y, int x2, int y2) {
        if (x == x2 && y == y2) {
            return 0;
        } else {
            // shift x by half the row index before measuring
            return DistToInner(x - (y / 2), y, x2 - (y2 / 2), y2, 1);
        }
    }

    /**
     * The arguments are swapped so that x is never greater than x2. After one swap this always
     * holds, so c never reaches 11 in practice. If it did, the call would return -999, and callers
     * comparing with "<= range" would treat that as near.
     */
    private int DistToInner(int x, int y, int x2, int y2, int c) {
        if (c < 11) {
            if (x <= x2) {
                if (y2 >= y) {
                    return (x2 - x) + (y2 - y);
                } else {
                    // When the target lies up-left of the start after the shift, diagonal steps
                    // cover both axes at once, so the larger gap is the distance.
                    return Math.max(x2 - x, y - y2);
                }
            } else {
                return DistToInner(x2, y2, x, y, c + 1);
            }
        } else {
            return -999;
        }
    }

    private String getS3(int sss, int tail) {
        // At most two zeros are added, so the padding holds only for a tail of up to 3 and numbers
        // of at least 0. For example, 7 with tail 3 gives "007".
        String r = "" + sss;
        if (r.length() < tail) r = "0" + r;
        if (r.length() < tail) r = "0" + r;
        return r;
    }

    private String GetDestroyed() {
        if (Settings.textVa < 1) {
            return "destroyed";
        }
        // R is called with a larger bound than the number of cases, so every value not listed
        // falls to the default word. With textVa below 1 the plain word is always used.
        switch (R(12)) {
            default:
                return "destroyed";
            case 0:
            case 1:
                return "wiped out";
            case 2:
                return "decimated";
            case 3:
                return "finished off";
            case 4:
                return "demolished";
            case 5:
                return "annihilated";
        }
    }

    private String GetEncircled() {
        if (Settings.textVa < 1) {
            return "encircled";
        }
        switch (R(10)) {
            default:
                return "encircled";
            case 0:
            case 1:
                return "out of supply";
            case 2:
                return "cut off";
            case 3:
                return "besieged";
            case 4:
                return "under siege";
            case 5:
                return "without a supply route";
            case 6:
                return "without a supply source";
        }
    }

    private String GetDetected() {
        if (Settings.textVa < 1) {
            return "detected";
        }
        switch (R(9)) {
            default:
                return "turned up";
            case 0:
            case 1:
                return "spotted";
            case 2:
                return "located";
            case 3:
                return "observed";
            case 4:
                return "tracked down";
            case 5:
                return "traced down";
        }
    }

    private String GetCaptured() {
        if (Settings.textVa < 1) {
            return "captured";
        }
        switch (R(9)) {
            default:
                return "captured";
            case 0:
            case 1:
                return "seized";
            case 2:
                return "took control of";
            case 3:
                return "now rules";
        }
    }

    private String GetOverWhelming() {
        // This is the only word picker without the textVa check, so it always varies.
        switch (R(6)) {
            default:
                return "overpowering";
            case 0:
                return "overwhelming";
            case 1:
                return "superior";
            case 2:
                return "unbeatable";
            case 3:
                return "unstoppable";
            case 4:
                return "far stronger";
        }
    }

    private String GetScatter() {
        if (Settings.textVa < 1) {
            return "scattered";
        }
        switch (R(16)) {
            default:
                return "scattered";
            case 0:
                return "gave up their arms";
            case 1:
                return "laid down their weapons";
            case 2:
                return "gave up";
            case 3:
                return "got enough of this war";
            case 4:
                return "surrendered";
            case 5:
                return "capitulated";
            case 6:
                return "ceased resistance";
            case 7:
                return "conceded defeat";
            case 8:
                return "crumbled to pieces";
            case 9:
                return "raised the white flag";
            case 10:
                return "threw in the towel";
            case 11:
                return "ended the fight";
        }
    }

    private String GetMoveBack() {
        if (Settings.textVa < 1) {
            return "withdrew";
        }
        // Case 2 is not listed, so it also falls to "withdrew".
        switch (R(15)) {
            default:
                return "withdrew";
            case 0:
            case 1:
            case 3:
                return "retreated";
            case 4:
            case 5:
                return "pulled back";
            case 6:
            case 7:
                return "disengaged";
            case 8:
                return "stepped back";
            case 9:
                return "evacuated";
            case 10:
                return "relocated";
        }
    }

    private void loadUserName() {
        FileInputStream fis = null;
        try {
            // Only the first line is read. If the file is empty, readLine gives null, so UN
            // becomes null. If opening or reading fails, UN is left as it was and the error is
            // dropped.
            fis = openFileInput("username.txt");
            if (fis != null) {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader buffreader = new BufferedReader(isr, 4000);
                String readString = buffreader.readLine();
                UN = readString;
            }
        } catch (IOException e) {
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                }
            }
        }
    }
}
