package com.galvozo.dday;

import android.app.Activity;
import android.content.Intent;

public class Game extends Activity {
	
	private byte[] UT;
	private byte[] uX;
	private byte[] uY;
	private byte[] uHP;
	private byte[] uFat;
	private int[] uRestEnc;
	private short[] uWithUnit;
	private String[] uName;
	private int[] uBat;		
	private String[] uNote;	
	private int wasAREA;
	private int wasVP;
	
	private int movingFromX;
	private int movingFromY;
	
	private byte[][] gStats; //see PreturnStats
	private int[] UT_eReact;
	
	private byte[] UT_STR;
	private byte[] UT_PID;
	private byte[] UT_MP;
	private byte[] UT_HP;
	private String[] UT_NAME;
	private String[] UT_ABBR;
	private String[] UT_Guide;
	
	private String UN;
	private String hlSKILLS;
	private String aNote;
	
	private int TUC;
	
	private int[][] lMap;	
	private short[][] kMap;
	private byte[][] rMap;
	private byte[][] uMap;
	private int[][] eMap;
	
	private byte[][] Map9;
	private int zUID;
		
	private int[] AcBa;
	
	private String iWelcome;
		
	private boolean gameOverInProcess;
	private boolean PRETURN_IN_PR;
	private long InitGameTime;
	
	private boolean [][] roadMap;
	
	private Filec FIL;
	
	private boolean runOnceAfterSettings;	
	private boolean LOAD_IN_PR;
	private boolean forceInv;
	private boolean needSaving;
	
	private int uuLevels;
	private int C5;
	private int lCC4;
	private int iDiffLevel;
	
			
	//Sets uuLevels and may grant the unit a random new skill level.
	private void processUnitLevels(int unit) {
		uuLevels = 0;
		C5 = 0;
		// The parity test on TUC + unit means a given unit is only checked for a new skill on
		// every other value of TUC.
		if (UT[unit] > -1) { if (uX[unit] > -1) { if (uY[unit] > -1) { if (uRestEnc[unit] >= 0) { if ((TUC + unit) % 2 == 0) { if (UT[unit] > -1) {
			if (uX[unit] > -1) {
				if (uY[unit] > -1) {
					if (UT[unit] != 42) {
						if ((UT_STR[UT[unit]] > 0) && (getStrike(unit) < 1)) { 
							if (UT_MP[UT[unit]] > 0) {
								// The threshold drops by R(11) on each call, so the cutoff varies
								// from call to call.
								if (CountUIDPercent() < (80 - R(11))) {	
									uuLevels = countLevels(unit);
									uuLevels++;								
									C5 = uBat[unit];
									//A new level is rolled once uBat exceeds strength times levels cubed.
									if (C5 > ((UT_STR[UT[unit]] * (uuLevels * uuLevels * uuLevels)))) {
										// Each skill has two case values except 29, which has one,
										// so 29 is picked about half as often. A skill the unit
										// already has is not granted again, and that roll is lost.
										switch (R(17)) {
										case 0: case 1: if (!HasLevel(unit, 24)) {addLevel(unit, 24, true);} break;
										case 2: case 3: if (!HasLevel(unit, 25)) {addLevel(unit, 25, true);} break;
										case 4: case 5: if (!HasLevel(unit, 28)) {addLevel(unit, 28, true);} break;
										case 6: if (!HasLevel(unit, 29)) {addLevel(unit, 29, true);} break;
										case 7: case 8: if (!HasLevel(unit, 30)) {addLevel(unit, 30, true);} break;													
										case 9: case 10: if (!HasLevel(unit, 32)) {addLevel(unit, 32, true);} break;
										case 11: case 12: if (!HasLevel(unit, 35)) {addLevel(unit, 35, true);} break;
										case 13: case 14: if (!HasLevel(unit, 36)) {addLevel(unit, 36, true);} break;
										case 15: case 16: if (!HasLevel(unit, 37)) {addLevel(unit, 37, true);} break;																										
										default: break;
										}
									}
								}
							}
						}
					}
				}
			}
		}}}}}}
	}
	
	
	/**
	 * Removes only the first matching entry, even if the owner holds several of that type.
	 */
	private void KilLevel(int owner, int type) {
		for (int iz = 0; iz < 250; iz++) {
			if (uWithUnit[iz] == owner) {
				if (UT[iz] == type) {
					ResetData(iz);
					return;
				}
			}
		}
	}
		
