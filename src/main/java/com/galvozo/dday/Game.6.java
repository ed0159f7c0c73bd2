package com.galvozo.dday;

import android.app.Activity;

public class Game extends Activity {
	private int gR1;
	private String hlCID; // cities
	private String hlSCA; // scattered units
	private String hlREI; // reinforcements
	private String hlBAD; // bad news
	private String hlREST; // resting units
	private String hlPREVIOUS; // previous headlines
	private String hlRES; // new resources
	private String hlSKILLS; // special skills
	private String hlMP; // movement related warnings
	private String hlENC; // encircled units
	private String hlINT; // intelligence
	private String hlWEA; // weather
	private String hlESC; // withdraw-escape
	private String hlEVENT; // major events
	private String hlSUP; // supplies
	private int wasAREA;
	private int wasVP;
	private int TUC; // turn count
	private int attacksDAT; // attacks during ai move
	private byte[] CitySize;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private byte[] UT_MP;
	private int[] UT_eReact;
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
	private int[][] lMap;
	private byte[][] fromMap;
	private byte[][] uMap;
	private int[][] eMap;

	private void generateWarStatus() {
		int vp = CountVP(1);
		// A zero wasVP is taken as no earlier count, so the first report shows the current value
		// as "was"; a real earlier score of zero is handled the same way.
		if (wasVP == 0) {
			wasVP = vp;
		}
		String status = "# Victory Points: " + vp + " (was " + wasVP + ") of " + CountVP(-1) + " needed.";
		// The stored value is updated only after the status line is built, so "was" always shows
		// the value from the previous call.
		wasVP = vp;
		int area = CountControlledArea();
		if (wasAREA == 0) {
			wasAREA = area;
		}
		String areaStatus = status + "\n# Controlled area: " + area + "% (was " + wasAREA + "%).";
		int ravaged = CountRavagedArea();
		if (ravaged > 0) {
			areaStatus = areaStatus + "\n# Area ravaged by warfare: " + ravaged + "%.";
		}
		// As with victory points, the previous area is overwritten only after it has been printed.
		wasAREA = area;
		String report = (attacksDAT > 0 ? areaStatus + "\n# Attacks during AI move: " + attacksDAT + "." : areaStatus)
				+ WarStatusVersionOrDevNote();
		// Each headline buffer starts as "-" after a reset, so only text beyond that marker
		// counts; the cut-off is 3 here and 6 or 9 for sections below.
		hlCID = hlCID.length() > 3 ? "\nCITIES:\n" + hlCID : "";
		hlREST = hlREST.length() > 3 ? "\nRESTING UNITS:\n" + hlREST : "";
		hlREI = hlREI.length() > 3 ? "\nREINFORCEMENTS:\n" + hlREI : "";
		hlSKILLS = hlSKILLS.length() > 3 ? "\nNEW SPECIAL SKILLS:\n" + hlSKILLS : "";
		hlRES = hlRES.length() > 3 ? "\nNEW RESOURCES:\n" + hlRES.replace(" ()", "") : "";
		hlSCA = hlSCA.length() > 3 ? "\nSCATTERED UNITS:\n" + hlSCA : "";
		hlBAD = hlBAD.length() > 3 ? "\nBAD NEWS:\n" + hlBAD : "";
		hlINT = hlINT.length() > 6 && Settings.intel > 0 ? "\nINTELLIGENCE:\n" + hlINT : "";
		hlESC = hlESC.length() > 9 ? "\nWITHDRAW-ESCAPE:\n" + hlESC : "";
		hlEVENT = hlEVENT.length() > 9 ? "\nMAJOR EVENTS:\n" + hlEVENT : "";
		hlWEA = hlWEA.length() > 9 ? "\nWEATHER:\n" + hlWEA : "";
		hlSUP = hlSUP.length() > 9 ? "\nSUPPLIES:\n" + hlSUP : "";
		hlMP = hlMP.length() > 3 ? "\nMP ALERTS:\n" + hlMP : "";
		hlENC = hlENC.length() > 3 ? "\nENCIRCLED UNITS:\n" + hlENC : "";
		// Only from turn 2 onward is the summary stored in hlPREVIOUS; on turn 1 it keeps whatever
		// it held, while the buffers are still reset below.
		if (TUC > 1) {
			// The replace chain runs after SHO and removes empty "[]" pairs and stray spaces or
			// periods around colons and parentheses left by joined entries.
			hlPREVIOUS = SHO(report + "\n" + hlEVENT + hlCID + hlSUP + hlSKILLS + hlREI + hlENC + hlREST + hlRES + hlSCA
					+ hlBAD + hlINT + hlESC + hlWEA + hlMP).replace("[]", "").replace(") .", ").").replace(".:", ":")
					.replace(":.", ":");
		}
		// reset headlines for the next turn
		hlWEA = "-";
		hlSUP = "-";
		hlEVENT = "-";
		hlESC = "-";
		hlCID = "-";
		hlSCA = "-";
		hlENC = "-";
		hlREI = "-";
		hlREST = "-";
		hlRES = "-";
		hlBAD = "-";
		hlMP = "-";
		hlINT = "-";
		hlSKILLS = "-";
	}

