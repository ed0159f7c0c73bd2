package com.galvozo.dday;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

public class Game extends Activity {

    private int UCoFROM, UCoTO, gR4;
    private RIB uRIB;
    private UpdateSYS uSYS;
    private boolean PRETURN_IN_PR, needSaving, runOnceAfterList, forceInv, gameOverInProcess;
    private String hlCID, hlBAD, hlRES, UN, bRES, aNote, msgBAT, hlESC;
    private int bAttUID, bDefUID, GameOver, TUC, attacksDAT;
    private byte[] CityX, CityY, CityPID;
    private String[] CityName;
    private String[] UT_NAME;
    private byte[] UT_HP, UT_PID, UT_STR, UT_MP;
    private int[] UT_KilledC, UT_SiegedC, UT_eReact;
    private byte[] uTuBC;
    private String[] uName, uNote;
    private int[] uBat, uRestEnc;
    private byte[] uX, uY;
    private int[] uMP;
    private byte[] uHP, UT, uFat, uKnown;
    private int[][] lMap;
    private short[][] kMap;
    private byte[][] uMap, uMap2;
    private int[][] eMap;
    private byte[][] sMap, stormMap; // sMap is the fog of war
    private String GAMENAME;

    private void MoveFatigue(int unum, int toX, int toY, int fromX, int fromY) {
        // Units with zero strength, HP or MP, units with eReact above 2, and moves onto hexes
        // whose lMap is below 1 gain no fatigue at all.
        if (UT_STR[UT[unum]]<1 || UT_HP[UT[unum]]<1 || UT_MP[UT[unum]]<1 || UT_eReact[UT[unum]]>2 || lMap[toX][toY]<1) {return;}
        UCoTO=CountEnemyUnits(toX, toY, UT_PID[UT[unum]], unum);
        UCoFROM=CountEnemyUnits(fromX, fromY, UT_PID[UT[unum]], unum);
        if (UCoTO>0||UCoFROM>0) {
            // Fatigue from enemy contact scales with the square of enemies at the destination
            // times enemies at the origin, so it only applies when both hexes hold enemies.
            // Example: 2 at the target and 1 at the origin with a balance of 100 gives
            // 2*2*1*100/100 = 4.
            uFat[unum]=(byte)FB(uFat[unum] + (UCoTO*UCoTO*UCoFROM * 100) / FB(Balance(toX,toY,1,UT_PID[UT[unum]]),50,180),0,100);
        }
        // The balance divisor is clamped to 50..180 before dividing, so it never divides by zero
        // and a very low balance at most doubles the fatigue. The result is clamped back into
        // 0..100 so it fits the byte.
        uFat[unum]=(byte)FB(uFat[unum] + (((EMAPTO(uX[unum],uY[unum],UT_PID[UT[unum]],1)*2) + EMAPTO(uX[unum],uY[unum],UT_PID[UT[unum]],2))) / FB(Balance(toX,toY,1,UT_PID[UT[unum]]),50,180) ,0,100); // enemy in adjoining area counts twice as much as enemy at distance 2

        // Extra fatigue for entering a hex with eMap value 2
        if (eMap[toX][toY]==2) {
            // This branch is inside the eMap==2 check, so the ==1 test is never true here and the
            // gain is always +2.
            if (eMap[toX][toY]==1){uFat[unum]=(byte)FB(uFat[unum] + 1,0,100);} else {uFat[unum]=(byte)FB(uFat[unum] + 2,0,100);}
        }
    }
    private String WarStatusVersionOrDevNote() {
        // The version notice is checked before anything else, so when it fires no other note is
        // shown that turn.
        if ((Core.LATEST_VERSION-GetVersionCode())>17)
        {return "\n# There is newer version available!";}        // VERSION NAGGER
        // Cases 5 to 23 have no break, so an empty or short message falls through to the next one.
        // The first usable message from that slot onward is shown, and only turns with an odd
        // TUC%24 from 5 up reach them.
        switch (TUC%24) {
            case 3: // if username never set, remind to set one
                if (UN.contains("NoName")){return "\n# Remember to set UserName by touching NoName text on main screen.";}
                break;
            case 5:
                if (Core.DEV_MSG01 != null && Core.DEV_MSG01.length()>3) {return "\n# "+Core.DEV_MSG01;}
            case 7:
                if (Core.DEV_MSG02 != null && Core.DEV_MSG02.length()>3) {return "\n# "+Core.DEV_MSG02;}
            case 9:
                if (Core.DEV_MSG03 != null && Core.DEV_MSG03.length()>3) {return "\n# "+Core.DEV_MSG03;}
            case 11:
                if (Core.DEV_MSG04 != null && Core.DEV_MSG04.length()>3) {return "\n# "+Core.DEV_MSG04;}
            case 13:
                if (Core.DEV_MSG05 != null && Core.DEV_MSG05.length()>3) {return "\n# "+Core.DEV_MSG05;}
            case 15:
                if (Core.DEV_MSG06 != null && Core.DEV_MSG06.length()>3) {return "\n# "+Core.DEV_MSG06;}
            case 17:
                if (Core.DEV_MSG07 != null && Core.DEV_MSG07.length()>3) {return "\n# "+Core.DEV_MSG07;}
            case 19:
                if (Core.DEV_MSG08 != null && Core.DEV_MSG08.length()>3) {return "\n# "+Core.DEV_MSG08;}
            case 21:
                if (Core.DEV_MSG09 != null && Core.DEV_MSG09.length()>3) {return "\n# "+Core.DEV_MSG09;}
            case 23:
                if (Core.DEV_MSG10 != null && Core.DEV_MSG10.length()>3) {return "\n# "+Core.DEV_MSG10;}
        }
        return "";
    }


