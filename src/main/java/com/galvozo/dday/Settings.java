/*
 * Keeps the game's options in public static ints and stores them in the private file settings.txt
 * as one '|'-separated line, with the hex size passed in and returned separately. saveSettings
 * builds the line from the tag 1014 and fields 1 to 63 in a fixed order. loadSettings walks the
 * same positions with indexOf and substring, then forces many values back into allowed ranges.
 * Core.UNSAVED_DATA_IN_SETTINGS is a shared change counter: saving is skipped unless it is
 * positive and then resets it, while FixDiffLevel raises it.
 */
package com.galvozo.dday;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings {

	/**
	 * The values given here are the defaults used until loadSettings reads a file; fields without
	 * one start at 0. Since the fields are static, every Settings instance and every class reading
	 * them see the same values, and loadSettings overwrites them in place.
	 */
	public static int diffLevel, cloud, darkDa = 3, arrows = 3, cityIcon = 5, spies = 1, shortUN, autoNext, moveBack = 1, riverC = 1, airforceArtillery = 1, airforce = 1, scaOn = 5, foSize = 28, fakeUnits = 1, shNear, unitNotes = 1, markerSize = 2;
	public static int hwAcc = 1, MMS = 3, MPC = 4, animation = 800, volBut, immMode, misClick = 2, skillOn = 1, intel = 1, WS_NegMP = -1, WS_MoCoPro = 1, skillPopUp = 1, vibMove = 1, negMP = 1;
	public static int combat = 1, terrain = 1, storms, moveOver, quo = 1, autoRestDone, vibCombat = 3, selCen, misleadPopUp = 1, BGP = 2, borEmp = 4, riverYes = 1, eRed = 4, textVa = 1;
	/**
	 * MpHpAlpha starts at 255, but an out-of-range stored value becomes 220 on load, not 255.
	 */
	public static int MpHpAlpha = 255, iconSet = 1, amoled = 2;
	public static int FullMapOrFocus = 1, mostMarkers = 1, unSelMP = 1, endYes = 1, unseen, unitSelection, SCC = 77, bombard = 1, forestIco = 4;
	/**
	 * fatLimit is field 3 and is parsed without any range check.
	 */
	public static int fatLimit = 80;

	/**
	 * scaSize and scaTrans are fields 38 and 39 and are loaded without any range check.
	 */
	public static int scaSize = 3, scaTrans = 3;


	/**
	 * Used only by saveSettings, on settings.txt, before the file is opened again for writing.
	 */
	private Filec fileStore;

	/**
	 * The helper is the only per-instance state; the settings themselves live in static fields
	 * shared by all instances.
	 */
	public Settings() {
		fileStore = new Filec();
	}



	/**
	 * Writes only when Core.UNSAVED_DATA_IN_SETTINGS is positive, then resets the counter to 0.
	 * hexSize is stored as field 1 and comes back as loadSettings' return value.
	 */
	public void saveSettings(Context context, int hexSize) {
		// FixDiffLevel raises this counter during a load when it converts a value; at 0 or below
		// nothing is written and the file keeps its earlier content.
		if (Core.UNSAVED_DATA_IN_SETTINGS < 1) return;

		OutputStreamWriter writer = null;
		fileStore.removeFileMy(context, "settings.txt");

		try {

			// Mode 0 is Context.MODE_PRIVATE without MODE_APPEND, so the file sits in the app's
			// own storage and any old content is replaced. The file is a single line with no line
			// break: the tag 1014, then every value followed by '|', so it ends with a separator.
			writer = new OutputStreamWriter(context.openFileOutput("settings.txt", 0));

			// 0 - settings format version

			String line = "1014" + "|";

			// 1 - hex size (Core.HEXX)
			String field = hexSize + "|";
			// Position alone identifies each field, so fields must be appended in exactly the
			// order loadSettings reads them; with hexSize 143 and the declared defaults the line
			// begins '1014|143|1|80|1|'.
			line = line + field;

			// 2 - combat style
			field = combat + "|";
			line = line + field;

			// 3 - fatigue limit
			field = fatLimit + "|";
			line = line + field;

			// 4 - terrain
			field = terrain + "|";
			line = line + field;

			// 5 - airforceArtillery
			field = airforceArtillery + "|";
			line = line + field;

			// 6 - focus size
			field = foSize + "|";
			line = line + field;

			// 7 - scale on
			field = scaOn + "|";
			line = line + field;

			// 8 - cityIcon
			field = cityIcon + "|";
			line = line + field;

			// 9 - Arrows
			field = arrows + "|";
			line = line + field;

			// 10 - iconSet
			field = iconSet + "|";
			line = line + field;

			// 11 - hwAcc
			field = hwAcc + "|";
			line = line + field;

			// 12 - selCen
			field = selCen + "|";
			line = line + field;

			// 13 - un Sel MP Opac
			field = unSelMP + "|";
			line = line + field;

			// 14 - animation
			field = animation + "|";
			// animation is written as held; loadSettings later turns values from 1 to 499 into
			// 800.
			line = line + field;

			// 15 - int skillPopUp;
			
			field = skillPopUp + "|";
			line = line + field;

			// 16 - int vibMove;
			field = vibMove + "|";
			line = line + field;

			// 17 - int MPC;
			field = MPC + "|";
			line = line + field;

			// 18 - int autoNext;
			field = autoNext + "|";
			line = line + field;

			// 19 - int vibCombat;
			field = vibCombat + "|";
			line = line + field;
			
			// 20 - int shortUN;
			field = shortUN + "|";
			line = line + field;
			
			// 21 - int moveBack;
			field = moveBack + "|";
			line = line + field;
			
			// 22 - int spies;
			field = spies + "|";
			line = line + field;
			
			// 23 - int BGP;
			field = BGP + "|";
			line = line + field;
			
			// 24 - int misleadPopUp;
			field = misleadPopUp + "|";
			line = line + field;

			// 25 - int MMS;
			field = MMS + "|";
			line = line + field;

			// 26 - int storms;
			field = storms + "|";
			line = line + field;

			// 27 - int FullMapOrFocus;
			field = FullMapOrFocus + "|";
			line = line + field;
			
			// 28 - int bombard;
			field = bombard + "|";
			line = line + field;


			// 29 - int SCC;
			field = SCC + "|";
			line = line + field;

			// 30 - int darkDa;
			field = darkDa + "|";
			line = line + field;

			// 31 - int riverC;
			field = riverC + "|";
			line = line + field;

			// 32 - int vol
			field = volBut + "|";
			line = line + field;

			// 33 - int immMode
			field = immMode + "|";
			line = line + field;

			// 34 - int misClick
			field = misClick + "|";
			line = line + field;

			// 35 - int cloud
			field = cloud + "|";
			line = line + field;

			// 36 - int skillOn
			field = skillOn + "|";
			line = line + field;

			// 37 - int intel
			field = intel + "|";
			line = line + field;

			// 38 - int scaSize
			field = scaSize + "|";
			line = line + field;

			// 39 - int scaTrans
			field = scaTrans + "|";
			line = line + field;
			
			// 40 - int riverYes
			field = riverYes + "|";
			line = line + field;
			
			// 41 - unused field, always 1
			field = 1 + "|";
			// Position 41 still gets a value so that fields 42 onward keep their positions;
			// loadSettings steps over it without parsing.
			line = line + field;
			
			// 42 - int borEmp
			field = borEmp + "|";
			line = line + field;
			
			// 43 - int amoled
			field = amoled + "|";
			line = line + field;

			
			// 44 - int eRed
			field = eRed + "|";
			line = line + field;

			// 45 - int unitNotes
			field = unitNotes + "|";
			line = line + field;
			
			// 46 - int negMP
			field = negMP + "|";
			line = line + field;
			
			// 47 - int quo
			field = quo + "|";
			line = line + field;
			
			// 48 - int shNear
			field = shNear + "|";
			line = line + field;
			
			// 49 - int textVa
			field = textVa + "|";
			line = line + field;

			// 50 - int endYes
			field = endYes + "|";
			line = line + field;

			// 51 - int moveOver
			field = moveOver + "|";
			line = line + field;
			
			// 52 - int unseen
			field = unseen + "|";
			line = line + field;
			
			// 53 - int mostMarkers
			field = mostMarkers + "|";
			line = line + field;

			// 54 - int unitSelection
			field = unitSelection + "|";
			line = line + field;

			// 55 - int fakeUnits
			field = fakeUnits + "|";
			line = line + field;

			// 56 - int MpHpAlpha
			field = MpHpAlpha + "|";
			line = line + field;
			
			// 57 - int diffLevel
			field = diffLevel + "|";
			// diffLevel is saved as held in memory; right after loadSettings it is one of -30,
			// -20, -10, 0, 10, 20 or 30.
			line = line + field;
			
			// 58 - int markerSize
			field = markerSize + "|";
			line = line + field;
			
			// 59 - int airforce
			field = airforce + "|";
			line = line + field;
			
			// 60 - int WS_NegMP
			field = WS_NegMP + "|";
			// WS_NegMP is negative by default and is written as '-1|', which Integer.parseInt
			// reads back unchanged.
			line = line + field;
			
			// 61 - int WS_MoCoPro
			field = WS_MoCoPro + "|";
			line = line + field;
			
			// 62 - int autoRestDone
			field = autoRestDone + "|";
			line = line + field;
			
			// 63 - int forestIco
			field = forestIco + "|";
			// forestIco is the last field loadSettings reads.
			line = line + field;

			// The repeated 87 entries follow field 63; loadSettings never reads past field 63, so
			// they have no effect on loaded values.
			line = line + "87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|";

			// One write with no newline, so the reader's single readLine returns the whole record.
			writer.write(line);
		}
		catch (IOException e) {	}
		finally { if (writer != null) { try { writer.flush(); writer.close(); } catch (IOException e) { } } }
		// This runs after the finally block whether or not writing succeeded, so a failed write is
		// not retried until the counter is raised again.
		Core.UNSAVED_DATA_IN_SETTINGS = 0;

	}

	/**
	 * Restores the static fields from settings.txt and returns the stored hex size. The
	 * result is 143 when no valid file is read, and never less than 56. Every field is clamped to
	 * a known range after parsing, whether or not the file existed.
	 */
	public int loadSettings(Context context) {
		// 143 is returned when the file is missing, its tag is not 1014, or parsing stops before
		// field 1.
		int ret = 143;
		FileInputStream fIn = null;
		try {
			// A missing file throws FileNotFoundException, an IOException caught below, so control
			// goes straight to the range checks with the current static values.
			fIn = context.openFileInput("settings.txt");


			if (fIn != null) {
				
				int num = 0;
				InputStreamReader isr = new InputStreamReader(fIn);
				BufferedReader reader = new BufferedReader(isr, 4000);
				// Only the first line is read, since saveSettings writes the record as one line.
				String line = reader.readLine();


				if (line != null) {

					// The first field must be non-empty and parse to 1014; for '1014|143|...' num
					// is 4 and substring(0, 4) is '1014'. A non-numeric tag throws
					// NumberFormatException, which is caught.
					num = line.indexOf("|", 0);
					String field;
					int start;

					if(num > 0 && Integer.parseInt(line.substring(0, num)) == 1014 )
					{

						//  1 - hex size (Core.HEXX)
						start = num + 1;
						// Each field starts one past the previous separator and ends at the next;
						// in '1014|143|1|' start is 5, num is 8 and the field is '143'.
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						ret = Integer.parseInt(field);
						
						// 2 - int combat;
						start = num + 1;
						// Fields 1 to 43 are required: a missing separator makes indexOf return -1
						// and substring throw IndexOutOfBoundsException, and a bad number throws
						// NumberFormatException. Either ends parsing; fields read so far keep
						// their file values and later ones stay unchanged.
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						combat = Integer.parseInt(field);

						// 3 - int fatLimit;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						fatLimit = Integer.parseInt(field);

						// 4 - int terrain;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						terrain = Integer.parseInt(field);
						
						// 5 - int airforceArtillery;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						airforceArtillery = Integer.parseInt(field);

						// 6 - foSize
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						foSize = Integer.parseInt(field);


						// 7 - scaOn
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						scaOn = Integer.parseInt(field);

						// 8 - cityIcon
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						cityIcon = Integer.parseInt(field);

						// 9 - arrow
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						arrows = Integer.parseInt(field);

						// 10 - icon set
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						iconSet = Integer.parseInt(field);

						// 11 - hw acc
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						hwAcc = Integer.parseInt(field);

						// 12 - selCen
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						selCen = Integer.parseInt(field);

						// 13 - un sel MP opac
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						unSelMP = Integer.parseInt(field);
						
						// 14 - animation speed
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						animation = Integer.parseInt(field);
						
						// 15 - int skillPopUp;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						skillPopUp = Integer.parseInt(field);
						
						// 16 - vibMove;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						vibMove = Integer.parseInt(field);
						
						// 17 - int MPC;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						MPC = Integer.parseInt(field);
						
						// 18 - int autoNext;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						autoNext = Integer.parseInt(field);

						// 19 - vibCombat;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						vibCombat = Integer.parseInt(field);
						
						// 20 - shortUN;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						shortUN = Integer.parseInt(field);
						
						// 21 - moveBack;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						moveBack = Integer.parseInt(field);

						// 22 - spies;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						spies = Integer.parseInt(field);

						// 23 - BGP;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						BGP = Integer.parseInt(field);
						
						// 24 - misleadPopUp;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						misleadPopUp = Integer.parseInt(field);
						
						// 25 - MMS;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						MMS = Integer.parseInt(field);
						
						// 26 - storms;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						storms = Integer.parseInt(field);
						
						// 27 - FullMapOrFocus;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						FullMapOrFocus = Integer.parseInt(field);
						
						// 28 - int bombard;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						bombard = Integer.parseInt(field);

						// 29 - int SCC;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						SCC = Integer.parseInt(field);
						
						// 30 - int darkDa;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						darkDa = Integer.parseInt(field);
						
						// 31 - int riverC;
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						riverC = Integer.parseInt(field);
						
						// 32 - volBut
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						volBut = Integer.parseInt(field);
						
						// 33 - immMode
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						immMode = Integer.parseInt(field);
						
						// 34 - misClick
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						misClick = Integer.parseInt(field);
						
						// 35 - cloud
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						cloud = Integer.parseInt(field);
					
						// 36 - skillOn
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						skillOn = Integer.parseInt(field);
					
						// 37 - intel
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						intel = Integer.parseInt(field);

						// 38 - scaSize
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						scaSize = Integer.parseInt(field);
						
						// 39 - scaTrans
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						scaTrans = Integer.parseInt(field);
						
						// 40 - riverYes
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						riverYes = Integer.parseInt(field);
						
						// 41 - unused field, skipped
						start = num + 1;
						// Field 41 is skipped by moving num to the next separator without reading
						// the value.
						num = line.indexOf("|", start);
						
						// 42 - bor emp
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						borEmp = Integer.parseInt(field);
						
						// 43 - amoled
						start = num + 1;
						num = line.indexOf("|", start);
						field = line.substring(start, num);
						// amoled is the last required field; from here parsing tolerates a shorter
						// line.
						amoled = Integer.parseInt(field);
						
						/////////////////////////////////////////
						if(num > 0)
						{
							// 44 - int eRed
							start = num + 1;
							// From field 44 on, a missing separator gives -1, which is carried
							// forward: each later step sees num not above 0, skips both the search
							// and the parse, and keeps the current value. A line that stops after
							// field 43 therefore still loads.
							num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							// A non-numeric value here still throws and ends parsing for the
							// remaining fields.
							eRed = Integer.parseInt(field);
							}
							// 45 - int unit notes
							start = num + 1;
							// start becomes 0 when num is -1, but that start goes unused because
							// the parse is skipped.
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							unitNotes = Integer.parseInt(field);
							}
							// 46 - int neg MP
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							negMP = Integer.parseInt(field);
							}
							// 47 - int quo
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							quo = Integer.parseInt(field);
							}
							// 48 - int shNear
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							shNear = Integer.parseInt(field);
							}
							// 49 - int textVa
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							textVa = Integer.parseInt(field);
							}
							// 50 - int endYes
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							endYes = Integer.parseInt(field);
							}
							// 51 - int moveOver
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							moveOver = Integer.parseInt(field);
							}
							// 52 - int unseen
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							unseen = Integer.parseInt(field);
							}
							// 53 - int mostMarkers
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							mostMarkers = Integer.parseInt(field);
							}
							// 54 - int unitSelection
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							unitSelection = Integer.parseInt(field);
							}
							// 55 - int fakeUnits
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							fakeUnits = Integer.parseInt(field);
							}
							// 56 - int MpHpAlpha
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							MpHpAlpha = Integer.parseInt(field);
							}
							// 57 - int diffLevel
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							diffLevel = Integer.parseInt(field);
							}
							// 58 - int markerSize
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							markerSize = Integer.parseInt(field);
							}
							// 59 - int airforce
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							airforce = Integer.parseInt(field);
							}
							// 60 - int WS_NegMP
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							WS_NegMP = Integer.parseInt(field);
							}
							// 61 - int WS_MoCoPro
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							WS_MoCoPro = Integer.parseInt(field);
							}
							// 62 - int autoRestDone
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							autoRestDone = Integer.parseInt(field);
							}
							// 63 - int forestIco
							start = num + 1;
							if(num > 0) num = line.indexOf("|", start);
							if(num > 0)
							{
							field = line.substring(start, num);
							forestIco = Integer.parseInt(field);
							}

						}

					}
				}

			}

		}
		catch (IOException | IndexOutOfBoundsException | NumberFormatException e) {	} 
		finally { if (fIn != null) { try { fIn.close(); } catch (IOException e) { } } }

		// The checks below run whether the file was read fully, partly or not at all. Fields
		// without a check, such as combat, fatLimit or foSize, keep whatever was parsed.
		if(cityIcon < 1 || cityIcon > 5 )
		{ cityIcon = 5; }
		
		// The replacement is not always the declared default: forestIco falls back to 4, its
		// default, but storms, declared 0, becomes 1 when out of range.
		if(forestIco < 0 || forestIco > 5 )
		{ forestIco = 4; }
		
		if(autoRestDone < 0 || autoRestDone > 1 )
		{ autoRestDone = 0; }
		
		if(WS_MoCoPro < 0 || WS_MoCoPro > 2 )
		{ WS_MoCoPro = 1; }
		
		// WS_NegMP must lie in -5 to 0; a stored 3 becomes -1.
		if(WS_NegMP < -5 || WS_NegMP > 0 )
		{ WS_NegMP = -1; }
		
		// airforce is kept only when it is exactly 1 or -123.
		if(airforce != 1 && airforce != -123)
		{ airforce = 1; }
		
		// After FixDiffLevel converts older values, anything outside the seven multiples of 10
		// from -30 to 30 becomes 0, without raising the save counter.
		diffLevel = FixDiffLevel(diffLevel);
		if(diffLevel != 30 && diffLevel != 20 && diffLevel != 10 && diffLevel != 0 && diffLevel != -10 && diffLevel != -20 && diffLevel != -30)
		{ diffLevel = 0; }

		// A stored 200 is not one of the five allowed values, so it becomes 220.
		if(MpHpAlpha != 100 && MpHpAlpha != 140 && MpHpAlpha != 180 && MpHpAlpha != 220 && MpHpAlpha != 255)
			{ MpHpAlpha = 220; }
		
		if(fakeUnits < 0 || fakeUnits > 1 )
		{ fakeUnits = 1; }
		
		
		if(unitSelection < 0 || unitSelection > 1 )
		{ unitSelection = 0; }
		
		if(mostMarkers < 0 || mostMarkers > 1 )
		{ mostMarkers = 1; }
		
		// markerSize must be 1, 2 or 3, else it becomes 2.
		if(markerSize < 1 || markerSize > 3 )
		{ markerSize = 2; }
		
		if(bombard < 0 || bombard > 1 )
		{ bombard = 1; }
		
		if(FullMapOrFocus < 0 || FullMapOrFocus > 1 )
		{ FullMapOrFocus = 1; }
		
		// Any spies value other than -123 becomes 1, so after a load it is either 1 or -123;
		// airforceArtillery below follows the same rule.
		if(spies != -123 )
		{ spies = 1; }
		
		if(airforceArtillery != -123 )
		{ airforceArtillery = 1; }
		
		if(amoled < 1 || amoled > 2 )
		{ amoled = 2; }
		
		// unseen accepts 0 to 5, a wider range than the on/off checks around it.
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
		
		// Only 1 to 499 is replaced; 0, negative values and anything from 500 up pass unchanged,
		// so a stored 300 becomes 800 while 0 stays 0.
		if(animation > 0 && animation < 500)
		{ animation = 800; }
		
		// The result never drops below 56: a stored 40 returns 56, and a stored 200 is returned as
		// is.
		if(ret < 56) { ret = 56; }
		// quo is set to 0 on every load, whatever field 47 held.
		quo = 0;
		return ret;
	}
	
	/**
	 * Maps difficulty values 80, 90, 100, 110 and 120 to 20, 10, 0, -10 and -20 and raises
	 * Core.UNSAVED_DATA_IN_SETTINGS once per conversion, so the next saveSettings writes the new
	 * value; any other input is returned unchanged. For a stored 90 it returns 10 and the counter
	 * goes from 0 to 1.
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
