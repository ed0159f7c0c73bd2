package com.galvozo.dday;

import android.app.Activity;

public class Game extends Activity {
    private String hlSCA;
    private String hlREI;
    private String hlREST;
    private String aNote;
    private String msgBAT;
    private int distNow5;
    private int distLow5;
    private int TUC;
    private int lowSelPR;
    private int zUID;
    private int fUID5;
    private int fMapX;
    private int fMapY;
    private byte[] CityX;
    private byte[] CityY;
    private byte[] CityPID;
    private byte[] CitySupply;
    private String[] UT_NAME;
    private byte[] UT_HP;
    private byte[] UT_PID;
    private byte[] UT_STR;
    private byte[] UT_MP;
    private int[] UT_KilledC;
    private int[] UT_eReact;
    private int[] REI_Val1;
    private byte[] REI_NewX;
    private byte[] REI_NewY;
    private String[] REI_NAME;
    private byte[] uTuBC;
    private String[] uName;
    private String[] uNote;
    private int[] uBat;
    private int[] uRestEnc;
    private short[] uWithUnit;
    private byte[] uX;
    private byte[] uY;
    private int[] uMP;
    private byte[] uHP;
    private byte[] UT;
    private byte[] uFat;
    private byte[] uKnown;
    private byte[][] SuRuMap;
    private int[][] lMap;
    private byte[][] fromMap;
    private short[][] kMap;
    private byte[][] uMap;
    private int[][] eMap;
    private byte[][] sMap;

    private int FindUnitL(int x, int y, int PID, int dist, int unitToIgnore, int searchUType)
    {
        distNow5 = 999;
        distLow5 = 999;
        fUID5 = -1;
        lowSelPR = 999;
        // Out-of-board coordinates return -1 without scanning, leaving the search state reset.
        if (x > -1 && y > -1 && x < 27 && y < 22)
        {
            for (int f = 0; f < 250; f++)
            {
                // Only live, placed units whose type has eReact below 3 count; PID below 0 accepts
                // any side and searchUType below 0 accepts any type.
                if (uHP[f] > -1 && UT[f] > -1 && uX[f] > -1 && UT_eReact[UT[f]] < 3 && (searchUType < 0 || UT[f] == searchUType) && f != unitToIgnore && (UT_PID[UT[f]] == PID || PID < 0))
                {
                    distNow5 = DistTo(x, y, uX[f], uY[f]);
                    // Ties keep the lowest index, because only a strictly shorter distance
                    // replaces the current best.
                    if (distNow5 <= dist && distNow5 < distLow5)
                    {
                        fUID5 = f;
                        distLow5 = distNow5;
                    }
                }
            }
        }
        return fUID5;
    }

    private void AiGoForEnemyCity(int unitUID, int recCount, boolean bZcheck)
    {
        // Recursion depth cap shared with moveTowards: recCount is passed on incremented, so at
        // most 20 levels run.
        if (recCount > 19)
        {
            return;
        }
        // Falls back to the nearest city of side 1 when no attack target is chosen.
        int cityID = FindCityForAiAttack(unitUID);
        if (cityID < 0)
        {
            cityID = FindCity(uX[unitUID], uY[unitUID], 1);
        }
        if (cityID > -1)
        {
            moveTowards(unitUID, (int)CityX[cityID], (int)CityY[cityID], recCount + 1, bZcheck);
        }
        else
        {
            // Retries with bZcheck forced true; the depth cap guarantees this ends.
            AiGoForEnemyCity(unitUID, recCount + 1, true);
        }
    }