    private boolean ThereAreAIUnits() {
        for (int u=0; u<250; u++) {if (UT[u]>-1 && uX[u]>-1 && UT_PID[UT[u]]==2 && UT_MP[UT[u]]>0 && UT_STR[UT[u]]>0){return true;}}
        return false;
    }


    private int CountUTAt(int xx, int yy, int utt) { // how many with unittype were on the hex
        int tally=0;
        for (int x=0; x<250; x++) {
            if (uX[x]==xx && uY[x]==yy && UT[x]==utt){tally++;}
        }
        return tally;
    }

    private boolean IsNextSMAP(int xx, int yy) { // true if an adjacent hex has sMap value 1
        for (int y=yy-1; y<yy+1+1; y++) {
            for (int x=xx-1; x<xx+1+1; x++) {
                // The bounds are checked first, so edge hexes never index outside the 27x22 map.
                if (x>-1 && y>-1 && x<27 && y<22 && sMap[x][y]==1 && DistTo(x,y,xx,yy)==1){return true;}
            }
        }
        return false;
    }

    private void TricksMakeUnitsVisible() {
        for (int u=0; u<250; u++) {uKnown[u]=1;}
        for (int y=0; y<22; y++) {
            for (int x=0; x<27; x++) {
                if (sMap[x][y]==0) {sMap[x][y]=1;}
            }
        }
    }

    private int GetDirtyDist(int fromX,int fromY,int toX,int toY) {     // fast distance estimate (larger of the axis differences)
        if (Math.abs(fromX-toX)>Math.abs(fromY-toY)) {return Math.abs(fromX-toX);} else {return Math.abs(fromY-toY);}
    }

    private void RegenerateUnitMap() { //****************************************************REGENERATE UNIT MAP******************************************************************
        for (int x=0; x<27; x++) {
            for (int y=0; y<22; y++) {
                uMap[x][y]=0;
                uMap2[x][y]=0;
            }
        }
        for (int u=0; u<250; u++) {
            // Units with a negative type or off-map coordinates are skipped, so unit slots that
            // hold -1 never index outside the maps.
            if (UT[u]>-1 && uX[u]>-1 && uY[u]>-1 && uX[u]<27 && uY[u]<22) {
                uMap[uX[u]][uY[u]]++;
                if (UT[u]==15) {uMap2[uX[u]][uY[u]]++;}
                // Adding 10 marks a hex holding a unit with no strength or HP but positive MP, so
                // it stays apart from the single counts added for type 15.
                if (UT_STR[UT[u]]<1 && UT_MP[UT[u]]>0 && UT_HP[UT[u]]<1) {uMap2[uX[u]][uY[u]]+=10;}
            }
        }
    }

