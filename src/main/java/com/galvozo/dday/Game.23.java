package com.galvozo.dday;

import android.app.Activity;
import android.view.View;

public class Game extends Activity {

        private final static int MAP_WIDTH = 27;
        private final static int MAP_HEIGHT = 22;

        private byte Map9[][];
        private int eMap[][]; // enemy map
        private byte uMap[][]; // unit map
        private byte sMap[][]; // spying/non-spying map
        private int lMap[][]; // land map: 9 = forest, 100 = hill, 200 = high hill, 1000+ = city (index + 1000)
        private byte rMap[][]; // river map

        private byte CitySize[]; // victory points
        private byte CitySupply[]; // supply
        private byte CityCC[]; // city capture count
        private String CityName[];

        private int uRestEnc[]; // resting and encircled

        private int uBat[];

        private byte UT[]; // unit type
        private byte uFat[];
        private int uMP[];
        private byte uX[]; // unit location
        private byte uY[];
        private byte uHP[];
        private int iDiffLevel; // difficulty level
        private boolean needSaving;
        private String aNote;
        private String sQ7;
        private byte[][] stormMap;
        private boolean[][] roadMap;

        private int C9;
        private int TUC;

        private byte[] UT_HP; // unit type HPs
        private byte[] UT_MP; // unit type moves
        private byte[] UT_PID;
        private int[] UT_eReact;

        private String[] uNote; // unit note
        private int zUID;
        private String[] uName; // unit name
        private byte uKnown[]; // unit known

        class Panel extends View implements View.OnTouchListener, View.OnKeyListener {
                private static final int UID_ENEMY_INF1 = 45;
                private static final int UID_ENEMY_INF2 = 46;
                private static final int UID_ENEMY_PARATROOPERS = 48;
                private static final int UID_ENEMY_BENGALI = 49;
                private static final int UID_AMERICAN_B17 = 16;
                private static final int JUNGLE_ATTACK_OPP = 11;
                private static final int KNOWN_BONUS = 7;
                private static final int BATTLE_OPP = 8;
                private static final int TRANS_OPP = 9;
                private static final int HP_OPP = 9;
                private static final int WEIGHT_OPP = 9;
                private static final int I_BATTLES = 5;

                private String GetUnderlying(final int x, final int y) {
                        sQ7 = "";
                        if (lMap[x][y] == 9) {
                                sQ7 += " | forest [|||]";
                        }
                        if (rMap[x][y] > 0) {
                                sQ7 += " | river";
                        }
                        if (Settings.storms > 0 && stormMap[x][y] > 0) {
                                sQ7 += " | storm [oo]";
                        }
                        if (roadMap[x][y]) {
                                sQ7 += " | road";
                        }
                        if (lMap[x][y] == 100) {
                                sQ7 += " | hill";
                        }
                        if (lMap[x][y] == 200) {
                                sQ7 += " | high hill";
                        }
                        // City cells store 1000 plus the city index, e.g. 1003 refers to index 3
                        // in the City arrays.
                        if (lMap[x][y] >= 1000) {
                                C9 = lMap[x][y] - 1000;
                                sQ7 += " | " + CityName[C9] + GetCitySuppliesStr(C9)
                                                + getCityCaptureCountStr(C9) + ", " + CitySize[C9]
                                                + " VP" + GetSS(CitySize[C9]);
                        }
                        // A non-empty result starts with " | ", so anything longer than 2
                        // characters has at least one feature and gets a closing bar.
                        if (sQ7.length() > 2) {
                                return sQ7 + " |";
                        } else {
                                return sQ7;
                        }
                }

                private String GetCitySuppliesStr(final int cityIndex) {
                        if (CitySupply[cityIndex] > 0) {
                                return ", " + GetEmpireAdjective(CitySupply[cityIndex])
                                                + " Supply Source";
                        } else {
                                return "";
                        }
                }

