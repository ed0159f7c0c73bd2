package com.galvozo.dday;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Game extends Activity {

	private boolean needSaving;

	private String hlPREVIOUS;

	private int TUC, tHumanVP, loadGameSizePER;

	private int iDiffLevel;

	private Filec FIL;

	private byte[] UT;

	private String UN;

	private void loadGame() {
		int i = 0, z = 0, z2 = 0;
		String loadText = "";
		FileInputStream fos = null;
		try {
			fos = openFileInput("savegame.txt");
			if (fos != null)
			{
				InputStreamReader isr = new InputStreamReader(fos);
				BufferedReader reader = new BufferedReader(isr, 80000);
				loadText = reader.readLine();
				if (loadText != null) {
					// Expand the compact markers used in the save file
					loadText = loadText.replace("§", "|1|").replace("_", "|0|").replace("~", "|-1|");

					// Any line under 4000 characters is treated as a truncated save and routed to
					// the load error path.
					if (loadText.length() > 3999 && loadText.indexOf("|", 0) > -1) {
						z = loadText.indexOf("|", 0);
						if (z > -1) {
							z2 = Integer.parseInt(loadText.substring(0, z));
						} else {
							z2 = 0;
						}

						// What type of savegame version we dealing
						if (z2 <= 1031) {
							POP("\nCannot load the saved game! Unsupported (too old) format. Start a new game or contact the developer without moving a single unit.\n");
						}

						if (z2 == 1032)
							loadGame1032(loadText, z);
						if (z2 == 1033)
							loadGame1033(loadText, z);
						if (UN.contains("showsavedgamesize"))
							POP("Saved Game size: " + loadText.length());

						initAchievements();

						// Records the largest save seen as a percentage of the 80000-character
						// read buffer, e.g. 40000 characters gives 50.
						if (((loadText.length() * 100) / 80000) > loadGameSizePER)
							loadGameSizePER = (loadText.length() * 100) / 80000;

						// When fake units are off, units of types 45, 46, 48 and 49 are removed,
						// which forces a fresh save.
						if (Settings.fakeUnits < 1) {
							for (int j = 0; j < 250; j++) {
								if (UT[j] == 45 || UT[j] == 46 || UT[j] == 48 || UT[j] == 49) {
										KillUnit(j, 0);
										needSaving = true;
								}
							}
						}
						iDiffLevel = FixDiffLevel(iDiffLevel);

						CalculateMostBatLimit();
					}
					else {
						i = 1;
					}
				}
				else {
					i = 1;
				}
			}
			else {
				i = 1;
			}
		} catch (IOException e) {
			i = 1;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					i = 1;
				}
			}
		}

		if (i > 0) {
			POP("LOAD ERROR\n\n" + "Something has gone horribly wrong during the load game process, as only a small fragment of the saved game could be read!\n\nThe most likely explanations are that the device is either out of memory, out of storage, or Android OS had too many apps active at the same and the system run out of memory/CPU-power/etc during the saving of the game, and forcibly killed the save game process before it could finish.\n\nThe corrupted file is deleted, and, if there is an older (emergency) saved game that is then loaded automatically, otherwise, unfortunately, you have to start a new game.\n\n");
			if (FIL.ifFileExists(this, "savegame01_02.txt")) {
				// There is an older, auto-backed up main savegame
				FIL.renameFile(this, "savegame01_02.txt", "savegame.txt");
				// Recursive retry on the backup; the rename means a second failure finds no backup
				// and the recursion stops.
				loadGame();
			}
		}

		// Skipped on turn 1 or less, so a new or empty game shows no status report.
		if (TUC > 1)
			POP("CAMPAIGN STATUS\n# " + GetDate() + ", turn:" + TUC + "\n" + hlPREVIOUS.replace("\n-\n", "\n\n")
					+ "\n" + GetQuote() + "\n\nDifficulty Level of this ongoing game: " + GetDiffLevelSTR(iDiffLevel)
					+ " (changing Difficulty Level from the Settings only affects new games started after making that change)\n\n"
					+ tHumanVP + " new Victory Point" + GetSS(tHumanVP)
					+ " gained during this turn (Over 13 triggers Big Advance event which reduces enemy MPs).");

		// Runs after every path, so a load that killed placeholder units does not leave the game
		// marked as needing a save.
		needSaving = false;
	}
}