    private int CountHighFatigueUnits() { // number of healthy player 1 combat units with high fatigue
        int c=0;
        for (int i=0; i<250; i++) {
            // The threshold drifts with the turn between 71 and 80, so the count changes from turn
            // to turn even when fatigue stays the same.
            if (UT[i]>-1 && uX[i]>-1 && uFat[i]>70+(TUC%10)+0 && UT_PID[UT[i]]==1 && UT_STR[UT[i]]>0 && UT_MP[UT[i]]>0 && UT_HP[UT[i]]>0) {c++;}
        }
        return c;
    }

    private void showList(String listText) {
        runOnceAfterList=true;
        if (listText != null && listText.length()>0) {
            Intent intent = new Intent(this, AnyList.class);
            intent.putExtra("iiString", listText);
            startActivity(intent);
        }
    }

    private String GetUnitTally() {
        String tally="\nUNIT TALLY:  [killed units, turns in siege]";
        for (int emp=1; emp<3; emp++) {
            tally=tally+"\n\n"+GetEmpireName(emp).toUpperCase();
            for (int ut=0; ut<60; ut++) {
                if (UT_PID[ut]==emp && UT_eReact[ut]<3 && ut!=16 && ut!=17 && ut!=18 && ut!=27 && ut!=45 && ut!=46 && ut!=48 && ut!=49 && (UT_SiegedC[ut]>0 || UT_KilledC[ut]>0)) {
                    tally=tally+("\n "+getS3(UT_KilledC[ut],2)+", "+getS3(UT_SiegedC[ut],3)+"    "+UT_NAME[ut].replace("Motorized","Mot.")+" "+GetSS(UT_KilledC[ut]+UT_SiegedC[ut])).replace("ss ","s ");
                }
            }
        }
        return tally+"\n\nControlled Area: "+CountControlledArea()+"%\n\n"+CountRavagedArea()+"% of the area ravaged by warfare (=percentage of hexagons which had combat in them).";
    }

    private void showBattleDialog() {
        String battleText="";
        if (Settings.combat==1) {
            if (bAttUID>-1 && UT[bAttUID]>-1) {
                battleText=uName[bAttUID]+"\nHP:"+(int)uHP[bAttUID]+"/"+(int)UT_HP[UT[bAttUID]]+"  Battles:"+getS3(uBat[bAttUID],3)+"  Fatigue:"+getS3(FB(uFat[bAttUID],100),3)+"%  MP:"+uMP[bAttUID];
            }
            String withDefender;
            if (bDefUID>-1) {
                if (UT[bDefUID]>-1) {
                    String defenderStats=battleText+"\nHP:"+(int)uHP[bDefUID]+"/"+(int)UT_HP[UT[bDefUID]]+"  Battles:"+getS3(uBat[bDefUID],3)+"  Fatigue:"+getS3(FB(uFat[bDefUID],100),3)+"%  MP:"+uMP[bDefUID];
                    withDefender=defenderStats+"\n"+uName[bDefUID]+"\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::";
                } else {
                    withDefender=battleText+"\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::";
                }
            } else {
                withDefender=battleText+"\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::";
            }
            String fullText=withDefender+msgBAT;
            POP(SHO(bRES+"\n\n"+fullText).replace("..",".").replace(") .",").").replace(".:",":").replace(":.",":"));
            forceInv=true;
        }
    }

    private void POP(String popText) {
        if (popText != null && popText.length()>0) {
            Intent intent = new Intent(this, Anyview.class);
            intent.putExtra("iiString", popText);
            startActivity(intent);
        }
    }

    private void dialogDiscardGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(GAMENAME);
        builder.setMessage("WARNING!\n\nIf you begin a new game, the current ongoing game will be written over and permanently lost.\n\nAre you sure you want to discontinue the current game?\n\n");
        builder.setCancelable(false);
        builder.setPositiveButton("YES (new game)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                KillFiles();
                needSaving = false;
                GameOver=1;
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.show();
    }

