package com.galvozo.dday;

import android.app.Activity;

public class Game extends Activity {
	private int[] UT_SiegedC;
	private int UT_eReact[];
	private int[][] eMap, lMap;
	private byte[][] uMap, sMap, fromMap, stormMap;
	private int RR54;
	private String hlSUP, hlENC, hlINT, hlCID;
	private int REI_Val1[], REI_Month[], REI_Day[];
	private byte CityX[], CityY[], CityPID[], CitySize[], CitySupply[];
	private String CityName[], uName[];
	private int TurnYY, TurnMM, TurnDD;
	private int uRestEnc[];
	private int fMapX, fMapY;
	private byte[] uX, uY, uFat, uHP, UT;
	private byte[] UT_PID, UT_STR;
	private int distLow5, distNow5, fUID5;
	private int uMP[], TUC, aiBalUnitCC;
	private byte UT_MP[], UT_HP[];
	private boolean roadMap[][];

	private void PreTurnUnits(int PID) {
		// Unit slots run 0 to 249. Units with UT_eReact of 3 or more are skipped, the same filter
		// CountUnits and FindUnit use.
		for (int UID5 = 0; UID5 < 250; UID5++) {
			if (uHP[UID5] > -1 && UT[UID5] > -1 && UT_PID[UT[UID5]] == PID && UT_eReact[UT[UID5]] < 3) {
				if (UT[UID5] == 16 || UT[UID5] == 17) {
					uFat[UID5] = 0;
				}

				int HasSupply = -1;
				if (UT_MP[UT[UID5]] > 0) {
					HasSupply = HasSupplyRoute(uX[UID5], uY[UID5], UT_PID[UT[UID5]]);
				}

				// A unit with movement counts as encircled when HasSupplyRoute returns -1 or less.
				// Level 30 lets it escape this branch half the time, since R(100) <= 50 can still
				// let the encircled branch run.
				if (UT_MP[UT[UID5]] >= 1 && HasSupply <= -1 && (!HasLevel(UID5, 30) || R(100) <= 50)) { // Encircled
					// uRestEnc is negative while encircled and counts the turns. Any positive rest
					// value is cleared first, so the first encircled turn always gives -1.
					if (uRestEnc[UID5] > 0) {
						uRestEnc[UID5] = 0;
					} // Total reset
					uRestEnc[UID5]--;
					uFat[UID5] = (byte) FB(
							uFat[UID5] + (EMAPTO(uX[UID5], uY[UID5], UT_PID[UT[UID5]], uHP[UID5] / 3) / 16) + R(6), 100);

					UT_SiegedC[UT[UID5]]++;
					if (UT_MP[UT[UID5]] > 0) {
						// If out of fuel give a chance to recover 1 point of fuel
						if (uMP[UID5] < 1) {
							// The recovery chance falls 15 points per encircled turn. At -1 the
							// threshold is 60 plus 0, 5 or 10, depending on the slot and the turn.
							if (R(100) < 75 + (uRestEnc[UID5] * 15) + (((TUC + UID5) % 3) * 5)) {
								uMP[UID5]++;
							}
						}
					}

					if (UT_HP[UT[UID5]] < 1 && UT_STR[UT[UID5]] < 1) {
						if (UT_MP[UT[UID5]] > 0) {
							if (TUC > 1 && !HasCombatUnitsAt(uX[UID5], uY[UID5], 1)) {
								// A unit with no HP and no strength is removed by starvation only
								// when it has no combat units within 1 and the scaled Balance
								// falls below the turns encircled, or when it sits on eMap owner
								// 2.
								if ((((R(7) + 2) * (Balance(uX[UID5], uY[UID5], 4)) / 100) < -uRestEnc[UID5] || eMap[uX[UID5]][uY[UID5]] == 2)) {
									uHP[UID5] = -2;
								}
							} // If they can still succumb to starvation
						}
					} else {
						// Each longer encirclement lowers all three thresholds by 20. At -1 they
						// are 50, 120 and 190 plus spread, so only the first roll can cost a step.
						// At -3 they are 10, 80 and 150, so two losses become likely.
						for (int T = 1; T < 4; T++) { // 3 chances of losing a step
							if (R(100) > (T * 70) + (uRestEnc[UID5] * 20) + (((TUC + UID5) % 5) * 5)) {
								uHP[UID5]--;
							}
						}
						if (UT_PID[UT[UID5]] == 1 && uHP[UID5] == -1 && ((TUC + UID5) % 3) == 0 && R((TUC + 2)) < 40 && UT[UID5] != 999) {
							if (EMAPTO(uX[UID5], uY[UID5], 1, 3) < 80) { // Encircled unit may hang on with its last step
								uHP[UID5] = 0;
							}
						}
					}
					if (uHP[UID5] > -1 && UT_PID[UT[UID5]] == 1) {
						hlENC = "# " + uName[UID5] + " " + GetEncircled() + " " + ION(uX[UID5], uY[UID5]) + " (Turn:" + (-uRestEnc[UID5])
								+ GHP(UID5) + ").\n" + hlENC;
					}

					// Units pushed below 0 HP are removed here, and the headline above is written
					// only for survivors.
					if (uHP[UID5] < 0) {
						KillUnit(UID5, 2);
					}
					// UT and uX are checked again after KillUnit, so the spotlight is set only
					// from a slot that still holds a unit.
					if (UT[UID5] > -1 && uX[UID5] > -1) {
						if (UT_PID[UT[UID5]] == 1) {
							fMapX = uX[UID5];
							fMapY = uY[UID5];
						}
					} // Use Encircled unit as spotlight
				} else {
					if (uRestEnc[UID5] < 0) {
						uRestEnc[UID5] = 0;
					}
					PreturnFatigue(UID5);
					if (UT_MP[UT[UID5]] > 0) {
						PreturnResting(UID5);
						// Fuel refills by the type's MP and is clamped to the range -99 to UT_MP.
						uMP[UID5] = FB(uMP[UID5] + UT_MP[UT[UID5]], -99,
								UT_MP[UT[UID5]]);
						if (uMP[UID5] < -3) {
							// A deep deficit is cut by a quarter each turn. For example, -8
							// becomes -8 - (-2) = -6.
							uMP[UID5] = FB(uMP[UID5] - (uMP[UID5] / 4), -99, UT_MP[UT[UID5]]);
						} // Catchup fuel if running too low over time
						ProcessRearAreaMovement(UID5);

						// Idle full-strength units after turn 9 get an extra point while below 4
						// MP. Player 1 always qualifies; others only off the sMap.
						if (TUC > 9 && uHP[UID5] == 0 && UT_STR[UT[UID5]] > 0 && UT_MP[UT[UID5]] > 0
								&& UT_HP[UT[UID5]] > 0 && UT_eReact[UT[UID5]] < 2 && uMP[UID5] < 4) {
							if (UT_PID[UT[UID5]] == 1 || sMap[uX[UID5]][uY[UID5]] < 1) {
								uMP[UID5]++;
							}
						}
						if (HasLevel(UID5, 29) || R(100) > 50) {
							uMP[UID5]++;
						}
						UpdateFOG(UID5, 0);
					}
				}
				if (uFat[UID5] < 0) {
					uFat[UID5] = 0;
				}
			}
		}
	}