	private boolean HasLevel(int owner, int type) {
		for (int iz = 0; iz < 250; iz++) {
			if (uWithUnit[iz] == owner) {
				if (UT[iz] == type) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Counts entries attached to owner whose UT is below 60 and whose UT_eReact is at least 900.
	 * These are what processUnitLevels treats as skills already held. The result is also left in
	 * lCC4.
	 */
	private int countLevels(int owner) {
		lCC4 = 0;
		for (int iz = 0; iz < 250; iz++) {
			if (UT[iz] > -1) {
				if (UT[iz] < 60) {
					if (uWithUnit[iz] == owner) {
						if (UT[iz] > -1) {
							if (UT_eReact[UT[iz]] >= 900) {
								lCC4++;		
							}							
						}
					}
				}
			}
		}
		return lCC4;
	}
	
	private void addLevel(int owner, int type, boolean doStat) {
		if (owner > -1) {
			if (type > -1) {
				// A negative result from U means no entry was created, and then nothing else
				// happens.
				int am = U(-1, -1, type, "");
				if (am > -1) {
					uWithUnit[am] = (short) owner;
					// Only side 1 owners get the note, the skills log line and the popup. hlSKILLS
					// grows with the newest entry first.
					if (UT_PID[UT[owner]] == 1) {
						if (doStat) {						
							if (Settings.skillOn > 0) {
								uNote[owner] = "Skill: " + UT_NAME[type];
								aNote = "New skill: " + UT_NAME[type] + " - " + UT_Guide[type] + ")";
								hlSKILLS = "# " + uName[owner] + ": " + UT_NAME[type] + " [" + UT_ABBR[type] + "] - " + UT_Guide[type] + "\n" + hlSKILLS;
								if (Settings.skillPopUp > 0) {
									POP("\nNEW SPECIAL SKILL!\n\n" + uName[owner] + ": " + UT_NAME[type] + " [" + UT_ABBR[type] + "].\n\n" + UT_Guide[type] + canBeDisabledString());
								}
							}
						}
					}
				}
			}
		}
	}

	
	
	//Moves a unit out of the way to a random adjacent friendly square.
	private void TryEscape(int tUID, int lTX, int lTY, int escLvl) {
		int[] tX = new int[99];
		int[] tY = new int[99];		
		int cmove = 0;
		int xz;
		int yz;
		if (tUID > -1) {
			if (uHP[tUID] > -1) {
				if (UT[tUID] > -1) {
					if ((uX[tUID] > -1) && (uY[tUID] > -1)) {
						if ((uX[tUID] < 27) && (uY[tUID] < 22)) {
							//Side 2 units on uMap value 1 may hold instead of withdrawing.
							if ((UT_PID[UT[tUID]] == 2) && (uMap[uX[tUID]][uY[tUID]] == 1) && ((uHP[tUID]) > (R(2) + 1)) && (R((WillWithdrawLeadToEncirclement(uX[tUID], uY[tUID])) + 2) > 1)) {
								return;
							}
							//On the initial withdraw, remember the square the unit leaves.
							if (escLvl < 2) {
								movingFromX = uX[tUID];
								movingFromY = uY[tUID];
							}
							for (int iz = 0; iz < 99; iz++) {
								tX[iz] = -1;
								tY[iz] = -1;
							}
							for (int y = (uY[tUID] - 1); y < (uY[tUID] + 2); y++) {								
								for (int x = (uX[tUID] - 1); x < (uX[tUID] + 2); x++) {
									if ((x > -1) && (y > -1) && (x < 27) && (y < 22)) {
										if ((x != uX[tUID]) || (y != uY[tUID])) {
											// Never returns to the square the first withdrawal
											// started from, nor to lTX/lTY.
											if ((movingFromX != x) || (movingFromY != y)) {
												if ((lTX != x) || (lTY != y)) {
													if (lMap[x][y] > 0) {
														if (eMap[x][y] == UT_PID[UT[tUID]]) {
															if (DistTo(x, y, uX[tUID], uY[tUID]) == 1) {	
																	int utc = 3;	
																	// The loop runs 4 - FB(uMap[x][y], 0, 2) times, so
																	// each pass adds the square again. Squares with a
																	// lower uMap value therefore appear more often in
																	// tX/tY and are more likely to be picked.
																	while (utc >= FB(uMap[x][y], 0, 2)) {																
																		tX[cmove] = x;
																		tY[cmove] = y;								
																		cmove = cmove + 1;									
																		//Squares not across a river and away from lTX/lTY get more weight.
																		if (IsRiver(x, y, uX[tUID], uY[tUID], false) == false) {
																			tX[cmove] = x;
																			tY[cmove] = y;								
																			cmove = cmove + 1;																			
																		}
																		if (DistTo(x, y, lTX, lTY) > 1) {
																			tX[cmove] = x;
																			tY[cmove] = y;								
																			cmove = cmove + 1;
																			if (IsRiver(x, y, uX[tUID], uY[tUID], false) == false) {
																				tX[cmove] = x;
																				tY[cmove] = y;								
																				cmove = cmove + 1;
																			}
																		}
																	utc = utc - 1;
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
							if (cmove > 0) {
								xz = tX[0];
								yz = tY[0];								
								if (cmove > 1) {
									int cWTW = R(cmove);
									xz = tX[cWTW];
									yz = tY[cWTW];
								}
								//EXTRA SAFETY, FINAL CHECKS
								if ((xz > -1) && (yz > -1)) {
									if ((movingFromX != xz) || (movingFromY != yz)) {
										MoveTo(tUID, xz, yz, 1, true);
										// Checks that MoveTo actually changed the position before
										// marking the withdrawal or chaining another one.
										if ((movingFromX != uX[tUID]) || (movingFromY != uY[tUID])) {
											uNote[tUID] = "Withdrew";
											if ((UT[tUID] > (-1)) && (R(100) < uFat[tUID])) {
												if (uHP[tUID] > -1) {
													// A further step is rare unless HP is very low.
													// Example: with HP 1 and escLvl 1, R(3) < 2
													// continues. With HP 2, R(10) < 2 does.
													if (R(2*escLvl + (uHP[tUID] * uHP[tUID] * uHP[tUID])) < 2) {
														// The square just left becomes lTX/lTY, so the unit
														// is not pulled straight back. movingFromX/Y keep
														// the first origin because escLvl is now 2 or more.
														TryEscape(tUID, movingFromX, movingFromY, escLvl + 1);
													}
												}
											}
										}
									}
								}
							}

						}
					}
				}
			}	
		}
	}
	
	private void PreturnStats() {
		//0: VP percentage
		//1: controlled area
		//2: army fitness
		//3: battles minus stat 3
		//4: number of side 1 units
		int newx = FB(TUC, 1, 99);
		// Each stat row is indexed by turn through FB(TUC, 1, 99). Values are stored as bytes, so
		// each stat is kept within byte range by its own formula.
		gStats[0][newx] = (byte) (CountVP(1) * (100) / (CountVP(-1)));
		gStats[1][newx] = (byte) (CountControlledArea());
		gStats[2][newx] = (byte) (countArmyFitness());
		gStats[3][newx] = (byte) (FB(countBattles() - countStat(3), 99));
		gStats[4][newx] = (byte) (FB(CountUnits(1, -1), 100));
	}
	
	/**
	 * Current HP of side 1 units with strength, as a percentage of their UT_HP total. Example: 30
	 * of 40 gives 75. If either sum is 0, sVU is returned instead.
	 */
	private int countArmyFitness() {
		int gVU = 0;
		int sVU = 0;
		for (int iz = 0; iz < 250; iz++) {
			if (UT[iz] > -1) {
				if (UT_STR[UT[iz]] > 0) {
					if (UT_PID[UT[iz]] == 1) {
						gVU = gVU + UT_HP[UT[iz]];
						sVU = sVU + uHP[iz];
					}
				}
			}
		}
		if ((gVU > 0) && (sVU > 0)) {
			return (sVU * 100/gVU);
		}
		return sVU;
	}
	
	/**
	 * Adds removeThousands of the magnitude of every nonzero kMap square, whatever its sign.
	 */
	private int countBattles() {
		int bx = 0;
		for (int y = 0; y < 22; y++) {
			for (int x = 0; x < 27; x++) {
				if (Math.abs(kMap[x][y]) > 0) {
					bx = bx + removeThousands(Math.abs(kMap[x][y]));
				}
			}
		}
		return bx;
	}
	
	private void showSettingsView() {
		// These flags are set before the settings screen opens, so they are already in place when
		// this activity resumes.
		runOnceAfterSettings = true;
		forceInv = true;
		Intent sview = new Intent(this, SettingsView.class);	
    	startActivity(sview);
	}
	
			
	/**
	 * Returns the first unit that meets all of these: same side as u_target, able to move and
	 * fight, on the same land or water kind as xoo/yoo, not listed in AcBa[0..19], adjacent to
	 * u_origin, and not across a river from it. If none qualifies, -1 is returned.
	 */
	private int BattleSupportNullified(int u_origin, int u_target, int xoo, int yoo, int downgr) {
		for (int i11 = 0; i11 < 250; i11++) {									
			if (uX[i11] > -1) {		
				if (UT[i11] > -1) {
					if (uHP[i11] > 0) {
						if (uRestEnc[i11] >= 0) {									
							if (UT_PID[UT[i11]] == UT_PID[UT[u_target]]) {
								if (UT_MP[UT[i11]] > 0) {
									if (UT_STR[UT[i11]] > 0) {
										if (UT_HP[UT[i11]] > 0) {
											if (((lMap[uX[i11]][uY[i11]] > 0) && (lMap[xoo][yoo] > 0)) || ((lMap[uX[i11]][uY[i11]] < 1) && (lMap[xoo][yoo] < 1))) {																		
												if ((i11 != u_origin) && (i11 != u_target)) {																	
													if ((AcBa[0] != i11) && (AcBa[1] != i11) && (AcBa[2] != i11) && (AcBa[3] != i11) && (AcBa[4] != i11)) {
														if ((AcBa[5] != i11) && (AcBa[6] != i11) && (AcBa[7] != i11) && (AcBa[8] != i11) && (AcBa[9] != i11)) {
															if ((AcBa[10] != i11) && (AcBa[11] != i11) && (AcBa[12] != i11) && (AcBa[13] != i11) && (AcBa[14] != i11)) {
																if ((AcBa[15] != i11) && (AcBa[16] != i11) && (AcBa[17] != i11) && (AcBa[18] != i11) && (AcBa[19] != i11)) {
																																
																	// With downgr 0, units standing on the battle square
																	// xoo/yoo are skipped. The retry below admits them.
																	if ((downgr == 1) || ((downgr == 0) && ((xoo != uX[i11]) || (yoo != uY[i11])))) {
																		if ((DistTo(uX[u_origin], uY[u_origin], uX[i11], uY[i11])) < 2) {																			
																			if ((IsRiver(uX[u_origin], uY[u_origin], uX[i11], uY[i11], true)) == false)	{																				
																				return i11;
																			}
																		}
																	}
																}
															}
														}
													}															
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		//Nothing found: retry also allowing units on the battle square.
		if (downgr == 0) {
			return (BattleSupportNullified(u_origin, u_target, xoo, yoo, 1));
		} 
		return (-1);
	}
	
	private void initGame() {						
		LOAD_IN_PR = true;
		gameOverInProcess = false;
		PRETURN_IN_PR = false;
		zUID = -1;
		
		long init_a = System.currentTimeMillis();
		
		// The UT tables are set up before units and maps, because the later steps read UT_* by
		// unit type.
		InitPerGameRandomizers();		
		initStats();
		InitUT();
		InitCities();
		InitWater();
		InitUnits();
		InitREI();
		//Update fog of war for all side 1 units.
		for (int iz = 1; iz < 250; iz++) {
			if (UT[iz] > -1) {
				if (uX[iz] > -1) {
					if (UT_PID[UT[iz]] == 1) {					
						UpdateFOG(iz, 0);
					}
				}
			}
		}
		InitAiDugoutsOnRoad();
		InitGraph();
		initAchievements();
		for (int ia = 0; ia < 4; ia++) {
			createGermanMineFields(18, 1, 1, 27, 22);	
			createGermanMineFields(27, 1, 1, 27, 22);	
		}
		
		// These baselines are taken before loadGame may replace the state.
		wasVP = CountVP(1);
		wasAREA = CountControlledArea();
		iDiffLevel = Settings.diffLevel;
		// The username tag "forcenewgame" starts a new game even when a save exists.
		if ((FIL.ifFileExists(this, "savegame.txt") == true) && (UN.contains("forcenewgame") == false)) {			
			loadGame();
		} else {
			POP(iWelcome);
			Core.NEW_GAME_CC = Core.NEW_GAME_CC + 1;
		}
		InitCMAP();
		
		if (Settings.fakeUnits < 1) {
			for (int iak = 0; iak < 250; iak++) {
				// When fakeUnits is off, all units of these four types are removed, and the game
				// is marked for saving.
				if ((UT[iak] == 45) || (UT[iak] == 46) || (UT[iak] == 48) || (UT[iak] == 49)) {
					KillUnit(iak, 0);
					needSaving = true;
				}
			}
		}	
		
		UsernameTricks();
		preturnMap9(0, 26, 0, 21);
		
		LOAD_IN_PR = false;
		
		// The time is recorded only while InitGameTime is still below 99.
		if (InitGameTime < 99) {
			InitGameTime = System.currentTimeMillis() - init_a;
		}
		
		if (UN.contains("speedtestnewgame")) {
			POP("New Game (Speed Test):\n\n" + InitGameTime + "\n\n");
		}
		
	}
		
	private void preturnMap9(int xxs, int xxe, int yys, int yye) { 
		//Fill Map9 with distance rings (1 to 8) around side 1 squares.
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < 27) && (y < 22)) {				
					Map9[x][y] = -1;
				}
			}
		}
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < 27) && (y < 22)) {
					if (eMap[x][y] == 1) {
						Map9[x][y] = 1;	
					}				
				}
			}
		}
		// Grows rings outward one step per pass over all 8 neighbours. Example: a square two steps
		// from side 1 gets 3. Squares not reached after 7 passes are set to 8 below.
		for (int ix = 1; ix < 8; ix++) {
			for (int y = yys; y < yye; y++) {
				for (int x = xxs; x < xxe; x++) {
					if ((x > -1) && (y > -1) && (x < 27) && (y < 22)) {
						if (Map9[x][y] == ix) {
							for (int yy = y - 1; yy < y + 2; yy++) {
								for (int xx = x - 1; xx < x + 2; xx++) {
									if ((xx > -1) && (yy > -1) && (xx < 27) && (yy < 22)) {
										if (Map9[xx][yy] == -1) {
											Map9[xx][yy] = (byte) (ix + 1); 
										}
									}
								}
							}
						}
					}
				}
			}
		}
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < 27) && (y < 22)) {
					if (Map9[x][y] == -1) {
						Map9[x][y] = 8;
					}
				}
			}
		}
		//Empty side 1 land squares get the negated distance to side 2.
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < 27) && (y < 22)) {
					if (eMap[x][y] == 1) {
						if (lMap[x][y] > 0) {
							if (lMap[x][y] < 1000) {
								if (uMap[x][y] < 1) {								
									// These values are negative, so they stay apart from the
									// positive ring values.
									Map9[x][y] = (byte) (-DistToEMap(x, y, 2, 8, 8));
								}
							}
						}
					}
				}
			}
		}
	}
		
	
	//Places 18 units of type 52 on suitable side 2 road squares.
	private void InitAiDugoutsOnRoad() {
		int max_tricks = 18;
		int ic = 0;
		// Repeats full sweeps until 18 are placed. Each sweep uses fresh random rolls, so squares
		// rejected once can be taken later. Rows 0 to 6 are never used.
		while (ic < max_tricks) {
			for (int y = 7; y < 22; y++) {
				for (int x = 0; x < 27; x++) {
					if (ic < max_tricks) {
						if (lMap[x][y] > 0) {
							if (eMap[x][y] == 2) {
								if (roadMap[x][y] == true) {
									if (uMap[x][y] < 1) {
										if ((rMap[x][y] > 0) || R(5) == 0) {
											if (CountRoads(x, y) > (1 + R(2))) {
												// Skips squares where FindUT already finds a type 52
												// entry.
												if (FindUT(x, y, 52, 41) == false) {
													
													U(x, y, 52, "");	
													ic++;
													
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

		}
	}
			
	
}
