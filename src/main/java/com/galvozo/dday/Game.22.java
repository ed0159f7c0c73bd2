package com.galvozo.dday;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public class Game extends Activity {

    class Panel extends View implements View.OnTouchListener, View.OnKeyListener {

        private Handler handlerAutoSelect = new Handler();
        private int upXX, upYY;

        private int cCID;

        private void fireAbleClickedOwnEmpire(final int toX, final int toY,
                                              final int uid) {
            // An adjacent target (distance below 2) in own territory is a plain move, not a
            // sortie.
            if (DistTo(toX, toY, uX[zUID], uY[zUID]) < 2) {
                MoveTo(zUID, toX, toY, 0, false);
            } else {
                if (countUnitsAt(toX, toY, 1, 1) > 0) {
                    cCID = selectOutOfSupplyUnit(toX, toY);
                    // Only type 16 can supply. Each supply raises uRestEnc by one toward zero, and
                    // it has a 1-in-2 chance of adding one MP to a unit with none.
                    if (cCID > -1 && UT[uid] == 16) {
                        uRestEnc[cCID]++;
                        uNote[cCID] = "Supplied by airforce";
                        if (uMP[cCID] < 1) {
                            if (R(2) == 0) {
                                uMP[cCID]++;
                            }
                        }
                        // The mover's MPs are replaced, not reduced: zero minus the R(3) result,
                        // so they end at zero or below. Only a negative result gets an
                        // "Overworked" note.
                        uMP[uid] = (byte) (0 - R(3));
                        if (uMP[uid] < 0) {
                            uNote[uid] = "Overworked: MP=" + uMP[uid];
                        }
                    } else {
                        selectUnitAt(toX, toY);
                    }
                } else {
                    aNote = "Cannot move that far at one go without multiple MPs and being in rear area";
                }
            }
        }

        private int selectOutOfSupplyUnit(final int clX, final int clY) {
            int k = -1;
            // The first matching encircled unit is returned immediately, and -1 means none was
            // found.
            for (int j = 9; j > -1; j--) {
                for (int i = 0; i < 250; i++) {
                    if (uX[i] == clX && uY[i] == clY && uRestEnc[i] < 0) {
                        k = i;
                        return k;
                    }
                }
            }
            return k;
        }

        private void firePressedLandMove(final int toX, final int toY) {
            if (zUID > -1) {
                if (uMP[zUID] > 0) {
                    // A unit with no HPs may not enter a hexagon outside its own side's territory.
                    // The message depends on whether the type has combat strength.
                    if (uHP[zUID] < 1 && eMap[toX][toY] != UT_PID[UT[zUID]]) {
                        if (UT_STR[UT[zUID]] < 1) {
                            POP("MOVEMENT\n\nThis type of non-combat unit cannot move into enemy area on its own.\n\n");
                        } else {
                            POP("MOVEMENT\n\nToo few HPs to move into enemy controlled territory.\n\nUnit which has lost HPs can move to a rear area city to rest and repair (=gain back HPs and reset Fatigue).\n\n");
                        }
                    } else {
                        if (countUnitsAt(toX, toY, 0, 1) > 0) {
                            cCID = isUnitAt(toX, toY, false);
                            if (cCID > -1) {
                                if (UT_PID[UT[cCID]] == UT_PID[UT[zUID]]) {
                                    MoveTo(zUID, toX, toY, 0, false);
                                } else {
                                    // A unit with exactly 1 HP may still move within its own
                                    // side's area but cannot attack.
                                    if (uHP[zUID] == 1) {
                                        POP("MOVEMENT\n\nToo few HPs to attack enemy unit.\n\nUnit which has lost HPs can move to a rear area city to rest and repair (=gain back HPs and reset Fatigue).\n\n");
                                    } else {
                                        if (IsRiver(toX, toY, uX[zUID], uY[zUID], true) && UT_PID[UT[zUID]] == 1 && Settings.riverYes > 0) {
                                            // The attacker and defender are kept in fields, so the
                                            // answer to dialog 9 can start the battle later.
                                            gmUID = zUID;
                                            gBattleUID = cCID;
                                            showYesNoDialog("CROSS RIVER?", "Are you sure you want to cross the river?" + canBeDisabledString(), 9);
                                        } else {
                                            BattleUnits(zUID, cCID);
                                        }
                                    }
                                }
                            }
                        } else {
                            MoveTo(zUID, toX, toY, 0, false);
                        }
                    }
                } else {
                    aNote = "MOVEMENT: Out of move points (MPs)";
                }
            }
        }

        private void firePressedLandMoveTooFar(final int toX, final int toY) {
            if (eMap[toX][toY] == UT_PID[UT[zUID]] && uMap[toX][toY] > 0) {
                selectUnitAt(toX, toY);
                aNote = "";
            } else {
                // Taps more than 2 away deselect. Taps at distance 2 explain why the move is
                // refused.
                if (DistTo(uX[zUID], uY[zUID], toX, toY) > 2) {
                    zUID = -1;
                    autoNextIfNeeded();
                    aNote = "";
                } else {
                    aNote = "Cannot move that far at one go without multiple MPs and being in rear area";
                }
            }
        }

        private void autoNextIfNeeded() {
            if (Settings.autoNext > 0) {
                // The delay is added to uptimeMillis because postAtTime uses the uptime clock.
                // Settings.autoNext is the delay in milliseconds, and 0 disables it.
                handlerAutoSelect.postAtTime(handlerTaskAutoSelect, SystemClock.uptimeMillis() + Settings.autoNext);
            }
        }

        private void firePressedLandMoveNoMoves(final int toX, final int toY) {
            if (zUID > -1) {
                if (eMap[toX][toY] == UT_PID[UT[zUID]] && uMap[toX][toY] > 0) {
                    selectUnitAt(toX, toY);
                    aNote = "";
                } else {
                    // With no MPs, any tap farther than 1 deselects. An adjacent tap explains
                    // whether the unit is just spent or can never move.
                    if (DistTo(uX[zUID], uY[zUID], toX, toY) > 1) {
                        zUID = -1;
                        autoNextIfNeeded();
                        aNote = "";
                    } else {
                        if (UT_MP[UT[zUID]] > 0) {
                            aNote = "MOVEMENT: Out of move points (MPs)";
                        } else {
                            POP("MOVEMENT\n\nThis type of unit cannot be moved (immobile unit type without move points).\n\n");
                        }
                    }
                }
            }
        }

        private void firePressedStrike(final int toX, final int toY,
                                       final int uid) {
            if (uMP[uid] < 1) {
                aNote = "MOVEMENT: Out of move points (MPs)";
            } else {
                if (getStrike(uid) > 0) {
                    // A sortie into enemy area requires MPs at or above the type's full value.
                    if (uMP[uid] >= UT_MP[UT[uid]]) {
                        if (eMap[toX][toY] == 2) {
                            // && binds tighter than ||. A strike value above 10 passes whatever
                            // the target holds or whether it has been seen. A value below 10 needs
                            // a unit or minefield there and a seen hexagon. A value of exactly 10
                            // fails both sides and falls to the messages below.
                            if ((countUnitsAt(toX, toY, 0, 1) > 0 || isMineFieldsAt(toX, toY)) && getStrike(uid) < 10 && sMap[toX][toY] == 1 || getStrike(uid) > 10) {
                                if (DistTo(toX, toY, uX[uid], uY[uid]) <= getStrikeDist(uid)) {
                                    if (getStrike(uid) < 10) {
                                        if (sMap[toX][toY] == 1) {
                                            BombardAt(uid, toX, toY);
                                        } else {
                                            POP("AIRFORCE\n\nCannot bombard unknown area!\n\n");
                                        }
                                    }
                                    if (getStrike(uid) >= 10) {
                                        // Recon strikes (value 10 or more) spend all MPs after
                                        // spying.
                                        IntelligenceSpyAt(toX, toY, 1 + R(2) + R(2));
                                        uMP[uid] = 0;
                                    }
                                } else {
                                    POP("AIRFORCE\n\nTarget is out of range.\n\n");
                                }
                            } else {
                                if (sMap[toX][toY] == 0) {
                                    POP("AIRFORCE\n\nCannot bombard unknown area.\n\n");
                                } else {
                                    POP("AIRFORCE\n\nNothing to bombard at the selected location.\n\n");
                                }
                            }
                        } else {
                            fireAbleClickedOwnEmpire(toX, toY, uid);
                        }
                    } else {
                        if (uMP[uid] < 1) {
                            aNote = "MOVEMENT: Out of move points (MPs)";
                        } else {
                            if (eMap[toX][toY] == 1) {
                                fireAbleClickedOwnEmpire(toX, toY, uid);
                            } else {
                                if (uMP[uid] < UT_MP[UT[uid]]) {
                                    POP("AIRFORCE\n\nCannot carry out bombardment sortie without full move points (readiness is indicated by the long bar under MPs at the top of the unit)!\n\n");
                                }
                            }
                        }
                    }
                }
            }
        }

        private int getStrikeDist(final int uid) {
            // Values 1 to 9 are the range itself. From 10 up the range is the value minus 10, e.g.
            // 13 gives range 3. Zero or below gives range 0.
            if (getStrike(uid) > 0 && getStrike(uid) < 10) {
                return getStrike(uid);
            } else {
                if (getStrike(uid) >= 10) {
                    return getStrike(uid) - 10;
                } else {
                    return 0;
                }
            }
        }

        private boolean isMineFieldsAt(final int toX, final int toY) {
            for (int i = 0; i < 250; i++) {
                if ((UT[i] == 18 || UT[i] == 27) && uX[i] == toX && uY[i] == toY) {
                    return true;
                }
            }
            return false;
        }

        private void FirePressed(final int toX, final int toY, final int uid) {
            // Taps outside the 27 by 22 map, or during the PRETURN_IN_PR phase, are ignored,
            // though the deselect check below still runs.
            if (toX > -1 && toY > -1 && toX < 27 && toY < 22 && !PRETURN_IN_PR) {
                if (zUID > -1) {
                    if (toX == uX[zUID] && toY == uY[zUID]) {
                        aNote = "";
                        // downTimer is compared in whole seconds of uptime. Only a press held more
                        // than about a second marks the unit done; a short tap on the selected
                        // unit just deselects it.
                        if (SystemClock.uptimeMillis() / 1000 - downTimer > 1) {
                            markUnitDone(zUID);
                        }
                        zUID = -1;
                    } else {
                        if (uMP[uid] > 0) {
                            // Auto-move needs all of these: a tap that did not drag, an empty own
                            // hexagon 2 to 7 away, no nearby enemy at the start, and limited enemy
                            // near the goal. Unit type 16 is excluded.
                            if (doAutoMove && upXX == downX && upYY == downY && eMap[toX][toY] == 1 && uMap[toX][toY] < 1 && DistTo(toX, toY, uX[uid], uY[uid]) > 1 && DistTo(toX, toY, uX[uid], uY[uid]) < 8 && EMAPTO(uX[uid], uY[uid], 1, 2) < 1 && EMAPTO(toX, toY, 1, 2) < 11 && UT[uid] != 16) {
                                // Up to 7 single steps are taken. Each step rechecks MPs and
                                // arrival, so the loop does nothing once the unit runs out or
                                // reaches the target.
                                for (int in = 0; in < 7; in++) {
                                    if (uid > -1 && toX > -1 && uMP[uid] > 0 && (toX != uX[uid] || toY != uY[uid])) {
                                        moveTowards(uid, toX, toY, 1, false);
                                    }
                                }
                            } else {
                                if (lMap[toX][toY] > 0) {
                                    if (getStrike(zUID) > 0) {
                                        firePressedStrike(toX, toY, zUID);
                                    } else {
                                        if (DistTo(toX, toY, uX[zUID], uY[zUID]) == 1) {
                                            firePressedLandMove(toX, toY);
                                        } else {
                                            firePressedLandMoveTooFar(toX, toY);
                                        }
                                    }
                                } else {
                                    if (eMap[toX][toY] == UT_PID[UT[zUID]] && uMap[toX][toY] > 0) {
                                        selectUnitAt(toX, toY);
                                        aNote = "";
                                    } else {
                                        POP("MOVEMENT\n\nThis type of unit cannot move on water on this particular campaign.\n\n");
                                    }
                                }
                            }
                        } else {
                            firePressedLandMoveNoMoves(toX, toY);
                        }
                    }
                } else {
                    if (uMap[toX][toY] > 0 && sMap[toX][toY] == 1) {
                        if (eMap[toX][toY] == 1) {
                            skipAutoUnSelect = true;
                            selectUnitAt(toX, toY);
                        } else {
                            if (sMap[toX][toY] == 1) {
                                for (int i = 0; i < 250; i++) {
                                    if (uX[i] == toX && uY[i] == toY && UT[i] > -1) {
                                        // Units on the hexagon are prepended, so the last one
                                        // found in index order appears first.
                                        if (aNote.length() < 1) {
                                            aNote = getSUCF(i);
                                        } else {
                                            aNote = getSUCF(i) + ", " + aNote;
                                        }
                                    }
                                }
                                // The list pops up only for more than one unit, or for one unit on
                                // an lMap value from 1000 to 1044.
                                if (uMap[toX][toY] > 1 || uMap[toX][toY] > 0 && lMap[toX][toY] >= 1000 && lMap[toX][toY] <= 1044) {
                                    POP("UNIT LIST\n\n" + aNote.replace("(", "\n(").replace("), ", ")\n\n") + "\n\n" + GetUnderlying(toX, toY));
                                }
                            }
                            aNote = aNote + GetUnderlying(toX, toY);
                        }
                    } else {
                        if (lMap[toX][toY] > 999) {
                            aNote = GetUnderlying(toX, toY);
                        } else {
                            if (!SCROLLING) {
                                // These checks run in sequence, and each aNote assignment replaces
                                // the previous one. The last matching terrain or marking wins, so
                                // reordering changes which note shows.
                                if (roadMap[toX][toY]) {
                                    aNote = "Road! Move cost: 1";
                                }
                                if (lMap[toX][toY] == 9) {
                                    aNote = "Forest: -1 move point";
                                }
                                if (fromMap[toX][toY] == -8 && eMap[toX][toY] == 2 && lMap[toX][toY] > 0) {
                                    POP("MAP & MARKINGS\n\nSmall intense flag: Hexagon recently fell under enemy control (either because of enemy unit moving nearby or because of enemy has noteworthy area dominance nearby).\n\n");
                                }
                                if (lMap[toX][toY] == 100) {
                                    aNote = "High ground (battle bonus, moving uphill -1 MP)";
                                }
                                if (lMap[toX][toY] == 200) {
                                    aNote = "Higher ground (battle bonus, moving uphill -1 MP)";
                                }
                                // The thousands part of kMap counts scattered units, and the
                                // remainder is taken as battles. For 2003, the check below yields
                                // 2 scattered units and overwrites the battle note, because it is
                                // assigned later.
                                cCID = removeThousands(Math.abs(kMap[toX][toY]));
                                if (cCID > 0) {
                                    aNote = cCID + " battle" + GetSS(cCID) + " " + getHasHave(cCID) + " taken place here";
                                }
                                if (Math.abs(kMap[toX][toY]) > 999) {
                                    cCID = (Math.abs(kMap[toX][toY]) / 1000);
                                    aNote = cCID + " unit" + GetSS(cCID) + " " + getHasHave(cCID) + " scattered here";
                                }
                                if (stormMap[toX][toY] > 0 && Settings.storms > 0) {
                                    POP("STORM\n\nLikely -1 move point penalty when a unit moves into a hexagon marked as storm. Unit caught in a storm at the start of turn might lose up to all move points of that unit type. Storm also reduces visibility to adjacent hexagons.\n\n");
                                }
                                if (fromMap[toX][toY] == -7) {
                                    POP("MAP & MARKINGS\n\nLOST PATROLS\n\nSmall semi-transparent unknown enemy unit icon in the middle of unseen (darkened) hexagon: Unseen area: Possible overwhelming enemy forces in the nearby area.\n\n");
                                }

                            }
                        }
                    }
                }
            }
            // This auto-deselect is skipped for units whose UT_eReact is 3 or more, and for the
            // tap that just selected a unit via skipAutoUnSelect.
            if (Settings.unSelMP > 0 && zUID > -1 && uMP[zUID] < 1 && UT[zUID] > -1 && UT_eReact[UT[zUID]] < 3 && !skipAutoUnSelect) {
                zUID = -1;
                autoNextIfNeeded();
            }
            // Cleared on every call, so the skip affects only the one tap that set it.
            skipAutoUnSelect = false;
        }

        private void markUnitDone(final int uid) {
            // 96 means marked done for this turn, and values above 96 mean permanently done. The
            // guard keeps a permanent mark from being lowered.
            if (uKnown[uid] <= 96) {
                uKnown[uid] = (byte) 96;
            }
            needSaving = true;
            if (!PRETURN_IN_PR && TUC == 1) {
                aNote = "Unit marked 'DONE' for this ongoing turn";
            }
        }

        private String EndTurnWarnings() {
            String ret = "";
            if (TUC == 1) {
                ret += ("" + "\n\nRemember to set Difficulty Level and turn Game Engine Components on/off in the Settings View Main (accessible via gear icon on lower-right corner of the first screen) the way you want before committing to a new campaign, some options may require starting a new game to have (full) effect!");
            }
            if (HasUnMovedUnits()) {
                ret = ret + "\n\n" + CountUnMovedUnitsNotMarkedDone() + " unmoved unit" + GetSS(CountUnMovedUnitsNotMarkedDone()) + ", "
                        + "with MPs but NOT marked 'DONE' for this turn."
                ;
            }
            if (CountMarkedDoneUnits() > 0) {
                ret = ret + "\n\n" + CountMarkedDoneUnits() + " unit" + GetSS(CountMarkedDoneUnits()) + " with MPs marked 'DONE' for this turn.";
            }
            if (TUC < 3) {
                ret = ret + "\n\n" + "First AI units are moved (animation can be turned ON/OFF from settings)," +
                        " and after that a supply route to own supply city (or in some campaigns to a separate supply source)" +
                        " is calculated for each ground combat unit." +
                        " If no supply source is found, unit will be out-of-supply AKA encircled" +
                        " for the duration of the next turn and marked with red 'EN' marker.";
            }
            // The notice appears only when the gap to Core.LATEST_VERSION exceeds 17.
            if (Core.LATEST_VERSION - GetVersionCode() > 17) {
                ret = ret + "\n\n" + "There is newer version available!";
            }
            ret = ret + "\n" + GetQuote();
            return ret;
        }

        private void showUnitList(final int toX, final int toY, final int uid) {
            String p = "";
            String n2 = "";
            for (int type = 0; type < 60; type++) {
                for (int i = 0; i < 250; i++) {
                    // The uid parameter acts as a minimum-MP threshold here, not a unit index.
                    // Negative toX and toY list every unit regardless of position. Only side-1
                    // mobile units with UT_eReact below 3 are listed, grouped by type from 0 to
                    // 59.
                    if (UT[i] == type && uX[i] > -1 && uMP[i] > uid && (uX[i] == toX && uY[i] == toY || toX < 0 && toY < 0) && UT_PID[UT[i]] == 1 && UT_eReact[UT[i]] < 3 && UT_MP[UT[i]] > 0) {
                        n2 = "";
                        for (int u = 0; u < 250; u++) {
                            if (uWithUnit[u] == i && UT[u] > -1) {
                                if (UT[i] == 16) {
                                    if (UT[i] == 16) {
                                        p = p + uName[i] + "  \n    (MP:" + uMP[i] + "/" + UT_MP[UT[i]] + "  Flew " + uBat[i] + " bombardment sorties)" + GetEncList(i) + "|";
                                    }
                                } else {
                                    // Attached units with UT_eReact from 900 to 999 are listed
                                    // under the unit they travel with.
                                    if (UT_eReact[UT[u]] >= 900 && UT_eReact[UT[u]] <= 999) {
                                        n2 = n2 + "\n    (" + UT_NAME[UT[u]] + ")";
                                    }
                                }
                            }
                        }
                        p = p + uName[i] + "\n    (MP:" + uMP[i] + "/" + UT_MP[UT[i]] + "   HP:" + uHP[i] + "/" + UT_HP[UT[i]] + "   Ba:" + uBat[i] + "   Fa:" + FB(uFat[i], 100) + "%) " + n2 + GetEncList(i) + "|";
                    }
                }
            }
            // Nothing is shown unless something was appended, since any entry is longer than 9
            // characters.
            if (p.length() > 9) {
                showList(p);
            }
        }

        private String GetUnderlyingUTI(final int toX, final int toY) {
            String ap = GetUnderlying(toX, toY);
            // Underlying text of 2 characters or fewer is dropped, together with its blank-line
            // prefix.
            if (ap.length() > 2) {
                return "\n\n" + ap;
            } else {
                return "";
            }
        }

        private String GetEncList(final int uid) {
            // The checks are ordered. The done marks hide encirclement and rest status, and
            // encirclement hides resting.
            if (uKnown[uid] == 96 && uMP[uid] > 0) {
                return "\n    (MARKED DONE, HAS MPs)";
            } else {
                if (uKnown[uid] > 96) {
                    return "\n    (MARKED PERMANENTLY DONE)";
                } else {
                    if (uRestEnc[uid] < 0) {
                        // A negative uRestEnc counts encircled turns, shown as a positive number.
                        // A positive value counts resting turns.
                        return "\n    (ENCIRCLED: Turn " + (-uRestEnc[uid]) + ")";
                    } else {
                        if (uRestEnc[uid] > 0) {
                            return "\n    (RESTING: Turn " + (uRestEnc[uid]) + ")";
                        } else {
                            // Negative MPs are reported only when they go below minus
                            // Settings.negMP.
                            if (uMP[uid] < -Settings.negMP) {
                                return "\n    (NEGATIVE MPs: " + (uMP[uid]) + ")";
                            }
                        }
                    }
                }
            }
            return "";
        }

    }

    private byte uX[], uY[], UT[], uHP[], uKnown[], uFat[];
    private short uWithUnit[];
    private int uRestEnc[], uMP[], uBat[], gmUID, gBattleUID;

    private int[][] lMap;

    private short[][] kMap;

    private byte[][] sMap, uMap, fromMap, stormMap;

    private boolean PRETURN_IN_PR, SCROLLING, skipAutoUnSelect, needSaving, doAutoMove;
    private String aNote;
    private int zUID, downX, downY, TUC;

    private long downTimer;

    private String UT_NAME[], uName[], uNote[];
    private byte UT_STR[], UT_HP[], UT_PID[], UT_MP[];
    private int UT_eReact[];
    private boolean roadMap[][];

    private int[][] eMap;


}