                private String getCityCaptureCountStr(final int cityIndex) {
                        if (CityCC[cityIndex] > 0) {
                                return ", Captured " + CityCC[cityIndex] + " time"
                                                + GetSS(CityCC[cityIndex]);
                        } else {
                                return "";
                        }
                }

                /**
                 * Full stats are shown only for side-1 units, identified units, or types with
                 * UT_eReact above 2; the latter show just their name. Returns the unknown text for
                 * -1 or an off-map unit.
                 */
                private String getSUCF(final int zUID) {
                        if (zUID > -1 && uX[zUID] > -1) {
                                if (UT_PID[UT[zUID]] == 1 || uKnown[zUID] > 0
                                                || UT_eReact[UT[zUID]] > 2) {
                                        if (UT_eReact[UT[zUID]] < 3) {
                                                return SHO(uName[zUID]) + " (MP:" + uMP[zUID] + ", HP:"
                                                                + uHP[zUID] + ", Ba:" + uBat[zUID] + ", Fa:"
                                                                + uFat[zUID] + "%"
                                                                + GEn(zUID) + ")";
                                        } else {
                                                return SHO(uName[zUID]);
                                        }
                                } else {
                                        return "Unknown unit (?)";
                                }
                        } else {
                                return "Unknown unit (?)";
                        }
                }

                private String GEn(final int zUID) {
                        // A negative uRestEnc counts encircled turns (-3 means 3 turns); positive
                        // values mean resting.
                        if (uRestEnc[zUID] < 0) {
                                return ", Encircled: " + (-uRestEnc[zUID]) + " turn"
                                                + GetSS(-uRestEnc[zUID]);
                        } else {
                                return "";
                        }
                }

                private void afterAnimationProcess() {

                        // Deselects any unit before the AI moves so the redraw shows no stale
                        // selection.
                        zUID = -1;
                        invalidate();
                        // Seven passes over all 250 unit slots, each pass picking the slots where
                        // (slot + pass + TUC) is a multiple of 7, so each slot is considered
                        // exactly once per call and the starting slot rotates with the turn count.
                        for (int i0 = 0; i0 < 7; i0++) {
                                for (int i3 = 0; i3 < 250; i3++) {
                                        // Only on-map, moving, side-2 units with UT_eReact below 3
                                        // are moved, and each gets one aiMoveUnits step per MP it
                                        // had when its loop started.
                                        if ((i3 + i0 + TUC) % 7 == 0
                                                        && uMP[i3] > 0 && UT[i3] > -1
                                                        && uX[i3] > -1 && uY[i3] > -1
                                                        && uX[i3] < MAP_WIDTH && uY[i3] < MAP_HEIGHT
                                                        && UT_eReact[UT[i3]] < 3 && UT_MP[UT[i3]] > 0
                                                        && UT_PID[UT[i3]] == 2) {
                                                for (int i = 0; i < uMP[i3]; i++) {
                                                        aiMoveUnits(i3);
                                                }

                                        }
                                }
                        }
                        // Pre-turn processing runs only after every eligible AI unit has moved.
                        ProcessPreturn();
                }

                private void bombardMinefields(final int zUID, final int x,
                                final int y) {
                        for (int ii = 0; ii < 250; ii++) {
                                if (uX[ii] == x && uY[ii] == y) {
                                        // Unit types 18 and 27 are treated as minefields and
                                        // removed outright with KillUnit.
                                        if (UT[ii] == 18 || UT[ii] == 27) {
                                                KillUnit(ii, 0);
                                                aNote = "Minefield destroyed";
                                                uMP[zUID] = 0;
                                        }
                                }
                        }

                }