	/**
	 * Returns an empty string for a negative id and for unit types without hit points.
	 */
	private String GHP(int uid) {
		if (uid < 0) {
			return "";
		} else {
			if (UT_HP[UT[uid]] > 0) {
				return ", HP:" + uHP[uid] + "/" + UT_HP[UT[uid]];
			}
			return "";
		}
	}

	private void UpdateDateTimeTurns() {
		TurnDD++;

		// Month lengths are fixed, so February always has 28 days and leap years are never
		// applied.
		if ((TurnDD > 31 && TurnMM == 1) || (TurnDD > 28 && TurnMM == 2) || (TurnDD > 31 && TurnMM == 3) || (TurnDD > 30 && TurnMM == 4)
				|| (TurnDD > 31 && TurnMM == 5) || (TurnDD > 30 && TurnMM == 6) || (TurnDD > 31 && TurnMM == 7) || (TurnDD > 31 && TurnMM == 8)
				|| (TurnDD > 30 && TurnMM == 9) || (TurnDD > 31 && TurnMM == 10) || (TurnDD > 30 && TurnMM == 11) || (TurnDD > 31 && TurnMM == 12)) {
			TurnDD = 1;
			TurnMM++;
		}
		// A loop, not an if, so any month overflow rolls into whole years.
		while (TurnMM > 12) {
			TurnMM = TurnMM - 12;
			TurnYY++;
		}
		TUC++;

	}

