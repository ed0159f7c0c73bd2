package com.galvozo.dday;

import android.app.Activity;

public class Game extends Activity {

	private int gR1;
	private int gR2;
	private int gR3;
	private int gR4;
	private String hlCID;
	private String hlSCA;
	private String hlREI;
	private String hlBAD;
	private String hlREST;
	private String hlPREVIOUS;
	private String hlRES;
	private String hlSKILLS;
	private String hlMP;
	private String hlENC;
	private String hlINT;
	private String hlWEA;
	private String hlESC;
	private String hlEVENT;
	private String hlSUP;
	/** PAST VARIABLES */
	private int wasAREA;
	/** GAME: Achievement Area Value */
	private int gAchArea;
	private int gAchVP;
	private int aiBalUnitCC;
	private int wasVP;
	private int TUC;
	private int iDiffLevel;
	private int tHumanVP;
	private int tAiVP;
	private long InitGameTime;
	private int TurnYY;
	private int TurnMM;
	private int TurnDD;
	/** MAIN VARIABLES */
	private int fMapX;
	private int fMapY;
	private byte[] CityPID;
	private byte[] CityCC;
	private int[] UT_KilledC;
	private int[] UT_SiegedC;
	private byte[][] gStats;
	private byte[] uTuBC;
	private String[] uName;
	private String[] uNote;
	private int[] uBat;
	private int[] uRestEnc;
	private short[] uWithUnit;
	/** unit x, y coords */
	private byte[] uX;
	private byte[] uY;
	private int[] uMP;
	private byte[] uHP;
	private byte[] UT;
	private byte[] uFat;
	private byte[] uKnown;
	private int[][] lMap;
	private byte[][] fromMap;
	private short[][] kMap;
	private int[][] eMap;
	private byte[][] sMap;
	private byte[][] stormMap;

