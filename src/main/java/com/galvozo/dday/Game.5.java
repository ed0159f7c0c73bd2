package com.galvozo.dday;

import android.app.Activity;
import android.content.Context;

public class Game extends Activity {

	private int gR1;
	private UpdateSYS uSYS;
	private boolean PRETURN_IN_PR;
	private boolean needSaving; // tells the game loop that a save is due
	private boolean forceInv;
	private boolean CLICK_IN_PR;
	private String hlBAD;
	private String hlPREVIOUS;
	private String hlRES;
	private String aNote;
	private String hlMP;
	private int GameOver;
	private int TUC;
	private int iDiffLevel;
	private int tHumanVP;
	private int tAiVP;
	private String[] UT_Guide;
	private String[] UT_ABBR; //UT UNIT TYPE ABBREVIATION
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_MP;
	private int[] UT_eReact;
	private byte[] uTuBC; // combats per unit during the turn
	private String[] uName; // UNIT NAME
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
	private int[][] eMap;
	private byte[][] sMap; // Static Map
	private byte[][] stormMap; // to record map storms

	private void InitREI() {
		// Clears all 70 slots first, so a re-init never keeps entries from an earlier campaign.
		for (int i = 0; i < 70; i++) {
			KillREI(i);
		}
		
		// German reinforcements
		cREI(10, 6, 12, 18 + R(7),16,"101st SS Heavy Pz Battalion"); //101st SS Heavy Pz Battalion
		cREI(10, 6, 16,  2 + R(5),18,"102nd SS Heavy Pz Battalion"); //102nd SS Heavy Pz Battalion
		cREI(10, 6, 20, 18 + R(7),20,"503rd Heavy Tank Battalion"); //503rd Heavy Tank Battalion
			
		cREI(9, 6,  8,14+R(8),12,"Pz Division Lehr"); //Pz Division Lehr
		cREI(6, 6, 10, 9 + R(7),14,"17th SS Division Berlichingen"); //17th SS Division Berlichingen
		cREI(8, 6, 23,                 23 + R(3),14,"2nd Pz Division"); //2nd Pz Division
		cREI(6, 6, 19,                 3 + R(16),13,"2nd SS Division - Das Reich"); //2nd SS Division - Das Reich
		cREI(6, 6, 17, 15+R(9),14,"10th SS Pz Division Frundsberg"); //10th SS Pz Division Frundsberg
		cREI(6, 6, 24, 15+R(9),14,"9th SS Pz Division Hohenstaufen"); //9th SS Pz Division Hohenstaufen
		cREI(6, 6, 26, 11 + R(11),13,"1st SS Division - LSSAH");
		cREI(4, 6,  8, 5 + R(7),16,"77th Division"); //77th Division
		cREI(4, 6, 11, 9+R(3),13,"265th Division"); //265th Division
		cREI(4, 6, 12, 12+R(3),13,"3rd Division"); //3rd Division
		cREI(4, 6, 13,  5 + R(3),16,"275th Division"); //275th Division
		cREI(4, 6, 16,                23 + R(3),16,"276th Division"); //276th Division
		cREI(4, 6, 12,              11 + R(3),20,"277th Division"); //277th Division
		cREI(4, 6, 24, 10+R(4),20,"5th Division"); //5th Division
		cREI(4, 6,  9,    R(7)+17,14,"346th Division"); //346th Division
		cREI(2, 6, 11,                21 +R(3),14,"343rd Division [static]"); //343rd Division [static]
		cREI(4, 6, 16, 1+R(3),18,"353rd Division"); //353rd Division
		cREI(4, 6, 13,                10 +R(3),15,"271st Division"); //271st Division
		cREI(4, 6, 16, 1+R(3),17,"266th Division"); //266th Division
		cREI(4, 6, 14, 14 + R(3),17,"89th Division"); //89th Division
		cREI(8, 6, 20,             3 + R(21),21,"9th Pz Division"); //9th Pz Division
		cREI(4, 6, 22,            15 + R(3),21,"326th Division"); //326th Division
		// A fixed value with no random term, unlike the other German entries.
		cREI(4, 6, 24,                             26,3,"331st Division"); //331st Division
		cREI(4, 6, 16,  5 + R(3),21,"16th Luftwaffe Division"); //16th Luftwaffe Division
		cREI(4, 6, 28,                 5 + R(11),21,"158th Division"); //158th Division
		cREI(4, 7, 2, 2 + R(3),21,"708th Division"); //708th Division
		cREI(4, 7, 4,                10+R(9),21,"272nd Division"); //272nd Division
		cREI(4, 7, 6,                16 +R(3),21,"84th Division"); //84th Division
		cREI(4, 7, 8,                18 +R(3),21,"85th Division"); //85th Division
		cREI(4, 7, 10,               R(3)+13,21,"71th Division"); //71th Division
		cREI(4, 7, 12,               12 +R(3),21,"736th Division"); //736th Division
		cREI(4, 7, 14,            5 + R(20),21,"719th Division"); //719th Division
		// US divisions
		cREI(3, 6, 7, 8,4,"29th US Division"); //29th US Division
		cREI(7, 6, 9, 8,4,"2nd Armored US Division"); //2nd Armored US Division
		cREI(3, 6, 10, 8,4,"9th US Division"); //9th US Division
		cREI(3, 6, 12, 8,4,"79th US Division"); //79th US Division
		cREI(3, 6, 22, 8,4,"28th US Division"); //28th US Division
		cREI(7, 7, 1, 8,4,"3rd Armored US Division"); //3rd Armored US Division
		cREI(7, 7, 19, 8,4,"6th Armored US Division"); //6th Armored US Division
		cREI(26, 7, 26, 8,4,"2nd French Armored Division"); //2nd French Armored Division
		cREI(7, 7, 29, 8,4,"5th Armored US Division"); //5th Armored US Division
		cREI(3, 6, 8, 11,4,"2nd US Division");
		cREI(3, 6, 11, 11,4,"30th US Division");
		cREI(3, 6, 18, 11,4,"83rd US Division");
		cREI(3, 7, 3, 11,4,"8th US Division");
		cREI(7, 7, 6, 11,4,"4th Armored US Division");
		cREI(3, 7, 9, 11,4,"5th US Division");
		cREI(3, 7, 12, 11,4,"35th US Division");
		cREI(3, 8,8, 11,4,"80th US Division");
		cREI(7, 8,14, 11,4,"7th Armored US Division");
		
		// UK and other Allied divisions
		cREI(5, 6, 7, 16,4,"49th UK Division"); //49th UK Division
		cREI(5, 6, 14, 16,4,"15th UK Division"); //15th UK Division
		cREI(5, 6, 25, 16,4,"53rd UK Division"); //53rd UK Division
		cREI(26, 6, 28, 16,4,"Guards Armoured UK Division"); //Guards Armoured UK Division
		cREI(5, 8, 20, 16,4,"5th UK Division"); //5th UK Division
		cREI(26, 6, 8, 18,4,"7th Armored UK Division"); //7th Armored UK Division
		cREI(5, 6, 26, 18,4,"59th UK Division"); //59th UK Division
		cREI(11, 7, 8, 18,4,"2nd Canadian Division"); //2nd Canadian Division
		cREI(26, 7, 26, 18,4,"4th Canadian Armored Division"); //4th Canadian Armored Division
		cREI(26, 8, 5, 18,4,"1st CZE Armored Brigade"); //1st CZE Armored Brigade
		cREI(5, 6, 7, 20,4,"51st UK Division");
		cREI(26, 6, 13, 20,4,"11th Armored UK Division"); //11th Armored UK Division
		cREI(5, 6, 23, 20,4,"43rd UK Division"); //43rd UK Division
		cREI(5, 7, 10, 16,4,"52nd UK Division"); //52nd UK Division
		cREI(26, 7, 22, 20,4,"1st Armored Division (POL");
	}

