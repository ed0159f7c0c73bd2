package com.galvozo.dday;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import java.util.Random;

// Activity extending android.app.Activity
public class Game extends Activity {
	
	private int del1K; // used by removeThousands
	private int iOPT;
	private int distNow5;
	private int distLow5;
	private int C5;
	private int fCID5;
	private int gR3;
	private int gR4;
	private int loadGameSizePER;
	private int TUC;
	private int [][] lMap;
	private int [][] eMap;

	private String hlMP; // MP warnings, calculated in preturn
	private Random RandomUtil;
	private RIB uRIB;
	private String aNote;
	
	private long InitGameTime;
	
	private byte sMap [][];
	private byte fromMap [][];
	private byte uMap [][];
	private byte stormMap [][];
	private byte uX [];
	private byte uY [];
	private byte CityX [];
	private byte CityY [];
	private byte UT [];
	private byte uHP [];
	private byte uFat [];
	private byte UT_HP [];
	private byte UT_MP [];
	private int uMP [];
	private byte CityPID[];
	private byte UT_PID[];
	private byte UT_STR[];
	private byte CitySize[];

	private short uWithUnit [];

	private String [] CityName;
	private String [] UT_NAME;
	private String [] uNote;
	private String [] uName;

	private int [] uRestEnc;
	private int [] UT_eReact;
  private byte [] uKnown;
  
	
	private void initiateHexxSize() {
		// Runs only while HEXX still holds the unset marker 143. The first change below moves it
		// off 143, so the sizing runs once until the settings are reset.
		if (Core.HEXX == 143) {
		     DisplayMetrics metrics = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Moving HEXX off 143 before the loop keeps a later call from sizing again, even
			// though the loop changes it further.
			Core.HEXX= Core.HEXX+1;
		    int di = metrics.widthPixels;
		    if (metrics.heightPixels<metrics.widthPixels) {
		    	di = metrics.heightPixels;
		    }
		    // FI is the number of hexes to fit across the shorter screen side. It is 6 by default,
		    // 7 above 6 inches, 8 above 8, 9 above 9, and 5 under 4 inches.
		    int FI = 6;
		    if (getPhysicalSize() > 6) FI = 7;
		    if (getPhysicalSize() > 8) FI = FI + 1;
		    if (getPhysicalSize() > 9) FI = FI + 1;
		    if (getPhysicalSize() < 4) FI = FI - 1;
		    int FT;
		    // Moves HEXX toward di/FI by 8 per pass for six passes, so it lands within about 48
		    // pixels of the target. For example, di=1080 and FI=7 give a target of 154, and 144
		    // rises to 152 and then stays within 8 of it.
		    for (int N12 = 0; N12 < 6; N12++) {
				FT = di/FI;
				if (FT < Core.HEXX) Core.HEXX = Core.HEXX - 8;
				if (FT > Core.HEXX) Core.HEXX = Core.HEXX + 8;
				
				// Guess a touch sensitivity (MMS) from the screen width.
				if (getPhysicalSize() < 7) {
					// MMS rises while three widths of 27*(5+MMS) still fit in di and falls while
					// two do not, kept within -2..10. Tablets use four and three instead.
					if ((Settings.MMS+5)*27*3 < di && Settings.MMS<10) Settings.MMS = Settings.MMS + 1;
					if (27*(5+Settings.MMS)*2 > di && Settings.MMS>-2) Settings.MMS = Settings.MMS -1;
				} else { // tablet
					if ((Settings.MMS+5)*27*4 < di && Settings.MMS<10) Settings.MMS = Settings.MMS + 1;
					if (27*(5+Settings.MMS)*3 > di && Settings.MMS>-2) Settings.MMS = Settings.MMS -1;
				}
			}
		    
		    // The font size fits "WM" into one hex, clamped to 8..36. It uses the HEXX just
		    // computed, so it has to come after the loop.
		    Settings.foSize = FB(fitTextInto("WM", Core.HEXX, Core.HEXX/8), 8, 36);

		    // Marks the settings as changed before saving them.
		    Core.UNSAVED_DATA_IN_SETTINGS = Core.UNSAVED_DATA_IN_SETTINGS + 1;
		    Core.SET.saveSettings(this, Core.HEXX);
			
		}
	}
	
	
	/*
	*	CountUnitRES 
	* 
	*	Count number of units in a resource
	*/
	private int CountUnitRES(int resource) {
		int countUnitRES = 0;
		for (int n12 = 0; n12 < 250; n12++) {
			if (uWithUnit[n12] == resource && UT[n12] > -1) {
				countUnitRES = countUnitRES + 1;
			}	
		}
		return countUnitRES;
	}
	