    private int getEncScore() {
        int score=0;
        for (int ut=0; ut<60; ut++) {
            if (UT_PID[ut]==2 && UT_SiegedC[ut]>0) {score+=UT_SiegedC[ut]*UT_STR[ut];}
        }
        // The score is divided by the turn count, so TUC must be at least 1 whenever any siege
        // counter is positive. Example: 12 siege-strength points over 4 turns gives 300.
        return score>0 ? score*100/TUC : score;
    }

    private void saveHOF(int score, int outcome) {
        R(8999);
        R(8999);
    }

    private void supportUnitsEscape(int hexX, int hexY, int attUID, int fromX, int fromY) {
        for (int u=0; u<250; u++) {
            if (uX[u]==hexX && uY[u]==hexY && (UT[u]==17 || UT[u]==16) && UT_PID[UT[u]]!=UT_PID[UT[attUID]]) {
                TryEscape(u, fromX, fromY, 1);
                // Five rolls of R(2) are subtracted from MP, so escaping support units can go into
                // negative MP.
                uMP[u]=uMP[u]-R(2)-R(2)-R(2)-R(2)-R(2);
                // If the unit is still on the hex, it did not escape. It is destroyed only when
                // the enemy pressure value passes 99; otherwise only a message is added.
                if (uX[u]==hexX && uY[u]==hexY) {
                    if (EMAPTO(hexX,hexY,1,1)>99) {
                        KillUnit(u, 7);
                    } else {
                        hlESC="# "+uName[u]+" could not withdraw in spite of enemy pressure! (MP:"+uMP[u]+").\n"+hlESC;
                    }
                } else {
                    hlESC="# "+uName[u]+" "+GetMoveBack()+" under enemy pressure "+ION(uX[u],uY[u])+" (MP:"+uMP[u]+").\n"+hlESC;
                }
            }
        }
    }

    /**
     * The range falls from 9 to 3, so the minefield with the fewest enemy hexes within the widest
     * radius is tried first. The method returns after the first match, so at most one minefield
     * leaves per turn.
     */
    private void preturnMinefields() { // returns at most one minefield to the pool per turn
        for (int range=9; range>2; range--) {
            for (int u=0; u<250; u++) {
                if (UT[u]==15 && uX[u]>-1 && uY[u]>-1 && EMAPTO(uX[u],uY[u],1,range)<7) {
                    hlRES="# "+getUTName(UT[u])+" "+ION(uX[u],uY[u])+" moved back to the resource pool (no enemy area nearby).\n"+hlRES;
                    // Setting the coordinates to -1 takes the unit off the map, and every loop
                    // that checks uX>-1 then ignores it.
                    uX[u]=-1;
                    uY[u]=-1;
                    return;
                }
            }
        }
    }

    private void preturnMergeUnits() {
        if (TUC<8) {return;}
        int uidPercent=CountUIDPercent();
        // The required number of nearby units drops from 12 to 1, so merges in crowded areas are
        // preferred. Below 90% of unit ids used, the method stops after the first merge.
        for (int minNearby=12; minNearby>0; minNearby--) {
            for (int u=0; u<250; u++) {
                if (uX[u]>-1 && UT[u]>-1 && uRestEnc[u]==0 && uHP[u]<UT_HP[UT[u]] && UT_PID[UT[u]]==2 && UT_STR[UT[u]]>0 && UT_MP[UT[u]]>0) {
                    for (int other=0; other<250; other++) {
                        // The combined HP must not exceed the type's maximum. Partners on adjacent
                        // hexes are allowed only when the id pool is at least 90% full.
                        if (UT[other]==UT[u] && u!=other && uHP[u]+uHP[other]<=UT_HP[UT[u]]
                                && (uX[other]==uX[u] && uY[other]==uY[u] || uidPercent>=90 && DistTo(uX[u],uY[u],uX[other],uY[other])==1)
                                && CountUnitsInArea(uX[u],uY[u],2,R(2)+2)>=minNearby) {
                            // This must run before KillUnit so the absorbed unit's HP is copied
                            // while it is still readable.
                            uHP[u]=(byte)(uHP[u]+uHP[other]);
                            uNote[u]="Merged";
                            hlBAD="# "+uName[u]+" and "+uName[other]+" merged "+ION(uX[other],uY[other])+" (HP now "+(int)uHP[u]+").\n"+hlBAD;
                            KillUnit(other, 5);
                            if (uidPercent<90) {return;}
                        }
                    }
                }
            }
        }
    }

