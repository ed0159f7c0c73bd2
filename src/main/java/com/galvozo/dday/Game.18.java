package com.galvozo.dday;

import android.app.Activity;

public class Game extends Activity {
	
	private byte[] UT;
	private int[] uBat;
	private byte[] uX;
	private byte[] uY;
	private byte[] uHP;
	private int[] uMP;
	private int[] uRestEnc;
	private byte[] uKnown;
	private String[] uNote;
	private String[] uName;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private byte[][] stormMap;
	private byte[][] sMap;
	private boolean[][] roadMap;
	
	private int zUID2;	
	private int TUC;	
	private int GameOver;	
	
	private int[] AcBa;

	private byte[] CityX;
	private byte[] CityY;
	private byte[] CityPID;
	private byte[] CitySize;
	private byte[] CitySupply;
	private byte[] UT_MP;
	private byte[] UT_HP;
	private int fMapX;
	private int fMapY;

	private byte[][] uMap;
			
	private int zUID;
	
	private int movedFromX;
	private int movedFromY;	
	
	private int[][] lMap;			
	private int[][] eMap;

	private int mostBatLimit;
	private int leastBatLimit;


	private boolean backOnce;

	private String aNote;
	private String hlBAD;	
	private String hlINT;	
	private Filec FIL;
	private boolean needSaving;
	private String UN;

	private int eHeCC;
	private int iKK;
	private int roadCC4;
	

	
	//--------------------------------------------------------------
	
	private int CountRoads(int x, int y) {
		// Counts road tiles at hex distance exactly 1 inside the 3x3 box, so box corners that are
		// not neighbours are left out.
		roadCC4 = 0;
		for (int y2 = y - 1; y2 < y + 1 + 1; ++y2)
			for (int x2 = x - 1; x2 < x + 1 + 1; ++x2)
				if (x2 > -1 && y2 > -1 && x2 < 27 && y2 < 22)
					if (roadMap[x2][y2] == true)
						if (DistTo(x2, y2, x, y) == 1)
							roadCC4++;
		return roadCC4;
	}
	
	private int CountEnemyHexagons(int x, int y, int PID) {
		eHeCC = 0;
		// Scans a 5x5 box and keeps only enemy land tiles that are direct neighbours; the same row
		// counts at a horizontal offset of exactly 1, other rows when DistTo is below 2.
		for (int y2 = y - 1 - 1; y2 < y + 1 + 2; ++y2)
			for (int x2 = x - 1 - 1; x2 < x + 1 + 2; ++x2) {
				if (x2 > -1 && y2 > -1 && x2 < 27 && y2 < 22)
					if (lMap[x2][y2] > 0)
						if ((eMap[x2][y2] != PID)) {
							if (x2 != x || y2 != y) {
								if (y2 == y) {
									// On the unit's own row, offsets of 2 or more in either
									// direction are skipped, so only x-1 and x+1 are counted here.
									if(x2-x >= 2 || x2-x < 0) {
										if(x-x2 >= 2 ||x-x2 < 0) {
											continue;
										}
									}
									eHeCC++;				
								} else {//vertical distance
									if(DistTo(x, y, x2, y2) < 2) {
										eHeCC++;
									}
								}
							}
						}
			}
		return eHeCC;
	}	
	private void UsernameTricks() {
		if (UN.contains("resetminimapsize"))
		{
			Settings.MMS = 2; Core.UNSAVED_DATA_IN_SETTINGS += 1;
			Core.SET.saveSettings(this, Core.HEXX);			
		}		
		if (UN.contains("hardwareaccelerationon"))
		{
			Settings.hwAcc = 1; Core.UNSAVED_DATA_IN_SETTINGS += 1;
			Core.SET.saveSettings(this, Core.HEXX);			
		}	
		if (UN.contains("hardwareaccelerationoff"))
		{
			Settings.hwAcc = 0; Core.UNSAVED_DATA_IN_SETTINGS += 1;
			Core.SET.saveSettings(this, Core.HEXX);			
		}			
		
		
		if (UN.contains("removeairforce")
			||UN.contains("turnairforceoff")
			||UN.contains("turnoffairforce"))
		{
			for (int abc = 0; abc < 250; abc++) {				
				if (UT[abc] == 16) KillUnit(abc, 0);					
			}
			Settings.airforceArtillery = -123; aNote = "Airforce/Artillery turned OFF!";
			Core.UNSAVED_DATA_IN_SETTINGS += 1;		
			needSaving = true;
		}
		if (UN.contains("addbackairforce")
			||UN.contains("turnairforceon")
			||UN.contains("turnonairforce"))
		{
			Settings.airforceArtillery = 1;//airforce
			aNote = "Airforce/Artillery turned ON! Start a new game to see effect!";
			Core.UNSAVED_DATA_IN_SETTINGS += 1;
			Core.UNSAVED_DATA_IN_SETTINGS += 1;
			needSaving = true;
		}		
		
		// Repeats the airforce removal already done in the block above when the username contains
		// this word.
		if (UN.contains("removeairforce")) {
			for (int abc = 0; abc < 250; abc++) 
				if (UT[abc] == 16) KillUnit(abc, 0);
		}		
		
		if (UN.contains("removespies")
			||Settings.spies == -123) {
			for (int abc = 0; abc < 250; abc++) 
				if (UT[abc] == 17) KillUnit(abc, 0);
			needSaving = true;
		}
		if (UN.contains("forcecrash"))
		{
			// Division by FB(R(2), 0, 0) is meant to fail when the username asks for a crash.
			iKK = 2 / FB(R(2), 0, 0);
		}
		if (UN.contains("resetdbid"))
		{
			Core.DB_ID = 0;
		}		
		if (UN.contains("testgameover"))
		{
			GameOver = 2;
		}
		if (UN.contains("forcesettings"))
		{
			UN = "NoName"; showSettingsView();
		}	
		if (Settings.airforce == -123) {
			for (int abc = 0; abc < 250; abc++) {
				if (UT[abc] == 16) KillUnit(abc, 0);
			}
			needSaving = true;
		}		
	}
	
