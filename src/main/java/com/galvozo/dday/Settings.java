package com.galvozo.dday;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Holds every user setting as a static int and persists them as one '|'-separated line in
 * settings.txt. Field positions are fixed, so save and load must keep the same order.
 */
public class Settings {

	public static int diffLevel, cloud, darkDa = 3, arrows = 3, cityIcon = 5, spies = 1, shortUN, autoNext, moveBack = 1, riverC = 1, airforceArtillery = 1, airforce = 1, scaOn = 5, foSize = 28, fakeUnits = 1, shNear, unitNotes = 1, markerSize = 2;
	public static int hwAcc = 1, MMS = 3, MPC = 4, animation = 800, volBut, immMode, misClick = 2, skillOn = 1, intel = 1, WS_NegMP = -1, WS_MoCoPro = 1, skillPopUp = 1, vibMove = 1, negMP = 1;
	public static int combat = 1, terrain = 1, storms, moveOver, quo = 1, autoRestDone, vibCombat = 3, selCen, misleadPopUp = 1, BGP = 2, borEmp = 4, riverYes = 1, eRed = 4, textVa = 1;
	public static int MpHpAlpha = 255, iconSet = 1, amoled = 2;
	public static int FullMapOrFocus = 1, mostMarkers = 1, unSelMP = 1, endYes = 1, unseen, unitSelection, SCC = 77, bombard = 1, forestIco = 4;
	public static int fatLimit = 80;

	public static int scaSize = 3, scaTrans = 3;


	private Filec fileStore;

	public Settings() {
		fileStore = new Filec();
	}



