package com.galvozo.dday;

import android.app.Activity;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Game extends Activity {

	private boolean SAVE_IN_PR=false;
	
	private boolean LOAD_IN_PR=false;
	private boolean PRETURN_IN_PR=false;
	private boolean needSaving = false;
	private int TUC=0;
	
	private byte[][] sMap;
	private int[][] eMap;
	private short[][] kMap;
	
	private int prevHEXX = 0, prevMapX=0, prevMapY=0;
	
	private int fMapX = 0;
	private int fMapY = 0;

	
	private int wasVP=0;
	private int tHumanVP=0;
	private int tAiVP=0;
	@SuppressWarnings("unused")
	private int wasAREA=0;
	@SuppressWarnings("unused")
	private int iDiffLevel=0;
	
	private int gAchVP=0;
	private int gAchArea=0;
	@SuppressWarnings("unused")
	private int aiBalUnitCC=0;
	@SuppressWarnings("unused")
	private boolean isFullScreenMap = false;
	private int gR1 = 0, gR2 = 0;
	private int gR3 = 0, gR4 = 0;
	
	@SuppressWarnings("unused")
	private String hlSUP="";
	@SuppressWarnings("unused")
	private String hlSKILLS="";
	@SuppressWarnings("unused")
	private String hlREST="";
	@SuppressWarnings("unused")
	private String hlREI="";
	@SuppressWarnings("unused")
	private String hlRES="";
	@SuppressWarnings("unused")
	private String hlEVENT="";
	@SuppressWarnings("unused")
	private String hlPREVIOUS = "";
	@SuppressWarnings("unused")
	private String hlSCA="";
	@SuppressWarnings("unused")
	private String hlENC="";
	@SuppressWarnings("unused")
	private String hlBAD = "";
	@SuppressWarnings("unused")
	private String hlINT="";
	@SuppressWarnings("unused")
	private int RESID=0;


	//game events
	@SuppressWarnings("unused")
	private String hlMP="";
	@SuppressWarnings("unused")
	private String hlESC = "";
	@SuppressWarnings("unused")
	private String hlWEA = "";
	private String hlCID = "";

	//special game behavior can be tested here
	@SuppressWarnings("unused")
	private String UN = "";

	private byte[] UT_HP, UT_PID, UT_STR, UT_ICON, UT_MP;
	@SuppressWarnings("unused")
	private int butRole3 = 0; 
	
	private int loopRes7=0;

	private boolean gameOverInProcess=false;


	private long InitGameTime=0;
	@SuppressWarnings("unused")
	private int menuMain=0, menuRes=0;
	private Filec FIL = new Filec();

	
	/**
	 * This fills the per-unit-type tables in the UT_ arrays. All 60 slots are first reset to
	 * placeholders, then only the listed types are filled. A type that is never passed to UU keeps
	 * the name "-" and a reaction value of -1.
	 */
	private void InitUT()
	{
		
		for (int ix=0;ix<60;ix++)
		{
			UT_NAME[ix] 	= "-";
			UT_KilledC[ix] 	= 0;
			UT_SiegedC[ix] 	= 0;
			UT_eReact[ix]  	= -1; //token to control reaction fire		
			UT_Guide[ix]	= "-"; 
			UT_VAL1[ix] = 0;
			UT_VAL2[ix] = 0;
			UT_CanBeCarried[ix]=0;
		}
			// The UU arguments are type, name, max HP, team (1 or 2), combat value, react mode,
			// special mode, special odds, icon index, move points, carry rule, guide text and
			// abbreviation.
			UU(3, "US Infantry Division", 6,1,5, 1,0,0,10,2,999,"","");
			UU(5, "UK Infantry Division", 6,1,5, 1,0,0,8,2,999,"","");
			UU(11, "CAN Inf Division", 6,1,5, 1,0,0,5,2,999,"","");	
			UU(0,"UK Airborne Division", 7,1,6, 1,0,0,2,2,999,"","");
			UU(1,"US Airborne Division", 7,1,6, 1,0,0,4,2,999,"","");
			UU(7,"US Armored Division", 6,1,6, 1,0,0,16,3,999,"","");
			UU(26,"UK Armoured Division", 6,1,6, 1,0,0,39,3,999,"","");
			UU(42,"Crab Tank Unit", 2,1,2, 1,0,0,18,3,999,"Destroys minefields","");
			UU(43,"US Army Rangers", 3,1,7, 1,0,0,26,3,999,"","");
			UU(44,"Royal Marines Commandos", 3,1,7, 1,0,0,26,3,999,"","");
					
			UU(41,"Fortification", 6,2,4, 1,0,0,22,0,999,"","");
			UU(52,"Checkpoint", 2,2,3, 1,0,0,3,0,999,"","");
			UU(13,"Ost Inf Battalion", 3,2,2, 1,0,0,23,2,999,"","");		
			UU(2,"Static Infantry Division",6,2,4, 1,0,0,17,2,999,"","");		
			UU(4,"German Infantry Division", 6,2,5, 1,0,0,7,2,999,"","");
			UU(47,"German Parachute Division", 6,2,5, 1,0,0,43,2,999,"","");
			UU(6,"Waffen-SS Division", 8,2,7, 1,0,0,19,3,999,"","");
			UU(8,"PzIV Tank Division", 8,2,7, 1,0,0,11,3,999,"","");
			UU(9,"PzV Tank Division", 8,2,7, 1,0,0,12,3,999,"","");
			UU(10,"PzVI Tank Division", 6,2,8, 1,0,0,13,3,999,"","");
			UU(45,"Waffen-SS Division", 8,2,0, 1,0,0,19,3,999,"","");
			UU(46,"PzIV Tank Division", 8,2,0, 1,0,0,11,3,999,"","");
			UU(48,"PzV Tank Division", 8,2,0, 1,0,0,12,3,999,"","");
			UU(49,"PzVI Tank Battalion", 6,2,0, 1,0,0,13,3,999,"","");
			
			UU(16,"B17 Fleet", 0,1,0, 2,0,0,14,5,999,"Tap enemy unit to bomb it!","");
			UU(17,"Spy Group", 0,1,0, 2,0,0,15,3,999,"Tap enemy area to explore it!","");
			UU(18,"Minefield", 0,2,0, 4,1,80,9,0,999,"Consumes MPs: Airforce or Crab can destroy.","");
			UU(27,"Minefield", 0,2,0, 4,140,80,9,0,999,"Consumes MPs: Airforce or Crab can destroy.","");
			
			// Skill and support entries use a react mode in the 700s or 900s and a carry rule of
			// -1. The "+1 HP" entries instead set both the carry rule and the special odds to the
			// unit type they boost, for example 3 for US Infantry.
			UU(19,"Aerial Support", 0,1,0,  714,4,-1,9,0,-1,"Combat bonus: Lasts over enemy turn.","AS");
			UU(34,"Bazookas", 0,1,0,  713,4,-1,9,0,-1,"Improves performance vs tanks.","BA");
			UU(14,"First Aid", 0,1,0,  918,0,100,9,0,-1,"First Aid: Reduces Fatigue by 2/3.","");
			
			UU(15,"Minefield", 0,1,0, 4,140,80,20,0,999,"Consumes MPs from enemy units.","");
			UU(20,"+1 HP for US Infantry", 0,1,0, 8,1,3,9,0,3,"Increases HP by 1.","");
			UU(21,"+1 HP for UK Infantry", 0,1,0, 8,1,5,9,0,5,"Increases HP by 1.","");
			UU(22,"+1 HP for Shermans", 0,1,0, 8,1,7,9,0,7,"Increases HP by 1.","");
			UU(53,"+1 HP for Cromwells", 0,1,0, 8,1,26,9,0,26,"Increases HP by 1.","");
			UU(23,"+1 HP for UK Airborne", 0,1,0, 8,1,0,9,0,0,"Increases HP by 1.","");
			UU(39,"+1 HP for US Airborne", 0,1,0, 8,1,1,9,0,1,"Increases HP by 1.","");
			UU(40,"+1 HP for CAN Infantry", 0,1,0, 8,1,11,9,0,11,"Increases HP by 1.","");
			UU(24,"+1 Attack", 0,1,0, 900,2,100,9,0,-1,"Increases attack performance.","AT");
			UU(25,"+1 Defence", 0,1,0, 901,2,100,9,0,-1,"Increases defence performance.","DE");
			UU(28,"High ground", 0,1,0, 903,0,100,9,0,-1,"No MP cost at moving uphill.","HG");
			UU(29,"+1 MP (50%)", 0,1,0, 905,0,50,9,0,-1,"50% chance to get an extra MP.","MP");
			UU(30,"Improved supply", 0,1,0, 906,0,50,9,0,-1,"May get supplies when encircled.","SU");
			UU(32,"+1 Damage (50%)", 0,1,0, 908,0,50,9,0,-1,"May cause extra damage.","DA");
			UU(35,"Stiff defence", 0,1,0, 910,0,100,9,0,-1,"Holds ground after a lost battle.","SD");
			UU(36,"Breakthrough", 0,1,0, 911,0,100,9,0,-1,"Forces enemy unit to withdraw.","BR");
			UU(37,"Damage resistance", 0,1,0, 912,0,45,9,0,-1,"May not lose HP after a lost battle.","DR");
			
			UU(50,"Local guides", 0,1,0, 916,0,100,9,0,-1,"Extra move point.","LG");
			UU(51,"Misguide Germans", 0,1,0, 917,0,100,9,0,-1,"Locals misguide German unit (-2 MPs).","LM");
			UU(54,"Flamethrowers", 0,1,0, 919,0,100,9,0,-1,"Battle bonus vs forts.","FL");
			
			
			UU(12,"Pontoons", 0,1,0, 731,0,100,9,0,-1,"Halves river crossing MP cost.","PO");
			UU(33,"Call for Support", 0,1,0, 741,0,100,9,0,-1,"Transfer 1 HP to the selected unit from","");


	
	}
	
	/**
	 * This returns a fixed index for unit kinds 16 and 17 and 0 for every other kind. A negative
	 * uType returns 0 without indexing UT.
	 */
	private int getStrike(int uType)
	{
		int idx=0;
		if (uType>-1)
		{
			if (UT[uType]==16) {  idx=6; }
			if (UT[uType]==17) {  idx=13; }
			return idx;
		}
		else return 0;
	}
	
	/**
	 * The HP, team, combat value, icon and move-point values are narrowed to byte, so any value
	 * above 127 would wrap.
	 */
	private void UU(int unitBaseType,String unitName,int unitHpMax,int TeamID,int combatValue,int reactMode,int specTacMode,int specTacOdd,int icon,int movePoints,int bcarried,String feedback,String abbr)
	{
		UT_NAME[unitBaseType] = unitName;
		UT_ABBR[unitBaseType] = abbr; //abbreviation	
		UT_Guide[unitBaseType] = feedback;
		UT_HP[unitBaseType] = (byte) unitHpMax;         
		UT_PID[unitBaseType] =(byte)  TeamID;
		UT_CanBeCarried[unitBaseType] = bcarried;
		UT_STR[unitBaseType] =(byte)  combatValue;
		UT_eReact[unitBaseType] =reactMode;
		UT_VAL1[unitBaseType] = specTacMode;
		UT_VAL2[unitBaseType] = specTacOdd;
		UT_ICON[unitBaseType] = (byte) icon; //give .png resource index to button
		UT_MP[unitBaseType] = (byte) movePoints;
	}
	
	
	private String[] UT_NAME;

	private String[] UT_ABBR;
	private String[] UT_Guide;
	private int[] UT_KilledC, UT_SiegedC, UT_eReact, UT_VAL1,  UT_VAL2, UT_CanBeCarried;
	
	private byte[][] gStats;
	
	private int TurnDD=0, TurnMM=0,TurnYY=0;

	private String[] CityName; 

	private byte CityX[], CityY[], CityPID[], CitySize[], CitySupply[], CityCC[];

	/**
	 * This resets 44 city slots, then fills indices 1 to 40. Slots 0 and 41 to 43 keep -1
	 * coordinates and team 0.
	 */
	private void InitCities() 
	{		
			for (int ix=0;ix<44;ix++)
			{
				CityX[ix] = -1;
				CityY[ix] = -1;
				CityCC[ix] = 0;
				CityPID[ix] = 0;
			}
			//US
			C(1, 8, 4, 1, 2, 1, "Utah");
			C(2, 11, 4, 1, 2, 1, "Omaha");
			C(3, 16, 4, 1, 2, 1, "Gold");
			C(4, 18, 4, 1, 2, 1, "Juno");
			C(5, 20, 4, 1, 2, 1, "Sword");
			
			//G
			C(6, 1, 5, 2, 1, 0, "Barneville");
			C(7, 1, 17, 2, 7, 0, "Granville");
			C(8, 2, 1, 2, 10, 0, "Cherbourg");
			C(9, 1, 21, 2, 10, 2, "Avranches");
			C(10, 3, 12, 2, 4, 0, "Coutances");
			C(11, 4, 3, 2, 3, 0, "Valognes");
			C(12, 7, 7, 2, 6, 0, "Carentan");
			C(13, 10, 7, 2, 3, 0, "Isigny");
			C(14, 9, 20, 2, 2, 0, "Mortain");
			C(15, 11, 16, 2, 6, 0, "Vire");
			C(16, 9, 11, 2, 6, 0, "Saint-Lo");
			C(17, 16, 15, 2, 3, 0, "Conde");
			C(18, 15, 18, 2, 5, 0, "Flers");
			C(19, 15, 7, 2, 3, 0, "Bayeux");
			C(20, 14, 21, 2, 8, 2, "Domfront");
			C(21, 13, 12, 2, 2, 0, "Caumont");
			C(22, 16, 11, 2, 1, 0, "Villers B.");
			C(23, 19, 8, 2, 10, 2, "Caen");
			C(24, 21, 15, 2, 6, 0, "Falaise");
			C(25, 23, 20, 2, 10, 2, "Argentan");
			C(26, 23, 11, 2, 1, 0, "St. Pierre");
			C(27, 26, 9, 2, 2, 0, "Lisieux");
			C(28, 26, 3, 2, 8, 2, "Deauville");
			C(29, 26, 19, 2, 1, 0, "Goce");
			C(30, 5, 16, 2, 2, 0, "Villedieu");
			C(31, 4, 9, 2, 1, 0, "Periers");
			C(32, 20, 12, 2, 1, 0, "Potigny");
			C(33, 23, 17, 2, 1, 0, "Chambois");
			C(34, 19, 20, 2, 1, 0, "Ferte Mace");
			C(35, 8, 14, 2, 1, 0, "Tessy Sur");
			C(36, 24, 4, 2, 1, 0, "Cabourg");
			C(37, 1, 9, 2, 1, 0, "Lessay");
			C(38, 6, 11, 2, 1, 0, "Marigny");
			C(39, 4, 6, 2, 1, 0, "Sauveur");
			C(40, 13, 5, 2, 1, 0, "St Laurent");
	}
	
	
	private byte fromMap[][];
	private int lMap[][];
	private byte stormMap[][];

	private byte[] uTuBC;
	private String[] uName;
	private String[] uNote;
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
	
	
	/**
	 * The gameOverInProcess flag makes this run only once. The method deletes both the current and
	 * the backup save before showing the message and closing the activity, so the finished game
	 * cannot be reloaded.
	 */
	private void ShowGameOverDialogVictory(final int winnerId, final int vicSelect)
	{
		if (gameOverInProcess) return;
		
		gameOverInProcess = true;

		String overText = "You have reached the end of this free 15-turn version of D-Day 1944 (Conflict-Series)!\n\nThe full game, and dozens of other classic campaigns, are available on the app store!\n\nPlease consider supporting an underdog indie developer: Your encouragement and feedback is what makes these games possible, and guarantees future campaigns and the continued improving of the existing releases.\n\nThank You!\n";
		
		overText = overText + GetUnitTally();
		
		FIL.removeFileMy(this, "savegame.txt"); //current save
		FIL.removeFileMy(this, "savegame01_02.txt"); //backup save

		POP("VICTORY\n\n" +
				"Congratulations, you have successfully gained control of the Normandy area after D-Day landings, paving the way for the Allied Victory in Europe.\n\n" +
				overText);
		
		finish();
	}
	
	/**
	 * This stores one city's data and always resets its CityCC value to 0. The coordinates and
	 * team are narrowed to byte.
	 */
	private void C(int ix1, int xC, int yC, int pFIX, int tCitySize, int supply,String cityName)
	{
		
		CityName[ix1] = cityName;
		CityX[ix1] = (byte) xC;
		CityY[ix1] = (byte) yC;
		CityPID[ix1] = (byte) pFIX;
		CitySize[ix1] = (byte) tCitySize;
		CitySupply[ix1] = (byte) supply;
		CityCC[ix1] = 0;
		
	
	}


	private void saveGame(boolean manSave) {
		
		if (UN.contains("disablesaving")) return;
		
		// This re-entry guard stops a second save from starting while one is running. The flag is
		// reset at the end of the method on every path that gets past this line.
		if (SAVE_IN_PR) return;
		
		SAVE_IN_PR=true;
		
		OutputStreamWriter OUT = null;
		
		menuRes=0; RESID=-1; menuMain=0; loopRes7=0; butRole3=0;
		
		// In full-screen map mode the saved view is the one from before entering that mode. The
		// current viewport values are overwritten with the stored previous values.
		if (isFullScreenMap)
		{
			Core.HEXX=prevHEXX;
			
			fMapX=prevMapX;
			fMapY=prevMapY;
		}

		// Autosaves run only when something changed and no pre-turn step or load is in progress. A
		// manual save always writes. needSaving is cleared only inside this branch, so a skipped
		// autosave leaves it set.
		if (((needSaving==true) && (PRETURN_IN_PR==false) &&(LOAD_IN_PR==false)) || (manSave==true))
		{
		try {
				
			String tempOut="";
							
			// The record begins with "1033", followed by 18 scalar fields, each ended by "|". The
			// field order here is the file format, so a reader depends on it exactly.
			tempOut = tempOut + "1033|" +TurnYY+"|"+TurnMM+"|"+TurnDD+"|"+TUC+"|"+fMapX+"|" + fMapY + "|"+ aiBalUnitCC + "|" 
						+ gAchArea + "|" + gAchVP + "|" + iDiffLevel + "|" + gR1 + "|" + gR2 + "|" 
						+ gR3 + "|" + gR4 + "|" + tHumanVP + "|" + tAiVP + "|" + wasAREA + "|" 
						+ wasVP + "|";
		
			// The map grid is 27 by 22, written column by column with six values per cell. That
			// makes 27*22*6 = 3564 fields.
			for (int loopX=0;loopX<27;loopX++)
			{ 
				for (int loopY=0;loopY<22;loopY++)
				{
					
					tempOut= tempOut + (lMap[loopX][loopY]) + "|" + (eMap[loopX][loopY]) + "|" + (sMap[loopX][loopY]) + "|" + (kMap[loopX][loopY]) + "|" + (fromMap[loopX][loopY])+
							  "|" + (stormMap[loopX][loopY]) +"|";
				}
			}
			
			// City index 0 is never saved, so only cities 1 to 43 are written, as two fields each.
			for (int ix=1;ix<44;ix++)
			{			
				tempOut = tempOut + CityCC[ix] + "|" + CityPID[ix] + "|";
			}
			 
			 for (int ix=0;ix<60;ix++)
			 {			
				tempOut = tempOut + (UT_KilledC[ix]) + "|" + (UT_SiegedC[ix]) + "|";
			 }
			 
				// All 250 unit slots are written with 11 fields each, whether or not a slot is in
				// use.
				for (int ix=0;ix<250;ix++)
				{
					tempOut = tempOut + uX[ix] + "|" + uY[ix] + "|" +  uMP[ix] + "|" + uRestEnc[ix] + "|" + uHP[ix] + "|" + 
								UT[ix] + "|" +uBat[ix] + "|" + uFat[ix] + "|" + uWithUnit[ix] + "|" + uKnown[ix] + "|" +  uTuBC[ix] + "|";
					
				}
				
				// Names and notes go in a separate block after all the numeric unit data, with two
				// fields per unit.
				for (int ix=0;ix<250;ix++)
				{
					tempOut = tempOut + uName[ix] + "|" + (uNote[ix]) + "|";
				}
				
				// Newlines in these texts become "{}" so the saved record stays on a single line.
				// A text that already contains "{}" or "|" would still shift every field after it.
				tempOut = tempOut + (hlCID.replace("\n", "{}")) + "|";	
				tempOut = tempOut + (hlREI.replace("\n", "{}")) + "|";	
				tempOut = tempOut + (hlSCA.replace("\n", "{}")) + "|";
				tempOut = tempOut + (hlBAD.replace("\n", "{}")) + "|";
				tempOut = tempOut + (hlREST.replace("\n", "{}")) + "|";	
				tempOut = tempOut + (hlPREVIOUS.replace("\n", "{}")) + "|";	
				tempOut = tempOut + (hlRES.replace("\n", "{}")) + "|";	
				tempOut = tempOut + (hlSKILLS.replace("\n", "{}")) + "|";
				
				// This writes five rows of stats, skipping column 0, which gives 5*99 = 495
				// fields.
				for (int ix=0;ix<5;ix++)
				{
					for (int shipIc=1;shipIc<100;shipIc++)
					{
						tempOut = tempOut + gStats[ix][shipIc] + "|";
					}			
				}
		
					 tempOut = tempOut + (hlMP.replace("\n", "{}")) + "|";
					 tempOut = tempOut + (hlWEA.replace("\n", "{}")) + "|";
					 tempOut = tempOut + (hlSUP.replace("\n", "{}")) + "|";
					 tempOut = tempOut + (hlEVENT.replace("\n", "{}")) + "|";
					 tempOut = tempOut + (hlESC.replace("\n", "{}")) + "|";
					 tempOut = tempOut + (hlENC.replace("\n", "{}")) + "|";
					 tempOut = tempOut + (hlINT.replace("\n", "{}")) + "|";
					 tempOut = tempOut + InitGameTime + "|";
				 
				 // This is a fixed tail of 34 repeated "87" fields appended after all game data.
				 tempOut = tempOut +"87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|87|";
			 
			// keep the previous save as backup
			FIL.renameFile(this,"savegame.txt","savegame01_02.txt");
							
			// Mode 0 is Context.MODE_PRIVATE, which replaces any existing file rather than
			// appending to it.
			OUT = new OutputStreamWriter(openFileOutput("savegame.txt", 0));
			// shorten the most frequent tokens
			tempOut = tempOut.replace("|1|", "§").replace("|0|", "_").replace("|-1|", "~");
			OUT.write(tempOut);
			OUT.flush();
		}
		catch (IOException e)
		{
			if (OUT != null) { 
				try {
					OUT.flush();
					OUT.close();
				} catch (IOException e2)
				{
					
				}
			}
		} finally {
			if (OUT != null) {
				try {
					OUT.flush();
					OUT.close();
				} catch (IOException e2) {}
			}
		}
	
		needSaving=false;
		}
		SAVE_IN_PR=false;
	}
	
	

}