	private void ProcessREI() {
		int newUnit = -1, AI_Lim;

		for (int C2 = 0; C2 < 70; C2++) {
			if (REI_Val1[C2] > -1) {
				// Scheduled reinforcements fire only in 1944, on their exact month and day.
				if (TurnYY == 1944) {
					if (TurnMM == REI_Month[C2] && TurnDD == REI_Day[C2]) {
						ReiNewUnit(C2);
					}
				}
			}
		}
		createGermanMineFields(18, 1, 1, 27, 22); // German AI tries to make a minefield every turn

		if ((TUC % 3) == 0) {
			int UT[] = new int[] { 4, 4, 4, 9, 8, 6, 47, 47, 4, 47, 8, 4, 47, 47, 2, 2, 2, 2, 2, 2 };
			String UN[] = new String[] { "363rd Division", "245th Division", "242nd Division", "11th Pz Division", "19th Pz Division",
					"34th SS Division Nederland", "5th Parachute Division", "3rd Parachute Division", "17th Luftwaffe Division",
					"6th Parachute Division", "116th Pz Division", "1st Luftwaffe Training Division", "Parachute Training and Replacement Division",
					"22nd Luftwaffe Field Division", "Field Replacement Division A", "Field Replacement Division B", "Field Replacement Division C",
					"Field Replacement Division D", "Field Replacement Division E", "Field Replacement Division F" };

			// Every third turn the next German reinforcement in the list is placed, if a spot is found
			AI_Lim = UT.length;
			// aiBalUnitCC points one past the list entry to place. If no spot is found, it is
			// stepped back so the same entry is retried on the next third turn. Once past the list
			// length, nothing more is placed.
			aiBalUnitCC++;
			for (int REI = 0; REI < AI_Lim; REI++) {
				if (aiBalUnitCC == (REI + 1)) {
					int AICC = whereToCreateGermanREI();
					if (AICC > 0) {
						int Xa = removeThousands(AICC);
						// Positions are packed as x + y * 1000. For example, x=12, y=9 gives 9012.
						// The search starts at y=8, so a found spot is always above 0.
						int Ya = AICC / 1000;
						newUnit = U(Xa, Ya, UT[REI], UN[REI]);
					} else {
						aiBalUnitCC--;
					}
				}
			}
		}

		if (R(4) > 0) {
			createMineFieldNextToLoneliestUnit(18, -1, -1);
		}
		if (R(4) > 0) {
			createMineFieldNextToLoneliestUnit(27, newUnit, -1);
		}
		removeLonelyMinefields();
	}