	private void aiMoveUnits(int u) {
		// The unit must be alive, typed, have MP left and belong to side 2; units that are
		// healthy, under threat or standing off city tiles 1000..1044 go on to the tactics below.
		if (uHP[u] > -1 && UT[u] > -1 && uMP[u] > 0 && UT_eReact[UT[u]] < 3 && UT_MP[UT[u]] > 0 && UT_PID[UT[u]] == 2
				&& (uHP[u] >= UT_PID[UT[u]] || EMAPTO(uX[u], uY[u], UT_PID[UT[u]], 2) >= 1 || lMap[uX[u]][uY[u]] < 1000
				|| lMap[uX[u]][uY[u]] > 1044)) {
			// With a supply route and either enough enemy pressure nearby or a low local balance,
			// the unit acts normally; otherwise it is handled as encircled.
			if (HasSupplyRoute(uX[u], uY[u], UT_PID[UT[u]]) >= 0 && (EMAPTOC(uX[u], uY[u], 1, 1) >= 3
					|| EMAPTOC(uX[u], uY[u], 1, 2) >= 7 + u % 2 || Balance(uX[u], uY[u], 2) <= 80 + TUC % 9 + u % 9)) {
				int balance = Balance(uX[u], uY[u], 2 + u % 4);
				// A unit with one HP acts only when the balance is about even (66..133); otherwise
				// it falls back to its own city.
				if (uHP[u] >= 1 && (uHP[u] != 1 || balance >= 66 && balance <= 133)) {
					if (lMap[uX[u]][uY[u]] >= 1000 && FindUnit(uX[u], uY[u], 1, R(3) + 1) > -1
							&& countUnitsAt(uX[u], uY[u], 0, 0) == 1 && uRestEnc[u] >= 0) {
						AiGoForEnemyUnit(u, -1, 1, false);
					} else if (!AiTacticIsNearSoftTargets(u, 1) && !AiHoldSupplyRouteAndFrontLine(u)) {
						// Java ranks + above &, so this parses as (69 + TUC) & (9 + u) & 9; the
						// bound is a bitwise AND, never more than 9, not a sum.
						if (TUC >= 4 && UT[u] != 13 && balance <= (69 + TUC & 9 + u & 9)) {
							// This mixes turn and unit index so that only some units head for
							// cities in a given turn; types 6, 8, 9 and 10 always attack units.
							if ((TUC / (u % 6 + 6) + u) % 3 == 0 && UT[u] != 6 && UT[u] != 8 && UT[u] != 9
									&& UT[u] != 10) {
								AiGoForEnemyCity(u, 1, false);
							} else {
								AiGoForEnemyUnit(u, -1, 1, false);
							}
						} else {
							TacticDefendMyCity(u, 1);
						}
					}
				} else {
					// weak unit falls back
					GoForOwnCity(u, 1, false);
				}
			} else {
				aiEncircled(u);
			}
		}
	}