	private void setZUID(int UID) {
		backOnce = false;
		// A negative UID leaves the selection unchanged, but backOnce is still cleared.
		if (UID > -1) {
			if (UT_PID[UT[UID]] == 1) {
				zUID2 = UID;
				zUID = UID;
				movedFromX = -1; movedFromY = -1;			
				processUnitLevels(UID);
				
				// uKnown counts up to 96, the level CountMarkedDoneUnits treats as marked done.
				if (uKnown[UID] < 96) uKnown[UID] += 1;
				aNote = "";
				if (uNote[UID].contains("Repelled")) uNote[UID] = "-";
				if (uNote[UID].contains("Transport")) uNote[UID] = "-";
				if (uNote[UID].contains("New unit")) uNote[UID] = "-";	
				if (Settings.selCen > 0) {
					// The map is recentred only when the unit is further than Settings.selCen from
					// the current focus, and never when selCen is 0 or less.
					if (DistTo(fMapX, fMapY, uX[UID], uY[UID]) > Settings.selCen) {
						fMapX = uX[UID];
						fMapY = uY[UID];				
					}
				}
			}
		}
	}
	
	private int GetTurnBasedBonusMultiplier() {
		// Earlier turns get more random rolls: before turn 12 four R(2) terms are summed, and from
		// turn 48 the bonus is always 0.
		if (TUC < 12) return R(2)+R(2)+R(2)+R(2);
		else if (TUC < 24) return R(2)+R(2)+R(2);
		else if (TUC < 36) return R(2)+R(2);
		else if (TUC < 48) return R(2);
		return 0;
	}
	
	private boolean IsSupCityAt(int x, int y) {
		boolean destinationVariable = false;
		// Index 0 is not checked and the scan stops at the first matching city with supply above
		// 0.
		for (int zz1 = 1; zz1 < 44; zz1++) {
			if (CityX[zz1] == x) {
				if(CityY[zz1] == y) {
					if (CitySupply[zz1] > 0) {
						destinationVariable = true;
						break;
					}
				}
			}
		}
		return destinationVariable;
	}	
	