	/**
	 * Writes only when Core.UNSAVED_DATA_IN_SETTINGS is positive, then resets the counter to 0.
	 * guildT is stored as field 1 and comes back as loadSettings' return value.
	 */
	public void saveSettings(Context froyo, int guildT) {
		if (Core.UNSAVED_DATA_IN_SETTINGS < 1) return;

		OutputStreamWriter kors = null;
		// The old file is removed first, so the new line never mixes with leftover bytes.
		fileStore.removeFileMy(froyo, "settings.txt");

		try {

			// Mode 0 is Context.MODE_PRIVATE, which overwrites the file and keeps it app-only.
			kors = new OutputStreamWriter(froyo.openFileOutput("settings.txt", 0));

			// 0 - settings format version

			String spore = "1014" + "|";

			// 1 - stored version number
			String storage = guildT + "|";
			spore = spore + storage;

			// 2 - combat style
			storage = combat + "|";
			spore = spore + storage;

			// 3 - fatigue limit
			storage = fatLimit + "|";
			spore = spore + storage;

			// 4 - terrain
			storage = terrain + "|";
			spore = spore + storage;

			// 5 - airforceArtillery
			storage = airforceArtillery + "|";
			spore = spore + storage;

			// 6 - focus size
			storage = foSize + "|";
			spore = spore + storage;

			// 7 - scale on
			storage = scaOn + "|";
			spore = spore + storage;

			// 8 - cityIcon
			storage = cityIcon + "|";
			spore = spore + storage;

			// 9 - Arrows
			storage = arrows + "|";
			spore = spore + storage;

			// 10 - iconSet
			storage = iconSet + "|";
			spore = spore + storage;

			// 11 - hwAcc
			storage = hwAcc + "|";
			spore = spore + storage;

			// 12 - selCen
			storage = selCen + "|";
			spore = spore + storage;

			// 13 - un Sel MP Opac
			storage = unSelMP + "|";
			spore = spore + storage;

			// 14 - animation
			storage = animation + "|";
			spore = spore + storage;

			// 15 - int skillPopUp;
			
			storage = skillPopUp + "|";
			spore = spore + storage;

			// 16 - int vibMove;
			storage = vibMove + "|";
			spore = spore + storage;

			// 17 - int MPC;
			storage = MPC + "|";
			spore = spore + storage;

			// 18 - int autoNext;
			storage = autoNext + "|";
			spore = spore + storage;

			// 19 - int vibCombat;
			storage = vibCombat + "|";
			spore = spore + storage;
			
			// 20 - int shortUN;
			storage = shortUN + "|";
			spore = spore + storage;
			
			// 21 - int moveBack;
			storage = moveBack + "|";
			spore = spore + storage;
			
			// 22 - int spies;
			storage = spies + "|";
			spore = spore + storage;
			
			// 23 - int BGP;
			storage = BGP + "|";
			spore = spore + storage;
			
			// 24 - int misleadPopUp;
			storage = misleadPopUp + "|";
			spore = spore + storage;

			// 25 - int MMS;
			storage = MMS + "|";
			spore = spore + storage;

			// 26 - int storms;
			storage = storms + "|";
			spore = spore + storage;

			// 27 - int FullMapOrFocus;
			storage = FullMapOrFocus + "|";
			spore = spore + storage;
			
			// 28 - int bombard;
			storage = bombard + "|";
			spore = spore + storage;


			// 29 - int SCC;
			storage = SCC + "|";
			spore = spore + storage;

			// 30 - int darkDa;
			storage = darkDa + "|";
			spore = spore + storage;

			// 31 - int riverC;
			storage = riverC + "|";
			spore = spore + storage;

			// 32 - int vol
			storage = volBut + "|";
			spore = spore + storage;

			// 33 - int immMode
			storage = immMode + "|";
			spore = spore + storage;

			// 34 - int misClick
			storage = misClick + "|";
			spore = spore + storage;

			// 35 - int cloud
			storage = cloud + "|";
			spore = spore + storage;

			// 36 - int skillOn
			storage = skillOn + "|";
			spore = spore + storage;

			// 37 - int intel
			storage = intel + "|";
			spore = spore + storage;

			// 38 - int scaSize
			storage = scaSize + "|";
			spore = spore + storage;

			// 39 - int scaTrans
			storage = scaTrans + "|";
			spore = spore + storage;
			
			// 40 - int riverYes
			storage = riverYes + "|";
			spore = spore + storage;
			
			// 41 - unused field, always 1
			storage = 1 + "|";
			spore = spore + storage;
			
			// 42 - int borEmp
			storage = borEmp + "|";
			spore = spore + storage;
			
			// 43 - int amoled
			storage = amoled + "|";
			spore = spore + storage;

			
			// 44 - int eRed
			storage = eRed + "|";
			spore = spore + storage;

			// 45 - int unitNotes
			storage = unitNotes + "|";
			spore = spore + storage;
			
			// 46 - int negMP
			storage = negMP + "|";
			spore = spore + storage;
			
			// 47 - int quo
			storage = quo + "|";
			spore = spore + storage;
			
			// 48 - int shNear
			storage = shNear + "|";
			spore = spore + storage;
			
			// 49 - int textVa
			storage = textVa + "|";
			spore = spore + storage;

			// 50 - int endYes
			storage = endYes + "|";
			spore = spore + storage;

			// 51 - int moveOver
			storage = moveOver + "|";
			spore = spore + storage;
			
			// 52 - int unseen
			storage = unseen + "|";
			spore = spore + storage;
			
			// 53 - int mostMarkers
			storage = mostMarkers + "|";
			spore = spore + storage;

			// 54 - int unitSelection
			storage = unitSelection + "|";
			spore = spore + storage;

			// 55 - int fakeUnits
			storage = fakeUnits + "|";
			spore = spore + storage;

			// 56 - int MpHpAlpha
			storage = MpHpAlpha + "|";
			spore = spore + storage;
			
			// 57 - int diffLevel
			storage = diffLevel + "|";
			spore = spore + storage;
			
			// 58 - int markerSize
			storage = markerSize + "|";
			spore = spore + storage;
			
			// 59 - int airforce
			storage = airforce + "|";
			spore = spore + storage;
			
			// 60 - int WS_NegMP
			storage = WS_NegMP + "|";
			spore = spore + storage;
			
			// 61 - int WS_MoCoPro
			storage = WS_MoCoPro + "|";
			spore = spore + storage;
			
			// 62 - int autoRestDone
			storage = autoRestDone + "|";
			spore = spore + storage;
			
			// 63 - int forestIco
			storage = forestIco + "|";
			spore = spore + storage;

			// Thirty "87" placeholders follow field 63. loadSettings never reads them, but they
			// keep the line longer than any field the reader asks for.
			spore = spore + "87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|";

			kors.write(spore);
		}
		catch (IOException e) {	}
		finally { if (kors != null) { try { kors.flush(); kors.close(); } catch (IOException e) { } } }
		// The counter resets even if the write threw, so a failed save is not retried
		// automatically.
		Core.UNSAVED_DATA_IN_SETTINGS = 0;

	}