                /**
                 * Resolves one bombardment by zUID on hexagon x, y; does nothing beyond minefield
                 * removal when no unit stands there. Outcome codes: 0 ineffective, 1 HP lost,
                 * 2/3/4 one/two/three MPs lost, 5 fatigue.
                 */
                private void BombardAt(final int zUID, final int x, final int y) {

                        // outcome:0+: 0_failure, 1_point (marker), 2_par (action point), 3_2par(action point), 4_3par(action point), 5_fatig(marker)

                        final int i2 = isUnitAt(x, y, false); // bombed unit
                        // Minefields on the target hexagon are cleared before the bombed unit is
                        // scored; clearing one also spends all of the bomber's MPs.
                        bombardMinefields(zUID, x, y);
                        if (i2 > -1) {
                                int batOppoty = 0;
                                if (lMap[x][y] == 9) {
                                        batOppoty -= JUNGLE_ATTACK_OPP;
                                }

                                if (uKnown[i2] < 1) {
                                        batOppoty -= R(KNOWN_BONUS);
                                }
                                if (uRestEnc[i2] < 0) {
                                        batOppoty += R(BATTLE_OPP);
                                }
                                if (UT_MP[UT[i2]] != 2) {
                                        batOppoty += TRANS_OPP;
                                        batOppoty += R(BATTLE_OPP);
                                }
                                if (UT_HP[UT[i2]] > 0) {
                                        batOppoty -= HP_OPP;
                                        // Adds up to 20 in proportion to remaining HP (e.g. 2 of 4
                                        // HP adds 10), offsetting the flat HP_OPP penalty above;
                                        // guarded against a zero divisor by the check on UT_HP.
                                        batOppoty += uHP[i2] * 20 / UT_HP[UT[i2]];
                                }
                                // Immobile types (UT_MP below 1) get both this bonus and the
                                // WEIGHT_OPP bonus below, since the two blocks test the same
                                // condition.
                                if (UT_MP[UT[i2]] < 1) {
                                        batOppoty += 4;
                                        batOppoty += R(I_BATTLES);
                                }
                                if (UT_MP[UT[i2]] < 1) {
                                        batOppoty += WEIGHT_OPP;
                                        batOppoty += R(WEIGHT_OPP);
                                }
                                // The uMap value at the hexagon is cubed, so the value there
                                // raises batOppoty steeply (2 adds 8, 3 adds 27), while the row y
                                // is subtracted, so targets further down the map get a lower
                                // batOppoty.
                                batOppoty += uMap[x][y]
                                                * uMap[x][y]
                                                * uMap[x][y]
                                                - y + 0 + 0;

                                int outcome = 0;
                                if (UT_HP[UT[i2]] > 0) {
                                        // Only units with a positive UT_HP rating can lose HP;
                                        // with the integer division uHP/UT_HP the 2000 term adds
                                        // 20 only when the unit is at full strength (e.g. 4/4
                                        // gives 2000*1/100 = 20, 3/4 gives 0).
                                        if ((((R(FB(100 - batOppoty, 9, 110))) < (15
                                                        - y / 2 - iDiffLevel / 6 + TUC / 5 + 2000
                                                        * (uHP[i2] / UT_HP[UT[i2]]) / 100)
                                                        && uHP[i2] > R(2))
                                                        || (UT_MP[UT[i2]] < 1 && R(3) > 0))
                                                        && uHP[i2] > 0) {
                                                outcome = 1;
                                        }
                                }
                                // The MP-loss roll runs only when no HP was lost, only for units
                                // whose type can move, and only if the target still has at least
                                // R(2) MPs.
                                if (UT_HP[UT[i2]] > 0
                                                && (R(FB(100 - batOppoty, 9, 110))) < (80
                                                                - y - iDiffLevel / 3 + TUC / 10 + 4000
                                                                * (uHP[i2] / UT_HP[UT[i2]]) / 100)
                                                && outcome == 0 && UT_MP[UT[i2]] > 0
                                                && uMP[i2] >= R(2)) {
                                        outcome = 2;
                                }
                                // Fatigue is the fallback when neither HP nor MP was lost; a
                                // higher iDiffLevel lowers its 60 percent base chance.
                                if ((R(100)) < (60 - iDiffLevel) && outcome == 0
                                                && UT_MP[UT[i2]] > 0) {
                                        outcome = 5;
                                }
                                // A negative battle count is reset to zero before this sortie is
                                // counted, so uBat for the bomber never goes below 1 after a
                                // bombardment.
                                if (zUID > -1 && uBat[zUID] < 0) {
                                        uBat[zUID] = 0;
                                }
                                if (zUID > -1) {
                                        uBat[zUID]++;
                                }
                                switch (outcome) {
                                case 1:// HP lost
                                        uHP[i2]--;
                                        if (Settings.vibCombat > 0) {
                                                Vibb(1000);
                                        }
                                        // The report text is only produced when the bomber is the
                                        // B-17 type; other bombarding units change the target
                                        // silently.
                                        if (UT[zUID] == UID_AMERICAN_B17) {
                                                if (Settings.bombard > 0) {
                                                        POP("AIRFORCE BOMBARDMENT\n\n"
                                                                        + uName[i2]
                                                                        + " lost 1 HP.\n\n"
                                                                        + uName[i2]
                                                                        + "\nHP:"
                                                                        + uHP[i2]
                                                                        + "/"
                                                                        + UT_HP[UT[i2]]
                                                                        + "\n"
                                                                        + GetPosMP(i2)
                                                                        + "Battles:"
                                                                        + uBat[i2]
                                                                        + "\nFatigue:"
                                                                        + uFat[i2]
                                                                        + "%\n\n"
                                                                        + uName[zUID]
                                                                        + " has flown "
                                                                        + uBat[zUID]
                                                                        + " bombardment sorties.\n\n");
                                                } else {
                                                        aNote = uName[i2]
                                                                        + " lost 1 HP (HP:"
                                                                        + uHP[i2] + ").";
                                                }
                                        }
                                        break;
                                // On an MP hit, outcome is rewritten to 4 or 3 so the note switch
                                // further down can tell 3-, 2- and 1-MP losses apart; outcome 2
                                // remains for the 1-MP case.
                                case 2:// (point lost) MP lost
                                        if (uMP[i2] > R(3)
                                                        && R((TUC / 40) + 2) == 0) {
                                                uMP[i2] -= 3;
                                                outcome = 4;
                                                if (UT[zUID] == UID_AMERICAN_B17) {
                                                        if (Settings.bombard > 0) {
                                                                POP("AIRFORCE BOMBARDMENT\n\n"
                                                                                + uName[i2]
                                                                                + " lost 3 MPs.\n\n"
                                                                                + uName[i2]
                                                                                + "\nHP:"
                                                                                + uHP[i2]
                                                                                + "/"
                                                                                + UT_HP[UT[i2]]
                                                                                + "\n"
                                                                                + GetPosMP(i2)
                                                                                + "Battles:"
                                                                                + uBat[i2]
                                                                                + "\nFatigue:"
                                                                                + uFat[i2]
                                                                                + "%\n\n"
                                                                                + uName[zUID]
                                                                                + " has flown "
                                                                                + uBat[zUID]
                                                                                + " bombardment sorties.\n\n");
                                                        } else {
                                                                aNote = uName[i2]
                                                                                + " lost 3 MPs (MP:"
                                                                                + uMP[i2] + ").";
                                                        }
                                                }
                                        } else if (uMP[i2] > R(2)
                                                        && R((TUC / 40) + 2) > 0) {
                                                uMP[i2] -= 2;
                                                outcome = 3;
                                                if (UT[zUID] == UID_AMERICAN_B17) {
                                                        if (Settings.bombard > 0) {
                                                                POP("AIRFORCE BOMBARDMENT\n\n"
                                                                                + uName[i2]
                                                                                + " lost 2 MPs.\n\n"
                                                                                + uName[i2]
                                                                                + "\nHP:"
                                                                                + uHP[i2]
                                                                                + "/"
                                                                                + UT_HP[UT[i2]]
                                                                                + "\n"
                                                                                + GetPosMP(i2)
                                                                                + "Battles:"
                                                                                + uBat[i2]
                                                                                + "\nFatigue:"
                                                                                + uFat[i2]
                                                                                + "%\n\n"
                                                                                + uName[zUID]
                                                                                + " has flown "
                                                                                + uBat[zUID]
                                                                                + " bombardment sorties.\n\n");
                                                        } else {
                                                                aNote = uName[i2]
                                                                                + " lost 2 MPs (MP:"
                                                                                + uMP[i2] + ").";
                                                        }
                                                }
                                        } else {
                                                uMP[i2]--;
                                                if (UT[zUID] == UID_AMERICAN_B17) {
                                                        if (Settings.bombard > 0) {
                                                                POP("AIRFORCE BOMBARDMENT\n\n"
                                                                                + uName[i2]
                                                                                + " lost 1 MP.\n\n"
                                                                                + uName[i2]
                                                                                + "\nHP:"
                                                                                + uHP[i2]
                                                                                + "/"
                                                                                + UT_HP[UT[i2]]
                                                                                + "\n"
                                                                                + GetPosMP(i2)
                                                                                + "Battles:"
                                                                                + uBat[i2]
                                                                                + "\nFatigue:"
                                                                                + uFat[i2]
                                                                                + "%\n\n"
                                                                                + uName[zUID]
                                                                                + " has flown "
                                                                                + uBat[zUID]
                                                                                + " bombardment sorties.\n\n");
                                                        } else {
                                                                aNote = uName[i2]
                                                                                + " lost 1 MP (MP:"
                                                                                + uMP[i2] + ").";
                                                        }
                                                }
                                        }
                                        if (Settings.vibCombat > 0) {
                                                Vibb(350);
                                        }
                                        break;
                                case 5:// fatigue
                                        if (Settings.vibCombat > 0) {
                                                Vibb(120);
                                        }
                                        if (UT[zUID] == UID_AMERICAN_B17) {
                                                if (Settings.bombard > 0) {
                                                        POP("AIRFORCE BOMBARDMENT\n\n"
                                                                        + uName[i2]
                                                                        + " is more fatigued ("
                                                                        + uFat[i2]
                                                                        + "%).\n\n"
                                                                        + uName[i2]
                                                                        + "\nHP:"
                                                                        + uHP[i2]
                                                                        + "/"
                                                                        + UT_HP[UT[i2]]
                                                                        + "\n"
                                                                        + GetPosMP(i2)
                                                                        + "Battles:" + uBat[i2]
                                                                        + "\nFatigue:" + uFat[i2]
                                                                        + "%\n\n" + uName[zUID]
                                                                        + " has flown "
                                                                        + uBat[zUID]
                                                                        + " bombardment sorties.\n\n");
                                                } else {
                                                        aNote = uName[i2]
                                                                        + " is more fatigued ("
                                                                        + uFat[i2] + "%).";
                                                }
                                        }
                                        // Fatigue grows by 10 to 30 points and FB caps it at 100,
                                        // which keeps it within the byte range.
                                        uFat[i2] = (byte) FB(uFat[i2] + 10
                                                        + R(11) + R(11), 100);
                                        if (Settings.vibCombat > 0) {
                                                Vibb(400);
                                        }
                                        break;
                                case 0:
                                        if (Settings.vibCombat > 0) {
                                                Vibb(40);
                                        }
                                        if (UT[zUID] == UID_AMERICAN_B17) {
                                                if (Settings.bombard > 0) {
                                                        POP("AIRFORCE BOMBARDMENT\n\n"
                                                                        + "Airforce bombardment was ineffective!\n\n"
                                                                        + uName[i2]
                                                                        + "\nHP:"
                                                                        + uHP[i2]
                                                                        + "/"
                                                                        + UT_HP[UT[i2]]
                                                                        + "\n"
                                                                        + GetPosMP(i2)
                                                                        + "Battles:"
                                                                        + uBat[i2]
                                                                        + "\nFatigue:"
                                                                        + uFat[i2]
                                                                        + "%\n\n"
                                                                        + uName[zUID]
                                                                        + " has flown "
                                                                        + uBat[zUID]
                                                                        + " bombardment sorties.\n\n");
                                                } else {
                                                        aNote = "Airforce bombardment was ineffective!";
                                                }
                                        }
                                        break;
                                }
                                // Bombarding always ends the bomber's movement for this turn and
                                // adds 1 to 4 points of fatigue to it.
                                uMP[zUID] = 0;
                                // Only side-2 units become identified by being bombed.
                                if (UT_PID[UT[i2]] == 2) {
                                        uKnown[i2] = 1;
                                        }

                                // The bombed hexagon is marked as spied so it stays visible
                                // afterwards.
                                sMap[x][y] = 1;
                                needSaving = true;
                                uFat[zUID] = (byte) FB(
                                                uFat[zUID] + 1 + R(4), 100);

                                switch (outcome) {
                                case 1:
                                        uNote[i2] = "Bombarded HP";
                                        break;
                                case 2:
                                        uNote[i2] = "Bombarded -1 MP";
                                        break;
                                case 3:
                                        uNote[i2] = "Bombarded -2 MPs";
                                        break;
                                case 4:
                                        uNote[i2] = "Bombarded -3 MPs";
                                        break;
                                case 5:
                                        uNote[i2] = "Bombarded FA";
                                        break;
                                default:
                                        uNote[i2] = "Bombarded IE";
                                        break;
                                }

                        }
                }