	private void preturnAIDugouts()
	{
		
		if (TUC < 5) {
			return;
		}
		int dd;//distance to ... positive
		int kk = CountControlledArea();
		int cb = 0;
		//find units in lone dugouts:
		for (int ua = 0; ua < 250; ua++) {
			if (UT[ua] > -1 && uX[ua] > -1 
				&& uHP[ua] > -1+R(2)) {
				if (UT_PID[UT[ua]] == 2
					&& UT_MP[UT[ua]] == 0
					&& UT_STR[UT[ua]] > 0
					&& UT_HP[UT[ua]] > 0) {
					// A dugout unit breaks out when it is off a city tile, or on a city tile
					// without supply while the averaged enemy threat passes a turn- and
					// unit-varied threshold on alternate turns.
					if (lMap[uX[ua]][uY[ua]] < 1000 
					||lMap[uX[ua]][uY[ua]] >= 1044 
					||(lMap[uX[ua]][uY[ua]] >= 1000 
						&& lMap[uX[ua]][uY[ua]] <= 1044
						&& IsSupCityAt(uX[ua], uY[ua]) == false	
						&&(EMAPTO(uX[ua], uY[ua], UT_PID[UT[ua]], 1) 
							+ EMAPTO(uX[ua], uY[ua], UT_PID[UT[ua]], 2) 
							+ EMAPTO(uX[ua], uY[ua], UT_PID[UT[ua]], 3))/3 > 60+ua%9+(TUC%9) 
							//enemy movement threat for playerid
							&& ((TUC + ua)%2 == 0))
					) {
						//check, that an enemy is close by, otherwise abort:
						dd = EMAPTO(uX[ua], uY[ua], 1, 2+R(2));
						// cb raises the controlled-area bar with each breakout this turn, so later
						// units are less likely to break out on area alone.
						if (dd < (20+R(10)+ua%10+(TUC%10))
							|| kk > 84+cb+TUC%7 
							//there is not a supply route at all:
							|| (HasSupplyRoute(uX[ua], uY[ua], 2) < 0
							&& (TUC + ua)%2 == 0)) {						
							//breakout from there:						
							hlBAD = "# Break out: Enemy troops leave " + uName[ua] + " " + 
								ION(uX[ua], uY[ua]) + ".\n" + hlBAD;
							uNote[ua] = "Break out";//breakout
						
							uName[ua] = "Troops of " + uName[ua];
							// The unit becomes type 4 with 1 movement point, so it drops out of
							// the UT_MP == 0 filter and is not picked again.
							UT[ua] = 4;
							uMP[ua] = 1;
							cb++;
						}
					}
				}
			}
		}

	}
	