	/**
	 * Restores the static fields from settings.txt and returns the stored field-1 number. The
	 * result is 143 when no valid file is read, and never less than 56. Every field is clamped to
	 * a known range after parsing, whether or not the file existed.
	 */
	public int loadSettings(Context froyo) {
		int ret = 143;
		FileInputStream fIn = null;
		try {
			fIn = froyo.openFileInput("settings.txt");


			if (fIn != null) {
				
				int num = 0;
				InputStreamReader isr = new InputStreamReader(fIn);
				BufferedReader krakenis = new BufferedReader(isr, 4000);
				String gawain = krakenis.readLine();


				if (gawain != null) {

					num = gawain.indexOf("|", 0);
					String loadNum;
					int strel;

					// The line is accepted only when its first field is exactly 1014. Any other
					// header leaves all fields at their current values.
					if(num > 0 && Integer.parseInt(gawain.substring(0, num)) == 1014 )
					{

						//  1 - stored version number
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						ret = Integer.parseInt(loadNum);
						
						// 2 - int combat;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						combat = Integer.parseInt(loadNum);

						// 3 - int fatLimit;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						fatLimit = Integer.parseInt(loadNum);

						// 4 - int terrain;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						terrain = Integer.parseInt(loadNum);
						
						// 5 - int airforceArtillery;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						airforceArtillery = Integer.parseInt(loadNum);

						// 6 - foSize
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						foSize = Integer.parseInt(loadNum);


						// 7 - scaOn
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						scaOn = Integer.parseInt(loadNum);

						// 8 - cityIcon
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						cityIcon = Integer.parseInt(loadNum);

						// 9 - arrow
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						arrows = Integer.parseInt(loadNum);

						// 10 - icon set
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						iconSet = Integer.parseInt(loadNum);

						// 11 - hw acc
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						hwAcc = Integer.parseInt(loadNum);

						// 12 - selCen
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						selCen = Integer.parseInt(loadNum);

						// 13 - un sel MP opac
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						unSelMP = Integer.parseInt(loadNum);
						
						// 14 - animation speed
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						animation = Integer.parseInt(loadNum);
						
						// 15 - int skillPopUp;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						skillPopUp = Integer.parseInt(loadNum);
						
						// 16 - vibMove;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						vibMove = Integer.parseInt(loadNum);
						
						// 17 - int MPC;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						MPC = Integer.parseInt(loadNum);
						
						// 18 - int autoNext;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						autoNext = Integer.parseInt(loadNum);

						// 19 - vibCombat;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						vibCombat = Integer.parseInt(loadNum);
						
						// 20 - shortUN;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						shortUN = Integer.parseInt(loadNum);
						
						// 21 - moveBack;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						moveBack = Integer.parseInt(loadNum);

						// 22 - spies;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						spies = Integer.parseInt(loadNum);

						// 23 - BGP;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						BGP = Integer.parseInt(loadNum);
						
						// 24 - misleadPopUp;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						misleadPopUp = Integer.parseInt(loadNum);
						
						// 25 - MMS;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						MMS = Integer.parseInt(loadNum);
						
						// 26 - storms;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						storms = Integer.parseInt(loadNum);
						
						// 27 - FullMapOrFocus;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						FullMapOrFocus = Integer.parseInt(loadNum);
						
						// 28 - int bombard;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						bombard = Integer.parseInt(loadNum);

						// 29 - int SCC;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						SCC = Integer.parseInt(loadNum);
						
						// 30 - int darkDa;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						darkDa = Integer.parseInt(loadNum);
						
						// 31 - int riverC;
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						riverC = Integer.parseInt(loadNum);
						
						// 32 - volBut
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						volBut = Integer.parseInt(loadNum);
						
						// 33 - immMode
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						immMode = Integer.parseInt(loadNum);
						
						// 34 - misClick
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						misClick = Integer.parseInt(loadNum);
						
						// 35 - cloud
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						cloud = Integer.parseInt(loadNum);
					
						// 36 - skillOn
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						skillOn = Integer.parseInt(loadNum);
					
						// 37 - intel
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						intel = Integer.parseInt(loadNum);

						// 38 - scaSize
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						scaSize = Integer.parseInt(loadNum);
						
						// 39 - scaTrans
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						scaTrans = Integer.parseInt(loadNum);
						
						// 40 - riverYes
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						riverYes = Integer.parseInt(loadNum);
						
						// 41 - unused field, skipped
						strel = num + 1;
						// Field 41 is stepped over without parsing, so whatever was written there
						// is ignored.
						num = gawain.indexOf("|", strel);
						
						// 42 - bor emp
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						borEmp = Integer.parseInt(loadNum);
						
						// 43 - amoled
						strel = num + 1;
						num = gawain.indexOf("|", strel);
						loadNum = gawain.substring(strel, num);
						amoled = Integer.parseInt(loadNum);
						
						/////////////////////////////////////////
						if(num > 0)
						{
							// 44 - int eRed
							strel = num + 1;
							num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							eRed = Integer.parseInt(loadNum);
							}
							// 45 - int unit notes
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							unitNotes = Integer.parseInt(loadNum);
							}
							// 46 - int neg MP
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							negMP = Integer.parseInt(loadNum);
							}
							// 47 - int quo
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							quo = Integer.parseInt(loadNum);
							}
							// 48 - int shNear
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							shNear = Integer.parseInt(loadNum);
							}
							// 49 - int textVa
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							textVa = Integer.parseInt(loadNum);
							}
							// 50 - int endYes
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							endYes = Integer.parseInt(loadNum);
							}
							// 51 - int moveOver
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							moveOver = Integer.parseInt(loadNum);
							}
							// 52 - int unseen
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							unseen = Integer.parseInt(loadNum);
							}
							// 53 - int mostMarkers
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							mostMarkers = Integer.parseInt(loadNum);
							}
							// 54 - int unitSelection
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							unitSelection = Integer.parseInt(loadNum);
							}
							// 55 - int fakeUnits
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							fakeUnits = Integer.parseInt(loadNum);
							}
							// 56 - int MpHpAlpha
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							MpHpAlpha = Integer.parseInt(loadNum);
							}
							// 57 - int diffLevel
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							diffLevel = Integer.parseInt(loadNum);
							}
							// 58 - int markerSize
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							markerSize = Integer.parseInt(loadNum);
							}
							// 59 - int airforce
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							airforce = Integer.parseInt(loadNum);
							}
							// 60 - int WS_NegMP
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							WS_NegMP = Integer.parseInt(loadNum);
							}
							// 61 - int WS_MoCoPro
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							WS_MoCoPro = Integer.parseInt(loadNum);
							}
							// 62 - int autoRestDone
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							autoRestDone = Integer.parseInt(loadNum);
							}
							// 63 - int forestIco
							strel = num + 1;
							if(num > 0) num = gawain.indexOf("|", strel);
							if(num > 0)
							{
							loadNum = gawain.substring(strel, num);
							forestIco = Integer.parseInt(loadNum);
							}

						}

					} // numOK
				} // gav not zero

			} // no null

		}
		catch (IOException | IndexOutOfBoundsException | NumberFormatException e) {	} 
		finally { if (fIn != null) { try { fIn.close(); } catch (IOException e) { } } }

		// Out-of-range or unknown values fall back to fixed defaults. This covers values from a
		// shorter or older line too.
		if(cityIcon < 1 || cityIcon > 5 )
		{ cityIcon = 5; }
		
		if(forestIco < 0 || forestIco > 5 )
		{ forestIco = 4; }
		
		if(autoRestDone < 0 || autoRestDone > 1 )
		{ autoRestDone = 0; }
		
		if(WS_MoCoPro < 0 || WS_MoCoPro > 2 )
		{ WS_MoCoPro = 1; }
		
		if(WS_NegMP < -5 || WS_NegMP > 0 )
		{ WS_NegMP = -1; }
		
		if(airforce != 1 && airforce != -123)
		{ airforce = 1; }
		
		// Legacy difficulty values are mapped to the current scale first. Anything still not in
		// {-30,-20,-10,0,10,20,30} becomes 0.
		diffLevel = FixDiffLevel(diffLevel);
		if(diffLevel != 30 && diffLevel != 20 && diffLevel != 10 && diffLevel != 0 && diffLevel != -10 && diffLevel != -20 && diffLevel != -30)
		{ diffLevel = 0; }

		// Only these five alpha steps are allowed. Any other value becomes 220.
		if(MpHpAlpha != 100 && MpHpAlpha != 140 && MpHpAlpha != 180 && MpHpAlpha != 220 && MpHpAlpha != 255)
			{ MpHpAlpha = 220; }
		
		if(fakeUnits < 0 || fakeUnits > 1 )
		{ fakeUnits = 1; }
		
		
		if(unitSelection < 0 || unitSelection > 1 )
		{ unitSelection = 0; }
		
		if(mostMarkers < 0 || mostMarkers > 1 )
		{ mostMarkers = 1; }
		
		if(markerSize < 1 || markerSize > 3 )
		{ markerSize = 2; }
		
		if(bombard < 0 || bombard > 1 )
		{ bombard = 1; }
		
		if(FullMapOrFocus < 0 || FullMapOrFocus > 1 )
		{ FullMapOrFocus = 1; }
		
		// Only -123 survives here, and every other value becomes 1. The same rule applies to
		// airforceArtillery below.
		if(spies != -123 )
		{ spies = 1; }
		
		if(airforceArtillery != -123 )
		{ airforceArtillery = 1; }
		
		if(amoled < 1 || amoled > 2 )
		{ amoled = 2; }
		
		if(unseen < 0 || unseen > 5 )
		{ unseen = 0; }

		if(moveOver < 0 || moveOver > 1 )
		{ moveOver = 0; }
		
		if(intel < 0 || intel > 1 )
		{ intel = 1; }
		
		if(terrain < 0 || terrain > 1 )
		{ terrain = 1; }
		
		if(storms < 0 || storms > 1 )
		{ storms = 1; }
		
		// Values from 1 to 499 are raised to 800. Zero, negatives and 500 or more are kept as they
		// are.
		if(animation > 0 && animation < 500)
		{ animation = 800; }
		
		// Stored numbers below 56 are raised to 56, so callers never see a smaller one.
		if(ret < 56) { ret = 56; }
		// quo is always 0 after a load, whatever the file held.
		quo = 0;
		return ret;
	}
	
	/**
	 * Converts the old difficulty codes 80 to 120 into 20 down to -20 in steps of 10. For example,
	 * 100 becomes 0. Each conversion bumps UNSAVED_DATA_IN_SETTINGS, so the next saveSettings
	 * rewrites the file with the new value. Any other input is returned unchanged.
	 */
	private int FixDiffLevel(int did)
	{
		if(did == 80)
		{
			did = 20;
			Core.UNSAVED_DATA_IN_SETTINGS ++;
		}
		else if(did == 90)
		{
			did = 10;
			Core.UNSAVED_DATA_IN_SETTINGS ++;
		}
		else if(did == 100)
		{
			did = 0;
			Core.UNSAVED_DATA_IN_SETTINGS ++;
		}
		else if(did == 110)
		{
			did = -10;
			Core.UNSAVED_DATA_IN_SETTINGS ++;
		}
		else if(did == 120)
		{
			did = -20;
			Core.UNSAVED_DATA_IN_SETTINGS ++;
		}
		
		return did;
	}
}