	private void PreturnNewItems(int forTurn) {
		
		// Turn 1 gets no scheduled items. Each block adds at most one unit per turn and only while
		// fewer than 6 of that type exist.
		if (forTurn > 1) {
			if (forTurn % 3 == 0 && CountUnUT(19) < 6) {
				int flusha = U(-1, -1, 19, "");
				// Messages are prepended, so the newest item appears first in hlRES.
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn % 3 == 1 && CountUnUT(12) < 6) {
				int flusha = U(-1, -1, 12, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			// Types 33, 51, 22, 53 and others are reported without the abbreviation part.
			if (forTurn > 7 && forTurn % 4 == 3
					&& CountUnUT(33) < 6 ) {
				int flusha = U(-1, -1, 33, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 2 && forTurn % 5 == 0 && CountUnUT(34) < 6) {
				int flusha = U(-1, -1, 34, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 3 && forTurn % 6 == 0 && CountUnUT(54) < 6) {
				int flusha = U(-1, -1, 54, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 5 == 1
					&& CountUnUT(50) < 6) {
				int flusha = U(-1, -1, 50, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 6 && forTurn % 5 == 2 && CountUnUT(51) < 6) {
				int flusha = U(-1, -1, 51, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 11 == 0 && CountUnUT(22) < 6) {
				int flusha = U(-1, -1, 22, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 11 == 2 && CountUnUT(53) < 6) {
				int flusha = U(-1, -1, 53, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 5 == 3 && CountUnUT(20) < 6) {
				int flusha = U(-1, -1, 20, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 7 == 0 && CountUnUT(21) < 6) {
				int flusha = U(-1, -1, 21, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}

			// Later item types unlock by turn threshold: 10, 12, 14, 16 and 18.
			if (forTurn > 10 && forTurn % 3 == 2 && CountUnUT(15) < 6) {
				int flusha = U(-1, -1, 15, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 12 && forTurn % 5 == 4 && CountUnUT(14) < 6) {
				int flusha = U(-1, -1, 14, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 14 && forTurn % 9 == 0 && CountUnUT(40) < 6) {
				int flusha = U(-1, -1, 40, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}

			if (forTurn > 16 && forTurn % 9 == 1 && CountUnUT(23) < 6) {
				int flusha = U(-1, -1, 23, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}

			if (forTurn > 18 && forTurn % 9 == 2 && CountUnUT(39) < 6) {
				int flusha = U(-1, -1, 39, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
		
		}
		// Runs on every turn, including turn 1, outside the turn schedule. The result of U is not
		// used here.
		if (CountHighFatigueUnits() > 5 && CountUnUT(14) < 6) {
			U(-1, -1, 14, "");
		}
		
	}	//endof:preturnNEWITEMS()

	private void ProcessPreturn() {
				
		// force save
		Core.SET.saveSettings(this, Core.HEXX);
		
		// repackaged-build check
		if ((TUC % 22 == 0) && !getPackageName().contains("com.galvozo")) {
			POP("|N|O|T|I|C|E|!|\n\nT|h|i|s| |s|e|e|m|s| |t|o| |b|e| |a| |h|a|c|k|e|d| |v|e|r|s|i|o|n| |o|f| |a| |C|o|n|f|l|i|c|t|-|S|e|r|i|e|s| |g|a|m|e|!| |Y|o|u|r| |s|y|s|t|e|m| |d|a|t|a| |w|i|l|l| |b|e| |s|e|n|t| |t|o| |t|h|e| |d|e|v|e|l|o|p|e|r| |a|n|d| |G|o|o|g|l|e| |f|o|r| |f|u|r|t|h|e|r| |a|c|t|i|o|n|.\n\n|I|f| |y|o|u| |a|r|e| |s|e|e|i|n|g| |t|h|i|s| |m|e|s|s|a|g|e| |b|y| |a|c|c|i|d|e|n|t|,| |p|l|e|a|s|e| |c|o|n|t|a|c|t| |t|h|e| |d|e|v|e|l|o|p|e|||r|!\n\n".replace("|", ""));
			return;
		}

		// Runs on turns 10, 20, 30 and so on.
		if (TUC % 10 == 0)
			ReportImbalance();

		// Starts the background task on odd turns only, so it runs every second turn.
		if (TUC % 2 == 1) {
			uSYS = new UpdateSYS();
			uSYS.execute(new Context[]{this});
		}

		// Raised before the first save, so that save records that the preturn is still in
		// progress.
		PRETURN_IN_PR = true;
		saveGame(true);
		// Victory/Defeat
		int playerUSP;
		int nAI;
		playerUSP = CountVP(1);
		nAI = CountVP(-1);

		// Both checks can pass in one turn; defeat is tested last, so it overrides victory.
		if (GameOver < 1) {
			if (TUC > 14 && nAI > -999)
				GameOver = 1; // Victory
			if (playerUSP < 1)
				GameOver = 2; // defeat
		}


		// If no victory/defeat, proceed with turn!
		if (GameOver == 0) {
			PreturnEMAP();
			PreturnSMAP();
			PreTurnUnits(1);
			PreTurnUnits(2);
			PreturnAIReplacements();
			preturnMergeUnits();
			PreturnNegativeMPs();
			preturnStorms(false);
			preturnAIDugouts();
			// Resets type 19 units that are attached to another unit, before the minefield and
			// stats passes read them.
			for (int flusha = 0; flusha < 250; flusha++) {
				if (UT[flusha] == 19 && uWithUnit[flusha] > -1) 
					ResetData(flusha);
			}
			preturnMinefields(); 
			PreturnStats();
			UpdateDateTimeTurns(); // adjust time & date
			ProcessREI();
			PreturnCities();
			preturnFakeUnits();
			preturnArrows();
			PreturnAIStrafing(R(6));
			PreturnAIStrafing(11 + R22());
			PreturnNewItems(TUC);
			preturnMap9(0, 26, 0, 21);
			aNote = "PRETURN DONE!    Turn " + TUC + " begins";
			CalculateMostBatLimit();
			// Cleared here, before the map and sight passes, and cleared again after the status
			// popup.
			PRETURN_IN_PR = false;
			PreturnkMap();
			preturnKnown();
			// activate AI Intel
			IntelSpotEnemyUnit(); //always
			if (R(3) == 0)
				getIntelWeakestArea();
			else if (R(4) == 0)
					getIntelStrongestArea();
			
			// Runs after the new items are added, so newly created units of these types also start
			// with no fatigue.
			for (int flusha = 0; flusha < 250; flusha++) { // clear fatigue of unit types 15, 16 and 17
				if (UT[flusha] > -1 && uX[flusha] > -1 && uFat[flusha] > 0
						&& (UT[flusha] == 16
							|| UT[flusha] == 17
							|| UT[flusha] == 15)) {
					uFat[flusha] = 0;
				}
			}
			// Value 96 is the rest mark set by the autorest loop below. This reset runs first, so
			// last turn's marks are cleared, and then only units that still qualify are marked
			// again.
			for (int flusha = 0; flusha < 250; flusha++) { // reset sight of player units
				if (UT[flusha] > -1 && uX[flusha] > -1 && uKnown[flusha] <= 96) {
					if (UT_PID[UT[flusha]] == 1) {
						uKnown[flusha]=0;
					}
				} // endof:fusha
			}
			
			// Loop bounds 27 by 22 match the 0..26 and 0..21 ranges passed to preturnMap9. Only
			// cells equal to 1 are copied; sMap is never cleared here.
			for (int ttY = 0; ttY < 22; ttY++) { 	// copy enemy-held squares into sMap
				for (int ttX = 0; ttX < 27; ttX++) {
					if (eMap[ttX][ttY] == 1) {
						sMap[ttX][ttY] = 1;
					}//endif = 1
				}//endof:ttX
			}//endof:ttY
			
			// Types 45, 46, 48 and 49 are fake units. They are removed whenever the setting is
			// off, and the save flag is raised.
			if (Settings.fakeUnits < 1) {
				for (int flusha = 0; flusha < 250; flusha++) { // RESET FAKE UNITS
					if (UT[flusha] == 45 || UT[flusha] == 46 ) {
						KillUnit(flusha, 0);
						needSaving = true;
					} else if (UT[flusha] == 48 || UT[flusha] == 49) {
						KillUnit(flusha, 0);
						needSaving = true;
					}
				}// end for
			} //end if
	
			if (Settings.autoRestDone > 0) {
				for (int flusha = 0; flusha < 250; flusha++) { // mark for REST with autorest
					if (UT[flusha] > -1 && uX[flusha] > -1
							&& uRestEnc[flusha] > 0 && UT_PID[UT[flusha]] == 1) {
						// Marks only damaged player units whose type has positive max HP and MP.
						// Marked units fall in the <=96 range that the sight reset clears next
						// turn.
						if (uHP[flusha]<UT_HP[UT[flusha]] // has damage
								&& UT_HP[UT[flusha]] > 0 && UT_MP[UT[flusha]]>0)
							uKnown[flusha] = 96;
					}//endof:flusha
				}// endof ar rest
			}
			
			for (int flusha = 0; flusha < 250; flusha++) { // reset combat count
				if (UT[flusha] > -1 && uX[flusha] > -1) {
					uTuBC[flusha] = 0;
				}//endof:flusha < 250
			}//endof:flusha
			generateWarStatus();

			POP("CAMPAIGN STATUS\n# " + GetDate() + ", turn:" + TUC + "\n"
					+ hlPREVIOUS.replace("\n-\n", "\n\n") + "\n" + GetQuote()
					+ "\n\nDifficulty Level of this ongoing game: "
					+ GetDiffLevelSTR(iDiffLevel)
					+ " (changing Difficulty Level from the Settings only affects new games started after making that change)"
					+ "\n\n"
					+ tHumanVP
					+ " new Victory Point"+ GetSS(tHumanVP)+" gained during this turn (Over 13 triggers Big Advance event which reduces enemy MPs).");

			CLICK_IN_PR = false;
			PRETURN_IN_PR = false;
			forceInv = true;
			UsernameTricks();
			SystemAlert();

			// Turn counters are cleared only after the popup has shown them. The final save then
			// records the finished turn.
			tHumanVP = 0;
			tAiVP = 0;
			needSaving = true;
			saveGame(false);
			
		}//endof:gameOver==0
	}

	/**
	 * airSTADE is a row limit; only units with Y above it can be hit. Nothing happens before turn
	 * 6.
	 */
	private void PreturnAIStrafing(int airSTADE) {
		if (TUC < 6)
			return;

		// The bound passed to R grows with the turn count. The early exit applies to the whole
		// strafing pass.
		if (R(TUC + 2) > 50) // FREQUENCY RANDOMIZATION
			return;

		for (int i = 0; i < 250; i++) {
			if (UT[i] > -1 && uX[i] > -1 && uY[i] > airSTADE
					&& uRestEnc[i] >= 0 && uHP[i] > R(3)
					&& (TUC + i + gR1) % (TUC / 30 + 2) == 0
					&& UT_eReact[UT[i]] < 3
					&& UT_MP[UT[i]] > 0
					&& UT_PID[UT[i]] == 1 && stormMap[uX[i]][uY[i]] < 1
					&& R(uY[i] + 4) > 7 && IsEMapSetEnemy(uX[i], uY[i], 1, 4)) {
				// skip units that have a type 16 unit nearby
				if ((FindUTNoDistCheck(16, uX[i], uY[i], R(2) + 2 + R(2)) < 0)) {
					// Threshold is 108 - iDiffLevel/4 - 3*HP - Y. For example, iDiffLevel 20, HP
					// 5, Y 10 gives 108-5-15-10 = 78. Units with more HP, or further down the map,
					// lower the threshold.
					if (R(100) > 108-(iDiffLevel/4) - (uHP[i] * 3) - uY[i]) {
						uHP[i]--;
						uNote[i] = "Bombarded -1 HP";
						hlBAD = "# " + uName[i]
								+ " bombarded by Luftwaffe "
								+ ION(uX[i], uY[i])
								+ " (-1 HP).\n" + hlBAD;
					} else {// strafing //
						uMP[i]--;
						uNote[i] = "Strafed -1 MP";
						// A second MP is taken only if MPs remain after the first loss. The
						// threshold here is 18 lower than the HP check above.
						if (uMP[i] > 0
								&& R(100) > 90-(iDiffLevel/4) - (uHP[i] * 3) - uY[i]) {
							uMP[i]--;
							uNote[i] = "Strafed -2 MPs";
						}
						hlMP = "# "
								+ uName[i]
								+ " strafed "
								+ ION(uX[i], uY[i])
								+ " ("
								+ uNote[i].replace("Strafed ", "")
								+ ", "
								+ uMP[i]
								+ " MP"
								+ GetSS(uMP[i])
								+ " left).\n"
								+ hlMP;
					}

					// The bound is 5 minus iDiffLevel/10. For example, iDiffLevel 30 gives R(2),
					// and iDiffLevel 40 gives R(1).
					if (R(5-(iDiffLevel/10)) > 0)//difficulty level affects the chance to continue
						return;
				} // endof: is grounded
			}

		}// ENDFOF

		// Repeats the pass with the same row limit. The chain ends only through this branch or the
		// early returns above.
		if (R(2) == 0)
			PreturnAIStrafing(airSTADE);//chain reaction
	}
	
	// Fake Units: pretend as if they are real
	private void preturnFakeUnits() {
		if (Settings.fakeUnits < 1)
			return;

		// Each fake unit copies HP, fatigue and battle value from every other live unit whose name
		// contains the fake unit's name. When several units match, the last index wins.
		for (int i = 0; i < 250; i++) { // search
			if (UT[i] == 45 || UT[i] == 46
					|| UT[i] == 48
					|| UT[i] == 49) {
				String usKiVip = uName[i];

				for (int ii = 0; ii < 250; ii++) { // search2
					// Skips itself. Units with negative UT are ignored, so names of removed units
					// are not read.
					if (ii != i && UT[ii] > -1) {
						if (uName[ii].contains(usKiVip)) {
							uHP[i] = uHP[ii];
							uFat[i] = uFat[ii];
							uBat[i] = uBat[ii];
						}
					}
				}// endof:search2
			}
		}// endof:search
	}
}