                /**
                 * Reveals hexagons within ramp steps of x, y that share the centre's land class
                 * (both zero or both positive); each success makes further reveals harder by 5
                 * percent, as do distance (15 per step) and storms (20).
                 */
                private void IntelligenceSpyAt(final int x, final int y,
                                final int ramp) {
                        if (x < 0 || y < 0 || (x >= MAP_WIDTH || y >= MAP_HEIGHT)) {
                                return;
                        }
                        // Hexagons with eMap value 1 cannot be spied on; the player only gets a
                        // hint.
                        if (eMap[x][y] == 1) {
                                POP("INTELLIGENCE\n\n"
                                                + "Touch grayed-out enemy controlled hexagon to both make hexagons visible and maybe even identify enemy units.\n");
                                return;
                        }
                        sMap[x][y] = 1;
                        Map9[x][y] = 8;
                        int extraLearned = 0;
                        int uExtraLearned = 0;
                        for (int jy = y - ramp; jy < y + ramp + 1; jy++) {
                                for (int jx = x - ramp; jx < x + ramp + 1; jx++) {
                                        // The square of candidate hexagons is clipped to the map
                                        // edges.
                                        if (jx <= -1 || jy <= -1 || jx >= MAP_WIDTH || jy >= MAP_HEIGHT) {
                                                continue;
                                        }
                                        if ((lMap[jx][jy] == 0 && lMap[x][y] == 0)
                                                        || (lMap[jx][jy] > 0 && lMap[x][y] > 0)) {
                                                if (sMap[jx][jy] == 0 && eMap[jx][jy] == 2
                                                                && R(100) > (28 + (extraLearned) * 5
                                                                                + DistTo(jx, jy, x, y) * 15
                                                                                + stormMap[jx][jy] * 20 - uMap[jx][jy]
                                                                                * 10)) {
                                                        extraLearned++;
                                                        sMap[jx][jy] = 1;
                                                        Map9[jx][jy] = 8;
                                                }
                                                if (uMap[jx][jy] > 0 && eMap[jx][jy] == 2) {

                                                        for (int ii = 0; ii < 250; ii++) {
                                                                if (uX[ii] == jx && uY[ii] == jy) {
                                                                        if (UT[ii] > -1) {
                                                                                // The four listed enemy infantry types are also
                                                                                // identified three times in four regardless of the
                                                                                // distance roll.
                                                                                if (R(100) > ((uExtraLearned) * 5 + 28
                                                                                                + DistTo(jx, jy, x, y) * 15
                                                                                                + stormMap[jx][jy] * 20 - uMap[jx][jy]
                                                                                                * 10)
                                                                                                || (UT[ii] == UID_ENEMY_INF1
                                                                                                                && R(4) > 0)
                                                                                                || (UT[ii] == UID_ENEMY_INF2
                                                                                                                && R(4) > 0)
                                                                                                || (UT[ii] == UID_ENEMY_PARATROOPERS
                                                                                                                && R(4) > 0)
                                                                                                || (UT[ii] == UID_ENEMY_BENGALI
                                                                                                                && R(4) > 0)) {
                                                                                        uExtraLearned++;
                                                                                        uKnown[ii] = 1;
                                                                                        }
                                                                                }
                                                                        }
                                                                }

                                                        }

                                        }
                                }

                        }
                }