	private void IntelSpotEnemyUnit() {
		int cc = 0;
		//find units in open which might get spotted by observers
		for (int ua = 0; ua < 250; ua++) {
			if (uX[ua] > -1 && UT[ua] > -1 && uHP[ua] > R(2)) {
				// Only about a third of the units are tested per turn, rotating with the turn
				// counter.
				if ((TUC + ua)%3 == 0) {
					if (uRestEnc[ua] == 0) {
						if (UT_PID[UT[ua]] == 2
								&& UT_STR[UT[ua]] > 0
								&& UT_MP[UT[ua]] > 0
								&& lMap[uX[ua]][uY[ua]] > 0
								&& sMap[uX[ua]][uY[ua]] < 1
								&& stormMap[uX[ua]][uY[ua]] < 1
								&& uMap[uX[ua]][uY[ua]] < 3
								) {
							int dist = 0;
							// Limit 9 tests rings 1 to 8 only, so the 0 < dist < 10 check below
							// excludes the fallback value 19.
							dist = this.DistToEMap(uX[ua], uY[ua], 1, 9, 19);
							//search up to distance 9, 19 when nothing was found
							if (dist > 0 && dist < 10) {
								// Chance is 1 in dist*dist+1: a spotter at distance 1 reveals with
								// 1/2, at distance 3 with 1/10.
								if (R(dist*dist+1) == 0) {//spotter needs to be close by, 
									//than becomes more likely to happen the closer the unit is
									uKnown[ua] = 1;
									uNote[ua] = "Intel";
									sMap[uX[ua]][uY[ua]] = 1;									
									hlINT = "# " + uName[ua] + " " + GetDetected() + " " + ION(uX[ua], uY[ua]) +
										" (now visible on map).\n" + hlINT;
									
									// After each reveal the loop stops with chance (1+cc)/(2+cc),
									// so most turns reveal one unit and rarely more: 1/2 after the
									// first, 2/3 after the second.
									if (R(2 + cc) > 0) {
										break;
									}									
									cc++;	
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void getIntelWeakestArea() {
		int balance;
		int rangeToChk = 3 + R(2) + R(2);
		if (TUC < 7) {
			return;
		}
		int locationX = -1;
		int locationY = -1;
		// Only tiles whose balance falls below 80 are reported, so quiet fronts produce no intel
		// line.
		int lowestBalance = 80;
		for (int v = 1; v < 22; v++) {
			for (int t = 1; t < 27; t++) {
				if (lMap[t][v] > 0 
					&& uMap[t][v] > 0 
					&& lMap[t][v] < 1000
					&& eMap[t][v] == 1
					) {
					balance = Balance(t, v, rangeToChk);
					if (balance < lowestBalance) {
						locationY = v;
						locationX = t;
						lowestBalance = balance;
					}
				}
			}
		}
		
		if (locationX > -1 && locationY > -1) {
			switch(R(4)) {
			case 0: hlINT = "# Enemy forces seem superior " + ION(locationX, locationY) + 
					".\n" + hlINT; break;
			case 1: hlINT = "# Enemy forces gathering " + ION(locationX, locationY) + 
					".\n" + hlINT; break;
			case 2: hlINT = "# Enemy planning an offensive " + ION(locationX, locationY) + 
					".\n" + hlINT; break;
			case 3: hlINT = "# Enemy may launch an attack " + ION(locationX, locationY) + 
					".\n" + hlINT; break;
			}
		}
	}
	
	private void getIntelStrongestArea() {
		int balance;
		int rangeToChk = 3 + R(2) + R(2);
		if (TUC < 7) {
			return;
		}
		int locationX = -1;
		int locationY = -1;
		// Only tiles whose balance exceeds 125 are reported.
		int highestBalance = 125;
		for (int v = 1; v < 22; v++) {
			for (int t = 1; t < 27; t++) {
				if (lMap[t][v] > 0 
					&& uMap[t][v] > 0 
					&& lMap[t][v] < 1000
					&& eMap[t][v] == 1
					) {
					balance = Balance(t, v, rangeToChk);
					if (balance > highestBalance) {
						locationY = v;
						locationX = t;
						highestBalance = balance;
					}
				}
			}
		}
		
		if (locationX > -1 && locationY > -1) {
			switch(R(4)) {
			case 0: hlINT = "# Your forces seem superior " + ION(locationX, locationY) + 
						".\n" + hlINT; break;
			case 1: hlINT = "# You could strike " + ION(locationX, locationY) + 
						".\n" + hlINT; break;
			case 2: hlINT = "# Weakest enemy area is " + ION(locationX, locationY) + 
						".\n" + hlINT; break;
			case 3: hlINT = "# Attack seems possible " + ION(locationX, locationY) + 
						".\n" + hlINT; break;
			}
		}		
	}		
	
	private void aiEncircled(int UID2) {
		if (UID2 < 0) {
			return;
		}
		if (uMP[UID2] >= 1
			&& uHP[UID2] >= 1) {
			//city on this tile:
			if (lMap[uX[UID2]][uY[UID2]] >= 1000
				&& lMap[uX[UID2]][uY[UID2]] <= 1045) {
				AiGoForEnemyUnit(UID2, -1, 2, true);//attack
			} else {
				//attack adjacent enemy which is surrounded by enough units:
				for (int G = uY[UID2] - uMP[UID2]; G < uY[UID2] + uMP[UID2] + 1; ++G)
					for (int F = uX[UID2] - uMP[UID2]; F < uX[UID2] + uMP[UID2] + 1; ++F)
						if (F > -1 && G > -1 && F < 27 && G < 22) 						
							if (lMap[F][G] >= 1000
									&& lMap[F][G] <= 1044
									&& eMap[F][G] == 1
									&& (uMap[F][G] < CitySize[lMap[F][G] - 1000]/3 + 2
									|| (!HasCombatUnitsAt(F, G, 1)))
									&& (Balance(F, G, (UID2%2)+1) <= 90+TUC%9+(UID2%10)*2+(uHP[UID2])*5)) {
								moveTowards(UID2, F, G, 2, true);
								return;
							}
				int lowestBalance = 9999;
				int TID2 = -1;
				int TID3 = -1;
				int lowestRange = 999;
				int thisRange = 0;
				// Searches rings 1 to 5 for own-supply tiles on the same land or water kind with a
				// supply route, keeping the lowest balance; tiles beyond the first ring with a hit
				// are not taken.
				for (int thisDist = 1; thisDist < 5+1; thisDist++) {
					for (int Y = uY[UID2] - thisDist; Y < uY[UID2] + thisDist + 1; ++Y) {
						//top and bottom of rect
						for (int X = uX[UID2] - thisDist; X < uX[UID2] + thisDist + 1; ++X) {
							if(X > -1 && Y > -1 && X < 27 && Y < 22) {
								if (!(X == uX[UID2]
										&& Y == uY[UID2])) {//not at unit source location itself
									if(eMap[X][Y] == 2) {//supply area around unit
										if (thisDist <= lowestRange) {													
											if((lMap[X][Y] > 0
												&&lMap[uX[UID2]][uY[UID2]] > 0)
												|| (lMap[X][Y] == 0
												&&lMap[uX[UID2]][uY[UID2]] == 0)) {
												thisRange = DistTo(X, Y, uX[UID2], uY[UID2]);
												if (thisRange == thisDist) {//only tiles exactly at this distance
							
													if (HasSupplyRoute(X, Y, 2) > -1) {
														int bAll = Balance(X, Y, (UID2%2)+1);
														if (bAll < lowestBalance) {
															lowestRange = thisDist;
															lowestBalance = bAll;
															TID2 = X;
															TID3 = Y;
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
				if (TID2 > -1) {
					moveTowards(UID2, TID2, TID3, 1, true);
				}
			}
		}
	}

	private boolean AiHoldSupplyRouteAndFrontLine(int UID2) {
		// Acts only when the tile holds at least two units or no unit of player 1 is near it.
		if (uMap[uX[UID2]][uY[UID2]] >= 2 || (FindUnit(uX[UID2], uY[UID2], 1, 1) < 0)) {
			for (int G = uY[UID2] - 1; G < uY[UID2] + 1 + 1; ++G)
				for (int F = uX[UID2] - 1; F < uX[UID2] + 1 + 1; ++F)
					if (F > -1 && G > -1 && F < 27 && G < 22) 
						if ((F != uX[UID2] || G != uY[UID2])
							&& ((lMap[F][G] > 0 
							&& lMap[uX[UID2]][uY[UID2]] > 0) 
								|| (lMap[F][G] == 0 && lMap[uX[UID2]][uY[UID2]] == 0))
							&& (eMap[F][G] == 2)
						    && (!(HasCombatUnitsAt(F, G, 2)))
							&& (FindUnit(F, G, 1, 1) > -1)
							&& (Balance(F, G, 1 + R(2)) < 190 - (uHP[UID2]) * 10) 
							&& (EMAPTOC(F, G, 1, 1) >= 1 + R(2)
							 	&& (EMAPTOC(F, G, 1, 1) <= 4))
						) {
							// City slots 1 to 43 are checked first; a matching own city takes
							// priority over pairing with another unit.
							for (int cc1 = 1; cc1 < 44; cc1++) {
								if (CityX[cc1] > -1 && CitySize[cc1] > 0 
										&& CityPID[cc1] == 2)
								{//first check supply routes around my own cities
									if (DistTo(uX[UID2], uY[UID2], CityX[cc1], CityY[cc1]) == 2) {
										if (DistTo(CityX[cc1], CityY[cc1], F, G) == 1) {
											//city X and tile to defend at 'both' one tile away from ua
											moveTowards(UID2, F, G, 1, false);
											return true;
										}
									}			
								}														
							}
							//protect two street tiles
							for (int ua = 0; ua < 250; ua++) {
								if (UT[ua] > -1 && uX[ua] > -1 
									&& ua != UID2 
									&& uHP[ua] >= R(2) 
									&& uMP[ua] > -R(3)) {
									if (UT_PID[UT[ua]] == 2
											&& UT_STR[UT[ua]] > 0
											&& UT_HP[UT[ua]] > 0
											&& UT_MP[UT[ua]] > 0
									) {
										if (DistTo(uX[ua], uY[ua], uX[UID2], uY[UID2]) == 2) {
												//same rect
												if (DistTo(uX[ua], uY[ua], F, G) == 1) {
													moveTowards(UID2, F, G, 1, false);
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
	
	private void KillFiles(){
		FIL.removeFileMy(this, "savegame.txt");			
		FIL.removeFileMy(this, "savegame01_02.txt");
	}		
	
	private int GetMostBat(int ua) {
		int destinationVariable;
		if (UT_MP[UT[ua]] == 1) {
			destinationVariable = 10 * uBat[ua];
		}else if (UT_MP[UT[ua]] == 2) {
			destinationVariable = 7 * uBat[ua];
		}else if (UT_MP[UT[ua]] == 3) {
			destinationVariable = 6 * uBat[ua];
		} else {
			destinationVariable = 5 * uBat[ua];
		}
		return destinationVariable;						
	}
	
	private void CalculateMostBatLimit() {
		if (Settings.mostMarkers < 1) return;
		// Raises the threshold gg in steps of 3 and takes the first value that fewer than 5+5w
		// percent of own units reach, relaxing from 10% to 20% as w grows.
		for (int w = 1; w < 4; w++) {
			for (int gg = 2; gg < 999; gg+=3) {
				int dd = 0;
				int aa = 0;			
				for (int abc = 0; abc < 250; abc++) 
					if (UT[abc] > -1
						&&uX[abc] > -1
						&& uBat[abc] > -999
						&& uBat[abc] < 999) 
						if (UT_PID[UT[abc]] == 1) 
							if (UT_STR[UT[abc]] > 0
								&& UT_MP[UT[abc]] > 0
								&& UT_HP[UT[abc]] > 0				
							) {
								if (lMap[uX[abc]][uY[abc]] > 0) {//not if off map
									dd++;
									if (GetMostBat(abc) >= gg) {
										aa++;			
									}
								}
							}
				if (dd > 0 && aa > 0) {
					if (aa * 100 / dd < 5 + w * 5) {
						mostBatLimit = gg;			
						// Returning here also skips the leastBatLimit search below, so only one of
						// the two limits is updated per call.
						return;
					}
				}
			}
		}
		// Mirror search from 999 downward for a threshold that fewer than 5+5w percent of units
		// stay at or below, w up to 8 so up to 45%.
		for (int w = 1; w < 9; w++) {
			for (int gg = 999; gg > 0; gg-=3) {
				int dd = 0;
				int aa = 0;		
				for (int abc = 0; abc < 250; abc++) 
					if (UT[abc] > -1
						&&uX[abc] > -1
						&& uBat[abc] > -999
						&& uBat[abc] < 999) 
						if (UT_PID[UT[abc]] == 1) 
							if (UT_STR[UT[abc]] > 0
								&& UT_MP[UT[abc]] > 0
								&& UT_HP[UT[abc]] > 0				
							) {
								if (lMap[uX[abc]][uY[abc]] > 0) {//not if off map
									dd++;
									if (GetMostBat(abc) <= gg) {
										aa++;			
									}
								}
							}
				if (dd > 0 && aa > 0) {
					if (aa * 100 / dd < 5 + w * 5) {
						leastBatLimit = gg;			
						return;
					}
				}
			}
		}
	}	

	private void AddNullified(int ua) {
		// Stores the unit in the first free slot of the 20 in AcBa; when all slots are taken
		// nothing is stored and the unit is not revealed.
		for (int zz1 = 0; zz1 < 20; zz1++) {
			if (AcBa[zz1] == -1) {
				AcBa[zz1] = ua;
				if (UT_PID[UT[ua]] == 2) {
					uKnown[ua] = 1;
				}
				sMap[uX[ua]][uY[ua]] = 1;
				return;
			}
		}
	}
	
	private int CountMarkedDoneUnits() {
		int destinationVariable = 0;
		for (int ua = 0; ua < 250; ua++) {					
			if (UT[ua] > -1
				&& uMP[ua] > 0
				&& uX[ua] > -1
				&& uKnown[ua] >= 96
			) {
				if (UT_PID[UT[ua]] == 1) {
						destinationVariable += 1;				
				}
			}
		}
		return destinationVariable;
	}	
	
	// returns the distance to the nearest land tile owned by bid, or choiceMax if none lies closer than limit
	private int DistToEMap(int x, int y, int bid, int limit, int choiceMax)
	{
		int dist = 1;

		while (dist < limit)
		{			
			for (int v = y - dist; v < y + dist + 1; v++)
			{
				for (int t = x - dist; t < x + dist + 1; t++)
				{
					if (t > -1 && v > -1 && t < 27 && v < 22) {
						if (lMap[t][v] > 0) {
							if (eMap[t][v] == bid) {
								if (v == y) {//one-dimensional line								
									if (t - x == dist
										|| x - t == dist) 
									{
										return dist;
									}		
								} else {
									if (DistTo(x, y, t, v) == dist) 
									{
										return dist;
									}	
								}
							}
						}
					}
				}
			}
			dist++;	
		}
		// Returned when the ring reaches limit without a hit, so callers must treat choiceMax (19
		// from IntelSpotEnemyUnit) as "none within limit-1".
		return choiceMax;				
	}	

}