    private int CountUnitsInArea(int xx, int yy, int pid, int range) { // pid below 1 counts units of all empires
        // This counts only units with positive strength and MP within range.
        int count=0;
        for (int u=0; u<250; u++) {
            if (UT[u]>-1 && uX[u]>-1 && UT_STR[UT[u]]>0 && UT_MP[UT[u]]>0 && (UT_PID[UT[u]]==pid || pid<1) && DistTo(xx,yy,uX[u],uY[u])<=range) {count++;}
        }
        return count;
    }

    private void MoveForest(int unum, int toX, int toY) {
        // Type 16 is exempt from the forest penalty. Extra fatigue applies only to types whose
        // base MP is above 2.
        if (lMap[toX][toY]==9 && UT[unum]!=16 && UT[unum]!=9999) {
            uMP[unum]--;
            uNote[unum]="Forest: -1 MP";
            if (!PRETURN_IN_PR) {aNote="FOREST: Lost 1 MP (Fatigue up if mech/armored unit)";}
            if (UT_MP[UT[unum]]>2) {uFat[unum]=(byte)FB(uFat[unum]+R(11),0,100);}
        }
    }

    private void MoveStorm(int unum, int toX, int toY) {
        // Type 16 ignores storms only on land hexes (lMap>0). A storm costs MP on roughly two of
        // three rolls when R(3) is above 0.
        if (UT[unum]==16 && lMap[toX][toY]>0) {return;}
        if (Settings.storms>0 && stormMap[toX][toY]>0 && R(3)>0) {
            uMP[unum]--;
            uNote[unum]="Storm -1 MP";
            if (!PRETURN_IN_PR) {aNote="STORM: Lost 1 move point";}
        }
    }

    private void SystemAlert() {
        // Setting the flag to 999 makes the alert show at most once, even when the text is missing
        // or too short.
        if (Core.CONFLICT_SERIES_ALERT_SHOWN==0 && TUC>7) {
            if (Core.CONFLICT_SERIES_ALERT_TEXT != null && Core.CONFLICT_SERIES_ALERT_TEXT.length()>3) {
                POP(Core.CONFLICT_SERIES_ALERT_TEXT.replace("##","\n\n"));
            }
            Core.CONFLICT_SERIES_ALERT_SHOWN=999;
        }
    }

    private int CountRavagedArea() { // percentage of land hexes that have seen combat
        int ravaged=0;
        int land=0;
        for (int y=0; y<22; y++) {
            for (int x=0; x<27; x++) {
                if (lMap[x][y]>0) {
                    land++;
                    if (kMap[x][y]!=0) {ravaged++;}
                }
            }
        }
        // This guard also prevents a division by zero on a map with no land, because ravaged can
        // only be above 0 when land is too.
        if (ravaged>0) {return ravaged*100/land;}
        return 0;
    }

    private void UpdateCombatCounters(int attUID, int defUID, int result) {
        // Counters are clamped to 0..126 so they stay within the signed byte range.
        uTuBC[attUID]=(byte)FB(uTuBC[attUID]+uHP[defUID]*UT_STR[UT[defUID]],0,126);
        uTuBC[defUID]=(byte)FB(uTuBC[defUID]+uHP[attUID]*UT_STR[UT[attUID]],0,126);
        if (result>0) {uTuBC[defUID]=(byte)FB(uTuBC[defUID]+result,0,126);}
        // A result below 1 is added to the attacker as its absolute value; a positive result goes
        // to the defender.
        if (result<1) {uTuBC[attUID]=(byte)FB(uTuBC[attUID]-result,0,126);}
        uBat[attUID]++;
        uBat[defUID]++;
        if (UT_PID[UT[attUID]]==2) {uKnown[attUID]=1;}
        if (UT_PID[UT[defUID]]==2) {uKnown[defUID]=1;}
        attacksDAT++;
        CalculateMostBatLimit();
    }

    @Override protected void onPause() {
        // Saving is skipped once GameOver is set, so a discarded or lost game is not written back
        // after KillFiles.
        if (GameOver < 1) {saveGame(false);}
        super.onPause();
    }