                private void ShowUnitTypeInfo(final int i) {
                        if (i <= -1) {
                                return;
                        }
                        POP(SHO(uName[i]) + GetBasicValues(i)
                                        + getLevelNote(i) + GetAssignedResList(i)
                                        + getLevelSpecial(i)
                                        + "\n"
                                        + getPossibleMostBattles(i)
                                        + GetUTIFatigueWarning(i) + GetUTIHP(i)
                                        + GetUTITrans(i)
                                        + GetMPNotifications(i) + GetUTIRestEnc(i)
                                        + GetUTIBatSpecial(i) + GetUTIPermanentlyDone(i)
                                        + GetUnderlyingUTI(uX[i], uY[i])
                                        + GetUTI_UT_Info(i));
                }

                private String GetUTIRestEnc(final int i) {
                        if (uRestEnc[i] > 0) {
                                return "\n\nResting: Green border on unit indicates it is either resting or preparing to rest and repair (gain back HPs).";
                        } else if (uRestEnc[i] < 0) {
                                return "\n\nEncircled: Red border on unit indicates it was out of supply between turns (=there was no route between a supply source like a supply city and this unit between turns).";
                        }
                        return "";
                }

                private String GetUTIPermanentlyDone(final int i) {
                        // uKnown values above 96 are used as the permanently-done marker, not as
                        // knowledge level.
                        if (uKnown[i] > 96) {
                                return "\n\nGrey border: Unit is marked permanently DONE, and it will not be included in the NEXT UNIT selection process during this or any future turns. Simply moving this unit or choosing 'undone' when the unit has MPs will revoke the permanently marked done status.";
                        }
                        return "";
                }