	private boolean AiTacticIsNearSoftTargets(int u, int depth) {
		// This limits the recursion through moveTowards, which gets depth + 1; past 19 levels the
		// unit reports a target found without moving.
		if (depth > 19) {
			return true;
		}
		int top = uY[u] - uMP[u];
		int extra = u % 2;
		// weakly held cities within reach
		for (int y = top - extra; y < uY[u] + uMP[u] + extra + 1; y++) {
			for (int x = uX[u] - uMP[u] - extra; x < uX[u] + uMP[u] + extra + 1; x++) {
				// The scan is clipped to the 27 x 22 map, since the window around the unit may go
				// past its edges.
				if (x > -1 && y > -1 && x < 27 && y < 22 && lMap[x][y] >= 1000 && eMap[x][y] == 1
						&& (uMap[x][y] < CitySize[lMap[x][y] - 1000] / 3 + 2 || !HasCombatUnitsAt(x, y, 1))
						&& Balance(x, y, 1 + extra) <= TUC % 9 + 70 + u % 10 * 2 + uHP[u] * 5) {
					moveTowards(u, x, y, depth + 1, false);
					return true;
				}
			}
		}
		// nearby air, spy and mine cleaner units
		for (int range = 1; range < uMP[u] + 1 + (u + gR1 + TUC / 7) % 3; range++) {
			// This loop covers all 250 unit slots; empty slots have UT of -1 and are skipped.
			for (int t = 0; t < 250; t++) {
				if (UT[t] > -1 && uX[t] > -1 && uY[t] > -1 && uX[t] < 27 && uY[t] < 22
						&& (UT[t] == 16 || UT[t] == 17 || UT[t] == 42)
						&& (uMap[uX[t]][uY[t]] < R(2) + 2 || !HasCombatUnitsAt(uX[t], uY[t], 1))
						&& DistTo(uX[t], uY[t], uX[u], uY[u]) <= range && Balance(uX[t], uY[t], 1) <= 110
						&& EMAPTO(uX[t], uY[t], 2, 2) <= 90 - uHP[u] * 4) {
					moveTowards(u, uX[t], uY[t], depth + 1, false);
					return true;
				}
			}
		}
		// own units cut off from supply
		for (int range = 1; range < uMP[u] + 1 + extra; range++) {
			for (int t = 0; t < 250; t++) {
				// uX is checked for -1 before it is used, but uY is not.
				if (UT[t] > -1 && uX[t] > -1 && UT_PID[UT[t]] == 2 && DistTo(uX[t], uY[t], uX[u], uY[u]) <= range
						&& Balance(uX[u], uY[u], 1 + extra) < uHP[t] * 13 + 110 && HasSupplyRoute(uX[t], uY[t], 2) < 0) {
					moveTowards(u, uX[t], uY[t], depth + 1, false);
					return true;
				}
			}
		}
		// small enemy stacks outside landing zones
		for (int y = uY[u] - uMP[u] - extra; y < uY[u] + uMP[u] + extra + 1; y++) {
			for (int x = uX[u] - uMP[u] - extra; x < uX[u] + uMP[u] + extra + 1; x++) {
				if (x > -1 && y > -1 && x < 27 && y < 22 && eMap[x][y] == 1 && uMap[x][y] > 0
						&& uMap[x][y] < R(2) + 2 + 0 && IsSmalLandingZone(x, y) < 1
						&& Balance(x, y, 1) <= u % 19 + 70 + uHP[u] * 5) {
					moveTowards(u, x, y, depth + 1, false);
					return true;
				}
			}
		}
		for (int y = uY[u] - uMP[u] - extra; y < uY[u] + uMP[u] + extra + 1; y++) {
			for (int x = uX[u] - uMP[u] - extra; x < uX[u] + uMP[u] + extra + 1; x++) {
				if (x > -1 && y > -1 && x < 27 && y < 22 && fromMap[x][y] > R(2) * 10 + 0 && eMap[x][y] == 1
						&& (uMap[x][y] < R(2) + R(2) || !HasCombatUnitsAt(x, y, 1))
						&& Balance(x, y, 1) <= 95 + u % 9 + uHP[u] * 4) {
					moveTowards(u, x, y, depth + 1, false);
					return true;
				}
			}
		}
		return false;
	}