	private int whereToCreateGermanREI() {
		int ret, method, x, y, val1, AICC, val2;

		method = R(2);
		if (method == 0) {
			val2 = 9999;
		} else {
			val2 = 0;
		}
		AICC = -1;
		ret = 1;
		// The nearby-enemy limit widens by 10 on each pass, up to 80. Once a spot is found, later
		// passes skip the scan, so the tightest limit wins.
		while (ret < 9) {
			if (AICC == -1) {
				for (y = 8; y < 22; y++) {
					for (x = 0; x < 27; x++) {
						if (lMap[x][y] > 0) {
							if (eMap[x][y] == 2) {
								if (sMap[x][y] == 0) {
									if (uMap[x][y] < 1) {
										val1 = EMAPTO(x, y, 2, 4);
										if ((val1 < (10 * ret)) && (val1 > 0)) {
											if (method == 0) {
												val1 = CountUnitSTR(2, x, y, 4) + CountUnitSTR(2, x, y, 3) + CountUnitSTR(2, x, y, 2)
														+ CountUnitSTR(2, x, y, 1);
											} else {
												val1 = Balance(x, y, 4);
											}
											// Method 0 picks the tile with the least enemy
											// strength within 4; method 1 picks the highest
											// Balance. Either way the tile must have a supply
											// route for player 2.
											if (((method > 0 && val1 > val2) || (method == 0 && val1 < val2)) && HasSupplyRoute(x, y, 2) > -1) {
												AICC = x + (y * 1000);
												val2 = val1;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			ret++;
		}
		if (AICC > -1) {
			return AICC;
		} else {
			return -1;
		}
	}

	private void removeLonelyMinefields() {
		int DU;
		for (DU = 0; DU < 250; DU++) {
			if (UT[DU] == 18 || UT[DU] == 27) {
				// Fields are removed when enemy area around them is high, when no enemy area lies
				// within 1, or when the tile holds more than 2 units. UT is rechecked because
				// KillUnit may already have cleared the slot.
				if (EMAPTO(uX[DU], uY[DU], 2, R(2) + 2) > 80) {
					KillUnit(DU, 0);
				} else if (EMAPTO(uX[DU], uY[DU], 2, 1) < 1) {
					if (UT[DU] > -1) {
						KillUnit(DU, 0);
					}
				} else if (UT[DU] > -1) {
					if (uMap[uX[DU]][uY[DU]] > 2) {
						KillUnit(DU, 0);
					}
				}
			}
		}
	}

	private void createMineFieldNextToLoneliestUnit(int unitType, int newUnit1, int newUnit2) {
		int AICC = -1, AICCv = 0, CU, DU;
		// No fields are made once unit slots are 90% used, which leaves room for real units.
		if (CountUIDPercent() < 90) {
			for (CU = 0; CU < 250; CU++) {
				if (UT[CU] > -1) {
					// The unit just placed is excluded so a field is not laid beside it in the
					// same turn.
					if ((CU != newUnit1) && (CU != newUnit2)) {
						if (UT_PID[UT[CU]] == 1 && UT_eReact[UT[CU]] < 3) {
							DU = FindUnitL(uX[CU], uY[CU], 2, 27, CU, -1);
							if (DU > -1) {
								if (DistTo(uX[CU], uY[CU], uX[DU], uY[DU]) > AICCv) {
									AICCv = DistTo(uX[CU], uY[CU], uX[DU], uY[DU]);
									AICC = CU;
								}
							}
						}
					}
				}
			}
		}
		if (AICC > -1) {
			createGermanMineFields(unitType, uX[AICC] - 1, uY[AICC] - 1, uX[AICC] + 1, uY[AICC] + 1);
		}
	}

	private void createGermanMineFields(int unitType, int x1, int y1, int x2, int y2) {
		// Places one field on a random free German tile inside the given box
		int x, y, doWhile, z;

		if (CountUIDPercent() < 90) {
			y = -1;
			x = -1;
			doWhile = 0;
			z = 0;
			// Picks random tiles until one lies inside the box. Off-road tiles pass only half the
			// time. After 1000 tries x and y are reset to -1 and nothing is placed.
			while (doWhile == 0) {
				y = R(21);
				x = R(26);
				if (x >= x1 && y >= y1 && x <= x2 && y <= y2) {
					if (lMap[x][y] > 0) {
						if (eMap[x][y] == 2 && lMap[x][y] < 1000 && uMap[x][y] < 1 && IsEMapSetEnemy(x, y, 2, 1)) {
							if (roadMap[x][y] || R(2) == 0) {
								doWhile = 1;
							}
						}
					}
				}
				z++;
				if (z > 999) { // Give up after 1000 tries
					y = -1;
					x = -1;
					doWhile = 1;
				}
			}
			if (x > -1 && y > -1) {
				U(x, y, unitType, "");
			}
		}
	}

	private int CountUnits(int PID, int UID) {
		int CU;
		// The count is also left in RR54.
		RR54 = 0;
		for (CU = 0; CU < 250; CU++) {
			if (UT[CU] > -1) {
				if (((UID == UT[CU]) || (UID < 0))) {
					if (UT_eReact[UT[CU]] < 3) {
						if ((UT_PID[UT[CU]] == PID) || (PID < 0)) {
							RR54++;
						}
					}
				}
			}
		}
		return RR54;
	}

	private int CountHPatXY(int X1, int Y1) {
		int R = 0;
		for (int X = 0; X < 250; X++) {
			if (uX[X] == X1 && uY[X] == Y1) {
				if (uHP[X] > 0 && UT[X] > -1) {
					if (UT_STR[UT[X]] > 0) {
						// Strength is scaled down by fatigue out of 300, then divided by 3. For
						// example, HP 3, STR 6 and fatigue 150 give 3*6*150/300/3 = 3.
						R = R + (uHP[X] * UT_STR[UT[X]] * (300 - uFat[X]) / 300) / 3;
					}
				}
			}
		}
		return R;
	}

	private void PreturnEMAP() {

		RegenerateUnitMap();
		for (int x = 0; x < 27; x++) {
			for (int y = 0; y < 22; y++) {
				if (lMap[x][y] > 0) {
					if ((lMap[x][y] < 1000) && (uMap[x][y] < 1) && (fromMap[x][y] == 0)) {
						if (EMAPTO(x, y, eMap[x][y], 1) > 35) {
							if (CountUnits(x, y, 3 + R(2) + R(2)) < 1 && EMAPTO(x, y, eMap[x][y], 2) > 55 && EMAPTO(x, y, eMap[x][y], 6) > 80) {
								eMap[x][y] = SwitchEmpires(eMap[x][y]);
							} else {
								// DEF starts at 1 so the ratio below never divides by zero. Each
								// adjacent tile adds 17 to DEF, and each enemy-held one adds 17 to
								// ATK.
								int DEF = 1;
								int ATK = 0;
								for (int xa = x - 1; xa < x + 2; xa++) {
									for (int ya = y - 1; ya < y + 2; ya++) {
										if (xa > -1 && ya > -1 && xa < 27 && ya < 22) {
											if (lMap[xa][ya] > 0) {
												if (DistTo(xa, ya, x, y) == 1) {

													if (eMap[xa][ya] != eMap[x][y]) {
														ATK += 17;
														if (uMap[xa][ya] > 0) {
															if (!IsRiver(x, y, xa, ya, false)) {
																ATK += CountHPatXY(xa, ya);
															}
														}
														if (lMap[xa][ya] >= 1000 && lMap[xa][ya] <= 1044) {
															ATK += (int) CitySize[(lMap[xa][ya] - 1000)];
														}
														if (IsRiver(x, y, xa, ya, false)) {
															DEF += 3;
															DEF += R(7);
														}
														if (Settings.storms > 0) {
															if (stormMap[xa][ya] > 0) {
																DEF += R(7);
															}
														}
													} else {
														if (uMap[xa][ya] > 0) {
															if (!IsRiver(x, y, xa, ya, false)) {
																DEF += CountHPatXY(xa, ya);
															}
														}
														if (lMap[xa][ya] >= 1000 && lMap[xa][ya] <= 1044) {
															DEF += (int) CitySize[(lMap[xa][ya] - 1000)];
														}
														if (IsRiver(x, y, xa, ya, false)) {
															ATK += 3;
															ATK += R(7);
														}
														if (Settings.storms > 0) {
															if (stormMap[xa][ya] > 0) {
																ATK += R(7);
															}
														}
													}
													DEF += 17;
												}
											}
										}
									}
								}
								// The tile flips when the attack ratio (as a percent) beats
								// roughly 60 plus the local unit count, give or take random
								// spread.
								if ((100 * ATK / DEF) > (CountUnitsInArea(x, y, -1, 2) + 50 + 10 + R(16) - R(8) - R(8))) {
									if (eMap[x][y] == 1) {
										if (eMap[x][y] == 1) {
											// A tile taken from player 1 is marked in fromMap.
											// Only tiles with fromMap 0 are considered above, so
											// it will not flip straight back.
											fromMap[x][y] = -8;
										}
										eMap[x][y] = 2;
									} else {
										eMap[x][y] = 1;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void PreturnCities() {

		int Z = 0;
		// City index 0 is never processed.
		for (int c = 1; c < 44; c++) { // Skip 0
			if (CityX[c] > -1 && CitySize[c] > 0) {

				if (uMap[CityX[c]][CityY[c]] < 1 && CitySupply[c] < 1 && FindUnit(CityX[c], CityY[c], -1, 2) < 0) {
					int D2 = EMAPTO(CityX[c], CityY[c], 2, 1);
					int DS = EMAPTO(CityX[c], CityY[c], 2, 4);
					if (CityPID[c] == 1 && eMap[CityX[c]][CityY[c]] == 1) {
						if ((DS < 9) && (D2 < 20)) {
							CityPID[c] = 2;
							eMap[CityX[c]][CityY[c]] = 2;
							hlCID = "# " + (String) CityName[c] + " (" + CitySize[c] + " VP" + GetSS((int) CitySize[c])
									+ "), hopelessly surrounded, returns to " + GetEmpireAdjective(2) + " control.\n" + hlCID;
						}
					}
					if (CityPID[c] == 2 && eMap[CityX[c]][CityY[c]] == 2) {
						if (DS > 90 && D2 > 80) {
							CityPID[c] = 1;
							eMap[CityX[c]][CityY[c]] = 1;
							hlCID = "# " + (String) CityName[c] + " (" + CitySize[c] + " VP" + GetSS((int) CitySize[c])
									+ "), hopelessly surrounded, returns to " + GetEmpireAdjective(1) + " control.\n" + hlCID;
						}
					}
				}

				// The city owner overrides any eMap change made earlier this turn.
				eMap[CityX[c]][CityY[c]] = CityPID[c];// Cities count for EMAP

				if (eMap[CityX[c]][CityY[c]] == 1) {
					if (R(2 + Z) == 0) {
						if ((TUC + c) % 2 == 0) {
							if (TUC > 2) {
								if (((Balance(CityX[c], CityY[c], 2) + Balance(CityX[c], CityY[c], 3)) / 2) < 55) {
									switch (R(4)) {
									case 0:
										hlINT = "# Enemy forces seems to be threatening " + (String) CityName[c] + ".\n" + hlINT;
										// Each return ends the whole method, so the remaining
										// cities skip their supply warning and sMap spread this
										// turn.
										return;
									case 1:
										hlINT = "# Enemy forces gathering near " + (String) CityName[c] + ".\n" + hlINT;
										return;
									case 2:
										hlINT = "# Enemy forces might be planning an attack to " + (String) CityName[c] + ".\n" + hlINT;
										return;
									case 3:
										hlINT = "# Enemy forces preparing to seize " + (String) CityName[c] + ".\n" + hlINT;
										return;
									default:
										Z++;
									}
								}
							}
						}
					}
				}

				if (CitySupply[c] > 0) {
					if (eMap[CityX[c]][CityY[c]] == CitySupply[c]) {
						if (EMAPTOWE(CityX[c], CityY[c], CitySupply[c]) > 92) {
							if (TUC > 3) {
								hlSUP = "# " + (String) CityName[c] + " is surrounded by too much enemy area to functions as a supply city.\n"
										+ hlSUP;
							}
						}
					}
				}
				if (CityPID[c] == 1) {
					sMap[CityX[c]][CityY[c]] = 1;
					for (int ya = CityY[c] - 1; ya < (CityY[c] + 1 + 1); ya++) {
						for (int xa = CityX[c] - 1; xa < (CityX[c] + 1 + 1); xa++) {
							if (xa > -1 && ya > -1 && xa < 27 && ya < 22) {
								if (sMap[xa][ya] < 1 && stormMap[xa][ya] < 1) {
									if (DistTo(CityX[c], CityY[c], xa, ya) < 2) {
										// The bar for spreading supply around a city drops by 1
										// every 10 turns. At turn 100 it is 40.
										if (BalanceWE(xa, ya) > (50 - (TUC / 10) + 0)) {
											sMap[xa][ya] = 1;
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

	private boolean IsEMapSetEnemy(int X, int Y, int PID, int Dist) {

		for (int Y2 = Y - Dist; Y2 < Y + Dist + 1; Y2++) {
			for (int X2 = X - Dist; X2 < X + Dist + 1; X2++) {
				if (X2 > -1 && Y2 > -1 && X2 < 27 && Y2 < 22) {
					if (lMap[X2][Y2] > 0) {
						if (eMap[X2][Y2] != PID) {
							// On the city's own row, only straight distance is used; other rows
							// use DistTo.
							if (Y2 == Y) {
								if (X2 - X < Dist + 1 && X2 - X >= 0) {
									return true;
								}
								if (X - X2 < Dist + 1 && X - X2 >= 0) {
									return true;
								}
							} else {
								if (DistTo(X, Y, X2, Y2) < Dist + 1) {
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

	private int FindUnit(int X1, int Y1, int PID, int Dist) {
		distLow5 = Dist;
		fUID5 = -1;
		for (int X = 0; X < 250; X++) {
			if (uHP[X] > -1 && UT[X] > -1 && uX[X] > -1) {
				if (UT_eReact[UT[X]] < 3) {
					if (UT_PID[UT[X]] == PID || PID < 0) {
						distNow5 = DistTo(X1, Y1, (int) uX[X], (int) uY[X]);
						// Ties go to the higher slot. The result and distance are also left in
						// fUID5 and distLow5.
						if (distNow5 <= distLow5) {
							distLow5 = distNow5;
							fUID5 = X;
						}
					}
				}
			}
		}
		return fUID5;
	}

	private boolean FindUT(int X, int Y, int UID1, int UID2) {
		for (int U = 0; U < 250; U++) {
			if ((UT[U] == UID1 || UT[U] == UID2)) {
				if (DistTo(X, Y, (int) uX[U], (int) uY[U]) <= 1) {
					return true;
				}
			}
		}
		return false;
	}

}