                private String GetUTIBatSpecial(final int i) {
                        if (UT[i] == UID_AMERICAN_B17) {
                                return "\n\nFlew " + uBat[i] + " bombardment sorties.";
                        }
                        return "";
                }

                private String GetUTITrans(final int i0) {
                        if (roadMap[uX[i0]][uY[i0]]) {
                                return "\n\n## Unit located in a hexagon which has a road .";
                        }
                        return "";
                }

                private String GetMPNotifications(final int i) {
                        // MP warning fires once MPs drop below the negative of the negMP setting,
                        // e.g. negMP 3 warns at -4.
                        if (uMP[i] < -Settings.negMP) {
                                return "\n\nRed MP marker: Low move point warning. The number of move points (MPs) is lower than what is set as the limit for the warning in settings.";
                        }
                        return "";
                }

                private String GetUTIFatigueWarning(final int i) {
                        if (UT_MP[UT[i]] >= 1
                                        && UT_HP[UT[i]] >= 1) {
                                if (uFat[i] >= Settings.fatLimit) {
                                        return "\n\nFatigue warning [FA][XX]: If fatigue reaches 100% unit will automatically carry out Relieve action (MP cost: "
                                                        + UT_MP[UT[zUID]]
                                                        + ") between turns to halve fatigue. FA = high fatigue, XX = fatigue has reached 100 percent.";
                                } else {
                                        return "";
                                }
                        } else {
                                return "";
                        }
                }



        }
}