    @Override protected void onDestroy() {
        // Unfinished background tasks are cancelled before the activity is gone.
        if (uRIB != null) {if (uRIB.getStatus() != AsyncTask.Status.FINISHED) {uRIB.cancel(true);}}
        if (uSYS != null) {if (uSYS.getStatus() != AsyncTask.Status.FINISHED) {uSYS.cancel(true);}}
        Core.SET.saveSettings(this,Core.HEXX);
        if (GameOver < 1) {saveGame(false);}
        super.onDestroy();
    }

    private void ShowGameOverDialogLost () {
        // The guard makes sure the game-over files are deleted and the popup is shown only once,
        // even on repeated calls.
        if (gameOverInProcess){return;} else {gameOverInProcess=true;}
        KillFiles();
        POP(GAMENAME+"\n\nIT'S OVER, GENERAL!\n\nYou have less than 1 Victory Point left, and consequently you have been relieved of the command.\n\n"+GetUnitTally()+"\n"+GetQuote());
        finish();
    }

    private void PreturnkMap() {              //PRETURNKMAP    **************************  kMap  PRETURNKMAP / COMBAT KNOCK DOWN *********************************
        // Index 0 is never used; cities run from 1 to 43. A value is the sum of negative kMap
        // magnitudes within distance 2 of an owned city.
        int[] cMaxval = new int[44];
        for (int i=1; i<44; i++) {
            if (CityX[i] > -1 && CityPID[i]>0) {
                cMaxval[i]=0;
                for (int y=0; y<22; y++) {
                    for (int x=0; x<27; x++) {
                        if (kMap[x][y]<0 && DistTo(x, y, CityX[i], CityY[i])<3) {cMaxval[i]=cMaxval[i]-kMap[x][y];}
                    }
                }
            }
        }
        int cRANKone=-1,cRANKtwo=-1,cRANKtre=-1;
        // Three passes each take the current highest city and then zero it, so no city is ranked
        // twice. Cities whose total is 0 are never ranked.
        for (int i=1; i<4; i++) { // Get top 3 conflict areas
            int cMaxID=-1;
            int cMax=0;
            for (int i2=1; i2<44; i2++) {
                if (CityX[i2] > -1 && CityPID[i2]>0 && cMaxval[i2]>cMax){cMax=cMaxval[i2]; cMaxID=i2;}
            }
            if (cMaxID>-1 && cMax > 0) { // found
                if (cRANKone ==-1) {
                    cRANKone =cMaxID;
                } else if (cRANKtwo ==-1) {
                    cRANKtwo =cMaxID;
                } else {
                    cRANKtre =cMaxID;
                }
                cMaxval[cMaxID]=0;
            }
        }
        // Setting 2 always reports; setting 1 reports on every third turn, offset by gR4.
        if (Settings.WS_MoCoPro==2 || (Settings.WS_MoCoPro==1 && ((TUC+gR4)%3 ==0))) {
            if (TUC>3 && cRANKone>-1 && cRANKtwo>-1 && cRANKtre>-1){hlCID="# Most combat in the areas of "+CityName[cRANKone]+", "+CityName[cRANKtwo]+", and "+CityName[cRANKtre]+".\n"+hlCID;}
            if (TUC>3 && cRANKone>-1 && cRANKtwo>-1 && cRANKtre<0){hlCID="# Most combat in the areas of "+CityName[cRANKone]+" and "+CityName[cRANKtwo]+".\n"+hlCID;}
            if (TUC>3 && cRANKone>-1 && cRANKtwo<0 && cRANKtre<0){hlCID="# Most combat in the area of "+CityName[cRANKone]+".\n"+hlCID;}
        }

        for (int y=0; y<22; y++) {
            for (int x=0; x<27; x++) {
                // A negative kMap entry flips positive at random, and it is more likely to flip
                // the farther the hex is from the other empire's area. Flipped entries stop
                // counting toward the conflict ranking.
                if (kMap[x][y]<0 && R(DistToEMap(x, y, SwitchEmpires(eMap[x][y]),9,99)+1)>1) {kMap[x][y]=(short)-kMap[x][y];}
            }
        }
    }


}