	private void InitUnits() {
		// uMap is cleared before any U call, because each placement writes into it.
		for (int y = 0; y < 22; y++) {
			for (int x = 0; x < 27; x++) {
				uMap[x][y] = 0;
			}
		}
		// A slot with UT of -1 counts as unused; uWithUnit uses -999 to mean no link.
		for (int u = 0; u < 250; u++) {
			UT[u] = -1;
			uX[u] = -1;
			uY[u] = -1;
			uWithUnit[u] = -999;
			uBat[u] = -1;
			uRestEnc[u] = 0;
			uFat[u] = -1;
			uKnown[u] = 0;
		}
		if (Settings.spies != -123) {
			U(7, 4, 17, "Spy Group I");
			U(12, 4, 17, "Spy Group II");
			U(17, 4, 17, "Spy Group III");
			U(21, 4, 17, "Spy Group IV");
		}
		U(8, 4, 16, "Eighth Air Force I");
		U(11, 4, 16, "Eighth Air Force II");
		U(16, 4, 16, "Ninth Air Force");
		U(20, 4, 16, "2nd Tactical Air Force");
		U(2, 1, 41, "Cherbourg Garrison I");
		U(2, 1, 41, "Cherbourg Garrison II");
		U(6, 3, 41, "Coastal Fort I");
		U(10, 4, 41, "Pointe du Hoc");
		U(9 + R(7), 6, 41, "Coastal Fort II");
		U(R(2) + 13, 4, 41, "Coastal Fort III");
		U(R(4) + 16, 5, 41, "Coastal Fort IV");
		U(22 + R(2), 4, 41, "Coastal Fort V");
		U(25, 4, 41, "Coastal Fort VI");
		U(18, 8, 41, "Caen defences [W]");
		U(19, 8, 41, "Caen defences [E]");
		U(9, 11, 41, "St Lo defences");
		// U can return -1, so every index is checked before use; half the time the unit gets one
		// extra HP.
		int supplyDef1 = U(1, 21, 52, "Supply Defence 1");
		if (supplyDef1 > -1 && R(2) == 0) {
			uHP[supplyDef1]++;
		}
		int supplyDef2 = U(14, 21, 52, "Supply Defence 2");
		if (supplyDef2 > -1 && R(2) == 0) {
			uHP[supplyDef2]++;
		}
		int supplyDef3 = U(26, 3, 52, "Supply Defence 3");
		if (supplyDef3 > -1 && R(2) == 0) {
			uHP[supplyDef3]++;
		}
		int supplyDef4 = U(23, 20, 52, "Supply Defence 4");
		if (supplyDef4 > -1 && R(2) == 0) {
			uHP[supplyDef4]++;
		}
		U(21, 17, 52, "Supply Defence 5");
		U(15, 19, 52, "Supply Defence 6");
		U(1, 19, 52, "Supply Defence 7");
		U(26, 15, 52, "Supply Defence 8");
		U(3, 10, 52, "Supply Defence 9");
		U(R(3) + 1, 3, 13, "649th Ost Battalion");
		U(R(3) + 4, 1, 13, "795th Ost Battalion");
		U(R(3) + 2, 6, 13, "561st Ost Battalion");
		U(R(3) + 4, 9, 13, "797th Ost Battalion");
		U(11 + R(3), 5, 13, "439th Ost Battalion");
		U(18 + R(5), 6, 13, "441st Ost Battalion");
		U(21 + R(5), 5, 13, "642nd Ost Battalion");
		// battalions placed at the map's southern edge start with negative MP
		int ost1 = U(3, 22, 13, "629th Ost Battalion");
		if (ost1 > -1) {
			uMP[ost1] = -5;
		}
		int ost2 = U(6, 23, 13, "822nd Ost Battalion");
		if (ost2 > -1) {
			uMP[ost2] = -5;
		}
		int ost3 = U(9, 24, 13, "636th Ost Battalion");
		if (ost3 > -1) {
			uMP[ost3] = -5;
		}
		int ost4 = U(12, 25, 13, "835th Ost Battalion");
		if (ost4 > -1) {
			uMP[ost4] = -5;
		}
		int ost5 = U(15, 24, 13, "857th Ost Battalion");
		if (ost5 > -1) {
			uMP[ost5] = -5;
		}
		int ost6 = U(18, 23, 13, "633rd Ost Battalion");
		if (ost6 > -1) {
			uMP[ost6] = -5;
		}
		int ost7 = U(21, 22, 13, "800th Ost Battalion");
		if (ost7 > -1) {
			uMP[ost7] = -5;
		}
		U(R(3) + 2, 2, 2, "709st Division [static]");
		U(R(3) + 3, 6, 4, "91st Division");
		U(R(3) + 6, 7, 2, "243rd Division [static]");
		U(10 + R(3), 7, 4, "352nd Division");
		U(17 + R(3), 7, 2, "716th Division [static]");
		U(R(6) + 6, 8, 47, "2nd Parachute Division");
		U(R(6) + 8, 10, 4, "30th Mobile Brigade");
		U(22 + R(3), 8, 2, "711st Division [static]");
		U(18 + R(3), 10, 8, "21st Pz Division");
		U(22 + R(3), 13, 6, "12th SS Division HitlerJugend");
		U(E2(7, 8), 5, 1, "101st US Airborne Division");
		U(7, E2(3, 4), 1, "82nd US Airborne Division");
		U(20, 5, 0, "6th UK Airborne Division");
		U(8, 4, 3, "4th US Division");
		U(8, 4, 3, "90th US Division");
		U(11, 4, 3, "1st US Division");
		// addLevel gets U's result without a -1 check.
		addLevel(U(11, 4, 43, "US Army Rangers"), 30, false);
		U(16, 4, 5, "50th UK Division");
		U(16, 4, 26, "8th UK Armoured Brigade");
		U(18, 4, 26, "2nd Canadian Armored Brigade");
		U(18, 4, 11, "3rd Canadian Division");
		int commandos = U(18, 4, 44, "Royal Marines Commandos");
		addLevel(commandos, 30, false);
		U(20, 4, 5, "3rd UK Division");
		U(20, 4, 26, "27th UK Armored Brigade");
		U(8, 4, 42, "Crab: Mine cleaner tanks [79th Division]");
		U(16, 4, 42, "Crab: Mine cleaner tanks [79th Division]");
		U(20, 4, 42, "Crab: Mine cleaner tanks [79th Division]");
		// Four type 12 units are placed at (-1, -1), off the map.
		for (int k = 0; k < 4; k++) {
			U(-1, -1, 12, "");
		}
		// InitEMAP runs last, after every unit is placed.
		InitEMAP();
	}