    private int HasSupplyRoute(int x, int y, int pid)
    {
        if (AreThereSupplySourcesFor(pid) == false)
        {
            return -1;
        }
        // A unit standing on its own supply city is supplied directly, without any search.
        if (lMap[x][y] > 999 && CitySupply[lMap[x][y] - 1000] == pid)
        {
            if (EMAPTOWE(x, y, pid) <= 92 || TUC <= 3)
            {
                return lMap[x][y] - 1000;
            }
        }
        //Wipe map
        for (int elemY = 0; elemY < 22; elemY++)
        {
            for (int elemX = 0; elemX < 27; elemX++)
            {
                SuRuMap[elemX][elemY] = -1;
                if (eMap[elemX][elemY] == pid && lMap[elemX][elemY] > 0)
                {
                    SuRuMap[elemX][elemY] = 0;
                }
            }
        }
        //Apply scan
        SuRuMap[x][y] = 2;
        for (int f = 1; f < 44; f++)
        {
            if (CityX[f] > -1 && CityPID[f] == pid && CitySupply[f] == pid)
            {
                if (EMAPTOWE(CityX[f], CityY[f], pid) <= 92 || TUC <= 3)
                {
                    // 126 marks a city that can serve as a supply source, provided it is not too
                    // threatened (EMAPTOWE above 92) and past the first turns (TUC above 3).
                    SuRuMap[CityX[f]][CityY[f]] = 126;
                }
            }
        }
        // Breadth-first flood over the board: rings marked i are settled to i-1 and their unmarked
        // neighbours get i+1, so the first own supply city (126) touched is the nearest by steps.
        // Only tiles pre-marked 0 (owned by pid, land) can be entered.
        for (int i = 2; i < 39; i++)
        {
            for (int j = y - i; j < y + i + 1; j++)
            {
                for (int k = x - i; k < x + i + 1; k++)
                {
                    if (j > -1 && k > -1 && j < 22 && k < 27 && SuRuMap[k][j] == i)
                    {
                        SuRuMap[k][j] = (byte)(i - 1);
                        for (int hiRes1 = j - 1; hiRes1 < j + 2; hiRes1++)
                        {
                            for (int hiRes2 = k - 1; hiRes2 < k + 2; hiRes2++)
                            {
                                if (hiRes1 > -1 && hiRes2 > -1 && hiRes1 < 22 && hiRes2 < 27 && DistTo(hiRes2, hiRes1, k, j) == 1)
                                {
                                    if (SuRuMap[hiRes2][hiRes1] == 126)
                                    {
                                        // Returns the city index, since city tiles store 1000 +
                                        // index in lMap.
                                        return lMap[hiRes2][hiRes1] - 1000;
                                    }
                                    else if (SuRuMap[hiRes2][hiRes1] == 0)
                                    {
                                        SuRuMap[hiRes2][hiRes1] = (byte)(i + 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    private int U(int x, int y, int utype, String uname)
    {
        int dresult = -1;
        if (utype > -1)
        {
            // The value -123 for Settings.airforce disables creation of type 16.
            if (utype == 16 && Settings.airforce == -123) //NO AIRFORCE
            {
                return dresult;
            }
            // After turn 1, side 2 gets no new units once it has no supply sources.
            if (TUC > 1 && UT_PID[utype] == 2 && AreThereSupplySourcesFor(2) == false)
            {
                return dresult;
            }
            dresult = GetFreeUID();
            int cx = x;
            int cy = y;
            // Only board units (eReact below 3) are clamped onto the 27 by 22 grid; others may
            // keep off-board coordinates.
            if (UT_eReact[utype] < 3)
            {
                cx = FB(x, 26);
                cy = FB(y, 21);
            }
            if (dresult > -1)
            {
                uX[dresult] = (byte)cx;
                uY[dresult] = (byte)cy;
                if (uX[dresult] >= 27)
                {
                    uX[dresult] = 26;
                }
                if (uY[dresult] >= 22)
                {
                    uY[dresult] = 21;
                }
                // uMap counts units per tile and must stay in step with uX and uY; KillUnit
                // decrements it the same way.
                if (UT_eReact[utype] < 3 || (cx > -1 && cy > -1 && cx < 27 && cy < 22))
                {
                    uMap[cx][cy]++;
                }
                uName[dresult] = uname;
                // Names shorter than 3 characters are replaced with a generated or type name.
                if (uname.length() < 3)
                {
                    if (UT_eReact[utype] < 3)
                    {
                        uName[dresult] = getUTName(utype);
                    }
                    else
                    {
                        uName[dresult] = UT_NAME[utype];
                    }
                }
                UT[dresult] = (byte)utype;
                uHP[dresult] = UT_HP[UT[dresult]];
                uMP[dresult] = UT_MP[UT[dresult]];
                if (UT_PID[UT[dresult]] == 1)
                {
                    uKnown[dresult] = 1;
                }
                if (UT_PID[UT[dresult]] == 2)
                {
                    uKnown[dresult] = 0;
                }
                // During turn 0 or 1 every new unit is visible regardless of side.
                if (TUC < 2)
                {
                    uKnown[dresult] = 1;
                }
                uNote[dresult] = "-";
            }
        }
        if (dresult > -1)
        {
            uTuBC[dresult] = 0;
        }
        // Types 6, 8, 9 and 10 spawn a companion of types 45, 46, 48 or 49 with a random x offset;
        // KillUnit then clears the items attached to those companions.
        if (Settings.fakeUnits > 0)
        {
            switch (utype)
            {
                case 8:
                    U(x + R22(), y, 46, uname);
                    break;
                case 9:
                    U(x + R22(), y, 48, uname);
                    break;
                case 10:
                    U(x + R22(), y, 49, uname);
                    break;
                case 6:
                    U(x + R22(), y, 45, uname);
                    break;
            }
        }
        // The supply map and unit map are refreshed only after turn 1, so setup placement stays
        // cheap.
        if (TUC > 1 && dresult > -1 && uX[dresult] > -1)
        {
            SpreadSMap(uX[dresult], uY[dresult]);
            RegenerateUnitMap();
        }
        return dresult;
    }

    private void GoForOwnCity(int unitUID, int recCount, boolean bZcheck)
    {
        if (recCount > 19)
        {
            return;
        }
        // The city index is narrowed to a byte, so it relies on city indices staying below 128.
        byte cityID = (byte)FindCity(uX[unitUID], uY[unitUID], UT_PID[UT[unitUID]]);
        if (cityID > -1)
        {
            moveTowards(unitUID, (int)CityX[cityID], (int)CityY[cityID], recCount + 1, bZcheck);
        }
    }

    private void AiGoForEnemyUnit(int unitUID, int tarU, int recL, boolean ziggy)
    {
        if (unitUID < 0 || recL > 19)
        {
            return;
        }
        if (tarU > -1)
        {
            moveTowards(unitUID, (int)uX[tarU], (int)uY[tarU], recL + 1, ziggy);
        }
        else
        {
            // Only type 10 hunts the nearby unit types found here; every other type goes for the
            // nearest unit of side 1.
            int FoundSU = FindUnitType((int)uX[unitUID], (int)uY[unitUID], 1 + R(2), -1, 7, 26, 42);
            if (UT[unitUID] == 10 && FoundSU > -1)
            {
                AiGoForEnemyUnit(unitUID, FoundSU, recL + 1, ziggy);
            }
            else
            {
                // Coordinates are clamped to the board before searching, because FindUnitL returns
                // -1 for anything off it.
                FoundSU = FindUnit(FB((int)uX[unitUID], 0, 26), FB((int)uY[unitUID], 0, 21), 1, 27);
                if (FoundSU > -1)
                {
                    AiGoForEnemyUnit(unitUID, FoundSU, recL + 1, ziggy);
                }
            }
        }
    }

    private void processUnitsItemsOnDeath(int ElimUID)
    {
        if (ElimUID > -1 && UT[ElimUID] > -1)
        {
            for (int f = 0; f < 250; f++)
            {
                // Clears every unit attached to the dying one through uWithUnit, without touching
                // uMap or uHP.
                if (uWithUnit[f] == ElimUID && UT[f] > -1)
                {
                    UT[f] = -1;
                    uX[f] = -1;
                    uY[f] = -1;
                    uWithUnit[f] = -999;
                    uNote[f] = "-";
                    uName[f] = "-";
                    uBat[f] = 0;
                    uKnown[f] = 0;
                    uRestEnc[f] = 0;
                    uFat[f] = 0;
                }
            }
        }
    }

    /**
     * kMap marks danger by turning a tile's value negative and adding value to its magnitude: 5
     * marked with 1000 becomes -1005, and marking -1005 again gives -2005. City tiles (lMap 1000
     * and above) are never marked; the second tile or a non-city neighbour takes the mark instead.
     */
    private void MarkKMAP(int x, int y, int value, int x2, int y2)
    {
        byte ScanNeighborsToo = 0;
        byte markSecondToo = 0;
        if (x > -1 && y > -1)
        {
            if (lMap[x][y] < 1000)
            {
                if (kMap[x][y] >= 0)
                {
                    kMap[x][y] = (short)(-(kMap[x][y] + value));
                }
                else
                {
                    kMap[x][y] = (short)(kMap[x][y] - value);
                }
            }
            else
            {
                if (x2 > -1 && y2 > -1)
                {
                    markSecondToo = 1;
                }
                else
                {
                    ScanNeighborsToo = 1;
                }
            }
        }
        else
        {
            markSecondToo = 1;
        }
        if (markSecondToo > 0)
        {
            if (x2 > -1 && y2 > -1 && lMap[x2][y2] < 1000)
            {
                if (kMap[x2][y2] >= 0)
                {
                    kMap[x2][y2] = (short)(-(kMap[x2][y2] + value));
                }
                else
                {
                    kMap[x2][y2] = (short)(kMap[x2][y2] - value);
                }
            }
            else
            {
                ScanNeighborsToo = 1;
            }
        }
        if (ScanNeighborsToo > 0 && x > -1 && y > -1)
        {
            //Attempt to try marking a neighbor
            int MTX = -1;
            int MTY = -1;
            for (int hiRes1 = y - 1; hiRes1 < y + 1 + 1; hiRes1++)
            {
                for (int hiRes2 = x - 1; hiRes2 < x + 1 + 1; hiRes2++)
                {
                    if (hiRes2 > -1 && hiRes1 > -1 && hiRes2 < 27 && hiRes1 < 22 && DistTo(hiRes2, hiRes1, x, y) == 1)
                    {
                        if (lMap[hiRes2][hiRes1] < 1000)
                        {
                            // The last qualifying neighbour in scan order wins.
                            MTX = hiRes2;
                            MTY = hiRes1;
                        }
                    }
                }
            }
            if (MTX > -1 && MTY > -1)
            {
                if (lMap[MTX][MTY] < 1000)
                {
                    if (kMap[MTX][MTY] >= 0)
                    {
                        kMap[MTX][MTY] = (short)(-(kMap[MTX][MTY] + value));
                    }
                    else
                    {
                        kMap[MTX][MTY] = (short)(kMap[MTX][MTY] - value);
                    }
                }
            }
        }
    }

    private void KillUnit(int unitToEliminate, int reason)
    {
        // Only units with strength above 0 that are on the board leave a danger mark, and only
        // when they die for a reason.
        if (UT_STR[UT[unitToEliminate]] > 0)
        {
            if (uX[unitToEliminate] > -1)
            {
                if (reason > 0)
                {
                    //Mark location as dangerous
                    MarkKMAP(uX[unitToEliminate], uY[unitToEliminate], 1000, -1, -1);
                }
            }
        }
        // Companion types always drop their attached units, even when reason is 0.
        if (UT[unitToEliminate] == 45 || UT[unitToEliminate] == 46 || UT[unitToEliminate] == 48 || UT[unitToEliminate] == 49)
        {
            processUnitsItemsOnDeath(unitToEliminate);
        }
        //REASON: 1: Combat, 2: Out of supply, 3: Surrounded, 4: Disbanded, 5: Merged, 7: Surrounded under attack
        if (reason > 0)
        {
            processUnitsItemsOnDeath(unitToEliminate);
            if (uX[unitToEliminate] > -1)
            {
                UT_KilledC[UT[unitToEliminate]]++;
            }
            if (reason == 1)
            {
                aNote = uName[unitToEliminate] + " ";
                // An mp of -9 or lower marks a unit that is exhausted, and the note reads as a
                // surrender instead.
                if (uMP[unitToEliminate] > -9)
                {
                    aNote += GetDestroyed() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                }
                else
                {
                    aNote = "# Exhausted " + uName[unitToEliminate] + " surrenders after combat " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                }
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 2)
            {
                // uRestEnc holds encirclement as a negative count, so it is negated for display.
                aNote = uName[unitToEliminate] + ", out of supply (encircled turn " + (-uRestEnc[unitToEliminate]) + "), " + GetScatter() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 3)
            {
                aNote = uName[unitToEliminate] + ", completely surrounded, " + GetScatter() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 4)
            {
                aNote = uName[unitToEliminate] + " has been disbanded " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 5 && TUC < 13)
            {
                aNote = uName[unitToEliminate] + " removed from play " + ION(uX[unitToEliminate], uY[unitToEliminate]) + " (merged with another unit of the same unit type)";
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 5 && TUC > 12)
            {
                aNote = uName[unitToEliminate] + " removed from play " + ION(uX[unitToEliminate], uY[unitToEliminate]) + " (merged)";
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 7)
            {
                aNote = uName[unitToEliminate] + ", completely surrounded and under enemy attack, " + GetScatter() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            // New notes go to the top of hlSCA but to the end of msgBAT.
            hlSCA = "# " + aNote + ".\n" + hlSCA;
            msgBAT += "\n\n" + aNote + ".";
        }
        if (zUID == unitToEliminate)
        {
            zUID = -1;
        }
        // Decrement uMap before ResetData wipes the coordinates it needs.
        if (uX[unitToEliminate] > -1 && uY[unitToEliminate] > -1 && uX[unitToEliminate] < 27 && uY[unitToEliminate] < 22)
        {
            uMap[uX[unitToEliminate]][uY[unitToEliminate]]--;
        }
        ResetData(unitToEliminate);
        RegenerateUnitMap();
    }

    private void ResetData(int whichU)
    {
        uTuBC[whichU] = 0;
        uX[whichU] = -1;
        uY[whichU] = -1;
        uHP[whichU] = -1;
        uRestEnc[whichU] = 0;
        uMP[whichU] = 0;
        UT[whichU] = -1;
        uName[whichU] = "-";
        uNote[whichU] = "-";
        uFat[whichU] = 0;
        uBat[whichU] = 0;
        uKnown[whichU] = 0;
        uWithUnit[whichU] = -999;
    }

    private String GetDieBat(int unitIDUNS)
    {
        if (uBat[unitIDUNS] > 0 && UT_STR[UT[unitIDUNS]] > 0 && UT_HP[UT[unitIDUNS]] > 0)
        {
            return " (battles:" + uBat[unitIDUNS] + ")";
        }
        return "";
    }

    private void InitEMAP()
    {
        // Territory spreads one ring per pass up to distance 9; a tile keeps the first side to
        // reach it, and cities claim ahead of units within the same ring.
        int f, cx, cy, g, dmx, dmy, city2ID, z, CC;
        byte contrPID;
        //Init
        for (f = 0; f < 27; f++)
        {
            for (g = 0; g < 22; g++)
            {
                kMap[f][g] = 0;
                eMap[f][g] = -1;
                if (lMap[f][g] > 999)
                {
                    // City tiles always belong to the city's owner before the spread starts.
                    eMap[f][g] = CityPID[lMap[f][g] - 1000];
                }
            }
        }
        for (CC = 0; CC < 10; CC++)
        {
            for (city2ID = 1; city2ID < 44; city2ID++)
            {
                if (CityX[city2ID] > -1)
                {
                    cx = CityX[city2ID];
                    cy = CityY[city2ID];
                    contrPID = CityPID[city2ID];
                    for (dmy = cy - CC; dmy < cy + CC + 1; dmy++)
                    {
                        for (dmx = cx - CC; dmx < cx + CC + 1; dmx++)
                        {
                            if (dmx > -1 && dmy > -1 && dmx < 27 && dmy < 22 && eMap[dmx][dmy] == -1 && lMap[dmx][dmy] > 0 && DistTo(dmx, dmy, cx, cy) == CC)
                            {
                                eMap[dmx][dmy] = contrPID;
                            }
                        }
                    }
                }
            }
            for (z = 0; z < 250; z++)
            {
                if (uX[z] > -1 && uY[z] > -1 && uX[z] < 27 && uY[z] < 22 && UT[z] > -1 && UT_eReact[UT[z]] < 3)
                {
                    cx = uX[z];
                    cy = uY[z];
                    contrPID = UT_PID[UT[z]];
                    for (dmy = cy - CC; dmy < cy + CC + 1; dmy++)
                    {
                        for (dmx = cx - CC; dmx < cx + CC + 1; dmx++)
                        {
                            if (dmx > -1 && dmy > -1 && dmx < 27 && dmy < 22 && eMap[dmx][dmy] == -1 && lMap[dmx][dmy] > 0 && DistTo(dmx, dmy, cx, cy) == CC)
                            {
                                eMap[dmx][dmy] = contrPID;
                            }
                        }
                    }
                }
            }
        }
        //Reset fromMap and mark hexes controlled by side 1 in sMap
        for (f = 0; f < 27; f++)
        {
            for (g = 0; g < 22; g++)
            {
                fromMap[f][g] = 0;
                // sMap only gains side 1 tiles here and never loses them.
                if (eMap[f][g] == 1)
                {
                    sMap[f][g] = 1;
                }
            }
        }
    }

    private void ReiNewUnit(int REIIID)
    {
        byte REQPID = UT_PID[REI_Val1[REIIID]];
        byte RX = -1;
        byte RY = -1;
        if (REI_NewX[REIIID] > -1 && REI_NewY[REIIID] > -1)
        {
            RX = REI_NewX[REIIID];
            RY = REI_NewY[REIIID];
        }
        byte IDNCX = -1, IDNCY = -1;
        //Own city near a random point as fallback location
        int cityID = FindCity(R(27), R(22), REQPID);
        if (cityID > -1)
        {
            IDNCX = CityX[cityID];
            IDNCY = CityY[cityID];
        }
        //TRY PROVIDED LOCATION
        boolean tryOtherMeth = false;
        if (RX > -1 && RY > -1)
        {
            // Side 1 only needs the given tile to be its own territory, while side 2 also needs it
            // to be away from side 1 tiles, lightly threatened and supplied.
            if (REQPID == 1)
            {
                if (eMap[RX][RY] == REQPID)
                {
                    ReiNewUnitPhase2(REIIID, RX, RY);
                }
                else
                {
                    tryOtherMeth = true;
                }
            }
            else if (sMap[RX][RY] == 0 && eMap[RX][RY] == REQPID && EMAPTO(RX, RY, REQPID, 3) < 30 && HasSupplyRoute(RX, RY, REQPID) > -1)
            {
                ReiNewUnitPhase2(REIIID, RX, RY);
            }
            else
            {
                tryOtherMeth = true;
            }
        }
        else
        {
            tryOtherMeth = true;
        }
        // Only side 2 retries at the fallback city; side 1 gets no unit when its tile fails.
        if (REQPID == 2 && tryOtherMeth == true && IDNCX > -1 && IDNCY > -1)
        {
            if (sMap[IDNCX][IDNCY] == 0 && eMap[IDNCX][IDNCY] == REQPID && EMAPTO(IDNCX, IDNCY, REQPID, 3) < 30 && HasSupplyRoute(IDNCX, IDNCY, 2) > -1)
            {
                ReiNewUnitPhase2(REIIID, IDNCX, IDNCY);
            }
        }
    }

    private void ReiNewUnitPhase2(int REIIID, int x, int y)
    {
        byte REQPID = UT_PID[REI_Val1[REIIID]];
        int fuid = U(x, y, REI_Val1[REIIID], REI_NAME[REIIID]);
        // Side 1 arrivals are announced and focused; side 2 ones are placed silently.
        if (fuid > -1 && REQPID == 1)
        {
            hlREI = "# " + uName[fuid] + " (" + ION(x, y).replace("in ", "") + ").\n" + hlREI;
            uNote[fuid] = "New unit";
            ProcessRearAreaMovement(fuid);
            fMapX = x;
            fMapY = y;
            // Marks the arrival tile as side 1 at once, so the rest of the turn sees it without a
            // full InitEMAP.
            sMap[uX[fuid]][uY[fuid]] = 1;
            eMap[uX[fuid]][uY[fuid]] = 1;
        }
    }

    private void PreturnResting(int unitUID5)
    {
        if (unitUID5 < 0)
        {
            return;
        }
        if (TUC < 2)
        {
            return;
        }
        if (UT[unitUID5] < 0 || uX[unitUID5] < 0)
        {
            return;
        }
        if (UT_STR[UT[unitUID5]] < 1 || UT_HP[UT[unitUID5]] < 1 || UT_MP[UT[unitUID5]] < 1)
        {
            return;
        }
        // Resting needs a damaged board unit on a city tile, with no enemy presence nearby (EMAPTO
        // below 1).
        if (lMap[uX[unitUID5]][uY[unitUID5]] > 999 && uHP[unitUID5] < UT_HP[UT[unitUID5]] && UT_eReact[UT[unitUID5]] < 3)
        {
            //Prepare rest
            if (EMAPTO(uX[unitUID5], uY[unitUID5], UT_PID[UT[unitUID5]], 1) < 1)
            {
                // Healing only happens if the unit still has full movement, that is, it did not
                // move this turn.
                if (uMP[unitUID5] >= UT_MP[UT[unitUID5]])
                {
                    uHP[unitUID5] = (byte)FB(uHP[unitUID5] + 1, -1, UT_HP[UT[unitUID5]]);
                    // Clears any encirclement count before counting rest turns.
                    if (uRestEnc[unitUID5] < 0)
                    {
                        uRestEnc[unitUID5] = 0;
                    }
                    uRestEnc[unitUID5]++;
                    //Reduce fatigue in resting unit
                    //Number is divided by hitpoints + something, more hitpoints: less decrease this turn.
                    if (uFat[unitUID5] > 0)
                    {
                        // With max HP 4 and R(2) returning 1, fatigue 10 drops by 10/5 = 2;
                        // integer division leaves small values unchanged.
                        uFat[unitUID5] -= uFat[unitUID5] / (UT_HP[UT[unitUID5]] + R(2));
                    }
                    if (UT_PID[UT[unitUID5]] == 1)
                    {
                        uNote[unitUID5] = "Rest HP:" + uHP[unitUID5] + "/" + UT_HP[UT[unitUID5]];
                        hlREST = "# " + uName[unitUID5] + ": Resting " + ION(uX[unitUID5], uY[unitUID5]) + " (HP:" + uHP[unitUID5] + "/" + UT_HP[UT[unitUID5]] + ").\n" + hlREST;
                    }
                    if (uHP[unitUID5] >= UT_HP[UT[unitUID5]])
                    {
                        //Wipe fatigue in fully rested unit
                        uFat[unitUID5] = 0;
                        if (UT_PID[UT[unitUID5]] == 1)
                        {
                            uNote[unitUID5] = "Rest done";
                            hlREST = "# " + uName[unitUID5] + ": Rest done " + ION(uX[unitUID5], uY[unitUID5]) + " (HP:" + uHP[unitUID5] + "/" + UT_HP[UT[unitUID5]] + ").\n" + hlREST;
                            fMapX = uX[unitUID5];
                            fMapY = uY[unitUID5];
                        }
                    }
                }
                else
                {
                    if (UT_PID[UT[unitUID5]] == 1)
                    {
                        if (uHP[unitUID5] < UT_HP[UT[unitUID5]] - 1)
                        {
                            uNote[unitUID5] = "Rest prepared";
                            hlREST = "# " + uName[unitUID5] + ": Rest prepared " + ION(uX[unitUID5], uY[unitUID5]) + " (HP:" + uHP[unitUID5] + "/" + UT_HP[UT[unitUID5]] + ").\n" + hlREST;
                        }
                    }
                }
            }
            else
            {
                if (UT_PID[UT[unitUID5]] == 1)
                {
                    if (uHP[unitUID5] < UT_HP[UT[unitUID5]] - 1)
                    {
                        if (EMAPTO2(uX[unitUID5], uY[unitUID5], 1, 1) < 20)
                        {
                            uNote[unitUID5] = "Rest disturbed";
                            hlREST = "# " + uName[unitUID5] + ": Cannot rest, enemy too close " + ION(uX[unitUID5], uY[unitUID5]) + ".\n" + hlREST;
                        }
                    }
                }
            }
        }
    }

}
