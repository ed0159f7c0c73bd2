package com.galvozo.dday;

import android.app.Activity;

public class Game extends Activity {
	private int bMultiplier;
	private int drawBAL;
	private int nMP;
	private boolean needSaving;
	private boolean skipInv;
	private boolean forceInv;
	private String hlBAD;
	private String bRES;
	private String aNote;
	private String msgBAT;
	private int bAttUID;
	private int bDefUID;
	private int TUC;
	private int iDiffLevel;
	private int plrLostCC;
	private int[] AcBa;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private byte[] UT_MP;
	private int[] UT_eReact;
	private byte[] uTuBC;
	private String[] uName;
	private String[] uNote;
	private int[] uRestEnc;
	private byte[] uX;
	private byte[] uY;
	private int[] uMP;
	private byte[] uHP;
	private byte[] UT;
	private byte[] uFat;
	private int[][] lMap;
	private byte[][] uMap;
	private byte[][] sMap;
	private boolean[][] roadMap;

	/**
	 * Resolves one attack of unit iAtt on unit iDef. It does nothing unless both indexes and their
	 * types are valid, both types have positive strength and an eReact below 3. Results go to
	 * msgBAT, aNote, bRES and the HP, MP and fatigue arrays.
	 */
	private void BattleUnits(int iAtt, int iDef)
	{
		int u, i;
		byte x, y;
		int attLand;
		// Sampled before any unit is moved or killed, so every rout check below uses the
		// pre-battle value.
		attLand=CountUIDPercent();

		if (iAtt > -1 && iDef > -1) if (UT[iAtt] > -1 && UT[iDef] > -1) if (UT_STR[UT[iAtt]] > 0 && UT_STR[UT[iDef]] > 0) if (UT_eReact[UT[iAtt]] < 3 && UT_eReact[UT[iDef]] < 3)
		{
			needSaving = true;
			msgBAT = "";
			bAttUID = iAtt;
			bDefUID = iDef;

			// AcBa lists units already used as support or blocking in this battle. Its 20 slots
			// start at -1, so each unit is counted once.
			for (i = 0; i < 20; i++) AcBa[i] = -1;
			sMap[uX[bAttUID]][uY[bAttUID]] = 1;
			sMap[uX[bDefUID]][uY[bDefUID]] = 1;
			x = uX[iDef];
			y = uY[iDef];

			// When DoEscape returns true, the whole combat calculation is skipped.
			if (!DoEscape(x, y, iAtt, iDef))
			{
				if (Settings.vibCombat == 1) Vibb((int)(1 + uHP[iAtt] * uHP[iDef] * UT_STR[UT[iAtt]] * UT_STR[UT[iDef]] * 2)); //A throb (based on unit health and strength)
				if (Settings.vibCombat == 2) Vibb(220 * FB((UT_PID[UT[iAtt]] == 1 ? (int)uHP[iAtt] : (int)uHP[iDef]), 1, 9));

				int attBON = 0;
				// Terrain values of 1000 and above are excluded from the high ground test, so they
				// never count as height. A 20-point margin is needed. For example, 60 against 39
				// gives the bonus and 60 against 40 does not.
				if (lMap[uX[iAtt]][uY[iAtt]] > lMap[x][y] + 20 && lMap[uX[iAtt]][uY[iAtt]] < 1000)
				{
					attBON += (4 + R(5));
					msgBAT = msgBAT + "\n\nAttacker: High ground bonus.";
				}
				int defBON = 0;
				if (lMap[uX[iAtt]][uY[iAtt]] + 20 < lMap[x][y] && lMap[x][y] < 1000)
				{
					defBON += (4 + R(5));
					msgBAT = msgBAT + "\n\nDefender: High ground bonus.";
				}
				if (HasLevel(iAtt, 24))
				{
					attBON += (3 + R(5) + TUC / 24);
					msgBAT = msgBAT + "\n\nAttacker: Attack bonus (skill).";
				}
				if (HasLevel(iDef, 25))
				{
					defBON += (3 + R(5) + TUC / 24);
					msgBAT = msgBAT + "\n\nDefender: Defense bonus (skill).";
				}
				if (lMap[x][y] == 9)
				{
					defBON += (4 + R(7));
					msgBAT = msgBAT + "\n\nDefender: Generic Forest bonus.";
					// This extra bonus needs both a defender type from the first list and an
					// attacker type from the second.
					if ((UT[iDef] == 3 || UT[iDef] == 5 || UT[iDef] == 11 || UT[iDef] == 0 || UT[iDef] == 1 || UT[iDef] == 43 || UT[iDef] == 44 || UT[iDef] == 13 || UT[iDef] == 2 || UT[iDef] == 4 || UT[iDef] == 6) &&
						     (UT[iAtt] == 7 || UT[iAtt] == 26 || UT[iAtt] == 42 || UT[iAtt] == 8 || UT[iAtt] == 9 || UT[iAtt] == 10)) { defBON += R(6); msgBAT = msgBAT + "\n\nDefender: Extra Infantry-vs-Tanks Forest bonus."; }
				}
				if (IsRiver(x, y, uX[iAtt], uY[iAtt], true))
				{
					if (HasLevel(iAtt, 12)) msgBAT = msgBAT + "\n\nDefender: River bonus (partially countered by Pontoons of the attacker).";
					if (!HasLevel(iAtt, 12)) msgBAT = msgBAT + "\n\nDefender: River bonus.";
					// With level 12 the defender's river bonus is 5+R(7), which is larger than the
					// 3+R(4) without it.
					if (HasLevel(iAtt, 12)) defBON += 5 + R(7);
					if (!HasLevel(iAtt, 12)) defBON += 3 + R(4);
				}
				if (HasLevel(iAtt, 54) && (UT_MP[UT[iDef]] == 0 || lMap[uX[iDef]][uY[iDef]] >= 1000 || lMap[x][y] == 9))
				{
					msgBAT = msgBAT + "\n\nAttacker: Flamethrower bonus.";
					attBON += (3 + R(5) + TUC / 24);
					// The chance to use up the equipment grows with CountUnitRES of the unit and
					// with CountUnUT of the same level.
					if (R(19) < CountUnitRES(iAtt) + 1 || R(CountUnUT(54) + 2) > 5) { KilLevel(iAtt, 54);  hlBAD = "# " + uName[iAtt] + " has exhausted its supply of Flamethrowers " + ION(x, y) + ".\n" + hlBAD; }
				}
				if (HasLevel(iAtt, 34) && (UT[iDef] == 8 || UT[iDef] == 9 || UT[iDef] == 10))
				{
					attBON += (3 + R(5) + TUC / 24);
					msgBAT = msgBAT + "\n\nAttacker: Bazooka bonus.";
					if (R(19) < CountUnitRES(iAtt) + 1 || R(CountUnUT(34) + 2) > 5) { KilLevel(iAtt, 34);  hlBAD = "# " + uName[iAtt] + " has exhausted its supply of Bazookas " + ION(x, y) + ".\n" + hlBAD; }
				}
				if (HasLevel(iDef, 34) && (UT[iAtt] == 8 || UT[iAtt] == 9 || UT[iAtt] == 10))
				{
					defBON += (3 + R(4) + TUC / 24);
					msgBAT = msgBAT + "\n\nDefender: Bazooka bonus.";
					if (R(19) < CountUnitRES(iDef) + 1 || R(CountUnUT(34) + 2) > 5) { KilLevel(iDef, 34); hlBAD = "# " + uName[iDef] + " has exhausted its supply of Bazookas " + ION(x, y) + ".\n" + hlBAD;  }
				}
				if (HasLevel(iAtt, 19))
				{
					attBON += (3 + R(5) + TUC / 24);
					msgBAT = msgBAT + "\n\nAttacker: Aerial Support bonus.";
				}
				if (HasLevel(iDef, 19))
				{
					defBON += (3 + R(5) + TUC / 24);
					msgBAT = msgBAT + "\n\nDefender: Aerial Support bonus.";
				}
				if (UT[iAtt] == 10 && (UT[iDef] == 26 || UT[iDef] == 7 || UT[iDef] == 42))
				{
					attBON += (2 + R(6));
				}
				if (UT[iDef] == 10 && (UT[iAtt] == 26 || UT[iAtt] == 7 || UT[iAtt] == 42))
				{
					defBON += (2 + R(6));
				}
				// Attacker support comes from live, same-side units within distance 1 of the
				// defender. Each one is checked against AcBa so it is counted only once.
				for (u = 0; u < 250; u++) if (u != iAtt && u != iDef)
				{
					if (UT[u] > -1) if (AcBa[0] != u && AcBa[1] != u && AcBa[2] != u && AcBa[3] != u && AcBa[4] != u && AcBa[5] != u && AcBa[6] != u &&
						    AcBa[7] != u && AcBa[8] != u && AcBa[9] != u && AcBa[10] != u && AcBa[11] != u && AcBa[12] != u &&
							AcBa[13] != u && AcBa[14] != u && AcBa[15] != u && AcBa[16] != u && AcBa[17] != u && AcBa[18] != u &&
							AcBa[19] != u)
					if (UT_PID[UT[u]] == UT_PID[UT[iAtt]] && UT_eReact[UT[u]] < 3 && UT_STR[UT[u]] > 0 &&
						DistTo(uX[u], uY[u], uX[iDef], uY[iDef]) < 2)
					{
						if (UT_MP[UT[u]] > 0)
						{
							if (uMP[u] <= -5) { msgBAT = msgBAT + "\n\nNo attacking support from " + uName[u] + " (too many negative MPs)."; }
							else if (uHP[u] <= 0) { msgBAT = msgBAT + "\n\nNo attacking support from " + uName[u] + " (lack of HPs)."; }
							else if (uRestEnc[u] < 0) { msgBAT = msgBAT + "\n\nNo attacking support from " + uName[u] + " (out of supply between turns)."; }
							else if (IsRiver(uX[u], uY[u], uX[iDef], uY[iDef], true)) { msgBAT = msgBAT + "\n\nNo attacking support from " + uName[u] + " (river)."; }
							else
							{
								// A returned unit that is not already in AcBa cancels this
								// support. Both units are then added to AcBa so neither can act
								// again in this battle.
								int toNull = BattleSupportNullified(u, iDef, x, y, 0);
								if (toNull > -1 && AcBa[0] != toNull && AcBa[1] != toNull && AcBa[2] != toNull && AcBa[3] != toNull && AcBa[4] != toNull && AcBa[5] != toNull && AcBa[6] != toNull &&
											AcBa[7] != toNull && AcBa[8] != toNull && AcBa[9] != toNull && AcBa[10] != toNull && AcBa[11] != toNull && AcBa[12] != toNull &&
											AcBa[13] != toNull && AcBa[14] != toNull && AcBa[15] != toNull && AcBa[16] != toNull && AcBa[17] != toNull && AcBa[18] != toNull &&
											AcBa[19] != toNull)
								{
									AddNullified(toNull);
									AddNullified(u);
									msgBAT = msgBAT + "\n\nNo attacking support from " + uName[u] + " (blocked by " + uName[toNull] + ").";
								}
								else
								{
									AddNullified(u);
									// Support scales with current HP times strength. Example: HP
									// 4, STR 3, type HP 6 gives 12/((6+3)/2+2)=12/6=2.
									attBON = attBON + uHP[u] * UT_STR[UT[u]] / ((UT_HP[UT[u]] + UT_STR[UT[u]]) / 2 + 2);
									msgBAT = msgBAT + "\n\nAttacker supported by: " + uName[u] + ".";
								}
							}
						}
						else { msgBAT = msgBAT + "\n\nNo attacking support from " + uName[u] + " (immobile unit type)."; }
					}
				}
				// Defender support mirrors attacker support. It measures distance to the attacker,
				// and a river blocks it only when it lies toward both combatants.
				for (u = 0; u < 250; u++) if (u != iAtt && u != iDef)
				{
					if (UT[u] > -1) if (AcBa[0] != u && AcBa[1] != u && AcBa[2] != u && AcBa[3] != u && AcBa[4] != u && AcBa[5] != u && AcBa[6] != u &&
							AcBa[7] != u && AcBa[8] != u && AcBa[9] != u && AcBa[10] != u && AcBa[11] != u && AcBa[12] != u &&
							AcBa[13] != u && AcBa[14] != u && AcBa[15] != u && AcBa[16] != u && AcBa[17] != u && AcBa[18] != u &&
							AcBa[19] != u)
					if (UT_PID[UT[u]] == UT_PID[UT[iDef]] && UT_eReact[UT[u]] < 3 && UT_STR[UT[u]] > 0 &&
							DistTo(uX[u], uY[u], uX[iAtt], uY[iAtt]) < 2)
					{
						if (UT_MP[UT[u]] > 0)
						{
							if (uMP[u] <= -5) { msgBAT = msgBAT + "\n\nNo defensive support from " + uName[u] + " (too many negative MPs)."; }
							else if (uHP[u] <= 0) { msgBAT = msgBAT + "\n\nNo defensive support from " + uName[u] + " (lack of HPs)."; }
							else if (uRestEnc[u] < 0) { msgBAT = msgBAT + "\n\nNo defensive support from " + uName[u] + " (out of supply between turns)."; }
							else if (IsRiver(uX[u], uY[u], uX[iDef], uY[iDef], true) && IsRiver(uX[u], uY[u], uX[iAtt], uY[iAtt], true)) { msgBAT = msgBAT + "\n\nNo defensive support from " + uName[u] + " (river)."; }
							else
							{
								int toNull = BattleSupportNullified(u, iAtt, uX[iAtt], uY[iAtt], 0);
								if (toNull > -1 && AcBa[0] != toNull && AcBa[1] != toNull && AcBa[2] != toNull && AcBa[3] != toNull && AcBa[4] != toNull && AcBa[5] != toNull && AcBa[6] != toNull &&
												AcBa[7] != toNull && AcBa[8] != toNull && AcBa[9] != toNull && AcBa[10] != toNull && AcBa[11] != toNull && AcBa[12] != toNull &&
												AcBa[13] != toNull && AcBa[14] != toNull && AcBa[15] != toNull && AcBa[16] != toNull && AcBa[17] != toNull && AcBa[18] != toNull &&
											AcBa[19] != toNull)
								{
									AddNullified(toNull);
									AddNullified(u);
									msgBAT = msgBAT + "\n\nNo defensive support from " + uName[u] + " (blocked by " + uName[toNull] + ").";
								}
								else
								{
									AddNullified(u);
									defBON = defBON + uHP[u] * UT_STR[UT[u]] / ((UT_HP[UT[u]] + UT_STR[UT[u]]) / 2 + 2);
									msgBAT = msgBAT + "\n\nDefender supported by: " + uName[u] + ".";
								}
							}
						}
						else { msgBAT = msgBAT + "\n\nNo defensive support from " + uName[u] + " (immobile unit type)."; }
					}
				}

				// The unit's own strength is scaled by the share of HP it has left. The opponent's
				// fatigue/30 is added. The type HP check avoids a division by zero.
				if (UT_HP[UT[iAtt]] > 0) attBON = attBON + UT_STR[UT[iAtt]] * 2 * uHP[iAtt] / UT_HP[UT[iAtt]] + uFat[iDef] / 30 + R(7) + R(7); //Generic battle bonuses based on unit types and health
				if (UT_HP[UT[iDef]] > 0) defBON = defBON + UT_STR[UT[iDef]] * 2 * uHP[iDef] / UT_HP[UT[iDef]] + uFat[iAtt] / 30 + R(7) + R(7);

				// Repeat attacks by the attacker give the defender uTuBC/16. Repeated hits on the
				// defender give the attacker uTuBC/8, which costs twice as much.
				if (uTuBC[iAtt] > 0) { defBON = defBON + uTuBC[iAtt] / 16; msgBAT = msgBAT + "\n\nAttacker: Small penalty due to cumulative combat (carried out multiple attacks during this turn)."; }
				if (uTuBC[iDef] > 0) { attBON = attBON + uTuBC[iDef] / 8; msgBAT = msgBAT + "\n\nDefender: Penalty due to cumulative combat (was attacked multiple times during this turn)."; }

				//Supply penalties:
				if (uRestEnc[iAtt] < 0) defBON = defBON - uRestEnc[iAtt] * (UT_PID[UT[iAtt]] == 1 ? 3 : 5);
				// uRestEnc is negative here, so subtracting it adds to the other side. Side 1 pays
				// 2 or 3 per point and the other side pays 4 or 5.
				if (uRestEnc[iDef] < 0) attBON = attBON - uRestEnc[iDef] * (UT_PID[UT[iDef]] == 1 ? 2 : 4);

				//Turn based bonuses for the player's opponent, growing with the controlled area
				if (y > 5)
				{
					bMultiplier = GetTurnBasedBonusMultiplier();
					if (bMultiplier > 0)
					{
						int MSP = CountControlledArea();
						if (MSP > 35)
						{
							if (UT_PID[UT[iAtt]] == 1) defBON = defBON + bMultiplier * 1;
							if (UT_PID[UT[iDef]] == 1) attBON = attBON + bMultiplier * 1;
						}
						if (MSP > 50)
						{
							if (UT_PID[UT[iAtt]] == 1) defBON = defBON + bMultiplier * 1;
							if (UT_PID[UT[iDef]] == 1) attBON = attBON + bMultiplier * 1;
						}
						if (MSP > 65)
						{
							if (UT_PID[UT[iAtt]] == 1) defBON = defBON + bMultiplier * 1;
							if (UT_PID[UT[iDef]] == 1) attBON = attBON + bMultiplier * 1;
						}
					}
				}


				//Fitness modifiers:
				int modBON;
				// Only side 1's bonus is rescaled. Fitness is clamped to 44..100. Example: bonus
				// 40, iDiffLevel 0, fitness 100 gives (120+40*78/100)/4=(120+31)/4=37.
				int fitnessPct;
				if (UT_PID[UT[iAtt]] == 1)
				{
					fitnessPct = FB((countArmyFitness() * 2 + CountUTFitness((UT_PID[UT[iAtt]] == 1 ? UT[iAtt] : UT[iDef]))) / 3, 44, 100);
					modBON = (attBON*3 + attBON * (78 - iDiffLevel / 5) / fitnessPct) / 4;
					attBON = modBON;
				}
				else
				{
					fitnessPct = FB((countArmyFitness() * 2 + CountUTFitness((UT_PID[UT[iAtt]] == 1 ? UT[iAtt] : UT[iDef]))) / 3, 44, 100);
					modBON = (defBON*3 + defBON * (78 - iDiffLevel / 5) / fitnessPct) / 4;
					defBON = modBON;
				}


				//Test for a bonuses/penalties for distance from nearest CITY
				if (lMap[x][y] > 0)
				{
					attBON = attBON + FB(DistToCity(uX[iDef], uY[iDef], UT_PID[UT[iDef]]), 0, 12) / 3;
					defBON = defBON + FB(DistToCity(uX[iAtt], uY[iAtt], UT_PID[UT[iAtt]]), 0, 12) / 3;

					int vio = CountControlledArea();

					// When the controlled area is below 10, side 1 gets 10 minus that area.
					if (vio < 10)
					{
						if (UT_PID[UT[iAtt]] == 1) { attBON += 10; attBON -= vio; } else { defBON += 10; defBON -= vio; }
					}
					if (UT_PID[UT[iAtt]] == 1 && TUC > 16) attBON = attBON + FB((TUC - 16) / 16, 5);
					if (UT_PID[UT[iDef]] == 1 && TUC > 16) defBON = defBON + FB((TUC - 16) / 16, 5);
				}

				//Combat Counters bonuses/penalties:
				if (plrLostCC > 0)
				{
					// A run of losses boosts side 1 quadratically. For example, plrLostCC 3 gives
					// a 109% bonus.
					if (UT_PID[UT[iAtt]] == 1) attBON = attBON * (100 + plrLostCC * plrLostCC) / 100;
					else defBON = defBON * (100 + plrLostCC * plrLostCC) / 100;
				}

				// BONUSES PER difficulty level
				if (UT_PID[UT[iAtt]] == 1) //Player attacks
				{
					// Difficulty only has an effect at exactly ±10, ±20 and ±30. Negative values
					// help side 1, positive values help the other side, and any other value
					// changes nothing.
					switch (iDiffLevel)
					{
						case -30: attBON = attBON * 180 / 100; break;
						case -20: attBON = attBON * 150 / 100; break;
						case -10: attBON = attBON * 120 / 100; break;
						case 10:   defBON = defBON * 120 / 100; break;
						case 20:   defBON = defBON * 150 / 100; break;
						case 30:   defBON = defBON * 180 / 100; break;
					}
				}
				if (UT_PID[UT[iDef]] == 1) //Player defends
				{
					switch (iDiffLevel)
					{
						case -30: defBON = defBON * 180 / 100; break;
						case -20: defBON = defBON * 150 / 100; break;
						case -10: defBON = defBON * 120 / 100; break;
						case 10:   attBON = attBON * 120 / 100; break;
						case 20:   attBON = attBON * 150 / 100; break;
						case 30:   attBON = attBON * 180 / 100; break;
					}
				}


				// A side at 0 HP or less fights at a third of its bonus. The sign of c decides the
				// result.
				int c = attBON / (uHP[iAtt] < 1 ? 3 : 1) - defBON / (uHP[iDef] < 1 ? 3 : 1);
				// This is the default, and the branches below overwrite it.
				bRES = "BATTLE LOST!";

				UpdateCombatCounters(iAtt, iDef, c);

				MarkKMAP(x, y, 1, uX[iAtt], uY[iAtt]);

				// Fatigue is added only for mobile, real units on terrain above 0, and only while
				// the opponent still has HP. It is clamped to 0..100 before being narrowed to a
				// byte.
				if (UT_MP[UT[iAtt]] > 0 && UT_STR[UT[iAtt]] > 0 && UT_HP[UT[iAtt]] > 0 && lMap[uX[iAtt]][uY[iAtt]] > 0)
					if (uHP[iDef] > 0) uFat[iAtt] = (byte)FB(uFat[iAtt] + 1 + uHP[iDef] / 2 + R(uHP[iDef] + 1) + R(uHP[iDef] + 1) + uFat[iAtt] / 30, 0, 100);
				if (UT_MP[UT[iDef]] > 0 && UT_STR[UT[iDef]] > 0 && UT_HP[UT[iDef]] > 0 && lMap[uX[iDef]][uY[iDef]] > 0)
					if (uHP[iAtt] > 0) uFat[iDef] = (byte)FB(uFat[iDef] + 1 + uHP[iAtt] / 2 + R(uHP[iAtt] + 1) + R(uHP[iAtt] + 1) + uFat[iDef] / 30, 0, 100);

				drawBAL = (Balance(uX[iAtt], uY[iAtt], 1) + Balance(uX[iDef], uY[iDef], 1) + Balance(uX[iAtt], uY[iAtt], 2) + Balance(uX[iDef], uY[iDef], 2)) / 4;
				// A draw needs a middle balance window that narrows as TUC grows, a roll against
				// fatigue, and a close c. A margin of ±3 also needs forest, a river, terrain
				// 1000..1044, or enough controlled area.
				if (drawBAL > (55 + (TUC / 4))
						&& drawBAL < (190 - (TUC / 2))
						&& R(200) < uFat[iAtt] * 2 + uFat[iDef]
						&& (c == 0 || c == 1 || c == -1 || c == 2 || c == -2 || ((c == 3 || c == -3) && (lMap[x][y] == 9 || IsRiver(x, y, uX[iAtt], uY[iAtt], true) || (lMap[x][y] >= 1000 && lMap[x][y]<=1044) || CountControlledArea() > (70 - uY[iAtt]/2  - uFat[iAtt]/10 + TUC % 9 + iAtt %  9)))))
				{
					// A draw counts against side 1 in plrLostCC, whichever side that is.
					plrLostCC++;
					bRES = "DRAW!";
					aNote = "Draw! " + uName[iAtt] + " vs " + uName[iDef] + " (only MP losses).";
					if (UT_MP[UT[iAtt]] > 0)
					{
						nMP = 1;
						if (uMP[iAtt] > 1 && R(130) < uFat[iAtt]) nMP = 2;
						if (uMP[iAtt] > 2 && R(170) < uFat[iAtt]) nMP = 3;
						// The cast to byte truncates the stored MP.
						uMP[iAtt] = (byte) (uMP[iAtt] - nMP);
						msgBAT = msgBAT + "\n\n" + uName[iAtt] + " lost " + nMP + " MP" + GetSS(nMP) + " (" + uMP[iAtt] + " left).";
					}
					if (UT_MP[UT[iDef]] > 0)
					{
						nMP = 1;
						if (uMP[iDef] > 1 && R(130) < uFat[iDef]) nMP = 2;
						if (uMP[iDef] > 2 && R(170) < uFat[iDef]) nMP = 3;
						uMP[iDef] = (byte) (uMP[iDef] - nMP);
						msgBAT = msgBAT + "\n\n" + uName[iDef] + " lost " + nMP + " MP" + GetSS(nMP) + " (" + uMP[iDef] + " left).";
					}

					if ((R(15) < uHP[iAtt] + uHP[iDef] - R(3)) && R(2) == 0 && uHP[iAtt] > 0 && uHP[iDef] > 0)
					{
						uHP[iAtt]--;
						uHP[iDef]--;
						msgBAT = msgBAT + "\n\n" + uName[iAtt] + " lost 1 HP (" + uHP[iAtt] + " left).";
						msgBAT = msgBAT + "\n\n" + uName[iDef] + " lost 1 HP (" + uHP[iDef] + " left).";
						aNote = "Draw! " + uName[iAtt] + " vs " + uName[iDef] + " (HP losses).";
					}
				}
				else
				{
					if (c > 0) //Attack won
					{
						if (UT_PID[UT[iAtt]] == 1)
						{
							// Halving plrLostCC after a side-1 win gives a quick recovery, while
							// each loss adds only 1.
							plrLostCC /= 2;
							bRES = "VICTORY!";
							if (Settings.vibCombat == 3) Vibb(400);
						}
						else
						{
							plrLostCC++;
							if (Settings.vibCombat == 3) Vibb(1400);
						}
						int v = 0;
						if (UT_MP[UT[iDef]] < 1) v = FB(7 + R(7) - TUC / 10, 2, 54); //Immobile defenders are harder to crush

						// The middle argument to Balance is always 1, because R(9)/1000 is 0 for
						// any result below 1000.
						if ((c > v + R(5) + R(5) + 11) && (Balance(x, y, R(9) / 1000 + 1, UT_PID[UT[iAtt]]) > 199) && uHP[iDef] > R(2)) //Crushing hit
						{
							uHP[iDef]--;
							if (HasLevel(iDef, 37) == false || R(100) > 50) uHP[iDef]--;
							// A kill from dropping below 0 is softened to 0 HP only when every
							// condition holds. Types 13 and 2, units out of supply and immobile
							// types are never spared.
							if (uHP[iDef] < 0) if (UT[iDef] != 13) if (UT[iDef] != 2) if (uRestEnc[iDef] >= 0) if (UT_MP[UT[iDef]] > 0)
								if (R(5) >= uMap[x][y] + CountUT(UT[iDef]) / 4 && EMAPTO(x, y, UT_PID[UT[iDef]], 1) < 50) if (attLand < 90 && CountControlledArea() < 68) uHP[iDef] = 0;
							if (UT_PID[UT[iAtt]] == 1) bRES = "CRUSHING VICTORY!";
							aNote = uName[iAtt] + " crushes " + uName[iDef] + " (-2 HPs).";
							msgBAT = msgBAT + "\n\n" + aNote;
						}
						else //Normal hit:
						{
							if (HasLevel(iDef, 37) == false || R(100) > 50) uHP[iDef]--;
							// With level 32 the second point of damage is certain. Otherwise it is
							// a coin flip.
							if (HasLevel(iAtt, 32) || R(100) > 50) uHP[iDef]--; // Bonus if enhanced HP damage
							if (uHP[iDef] < 0) if (UT[iDef] != 13) if (UT[iDef] != 2) if (uRestEnc[iDef] >= 0) if (UT_MP[UT[iDef]] > 0)
								if (R(5) >= uMap[x][y] + CountUT(UT[iDef]) / 4 && EMAPTO(x, y, UT_PID[UT[iDef]], 1) < 50) if (attLand < 90 && CountControlledArea() < 68) uHP[iDef] = 0;
							aNote = uName[iAtt] + " defeats " + uName[iDef] + " (-1 HP).";
							msgBAT = msgBAT + "\n\n" + aNote;
						}
					}
					else //Defense won
					{
						if (UT_PID[UT[iDef]] == 1)
						{
							plrLostCC /= 2;
							uNote[iDef] = "Repelled attack";
							if (Settings.vibCombat == 3) Vibb(400);
						}
						else
						{
							plrLostCC++;
							if (Settings.vibCombat == 3) Vibb(1400);
						}
						// A crushing defence needs the attacker above 2 HP. This keeps a strong
						// repel from wiping out a weak attacker in a single step.
						if ((c < - (R(5) + R(5) + 7)) && uHP[iAtt] > 2 && Balance(x, y, 1, UT_PID[UT[iAtt]]) < 44 && uHP[iAtt] > (R(2) + 1))
						{
							uHP[iAtt]--;
							if (HasLevel(iAtt, 37) == false || R(100) > 50) uHP[iAtt]--;
							if (uHP[iAtt] < 0) if (UT[iAtt] != 13) if (UT[iAtt] != 2) if (uRestEnc[iAtt] >= 0) if (UT_MP[UT[iAtt]] > 0)
								if (R(5) >= uMap[uX[iAtt]][uY[iAtt]] + CountUT(UT[iAtt]) / 4 && EMAPTO(uX[iAtt], uY[iAtt], UT_PID[UT[iAtt]], 1) < 50) if (attLand < 90 && CountControlledArea() < 68) uHP[iAtt] = 0;
							if (UT_PID[UT[iAtt]] == 1) bRES = "CRUSHING DEFEAT!";
							aNote = uName[iAtt] + " repelled by " + uName[iDef] + " (-2 HPs).";
							msgBAT = msgBAT + "\n\n" + aNote;
						}
						else // Attacker is only slightly hurt
						{
							if (HasLevel(iAtt, 37) == false || R(100) > 50) uHP[iAtt]--;
							if (HasLevel(iDef, 32) || R(100) > 50) uHP[iAtt]--; // Bonus if enhanced HP damage
							if (uHP[iAtt] < 0) if (UT[iAtt] != 13) if (UT[iAtt] != 2) if (uRestEnc[iAtt] >= 0) if (UT_MP[UT[iAtt]] > 0)
								if (R(5) >= uMap[uX[iAtt]][uY[iAtt]] + CountUT(UT[iAtt]) / 4 && EMAPTO(uX[iAtt], uY[iAtt], UT_PID[UT[iAtt]], 1) < 50) if (attLand < 90 && CountControlledArea() < 68) uHP[iAtt] = 0;
							aNote = uName[iAtt] + " halted by " + uName[iDef] + " (-1 HP).";
							msgBAT = msgBAT + "\n\n" + aNote;
						}
					}
					if (uHP[iAtt] < 0) KillUnit(iAtt, 1);
					// Units of side 2 can also be removed at exactly 0 HP when their MP is deeply
					// negative or the attacker's land share is very high.
					if (uHP[iDef] < 0 || (uHP[iDef] == 0 && UT_PID[UT[iDef]] == 2 && (uMP[iDef] < -(9 + R(7)) || attLand > 96 + R(4))))
					{
						KillUnit(iDef, 1);

						// The attacker moves into the tile only if no enemy combat units remain
						// there. Otherwise it just pays the move cost: 1 MP on a road to road
						// step, 2 MP otherwise.
						if (!HasCombatUnitsAt(x, y, SwitchEmpires(UT_PID[UT[iAtt]])))
							MoveTo(iAtt, x, y, 0, true);
						else
						{
							if (roadMap[x][y] && roadMap[uX[iAtt]][uY[iAtt]]) uMP[iAtt]--; else uMP[iAtt] = uMP[iAtt] - 2;
						}
					}
					else
					{
						if (c > 0) //Attack won
						{
							// Retreat pressure grows with the margin c and with the attacker's
							// strength. Later checks scale it by the defender's supply and the
							// share of HP it has lost.
							int md = R(2) + 1 + R(c + 1) * (R(2) + 1) + R(UT_STR[UT[iAtt]] + 2);
							if (uMP[iDef] < 0) md = md + R(6);
							if (uRestEnc[iAtt] < 0) md += uRestEnc[iAtt];
							if (uRestEnc[iDef] < 0) md = md - uRestEnc[iDef] * 7;
							// The strength ratio uses integer division. UT_STR of the attacker is
							// above 0 here because of the entry check.
							md = md - UT_STR[UT[iDef]] / UT_STR[UT[iAtt]];
							if (UT_HP[UT[iDef]] > 0) md = md + R(FB(12 - uHP[iDef] * 100 / UT_HP[UT[iDef]] / 10, 2, 99)) / 2;
							boolean shouldRetreat = R(uHP[iDef] + 2 + R(3)) < R(3) + 2 + md;
							// Level 36 always forces a side-2 defender to want to retreat.
							if (UT_PID[UT[iDef]] == 2 && HasLevel(iAtt, 36)) shouldRetreat = true;

							//Whether the defender may retreat at all
							boolean mayRetreat = (UT_PID[UT[iDef]] == 2) || (UT_PID[UT[iDef]] == 1 && R(4) > 0 && !HasLevel(iDef, 35));
							if (shouldRetreat && mayRetreat && UT_MP[UT[iDef]] > 0)
							{
								// The escape roll gets harder as the defender's HP nears 13.
								if (R(13 - uHP[iDef]) > 0 || (UT_PID[UT[iDef]] == 2 && R(0 + TUC * TUC + 1) == 0))
								{
									TryEscape(iDef, uX[iAtt], uY[iAtt], 1);
								}
								if (!HasCombatUnitsAt(x, y, SwitchEmpires(UT_PID[UT[iAtt]])))
									MoveTo(iAtt, x, y, 0, true);
								else
								{
									if (roadMap[x][y] && roadMap[uX[iAtt]][uY[iAtt]]) uMP[iAtt]--; else uMP[iAtt] = uMP[iAtt] - 2;
								}

								// TryEscape may leave the defender in place, so the real outcome
								// is read from its coordinates.
								if (uX[iDef] == x && uY[iDef] == y) //Doesn't retreat
								{
									if (UT_MP[UT[iDef]] > 0) msgBAT = msgBAT + "\n\n" + uName[iDef] + " holds its ground.";
								}
								else msgBAT = msgBAT + "\n\n" + uName[iDef] + " " + GetMoveBack() + ".";
							}
							else
							{
								if (UT_MP[UT[iDef]] > 0) msgBAT = msgBAT + "\n\n" + uName[iDef] + " holds its ground.";
								if (roadMap[x][y] && roadMap[uX[iAtt]][uY[iAtt]]) uMP[iAtt]--; else uMP[iAtt] = uMP[iAtt] - 2;
							}
						}
						else //Defense won
						{
							if (iAtt > -1)
							if (uX[iAtt] > -1)
							{
								if (roadMap[x][y] && roadMap[uX[iAtt]][uY[iAtt]]) uMP[iAtt]--; else uMP[iAtt] = uMP[iAtt] - 2;
							}
						}
					}
				}

				// When Settings.combat is 1, a dialog is shown. Otherwise a redraw is forced.
				if (UT_PID[UT[iAtt]] == 1) { if (Settings.combat == 1) { skipInv = true; showBattleDialog(); } else forceInv = true; }

				// Side 1 saves after any battle that was not a win (c below 1).
				if (iAtt > -1) if (UT[iAtt] > -1) if (c < 1 && UT_PID[UT[iAtt]] == 1) saveGame(true);
			}
		}
		// This runs outside the main battle. A zero-strength target attacked by side 1 is a decoy,
		// which is removed without combat. The attacker takes its tile only when uMap there is
		// below 2.
		if (iAtt > -1 && iDef > -1) if (UT[iAtt] > -1 && UT[iDef] > -1)
			if (UT_PID[UT[iAtt]] == 1 && UT_eReact[UT[iDef]] < 3 && UT_STR[UT[iDef]] < 1)
			{
				if (Settings.misleadPopUp > 0) POP("\nMISDIRECTION!\n\nIt was only a small detachment sent to mislead you about the true location of the " + uName[iDef] + "." + canBeDisabledString());
				aNote = "It was only a small unit sent to mislead you!";
				if (uMap[uX[iDef]][uY[iDef]] < 2) MoveTo(iAtt, uX[iDef], uY[iDef], 0, true);
				KillUnit(iDef, 0);
			}
	}

}