	private void PreturnFatigue(int u) {
		// Only mobile combat units on land tiles build up or lose fatigue.
		if (UT_MP[UT[u]] > 0 && lMap[uX[u]][uY[u]] > 0 && UT_STR[UT[u]] > 0 && UT_HP[UT[u]] > 0) {
			if (uFat[u] >= 100 && uRestEnc[u] < 1) {
				relieveUnit(u, false);
			} else {
				// unmoved units recover
				if (uMP[u] >= UT_MP[UT[u]]) {
					// A unit still at full MP recovers 2 to 5 fatigue; every change is clamped to
					// 0..100.
					uFat[u] = (byte) FB(uFat[u] - 2 - R(4), 0, 100);
				}
				if (lMap[uX[u]][uY[u]] >= 1000 && lMap[uX[u]][uY[u]] <= 1044
						&& EMAPTO(uX[u], uY[u], UT_PID[UT[u]], 2) < 11) {
					// A city of its own with little threat (under 11) removes a quarter; for
					// example, 40 goes to 30.
					uFat[u] = (byte) FB(uFat[u] - uFat[u] / 4, 0, 100);
				}
				if (uMP[u] < 0) {
					// A negative MP adds fatigue; for example, -5 MP adds 10 plus R(10).
					uFat[u] = (byte) FB(uFat[u] - uMP[u] * 2 + R(-2 * uMP[u]), 0, 100);
				}
				if (DistToEMap(uX[u], uY[u], SwitchEmpires(UT_PID[UT[u]]), 2 + R(2), 4) < 4) {
					uFat[u] = (byte) FB(uFat[u] + DistToCity(uX[u], uY[u], UT_PID[UT[u]]) / 2, 0, 100);
				}
				uFat[u] = (byte) FB(uFat[u] + EMAPTOWE(uX[u], uY[u], UT_PID[UT[u]]) * 3
						/ FB(Balance(uX[u], uY[u], 1, UT_PID[UT[u]]), 50, 180), 0, 100);
				uFat[u] = (byte) FB(uFat[u] + CountEnemyUnits(uX[u], uY[u], UT_PID[UT[u]], u) * 110
						/ FB(Balance(uX[u], uY[u], 1, UT_PID[UT[u]]), 50, 180), 0, 100);
			}
		}
	}
}