	/*
	*  getPhysicalSize
	*/
	private double getPhysicalSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 160 dp per inch times density gives pixels per inch. The width and height in inches then
		// give the diagonal, for example 3.0 and 5.33 inches make about 6.1.
		double d = dm.density*160.0F;
		double x = dm.widthPixels/d;
		double y = dm.heightPixels/d;
		return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
	}
	
	// CountResources - used for score 

	private int CountResources() {
		int countResources = 0;
		for (int n12 = 0; n12 < 250; n12 ++) {		
			// Counts slots whose position and uWithUnit are all negative and whose type has eReact
			// above 2 and belongs to player 1.
			if (uX[n12] < 0 && UT[n12] > -1 && uY[n12] < 0 && uWithUnit[n12] < 0 && UT_eReact[UT[n12]] > 2 && UT_PID[UT[n12]] == 1) {
				countResources = countResources + 1;
			}
		}
		return countResources;
	}
  
 
	// Picks one of the two values at random
	
	private int E2(int a , int b) { 
		if (R(2) == 0) {
			return a;
		} else {
			return b;
		}
	}
	

	private int R(int r) {
		return RandomUtil.nextInt(r);
	}
	
	private int R11() {
		// Returns -1, 0 or 1 with equal chance.
		return 1 - R(3);
	}
	
	private int R22() {
		// Returns -1 to 2 with equal chance.
		return 2 - R(4);
	}
	

	private String GetQuote() {
		int TOD = Settings.quo;
		return "";
	}
	

	private int GetVersionCode() {
		try {
			return this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		// Returns 0 when the package lookup fails.
		return 0;
	}
	

	/*
	* ReportImbalance 
	* 
	* Looks for signs that the game has gone out of balance: an odd unit percentage, too many units
	* of one type, the same unit existing more than once, a large saved game or a long init time.
	* If anything is found, it is reported in the background.
	*/
	private void ReportImbalance() {
		int N12;
		
		int r1 = CountVP(1);
		int r2 = CountControlledArea();
		int r3 = CountUIDPercent();
		
		// FU_TUC set to -1 means nothing to report. Any check below that fires sets it, and a
		// later check overwrites the fields of an earlier one.
		Core.FU_TUC = -1;
		int WU = -1;
		int HP =  0;
		for (int N5a = 0; N5a<60; N5a++) {
			if (UT_eReact[N5a]>2) {
				N12 = CountUnUT(N5a);
				if (N12 > HP) {
					WU = N5a;
					HP = N12;
				}
			}	
		}
		// The type 1 report fires when the UID percentage is above 99 or below 30.
		if (r3 > 99 || r3 < 30) {
			Core.FU_TUC = TUC;
			Core.FU_VP = r1;
			Core.FU_AREA = r2;
			Core.FU_TYPE = 1;
			Core.FU_VAL1 = r3;
			Core.FU_VAL2 = WU;
			Core.FU_VAL3 = HP;
		}
		// The type 2 report fires when one type with eReact above 2 has more than 19 units. WU and
		// HP come from the scan above.
		if (HP>19 && WU>-1) {
			Core.FU_TUC = TUC;
			Core.FU_VP = r1;
			Core.FU_AREA = r2;
			Core.FU_TYPE = 2;
			Core.FU_VAL1 = WU; // Unit type
			Core.FU_VAL2 = HP;
			Core.FU_VAL3 = 0;
		}
		
		for (int N13 = 0; N13 < 250; N13++) {
			// NOTE: Resources are not included in this test.
			if (UT[N13] > -1 && uX[N13] > -1 && UT[N13]!=42 && UT[N13]!=45 && UT[N13]!=46 && UT[N13]!=48 && UT[N13]!=49 && UT[N13]!=4  && UT_eReact[UT[N13]] < 3 && UT_MP[UT[N13]] > 0) {
				for (int N14 = 0; N14 < 250; N14++) {
					// Both orders of a duplicate pair match, so this fires twice per pair. The
					// name hash is reported in place of the name.
					if (UT[N14]==UT[N13] && uX[N14] > -1 && UT_eReact[UT[N14]] < 3 && N14!=N13 && uName[N13].equals(uName[N14])) {
						// Unit exists more than once.
						Core.FU_TUC = TUC;
						Core.FU_VP = r1;
						Core.FU_AREA = r2;
						Core.FU_TYPE = 3;
						Core.FU_VAL1 = UT[N13];
						Core.FU_VAL2 = uName[N13].hashCode();
						Core.FU_VAL3 = 0;
					}
				}
			}
		}

		if (loadGameSizePER > 85) {
			Core.FU_TUC = TUC;
			Core.FU_VP = loadGameSizePER;
			Core.FU_AREA = loadGameSizePER;
			Core.FU_TYPE = 4;
			Core.FU_VAL1 = r3;
			Core.FU_VAL2 = CountControlledArea();
			Core.FU_VAL3 = CountVPPercent();
		}
		
		// The type 5 report ignores VP and area. InitGameTime is reset to 101 so the same slow
		// start is not reported again.
		if (InitGameTime > 299) {
			Core.FU_TYPE = 5;
			Core.FU_TUC = (int) InitGameTime;
			Core.FU_VP = 0;
			Core.FU_AREA = 0;
			Core.FU_VAL1 = 0;
			Core.FU_VAL2 = 0;
			Core.FU_VAL3 = 0;
			InitGameTime = 101;
		}
		
		// Runs the report in the background only when some check above fired.
		if (Core.FU_TUC > -1) {
			uRIB = new RIB();
			uRIB.execute(this);
		}
    
	}
	

	// Counts the adjacent tiles with the given terrain
	private int CMT(int Ax, int Dy, int TypeOfTerrain) {
		int countAdjacentTerrain = 0;
		// Scans the 3x3 box around the tile within the 27x22 map. DistTo then keeps only
		// neighbours at distance 1, since on offset hex rows two of the box corners are not
		// adjacent.
		for (int nyy = Dy-1; nyy < Dy+1+1; nyy ++) {
			for (int nxx = Ax-1; nxx < Ax+1+1; nxx++) {
				if (nxx > -1 && nyy > -1 && nxx < 27 && nyy < 22) {
					if (nxx != Ax || nyy != Dy) {
						if (lMap[nxx][nyy] == TypeOfTerrain) {
							if (DistTo(Ax,Dy,nxx,nyy) <= 1) {
								countAdjacentTerrain = countAdjacentTerrain + 1;
							}
						}
					}
				}
			}	
		}
		return countAdjacentTerrain;
	}
	
	private void PreturnNegativeMPs() {
		// Create warning
		for (int n12 = 0; n12 < 250; n12++) {
			if (UT[n12] > -1 && uMP[n12] < Settings.WS_NegMP && uX[n12] > -1 && UT_PID[UT[n12]] == 1 && UT_MP[UT[n12]] > 0) {
				// Each warning is put in front of hlMP, so later slots appear first.
				hlMP = "# " + uName[n12] + " has " + uMP[n12] + " MP" + GetSS(uMP[n12]) + " " + ION(uX[n12],uY[n12]) + " (" + GetFAIfFa(n12) + "enemy controls " + EMAPTO(uX[n12], uY[n12], UT_PID[UT[n12]], 2) + "% of the nearby area).\n" + hlMP;
			}
		}		
	}
  
  
	private String GetFAIfFa(int N) {
		if (uFat[N] > 0) {
			return "fatigue " + uFat[N] + "%, ";
		}
		return "";
	}
  

	/* Decides which units of player 2 are known, based on spotting, storms and
	 * the control of the area around them.
	*/ 
	private void preturnKnown() {
		for (int n12 = 0; n12 < 250; n12++) {
			if (UT[n12] > -1 && uX[n12] > -1 && UT_PID[UT[n12]] == 2) {
				// A known unit on an unspotted tile is forgotten when nearby enemy control is
				// under 13 or a storm covers it.
				if (uKnown[n12] > 0) {
					if (sMap[uX[n12]][uY[n12]] == 0) {
						if (EMAPTOWE(uX[n12], uY[n12], 2) < 13) {
							uKnown[n12] = 0; // Unit no longer known.
						}
						if (stormMap[uX[n12]][uY[n12]] > 0) {
							uKnown[n12] = 0; // Unit no longer known.
						}
					}
				}
				// Both thresholds fall by 1 every 10 turns of TUC, so units are spotted more
				// easily as the game goes on.
				if (uKnown[n12] < 1 && stormMap[uX[n12]][uY[n12]] < 1 && BalanceWE(uX[n12], uY[n12]) > 60-(TUC/10)+0 && EMAPTOWE(uX[n12], uY[n12], 2) > 35-(TUC/10)+0) {
					uKnown[n12] = 1; // Unit will be known now.
				}
			}
		}
	}
	
	/*
	 * Preturn routine, updates sMap (spotted map).
 	*/
	private void PreturnSMAP() {
		for (int nx = 0; nx < 27; nx++) {
			for (int ny = 0; ny < 22; ny++) {
				// A tile of player 2 becomes spotted without a storm once nearby control and
				// balance pass thresholds that fall over time.
				if (sMap[nx][ny] < 1 && eMap[nx][ny] == 2 && stormMap[nx][ny] < 1 && EMAPTOWE(nx, ny, 2) > 35-(TUC/10)+0 && BalanceWE(nx, ny) > 80-(TUC/10)+0) {
					sMap[nx][ny] = 1;
				}
				if (sMap[nx][ny] > 0 && eMap[nx][ny] == 2) {
					int bigBadNM2 = 0;	
					if (stormMap[nx][ny] > 0) {
						// A storm adds noise of 0..50, and terrain that is neither 1 nor a city
						// adds 0..6. Both make losing the spot more likely.
						bigBadNM2 = R(11)+R(11)+R(11)+R(11)+R(11);
					}
					if(lMap[nx][ny]!=1 && (lMap[nx][ny] < 1000 || lMap[nx][ny] > 1044)) {
						bigBadNM2 = bigBadNM2 + R(7);
					}

					if (EMAPTO(nx, ny, 1, 3) > 95 || EMAPTOWE(nx, ny, 1) > 40-(uMap[nx][ny]*4)-bigBadNM2+R(11)+R(11)+R(11)) {
						if (CountUnitSTR(1, nx, ny, 2) < 11 || BalanceWE(nx, ny) < 50-(TUC/10)-bigBadNM2-R(6)+R(6)+0) {
							// We lose spotting!
							sMap[nx][ny] = 0;
						}
					}
				}
			}
		}
		// City slot 0 is never used. All city loops run 1..43.
		for (int n12 = 1; n12 < 44; n12++) {
			// Cities of player 2 with a unit of player 1 nearby are spotted.
			if (CityX[n12] > -1 && CitySize[n12] > 0 && CityPID[n12] == 2) {
				if (FindUnit(CityX[n12], CityY[n12],1,1) > -1) {
					sMap[CityX[n12]][CityY[n12]] = 1;
				}
			}
		}
	}
	

	private int CountUMUPER() {
		// Percent of player 1's units that still have their full movement points.
		int aa = 0;
		int bb = 0;
		for (int n12 = 0; n12 < 250; n12++) {
			if (uX[n12] >-1 && UT[n12] > -1 && uRestEnc[n12] == 0 && UT_PID[UT[n12]] == 1 && UT_STR[UT[n12]] > 0 && UT_MP[UT[n12]] > 0 && UT_HP[UT[n12]] > 0 && lMap[uX[n12]][uY[n12]] > 0) {
				aa = aa + 1; // aa = number of counted units.
				if (uMP[n12] >= UT_MP[UT[n12]] && uKnown[n12] < 96) {
					bb = bb + 1; // bb = number of those with full MP.
				}
			}
		}
		// With no counted units this returns 0 so it never divides by zero.
		if (aa < 1) {
			return 0;
		}
		return bb*100/aa;
	}
	
	
	private int CountEnemyUnits(int Tx, int Ty, int PID, int ifromUnit) {
		int CPNU = 0;
		
		for (int n12 = 0; n12 < 250; n12++) {
			// Find all enemy units next to the current tile.
			if (UT[n12] > -1 && uX[n12] > -1 && n12!=ifromUnit && uHP[n12] > 0 && UT_PID[UT[n12]] != PID && UT_STR[UT[n12]] > 0 && UT_HP[UT[n12]] > 0) {
				if (DistTo(Tx, Ty, uX[n12], uY[n12]) < 2) {
					CPNU = CPNU + 1;
				}
			}
		}
		return CPNU;
	}

	
	
	/**
	 * Same as a % 1000 for values that are not negative. Negative values come back as they are.
	 * The result is also left in del1K.
	 */
	private int removeThousands(int a) {
		del1K = a;
		while (del1K >= 1000) {
			del1K = del1K - 1000;
		}
		return del1K;
	}
	
	/*
	 * DESCRIBE LOCATION
	 * 
	 * For a given tile, describe where it lies relative to the nearest city.
	 */
	private String ION(int DLX, int DLY) {
		if (DLX > -1 && DLY > -1 && DLX < 27 && DLY < 22) {
			// Tile values 1000..1044 mark a city, and the value minus 1000 is the city index.
			if (lMap[DLX][DLY] >= 1000 && lMap[DLX][DLY] <= 1044) {
				return "in " + CityName[lMap[DLX][DLY] - 1000];
			} else {
				C5 = FindCity(DLX, DLY, -1); // -1 = any owner, just pick the nearest.
				if (C5 > -1) {
					// A tile counts as lying in a direction only when it is more than one tile
					// away on that axis. Within one tile on both axes it is "outskirts" or "near".
					if (DLY > CityY[C5] + 1 && DLX > CityX[C5] + 1) {
						if(Settings.shNear<1) {return "southeast of " + CityName[C5];
						} else { return "SE of " + CityName[C5]; }
					} else if (DLY < CityY[C5] - 1 && DLX > CityX[C5] + 1) {
						if(Settings.shNear<1) {return "northeast of " + CityName[C5];
						} else { return "NE of " + CityName[C5]; }
					} else if (DLY > CityY[C5] + 1 && DLX < CityX[C5] - 1) {
						if(Settings.shNear<1) {return "southwest of " + CityName[C5];
						} else { return "SW of " + CityName[C5]; }
					} else if (DLY < CityY[C5] - 1 && DLX < CityX[C5] - 1) {
						if(Settings.shNear<1) {return "northwest of " + CityName[C5];
						} else {return "NW of " + CityName[C5]; }
					} else if (DLY > CityY[C5] + 1) {
						return "south of " + CityName[C5];
					} else if (DLY < CityY[C5] - 1) {
						return "north of " + CityName[C5];
					} else if (DLX < CityX[C5] - 1) {
						return "west of " + CityName[C5];
					} else if (DLX > CityX[C5] + 1) {
						return "east of " + CityName[C5];
					} else if (Settings.shNear<1) {
						return "on the outskirts of " + CityName[C5];
					} else if (Settings.shNear>0) {
						return "near " + CityName[C5];
					}
				}
			}
		}
		return "";
	}
	
	/*
	 * TacticDefendMyCity
	 * 
	 * AI unit defends the nearest own city against an enemy unit, or goes for the enemy.
	 */
	private void TacticDefendMyCity(int I5, int ST) {
		// ST is a recursion depth guard. Every tactic below is called with ST+1, and the chain
		// stops past 19.
		if(I5 <0 || ST >19) return;
		// First looks for a city with size+1 above I5%6, so units spread over cities by index. If
		// none is found it falls back to any own city.
		int A4 = FindCity(uX[I5], uY[I5], UT_PID[UT[I5]],I5%6);
		if (A4<0) A4 = FindCity(uX[I5], uY[I5], UT_PID[UT[I5]]);
		if (A4 > -1) {
			int xX5 = DistTo(uX[I5], uY[I5], CityX[A4], CityY[A4]);
			int UIXX = FindUnit(CityX[A4], CityY[A4],1, 27);
			// With no player 1 unit within 27 of the city, there is a 1 in 99 chance of an extra
			// call with true before the normal call.
			if (UIXX<0) {
				if (R(99)==0 ) AiGoForEnemyCity(I5, ST+1, true);
				AiGoForEnemyCity(I5, ST+1, false);
				return;
			}
			// If the enemy is at least as close to the city as this unit, odd units fall back to
			// the city and even units attack.
			if (xX5 >= DistTo(CityX[A4], CityY[A4], uX[UIXX], uY[UIXX])) {
				if(I5%2!=0) {
					GoForOwnCity(I5, ST+1, false);
				} else {
					AiGoForEnemyUnit(I5,UIXX,ST+1,false);
				}
			} else {
				if (DistTo(uX[I5], uY[I5], uX[UIXX], uY[UIXX]) >= 2) {
					AiGoForEnemyUnit(I5,UIXX,ST+1,false);
				}
			}
		} else {
			AiGoForEnemyUnit(I5,-1,ST+1,false);
		}
	}



	/*
	 * FindCityForAiAttack
	 * 
	 * Find the nearest city of player 1 for this unit to attack; some cities are
	 * skipped depending on gR3, gR4 and the unit.
	 * 
	 */
	private int FindCityForAiAttack(int iFSS) {
		distNow5 = 999;
		distLow5 = 999;
		fCID5 = -1;
		for (int N9 = 1; N9 < 44; N9++) {
			// Skips about a third of the cities, and which third depends on gR3, gR4 and the unit
			// index, so AI units spread their targets.
			if ((gR3+iFSS)%3 != (gR4+N9)%3) {
				if (CityPID[N9] == 1) {
					if (CityX[N9] > -1) {
						if (CitySize[N9] > 0) {
							// city is found
							distNow5 = DistTo(uX[iFSS], uY[iFSS], CityX[N9], CityY[N9]);
							if (distNow5 < distLow5) {
								distLow5 = distNow5;
								fCID5 = N9;
							}
						}
					}
				}
			}
		}
		return fCID5;
	}
	

	private int FindCity(int X, int Y, int onlyIfPidIs) {
		distNow5 = 999;
		distLow5 = 999;
		fCID5 = -1;
		for (int N9 = 1; N9 < 44; N9++) {
			if (CityX[N9] > -1) {
				if (CityPID[N9] == onlyIfPidIs || onlyIfPidIs<0) {
					// city is found
					distNow5 = DistTo(X, Y, CityX[N9], CityY[N9]);
					if (distNow5 < distLow5) {
						distLow5 = distNow5;
						fCID5 = N9;
					}
				}
			}
		}
		return fCID5;
	}


	private int FindCity(int X, int Y, int onlyIfPidIs, int forUnit) {
		distNow5 = 999;
		distLow5 = 999;
		fCID5 = -1;
		for (int N9 = 1; N9 < 44; N9++) {
			// Needs CitySize+1 above forUnit and a distance of no more than 27.
			if (CitySize[N9]+1 > forUnit && CityX[N9] > -1) {
				if (CityPID[N9] == onlyIfPidIs || onlyIfPidIs<0) {
					// city is found
					distNow5 = DistTo(X, Y, CityX[N9], CityY[N9]);
					if (distNow5 <= 27) {
						if (distNow5 < distLow5) {
							distLow5 = distNow5;
							fCID5 = N9;
						}
					}
				}
			}
		}
		return fCID5;
	}
	

	private int DistToCity(int DX, int DY, int ONLY) {
		// returns distance to nearest city.
		distLow5 = 999;
		C5 = -1;
		for (int N9 = 1; N9 < 44; N9++) {
			if (CityX[N9] > -1 && CitySize[N9] > 0) {
				// ONLY below 1 matches any owner. The other FindCity uses below 0.
				if (CityPID[N9] == ONLY || ONLY<1) {
					distNow5 = DistTo(DX, DY, CityX[N9], CityY[N9]);
					if (distNow5 < distLow5) {
						distLow5 = distNow5;
						C5 = N9;
					}
				}
			}
		}
		if (C5 > -1) {
			return distLow5;
		}
		// Returns 0 when no city qualifies, which cannot be told apart from standing on a city.
		return 0;
	}
	

	private int CountVPPercent() {
		int UIS = 0;
		int fff = 0;
		for (int N12 = 1; N12 < 44; N12++) {
			if (CitySize[N12] > 0 && CityX[N12] > -1) {
				UIS = UIS + CitySize[N12];
				if (CityPID[N12] == 1) {
					fff = fff + CitySize[N12];
				}
			}
		}
		if (UIS > 0) {
			return fff * 100 / UIS;
		}
		// Returns 999 when no city has size, so callers must not treat it as a real percentage.
		return 999;
	}
	

	private int FindUTNoDistCheck(int typeId, int X2b, int Y2b, int ININ) {
		for (int N4 = 0; N4 < 250; N4++) {
			// Checks only the type and distance, so slots off the map or unused are also tested.
			if (UT[N4] == typeId && DistTo(X2b, Y2b, uX[N4], uY[N4]) <= ININ) {
				return N4;
			}
		}
		return -1;
	}

	
	
	private void zoomOut() {
	    if (Core.HEXX>32) {
	    	Core.UNSAVED_DATA_IN_SETTINGS = Core.UNSAVED_DATA_IN_SETTINGS+1;
	    	Core.HEXX = Core.HEXX - 8;
	    	aNote = "Zoomed out";
	    } else {
	    	POP("ZOOMS\n\nCannot zoom out any more.\n\n");
	    }
	}
	

	private String getUTName(int UTNR) {
		if (UTNR > -1 && UTNR < 60) {
			return UT_NAME[UTNR];
		}
		return "All unit";
	}



	private void ProcessRearAreaMovement(int N5) {
		// Units of player 1 get MP from their distance to the enemy area, kept within -99..6.
		if (UT_eReact[UT[N5]] < 2 && UT_MP[UT[N5]] > 0 && UT_STR[UT[N5]] > 0 && UT_PID[UT[N5]] == 1) {
			// Adds a quarter of DistToEMap to MP, then clamps the result to -99..6.
			uMP[N5] = FB(uMP[N5] + DistToEMap(uX[N5], uY[N5], 2, 24, 25) / 4, -99, 6);
		}
	}


  private void MoveArrows(int N5, int X, int Y) {
   if (UT_PID[UT[N5]]==1) { 
    if (UT[N5]!=16 && UT[N5]!=17) { 
     uNote[N5] =  "-"; 
     iOPT = uX[N5];
     // On odd rows the neighbours sit one column further right. iOPT is the column of the upper or
     // lower right neighbour.
     if((uY[N5] % 2)==1) { 
      iOPT = iOPT+1;
     }
     if (Y<uY[N5] && iOPT==X) { 
      
		// The arrow codes go clockwise from the upper right: 10 up-right, 20 right, 30 down-right,
		// 40 down-left, 50 left, 60 up-left.
		fromMap[uX[N5]][uY[N5]] = 10; 
              
     } 
     
     if (Y==uY[N5] && uX[N5]==X-1) {
      
		fromMap[uX[N5]][uY[N5]] = 20; 
            
     } 
     iOPT = uX[N5];
     if((uY[N5] % 2)==1) { 
      iOPT = iOPT+1;
     }
     if (Y>uY[N5] && iOPT==X) { 
      
		fromMap[uX[N5]][uY[N5]] = 30; 
              
     } 
     iOPT = uX[N5];
     // Upper and lower left neighbour: the same column on odd rows, one column to the left on even
     // rows.
     if((uY[N5] % 2)==1) { 
      iOPT = iOPT+0;
     } else {
      iOPT = iOPT-1; 
     }
     if (Y>uY[N5] && iOPT==X) { 
      
		fromMap[uX[N5]][uY[N5]] = 40; 
              
     } 
     if (Y==uY[N5] && uX[N5]==X+1) { 
      
		fromMap[uX[N5]][uY[N5]] = 50; 
              
     } 
     iOPT = uX[N5];
     if((uY[N5] % 2)==1) { 
      iOPT = iOPT+0;
     } else {
      iOPT = iOPT-1; 
     }
     if (Y<uY[N5] && iOPT==X) { 
      
		fromMap[uX[N5]][uY[N5]] = 60; 
              

     } 
    } 
   } 
	}


    
}