	/**
	 * Reads a saved game: '|'-terminated entries starting after gPoint.
	 * After the first error no more values are taken, the remaining entries are only counted as errors.
	 */
	private void loadGame1033(String fetched, int gPoint) {
		// The first entry is the year and is read outside the loop, so the loop entries start at 1
		// and a missing first separator is not counted as a read error.
		int endPoint = fetched.indexOf("|", gPoint + 1);
		TurnYY = Integer.parseInt(fetched.substring(gPoint + 1, endPoint));
		gPoint = endPoint;

		// first entry index of each section
		final int mapStart = 18;
		// Each section starts where the previous one ends: 18 + 3564 = 3582, then 3668, 3788,
		// 6538, 7038, 7046, 7541, and the time entry is 7548. Changing any size shifts every later
		// section.
		final int cityStart = mapStart + 27 * 22 * 6;
		final int killedStart = cityStart + 43 * 2;
		final int unitStart = killedStart + 60 * 2;
		final int nameStart = unitStart + 250 * 11;
		final int headlineStart = nameStart + 250 * 2;
		final int statsStart = headlineStart + 8;
		final int headline2Start = statsStart + 5 * 99;
		final int timeIndex = headline2Start + 7;

		int lookcount = 0;
		int readerror = 0;
		// Each pass takes the next entry and moves gPoint to its end. Once indexOf returns -1,
		// gPoint becomes -1 and every later entry fails the gPoint > lookcount test and is counted
		// as an error.
		for (int mCount = 1; mCount <= timeIndex; mCount++) {
			// This runs after the last unit field (entry 6537) and before the names. It runs even
			// after a read error, so it rebuilds from whatever unit values were loaded.
			if (mCount == nameStart) {
				RegenerateUnitMap();
			}
			endPoint = fetched.indexOf("|", gPoint + 1);
			// lookcount counts the entries that reached this test, so this check needs the read
			// position to stay ahead of that count.
			if (gPoint > lookcount) {
				// Once readerror is non-zero, nothing more is stored, so fields after the first
				// bad entry keep their earlier values.
				if (endPoint > lookcount && readerror < 1) {
					// An entry that is present but not a number makes the parse calls below throw
					// instead of adding to readerror.
					String value = fetched.substring(gPoint + 1, endPoint);
					if (mCount == 1) {
						TurnMM = Integer.parseInt(value);
					} else if (mCount == 2) {
						TurnDD = Integer.parseInt(value);
					} else if (mCount == 3) {
						TUC = Integer.parseInt(value);
					} else if (mCount == 4) {
						fMapX = Integer.parseInt(value);
					} else if (mCount == 5) {
						fMapY = Integer.parseInt(value);
					} else if (mCount == 6) {
						aiBalUnitCC = Integer.parseInt(value);
					} else if (mCount == 7) {
						gAchArea = Integer.parseInt(value);
					} else if (mCount == 8) {
						gAchVP = Integer.parseInt(value);
					} else if (mCount == 9) {
						// Difficulty level
						iDiffLevel = Integer.parseInt(value);
					} else if (mCount == 10) {
						gR1 = Integer.parseInt(value);
					} else if (mCount == 11) {
						gR2 = Integer.parseInt(value);
					} else if (mCount == 12) {
						gR3 = Integer.parseInt(value);
					} else if (mCount == 13) {
						gR4 = Integer.parseInt(value);
					} else if (mCount == 14) {
						tHumanVP = Integer.parseInt(value);
					} else if (mCount == 15) {
						tAiVP = Integer.parseInt(value);
					} else if (mCount == 16) {
						wasAREA = Integer.parseInt(value);
					} else if (mCount == 17) {
						wasVP = Integer.parseInt(value);
					} else if (mCount < cityStart) {
						// six values per map tile, 27 x 22 tiles
						int cell = (mCount - mapStart) / 6;
						int r = cell / 22;
						int c = cell % 22;
						switch ((mCount - mapStart) % 6) {
							case 0:
								lMap[r][c] = Integer.parseInt(value);
								break;
							case 1:
								eMap[r][c] = Integer.parseInt(value);
								break;
							case 2:
								sMap[r][c] = Byte.parseByte(value);
								break;
							case 3:
								kMap[r][c] = Short.parseShort(value);
								break;
							case 4:
								fromMap[r][c] = Byte.parseByte(value);
								break;
							default:
								stormMap[r][c] = Byte.parseByte(value);
								break;
						}
					} else if (mCount < killedStart) {
						// cities are numbered from 1
						int b = (mCount - cityStart) / 2 + 1;
						if ((mCount - cityStart) % 2 == 0) {
							CityCC[b] = Byte.parseByte(value);
						} else {
							CityPID[b] = Byte.parseByte(value);
						}
					} else if (mCount < unitStart) {
						int b = (mCount - killedStart) / 2;
						if ((mCount - killedStart) % 2 == 0) {
							UT_KilledC[b] = Integer.parseInt(value);
						} else {
							UT_SiegedC[b] = Integer.parseInt(value);
						}
					} else if (mCount < nameStart) {
						// eleven values per unit
						int b = (mCount - unitStart) / 11;
						switch ((mCount - unitStart) % 11) {
							case 0:
								uX[b] = Byte.parseByte(value);
								break;
							case 1:
								uY[b] = Byte.parseByte(value);
								break;
							case 2:
								uMP[b] = Integer.parseInt(value);
								break;
							case 3:
								uRestEnc[b] = Integer.parseInt(value);
								break;
							case 4:
								uHP[b] = Byte.parseByte(value);
								break;
							case 5:
								UT[b] = Byte.parseByte(value);
								break;
							case 6:
								uBat[b] = Integer.parseInt(value);
								break;
							case 7:
								uFat[b] = Byte.parseByte(value);
								break;
							case 8:
								uWithUnit[b] = Short.parseShort(value);
								break;
							case 9:
								uKnown[b] = Byte.parseByte(value);
								break;
							default:
								uTuBC[b] = Byte.parseByte(value);
								break;
						}
					} else if (mCount < headlineStart) {
						// Names and notes alternate per unit: 6538 is uName[0] and 6539 is
						// uNote[0].
						int b = (mCount - nameStart) / 2;
						if ((mCount - nameStart) % 2 == 0) {
							uName[b] = value;
						} else {
							uNote[b] = value;
						}
					} else if (mCount == headlineStart) {
						// The saved text stores line breaks as "{}", so they are turned back into
						// newlines here.
						hlCID = value.replace("{}", "\n");
					} else if (mCount == headlineStart + 1) {
						hlREI = value.replace("{}", "\n");
					} else if (mCount == headlineStart + 2) {
						hlSCA = value.replace("{}", "\n");
					} else if (mCount == headlineStart + 3) {
						hlBAD = value.replace("{}", "\n");
					} else if (mCount == headlineStart + 4) {
						hlREST = value.replace("{}", "\n");
					} else if (mCount == headlineStart + 5) {
						hlPREVIOUS = value.replace("{}", "\n");
					} else if (mCount == headlineStart + 6) {
						hlRES = value.replace("{}", "\n");
					} else if (mCount == headlineStart + 7) {
						hlSKILLS = value.replace("{}", "\n");
					} else if (mCount < headline2Start) {
						// 5 rows of 99 values, columns numbered from 1
						int a = (mCount - statsStart) / 99;
						int b = (mCount - statsStart) % 99 + 1;
						gStats[a][b] = Byte.parseByte(value);
					} else if (mCount == headline2Start) {
						hlMP = value.replace("{}", "\n");
					} else if (mCount == headline2Start + 1) {
						hlWEA = value.replace("{}", "\n");
					} else if (mCount == headline2Start + 2) {
						hlSUP = value.replace("{}", "\n");
					} else if (mCount == headline2Start + 3) {
						hlEVENT = value.replace("{}", "\n");
					} else if (mCount == headline2Start + 4) {
						hlESC = value.replace("{}", "\n");
					} else if (mCount == headline2Start + 5) {
						hlENC = value.replace("{}", "\n");
					} else if (mCount == headline2Start + 6) {
						hlINT = value.replace("{}", "\n");
					} else {
						// Only the final entry, timeIndex, can reach this branch.
						InitGameTime = Long.parseLong(value);
					}
				} else {
					readerror++;
				}
				lookcount++;
			} else {
				readerror++;
			}
			gPoint = endPoint;
		}
		if (readerror > 0 && lookcount > -99999) {
			// The percentage compares the error count with the number of characters in the save
			// text, not with the number of entries.
			POP("LOAD ERROR\n\nThere was a serious error loading the saved game data!\n\nError Count:" + readerror + " (" + ((100 * readerror) / fetched.length()) + "% data loss)" +
					"\n\nMost likely explanation for this is either lack of storage space on your device or the operating system " +
					"being too busy and force closing game while it ws still in the process of saving data. " +
					"If the Error Count number is small (below 10) it might be possible to fix this issue with an update, " +
					"if the number is more than a dozen, the ongoing game is lost for good. Please start a new game.\n\n" +
					"If you are unable to start a new game from the 'new game' option of the 'main menu', then change your username " +
					"to 'forcenewgame' to force a new game (you can change your username back to normal after the first turn).\n");
		}
	}
}
