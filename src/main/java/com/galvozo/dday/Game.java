package com.galvozo.dday;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Random;

/**
 * Main game activity. Map arrays are indexed [x][y]; every map coordinate the touch handler
 * derives is clamped to x 0..26 and y 0..21, so a 27 by 22 hex grid is assumed.
 */
public class Game extends Activity {

	private boolean SAVE_IN_PR=false;
	
	private boolean LOAD_IN_PR=false;
	private boolean PRETURN_IN_PR=false;
	private boolean needSaving = false;
	private int TUC=0;
	private short[][] kMap = new short[XSIZE][YSIZE];
	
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
	private int RESID=-1;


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

	private byte[] UT_PID = new byte[60], UT_STR = new byte[60], UT_ICON = new byte[60];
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
	 * uid returns 0 without indexing UT.
	 */
	private int getStrike(int uid)
	{
		int idx=0;
		if (uid>-1)
		{
			if (UT[uid]==16) {  idx=6; }
			if (UT[uid]==17) {  idx=13; }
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
	
	
	private String[] UT_NAME = new String[60];
	private String[] UT_Guide = new String[60];
	private int[] UT_KilledC = new int[60], UT_SiegedC = new int[60], UT_eReact = new int[60], UT_VAL1 = new int[60],  UT_VAL2 = new int[60], UT_CanBeCarried = new int[60];
	
	private int TurnDD=6, TurnMM=6,TurnYY=1944;

	private String[] CityName = new String[MAXC]; 

	private byte CityX[] = new byte[MAXC], CityY[] = new byte[MAXC], CityPID[] = new byte[MAXC];

	/**
	 * This resets 44 city slots, then fills indices 1 to 40. Slots 0 and 41 to 43 keep -1
	 * coordinates and team 0.
	 */
	private void InitCities() 
	{		
			for (int ix=0;ix<MAXC;ix++)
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
	
	
	private byte fromMap[][] = new byte[XSIZE][YSIZE];
	private int[] uBat = new int[MAXU];
	private byte[] uY = new byte[MAXU];
	private byte[] uHP = new byte[MAXU];
	private byte[] uFat = new byte[MAXU];
	
	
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
	private void C(int ix, int xC, int yC, int pFIX, int tCitySize, int supply,String cityName)
	{
		
		CityName[ix] = cityName;
		CityX[ix] = (byte) xC;
		CityY[ix] = (byte) yC;
		CityPID[ix] = (byte) pFIX;
		CitySize[ix] = (byte) tCitySize;
		CitySupply[ix] = (byte) supply;
		CityCC[ix] = 0;
		
	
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
		// manual save always writes. needSaving is cleared only once the save is written, so a
		// skipped autosave or a failed write leaves it set and the next save tries again.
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
			for (int loopX=0;loopX<XSIZE;loopX++)
			{ 
				for (int loopY=0;loopY<YSIZE;loopY++)
				{
					
					tempOut= tempOut + (lMap[loopX][loopY]) + "|" + (eMap[loopX][loopY]) + "|" + (sMap[loopX][loopY]) + "|" + (kMap[loopX][loopY]) + "|" + (fromMap[loopX][loopY])+
							  "|" + (stormMap[loopX][loopY]) +"|";
				}
			}
			
			// City index 0 is never saved, so only cities 1 to 43 are written, as two fields each.
			for (int ix=1;ix<MAXC;ix++)
			{			
				tempOut = tempOut + CityCC[ix] + "|" + CityPID[ix] + "|";
			}
			 
			 for (int ix=0;ix<60;ix++)
			 {			
				tempOut = tempOut + (UT_KilledC[ix]) + "|" + (UT_SiegedC[ix]) + "|";
			 }
			 
				// All 250 unit slots are written with 11 fields each, whether or not a slot is in
				// use.
				for (int ix=0;ix<MAXU;ix++)
				{
					tempOut = tempOut + uX[ix] + "|" + uY[ix] + "|" +  uMP[ix] + "|" + uRestEnc[ix] + "|" + uHP[ix] + "|" + 
								UT[ix] + "|" +uBat[ix] + "|" + uFat[ix] + "|" + uWithUnit[ix] + "|" + uKnown[ix] + "|" +  uTuBC[ix] + "|";
					
				}
				
				// Names and notes go in a separate block after all the numeric unit data, with two
				// fields per unit.
				for (int ix=0;ix<MAXU;ix++)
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
							
			// MODE_PRIVATE replaces any existing file rather than appending to it.
			OUT = new OutputStreamWriter(openFileOutput("savegame.txt", Context.MODE_PRIVATE));
			// shorten the most frequent tokens
			tempOut = tempOut.replace("|1|", "§").replace("|0|", "_").replace("|-1|", "~");
			OUT.write(tempOut);
			OUT.flush();
			needSaving=false;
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
					try { OUT.flush(); }
					finally { OUT.close(); }
				} catch (IOException e2) {}
			}
		}
		}
		SAVE_IN_PR=false;
	}

	private int loadGameSizePER;

	private void loadGame() {
		int i = 0, z = 0, z2 = 0;
		String loadText = "";
		FileInputStream fis = null;
		try {
			fis = openFileInput("savegame.txt");
			if (fis != null)
			{
				InputStreamReader isr = new InputStreamReader(fis);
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
							for (int j = 0; j < MAXU; j++) {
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
		} catch (IOException | NumberFormatException | StringIndexOutOfBoundsException e) {
			// also a damaged save: a version that is not a number, or a missing separator
			i = 1;
		} finally {
			if (fis != null) {
				try {
					fis.close();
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
				// and the recursion stops. That load shows the campaign status itself.
				loadGame();
				return;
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
	/** unit x, y coords */
	private byte[] uX = new byte[MAXU];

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
					// An entry that is present but not a number (or out of its type's range) counts
					// as a read error.
					String value = fetched.substring(gPoint + 1, endPoint);
					try {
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
						int r = cell / YSIZE;
						int c = cell % YSIZE;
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
					} catch (NumberFormatException e) {
						readerror++;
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
			// The percentage compares the error count with the number of entries.
			POP("LOAD ERROR\n\nThere was a serious error loading the saved game data!\n\nError Count:" + readerror + " (" + ((100 * readerror) / timeIndex) + "% data loss)" +
					"\n\nMost likely explanation for this is either lack of storage space on your device or the operating system " +
					"being too busy and force closing game while it ws still in the process of saving data. " +
					"If the Error Count number is small (below 10) it might be possible to fix this issue with an update, " +
					"if the number is more than a dozen, the ongoing game is lost for good. Please start a new game.\n\n" +
					"If you are unable to start a new game from the 'new game' option of the 'main menu', then change your username " +
					"to 'forcenewgame' to force a new game (you can change your username back to normal after the first turn).\n");
		}
	}

	  /**
	   * Reads one save string in the 1032 layout, starting one character after curPos. Every field
	   * ends with '|', and fields must come in exactly this order, because each one is located
	   * only by the delimiter after the previous one. Fields are: turn and scenario values, map
	   * grids, cities, unit-type counters, units, unit names and notes, headline texts, and stats.
	   */
	  private void loadGame1032(String loadData, int curPos) {
			//1032
	int copyIndex = 0;
	int findIndex = 0;
	// Counts every field that was not stored. After the first error, every later field is skipped
	// but still counted, so this ends up as the number of fields lost from the first failure
	// onward.
	int errors=0;//error checking for loading
	int curCounter=0;//ditto
	//grows by one for every field whose preceding delimiter lies past it; used as the position threshold
	int checkedFields=0;
	
	//TURN, SCENARIO
		copyIndex = curPos+1;
		findIndex = loadData.indexOf("|",copyIndex);
		TurnYY = Integer.parseInt(loadData.substring(copyIndex,findIndex));
		copyIndex=findIndex+1;
		curPos = findIndex;								
	
		findIndex = loadData.indexOf("|",copyIndex);
		// Both positions must lie beyond checkedFields. Since checkedFields rises by one per
		// accepted field, this is a cheap sanity check that the cursor keeps moving forward. A
		// findIndex of -1 from indexOf, when no '|' is left, always fails it.
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				// Once any field has failed, assignments stop, so values from a shifted or broken
				// position are never written over the current state.
				if(errors<1){
				TurnMM = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			// Advances only when curPos passed the check, even if the value itself was skipped.
			checkedFields++;
		}else{errors++;}
		// The next field starts just past this delimiter. curPos keeps the delimiter position for
		// the next check.
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				TurnDD = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
	
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				TUC = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				fMapX = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				fMapY = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				aiBalUnitCC = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gAchArea = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gAchVP = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}

		//iDiffLevel
		copyIndex=findIndex+1;
		curPos = findIndex;
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				iDiffLevel = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
	
		//gR1
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR1 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		//gR2
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR2 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		//gR3
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR3 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		//gR4
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR4 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		// Map block: 27 x 22 cells, with six values per cell in a fixed order (lMap, eMap, sMap,
		// kMap, fromMap, stormMap). That gives 27 * 22 * 6 = 3564 fields.
		for(curCounter=0;curCounter<XSIZE;curCounter++){
			for(int zz=0;zz<YSIZE;zz++){ // map loading
				//MAP chunk
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				lMap[curCounter][zz] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				eMap[curCounter][zz] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				// Byte.parseByte and Short.parseShort throw on text outside their ranges
				// (-128..127 and -32768..32767). The guards do not catch this.
				sMap[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				kMap[curCounter][zz] = Short.parseShort(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				fromMap[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				stormMap[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
			}
		}
				//MAP chunk done
			for(curCounter=1;curCounter<MAXC;curCounter++){
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				CityCC[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}

				copyIndex=findIndex+1;
				curPos = findIndex;
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				CityPID[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
							
				copyIndex=findIndex+1;
				curPos = findIndex;
							
			}	
		// 60 unit types, each stored as a killed counter followed by a sieged counter, giving 120
		// fields.
		for(curCounter=0;curCounter<60;curCounter++){
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
					UT_KilledC[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

			copyIndex=findIndex+1;
			curPos = findIndex;
		findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				UT_SiegedC[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	   

				copyIndex=findIndex+1;
				curPos = findIndex;
			}	
			
				//UNIT CHUNK
	for(curCounter=0;curCounter<MAXU;curCounter++){//actual unit info
		
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
				if(errors<1){
				uX[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

		   copyIndex=findIndex+1;
		  	curPos = findIndex;
		   //unit Y loading
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				   	uY[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}
		   	
		   copyIndex=findIndex+1;
		  	curPos = findIndex;

				findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				   uMP[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	  
		   					   
		   	copyIndex=findIndex+1;
		  	curPos = findIndex;

				findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				 uRestEnc[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

			copyIndex=findIndex+1;
		  	curPos = findIndex;	
				findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
						if(errors<1){  
		  uHP[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	   

			copyIndex=findIndex+1;
		  curPos = findIndex;	
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				UT[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

			copyIndex=findIndex+1;
		  	curPos = findIndex;	
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
				if(errors<1){
				uBat[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

				copyIndex=findIndex+1;
		  	curPos = findIndex;		
			
				   findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				  uFat[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

		   				copyIndex=findIndex+1;
		  	curPos = findIndex;	
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				uWithUnit[curCounter] = Short.parseShort(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}
					   copyIndex=findIndex+1;
		   curPos = findIndex;

			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
				if(errors<1){
				uKnown[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex)); 
				}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	   
		   copyIndex=findIndex+1;
		  	curPos = findIndex;												  			  	
	}
	
	// Runs after every unit position and type has been read, but before names and notes. Whatever
	// it builds therefore sees the freshly loaded units.
	RegenerateUnitMap();
		
	// Names and notes are kept as raw text. A name or note that itself contains '|' would split
	// into two fields and shift everything after it.
	for(curCounter=0;curCounter<MAXU;curCounter++){
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			uName[curCounter] = loadData.substring(copyIndex,findIndex);
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}

		copyIndex=findIndex+1;
		curPos = findIndex;
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			uNote[curCounter] = loadData.substring(copyIndex,findIndex);
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		
		copyIndex=findIndex+1;
		curPos = findIndex;
	}
	
				// The headline texts store line breaks as "{}", and these are turned back into
				// newlines here. A literal "{}" in the text also becomes a newline.
				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlCID = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	   	copyIndex=findIndex+1;
		  curPos = findIndex;
		  
				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlREI = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	   	copyIndex=findIndex+1;
		  curPos = findIndex;


		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlSCA = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;

		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlBAD = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		   copyIndex=findIndex+1;
		  curPos = findIndex;

		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlREST = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		   copyIndex=findIndex+1;
		  curPos = findIndex;

		// wasAREA sits between the text fields. Moving it would misalign hlPREVIOUS and every
		// field after it.
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			wasAREA = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;
																				
													
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlPREVIOUS = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;

			findIndex = loadData.indexOf("|",copyIndex);
	if(curPos>checkedFields){
		if(findIndex>checkedFields){
				if(errors<1){
	wasVP = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
		checkedFields++;
	}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;

				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlRES = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;

					findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlSKILLS = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					copyIndex=findIndex+1;
		  	curPos = findIndex;

		// Stats: 5 rows with indices 1..99 each, giving 495 fields. Column 0 of every gStats row
		// is left untouched.
		for(curCounter=0;curCounter<5;curCounter++){
			
		for(int zz=1;zz<100;zz++){
			findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			gStats[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					copyIndex=findIndex+1;
		  	curPos = findIndex;
		}}
			findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlMP = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					
				copyIndex=findIndex+1;
		  	curPos = findIndex;
		  	
		  	findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlENC = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					
				copyIndex=findIndex+1;
		  	curPos = findIndex;
		  						
				// This is the last field read. Anything in loadData after this delimiter is
				// ignored.
				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlINT = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		// The percentage compares the errors with the 7291 fields after the year: 13 + 27*22*6 +
		// 43*2 + 60*2 + 250*10 + 250*2 + 10 + 5*99 + 3. Since every later field counts once the
		// first one fails, a break early in the string produces thousands of errors.
		if(errors>0&&(checkedFields>-99999)){
			POP("LOAD ERROR\n\nThere was a serious error loading the saved game data!\n\nError Count:"+errors+" ("+((100*errors)/7291)+"% data loss)\n\nMost likely explanation for this is either lack of storage space on your device or the operating system being too busy and force closing game while it ws still in the process of saving data. If the Error Count number is small (below 10) it might be possible to fix this issue with an update, if the number is more than a dozen, the ongoing game is lost for good. Please start a new game.\n\nIf you are unable to start a new game from the 'new game' option of the 'main menu', then change your username to 'forcenewgame' to force a new game (you can change your username back to normal after the first turn).\n");
		}	  
	  }
	private UpdateSYS uSYS;
	private boolean forceInv;
	private boolean CLICK_IN_PR;
	private String aNote = "";
	private int GameOver;
	private String[] UT_ABBR = new String[60]; //UT UNIT TYPE ABBREVIATION
	private byte[] uTuBC = new byte[MAXU]; // combats per unit during the turn
	private String[] uName = new String[MAXU]; // UNIT NAME
	private byte[][] sMap = new byte[XSIZE][YSIZE]; // Static Map
	private byte[][] stormMap = new byte[XSIZE][YSIZE]; // to record map storms

	private void InitREI() {
		// Clears all 70 slots first, so a re-init never keeps entries from an earlier campaign.
		for (int i = 0; i < 70; i++) {
			KillREI(i);
		}
		
		// German reinforcements
		cREI(10, 6, 12, 18 + R(7),16,"101st SS Heavy Pz Battalion"); //101st SS Heavy Pz Battalion
		cREI(10, 6, 16,  2 + R(5),18,"102nd SS Heavy Pz Battalion"); //102nd SS Heavy Pz Battalion
		cREI(10, 6, 20, 18 + R(7),20,"503rd Heavy Tank Battalion"); //503rd Heavy Tank Battalion
			
		cREI(9, 6,  8,14+R(8),12,"Pz Division Lehr"); //Pz Division Lehr
		cREI(6, 6, 10, 9 + R(7),14,"17th SS Division Berlichingen"); //17th SS Division Berlichingen
		cREI(8, 6, 23,                 23 + R(3),14,"2nd Pz Division"); //2nd Pz Division
		cREI(6, 6, 19,                 3 + R(16),13,"2nd SS Division - Das Reich"); //2nd SS Division - Das Reich
		cREI(6, 6, 17, 15+R(9),14,"10th SS Pz Division Frundsberg"); //10th SS Pz Division Frundsberg
		cREI(6, 6, 24, 15+R(9),14,"9th SS Pz Division Hohenstaufen"); //9th SS Pz Division Hohenstaufen
		cREI(6, 6, 26, 11 + R(11),13,"1st SS Division - LSSAH");
		cREI(4, 6,  8, 5 + R(7),16,"77th Division"); //77th Division
		cREI(4, 6, 11, 9+R(3),13,"265th Division"); //265th Division
		cREI(4, 6, 12, 12+R(3),13,"3rd Division"); //3rd Division
		cREI(4, 6, 13,  5 + R(3),16,"275th Division"); //275th Division
		cREI(4, 6, 16,                23 + R(3),16,"276th Division"); //276th Division
		cREI(4, 6, 12,              11 + R(3),20,"277th Division"); //277th Division
		cREI(4, 6, 24, 10+R(4),20,"5th Division"); //5th Division
		cREI(4, 6,  9,    R(7)+17,14,"346th Division"); //346th Division
		cREI(2, 6, 11,                21 +R(3),14,"343rd Division [static]"); //343rd Division [static]
		cREI(4, 6, 16, 1+R(3),18,"353rd Division"); //353rd Division
		cREI(4, 6, 13,                10 +R(3),15,"271st Division"); //271st Division
		cREI(4, 6, 16, 1+R(3),17,"266th Division"); //266th Division
		cREI(4, 6, 14, 14 + R(3),17,"89th Division"); //89th Division
		cREI(8, 6, 20,             3 + R(21),21,"9th Pz Division"); //9th Pz Division
		cREI(4, 6, 22,            15 + R(3),21,"326th Division"); //326th Division
		// A fixed value with no random term, unlike the other German entries.
		cREI(4, 6, 24,                             26,3,"331st Division"); //331st Division
		cREI(4, 6, 16,  5 + R(3),21,"16th Luftwaffe Division"); //16th Luftwaffe Division
		cREI(4, 6, 28,                 5 + R(11),21,"158th Division"); //158th Division
		cREI(4, 7, 2, 2 + R(3),21,"708th Division"); //708th Division
		cREI(4, 7, 4,                10+R(9),21,"272nd Division"); //272nd Division
		cREI(4, 7, 6,                16 +R(3),21,"84th Division"); //84th Division
		cREI(4, 7, 8,                18 +R(3),21,"85th Division"); //85th Division
		cREI(4, 7, 10,               R(3)+13,21,"71th Division"); //71th Division
		cREI(4, 7, 12,               12 +R(3),21,"736th Division"); //736th Division
		cREI(4, 7, 14,            5 + R(20),21,"719th Division"); //719th Division
		// US divisions
		cREI(3, 6, 7, 8,4,"29th US Division"); //29th US Division
		cREI(7, 6, 9, 8,4,"2nd Armored US Division"); //2nd Armored US Division
		cREI(3, 6, 10, 8,4,"9th US Division"); //9th US Division
		cREI(3, 6, 12, 8,4,"79th US Division"); //79th US Division
		cREI(3, 6, 22, 8,4,"28th US Division"); //28th US Division
		cREI(7, 7, 1, 8,4,"3rd Armored US Division"); //3rd Armored US Division
		cREI(7, 7, 19, 8,4,"6th Armored US Division"); //6th Armored US Division
		cREI(26, 7, 26, 8,4,"2nd French Armored Division"); //2nd French Armored Division
		cREI(7, 7, 29, 8,4,"5th Armored US Division"); //5th Armored US Division
		cREI(3, 6, 8, 11,4,"2nd US Division");
		cREI(3, 6, 11, 11,4,"30th US Division");
		cREI(3, 6, 18, 11,4,"83rd US Division");
		cREI(3, 7, 3, 11,4,"8th US Division");
		cREI(7, 7, 6, 11,4,"4th Armored US Division");
		cREI(3, 7, 9, 11,4,"5th US Division");
		cREI(3, 7, 12, 11,4,"35th US Division");
		cREI(3, 8,8, 11,4,"80th US Division");
		cREI(7, 8,14, 11,4,"7th Armored US Division");
		
		// UK and other Allied divisions
		cREI(5, 6, 7, 16,4,"49th UK Division"); //49th UK Division
		cREI(5, 6, 14, 16,4,"15th UK Division"); //15th UK Division
		cREI(5, 6, 25, 16,4,"53rd UK Division"); //53rd UK Division
		cREI(26, 6, 28, 16,4,"Guards Armoured UK Division"); //Guards Armoured UK Division
		cREI(5, 8, 20, 16,4,"5th UK Division"); //5th UK Division
		cREI(26, 6, 8, 18,4,"7th Armored UK Division"); //7th Armored UK Division
		cREI(5, 6, 26, 18,4,"59th UK Division"); //59th UK Division
		cREI(11, 7, 8, 18,4,"2nd Canadian Division"); //2nd Canadian Division
		cREI(26, 7, 26, 18,4,"4th Canadian Armored Division"); //4th Canadian Armored Division
		cREI(26, 8, 5, 18,4,"1st CZE Armored Brigade"); //1st CZE Armored Brigade
		cREI(5, 6, 7, 20,4,"51st UK Division");
		cREI(26, 6, 13, 20,4,"11th Armored UK Division"); //11th Armored UK Division
		cREI(5, 6, 23, 20,4,"43rd UK Division"); //43rd UK Division
		cREI(5, 7, 10, 16,4,"52nd UK Division"); //52nd UK Division
		cREI(26, 7, 22, 20,4,"1st Armored Division (POL");
	}

	private void PreturnNewItems(int forTurn) {
		
		// Turn 1 gets no scheduled items. Each block adds at most one unit per turn and only while
		// fewer than 6 of that type exist.
		if (forTurn > 1) {
			if (forTurn % 3 == 0 && CountUnUT(19) < 6) {
				int flusha = U(-1, -1, 19, "");
				// Messages are prepended, so the newest item appears first in hlRES.
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn % 3 == 1 && CountUnUT(12) < 6) {
				int flusha = U(-1, -1, 12, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			// Types 33, 51, 22, 53 and others are reported without the abbreviation part.
			if (forTurn > 7 && forTurn % 4 == 3
					&& CountUnUT(33) < 6 ) {
				int flusha = U(-1, -1, 33, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 2 && forTurn % 5 == 0 && CountUnUT(34) < 6) {
				int flusha = U(-1, -1, 34, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 3 && forTurn % 6 == 0 && CountUnUT(54) < 6) {
				int flusha = U(-1, -1, 54, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 5 == 1
					&& CountUnUT(50) < 6) {
				int flusha = U(-1, -1, 50, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " ["
							+ UT_ABBR[UT[flusha]] + "] - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 6 && forTurn % 5 == 2 && CountUnUT(51) < 6) {
				int flusha = U(-1, -1, 51, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 11 == 0 && CountUnUT(22) < 6) {
				int flusha = U(-1, -1, 22, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 11 == 2 && CountUnUT(53) < 6) {
				int flusha = U(-1, -1, 53, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 5 == 3 && CountUnUT(20) < 6) {
				int flusha = U(-1, -1, 20, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 4 && forTurn % 7 == 0 && CountUnUT(21) < 6) {
				int flusha = U(-1, -1, 21, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}

			// Later item types unlock by turn threshold: 10, 12, 14, 16 and 18.
			if (forTurn > 10 && forTurn % 3 == 2 && CountUnUT(15) < 6) {
				int flusha = U(-1, -1, 15, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 12 && forTurn % 5 == 4 && CountUnUT(14) < 6) {
				int flusha = U(-1, -1, 14, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
			if (forTurn > 14 && forTurn % 9 == 0 && CountUnUT(40) < 6) {
				int flusha = U(-1, -1, 40, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}

			if (forTurn > 16 && forTurn % 9 == 1 && CountUnUT(23) < 6) {
				int flusha = U(-1, -1, 23, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}

			if (forTurn > 18 && forTurn % 9 == 2 && CountUnUT(39) < 6) {
				int flusha = U(-1, -1, 39, "");
				if (flusha > -1) {
					hlRES = "# " + getUTName(UT[flusha]) + " - "
							+ UT_Guide[UT[flusha]] + "\n" + hlRES;
				}
			}
		
		}
		// Runs on every turn, including turn 1, outside the turn schedule. The result of U is not
		// used here.
		if (CountHighFatigueUnits() > 5 && CountUnUT(14) < 6) {
			U(-1, -1, 14, "");
		}
		
	}	//endof:preturnNEWITEMS()

	private void ProcessPreturn() {
				
		// force save
		Core.SET.saveSettings(this, Core.HEXX);
		
		// repackaged-build check
		if ((TUC % 22 == 0) && !getPackageName().contains("com.galvozo")) {
			POP("|N|O|T|I|C|E|!|\n\nT|h|i|s| |s|e|e|m|s| |t|o| |b|e| |a| |h|a|c|k|e|d| |v|e|r|s|i|o|n| |o|f| |a| |C|o|n|f|l|i|c|t|-|S|e|r|i|e|s| |g|a|m|e|!| |Y|o|u|r| |s|y|s|t|e|m| |d|a|t|a| |w|i|l|l| |b|e| |s|e|n|t| |t|o| |t|h|e| |d|e|v|e|l|o|p|e|r| |a|n|d| |G|o|o|g|l|e| |f|o|r| |f|u|r|t|h|e|r| |a|c|t|i|o|n|.\n\n|I|f| |y|o|u| |a|r|e| |s|e|e|i|n|g| |t|h|i|s| |m|e|s|s|a|g|e| |b|y| |a|c|c|i|d|e|n|t|,| |p|l|e|a|s|e| |c|o|n|t|a|c|t| |t|h|e| |d|e|v|e|l|o|p|e|||r|!\n\n".replace("|", ""));
			return;
		}

		// Runs on turns 10, 20, 30 and so on.
		if (TUC % 10 == 0)
			ReportImbalance();

		// Starts the background task on odd turns only, so it runs every second turn.
		if (TUC % 2 == 1) {
			uSYS = new UpdateSYS();
			uSYS.execute(new Context[]{this});
		}

		// Raised before the first save, so that save records that the preturn is still in
		// progress.
		PRETURN_IN_PR = true;
		saveGame(true);
		// Victory/Defeat
		int playerUSP;
		int nAI;
		playerUSP = CountVP(1);
		nAI = CountVP(-1);

		// Both checks can pass in one turn; defeat is tested last, so it overrides victory.
		if (GameOver < 1) {
			if (TUC > 14 && nAI > -999)
				GameOver = 1; // Victory
			if (playerUSP < 1)
				GameOver = 2; // defeat
		}


		// If no victory/defeat, proceed with turn!
		if (GameOver == 0) {
			PreturnEMAP();
			PreturnSMAP();
			PreTurnUnits(1);
			PreTurnUnits(2);
			PreturnAIReplacements();
			preturnMergeUnits();
			PreturnNegativeMPs();
			preturnStorms(false);
			preturnAIDugouts();
			// Resets type 19 units that are attached to another unit, before the minefield and
			// stats passes read them.
			for (int flusha = 0; flusha < MAXU; flusha++) {
				if (UT[flusha] == 19 && uWithUnit[flusha] > -1) 
					ResetData(flusha);
			}
			preturnMinefields(); 
			PreturnStats();
			UpdateDateTimeTurns(); // adjust time & date
			ProcessREI();
			PreturnCities();
			preturnFakeUnits();
			preturnArrows();
			PreturnAIStrafing(R(6));
			PreturnAIStrafing(11 + R22());
			PreturnNewItems(TUC);
			preturnMap9(0, XSIZE, 0, YSIZE);
			aNote = "PRETURN DONE!    Turn " + TUC + " begins";
			CalculateMostBatLimit();
			// Cleared here, before the map and sight passes, and cleared again after the status
			// popup.
			PRETURN_IN_PR = false;
			PreturnkMap();
			preturnKnown();
			// activate AI Intel
			IntelSpotEnemyUnit(); //always
			if (R(3) == 0)
				getIntelWeakestArea();
			else if (R(4) == 0)
					getIntelStrongestArea();
			
			// Runs after the new items are added, so newly created units of these types also start
			// with no fatigue.
			for (int flusha = 0; flusha < MAXU; flusha++) { // clear fatigue of unit types 15, 16 and 17
				if (UT[flusha] > -1 && uX[flusha] > -1 && uFat[flusha] > 0
						&& (UT[flusha] == 16
							|| UT[flusha] == 17
							|| UT[flusha] == 15)) {
					uFat[flusha] = 0;
				}
			}
			// Value 96 is the rest mark set by the autorest loop below. This reset runs first, so
			// last turn's marks are cleared, and then only units that still qualify are marked
			// again.
			for (int flusha = 0; flusha < MAXU; flusha++) { // reset sight of player units
				if (UT[flusha] > -1 && uX[flusha] > -1 && uKnown[flusha] <= 96) {
					if (UT_PID[UT[flusha]] == 1) {
						uKnown[flusha]=0;
					}
				} // endof:fusha
			}
			
			// Loop bounds 27 by 22 match the 0..26 and 0..21 ranges passed to preturnMap9. Only
			// cells equal to 1 are copied; sMap is never cleared here.
			for (int ttY = 0; ttY < YSIZE; ttY++) { 	// copy enemy-held squares into sMap
				for (int ttX = 0; ttX < XSIZE; ttX++) {
					if (eMap[ttX][ttY] == 1) {
						sMap[ttX][ttY] = 1;
					}//endif = 1
				}//endof:ttX
			}//endof:ttY
			
			// Types 45, 46, 48 and 49 are fake units. They are removed whenever the setting is
			// off, and the save flag is raised.
			if (Settings.fakeUnits < 1) {
				for (int flusha = 0; flusha < MAXU; flusha++) { // RESET FAKE UNITS
					if (UT[flusha] == 45 || UT[flusha] == 46 ) {
						KillUnit(flusha, 0);
						needSaving = true;
					} else if (UT[flusha] == 48 || UT[flusha] == 49) {
						KillUnit(flusha, 0);
						needSaving = true;
					}
				}// end for
			} //end if
	
			if (Settings.autoRestDone > 0) {
				for (int flusha = 0; flusha < MAXU; flusha++) { // mark for REST with autorest
					if (UT[flusha] > -1 && uX[flusha] > -1
							&& uRestEnc[flusha] > 0 && UT_PID[UT[flusha]] == 1) {
						// Marks only damaged player units whose type has positive max HP and MP.
						// Marked units fall in the <=96 range that the sight reset clears next
						// turn.
						if (uHP[flusha]<UT_HP[UT[flusha]] // has damage
								&& UT_HP[UT[flusha]] > 0 && UT_MP[UT[flusha]]>0)
							uKnown[flusha] = 96;
					}//endof:flusha
				}// endof ar rest
			}
			
			for (int flusha = 0; flusha < MAXU; flusha++) { // reset combat count
				if (UT[flusha] > -1 && uX[flusha] > -1) {
					uTuBC[flusha] = 0;
				}//endof:flusha < 250
			}//endof:flusha
			generateWarStatus();

			POP("CAMPAIGN STATUS\n# " + GetDate() + ", turn:" + TUC + "\n"
					+ hlPREVIOUS.replace("\n-\n", "\n\n") + "\n" + GetQuote()
					+ "\n\nDifficulty Level of this ongoing game: "
					+ GetDiffLevelSTR(iDiffLevel)
					+ " (changing Difficulty Level from the Settings only affects new games started after making that change)"
					+ "\n\n"
					+ tHumanVP
					+ " new Victory Point"+ GetSS(tHumanVP)+" gained during this turn (Over 13 triggers Big Advance event which reduces enemy MPs).");

			CLICK_IN_PR = false;
			PRETURN_IN_PR = false;
			forceInv = true;
			UsernameTricks();
			SystemAlert();

			// Turn counters are cleared only after the popup has shown them. The final save then
			// records the finished turn.
			tHumanVP = 0;
			tAiVP = 0;
			needSaving = true;
			saveGame(false);
			
		}//endof:gameOver==0
	}

	/**
	 * airSTADE is a row limit; only units with Y above it can be hit. Nothing happens before turn
	 * 6.
	 */
	private void PreturnAIStrafing(int airSTADE) {
		if (TUC < 6)
			return;

		// The bound passed to R grows with the turn count. The early exit applies to the whole
		// strafing pass.
		if (R(TUC + 2) > 50) // FREQUENCY RANDOMIZATION
			return;

		for (int i = 0; i < MAXU; i++) {
			if (UT[i] > -1 && uX[i] > -1 && uY[i] > airSTADE
					&& uRestEnc[i] >= 0 && uHP[i] > R(3)
					&& (TUC + i + gR1) % (TUC / 30 + 2) == 0
					&& UT_eReact[UT[i]] < 3
					&& UT_MP[UT[i]] > 0
					&& UT_PID[UT[i]] == 1 && stormMap[uX[i]][uY[i]] < 1
					&& R(uY[i] + 4) > 7 && IsEMapSetEnemy(uX[i], uY[i], 1, 4)) {
				// skip units that have a type 16 unit nearby
				if ((FindUTNoDistCheck(16, uX[i], uY[i], R(2) + 2 + R(2)) < 0)) {
					// Threshold is 108 - iDiffLevel/4 - 3*HP - Y. For example, iDiffLevel 20, HP
					// 5, Y 10 gives 108-5-15-10 = 78. Units with more HP, or further down the map,
					// lower the threshold.
					if (R(100) > 108-(iDiffLevel/4) - (uHP[i] * 3) - uY[i]) {
						uHP[i]--;
						uNote[i] = "Bombarded -1 HP";
						hlBAD = "# " + uName[i]
								+ " bombarded by Luftwaffe "
								+ ION(uX[i], uY[i])
								+ " (-1 HP).\n" + hlBAD;
					} else {// strafing //
						uMP[i]--;
						uNote[i] = "Strafed -1 MP";
						// A second MP is taken only if MPs remain after the first loss. The
						// threshold here is 18 lower than the HP check above.
						if (uMP[i] > 0
								&& R(100) > 90-(iDiffLevel/4) - (uHP[i] * 3) - uY[i]) {
							uMP[i]--;
							uNote[i] = "Strafed -2 MPs";
						}
						hlMP = "# "
								+ uName[i]
								+ " strafed "
								+ ION(uX[i], uY[i])
								+ " ("
								+ uNote[i].replace("Strafed ", "")
								+ ", "
								+ uMP[i]
								+ " MP"
								+ GetSS(uMP[i])
								+ " left).\n"
								+ hlMP;
					}

					// The bound is 5 minus iDiffLevel/10. For example, iDiffLevel 30 gives R(2),
					// and iDiffLevel 40 gives R(1).
					if (R(5-(iDiffLevel/10)) > 0)//difficulty level affects the chance to continue
						return;
				} // endof: is grounded
			}

		}// ENDFOF

		// Repeats the pass with the same row limit. The chain ends only through this branch or the
		// early returns above.
		if (R(2) == 0)
			PreturnAIStrafing(airSTADE);//chain reaction
	}
	
	// Fake Units: pretend as if they are real
	private void preturnFakeUnits() {
		if (Settings.fakeUnits < 1)
			return;

		// Each fake unit copies HP, fatigue and battle value from every other live unit whose name
		// contains the fake unit's name. When several units match, the last index wins.
		for (int i = 0; i < MAXU; i++) { // search
			if (UT[i] == 45 || UT[i] == 46
					|| UT[i] == 48
					|| UT[i] == 49) {
				String fakeName = uName[i];

				for (int ii = 0; ii < MAXU; ii++) { // search2
					// Skips itself. Units with negative UT are ignored, so names of removed units
					// are not read.
					if (ii != i && UT[ii] > -1) {
						if (uName[ii].contains(fakeName)) {
							uHP[i] = uHP[ii];
							uFat[i] = uFat[ii];
							uBat[i] = uBat[ii];
						}
					}
				}// endof:search2
			}
		}// endof:search
	}
	private int attacksDAT; // attacks during ai move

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
						if (TUC >= 4 && UT[u] != 13 && balance <= (69 + TUC % 9 + u % 9)) {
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
		int extra = u % 2;
		// weakly held cities within reach
		for (int y = uY[u] - uMP[u] - extra; y < uY[u] + uMP[u] + extra + 1; y++) {
			for (int x = uX[u] - uMP[u] - extra; x < uX[u] + uMP[u] + extra + 1; x++) {
				// The scan is clipped to the 27 x 22 map, since the window around the unit may go
				// past its edges.
				if (x > -1 && y > -1 && x < XSIZE && y < YSIZE && lMap[x][y] >= 1000 && eMap[x][y] == 1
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
			for (int t = 0; t < MAXU; t++) {
				if (UT[t] > -1 && uX[t] > -1 && uY[t] > -1 && uX[t] < XSIZE && uY[t] < YSIZE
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
			for (int t = 0; t < MAXU; t++) {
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
				if (x > -1 && y > -1 && x < XSIZE && y < YSIZE && eMap[x][y] == 1 && uMap[x][y] > 0
						&& uMap[x][y] < R(2) + 2 + 0 && IsSmalLandingZone(x, y) < 1
						&& Balance(x, y, 1) <= u % 19 + 70 + uHP[u] * 5) {
					moveTowards(u, x, y, depth + 1, false);
					return true;
				}
			}
		}
		for (int y = uY[u] - uMP[u] - extra; y < uY[u] + uMP[u] + extra + 1; y++) {
			for (int x = uX[u] - uMP[u] - extra; x < uX[u] + uMP[u] + extra + 1; x++) {
				if (x > -1 && y > -1 && x < XSIZE && y < YSIZE && fromMap[x][y] > R(2) * 10 + 0 && eMap[x][y] == 1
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
		for (int y = 0; y < YSIZE; y++) {
			for (int x = 0; x < XSIZE; x++) {
				uMap[x][y] = 0;
			}
		}
		// A slot with UT of -1 counts as unused; uWithUnit uses -999 to mean no link.
		for (int u = 0; u < MAXU; u++) {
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
		addLevel(U(18, 4, 44, "Royal Marines Commandos"), 30, false);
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
	private int RR54;
	private int REI_Val1[] = new int[70], REI_Month[] = new int[70], REI_Day[] = new int[70];
	private int distLow5, distNow5, fUID5;
	private boolean roadMap[][] = new boolean[XSIZE][YSIZE];

	private void PreTurnUnits(int PID) {
		// Unit slots run 0 to 249. Units with UT_eReact of 3 or more are skipped, the same filter
		// CountUnits and FindUnit use.
		for (int UID = 0; UID < MAXU; UID++) {
			if (uHP[UID] > -1 && UT[UID] > -1 && UT_PID[UT[UID]] == PID && UT_eReact[UT[UID]] < 3) {
				if (UT[UID] == 16 || UT[UID] == 17) {
					uFat[UID] = 0;
				}

				int HasSupply = -1;
				if (UT_MP[UT[UID]] > 0) {
					HasSupply = HasSupplyRoute(uX[UID], uY[UID], UT_PID[UT[UID]]);
				}

				// A unit with movement counts as encircled when HasSupplyRoute returns -1 or less.
				// Level 30 lets it escape this branch half the time, since R(100) <= 50 can still
				// let the encircled branch run.
				if (UT_MP[UT[UID]] >= 1 && HasSupply <= -1 && (!HasLevel(UID, 30) || R(100) <= 50)) { // Encircled
					// uRestEnc is negative while encircled and counts the turns. Any positive rest
					// value is cleared first, so the first encircled turn always gives -1.
					if (uRestEnc[UID] > 0) {
						uRestEnc[UID] = 0;
					} // Total reset
					uRestEnc[UID]--;
					uFat[UID] = (byte) FB(
							uFat[UID] + (EMAPTO(uX[UID], uY[UID], UT_PID[UT[UID]], uHP[UID] / 3) / 16) + R(6), 100);

					UT_SiegedC[UT[UID]]++;
					if (UT_MP[UT[UID]] > 0) {
						// If out of fuel give a chance to recover 1 point of fuel
						if (uMP[UID] < 1) {
							// The recovery chance falls 15 points per encircled turn. At -1 the
							// threshold is 60 plus 0, 5 or 10, depending on the slot and the turn.
							if (R(100) < 75 + (uRestEnc[UID] * 15) + (((TUC + UID) % 3) * 5)) {
								uMP[UID]++;
							}
						}
					}

					if (UT_HP[UT[UID]] < 1 && UT_STR[UT[UID]] < 1) {
						if (UT_MP[UT[UID]] > 0) {
							if (TUC > 1 && !HasCombatUnitsAt(uX[UID], uY[UID], 1)) {
								// A unit with no HP and no strength is removed by starvation only
								// when it has no combat units within 1 and the scaled Balance
								// falls below the turns encircled, or when it sits on eMap owner
								// 2.
								if ((((R(7) + 2) * (Balance(uX[UID], uY[UID], 4)) / 100) < -uRestEnc[UID] || eMap[uX[UID]][uY[UID]] == 2)) {
									uHP[UID] = -2;
								}
							} // If they can still succumb to starvation
						}
					} else {
						// Each longer encirclement lowers all three thresholds by 20. At -1 they
						// are 50, 120 and 190 plus spread, so only the first roll can cost a step.
						// At -3 they are 10, 80 and 150, so two losses become likely.
						for (int T = 1; T < 4; T++) { // 3 chances of losing a step
							if (R(100) > (T * 70) + (uRestEnc[UID] * 20) + (((TUC + UID) % 5) * 5)) {
								uHP[UID]--;
							}
						}
						if (UT_PID[UT[UID]] == 1 && uHP[UID] == -1 && ((TUC + UID) % 3) == 0 && R((TUC + 2)) < 40 && UT[UID] != 999) {
							if (EMAPTO(uX[UID], uY[UID], 1, 3) < 80) { // Encircled unit may hang on with its last step
								uHP[UID] = 0;
							}
						}
					}
					if (uHP[UID] > -1 && UT_PID[UT[UID]] == 1) {
						hlENC = "# " + uName[UID] + " " + GetEncircled() + " " + ION(uX[UID], uY[UID]) + " (Turn:" + (-uRestEnc[UID])
								+ GHP(UID) + ").\n" + hlENC;
					}

					// Units pushed below 0 HP are removed here, and the headline above is written
					// only for survivors.
					if (uHP[UID] < 0) {
						KillUnit(UID, 2);
					}
					// UT and uX are checked again after KillUnit, so the spotlight is set only
					// from a slot that still holds a unit.
					if (UT[UID] > -1 && uX[UID] > -1) {
						if (UT_PID[UT[UID]] == 1) {
							fMapX = uX[UID];
							fMapY = uY[UID];
						}
					} // Use Encircled unit as spotlight
				} else {
					if (uRestEnc[UID] < 0) {
						uRestEnc[UID] = 0;
					}
					PreturnFatigue(UID);
					if (UT_MP[UT[UID]] > 0) {
						PreturnResting(UID);
						// Fuel refills by the type's MP and is clamped to the range -99 to UT_MP.
						uMP[UID] = FB(uMP[UID] + UT_MP[UT[UID]], -99,
								UT_MP[UT[UID]]);
						if (uMP[UID] < -3) {
							// A deep deficit is cut by a quarter each turn. For example, -8
							// becomes -8 - (-2) = -6.
							uMP[UID] = FB(uMP[UID] - (uMP[UID] / 4), -99, UT_MP[UT[UID]]);
						} // Catchup fuel if running too low over time
						ProcessRearAreaMovement(UID);

						// Idle full-strength units after turn 9 get an extra point while below 4
						// MP. Player 1 always qualifies; others only off the sMap.
						if (TUC > 9 && uHP[UID] == 0 && UT_STR[UT[UID]] > 0 && UT_MP[UT[UID]] > 0
								&& UT_HP[UT[UID]] > 0 && UT_eReact[UT[UID]] < 2 && uMP[UID] < 4) {
							if (UT_PID[UT[UID]] == 1 || sMap[uX[UID]][uY[UID]] < 1) {
								uMP[UID]++;
							}
						}
						if (HasLevel(UID, 29) || R(100) > 50) {
							uMP[UID]++;
						}
						UpdateFOG(UID, 0);
					}
				}
				if (uFat[UID] < 0) {
					uFat[UID] = 0;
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
		int pass, method, x, y, val1, AICC, val2;

		method = R(2);
		if (method == 0) {
			val2 = 9999;
		} else {
			val2 = 0;
		}
		AICC = -1;
		pass = 1;
		// The nearby-enemy limit widens by 10 on each pass, up to 80. Once a spot is found, later
		// passes skip the scan, so the tightest limit wins.
		while (pass < 9) {
			if (AICC == -1) {
				for (y = 8; y < YSIZE; y++) {
					for (x = 0; x < XSIZE; x++) {
						if (lMap[x][y] > 0) {
							if (eMap[x][y] == 2) {
								if (sMap[x][y] == 0) {
									if (uMap[x][y] < 1) {
										val1 = EMAPTO(x, y, 2, 4);
										if ((val1 < (10 * pass)) && (val1 > 0)) {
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
			pass++;
		}
		if (AICC > -1) {
			return AICC;
		} else {
			return -1;
		}
	}

	private void removeLonelyMinefields() {
		int DU;
		for (DU = 0; DU < MAXU; DU++) {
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
			for (CU = 0; CU < MAXU; CU++) {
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
		for (CU = 0; CU < MAXU; CU++) {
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
		for (int X = 0; X < MAXU; X++) {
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
		for (int x = 0; x < XSIZE; x++) {
			for (int y = 0; y < YSIZE; y++) {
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
										if (xa > -1 && ya > -1 && xa < XSIZE && ya < YSIZE) {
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
															ATK += CitySize[(lMap[xa][ya] - 1000)];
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
															DEF += CitySize[(lMap[xa][ya] - 1000)];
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
		for (int c = 1; c < MAXC; c++) { // Skip 0
			if (CityX[c] > -1 && CitySize[c] > 0) {

				if (uMap[CityX[c]][CityY[c]] < 1 && CitySupply[c] < 1 && FindUnit(CityX[c], CityY[c], -1, 2) < 0) {
					int D2 = EMAPTO(CityX[c], CityY[c], 2, 1);
					int DS = EMAPTO(CityX[c], CityY[c], 2, 4);
					if (CityPID[c] == 1 && eMap[CityX[c]][CityY[c]] == 1) {
						if ((DS < 9) && (D2 < 20)) {
							CityPID[c] = 2;
							eMap[CityX[c]][CityY[c]] = 2;
							hlCID = "# " + CityName[c] + " (" + CitySize[c] + " VP" + GetSS(CitySize[c])
									+ "), hopelessly surrounded, returns to " + GetEmpireAdjective(2) + " control.\n" + hlCID;
						}
					}
					if (CityPID[c] == 2 && eMap[CityX[c]][CityY[c]] == 2) {
						if (DS > 90 && D2 > 80) {
							CityPID[c] = 1;
							eMap[CityX[c]][CityY[c]] = 1;
							hlCID = "# " + CityName[c] + " (" + CitySize[c] + " VP" + GetSS(CitySize[c])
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
										hlINT = "# Enemy forces seems to be threatening " + CityName[c] + ".\n" + hlINT;
										break;
									case 1:
										hlINT = "# Enemy forces gathering near " + CityName[c] + ".\n" + hlINT;
										break;
									case 2:
										hlINT = "# Enemy forces might be planning an attack to " + CityName[c] + ".\n" + hlINT;
										break;
									case 3:
										hlINT = "# Enemy forces preparing to seize " + CityName[c] + ".\n" + hlINT;
										break;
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
								hlSUP = "# " + CityName[c] + " is surrounded by too much enemy area to functions as a supply city.\n"
										+ hlSUP;
							}
						}
					}
				}
				if (CityPID[c] == 1) {
					sMap[CityX[c]][CityY[c]] = 1;
					for (int ya = CityY[c] - 1; ya < (CityY[c] + 1 + 1); ya++) {
						for (int xa = CityX[c] - 1; xa < (CityX[c] + 1 + 1); xa++) {
							if (xa > -1 && ya > -1 && xa < XSIZE && ya < YSIZE) {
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
				if (X2 > -1 && Y2 > -1 && X2 < XSIZE && Y2 < YSIZE) {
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
		for (int X = 0; X < MAXU; X++) {
			if (uHP[X] > -1 && UT[X] > -1 && uX[X] > -1) {
				if (UT_eReact[UT[X]] < 3) {
					if (UT_PID[UT[X]] == PID || PID < 0) {
						distNow5 = DistTo(X1, Y1, uX[X], uY[X]);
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
		for (int U = 0; U < MAXU; U++) {
			if ((UT[U] == UID1 || UT[U] == UID2)) {
				if (DistTo(X, Y, uX[U], uY[U]) <= 1) {
					return true;
				}
			}
		}
		return false;
	}
    private String msgBAT = "";
    private int lowSelPR;
    private byte[] REI_NewX = new byte[70];
    private byte[] REI_NewY = new byte[70];
    private String[] REI_NAME = new String[70];
    private byte[][] SuRuMap = new byte[XSIZE][YSIZE];

    private int FindUnitL(int x, int y, int PID, int dist, int unitToIgnore, int searchUType)
    {
        distNow5 = 999;
        distLow5 = 999;
        fUID5 = -1;
        lowSelPR = 999;
        // Out-of-board coordinates return -1 without scanning, leaving the search state reset.
        if (x > -1 && y > -1 && x < XSIZE && y < YSIZE)
        {
            for (int f = 0; f < MAXU; f++)
            {
                // Only live, placed units whose type has eReact below 3 count; PID below 0 accepts
                // any side and searchUType below 0 accepts any type.
                if (uHP[f] > -1 && UT[f] > -1 && uX[f] > -1 && UT_eReact[UT[f]] < 3 && (searchUType < 0 || UT[f] == searchUType) && f != unitToIgnore && (UT_PID[UT[f]] == PID || PID < 0))
                {
                    distNow5 = DistTo(x, y, uX[f], uY[f]);
                    // Ties keep the lowest index, because only a strictly shorter distance
                    // replaces the current best.
                    if (distNow5 <= dist && distNow5 < distLow5)
                    {
                        fUID5 = f;
                        distLow5 = distNow5;
                    }
                }
            }
        }
        return fUID5;
    }

    private void AiGoForEnemyCity(int unitUID, int recCount, boolean isEscape)
    {
        // Recursion depth cap shared with moveTowards: recCount is passed on incremented, so at
        // most 20 levels run.
        if (recCount > 19)
        {
            return;
        }
        // Falls back to the nearest city of side 1 when no attack target is chosen.
        int cityID = FindCityForAiAttack(unitUID);
        if (cityID < 0)
        {
            cityID = FindCity(uX[unitUID], uY[unitUID], 1);
        }
        if (cityID > -1)
        {
            moveTowards(unitUID, CityX[cityID], CityY[cityID], recCount + 1, isEscape);
        }
        else
        {
            // Retries with isEscape forced true; the depth cap guarantees this ends.
            AiGoForEnemyCity(unitUID, recCount + 1, true);
        }
    }

    private int HasSupplyRoute(int x, int y, int pid)
    {
        if (AreThereSupplySourcesFor(pid) == false)
        {
            return -1;
        }
        // A unit standing on its own supply city is supplied directly, without any search.
        if (lMap[x][y] > 999 && CitySupply[lMap[x][y] - 1000] == pid)
        {
            if (EMAPTOWE(x, y, pid) <= 92 || TUC <= 3)
            {
                return lMap[x][y] - 1000;
            }
        }
        //Wipe map
        for (int elemY = 0; elemY < YSIZE; elemY++)
        {
            for (int elemX = 0; elemX < XSIZE; elemX++)
            {
                SuRuMap[elemX][elemY] = -1;
                if (eMap[elemX][elemY] == pid && lMap[elemX][elemY] > 0)
                {
                    SuRuMap[elemX][elemY] = 0;
                }
            }
        }
        //Apply scan
        SuRuMap[x][y] = 2;
        for (int f = 1; f < MAXC; f++)
        {
            if (CityX[f] > -1 && CityPID[f] == pid && CitySupply[f] == pid)
            {
                if (EMAPTOWE(CityX[f], CityY[f], pid) <= 92 || TUC <= 3)
                {
                    // 126 marks a city that can serve as a supply source, provided it is not too
                    // threatened (EMAPTOWE above 92) and past the first turns (TUC above 3).
                    SuRuMap[CityX[f]][CityY[f]] = 126;
                }
            }
        }
        // Breadth-first flood over the board: rings marked i are settled to i-1 and their unmarked
        // neighbours get i+1, so the first own supply city (126) touched is the nearest by steps.
        // Only tiles pre-marked 0 (owned by pid, land) can be entered.
        for (int i = 2; i < 39; i++)
        {
            for (int j = y - i; j < y + i + 1; j++)
            {
                for (int k = x - i; k < x + i + 1; k++)
                {
                    if (j > -1 && k > -1 && j < YSIZE && k < XSIZE && SuRuMap[k][j] == i)
                    {
                        SuRuMap[k][j] = (byte)(i - 1);
                        for (int ya = j - 1; ya < j + 2; ya++)
                        {
                            for (int xa = k - 1; xa < k + 2; xa++)
                            {
                                if (ya > -1 && xa > -1 && ya < YSIZE && xa < XSIZE && DistTo(xa, ya, k, j) == 1)
                                {
                                    if (SuRuMap[xa][ya] == 126)
                                    {
                                        // Returns the city index, since city tiles store 1000 +
                                        // index in lMap.
                                        return lMap[xa][ya] - 1000;
                                    }
                                    else if (SuRuMap[xa][ya] == 0)
                                    {
                                        SuRuMap[xa][ya] = (byte)(i + 1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    private int U(int x, int y, int utype, String uname)
    {
        int dresult = -1;
        if (utype > -1)
        {
            // The value -123 for Settings.airforce disables creation of type 16.
            if (utype == 16 && Settings.airforce == -123) //NO AIRFORCE
            {
                return dresult;
            }
            // After turn 1, side 2 gets no new units once it has no supply sources.
            if (TUC > 1 && UT_PID[utype] == 2 && AreThereSupplySourcesFor(2) == false)
            {
                return dresult;
            }
            dresult = GetFreeUID();
            int cx = x;
            int cy = y;
            // Only board units (eReact below 3) are clamped onto the 27 by 22 grid; others may
            // keep off-board coordinates.
            if (UT_eReact[utype] < 3)
            {
                cx = FB(x, 26);
                cy = FB(y, 21);
            }
            if (dresult > -1)
            {
                uX[dresult] = (byte)cx;
                uY[dresult] = (byte)cy;
                if (uX[dresult] >= XSIZE)
                {
                    uX[dresult] = 26;
                }
                if (uY[dresult] >= YSIZE)
                {
                    uY[dresult] = 21;
                }
                // uMap counts units per tile and must stay in step with uX and uY; KillUnit
                // decrements it the same way.
                if (UT_eReact[utype] < 3 || (cx > -1 && cy > -1 && cx < XSIZE && cy < YSIZE))
                {
                    uMap[cx][cy]++;
                }
                uName[dresult] = uname;
                // Names shorter than 3 characters are replaced with a generated or type name.
                if (uname.length() < 3)
                {
                    if (UT_eReact[utype] < 3)
                    {
                        uName[dresult] = getUTName(utype);
                    }
                    else
                    {
                        uName[dresult] = UT_NAME[utype];
                    }
                }
                UT[dresult] = (byte)utype;
                uHP[dresult] = UT_HP[UT[dresult]];
                uMP[dresult] = UT_MP[UT[dresult]];
                if (UT_PID[UT[dresult]] == 1)
                {
                    uKnown[dresult] = 1;
                }
                if (UT_PID[UT[dresult]] == 2)
                {
                    uKnown[dresult] = 0;
                }
                // During turn 0 or 1 every new unit is visible regardless of side.
                if (TUC < 2)
                {
                    uKnown[dresult] = 1;
                }
                uNote[dresult] = "-";
            }
        }
        if (dresult > -1)
        {
            uTuBC[dresult] = 0;
        }
        // Types 6, 8, 9 and 10 spawn a companion of types 45, 46, 48 or 49 with a random x offset;
        // KillUnit then clears the items attached to those companions.
        if (Settings.fakeUnits > 0)
        {
            switch (utype)
            {
                case 8:
                    U(x + R22(), y, 46, uname);
                    break;
                case 9:
                    U(x + R22(), y, 48, uname);
                    break;
                case 10:
                    U(x + R22(), y, 49, uname);
                    break;
                case 6:
                    U(x + R22(), y, 45, uname);
                    break;
            }
        }
        // The supply map and unit map are refreshed only after turn 1, so setup placement stays
        // cheap.
        if (TUC > 1 && dresult > -1 && uX[dresult] > -1)
        {
            SpreadSMap(uX[dresult], uY[dresult]);
            RegenerateUnitMap();
        }
        return dresult;
    }

    private void GoForOwnCity(int unitUID, int recCount, boolean isEscape)
    {
        if (recCount > 19)
        {
            return;
        }
        // The city index is narrowed to a byte, so it relies on city indices staying below 128.
        byte cityID = (byte)FindCity(uX[unitUID], uY[unitUID], UT_PID[UT[unitUID]]);
        if (cityID > -1)
        {
            moveTowards(unitUID, CityX[cityID], CityY[cityID], recCount + 1, isEscape);
        }
    }

    private void AiGoForEnemyUnit(int unitUID, int tarU, int recL, boolean isEscape)
    {
        if (unitUID < 0 || recL > 19)
        {
            return;
        }
        if (tarU > -1)
        {
            moveTowards(unitUID, uX[tarU], uY[tarU], recL + 1, isEscape);
        }
        else
        {
            // Only type 10 hunts the nearby unit types found here; every other type goes for the
            // nearest unit of side 1.
            int FoundSU = FindUnitType(uX[unitUID], uY[unitUID], 1 + R(2), -1, 7, 26, 42);
            if (UT[unitUID] == 10 && FoundSU > -1)
            {
                AiGoForEnemyUnit(unitUID, FoundSU, recL + 1, isEscape);
            }
            else
            {
                // Coordinates are clamped to the board before searching, because FindUnitL returns
                // -1 for anything off it.
                FoundSU = FindUnit(FB(uX[unitUID], 0, 26), FB(uY[unitUID], 0, 21), 1, 27);
                if (FoundSU > -1)
                {
                    AiGoForEnemyUnit(unitUID, FoundSU, recL + 1, isEscape);
                }
            }
        }
    }

    private void processUnitsItemsOnDeath(int ElimUID)
    {
        if (ElimUID > -1 && UT[ElimUID] > -1)
        {
            for (int f = 0; f < MAXU; f++)
            {
                // Clears every unit attached to the dying one through uWithUnit, without touching
                // uMap or uHP.
                if (uWithUnit[f] == ElimUID && UT[f] > -1)
                {
                    UT[f] = -1;
                    uX[f] = -1;
                    uY[f] = -1;
                    uWithUnit[f] = -999;
                    uNote[f] = "-";
                    uName[f] = "-";
                    uBat[f] = 0;
                    uKnown[f] = 0;
                    uRestEnc[f] = 0;
                    uFat[f] = 0;
                }
            }
        }
    }

    /**
     * kMap marks danger by turning a tile's value negative and adding value to its magnitude: 5
     * marked with 1000 becomes -1005, and marking -1005 again gives -2005. City tiles (lMap 1000
     * and above) are never marked; the second tile or a non-city neighbour takes the mark instead.
     */
    private void MarkKMAP(int x, int y, int value, int x2, int y2)
    {
        byte ScanNeighborsToo = 0;
        byte markSecondToo = 0;
        if (x > -1 && y > -1)
        {
            if (lMap[x][y] < 1000)
            {
                if (kMap[x][y] >= 0)
                {
                    kMap[x][y] = (short)(-(kMap[x][y] + value));
                }
                else
                {
                    kMap[x][y] = (short)(kMap[x][y] - value);
                }
            }
            else
            {
                if (x2 > -1 && y2 > -1)
                {
                    markSecondToo = 1;
                }
                else
                {
                    ScanNeighborsToo = 1;
                }
            }
        }
        else
        {
            markSecondToo = 1;
        }
        if (markSecondToo > 0)
        {
            if (x2 > -1 && y2 > -1 && lMap[x2][y2] < 1000)
            {
                if (kMap[x2][y2] >= 0)
                {
                    kMap[x2][y2] = (short)(-(kMap[x2][y2] + value));
                }
                else
                {
                    kMap[x2][y2] = (short)(kMap[x2][y2] - value);
                }
            }
            else
            {
                ScanNeighborsToo = 1;
            }
        }
        if (ScanNeighborsToo > 0 && x > -1 && y > -1)
        {
            //Attempt to try marking a neighbor
            int MTX = -1;
            int MTY = -1;
            for (int ya = y - 1; ya < y + 1 + 1; ya++)
            {
                for (int xa = x - 1; xa < x + 1 + 1; xa++)
                {
                    if (xa > -1 && ya > -1 && xa < XSIZE && ya < YSIZE && DistTo(xa, ya, x, y) == 1)
                    {
                        if (lMap[xa][ya] < 1000)
                        {
                            // The last qualifying neighbour in scan order wins.
                            MTX = xa;
                            MTY = ya;
                        }
                    }
                }
            }
            if (MTX > -1 && MTY > -1)
            {
                if (lMap[MTX][MTY] < 1000)
                {
                    if (kMap[MTX][MTY] >= 0)
                    {
                        kMap[MTX][MTY] = (short)(-(kMap[MTX][MTY] + value));
                    }
                    else
                    {
                        kMap[MTX][MTY] = (short)(kMap[MTX][MTY] - value);
                    }
                }
            }
        }
    }

    private void KillUnit(int unitToEliminate, int reason)
    {
        // Only units with strength above 0 that are on the board leave a danger mark, and only
        // when they die for a reason.
        if (UT_STR[UT[unitToEliminate]] > 0)
        {
            if (uX[unitToEliminate] > -1)
            {
                if (reason > 0)
                {
                    //Mark location as dangerous
                    MarkKMAP(uX[unitToEliminate], uY[unitToEliminate], 1000, -1, -1);
                }
            }
        }
        // Companion types always drop their attached units, even when reason is 0.
        if (UT[unitToEliminate] == 45 || UT[unitToEliminate] == 46 || UT[unitToEliminate] == 48 || UT[unitToEliminate] == 49)
        {
            processUnitsItemsOnDeath(unitToEliminate);
        }
        //REASON: 1: Combat, 2: Out of supply, 3: Surrounded, 4: Disbanded, 5: Merged, 7: Surrounded under attack
        if (reason > 0)
        {
            processUnitsItemsOnDeath(unitToEliminate);
            if (uX[unitToEliminate] > -1)
            {
                UT_KilledC[UT[unitToEliminate]]++;
            }
            if (reason == 1)
            {
                aNote = uName[unitToEliminate] + " ";
                // An mp of -9 or lower marks a unit that is exhausted, and the note reads as a
                // surrender instead.
                if (uMP[unitToEliminate] > -9)
                {
                    aNote += GetDestroyed() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                }
                else
                {
                    aNote = "# Exhausted " + uName[unitToEliminate] + " surrenders after combat " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                }
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 2)
            {
                // uRestEnc holds encirclement as a negative count, so it is negated for display.
                aNote = uName[unitToEliminate] + ", out of supply (encircled turn " + (-uRestEnc[unitToEliminate]) + "), " + GetScatter() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 3)
            {
                aNote = uName[unitToEliminate] + ", completely surrounded, " + GetScatter() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 4)
            {
                aNote = uName[unitToEliminate] + " has been disbanded " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 5 && TUC < 13)
            {
                aNote = uName[unitToEliminate] + " removed from play " + ION(uX[unitToEliminate], uY[unitToEliminate]) + " (merged with another unit of the same unit type)";
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 5 && TUC > 12)
            {
                aNote = uName[unitToEliminate] + " removed from play " + ION(uX[unitToEliminate], uY[unitToEliminate]) + " (merged)";
                aNote += GetDieBat(unitToEliminate);
            }
            if (reason == 7)
            {
                aNote = uName[unitToEliminate] + ", completely surrounded and under enemy attack, " + GetScatter() + " " + ION(uX[unitToEliminate], uY[unitToEliminate]);
                aNote += GetDieBat(unitToEliminate);
            }
            // New notes go to the top of hlSCA but to the end of msgBAT.
            hlSCA = "# " + aNote + ".\n" + hlSCA;
            msgBAT += "\n\n" + aNote + ".";
        }
        if (zUID == unitToEliminate)
        {
            zUID = -1;
        }
        // Decrement uMap before ResetData wipes the coordinates it needs.
        if (uX[unitToEliminate] > -1 && uY[unitToEliminate] > -1 && uX[unitToEliminate] < XSIZE && uY[unitToEliminate] < YSIZE)
        {
            uMap[uX[unitToEliminate]][uY[unitToEliminate]]--;
        }
        ResetData(unitToEliminate);
        RegenerateUnitMap();
    }

    private void ResetData(int whichU)
    {
        uTuBC[whichU] = 0;
        uX[whichU] = -1;
        uY[whichU] = -1;
        uHP[whichU] = -1;
        uRestEnc[whichU] = 0;
        uMP[whichU] = 0;
        UT[whichU] = -1;
        uName[whichU] = "-";
        uNote[whichU] = "-";
        uFat[whichU] = 0;
        uBat[whichU] = 0;
        uKnown[whichU] = 0;
        uWithUnit[whichU] = -999;
    }

    private String GetDieBat(int unitUID)
    {
        if (uBat[unitUID] > 0 && UT_STR[UT[unitUID]] > 0 && UT_HP[UT[unitUID]] > 0)
        {
            return " (battles:" + uBat[unitUID] + ")";
        }
        return "";
    }

    private void InitEMAP()
    {
        // Territory spreads one ring per pass up to distance 9; a tile keeps the first side to
        // reach it, and cities claim ahead of units within the same ring.
        int f, cx, cy, g, dmx, dmy, cityID, z, CC;
        byte contrPID;
        //Init
        for (f = 0; f < XSIZE; f++)
        {
            for (g = 0; g < YSIZE; g++)
            {
                kMap[f][g] = 0;
                eMap[f][g] = -1;
                if (lMap[f][g] > 999)
                {
                    // City tiles always belong to the city's owner before the spread starts.
                    eMap[f][g] = CityPID[lMap[f][g] - 1000];
                }
            }
        }
        for (CC = 0; CC < 10; CC++)
        {
            for (cityID = 1; cityID < MAXC; cityID++)
            {
                if (CityX[cityID] > -1)
                {
                    cx = CityX[cityID];
                    cy = CityY[cityID];
                    contrPID = CityPID[cityID];
                    for (dmy = cy - CC; dmy < cy + CC + 1; dmy++)
                    {
                        for (dmx = cx - CC; dmx < cx + CC + 1; dmx++)
                        {
                            if (dmx > -1 && dmy > -1 && dmx < XSIZE && dmy < YSIZE && eMap[dmx][dmy] == -1 && lMap[dmx][dmy] > 0 && DistTo(dmx, dmy, cx, cy) == CC)
                            {
                                eMap[dmx][dmy] = contrPID;
                            }
                        }
                    }
                }
            }
            for (z = 0; z < MAXU; z++)
            {
                if (uX[z] > -1 && uY[z] > -1 && uX[z] < XSIZE && uY[z] < YSIZE && UT[z] > -1 && UT_eReact[UT[z]] < 3)
                {
                    cx = uX[z];
                    cy = uY[z];
                    contrPID = UT_PID[UT[z]];
                    for (dmy = cy - CC; dmy < cy + CC + 1; dmy++)
                    {
                        for (dmx = cx - CC; dmx < cx + CC + 1; dmx++)
                        {
                            if (dmx > -1 && dmy > -1 && dmx < XSIZE && dmy < YSIZE && eMap[dmx][dmy] == -1 && lMap[dmx][dmy] > 0 && DistTo(dmx, dmy, cx, cy) == CC)
                            {
                                eMap[dmx][dmy] = contrPID;
                            }
                        }
                    }
                }
            }
        }
        //Reset fromMap and mark hexes controlled by side 1 in sMap
        for (f = 0; f < XSIZE; f++)
        {
            for (g = 0; g < YSIZE; g++)
            {
                fromMap[f][g] = 0;
                // sMap only gains side 1 tiles here and never loses them.
                if (eMap[f][g] == 1)
                {
                    sMap[f][g] = 1;
                }
            }
        }
    }

    private void ReiNewUnit(int REIIID)
    {
        byte REQPID = UT_PID[REI_Val1[REIIID]];
        byte RX = -1;
        byte RY = -1;
        if (REI_NewX[REIIID] > -1 && REI_NewY[REIIID] > -1)
        {
            RX = REI_NewX[REIIID];
            RY = REI_NewY[REIIID];
        }
        byte IDNCX = -1, IDNCY = -1;
        //Own city near a random point as fallback location
        int cityID = FindCity(R(XSIZE), R(YSIZE), REQPID);
        if (cityID > -1)
        {
            IDNCX = CityX[cityID];
            IDNCY = CityY[cityID];
        }
        //TRY PROVIDED LOCATION
        boolean tryOtherMeth = false;
        if (RX > -1 && RY > -1)
        {
            // Side 1 only needs the given tile to be its own territory, while side 2 also needs it
            // to be away from side 1 tiles, lightly threatened and supplied.
            if (REQPID == 1)
            {
                if (eMap[RX][RY] == REQPID)
                {
                    ReiNewUnitPhase2(REIIID, RX, RY);
                }
                else
                {
                    tryOtherMeth = true;
                }
            }
            else if (sMap[RX][RY] == 0 && eMap[RX][RY] == REQPID && EMAPTO(RX, RY, REQPID, 3) < 30 && HasSupplyRoute(RX, RY, REQPID) > -1)
            {
                ReiNewUnitPhase2(REIIID, RX, RY);
            }
            else
            {
                tryOtherMeth = true;
            }
        }
        else
        {
            tryOtherMeth = true;
        }
        // Only side 2 retries at the fallback city; side 1 gets no unit when its tile fails.
        if (REQPID == 2 && tryOtherMeth == true && IDNCX > -1 && IDNCY > -1)
        {
            if (sMap[IDNCX][IDNCY] == 0 && eMap[IDNCX][IDNCY] == REQPID && EMAPTO(IDNCX, IDNCY, REQPID, 3) < 30 && HasSupplyRoute(IDNCX, IDNCY, 2) > -1)
            {
                ReiNewUnitPhase2(REIIID, IDNCX, IDNCY);
            }
        }
    }

    private void ReiNewUnitPhase2(int REIIID, int x, int y)
    {
        byte REQPID = UT_PID[REI_Val1[REIIID]];
        int fuid = U(x, y, REI_Val1[REIIID], REI_NAME[REIIID]);
        // Side 1 arrivals are announced and focused; side 2 ones are placed silently.
        if (fuid > -1 && REQPID == 1)
        {
            hlREI = "# " + uName[fuid] + " (" + ION(x, y).replace("in ", "") + ").\n" + hlREI;
            uNote[fuid] = "New unit";
            ProcessRearAreaMovement(fuid);
            fMapX = x;
            fMapY = y;
            // Marks the arrival tile as side 1 at once, so the rest of the turn sees it without a
            // full InitEMAP.
            sMap[uX[fuid]][uY[fuid]] = 1;
            eMap[uX[fuid]][uY[fuid]] = 1;
        }
    }

    private void PreturnResting(int unitUID)
    {
        if (unitUID < 0)
        {
            return;
        }
        if (TUC < 2)
        {
            return;
        }
        if (UT[unitUID] < 0 || uX[unitUID] < 0)
        {
            return;
        }
        if (UT_STR[UT[unitUID]] < 1 || UT_HP[UT[unitUID]] < 1 || UT_MP[UT[unitUID]] < 1)
        {
            return;
        }
        // Resting needs a damaged board unit on a city tile, with no enemy presence nearby (EMAPTO
        // below 1).
        if (lMap[uX[unitUID]][uY[unitUID]] > 999 && uHP[unitUID] < UT_HP[UT[unitUID]] && UT_eReact[UT[unitUID]] < 3)
        {
            //Prepare rest
            if (EMAPTO(uX[unitUID], uY[unitUID], UT_PID[UT[unitUID]], 1) < 1)
            {
                // Healing only happens if the unit still has full movement, that is, it did not
                // move this turn.
                if (uMP[unitUID] >= UT_MP[UT[unitUID]])
                {
                    uHP[unitUID] = (byte)FB(uHP[unitUID] + 1, -1, UT_HP[UT[unitUID]]);
                    // Clears any encirclement count before counting rest turns.
                    if (uRestEnc[unitUID] < 0)
                    {
                        uRestEnc[unitUID] = 0;
                    }
                    uRestEnc[unitUID]++;
                    //Reduce fatigue in resting unit
                    //Number is divided by hitpoints + something, more hitpoints: less decrease this turn.
                    if (uFat[unitUID] > 0)
                    {
                        // With max HP 4 and R(2) returning 1, fatigue 10 drops by 10/5 = 2;
                        // integer division leaves small values unchanged.
                        uFat[unitUID] -= uFat[unitUID] / (UT_HP[UT[unitUID]] + R(2));
                    }
                    if (UT_PID[UT[unitUID]] == 1)
                    {
                        uNote[unitUID] = "Rest HP:" + uHP[unitUID] + "/" + UT_HP[UT[unitUID]];
                        hlREST = "# " + uName[unitUID] + ": Resting " + ION(uX[unitUID], uY[unitUID]) + " (HP:" + uHP[unitUID] + "/" + UT_HP[UT[unitUID]] + ").\n" + hlREST;
                    }
                    if (uHP[unitUID] >= UT_HP[UT[unitUID]])
                    {
                        //Wipe fatigue in fully rested unit
                        uFat[unitUID] = 0;
                        if (UT_PID[UT[unitUID]] == 1)
                        {
                            uNote[unitUID] = "Rest done";
                            hlREST = "# " + uName[unitUID] + ": Rest done " + ION(uX[unitUID], uY[unitUID]) + " (HP:" + uHP[unitUID] + "/" + UT_HP[UT[unitUID]] + ").\n" + hlREST;
                            fMapX = uX[unitUID];
                            fMapY = uY[unitUID];
                        }
                    }
                }
                else
                {
                    if (UT_PID[UT[unitUID]] == 1)
                    {
                        if (uHP[unitUID] < UT_HP[UT[unitUID]] - 1)
                        {
                            uNote[unitUID] = "Rest prepared";
                            hlREST = "# " + uName[unitUID] + ": Rest prepared " + ION(uX[unitUID], uY[unitUID]) + " (HP:" + uHP[unitUID] + "/" + UT_HP[UT[unitUID]] + ").\n" + hlREST;
                        }
                    }
                }
            }
            else
            {
                if (UT_PID[UT[unitUID]] == 1)
                {
                    if (uHP[unitUID] < UT_HP[UT[unitUID]] - 1)
                    {
                        if (EMAPTO2(uX[unitUID], uY[unitUID], 1, 1) < 20)
                        {
                            uNote[unitUID] = "Rest disturbed";
                            hlREST = "# " + uName[unitUID] + ": Cannot rest, enemy too close " + ION(uX[unitUID], uY[unitUID]) + ".\n" + hlREST;
                        }
                    }
                }
            }
        }
    }

    private int atUID;
    private int unitsAtCC, selNroAt;

    private int Max4;
    
    private int fogBase, zocBase, raZ;
    
    private int C8;

    private int movingFromX, movingFromY;
    
    private int[][] eMap = new int[XSIZE][YSIZE]; // controlling side per tile
    private int[][] lMap = new int[XSIZE][YSIZE]; // for terrain
       
    private int lostMP;

    /**
     * Finds a unit slot for a new unit, trying ever costlier choices in order: an empty slot, then
     * slots it frees by killing units. Slot 0 is never handed out. Returns -1 only when every step
     * fails.
     */
    private int GetFreeUID()
    {
        // check for free UIDs
        int i;
        
        for (i=1; i<MAXU; i++)
        {
            if (UT[i]<0)
            {
                return i;
            }
        }
        
        // Types 18 and 27 are the first units given up: the first one found is killed and its slot
        // reused.
        for (i=1; i<MAXU; i++)
        {
            if (UT[i]==18 || UT[i]==27)
            {
                KillUnit(i, 0);
                return i;
            }
                
        }
        
        // Next, a side 2 unit with 0 HP that is not an item (eReact below 3), has strength and is
        // below its type's full HP gets killed with reason 4.
        for (i=1; i<MAXU; i++)
        {
            if (uHP[i]==0)
            {
                if (UT[i]>-1 && UT_eReact[UT[i]]<3 && UT_PID[UT[i]]==2 && UT_STR[UT[i]]>0 && uHP[i]<UT_HP[UT[i]])
                {
                    KillUnit(i, 4);
                    return i;
                }
            }   
        }
        
        
        // Fallback: reuse a unit of one of these types when its type has many units
        
        int k;
        
        // Looks for a unit of one of the listed types whose type still has at least k units,
        // trying k from 10 down to 5, so that types with many units give up a slot first. Type 15
        // only counts while it is off the map (uX below 0). The slot is returned without KillUnit,
        // so the caller overwrites that unit in place.
        for (k=10; k>4; k--)      
        {
            for (i=1; i<MAXU; i++)
            {
                if (
                ((UT[i]==15 && uX[i]<0) || UT[i]==18 || UT[i]==27 || UT[i]==19 || UT[i]==34 || UT[i]==14 || UT[i]==51 || UT[i]==54 || UT[i]==12 || UT[i]==33))
                {
                    if (CountUnUT(UT[i])>=k)
                    {
                        return i;
                    }
                }   
            }
        }
        
        
        // Same as the 0 HP search above, now for units with 1 HP. It runs only after the types
        // with five or more units have been tried.
        for (i=1; i<MAXU; i++)
        {
            if (uHP[i]==1)
            {
                if (UT[i]>-1 && UT_eReact[UT[i]]<3 && UT_PID[UT[i]]==2 && UT_STR[UT[i]]>0 && uHP[i]<UT_HP[UT[i]])
                {
                    KillUnit(i, 4);
                    return i;
                }
            }   
        }
        
        
        // Same type search as above with k from 4 down to 1, so by now any single unit of those
        // types can be taken.
        for (k=4; k>0; k--)                  
        {    
            for (i=1; i<MAXU; i++)
            {
                if (
                ((UT[i]==15 && uX[i]<0) || UT[i]==18 || UT[i]==27 || UT[i]==19 || UT[i]==34 || UT[i]==14 || UT[i]==51 || UT[i]==54 || UT[i]==12 || UT[i]==33))
                {
                    if (CountUnUT(UT[i])>=k)
                    {
                        return i;
                    }
                }   
            }
        }
        
        
        // Last choice: damaged side 2 units with 2 HP.
        for (i=1; i<MAXU; i++)
        {
            if (uHP[i]==2)
            {
                if (UT[i]>-1 && UT_eReact[UT[i]]<3 && UT_PID[UT[i]]==2 && UT_STR[UT[i]]>0 && uHP[i]<UT_HP[UT[i]])
                {
                    KillUnit(i, 4);
                    return i;
                }
            }    
        }
        
        return -1;
    }

    /**
     * raZ is left at 1 (sight radius) or 0 (only the unit's own tile counts, and DistTo==1 then
     * never holds), and is then read by the loop. Side 2 units, units off the map and water units
     * stop early and reveal nothing.
     */
    private void UpdateFOG(int unit, int moved)
    {
        // This method marks the tiles next to a player unit as seen and may reveal hidden enemy units there

        int xx, yy, i;

        raZ=1;

        if (unit<0) { return; }

        if (UT[unit]<0) { return; }
        if (uX[unit]<0) { return; }
        if (UT_PID[UT[unit]]==2) { return; }
        
        // The unit's own tile is always seen, even for units with no strength or HP that return on
        // the next lines.
        sMap[uX[unit]][uY[unit]]=1;

        if (UT_STR[UT[unit]]<1) { return; }
        if (UT_HP[UT[unit]]<1) { return; }
        if (lMap[uX[unit]][uY[unit]]<1) { return; }

        if (stormMap[uX[unit]][uY[unit]]>0)
        {
            raZ=0;
        }  

        // A unit that has moved, has less than 2 HP, is tired (at 2 HP the chance grows with
        // fatigue squared out of 30303), is out of movement points or is resting gets no radius-1
        // look this call. The && binds tighter than ||, so the fatigue test applies only at
        // exactly 2 HP.
        if (moved>0 || uHP[unit]<2 || uHP[unit]==2 && R(30303)<uFat[unit]*uFat[unit] 
                || uMP[unit]<-R(5) || uRestEnc[unit]!=0)
        {
            raZ=0;
        } 

        
        for (yy=uY[unit]-raZ; yy<uY[unit]+raZ+1; yy++)
        {
            
        for (xx=uX[unit]-raZ; xx<uX[unit]+raZ+1; xx++)
        {
        
        if (xx>-1 && yy>-1 && xx<XSIZE && yy<YSIZE)
        {
                      
        // Tiles already seen and empty of units are skipped. Tiles seen that still hold units are
        // checked again, so a hidden enemy there can still be revealed.
        if (sMap[xx][yy]>0 && uMap[xx][yy]<1) { continue; }
        // Sight only spreads land to land or water to water.
        if (!(lMap[uX[unit]][uY[unit]]>0 && lMap[xx][yy]>0) && !(lMap[uX[unit]][uY[unit]]<1 && lMap[xx][yy]<1)) { continue; }

        if (DistTo(uX[unit], uY[unit], xx, yy)==1)
        {
        
            // A higher fogBase makes spotting more likely. Example: uY=10, TUC=16, uHP=3, uFat=20
            // gives 60+10+2+9-2=79.
            fogBase= 60 + uY[unit] + 0 + TUC/8 
                + (uHP[unit]*uHP[unit]) - uFat[unit]/10 + 0;

            if (TUC<10)
            {
                fogBase = fogBase + 20 - TUC*2;
            }

            if (stormMap[xx][yy]>0)
            {
                fogBase = fogBase - R(11) - R(11) - R(11) - R(11);
            }

            if (IsRiver(xx, yy, uX[unit], uY[unit], false))
            {
                // obstacle like a river
                fogBase = fogBase - 22 - R(11) - R(11);
            }

            if (lMap[xx][yy]!=1 && lMap[xx][yy]<1000)
            {
                fogBase = fogBase - R(11) - R(11);
            }

            
            // The spotting score is fogBase times the average EMAPTOWE of both tiles, times
            // BalanceWE, times the HP share scaled to 0..25, divided by 100000. If it is at most
            // 40 plus fatigue/5 minus TUC/10, the tile usually stays unseen. Random escapes, type
            // 43/44 units, and standing on a lMap tile in the 1000..1044 range can still let it
            // through. TUC+2 must stay positive for R.
            if ((fogBase * ((EMAPTOWE(xx, yy, 2)+EMAPTOWE(uX[unit], uY[unit], 2))/2)*BalanceWE(xx, yy)*(uHP[unit]*25/UT_HP[UT[unit]]))/100000
                <= 40 + uFat[unit]/5 - TUC/10 + 0
                && (UT[unit]!=43 && UT[unit]!=44 || R(3)!=0)
                && R(TUC + 2 + 0)!=0
                && (R(2)!=0 || lMap[uX[unit]][uY[unit]]<1000 || lMap[uX[unit]][uY[unit]]>1044))
            {
                // tile not seen this time
                if (sMap[xx][yy]==0 && uMap[xx][yy] > 0)
                {
                    fromMap[xx][yy]=-7; // spotted marker
                }

                continue;
            }
            
            // From here on the tile is seen. Hidden enemy units on it are revealed when the score
            // passes the higher limit of 80, when the unit has no MP (2 in 3 chance), or by a
            // random draw.
            sMap[xx][yy]=1;

            for (i=0; i<MAXU; i++)
            {
                if (uY[i]==yy && uX[i]==xx)
                {
                    if (UT[i]>-1)
                    {
                        if (uKnown[i]<1 && UT_PID[UT[i]]!=UT_PID[UT[unit]])
                        {
                            if (
                        (fogBase * ((EMAPTOWE(xx, yy, 2)+EMAPTOWE(uX[unit], uY[unit], 2))/2)*BalanceWE(xx, yy)*(uHP[unit]*25/UT_HP[UT[unit]]))/100000
                            > 80 + uFat[unit]/5 - TUC/10 + 0 || (UT_MP[UT[i]]<1 && R(3)>0) || R(uY[i]/7 + 2 + TUC + 0)==0)
                            {
                                uKnown[i]=1;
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

    /**
     * Returns true only when both tiles are river tiles with different ids and one of the ids is
     * 1. Tiles not on a river, or on the same river, are never split by a river.
     */
    private boolean IsRiver(int x1, int y1, int x2, int y2, boolean useRoadMap)
    {
        // Is there a river in-between these two locations?

        // river: rMap[x][y]>0

        // roads on both tiles cross the river
        if (useRoadMap && roadMap[x1][y1] && roadMap[x2][y2]) { return false; } 

        if (rMap[x1][y1]<1 || rMap[x2][y2]<1) { return false; }

        if (rMap[x1][y1]==rMap[x2][y2])
        {
            // if same river id then there is no river in-between
            return false;
        }

        // the ids differ, but one of them must be river id 1
        if (rMap[x1][y1]!=1 && rMap[x2][y2]!=1) { return false;}
        
        return true;
    }
    
    /**
     * c counts recursion depth through moveTowards and AiMoveOrBattle. The call is dropped once c
     * passes 18, so the mutual recursion always stops.
     */
    private void moveTowards(int unit, int xx, int yy, int c, boolean isEscape)
    {
        // move this unit one tile towards xx,yy, picking the best scored neighbour tile

        int nxx=-1, nyy=-1;
        
        
        int ThisValue, fromValue;
        int bestValue;
        

        if (c>18) { return; }
        if (unit<0) { return; }

        if (DistTo(xx, yy, uX[unit], uY[unit])<2)
        {
            // next to the target
            nxx=xx;
            nyy=yy;
        }
        else
        {
            
        // Lower score is better. Scores start at ten times the distance to the target, and the
        // bonuses and penalties below only change the order among tiles at the same distance.
        bestValue=999;

        fromValue=DistTo(uX[unit], uY[unit], xx, yy);
        
        for (int i=uX[unit]-2; i<uX[unit]+3; i++)
        {
        for (int j=uY[unit]-2; j<uY[unit]+3; j++) 
        {
            
        if (i>-1 && j>-1 && i<XSIZE && j<YSIZE && (!(i==uX[unit] && j==uY[unit])))
        {
        // A unit with 0 HP may only step onto tiles its own side controls.
        if (lMap[i][j]>0 && 
                (eMap[i][j]==UT_PID[UT[unit]] && uHP[unit]<1 || 
                uHP[unit]>0)
                )
        {
            ThisValue = DistTo(i, j, uX[unit], uY[unit]);
            
            // Only the eight adjacent tiles are scored from the 5x5 scan.
            if (!(ThisValue>0 && ThisValue<2))
            {
                continue;
            }

            // this is how we get there:
            ThisValue = 10*DistTo(i, j, xx, yy);

            if (IsRoad(i, j, uX[unit], uY[unit]) )
            {
                if (UT[unit]==6 || UT[unit]==8 || UT[unit]==9 || UT[unit]==10)
                {
                    if (R(2)==0)
                    {
                        ThisValue--;
                    }

                }


                ThisValue = ThisValue - 2 - R(2);
            }


            if (!(lMap[i][j]==1 || lMap[i][j]>10 && lMap[i][j]<1000))
            {
                ThisValue+=3; // terrain penalty
                
            }

            // Tiles holding units cost uMap times (TUC+unit) mod 5, which varies per turn and per
            // unit so stacks do not all pick the same tile.
            ThisValue = ThisValue + uMap[i][j]*((TUC + unit) % 5);

            

            if (movingFromX==i && movingFromY==j)
            {
                // avoid moving back all the time
                ThisValue++;
                ThisValue+=R(3);


            }

            if (uHP[unit]<2 && 
                eMap[i][j] != UT_PID[UT[unit]] &&
                uMap[i][j]>0
                )
            {
                ThisValue++;
                ThisValue+=R(3);
            }

            if (stormMap[i][j]>0)
            {
               
                ThisValue++;
                ThisValue+=R(2);
            }

            if (roadMap[i][j])
            {

                ThisValue--;
            }

            

            if (fromValue>1)
            {
                
                if (countUnitsAt(i, j, 0, 0)>2)
                {
                    ThisValue+=R(2); // crowded tile
                }

            }


            // On a tie, the tile with a larger share of neighbours not held by side 2 wins. Before
            // the first pick, EMAPTO(-1,-1,...) returns 100.
            if (ThisValue < bestValue || ThisValue==bestValue && EMAPTO(i, j, 2, 1) > EMAPTO(nxx, nyy, 2, 1) 
                )
            {
                   
                nxx=i;
                nyy=j;
                bestValue=ThisValue;
            }

        }
        
        }
        }
        }

        }


        if (nxx>-1 && nyy>-1 && nxx<XSIZE && nyy<YSIZE) 
        {
            AiMoveOrBattle(unit, nxx, nyy, 1+c, isEscape);
        }
        else
        {
            // When no tile qualified the call recurses with c+1, so it ends at the depth limit
            // without moving.
            moveTowards(unit, xx, yy, 1+c, isEscape);
        }

    }

    private void preturnArrows() // before your turn, shorten or clear arrow markers
    {
        for (int j=0; j<YSIZE; j++)
        {
        for (int i=0; i<XSIZE; i++)
        {
            // Side 1 arrows (above 10) on tiles now held by side 2 are cleared before the arrows
            // age.
            if (fromMap[i][j]>10 && eMap[i][j]==2)
            {
                
                fromMap[i][j]=0;
            }

            // Two-digit markers keep only their tens digit (e.g. 47 becomes 4). Single digit
            // markers are cleared, so an arrow lasts one extra turn.
            if (fromMap[i][j]>9)
            {
                fromMap[i][j]=(byte)(fromMap[i][j]/10);
            }
            else if (fromMap[i][j]>0)
            {
                fromMap[i][j]=0;
            }
            
        }
        }
    }

    private void preturnArrows2() // before your turn, clear or age the negative spotted markers
    {
        for (int j=0; j<YSIZE; j++)
        {
        for (int i=0; i<XSIZE; i++)
        {
            // Spotted markers -7 and -8 or below are cleared. Other negative values count up by
            // one per turn toward 0.
            if (fromMap[i][j]<=-8 || fromMap[i][j]==-7)
            {
                
                fromMap[i][j]=0;
            }

            if (fromMap[i][j]<0)
            {
                fromMap[i][j]=(byte)(fromMap[i][j]+1);
            }
            
            
        }
        }
    }
    
    /**
     * Picks the unit with number selNroAt (random in 1..uMap) among eligible units. If there are
     * fewer eligible units than uMap, the first eligible one is returned. Also leaves atUID and
     * unitsAtCC set for the caller.
     */
    private int isUnitAt(int xx, int yy, boolean mustOnlyRespectAttack)
    {
        // Returns a randomly picked eligible unit on the tile, or -1 if there is none.
        // With mustOnlyRespectAttack only units with strength are counted.

        int i;
        
        atUID=-1;
        unitsAtCC=0;
        selNroAt=1;

        if (uMap[xx][yy]>1)
        {
            selNroAt=R(uMap[xx][yy])+1;
        } 
        
        for (i=0; i<MAXU; i++)
            {
                if (xx==uX[i] && yy==uY[i])
                {
                    if (UT[i]>-1 && 
                            UT_eReact[UT[i]]<3 && 
                            (mustOnlyRespectAttack==false || mustOnlyRespectAttack==true && UT_STR[UT[i]]>0))
                    {
                        if (atUID==-1)
                        {
                            atUID=i;
                        }
                        
                        unitsAtCC++;

                        if (unitsAtCC==selNroAt)
                        {
                            atUID=i;     
                        }
                    }

                }
            }
        
        
        return atUID;
    }

    private void UpdateZOC(int unit, int newXX, int newYY, int retreat)
    {
        // This method marks tiles around a unit's new position as controlled by its side

        int xx, yy;

        raZ=0;

        if (unit<0) { return; }

        if (UT[unit]<0) { return; }
        if (uX[unit]<0) { return; }

        // The unit's current tile always switches to its side, even when the radius stays 0.
        eMap[uX[unit]][uY[unit]]=UT_PID[UT[unit]];

        if (lMap[uX[unit]][uY[unit]]==0)
        {

            raZ=0;
        } 

        if (UT_PID[UT[unit]]==2)
        {
            raZ=1;
        }
        
        // Types 0, 1, 7 and 26 on land get radius 1 with a chance that grows with HP squared out
        // of 36.
        if (UT[unit]==7||UT[unit]==26||UT[unit]==1||UT[unit]==0)
        {
        if (R(36)<uHP[unit]*uHP[unit] && lMap[uX[unit]][uY[unit]]>0)
        {
            raZ=1;
        }
        }

        if (stormMap[uX[unit]][uY[unit]]>0 || stormMap[newXX][newYY]>0)
        {
            raZ=0;
        }


        if (retreat>0 || uHP[unit]<2 || uHP[unit]==2 && R(30303)<uFat[unit]*uFat[unit]
                || uMP[unit]<-R(4) || uRestEnc[unit]!=0)
        {
            raZ=0;
        } 

        
        // Tiles are checked around the new position. Each must also be within raZ of the current
        // position, so only tiles near both count.
        for (yy=newYY-raZ; yy<newYY+raZ+1; yy++)
        {
            
        for (xx=newXX-raZ; xx<newXX+raZ+1; xx++)
        {
        
        if (xx>-1 && yy>-1 && xx<XSIZE && yy<YSIZE
            )
        {

        if (lMap[uX[unit]][uY[unit]]>0 && lMap[xx][yy]>0 ||
            lMap[uX[unit]][uY[unit]]<1 && lMap[xx][yy]<1)
        {


        // Only empty tiles below the 1000 range that are not already held by the unit's side can
        // be taken.
        if (lMap[xx][yy]<1000 && uMap[xx][yy]==0 && UT_PID[UT[unit]]!=eMap[xx][yy] && DistTo(newXX, newYY, xx, yy)<raZ+1
            && DistTo(uX[unit], uY[unit], xx, yy)<raZ+1)
        {

        if (IsRiver(xx, yy, newXX, newYY, false))
        {
            // a river blocks the zone of control
            continue;
        }

            zocBase=uHP[unit]*5;

            if (stormMap[xx][yy]>0)
            {
                zocBase = zocBase - R(11) - R(11) - R(11);
            }

            if (IsRiver(xx, yy, uX[unit], uY[unit], false))
            {
                zocBase = zocBase + R(11) - R(11) - R(11) - R(11);
            }

            if (lMap[xx][yy]!=1 && lMap[xx][yy]<1000)
            {
                zocBase = zocBase - R(11) - R(11);
            }


            // Side 1 takes a tile when Balance for side 1 passes 144-zocBase. Side 2 takes it when
            // Balance stays under 79+zocBase. Example: uHP=3 gives zocBase 15, so the limits are
            // 129 and 94 before any random reductions.
            if (UT_PID[UT[unit]]==1 && Balance(xx, yy, 1)>144-zocBase)
            {
                eMap[xx][yy]=1;


            } 

            if (UT_PID[UT[unit]]==2 && Balance(xx, yy, 1)<79+zocBase)
            {
                eMap[xx][yy]=2;
                fromMap[xx][yy]=-8; // spotted marker (strong)


           } 
            


        }
        
        }

        }

        }

        }

    }

    /**
     * Result is truncated. Example: 40 of 130 land tiles gives 30. With no land or no side 1 tiles
     * it returns 0, so the division by zero never happens.
     */
    private int CountControlledArea()
    {
        // percentage of land tiles controlled by side 1

        int b1=0;
        int b2=0;

        for (int yy=0; yy<YSIZE; yy++)
        {
        for (int xx=0; xx<XSIZE; xx++)
        {
        if (lMap[xx][yy]>0)
        {
        b1++;
        if (eMap[xx][yy]==1) { b2++; } 
        }
        }
        }

        if (b2>0 && b1>0)
        {
            b1 = 100*b2/b1;
        }
        else
        {
            b1=0;
        }

       

        return b1;
    }
      
    private void AiMoveOrBattle(int unit, int xx, int yy, int c, boolean isEscape)
    {
        // This method moves a unit onto the neighbouring tile xx,yy,
        // attacks enemy combat units there, or retreats to its own city when too weak
        
        int epx;

        if (unit<0) { return; }
        if (xx<0) { return; }
        if (yy<0) { return; }
        if (xx>26) { return; }
        if (yy>21) { return; }

        if (c>18) { return; }

        // Only acts when the target is an adjacent land tile. Anything else goes back to
        // moveTowards with depth c+1.
        if (lMap[xx][yy]>0 && DistTo(xx, yy, uX[unit], uY[unit])<2)
        {
            if (UT_PID[UT[unit]]!=eMap[xx][yy] && HasCombatUnitsAt(xx, yy, 1))
            {
                if (uHP[unit]<2)
                {
                    // too weak to attack
                    GoForOwnCity(unit, c+1, isEscape);
                    return;
                }

                epx=isUnitAt(xx, yy, true);

                if (epx>-1)
                {
                    // don't use team policy if isEscape
                    if (!isEscape && uRestEnc[unit]==0)
                    {
                        // A unit that is not escaping or resting may defend its city instead of
                        // attacking. This needs a Balance for a random side above 130 plus a
                        // per-turn and per-unit offset, side 1 holding under about 70% of the
                        // land, and a supply route in range 2.
                        if (Balance(xx, yy, R(2)+1)>130+TUC%9+(unit%9) 
                             && CountControlledArea()<70+TUC%9+(unit%9) 
                             )
                        {
                        if (HasSupplyRoute(uX[unit], uY[unit], 2)>-1)
                        {
                            // use TEAM policy
                            TacticDefendMyCity(unit, c+1);
                            return;

                        }
                        }
                    }

                    // battle
                    BattleUnits(unit, epx);
                }

                return;
            }

            if (uHP[unit]<1 && UT_PID[UT[unit]]!=eMap[xx][yy])
            {
                // don't enter foreign tiles when damaged
                GoForOwnCity(unit, c+1, isEscape);
                return;
            } 

            MoveTo(unit, xx, yy, 0, false);
            return;
        }

        moveTowards(unit, xx, yy, c+1, isEscape);
        
    }
      
    private boolean HasUnMovedUnits()
    {
        // Are there any movable units left on the strategic map?

        for (int i=0; i<MAXU; i++)
        {
            if (UT[i]>-1 && uX[i]>-1 && uMP[i]>0 && uKnown[i]<96 && UT_PID[UT[i]]==1) // 96 and up marks a unit as done
            {
                return true;
            }
        }
        return false;
    }

    private int HasUnMovedUnitsInt()
    {
        // Are there any movable units left on the strategic map?

        for (int i=0; i<MAXU; i++)
        {
            if (UT[i]>-1 && uX[i]>-1 && uMP[i]>0 && uKnown[i]<96 && UT_PID[UT[i]]==1) // 96 and up marks a unit as done
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Unlike HasUnMovedUnits, this also counts side 1 units off the map (uX below 0).
     */
    private int CountUnMovedUnitsNotMarkedDone()
    {
        int k=0;

        for (int i=0; i<MAXU; i++)
        {
            if (UT[i]>-1 && uMP[i]>0 && uKnown[i]<96 && UT_PID[UT[i]]==1) // 96 and up marks a unit as done
            {
                k++;
            }
        }

        return k;
    }
    
    private int EMAPTOC(int xx, int yy, int side, int c)
    {
        // count the tiles within radius c around xx,yy (same land or water type)
        // that are not controlled by side; 100 if xx,yy is off the map

        Max4=0;

        // EMAPTOC and the EMAPTO methods write Max4 (and C8) as fields, which other code may read
        // after the call.
        if (!(xx>=0) || !(yy>=0) || !(xx<XSIZE) || !(yy<YSIZE)) { return 100; }

        for (int j=yy-c; j<yy+c+1; j++)
        {
        for (int i=xx-c; i<xx+c+1; i++)
        {
        if (i>-1 && j>-1 && i<XSIZE && j<YSIZE 
            
            && !(eMap[i][j]==side) 
            
            && (lMap[xx][yy]>0 && lMap[i][j]>0 || lMap[xx][yy]==0 && lMap[i][j]==0)
            && !(i==xx && j==yy)
            )
        {
            if (DistTo(xx, yy, i, j)>c)
            {
                continue;
            }

            Max4++;
        }
        }
        }

        return Max4;
    }

    private int EMAPTO(int xx, int yy, int side, int c)
    {
        // Return the percentage of tiles within radius c around xx,yy
        // (same land or water type) that are not controlled by side

        C8=0;
        Max4=0;

        if (!(xx>=0) || !(yy>=0) || !(xx<XSIZE) || !(yy<YSIZE)) { return 100; }

        for (int j=yy-c; j<yy+c+1; j++)
        {
        for (int i=xx-c; i<xx+c+1; i++)
        {
        if (i>-1 && j>-1 && i<XSIZE && j<YSIZE
            &&
            (lMap[xx][yy]>0 && lMap[i][j]>0 || lMap[xx][yy]<1 && lMap[i][j]<1)
            )
        {
        if (!(i==xx && j==yy))
        {
            // On the same row DistTo is not used. The x difference alone must be 1..c.
            if (j==yy)
            {
                // same row: check by x distance only
                if ((i-xx>=c+1 || i-xx<0) && (xx-i>=c+1 || xx-i<0))
                {
                    continue;
                }
            }
            else
            {
                if (!(DistTo(xx, yy, i, j)<c+1))
                {
                    continue;
                }
            }

                                Max4++;

            

                if (side!=eMap[i][j])
                {
                    C8++;
                }
            
        }
        }
        }
        }

        // With no matching neighbours it reports 100, as if nothing around were controlled.
        if (Max4>0)
        {
            return C8*100/Max4;
        }
        return 100;
    }

    private int EMAPTO2(int xx, int yy, int side, int c)
    {
        // Return the percentage of tiles in the square of radius c around xx,yy
        // (same land or water type) that are not controlled by side

        C8=0;
        Max4=0;

        if (!(xx>=0) || !(yy>=0) || !(xx<XSIZE) || !(yy<YSIZE)) { return 100; }

        for (int j=yy-c; j<yy+c+1; j++)
        {
        for (int i=xx-c; i<xx+c+1; i++)
        {
        if (i>-1 && j>-1 && i<XSIZE && j<YSIZE
            &&
            (lMap[xx][yy]>0 && lMap[i][j]>0 || lMap[xx][yy]==0 && lMap[i][j]==0) 
            && !(i==xx && j==yy)
            
            )
        {


                                Max4++;

            

                if (side!=eMap[i][j])
                {
                    C8++;
                }
            
        
        }
        }
        }

        if (Max4>0)
        {
            return C8*100/Max4;
        }
        return 100;
    }

    private void initStats()
    { // clear the statistics table
        int i, k;

        for (k=0; k<5; k++)
        {
        for (i=0; i<100; i++)
        {
            gStats[k][i]=0;
        } 
        } 
    }

    /**
     * Items (eReact above 2) on the tile other than unit pt react to it. A minefield of another
     * side costs MP unless the unit is type 42, then the minefield is always removed. VAL1 below
     * 10 is a flat loss. 10..999 is a percent of the type's MP, e.g. MP 6 with VAL1 50 loses 3.
     * The loss is applied only with chance VAL2 in 100.
     */
    private void reactToItemsAt(int dammTestXX, int dammTestYY, int pt)
    { 
        int i; 

        lostMP=0; 

        for (i=0; i<MAXU; i++) 
        { 
        if (UT[i]>-1 && uX[i]==dammTestXX && uY[i]==dammTestYY && i!=pt && UT_eReact[UT[i]]>2  
            ) 
        { 
            if (UT_eReact[UT[i]]==4 // minefield
                && UT[pt]!=42
                && UT_PID[UT[i]]!= UT_PID[UT[pt]] ) 
            { 
                if (UT_VAL1[UT[i]]>0 && UT_VAL1[UT[i]]<10) { lostMP = UT_VAL1[UT[i]]; }  
                if (UT_VAL1[UT[i]]>9 && UT_VAL1[UT[i]]<1000) { lostMP = UT_MP[UT[pt]]*UT_VAL1[UT[i]]/100; }  

            if (UT_VAL2[UT[i]]>R(100))
            { 
                uMP[pt] = uMP[pt] - lostMP;
               
                        uNote[pt] = "Minefield: -"+lostMP+" MP"+GetSS(lostMP);       
                aNote = "-"+lostMP+" MP"+GetSS(lostMP)+" (" + uName[i] + ")";
            }

            KillUnit(i, 0);

            } 
        } 
        } 
    }

	private int gIsEscape;
	private int gToX;
	private int gToY;
	private int mCost1;
	private int mCost2;
	private int mCost3;
	private int mCost4;
	private int riMP;
	private int movedFromX;
	private int movedFromY;
	private byte[][] uMap2 = new byte[XSIZE][YSIZE];

	/*
	 * THIS IS THE MOVE METHOD
	 * 
	 */
	private void MoveTo(int unit,int x,int y,int isEscape, boolean RETREAT_ALLOWED){
		
		
		// this is needed to check if move back (popup) is needed
		int fromX=uX[unit];
		// fromX/fromY are read before the bounds check below, so unit must already be a valid
		// index (unit is -1 fails here, not at the guard).
		int fromY=uY[unit];
		
				
		// The map is 27 columns by 22 rows; any target outside it, or a negative unit, makes the
		// whole move a silent no-op.
		if(unit>-1 && x>-1 && y>-1 && x<XSIZE && y<YSIZE ){

			if(DistTo( x,y, uX[unit],uY[unit])>1){

				// CAN'T MOVE MANY HEXAGONS AT ONCE
				if(UT_PID[UT[unit]]==1) aNote ="Cannot move several hexagons at once";


			}else{



				// units of side 2 are blocked by combat units and by crowded hexagons
				if( UT_PID[UT[unit]]==2 ){   

					if(HasCombatUnitsAt(x, y,1)){
							

						return; 	

					}

					// A crowded hexagon blocks side 2 when its unit count exceeds a threshold of 1
					// to 5 that shifts with TUC and the unit index, e.g. TUC 7, unit 3 gives
					// 10%5+1 = 1. Escapes, retreats and units with 1 HP or less ignore it.
					if(uMap[x][y]>((TUC+unit)%5+1) && isEscape<1 && !RETREAT_ALLOWED && uHP[unit]>1 ){
						
						
						return; 	

					}
				}


				// side 1 moving into a hexagon controlled by side 2
				boolean intoSide2Hex=( eMap[x][y]==2 && UT_PID[UT[unit]]==1)? true : false;


				// ask before moving straight back
				if(x==movedFromX && y==movedFromY && Settings.moveBack>0  && UT_PID[UT[unit]]==1 && !RETREAT_ALLOWED){

					// The pending move is stored in gmUID/gToX/gToY/gIsEscape so the dialog answer
					// (id 89) can repeat it; MoveTo returns without moving.
					this.gmUID=unit;
					this.gToX=x;
					this.gToY=y;
					this.gIsEscape=isEscape;


					this.showYesNoDialog("MOVE BACK?", "Are you sure you want to immediately move back to where you just came from?"+canBeDisabledString(), 89);
					

					return;
				}
				


				// ask before moving into a hexagon with units (not asked again for the same target)
				if(this.gToX!=x || this.gToY!=y){

					if( UT_PID[UT[unit]]==1 && !RETREAT_ALLOWED && isEscape<1 ) {

						if(UT[unit]!=16 && UT[unit]!=17 ){


							if(Settings.moveOver>0   ){


								// if there are units
								if(HasCombatUnitsAt(x, y,  UT_PID[ UT[unit] ])){

									// Number of BLOCKING units is > 0
									if( (uMap[x][y] - CountUTAt(x, y,17)-CountUTAt(x, y,16)-CountUTAt(x, y,15))>0 ){


										this.gmUID=unit;
										this.gToX=x;
										this.gToY=y;
										this.gIsEscape=isEscape;

										if(Settings.moveOver==1){

										// With moveOver set to any value other than 1 the move is
										// still stopped, but no dialog is shown.
										this.showYesNoDialog("MOVE INTO A HEXAGON WITH UNITS?", "Are you sure you want to move into a hexagon which already has one or more units in it?"+canBeDisabledString(), 82);
									
										
										}


										return;
									}
								}

							}

						}


					}
				}

				// WARN ABOUT RIVERS
				
				if(UT_PID[UT[unit]]==1  
						&& !RETREAT_ALLOWED  
						&& UT[unit]!=16 && UT[unit]!=17 
						) {

					// skipRiverYesNo lets one move pass the river question; it is cleared right
					// below for every move that gets this far.
					if(!skipRiverYesNo){

						if(IsRiver(x, y,  uX[unit],uY[unit],true) ){

							if( Settings.riverYes >0

								// are there ENEMY hexagons NEARBY?
								&& CountEnemyHexagons(x, y,1)>0

								){

								this.gmUID=unit;
								this.gToX=x;
								this.gToY=y;
								this.gIsEscape=isEscape;

								showYesNoDialog("CROSS RIVER?", "Are you sure you want to cross the river?"+canBeDisabledString(), 3);
								

								return;

							}
						}
					}
				}

				// else reset
				skipRiverYesNo=false;


				// Arrows
				this.MoveArrows(unit, x, y);


				// clear the unit's note
				this.uNote[unit]="-";

				// these unit types may leave a type 27 unit behind near enemy area
				if( (UT[unit]==6 
								|| UT[unit]==8
								|| UT[unit]==9
								|| UT[unit]==10)
						&& uRestEnc[unit]==0 
						&& uMap[uX[unit]][uY[unit]]<2   
						&& lMap[uX[unit]][uY[unit]]<1000
						&& isEscape<1   
						&& IsEMapSetEnemy(uX[unit], uY[unit], 2, 1+R(2))
						&& R(3)==0 
						){
					// Leaves a type 27 unit on the hexagon being left, before the unit's position
					// changes.
					U(uX[unit],uY[unit],27,"");
				}

				// type 42 removes units of type 18 and 27 in the target hexagon
				if( UT[unit]==42){
					// Unit slots are assumed to run 0 to 249.
					for(int u=0;u<MAXU;u++){

						if( uX[u]==x && uY[u]==y && (UT[u]==18 || UT[u]==27) ){
							KillUnit(u,0);
						}

					}

				}


				needSaving=true;

				reactToItemsAt(x,y,unit);


				// Recorded before uX/uY change, so movedFromX/Y hold the origin used by the
				// move-back question.
				if(UT_PID[UT[unit]]==1)movedFromX=uX[unit]; 
				if(UT_PID[UT[unit]]==1)movedFromY=uY[unit];

				// moving ends resting
				if(uRestEnc[unit]>0) uRestEnc[unit]=0;


				boolean onRoad=false;

				// Units of this reaction type always pay 1 MP, ignoring roads.
				if(UT_eReact[UT[unit]]==2){
					uMP[unit]--;
				}

				// road to road costs 1 MP
				else if(roadMap[x][y] && roadMap[uX[unit]][uY[unit]] ){

					onRoad=true;

					uMP[unit]--;


				// WITHOUT ROAD: COST IS 2
				}else{

					uMP[unit]-=2;

				}

				// river crossing cost
				if(!onRoad && getStrike(unit)<1 &&
						IsRiver(x, y,  uX[unit],uY[unit],true)  && UT_MP[UT[unit]]>0 ){


					// Worked example: UT_MP 4, three adjacent enemy units minus one own (mCost2 =
					// 4), 2 enemy hexagons, 1 own unit in an own hexagon gives riMP = 4+4+2-1 = 9,
					// clamped to 4..20.
					this.mCost1=UT_MP[UT[unit]];

					// 2 MP per adjacent enemy unit, reduced by own units
					this.mCost2=2*this.FB(CountEnemyUnits( x, y, UT_PID[UT[unit]], unit )-CountEnemyUnits( x, y, SwitchEmpires(UT_PID[UT[unit]]), unit ),  0, 9);

					// Count enemy hexagons!
					this.mCost3= CountEnemyHexagons(x, y,  UT_PID[UT[unit]]);


					this.mCost4=0;

					// own units in an own hexagon reduce the cost
					if(UT_PID[UT[unit]]==1 && eMap[x][y]==1 )	mCost4=countUnitsAt(  x, y, 0,0);

					if( UT_PID[UT[unit]]==2 && eMap[x][y]==2 )mCost4=countUnitsAt(  x, y, 0,0);

					
					this.riMP=this.FB( mCost1 + mCost2 + mCost3 - mCost4 , UT_MP[UT[unit]],      20) ;

					// pontoons (level 12) halve the cost
					if(riMP>UT_MP[UT[unit]] && (HasLevel(unit, 12) || UT_PID[UT[unit]]==2 && R(2+riMP/3)>0 && isEscape<1) ){
						// Pontoons only act when the cost exceeds the type's max MP; they are
						// consumed and the halved cost is clamped to at least 1, e.g. 9 becomes 4.
						this.riMP=this.FB( riMP/2   , 1,  20) ;

						KilLevel(unit,12);
					}
					// the 2 MP already paid count towards the crossing cost
					uMP[unit]=(byte)(uMP[unit]-riMP+2);

					if(Settings.riverC>0 && UT_PID[UT[unit]]==1 && !PRETURN_IN_PR && riMP>UT_MP[UT[unit]] ){

						POP(   
						"River crossing cost!"
						+ "\n\n- "+  mCost1 + " MP" +  GetSS( mCost1 )   +" (max move points of the unit type)"
						+"\n\n- "+  mCost2 + " MP" +  GetSS( mCost2 ) + " (2 MPs per enemy unit adjacent to the hexagon you are moving into, effect of enemy units can be blocked by own units)"
						+ "\n\n- "+ mCost3 + " MP" +  GetSS(  mCost3 ) +" (1 MP per enemy controlled hexagon adjacent to the hexagon you are moving to)"
						+ "\n\n+ "+ mCost4 + " MP" +  GetSS(  mCost4 ) +" (Each own unit in the target hexagon reduces cost by 1, but not below max MPs of the unit type)"
						+ "\n\nPlease note that there might be extra terrain related MP costs."
						+ "\n\nPontoons assigned to unit can halve river crossing cost (but pontoons are only activated if river crossing cost is more than max MPs of the unit type, which indicates there is enemy area nearby)!"
						+ "\n\n"
								   
						);


					}


					// add note
					if(UT_PID[UT[unit]]==1 ){

						// visual only
						uNote[unit]="River: "+"-"+riMP+" MP"+   GetSS(  riMP )  ;
						// Overwrites aNote, so the uphill text below is appended after the river
						// text.
						if(!PRETURN_IN_PR) aNote="RIVER: Lost "+riMP+" move point"+ GetSS(  riMP);
						
					}
				}


				this.MoveForest(unit, x, y);

				this.MoveStorm(unit, x, y);

				// UPHILL
				if(  !onRoad && getStrike(unit)<1 &&   lMap[x][y]>(lMap[fromX][fromY]+20) 
						&&  lMap[x][y]<1000 && UT_MP[UT[unit]]>0
						&& !HasLevel(unit, 28) 
						){
					uMP[unit]-=1;

					// ALSO FATIGUE FOR UPHILL
					uFat[unit]+=(2+R(5));

					// visual only
					if(UT_PID[UT[unit]]==1 ){
						uNote[unit]="Uphill: -"+1+" MP";
						if(!PRETURN_IN_PR) aNote+="    -"+1+" MP (uphill)";
					}
				}

				// Resets uKnown once it passes 96.
				if(uKnown[unit]>96) uKnown[unit]=0; 

				// uMap counts units per hexagon: decremented at the old position before uX/uY
				// change and incremented at the new one; reordering breaks the counts.
				uMap[uX[unit]][uY[unit]]--;


				// Units with no strength and no HP but some MP weigh 10 in uMap2, moved with the
				// unit the same way as uMap.
				if(UT_STR[UT[unit]]<  1  && UT_MP[UT[unit]]>0 && UT_HP[UT[unit]]<  1  ) uMap2[uX[unit]][uY[unit]]-=10;

				uX[unit]=(byte)x;
				uY[unit]=(byte)y;

				uMap[uX[unit]][uY[unit]]++;


				if(  UT_STR[UT[unit]]<  1   && UT_MP[UT[unit]]>0 && UT_HP[UT[unit]]<  1   ) uMap2[uX[unit]][uY[unit]]+=10;


				
				if(UT_PID[UT[unit]]==1 ){ if( !PRETURN_IN_PR && Settings.vibMove>0 ) Vibb(20*Settings.vibMove);  }// unit moved


				this.MoveFatigue(unit, x,y, fromX, fromY);

				SeizeCity(unit,x,y);

				UpdateFOG(unit, isEscape);
				

				if(UT_PID[UT[unit]]==2 ){
					if(eMap[x][y]==1){
						// Side 2 marks the target in fromMap with -8 on side 1 territory,
						// otherwise -3, and remembers where it came from.
						fromMap[x][y]=-8;
					}else fromMap[x][y]=-3; 


					movingFromX=fromX;
					movingFromY=fromY;
				}

				this.UpdateZOC(unit, fromX, fromY,isEscape);


				// intoSide2Hex was taken before the move, because SeizeCity and UpdateZOC may change
				// eMap.
				if(UT_PID[UT[unit]]==1 && intoSide2Hex){

					CheckAchievements();
					preturnMap9(x-4, x+4, y-4, y+4);

				}

				supportUnitsEscape(x, y, unit, fromX, fromY);

			}// DIST TO is 1

		}// all okay?
		
	}


	// seizes cities, hands out loot and makes nearby enemy units withdraw
	private void SeizeCity(int sUnit,int xT,int yT){
		

		String lootMsg="";
		
		String TRAPPED="";
		String TRAPPED2="";

		if(lMap[xT][yT]>=1000 && sUnit>=0){

			// MUST BE ENEMY CITY!
			int city=-1;


			for(int g=1;g<MAXC;g++){
				if(CityX[g]==xT && CityY[g]==yT  && CitySize[g]>0 ){
					if( CityPID[g]  !=  UT_PID[UT[sUnit]] ){
						city=g;

					}
				}
			}

			if(city>-1){

				if(UT_PID[UT[sUnit]]==1){

					// VP gain equals the city size.
					this.tHumanVP+=this.CitySize[city];
				}else{
					this.tAiVP+=this.CitySize[city];
				}

				this.CheckBigAdvances();

				CityPID[city]=UT_PID[UT[sUnit]];

				// capture count
				if(CityCC[city] <99 ) CityCC[city]++;
				

				if(UT_PID[UT[sUnit]]==2 ){

					this.hlCID="# "+GetEmpireName(UT_PID[UT[sUnit]])+" "+GetCaptured()+" "+CityName[city]+" ("+CitySize[city]+" VP"+GetSS( CitySize[city] )+").\n"+this.hlCID;

					// Side 2 captures only log the event; loot, withdrawals and area turnover are
					// side 1 only.
					return;
				}


				// loot from a larger city captured for the first time
				if(CitySize[city]>3 && UT_PID[UT[sUnit]]==1 && CityCC[city]<2){

					String lootList="";

					for(int g=0;g<CitySize[city]/3+1;g++){

						int resType=GetRewardResource();
						U(-1,-1,resType,"");
						lootList="+ "+UT_NAME[resType]+"\n"+lootList;
						this.hlRES="# "+UT_NAME[resType]+" (seized from "+CityName[city]+").\n"+this.hlRES;
					}

					lootMsg="\n\nAnd seized following loot:\n\n"+lootList;
				}


				// ALLIES TRAP UNITS NEARBY WHEN THEY SEIZE CITY
				int unitID2=-1;

				if(CitySize[city]>3 && UT_PID[UT[sUnit]]==1){


					unitID2=FindUnitOnlyMoveables( xT, yT, 2, 3, -1);


					if(unitID2>-1){

						TryEscape( unitID2, xT, yT, 1);

						TRAPPED="\n\n"+uName[unitID2]+" withdrew in shock.";
					}
				}
				if(CitySize[city]>6 && UT_PID[UT[sUnit]]==1){

					// Excludes unitID2 so the same unit is not chosen twice.
					int unitID3=FindUnitOnlyMoveables( xT, yT, 2, 3, unitID2);


					if(unitID3>-1){

						TryEscape( unitID3, xT, yT, 1);

						TRAPPED2="\n\n"+uName[unitID3]+" withdrew in shock.";
					}
				}


				aNote=GetEmpireName(UT_PID[UT[sUnit]])+" "+GetCaptured()+" "+CityName[city]+" ("+CitySize[city]+" VP"+GetSS( CitySize[city] )+")";

				// CHANGE TEXT "CAPTURED" IF IT WAS RECAPTURED INSTEAD
				if(CityCC[city] >1) aNote=  aNote.replace("captured", "recaptured");


				this.hlCID="# "+aNote+".\n"+this.hlCID;

				if(UT_PID[UT[sUnit]]==1) 
				POP((aNote 
						+lootMsg	
						+"\n\nIn addition, in the case the city is not insignificant, some of the nearby hexagons might have turned under your control or became visible, and one or more nearby enemy units might have pulled back in shock."+TRAPPED+TRAPPED2
					).replace("\n\n\n", "\n\n"));


				// nearby enemy hexagons may turn over or become visible, less likely further away
				if(CitySize[city]>3 && UT_PID[UT[sUnit]]==1){

					int turned=0;

					// Scans the 5x5 square around the city, skipping off-map, occupied, city and
					// non-positive-height hexagons.
					for(int yy=CityY[city]-2;yy<CityY[city]+2+1;yy++){
						for(int xx=CityX[city]-2;xx<CityX[city]+2+1;xx++){

							if(xx>-1 && yy>-1 && xx<XSIZE && yy<YSIZE && eMap[xx][yy]==2 && uMap[xx][yy]<1
									&& lMap[xx][yy]<1000 && lMap[xx][yy]>0){

								int dist=DistTo(xx, yy, CityX[city], CityY[city])+1;

								// Flip chance is 1/(dist*dist+turned): an adjacent hexagon (dist
								// 2) first flips with 1 in 4, and each flip makes further ones
								// less likely.
								if(R(dist*dist+turned)==0){
									turned++;
									eMap[xx][yy]=1;
									sMap[xx][yy]=1;
								}else if(R(dist)==0){
									sMap[xx][yy]=1;
								}
							}
						}
					}
				}

			}// city>-1
			
		}

	}
	
	
	private void initAchievements(){

		while(gAchArea % 10>0)gAchArea++;
		while(gAchVP % 10>0)gAchVP++;

		// catch up
		while(gAchArea<CountControlledArea()) gAchArea+=10;
		while(gAchVP<CountVP(1)) gAchVP+=10;

	}
	
	// picks a reward unit type, rerolling types the player already has many of
	private int GetRewardResource(){
		
		// Every reroll is only taken when the current pick is over-represented, with a rising
		// limit of 4 to 7 owned.
		int rewardType=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		
		if(this.CountUnUT( rewardType)>4) rewardType=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		if(this.CountUnUT( rewardType)>5) rewardType=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		if(this.CountUnUT( rewardType)>6) rewardType=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		if(this.CountUnUT( rewardType)>7) rewardType=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));

		
		return rewardType;
		
	}
	
	// rewards each further 10 percent of controlled map and each further 10 VPs held
		private void CheckAchievements(){
			int curVp=this.CountVP(1);
			int curArea=CountControlledArea();
			int resId1=-1;
			int resId2=-1;
			int resId3=-1;
			int id1,id2,id3;
			String added="";
			
			// No rewards during the preturn phase.
			if(PRETURN_IN_PR) return;
			
			
			// 1) AREA
			if(curArea>gAchArea){
				
				resId1=GetRewardResource();
				// Extra rewards above 30 and 60 percent, each with a 2 in 3 chance.
				resId2=curArea>30 && R(3)>0 ? GetRewardResource() : -1;
				resId3=curArea>60 && R(3)>0 ? GetRewardResource() : -1;
				
				id1=U(-1,-1, resId1,"");
				id2=resId2>-1? U(-1,-1, resId2,""):-1;
				id3=resId3>-1?U(-1,-1, resId3,""):-1;
				
				if(id1>-1) added="+ "+UT_NAME[UT[id1]]+"\n";
				if(resId2>-1 && id2>-1) added="+ "+UT_NAME[UT[id2]]+"\n"+added;
				if(resId3>-1 && id3>-1) added="+ "+UT_NAME[UT[id3]]+"\n"+added;
				
				POP("ACHIEVEMENT\n\nYou now control over "+gAchArea+" percent of the map.\n\nReward:\n"+added
					+"\n\n"
					+ this.LoadAchievements(1, gAchArea)+GetQuote());
				this.hlEVENT="# Achievement: "+("You now control over "+gAchArea+" percent of the map.")+"\n"+this.hlEVENT;
				
				SaveAchievement(1,gAchArea,this.TUC);

				
				// Thresholds rise by only 10 per call, so a large jump is rewarded over several
				// calls.
				this.gAchArea+=10;
			}
			
			// 2) HELD VP
			if(curVp>gAchVP){
				
				added="";
				
				resId1=GetRewardResource();
				// Extra rewards once holding more than one third, then two thirds, of CountVP(-1).
				resId2=curVp*3>CountVP(-1)*1 && R(3)>0 ? GetRewardResource() : -1;
				resId3=curVp*3>CountVP(-1)*2 && R(3)>0 ? GetRewardResource() : -1;
				
				id1=U(-1,-1, resId1,"");
				id2=resId2>-1? U(-1,-1, resId2,""):-1;
				id3=resId3>-1?U(-1,-1, resId3,""):-1;
				
				if(id1>-1) added="+ "+UT_NAME[UT[id1]]+"\n";
				if(resId2>-1 && id2>-1) added="+ "+UT_NAME[UT[id2]]+"\n"+added;
				if(resId3>-1 && id3>-1) added="+ "+UT_NAME[UT[id3]]+"\n"+added;

				
				POP("ACHIEVEMENT\n\nYou now control over "+gAchVP+" Victory Points (VPs).\n\nReward:\n"+added
						+"\n\n"
						+ this.LoadAchievements(2, gAchVP)+GetQuote());
				this.hlEVENT="# Achievement: "+("You now control over "+gAchVP+" Victory Points (VPs).")+"\n"+this.hlEVENT;
				
				SaveAchievement(2,gAchVP,this.TUC);

				this.gAchVP+=10;
			}
					
			
		}

		
	private void SaveAchievement(int type, int value, int time){

		// Appends one line per achievement; write errors are ignored and the stream is always
		// closed, also when the flush fails.
		OutputStreamWriter outputStreamWriter = null;

		try {
			// 32768 = Context.MODE_APPEND
			outputStreamWriter =
			        new OutputStreamWriter(this.openFileOutput("achievements.txt", Context.MODE_APPEND));
			outputStreamWriter.append("|"+type+"|"+value+"|"+time+"|"+getPVM()+"|\n");
		}

		catch (IOException e) {
		}
		finally{
			if(outputStreamWriter!=null){
				try{
					try { outputStreamWriter.flush(); }
					finally { outputStreamWriter.close(); }
					
				}catch(IOException e){}
			}
		}

	}

    /**
     * Scans achievements.txt and returns a sentence for the lowest turn recorded for (achType,
     * achValue), or an empty string when the file is missing, unreadable or has no match.
     */
    private String LoadAchievements(int achType, int achValue) {
        // the vars that serve as compare fields
        int earliestTurn = 99999;
        String earliestName = "";

        FileInputStream fis = null;
        try {
            fis = openFileInput("achievements.txt");
        } catch (FileNotFoundException e) {
        }
        if (fis != null) {
            // read the whole file as lines
            try {
                String line = "";
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr, 50000);
                // Each line is "prefix|type|value|turn|name|"; for example "A|3|5|12|Beach|" gives type 3,
                // value 5, turn 12 and name "Beach". The trailing '|' is needed because the name is cut
                // at the next delimiter.
                while ((line = br.readLine()) != null) {

                    String tsearch = "|";
                    int si;
                    int nextSi;

                    // BREAKUP: lineType
                    si = line.indexOf(tsearch, 0) + 1;
                    // Skips empty lines and lines whose first '|' is the last character, since no
                    // fields follow.
                    if (si < line.length()) {
                        nextSi = line.indexOf(tsearch, si);
                        int lineType = Integer.parseInt(line.substring(si, nextSi));

                        // BREAKUP: lineValue
                        si = (nextSi + 1);
                        nextSi = line.indexOf(tsearch, FB(si, line.length()));
                        int lineValue = Integer.parseInt(line.substring(si, nextSi));

                        // BREAKUP: turn
                        si = (nextSi + 1);
                        nextSi = line.indexOf(tsearch, FB(si, line.length()));
                        int turn = Integer.parseInt(line.substring(si, nextSi));

                        // BREAKUP: achievement
                        si = (nextSi + 1);
                        nextSi = line.indexOf(tsearch, FB(si, line.length()));
                        String name = line.substring(si, nextSi);

                        // keep the earliest turn for this achievement
                        if (achType == lineType && achValue == lineValue && turn < earliestTurn) {
                            earliestTurn = turn;
                            earliestName = name;
                        }
                    }
                }
            } catch (IOException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // 99999 marks "not found", so a recorded turn of 99999 or more is never reported.
        if (earliestTurn < 99999) {
            // return achievement achieved
            return "You have reached this achievement in the turn " + earliestTurn + " on " + earliestName + ".\n\n";
        } else {
            return "";
        }
    }

    /**
     * True when an in-bounds neighbour at distance 1 has the same eMap value and the same kind of
     * lMap value (both positive, or both zero or below) as the target tile.
     */
    private boolean areThereDefenderHexagons(int dXtile, int dYtile) {
        // Walks the 3x3 box around the tile; corners that are not at distance 1 are rejected
        // below.
        for (int tempTileY = (dYtile - 1); tempTileY < (dYtile + 1 + 1); tempTileY++) {
            for (int tempTileX = (dXtile - 1); tempTileX < (dXtile + 1 + 1); tempTileX++) {
                // Keeps indices inside the 27 x 22 map arrays.
                if (tempTileX > -1 && tempTileY > -1 && tempTileX < XSIZE && tempTileY < YSIZE) {
                    if (!(tempTileX == dXtile && tempTileY == dYtile)) {
                        if ((lMap[tempTileX][tempTileY] > 0 && lMap[dXtile][dYtile] > 0) ||
                                (lMap[tempTileX][tempTileY] < (0 + 1) && lMap[dXtile][dYtile] < (0 + 1))) {
                            if (eMap[tempTileX][tempTileY] == eMap[dXtile][dYtile]) {
                                if (DistTo(tempTileX, tempTileY, dXtile, dYtile) == 1) {
                                    // there is a defender hexagon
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

    /**
     * Returns true only if the defender's position differs from (toXtile, toYtile) after
     * TryEscape. The nested checks are gates: failing any one leaves the defender in place with no
     * move point cost.
     */
    private boolean DoEscape(int toXtile, int toYtile, int attackerUnit, int defender) {
        boolean escaped = false;
        if ((UT_PID[UT[defender]] != 2) || uHP[defender] <= (R(2) + (1 + 0)) || toYtile <= (16 + R(0 + 9) + 0)) {
            if ((UT_PID[UT[defender]] != 2) || uHP[defender] <= (R(2) + (1 + 0)) || (CountControlledArea() <= (70 + R(0 + 55) + 0))) {
                if ((UT_PID[UT[defender]] != 2) || uHP[defender] <= (R(2) + (1 + 0)) || (uMap[toXtile][toYtile] != 1) || R(3 * WillWithdrawLeadToEncirclement(toXtile, toYtile) + 2) <= 1) {
                    // Unit types with no move points never withdraw.
                    if (UT_MP[UT[defender]] > 0) {
                        if (uMP[defender] > (-(R(6) + R(6) + R(6) + R(6) + 0))) {
                            if (lMap[toXtile][toYtile] < 1000 || lMap[toXtile][toYtile] >= 1044 || UT_PID[UT[defender]] != 2 || (CountControlledArea() <= (55 + (TUC % 9) + (defender % 9) + 0))) {
                                // True only for UT_PID 1 units when both the R check and the
                                // Balance threshold of 111 fail.
                                boolean isInfaOverBalanced = ((UT_PID[UT[defender]] != 1) || R(2 + toYtile) <= (16 + 0) || Balance(toXtile, toYtile, 2) >= (55 + 56) + (0 + (0 + (0 + 0))) + (0 + (0 + 0))) ? (false) : (true);
                                // True only for UT_PID 2 units other than type 6 before turn 10,
                                // when the R roll is 0.
                                boolean no_mp_left = ((UT_PID[UT[defender]] != 2) || UT[defender] == 6 || R(TUC + 2 + 0) != 0 || TUC >= (10 + 0)) ? (false) : (true);
                                // Any one of these triggers a withdrawal attempt, including a
                                // defender at 0 HP.
                                if (isInfaOverBalanced == true || uHP[defender] == (0 + 0) || (uHP[defender] == (0 + 1) && R(5) == 0) || no_mp_left == true || (UT[defender] == 13 && R(uHP[defender] + 2) == 0) || ((UT_PID[UT[defender]] == 1) && Balance(toXtile, toYtile, R(2) + (0 + 1) + R(2)) < ((40 - 10) + toYtile) && R(2) == 0) || ((UT_PID[UT[defender]] == 2) && Balance(toXtile, toYtile, R(2) + (0 + 1) + R(2)) > (200 + R(33) + R(33) + R(33)) && R(2) == 0)) {
                                    // escaping is a success if there are defender hexagons
                                    if (areThereDefenderHexagons(toXtile, toYtile) == true) {
                                        // try to withdraw the defender
                                        TryEscape(defender, uX[attackerUnit], uY[attackerUnit], 1);

                                        // check if the escape was a success
                                        if (uX[defender] != toXtile || uY[defender] != toYtile) {
                                            // escaped
                                            escaped = true;

                                            // Without a valid attacker the withdrawal still
                                            // counts, but no message is written and no unit moves
                                            // in.
                                            if (attackerUnit > -1 && UT[attackerUnit] > -1) {
                                                if (UT_PID[UT[defender]] == 1) {
                                                    if (uHP[defender] < 2) {
                                                        // The 1 HP case names the attacker; stronger
                                                        // defenders get the generic enemy force wording
                                                        // instead.
                                                        hlESC = "# " + uName[defender] + " (" + uHP[defender] + " HP" + GetSS(uHP[defender]) + ") withdrew in front of " + uName[attackerUnit] + " " + ION(toXtile, toYtile) + ".\n" + hlESC;
                                                    }
                                                    if (uHP[defender] > 1) {
                                                        hlESC = "# " + uName[defender] + " (" + uHP[defender] + " HP" + GetSS(uHP[defender]) + ") withdrew in front of " + GetOverWhelming() + " enemy force " + ION(toXtile, toYtile) + ".\n" + hlESC;
                                                    }
                                                } else {
                                                    // Settings.combat chooses between a popup and a note
                                                    // kept in aNote.
                                                    if (Settings.combat > 0) {
                                                        POP("BATTLE\n\n" + uName[defender] + " " + GetMoveBack() + " without engaging in combat.\n\n");
                                                    } else {
                                                        aNote = "BATTLE: " + uName[defender] + " " + GetMoveBack() + " without engaging in combat";
                                                    }
                                                }

                                                // if no opposing combat units remain at this hexagon, move the attacker there
                                                if (HasCombatUnitsAt(toXtile, toYtile, SwitchEmpires(UT_PID[UT[attackerUnit]])) == false) {
                                                    MoveTo(attackerUnit, toXtile, toYtile, 1, false);
                                                }
                                            }
                                        } else {
                                            // failed withdrawal costs move points
                                            uMP[defender] = (byte) (uMP[defender] - (R(2) + R(2) + R(2) + R(2)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return escaped;
    }

	private int bMultiplier;
	private int drawBAL;
	private int nMP;
	private boolean skipInv;
	private String bRES = "";
	private int bAttUID;
	private int bDefUID;
	private int plrLostCC;
	private int[] AcBa = new int[20];

	/**
	 * Resolves one attack of unit iAtt on unit iDef. It does nothing unless both indexes and their
	 * types are valid, both types have positive strength and an eReact below 3. Results go to
	 * msgBAT, aNote, bRES and the HP, MP and fatigue arrays.
	 */
	private void BattleUnits(int iAtt, int iDef)
	{
		int u, i;
		byte x, y;
		int unitSlotPct;
		// Sampled before any unit is moved or killed, so every rout check below uses the
		// pre-battle value.
		unitSlotPct=CountUIDPercent();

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
			// Taken before the battle, since a destroyed attacker's UT is -1 afterwards.
			boolean attByPlayer = UT_PID[UT[iAtt]] == 1;

			// When DoEscape returns true, the whole combat calculation is skipped.
			if (!DoEscape(x, y, iAtt, iDef))
			{
				if (Settings.vibCombat == 1) Vibb(1 + uHP[iAtt] * uHP[iDef] * UT_STR[UT[iAtt]] * UT_STR[UT[iDef]] * 2); //A throb (based on unit health and strength)
				if (Settings.vibCombat == 2) Vibb(220 * FB((UT_PID[UT[iAtt]] == 1 ? uHP[iAtt] : uHP[iDef]), 1, 9));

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
					// With level 12 the defender's river bonus is 3+R(4), which is smaller than the
					// 5+R(7) without it.
					if (HasLevel(iAtt, 12)) defBON += 3 + R(4);
					if (!HasLevel(iAtt, 12)) defBON += 5 + R(7);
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
				for (u = 0; u < MAXU; u++) if (u != iAtt && u != iDef)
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
				for (u = 0; u < MAXU; u++) if (u != iAtt && u != iDef)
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
				// Only side 1's bonus is rescaled. Fitness is clamped to 44..100. Example: bonus
				// 40, iDiffLevel 0, fitness 100 gives (120+40*78/100)/4=(120+31)/4=37.
				int fitnessPct;
				if (UT_PID[UT[iAtt]] == 1)
				{
					fitnessPct = FB((countArmyFitness() * 2 + CountUTFitness((UT_PID[UT[iAtt]] == 1 ? UT[iAtt] : UT[iDef]))) / 3, 44, 100);
					attBON = (attBON*3 + attBON * (78 - iDiffLevel / 5) / fitnessPct) / 4;
				}
				else
				{
					fitnessPct = FB((countArmyFitness() * 2 + CountUTFitness((UT_PID[UT[iAtt]] == 1 ? UT[iAtt] : UT[iDef]))) / 3, 44, 100);
					defBON = (defBON*3 + defBON * (78 - iDiffLevel / 5) / fitnessPct) / 4;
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
								if (R(5) >= uMap[x][y] + CountUT(UT[iDef]) / 4 && EMAPTO(x, y, UT_PID[UT[iDef]], 1) < 50) if (unitSlotPct < 90 && CountControlledArea() < 68) uHP[iDef] = 0;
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
								if (R(5) >= uMap[x][y] + CountUT(UT[iDef]) / 4 && EMAPTO(x, y, UT_PID[UT[iDef]], 1) < 50) if (unitSlotPct < 90 && CountControlledArea() < 68) uHP[iDef] = 0;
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
								if (R(5) >= uMap[uX[iAtt]][uY[iAtt]] + CountUT(UT[iAtt]) / 4 && EMAPTO(uX[iAtt], uY[iAtt], UT_PID[UT[iAtt]], 1) < 50) if (unitSlotPct < 90 && CountControlledArea() < 68) uHP[iAtt] = 0;
							if (UT_PID[UT[iAtt]] == 1) bRES = "CRUSHING DEFEAT!";
							aNote = uName[iAtt] + " repelled by " + uName[iDef] + " (-2 HPs).";
							msgBAT = msgBAT + "\n\n" + aNote;
						}
						else // Attacker is only slightly hurt
						{
							if (HasLevel(iAtt, 37) == false || R(100) > 50) uHP[iAtt]--;
							if (HasLevel(iDef, 32) || R(100) > 50) uHP[iAtt]--; // Bonus if enhanced HP damage
							if (uHP[iAtt] < 0) if (UT[iAtt] != 13) if (UT[iAtt] != 2) if (uRestEnc[iAtt] >= 0) if (UT_MP[UT[iAtt]] > 0)
								if (R(5) >= uMap[uX[iAtt]][uY[iAtt]] + CountUT(UT[iAtt]) / 4 && EMAPTO(uX[iAtt], uY[iAtt], UT_PID[UT[iAtt]], 1) < 50) if (unitSlotPct < 90 && CountControlledArea() < 68) uHP[iAtt] = 0;
							aNote = uName[iAtt] + " halted by " + uName[iDef] + " (-1 HP).";
							msgBAT = msgBAT + "\n\n" + aNote;
						}
					}
					if (uHP[iAtt] < 0) KillUnit(iAtt, 1);
					// Units of side 2 can also be removed at exactly 0 HP when their MP is deeply
					// negative or the attacker's land share is very high.
					if (uHP[iDef] < 0 || (uHP[iDef] == 0 && UT_PID[UT[iDef]] == 2 && (uMP[iDef] < -(9 + R(7)) || unitSlotPct > 96 + R(4))))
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
				if (attByPlayer) { if (Settings.combat == 1) { skipInv = true; showBattleDialog(); } else forceInv = true; }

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
	
	private byte[][] gStats = new byte[5][100]; //see PreturnStats
	
	private byte[][] Map9 = new byte[XSIZE][YSIZE];
	
	private String iWelcome = "D-DAY 1944\n" +
			"\n" +
			"6 June 1944: the Allies have landed on the beaches of Normandy. You command the American, British and Canadian divisions; the computer commands the German army.\n" +
			"\n" +
			"Break out of the beachheads (Utah, Omaha, Gold, Juno and Sword), take cities for Victory Points (VP), and encircle German units by cutting their routes to their supply cities, while you keep your own units supplied.\n" +
			"\n" +
			"How to play: tap one of your units, then tap a hexagon within its reach to move there, or an enemy unit next to it to attack it. Attack where your neighbouring units can support you. When your units are done, tap MENU and END TURN.\n" +
			"\n" +
			"This free edition ends after turn 15. More help: GUIDE on the first screen.";
	
	private boolean runOnceAfterSettings;	
	
	private int uuLevels;
	private int C5;
	private int lCC4;
	
			
	//Sets uuLevels and may grant the unit a random new skill level.
	private void processUnitLevels(int unit) {
		uuLevels = 0;
		C5 = 0;
		// The parity test on TUC + unit means a given unit is only checked for a new skill on
		// every other value of TUC.
		if (UT[unit] > -1) { if (uX[unit] > -1) { if (uY[unit] > -1) { if (uRestEnc[unit] >= 0) { if ((TUC + unit) % 2 == 0) { if (UT[unit] > -1) {
			if (uX[unit] > -1) {
				if (uY[unit] > -1) {
					if (UT[unit] != 42) {
						if ((UT_STR[UT[unit]] > 0) && (getStrike(unit) < 1)) { 
							if (UT_MP[UT[unit]] > 0) {
								// The threshold drops by R(11) on each call, so the cutoff varies
								// from call to call.
								if (CountUIDPercent() < (80 - R(11))) {	
									uuLevels = countLevels(unit);
									uuLevels++;								
									C5 = uBat[unit];
									//A new level is rolled once uBat exceeds strength times levels cubed.
									if (C5 > ((UT_STR[UT[unit]] * (uuLevels * uuLevels * uuLevels)))) {
										// Each skill has two case values except 29, which has one,
										// so 29 is picked about half as often. A skill the unit
										// already has is not granted again, and that roll is lost.
										switch (R(17)) {
										case 0: case 1: if (!HasLevel(unit, 24)) {addLevel(unit, 24, true);} break;
										case 2: case 3: if (!HasLevel(unit, 25)) {addLevel(unit, 25, true);} break;
										case 4: case 5: if (!HasLevel(unit, 28)) {addLevel(unit, 28, true);} break;
										case 6: if (!HasLevel(unit, 29)) {addLevel(unit, 29, true);} break;
										case 7: case 8: if (!HasLevel(unit, 30)) {addLevel(unit, 30, true);} break;													
										case 9: case 10: if (!HasLevel(unit, 32)) {addLevel(unit, 32, true);} break;
										case 11: case 12: if (!HasLevel(unit, 35)) {addLevel(unit, 35, true);} break;
										case 13: case 14: if (!HasLevel(unit, 36)) {addLevel(unit, 36, true);} break;
										case 15: case 16: if (!HasLevel(unit, 37)) {addLevel(unit, 37, true);} break;																										
										default: break;
										}
									}
								}
							}
						}
					}
				}
			}
		}}}}}}
	}
	
	
	/**
	 * Removes only the first matching entry, even if the owner holds several of that type.
	 */
	private void KilLevel(int owner, int type) {
		for (int iz = 0; iz < MAXU; iz++) {
			if (uWithUnit[iz] == owner) {
				if (UT[iz] == type) {
					ResetData(iz);
					return;
				}
			}
		}
	}
		
	private boolean HasLevel(int owner, int type) {
		for (int iz = 0; iz < MAXU; iz++) {
			if (uWithUnit[iz] == owner) {
				if (UT[iz] == type) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Counts entries attached to owner whose UT is below 60 and whose UT_eReact is at least 900.
	 * These are what processUnitLevels treats as skills already held. The result is also left in
	 * lCC4.
	 */
	private int countLevels(int owner) {
		lCC4 = 0;
		for (int iz = 0; iz < MAXU; iz++) {
			if (UT[iz] > -1) {
				if (UT[iz] < 60) {
					if (uWithUnit[iz] == owner) {
						if (UT[iz] > -1) {
							if (UT_eReact[UT[iz]] >= 900) {
								lCC4++;		
							}							
						}
					}
				}
			}
		}
		return lCC4;
	}
	
	private void addLevel(int owner, int type, boolean doStat) {
		if (owner > -1) {
			if (type > -1) {
				// A negative result from U means no entry was created, and then nothing else
				// happens.
				int am = U(-1, -1, type, "");
				if (am > -1) {
					uWithUnit[am] = (short) owner;
					// Only side 1 owners get the note, the skills log line and the popup. hlSKILLS
					// grows with the newest entry first.
					if (UT_PID[UT[owner]] == 1) {
						if (doStat) {						
							if (Settings.skillOn > 0) {
								uNote[owner] = "Skill: " + UT_NAME[type];
								aNote = "New skill: " + UT_NAME[type] + " - " + UT_Guide[type] + ")";
								hlSKILLS = "# " + uName[owner] + ": " + UT_NAME[type] + " [" + UT_ABBR[type] + "] - " + UT_Guide[type] + "\n" + hlSKILLS;
								if (Settings.skillPopUp > 0) {
									POP("\nNEW SPECIAL SKILL!\n\n" + uName[owner] + ": " + UT_NAME[type] + " [" + UT_ABBR[type] + "].\n\n" + UT_Guide[type] + canBeDisabledString());
								}
							}
						}
					}
				}
			}
		}
	}

	
	
	//Moves a unit out of the way to a random adjacent friendly square.
	private void TryEscape(int tUID, int lTX, int lTY, int escLvl) {
		int[] tX = new int[99];
		int[] tY = new int[99];		
		int cmove = 0;
		int xz;
		int yz;
		if (tUID > -1) {
			if (uHP[tUID] > -1) {
				if (UT[tUID] > -1) {
					if ((uX[tUID] > -1) && (uY[tUID] > -1)) {
						if ((uX[tUID] < XSIZE) && (uY[tUID] < YSIZE)) {
							//Side 2 units on uMap value 1 may hold instead of withdrawing.
							if ((UT_PID[UT[tUID]] == 2) && (uMap[uX[tUID]][uY[tUID]] == 1) && ((uHP[tUID]) > (R(2) + 1)) && (R((WillWithdrawLeadToEncirclement(uX[tUID], uY[tUID])) + 2) > 1)) {
								return;
							}
							//On the initial withdraw, remember the square the unit leaves.
							if (escLvl < 2) {
								movingFromX = uX[tUID];
								movingFromY = uY[tUID];
							}
							for (int iz = 0; iz < 99; iz++) {
								tX[iz] = -1;
								tY[iz] = -1;
							}
							for (int y = (uY[tUID] - 1); y < (uY[tUID] + 2); y++) {								
								for (int x = (uX[tUID] - 1); x < (uX[tUID] + 2); x++) {
									if ((x > -1) && (y > -1) && (x < XSIZE) && (y < YSIZE)) {
										if ((x != uX[tUID]) || (y != uY[tUID])) {
											// Never returns to the square the first withdrawal
											// started from, nor to lTX/lTY.
											if ((movingFromX != x) || (movingFromY != y)) {
												if ((lTX != x) || (lTY != y)) {
													if (lMap[x][y] > 0) {
														if (eMap[x][y] == UT_PID[UT[tUID]]) {
															if (DistTo(x, y, uX[tUID], uY[tUID]) == 1) {	
																	int utc = 3;	
																	// The loop runs 4 - FB(uMap[x][y], 0, 2) times, so
																	// each pass adds the square again. Squares with a
																	// lower uMap value therefore appear more often in
																	// tX/tY and are more likely to be picked.
																	while (utc >= FB(uMap[x][y], 0, 2)) {																
																		tX[cmove] = x;
																		tY[cmove] = y;								
																		cmove = cmove + 1;									
																		//Squares not across a river and away from lTX/lTY get more weight.
																		if (IsRiver(x, y, uX[tUID], uY[tUID], false) == false) {
																			tX[cmove] = x;
																			tY[cmove] = y;								
																			cmove = cmove + 1;																			
																		}
																		if (DistTo(x, y, lTX, lTY) > 1) {
																			tX[cmove] = x;
																			tY[cmove] = y;								
																			cmove = cmove + 1;
																			if (IsRiver(x, y, uX[tUID], uY[tUID], false) == false) {
																				tX[cmove] = x;
																				tY[cmove] = y;								
																				cmove = cmove + 1;
																			}
																		}
																	utc = utc - 1;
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
							if (cmove > 0) {
								xz = tX[0];
								yz = tY[0];								
								if (cmove > 1) {
									int cWTW = R(cmove);
									xz = tX[cWTW];
									yz = tY[cWTW];
								}
								//EXTRA SAFETY, FINAL CHECKS
								if ((xz > -1) && (yz > -1)) {
									if ((movingFromX != xz) || (movingFromY != yz)) {
										MoveTo(tUID, xz, yz, 1, true);
										// Checks that MoveTo actually changed the position before
										// marking the withdrawal or chaining another one.
										if ((movingFromX != uX[tUID]) || (movingFromY != uY[tUID])) {
											uNote[tUID] = "Withdrew";
											if ((UT[tUID] > (-1)) && (R(100) < uFat[tUID])) {
												if (uHP[tUID] > -1) {
													// A further step is rare unless HP is very low.
													// Example: with HP 1 and escLvl 1, R(3) < 2
													// continues. With HP 2, R(10) < 2 does.
													if (R(2*escLvl + (uHP[tUID] * uHP[tUID] * uHP[tUID])) < 2) {
														// The square just left becomes lTX/lTY, so the unit
														// is not pulled straight back. movingFromX/Y keep
														// the first origin because escLvl is now 2 or more.
														TryEscape(tUID, movingFromX, movingFromY, escLvl + 1);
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
		}
	}
	
	private void PreturnStats() {
		//0: VP percentage
		//1: controlled area
		//2: army fitness
		//3: battles minus stat 3
		//4: number of side 1 units
		int turnIdx = FB(TUC, 1, 99);
		// Each stat row is indexed by turn through FB(TUC, 1, 99). Values are stored as bytes, so
		// each stat is kept within byte range by its own formula.
		gStats[0][turnIdx] = (byte) (CountVP(1) * (100) / (CountVP(-1)));
		gStats[1][turnIdx] = (byte) (CountControlledArea());
		gStats[2][turnIdx] = (byte) (countArmyFitness());
		gStats[3][turnIdx] = (byte) (FB(countBattles() - countStat(3), 99));
		gStats[4][turnIdx] = (byte) (FB(CountUnits(1, -1), 100));
	}
	
	/**
	 * Current HP of side 1 units with strength, as a percentage of their UT_HP total. Example: 30
	 * of 40 gives 75. If either sum is 0, sVU is returned instead.
	 */
	private int countArmyFitness() {
		int gVU = 0;
		int sVU = 0;
		for (int iz = 0; iz < MAXU; iz++) {
			if (UT[iz] > -1) {
				if (UT_STR[UT[iz]] > 0) {
					if (UT_PID[UT[iz]] == 1) {
						gVU = gVU + UT_HP[UT[iz]];
						sVU = sVU + uHP[iz];
					}
				}
			}
		}
		if ((gVU > 0) && (sVU > 0)) {
			return (sVU * 100/gVU);
		}
		return sVU;
	}
	
	/**
	 * Adds removeThousands of the magnitude of every nonzero kMap square, whatever its sign.
	 */
	private int countBattles() {
		int bx = 0;
		for (int y = 0; y < YSIZE; y++) {
			for (int x = 0; x < XSIZE; x++) {
				if (Math.abs(kMap[x][y]) > 0) {
					bx = bx + removeThousands(Math.abs(kMap[x][y]));
				}
			}
		}
		return bx;
	}
	
	private void showSettingsView() {
		// These flags are set before the settings screen opens, so they are already in place when
		// this activity resumes.
		runOnceAfterSettings = true;
		forceInv = true;
		Intent sview = new Intent(this, SettingsView.class);	
    	startActivity(sview);
	}
	
			
	/**
	 * Returns the first unit that meets all of these: same side as u_target, able to move and
	 * fight, on the same land or water kind as xoo/yoo, not listed in AcBa[0..19], adjacent to
	 * u_origin, and not across a river from it. If none qualifies, -1 is returned.
	 */
	private int BattleSupportNullified(int u_origin, int u_target, int xoo, int yoo, int downgr) {
		for (int i11 = 0; i11 < MAXU; i11++) {									
			if (uX[i11] > -1) {		
				if (UT[i11] > -1) {
					if (uHP[i11] > 0) {
						if (uRestEnc[i11] >= 0) {									
							if (UT_PID[UT[i11]] == UT_PID[UT[u_target]]) {
								if (UT_MP[UT[i11]] > 0) {
									if (UT_STR[UT[i11]] > 0) {
										if (UT_HP[UT[i11]] > 0) {
											if (((lMap[uX[i11]][uY[i11]] > 0) && (lMap[xoo][yoo] > 0)) || ((lMap[uX[i11]][uY[i11]] < 1) && (lMap[xoo][yoo] < 1))) {																		
												if ((i11 != u_origin) && (i11 != u_target)) {																	
													if ((AcBa[0] != i11) && (AcBa[1] != i11) && (AcBa[2] != i11) && (AcBa[3] != i11) && (AcBa[4] != i11)) {
														if ((AcBa[5] != i11) && (AcBa[6] != i11) && (AcBa[7] != i11) && (AcBa[8] != i11) && (AcBa[9] != i11)) {
															if ((AcBa[10] != i11) && (AcBa[11] != i11) && (AcBa[12] != i11) && (AcBa[13] != i11) && (AcBa[14] != i11)) {
																if ((AcBa[15] != i11) && (AcBa[16] != i11) && (AcBa[17] != i11) && (AcBa[18] != i11) && (AcBa[19] != i11)) {
																																
																	// With downgr 0, units standing on the battle square
																	// xoo/yoo are skipped. The retry below admits them.
																	if ((downgr == 1) || ((downgr == 0) && ((xoo != uX[i11]) || (yoo != uY[i11])))) {
																		if ((DistTo(uX[u_origin], uY[u_origin], uX[i11], uY[i11])) < 2) {																			
																			if ((IsRiver(uX[u_origin], uY[u_origin], uX[i11], uY[i11], true)) == false)	{																				
																				return i11;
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
								}
							}
						}
					}
				}
			}
		}
		//Nothing found: retry also allowing units on the battle square.
		if (downgr == 0) {
			return (BattleSupportNullified(u_origin, u_target, xoo, yoo, 1));
		} 
		return (-1);
	}
	
	private void initGame() {						
		LOAD_IN_PR = true;
		gameOverInProcess = false;
		PRETURN_IN_PR = false;
		zUID = -1;
		
		long init_a = System.currentTimeMillis();
		
		// The UT tables are set up before units and maps, because the later steps read UT_* by
		// unit type.
		InitPerGameRandomizers();		
		initStats();
		InitUT();
		InitCities();
		InitWater();
		InitUnits();
		InitREI();
		//Update fog of war for all side 1 units.
		for (int iz = 1; iz < MAXU; iz++) {
			if (UT[iz] > -1) {
				if (uX[iz] > -1) {
					if (UT_PID[UT[iz]] == 1) {					
						UpdateFOG(iz, 0);
					}
				}
			}
		}
		InitAiDugoutsOnRoad();
		InitGraph();
		initAchievements();
		for (int ia = 0; ia < 4; ia++) {
			createGermanMineFields(18, 1, 1, 27, 22);	
			createGermanMineFields(27, 1, 1, 27, 22);	
		}
		
		// These baselines are taken before loadGame may replace the state.
		wasVP = CountVP(1);
		wasAREA = CountControlledArea();
		iDiffLevel = Settings.diffLevel;
		// The username tag "forcenewgame" starts a new game even when a save exists.
		if ((FIL.ifFileExists(this, "savegame.txt") == true) && (UN.contains("forcenewgame") == false)) {			
			loadGame();
		} else {
			POP(iWelcome);
			Core.NEW_GAME_CC = Core.NEW_GAME_CC + 1;
		}
		InitCMAP();
		
		if (Settings.fakeUnits < 1) {
			for (int iak = 0; iak < MAXU; iak++) {
				// When fakeUnits is off, all units of these four types are removed, and the game
				// is marked for saving.
				if ((UT[iak] == 45) || (UT[iak] == 46) || (UT[iak] == 48) || (UT[iak] == 49)) {
					KillUnit(iak, 0);
					needSaving = true;
				}
			}
		}	
		
		UsernameTricks();
		preturnMap9(0, XSIZE, 0, YSIZE);
		
		LOAD_IN_PR = false;
		
		// The time is recorded only while InitGameTime is still below 99.
		if (InitGameTime < 99) {
			InitGameTime = System.currentTimeMillis() - init_a;
		}
		
		if (UN.contains("speedtestnewgame")) {
			POP("New Game (Speed Test):\n\n" + InitGameTime + "\n\n");
		}
		
	}
		
	private void preturnMap9(int xxs, int xxe, int yys, int yye) { 
		//Fill Map9 with distance rings (1 to 8) around side 1 squares; the end bounds are exclusive.
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < XSIZE) && (y < YSIZE)) {				
					Map9[x][y] = -1;
				}
			}
		}
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < XSIZE) && (y < YSIZE)) {
					if (eMap[x][y] == 1) {
						Map9[x][y] = 1;	
					}				
				}
			}
		}
		// Grows rings outward one step per pass over all 8 neighbours. Example: a square two steps
		// from side 1 gets 3. Squares not reached after 7 passes are set to 8 below.
		for (int ix = 1; ix < 8; ix++) {
			for (int y = yys; y < yye; y++) {
				for (int x = xxs; x < xxe; x++) {
					if ((x > -1) && (y > -1) && (x < XSIZE) && (y < YSIZE)) {
						if (Map9[x][y] == ix) {
							for (int yy = y - 1; yy < y + 2; yy++) {
								for (int xx = x - 1; xx < x + 2; xx++) {
									if ((xx > -1) && (yy > -1) && (xx < XSIZE) && (yy < YSIZE)) {
										if (Map9[xx][yy] == -1) {
											Map9[xx][yy] = (byte) (ix + 1); 
										}
									}
								}
							}
						}
					}
				}
			}
		}
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < XSIZE) && (y < YSIZE)) {
					if (Map9[x][y] == -1) {
						Map9[x][y] = 8;
					}
				}
			}
		}
		//Empty side 1 land squares get the negated distance to side 2.
		for (int y = yys; y < yye; y++) {
			for (int x = xxs; x < xxe; x++) {
				if ((x > -1) && (y > -1) && (x < XSIZE) && (y < YSIZE)) {
					if (eMap[x][y] == 1) {
						if (lMap[x][y] > 0) {
							if (lMap[x][y] < 1000) {
								if (uMap[x][y] < 1) {								
									// These values are negative, so they stay apart from the
									// positive ring values.
									Map9[x][y] = (byte) (-DistToEMap(x, y, 2, 8, 8));
								}
							}
						}
					}
				}
			}
		}
	}
		
	
	//Places 18 units of type 52 on suitable side 2 road squares.
	private void InitAiDugoutsOnRoad() {
		int max_tricks = 18;
		int ic = 0;
		// Repeats full sweeps until 18 are placed. Each sweep uses fresh random rolls, so squares
		// rejected once can be taken later. Rows 0 to 6 are never used.
		while (ic < max_tricks) {
			for (int y = 7; y < YSIZE; y++) {
				for (int x = 0; x < XSIZE; x++) {
					if (ic < max_tricks) {
						if (lMap[x][y] > 0) {
							if (eMap[x][y] == 2) {
								if (roadMap[x][y] == true) {
									if (uMap[x][y] < 1) {
										if ((rMap[x][y] > 0) || R(5) == 0) {
											if (CountRoads(x, y) > (1 + R(2))) {
												// Skips squares where FindUT already finds a type 52
												// entry.
												if (FindUT(x, y, 52, 41) == false) {
													
													U(x, y, 52, "");	
													ic++;
													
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
	}
	private Bitmap[] MyGr = new Bitmap[45];
	private int TI_SKULL;
	private int TI_CITY;
	private int TI_BG;
	private int TI_FOR;
	private int TI_SET;

	/**
	 * Fills MyGr slots 0 to 44, so MyGr must already hold at least 45 entries. If a setting has a
	 * value not handled here, its slot is not assigned and keeps whatever it held before.
	 */
	private void InitGraph() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the resource's own pixel size in 32-bit colour, without density scaling.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		TI_SET = Settings.iconSet;
		TI_CITY = Settings.cityIcon;
		TI_BG = Settings.BGP;
		TI_FOR = Settings.forestIco;
		TI_SKULL = Settings.scaOn;
		// The background is looked up by a name built from Settings.BGP through getS3, so a
		// matching drawable must exist for each value.
		MyGr[0] = BitmapFactory.decodeResource(this.getResources(),this.getResources().getIdentifier("z_background_pattern_" + getS3(Settings.BGP,2),"drawable",this.getPackageName()), options);
		if(TI_SKULL == 1)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull2, options);
		if(TI_SKULL == 2)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull1, options);
		if(TI_SKULL == 3)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull3, options);
		if(TI_SKULL == 4)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull4, options);
		if(TI_SKULL == 5)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull5, options);
		if (Settings.iconSet == 1) MyGr[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_air_uk, options);
		if (Settings.iconSet == 2) MyGr[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_air_uk, options);
		if (Settings.iconSet == 1) MyGr[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_dugout, options);
		if (Settings.iconSet == 2) MyGr[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_dugout, options);
		if (Settings.iconSet == 1) MyGr[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_air_us, options);
		if (Settings.iconSet == 2) MyGr[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_air_us, options);
		if (Settings.iconSet == 1) MyGr[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_inf_can, options);
		if (Settings.iconSet == 2) MyGr[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_inf_can, options);
		MyGr[6] = BitmapFactory.decodeResource(this.getResources(), R.drawable.unknown, options);
		if (Settings.iconSet == 1) MyGr[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_inf, options);
		if (Settings.iconSet == 2) MyGr[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_inf, options);
		if (Settings.iconSet == 1) MyGr[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_inf_uk, options);
		if (Settings.iconSet == 2) MyGr[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_inf_uk, options);
		if (Settings.iconSet == 1) MyGr[9] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_minefield, options);
		if (Settings.iconSet == 2) MyGr[9] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_minefield, options);
		if (Settings.iconSet == 1) MyGr[10] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_inf_us, options);
		if (Settings.iconSet == 2) MyGr[10] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_inf_us, options);
		if (Settings.iconSet == 1) MyGr[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_pz4, options);
		if (Settings.iconSet == 2) MyGr[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_tank4, options);
		if (Settings.iconSet == 1) MyGr[12] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_pz5, options);
		if (Settings.iconSet == 2) MyGr[12] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_tank5, options);
		if (Settings.iconSet == 1) MyGr[13] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_pz6, options);
		if (Settings.iconSet == 2) MyGr[13] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_tank6, options);
		if (Settings.iconSet == 1) MyGr[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_air, options);
		if (Settings.iconSet == 2) MyGr[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_air, options);
		if (Settings.iconSet == 1) MyGr[15] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_spy, options);
		if (Settings.iconSet == 2) MyGr[15] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_spy, options);
		if (Settings.iconSet == 1) MyGr[16] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_sherman, options);
		if (Settings.iconSet == 2) MyGr[16] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_sherman, options);
		if (Settings.iconSet == 1) MyGr[17] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_static, options);
		if (Settings.iconSet == 2) MyGr[17] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_static, options);
		if (Settings.iconSet == 1) MyGr[18] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_crab, options);
		if (Settings.iconSet == 2) MyGr[18] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_crab, options);
		if (Settings.iconSet == 1) MyGr[19] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_ss9, options);
		if (Settings.iconSet == 2) MyGr[19] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_ss, options);
		if (Settings.iconSet == 1) MyGr[20] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_minefield, options);
		if (Settings.iconSet == 2) MyGr[20] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_minefield, options);
		MyGr[21] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_hill, options);
		if (Settings.iconSet == 1) MyGr[22] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_fort, options);
		if (Settings.iconSet == 2) MyGr[22] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_fort, options);
		if (Settings.iconSet == 1) MyGr[23] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_ost, options);
		if (Settings.iconSet == 2) MyGr[23] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_ost, options);
		if (TI_CITY == 1) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_shield_player, options);
		if (TI_CITY == 1) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_shield_ai, options);
		if (TI_CITY == 2) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_circle_player, options);
		if (TI_CITY == 2) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_circle_ai, options);
		if (TI_CITY == 3) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_square_player, options);
		if (TI_CITY == 3) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_square_ai, options);
		if (TI_CITY == 4) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_hexagon_player, options);
		if (TI_CITY == 4) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_hexagon_ai, options);
		if (TI_CITY == 5) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_group_player, options);
		if (TI_CITY == 5) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_group_ai, options);
		if (Settings.iconSet == 1) MyGr[26] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_special_forces, options);
		if (Settings.iconSet == 2) MyGr[26] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_special_forces, options);
		MyGr[27] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_water, options);
		if (Settings.forestIco < 3) MyGr[28] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_forest, options);
		if (Settings.forestIco > 2) MyGr[28] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_forest_2018, options);
		MyGr[29] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_hexagon, options);
		MyGr[30] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_black, options);
		MyGr[31] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_red, options);
		MyGr[32] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_ne, options);
		MyGr[33] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_e, options);
		MyGr[34] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_se, options);
		MyGr[35] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_sw, options);
		MyGr[36] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_w, options);
		MyGr[37] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_nw, options);
		MyGr[38] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_flag_germany, options);
		if (Settings.iconSet == 1) MyGr[39] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_cromwell, options);
		if (Settings.iconSet == 2) MyGr[39] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_cromwell, options);
		MyGr[40] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_cloud_blue, options);
		MyGr[41] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_cloud_red, options);
		MyGr[42] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_unknown, options);
		if (Settings.iconSet == 1) MyGr[43] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_para, options);
		if (Settings.iconSet == 2) MyGr[43] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_para, options);
		MyGr[44] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_hill2, options);
	}

	/**
	 * Advances the weather by one turn. In stormMap, 127 marks a storm centre and 1 marks a storm
	 * cell. Centres are moved, cells are re-scattered around them and smoothed, and then units
	 * standing in storm cells lose movement points.
	 */
	private void preturnStorms(boolean suppressMessages) {
		int centreCount=0, centre=0,v1=0,v2=0,v3=0,stormRow=0,stormCol=0;
		int [] weatherHoldRow = new int[5];
		int [] weatherHoldCol = new int[5];
		int noMoreStormsMax = 2;
		for (int q=0; q<5; ++q){
			weatherHoldRow[q] = -1;
			weatherHoldCol[q] = 0;
		}
		while (CountStorm() < FB(((TUC/8) % 4)+1,1,noMoreStormsMax)) stormMap[R(XSIZE)][R(YSIZE)] = 127;
		// Collects centre positions in scan order and clears the whole map in the same pass, so
		// the old storm cells never carry over into the new turn.
		for (int y=0; y<XSIZE; y++) {
			for (int x=0; x<YSIZE; x++) {
				if (stormMap[y][x]==127)  {
					weatherHoldRow[centreCount] = y;
					weatherHoldCol[centreCount] = x;
					centreCount++;
				}
				stormMap[y][x] = 0;
			}
		}
		// Each centre gets its own jitter ranges. For example, with TUC=20 and centre=0,
		// v1 = (20/4)%3+2 = 4 and v2 = (20/6)%3+2 = 2.
		for (centre=0; centre<centreCount; ++centre) {
			v1 = ((TUC/4) % (3+centre))+2;
			v2 = ((TUC/6) % (3+centre))+2;
			v3 = ((TUC/6) % (4+centre))+2;
			weatherHoldRow[centre] = weatherHoldRow[centre]+1+R(v1)+R(v2);
			// The step is at least 1, and a single subtraction wraps it back onto the 27-row map.
			// This holds only while the step stays under 27.
			if (weatherHoldRow[centre]>=XSIZE) weatherHoldRow[centre] -= XSIZE;
			weatherHoldCol[centre] = weatherHoldCol[centre]+1+R(v1)+R(v3);
			if (weatherHoldCol[centre]>=YSIZE) weatherHoldCol[centre] -= YSIZE;
		}
		// Only neighbouring entries in the list are compared. Two centres that land on the same
		// spot but are not adjacent in the list are both kept.
		if (centreCount>1) {
			for (centre=0; centre<centreCount-1; ++centre) {
				if (weatherHoldRow[centre]>-1) {
					if (weatherHoldRow[centre] == weatherHoldRow[centre+1] && weatherHoldCol[centre] == weatherHoldCol[centre+1]) {
						weatherHoldRow[centre+1] = R(XSIZE);
						weatherHoldCol[centre+1] = R(YSIZE);
					}
				}
			}
		}
		for (centre=0; centre<centreCount; ++centre) {
			// The number of cells per centre is TUC%25+5, so it ranges from 5 to 29.
			for (int cell=0; cell< TUC%25+5; ++cell) {
				stormRow = weatherHoldRow[centre];
				stormCol = weatherHoldCol[centre];
				// The spread grows every 6 cells: v1 goes 1, 2, 3, and so on, and v2 = 2*v1+1 (3,
				// 5, 7, ...) is the width of the square scattered around the centre.
				v1 = 1 + (cell/6);
				v2 = 3 + ((v1-1)*2);
				// Row and column are passed through FB with the map limits 26 and 21 before
				// indexing.
				stormMap[ FB(stormRow-v1+R(v2),0,26)][ FB(stormCol-v1+R(v2),0,21)] = 1;
			}
		}
		// Centres are written after the cells so that a cell scattered onto a centre cannot
		// overwrite its 127.
		for (centre=0; centre<centreCount; centre++){ //  for clouds
			if (weatherHoldRow[centre]>-1) stormMap[weatherHoldRow[centre]][weatherHoldCol[centre]] = 127;
		}
		// Over the 7 passes every cell meets (x+y+pass+TUC)%7==0 exactly once, so each cell is
		// smoothed once per turn. Which cells come first shifts with TUC.
		for (int pass = 0; pass < 7; pass++){
			for (int y=0; y<XSIZE; y++) {
				for (int x=0; x<YSIZE; x++) {
					if ((x+y+pass+TUC)%7==0)   {
						// A lone cell with no storm neighbour is removed. An empty cell fills in
						// when it has more than 1+R(2)+R(2) storm neighbours. Centres are 127, so
						// neither branch touches them.
						if (stormMap[y][x]==1)   {
							if (CountStorm(y,x)<1) stormMap[y][x] = 0;
						}
						else if (stormMap[y][x]<1) {
							if (CountStorm(y,x)>1+R(2)+R(2)) stormMap[y][x]=1;
						}
					}
				}
			}
		}
		// The map is always updated first; the flag and the setting only skip the movement-point
		// losses and messages.
		if (suppressMessages) return;
		if (Settings.storms < 1) return;
		for (int u=0; u<MAXU;u++) {
			// stormMap is indexed with uX as the row and uY as the column. Only placed units that
			// have MP left and uRestEnc of 0 are affected.
			if (uMP[u]>0 && UT[u]>-1 && uX[u]>-1 && uRestEnc[u]==0 && stormMap[uX[u]][uY[u]]>0) {
				// Each further point is lost only if the previous one was, with chances of 88, 66,
				// 44, 22 and 11 percent. Losses stop once MP reaches 0, so MP never goes negative
				// here.
				if (R(100)<88) {
					uMP[u]--;
					uNote[u] = "Storm -1 MP";
					if (uMP[u]>0 && R(100)<66) {
						uMP[u]--;
						uNote[u] = "Storm -2 MPs";
						if (uMP[u]>0 && R(100)<44) {
							uMP[u]--;
							uNote[u] = "Storm -3 MPs";
							if (uMP[u]>0 && R(100)<22) {
								uMP[u]--;
								uNote[u] = "Storm -4 MPs";
								if (uMP[u]>0 && R(100)<11) {
									uMP[u]--;
									uNote[u] = "Storm -5 MPs";
									if (UT_PID[UT[u]]==1) {
										// Only units whose UT_PID is 1 are reported. New lines are
										// put in front, so hlWEA reads newest first.
										if (lMap[uX[u]][uY[u]]>0) {hlWEA = "# "+uName[u]+ " caught in storm (-5 MPs) "+ ION(uX[u],uY[u]) + ".\n" + hlWEA;}
										else  {hlWEA = "# "+uName[u]+ " caught in storm (-5 MPs).\n" + hlWEA;  }
									}
								} else {
									if (UT_PID[UT[u]]==1) {
										if (lMap[uX[u]][uY[u]]>0) {hlWEA = "# "+uName[u]+ " caught in storm (-4 MPs) "+ ION(uX[u],uY[u]) + ".\n" + hlWEA;}
										else  {hlWEA = "# "+uName[u]+ " caught in storm (-4 MPs).\n" + hlWEA;  }
									}
								}
							} else {
								if (UT_PID[UT[u]]==1) {
									if (lMap[uX[u]][uY[u]]>0) {hlWEA = "# "+uName[u]+ " caught in storm (-3 MPs) "+ ION(uX[u],uY[u]) + ".\n" + hlWEA;}
									else  {hlWEA = "# "+uName[u]+ " caught in storm (-3 MPs).\n" + hlWEA;  }
								}
							}
						} else {
							if (UT_PID[UT[u]]==1) {
								if (lMap[uX[u]][uY[u]]>0) {hlWEA = "# "+uName[u]+ " caught in storm (-2 MPs) "+ ION(uX[u],uY[u]) + ".\n" + hlWEA;}
								else  {hlWEA = "# "+uName[u]+ " caught in storm (-2 MPs).\n" + hlWEA;  }
							}
						}
					} else {
						if (UT_PID[UT[u]]==1) {
							if (lMap[uX[u]][uY[u]]>0) {hlWEA = "# "+uName[u]+ " caught in storm (-1 MP) "+ ION(uX[u],uY[u]) + ".\n" + hlWEA;}
							else  {hlWEA = "# "+uName[u]+ " caught in storm (-1 MP).\n" + hlWEA;  }
						}
					}
				}
			}
		}
	}

	/**
	 * Counts storm cells next to (y,x) among its 3x3 block, keeping only those with DistTo equal
	 * to 1. Centres count too, since any value above 0 does. Positions off the 27x22 map are
	 * skipped, so edges need no guard.
	 */
	private int CountStorm(int y,int x) {
		int q = 0;
		for (int o=y-1; o<y+1+1; ++o){
			for (int i=x-1; i<x+1+1; ++i){
				if (o>-1 && i>-1 && o<XSIZE && i<YSIZE && stormMap[o][i]>0) {
					if( DistTo(o,i,y,x)==1 ) ++q;
				}
			}
		}
		return q;
	}

	/**
	 * Counts storm centres only, meaning cells holding exactly 127.
	 */
	private int CountStorm() {
		int q = 0;
		for (int y=0; y<XSIZE; ++y) {
			for (int x=0; x<YSIZE; ++x) {
				if (stormMap[y][x]==127) ++q;
			}
		}
		return q;
	}

	/**
	 * True only when both positions carry road.
	 */
	private boolean IsRoad(int x1, int y1, int x2, int y2) {
		return ((roadMap[x1][y1]) && (roadMap[x2][y2]));
	}

	/**
	 * Returns the nearest unit whose type is t1, t2 or t3, skipping index avoid. It returns -1
	 * when none lies within max_distance. Because of <=, a tie goes to the higher index. It also
	 * leaves distLow5 and fUID5 set as a side effect.
	 */
	private int FindUnitType(int x, int y, int max_distance, int avoid, int t1, int t2, int t3) {
		distLow5 = max_distance;
		fUID5=-1;
		for (int i=0; i<MAXU; i++) {
			// Because UT[i]>-1 is also required, passing -1 for an unused type slot never matches
			// empty entries.
			if ((UT[i]==t1 || UT[i]==t2 || UT[i]==t3) && uX[i]>-1 &&UT[i]>-1 && i!=avoid) {
				distNow5 = DistTo(x, y, uX[i], uY[i]);
				if (distNow5<=distLow5) {
					distLow5 = distNow5;
					fUID5 = i;
				}
			}
		}
		return fUID5;
	}
    private int utCC91;
    private byte[] aiMOVE = new byte[MAXU];

    private String SHO(String DISPout) {
        // Replacements run in this order on the whole string. "Armored" and "Armoured" both become
        // "Arm.".
        if (Settings.shortUN >= 1) {
            return DISPout.replace("Infantry","Inf.").replace("Division","Div.").replace("Panzer","Pz.").replace("Motorized","Mot.").replace("Brigade","Bde.").replace("Regiment","Reg.").replace("Parachute","Par.").replace("Battalion","Btn.").replace("Armored","Arm.").replace("Armoured","Arm.").replace("Airborne","Airb.").replace("the areas of ","").replace("the area of ","");
        } else {
            return DISPout;
        }
    }

    /**
     * This is the share of the 250 unit slots that hold a type, rounded down. For example, 125
     * used slots give 50. The result is also kept in C8.
     */
    private int CountUIDPercent() {
        int c = 0;
        C8 = 0;
        for (c = 0; c < MAXU; c++) {
            if (UT[c] > -1) {
                C8++;
            }
        }
        if (C8 > 0) {
            C8 = (C8 * 100) / MAXU;
        }
        return C8;
    }

    /**
     * @description Percentage of player 2's movable units that are done moving
     */
    private int countAiMovePercent() {
        int c = 0;
        int c2 = 0;
        for (int i = 0; i < MAXU; i++) {
            // unit exists, is on the map, belongs to player 2, its type can move and it is still handled by the AI
            if (UT[i] > -1 && uX[i] > -1 && UT_PID[UT[i]] == 2 && UT_MP[UT[i]] > 0 && aiMOVE[i] < 99) {
                c ++;
                // A unit counts as done when its MP is used up or its aiMOVE is above 5.
                if (uMP[i] < 1 || aiMOVE[i] > 5) {
                    c2 ++;
                }
            }
        }
        // Integer percent, so 3 done out of 7 gives 42.
        if (c > 0 && c2 > 0) {
            return (c2 * 100) / c;
        } else {
            return 0;
        }
    }

    private boolean HasCombatUnitsAt(int x, int y, int PID) {
        for (int t = 0; t < MAXU; t++) {
            // A slot matches if its type has strength, HP and eReact below 3. For PID 2, types 45,
            // 46, 48 and 49 also count whatever their stats.
            if (uX[t] == x && uY[t] == y && (((UT_STR[UT[t]] > 0 && UT_HP[UT[t]] > 0 && UT_eReact[UT[t]] < 3) || ((PID == 2) && (UT[t] == 46 || UT[t] == 48 || UT[t] == 49 || UT[t] == 45))))) {
                // A PID below 1 accepts units of any owner.
                if ((UT_PID[UT[t]] == PID) || PID < 1) return true;
            }
        }
        return false;
    }

    /**
     * The hint is added only while TUC is below 10.
     */
    private String canBeDisabledString() {
        if (TUC < 10)
            return "\n\nThis dialog can be disabled from settings.";
        else
            return "";
    }

    private String GetEnc(int ss) {
        // A negative uRestEnc holds the number of turns encircled, so it is negated for display.
        if (uRestEnc[ss] < 0) {
            return ("  Encircled:" + (-uRestEnc[ss]) + " turn" + GetSS(uRestEnc[ss]));
        } else {
            return ("");
        }
    }

    /**
     * The dialog does not block. yesReturn is 0 when this returns and changes only later, in the
     * button callback, so callers must read it after the click.
     */
    private void showYesNoDialog(String headerT, String textT, int YesTypeT) {
        // YesTypeT is narrowed to a byte, so values outside -128..127 wrap.
        yesType = (byte) YesTypeT;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

        builder.setTitle(headerT);
        builder.setMessage(textT);
        // The dialog cannot be cancelled, so it closes only through YES or NO. Choosing NO also
        // clears the pending target gToX/gToY.
        builder.setCancelable(false);
        yesReturn = 0;
        builder.setPositiveButton(" YES ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        yesReturn = 1;
                    }
                });
        builder.setNegativeButton(" NO ",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        yesReturn = 0;
                        gToX = -1;
                        gToY = -1;
                    }
                });
        builder.show();
        // forceInv is set when the dialog is shown, not when it is answered.
        forceInv = true;
    }

    private int CountVP(int c) {
        C5 = 0;
        // Index 0 is skipped, so only cities 1..43 give points. A c below 1 sums cities of every
        // owner.
        for (int cityIndex = 1; cityIndex < MAXC; cityIndex++) {
            // Cities off the map, or with size 0 or less, never count.
            if (CityX[cityIndex] > -1 && CitySize[cityIndex] > 0) {
                if ((CityPID[cityIndex] == c) || (c < 1)) {
                    C5 += CitySize[cityIndex];
                }
            }
        }
        return C5;
    }

    /**
     * @description Strength of player 1 against player 2 around a point, in percent
     */
    private int Balance(int x, int y, int range) {
        // For example, my 150 against en 100 gives 150. If neither side has strength, the result
        // is 100.
        int my = CountUnitSTR(1, x, y, range);
        int en = CountUnitSTR(2, x, y, range);
        if (my > 0 && en > 0) {
            return (my * 100) / en;
        } else {
            // With no enemy strength the result is fixed at 200. With no own strength it is 20.
            if (my > 0 && en < 1) {
                return 200;
            } else {
                if (my < 1 && en > 0) {
                    return 20;
                }
                return 100;
            }
        }
    }

    /**
     * @description Strength of the given player against the other side around a point, in percent
     */
    private int Balance(int x, int y, int range, int pid1) {
        int my = CountUnitSTR(pid1, x, y, range);
        // The opponent is found with SwitchEmpires. The fallbacks here are 220 and 40, not the 200
        // and 20 used in the three-argument version.
        int en = CountUnitSTR(SwitchEmpires(pid1), x, y, range);
        if (my > 0 && en > 0) {
            return (my * 100)/en;
        } else {
            if (my > 0 && en < 1) return 220;
            else if (my < 1 && en > 0) return 40;
            return 100;
        }
    }

    /**
     * @description Sums HP times type strength of a player's units, optionally only near a point
     */
    private int CountUnitSTR(int pid, int x, int y, int range) {
        int r = 0;
        for (int i = 0; i < MAXU; i++) {
            if (UT[i] > -1 && uX[i] > -1 && UT_MP[UT[i]] > 0
                    && UT_HP[UT[i]] > 0 && UT_STR[UT[i]] > 0) {
                // A pid below 0 sums every player.
                if (UT_PID[UT[i]] == pid || pid < 0) {
                    // Range 1 first checks the cell itself and its four straight neighbours. Other
                    // cells within DistTo 1 are still caught by the else branch. A range of 0 or
                    // less counts every unit on the map.
                    if (range > 0) {
                        if (range == 1 && ((x == uX[i] && y == uY[i]) || (x == uX[i] - 1 && y == uY[i]) || (x == uX[i] + 1 && y == uY[i]) || (x == uX[i] && y == uY[i] - 1) || (x == uX[i] && y == uY[i] + 1))) {
                            // The contribution is the unit's own HP times its type strength. For
                            // example, 5 HP times strength 3 adds 15.
                            r += uHP[i] * UT_STR[UT[i]];
                        } else {
                            if (DistTo(uX[i], uY[i], x, y) <= range) {
                                r += uHP[i] * UT_STR[UT[i]];
                            }
                        }
                    } else {
                        r += uHP[i] * UT_STR[UT[i]];
                    }
                }
            }
        }
        return r;
    }

    private String GetDate() {
        return GetMyMonth(TurnMM) + " " + Integer.toString(TurnDD) + getEnder(TurnDD) + " " + Integer.toString(TurnYY);
    }

    /**
     * @description Clears the map layers and fills in the fixed terrain values, rMap entries and roads
     */
    private void InitWater() {
        // Every layer is reset first, with land value 1 everywhere, so that the fixed shapes below
        // start from a known state.
        for (int y = 0; y < XSIZE; y++) {
            for (int x = 0; x < YSIZE; x++) {
                sMap[y][x] = 0;
                roadMap[y][x] = false;
                fromMap[y][x] = 0;
                rMap[y][x] = 0;
                stormMap[y][x] = 0;
                lMap[y][x] = 1;
            }
        }
        for (int x = 0; x < YSIZE; x++) {
            lMap[0][x] = 0;
        }
        for (int y = 0; y < XSIZE; y++) {
            lMap[y][0] = 0;
        }
        for (int y = 7; y < XSIZE; y++) {
            lMap[y][1] = 0;
        }
        for (int y = 8; y < XSIZE; y++) {
            lMap[y][2] = 0;
        }
        for (int y = 8; y < 25; y++) {
            lMap[y][3] = 0;
        }
        // In these tables the first array is used as the first lMap index and the second array as
        // the second index.
        byte Xs[] = {3, 4, 3, 4};
        byte Ys[] = {1, 1, 2, 2};
        byte Xn[] = {2, 3, 4, 5, 5, 6, 6, 7, 8};
        byte Yn[] = {11, 11, 11, 12, 11, 11, 12, 12, 12};
        byte Xw[] = {6, 7, 8, 7, 8};
        byte Yw[] = {19, 20, 20, 21, 21};
        byte Xc[] = {12};
        byte Yc[] = {9};

        // Later writes override earlier ones. Cells later set to 200 replace the 100s already
        // written there, so the order of these blocks matters.
        for (int m = 0; m < Xs.length; m++) {
            lMap[Xs[m]][Ys[m]] = 100;
        }
        for (int m = 0; m < Xn.length; m++) {
            lMap[Xn[m]][Yn[m]] = 100;
        }
        for (int m = 0; m < Xw.length; m++) {
            lMap[Xw[m]][Yw[m]] = 100;
        }
        for (int m = 0; m < Xc.length; m++) {
            lMap[Xc[m]][Yc[m]] = 100;
        }
        for (int y = 5; y < 9; y++) {
            lMap[y][13] = 100;
        }
        for (int y = 5; y < 10; y++) {
            lMap[y][14] = 100;
        }
        for (int y = 5; y < 10; y++) {
            lMap[y][15] = 100;
        }
        for (int y = 3; y < 10; y++) {
            lMap[y][16] = 100;
        }
        for (int y = 3; y < 6; y++) {
            lMap[y][17] = 100;
        }
        for (int y = 3; y < 7; y++) {
            lMap[y][18] = 100;
        }
        for (int y = 11; y < 18; y++) {
            lMap[y][10] = 100;
        }
        for (int y = 11; y < 20; y++) {
            lMap[y][11] = 100;
        }
        for (int y = 12; y < 23; y++) {
            lMap[y][12] = 100;
        }
        for (int y = 12; y < 23; y++) {
            lMap[y][13] = 100;
        }
        for (int y = 13; y < 24; y++) {
            lMap[y][14] = 100;
        }
        for (int y = 12; y < 24; y++) {
            lMap[y][15] = 100;
        }
        for (int y = 10; y < 26; y++) {
            lMap[y][16] = 100;
        }
        for (int y = 17; y < YSIZE; y++) {
            // In this block the outer loop variable is used as the second index and the inner one
            // as the first.
            for (int x = 10; x < XSIZE; x++) {
                lMap[x][y] = 100;
            }
        }
        byte Nhx[] = {7, 8, 9, 9, 15, 16, 16, 14, 15, 15, 14, 18, 19, 21, 20, 13, 14, 16, 17};
        byte Nhy[] = {19, 19, 20, 21, 11, 12, 13, 11, 12, 13, 12, 14, 14, 16, 15, 16, 16, 16, 16};
        for (int m = 0; m < Nhx.length; m++) {
            lMap[Nhx[m]][Nhy[m]] = 200;
        }
        for (int y = 6; y < 19; y++) {
            lMap[y][17] = 200;
        }
        for (int y = 7; y < 20; y++) {
            lMap[y][18] = 200;
        }
        for (int y = 8; y < 21; y++) {
            lMap[y][19] = 200;
        }
        for (int y = 9; y < 22; y++) {
            lMap[y][20] = 200;
        }
        for (int y = 9; y < 23; y++) {
            lMap[y][21] = 200;
        }
        // InitCMAP runs after the terrain is fully laid out. One random cell then gets storm value
        // 127, before the storms are advanced once.
        InitCMAP();
        stormMap[R(XSIZE)][R(YSIZE)] = 127;
        preturnStorms(true);

        byte RpX[] = {20, 21, 19, 20, 20, 19, 19, 18, 18, 19, 17, 18, 18, 17, 17, 16, 17, 18, 17, 18, 18, 17, 17, 18, 18, 19, 19, 18, 19, 20, 20, 21, 21, 22, 21, 22, 19, 21, 8, 9, 7, 8, 8, 9, 8, 9, 9, 10, 8, 8, 9, 10, 9, 9, 9, 10, 10, 11, 12, 10, 11, 11, 12, 10, 11, 10, 11, 9, 10, 1, 2, 3, 4, 5, 6, 7, 1, 2, 3, 4, 5, 6, 7, 1, 1, 3, 1, 2, 2, 3, 4, 5, 6, 7, 3, 4, 5, 6, 7};
        byte RpY[] = {4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 19, 18, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 11, 12, 12, 9, 10, 11, 10, 11, 12, 11, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 12, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 20, 19, 20, 21, 20, 19, 19, 19, 19, 19, 19, 20, 20, 20, 20, 20};
        byte RpW[] = {1, 3, 1, 3, 3, 1, 3, 1, 1, 3, 1, 3, 3, 1, 3, 1, 1, 3, 1, 3, 3, 1, 1, 3, 1, 3, 3, 1, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 1, 1, 1, 3, 1, 3, 3, 3, 3, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 3, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 3, 3, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3};
        for (int m = 0; m < RpX.length; m++) {
            // rMap is filled only after the storm set-up, using the same first/second index order
            // as the terrain tables.
            rMap[RpX[m]][RpY[m]] = RpW[m];
        }
        // road
        {
            byte RX[] = {11, 15, 15, 2, 3, 4, 4, 5, 6, 6, 7, 7, 8, 9, 10, 11, 11, 12, 13, 14, 15, 16, 17, 18, 19, 19, 20,
                    21, 22, 22, 23, 24, 25, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 25, 24,
                    22, 21, 20, 20, 19, 18, 17, 16, 14, 13, 12, 11, 10, 9, 9, 8, 7, 6, 5, 4, 4, 5, 3, 2, 1, 1, 1, 1, 1, 1,
                    1, 2, 2, 3, 2, 2, 1, 1, 1, 2, 1, 1, 1, 1, 1, 3, 4, 4, 7, 6, 5, 4, 4, 3, 4, 5, 6, 7, 7, 8, 9, 7, 19, 20,
                    21, 22, 23, 24, 25, 19, 19, 20, 21, 20, 10, 11, 12, 12, 13, 14, 11, 11, 12, 11, 11, 16, 15, 15, 14, 13,
                    13, 10, 9, 8, 7, 6, 5, 4, 3, 2, 9, 10, 11, 18, 17, 18, 18, 17, 16, 12, 13, 14, 15, 15, 15, 15, 16, 21,
                    22, 21, 22, 22, 23
            };
            byte RY[] = {18, 6, 8, 1, 1, 2, 3, 4, 4, 5, 6, 7, 7, 7, 7, 6, 5, 5, 5, 5, 7, 7, 7, 8, 7, 8, 6, 6, 6, 5, 5, 4,
                    4, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 20, 20, 21, 21, 21, 20, 20, 20, 20,
                    20, 21, 21, 21, 21, 21, 21, 20, 20, 20, 20, 20, 21, 19, 18, 21, 21, 20, 21, 19, 18, 17, 16, 15, 14, 13,
                    12, 11, 9, 9, 8, 7, 6, 5, 4, 3, 2, 1, 6, 6, 5, 8, 9, 9, 9, 10, 10, 12, 12, 12, 12, 11, 11, 11, 10, 9, 9,
                    9, 9, 10, 10, 10, 10, 12, 13, 14, 12, 11, 10, 10, 9, 8, 8, 12, 13, 14, 15, 16, 11, 11, 12, 12, 13, 14,
                    16, 16, 16, 16, 16, 16, 17, 17, 17, 19, 18, 17, 11, 11, 13, 14, 15, 15, 17, 17, 18, 18, 19, 21, 17, 16,
                    15, 16, 17, 18, 19, 20
            };
            // RX and RY must stay the same length and be paired by position.
            for (int m = 0; m < RX.length; m++) {
                roadMap[RX[m]][RY[m]] = true;
            }
        }
        // turn some value-1 cells without roads into 9, depending on their surroundings
        for (int run = 0; run < 7; run++) {
            for (int y = 2; y < YSIZE; y++) {
                for (int x = 0; x < XSIZE; x++) {
                    if ((x + y + run + gR1) % 7 == 0) {
                        // Cells with roads keep value 1.
                        if (lMap[x][y] == 1 && !roadMap[x][y]) {
                            if (CMT(x, y, 1) >= 6) {
                                // A cell converted in an earlier pass is no longer 1, so it is
                                // never converted again.
                                lMap[x][y] = 9;
                            }
                        }
                    }
                }
            }
        }
    }

    private int CountUnUT(int UTx) {
        int CountUTcount = 0;
        for (int c = 0; c < MAXU; c++) {
            // This counts units of the type that are neither placed on the map nor attached to
            // another unit.
            if (UT[c] == UTx && uX[c] < 0 && uWithUnit[c] < 0) {
                CountUTcount++;
            }
        }
        return CountUTcount;
    }

    private int CountUT(int UTx) {
        // The count is also left in utCC91.
        utCC91 = 0;
        for (int c = 0; c < MAXU; c++) {
            if (UT[c] == UTx) {
                utCC91++;
            }
        }
        return utCC91;
    }

    private int E6(int a, int b, int c, int d, int e, int f) {
        // R(6) is drawn once. Any result other than 0..4 returns f.
        final int RR = R(6);
        if (RR == 0) {
            return a;
        } else if (RR == 1) {
            return b;
        } else if (RR == 2) {
            return c;
        } else if (RR == 3) {
            return d;
        } else if (RR == 4) {
            return e;
        } else {
            return f;
        }
    }

    private int countStat(int I) {
        int r = 0;
        // Each gStats row is summed over its first 100 entries.
        for (int II = 0; II < 100; II++) {
            r += gStats[I][II];
        }
        return r;
    }

    /**
     * Two cells are equal only at distance 0. Otherwise each x is shifted left by half its row
     * index, so that rows can be compared as if they lined up, and then the inner measure runs.
     */
    private int DistTo(int x, int y, int x2, int y2) {
        if (x == x2 && y == y2) {
            return 0;
        } else {
            // shift x by half the row index before measuring
            return DistToInner(x - (y / 2), y, x2 - (y2 / 2), y2, 1);
        }
    }

    /**
     * The arguments are swapped so that x is never greater than x2. After one swap this always
     * holds, so c never reaches 11 in practice. If it did, the call would return -999, and callers
     * comparing with "<= range" would treat that as near.
     */
    private int DistToInner(int x, int y, int x2, int y2, int c) {
        if (c < 11) {
            if (x <= x2) {
                if (y2 >= y) {
                    return (x2 - x) + (y2 - y);
                } else {
                    // When the target lies up-left of the start after the shift, diagonal steps
                    // cover both axes at once, so the larger gap is the distance.
                    return Math.max(x2 - x, y - y2);
                }
            } else {
                return DistToInner(x2, y2, x, y, c + 1);
            }
        } else {
            return -999;
        }
    }

    private String getS3(int sss, int tail) {
        // At most two zeros are added, so the padding holds only for a tail of up to 3 and numbers
        // of at least 0. For example, 7 with tail 3 gives "007".
        String r = "" + sss;
        if (r.length() < tail) r = "0" + r;
        if (r.length() < tail) r = "0" + r;
        return r;
    }

    private String GetDestroyed() {
        if (Settings.textVa < 1) {
            return "destroyed";
        }
        // R is called with a larger bound than the number of cases, so every value not listed
        // falls to the default word. With textVa below 1 the plain word is always used.
        switch (R(12)) {
            default:
                return "destroyed";
            case 0:
            case 1:
                return "wiped out";
            case 2:
                return "decimated";
            case 3:
                return "finished off";
            case 4:
                return "demolished";
            case 5:
                return "annihilated";
        }
    }

    private String GetEncircled() {
        if (Settings.textVa < 1) {
            return "encircled";
        }
        switch (R(10)) {
            default:
                return "encircled";
            case 0:
            case 1:
                return "out of supply";
            case 2:
                return "cut off";
            case 3:
                return "besieged";
            case 4:
                return "under siege";
            case 5:
                return "without a supply route";
            case 6:
                return "without a supply source";
        }
    }

    private String GetDetected() {
        if (Settings.textVa < 1) {
            return "detected";
        }
        switch (R(9)) {
            default:
                return "turned up";
            case 0:
            case 1:
                return "spotted";
            case 2:
                return "located";
            case 3:
                return "observed";
            case 4:
                return "tracked down";
            case 5:
                return "traced down";
        }
    }

    private String GetCaptured() {
        if (Settings.textVa < 1) {
            return "captured";
        }
        switch (R(9)) {
            default:
                return "captured";
            case 0:
            case 1:
                return "seized";
            case 2:
                return "took control of";
            case 3:
                return "now rules";
        }
    }

    private String GetOverWhelming() {
        // This is the only word picker without the textVa check, so it always varies.
        switch (R(6)) {
            default:
                return "overpowering";
            case 0:
                return "overwhelming";
            case 1:
                return "superior";
            case 2:
                return "unbeatable";
            case 3:
                return "unstoppable";
            case 4:
                return "far stronger";
        }
    }

    private String GetScatter() {
        if (Settings.textVa < 1) {
            return "scattered";
        }
        switch (R(16)) {
            default:
                return "scattered";
            case 0:
                return "gave up their arms";
            case 1:
                return "laid down their weapons";
            case 2:
                return "gave up";
            case 3:
                return "got enough of this war";
            case 4:
                return "surrendered";
            case 5:
                return "capitulated";
            case 6:
                return "ceased resistance";
            case 7:
                return "conceded defeat";
            case 8:
                return "crumbled to pieces";
            case 9:
                return "raised the white flag";
            case 10:
                return "threw in the towel";
            case 11:
                return "ended the fight";
        }
    }

    private String GetMoveBack() {
        if (Settings.textVa < 1) {
            return "withdrew";
        }
        // Case 2 is not listed, so it also falls to "withdrew".
        switch (R(15)) {
            default:
                return "withdrew";
            case 0:
            case 1:
            case 3:
                return "retreated";
            case 4:
            case 5:
                return "pulled back";
            case 6:
            case 7:
                return "disengaged";
            case 8:
                return "stepped back";
            case 9:
                return "evacuated";
            case 10:
                return "relocated";
        }
    }

    private void loadUserName() {
        FileInputStream fis = null;
        try {
            // Only the first line is read. If the file is empty, readLine gives null, so UN
            // becomes null. If opening or reading fails, UN is left as it was and the error is
            // dropped.
            fis = openFileInput("username.txt");
            if (fis != null) {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader buffreader = new BufferedReader(isr, 4000);
                UN = buffreader.readLine();
            }
        } catch (IOException e) {
        } finally {
            // The stream is closed on every path, and a failure to close is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                }
            }
        }
    }


	
	private int del1K; // used by removeThousands
	private int iOPT;
	private int fCID5;
	private Random RandomUtil = new Random();
	private RIB uRIB;
  
	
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
					if ((Settings.MMS+5)*XSIZE*3 < di && Settings.MMS<10) Settings.MMS = Settings.MMS + 1;
					if (XSIZE*(5+Settings.MMS)*2 > di && Settings.MMS>-2) Settings.MMS = Settings.MMS -1;
				} else { // tablet
					if ((Settings.MMS+5)*XSIZE*4 < di && Settings.MMS<10) Settings.MMS = Settings.MMS + 1;
					if (XSIZE*(5+Settings.MMS)*3 > di && Settings.MMS>-2) Settings.MMS = Settings.MMS -1;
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
		for (int n12 = 0; n12 < MAXU; n12++) {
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
		for (int n12 = 0; n12 < MAXU; n12 ++) {		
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
		
		int vp = CountVP(1);
		int area = CountControlledArea();
		int uidPercent = CountUIDPercent();
		
		// FU_TUC set to -1 means nothing to report. Any check below that fires sets it, and a
		// later check overwrites the fields of an earlier one.
		Core.FU_TUC = -1;
		int maxType = -1;
		int maxCount =  0;
		for (int N5a = 0; N5a<60; N5a++) {
			if (UT_eReact[N5a]>2) {
				N12 = CountUnUT(N5a);
				if (N12 > maxCount) {
					maxType = N5a;
					maxCount = N12;
				}
			}	
		}
		// The type 1 report fires when the UID percentage is above 99 or below 30.
		if (uidPercent > 99 || uidPercent < 30) {
			Core.FU_TUC = TUC;
			Core.FU_VP = vp;
			Core.FU_AREA = area;
			Core.FU_TYPE = 1;
			Core.FU_VAL1 = uidPercent;
			Core.FU_VAL2 = maxType;
			Core.FU_VAL3 = maxCount;
		}
		// The type 2 report fires when one type with eReact above 2 has more than 19 units. maxType and
		// maxCount come from the scan above.
		if (maxCount>19 && maxType>-1) {
			Core.FU_TUC = TUC;
			Core.FU_VP = vp;
			Core.FU_AREA = area;
			Core.FU_TYPE = 2;
			Core.FU_VAL1 = maxType; // Unit type
			Core.FU_VAL2 = maxCount;
			Core.FU_VAL3 = 0;
		}
		
		for (int N13 = 0; N13 < MAXU; N13++) {
			// NOTE: Resources are not included in this test.
			if (UT[N13] > -1 && uX[N13] > -1 && UT[N13]!=42 && UT[N13]!=45 && UT[N13]!=46 && UT[N13]!=48 && UT[N13]!=49 && UT[N13]!=4  && UT_eReact[UT[N13]] < 3 && UT_MP[UT[N13]] > 0) {
				for (int N14 = 0; N14 < MAXU; N14++) {
					// Both orders of a duplicate pair match, so this fires twice per pair. The
					// name hash is reported in place of the name.
					if (UT[N14]==UT[N13] && uX[N14] > -1 && UT_eReact[UT[N14]] < 3 && N14!=N13 && uName[N13].equals(uName[N14])) {
						// Unit exists more than once.
						Core.FU_TUC = TUC;
						Core.FU_VP = vp;
						Core.FU_AREA = area;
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
			Core.FU_VAL1 = uidPercent;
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
				if (nxx > -1 && nyy > -1 && nxx < XSIZE && nyy < YSIZE) {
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
		for (int n12 = 0; n12 < MAXU; n12++) {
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
		for (int n12 = 0; n12 < MAXU; n12++) {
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
		for (int nx = 0; nx < XSIZE; nx++) {
			for (int ny = 0; ny < YSIZE; ny++) {
				// A tile of player 2 becomes spotted without a storm once nearby control and
				// balance pass thresholds that fall over time.
				if (sMap[nx][ny] < 1 && eMap[nx][ny] == 2 && stormMap[nx][ny] < 1 && EMAPTOWE(nx, ny, 2) > 35-(TUC/10)+0 && BalanceWE(nx, ny) > 80-(TUC/10)+0) {
					sMap[nx][ny] = 1;
				}
				if (sMap[nx][ny] > 0 && eMap[nx][ny] == 2) {
					int bigBadNM = 0;	
					if (stormMap[nx][ny] > 0) {
						// A storm adds noise of 0..50, and terrain that is neither 1 nor a city
						// adds 0..6. Both make losing the spot more likely.
						bigBadNM = R(11)+R(11)+R(11)+R(11)+R(11);
					}
					if(lMap[nx][ny]!=1 && (lMap[nx][ny] < 1000 || lMap[nx][ny] > 1044)) {
						bigBadNM = bigBadNM + R(7);
					}

					if (EMAPTO(nx, ny, 1, 3) > 95 || EMAPTOWE(nx, ny, 1) > 40-(uMap[nx][ny]*4)-bigBadNM+R(11)+R(11)+R(11)) {
						if (CountUnitSTR(1, nx, ny, 2) < 11 || BalanceWE(nx, ny) < 50-(TUC/10)-bigBadNM-R(6)+R(6)+0) {
							// We lose spotting!
							sMap[nx][ny] = 0;
						}
					}
				}
			}
		}
		// City slot 0 is never used. All city loops run 1..43.
		for (int n12 = 1; n12 < MAXC; n12++) {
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
		for (int n12 = 0; n12 < MAXU; n12++) {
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
		
		for (int n12 = 0; n12 < MAXU; n12++) {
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
		if (DLX > -1 && DLY > -1 && DLX < XSIZE && DLY < YSIZE) {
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
			int unitCityDist = DistTo(uX[I5], uY[I5], CityX[A4], CityY[A4]);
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
			if (unitCityDist >= DistTo(CityX[A4], CityY[A4], uX[UIXX], uY[UIXX])) {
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
		for (int N9 = 1; N9 < MAXC; N9++) {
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
		for (int N9 = 1; N9 < MAXC; N9++) {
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
		for (int N9 = 1; N9 < MAXC; N9++) {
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
		for (int N9 = 1; N9 < MAXC; N9++) {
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
		for (int N12 = 1; N12 < MAXC; N12++) {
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
	

	private int FindUTNoDistCheck(int typeId, int X, int Y, int ININ) {
		for (int N4 = 0; N4 < MAXU; N4++) {
			// Checks only the type and distance, so slots off the map or unused are also tested.
			if (UT[N4] == typeId && DistTo(X, Y, uX[N4], uY[N4]) <= ININ) {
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


    private int UCoFROM, UCoTO;
    private boolean runOnceAfterList;
    private String GAMENAME = "D - D A Y  1944";

    private void MoveFatigue(int unum, int toX, int toY, int fromX, int fromY) {
        // Units with zero strength, HP or MP, units with eReact above 2, and moves onto hexes
        // whose lMap is below 1 gain no fatigue at all.
        if (UT_STR[UT[unum]]<1 || UT_HP[UT[unum]]<1 || UT_MP[UT[unum]]<1 || UT_eReact[UT[unum]]>2 || lMap[toX][toY]<1) {return;}
        UCoTO=CountEnemyUnits(toX, toY, UT_PID[UT[unum]], unum);
        UCoFROM=CountEnemyUnits(fromX, fromY, UT_PID[UT[unum]], unum);
        if (UCoTO>0||UCoFROM>0) {
            // Fatigue from enemy contact scales with the square of enemies at the destination
            // times enemies at the origin, so it only applies when both hexes hold enemies.
            // Example: 2 at the target and 1 at the origin with a balance of 100 gives
            // 2*2*1*100/100 = 4.
            uFat[unum]=(byte)FB(uFat[unum] + (UCoTO*UCoTO*UCoFROM * 100) / FB(Balance(toX,toY,1,UT_PID[UT[unum]]),50,180),0,100);
        }
        // The balance divisor is clamped to 50..180 before dividing, so it never divides by zero
        // and a very low balance at most doubles the fatigue. The result is clamped back into
        // 0..100 so it fits the byte.
        uFat[unum]=(byte)FB(uFat[unum] + (((EMAPTO(uX[unum],uY[unum],UT_PID[UT[unum]],1)*2) + EMAPTO(uX[unum],uY[unum],UT_PID[UT[unum]],2))) / FB(Balance(toX,toY,1,UT_PID[UT[unum]]),50,180) ,0,100); // enemy in adjoining area counts twice as much as enemy at distance 2

        // Extra fatigue for entering a hex with eMap value 2
        if (eMap[toX][toY]==2) {
            // This branch is inside the eMap==2 check, so the ==1 test is never true here and the
            // gain is always +2.
            if (eMap[toX][toY]==1){uFat[unum]=(byte)FB(uFat[unum] + 1,0,100);} else {uFat[unum]=(byte)FB(uFat[unum] + 2,0,100);}
        }
    }
    private String WarStatusVersionOrDevNote() {
        // The version notice is checked before anything else, so when it fires no other note is
        // shown that turn.
        if ((Core.LATEST_VERSION-GetVersionCode())>17)
        {return "\n# There is newer version available!";}        // VERSION NAGGER
        // Cases 5 to 23 have no break, so an empty or short message falls through to the next one.
        // The first usable message from that slot onward is shown, and only turns with an odd
        // TUC%24 from 5 up reach them.
        switch (TUC%24) {
            case 3: // if username never set, remind to set one
                if (UN.contains("NoName")){return "\n# Remember to set UserName by touching NoName text on main screen.";}
                break;
            case 5:
                if (Core.DEV_MSG01 != null && Core.DEV_MSG01.length()>3) {return "\n# "+Core.DEV_MSG01;}
            case 7:
                if (Core.DEV_MSG02 != null && Core.DEV_MSG02.length()>3) {return "\n# "+Core.DEV_MSG02;}
            case 9:
                if (Core.DEV_MSG03 != null && Core.DEV_MSG03.length()>3) {return "\n# "+Core.DEV_MSG03;}
            case 11:
                if (Core.DEV_MSG04 != null && Core.DEV_MSG04.length()>3) {return "\n# "+Core.DEV_MSG04;}
            case 13:
                if (Core.DEV_MSG05 != null && Core.DEV_MSG05.length()>3) {return "\n# "+Core.DEV_MSG05;}
            case 15:
                if (Core.DEV_MSG06 != null && Core.DEV_MSG06.length()>3) {return "\n# "+Core.DEV_MSG06;}
            case 17:
                if (Core.DEV_MSG07 != null && Core.DEV_MSG07.length()>3) {return "\n# "+Core.DEV_MSG07;}
            case 19:
                if (Core.DEV_MSG08 != null && Core.DEV_MSG08.length()>3) {return "\n# "+Core.DEV_MSG08;}
            case 21:
                if (Core.DEV_MSG09 != null && Core.DEV_MSG09.length()>3) {return "\n# "+Core.DEV_MSG09;}
            case 23:
                if (Core.DEV_MSG10 != null && Core.DEV_MSG10.length()>3) {return "\n# "+Core.DEV_MSG10;}
        }
        return "";
    }


    private boolean ThereAreAIUnits() {
        for (int u=0; u<MAXU; u++) {if (UT[u]>-1 && uX[u]>-1 && UT_PID[UT[u]]==2 && UT_MP[UT[u]]>0 && UT_STR[UT[u]]>0){return true;}}
        return false;
    }


    private int CountUTAt(int xx, int yy, int utt) { // how many with unittype were on the hex
        int tally=0;
        for (int x=0; x<MAXU; x++) {
            if (uX[x]==xx && uY[x]==yy && UT[x]==utt){tally++;}
        }
        return tally;
    }

    private boolean IsNextSMAP(int xx, int yy) { // true if an adjacent hex has sMap value 1
        for (int y=yy-1; y<yy+1+1; y++) {
            for (int x=xx-1; x<xx+1+1; x++) {
                // The bounds are checked first, so edge hexes never index outside the 27x22 map.
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && sMap[x][y]==1 && DistTo(x,y,xx,yy)==1){return true;}
            }
        }
        return false;
    }

    private void TricksMakeUnitsVisible() {
        for (int u=0; u<MAXU; u++) {uKnown[u]=1;}
        for (int y=0; y<YSIZE; y++) {
            for (int x=0; x<XSIZE; x++) {
                if (sMap[x][y]==0) {sMap[x][y]=1;}
            }
        }
    }

    private int GetDirtyDist(int fromX,int fromY,int toX,int toY) {     // fast distance estimate (larger of the axis differences)
        if (Math.abs(fromX-toX)>Math.abs(fromY-toY)) {return Math.abs(fromX-toX);} else {return Math.abs(fromY-toY);}
    }

    private void RegenerateUnitMap() { //****************************************************REGENERATE UNIT MAP******************************************************************
        for (int x=0; x<XSIZE; x++) {
            for (int y=0; y<YSIZE; y++) {
                uMap[x][y]=0;
                uMap2[x][y]=0;
            }
        }
        for (int u=0; u<MAXU; u++) {
            // Units with a negative type or off-map coordinates are skipped, so unit slots that
            // hold -1 never index outside the maps.
            if (UT[u]>-1 && uX[u]>-1 && uY[u]>-1 && uX[u]<XSIZE && uY[u]<YSIZE) {
                uMap[uX[u]][uY[u]]++;
                if (UT[u]==15) {uMap2[uX[u]][uY[u]]++;}
                // Adding 10 marks a hex holding a unit with no strength or HP but positive MP, so
                // it stays apart from the single counts added for type 15.
                if (UT_STR[UT[u]]<1 && UT_MP[UT[u]]>0 && UT_HP[UT[u]]<1) {uMap2[uX[u]][uY[u]]+=10;}
            }
        }
    }

    private int CountHighFatigueUnits() { // number of healthy player 1 combat units with high fatigue
        int c=0;
        for (int i=0; i<MAXU; i++) {
            // The threshold drifts with the turn between 71 and 80, so the count changes from turn
            // to turn even when fatigue stays the same.
            if (UT[i]>-1 && uX[i]>-1 && uFat[i]>70+(TUC%10)+0 && UT_PID[UT[i]]==1 && UT_STR[UT[i]]>0 && UT_MP[UT[i]]>0 && UT_HP[UT[i]]>0) {c++;}
        }
        return c;
    }

    private void showList(String listText) {
        runOnceAfterList=true;
        if (listText != null && listText.length()>0) {
            Intent intent = new Intent(this, AnyList.class);
            intent.putExtra("iiString", listText);
            startActivity(intent);
        }
    }

    private String GetUnitTally() {
        String tally="\nUNIT TALLY:  [killed units, turns in siege]";
        for (int emp=1; emp<3; emp++) {
            tally=tally+"\n\n"+GetEmpireName(emp).toUpperCase();
            for (int ut=0; ut<60; ut++) {
                if (UT_PID[ut]==emp && UT_eReact[ut]<3 && ut!=16 && ut!=17 && ut!=18 && ut!=27 && ut!=45 && ut!=46 && ut!=48 && ut!=49 && (UT_SiegedC[ut]>0 || UT_KilledC[ut]>0)) {
                    tally=tally+("\n "+getS3(UT_KilledC[ut],2)+", "+getS3(UT_SiegedC[ut],3)+"    "+UT_NAME[ut].replace("Motorized","Mot.")+" "+GetSS(UT_KilledC[ut]+UT_SiegedC[ut])).replace("ss ","s ");
                }
            }
        }
        return tally+"\n\nControlled Area: "+CountControlledArea()+"%\n\n"+CountRavagedArea()+"% of the area ravaged by warfare (=percentage of hexagons which had combat in them).";
    }

    private void showBattleDialog() {
        String battleText="";
        if (Settings.combat==1) {
            if (bAttUID>-1 && UT[bAttUID]>-1) {
                battleText=uName[bAttUID]+"\nHP:"+uHP[bAttUID]+"/"+UT_HP[UT[bAttUID]]+"  Battles:"+getS3(uBat[bAttUID],3)+"  Fatigue:"+getS3(FB(uFat[bAttUID],100),3)+"%  MP:"+uMP[bAttUID];
            }
            String withDefender;
            if (bDefUID>-1) {
                if (UT[bDefUID]>-1) {
                    withDefender=battleText+"\nHP:"+uHP[bDefUID]+"/"+UT_HP[UT[bDefUID]]+"  Battles:"+getS3(uBat[bDefUID],3)+"  Fatigue:"+getS3(FB(uFat[bDefUID],100),3)+"%  MP:"+uMP[bDefUID]+"\n"+uName[bDefUID]+"\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::";
                } else {
                    withDefender=battleText+"\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::";
                }
            } else {
                withDefender=battleText+"\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::";
            }
            POP(SHO(bRES+"\n\n"+withDefender+msgBAT).replace("..",".").replace(") .",").").replace(".:",":").replace(":.",":"));
            forceInv=true;
        }
    }

    private void POP(String popText) {
        if (popText != null && popText.length()>0) {
            Intent intent = new Intent(this, Anyview.class);
            intent.putExtra("iiString", popText);
            startActivity(intent);
        }
    }

    private void dialogDiscardGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(GAMENAME);
        builder.setMessage("WARNING!\n\nIf you begin a new game, the current ongoing game will be written over and permanently lost.\n\nAre you sure you want to discontinue the current game?\n\n");
        builder.setCancelable(false);
        builder.setPositiveButton("YES (new game)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                KillFiles();
                needSaving = false;
                GameOver=1;
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.show();
    }

    private int getEncScore() {
        int score=0;
        for (int ut=0; ut<60; ut++) {
            if (UT_PID[ut]==2 && UT_SiegedC[ut]>0) {score+=UT_SiegedC[ut]*UT_STR[ut];}
        }
        // The score is divided by the turn count, so TUC must be at least 1 whenever any siege
        // counter is positive. Example: 12 siege-strength points over 4 turns gives 300.
        return score>0 ? score*100/TUC : score;
    }

    private void supportUnitsEscape(int hexX, int hexY, int attUID, int fromX, int fromY) {
        for (int u=0; u<MAXU; u++) {
            if (uX[u]==hexX && uY[u]==hexY && (UT[u]==17 || UT[u]==16) && UT_PID[UT[u]]!=UT_PID[UT[attUID]]) {
                TryEscape(u, fromX, fromY, 1);
                // Five rolls of R(2) are subtracted from MP, so escaping support units can go into
                // negative MP.
                uMP[u]=uMP[u]-R(2)-R(2)-R(2)-R(2)-R(2);
                // If the unit is still on the hex, it did not escape. It is destroyed only when
                // the enemy pressure value passes 99; otherwise only a message is added.
                if (uX[u]==hexX && uY[u]==hexY) {
                    if (EMAPTO(hexX,hexY,1,1)>99) {
                        KillUnit(u, 7);
                    } else {
                        hlESC="# "+uName[u]+" could not withdraw in spite of enemy pressure! (MP:"+uMP[u]+").\n"+hlESC;
                    }
                } else {
                    hlESC="# "+uName[u]+" "+GetMoveBack()+" under enemy pressure "+ION(uX[u],uY[u])+" (MP:"+uMP[u]+").\n"+hlESC;
                }
            }
        }
    }

    /**
     * The range falls from 9 to 3, so the minefield with the fewest enemy hexes within the widest
     * radius is tried first. The method returns after the first match, so at most one minefield
     * leaves per turn.
     */
    private void preturnMinefields() { // returns at most one minefield to the pool per turn
        for (int range=9; range>2; range--) {
            for (int u=0; u<MAXU; u++) {
                if (UT[u]==15 && uX[u]>-1 && uY[u]>-1 && EMAPTO(uX[u],uY[u],1,range)<7) {
                    hlRES="# "+getUTName(UT[u])+" "+ION(uX[u],uY[u])+" moved back to the resource pool (no enemy area nearby).\n"+hlRES;
                    // Setting the coordinates to -1 takes the unit off the map, and every loop
                    // that checks uX>-1 then ignores it.
                    uX[u]=-1;
                    uY[u]=-1;
                    return;
                }
            }
        }
    }

    private void preturnMergeUnits() {
        if (TUC<8) {return;}
        int uidPercent=CountUIDPercent();
        // The required number of nearby units drops from 12 to 1, so merges in crowded areas are
        // preferred. Below 90% of unit ids used, the method stops after the first merge.
        for (int minNearby=12; minNearby>0; minNearby--) {
            for (int u=0; u<MAXU; u++) {
                if (uX[u]>-1 && UT[u]>-1 && uRestEnc[u]==0 && uHP[u]<UT_HP[UT[u]] && UT_PID[UT[u]]==2 && UT_STR[UT[u]]>0 && UT_MP[UT[u]]>0) {
                    for (int other=0; other<MAXU; other++) {
                        // The combined HP must not exceed the type's maximum. Partners on adjacent
                        // hexes are allowed only when the id pool is at least 90% full.
                        if (UT[other]==UT[u] && u!=other && uHP[u]+uHP[other]<=UT_HP[UT[u]]
                                && (uX[other]==uX[u] && uY[other]==uY[u] || uidPercent>=90 && DistTo(uX[u],uY[u],uX[other],uY[other])==1)
                                && CountUnitsInArea(uX[u],uY[u],2,R(2)+2)>=minNearby) {
                            // This must run before KillUnit so the absorbed unit's HP is copied
                            // while it is still readable.
                            uHP[u]=(byte)(uHP[u]+uHP[other]);
                            uNote[u]="Merged";
                            hlBAD="# "+uName[u]+" and "+uName[other]+" merged "+ION(uX[other],uY[other])+" (HP now "+uHP[u]+").\n"+hlBAD;
                            KillUnit(other, 5);
                            if (uidPercent<90) {return;}
                        }
                    }
                }
            }
        }
    }

    private int CountUnitsInArea(int xx, int yy, int pid, int range) { // pid below 1 counts units of all empires
        // This counts only units with positive strength and MP within range.
        int count=0;
        for (int u=0; u<MAXU; u++) {
            if (UT[u]>-1 && uX[u]>-1 && UT_STR[UT[u]]>0 && UT_MP[UT[u]]>0 && (UT_PID[UT[u]]==pid || pid<1) && DistTo(xx,yy,uX[u],uY[u])<=range) {count++;}
        }
        return count;
    }

    private void MoveForest(int unum, int toX, int toY) {
        // Type 16 is exempt from the forest penalty. Extra fatigue applies only to types whose
        // base MP is above 2.
        if (lMap[toX][toY]==9 && UT[unum]!=16 && UT[unum]!=9999) {
            uMP[unum]--;
            uNote[unum]="Forest: -1 MP";
            if (!PRETURN_IN_PR) {aNote="FOREST: Lost 1 MP (Fatigue up if mech/armored unit)";}
            if (UT_MP[UT[unum]]>2) {uFat[unum]=(byte)FB(uFat[unum]+R(11),0,100);}
        }
    }

    private void MoveStorm(int unum, int toX, int toY) {
        // Type 16 ignores storms only on land hexes (lMap>0). A storm costs MP on roughly two of
        // three rolls when R(3) is above 0.
        if (UT[unum]==16 && lMap[toX][toY]>0) {return;}
        if (Settings.storms>0 && stormMap[toX][toY]>0 && R(3)>0) {
            uMP[unum]--;
            uNote[unum]="Storm -1 MP";
            if (!PRETURN_IN_PR) {aNote="STORM: Lost 1 move point";}
        }
    }

    private void SystemAlert() {
        // Setting the flag to 999 makes the alert show at most once, even when the text is missing
        // or too short.
        if (Core.CONFLICT_SERIES_ALERT_SHOWN==0 && TUC>7) {
            if (Core.CONFLICT_SERIES_ALERT_TEXT != null && Core.CONFLICT_SERIES_ALERT_TEXT.length()>3) {
                POP(Core.CONFLICT_SERIES_ALERT_TEXT.replace("##","\n\n"));
            }
            Core.CONFLICT_SERIES_ALERT_SHOWN=999;
        }
    }

    private int CountRavagedArea() { // percentage of land hexes that have seen combat
        int ravaged=0;
        int land=0;
        for (int y=0; y<YSIZE; y++) {
            for (int x=0; x<XSIZE; x++) {
                if (lMap[x][y]>0) {
                    land++;
                    if (kMap[x][y]!=0) {ravaged++;}
                }
            }
        }
        // This guard also prevents a division by zero on a map with no land, because ravaged can
        // only be above 0 when land is too.
        if (ravaged>0) {return ravaged*100/land;}
        return 0;
    }

    private void UpdateCombatCounters(int attUID, int defUID, int result) {
        // Counters are clamped to 0..126 so they stay within the signed byte range.
        uTuBC[attUID]=(byte)FB(uTuBC[attUID]+uHP[defUID]*UT_STR[UT[defUID]],0,126);
        uTuBC[defUID]=(byte)FB(uTuBC[defUID]+uHP[attUID]*UT_STR[UT[attUID]],0,126);
        if (result>0) {uTuBC[defUID]=(byte)FB(uTuBC[defUID]+result,0,126);}
        // A result below 1 is added to the attacker as its absolute value; a positive result goes
        // to the defender.
        if (result<1) {uTuBC[attUID]=(byte)FB(uTuBC[attUID]-result,0,126);}
        uBat[attUID]++;
        uBat[defUID]++;
        if (UT_PID[UT[attUID]]==2) {uKnown[attUID]=1;}
        if (UT_PID[UT[defUID]]==2) {uKnown[defUID]=1;}
        attacksDAT++;
        CalculateMostBatLimit();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        if (Core.UNSAVED_DATA_IN_SETTINGS < 1) Core.HEXX = Core.SET.loadSettings(this);
        loadUserName();
        iAPI = Build.VERSION.SDK_INT;
        myVib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        initiateHexxSize();
        setContentView(new Panel(this));
    }

    @Override protected void onPause() {
        // Saving is skipped once GameOver is set, so a discarded or lost game is not written back
        // after KillFiles.
        if (GameOver < 1) {saveGame(false);}
        super.onPause();
    }

    @Override protected void onDestroy() {
        // Unfinished background tasks are cancelled before the activity is gone.
        if (uRIB != null) {if (uRIB.getStatus() != AsyncTask.Status.FINISHED) {uRIB.cancel(true);}}
        if (uSYS != null) {if (uSYS.getStatus() != AsyncTask.Status.FINISHED) {uSYS.cancel(true);}}
        Core.SET.saveSettings(this,Core.HEXX);
        if (GameOver < 1) {saveGame(false);}
        super.onDestroy();
    }

    private void ShowGameOverDialogLost () {
        // The guard makes sure the game-over files are deleted and the popup is shown only once,
        // even on repeated calls.
        if (gameOverInProcess){return;} else {gameOverInProcess=true;}
        KillFiles();
        POP(GAMENAME+"\n\nIT'S OVER, GENERAL!\n\nYou have less than 1 Victory Point left, and consequently you have been relieved of the command.\n\n"+GetUnitTally()+"\n"+GetQuote());
        finish();
    }

    private void PreturnkMap() {              //PRETURNKMAP    **************************  kMap  PRETURNKMAP / COMBAT KNOCK DOWN *********************************
        // Index 0 is never used; cities run from 1 to 43. A value is the sum of negative kMap
        // magnitudes within distance 2 of an owned city.
        int[] cMaxval = new int[MAXC];
        for (int i=1; i<MAXC; i++) {
            if (CityX[i] > -1 && CityPID[i]>0) {
                cMaxval[i]=0;
                for (int y=0; y<YSIZE; y++) {
                    for (int x=0; x<XSIZE; x++) {
                        if (kMap[x][y]<0 && DistTo(x, y, CityX[i], CityY[i])<3) {cMaxval[i]=cMaxval[i]-kMap[x][y];}
                    }
                }
            }
        }
        int cRANKone=-1,cRANKtwo=-1,cRANKtre=-1;
        // Three passes each take the current highest city and then zero it, so no city is ranked
        // twice. Cities whose total is 0 are never ranked.
        for (int i=1; i<4; i++) { // Get top 3 conflict areas
            int cMaxID=-1;
            int cMax=0;
            for (int i2=1; i2<MAXC; i2++) {
                if (CityX[i2] > -1 && CityPID[i2]>0 && cMaxval[i2]>cMax){cMax=cMaxval[i2]; cMaxID=i2;}
            }
            if (cMaxID>-1 && cMax > 0) { // found
                if (cRANKone ==-1) {
                    cRANKone =cMaxID;
                } else if (cRANKtwo ==-1) {
                    cRANKtwo =cMaxID;
                } else {
                    cRANKtre =cMaxID;
                }
                cMaxval[cMaxID]=0;
            }
        }
        // Setting 2 always reports; setting 1 reports on every third turn, offset by gR4.
        if (Settings.WS_MoCoPro==2 || (Settings.WS_MoCoPro==1 && ((TUC+gR4)%3 ==0))) {
            if (TUC>3 && cRANKone>-1 && cRANKtwo>-1 && cRANKtre>-1){hlCID="# Most combat in the areas of "+CityName[cRANKone]+", "+CityName[cRANKtwo]+", and "+CityName[cRANKtre]+".\n"+hlCID;}
            if (TUC>3 && cRANKone>-1 && cRANKtwo>-1 && cRANKtre<0){hlCID="# Most combat in the areas of "+CityName[cRANKone]+" and "+CityName[cRANKtwo]+".\n"+hlCID;}
            if (TUC>3 && cRANKone>-1 && cRANKtwo<0 && cRANKtre<0){hlCID="# Most combat in the area of "+CityName[cRANKone]+".\n"+hlCID;}
        }

        for (int y=0; y<YSIZE; y++) {
            for (int x=0; x<XSIZE; x++) {
                // A negative kMap entry flips positive at random, and it is more likely to flip
                // the farther the hex is from the other empire's area. Flipped entries stop
                // counting toward the conflict ranking.
                if (kMap[x][y]<0 && R(DistToEMap(x, y, SwitchEmpires(eMap[x][y]),9,99)+1)>1) {kMap[x][y]=(short)-kMap[x][y];}
            }
        }
    }
	
	private int zUID2;	

	private int mostBatLimit;
	private int leastBatLimit;


	private boolean backOnce;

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
				if (x2 > -1 && y2 > -1 && x2 < XSIZE && y2 < YSIZE)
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
				if (x2 > -1 && y2 > -1 && x2 < XSIZE && y2 < YSIZE)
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
			for (int abc = 0; abc < MAXU; abc++) {				
				if (UT[abc] == 16) KillUnit(abc, 0);					
			}
			Settings.airforce = -123; aNote = "Airforce/Artillery turned OFF!";
			Core.UNSAVED_DATA_IN_SETTINGS += 1;		
			needSaving = true;
		}
		if (UN.contains("addbackairforce")
			||UN.contains("turnairforceon")
			||UN.contains("turnonairforce"))
		{
			Settings.airforce = 1;//airforce
			aNote = "Airforce/Artillery turned ON! Start a new game to see effect!";
			Core.UNSAVED_DATA_IN_SETTINGS += 1;
			Core.UNSAVED_DATA_IN_SETTINGS += 1;
			needSaving = true;
		}		
		
		// Repeats the airforce removal already done in the block above when the username contains
		// this word.
		if (UN.contains("removeairforce")) {
			for (int abc = 0; abc < MAXU; abc++) 
				if (UT[abc] == 16) KillUnit(abc, 0);
		}		
		
		if (UN.contains("removespies")
			||Settings.spies == -123) {
			for (int abc = 0; abc < MAXU; abc++) 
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
			for (int abc = 0; abc < MAXU; abc++) {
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
		boolean found = false;
		// Index 0 is not checked and the scan stops at the first matching city with supply above
		// 0.
		for (int zz1 = 1; zz1 < MAXC; zz1++) {
			if (CityX[zz1] == x) {
				if(CityY[zz1] == y) {
					if (CitySupply[zz1] > 0) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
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
		for (int ua = 0; ua < MAXU; ua++) {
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
		for (int ua = 0; ua < MAXU; ua++) {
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
		for (int v = 1; v < YSIZE; v++) {
			for (int t = 1; t < XSIZE; t++) {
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
		for (int v = 1; v < YSIZE; v++) {
			for (int t = 1; t < XSIZE; t++) {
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
	
	private void aiEncircled(int UID) {
		if (UID < 0) {
			return;
		}
		if (uMP[UID] >= 1
			&& uHP[UID] >= 1) {
			//city on this tile:
			if (lMap[uX[UID]][uY[UID]] >= 1000
				&& lMap[uX[UID]][uY[UID]] <= 1045) {
				AiGoForEnemyUnit(UID, -1, 2, true);//attack
			} else {
				//attack adjacent enemy which is surrounded by enough units:
				for (int G = uY[UID] - uMP[UID]; G < uY[UID] + uMP[UID] + 1; ++G)
					for (int F = uX[UID] - uMP[UID]; F < uX[UID] + uMP[UID] + 1; ++F)
						if (F > -1 && G > -1 && F < XSIZE && G < YSIZE) 						
							if (lMap[F][G] >= 1000
									&& lMap[F][G] <= 1044
									&& eMap[F][G] == 1
									&& (uMap[F][G] < CitySize[lMap[F][G] - 1000]/3 + 2
									|| (!HasCombatUnitsAt(F, G, 1)))
									&& (Balance(F, G, (UID%2)+1) <= 90+TUC%9+(UID%10)*2+(uHP[UID])*5)) {
								moveTowards(UID, F, G, 2, true);
								return;
							}
				int lowestBalance = 9999;
				int targetX = -1;
				int targetY = -1;
				int lowestRange = 999;
				int thisRange = 0;
				// Searches rings 1 to 5 for own-supply tiles on the same land or water kind with a
				// supply route, keeping the lowest balance; tiles beyond the first ring with a hit
				// are not taken.
				for (int thisDist = 1; thisDist < 5+1; thisDist++) {
					for (int Y = uY[UID] - thisDist; Y < uY[UID] + thisDist + 1; ++Y) {
						//top and bottom of rect
						for (int X = uX[UID] - thisDist; X < uX[UID] + thisDist + 1; ++X) {
							if(X > -1 && Y > -1 && X < XSIZE && Y < YSIZE) {
								if (!(X == uX[UID]
										&& Y == uY[UID])) {//not at unit source location itself
									if(eMap[X][Y] == 2) {//supply area around unit
										if (thisDist <= lowestRange) {													
											if((lMap[X][Y] > 0
												&&lMap[uX[UID]][uY[UID]] > 0)
												|| (lMap[X][Y] == 0
												&&lMap[uX[UID]][uY[UID]] == 0)) {
												thisRange = DistTo(X, Y, uX[UID], uY[UID]);
												if (thisRange == thisDist) {//only tiles exactly at this distance
							
													if (HasSupplyRoute(X, Y, 2) > -1) {
														int bAll = Balance(X, Y, (UID%2)+1);
														if (bAll < lowestBalance) {
															lowestRange = thisDist;
															lowestBalance = bAll;
															targetX = X;
															targetY = Y;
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
				if (targetX > -1) {
					moveTowards(UID, targetX, targetY, 1, true);
				}
			}
		}
	}

	private boolean AiHoldSupplyRouteAndFrontLine(int UID) {
		// Acts only when the tile holds at least two units or no unit of player 1 is near it.
		if (uMap[uX[UID]][uY[UID]] >= 2 || (FindUnit(uX[UID], uY[UID], 1, 1) < 0)) {
			for (int G = uY[UID] - 1; G < uY[UID] + 1 + 1; ++G)
				for (int F = uX[UID] - 1; F < uX[UID] + 1 + 1; ++F)
					if (F > -1 && G > -1 && F < XSIZE && G < YSIZE) 
						if ((F != uX[UID] || G != uY[UID])
							&& ((lMap[F][G] > 0 
							&& lMap[uX[UID]][uY[UID]] > 0) 
								|| (lMap[F][G] == 0 && lMap[uX[UID]][uY[UID]] == 0))
							&& (eMap[F][G] == 2)
						    && (!(HasCombatUnitsAt(F, G, 2)))
							&& (FindUnit(F, G, 1, 1) > -1)
							&& (Balance(F, G, 1 + R(2)) < 190 - (uHP[UID]) * 10) 
							&& (EMAPTOC(F, G, 1, 1) >= 1 + R(2)
							 	&& (EMAPTOC(F, G, 1, 1) <= 4))
						) {
							// City slots 1 to 43 are checked first; a matching own city takes
							// priority over pairing with another unit.
							for (int cc1 = 1; cc1 < MAXC; cc1++) {
								if (CityX[cc1] > -1 && CitySize[cc1] > 0 
										&& CityPID[cc1] == 2)
								{//first check supply routes around my own cities
									if (DistTo(uX[UID], uY[UID], CityX[cc1], CityY[cc1]) == 2) {
										if (DistTo(CityX[cc1], CityY[cc1], F, G) == 1) {
											//city X and tile to defend at 'both' one tile away from ua
											moveTowards(UID, F, G, 1, false);
											return true;
										}
									}			
								}														
							}
							//protect two street tiles
							for (int ua = 0; ua < MAXU; ua++) {
								if (UT[ua] > -1 && uX[ua] > -1 
									&& ua != UID 
									&& uHP[ua] >= R(2) 
									&& uMP[ua] > -R(3)) {
									if (UT_PID[UT[ua]] == 2
											&& UT_STR[UT[ua]] > 0
											&& UT_HP[UT[ua]] > 0
											&& UT_MP[UT[ua]] > 0
									) {
										if (DistTo(uX[ua], uY[ua], uX[UID], uY[UID]) == 2) {
												//same rect
												if (DistTo(uX[ua], uY[ua], F, G) == 1) {
													moveTowards(UID, F, G, 1, false);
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
		int mostBat;
		if (UT_MP[UT[ua]] == 1) {
			mostBat = 10 * uBat[ua];
		}else if (UT_MP[UT[ua]] == 2) {
			mostBat = 7 * uBat[ua];
		}else if (UT_MP[UT[ua]] == 3) {
			mostBat = 6 * uBat[ua];
		} else {
			mostBat = 5 * uBat[ua];
		}
		return mostBat;						
	}
	
	private void CalculateMostBatLimit() {
		if (Settings.mostMarkers < 1) return;
		// Raises the threshold gg in steps of 3 and takes the first value that fewer than 5+5w
		// percent of own units reach, relaxing from 10% to 20% as w grows.
		most: for (int w = 1; w < 4; w++) {
			for (int gg = 2; gg < 999; gg+=3) {
				int dd = 0;
				int aa = 0;			
				for (int abc = 0; abc < MAXU; abc++) 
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
						break most;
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
				for (int abc = 0; abc < MAXU; abc++) 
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
		int doneCount = 0;
		for (int ua = 0; ua < MAXU; ua++) {					
			if (UT[ua] > -1
				&& uMP[ua] > 0
				&& uX[ua] > -1
				&& uKnown[ua] >= 96
			) {
				if (UT_PID[UT[ua]] == 1) {
						doneCount += 1;				
				}
			}
		}
		return doneCount;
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
					if (t > -1 && v > -1 && t < XSIZE && v < YSIZE) {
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
    private int U7;
    private int cRR37;
    private int ffSize;
    private Vibrator myVib;
    private Paint PP = new Paint();
    private Rect iBounds = new Rect();

    private final static int XSIZE  =  27;  //[0-26]
    private final static int YSIZE =  22;  //[0-21]

    private final static int MAXU   = 250;
    private final static int MAXC   =  44;


/**
 * Picks the closest movable player-1 unit matching mode, preferring the lowest uKnown value found
 * within startDistance; returns -1 when none qualifies. Mode 9 accepts any unit, and only mode 9
 * with startDistance of at least 49 falls back to ignoring priority.
 */
private int FindUnitNext(int x, int y, int ignoreUID, int mode, int startDistance)
{
distNow5 = 999;
distLow5 = startDistance;
fUID5 = -1;
// 96 is the ceiling: units with uKnown of 96 or more are never picked, so if no unit lowers this
// value the scan matches nothing below 96.
lowSelPR = 96;

//Establish lowest possible priority first
for (int u = 0; u < MAXU; u++)
      {if (uHP[u] > -1)
      if (uMP[u] > 0)
      if (UT[u] > -1)
      if (uX[u] > -1)
      if(u != ignoreUID)
      if(UT_PID[UT[u]] == 1)
      if(uKnown[u] < lowSelPR)
      if (DistTo(uX[u], uY[u], x, y) < startDistance)
      lowSelPR = uKnown[u];
      }

//Scan
for (int u=0; u<MAXU; u++)
      {if (uKnown[u] == lowSelPR)
      if(u != ignoreUID)
      if(UT[u] > -1)
      if(uX[u] > -1)
      if (uMP[u] > 0)
      if (uHP[u] > -1)
      if (uKnown[u] < 96)
      if(UT_PID[UT[u]] == 1)

      if ((mode == 1 && lMap[uX[u]][uY[u]] < 1)
      ||  (mode == 2 && uNote[u].contains("Rest done"))
      ||  (mode == 3 && UT_HP[UT[u]] < 1)
      ||  (mode == 4 &&
          (
          (uRestEnc[u] != 0
          || ((lMap[uX[u]][uY[u]] >= 1000 && lMap[uX[u]][uY[u]] <= 1044)) &&
                uHP[u] < UT_HP[UT[u]] -1 && uMP[u] >= UT_MP[UT[u]]
          )))
      || (mode == 5 && uHP[u] == 0)
      || (mode == 6 && uMP[u] > UT_MP[UT[u]])
      || (mode == 9)
      )
      {
      distNow5= DistTo(x, y, uX[u], uY[u]);
      // Strict less-than keeps the first unit found at a given distance, so ties go to the lower
      // index.
      if (distNow5 < distLow5) {distLow5 = distNow5; fUID5 = u;}
      }
      }
//Fallback: any movable unit, regardless of priority
if (((fUID5 < 0 && startDistance >= 49)) && ((mode == 9)))
{
for (int u=0; u<MAXU; u++)
{
if(UT[u] > -1)
if(uX[u] > -1)
if(uMP[u] > 0)
if(uHP[u] > -1)
if(uKnown[u] < 96)
if(UT_PID[UT[u]] == 1)
{
distNow5= DistTo(x, y, uX[u], uY[u]);
if (distNow5 < distLow5) {distLow5 = distNow5; fUID5 = u;}
}}
}
return fUID5;
}

/**
 * Returns the smallest uKnown value in 0..95 held by any movable player-1 unit. Returns 0 both
 * when that value is 0 and when no unit qualifies, so callers cannot tell the two apart.
 */
private int GetLowestSelPriority()
{
for (int n = 0; n < 96; n++)
    {
      for (int u = 0; u < MAXU; u++)
        {
          if(UT[u] > -1)
          if(uX[u] > -1)
          if(uMP[u] > 0)
          if(UT_PID[UT[u]] == 1)
            if(uKnown[u] == n) return n;
        }
    }
return 0;
}

/**
 * Counts the eight surrounding cells that share this cell's eMap value, are at distance 1 and are
 * not separated by a river; result ranges 0..8.
 */
private int IsSmalLandingZone(int x, int y)
{
int count=0;
for (int n=y-1; n<y+1+1; n++)
      {for (int m=x-1; m<x+1+1; m++)
            {
            if(m>-1)
            if(n>-1)
            if(m<XSIZE)
            if(n<YSIZE)
            if (m != x || n != y)
					{
               if(eMap[m][n] == eMap[x][y])
               if(DistTo(m, n, x, y) == 1)
               if (IsRiver(m, n, x, y, false) == false) count=count+1;
					}
					}}
return count;
}

private void SpreadSMap(int x, int y)
{
// The radius is 1 plus a fresh R(2) on each side, drawn again each time a loop bound is checked,
// so the marked area is irregular and differs between calls.
for (int n=y-1-R(2); n<y+1+R(2)+1; n++)
      {for (int m=x-1-R(2); m<x+1+R(2)+1; m++)
	   {if(m>-1)
            if(n>-1)
            if(m<XSIZE)
            if(n<YSIZE)
            if (lMap[m][n] < 1)
            if (uMap[m][n] < 1)
            sMap[m][n]=1;
	   }}
}


private int FindUnitOnlyMoveables(int x, int y, int searchPID, int startDistance, int ignoreUID)
{
distLow5 = startDistance;
fUID5 = -1;
for (int u=0; u<MAXU; u++)
{if (uHP[u] > -1)
if(UT[u] > -1)
if(uX[u] > -1)
if(u != ignoreUID)
if(UT_STR[UT[u]] > 0)
if(UT_MP[UT[u]] > 0)
if(lMap[uX[u]][uY[u]] > 0) //Unit on land
if ((UT_PID[UT[u]] == searchPID) || (searchPID < 0))
{distNow5= DistTo(x, y, uX[u], uY[u]);
// Unlike FindUnitNext this uses less-or-equal, so ties go to the highest index; the search
// includes exactly startDistance.
if (distNow5 <= distLow5) {distLow5 = distNow5; fUID5 = u;}
}
}
return fUID5;
}


private void KillREI(int ir)
{
      REI_Val1[ir] = -1;
      REI_Month[ir] = -1;
      REI_Day[ir] = -1;
      REI_NewX[ir] = -1;
      REI_NewY[ir] = -1;
}

private void cREI(int _Val1, int _Month, int _Day, int _NewX, int _NewY, String _NAME)
{
// When all 70 slots are taken the event is silently dropped.
int iFF=FindFreeREIID();
//Create only with available slot
if(iFF > -1)
	{
	REI_Val1[iFF]=_Val1;
	REI_Month[iFF]=_Month;
	REI_Day[iFF]=_Day;
	REI_NewX[iFF]=(byte)_NewX;
	REI_NewY[iFF]=(byte)_NewY;
	REI_NAME[iFF]=_NAME;
	}
}

private int FindFreeREIID(){
// A slot counts as free only when REI_Val1 is negative; KillREI sets -1 to free it.
for (int n=0; n<70; n++) if(REI_Val1[n]<0) return n;
return -1;
}

private int countUnitsAt(int TX, int TY, int iOption, int ignoreEnemyStrikes)
{
U7=0;
for (int u=0; u<MAXU; u++)
{if(UT[u] > -1)
if(uX[u] > -1)
if(uY[u] > -1)
if (uX[u] < XSIZE)
if (uY[u] < YSIZE)
if (TX == uX[u])
if (TY == uY[u])
if (iOption > 0 || UT_eReact[UT[u]] < 3)
if(ignoreEnemyStrikes > 0 || getStrike(u) < 1)
U7=U7+1;
}
return U7;
}



private void relieveUnit(int u, boolean showMsg)
{
// Without a message the action goes ahead even with no move points, so uMP can go negative.
if (uMP[u] > 0 || showMsg==false)
  {
  if (uFat[u] > 1)
    {
    // Integer halving: fatigue 3 becomes 1, and any value above 1 always drops.
    uFat[u]=(byte)(uFat[u]/2);
    uMP[u]=uMP[u]-UT_MP[UT[u]];
    if (showMsg) {uNote[u]="-"+ UT_MP[UT[u]] +" MP" + GetSS(UT_MP[UT[u]]) + " halved fatigue";
                  aNote="RELIEVE: "+uName[u] + " used " + UT_MP[UT[u]] +" MP" + GetSS(UT_MP[UT[u]]) + " to halve fatigue (now " + uFat[u] + "%)";}
    else {uNote[u]="Fa 100%: -" + UT_MP[UT[u]] + "MP" + GetSS(UT_MP[UT[u]]);}
    }
  else POP("RELIEVE\n\nCannot carry out relieve action until fatigue of the selected unit is over 1%.\n\n");
  }
else
  {
  POP("RELIEVE\n\nCannot carry out relieve action without move points (MPs).\n\n");
  }
}


private int BalanceWE(int cx, int cy)
{
int ballanceResult=0;
int STRTOT1=0;
int STRTOT2=0;
STRTOT1=CountUnitSTR(1,cx,cy,1)+CountUnitSTR(1,cx,cy,2);
STRTOT2=CountUnitSTR(2,cx,cy,1)+CountUnitSTR(2,cx,cy,2);

// Ratio of side 1 to side 2 strength as a percentage, e.g. 300 against 150 gives 200. One-sided
// stacks give fixed 200 or 20, and an empty cell gives 100.
if (STRTOT1 > 0 && STRTOT2 > 0)
	ballanceResult = STRTOT1*100 / STRTOT2;
else
if (STRTOT1 > 0)
	ballanceResult = 200;
else
if (STRTOT2 > 0)
	ballanceResult = 20;
else
	ballanceResult = 100;

return ballanceResult;
}

/**
 * Percentage of same-terrain neighbours within two rings not owned by empireToTestFor. Cells off
 * the map and cells with no same-terrain neighbour return 100.
 */
private int EMAPTOWE(int cx, int cy, int empireToTestFor)
{
cRR37=0;
Max4=0;

if (cx<0) return 100;
if (cy<0) return 100;
if (cx>=XSIZE) return 100;
if (cy>=YSIZE) return 100;

for (int I=1; I<3; I++){
	for (int n=cy-I; n<cy+I+1; n++){
		for (int m=cx-I; m<cx+I+1; m++){
			if (m>-1)
				if (n>-1)
					if (m<XSIZE)
						if (n<YSIZE)
							if ( (	(lMap[cx][cy] > 0 && lMap[m][n] > 0)
									|| (lMap[cx][cy] == 0 && lMap[m][n] == 0)	)
									&& (m != cx || n != cy)	) {
								Max4++;
								if (empireToTestFor != eMap[m][n]) cRR37++;
								}
							}
					}
			}
if (Max4>0)
	return cRR37*100 / Max4;
else
	return 100;
}

/**
 * An exact match wins over a partial one; a partial match returns the lowest index containing
 * GUID.
 */
private int GetUIDfromGUID(String GUID)
{
//Exact match
for (int u=0; u<MAXU; u++)
if (UT[u] > -1)
if (uX[u] > -1)
if (uName[u].trim().equals(GUID)) return u;
//Partial match
for (int u=0; u<MAXU; u++)
if (UT[u] > -1)
if (uX[u] > -1)
if (uName[u].trim().contains (GUID)) return u;


//Fallback
return -1;
}

private String GetPosMP(int u)
{
if (UT_MP[UT[u]] > 0)
 return "MP:"+uMP[u]+"/"+ UT_MP[UT[u]]+ "\n";
else
return "";
}

private boolean AreThereSupplySourcesFor(int empireToTestFor)
{
for (int iRef=0; iRef<MAXC; iRef++) if (CityX[iRef] > -1 && CitySize[iRef] > 0)
if (CitySupply[iRef] == empireToTestFor)
if (eMap[CityX[iRef]][CityY[iRef]] == empireToTestFor)
	if (EMAPTOWE(CityX[iRef], CityY[iRef], empireToTestFor) <= 92 || TUC <=3) return true; //Spawn center for this team exists
return false;
}

/**
 * Maps the stored percent values 80..120 to the offset scale 20..-20 and marks the settings as
 * unsaved; any other value passes through unchanged.
 */
private int FixDiffLevel(int i)
{
if (i==80) {Core.UNSAVED_DATA_IN_SETTINGS++; return 20;}
if (i==90) {Core.UNSAVED_DATA_IN_SETTINGS++; return 10;}
if (i==100) {Core.UNSAVED_DATA_IN_SETTINGS++; return 0;}
if (i==110) {Core.UNSAVED_DATA_IN_SETTINGS++; return -10;}
if (i==120) {Core.UNSAVED_DATA_IN_SETTINGS++; return -20;}
return i;
}

private int GetWhitenessPercentage()
{
// 0 in May through August, rising by 25 each month to 100 in December and January. Months outside
// 1..12 give 0.
if (TurnMM==8 || TurnMM==7 || TurnMM==6 || TurnMM==5) {return 0;}
else
{
if (TurnMM==9 || TurnMM==4) {return 25;}
else
{
if (TurnMM==10 || TurnMM==3) {return 50;}
else
{
if (TurnMM==11 || TurnMM==2) {return 75;}
else
{
if (TurnMM==12 || TurnMM==1) {return 100;}
}}}}
return 0;
}

private String getPVM()
{
	// Calendar.MONTH starts at 0, so 1 is added. Each field reads a new instance, so a date change
	// between reads can mix days.
	return "" + Calendar.getInstance().get(Calendar.YEAR) + "." +
		getS3(Calendar.getInstance().get(Calendar.MONTH)+1, 2) + "." +
		getS3(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 2);
}

private int fitTextInto(String whatText, int iQuadW, int iQuadH)
{
ffSize = 80;
PP.setTextSize(ffSize);
PP.getTextBounds(whatText, 0, whatText.length(), iBounds);

// The text shrinks one step at a time, and two steps while above 30, until it fits. It stops below
// 8, so the result can still overflow the box.
while( (iBounds.height() > iQuadH) || (PP.measureText(whatText) > iQuadW) ) {
	if (ffSize<8) break;
	ffSize--;
	if (ffSize>30) ffSize--;
	PP.setTextSize(ffSize);
	PP.getTextBounds(whatText, 0, whatText.length(), iBounds);
	}
return ffSize;
}

private int CountUTFitness(int UTID)
{
int maxHPSum=0;
int hpSum=0;
for (int m=0; m<MAXU; m++) if (UT[m]==UTID && uX[m] > -1) {
maxHPSum +=UT_HP[UT[m]];
hpSum +=uHP[m]; }
// Current HP of all placed units of this type as a percentage of their combined maximum, e.g. 6 of
// 8 gives 75; returns 0 when there are no such units or they have no HP.
if (maxHPSum>0 && hpSum>0) return 100*hpSum / maxHPSum;
return 0;
}

private int WillWithdrawLeadToEncirclement(int tX, int tY)
{
//Counts the strength of adjacent German units that would lose supply if this hex were lost
int AFFECTEDUNITS=0;
for (int n=tY-1; n<tY+1+1; n++) for (int m=tX-1; m<tX+1+1; m++)
      {
    if (m>-1)
    if (n>-1)
    if (m<XSIZE)
    if (n<YSIZE)
    if (eMap[m][n] == 2 && uMap[m][n] > 0)
    if (DistTo(m,n,tX,tY) == 1)
    if (HasSupplyRoute(m, n, 2) > -1) //Currently supplied
      {
      //Simulate the hex falling to the Allies
      eMap[tX][tY]=1;
      if (HasSupplyRoute(m, n, 2) < 0) //Cut off once this hex is lost
      AFFECTEDUNITS=AFFECTEDUNITS+uMap[m][n];
      // Restores German ownership after each check. This assumes the hex was German before, so any
      // other owner is overwritten.
      eMap[tX][tY]=2;
      }
      }
return AFFECTEDUNITS;
}

private void CheckBigAdvances()
{
//Human advancing: AI units lose move points and gain fatigue
if (tHumanVP > 13)
{
for (int u=0; u<MAXU; u++)
{if (UT[u] > -1)
if (uX[u] > -1)
if (uMP[u] > -2)
if (uRestEnc[u] == 0)
if (UT_PID[UT[u]] == 2)
if ((gR1+u)%3==0)
    {
    uMP[u]--;
    if (uMP[u] > 0)
    if (R(2)==0)
    uMP[u]--;
    if (uMP[u] > 0)
    if (R(2)==0)
    uMP[u]--;
    }
}

for (int u=0; u<MAXU; u++)
{if (UT[u] > -1)
if (uX[u] > -1)
if (uFat[u] < 100)
if (uRestEnc[u] == 0)
if (UT_PID[UT[u]] == 2)
if ((gR1+u)%3==1)
    uFat[u]=(byte)FB(uFat[u] + R(11) +R(11) +R(11), 0, 100);
}

POP("BIG ADVANCES\n\nYou have gained control of "+tHumanVP+" new Victory Points during this ongoing turn, and as a result of the collapsing front line several enemy units have lost move points plus several enemy units now have higher Fatigue." + "\n\n");
// Only 13 points are taken off, so a large gain can trigger this again next time.
tHumanVP=tHumanVP-13;
}

//AI advancing: player units lose move points and gain fatigue
if (tAiVP > 13)
{
for (int u=0; u<MAXU; u++) {
	if (UT[u] > -1)
	if (uX[u] > -1)
	if (uMP[u] > -2)
	if (uRestEnc[u] == 0)
	if (UT_PID[UT[u]] == 1)
	if ( (gR1+u) %4 == 0) {
			uMP[u]--;
			if (uMP[u] > 0)
				if (R(3) == 0) uMP[u]--;
			if (uMP[u] > 0)
				if (R(3) == 0) uMP[u]--;
			}
}
for (int u=0; u<MAXU; u++) {
if (UT[u] > -1)
if (uX[u] > -1)
if (uFat[u] < 100)
if (uRestEnc[u] == 0)
if (UT_PID[UT[u]] == 1)
if ((gR1+u)%4==2)
uFat[u]=(byte)FB(uFat[u] + R(11) +R(11) +R(11), 0, 100);
}

hlEVENT ="# BIG ADVANCES: Enemy gained control of "+tAiVP+" new Victory Points during their movement on the previous turn, and as a result of the collapsing front line several units under your command have lost move points plus several units now have higher Fatigue."+"\n"+hlEVENT;
tAiVP=tAiVP-13;
}

}

private void PreturnAIReplacements()
{
if (TUC < 3) return;
// R(TUC+2) grows with the turn count, so after about turn 58 the chance of skipping rises.
if (R(TUC+2) > 60) return; //Less chance to repair units later game

for (int m=0; m<MAXU; m++)
{
if (uY[m]>5)
if(UT[m] > -1)
if(uHP[m]>=R(2))
if(uRestEnc[m] >= 0)
if((TUC+m+gR4) % (TUC/40 + 2) == 0)
if(uHP[m]<UT_HP[UT[m]])
if(UT_PID[UT[m]] == 2)
if(UT_HP[UT[m]] > 0)
if(UT_STR[UT[m]] > 0)
if(lMap[uX[m]][uY[m]] > 0)
if (R(FB(5 - iDiffLevel/10 + TUC/30,2,65))==0) //Fewer replacements on higher difficulty
if(sMap[uX[m]][uY[m]] == 0)
if (uKnown[m] < 1)
if (EMAPTO(uX[m],uY[m],2,2) < 5)
{
uHP[m]++;
uNote[m]="+1 HP";
// Returns after the first repair, so at most one HP is restored per call.
return; //Only one unit per call
}
}
}

private void InitPerGameRandomizers()
{
gR1=R(99);
gR2=R(99);
gR3=R(99);
gR4=R(99);
}

private int CountUnits(int ux, int uy, int iMaxDistance)
{
int count=0;
for (int n=0; n<MAXU; n++)
{
  if(uX[n] > -1)
  if(UT[n] > -1)
    if((uX[n] == ux && uY[n] == uy)
    || DistTo(ux,uy,uX[n],uY[n])<=iMaxDistance)
      count=count+1;
}
return count;
}


private void Vibb(int intensity)
{
  if (Build.VERSION.SDK_INT >= 26)
    ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(intensity,255));
  else
  {
    myVib.vibrate(new long[] {0, intensity, 0 }, -1);
  }
}

/**
 * Clears the old city codes 1000..1044 back to plain land, then stamps 1000 plus the index for
 * each live city. City slot 0 is never stamped.
 */
private void InitCMAP() {
for (int n=0; n<YSIZE; n++)
for (int m=0; m<XSIZE; m++)
if (			lMap[m][n] >= 1000
	     	&& 	lMap[m][n] <= 1044) 	lMap[m][n] = 1;

for (int n=1; n<MAXC; n++)
 	if (CityX[n]>-1)
 		if (CityY[n]>-1)
				if (CitySize[n] > 0)
 					lMap[CityX[n]][CityY[n]] = 1000+n;
}

private int FB(int v, int iMax) {
if (v < 0) return 0;
else
if (v > iMax) return iMax;
else
return v;
}

private int FB(int v, int iMin, int iMax) {
if (v < iMin) return iMin;
else
if (v > iMax) return iMax;
else
return v;
}

private String GetDiffLevelSTR(int iDiffL)
{
    if (iDiffL==-30) return "ULTRA EASY";
    else
    if (iDiffL==-20) return "VERY EASY";
    else
    if (iDiffL==-10) return "EASY";

    if (iDiffL==30) return "ULTRA HARD";
    else
    if (iDiffL==20) return "VERY HARD";
    else
    if (iDiffL==10) return "HARD";

    return "NORMAL";
}

private String GetEmpireAdjective(int PID)
	{
    if (PID==1) return "Allied";
    else
     if (PID == 2) return "German";
    return "";
}

private String GetEmpireName(int PID)
{
    if (PID==1) return "Allies";
    else
     if (PID == 2) return "Germany";
    return "ERROR";
}


private String GetMyMonth(int month)
{
switch (month)
{
case 1: return "Jan.";
case 2: return "Feb.";
case 3: return "March";
case 4: return "April";
case 5: return "May";
case 6: return "June";
case 7: return "July";
case 8: return "Aug.";
case 9: return "Sept.";
case 10: return "Oct.";
case 11: return "Nov.";
case 12: return "Dec.";
default: return "-";
}}

private String GetSS(int i)
{
// Plural suffix for every value except 1 and -1.
if (i > 1 || i < -1 || i == 0) return "s";
else
return "";
}

private int SwitchEmpires(int PID)
{
// Any PID other than 1, including invalid ones, maps to 1's opponent only for 1; all others give
// 1.
if (PID==1) return 2;
else
return 1;
}

private String getClickGuide(int iState) {
    switch (iState) {
        case 14: return "First Aid: Select any ground combat unit.";
        case 15: return "Tap Allied area to place minefield.";
        case 18: return "Tap map to place minefield.";
        case 19: return "Tap unit to assign aerial support.";
        case 20: return "Tap US infantry to add +1 HP.";
        case 21: return "Tap UK infantry to add +1 HP.";
        case 22: return "Tap Sherman Tanks to add +1 HP.";
        case 23: return "Tap UK Airborne to add +1 HP.";
        case 27: return "Tap map to place minefield.";
        case 33: return "the closest nearby unit of the same type.";
        case 34: return "Tap unit to assign anti-tank guns.";
        case 39: return "Tap US Airborne to add +1 HP.";
        case 40: return "Tap Canadian Infantry to add +1 HP.";
        case 50: return "Tap unit to assign local guides.";
        case 51: return "Tap enemy unit: Cannot be a stack.";
        case 53: return "Tap Cromwell Tanks to add +1 HP.";
        case 54: return "Tap unit to assign flamethrowers.";
        default: return "";
    }
}


    //General variables
    private boolean aiVisibleAfterMove,aiVisibleBeforeMove;
    private int iAPI;
    private int wasImmMode; //little tick to avoid applying status bar changes too often, if they were not changed
    private int animationUID,aiMovePhase,menuStat;
    private int okUIDCC;

    // Arrays
    private int uMP[] = new int[MAXU];

    //Extras
    private String uNote[] = new String[MAXU];

    private String getEnder(int i){
        if(i==1 || i==21 || i==31 ){
            return "st";
        } else if(i==2 || i==22 || i==32){
            return "nd";
        } else if(i==3 || i==23 || i==33){
            return "rd";
        } else{
            return "th";
        }
    }

        //FRAME CLASS AND METHODS BELOW ====================================================================================================================

	


    class Panel extends View implements View.OnTouchListener, View.OnKeyListener {

        private Panel(Context context) {
            super(context);

            initHardwareAcceleration();

            setFocusableInTouchMode(true);
            setWillNotDraw(false);
            setOnTouchListener(this);
            setOnKeyListener(this);
            requestFocusFromTouch();
            initGame();
        }

        @Override
        public boolean performClick() {
            super.performClick();
            return true;
        }



        private String longestMenuTitle="012345678901234567890123456789", longSUB="Beginning of this turn vs beginning of previous turn";
        private int BUT4Y, HX10, HX12, HX25, HX3, HX32, HX4, HX50, HX8, HX_2_3, UX13, UX16, UX18, UX22, UX32, UX4, uFitPer, upXX, upYY, minSkipX, minSkipY, miMaX, miMaY, mmXX, mmYY, moveXX, moveYY, wUID, cCID, pTTT, fromU;
        private int iXX,iYY,iXX2,iYY2,xPl,rescID,longBorDist,nowBorDist;
        private float distPX,distPY,ciMEA;
        private int cityTextSize;
        private int tX,tY,rXX,rYY;
        private Handler handlerMoveAI = new Handler();
        private Handler handlerAutoSelect = new Handler();
        private Paint PP2=new Paint();
        private Rect RE=new Rect();
        private RectF  REF=new RectF(),REF2 = new RectF();
        private Path pa=new Path();
        private float downPY=-1;
        private String VPS="",strNO="";
        private DashPathEffect DaEf=new DashPathEffect(new float[]{Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12}, 0);
        private int gId9=0, dufX=0, dufY=0, duHEXX=0, pHEXX=0, skipFP=0, iCC=0, xCORR=0, aiWasAtXY=-1, ffHeight=1, ffWidth=1, dYY_FIX=0, dXX_FIX=0, dotSIZE=8, xFontSize=6;
        private boolean skillCC[]=new boolean[MAXU],resDrawn[]=new boolean[250];
        private byte resCount[]=new byte[250];


        private Runnable handlerTaskAutoSelect=new Runnable(){
            public void run() {
                // just return if not reasonable
                if(PRETURN_IN_PR || isFullScreenMap || LOAD_IN_PR) return;
                if(Settings.autoNext<=0) return;

                // Only when no unit is selected
                if(zUID>-1) return;

                // Select next unit
                selNextUnit(); // Make next unit active

                // Ensure next unit is visible
                if(zUID>-1 && isFullScreenMap==false && DistTo(fMapX,fMapY,uX[zUID],uY[zUID])>3){
                    fMapX=uX[zUID]; fMapY=uY[zUID];
                }
                invalidate();

            }};

        private Runnable handlerTaskMoveAI = new Runnable(){
            public void run() {
                bAttUID=-1; bDefUID=-1;
                if(aiMovePhase==0){
                    zUID=-1; animationUID=-1;

                    // Select unit to move
                    for(int radius = 1; radius < 27; radius++){ for(int pass = 0; pass < 7; pass++){ for(int u=0; u<MAXU;u++){
                        // Units are scanned in seven passes keyed on (u+pass+TUC)%7, so the order
                        // in which AI units get picked shifts with the turn count TUC instead of
                        // always favouring low indices. The outer radius loop widens the search
                        // radius around the current view from 1 to 26 hexes, so units nearest the
                        // screen are chosen first.
                        if((u+pass+TUC)%7==0 && animationUID==-1 && aiMOVE[u]<=5 && uMP[u]>0 && UT[u]>-1 && uX[u]>-1 && uY[u]>-1 && uX[u]<XSIZE && uY[u]<YSIZE && UT_eReact[UT[u]]<3 && UT_MP[UT[u]]>0){
                            if(UT_PID[UT[u]]==2 && DistTo(fMapX,fMapY,uX[u],uY[u])<=radius){
                                if(IsEMapSetEnemy(uX[u],uY[u], 2, uMP[u]) || sMap[uX[u]][uY[u]]==1){ //either you care already about that unit or it is close and needs to make its move early
                                    animationUID=u; zUID=u;
                                    // Once animationUID is set, the animationUID==-1 test in the
                                    // loop condition stops any other unit from being picked in
                                    // this phase. Only one unit animates per tick.
                                    aiMOVE[u]++; //count as aiMove already now, to avoid selecting more than units at the same time

                                    // Watch out for reiterations which would leads to endless loops
                                    if(aiWasAtXY==(uX[u]+u*100+uY[u]*10000) ) aiMOVE[u]+=2; //this is just a safety net
                                    aiVisibleBeforeMove=false;aiVisibleAfterMove=false; //initialise
                                    aiWasAtXY=(uX[u]+u*100+uY[u]*10000); //store this variable to ensure that we always move unit, if our current location is/was the same as last time;)
                                }
                            }
                        }
                    }}}

                    // Move screen to unit if unit far from current screen location
                    if(animationUID==-1){  //did not manage to select any unit whatsoever, end loop here and do the after loop tasks
                        handlerMoveAI.removeCallbacks(handlerTaskMoveAI);
                        afterAnimationProcess();
                    } else { // did select unit and will now move screen to unit, if unit on seen map
                        if(sMap[uX[animationUID]][uY[animationUID]]==1 || IsNextSMAP(uX[animationUID],uY[animationUID])){
                            if(DistTo(fMapX, fMapY, uX[animationUID], uY[animationUID])>2){ //only move screen on when not near
                                if(sMap[uX[animationUID]][uY[animationUID]]==1){
                                    fMapX=uX[animationUID]; fMapY=uY[animationUID];
                                } else{
                                    // The unit is outside the seen map but next to it, so the view
                                    // is moved to a randomly offset spot near the unit. FB keeps
                                    // the result within columns 0..26 and rows 0..21.
                                    fMapX=FB(uX[animationUID]+R11(), 26); //move only near the unit, as it is not on the seen map
                                    fMapY=FB(uY[animationUID]+R11(), 21);
                                }
                            }
                            if(sMap[uX[animationUID]][uY[animationUID]]==1) aiVisibleBeforeMove=true;
                            invalidate();
                        } // if unit on seen map

                        // Phase 1 does the actual move on the next tick. A visible unit gets the
                        // full animation delay so the player can see which unit is about to act.
                        aiMovePhase=1;
                        if(aiVisibleBeforeMove){
                            handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()+Settings.animation);
                        } else{
                            handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()+Settings.animation/2);
                        }

                    } //else did select unit
                }
                else if(aiMovePhase==1){ //use animationUID to run moveLoop aiMoveUnits(animationUID)
                    // aiMoveUnits may kill the unit, leaving UT[animationUID] at -1. The check
                    // below treats that case as visible so the removal gets redrawn.
                    aiMoveUnits(animationUID);

                    // Update for next iteration
                    aiMovePhase=0; // 0 is the initiation phase
                    if(UT[animationUID]>-1){
                        if(uX[animationUID]> -1 && sMap[uX[animationUID]][uY[animationUID]]==1) aiVisibleAfterMove=true;
                        // A unit with no move points left goes to phase 2, which clears the
                        // selection. Otherwise phase 0 may pick the same or another unit again.
                        if(uMP[animationUID]<1) aiMovePhase=2; //easy cases
                    } else aiVisibleAfterMove=true;

                    if(aiVisibleBeforeMove||aiVisibleAfterMove){
                        invalidate();
                        handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()+Settings.animation);
                    } else{ //quick
                        handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()+Settings.animation/2);
                    }
                }
                else { //aiMovePhase=2;

                    zUID=-1;
                    aiMovePhase=0;

                    if(aiVisibleBeforeMove||aiVisibleAfterMove){
                        invalidate();
                        // Units that were visible before moving, or that ended up hidden, get a
                        // shorter 2/3 delay. Only a unit that just came into view gets the full
                        // delay.
                        if(aiVisibleBeforeMove||!aiVisibleAfterMove){
                            handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()+Settings.animation*2/3);
                        } else{
                          handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()+Settings.animation);
                        }
                    } else{ //quick
                        handlerMoveAI.postAtTime(this, SystemClock.uptimeMillis()+Settings.animation/2);
                    }
                }
            }}; //handlerTaskMoveAI


        //Re-applies display settings and pending changes when the window gains focus
        @Override public void onWindowFocusChanged(boolean z){
            super.onWindowFocusChanged(z);
            if(z){
                if(iAPI>=19 && Settings.immMode>0){
                    // 0x00001000 is the immersive-sticky flag, written as a literal as the inline
                    // comment shows. It is applied only when iAPI is 19 or higher.
                    this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | 0x00001000/*View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY*/);
                } else{
                    // The fallback flags are applied only when immMode has changed since the last
                    // focus gain. This avoids resetting system UI on every focus change.
                    if(Settings.immMode!=wasImmMode){
                        wasImmMode=Settings.immMode;
                        if(iAPI>=16){
                            this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    }
                }

                // Initialise hardware acceleration
                initHardwareAcceleration();

                if(runOnceAfterList){ //runs only once after coming back from unit list
                    runOnceAfterList=false;
                    // Core.gUID is cleared after use, so the unit chosen in the list is centred
                    // only once.
                    if(Core.gUID!=null && Core.gUID.length()>0){
                        wUID=GetUIDfromGUID(Core.gUID.trim());
                        if(wUID>-1){
                            fMapX=uX[wUID]; fMapY=uY[wUID]; setZUID(wUID);
                            invalidate();
                        }
                        Core.gUID="";
                    }
                }

                if(runOnceAfterSettings){ //runs only once after coming back from settings view
                    runOnceAfterSettings=false;
                    // InitGraph reloads the icons. It runs only when a graphics setting differs
                    // from the cached TI_ values.
                    if (TI_SKULL!=Settings.scaOn || TI_FOR!=Settings.forestIco || TI_SET!=Settings.iconSet || TI_CITY!=Settings.cityIcon || TI_BG!=Settings.BGP) InitGraph(); //initialise icons, but only if user made any change

                    // A spies value of -123 removes every unit of type 17 and marks the game for
                    // saving.
                    if(Settings.spies==-123){
                        for(int u=0; u<MAXU; u++){
                            if(UT[u]==17/*UT_Spy*/){ KillUnit(u,0); }
                        }
                        needSaving=true;
                    }
                    if(Settings.fakeUnits<1){ //remove fakes if option is turned off
                        for(int u=0; u<MAXU; u++){
                            // Unit types 45, 46, 48 and 49 are the fake units removed when
                            // fakeUnits is below 1.
                            if(UT[u]==UID_FAKE_SS || UT[u]==UID_FAKE_PZ4 || UT[u]==UID_FAKE_PZ5 || UT[u]==UID_FAKE_PZ6){ KillUnit(u,0); needSaving=true; }
                        }
                    }
                } //if(runOnceAfterSettings)

                if(forceInv){
                    this.invalidate();
                    forceInv=false;
                }
            }
        } // onWindowFocusChanged

        @Override public boolean onKeyDown(int keyCode, KeyEvent msg) {
            // Keys are swallowed while the pre-turn processing runs, so input cannot change state
            // mid-turn.
            if(PRETURN_IN_PR) return true;

            if(keyCode==KeyEvent.KEYCODE_VOLUME_UP){
                if(Settings.volBut==2){ //use vol keys for unit selection only
                    selNextUnit();
                if(zUID>-1){ fMapX=uX[zUID]; fMapY=uY[zUID]; }
                invalidate();
                return true;
                } else if(Settings.volBut==1){ //use vol keys for zooming as intended
                    zoomOut();
                    invalidate();
                    return true;
                }
            }
            if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
                if(Settings.volBut==2){ //use vol keys for unit selection only
                    selNextUnit();
                if(zUID>-1){ fMapX=uX[zUID]; fMapY=uY[zUID]; }
                invalidate();
                return true;
                } else if(Settings.volBut==1){ //use vol keys for zooming as intended
                    zoomIn();
                    invalidate();
                    return true;
                    }
                }

            if(keyCode==KeyEvent.KEYCODE_MENU){
                forceInv=true;
                showSettingsView(); //open the settings view
                return true;
            }

            // Back steps out of one layer at a time: full map, menu 9999, notes or resources,
            // selection, main menu, then a warning. Only a second press after the warning cancels
            // the AI and auto-select callbacks and falls through to the default handling, which
            // ends the activity.
            if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {

                if(isFullScreenMap){
                    cancelFullScreenMap();
                    return true;
                } else if(menuStat==9999){
                    menuStat=0; menuMain=0; invalidate();
                    return true;
                } else if(okUIDCC>1||RESID>-1||menuRes>1){
                    okUIDCC=0; aNote=""; RESID=-1; loopRes7=0; menuRes=0;
                    invalidate();
                    return true;
                } else if(zUID>-1){
                    zUID=-1; invalidate();
                    return true;
                } else if(menuMain>0){
                    aNote=""; menuMain=0;
                    invalidate();
                    return true;
                }else if (backOnce==false){
                    aNote="Press 'BACK' one more time to exit!";
                    backOnce=true;
                    invalidate();
                    return true;
                } else{
                    handlerMoveAI.removeCallbacks(handlerTaskMoveAI);
                    handlerAutoSelect.removeCallbacks(handlerTaskAutoSelect);
                }

            }
            return super.onKeyDown(keyCode, msg);
        } //onKeyDown


        private void zoomIn() {
            aNote = "Zoomed in";
            // The maximum zoom depends on the physical screen size. At least 5, 7 or 9 hexes must
            // remain across both dimensions before HEXX can grow by 8.
            if (getPhysicalSize() < 6) {
                if (wwi / Core.HEXX > 4 && hhe / Core.HEXX > 4) {
                    Core.UNSAVED_DATA_IN_SETTINGS++;
                    Core.HEXX += 8;
                } else {  POP("ZOOMS\n\nCannot zoom in any more.\n\n");     }
            } else if (getPhysicalSize() > 8) {
                if (wwi / Core.HEXX > 8 && hhe / Core.HEXX > 8) {
                    Core.UNSAVED_DATA_IN_SETTINGS++;
                    Core.HEXX += 8;
                } else {   POP("ZOOMS\n\nCannot zoom in any more.\n\n");    }
            } else //median size tablet or phone
            {
                if (wwi / Core.HEXX > 6 && hhe / Core.HEXX > 6) {
                    Core.UNSAVED_DATA_IN_SETTINGS++;
                    Core.HEXX += 8;
                } else {   POP("ZOOMS\n\nCannot zoom in any more.\n\n");  }
            }
        }//zoomIn

        private void cancelFullScreenMap() { //cancelFullScreenMap
            fMapX = prevMapX;
            fMapY = prevMapY;
            isFullScreenMap = false;
            // This restores the zoom and position saved by DrawFullMap. It relies on DrawFullMap
            // having been called before it.
            Core.HEXX = prevHEXX;
            invalidate();
        }//cancelFullScreenMap

        private void DrawFullMap() { //DrawFullMap
            isFullScreenMap = true;
            prevHEXX = Core.HEXX;
            prevMapX = fMapX;
            prevMapY = fMapY;
            fMapX = 12;
            fMapY = 11;
            // HEXX is set to the largest size at which the 27x22 map fits the screen, then rounded
            // up to an even number. For example, a width of 540 and height of 660 give
            // min(20,30)=20, which stays 20.
            Core.HEXX = wwi / XSIZE < hhe / YSIZE ? wwi / XSIZE : hhe / YSIZE;
            while (Core.HEXX % 2 > 0) {
                Core.HEXX++;
            }
        }



        private void EndTurn() { //EndTurn
            if(ThereAreAIUnits()){
                // Turn ending is blocked when more than 80 units still have unspent move points,
                // unless UN contains "disablesaving". It is also blocked when the build is more
                // than 17 codes behind LATEST_VERSION. Both checks apply only while AI units
                // remain.
                if(CountUMUPER()>80 && !UN.contains("disablesaving")){
                    POP("END TURN\n\nCannot end turn yet:\n\nToo many units with move points which are not marked done.\n\n"); return;
                } else if(Core.LATEST_VERSION - GetVersionCode()>17){
                    POP("VERSION\n\nThis version is out-dated, please use the app store to download the latest version (v"+Core.LATEST_VERSION+") - upgrading is free.\n"); return;
                }
            }

            if(TUC%3==gR1%3 && Core.NEW_GAME_CC>1 && R(Core.NEW_GAME_CC+2+TUC/2)>10){
                POP("VALUE FOR VALUE\n\nYou seem to be playing this game a fair amount, please considering giving some value back by purchasing the full version.\n\nYou would both support an indie developer and keep the Conflict-Series going on.\n\nThank you\n\n");
            }

            attacksDAT=0;
            // PRETURN_IN_PR blocks input and auto-select until the AI moves are finished.
            PRETURN_IN_PR=true;

            //Reset unit attack count
            for(int u=0;u<MAXU;u++){
                 if(UT[u]>-1 && uX[u]>-1){ //only deal with living units
                    uTuBC[u]=0;
                 }
            }

            // Stop auto-selecting units
            handlerAutoSelect.removeCallbacks(handlerTaskAutoSelect);

            // Reset badges
            for(int u=0;u<MAXU;u++) uNote[u]="-";

            //Initialise move plans for AI units
            for(int u=0;u<MAXU;u++){
                 if(UT[u]>-1 && uX[u]>-1 && UT_PID[UT[u]]==2){
                     // aiMOVE must start at 0 for every AI unit so the aiMOVE<=5 filter in the
                     // move loop works. The value 99 marks defenders not set against an enemy that
                     // still have an agenda of their own.
                     aiMOVE[u]=0; //init as basis, else it's an invalid number unhelpful for move plans below

                     //Get tentative path planning for defenders
                     if(uMP[u]>0 && !IsEMapSetEnemy(uX[u],uY[u], 2, uMP[u]))
                     {
                         aiMOVE[u]=99; //99 means that a unit may still make some movements, even though it is originally unselected, it's an agenda by itself (to move)
                     } //for defenders
                 }
            }

            preturnArrows2();

            //Move AI units
            if(Settings.animation>0){
                animationUID=-1;
                aiMovePhase=0;
                handlerMoveAI.removeCallbacks(handlerTaskMoveAI);
                // With animation on, the AI moves step by step through handlerTaskMoveAI, one unit
                // per tick. ProcessPreturn is then expected to run from afterAnimationProcess
                // rather than here.
                handlerMoveAI.postAtTime(handlerTaskMoveAI, SystemClock.uptimeMillis()+Settings.animation);

            }else{ //no animation: move all AI units at once
                for(int pass = 0; pass < 7; pass++){
                    for(int u=0; u<MAXU; u++){
                        if( ((u+pass+TUC)%7==0) && UT[u]>-1 && uX[u]>-1 && uY[u]>-1 && uX[u]<XSIZE && uY[u]<YSIZE && UT_MP[UT[u]]>0 && UT_PID[UT[u]]==2 && uMP[u]>0 && UT_eReact[UT[u]]<3){

                            // Without animation, each eligible unit gets one aiMoveUnits call for
                            // each of the move points that it has before its first move.
                            for(int mm=uMP[u]; mm>0; mm--){
                                aiMoveUnits(u);
                            }

                        }
                    }
                }//loop over all units
                // Do after loop tasks
                ProcessPreturn();

            }
        } // EndTurn
            private int     HX2; // half hex width, offset of the odd rows
            /**
             * Coordinates of the last press in pixels. The drag distance is measured from here and
             * compared against one hex size.
             */
            private float   downPX = -1.0F;
            /**
             * Receiving unit index picked for a resource. -1 means none found yet, and it is reset
             * at the start of every touch.
             */
            private int     oUID = -1;
            /**
             * Set to 1 when the receiver was chosen from the list. The own-territory check is then
             * skipped, because the unit's hex may differ from the tapped hex.
             */
            private int     skipEmpCheck = 0;

                // TOUCH EVENT ========================================================================================
                @Override public boolean onTouch(View view, MotionEvent event)
		{
                        doAutoMove=true;
			if (CLICK_IN_PR)
				return true;
                        if (PRETURN_IN_PR)
                                return true;
                        // Latch set before any work. Each return path below clears it, except that
                        // a scroll keeps it set until the end of the move branch.
                        CLICK_IN_PR=true;

                        oUID=-1;
			skipFP=0;
                        backOnce=false;

                        // Keeps a minimum hex size before it is used as a divisor, which rules out
                        // division by zero. Map mode allows 16 px or more, otherwise it falls back
                        // to 144. Full-screen mode allows 2 px or more, otherwise it falls back to
                        // 4.
                        if (Core.HEXX<16 && !isFullScreenMap)
                            Core.HEXX=144;
                        if (Core.HEXX<2 && isFullScreenMap)
                            Core.HEXX=4;
                        pHEXX=Core.HEXX;

                        skipEmpCheck=0;
			if (event.getAction() == MotionEvent.ACTION_DOWN && !isFullScreenMap)
			{
				// Screen y to hex row. ToMapY is subtracted on top of the map origin fMapY. At
				// pHEXX=144, fMapY=5 and ToMapY=0, y=300 gives row 2+5=7.
				downY=(int) (event.getY()/pHEXX + fMapY - ToMapY);
				if (downY<0)
					downY=0;
				if (downY>=YSIZE)
					downY=21;

				// Odd rows are shifted right by half a hex, so the shift is removed before the
				// column is computed.
				if ((downY % 2)==1)
                                    xPl=HX2;
				else
                                    xPl=0;

				downX=(int) ((event.getX()-xPl)/pHEXX + fMapX - ToMapX);
				if (downX<0)
					downX=0;
				if (downX>=XSIZE)
					downX=26;

				downPX=event.getX();
				downPY=event.getY();

                                // Press time is kept in whole seconds. Long-press tests later
                                // compare it with the release time, so any difference above one
                                // second counts as a long press.
                                downTimer=SystemClock.uptimeMillis()/1000;

				CLICK_IN_PR=false;
				return true;
			}

			// A drag scrolls the map only when no menu is open, the finger
			// is above the bottom button bar (yLine2), and the view is not the full-screen map.
			if (MotionEvent.ACTION_MOVE == event.getAction())
			{
				if (menuMain == 0 && menuRes < 2 && event.getY()<yLine2 && !isFullScreenMap)
				{
					moveYY=(int) (event.getY()/pHEXX + fMapY - ToMapY);
					if (moveYY<0)
						moveYY=0;
					if (moveYY>=YSIZE)
						moveYY=21;

					if ((moveYY % 2)==1)
                                            xPl=HX2;
					else
                                            xPl=0;

					moveXX=(int) ((event.getX()-xPl)/pHEXX + fMapX - ToMapX);
					if (moveXX<0)
						moveXX=0;
					if (moveXX>=XSIZE)
						moveXX=26;

					// Moving within the pressed hex does not count as scrolling.
					if (moveYY==downY && moveXX==downX)
						SCROLLING=false;
					else
					{
						SCROLLING=true;
						// own unit under the finger: no scrolling
						if (uMap[downX][downY]<=0 || eMap[downX][downY]!=1)
						{
                                                    distPX=Math.abs(downPX-event.getX());
                                                    distPY=Math.abs(downPY-event.getY());

                                                    // only bigger motions scroll the map
                                                    if ( !(distPX < pHEXX && distPY < pHEXX))
                                                    {
                                                        // The next release is consumed, so the drag does not
                                                        // also act as a tap. A pending resource selection
                                                        // and the resource menu are cancelled.
                                                        skipUpTouch=true;

                                                        aNote="";
                                                        RESID=-1;loopRes7=0;menuRes=0;
                                                        // The latch stays set while this move is handled. It
                                                        // is cleared after the branch.
                                                        CLICK_IN_PR=true;

                                                        // scroll at most one hex less than the finger moved
                                                        minSkipX=downX-moveXX;
                                                        minSkipY=downY-moveYY;
                                                        if (minSkipX<-1)
                                                                minSkipX++;
                                                        if (minSkipY<-1)
                                                                minSkipY++;
                                                        if (minSkipX>1)
                                                                minSkipX--;
                                                        if (minSkipY>1)
                                                                minSkipY--;

                                                        fMapX+=minSkipX;
                                                        if (fMapX<0)
                                                                fMapX=0;
                                                        if (fMapX>=XSIZE)
                                                                fMapX=26;

                                                        fMapY+=minSkipY;
                                                        if (fMapY<0)
                                                                fMapY=0;
                                                        if (fMapY>=YSIZE)
                                                                fMapY=21;

                                                        // The press hex is recomputed against the new
                                                        // origin, so the next move event measures from the
                                                        // finger's current hex and the map does not keep
                                                        // sliding.
                                                        downY = (int) (event.getY()/pHEXX + fMapY - ToMapY);
                                                        if (downY<0)
                                                                downY=0;
                                                        if (downY>=YSIZE)
                                                                downY=21;

                                                        if ((downY)%2==1)
                                                                xPl=HX2;
                                                        else
                                                                xPl=0;

                                                        downX=(int) ((event.getX()-xPl)/pHEXX + fMapX - ToMapX);
                                                        if (downX<0)
                                                                downX=0;
                                                        if (downX>=XSIZE)
                                                                downX=26;

                                                        if (RESID>-1)
                                                                RESID=-1;

                                                        invalidate();
                                                    }
						}
					}
				}
				CLICK_IN_PR=false;
				return true;
			}

			// Top-left toolbar. From left to right it holds icon size, zoom in and zoom out, each
			// one hex wide, with an HX10 inset margin. It is active only when no main menu or
			// resource list is open.
			if (!(menuMain > 0 || menuRes > 1))
			{
				// Zoom in is offered only while twice the hex size is still below ZoomsMaxX.
				if (event.getX() > pHEXX+HX10 && event.getX() < pHEXX*2-HX10 && event.getY()<pHEXX-HX10 && pHEXX*2<ZoomsMaxX)
				{
					zoomIn();
                                        invalidate();

					CLICK_IN_PR=false;
					return true;
				}

				if (event.getX() > pHEXX*2+HX10 && event.getX() < pHEXX*3-HX10 && event.getY()<pHEXX-HX10 && pHEXX*1<ZoomsMaxX)
				{
					zoomOut();
                                        invalidate();

					CLICK_IN_PR=false;
					return true;
				}

				if (event.getX()<pHEXX-HX10 && event.getY()<pHEXX-HX10)
				{
					uSize+=1;
					if (uSize>3)
			                    uSize=0;

					// uSize cycles 0..3, which gives 100, 92, 84 and 76 percent.
					aNote="Smaller Unit Icons: "+(100-uSize*8) + "%";
					CLICK_IN_PR=false;
					invalidate();
					return true;
				}
			}
			CLICK_IN_PR=true;

                        // several receivers were found: pick one from the list
                        if (okUIDCC>1) {
                            if (event.getY()<(BUTY*9) && event.getY()>(BUTY*8))
                                okUIDCC=ResMeID[0]+10000;

                            if (event.getY()<(BUTY*8) && event.getY()>(BUTY*7))
                                okUIDCC=ResMeID[1]+10000;

                            if (event.getY()<(BUTY*7) && event.getY()>(BUTY*6))
                                okUIDCC=ResMeID[2]+10000;

                            if (event.getY()<(BUTY*6) && event.getY()>(BUTY*5))
                                okUIDCC=ResMeID[3]+10000;

                            if (event.getY()<(BUTY*5) && event.getY()>(BUTY*4))
                                okUIDCC=ResMeID[4]+10000;

                            if (event.getY()<(BUTY*4) && event.getY()>(BUTY*3))
                                okUIDCC=ResMeID[5]+10000;

                            if (event.getY()<(BUTY*3) && event.getY()>(BUTY*2))
                                okUIDCC=ResMeID[6]+10000;

                            if (event.getY()<(BUTY*2) && event.getY()>(BUTY*1))
                                okUIDCC=ResMeID[7]+10000;

                            if (event.getY()<(BUTY*1) && event.getY()>(BUTY*0))
                                okUIDCC=ResMeID[8]+10000;

                            skipFP=1;
                        }

                        // Statistics screen (menuStat 9999). Only a release closes it, and any
                        // touch is consumed.
                        if (menuStat==9999)
                        {
                            // Everything below reacts only to releases.
                            if (MotionEvent.ACTION_UP==event.getAction())
                            {
                                menuStat=0;
                                menuMain=0;
                                invalidate();

                                skipFP=1;
                            }

                            CLICK_IN_PR=false;
                            invalidate();
                            return true;
                        }

			if (MotionEvent.ACTION_UP == event.getAction())
                        {
				// Release that ends a scroll. It is consumed here and does nothing else.
				if (skipUpTouch)
				{
					skipUpTouch=false;
					CLICK_IN_PR=false;
                                        return true;
				}

                                // Tapping the full-screen map centres the normal map on the tapped
                                // hex. A tap off the grid restores the previous origin. The zoom
                                // in use before the full map is restored either way.
                                if (isFullScreenMap)
                                {
                                    tX=(int) (event.getX());
                                    tY=(int) (event.getY());

                                    mmYY=tY/pHEXX + fMapY - ToMapY;
                                    if ((mmYY % 2)==1)
                                            xPl=HX2;
                                    else
                                            xPl=0;
                                    mmXX=(tX-xPl)/pHEXX + fMapX - ToMapX;

                                    if (mmXX>-1 && mmYY>-1 && mmXX<XSIZE && mmYY<YSIZE)
                                    {
                                            fMapX=mmXX;
                                            fMapY=mmYY;
                                    }
                                    else
                                    {
                                            fMapX=prevMapX;
                                            fMapY=prevMapY;
                                    }

                                    skipFP=1;

                                    isFullScreenMap=false;
                                    Core.HEXX=prevHEXX;

                                    invalidate();
                                    CLICK_IN_PR=false;
                                    return true;
                                }

                                CLICK_IN_PR=true;

                                tX=(int) (event.getX());
                                tY=(int) (event.getY());

                                // The release hex is computed like the press hex. If the tap fell
                                // off the grid, doAutoMove is turned off so the clamped edge hex
                                // does not trigger an automatic move.
                                upYY=tY/pHEXX + fMapY - ToMapY;
                                if (upYY<0)
                                {
                                    upYY=0;
                                    doAutoMove=false;
                                }
                                if (upYY>=YSIZE)
                                {
                                    upYY=21;
                                    doAutoMove=false;
                                }

                                if ((upYY % 2)==1)
                                    xPl=HX2;
                                else
                                    xPl=0;

                                upXX=(tX-xPl)/pHEXX + fMapX - ToMapX;
                                if (upXX<0)
                                {
                                    upXX=0;
                                    doAutoMove=false;
                                }
                                if (upXX>=XSIZE)
                                {
                                    upXX=26;
                                    doAutoMove=false;
                                }

                                // ignore taps too close to a hexagon border
                                if (Settings.misClick>0 && zUID>-1 && event.getY()<yLine2)
                                {
                                    longBorDist=99999;
                                    nowBorDist=tY%pHEXX;
                                    if (nowBorDist>HX2)
                                        nowBorDist=pHEXX-nowBorDist;
                                    if (nowBorDist<longBorDist)
                                        longBorDist=nowBorDist; // save the closest value
                                    nowBorDist=(tX-xPl)%pHEXX;
                                    if (nowBorDist>HX2)
                                        nowBorDist=pHEXX-nowBorDist;
                                    if (nowBorDist<longBorDist)
                                        longBorDist=nowBorDist;

                                    if (longBorDist<pHEXX/(6+(5-Settings.misClick)*2))
                                    {
                                        aNote="Tap between hexagons ignored (tweak from settings)!";
                                        CLICK_IN_PR=false;
                                        invalidate();
                                        return true;
                                    }
                                }

                                if (!(menuMain > 0 || menuRes > 1) && !isFullScreenMap && menuStat<=0)
                                {
                                    // The mini map sits in the top-right corner. It is 27 by 22
                                    // cells, each miMaX by miMaY pixels, and one pixel smaller on
                                    // screens narrower than 400.
                                    miMaX = Settings.MMS+5;
                                    miMaY = Settings.MMS+4;
                                    if (wwi<400)
                                        miMaX--;
                                    if (wwi<400)
                                        miMaY--;

                                    // Mini Map Navigation:
                                    if (Settings.MMS>-3 && !isFullScreenMap && menuRes<2 && tX>(wwi-miMaX*XSIZE) && tY<miMaY*YSIZE)
                                    {
                                        // FullMapOrFocus decides which gesture does what. With a
                                        // value above 0, a long press jumps the map and a short tap
                                        // opens the full map. With a value below 1, a short tap
                                        // jumps and a long press opens the full map. As elsewhere, a
                                        // press is long when it spans more than one whole second of
                                        // uptime, so a tap across a second's turn stays short.
                                        if ((Settings.FullMapOrFocus > 0 && SystemClock.uptimeMillis()/1000-downTimer > 1) || (Settings.FullMapOrFocus < 1 && SystemClock.uptimeMillis()/1000-downTimer <= 1)) {
                                            fMapX=FB((tX-(wwi-miMaX*XSIZE))/miMaX,0,26);
                                            fMapY=FB(tY/miMaY,0,21);

                                            CLICK_IN_PR=false;
                                            invalidate();
                                            return true;
                                        }
                                        // otherwise open the full map
                                        DrawFullMap();
                                        skipFP = 1;
                                    }
                                }

                                if (menuMain>0)
                                {
                                    // mainTimer is in tenths of a second. Taps within about 0.3 s
                                    // of opening the main menu are ignored, so the opening tap
                                    // cannot also pick an item.
                                    if (mainTimer+3 >= SystemClock.uptimeMillis()/100)
                                    {
                                            CLICK_IN_PR=false;
                                            return true;
                                    }
                                    menuMain=0;

                                    aNote="";
                                    menuMain=0;
                                    skipFP=1;

                                    // Menu rows are counted from the top: quit, new game, welcome,
                                    // statistics, purchase, unit list, settings, end turn and
                                    // campaign status.
                                    if (event.getY()<(BUTY*1) && event.getY()>(BUTY*0))
                                        finish();

                                    if (event.getY()<(BUTY*2) && event.getY()>(BUTY*1))
                                    {
                                        POP("WARNING\n\nIf you begin a new game, the current ongoing game will be written over and lost.\n\n");
                                        dialogDiscardGame();
                                    }

                                    if (event.getY()<(BUTY*3) && event.getY()>(BUTY*2))
                                        POP(iWelcome);

                                    if (event.getY()<(BUTY*4) && event.getY()>(BUTY*3))
                                    {
                                        // Statistics become available only after turn 5.
                                        if (TUC>5)
                                            menuStat=1;
                                        else
                                            POP("STATISTICS\n\nStatistics view will be available after enough turns have passed.\n"+GetQuote());
                                    }

                                    if (event.getY()<(BUTY*5) && event.getY()>(BUTY*4))
                                        buyFullGame();

                                    if (event.getY()<(BUTY*6) && event.getY()>(BUTY*5))
                                        showUnitList(-1, -1, -99);

                                    if (event.getY()<(BUTY*7) && event.getY()>(BUTY*6))
                                    {
                                        forceInv = true;
                                        showSettingsView();
                                    }

                                    if (event.getY()<(BUTY*8) && event.getY()>(BUTY*7))
                                    {
                                        if (Settings.endYes>0)
                                            showYesNoDialog("END TURN?","Are you sure you want to end turn " + TUC + "?" + EndTurnWarnings(), 2);
                                        else
                                            EndTurn();
                                    }

                                    if (event.getY()<(BUTY*9) && event.getY()>(BUTY*8))
                                    {
                                        POP("CAMPAIGN STATUS\n# "+GetDate()+", turn:"+TUC+"\n"+hlPREVIOUS.replace("\n-\n", "\n\n")+"\n"+GetQuote()+"\n\nDifficulty Level of this ongoing game: "+GetDiffLevelSTR(iDiffLevel)+" (changing Difficulty Level from the Settings only affects new games started after making that change)\n\n"+tHumanVP + " new Victory Point"+GetSS(tHumanVP)+" gained during this turn (Over 13 triggers Big Advance event which reduces enemy MPs).");
                                    }
                                }

                                // A resource is selected (RESID) and waits to be placed or
                                // assigned. Any count left over from an earlier search is dropped,
                                // unless it holds a pick from the list (10000 and above).
                                if (RESID>-1)
                                {
                                    needSaving=true;
                                    if (okUIDCC<10000)
                                            okUIDCC=0;

                                    // If the finger moved between press and release without a list
                                    // pick, the gesture is a map drag, not a placement.
                                    if (okUIDCC<=9999 && (upXX!=downX || upYY!=downY))
                                    {
                                        // Map Drag-n-drop
                                        fMapX=FB(fMapX+(downX-upXX),0,26);
                                        fMapY=FB(fMapY+(downY-upYY),0,21);
                                        skipFP=1;
                                    }
                                    else if ((okUIDCC>9999 || lMap[downX][downY]>0)
                                            && (okUIDCC>9999 || eMap[downX][downY]==1
                                                || (eMap[downX][downY]==2 && UT[RESID]==51 && uMap[downX][downY]<2)))
                                    {
                                        // Type 15 cannot be placed where lMap is 1000 or more,
                                        // which the message calls a city.
                                        if (okUIDCC<=9999 && lMap[downX][downY]>=1000 && UT[RESID]==15)
                                        {
                                            aNote="Cannot place " + uName[RESID] + " in city";
                                        }
                                        else
                                        {
                                            oUID=-1;
                                            if (okUIDCC<10000)
                                            {
                                                // A UT_CanBeCarried value of 999 means the resource
                                                // needs no receiving unit. oUID is set to 1 only so
                                                // that the action below runs. Otherwise the value is
                                                // the required receiver type, and -1 means any type.
                                                if (UT_CanBeCarried[UT[RESID]]==999)
                                                    oUID=1;

                                                if (UT_CanBeCarried[UT[RESID]] < 999)
                                                {
                                                    // collect the units on this hex that can receive the resource
                                                    for (int b=0;b<MAXU;b++) {
                                                        if (UT[b]>-1 && uX[b]==downX && uY[b]==downY && UT[b]!=15
                                                                && (UT[b]==UT_CanBeCarried[UT[RESID]] || UT_CanBeCarried[UT[RESID]]==-1)
                                                                && (UT[RESID]!=50 || UT_MP[UT[b]]>0)
                                                                && uRestEnc[b]>=0)
                                                        {
                                                            if (UT_eReact[UT[RESID]]==8 && uHP[b]>=UT_HP[UT[b]])
                                                                aNote="Unit already has maximum HPs";

                                                            if ((UT_eReact[UT[RESID]]!=8 || uHP[b]<UT_HP[UT[b]])
                                                                    && !(UT[RESID]==14 && (UT[b]==17 || UT[b]==16 || UT[b]==15))
                                                                    && !(UT[RESID]==19 && (UT[b]==17 || UT[b]==16 || UT[b]==15))
                                                                    && !(UT[RESID]==34 && (UT[b]==17 || UT[b]==16 || UT[b]==15))
                                                                    && !(UT[RESID]==51 && (UT[b]==17 || UT[b]==16 || UT[b]==15))
                                                                    && !(UT[RESID]==54 && (UT[b]==17 || UT[b]==16 || UT[b]==15))
                                                                    && (!(UT_eReact[UT[RESID]]==8)
                                                                        || (UT_eReact[UT[RESID]]==8 && uHP[b]<UT_HP[UT[b]]))
                                                                    && !(UT[RESID]==12 && UT_MP[UT[b]]<=0)
                                                                    && !(UT[RESID]==14 && UT_MP[UT[b]]<=0)
                                                                    && !(UT[RESID]==19 && (UT_STR[UT[b]]<=0 || UT_MP[UT[b]]<=0)))
                                                            {
                                                                oUID=b;
                                                                if (okUIDCC<10)
                                                                    ResMeID[okUIDCC]=oUID;
                                                                okUIDCC+=1;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // When more than one receiver matched, the list stays
                                            // on screen for the next tap to choose from.
                                            if (okUIDCC>1 && okUIDCC<10000)
                                                skipFP=1;
                                            else
                                            {
                                                if (okUIDCC>9999)
                                                {
                                                    // receiver picked from the list
                                                    oUID=okUIDCC-10000;
                                                    skipEmpCheck=1;
                                                }

                                                okUIDCC=0;

                                                if (oUID>-1)
                                                {
                                                    switch (UT_eReact[UT[RESID]])
                                                    {
                                                        // Type 4 moves the resource unit itself onto the hex
                                                        // and marks that hex as supplied.
                                                        case 4:
                                                            if (eMap[downX][downY]==1)
                                                            {
                                                                uX[RESID]=(byte)downX;
                                                                uY[RESID]=(byte)downY;
                                                                RegenerateUnitMap();
                                                                sMap[downX][downY]=1;
                                                            }
                                                        break;
                                                        case 8:
                                                            if (uHP[oUID]<UT_HP[UT[oUID]])
                                                            {
                                                                // Replacement is refused when the enemy presence
                                                                // around the receiver exceeds a limit that tightens
                                                                // with its HP. At 5 HP the limit is 78-15=63.
                                                                if (EMAPTOWE(uX[oUID],uY[oUID], 1)<78-uHP[oUID]*3)
                                                                {
                                                                    uHP[oUID]=(byte) (uHP[oUID]+1);
                                                                    uFat[oUID]=(byte) FB(uFat[oUID]-10,100);
                                                                    uNote[oUID]=""+UT_NAME[UT[RESID]];
                                                                    ResetData(RESID);
                                                                } else
                                                                    POP("REPLACEMENTS (+1 HP)\n\nToo much enemy controlled area near the selected hexagon to carry out the action of assigning this resource.\n\n");
                                                            } else
                                                                POP("REPLACEMENTS (+1 HP)\n\nUnit already has maximum number of HPs this type of unit can have.\n\n");
                                                        break;
                                                        case 731:
                                                            // Type 731 attaches the resource to the receiver. An
                                                            // enemy hex is allowed only when the receiver came
                                                            // from the list.
                                                            if (eMap[downX][downY]!=1 && skipEmpCheck!=1)
                                                                aNote="Cannot assign to enemy unit";
                                                            else {
                                                                uWithUnit[RESID]=(short) oUID;
                                                                uNote[oUID]="Pontoons";
                                                            }
                                                        break;
                                                        case 741:
                                                            if (UT[oUID]!=15 && UT[oUID]!=16 && UT[oUID]!=41 && UT[oUID]!=17
                                                                    && (eMap[downX][downY]==1 || skipEmpCheck==1)) {
                                                                if (uHP[oUID]<UT_HP[UT[oUID]]) {
                                                                    // Type 741 moves 1 HP to the receiver from a nearby
                                                                    // unit of the same type, found by FindUnitType. HP
                                                                    // is conserved between the two units.
                                                                    fromU=FindUnitType(uX[oUID],uY[oUID],5,oUID,UT[oUID],-2,-2);
                                                                    if (fromU>-1) {
                                                                        if (uHP[fromU]>0) {
                                                                            uHP[fromU]--;
                                                                            uNote[fromU]="-1 HP support";
                                                                            uHP[oUID]++;
                                                                            uNote[oUID]="+1 HP support";

                                                                            uFat[oUID]=(byte) FB(uFat[oUID]-10,100);

                                                                            POP("CALL FOR SUPPORT\n\n"+SHO(uName[oUID])+" (now "+ uHP[oUID] +" HP"+ GetSS(uHP[oUID]) +") received 1 HP from " + SHO(uName[fromU]) + " (which now has "+uHP[fromU]+" HP"+GetSS(uHP[fromU])+" left).\n\n");

                                                                            ResetData(RESID);
                                                                        }
                                                                        else
                                                                            POP("CALL FOR SUPPORT\n\nThe closest unit has no HPs to share!\n\n");
                                                                    }
                                                                    else
                                                                        POP("CALL FOR SUPPORT\n\nCould not find the same type of unit nearby enough!\n\n");
                                                                }
                                                                else
                                                                    POP("CALL FOR SUPPORT\n\nUnit already has maximum HPs!\n\n");
                                                            }
                                                        break;
                                                        case 713:
                                                        case 714:
                                                            if (UT[oUID]!=15) {
                                                                uWithUnit[RESID]=(short) oUID;
                                                                uNote[oUID]=""+UT_NAME[UT[RESID]];
                                                            }
                                                        break;
                                                        case 916:
                                                            if (UT[oUID]!=15) {
                                                                // Here enemy presence is a weighted average,
                                                                // counting the first EMAPTO2 measure twice and the
                                                                // second once. The limit is 78-4·HP.
                                                                if (((EMAPTO2(uX[oUID],uY[oUID],1,1)*2+EMAPTO2(uX[oUID],uY[oUID],1,2))/3) < 78-uHP[oUID]*4)
                                                                {
                                                                    // uMP is not capped here, which is why a value below
                                                                    // 1 is reported just after.
                                                                    uMP[oUID] = uMP[oUID]+1;
                                                                    uNote[oUID] = "+1 MP";
                                                                    uFat[oUID] = (byte) (uFat[oUID] + R(5));
                                                                    uKnown[oUID] = 0; // not known anymore
                                                                    ResetData(RESID);
                                                                } else
                                                                    POP("LOCAL GUIDES\n\nToo much enemy area nearby.\n\n");
                                                                if (uMP[oUID]<1)
                                                                    aNote="Unit had negative move points";
                                                            }
                                                        break;
                                                        case 917:
                                                            // Only units whose type has PID 2 can be given the
                                                            // -2 MP effect. Allied units are refused.
                                                            if (UT_PID[UT[oUID]]==2) {
                                                                uMP[oUID]-=2;
                                                                uNote[oUID] = "-2 MPs";
                                                                ResetData(RESID);
                                                            }
                                                            else
                                                                aNote="Cannot be applied to Allied unit";
                                                        break;
                                                        case 918:
                                                            uFat[oUID] = (byte) FB(uFat[oUID]/3,100);
                                                            uNote[oUID] = "Fatigue=1/3";
                                                            aNote = uName[oUID]+" - Fatigue reduced by 2/3";
                                                            ResetData(RESID);
                                                        break;
                                                        case 919:
                                                            uWithUnit[RESID]=(short) oUID;
                                                            uNote[oUID]="Flamethrowers";
                                                        break;
                                                        default:
                                                        break;
                                                    }
                                                    // After a receiver is found the selection is
                                                    // cleared, even if the action was refused with a
                                                    // message. ResetData is called only on success.
                                                    RESID=-1;
                                                    skipFP=1;
                                                    hasResources();
                                                } else {
                                                    skipFP=1;
                                                    if (UT_CanBeCarried[UT[RESID]]==-1)
                                                        aNote = "No units here, or unit out-of-supply";
                                                    else if (aNote.length()<5)
                                                        aNote="No required unit type here";
                                                }
                                            }
                                        }
                                    }
                                }

                                // The resource pick list is open. Bands count from the top, just
                                // like the receiver list, and a tap above resUpperY closes the
                                // list. An empty slot (-1) shows the next page by moving loopRes7
                                // on by 8.
                                if (menuRes>1)
                                {
                                    if (event.getY()>resUpperY)
                                    {
                                        rescID=-1;
                                        if (event.getY()<(BUTY*9) && event.getY()>(BUTY*8))
                                                rescID=0;
                                        if (event.getY()<(BUTY*8) && event.getY()>(BUTY*7))
                                                rescID=1;

                                        if (event.getY()<(BUTY*7) && event.getY()>(BUTY*6))
                                                rescID=2;
                                        if (event.getY()<(BUTY*6) && event.getY()>(BUTY*5))
                                                rescID=3;

                                        if (event.getY()<(BUTY*5) && event.getY()>(BUTY*4))
                                                rescID=4;
                                        if (event.getY()<(BUTY*4) && event.getY()>(BUTY*3))
                                                rescID=5;

                                        if (event.getY()<(BUTY*3) && event.getY()>(BUTY*2))
                                                rescID=6;
                                        if (event.getY()<(BUTY*2) && event.getY()>(BUTY*1))
                                                rescID=7;

                                        if (event.getY()<(BUTY*1) && event.getY()>(BUTY*0))
                                                rescID=8;

                                        if (rescID>-1)
                                        {
                                            RESID=ResMeID[rescID];

                                            if (RESID>-1)
                                            {
                                                if (UT[RESID]==33)
                                                    aNote=UT_Guide[UT[RESID]]+" "+getClickGuide(UT[RESID]);
                                                else
                                                    aNote=""+getClickGuide(UT[RESID]);

                                                loopRes7=0;menuRes=0;
                                            }
                                            else
                                            {
                                                loopRes7+=8;
                                                menuRes=2;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        loopRes7=0;
                                        menuRes=0;
                                    }

                                    skipFP=1;
                                }

                                // Bottom bar with a unit selected. It holds four BUT4X-wide
                                // buttons: next/list, done, relieve and info. skipFP stops a tap
                                // that was already handled from reaching them.
                                if (zUID>-1 && tX>=BUT4X*1 && tX<BUT4X*2 && tY>yLine2 && skipFP==0)
                                    TouchMarkSelectedUnitDone(zUID);

                                if (zUID>-1 && tX>=BUT4X*0 && tX<BUT4X*1 && tY>yLine2 && skipFP==0) {
                                    // A press longer than one second opens the unit list. A short
                                    // press selects the next unit, but only if another unmoved
                                    // unit exists.
                                    if ((SystemClock.uptimeMillis()/1000)-downTimer > 1)
                                        showUnitList(-1,-1,0);
                                    else if (CountUnMovedUnitsNotMarkedDone()>1)
                                    {
                                        selNextUnit();
                                        if (zUID > -1)
                                        {
                                            fMapX=uX[zUID];
                                            fMapY=uY[zUID];
                                        }
                                    }
                                    skipFP=1;
                                }

                                // The relieve button works only for unit types with both strength
                                // and movement above 0, and only while the third button is in
                                // relieve mode (butRole3 1).
                                if (zUID>-1 && tX>=BUT4X*2 && tX<BUT4X*3 && tY>yLine2 && skipFP==0 && UT_STR[UT[zUID]]>0 && UT_MP[UT[zUID]] > 0 && butRole3==1)
                                {
                                    relieveUnit(zUID,true);
                                    skipFP=1;
                                }

                                if (zUID>-1 && tX>=BUT4X*3 && tX<BUT4X*4 && tY>yLine2 && skipFP==0)
                                {
                                    ShowUnitTypeInfo(zUID);
                                    skipFP=1;
                                }

                                // No resource is pending. The bottom bar now acts as the
                                // no-selection toolbar, and a drag that started on an own unit
                                // selects that unit.
                                if (RESID<0)
                                {
                                    if (zUID<0)
                                    {
                                        if (tX>=BUT4X*0 && tX<BUT4X*1 && tY>yLine2 && skipFP==0)
                                        {
                                            if ((SystemClock.uptimeMillis()/1000)-downTimer > 1)
                                                showUnitList(-1,-1,0);
                                            else {
                                                selNextUnit();
                                                if (zUID>-1)
                                                {
                                                    fMapX=uX[zUID];
                                                    fMapY=uY[zUID];
                                                }
                                            }
                                            skipFP=1;
                                        }

                                        if (tX>=BUT4X*2 && tX<BUT4X*3 && tY>yLine2 && skipFP==0)
                                        {
                                            uSize++;
                                            if (uSize>3)
                                                uSize=0;

                                            aNote="Smaller Unit Icons: "+(100-uSize*8) + "%";
                                            skipFP=1;
                                        }

                                        // The second button opens the resource list, but only when
                                        // resources are flagged as available (menuRes 1).
                                        if (tX>=BUT4X*1 && tX<BUT4X*2 && tY>yLine2 && skipFP==0 && menuRes==1)
                                        {
                                            if (menuRes>0)
                                                menuRes=2;

                                            skipFP=1;
                                        }

                                        if (tX>=BUT4X*3 && tX<BUT4X*4 && tY>yLine2 && skipFP==0) // Main menu
                                        {
                                            mainTimer=SystemClock.uptimeMillis()/100;
                                            menuMain=1;
                                            skipFP=1;
                                        }

                                        if (skipFP == 0 && (upXX!=downX || upYY!=downY))
                                        {
                                            if (uMap[downX][downY]>0 && eMap[downX][downY]==1)
                                                selectUnitAt(downX, downY);
                                            else
                                                skipFP=1;
                                        }
                                    }
                                    else if ((upXX!=downX || upYY!=downY) && (downX!=uX[zUID] || downY!=uY[zUID]))
                                    {
                                        if (uMap[downX][downY]>0 && eMap[downX][downY]==1)
                                            selectUnitAt(downX, downY);
                                        else
                                            skipFP=1;
                                    }
                                }

				// A tap on the map that nothing above consumed becomes an action at the release
				// hex.
				if (skipFP==0 && tY<yLine2 && MotionEvent.ACTION_UP == event.getAction())
					FirePressed(upXX, upYY, zUID);
                        }
                        // skipInv suppresses a single redraw and is cleared every time.
                        if (!skipInv)
                            invalidate();
                        skipInv=false;

                        CLICK_IN_PR=false;
			return true;
		}

        private void fireAbleClickedOwnEmpire(final int toX, final int toY,
                                              final int uid) {
            // An adjacent target (distance below 2) in own territory is a plain move, not a
            // sortie.
            if (DistTo(toX, toY, uX[zUID], uY[zUID]) < 2) {
                MoveTo(zUID, toX, toY, 0, false);
            } else {
                if (countUnitsAt(toX, toY, 1, 1) > 0) {
                    cCID = selectOutOfSupplyUnit(toX, toY);
                    // Only type 16 can supply. Each supply raises uRestEnc by one toward zero, and
                    // it has a 1-in-2 chance of adding one MP to a unit with none.
                    if (cCID > -1 && UT[uid] == UID_AMERICAN_B17) {
                        uRestEnc[cCID]++;
                        uNote[cCID] = "Supplied by airforce";
                        if (uMP[cCID] < 1) {
                            if (R(2) == 0) {
                                uMP[cCID]++;
                            }
                        }
                        // The mover's MPs are replaced, not reduced: zero minus the R(3) result,
                        // so they end at zero or below. Only a negative result gets an
                        // "Overworked" note.
                        uMP[uid] = (byte) (0 - R(3));
                        if (uMP[uid] < 0) {
                            uNote[uid] = "Overworked: MP=" + uMP[uid];
                        }
                    } else {
                        selectUnitAt(toX, toY);
                    }
                } else {
                    aNote = "Cannot move that far at one go without multiple MPs and being in rear area";
                }
            }
        }

        private int selectOutOfSupplyUnit(final int clX, final int clY) {
            // The first matching encircled unit is returned immediately, and -1 means none was
            // found.
            for (int j = 9; j > -1; j--) {
                for (int i = 0; i < MAXU; i++) {
                    if (uX[i] == clX && uY[i] == clY && uRestEnc[i] < 0) {
                        return i;
                    }
                }
            }
            return -1;
        }

        private void firePressedLandMove(final int toX, final int toY) {
            if (zUID > -1) {
                if (uMP[zUID] > 0) {
                    // A unit with no HPs may not enter a hexagon outside its own side's territory.
                    // The message depends on whether the type has combat strength.
                    if (uHP[zUID] < 1 && eMap[toX][toY] != UT_PID[UT[zUID]]) {
                        if (UT_STR[UT[zUID]] < 1) {
                            POP("MOVEMENT\n\nThis type of non-combat unit cannot move into enemy area on its own.\n\n");
                        } else {
                            POP("MOVEMENT\n\nToo few HPs to move into enemy controlled territory.\n\nUnit which has lost HPs can move to a rear area city to rest and repair (=gain back HPs and reset Fatigue).\n\n");
                        }
                    } else {
                        if (countUnitsAt(toX, toY, 0, 1) > 0) {
                            cCID = isUnitAt(toX, toY, false);
                            if (cCID > -1) {
                                if (UT_PID[UT[cCID]] == UT_PID[UT[zUID]]) {
                                    MoveTo(zUID, toX, toY, 0, false);
                                } else {
                                    // A unit with exactly 1 HP may still move within its own
                                    // side's area but cannot attack.
                                    if (uHP[zUID] == 1) {
                                        POP("MOVEMENT\n\nToo few HPs to attack enemy unit.\n\nUnit which has lost HPs can move to a rear area city to rest and repair (=gain back HPs and reset Fatigue).\n\n");
                                    } else {
                                        if (IsRiver(toX, toY, uX[zUID], uY[zUID], true) && UT_PID[UT[zUID]] == 1 && Settings.riverYes > 0) {
                                            // The attacker and defender are kept in fields, so the
                                            // answer to dialog 9 can start the battle later.
                                            gmUID = zUID;
                                            gBattleUID = cCID;
                                            showYesNoDialog("CROSS RIVER?", "Are you sure you want to cross the river?" + canBeDisabledString(), 9);
                                        } else {
                                            BattleUnits(zUID, cCID);
                                        }
                                    }
                                }
                            }
                        } else {
                            MoveTo(zUID, toX, toY, 0, false);
                        }
                    }
                } else {
                    aNote = "MOVEMENT: Out of move points (MPs)";
                }
            }
        }

        private void firePressedLandMoveTooFar(final int toX, final int toY) {
            if (eMap[toX][toY] == UT_PID[UT[zUID]] && uMap[toX][toY] > 0) {
                selectUnitAt(toX, toY);
                aNote = "";
            } else {
                // Taps more than 2 away deselect. Taps at distance 2 explain why the move is
                // refused.
                if (DistTo(uX[zUID], uY[zUID], toX, toY) > 2) {
                    zUID = -1;
                    autoNextIfNeeded();
                    aNote = "";
                } else {
                    aNote = "Cannot move that far at one go without multiple MPs and being in rear area";
                }
            }
        }

        private void autoNextIfNeeded() {
            if (Settings.autoNext > 0) {
                // The delay is added to uptimeMillis because postAtTime uses the uptime clock.
                // Settings.autoNext is the delay in milliseconds, and 0 disables it.
                handlerAutoSelect.postAtTime(handlerTaskAutoSelect, SystemClock.uptimeMillis() + Settings.autoNext);
            }
        }

        private void firePressedLandMoveNoMoves(final int toX, final int toY) {
            if (zUID > -1) {
                if (eMap[toX][toY] == UT_PID[UT[zUID]] && uMap[toX][toY] > 0) {
                    selectUnitAt(toX, toY);
                    aNote = "";
                } else {
                    // With no MPs, any tap farther than 1 deselects. An adjacent tap explains
                    // whether the unit is just spent or can never move.
                    if (DistTo(uX[zUID], uY[zUID], toX, toY) > 1) {
                        zUID = -1;
                        autoNextIfNeeded();
                        aNote = "";
                    } else {
                        if (UT_MP[UT[zUID]] > 0) {
                            aNote = "MOVEMENT: Out of move points (MPs)";
                        } else {
                            POP("MOVEMENT\n\nThis type of unit cannot be moved (immobile unit type without move points).\n\n");
                        }
                    }
                }
            }
        }

        private void firePressedStrike(final int toX, final int toY,
                                       final int uid) {
            if (uMP[uid] < 1) {
                aNote = "MOVEMENT: Out of move points (MPs)";
            } else {
                if (getStrike(uid) > 0) {
                    // A sortie into enemy area requires MPs at or above the type's full value.
                    if (uMP[uid] >= UT_MP[UT[uid]]) {
                        if (eMap[toX][toY] == 2) {
                            // && binds tighter than ||. A strike value above 10 passes whatever
                            // the target holds or whether it has been seen. A value below 10 needs
                            // a unit or minefield there and a seen hexagon. A value of exactly 10
                            // fails both sides and falls to the messages below.
                            if ((countUnitsAt(toX, toY, 0, 1) > 0 || isMineFieldsAt(toX, toY)) && getStrike(uid) < 10 && sMap[toX][toY] == 1 || getStrike(uid) > 10) {
                                if (DistTo(toX, toY, uX[uid], uY[uid]) <= getStrikeDist(uid)) {
                                    if (getStrike(uid) < 10) {
                                        if (sMap[toX][toY] == 1) {
                                            BombardAt(uid, toX, toY);
                                        } else {
                                            POP("AIRFORCE\n\nCannot bombard unknown area!\n\n");
                                        }
                                    }
                                    if (getStrike(uid) >= 10) {
                                        // Recon strikes (value 10 or more) spend all MPs after
                                        // spying.
                                        IntelligenceSpyAt(toX, toY, 1 + R(2) + R(2));
                                        uMP[uid] = 0;
                                    }
                                } else {
                                    POP("AIRFORCE\n\nTarget is out of range.\n\n");
                                }
                            } else {
                                if (sMap[toX][toY] == 0) {
                                    POP("AIRFORCE\n\nCannot bombard unknown area.\n\n");
                                } else {
                                    POP("AIRFORCE\n\nNothing to bombard at the selected location.\n\n");
                                }
                            }
                        } else {
                            fireAbleClickedOwnEmpire(toX, toY, uid);
                        }
                    } else {
                        if (uMP[uid] < 1) {
                            aNote = "MOVEMENT: Out of move points (MPs)";
                        } else {
                            if (eMap[toX][toY] == 1) {
                                fireAbleClickedOwnEmpire(toX, toY, uid);
                            } else {
                                if (uMP[uid] < UT_MP[UT[uid]]) {
                                    POP("AIRFORCE\n\nCannot carry out bombardment sortie without full move points (readiness is indicated by the long bar under MPs at the top of the unit)!\n\n");
                                }
                            }
                        }
                    }
                }
            }
        }

        private int getStrikeDist(final int uid) {
            // Values 1 to 9 are the range itself. From 10 up the range is the value minus 10, e.g.
            // 13 gives range 3. Zero or below gives range 0.
            if (getStrike(uid) > 0 && getStrike(uid) < 10) {
                return getStrike(uid);
            } else {
                if (getStrike(uid) >= 10) {
                    return getStrike(uid) - 10;
                } else {
                    return 0;
                }
            }
        }

        private boolean isMineFieldsAt(final int toX, final int toY) {
            for (int i = 0; i < MAXU; i++) {
                if ((UT[i] == 18 || UT[i] == 27) && uX[i] == toX && uY[i] == toY) {
                    return true;
                }
            }
            return false;
        }

        private void FirePressed(final int toX, final int toY, final int uid) {
            // Taps outside the 27 by 22 map, or during the PRETURN_IN_PR phase, are ignored,
            // though the deselect check below still runs.
            if (toX > -1 && toY > -1 && toX < XSIZE && toY < YSIZE && !PRETURN_IN_PR) {
                if (zUID > -1) {
                    if (toX == uX[zUID] && toY == uY[zUID]) {
                        aNote = "";
                        // downTimer is compared in whole seconds of uptime. Only a press held more
                        // than about a second marks the unit done; a short tap on the selected
                        // unit just deselects it.
                        if (SystemClock.uptimeMillis() / 1000 - downTimer > 1) {
                            markUnitDone(zUID);
                        }
                        zUID = -1;
                    } else {
                        if (uMP[uid] > 0) {
                            // Auto-move needs all of these: a tap that did not drag, an empty own
                            // hexagon 2 to 7 away, no nearby enemy at the start, and limited enemy
                            // near the goal. Unit type 16 is excluded.
                            if (doAutoMove && upXX == downX && upYY == downY && eMap[toX][toY] == 1 && uMap[toX][toY] < 1 && DistTo(toX, toY, uX[uid], uY[uid]) > 1 && DistTo(toX, toY, uX[uid], uY[uid]) < 8 && EMAPTO(uX[uid], uY[uid], 1, 2) < 1 && EMAPTO(toX, toY, 1, 2) < 11 && UT[uid] != UID_AMERICAN_B17) {
                                // Up to 7 single steps are taken. Each step rechecks MPs and
                                // arrival, so the loop does nothing once the unit runs out or
                                // reaches the target.
                                for (int in = 0; in < 7; in++) {
                                    if (uid > -1 && toX > -1 && uMP[uid] > 0 && (toX != uX[uid] || toY != uY[uid])) {
                                        moveTowards(uid, toX, toY, 1, false);
                                    }
                                }
                            } else {
                                if (lMap[toX][toY] > 0) {
                                    if (getStrike(zUID) > 0) {
                                        firePressedStrike(toX, toY, zUID);
                                    } else {
                                        if (DistTo(toX, toY, uX[zUID], uY[zUID]) == 1) {
                                            firePressedLandMove(toX, toY);
                                        } else {
                                            firePressedLandMoveTooFar(toX, toY);
                                        }
                                    }
                                } else {
                                    if (eMap[toX][toY] == UT_PID[UT[zUID]] && uMap[toX][toY] > 0) {
                                        selectUnitAt(toX, toY);
                                        aNote = "";
                                    } else {
                                        POP("MOVEMENT\n\nThis type of unit cannot move on water on this particular campaign.\n\n");
                                    }
                                }
                            }
                        } else {
                            firePressedLandMoveNoMoves(toX, toY);
                        }
                    }
                } else {
                    if (uMap[toX][toY] > 0 && sMap[toX][toY] == 1) {
                        if (eMap[toX][toY] == 1) {
                            skipAutoUnSelect = true;
                            selectUnitAt(toX, toY);
                        } else {
                            if (sMap[toX][toY] == 1) {
                                for (int i = 0; i < MAXU; i++) {
                                    if (uX[i] == toX && uY[i] == toY && UT[i] > -1) {
                                        // Units on the hexagon are prepended, so the last one
                                        // found in index order appears first.
                                        if (aNote.length() < 1) {
                                            aNote = getSUCF(i);
                                        } else {
                                            aNote = getSUCF(i) + ", " + aNote;
                                        }
                                    }
                                }
                                // The list pops up only for more than one unit, or for one unit on
                                // an lMap value from 1000 to 1044.
                                if (uMap[toX][toY] > 1 || uMap[toX][toY] > 0 && lMap[toX][toY] >= 1000 && lMap[toX][toY] <= 1044) {
                                    POP("UNIT LIST\n\n" + aNote.replace("(", "\n(").replace("), ", ")\n\n") + "\n\n" + GetUnderlying(toX, toY));
                                }
                            }
                            aNote = aNote + GetUnderlying(toX, toY);
                        }
                    } else {
                        if (lMap[toX][toY] > 999) {
                            aNote = GetUnderlying(toX, toY);
                        } else {
                            if (!SCROLLING) {
                                // These checks run in sequence, and each aNote assignment replaces
                                // the previous one. The last matching terrain or marking wins, so
                                // reordering changes which note shows.
                                if (roadMap[toX][toY]) {
                                    aNote = "Road! Move cost: 1";
                                }
                                if (lMap[toX][toY] == 9) {
                                    aNote = "Forest: -1 move point";
                                }
                                if (fromMap[toX][toY] == -8 && eMap[toX][toY] == 2 && lMap[toX][toY] > 0) {
                                    POP("MAP & MARKINGS\n\nSmall intense flag: Hexagon recently fell under enemy control (either because of enemy unit moving nearby or because of enemy has noteworthy area dominance nearby).\n\n");
                                }
                                if (lMap[toX][toY] == 100) {
                                    aNote = "High ground (battle bonus, moving uphill -1 MP)";
                                }
                                if (lMap[toX][toY] == 200) {
                                    aNote = "Higher ground (battle bonus, moving uphill -1 MP)";
                                }
                                // The thousands part of kMap counts scattered units, and the
                                // remainder is taken as battles. For 2003, the check below yields
                                // 2 scattered units and overwrites the battle note, because it is
                                // assigned later.
                                cCID = removeThousands(Math.abs(kMap[toX][toY]));
                                if (cCID > 0) {
                                    aNote = cCID + " battle" + GetSS(cCID) + " " + getHasHave(cCID) + " taken place here";
                                }
                                if (Math.abs(kMap[toX][toY]) > 999) {
                                    cCID = (Math.abs(kMap[toX][toY]) / 1000);
                                    aNote = cCID + " unit" + GetSS(cCID) + " " + getHasHave(cCID) + " scattered here";
                                }
                                if (stormMap[toX][toY] > 0 && Settings.storms > 0) {
                                    POP("STORM\n\nLikely -1 move point penalty when a unit moves into a hexagon marked as storm. Unit caught in a storm at the start of turn might lose up to all move points of that unit type. Storm also reduces visibility to adjacent hexagons.\n\n");
                                }
                                if (fromMap[toX][toY] == -7) {
                                    POP("MAP & MARKINGS\n\nLOST PATROLS\n\nSmall semi-transparent unknown enemy unit icon in the middle of unseen (darkened) hexagon: Unseen area: Possible overwhelming enemy forces in the nearby area.\n\n");
                                }

                            }
                        }
                    }
                }
            }
            // This auto-deselect is skipped for units whose UT_eReact is 3 or more, and for the
            // tap that just selected a unit via skipAutoUnSelect.
            if (Settings.unSelMP > 0 && zUID > -1 && uMP[zUID] < 1 && UT[zUID] > -1 && UT_eReact[UT[zUID]] < 3 && !skipAutoUnSelect) {
                zUID = -1;
                autoNextIfNeeded();
            }
            // Cleared on every call, so the skip affects only the one tap that set it.
            skipAutoUnSelect = false;
        }

        private void markUnitDone(final int uid) {
            // 96 means marked done for this turn, and values above 96 mean permanently done. The
            // guard keeps a permanent mark from being lowered.
            if (uKnown[uid] <= 96) {
                uKnown[uid] = 96;
            }
            needSaving = true;
            if (!PRETURN_IN_PR && TUC == 1) {
                aNote = "Unit marked 'DONE' for this ongoing turn";
            }
        }

        private String EndTurnWarnings() {
            String ret = "";
            if (TUC == 1) {
                ret += ("" + "\n\nRemember to set Difficulty Level and turn Game Engine Components on/off in the Settings View Main (accessible via gear icon on lower-right corner of the first screen) the way you want before committing to a new campaign, some options may require starting a new game to have (full) effect!");
            }
            if (HasUnMovedUnits()) {
                ret = ret + "\n\n" + CountUnMovedUnitsNotMarkedDone() + " unmoved unit" + GetSS(CountUnMovedUnitsNotMarkedDone()) + ", "
                        + "with MPs but NOT marked 'DONE' for this turn."
                ;
            }
            if (CountMarkedDoneUnits() > 0) {
                ret = ret + "\n\n" + CountMarkedDoneUnits() + " unit" + GetSS(CountMarkedDoneUnits()) + " with MPs marked 'DONE' for this turn.";
            }
            if (TUC < 3) {
                ret = ret + "\n\n" + "First AI units are moved (animation can be turned ON/OFF from settings)," +
                        " and after that a supply route to own supply city (or in some campaigns to a separate supply source)" +
                        " is calculated for each ground combat unit." +
                        " If no supply source is found, unit will be out-of-supply AKA encircled" +
                        " for the duration of the next turn and marked with red 'EN' marker.";
            }
            // The notice appears only when the gap to Core.LATEST_VERSION exceeds 17.
            if (Core.LATEST_VERSION - GetVersionCode() > 17) {
                ret = ret + "\n\n" + "There is newer version available!";
            }
            ret = ret + "\n" + GetQuote();
            return ret;
        }

        private void showUnitList(final int toX, final int toY, final int minMP) {
            String p = "";
            String attached = "";
            for (int type = 0; type < 60; type++) {
                for (int i = 0; i < MAXU; i++) {
                    // The minMP parameter acts as a minimum-MP threshold here, not a unit index.
                    // Negative toX and toY list every unit regardless of position. Only side-1
                    // mobile units with UT_eReact below 3 are listed, grouped by type from 0 to
                    // 59.
                    if (UT[i] == type && uX[i] > -1 && uMP[i] > minMP && (uX[i] == toX && uY[i] == toY || toX < 0 && toY < 0) && UT_PID[UT[i]] == 1 && UT_eReact[UT[i]] < 3 && UT_MP[UT[i]] > 0) {
                        attached = "";
                        for (int u = 0; u < MAXU; u++) {
                            if (uWithUnit[u] == i && UT[u] > -1) {
                                if (UT[i] == UID_AMERICAN_B17) {
                                    if (UT[i] == UID_AMERICAN_B17) {
                                        p = p + uName[i] + "  \n    (MP:" + uMP[i] + "/" + UT_MP[UT[i]] + "  Flew " + uBat[i] + " bombardment sorties)" + GetEncList(i) + "|";
                                    }
                                } else {
                                    // Attached units with UT_eReact from 900 to 999 are listed
                                    // under the unit they travel with.
                                    if (UT_eReact[UT[u]] >= 900 && UT_eReact[UT[u]] <= 999) {
                                        attached = attached + "\n    (" + UT_NAME[UT[u]] + ")";
                                    }
                                }
                            }
                        }
                        p = p + uName[i] + "\n    (MP:" + uMP[i] + "/" + UT_MP[UT[i]] + "   HP:" + uHP[i] + "/" + UT_HP[UT[i]] + "   Ba:" + uBat[i] + "   Fa:" + FB(uFat[i], 100) + "%) " + attached + GetEncList(i) + "|";
                    }
                }
            }
            // Nothing is shown unless something was appended, since any entry is longer than 9
            // characters.
            if (p.length() > 9) {
                showList(p);
            }
        }

        private String GetUnderlyingUTI(final int toX, final int toY) {
            String ap = GetUnderlying(toX, toY);
            // Underlying text of 2 characters or fewer is dropped, together with its blank-line
            // prefix.
            if (ap.length() > 2) {
                return "\n\n" + ap;
            } else {
                return "";
            }
        }

        private String GetEncList(final int uid) {
            // The checks are ordered. The done marks hide encirclement and rest status, and
            // encirclement hides resting.
            if (uKnown[uid] == 96 && uMP[uid] > 0) {
                return "\n    (MARKED DONE, HAS MPs)";
            } else {
                if (uKnown[uid] > 96) {
                    return "\n    (MARKED PERMANENTLY DONE)";
                } else {
                    if (uRestEnc[uid] < 0) {
                        // A negative uRestEnc counts encircled turns, shown as a positive number.
                        // A positive value counts resting turns.
                        return "\n    (ENCIRCLED: Turn " + (-uRestEnc[uid]) + ")";
                    } else {
                        if (uRestEnc[uid] > 0) {
                            return "\n    (RESTING: Turn " + (uRestEnc[uid]) + ")";
                        } else {
                            // Negative MPs are reported only when they go below minus
                            // Settings.negMP.
                            if (uMP[uid] < -Settings.negMP) {
                                return "\n    (NEGATIVE MPs: " + (uMP[uid]) + ")";
                            }
                        }
                    }
                }
            }
            return "";
        }

                private static final int UID_FAKE_SS = 45;
                private static final int UID_FAKE_PZ4 = 46;
                private static final int UID_FAKE_PZ5 = 48;
                private static final int UID_FAKE_PZ6 = 49;
                private static final int UID_AMERICAN_B17 = 16;
                private static final int JUNGLE_ATTACK_OPP = 11;
                private static final int KNOWN_BONUS = 7;
                private static final int BATTLE_OPP = 8;
                private static final int TRANS_OPP = 9;
                private static final int HP_OPP = 9;
                private static final int WEIGHT_OPP = 9;
                private static final int I_BATTLES = 5;

                private String GetUnderlying(final int x, final int y) {
                        sQ7 = "";
                        if (lMap[x][y] == 9) {
                                sQ7 += " | forest [|||]";
                        }
                        if (rMap[x][y] > 0) {
                                sQ7 += " | river";
                        }
                        if (Settings.storms > 0 && stormMap[x][y] > 0) {
                                sQ7 += " | storm [oo]";
                        }
                        if (roadMap[x][y]) {
                                sQ7 += " | road";
                        }
                        if (lMap[x][y] == 100) {
                                sQ7 += " | hill";
                        }
                        if (lMap[x][y] == 200) {
                                sQ7 += " | high hill";
                        }
                        // City cells store 1000 plus the city index, e.g. 1003 refers to index 3
                        // in the City arrays.
                        if (lMap[x][y] >= 1000) {
                                C9 = lMap[x][y] - 1000;
                                sQ7 += " | " + CityName[C9] + GetCitySuppliesStr(C9)
                                                + getCityCaptureCountStr(C9) + ", " + CitySize[C9]
                                                + " VP" + GetSS(CitySize[C9]);
                        }
                        // A non-empty result starts with " | ", so anything longer than 2
                        // characters has at least one feature and gets a closing bar.
                        if (sQ7.length() > 2) {
                                return sQ7 + " |";
                        } else {
                                return sQ7;
                        }
                }

                private String GetCitySuppliesStr(final int cityIndex) {
                        if (CitySupply[cityIndex] > 0) {
                                return ", " + GetEmpireAdjective(CitySupply[cityIndex])
                                                + " Supply Source";
                        } else {
                                return "";
                        }
                }

                private String getCityCaptureCountStr(final int cityIndex) {
                        if (CityCC[cityIndex] > 0) {
                                return ", Captured " + CityCC[cityIndex] + " time"
                                                + GetSS(CityCC[cityIndex]);
                        } else {
                                return "";
                        }
                }

                /**
                 * Full stats are shown only for side-1 units, identified units, or types with
                 * UT_eReact above 2; the latter show just their name. Returns the unknown text for
                 * -1 or an off-map unit.
                 */
                private String getSUCF(final int uid) {
                        if (uid > -1 && uX[uid] > -1) {
                                if (UT_PID[UT[uid]] == 1 || uKnown[uid] > 0
                                                || UT_eReact[UT[uid]] > 2) {
                                        if (UT_eReact[UT[uid]] < 3) {
                                                return SHO(uName[uid]) + " (MP:" + uMP[uid] + ", HP:"
                                                                + uHP[uid] + ", Ba:" + uBat[uid] + ", Fa:"
                                                                + uFat[uid] + "%"
                                                                + GEn(uid) + ")";
                                        } else {
                                                return SHO(uName[uid]);
                                        }
                                } else {
                                        return "Unknown unit (?)";
                                }
                        } else {
                                return "Unknown unit (?)";
                        }
                }

                private String GEn(final int uid) {
                        // A negative uRestEnc counts encircled turns (-3 means 3 turns); positive
                        // values mean resting.
                        if (uRestEnc[uid] < 0) {
                                return ", Encircled: " + (-uRestEnc[uid]) + " turn"
                                                + GetSS(-uRestEnc[uid]);
                        } else {
                                return "";
                        }
                }

                private void afterAnimationProcess() {

                        // Deselects any unit before the AI moves so the redraw shows no stale
                        // selection.
                        zUID = -1;
                        invalidate();
                        // Seven passes over all 250 unit slots, each pass picking the slots where
                        // (slot + pass + TUC) is a multiple of 7, so each slot is considered
                        // exactly once per call and the starting slot rotates with the turn count.
                        for (int pass = 0; pass < 7; pass++) {
                                for (int u = 0; u < MAXU; u++) {
                                        // Only on-map, moving, side-2 units with UT_eReact below 3
                                        // are moved, and each gets one aiMoveUnits step per MP it
                                        // had when its loop started.
                                        if ((u + pass + TUC) % 7 == 0
                                                        && uMP[u] > 0 && UT[u] > -1
                                                        && uX[u] > -1 && uY[u] > -1
                                                        && uX[u] < XSIZE && uY[u] < YSIZE
                                                        && UT_eReact[UT[u]] < 3 && UT_MP[UT[u]] > 0
                                                        && UT_PID[UT[u]] == 2) {
                                                for (int i = 0; i < uMP[u]; i++) {
                                                        aiMoveUnits(u);
                                                }

                                        }
                                }
                        }
                        // Pre-turn processing runs only after every eligible AI unit has moved.
                        ProcessPreturn();
                }

                private void bombardMinefields(final int zUID, final int x,
                                final int y) {
                        for (int ii = 0; ii < MAXU; ii++) {
                                if (uX[ii] == x && uY[ii] == y) {
                                        // Unit types 18 and 27 are treated as minefields and
                                        // removed outright with KillUnit.
                                        if (UT[ii] == 18 || UT[ii] == 27) {
                                                KillUnit(ii, 0);
                                                aNote = "Minefield destroyed";
                                                uMP[zUID] = 0;
                                        }
                                }
                        }

                }

                /**
                 * Resolves one bombardment by zUID on hexagon x, y; does nothing beyond minefield
                 * removal when no unit stands there. Outcome codes: 0 ineffective, 1 HP lost,
                 * 2/3/4 one/two/three MPs lost, 5 fatigue.
                 */
                private void BombardAt(final int zUID, final int x, final int y) {

                        // outcome:0+: 0_failure, 1_point (marker), 2_par (action point), 3_2par(action point), 4_3par(action point), 5_fatig(marker)

                        final int targetUID = isUnitAt(x, y, false); // bombed unit
                        // Minefields on the target hexagon are cleared before the bombed unit is
                        // scored; clearing one also spends all of the bomber's MPs.
                        bombardMinefields(zUID, x, y);
                        if (targetUID > -1) {
                                int batOppoty = 0;
                                if (lMap[x][y] == 9) {
                                        batOppoty -= JUNGLE_ATTACK_OPP;
                                }

                                if (uKnown[targetUID] < 1) {
                                        batOppoty -= R(KNOWN_BONUS);
                                }
                                if (uRestEnc[targetUID] < 0) {
                                        batOppoty += R(BATTLE_OPP);
                                }
                                if (UT_MP[UT[targetUID]] != 2) {
                                        batOppoty += TRANS_OPP;
                                        batOppoty += R(BATTLE_OPP);
                                }
                                if (UT_HP[UT[targetUID]] > 0) {
                                        batOppoty -= HP_OPP;
                                        // Adds up to 20 in proportion to remaining HP (e.g. 2 of 4
                                        // HP adds 10), offsetting the flat HP_OPP penalty above;
                                        // guarded against a zero divisor by the check on UT_HP.
                                        batOppoty += uHP[targetUID] * 20 / UT_HP[UT[targetUID]];
                                }
                                // Immobile types (UT_MP below 1) get both this bonus and the
                                // WEIGHT_OPP bonus below, since the two blocks test the same
                                // condition.
                                if (UT_MP[UT[targetUID]] < 1) {
                                        batOppoty += 4;
                                        batOppoty += R(I_BATTLES);
                                }
                                if (UT_MP[UT[targetUID]] < 1) {
                                        batOppoty += WEIGHT_OPP;
                                        batOppoty += R(WEIGHT_OPP);
                                }
                                // The uMap value at the hexagon is cubed, so the value there
                                // raises batOppoty steeply (2 adds 8, 3 adds 27), while the row y
                                // is subtracted, so targets further down the map get a lower
                                // batOppoty.
                                batOppoty += uMap[x][y]
                                                * uMap[x][y]
                                                * uMap[x][y]
                                                - y + 0 + 0;

                                int outcome = 0;
                                if (UT_HP[UT[targetUID]] > 0) {
                                        // Only units with a positive UT_HP rating can lose HP;
                                        // with the integer division uHP/UT_HP the 2000 term adds
                                        // 20 only when the unit is at full strength (e.g. 4/4
                                        // gives 2000*1/100 = 20, 3/4 gives 0).
                                        if ((((R(FB(100 - batOppoty, 9, 110))) < (15
                                                        - y / 2 - iDiffLevel / 6 + TUC / 5 + 2000
                                                        * (uHP[targetUID] / UT_HP[UT[targetUID]]) / 100)
                                                        && uHP[targetUID] > R(2))
                                                        || (UT_MP[UT[targetUID]] < 1 && R(3) > 0))
                                                        && uHP[targetUID] > 0) {
                                                outcome = 1;
                                        }
                                }
                                // The MP-loss roll runs only when no HP was lost, only for units
                                // whose type can move, and only if the target still has at least
                                // R(2) MPs.
                                if (UT_HP[UT[targetUID]] > 0
                                                && (R(FB(100 - batOppoty, 9, 110))) < (80
                                                                - y - iDiffLevel / 3 + TUC / 10 + 4000
                                                                * (uHP[targetUID] / UT_HP[UT[targetUID]]) / 100)
                                                && outcome == 0 && UT_MP[UT[targetUID]] > 0
                                                && uMP[targetUID] >= R(2)) {
                                        outcome = 2;
                                }
                                // Fatigue is the fallback when neither HP nor MP was lost; a
                                // higher iDiffLevel lowers its 60 percent base chance.
                                if ((R(100)) < (60 - iDiffLevel) && outcome == 0
                                                && UT_MP[UT[targetUID]] > 0) {
                                        outcome = 5;
                                }
                                // A negative battle count is reset to zero before this sortie is
                                // counted, so uBat for the bomber never goes below 1 after a
                                // bombardment.
                                if (zUID > -1 && uBat[zUID] < 0) {
                                        uBat[zUID] = 0;
                                }
                                if (zUID > -1) {
                                        uBat[zUID]++;
                                }
                                switch (outcome) {
                                case 1:// HP lost
                                        uHP[targetUID]--;
                                        if (Settings.vibCombat > 0) {
                                                Vibb(1000);
                                        }
                                        // The report text is only produced when the bomber is the
                                        // B-17 type; other bombarding units change the target
                                        // silently.
                                        if (UT[zUID] == UID_AMERICAN_B17) {
                                                if (Settings.bombard > 0) {
                                                        POP("AIRFORCE BOMBARDMENT\n\n"
                                                                        + uName[targetUID]
                                                                        + " lost 1 HP.\n\n"
                                                                        + uName[targetUID]
                                                                        + "\nHP:"
                                                                        + uHP[targetUID]
                                                                        + "/"
                                                                        + UT_HP[UT[targetUID]]
                                                                        + "\n"
                                                                        + GetPosMP(targetUID)
                                                                        + "Battles:"
                                                                        + uBat[targetUID]
                                                                        + "\nFatigue:"
                                                                        + uFat[targetUID]
                                                                        + "%\n\n"
                                                                        + uName[zUID]
                                                                        + " has flown "
                                                                        + uBat[zUID]
                                                                        + " bombardment sorties.\n\n");
                                                } else {
                                                        aNote = uName[targetUID]
                                                                        + " lost 1 HP (HP:"
                                                                        + uHP[targetUID] + ").";
                                                }
                                        }
                                        break;
                                // On an MP hit, outcome is rewritten to 4 or 3 so the note switch
                                // further down can tell 3-, 2- and 1-MP losses apart; outcome 2
                                // remains for the 1-MP case.
                                case 2:// (point lost) MP lost
                                        if (uMP[targetUID] > R(3)
                                                        && R((TUC / 40) + 2) == 0) {
                                                uMP[targetUID] -= 3;
                                                outcome = 4;
                                                if (UT[zUID] == UID_AMERICAN_B17) {
                                                        if (Settings.bombard > 0) {
                                                                POP("AIRFORCE BOMBARDMENT\n\n"
                                                                                + uName[targetUID]
                                                                                + " lost 3 MPs.\n\n"
                                                                                + uName[targetUID]
                                                                                + "\nHP:"
                                                                                + uHP[targetUID]
                                                                                + "/"
                                                                                + UT_HP[UT[targetUID]]
                                                                                + "\n"
                                                                                + GetPosMP(targetUID)
                                                                                + "Battles:"
                                                                                + uBat[targetUID]
                                                                                + "\nFatigue:"
                                                                                + uFat[targetUID]
                                                                                + "%\n\n"
                                                                                + uName[zUID]
                                                                                + " has flown "
                                                                                + uBat[zUID]
                                                                                + " bombardment sorties.\n\n");
                                                        } else {
                                                                aNote = uName[targetUID]
                                                                                + " lost 3 MPs (MP:"
                                                                                + uMP[targetUID] + ").";
                                                        }
                                                }
                                        } else if (uMP[targetUID] > R(2)
                                                        && R((TUC / 40) + 2) > 0) {
                                                uMP[targetUID] -= 2;
                                                outcome = 3;
                                                if (UT[zUID] == UID_AMERICAN_B17) {
                                                        if (Settings.bombard > 0) {
                                                                POP("AIRFORCE BOMBARDMENT\n\n"
                                                                                + uName[targetUID]
                                                                                + " lost 2 MPs.\n\n"
                                                                                + uName[targetUID]
                                                                                + "\nHP:"
                                                                                + uHP[targetUID]
                                                                                + "/"
                                                                                + UT_HP[UT[targetUID]]
                                                                                + "\n"
                                                                                + GetPosMP(targetUID)
                                                                                + "Battles:"
                                                                                + uBat[targetUID]
                                                                                + "\nFatigue:"
                                                                                + uFat[targetUID]
                                                                                + "%\n\n"
                                                                                + uName[zUID]
                                                                                + " has flown "
                                                                                + uBat[zUID]
                                                                                + " bombardment sorties.\n\n");
                                                        } else {
                                                                aNote = uName[targetUID]
                                                                                + " lost 2 MPs (MP:"
                                                                                + uMP[targetUID] + ").";
                                                        }
                                                }
                                        } else {
                                                uMP[targetUID]--;
                                                if (UT[zUID] == UID_AMERICAN_B17) {
                                                        if (Settings.bombard > 0) {
                                                                POP("AIRFORCE BOMBARDMENT\n\n"
                                                                                + uName[targetUID]
                                                                                + " lost 1 MP.\n\n"
                                                                                + uName[targetUID]
                                                                                + "\nHP:"
                                                                                + uHP[targetUID]
                                                                                + "/"
                                                                                + UT_HP[UT[targetUID]]
                                                                                + "\n"
                                                                                + GetPosMP(targetUID)
                                                                                + "Battles:"
                                                                                + uBat[targetUID]
                                                                                + "\nFatigue:"
                                                                                + uFat[targetUID]
                                                                                + "%\n\n"
                                                                                + uName[zUID]
                                                                                + " has flown "
                                                                                + uBat[zUID]
                                                                                + " bombardment sorties.\n\n");
                                                        } else {
                                                                aNote = uName[targetUID]
                                                                                + " lost 1 MP (MP:"
                                                                                + uMP[targetUID] + ").";
                                                        }
                                                }
                                        }
                                        if (Settings.vibCombat > 0) {
                                                Vibb(350);
                                        }
                                        break;
                                case 5:// fatigue
                                        if (Settings.vibCombat > 0) {
                                                Vibb(120);
                                        }
                                        // Fatigue grows by 10 to 30 points and FB caps it at 100,
                                        // which keeps it within the byte range.
                                        uFat[targetUID] = (byte) FB(uFat[targetUID] + 10
                                                        + R(11) + R(11), 100);
                                        if (UT[zUID] == UID_AMERICAN_B17) {
                                                if (Settings.bombard > 0) {
                                                        POP("AIRFORCE BOMBARDMENT\n\n"
                                                                        + uName[targetUID]
                                                                        + " is more fatigued ("
                                                                        + uFat[targetUID]
                                                                        + "%).\n\n"
                                                                        + uName[targetUID]
                                                                        + "\nHP:"
                                                                        + uHP[targetUID]
                                                                        + "/"
                                                                        + UT_HP[UT[targetUID]]
                                                                        + "\n"
                                                                        + GetPosMP(targetUID)
                                                                        + "Battles:" + uBat[targetUID]
                                                                        + "\nFatigue:" + uFat[targetUID]
                                                                        + "%\n\n" + uName[zUID]
                                                                        + " has flown "
                                                                        + uBat[zUID]
                                                                        + " bombardment sorties.\n\n");
                                                } else {
                                                        aNote = uName[targetUID]
                                                                        + " is more fatigued ("
                                                                        + uFat[targetUID] + "%).";
                                                }
                                        }
                                        if (Settings.vibCombat > 0) {
                                                Vibb(400);
                                        }
                                        break;
                                case 0:
                                        if (Settings.vibCombat > 0) {
                                                Vibb(40);
                                        }
                                        if (UT[zUID] == UID_AMERICAN_B17) {
                                                if (Settings.bombard > 0) {
                                                        POP("AIRFORCE BOMBARDMENT\n\n"
                                                                        + "Airforce bombardment was ineffective!\n\n"
                                                                        + uName[targetUID]
                                                                        + "\nHP:"
                                                                        + uHP[targetUID]
                                                                        + "/"
                                                                        + UT_HP[UT[targetUID]]
                                                                        + "\n"
                                                                        + GetPosMP(targetUID)
                                                                        + "Battles:"
                                                                        + uBat[targetUID]
                                                                        + "\nFatigue:"
                                                                        + uFat[targetUID]
                                                                        + "%\n\n"
                                                                        + uName[zUID]
                                                                        + " has flown "
                                                                        + uBat[zUID]
                                                                        + " bombardment sorties.\n\n");
                                                } else {
                                                        aNote = "Airforce bombardment was ineffective!";
                                                }
                                        }
                                        break;
                                }
                                // Bombarding always ends the bomber's movement for this turn and
                                // adds 1 to 4 points of fatigue to it.
                                uMP[zUID] = 0;
                                // Only side-2 units become identified by being bombed.
                                if (UT_PID[UT[targetUID]] == 2) {
                                        uKnown[targetUID] = 1;
                                        }

                                // The bombed hexagon is marked as spied so it stays visible
                                // afterwards.
                                sMap[x][y] = 1;
                                needSaving = true;
                                uFat[zUID] = (byte) FB(
                                                uFat[zUID] + 1 + R(4), 100);

                                switch (outcome) {
                                case 1:
                                        uNote[targetUID] = "Bombarded HP";
                                        break;
                                case 2:
                                        uNote[targetUID] = "Bombarded -1 MP";
                                        break;
                                case 3:
                                        uNote[targetUID] = "Bombarded -2 MPs";
                                        break;
                                case 4:
                                        uNote[targetUID] = "Bombarded -3 MPs";
                                        break;
                                case 5:
                                        uNote[targetUID] = "Bombarded FA";
                                        break;
                                default:
                                        uNote[targetUID] = "Bombarded IE";
                                        break;
                                }

                        }
                }

                /**
                 * Reveals hexagons within ramp steps of x, y that share the centre's land class
                 * (both zero or both positive); each success makes further reveals harder by 5
                 * percent, as do distance (15 per step) and storms (20).
                 */
                private void IntelligenceSpyAt(final int x, final int y,
                                final int ramp) {
                        if (x < 0 || y < 0 || (x >= XSIZE || y >= YSIZE)) {
                                return;
                        }
                        // Hexagons with eMap value 1 cannot be spied on; the player only gets a
                        // hint.
                        if (eMap[x][y] == 1) {
                                POP("INTELLIGENCE\n\n"
                                                + "Touch grayed-out enemy controlled hexagon to both make hexagons visible and maybe even identify enemy units.\n");
                                return;
                        }
                        sMap[x][y] = 1;
                        Map9[x][y] = 8;
                        int extraLearned = 0;
                        int uExtraLearned = 0;
                        for (int jy = y - ramp; jy < y + ramp + 1; jy++) {
                                for (int jx = x - ramp; jx < x + ramp + 1; jx++) {
                                        // The square of candidate hexagons is clipped to the map
                                        // edges.
                                        if (jx <= -1 || jy <= -1 || jx >= XSIZE || jy >= YSIZE) {
                                                continue;
                                        }
                                        if ((lMap[jx][jy] == 0 && lMap[x][y] == 0)
                                                        || (lMap[jx][jy] > 0 && lMap[x][y] > 0)) {
                                                if (sMap[jx][jy] == 0 && eMap[jx][jy] == 2
                                                                && R(100) > (28 + (extraLearned) * 5
                                                                                + DistTo(jx, jy, x, y) * 15
                                                                                + stormMap[jx][jy] * 20 - uMap[jx][jy]
                                                                                * 10)) {
                                                        extraLearned++;
                                                        sMap[jx][jy] = 1;
                                                        Map9[jx][jy] = 8;
                                                }
                                                if (uMap[jx][jy] > 0 && eMap[jx][jy] == 2) {

                                                        for (int ii = 0; ii < MAXU; ii++) {
                                                                if (uX[ii] == jx && uY[ii] == jy) {
                                                                        if (UT[ii] > -1) {
                                                                                // The four listed enemy infantry types are also
                                                                                // identified three times in four regardless of the
                                                                                // distance roll.
                                                                                if (R(100) > ((uExtraLearned) * 5 + 28
                                                                                                + DistTo(jx, jy, x, y) * 15
                                                                                                + stormMap[jx][jy] * 20 - uMap[jx][jy]
                                                                                                * 10)
                                                                                                || (UT[ii] == UID_FAKE_SS
                                                                                                                && R(4) > 0)
                                                                                                || (UT[ii] == UID_FAKE_PZ4
                                                                                                                && R(4) > 0)
                                                                                                || (UT[ii] == UID_FAKE_PZ5
                                                                                                                && R(4) > 0)
                                                                                                || (UT[ii] == UID_FAKE_PZ6
                                                                                                                && R(4) > 0)) {
                                                                                        uExtraLearned++;
                                                                                        uKnown[ii] = 1;
                                                                                        }
                                                                                }
                                                                        }
                                                                }

                                                        }

                                        }
                                }

                        }
                }

                private void ShowUnitTypeInfo(final int i) {
                        if (i <= -1) {
                                return;
                        }
                        POP(SHO(uName[i]) + GetBasicValues(i)
                                        + getLevelNote(i) + GetAssignedResList(i)
                                        + getLevelSpecial(i)
                                        + "\n"
                                        + getPossibleMostBattles(i)
                                        + GetUTIFatigueWarning(i) + GetUTIHP(i)
                                        + GetUTITrans(i)
                                        + GetMPNotifications(i) + GetUTIRestEnc(i)
                                        + GetUTIBatSpecial(i) + GetUTIPermanentlyDone(i)
                                        + GetUnderlyingUTI(uX[i], uY[i])
                                        + GetUTI_UT_Info(i));
                }

                private String GetUTIRestEnc(final int i) {
                        if (uRestEnc[i] > 0) {
                                return "\n\nResting: Green border on unit indicates it is either resting or preparing to rest and repair (gain back HPs).";
                        } else if (uRestEnc[i] < 0) {
                                return "\n\nEncircled: Red border on unit indicates it was out of supply between turns (=there was no route between a supply source like a supply city and this unit between turns).";
                        }
                        return "";
                }

                private String GetUTIPermanentlyDone(final int i) {
                        // uKnown values above 96 are used as the permanently-done marker, not as
                        // knowledge level.
                        if (uKnown[i] > 96) {
                                return "\n\nGrey border: Unit is marked permanently DONE, and it will not be included in the NEXT UNIT selection process during this or any future turns. Simply moving this unit or choosing 'undone' when the unit has MPs will revoke the permanently marked done status.";
                        }
                        return "";
                }

                private String GetUTIBatSpecial(final int i) {
                        if (UT[i] == UID_AMERICAN_B17) {
                                return "\n\nFlew " + uBat[i] + " bombardment sorties.";
                        }
                        return "";
                }

                private String GetUTITrans(final int i) {
                        if (roadMap[uX[i]][uY[i]]) {
                                return "\n\n## Unit located in a hexagon which has a road .";
                        }
                        return "";
                }

                private String GetMPNotifications(final int i) {
                        // MP warning fires once MPs drop below the negative of the negMP setting,
                        // e.g. negMP 3 warns at -4.
                        if (uMP[i] < -Settings.negMP) {
                                return "\n\nRed MP marker: Low move point warning. The number of move points (MPs) is lower than what is set as the limit for the warning in settings.";
                        }
                        return "";
                }

                private String GetUTIFatigueWarning(final int i) {
                        if (UT_MP[UT[i]] >= 1
                                        && UT_HP[UT[i]] >= 1) {
                                if (uFat[i] >= Settings.fatLimit) {
                                        return "\n\nFatigue warning [FA][XX]: If fatigue reaches 100% unit will automatically carry out Relieve action (MP cost: "
                                                        + UT_MP[UT[zUID]]
                                                        + ") between turns to halve fatigue. FA = high fatigue, XX = fatigue has reached 100 percent.";
                                } else {
                                        return "";
                                }
                        } else {
                                return "";
                        }
                }

        /**
         * A negative unit index means no unit and returns an empty string before any array lookup.
         */
        private String GetUTIHP(int unit) { //rest and repair hint for badly damaged units
            if (unit < 0)  return "";
            // Types with no hit points or no move points never get the rest hint, so immobile or
            // non-combat units are left out.
            if ( UT_HP[UT[unit]] < 1)  return ""; //unit type has no hit points
            if ( UT_MP[UT[unit]] < 1) return ""; //unit type cannot move
            // The hint only appears at 1 HP or less; at 2 HP it returns an empty string.
            if (uHP[unit] > 1) return ""; //still healthy enough

            return "\n\nMove to a rear area city located far enough from enemy controlled area to rest and repair unit (=gain back HPs and reset Fatigue). ";
        }

        private String GetUTI_UT_Info(int unit) {
            if (unit > -1) {
                if (UT[unit] == UID_AMERICAN_B17) return "\n\nAir Force unit: This type of unit can bombard enemy units, airsupply one encircled own unit, and protect nearby units from enemy air force strafing. Tap enemy unit within bombing range (which is shown as a circle when air force unit is selected) to bombard it (requires full move points, which state is shown on the air force unit with a single line instead of multiple move point squares). Bombardment can result in a loss of HP, loss of MPs, increase in Fatigue, or be ineffective (IE). Bombarding a hexagon with multiple units increases changes of a hit, as do bombarding known unit with lot of HPs or mobile units which are bigger targets (units with trucks, tanks, etc). Similarly enemy unit in swamp or forest is a harder target. If attacked by enemy unit air force unit might withdraw multiple hexagons and lose extra MPs (to be out of action one or more turns). In addition, air force unit can scout unseen (blacked) enemy area, this is done by touching unknown enemy area, this will reveal some hexagons near the selected hexagon, and possible identify some of the revealed units.  You can also tap own out-of-supply combat unit to airsupply it: this action reduces turns-in-siege counter and the encircled unit may receive 1 MP (please note that the unit might have negative MPs so adding 1 MP does not result in positive MPs). Operational bombing range is shown with circle, both airsupply range and rebase range are couple of hexagons more than bombing range. Air force unit will also prevent enemy air force from strafing nearby units, the range of this protection depends on the scale of the campaign and the closer the ground combat units is to the air force unit the more likely it is protected from enemy strafing.";
                if (UT[unit] == 42) return "\n\nDestroy minefield without losing move points.";
                if (UT[unit] == 17) return "\n\nTap enemy area to scout it (action requires full move points).";
                if (UT[unit] == 15) return "\n\nConsumes move points (MPs) from enemy unit which enters the hexagon. Will return to resource pool if located in safe rear area.";
            }
            return "";
        }


        private String getPossibleMostBattles(int unit) {
            // For type 16 this count is shown as a bombing total and returns before the
            // Settings.mostMarkers check, so it appears even when markers are switched off.
            if (UT[unit] == UID_AMERICAN_B17 && uBat[unit] > 0) return "\n\n" + uName[unit] + " has bombarded enemy units " + uBat[unit] + " time" + GetSS(uBat[unit]) +  ".";

            if (Settings.mostMarkers < 1) return "";

            // The marker is only given when mostBatLimit is above 1 and the unit has at least one
            // battle, so a limit of 0 or 1 never marks every unit as battle-hardened.
            if (UT_MP[UT[unit]] > 0 && UT_STR[UT[unit]] > 0 && UT_HP[UT[unit]] > 0 && uBat[unit] > 0 && mostBatLimit > 1 && GetMostBat(unit) >= mostBatLimit) return "\n\nOne of the most battle-hardened units (blue ** marker)"; //most battles
            // When the unit meets both limits, the battle-hardened check above returns first, so
            // only one marker text is shown.
            if (UT_MP[UT[unit]] > 0 && UT_STR[UT[unit]] > 0 && UT_HP[UT[unit]] > 0 && leastBatLimit > 0 && GetMostBat(unit) <= leastBatLimit) return "\n\nOne of the most inexperienced units (yellow ** marker)"; //fewest battles
            return "";
        }


        /**
         * Each confirmed answer first resets yesType and yesReturn to 0, so a later block cannot
         * act on the same answer and the action is not repeated by a later call.
         */
        private void dealWithPotentialEndTurnFocusChange() {

            if (yesType == 89 && yesReturn == 1) { //Moving a unit
                yesType = 0;
                yesReturn = 0;
                movedFromX = -1;
                movedFromY = -1;
                // A target coordinate of -1 means there is nowhere to move to, so the move is
                // dropped while the question state is still cleared.
                if (gmUID > -1 && gToX > -1 && gToY > -1) {
                    MoveTo(gmUID, gToX, gToY, gIsEscape, false);
                }
            }
            if (yesType == 82 && yesReturn == 1) { //Moving a unit
                yesType = 0;
                yesReturn = 0;
                movedFromX = -1;
                movedFromY = -1;
                if (gmUID > -1 && gToX > -1 && gToY > -1) {
                    MoveTo(gmUID, gToX, gToY, gIsEscape, false);
                }
            }
            if (yesType == 9 && yesReturn == 1) {  //Battle
                yesType = 0;
                yesReturn = 0;
                // The battle starts only when both the moving unit and the target are valid
                // indexes; otherwise the answer is simply used up.
                if (gBattleUID > -1 && gmUID > -1) BattleUnits(gmUID, gBattleUID);
            }
            // Setting skipRiverYesNo before MoveTo lets the move go ahead without asking about the
            // river a second time.
            if (yesType == 3 && yesReturn == 1) {  //confirmed moving into the river
                yesType = 0;
                yesReturn = 0;
                skipRiverYesNo = true;
                if (gmUID > -1 && gToX > -1 && gToY > -1) {
                    MoveTo(gmUID, gToX, gToY, gIsEscape, false);
                }
            }
            // The end of turn is checked last, so any move or battle confirmed in the same call
            // runs before EndTurn.
            if (yesType == 2 && yesReturn == 1) {
                yesType = 0;
                yesReturn = 0;
                EndTurn();
            }

        }

        private String getLevelSpecial(int unit) { //Unit Level specials
            if (unit > -1) {
                int unitType = UT[unit];
                if (unitType == UID_AMERICAN_B17)
                    return "\n\nTap enemy unit to bombard it (requires full move points). Operational range is 6 hexagons.";
                if (unitType == 17)
                    return "\n\nTap enemy area to explore it (requires full move points). Operational range is 3 hexagons.";
                if (unitType == 15) return "\n\nConsumes MPs from enemy units.";
            }
            return "";
        }

        private String getLevelNote(int unit) { // Show note if exist
            // A note of a single character counts as empty and is not shown.
            if (unit > -1 && uNote[unit].length() > 1) return "\n\n" + uNote[unit];
            return "";
        }

        private String GetBasicValues(int unit) {
            // Types 16 and 17 show only move points. For other types with UT_eReact of 3 or more
            // this returns an empty string.
            if (UT[unit] == UID_AMERICAN_B17 || UT[unit] == 17) {
                return "\n\nMP: " + uMP[unit] + "/" + UT_MP[UT[unit]];
            } else {
                if (UT_eReact[UT[unit]] < 3) {
                    return "\n\nHP: " + uHP[unit] + "/" + UT_HP[UT[unit]] + "\nMP: " + uMP[unit] + "/" + UT_MP[UT[unit]] + "\nFatigue: " + FB(uFat[unit], 100) + "%" + "\nBattles: " + uBat[unit];
                }
            }
            return "";
        }

        private String GetAssignedResList(int unit) { //Show units assigned to this unit with their guides
            String AssignedUnitDetails = "";
            if (unit < 0) return "";
            // This has a fixed size of 250, so a unit index of 250 or more throws before any other
            // check runs.
            if(!skillCC[unit]) return "";
            if (UT_eReact[UT[unit]] < 3 && UT_HP[UT[unit]] > 0 && UT_STR[UT[unit]] > 0) {
                // The assigned-unit scan visits slots 0 to 249, so uWithUnit and UT must hold at
                // least 250 entries; a unit joins when its uWithUnit slot equals the given unit
                // and its type is not negative.
                for (int uAsr = 0; uAsr < MAXU; uAsr++) {
                    // Each match is put in front of the text built so far, so the list reads from
                    // the highest slot down to the lowest.
                    if (uWithUnit[uAsr] == unit && UT[uAsr] > -1) AssignedUnitDetails = "# " + uName[uAsr] + " [" + UT_ABBR[UT[uAsr]] + "] " + UT_Guide[UT[uAsr]] + "\n" + AssignedUnitDetails;
                }

                // Removes every literal "[]" from the built list, so an entry whose abbreviation
                // is an empty string shows no empty brackets.
                return "\n\nSPECIAL SKILLS & GEAR:\n\n" + AssignedUnitDetails.replace("[]", "");
            }
            return "";
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Nothing is drawn while a load or save is running, so the map arrays are never read
            // while they are being rewritten.
            if(LOAD_IN_PR || SAVE_IN_PR){return;}
            // Re-entry guard. Every exit from this method must set ON_DRAW_IN_PR back to false
            // (see the menu, full-screen and final exits), or later frames would never draw.
            if(ON_DRAW_IN_PR){return;}
            ON_DRAW_IN_PR=true;
            // The error counter and last error code are reset each frame, so the warning at the
            // end reflects only this frame's failed bitmaps.
            erI=0; erN=0; //no rendering errors so far
            PP.setDither(true);
            PP.setAntiAlias(true);
            PP.setFilterBitmap(true);
            PP.setTypeface(Typeface.SANS_SERIF);
            // Tile size is clamped per mode. In the normal view anything under 16 px snaps back to
            // 144, while the full-screen map allows tiles as small as 4 px.
            if (Core.HEXX<16 && !isFullScreenMap) Core.HEXX = 144;
            if (Core.HEXX<4 && isFullScreenMap) Core.HEXX = 4;
            wwi = getWidth();
            hhe = getHeight();
            // The tile size is copied once per frame so every position below uses the same value,
            // even if Core.HEXX changes during drawing.
            pHEXX = Core.HEXX;
            // Number of whole tiles visible on each side of the focus tile (fMapX, fMapY). For
            // example, a width of 1080 with 144 px tiles gives (1080-144)/144/2 = 3.
            ToMapX = (wwi - pHEXX)/pHEXX/2; ToMapY = (hhe - pHEXX)/pHEXX/2;
            // The button row takes about one ninth of the height. BUT4Y, a quarter of it, is the
            // status bar height.
            BUTY = hhe/9+1;
            BUT4X = wwi/4;
            BUT4Y = BUTY/4;
            // yLine2 is the lowest screen y at which map tiles are still drawn in the normal view.
            // Below it lie the buttons and status bar.
            yLine2 = hhe-BUTY/2 - BUT4Y;
            // With no button row (full-screen map, or a pending resource choice) the map runs to
            // the bottom edge.
            if (isFullScreenMap || RESID>-1) yLine2=hhe;
            // Fractions of the tile size used as offsets throughout. Integer division makes the
            // small ones zero at small zoom, e.g. HX50 is 0 for tiles under 50 px, which turns off
            // the 1 px text shadows.
            HX2 = pHEXX/2;
            HX3 = pHEXX/3;
            HX4 = pHEXX/4;
            HX8 = pHEXX/8;
            HX10 = pHEXX/10;
            HX12 = pHEXX/12;
            HX32 = pHEXX/32;
            HX25 = pHEXX/25;
            HX50 = pHEXX/50;
            HX_2_3 = pHEXX*2/3;

            dealWithPotentialEndTurnFocusChange();

            // The stats screen replaces the map entirely, so the flag must be cleared before this
            // early return.
            if (menuStat>0){DrawStats(canvas);ON_DRAW_IN_PR=false;return;}
            if (GameOver==2)ShowGameOverDialogLost(); if (GameOver==1)ShowGameOverDialogVictory(CountVP(1),iDiffLevel);

            PP.setAlpha(255); PP.setDither(false); PP.setAntiAlias(false); PP.setFilterBitmap(false);

            //BACKGROUND
            if (Settings.BGP==-1){PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(255,128,128,128)); canvas.drawRect(0,0,wwi,hhe,PP);}
            else if (Settings.BGP==0){PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(255,70,110,50)); canvas.drawRect(0,0,wwi,hhe,PP);}
            else {for (int y=0; y<hhe/128+1; y++) for (int x=0; x<wwi/128+1; x++){
                RE.set((x*128),(y*128),(x+1)*128,(y+1)*128); //left top right bottom
                // A missing bitmap is never drawn. It is counted, and its code is kept, so the
                // warning at the end can report it.
                if(MyGr[0]!=null){canvas.drawBitmap(MyGr[0], null, RE, PP);} else {erI++; erN = 1;}
            }}
            PP.setDither(true); PP.setAntiAlias(true); PP.setFilterBitmap(true);

            if (!isFullScreenMap){
                xFontSize=fitTextInto("X", HX2, HX4);
                cityTextSize=fitTextInto("0123456789|",pHEXX + HX10 + HX12 + HX12 + HX12, HX2);
                // skillCC is rebuilt each frame. An entry is true when some live unit has that
                // index in uWithUnit, so uWithUnit values must stay below 250.
                for (int u=0;u<MAXU;u++)skillCC[u]=false;
                for (int u=0;u<MAXU;u++)if (uWithUnit[u]>-1 && UT[u]>-1)skillCC[uWithUnit[u]]=true;
            }

            PP.setStyle(Paint.Style.FILL); PP.setAlpha(255);
            // The scan runs 3 tiles past the visible count on the left and top, and 4 past it on
            // the right and bottom, so oversized sprites at the edges are still drawn. The bounds
            // test then limits it to the 27 x 22 map.
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && (lMap[x][y]==100 || lMap[x][y]==200)){
                    // Odd rows are shifted right by half a tile to give the hex staggering. Every
                    // pass below must use the same offset, or layers would not line up.
                    xPl=0; if (y%2==1) xPl=HX2;
                    iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    // The sprite extends beyond the tile, so the visibility test is widened by a
                    // full tile on each side. During between-turn processing the map also draws
                    // over the hidden button area.
                    if (iXX-HX2*2 < wwi && iXX+pHEXX+HX2*2 > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<hhe-BUT4Y && PRETURN_IN_PR) && iYY+pHEXX+HX2*2 > 0){
                        RE.set(iXX,iYY-HX8, iXX+pHEXX,iYY+pHEXX+HX8+HX25+HX25);
                        if (lMap[x][y]==100){if(MyGr[21]!=null){canvas.drawBitmap(MyGr[21], null, RE, PP);} else {erI++; erN = 2;}}
                        if (lMap[x][y]==200){if(MyGr[44]!=null){canvas.drawBitmap(MyGr[44], null, RE, PP);} else {erI++; erN = 3;}}
                    }
                }
            }}

            PP.setStrokeWidth(HX50);
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                xPl=0; if (y%2==1) xPl=HX2;
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE){
                    iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX-HX2 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX2 > 0 && lMap[x][y]<1){
                        // The alpha is jittered by up to 20 on every frame, so the tile flickers
                        // slightly. It is only reached for tiles with lMap below 1.
                        PP.setAlpha(255-R(11)-R(11)); if(!isFullScreenMap){RE.set(iXX,iYY-HX8, iXX+pHEXX,iYY+pHEXX+HX8);} if(isFullScreenMap){RE.set(iXX,iYY-HX8-1, iXX+pHEXX,iYY+pHEXX+HX8);} if(MyGr[27]!=null){canvas.drawBitmap(MyGr[27], null, RE, PP);} else {erI++; erN = 4;}
                    }}
            }}

            //TERRAIN
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                xPl=0; if (y%2==1) xPl=HX2;
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE){
                    iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX-HX2 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX2 > 0 && lMap[x][y]>0){
                        PP.setDither(false); PP.setAntiAlias(false); PP.setFilterBitmap(false);
                        if (eMap[x][y]==2 && lMap[x][y]>0) {
                            // The enemy-side overlay alpha depends on the amoled and eRed
                            // settings. For example, amoled 1 and eRed 1 give 60-20+25 = 65.
                            RE.set(iXX-HX50,iYY-HX12-HX50*2,iXX+pHEXX+HX50,iYY+pHEXX+HX12+HX50*2); PP.setAlpha(60-20*Settings.amoled+25*Settings.eRed);
                            if (Settings.terrain>0 && lMap[x][y]>0) {if(MyGr[31]!=null){canvas.drawBitmap(MyGr[31], null, RE, PP);} else {erI++; erN = 5;}}
                            // Fog darkens with Map9. A Map9 of 10 lowers the alpha from 120 to 20.
                            // Map9 values of 11 or more would make it negative.
                            if (sMap[x][y]==0 && (Settings.unseen<1 || isFullScreenMap)) {PP.setAlpha(120-Map9[x][y]*Map9[x][y]); if(MyGr[30]!=null){canvas.drawBitmap(MyGr[30], null, RE, PP);} else {erI++; erN = 6;}}
                            // Settings.amoled is a divisor here, so it must never be 0.
                            if (sMap[x][y]==1 && Settings.terrain<1 && (Settings.unseen<1||isFullScreenMap)) {PP.setAlpha((140-Map9[x][y]*Map9[x][y])/2/Settings.amoled); if(MyGr[30]!=null){canvas.drawBitmap(MyGr[30], null, RE, PP);} else {erI++; erN = 7;}}
                        }
                        PP.setDither(true); PP.setAntiAlias(true); PP.setFilterBitmap(true);

                        PP.setStyle(Paint.Style.STROKE); PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
                        if (!isFullScreenMap && !PRETURN_IN_PR){
                            // kMap values with a magnitude of 1000 or more mark tiles that get the
                            // MyGr[1] overlay. Tiles that hold seen units or cities are skipped.
                            if(Settings.scaOn>0 && Math.abs(kMap[x][y])>999 && (uMap[x][y]<1||sMap[x][y]==0) && lMap[x][y]<1000){
                                // Settings.scaTrans scales the alpha in steps of 50, or 30 on
                                // enemy tiles. Values above 5 would pass 255.
                                PP.setAlpha(50*Settings.scaTrans); if (eMap[x][y]==2) PP.setAlpha(30*Settings.scaTrans);
                                // scaSize shrinks the overlay from each edge by HX12 per step
                                // below 5. At 5 it fills the tile.
                                RE.set(iXX+HX12*(5-Settings.scaSize),iYY+HX12*(5-Settings.scaSize),iXX+pHEXX-HX12*(5-Settings.scaSize),iYY+pHEXX-HX12*(5-Settings.scaSize));
                                if(MyGr[1]!=null){canvas.drawBitmap(MyGr[1], null, RE, PP);} else {erI++; erN = 8;}
                            }
                            // kMap values between -999 and 999, other than 0, are shown as pairs
                            // of X marks whose strength is the absolute value capped at 5.
                            if ((uMap[x][y]<1||sMap[x][y]==0) && kMap[x][y]<1000 && kMap[x][y]>-1000 && kMap[x][y]!=0 && lMap[x][y]<1000){
                                pTTT=kMap[x][y]; if (pTTT<0)pTTT*=-1; if (pTTT>5)pTTT=5; //cap to 5
                                // The mark size grows with strength. For example, strength 5 and
                                // xFontSize 20 gives (5+5)*20/10 = 20. It never goes below 7 px.
                                uFitPer=(pTTT+5)*xFontSize/10; if (uFitPer < 7) uFitPer = 7;
                                PP.setTextSize(uFitPer); PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(55+40*pTTT,255,0,0));
                                // The small offsets taken mod 7, 6, 9 and 5 of x+y scatter the
                                // marks so neighbouring tiles do not look identical. They stay
                                // fixed between frames.
                                canvas.drawText("X", iXX+HX10+(x+y)%7+HX50, iYY+HX10*4+HX10*((x+y)%6)+HX50, PP);
                                canvas.drawText("X", iXX+pHEXX-HX10*2-(x+y)%9+HX50, iYY+HX10*4+HX10*((x+y)%5)+HX50, PP);
                                PP.setColor(Color.argb(130+25*pTTT,0,0,0));
                                canvas.drawText("X", iXX+HX10+(x+y)%7, iYY+HX10*4+(x+y)%6*HX10, PP);
                                canvas.drawText("X", iXX+pHEXX-HX10*2-(x+y)%9, iYY+HX10*4+(x+y)%5*HX10, PP);
                            }
                        }
                    }
                }
            }}
            PP.setDither(false); PP.setAntiAlias(false); PP.setFilterBitmap(false);

            PP.setStyle(Paint.Style.FILL);
            if (!isFullScreenMap){ for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && lMap[x][y]>0){
                    xPl = y%2==1 ? HX2 : 0;
                    iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX-HX10 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+HX3 > 0){
                        // Random alpha each frame, roughly 90 to 150, or 50 to 90 on enemy tiles.
                        RE.set(iXX-HX12+HX25,iYY-HX12*2+HX25, iXX+pHEXX+HX12-HX25,iYY+pHEXX+HX12*2-HX25); PP.setAlpha(90+R(21)+R(21)+R(21));
                        if (eMap[x][y]==2) PP.setAlpha(50+R(21)+R(21)); if(MyGr[29]!=null){canvas.drawBitmap(MyGr[29], null, RE, PP);} else {erI++; erN = 9;}
                    }
                }
            }}}

            PP.setDither(true); PP.setAntiAlias(true); PP.setFilterBitmap(true);
            //TILES OUTSIDE THE MAP
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                int parity = y%2;
                xPl = parity==1 ? HX2 : 0;
                if (x<=-1 || y<=-1 || x>=XSIZE || y>=YSIZE){
                    // Recomputes the same half-tile offset as above, including for rows above the
                    // map. Negative odd y gives a parity of -1, so those rows get no offset.
                    xPl=0; if (parity==1) xPl=HX2; if (y<0) {xPl=0; if (parity!=0) xPl=HX2;}
                    iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    // Off-map tiles are filled with MyGr[30] across the whole screen, including
                    // the button area.
                    if (iXX-HX2 < wwi && iXX+pHEXX+HX2 > 0 && iYY<hhe && iYY+pHEXX>=0){
                        PP.setColor(Color.argb(255,0,0,0)); RE.set(iXX-HX12,iYY-HX8-HX32, iXX+pHEXX+HX12,iYY+pHEXX+HX8+HX32);
                        if(MyGr[30]!=null){canvas.drawBitmap(MyGr[30], null, RE, PP);} else {erI++; erN = 10;}
                    }
                }
            }}

            //MOVEMENT RANGE OF THE SELECTED UNIT
            PP.setStrokeWidth(HX25);
            // The movement range is shown only for a selected unit with MP left whose type has
            // UT_PID 1. The type index UT[zUID] must be valid.
            if (zUID>-1 && !PRETURN_IN_PR && uMP[zUID]>0 && UT_PID[UT[zUID]]==1){
                // A square of size 2*MP+1 is scanned, and DistTo then trims it to tiles within MP
                // steps.
                for (int y=uY[zUID]-uMP[zUID]; y<uY[zUID]+uMP[zUID]+1; y++) for (int x=uX[zUID]-uMP[zUID]; x<uX[zUID]+uMP[zUID]+1; x++){
                    // Range tiles must be of the same land/water class as the unit's own tile, not
                    // the tile itself, and free of units seen by the player.
                    if (x>-1 && y>-1 && x<XSIZE && y<YSIZE
                            && (lMap[uX[zUID]][uY[zUID]]==0 && lMap[x][y]==0 || lMap[uX[zUID]][uY[zUID]]>0 && lMap[x][y]>0)
                            && (x!=uX[zUID] || y!=uY[zUID])
                            && lMap[x][y]>0
                            && (uMap[x][y]==0 || sMap[x][y]==0)
                            && DistTo(x,y,uX[zUID],uY[zUID])<uMP[zUID]+1){
                        xPl = y%2==1 ? HX2 : 0;
                        iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                        PP.setColor(Color.argb(32,0,255,0));
                        // Unit types 16 and 17 get a fainter fill. Enemy tiles are tinted red.
                        if (UT[zUID]==UID_AMERICAN_B17 || UT[zUID]==17) PP.setColor(Color.argb(24,0,255,0));
                        if (eMap[x][y]==2) PP.setColor(Color.argb(40,255,0,0));
                        pa.reset();
                        // Hexagon outline: top point at HX2, vertical sides from HX10 to
                        // pHEXX-HX10.
                        pa.moveTo(iXX, iYY+HX10);
                        pa.lineTo(iXX+HX2, iYY-HX10);
                        pa.lineTo(iXX+pHEXX, iYY+HX10);
                        pa.lineTo(iXX+pHEXX, iYY+pHEXX-HX10);
                        pa.lineTo(iXX+HX2, iYY+pHEXX+HX10);
                        pa.lineTo(iXX, iYY+pHEXX-HX10);
                        pa.lineTo(iXX, iYY+HX10);
                        PP.setStyle(Paint.Style.FILL);
                        canvas.drawPath(pa, PP);
                        PP.setStyle(Paint.Style.STROKE);
                        PP.setColor(Color.argb(255,0,0,0));
                        canvas.drawPath(pa, PP);
                    }}}

            //CLOUDS
            PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
            PP.setStyle(Paint.Style.FILL);
            // Clouds need API 15 or higher and are off on the full-screen map and between turns.
            if (iAPI>=15 && !isFullScreenMap && !PRETURN_IN_PR && Settings.cloud>0)
            for (int pass=0; pass<5; pass++){for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                // Only negative kMap values carry a cloud.
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && kMap[x][y]<0 && (x+y+TUC)%5==pass){
                    pTTT=FB(removeThousands(Math.abs(kMap[x][y])), 4);
                    // pTTT sets both opacity and size. Each step adds 10*cloud to the alpha and
                    // HX12 to the margin on every side.
                    if (eMap[x][y]==1) PP.setAlpha((50 + 10*Settings.cloud*pTTT)/Settings.amoled);
                    if (eMap[x][y]==2) PP.setAlpha((75 + 10*Settings.cloud*pTTT)/Settings.amoled);
                    xPl = y%2==1 ? HX2 : 0; iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX-HX2 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX2 > 0){
                        RE.set(iXX-HX12*2-HX12*pTTT, iYY-HX12*2-HX12*pTTT, iXX+pHEXX+HX12*2+HX12*pTTT, iYY+pHEXX+HX12*2+HX12*pTTT); //left top right bottom
                        if(eMap[x][y]==1){if(MyGr[40]!=null){canvas.drawBitmap(MyGr[40], null, RE, PP);} else {erI++; erN = 11;}}
                        if(eMap[x][y]==2){if(MyGr[41]!=null){canvas.drawBitmap(MyGr[41], null, RE, PP);} else {erI++; erN = 12;}}
                    }
                }
            }}}

            PP.setAlpha(255);
            // The first setAlpha(255) is immediately overridden, so the following pass starts at
            // 221.
            PP.setAlpha(221);
            PP.setStyle(Paint.Style.FILL);
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && lMap[x][y]==9){
                    xPl = y%2==1 ? HX2 : 0; iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX-HX2 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX2 > 0){
                        // TI_FOR 0 to 2 squeeze the sprite vertically, and 3 to 5 stretch it. Each
                        // group uses alphas 60, 85 and 128, lower on enemy tiles.
                        if (TI_FOR<3){RE.set(iXX,iYY+HX32+HX32,iXX+pHEXX-HX32,iYY+pHEXX-HX32-HX32);}
                        if (TI_FOR>2){RE.set(iXX,iYY-HX32-HX32,iXX+pHEXX-HX50,iYY+pHEXX+HX32+HX32);}
                        if (TI_FOR==0) PP.setAlpha(60); if (TI_FOR==0 && eMap[x][y]==2) PP.setAlpha(48);
                        if (TI_FOR==1) PP.setAlpha(85); if (TI_FOR==1 && eMap[x][y]==2) PP.setAlpha(64);
                        if (TI_FOR==2) PP.setAlpha(128); if (TI_FOR==2 && eMap[x][y]==2) PP.setAlpha(90);
                        if (TI_FOR==3) PP.setAlpha(60); if (TI_FOR==3 && eMap[x][y]==2) PP.setAlpha(40);
                        if (TI_FOR==4) PP.setAlpha(85); if (TI_FOR==4 && eMap[x][y]==2) PP.setAlpha(56);
                        if (TI_FOR==5) PP.setAlpha(128); if (TI_FOR==5 && eMap[x][y]==2) PP.setAlpha(72);
                        if(MyGr[28]!=null){canvas.drawBitmap(MyGr[28], null, RE, PP);} else {erI++; erN = 15;}
                    }
                }
            }}

            PP.setAlpha(255); PP.setAlpha(160);
            if (!isFullScreenMap && !PRETURN_IN_PR){for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                // fromMap -7 marks are shown only on enemy tiles the player cannot currently see.
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && fromMap[x][y]==-7 && eMap[x][y]==2 && sMap[x][y]==0){
                    xPl = y%2==1 ? HX2 : 0;
                    iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX<wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<hhe-BUT4Y && PRETURN_IN_PR) && iYY+pHEXX > 0){
                        RE.set(iXX+HX12*2,iYY+HX12*3, iXX+pHEXX-HX12*2,iYY+pHEXX-HX12*3);
                        if(MyGr[6]!=null){canvas.drawBitmap(MyGr[6], null, RE, PP);} else {erI++; erN = 16;}
                    }
                }
            }}}

            PP.setAlpha(180);
            if (!isFullScreenMap && !PRETURN_IN_PR){for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE){
                    xPl = y%2==1 ? HX2 : 0;
                    // fromMap -8 marks are shown on unseen enemy tiles, and on seen ones without
                    // units.
                    if (fromMap[x][y]==-8 && (sMap[x][y]==0 || uMap[x][y]<1 && sMap[x][y]==1) && eMap[x][y]==2){
                        iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                        if (iXX<wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX > 0){
                            RE.set(iXX+HX12*2,iYY+HX12*3, iXX+pHEXX-HX12*2,iYY+pHEXX-HX12*3);
                            if(MyGr[6]!=null){canvas.drawBitmap(MyGr[6], null, RE, PP);} else {erI++; erN = 17;}
                        }
                    }
                }
            }}}

            //RIVERS & ROADS
            PP.setAlpha(255);
            // Rivers are drawn after terrain and before roads, so roads cross over them.
            drawRiver(canvas);
            PP.setColor(Color.argb(255,40,40,0)); //color of roads
            PP.setStrokeWidth(2); if (isFullScreenMap && wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE){
                    int parity = y%2;
                    xPl = parity==1 ? HX2 : 0;
                    if (roadMap[x][y]){
                        // Road endpoints are tile centres, hence the extra HX2 on both axes.
                        iXX = (x-fMapX+ToMapX)*pHEXX+xPl+HX2; iYY = (y-fMapY+ToMapY)*pHEXX+HX2;
                        if (iXX-HX2 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX2 > 0){
                            // Each road tile draws links only to its east neighbour and its two
                            // lower neighbours. This covers every link exactly once.
                            if (x+1<XSIZE && roadMap[x+1][y]){
                                iXX2 = (x+1-fMapX+ToMapX)*pHEXX+xPl+HX2; iYY2 = (y-fMapY+ToMapY)*pHEXX+HX2;
                                if (!isFullScreenMap){PP.setStrokeWidth(HX12); PP.setColor(Color.argb(72,0,0,0));
                                    // On the normal map each link is a dark wide line under a
                                    // narrower coloured one. The full-screen map draws only the
                                    // plain 1 to 2 px line.
                                    canvas.drawLine(iXX-1, iYY, iXX2+2, iYY2, PP); PP.setStrokeWidth(HX12-HX50); PP.setColor(Color.argb(72,83,83,48));
                                    if (eMap[x][y]==2 && eMap[x+1][y]==2 && Settings.terrain>0) PP.setColor(Color.argb(72,90,40,40));}
                                canvas.drawLine(iXX, iYY, iXX2, iYY2, PP);}

                            // Lower-right neighbour: x+1 on odd rows and x on even rows, because
                            // odd rows are shifted right.
                            if (parity==1) iOPT = x+1; else iOPT = x;
                            if (iOPT<XSIZE && y+1<YSIZE && roadMap[iOPT][y+1]){
                                xPl = (y+1)%2==1 ? HX2 : 0; iXX2 = (iOPT-fMapX+ToMapX)*pHEXX+xPl+HX2; iYY2 = (y+1-fMapY+ToMapY)*pHEXX+HX2;
                                if (!isFullScreenMap){PP.setStrokeWidth(HX12); PP.setColor(Color.argb(72,0,0,0));
                                    canvas.drawLine(iXX, iYY, iXX2, iYY2, PP); PP.setStrokeWidth(HX12-HX50); PP.setColor(Color.argb(72,83,83,48));
                                    if (eMap[x][y]==2 && eMap[iOPT][y+1]==2 && Settings.terrain>0) PP.setColor(Color.argb(72,90,40,40));}
                                canvas.drawLine(iXX, iYY, iXX2, iYY2, PP);}

                            // Lower-left neighbour: x on odd rows and x-1 on even rows.
                            if (parity==1) iOPT = x; else iOPT = x-1;
                            if (iOPT>-1 && y+1<YSIZE && roadMap[iOPT][y+1]){
                                xPl = (y+1)%2==1 ? HX2 : 0; iXX2 = (iOPT-fMapX+ToMapX)*pHEXX+xPl+HX2; iYY2 = (y+1-fMapY+ToMapY)*pHEXX+HX2;
                                if (!isFullScreenMap){PP.setStrokeWidth(HX12); PP.setColor(Color.argb(72,0,0,0));
                                    canvas.drawLine(iXX, iYY, iXX2, iYY2, PP); PP.setStrokeWidth(HX12-HX50); PP.setColor(Color.argb(72,83,83,48));
                                    if (eMap[x][y]==2 && eMap[iOPT][y+1]==2 && Settings.terrain>0) PP.setColor(Color.argb(72,90,40,40));}
                                canvas.drawLine(iXX, iYY, iXX2, iYY2, PP);}
                        }
                    }
                }
            }}

            //STORMS
            PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1); int whiteness = GetWhitenessPercentage();
            // The stroke width is set again after the whiteness lookup, with the same values as
            // the line above.
            PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && Settings.storms>0){
                    xPl = y%2==1 ? HX2 : 0;
                    // A storm is drawn only on tiles without units.
                    if (stormMap[x][y]>0 && uMap[x][y]<1) {
                        iXX = (x-fMapX+ToMapX)*pHEXX+xPl*1; iYY = (y-fMapY+ToMapY)*pHEXX;
                        if (iXX-HX2 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<hhe-BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX2 > 0){
                            // Water storms are centred on the tile. Storms on land are drawn as a
                            // small circle in the top-right corner so the terrain stays visible.
                            if (!isFullScreenMap){if (uMap[x][y]<1 && lMap[x][y]==0) {
                                PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(72,0,0,0));
                                canvas.drawCircle(iXX+HX2+HX32*2, iYY+HX2+HX32*2, HX8, PP); //shadow
                                // whiteness is a percentage. At 100 the fill is white, and at 0 it
                                // is (190,220,255).
                                PP.setColor(Color.argb(185,190+65*whiteness/100, 220+35*whiteness/100, 255));
                                canvas.drawCircle(iXX+HX2, iYY+HX2, HX8, PP);
                                PP.setStyle(Paint.Style.STROKE); PP.setColor(Color.argb(255,0,0,0));
                                canvas.drawCircle(iXX+HX2, iYY+HX2, HX8, PP);
                            } else {
                                PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(72,0,0,0));
                                canvas.drawCircle(iXX+pHEXX-HX8+HX25, iYY+HX8+HX8+HX25, HX12, PP); //shadow
                                PP.setColor(Color.argb(185,190+65*whiteness/100, 220+35*whiteness/100, 255));
                                canvas.drawCircle(iXX+pHEXX-HX8, iYY+HX8+HX8, HX12, PP);
                                PP.setStyle(Paint.Style.STROKE); PP.setColor(Color.argb(255,0,0,0));
                                canvas.drawCircle(iXX+pHEXX-HX8, iYY+HX8+HX8, HX12, PP);}
                            } else {
                                PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(185,130+125*whiteness/100, 190+65*whiteness/100, 255));
                                canvas.drawCircle(iXX+HX2, iYY+HX2, HX2, PP);
                                PP.setStyle(Paint.Style.STROKE); PP.setColor(Color.argb(255,0,0,0));
                                canvas.drawCircle(iXX+HX2, iYY+HX2, HX2, PP);
                            }
                        }
                    }
                }
            }}

            drawShoreLine(canvas);

            drawEmpireBorder(canvas);

            //ATTACK ARROWS
            if (Settings.arrows>0 && !isFullScreenMap && !PRETURN_IN_PR)
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                // Arrows mark seen, empty, friendly non-city tiles with a positive fromMap.
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && fromMap[x][y]>0 && lMap[x][y]<1000 && uMap[x][y]==0 && sMap[x][y]==1 && eMap[x][y]==1){
                    xPl = y%2==1 ? HX2 : 0; iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX<wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX > 0){
                        if (fromMap[x][y]>9){RE.set(iXX+HX10, iYY+HX10,iXX+pHEXX-HX10,iYY+pHEXX-HX10);
                            // Settings.arrows scales the alpha by 20, or 40 for fromMap 10 and up.
                            // The result is passed through FB with 0 and 255.
                            PP.setAlpha(FB(20*Settings.arrows*2,0,255));
                        } else {RE.set(iXX+HX8, iYY+HX8,iXX+pHEXX-HX8,iYY+pHEXX-HX8);
                            PP.setAlpha(FB(20*Settings.arrows*1,0,255));
                        }
                        if (fromMap[x][y]>9){
                            // For fromMap of 10 or more the bitmap index uses the tens digit, e.g.
                            // 23 gives MyGr[33]. Smaller values index MyGr[31+fromMap] directly,
                            // so MyGr must cover those indices.
                            if(MyGr[31+fromMap[x][y]/10]!=null){canvas.drawBitmap(MyGr[31+fromMap[x][y]/10], null, RE, PP);} else {erI++; erN = 18;}
                        } else if(MyGr[31+fromMap[x][y]]!=null){canvas.drawBitmap(MyGr[31+fromMap[x][y]], null, RE, PP);} else {erI++; erN = 19;}
                    }
                }
            }}

            //UNSEEN TILES
            if (Settings.unseen>0 && !isFullScreenMap){
                // Unseen land gets an overlay whose alpha rises by 35 per unseen setting level,
                // starting from 85.
                PP.setAlpha(50+35*Settings.unseen);
                PP.setStyle(Paint.Style.FILL);
                if (!isFullScreenMap && !PRETURN_IN_PR){for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                    if (x>-1 && y>-1 && x<XSIZE && y<YSIZE){
                        xPl = y%2==1 ? HX2 : 0;
                        if (sMap[x][y]<1 && lMap[x][y]>0){
                            iXX = (x-fMapX+ToMapX)*pHEXX+xPl*1; iYY = (y-fMapY+ToMapY)*pHEXX;
                            if (iXX<wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<hhe-BUT4Y && PRETURN_IN_PR) && iYY+pHEXX+HX4 > 0){
                                RE.set(iXX-HX8+HX25+HX32*2,iYY-HX8+HX32*2,iXX+pHEXX+HX8-HX32*2,iYY+pHEXX+HX8-HX32*2);
                                if(MyGr[42]!=null){canvas.drawBitmap(MyGr[42], null, RE, PP);} else {erI++; erN = 20;}
                            }
                        }
                    }
                }}}
            }

            PP.setAlpha(255); PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
            PP.setStyle(Paint.Style.FILL); if(!isFullScreenMap && !PRETURN_IN_PR && iAPI>=19)
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                // The interior tiles are sampled in a checkerboard of two-row bands. With the
                // even-row test below, at most one tile in eight carries this decoration.
                if (x>1 && y>1 && x<25 && y<20 && x%2==y/2%2){ //only every other tile
                    int parity = y%2;
                    // parity is always 0 here, so the offset is always 0.
                    if (parity==0) {xPl = parity==1 ? HX2 : 0;
                        // Decoration only on plain, unseen enemy land or on lMap 100 to 999, and
                        // only where no storm, road, marker or high kMap value is present.
                        if (stormMap[x][y]<1 && !roadMap[x][y] && eMap[x][y]==2 && kMap[x][y]<1000 && sMap[x][y]==0 && fromMap[x][y]!=-8 && fromMap[x][y]!=-7 && (lMap[x][y]==1 || lMap[x][y]>99 && lMap[x][y]<1000)) {
                            iXX = (x-fMapX+ToMapX)*pHEXX+xPl*1; iYY = (y-fMapY+ToMapY)*pHEXX;
                            if (iXX-pHEXX < wwi && iXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY > 0){
                                // The alpha is 98, or 110 with unseen shading on. The lMap check
                                // below 1 can never pass after the terrain test above.
                                PP.setAlpha(98); if (Settings.unseen>0) PP.setAlpha(110); if (lMap[x][y]<1) PP.setAlpha(30);
                                RE.set(iXX+HX10,iYY+HX4,iXX+pHEXX-HX10+HX25*2,iYY+pHEXX-HX4+HX25*2); //left top right bottom
                                if(MyGr[38]!=null){canvas.drawBitmap(MyGr[38], null, RE, PP);} else {erI++; erN = 21;}
                            }
                        }
                    }
                }
            }}

            //CITIES
            PP.setAlpha(255); PP.setColor(Color.argb(255,0,0,0)); PP.setStyle(Paint.Style.FILL);
            // cityIcon 3 uses the compact style in the else branch. Every other value uses this
            // branch.
            if (Settings.cityIcon!=3) {
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && lMap[x][y]>=1000){xPl = y%2==1 ? HX2 : 0; iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX<wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<hhe-BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX4 > 0){
                    // Cities are stored in lMap as 1000 plus the city index, which indexes
                    // CitySize, CitySupply and CityName.
                    iCC = lMap[x][y]-1000;
                    // The icon grows with city size. For example, CitySize 12 gives 12/3 = 4, and
                    // 4*2*HX12 px is added on each side.
                    pTTT=FB(CitySize[iCC]/3,1,9)*2*HX12;
                    // A city counts as controlled when its supply side matches the side owning the
                    // tile, and only while Settings.SCC is on.
                    if ((CitySupply[iCC]==1 && eMap[x][y]==1 || CitySupply[iCC]==2 && eMap[x][y]==2) && Settings.SCC>0){ //controlled city
                        PP.setStyle(Paint.Style.STROKE); PP.setStrokeWidth(4); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(3);
                        PP.setColor(Color.argb(96,0,0,0)); //shadow
                        canvas.drawCircle((x-fMapX+ToMapX)*pHEXX+HX2+xPl + HX50, (y-fMapY+ToMapY)*pHEXX+HX2 + HX50, pHEXX*1+HX4, PP);
                        PP.setColor(Color.argb(96,255,255,0));
                        if (isFullScreenMap) PP.setColor(Color.argb(144,255,255,0));
                        canvas.drawCircle((x-fMapX+ToMapX)*pHEXX+HX2+xPl, (y-fMapY+ToMapY)*pHEXX+HX2, pHEXX*1+HX4, PP);
                        PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(24,255,255,0));
                        if (!isFullScreenMap) canvas.drawCircle((x-fMapX+ToMapX)*pHEXX+HX2+xPl, (y-fMapY+ToMapY)*pHEXX+HX2, pHEXX*1+HX4, PP);
                        PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
                    } else if (Settings.cityIcon==5) {PP.setStrokeWidth(3); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(2);
                        PP.setColor(Color.argb(34,0,0,0)); canvas.drawCircle((x-fMapX+ToMapX)*pHEXX+HX2+xPl + HX50, (y-fMapY+ToMapY)*pHEXX+HX2 + HX50, pHEXX*1, PP);
                        PP.setStyle(Paint.Style.STROKE); PP.setColor(Color.argb(110,0,0,0)); canvas.drawCircle((x-fMapX+ToMapX)*pHEXX+HX2+xPl + HX50, (y-fMapY+ToMapY)*pHEXX+HX2 + HX50, pHEXX*1, PP);
                    } PP.setStrokeWidth(HX50); PP.setAlpha(255);

                    // cityIcon 4 and 1 use their own icon frames. All other styles share a square
                    // margin of 4*HX32.
                    if (Settings.cityIcon==4){RE.set(iXX-pTTT-HX25, iYY-pTTT-HX10-HX25, iXX+pHEXX+pTTT+HX12, iYY+pHEXX+pTTT+HX10+HX25+HX25);}
                    else if (Settings.cityIcon==1){RE.set(iXX-pTTT-HX12, iYY-pTTT+HX25-HX32, iXX+pHEXX+pTTT+HX12, iYY+pHEXX+pTTT+HX32+HX25);}
                    else {RE.set(iXX-pTTT-HX32*4, iYY-pTTT-HX32*4, iXX+pHEXX+pTTT+HX32*4, iYY+pHEXX+pTTT+HX32*4);}
                    if (eMap[x][y]==1){if(MyGr[24]!=null){canvas.drawBitmap(MyGr[24], null, RE, PP);} else {erI++; erN = 22;}}
                    if (eMap[x][y]==2){if(MyGr[25]!=null){canvas.drawBitmap(MyGr[25], null, RE, PP);} else {erI++; erN = 23;}}
                    //text for city
                    if (!isFullScreenMap){
                    PP.setTextSize(cityTextSize);
                    VPS=CityName[iCC]; ciMEA = PP.measureText(VPS)/2.0F;
                    if (Settings.cityIcon==1){
                        if (HX50>0){PP.setColor(Color.argb(96,255,255,255)); canvas.drawText(VPS, iXX+HX2-ciMEA+HX50, iYY-pTTT+HX8+HX8+HX50, PP);}
                        PP.setColor(Color.argb(255,0,0,0)); canvas.drawText(VPS, iXX+HX2-ciMEA, iYY-pTTT+HX8+HX8, PP);
                    } else if (Settings.cityIcon==4){
                        if (HX50>0){PP.setColor(Color.argb(96,255,255,255)); canvas.drawText(VPS, iXX+HX2-ciMEA+HX50, iYY+HX2+HX50+HX8, PP);}
                        PP.setColor(Color.argb(255,0,0,0)); canvas.drawText(VPS, iXX+HX2-ciMEA, iYY+HX2+HX8, PP);
                    } else {
                        // cyCORR is reset for every city, so a label shift never carries over to
                        // the next one.
                        cyCORR=0;
                        if (Settings.cityIcon==5){
                                PP.setStyle(Paint.Style.FILL);
                                //shadow of the name box
                                RE.set(iXX-HX10-HX25+HX32*2, iYY+HX2-HX10*3+HX32*2, iXX+pHEXX+HX10+HX25+HX32*2, iYY+HX2+HX10+HX32*2+HX12);
                                // With cityIcon 5, the name box moves off a tile with seen units
                                // to a free tile below, or else a free tile above. When both are
                                // free, above wins because it is checked last.
                                int below = y+1;
                                if (below<YSIZE && uMap[x][y]>0 && uMap[x][below]<1 && sMap[x][y]>0){
                                    RE.set(iXX-HX10-HX25+HX32*2, iYY+HX2-HX10*3+HX32*2+HX2+HX4+HX12, iXX+pHEXX+HX10+HX25+HX32*2, iYY+HX2+HX10+HX32*2+HX2+HX4+HX12+HX12);
                                }
                                int above = y-1;
                                if (above>=0 && uMap[x][y]>0 && uMap[x][above]<1 && sMap[x][y]>0){
                                    RE.set(iXX-HX10-HX25+HX32*2, iYY+HX2-HX10*3+HX32*2-HX2-HX8, iXX+pHEXX+HX10+HX25+HX32*2, iYY+HX2+HX10+HX32*2-HX2-HX8+HX12);}
                                PP.setColor(Color.argb(40,0,0,0));
                                canvas.drawRect(RE, PP);

                                //name box, moved off units when the neighbouring tile is free
                                RE.set(iXX-HX10-HX25, iYY+HX2-HX10*3, iXX+pHEXX+HX10+HX25, iYY+HX2+HX10+HX12);
                                if (below<YSIZE && uMap[x][y]>0 && uMap[x][below]<1 && sMap[x][y]>0){
                                    RE.set(iXX-HX10-HX25, iYY+HX2-HX10*3+HX2+HX4+HX12, iXX+pHEXX+HX10+HX25, iYY+HX2+HX10+HX2+HX4+HX12+HX12);
                                    cyCORR = HX2+HX4+HX12;
                                }
                                if (above>=0 && uMap[x][y]>0 && uMap[x][above]<1 && sMap[x][y]>0){
                                    RE.set(iXX-HX10-HX25, iYY+HX2-HX10*3-HX2-HX8, iXX+pHEXX+HX10+HX25, iYY+HX2+HX10-HX2-HX8+HX12);
                                    cyCORR = -HX2-HX8;
                                }
                                PP.setStyle(Paint.Style.FILL);
                                PP.setColor(Color.argb(166,209,209,209));
                                canvas.drawRect(RE, PP);
                                PP.setStyle(Paint.Style.STROKE);
                                PP.setColor(Color.argb(199,255,255,255));
                                canvas.drawRect(RE, PP);
                        }
                        // Styles other than 5 draw a white 1 px shadow under the name. It is
                        // skipped when HX50 is 0.
                        PP.setStyle(Paint.Style.FILL); if (HX50>0 && Settings.cityIcon!=5){
                            PP.setColor(Color.argb(96,255,255,255));
                            canvas.drawText(VPS, iXX+HX2-ciMEA+HX50, iYY+HX2+HX50+HX12+cyCORR+HX32, PP);
                        }
                        PP.setColor(Color.argb(255,0,0,0));
                        canvas.drawText(VPS, iXX+HX2-ciMEA, iYY+HX2+HX12+cyCORR+HX32, PP);
                    }
                    // Supplied cities show "(SUP)" after their VP. Others are framed with ":::".
                    if (CitySupply[iCC]==1 && eMap[x][y]==1 || CitySupply[iCC]==2 && eMap[x][y]==2)
                        {if (Settings.cityIcon!=2) {VPS="VP:"+CitySize[iCC]+" (SUP)";} if (Settings.cityIcon==2) {VPS="VP"+CitySize[iCC]+" SUP";}}
                    else VPS="::: VP "+CitySize[iCC]+" :::";
                    ciMEA = PP.measureText(VPS)/2.0F;
                    if (HX50>0 && Settings.cityIcon!=5){PP.setColor(Color.argb(96,255,255,255)); canvas.drawText(VPS, iXX+HX2-ciMEA+HX50, iYY+HX2-HX8+HX32+HX50+cyCORR, PP);}
                    PP.setColor(Color.argb(255,0,0,0));
                    canvas.drawText(VPS, iXX+HX2-ciMEA, iYY+HX2+HX32-HX8+cyCORR, PP);
                    }
                    }
                }
            }}
            } else {
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE && lMap[x][y]>=1000){
                    xPl = y%2==1 ? HX2 : 0; iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                    if (iXX<wwi && iXX+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<hhe-BUTY && PRETURN_IN_PR) && iYY+pHEXX+HX4 > 0){
                    iCC = lMap[x][y]-1000;
                    // Compact style: the margin is the city size over 2, passed through FB with 1
                    // and 4, times HX12. For example, size 6 gives 3*HX12.
                    pTTT=FB(CitySize[iCC]/2,1,4)*HX12;
                    if ((CitySupply[iCC]==1 && eMap[x][y]==1 || CitySupply[iCC]==2 && eMap[x][y]==2) && Settings.SCC>0){ //controlled city
                        PP.setStyle(Paint.Style.STROKE);
                        if (!isFullScreenMap){PP.setStrokeWidth(4); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(3);
                        }
                        PP.setColor(Color.argb(112,0,0,0)); //shadow
                        REF.set(iXX-HX10-pTTT-HX8 + HX50, iYY-HX10-pTTT-HX8 + HX50, iXX+pHEXX+HX10+pTTT+HX8 + HX50, iYY+pHEXX+HX10+pTTT+HX8 + HX50); //left top right bottom
                        canvas.drawRoundRect(REF, HX12, HX12, PP);
                        REF.set(iXX-HX10-pTTT-HX8, iYY-HX10-pTTT-HX8, iXX+pHEXX+HX10+pTTT+HX8, iYY+pHEXX+HX10+pTTT+HX8); //left top right bottom
                        PP.setColor(Color.argb(112,255,255,0));
                        if (isFullScreenMap) PP.setColor(Color.argb(156,255,255,0));
                        canvas.drawRoundRect(REF, HX12, HX12, PP);
                        PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(30,255,255,0));
                        if (!isFullScreenMap) canvas.drawRoundRect(REF, HX12, HX12, PP);
                        PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
                    }//if controlled city

                    PP.setAlpha(255);
                    RE.set(iXX-HX10-pTTT, iYY-HX10-pTTT, iXX+pHEXX+HX10+pTTT, iYY+pHEXX+HX10+pTTT); //left top right bottom
                    if (eMap[x][y]==1){if(MyGr[24]!=null){canvas.drawBitmap(MyGr[24], null, RE, PP);} else {erI++; erN = 30;}}
                    if (eMap[x][y]==2){if(MyGr[25]!=null){canvas.drawBitmap(MyGr[25], null, RE, PP);} else {erI++; erN = 31;}}
                    //text for city
                    if (!isFullScreenMap){
                        PP.setTextSize(cityTextSize);
                        // The name is printed both above and below the icon.
                        VPS=CityName[iCC]; PP.getTextBounds(VPS, 0, VPS.length(), iBounds); ciMEA = PP.measureText(VPS)/2.0F;
                        if (HX50>0){PP.setColor(Color.argb(96,255,255,255));
                            canvas.drawText(VPS, iXX+HX2-ciMEA+HX50, iYY-HX10-pTTT+HX8+HX10+HX50, PP); //white shadow
                            canvas.drawText(VPS, iXX+HX2-ciMEA+HX50, iYY+HX10+pTTT-HX8+pHEXX+HX50, PP); //white shadow
                        }
                        PP.setColor(Color.argb(255,0,0,0));
                        canvas.drawText(VPS, iXX+HX2-ciMEA, iYY-HX10-pTTT+HX8+HX10, PP);
                        canvas.drawText(VPS, iXX+HX2-ciMEA, iYY+HX10+pTTT-HX8+pHEXX, PP);
                        PP.setTextSize(cityTextSize);
                        if (CitySupply[iCC]==1 && eMap[x][y]==1 || CitySupply[iCC]==2 && eMap[x][y]==2)
                            {VPS="VP:"+CitySize[iCC]+" (SUP)";}
                        else VPS="::: VP "+CitySize[iCC]+" :::";
                        PP.getTextBounds(VPS, 0, VPS.length(), iBounds); ciMEA = PP.measureText(VPS)/2.0F;
                        if (HX50>0){PP.setColor(Color.argb(96,255,255,255)); canvas.drawText(VPS, iXX+HX2-ciMEA+HX50, iYY+HX2+HX10+HX50, PP);}
                        PP.setColor(Color.argb(255,0,0,0));
                        canvas.drawText(VPS, iXX+HX2-ciMEA, iYY+HX2+HX10, PP);
                    }
                    }
                }
            }}
            }

            //UNITS
            int selX;
            int selY;
            // A selected unit with uX of -1 is treated as not on the map.
            if (zUID>-1 && uX[zUID]>-1) { //tile of the selected unit
                selX = uX[zUID]; selY = uY[zUID];
            } else {
                selX=-1; selY=-1;
            }

            // Units are drawn in row-major order, so lower rows overlap upper ones. Only seen
            // tiles holding units are visited.
            for (int y=0;y<YSIZE;y++){ for (int x=0;x<XSIZE;x++){ if (uMap[x][y]>0 && sMap[x][y]==1 && x>=(fMapX-ToMapX-2) && y>=(fMapY-ToMapY-1) && x<=(fMapX+ToMapX+3) && y<=(fMapY+ToMapY+2)){
            // pTTT numbers the units on a tile 1, 2, 3 and so on. This index picks each unit's
            // cell in the layouts below.
            pTTT=0; for (int u=0;u<MAXU;u++){ //spread the units of a tile
            // On the selected unit's tile only the selected unit is drawn. It then takes the whole
            // tile via the branch below.
            if (uX[u]==x && uY[u]==y && UT[u]>-1 && (zUID==u || uX[u]!=selX || uY[u]!=selY)){pTTT++;

            iXX = (x-fMapX+ToMapX)*pHEXX; iYY = (y-fMapY+ToMapY)*pHEXX; xPl = y%2==1 ? HX2 : 0;
            if (iXX+xPl<wwi && iXX+xPl+pHEXX > 0 && (iYY<yLine2 && !PRETURN_IN_PR || iYY<yLine2+BUTY && PRETURN_IN_PR) && iYY+pHEXX > 0){
            dufX=0; dufY=0; duHEXX=pHEXX;
            // uSize shrinks a lone unit by HX12 per step and centres it.
            if (uSize>0){duHEXX=pHEXX-HX12*uSize; dufX=HX12*uSize/2; dufY=HX12*uSize/2;}
            // Layout by unit count on the tile: 2 are drawn diagonally at two thirds size, 3 to 4
            // in a 2x2 grid, 5 to 9 in a 3x3 grid, and 10 to 16 in a 4x4 grid. Higher counts keep
            // the single-unit size.
            switch (uMap[x][y]) {
                case 2:
                    if (uSize>0){duHEXX=HX_2_3-HX12*uSize/2; dufX=HX12*uSize/4; dufY=dufX; if (pTTT==2){dufX=HX3; dufY=HX3;}}
                    else {duHEXX=HX_2_3; dufX=0; dufY=0; if (pTTT==2){dufX=HX3+HX12*uSize/4; dufY=dufX;}}
                    break;
                case 3:
                case 4:
                    dufX=0; dufY=0; duHEXX=HX2;
                    if (pTTT==2){dufX=HX2;}
                    if (pTTT==3){dufY=HX2;}
                    if (pTTT==4){dufX=HX2; dufY=HX2;}
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    dufX=0; dufY=0; duHEXX=HX12*2*2;
                    if (pTTT==2){dufX=HX12*2*2;}
                    if (pTTT==3){dufX=HX_2_3;}
                    if (pTTT==4){dufY=HX12*2*2;}
                    if (pTTT==5){dufY=HX12*2*2; dufX=HX12*2*2;}
                    if (pTTT==6){dufY=HX12*2*2; dufX=HX_2_3;}
                    if (pTTT==7){dufY=HX_2_3;}
                    if (pTTT==8){dufY=HX_2_3; dufX=HX12*2*2;}
                    if (pTTT==9){dufY=HX_2_3; dufX=HX_2_3;}
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    dufX=0; dufY=0; duHEXX=HX4;
                    if (pTTT==1){dufX=HX4*0;}
                    if (pTTT==2){dufX=HX4*1;}
                    if (pTTT==3){dufX=HX4*2;}
                    if (pTTT==4){dufX=HX4*3;}
                    if (pTTT==5){dufX=HX4*0; dufY=HX4*1;}
                    if (pTTT==6){dufX=HX4*1; dufY=HX4*1;}
                    if (pTTT==7){dufX=HX4*2; dufY=HX4*1;}
                    if (pTTT==8){dufX=HX4*3; dufY=HX4*1;}
                    if (pTTT==9){dufX=HX4*0; dufY=HX4*2;}
                    if (pTTT==10){dufX=HX4*1; dufY=HX4*2;}
                    if (pTTT==11){dufX=HX4*2; dufY=HX4*2;}
                    if (pTTT==12){dufX=HX4*3; dufY=HX4*2;}
                    if (pTTT==13){dufX=HX4*0; dufY=HX4*3;}
                    if (pTTT==14){dufX=HX4*1; dufY=HX4*3;}
                    if (pTTT==15){dufX=HX4*2; dufY=HX4*3;}
                    if (pTTT==16){dufX=HX4*3; dufY=HX4*3;}
                    break;
                default:
                    break;
            }
            cDist = -1;
            // Lone units on API 19 and up shrink with distance from the map centre. cDist*HX50 is
            // added to the position and twice that is removed from the size.
            if (!isFullScreenMap && uMap[uX[u]][uY[u]]<2 && iAPI>=19) cDist = GetDirtyDist(fMapX, fMapY, uX[u], uY[u]) - 2; //distance from the map centre

            // The selected unit, and a unit of type 16 alone on its tile, are drawn larger by the
            // else branch.
            if (u!=zUID && (UT[u]!=UID_AMERICAN_B17 || uMap[x][y]!=1)){
            if (zUID>-1 && !PRETURN_IN_PR) {
            // Units on tiles adjacent to the selection are nudged HX32 away from it. The neighbour
            // columns use the same odd/even row rule as the road links.
            if (DistTo(uX[zUID],uY[zUID],uX[u],uY[u])==1){ //neighbours of the selected unit are shifted away from it
            iOPT = uY[zUID]%2==1 ? uX[zUID] : uX[zUID]-1; if (uY[zUID]-1==uY[u] && iOPT==uX[u]) DrawUnit(canvas, u, iXX+dufX-HX32+cDist*HX50, iYY+dufY-HX32+cDist*HX50, duHEXX-cDist*2*HX50);
            iOPT = uY[zUID]%2==1 ? uX[zUID]+1 : uX[zUID]; if (uY[zUID]-1==uY[u] && iOPT==uX[u]) DrawUnit(canvas, u, iXX+dufX+HX32+cDist*HX50, iYY+dufY-HX32+cDist*HX50, duHEXX-cDist*2*HX50);
            iOPT = uY[zUID]%2==1 ? uX[zUID] : uX[zUID]-1; if (uY[zUID]+1==uY[u] && iOPT==uX[u]) DrawUnit(canvas, u, iXX+dufX-HX32+cDist*HX50, iYY+dufY+HX32+cDist*HX50, duHEXX-cDist*2*HX50);
            iOPT = uY[zUID]%2==1 ? uX[zUID]+1 : uX[zUID]; if (uY[zUID]+1==uY[u] && iOPT==uX[u]) DrawUnit(canvas, u, iXX+dufX+HX32+cDist*HX50, iYY+dufY+HX32+cDist*HX50, duHEXX-cDist*2*HX50);
            if (uY[zUID]==uY[u] && uX[zUID]-1 == uX[u]) DrawUnit(canvas, u, iXX+dufX-HX32+cDist*HX50, iYY+dufY+cDist*HX50, duHEXX-cDist*2*HX50);
            if (uY[zUID]==uY[u] && uX[zUID]+1 == uX[u]) DrawUnit(canvas, u, iXX+dufX+HX32+cDist*HX50, iYY+dufY+cDist*HX50, duHEXX-cDist*2*HX50);
            } else DrawUnit(canvas, u, iXX+dufX+cDist*HX50, iYY+dufY+cDist*HX50, duHEXX-cDist*2*HX50);
            } else DrawUnit(canvas, u, iXX+dufX+cDist*HX50, iYY+dufY+cDist*HX50, duHEXX-cDist*2*HX50);
            } else {
                duHEXX=pHEXX; dufX=0; dufY=0;
                // The selected unit is drawn HX12 larger on every side so it stands out.
                if (u==zUID) {DrawUnit(canvas, u, iXX-HX12, iYY-HX12, pHEXX+HX12*2);}
                else {DrawUnit(canvas, u, iXX+dufX-HX25+cDist*HX50, iYY+dufY-HX25+cDist*HX50, duHEXX+HX25*2-cDist*2*HX50);}
            }

            }}}
            }}}

            // The full-screen map has no overlays, buttons or status bar. The flag must be cleared
            // before leaving.
            if (isFullScreenMap) {ON_DRAW_IN_PR=false; return;} //no further rendering on the full screen map

            PP.setStyle(Paint.Style.STROKE); PP.setStrokeWidth(HX25);
            if (isFullScreenMap && wwi<1000 && hhe<1000) PP.setStrokeWidth(1);
            PP.setColor(Color.argb(255,140,140,255));

            if (!isFullScreenMap && menuMain<1 && menuStat<1)
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<XSIZE && y<YSIZE){
                    int parity = y%2;
                    xPl = parity==1 ? HX2 : 0;
                    // Links are drawn from each seen tile with units and rMap 1 to any seen
                    // neighbour with rMap above 1 that holds units or a city index 0 to 44.
                    if (rMap[x][y]==1 && uMap[x][y]>0 && sMap[x][y]==1){
                        iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                        if (iXX-HX2*2 < wwi && iXX+pHEXX+HX2*2 > 0 && iYY-HX2*2 < hhe-BUTY && iYY+pHEXX+HX2*2 > 0){
                            //check neighbours
                            if (x>0 && rMap[x-1][y]>1 && (uMap[x-1][y]>0 || lMap[x-1][y]>=1000 && lMap[x-1][y]<=1044) && sMap[x-1][y]==1)
                                canvas.drawLine(iXX+HX10, iYY+HX10-1, iXX+HX10, iYY+pHEXX-HX10+2, PP);
                            if (x<26 && rMap[x+1][y]>1 && (uMap[x+1][y]>0 || lMap[x+1][y]>=1000 && lMap[x+1][y]<=1044) && sMap[x+1][y]==1)
                                canvas.drawLine(iXX+pHEXX+HX10, iYY+HX10-1, iXX+pHEXX+HX10, iYY+pHEXX-HX10+2, PP);
                            if (parity==1) iOPT = x; else iOPT = x-1;
                            if (x>0 && y>0 && rMap[iOPT][y-1]>1 && (uMap[iOPT][y-1]>0 || lMap[iOPT][y-1]>=1000 && lMap[iOPT][y-1]<=1044) && sMap[iOPT][y-1]==1)
                                canvas.drawLine(iXX-1, iYY+HX10, iXX+HX2+2, iYY-HX10, PP);
                            if (parity==1) iOPT = x+1; else iOPT = x;
                            if (x<26 && y>0 && rMap[iOPT][y-1]>1 && (uMap[iOPT][y-1]>0 || lMap[iOPT][y-1]>=1000 && lMap[iOPT][y-1]<=1044) && sMap[iOPT][y-1]==1)
                                canvas.drawLine(iXX+HX2-1, iYY-HX10, iXX+pHEXX+2, iYY+HX10, PP);
                            if (parity==1) iOPT = x+1; else iOPT = x;
                            if (x<26 && y<21 && rMap[iOPT][y+1]>1 && (uMap[iOPT][y+1]>0 || lMap[iOPT][y+1]>=1000 && lMap[iOPT][y+1]<=1044) && sMap[iOPT][y+1]==1)
                                canvas.drawLine(iXX+pHEXX+2, iYY+pHEXX-HX10, iXX+HX2-1, iYY+pHEXX+HX10, PP);
                            if (parity==1) iOPT = x; else iOPT = x-1;
                            if (x>0 && y<21 && rMap[iOPT][y+1]>1 && (uMap[iOPT][y+1]>0 || lMap[iOPT][y+1]>=1000 && lMap[iOPT][y+1]<=1044) && sMap[iOPT][y+1]==1)
                                canvas.drawLine(iXX+HX2+2, iYY+pHEXX+HX10, iXX-1, iYY+pHEXX-HX10, PP);
                        }
                    }
                }
            }}

            drawOperationalRange(canvas);

            //ZOOM BUTTONS
            if (!isFullScreenMap && !PRETURN_IN_PR && menuRes<2 && menuMain<1) {
                PP.setStrokeWidth(3); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(2);
                // One text size fitted to "+Z+" is used for all three corner buttons, which sit at
                // x = 0, 1 and 2 tiles.
                PP.setTextSize(fitTextInto("+Z+", pHEXX-HX10*2-HX4, pHEXX-HX10*2-HX4)); PP.setStyle(Paint.Style.FILL);
                PP.setColor(Color.argb(51,0,0,0));
                canvas.drawCircle(HX2+HX32*2, HX2+HX32*2, HX3, PP); //shadow
                PP.setColor(Color.argb(158,255,255,255));
                canvas.drawCircle(HX2, HX2, HX3, PP);
                PP.setStyle(Paint.Style.STROKE); PP.setColor(Color.argb(255,0,0,0));
                canvas.drawCircle(HX2, HX2, HX3, PP);
                PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(255,255,255,255));
                canvas.drawText("[u]", HX2-PP.measureText("[u]")/2.0F+HX50, HX2+HX8+HX50, PP);
                PP.setColor(Color.argb(255,0,0,0));
                canvas.drawText("[u]", HX2-PP.measureText("[u]")/2.0F, HX2+HX8, PP);

                PP.setStyle(Paint.Style.FILL);
                PP.setColor(Color.argb(51,0,0,0));
                canvas.drawCircle(pHEXX+HX2+HX32*2, HX2+HX32*2, HX3, PP); //shadow
                PP.setColor(Color.argb(158,255,255,255));
                canvas.drawCircle(pHEXX+HX2, HX2, HX3, PP);
                PP.setStyle(Paint.Style.STROKE); PP.setColor(Color.argb(255,0,0,0));
                canvas.drawCircle(pHEXX+HX2, HX2, HX3, PP);
                PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(255,255,255,255));
                canvas.drawText("+Z+", pHEXX+HX2-PP.measureText("+Z+")/2.0F+HX50, HX2+HX8+HX50, PP);
                PP.setColor(Color.argb(255,0,0,0));
                canvas.drawText("+Z+", pHEXX+HX2-PP.measureText("+Z+")/2.0F, HX2+HX8, PP);

                PP.setStyle(Paint.Style.FILL);
                PP.setColor(Color.argb(51,0,0,0));
                canvas.drawCircle(pHEXX*2+HX2+HX32*2, HX2+HX32*2, HX3, PP); //shadow
                PP.setColor(Color.argb(158,255,255,255));
                canvas.drawCircle(pHEXX*2+HX2, HX2, HX3, PP);
                PP.setStyle(Paint.Style.STROKE); PP.setColor(Color.argb(255,0,0,0));
                canvas.drawCircle(pHEXX*2+HX2, HX2, HX3, PP);
                PP.setStyle(Paint.Style.FILL); PP.setColor(Color.argb(255,255,255,255));
                canvas.drawText("-Z-", pHEXX*2+HX2-PP.measureText("-Z-")/2.0F+HX50, HX2+HX8+HX50, PP);
                PP.setColor(Color.argb(255,0,0,0));
                canvas.drawText("-Z-", pHEXX*2+HX2-PP.measureText("-Z-")/2.0F, HX2+HX8, PP);
            }
            PP.setStrokeWidth(2); if (wwi<1000 && hhe<1000) PP.setStrokeWidth(1);

            //STATUS BAR
            PP.setColor(Color.argb(255,0,0,0));
            VPS="";
            // During between-turn processing the status bar shows progress, plus a settings hint
            // in the first turns.
            if (PRETURN_IN_PR) {
                VPS="Carrying out AI movement & between turns calculations!";
                if (Settings.animation>0) VPS="ANIMATION IN PROGRESS! ("+countAiMovePercent()+"%)";
                if (Settings.animation>0 && TUC<5) VPS="ANIMATION IN PROGRESS! ("+countAiMovePercent()+"%)   (can be disabled from settings)";
            } else {
                if (menuMain<=0){
                    if (RESID>-1){
                        // RESID is used as an index into UT here, as well as a flag when it is -1
                        // or more.
                        if (UT[RESID]>-1){
                            if (Settings.immMode<1) VPS="Press 'BACK' to cancel '"+UT_NAME[UT[RESID]]+"'.";
                            if (Settings.immMode>0) VPS="Scroll map to cancel '"+UT_NAME[UT[RESID]]+"'.";
                        }
                    } else if (menuRes<2){
                        VPS="VP:"+CountVP(1)+"/"+CountVP(-1)+"    Turn:"+Integer.toString(TUC)+"    "+GetDate();
                        if (UN.contains("mode_stats")) VPS=VPS+"  [bal="+Balance(13,11,-1)+":uidp="+CountUIDPercent()+"%:acon="+CountControlledArea()+"%]";
                    }
                }
                if (zUID>-1){
                    // Units of types with UT_eReact 1000 show only the terrain note, in blue.
                    if (UT_eReact[UT[zUID]] == 1000) {
                        aNote=GetUnderlying(uX[zUID],uY[zUID]);
                        PP.setColor(Color.argb(170,0,0,130));
                    } else if (getStrike(zUID)>0){
                        VPS=uName[zUID]+"  MP:"+uMP[zUID]+"/"+UT_MP[UT[zUID]]+"  Ba:"+uBat[zUID]+"  Fa:"+FB(uFat[zUID],100)+"%  "+GetEnc(zUID)+getStrikeGuide(zUID)+GetUnderlying(uX[zUID],uY[zUID]);
                    } else if (UT_eReact[UT[zUID]]<3){
                        VPS=SHO(uName[zUID])+"  HP:"+uHP[zUID]+"/"+UT_HP[UT[zUID]]+"  MP:"+uMP[zUID]+"/"+UT_MP[UT[zUID]]+"  Ba:"+uBat[zUID]+"  Fa:"+FB(uFat[zUID],100)+"%"+GetEnc(zUID)+GetUnderlying(uX[zUID],uY[zUID]);
                    } else if (UT_MP[UT[zUID]]>0) {
                        VPS="MP: "+uMP[zUID]+"/"+UT_MP[UT[zUID]]+"  "+uName[zUID]+" - "+UT_Guide[UT[zUID]]+GetUnderlying(uX[zUID],uY[zUID]);
                    } else {
                        VPS=uName[zUID]+" - "+UT_Guide[UT[zUID]]+GetUnderlying(uX[zUID],uY[zUID]);
                    }
                }
            }
            // A note set during this frame overrides the status text. It is cleared at the end of
            // the frame, so it lasts only one frame.
            if (aNote.length()>0) VPS=aNote;

            if (VPS!=null && VPS.length()>0 && !isFullScreenMap){
                PP.setColor(Color.argb(255,0,0,0));
                // The text size is fitted so the status line fills the bar width, minus HX10.
                PP.setTextSize(fitTextInto(VPS, wwi-HX10, BUT4Y-HX8));
                PP.setStyle(Paint.Style.FILL);
                RE.set(0,hhe-BUT4Y,wwi,hhe);
                canvas.drawRect(RE, PP);
                PP.setColor(Color.argb(255,56,56,56));
                PP.setStyle(Paint.Style.STROKE);
                canvas.drawRect(RE, PP);
                PP.setColor(Color.argb(255,255,255,255));
                PP.setStyle(Paint.Style.FILL);
                canvas.drawText(VPS,4,hhe-BUTY/16, PP);
            }

            aNote="";
            VPS="";
            //MENU BUTTONS
            if (!PRETURN_IN_PR) {PP.setAlpha(255);
                if (menuMain>0){ drawMainMenu(canvas);
                } else if (menuRes<2 && menuMain<1 && !isFullScreenMap && RESID<0){ drawRow(canvas);
                    if (zUID<0) {
                        gId9 = hasResources() ? 3 : 0;
                        drawMenuText(canvas, 0, "NEXT:"+CountUnMovedUnitsNotMarkedDone(), "next unit", HasUnMovedUnitsInt());
                        drawMenuText(canvas, 1, "RES:"+CountResources(), "resources", gId9);
                        drawMenuText(canvas, 2, "U:SIZE", "unit size", 1);
                        drawMenuText(canvas, 3, "MENU", "menu", 1);
                    } else {butRole3 = 0; drawMenuText(canvas, 0,"NEXT:"+CountUnMovedUnitsNotMarkedDone(), "next unit", HasUnMovedUnitsInt());
                        gId9 = UT_MP[UT[zUID]]>0 && uMP[zUID]>0 ? 3 : 0;
                        String doneLabel;
                        String doneHint;
                        int doneState;
                        // uKnown of 96 or more means the unit is marked done, so the button offers
                        // to undo it.
                        if (uKnown[zUID]>=96) {doneLabel="UNDONE"; doneHint="un-do done"; doneState=1;}
                        else {doneLabel="DONE"; doneHint="mark done"; doneState=gId9;}
                        drawMenuText(canvas, 1, doneLabel, doneHint, doneState);
                        // The REL button is active only for units with strength, MP left and
                        // fatigue above 1.
                        gId9 = UT_STR[UT[zUID]]>0 && uMP[zUID]>0 && uFat[zUID]>1 ? 3 : 0; butRole3=1;
                        drawMenuText(canvas, 2, "REL", "relieve", gId9);
                        drawMenuText(canvas, 3, "INFO", "unit info", 1);}
                }}

            PP.setAlpha(255);
            // okUIDCC between 2 and 9999 selects the multiple-receiver menu instead of the
            // resource menu.
            if (okUIDCC>1 && okUIDCC<10000) drawMultipleReceivers(canvas); else drawResourceMenu(canvas);

            drawMiniMap(canvas);

            // The attack and defence highlights last exactly one frame.
            if (bDefUID>-1) bDefUID = -1; if (bAttUID>-1) bAttUID=-1;

            // The warning appears only on frames with failed bitmaps and only when R(29) returns
            // 0, so it does not pop up on every frame.
            if(erI>0 && R(29)==0)POP("WARNING\n\nTrouble showing graphics! Your system is running low on memory, please close, disable, or uninstall some of the apps running on background. It is also possible that the memory on your device is really scattered, in which case rebooting might help. If nothing else helps, you can also try turning OFF hardware acceleration from settings.\n\nPlease email the following message and number to the developer.\n\nIssue with Graphics: #"+erN+"\n\n");
            ON_DRAW_IN_PR=false;
        }//onDraw

		private void drawMainMenu(Canvas c) {
			DrawBut(c, 0, "CAMPAIGN STATUS", "List of noteworthy events from the previous", "turn, plus new units & reinforcements.");
			DrawBut(c, 1, "END TURN", "Ai movement, and then all units receive", "MPs, encirclements are processed, etc.");
			DrawBut(c, 2, "SETTINGS", "Change hexagon size, switch features", "like animation & pop-up dialogs ON/OFF.");
			DrawBut(c, 3, "UNIT LIST", "List of units under your command and", "information like HPs, MPs, and Battles.");
			DrawBut(c, 4, "BUY FULL GAME", "Purchase the full game from and check", "out rest of the Conflict-Series.");
			DrawBut(c, 5, "STATISTICS", "Graph showing turn by turn statistics.", "VPs, area control, army strength, etc.");
			DrawBut(c, 6, "WELCOME TEXT", "Campaign information, victory conditions,", "quick tips and possible special notes.");
			DrawBut(c, 7, "START A NEW GAME", "Discard the game & start a new one.", "The current game will be written over.");
			DrawBut(c, 8, "EXIT GAME", "Close the app, the current ongoing game", "will be saved locally automatically.");
			// Drawing the main menu resets the resource panel's upper offset.
			resUpperY = 0;
		}

		private void drawRow(Canvas c) {
			for (int i = 0; i < 4; i++) {
				// Four equal buttons span half a button height, directly above the BUT4Y strip at
				// the bottom.
				RE.set(0+i*BUT4X, hhe-BUTY/2-BUT4Y, BUT4X*(i+1), hhe-BUT4Y);
				PP.setColor(Color.argb(255, 0, 0, 0));
				PP.setStyle(Paint.Style.FILL);
				c.drawRect(RE, PP);
                PP.setColor(Color.argb(255, 56, 56, 56));
                PP.setStyle(Paint.Style.STROKE);
                c.drawRect(RE, PP);
				// Four horizontal lines above yLine2 get lighter going upward, from grey 80 to
				// grey 170.
				PP.setColor(Color.argb(255, 50+(i+1)*30, 50+(i+1)*30, 50+(i+1)*30));
				c.drawLine(0, yLine2-1-i, wwi, yLine2-1-i, PP);
			}
		}
		
		private void drawMiniMap(Canvas c) {
        	// The minimap is hidden while a menu is open, while the resource panel is beyond its
        	// first stage, or on the full-screen map.
        	if (menuMain > 0 || menuRes > 1 || isFullScreenMap)
        		return;
        	// Settings.MMS at -3 or below turns the minimap off entirely.
        	if (Settings.MMS > -3) {

    			miMaX = Settings.MMS+5;
    			miMaY = Settings.MMS+4;
    			if (wwi < 400) {
    				miMaX = miMaX-1;
    				miMaY = miMaY-1;
    			}
        		PP.setStyle(Paint.Style.FILL);

            	// shrink the minimap while it does not fit the screen
            	for (int p = 0; p < 9; p++) {
            	// Steps Settings.MMS down and recomputes the cell size until the 27x22 grid fits
            	// above yLine2 and leaves at least two HX2 of width on the left. The recompute
            	// adds 3 to both axes, not the 5/4 used above, so after one step the cells become
            	// square. Nine passes cap the shrink at nine steps per frame, and the change to
            	// Settings.MMS persists.
            	if ((YSIZE*miMaY+1) > (yLine2-(HX2)*2) || (wwi - XSIZE*miMaX) < (HX2)*2) {
            		Settings.MMS--;
    				miMaX = Settings.MMS+3;
    				miMaY = Settings.MMS+3;
            	}
            	}
            	// iKK is the city circle radius base and the offset to the cell centre. Example:
            	// MMS 0 on a screen under 400 wide gives miMaX 4, miMaY 3 and iKK 1.
            	iKK = (miMaX + miMaY)/4;
            	// ZoomsMaxX is the left edge of the minimap, 27 cells wide from the right screen
            	// edge, taken after any shrink. Example: wwi 480, MMS 0 gives miMaX 5, so the
            	// edge is 480-135 = 345.
            	ZoomsMaxX = wwi - XSIZE*miMaX;
            	
            	REF.set(wwi - XSIZE*miMaX+HX10*2, 1, wwi+HX10*2, YSIZE*miMaY+HX10*2);
				
            	PP.setColor(Color.argb(80, 0, 0, 0));
				c.drawRoundRect(REF, HX8, HX8, PP);

        		PP.setColor(Color.argb(255, 24, 24, 96));
				c.drawRect(ZoomsMaxX, 0, wwi , YSIZE*miMaY + 1, PP);
				
				PP.setStrokeWidth(2);
                if (wwi < 1000 && hhe < 1000)
                    PP.setStrokeWidth(1);
            	for (int j = 0; j < YSIZE; j++) {
            		for (int i = 0; i < XSIZE; i++) {
            			if (lMap[i][j] > 0 || stormMap[i][j] > 0) {
            				if (eMap[i][j] == 2)                
            					PP.setColor(Color.argb(255, 48+Map9[i][j]*4, 64+Map9[i][j]*4, 48+Map9[i][j]*4));
            				if (eMap[i][j] == 1)        
            					PP.setColor(Color.argb(255, 104+Map9[i][j]*5, 128+Map9[i][j]*5, 104+Map9[i][j]*5));
            				// Storm colouring applies only on empty, non-city hexes, so units and
            				// cities stay visible through the storm.
            				if (stormMap[i][j] > 0 && uMap[i][j] < 1 && lMap[i][j] < 1000) {   
            					PP.setColor(Color.argb(255, 130, 190, 255));
            				}
            				// Own hexes whose unit marker changed since uMap2 was captured are
            				// drawn light. When uMap2 holds ten times the current value they are
            				// drawn black instead.
            				if (eMap[i][j] == 1 && uMap[i][j] > 0 && !PRETURN_IN_PR && uMap[i][j] != uMap2[i][j]) {   
            					PP.setColor(Color.argb(255, 225, 225, 225));
            					if (uMap2[i][j] > 9 && uMap2[i][j] / 10 == uMap[i][j])
            						PP.setColor(Color.argb(255, 0, 0, 0));
            				}
            				// The selected unit's hex is drawn white, then enlarged by one pixel
            				// on each side below, so it stands out from its neighbours.
            				if (zUID > -1 && !PRETURN_IN_PR && uX[zUID] == i && uY[zUID] == j) {
            					PP.setColor(Color.argb(255, 255, 255, 255)); 
            				}
                			c.drawRect(ZoomsMaxX+miMaX*i, miMaY*(j)+1, ZoomsMaxX+miMaX*i + (miMaX - 1), miMaY*(j) + (miMaY - 1) + 1, PP);
            				if (zUID > -1 && !PRETURN_IN_PR && uX[zUID] == i && uY[zUID] == j) {
            					c.drawRect(ZoomsMaxX+(i)*miMaX-1, (j)*miMaY+1-1, ZoomsMaxX+miMaX*i + (miMaX - 1) + 1, miMaY*(j) + (miMaY - 1) + 1 + 1, PP);
            				}
            			}
            		}
            	}
        		for (int j = 0; j < YSIZE; j++) {
            		for (int i = 0; i < XSIZE; i++) {
            			// lMap values from 1000 to 1044 mark cities. value-1000 indexes CitySize
            			// and CitySupply, so those arrays need at least 45 entries.
            			if (lMap[i][j] >= 1000 && lMap[i][j] <= 1044) {

    						PP.setStyle(Paint.Style.FILL);
            		    	if (eMap[i][j] == 1) {            
            					// Alpha grows with city size. Example: size 5 gives 50+45 = 95.
            					// Green is side 1 and red is side 2.
            					PP.setColor(Color.argb(50 + CitySize[lMap[i][j]-1000]*9, 0, 255, 0));  
            		    	}
            		    	if (eMap[i][j] == 2) {        
            					PP.setColor(Color.argb(50 + CitySize[lMap[i][j]-1000]*9, 255, 0, 0));  
            		    	}
        					// The city at column 1, row 21 is drawn one row higher, which keeps
        					// its circle inside the minimap's bottom edge.
        					if (i == 1 && j == 21) {
            					c.drawCircle(ZoomsMaxX+miMaX*i+iKK, miMaY*(j-1)+1+iKK, iKK+CitySize[lMap[i][j]-1000]*HX50/5, PP);
        					} else {
            					c.drawCircle(ZoomsMaxX+miMaX*i+iKK, miMaY*(j)+1+iKK, iKK+CitySize[lMap[i][j]-1000]*HX50/5, PP);
    						}
    						
            				PP.setColor(Color.argb(255, 0, 0, 0));
							// The ring turns yellow for a supply city held by its own side, and
							// only when Settings.SCC is on.
							if ((CitySupply[lMap[i][j]-1000] == 1 && eMap[i][j] == 1 || CitySupply[lMap[i][j]-1000] == 2 && eMap[i][j] == 2) && Settings.SCC > 0) {
			  			        PP.setColor(Color.argb(255, 255, 255, 0));  
							}
    						PP.setStyle(Paint.Style.STROKE);
        					if (i == 1 && j == 21) {
		    					c.drawCircle(ZoomsMaxX+miMaX*i+iKK, miMaY*(j-1)+1+iKK, iKK+CitySize[lMap[i][j]-1000]*HX50/5, PP);
        					} else {
        						c.drawCircle(ZoomsMaxX+miMaX*i+iKK, miMaY*(j)+1+iKK, iKK+CitySize[lMap[i][j]-1000]*HX50/5, PP);
    						}
            			}
            		}
            	}
        		PP.setStyle(Paint.Style.STROKE);
        		PP.setColor(Color.argb(255, 255, 255, 255));
        		PP.setStrokeWidth(2);
                if (wwi < 1000 && hhe < 1000)
                    PP.setStrokeWidth(1);
				// This frames the visible map area: 3 columns each side of fMapX and 4 rows each
				// side of fMapY. Each edge is clamped by FB to the minimap bounds.
				c.drawRect(FB(ZoomsMaxX+(fMapX - 3)*miMaX, ZoomsMaxX, wwi - 1), FB((fMapY - 4)*miMaY+1, 1, YSIZE*miMaY+1), FB(ZoomsMaxX+(fMapX + 3)*miMaX+(miMaX - 0), ZoomsMaxX, wwi - 1), FB((fMapY + 4)*miMaY+(miMaY - 0)+1, 1, YSIZE*miMaY+1), PP);

				c.drawRect(wwi - XSIZE*miMaX - HX50, 1, wwi - 1, YSIZE*miMaY + HX50, PP);
          	}
        } // end of open minimap

	private void drawRiver(Canvas c) {
        PP.setStyle(Paint.Style.STROKE);

        if (isFullScreenMap) {
	        if (wwi < 1000 && hhe < 1000)
	            PP.setStrokeWidth(1);
        }
        PP.setColor(Color.argb(255, 0, 0, 255));
		// The scan extends 3 hexes past the view on each side so rivers crossing the border are
		// still drawn. Out-of-range indices are filtered below.
		for (int i = fMapX - ToMapX - 3; i < fMapX + ToMapX + 4; i++) {
			for (int j = fMapY - ToMapY - 3; j < fMapY + ToMapY + 4; j++) {
				if (i > -1 && j > -1 && i < XSIZE && j < YSIZE) {
					// Odd rows are offset by half a hex (HX2) in this offset-row hex layout.
					if (j%2 == 1) { xPl=HX2; } else { xPl=0; }
					if (rMap[i][j] == 1) {
				    	iXX = xPl + (i - fMapX + ToMapX) * pHEXX;
						iYY = (j - fMapY + ToMapY) * pHEXX;
						// Skips hexes off screen, with a margin of two HX2. The bottom limit is
						// yLine2 normally and hhe-BUT4Y when PRETURN_IN_PR is set.
						if ((iXX - HX2*2) < wwi && ( iXX + pHEXX + HX2*2) > 0 && (iYY < yLine2 && !PRETURN_IN_PR || iYY < (hhe - BUT4Y) && PRETURN_IN_PR) && ( iYY + pHEXX + HX2*2) > 0) {
							// neighbour to the left
							if (i > 0) {
					            // A river hex (value 1) draws an edge toward each neighbour whose
					            // value is greater than 1. Outside the full-screen map, each edge
					            // is first drawn as a black outline of width HX10, then overdrawn
					            // thinner in dark blue.
					            if (rMap[i-1][j] > 1) {
					            	if (!isFullScreenMap) {
										PP.setColor(Color.argb(255, 0, 0, 0));
										PP.setStrokeWidth(HX10);
										c.drawLine(iXX, iYY+HX10-1, iXX, iYY+pHEXX-HX10+2, PP);
										PP.setColor(Color.argb(255, 0, 0, 144));
										PP.setStrokeWidth(HX12);
										if (!PRETURN_IN_PR) {
											c.drawCircle(iXX, iYY+HX10-1, HX50, PP);
										}
					            	}
									c.drawLine(iXX, iYY+HX10-1, iXX, iYY+pHEXX-HX10+2, PP);
					            }
							}
							// neighbour to the right
							if (i < 26) {
					            if (rMap[i+1][j] > 1) {
					            	if (!isFullScreenMap) {
										PP.setColor(Color.argb(255, 0, 0, 0));
										PP.setStrokeWidth(HX10);
										c.drawLine(iXX+pHEXX, iYY+HX10-1, iXX+pHEXX, iYY+pHEXX-HX10+2, PP);
										PP.setColor(Color.argb(255, 0, 0, 144));
										PP.setStrokeWidth(HX12);
										if (!PRETURN_IN_PR) {
											c.drawCircle(iXX+pHEXX, iYY+HX10-1, HX50, PP);
										}
					            	}
									c.drawLine(iXX+pHEXX, iYY+HX10-1, iXX+pHEXX, iYY+pHEXX-HX10+2, PP);
					            }
							}
							// The upper neighbours' column depends on row parity: odd rows use i
							// and i+1, even rows use i-1 and i. The i>0 and i<26 guards keep the
							// lookup in range for both parities.
							if (j%2 == 1) { iOPT = i;} else { iOPT = i-1; } // upper-left neighbour
							if (i > 0 && j > 0) {
					            if (rMap[iOPT][j-1] > 1) {
					            	if (!isFullScreenMap) {
										PP.setColor(Color.argb(255, 0, 0, 0));
										PP.setStrokeWidth(HX10);
										c.drawLine(iXX-1, iYY+HX10, iXX+HX2+2, iYY-HX10, PP);
										PP.setColor(Color.argb(255, 0, 0, 144));
										PP.setStrokeWidth(HX12);
										if (!PRETURN_IN_PR) {
											c.drawCircle(iXX-1, iYY+HX10, HX50, PP);
										}
					            	}
									c.drawLine(iXX-1, iYY+HX10, iXX+HX2+2, iYY-HX10, PP);
					            }
							}
							if (j%2 == 1) { iOPT = i+1;} else { iOPT = i; } // upper-right neighbour
							if (i < 26 && j > 0) {
					            if (rMap[iOPT][j-1] > 1) {
					            	if (!isFullScreenMap) {
										PP.setColor(Color.argb(255, 0, 0, 0));
										PP.setStrokeWidth(HX10);
										c.drawLine(iXX+HX2-1, iYY-HX10, iXX+pHEXX+2, iYY+HX10, PP);
										PP.setColor(Color.argb(255, 0, 0, 144));
										PP.setStrokeWidth(HX12);
										if (!PRETURN_IN_PR) {
											c.drawCircle(iXX+HX2-1, iYY-HX10, HX50, PP);
										}
					            	}
									c.drawLine(iXX+HX2-1, iYY-HX10, iXX+pHEXX+2, iYY+HX10, PP);
					            }
							}
							if (j%2 == 1) { iOPT = i+1;} else { iOPT = i; } // lower-right neighbour
							if (i < 26 && j < 21) {
					            if (rMap[iOPT][j+1] > 1) {
					            	if (!isFullScreenMap) {
										PP.setColor(Color.argb(255, 0, 0, 0));
										PP.setStrokeWidth(HX10);
										c.drawLine(iXX+pHEXX+2, iYY+pHEXX-HX10, iXX+HX2-1, iYY+pHEXX+HX10, PP);
										PP.setColor(Color.argb(255, 0, 0, 144));
										PP.setStrokeWidth(HX12);
										if (!PRETURN_IN_PR) {
											c.drawCircle(iXX+pHEXX+2, iYY+pHEXX-HX10, HX50, PP);
										}
					            	}
									c.drawLine(iXX+pHEXX+2, iYY+pHEXX-HX10, iXX+HX2-1, iYY+pHEXX+HX10, PP);
					            }
							}
							if (j%2 == 1) { iOPT = i;} else { iOPT = i-1; } // lower-left neighbour
							if (i > 0 && j < 21) {
					            if (rMap[iOPT][j+1] > 1) {
					            	if (!isFullScreenMap) {
										PP.setColor(Color.argb(255, 0, 0, 0));
										PP.setStrokeWidth(HX10);
										c.drawLine(iXX+HX2+2, iYY+pHEXX+HX10, iXX-1, iYY+pHEXX-HX10, PP);
										PP.setColor(Color.argb(255, 0, 0, 144));
										PP.setStrokeWidth(HX12);
										if (!PRETURN_IN_PR) {
											c.drawCircle(iXX+HX2+2, iYY+pHEXX+HX10, HX50, PP);
										}
					            	}
									c.drawLine(iXX+HX2+2, iYY+pHEXX+HX10, iXX-1, iYY+pHEXX-HX10, PP);
					            }
							}
						}
					}
				}
			}
		}
	} // End Draw River
	
	private boolean hasResources() {
			// Looks for a unit slot with a type but no map position, not attached to another unit,
			// whose type has no strength and has a UT_PID of 1. Finding one opens the resource
			// panel at stage 1. The scan covers 250 slots, so UT, uX, uY and uWithUnit need at
			// least that many.
			for (int tuid = 0; tuid < MAXU; tuid++) {
				if (UT[tuid] > -1 && uX[tuid] < 0 && uY[tuid] < 0 && uWithUnit[tuid] < 0 && UT_STR[UT[tuid]] < 1 && UT_PID[UT[tuid]] == 1) {
					menuRes = 1;
					return true;
				}
			}
		return false;
	}

        private void drawEmpireBorder(Canvas canvas) {

            if (!isFullScreenMap && Settings.borEmp > 0) {
                PP.setStyle(Paint.Style.FILL);
                PP.setStyle(Paint.Style.STROKE);
                PP.setStrokeWidth(HX12);
                PP.setPathEffect(DaEf);

                // Scans the visible window of hexes plus three extra in each direction, so borders
                // of hexes partly off screen are still drawn; the bounds check below drops indices
                // outside the 27 by 22 map.
                for (int i = fMapX - ToMapX - 3; i < fMapX + ToMapX + 4; i++) {
                    for (int j = fMapY - ToMapY - 3; j < fMapY + ToMapY + 4; j++) {
                        if (i > -1 && j > -1 && i < XSIZE && j < YSIZE) {
                            if (lMap[i][j] > 0) {
                                // Odd rows are shifted right by half a hex, which gives the offset
                                // hex layout used for every neighbour lookup below.
                                if (j % 2 == 1) xPl = HX2;
                                else xPl = 0;
                                iXX = (i - fMapX + ToMapX) * pHEXX + xPl;
                                iYY = (j - fMapY + ToMapY) * pHEXX;
                                // Culls hexes off screen: the bottom limit is yLine2 normally and
                                // hhe - BUT4Y when PRETURN_IN_PR is set.
                                if ((iXX - HX2 < wwi) && (iXX + pHEXX + HX2 > 0) && ((iYY < yLine2 && !PRETURN_IN_PR) || (iYY < hhe - BUT4Y && PRETURN_IN_PR)) && (iYY + pHEXX + HX2 > 0)) {
                                    // Only the east, south-west and south-east edges are checked,
                                    // so each shared edge between two land hexes is drawn once,
                                    // from the hex on its west or north side.
                                    if (i + 1 < XSIZE) {
                                        // A border is drawn only where the owner in eMap changes
                                        // and both hexes are land (lMap > 0).
                                        if (eMap[i + 1][j] != eMap[i][j]) {
                                            if (lMap[i + 1][j] > 0) {
                                                // Each edge is drawn twice: a dark copy offset by
                                                // HX32 as a shadow, then the coloured line on top;
                                                // Settings.borEmp from 1 to 5 raises alpha from 135
                                                // to 255.
                                                PP.setColor(Color.argb(105 + (Settings.borEmp * 30), 0, 0, 0));
                                                pa.reset();
                                                pa.moveTo(iXX + HX32 + pHEXX, iYY + HX32 + HX12 * 2 + HX25);
                                                pa.lineTo(iXX + HX32 + pHEXX, iYY + HX32 + pHEXX - HX12 * 2);
                                                canvas.drawPath(pa, PP);
                                                PP.setColor(Color.argb(105 + (Settings.borEmp * 30), 105 + (Settings.borEmp * 30), 0, 0));
                                                // When a unit is selected (zUID > -1) the border is
                                                // drawn more opaque: alpha 155 + borEmp * 20 instead
                                                // of 105 + borEmp * 30.
                                                if (zUID > -1) PP.setColor(Color.argb(155 + (Settings.borEmp * 20), 105 + (Settings.borEmp * 30), 0, 0));
                                                pa.reset();
                                                pa.moveTo(iXX + pHEXX, iYY + HX12 * 2 + HX25);
                                                pa.lineTo(iXX + pHEXX, iYY + pHEXX - HX12 * 2);
                                                canvas.drawPath(pa, PP);
                                            }
                                        }
                                    }
                                    // South-west neighbour: on an odd row it is column i, on an
                                    // even row column i - 1, which can be -1 and is rejected
                                    // below.
                                    if (j % 2 == 1) iOPT = i;
                                    else
                                        iOPT = i - 1;
                                    if (j + 1 < YSIZE) {
                                        if (iOPT > -1) {
                                            if (eMap[iOPT][j + 1] != eMap[i][j]) {
                                                if (lMap[iOPT][j + 1] > 0) {
                                                    PP.setColor(Color.argb(105 + (Settings.borEmp * 30), 0, 0, 0));
                                                    pa.reset();
                                                    pa.moveTo(iXX + HX32 + HX2 - HX25, iYY + HX32 + pHEXX + HX10);
                                                    pa.lineTo(iXX + HX32 + HX25, iYY + HX32 + pHEXX - HX10);
                                                    canvas.drawPath(pa, PP);
                                                    PP.setColor(Color.argb(105 + (Settings.borEmp * 30), 105 + (Settings.borEmp * 30), 0, 0));
                                                    if (zUID > -1) PP.setColor(Color.argb(155 + (Settings.borEmp * 20), 105 + (Settings.borEmp * 30), 0, 0));
                                                    pa.reset();
                                                    pa.moveTo(iXX + HX2 - HX25, iYY + pHEXX + HX10);
                                                    pa.lineTo(iXX + HX25, iYY + pHEXX - HX10);
                                                    canvas.drawPath(pa, PP);
                                                }
                                            }
                                        }
                                    }
                                    // South-east neighbour: on an odd row it is column i + 1,
                                    // which can reach 27 and is rejected below, on an even row
                                    // column i.
                                    if (j % 2 == 1) iOPT = i + 1;
                                    else
                                        iOPT = i;
                                    if (j + 1 < YSIZE) {
                                        if (iOPT < XSIZE) {
                                            if (eMap[iOPT][j + 1] != eMap[i][j]) {
                                                if (lMap[iOPT][j + 1] > 0) {
                                                    PP.setColor(Color.argb(105 + (Settings.borEmp * 30), 0, 0, 0));
                                                    pa.reset();
                                                    pa.moveTo(iXX + HX32 + pHEXX - HX25, iYY + HX32 + pHEXX - HX10);
                                                    pa.lineTo(iXX + HX32 + HX2 + HX25, iYY + HX32 + pHEXX + HX10);
                                                    canvas.drawPath(pa, PP);
                                                    PP.setColor(Color.argb(105 + (Settings.borEmp * 30), 105 + (Settings.borEmp * 30), 0, 0));
                                                    if (zUID > -1) PP.setColor(Color.argb(155 + (Settings.borEmp * 20), 105 + (Settings.borEmp * 30), 0, 0));
                                                    pa.reset();
                                                    pa.moveTo(iXX + pHEXX - HX25, iYY + pHEXX - HX10);
                                                    pa.lineTo(iXX + HX2 + HX25, iYY + pHEXX + HX10);
                                                    canvas.drawPath(pa, PP);
                                                }
                                            }
                                        }
                                    }
                                } /*in screen*/
                            }
                        }
                    }
                }
            }
            // Restores the default stroke width (1 on screens under 1000 pixels in both axes, 2
            // otherwise) and clears the dash effect, since PP is shared by later drawing.
            PP.setStrokeWidth(2);
            if ((wwi < 1000) && (hhe < 1000)) PP.setStrokeWidth(1);
            PP.setPathEffect(null);
        }

        /**
         * Draws a black coast segment on every edge of a water hex (lMap == 0) that touches a land
         * hex, checking all six neighbours.
         */
        private void drawShoreLine(Canvas canvas) {

            if (!isFullScreenMap) {
                PP.setStyle(Paint.Style.FILL);
                PP.setStrokeWidth(HX25);
                PP.setColor(Color.argb(255, 0, 0, 0));

                for (int i = fMapX - ToMapX - 3; i < fMapX + ToMapX + 4; i++) {
                    for (int j = fMapY - ToMapY - 3; j < fMapY + ToMapY + 4; j++) {
                        if (i > -1 && j > -1 && i < XSIZE && j < YSIZE) {
                            if (j % 2 == 1) xPl = HX2;
                            else xPl = 0;
                            if (lMap[i][j] == 0) {
                                iXX = (i - fMapX + ToMapX) * pHEXX + xPl;
                                iYY = (j - fMapY + ToMapY) * pHEXX;
                                if ((iXX - HX2 < wwi) && (iXX + pHEXX + HX2 > 0) && ((iYY < yLine2 && !PRETURN_IN_PR) || (iYY < hhe - BUT4Y && PRETURN_IN_PR)) && (iYY + pHEXX + HX2 > 0)) {
                                    if (j % 2 == 1) iOPT = i;
                                    else
                                        iOPT = i - 1;
                                    if (j - 1 > -1) if (iOPT > -1) if (lMap[iOPT][j - 1] > 0) {
                                        canvas.drawLine(iXX, iYY + HX10, iXX + HX2, iYY - HX10, PP);
                                    }
                                    if (j % 2 == 1) iOPT = i + 1;
                                    else
                                        iOPT = i;
                                    if (j - 1 > -1) if (iOPT < XSIZE) if (lMap[iOPT][j - 1] > 0) {
                                        canvas.drawLine(iXX + HX2, iYY - HX10, iXX + pHEXX, iYY + HX10, PP);
                                    }
                                    if (i + 1 < XSIZE) if (lMap[i + 1][j] > 0) {
                                        canvas.drawLine(iXX + pHEXX, iYY + HX10, iXX + pHEXX, iYY + pHEXX - HX10, PP);
                                    }
                                    if (j % 2 == 1) iOPT = i;
                                    else
                                        iOPT = i - 1;
                                    if (j + 1 < YSIZE) if (iOPT > -1) if (lMap[iOPT][j + 1] > 0) {
                                        canvas.drawLine(iXX + HX2, iYY + pHEXX + HX10, iXX, iYY + pHEXX - HX10, PP);
                                    }
                                    if (j % 2 == 1) iOPT = i + 1;
                                    else
                                        iOPT = i;
                                    if (j + 1 < YSIZE) if (iOPT < XSIZE) if (lMap[iOPT][j + 1] > 0) {
                                        canvas.drawLine(iXX + pHEXX, iYY + pHEXX - HX10, iXX + HX2, iYY + pHEXX + HX10, PP);
                                    }
                                    if (i - 1 > -1) if (lMap[i - 1][j] > 0) {
                                        canvas.drawLine(iXX, iYY + HX10, iXX, iYY + pHEXX - HX10, PP);
                                    }
                                } /*in screen*/
                            }
                        }
                    }
                }
            }
            // Puts the shared paint back to the default stroke width; the style stays FILL for the
            // caller.
            PP.setStrokeWidth(2);
            if ((wwi < 1000) && (hhe < 1000)) PP.setStrokeWidth(1);
        }

        /**
         * Draws a full-screen chart of five statistics per turn; the chart and the per-turn lines
         * need more than three turns.
         */
        private void DrawStats(Canvas canvas) {
            VPS = "";
            // Sizes the title to fit 90% of the width and a height of wwi / 10 - 8 pixels.
            PP.setTextSize(fitTextInto("STATISTICS", wwi * 90 / 100, wwi / 10 - 8));
            PP.setColor(Color.argb(255, 0, 0, 0));
            canvas.drawRect(0.0F, 0.0F, wwi, hhe, PP);
            PP.setColor(Color.argb(255, 255, 255, 255));
            PP.setStyle(Paint.Style.FILL);
            canvas.drawText("STATISTICS", 5, wwi / 10, PP);
            PP.setColor(Color.argb(255, 128, 128, 128));
            PP.setTextSize(fitTextInto("Some meaningless text to present long text", wwi * 95 / 100, hhe / 28));
            PP.getTextBounds("Some meaningless text to present long text", 0, "Some meaningless text to present long text".length(), iBounds);
            int e = iBounds.height();
            int zy = wwi / 10;
            // Legend rows are spaced 120% of the text height apart; zy drops below the title and
            // five legend rows to become the top of the plot.
            int ru = (e * 120) / 100;
            zy += ru * 5 + e / 2;
            PP.setStyle(Paint.Style.FILL);
            canvas.drawText("(100) [conflict-series by Example Author]", 2, zy + e + 6, PP);
            canvas.drawText("(50)", 2, (hhe - zy) / 2 + zy, PP);
            canvas.drawText("(0)", 2, hhe - e * 2, PP);
            canvas.drawText("(Turn:1)", 2, hhe - iBounds.height() / 2, PP);
            VPS = "(100)";
            PP.getTextBounds(VPS, 0, VPS.length(), iBounds);
            // Width of the "(100)" label, used as the left margin where the plot starts.
            int f = (int) PP.measureText(VPS);
            // TUC - 1 is shown as the last turn number.
            VPS = "(Turn:" + (TUC - 1) + ")";
            PP.getTextBounds(VPS, 0, VPS.length(), iBounds);
            canvas.drawText(VPS, wwi - PP.measureText(VPS) - (wwi / 20), hhe - iBounds.height() / 2, PP);
            PP.setColor(Color.WHITE);
            canvas.drawLine(0, zy, wwi, zy, PP);
            // horizontal step per turn; only used when more than three turns exist
            int g = TUC > 3 ? (getWidth() - f) / (TUC - 2) : 0;
            int h = -1;
            int lasty = -1;
            if (TUC > 3) {
                String str = "Some meaningless text to present long text";
                for (int i = 0; i < 5; i++) {

                    if (i == 0) {
                        str = "Victory Points (%)";
                        PP.setColor(Color.argb(255, 225, 225, 0));
                    }
                    if (i == 1) {
                        str = "Controlled Area (%)";
                        PP.setColor(Color.argb(255, 0, 0, 255));
                    }
                    if (i == 2) {
                        str = "Army Fitness (%)";
                        PP.setColor(Color.argb(255, 0, 225, 0));
                    }
                    if (i == 3) {
                        str = "Battle Count";
                        PP.setColor(Color.argb(255, 255, 0, 0));
                    }
                    if (i == 4) {
                        str = "Unit Count";
                        PP.setColor(Color.argb(255, 0, 225, 225));
                    }
                    PP.setStyle(Paint.Style.FILL);
                    canvas.drawText(str, 5, wwi / 10 + ru * (i + 1), PP);
                    // FB clamps TUC to 1..100, so k runs from 1 to at most 99 and gStats rows must
                    // hold at least 100 entries; k == 1 only seeds the first point, and each later
                    // turn draws a segment from the previous point.
                    for (int k = 1; k < FB(TUC, 1, 100); k++) {
                        if (k == 1) {
                            h = (k - 1) * g + f;
                            // A value of 110 maps to the full plot height, so 100 lands just below
                            // the top; the clamp keeps out-of-range stats 3 pixels inside the plot
                            // area.
                            lasty = FB(gStats[i][k] * (hhe - zy - e) / 110, 0, hhe - zy - e - 3);

                        } else {
                            int tempx = (k - 1) * g + f;
                            int tempy = FB(gStats[i][k] * (hhe - zy - e) / 110, 0, hhe - zy - e - 3);
                            canvas.drawLine(h, hhe - lasty - e, tempx, hhe - tempy - e, PP);
                            h = tempx;
                            lasty = tempy;
                        }
                    }
                }
            }
            // Leaves menuStat at 9999 after each draw.
            menuStat = 9999;
        }

        /**
         * For the selected unit, outside PRETURN_IN_PR, draws a green ring one hex out when
         * uRestEnc is positive, and a blue ring at the strike distance only while the unit still
         * has its full movement points.
         */
        private void drawOperationalRange(Canvas canvas) {
            PP.setStrokeWidth(4);
            // Thicker stroke for the rings; the end of the method resets it to the default.
            if ((wwi < 1000) && (hhe < 1000)) PP.setStrokeWidth(3);
            if ((zUID > -1) && (!PRETURN_IN_PR)) {
                if (uRestEnc[zUID] > 0) {
                    PP.setStyle(Paint.Style.STROKE);

                    if (uY[zUID] % 2 == 1) xPl = HX2;
                    else xPl = 0;
                    PP.setColor(Color.argb(128, 0, 0, 0));
                    // Each ring is drawn twice, a translucent black shadow offset by HX50 and then
                    // the coloured ring; the centre is the middle of the unit's hex, with the
                    // odd-row shift.
                    canvas.drawCircle((uX[zUID] - fMapX + ToMapX) * pHEXX + HX2 + xPl + HX50,
                            (uY[zUID] - fMapY + ToMapY) * pHEXX + HX2 + HX50, pHEXX * 1 + HX2, PP);
                    PP.setColor(Color.argb(100, 0, 255, 0));
                    canvas.drawCircle((uX[zUID] - fMapX + ToMapX) * pHEXX + HX2 + xPl, (uY[zUID] - fMapY + ToMapY) * pHEXX + HX2, pHEXX * 1 + HX2, PP);
                }

                if (getStrike(zUID) > 0) {
                    if (uMP[zUID] == UT_MP[UT[zUID]]) {
                        PP.setStyle(Paint.Style.STROKE);
                        if (uY[zUID] % 2 == 1) xPl = HX2;
                        else xPl = 0;
                        PP.setColor(Color.argb(128, 0, 0, 0));
                        canvas.drawCircle((uX[zUID] - fMapX + ToMapX) * pHEXX + HX2 + xPl + HX50,
                                (uY[zUID] - fMapY + ToMapY) * pHEXX + HX2 + HX50, pHEXX * getStrikeDist(zUID) + HX2, PP);
                        PP.setColor(Color.argb(150, 0, 0, 255));
                        canvas.drawCircle((uX[zUID] - fMapX + ToMapX) * pHEXX + HX2 + xPl, (uY[zUID] - fMapY + ToMapY) * pHEXX + HX2, pHEXX * getStrikeDist(zUID) + HX2, PP);
                    }
                }
            }
            PP.setStrokeWidth(2);
            if ((wwi < 1000) && (hhe < 1000)) PP.setStrokeWidth(1);
        }

        /**
         * Lists idle resources as buttons, one per unit type: a unit counts when uX and uY are
         * negative and uWithUnit is negative.
         */
        private void drawResourceMenu(Canvas canvas) {
            if (menuRes > 1) {
                for (int i = 0; i < 250; i++) {
                    resCount[i] = 0;
                    resDrawn[i] = false;
                }
                for (int i = 0; i < MAXU; i++) {
                    // Counts units per type; the count holds only types with UT_eReact above 2 and
                    // UT_PID 1, while the list filters on UT_STR below 1, so a listed type can
                    // show 0X.
                    if (UT[i] > -1) {
                        if (uX[i] < 0) {
                            if (uY[i] < 0) {
                                if (uWithUnit[i] < 0) {
                                    if (UT_eReact[UT[i]] > 2) {
                                        if (UT_PID[UT[i]] == 1) {
                                            resCount[UT[i]]++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // ResMeID maps each button slot to a unit index; -1 marks an empty slot.
                for (int i = 0; i < 10; i++) {
                    ResMeID[i] = -1;
                }
                int rw = 0, lk = 0;
                // Walks types 0 to 59 in order so the list is sorted by type; resDrawn makes each
                // type show once however many units it has.
                for (int i = 0; i < 60; i++)
                    for (int k = 0; k < MAXU; k++) {
                        if (UT[k] == i) {
                            if (uX[k] < 0) {
                                if (uY[k] < 0) {
                                    if (uWithUnit[k] < 0) {
                                        if (UT_STR[UT[k]] < 1) {
                                            if (UT_PID[UT[k]] == 1) {
                                                if (!resDrawn[UT[k]]) {
                                                    // The first loopRes7 distinct types are skipped as
                                                    // earlier pages, but are still marked drawn so they
                                                    // are not counted twice.
                                                    if (rw >= loopRes7) {
                                                        // A page holds eight resource buttons in ResMeID
                                                        // slots 0 to 7; a ninth type adds a "More resources"
                                                        // button with the marker -999 in slot 8, and types
                                                        // after it are not shown.
                                                        if (lk < 8) {
                                                            resDrawn[UT[k]] = true;
                                                            ResMeID[lk] = k;
                                                            lk++;
                                                            rw++;
                                                            // Buttons stack upward from the bottom, BUTY pixels
                                                            // each, and resUpperY tracks the top of the stack;
                                                            // with three buttons it is hhe - 3 * BUTY.
                                                            resUpperY = hhe - (BUTY * lk);
                                                            DrawBut(canvas, lk - 1, resCount[UT[k]] + "X   " + getRN(k), UT_Guide[UT[k]], getClickGuide(UT[k]));
                                                        } else {
                                                            if (lk == 8) {
                                                                ResMeID[lk] = -999;
                                                                lk++;
                                                                rw++;
                                                                resUpperY = hhe - (BUTY * lk);
                                                                DrawBut(canvas, lk - 1, "More resources", "Shows next page of resource list", "");
                                                            }
                                                        }
                                                    } else {
                                                        resDrawn[UT[k]] = true;
                                                        rw++;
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
		
		
		private void drawMultipleReceivers(Canvas canvas)
		{
			int ct =0;
			for(int t=0;t< okUIDCC;t++)
			{
				if(t<10)
				{
					// An entry counts only if its ID, its unit type and its position are all
					// non-negative; -1 marks an empty or removed slot in each array.
					if(ResMeID[t]>-1 && UT[ResMeID[t]]>-1 && uX[ResMeID[t]]>-1)
					{
						if(ct<9)
						{
							// Compacts the surviving IDs into the front of ResMeID while drawing,
							// so slot ct-1 matches button ct-1; only the first 10 entries are
							// scanned and at most 9 buttons are drawn.
							ResMeID[ct]= ResMeID[t];
							ct=ct+1;							
							// resUpperY ends as the top edge of the highest button drawn, e.g.
							// with hhe=800, BUTY=80 and 3 rows it is 560; it keeps its old value
							// when nothing qualifies.
							resUpperY=hhe-BUTY*ct;							
							DrawBut(canvas,ct-1,SHO(uName[ResMeID[t]]),"HP:"+uHP[ResMeID[t]]+"/"+UT_HP[UT[ResMeID[t]]]+"  MP:"+uMP[ResMeID[t]]+"/"+UT_MP[UT[ResMeID[t]]]+"  Ba:"+uBat[ResMeID[t]]+"  Fa:"+FB(uFat[ResMeID[t]],100)+"%"+GetShortSkilList(ResMeID[t])	,"Add resource to this unit.");		
						}	
					}					
				}				
			}		
		}
		
		private String GetShortSkilList(int unitID)
		{
			sQ6="";
			// Scans a fixed 250 unit slots, so uWithUnit and UT must hold at least 250 entries.
			for(int t=0;t<MAXU;t++)
			{
				if(uWithUnit[t]==unitID && UT[t]>-1 )
				{
					// Attached units whose UT_eReact lies in 900..913 are listed only while
					// Settings.skillOn is positive.
					if(UT_eReact[UT[t]]<900 || UT_eReact[UT[t]]>913 || Settings.skillOn>0)
					{
						sQ6=sQ6+" ["+UT_ABBR[UT[t]]+"]";
					}
				}
			}		

			// Removes "()" pairs from the joined abbreviations.
			return sQ6.replace("()","");
		}
		
		private String getRN(int unitID)
		{
			sQ5 = "";
			sQ5 = UT_NAME[UT[unitID]];
			
			if(UT_ABBR[UT[unitID]].length()>0)
			{
				sQ5=sQ5+" ["+UT_ABBR[UT[unitID]]+"]";
			}
			return sQ5;
			
		}
		
		
		private void DrawBut(Canvas canvas, int buttonID, String NAME,String GUIDE1,String GUIDE2 )
		{
			// Buttons stack upward from the bottom edge: button 0 spans hhe-BUTY to hhe, button 1
			// the band above it, and so on.
			RE.set(0, hhe-BUTY*(1+buttonID), wwi, hhe-BUTY*buttonID);
			PP.setColor(Color.argb(255, 0, 0, 0));		
			PP.setStyle(Paint.Style.FILL);			
			canvas.drawRect(RE,PP);	
			
			PP.setColor(Color.argb(255, 48, 48, 48));	
			PP.setStyle(Paint.Style.STROKE);			
			canvas.drawRect(RE,PP);			
			
			PP.setColor(Color.argb(255, 255, 255, 255));
			// The title size is fitted to the reference string so titles share one size; only a
			// longer NAME gets its own fit.
			PP.setTextSize(fitTextInto
			(
					longestMenuTitle					
					,(BUT4X*4)-BUT4X/4
					,BUTY/2-BUTY/7
			));
			
			if(NAME.length()>longestMenuTitle.length())
			{
				PP.setTextSize(fitTextInto
				(
					    NAME.toUpperCase()					
						,(BUT4X*4)-BUT4X/8
						,BUTY/2-BUTY/8
				));
			}
			PP.setStyle(Paint.Style.FILL);			
			canvas.drawText(NAME.toUpperCase(), BUT4X/8, hhe-BUTY*buttonID-BUTY/2-BUTY/12, PP);
			
			// Both guide lines share the size fitted to longSUB unless one is longer; if both are
			// longer, GUIDE2's fit is the one used.
			PP.setTextSize(fitTextInto
			(
					longSUB					
					,(BUT4X*4)-BUT4X/8
					,BUT4Y
			));
			
			if(GUIDE1.length()>longSUB.length())
			{
				PP.setTextSize(fitTextInto
				(
					    GUIDE1										
						,(BUT4X*4)-BUT4X/8
						,BUT4Y
				));
			}
						
			if(GUIDE2.length()>longSUB.length())
			{
				PP.setTextSize(fitTextInto
				(
					GUIDE2									
					,(BUT4X*4)-BUT4X/8
					,BUT4Y
			    ));					
			}
			
			
			PP.setColor(Color.argb(255, 192, 192, 192));
			// Collapses a doubled full stop into a single one in the guide lines.
			canvas.drawText(GUIDE1.replace("..","."), BUT4X/8, hhe-BUTY*buttonID-BUT4Y-BUTY/14, PP);	
			canvas.drawText(GUIDE2.replace("..","."), BUT4X/8, hhe-BUTY*buttonID-BUTY/10, PP);
		}
		
		private void drawMenuText(Canvas canvas,int buttonID,String NAME,String CODE,int E)						
		{				
			PP.setStyle(Paint.Style.FILL);
		
			PP.setTextSize(fitTextInto
			(     "TMP:999[|]",BUT4X,BUT4Y
			)); 
		
			PP.setColor(Color.argb(255, 88, 88, 88));	
			// Draws the name first offset by HX50 in grey as a shadow, then again unshifted on
			// top.
			canvas.drawText(NAME, (BUT4X * buttonID + (BUT4X - PP.measureText(NAME)) / 2)+HX50, hhe-(BUTY*47)/100+HX50, PP);	
		
			PP.setColor(Color.argb(255, 255, 255, 255));	
			
			// A non-positive E draws the entry dimmed to show it is unavailable.
			if(E<1)
			{
				PP.setColor(Color.argb(255, 80, 80, 80));	
			}
			
			canvas.drawText(NAME, (BUT4X * buttonID + (BUT4X - PP.measureText(NAME)) / 2), hhe-(BUTY*47)/100, PP);		
			
			PP.setColor(Color.argb(255, 184, 184, 184));		
			
			if(E<1)
			{
				PP.setColor(Color.argb(255, 60, 60, 60));	
			}
	
			PP.setTextSize
			(     fitTextInto(
					"(|resources|)",(BUT4X*86)/100,(BUTY/2)*1/3			
			   )); 
		
			canvas.drawText(CODE, (BUT4X * buttonID + (BUT4X - PP.measureText(CODE)) / 2), hhe-BUT4Y-BUTY/18, PP);
		}
		
		private String getStrikeGuide(int uid)
		{
			String tmps ="";
			// The strike guide appears only while the unit's MP equals its type's full MP;
			// otherwise an empty string is returned.
			if(UT_MP[UT[uid]]== uMP[uid])
			{
				tmps= UT_Guide[UT[uid]];
			}
			return tmps;
		}
		
		
		private void drawSkill(Canvas canvas, int unitID, String nM, int size, int x, int y, int sKiLL)
		{
			if(nM==null)
			{
				return ;
			}
			
			if(nM.length()<1)
			{
				return;
			}
			PP.setStyle(Paint.Style.FILL);		
		
			// marker colour depends on the skill code
			PP.setColor(Color.argb(232, 255, 255, 255));


			// Later checks override earlier ones, so the colour is set by the last matching code;
			// codes not listed keep the translucent white.
			if(sKiLL==3)
			{
				PP.setColor(Color.argb(155, 255, 40, 40));
				
				// Red marker grows more opaque in steps of 20 alpha as fatigue rises from 60 to
				// 100.
				if(uFat[unitID]>=60)
				{
					PP.setColor(Color.argb(175, 255, 40, 40));
				}
				if(uFat[unitID]>=70)
				{
					PP.setColor(Color.argb(195, 255, 40, 40));
				}
				if(uFat[unitID]>=80)
				{
					PP.setColor(Color.argb(215, 255, 40, 40));
				}
				if(uFat[unitID]>=90)
				{
					PP.setColor(Color.argb(235, 255, 40, 40));
				}
				if(uFat[unitID]>=100)
				{
					PP.setColor(Color.argb(255, 255, 40, 40));
				}
			}
		
			if(sKiLL==7)
			{
				PP.setColor(Color.argb(220, 0, 184, 0));
			}
		
			if(sKiLL==6)
			{
				PP.setColor(Color.argb(255, 255, 0, 0));
			}

			if(sKiLL==5)
			{
				PP.setColor(Color.argb(220, 0, 255, 0));
			}
		
			if(sKiLL==35)
			{
				PP.setColor(Color.argb(232, 255, 255, 255));
			}
		
			if(sKiLL==50)
			{
				PP.setColor(Color.argb(255, 128, 128, 128));
			}
			
			if(sKiLL==2)
			{
				PP.setColor(Color.argb(220, 130, 130, 255));
			}
		
			if(sKiLL==55)
			{
				PP.setColor(Color.argb(220, 0, 255, 255));
			}
		
			if(sKiLL==56)
			{
				PP.setColor(Color.argb(220, 205, 205, 0));
			}
		
			if(sKiLL==1)
			{
				PP.setColor(Color.argb(220, 0, 255, 255));
			}
		
			if(sKiLL==39)
			{
				PP.setColor(Color.argb(255, 255, 255, 255));
			}
		
			if(sKiLL==60)
			{
				PP.setColor(Color.argb(255, 224, 64, 255));
			}		
		
			if(sKiLL==29)
			{
				PP.setColor(Color.argb(255, 255, 128, 32));
			}		
			
			
			if(sKiLL==4)
			{
				PP.setColor(Color.argb(175, 255, 0, 0));
				// MP below -1 through below -4 raises alpha from 175 to 255; the thresholds are
				// cumulative.
				if(uMP[unitID]<-1)
				{
					PP.setColor(Color.argb(195, 255, 0, 0));
				}
				if(uMP[unitID]<-2)
				{
					PP.setColor(Color.argb(215, 255, 0, 0));
				}
				if(uMP[unitID]<-3)
				{
					PP.setColor(Color.argb(235, 255, 0, 0));
				}
				if(uMP[unitID]<-4)
				{
					PP.setColor(Color.argb(255, 255, 0, 0));
				}
			}
		
			if(sKiLL==21)
			{
				PP.setColor(Color.argb(255, 130, 190, 255));
			}	
			
			if(sKiLL==28)
			{
				PP.setColor(Color.argb(205, 255, 215, 0));
			}	
			
			if(sKiLL==61)
			{
				PP.setColor(Color.argb(205, 50, 205, 50));
			}	
			
		
			// Overrides the alpha of whichever colour was chosen, so the per-code alpha values
			// above do not show on the fill.
			PP.setAlpha(Settings.MpHpAlpha);
			
			// Marker width is UX4-UX16+UX18*markerSize; xCORR shifts it left by whole widths and
			// iCC stacks it upward by a row height reduced by UX16+UX32.
			RE.set
			(
					(x+size)-UX16-(UX4 - UX16 + UX18*Settings.markerSize)*xCORR +(xPl)- (UX4 - UX16 + UX18*Settings.markerSize),
					(y+size)-(UX16+(UX4 - UX16 + UX18*Settings.markerSize - UX16- UX32)*(iCC)),
					(x+size)-UX16-(UX4 - UX16 + UX18*Settings.markerSize)*xCORR +(xPl),
					(y+size)-(UX16+(UX4 - UX16 + UX18*Settings.markerSize - UX16- UX32)*(iCC-1))	
			);
			
			canvas.drawRect(RE,PP);
			
			
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 0));
			canvas.drawRect(RE,PP);
			
			// Text is drawn only when size exceeds 30; smaller markers show the coloured box
			// alone.
			if(size>30)
			{
				PP.setTextSize
				(     fitTextInto(
						"MW",
						UX4 + UX18*Settings.markerSize-UX16,
						UX4 -UX16-UX16+ UX18*Settings.markerSize																			
				   )); 
			
				PP.setStyle(Paint.Style.FILL);		
			
				canvas.drawText(nM, 
						(x+size)-UX16-(UX4 - UX16 + UX18*Settings.markerSize)*xCORR +(xPl)- (UX4 - UX16 + UX18*Settings.markerSize)+((UX4 - UX16 + UX18*Settings.markerSize - PP.measureText(nM))/2.0f)
					, (y+size)-(UX16+(UX4 - UX16 + UX18*Settings.markerSize - UX16- UX32)*(iCC-1))-UX16/2, PP);	
			}			
		}		

		/**
		 * Draws one unit at pixel (x, y) with side size: icon, optional note label, state frames,
		 * marker row, HP box and MP dots. Every step reuses the shared PP, RE and REF objects, so
		 * each branch sets its own style and color before drawing.
		 */
		private void DrawUnit(Canvas c, int u, int x, int y, int size){
			PP.setStrokeWidth(HX50);
			VPS = "";
			UX4 = size / 4;
			UX16 = size / 16;
			UX13 = size / 13;
			UX18 = size / 18;
			UX22 = size / 22;
			UX32 = size / 32;

			//width of one MP dot
			if(uMP[u] > 0){
				// With markerSize 0 a full-width row holds 6 dots. For size 64: UX16 = 4 and UX4 =
				// 16, so dotSIZE = 44/6 = 7. Units with more MP than fit shrink the dots so the
				// row keeps the same width, e.g. 8 MP gives 44/8 = 5.
				dotSIZE = (size-UX16-UX4)/(6-Settings.markerSize);
				if(uMP[u] > 6-Settings.markerSize)
					dotSIZE = (size-UX16-UX4)/uMP[u];
			}
			//remaining health scaled to 0..25
			uFitPer = 25;
			// Only a damaged unit of a type with positive max HP is scaled. The > 0 check keeps
			// the division from hitting zero. Example: 6 of 8 HP gives 6*25/8 = 18.
			if(UT_HP[UT[u]] > 0 && uHP[u] < UT_HP[UT[u]])
				uFitPer = uHP[u] * 25 / UT_HP[UT[u]];
			// Negative HP would give a negative fraction, so it is clamped to 0.
			if(uFitPer < 0)
				uFitPer = 0;

			PP.setAlpha(255);
			// Screen position comes from the map hex, not from the x and y arguments. It is used
			// only for the note label and the full-screen circle.
			rXX = (uX[u]-fMapX+ToMapX) * pHEXX;
			rYY = (uY[u]-fMapY+ToMapY) * pHEXX;

			//odd rows are shifted by half a hex
			if(uY[u] % 2 == 1){
				// xPl shifts every later rectangle on odd rows.
				xPl = pHEXX/2;
			}else{
				xPl = 0;
			}

			if(!isFullScreenMap && Settings.unitNotes > 0){
				//unit note label
				if(uNote[u].length() > 3 && (UT_PID[UT[u]] == 1
						|| UT_PID[UT[u]] == 1 || uKnown[u] > 0 || uNote[u].contains(" leave "))){
					PP.setTextSize(FB(Settings.foSize, 8, 36));
					// A label that would run past hhe is moved two hexes left, with a 20 px
					// allowance.
					if(rXX+30 > hhe){
						rXX = rXX - pHEXX*2 + 20;
					}
					strNO = uNote[u].toUpperCase().replace("(", "").replace(")", "");
					PP.getTextBounds(strNO, 0, strNO.length(), iBounds);
					// The box is 30% taller and 15% wider than the text, leaving padding around
					// it.
					ffHeight = iBounds.height()*130/100;
					ffWidth = (int)PP.measureText(strNO)*115/100;
					// The default vertical offset steps with u % 10, so labels of neighbouring
					// units on the same row are less likely to overlap; the sideways offset starts at 0.
					dYY_FIX = HX10 * (u % 10);
					dXX_FIX = 0;

					//move the label next to a free neighbouring hex
					if(uY[u]-1 > -1 && uY[u]+1 < YSIZE && uX[u]-1 > -1 && uX[u]+1 < XSIZE){
						// If both horizontal neighbours are taken, the label tries the free
						// diagonal hexes in turn: upper-left, upper-right, lower-left, then
						// lower-right. If none is free, the default offset stays.
						if(uMap[uX[u]+1][uY[u]] >= 1 && uMap[uX[u]-1][uY[u]] >= 1){
							if(uY[u] % 2 == 1){
								iOPT = uX[u];
							}else{
								iOPT = uX[u]-1;
							}
							if(uMap[iOPT][uY[u]-1] < 1){
								dXX_FIX = -HX2;
								dYY_FIX = -ffHeight;
							}else{
								if(uY[u] % 2 == 1){
									iOPT = uX[u]+1;
								}else{
									iOPT = uX[u];
								}
								if(uMap[iOPT][uY[u]-1] < 1){
									dXX_FIX = -HX2 + pHEXX;
									dYY_FIX = -ffHeight;
								}else{
									if(uY[u] % 2 == 1){
										iOPT = uX[u];
									}else{
										iOPT = uX[u]-1;
									}
									if(uMap[iOPT][uY[u]+1] < 1){
										dXX_FIX = -HX2;
										dYY_FIX = pHEXX;
									}else{
										if(uY[u] % 2 == 1){
											iOPT = uX[u]+1;
										}else{
											iOPT = uX[u];
										}
										if(uMap[iOPT][uY[u]+1] < 1){
											dXX_FIX = -HX2 + pHEXX;
											dYY_FIX = pHEXX;
										}
									}
								}
							}
						}else{
							// Otherwise the label goes to the empty side. The left side is checked
							// last, so it wins when both are free.
							if(uMap[uX[u]+1][uY[u]] < 1){
								dXX_FIX = pHEXX;
							}
							if(uMap[uX[u]-1][uY[u]] < 1){
								dXX_FIX = -ffWidth;
							}
						}
					}

					PP.setStyle(Paint.Style.FILL);
					PP.setColor(Color.argb(224, 255, 80, 80));
					if(UT_PID[UT[u]] == 1)
						PP.setColor(Color.argb(224, 80, 140, 255));
					// The shadow rectangle is the label box moved by 2*HX32, drawn before the box
					// so it sits underneath.
					REF.set(rXX+xPl+dXX_FIX, rYY+dYY_FIX,
							rXX+xPl+ffWidth+dXX_FIX, rYY+dYY_FIX+ffHeight);
					PP2.setColor(Color.argb(60, 0, 0, 0));
					REF2.set(rXX+xPl+dXX_FIX+HX32*2, rYY+dYY_FIX+HX32*2,
							rXX+xPl+ffWidth+dXX_FIX+HX32*2, rYY+dYY_FIX+ffHeight+HX32*2);
					c.drawRoundRect(REF2, HX32*2, HX32*2, PP2);
					c.drawRoundRect(REF, HX32*2, HX32*2, PP);

					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(232, 32, 0, 0));
					if(UT_PID[UT[u]] == 1)
						PP.setColor(Color.argb(232, 0, 0, 32));
					c.drawRoundRect(REF, HX32*2, HX32*2, PP);
					PP.setColor(Color.argb(255, 0, 0, 0));
					PP.setStyle(Paint.Style.FILL);

					c.drawText(strNO, rXX+xPl+dXX_FIX+ffWidth/2 - PP.measureText(strNO)/2.0F,
							rYY+dYY_FIX+ffHeight - (ffHeight-iBounds.height())/2, PP);
				}

				//shadow under the unit
				PP.setAlpha(230);
				// The shadow is skipped for stacked units other than the selected one, and on API
				// levels below 21.
				if((UT_STR[UT[u]] > 0 || UT_MP[UT[u]] > 0) && !PRETURN_IN_PR
						&& UT[u] != 15 && (zUID == u || uMap[uX[u]][uY[u]] < 2)
						&& UX32 > 0 && iAPI >= 21){
					PP.setStyle(Paint.Style.FILL);
					PP.setColor(Color.argb(Settings.MpHpAlpha*80/255, 0, 0, 0));
					REF.set(x+xPl+UX13, UX13+y,
							x+xPl+size+UX13, y+size+UX13);
					c.drawRoundRect(REF, UX4, UX4, PP);
				}
			}

			//unit icon
			PP.setAlpha(255);
			int bottom = y + size;
			RE.set(x+xPl, y, x+xPl+size, bottom);
			// Enemy units (PID 2) that are not yet known and have eReact below 3 show the generic
			// icon MyGr[6] instead of their real one. A missing bitmap is never drawn. It only
			// increments erI and records a code in erN.
			if(uKnown[u] < 1 && UT_PID[UT[u]] == 2 && UT_eReact[UT[u]] < 3){
				if(MyGr[6] != null){
					c.drawBitmap(MyGr[6], null, RE, PP);
				}else{
					erI++;
					erN = 33;
				}
			}else if(MyGr[UT_ICON[UT[u]]] != null){
				c.drawBitmap(MyGr[UT_ICON[UT[u]]], null, RE, PP);
			}else{
				erI++;
				erN = 99 + UT[u]*1000;
			}

			PP.setAlpha(255);
			// A highlight on the selected unit takes priority over the damage shading.
			if(zUID == u && UT[u] != 15){
				//selected unit
				PP.setStyle(Paint.Style.FILL);
				PP.setColor(Color.argb(90, 255, 255, 255));
				if(UT_PID[UT[u]] == 2)
					PP.setColor(Color.argb(112, 255, 255, 255));
				if(isFullScreenMap)
					PP.setColor(Color.argb(136, 255, 255, 255));
				REF.set(x+xPl+UX32, UX32+y,
						x+xPl+size-UX32, bottom-UX32);
				c.drawRoundRect(REF, HX12, HX12, PP);
			}else if(!PRETURN_IN_PR && !isFullScreenMap && iAPI >= 19 && uFitPer < 25
					&& UT[u] != UID_AMERICAN_B17 && UT[u] != 17 && UT[u] != 15
					&& (uKnown[u] > 0 || UT_PID[UT[u]] == 1) && Settings.darkDa > 0){
				//darken damaged units
				PP.setStyle(Paint.Style.FILL);
				// Anti-aliasing is turned off for this fill and turned back on right after,
				// because PP is shared.
				PP.setAntiAlias(false);
				if(Settings.amoled < 2)
					PP.setColor(Color.argb((20 - uHP[u]*20/UT_HP[UT[u]])*Settings.darkDa*2, 0, 0, 0));
				if(Settings.amoled > 1)
					PP.setColor(Color.argb(40 + (10 - uHP[u]*10/UT_HP[UT[u]])*Settings.darkDa*2, 0, 0, 0));
				REF.set(x+xPl, y,
						x+xPl+size, bottom);
				c.drawRoundRect(REF, HX12, HX12, PP);
				PP.setAntiAlias(true);
			}

			// iCC is the marker row and xCORR the slot within it. Each marker advances xCORR, and
			// after two slots it wraps to a new row. Every marker block below must repeat this
			// step so markers do not overlap.
			if(!isFullScreenMap){
				iCC = 1;
				xCORR = -1;
				PP.setStrokeWidth(HX50+1);

				//encircled
				if(uRestEnc[u] < 0 && UT_HP[UT[u]] > 0 && UT_STR[UT[u]] > 0 && UT_MP[UT[u]] > 0){
					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(255, 255, 30, 30));
					REF.set(x+xPl+HX50, HX50+y,
							x+xPl+size-HX50, bottom-HX50);
					c.drawRoundRect(REF, HX12, HX12, PP);
				}
				//resting and healing
				if(uRestEnc[u] > 0 && uHP[u] < UT_HP[UT[u]] && lMap[uX[u]][uY[u]] > 999
						&& UT_HP[UT[u]] > 0 && UT_STR[UT[u]] > 0 && UT_MP[UT[u]] > 0){
					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(255, 30, 255, 30));
					REF.set(x+xPl+HX50, HX50+y,
							x+xPl+size-HX50, bottom-HX50);
					c.drawRoundRect(REF, HX12, HX12, PP);
				}
				if(uKnown[u] > 96 && UT_PID[UT[u]] == 1){
					REF.set(x+xPl+HX50, HX50+y,
							x+xPl+size-HX50, bottom-HX50);
					PP.setStyle(Paint.Style.FILL);
					PP.setColor(Color.argb(159, 125, 125, 125));
					c.drawRoundRect(REF, HX12, HX12, PP);
					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(255, 197, 197, 197));
					c.drawRoundRect(REF, HX12, HX12, PP);
				}
				PP.setStrokeWidth(HX50);

				//markers for the units attached to this one
				if(skillCC[u] && uMap[uX[u]][uY[u]] < 5
						&& (uKnown[u] > 0 && sMap[uX[u]][uY[u]] > 0 || UT_PID[UT[u]] == 1)){
					for(int i = 0; i < MAXU; i++){
						if(uWithUnit[i] == u && UT[i] > -1
								&& (UT_eReact[UT[i]] < 900 || UT_eReact[UT[i]] > 913 || Settings.skillOn > 0)
								&& UT_STR[UT[i]] < 1 && UT_MP[UT[i]] < 1){
							xCORR++;
							if(xCORR > 1){
								iCC++;
								xCORR = 0;
							}
							if(UT[i] == 19){
								drawSkill(c, u, UT_ABBR[UT[i]], size, x, y, 35);
							}else if(UT[i] == 12){
								drawSkill(c, u, UT_ABBR[UT[i]], size, x, y, 2);
							}else{
								drawSkill(c, u, UT_ABBR[UT[i]], size, x, y, 0);
							}
						}
					}
				}
				//road
				if(roadMap[uX[u]][uY[u]] && UT[u] != 15 && uMap[uX[u]][uY[u]] < 5){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "##", size, x, y, 50);
				}
				//fatigue
				if(UT[u] != UID_AMERICAN_B17 && UT_HP[UT[u]] > 0 && UT_STR[UT[u]] > 0 && UT_MP[UT[u]] > 0
						&& uMap[uX[u]][uY[u]] < 5
						&& uFat[u] >= Settings.fatLimit && UT_PID[UT[u]] == 1){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					if(uFat[u] >= 100)
						drawSkill(c, u, "XX", size, x, y, 3);
					if(uFat[u] < 100)
						drawSkill(c, u, "FA", size, x, y, 3);
				}
				//negative MP
				if(uMP[u] < -Settings.negMP && (uKnown[u] > 0 || UT_PID[UT[u]] == 1)
						&& uMap[uX[u]][uY[u]] < 5){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "MP", size, x, y, 4);
				}
				//encirclement
				if(uRestEnc[u] < 0 && uMap[uX[u]][uY[u]] < 5){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "E" + -uRestEnc[u], size, x, y, 4);
				}
				//small house
				if(lMap[uX[u]][uY[u]] == 100 && uMap[uX[u]][uY[u]] < 5){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "hh", size, x, y, 7);
				}
				//big house
				if(lMap[uX[u]][uY[u]] == 200 && uMap[uX[u]][uY[u]] < 5){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "HH", size, x, y, 7);
				}
				//forest
				if(lMap[uX[u]][uY[u]] == 9 && uMap[uX[u]][uY[u]] < 5){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "|||||", size, x, y, 7);
				}
				//most and least battle markers
				if(Settings.mostMarkers > 0 && uMap[uX[u]][uY[u]] < 5
						&& UT_MP[UT[u]] > 0 && UT_HP[UT[u]] > 0 && UT_STR[UT[u]] > 0 && UT_PID[UT[u]] == 1
						&& lMap[uX[u]][uY[u]] > 0
						&& uMap[uX[u]][uY[u]] < 5){
					// The marker only shows when a limit is set: mostBatLimit above 1,
					// leastBatLimit above 0.
					if(GetMostBat(u) >= mostBatLimit && mostBatLimit > 1){
						xCORR++;
						if(xCORR > 1){
							iCC++;
							xCORR = 0;
						}
						drawSkill(c, u, "**", size, x, y, 55);
					}
					if(GetMostBat(u) <= leastBatLimit && leastBatLimit > 0){
						xCORR++;
						if(xCORR > 1){
							iCC++;
							xCORR = 0;
						}
						drawSkill(c, u, "**", size, x, y, 56);
					}
				}
				//city
				if(lMap[uX[u]][uY[u]] >= 1000
						&& lMap[uX[u]][uY[u]] <= 1044
						&& uMap[uX[u]][uY[u]] == 1
						&& UT[u] != 15){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "CC", size, x, y, 50);
				}
				//storm
				if(Settings.storms > 0 && stormMap[uX[u]][uY[u]] > 0 && uMap[uX[u]][uY[u]] < 5){
					xCORR++;
					if(xCORR > 1){
						iCC++;
						xCORR = 0;
					}
					drawSkill(c, u, "OO", size, x, y, 21);
				}

				//small icons of the other units in the selected stack
				if(!PRETURN_IN_PR && u == zUID && UT_PID[UT[u]] == 1 && uMap[uX[u]][uY[u]] > 1){
					for(int i = 0; i < MAXU; i++){
						if(uX[i] == uX[u] && uY[i] == uY[u] && i != u){
							xCORR++;
							if(xCORR > 1){
								iCC++;
								xCORR = 0;
							}
							PP.setAlpha(216);
							int right = x + size;
							// Icon width is UX4 - UX16 + UX16*markerSize, and icons are placed
							// from the bottom-right corner leftwards by slot and upwards by row.
							RE.set(right-UX16-(UX4-UX16+UX16*Settings.markerSize)*xCORR+xPl
									-(UX4-UX16+UX16*Settings.markerSize),
									bottom-UX16-(UX4-UX16+UX16*Settings.markerSize-UX16)*iCC-UX16,
									right-UX16-(UX4-UX16+UX16*Settings.markerSize)*xCORR+xPl,
									bottom-UX16-(UX4-UX16+UX16*Settings.markerSize-UX16)*(iCC-1));
							if(MyGr[UT_ICON[UT[i]]] != null){
								c.drawBitmap(MyGr[UT_ICON[UT[i]]], null, RE, PP);
							}else{
								erI++;
								erN = 44;
							}
							PP.setStyle(Paint.Style.STROKE);
							PP.setColor(Color.argb(255, 0, 0, 0));
							c.drawRect(RE, PP);
						}
					}
				}

				//hit points box
				if((uKnown[u] > 0 || UT_PID[UT[u]] == 1) && getStrike(u) < 1
						&& (UT_STR[UT[u]] > 0 || UT[u] == UID_FAKE_SS || UT[u] == UID_FAKE_PZ4
						|| UT[u] == UID_FAKE_PZ5 || UT[u] == UID_FAKE_PZ6)){
					PP.setStyle(Paint.Style.FILL);
					PP.setColor(Color.argb(Settings.MpHpAlpha, 188, 188, 0));
					// The box is green above 16/25 health, red below 9/25, and yellow otherwise.
					if(uFitPer > 16)
						PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 188, 0));
					if(uFitPer < 9)
						PP.setColor(Color.argb(Settings.MpHpAlpha, 188, 0, 0));
					REF.set(x+UX22+xPl, bottom-UX16-UX32-UX4, x+UX22+xPl+UX4, bottom-UX22);
					if(UX32 > 0 && iAPI >= 21){
						REF2.set(x+UX22+xPl+UX22, bottom-UX16-UX32-UX4+UX22, x+UX22+xPl+UX4+UX22,
								bottom-UX22+UX22);
						PP2.setColor(Color.argb(70*Settings.MpHpAlpha/255, 0, 0, 0));
						c.drawRoundRect(REF2, UX22, UX22, PP2);
					}
					c.drawRoundRect(REF, UX16, UX16, PP);
					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 0));
					c.drawRoundRect(REF, UX16, UX16, PP);
					// Below 31 px the box is too small for the number. Text size is fitted for one
					// or two digits.
					if(size > 30){
						if(uHP[u] < 10)
							PP.setTextSize(fitTextInto("X", UX4+0-UX22, UX4-UX22));
						if(uHP[u] > 9)
							PP.setTextSize(fitTextInto("XX", UX4+0-UX32, UX4-UX32));
						PP.setStyle(Paint.Style.FILL);
						c.drawText("" + uHP[u],
								x+UX22+xPl + (UX4 - PP.measureText("" + uHP[u]))/2.0F,
								bottom-UX22*2, PP);
					}
				}

				//movement point dots
				if(uMP[u] > 0 && (uKnown[u] > 0 || UT_PID[UT[u]] == 1)){
					// Own striking units at full MP get a single bar instead of dots. The bar
					// color comes from the MPC scheme, and a darker variant is used when uKnown >=
					// 96.
					if(getStrike(u) > 0 && uMP[u] >= UT_MP[UT[u]] && UT_PID[UT[u]] == 1){
						if(Settings.MPC == 0 || Settings.MPC == 2)
							PP.setColor(Color.argb(Settings.MpHpAlpha, 225, 225, 225));
						if(Settings.MPC == 1 || Settings.MPC == 3)
							PP.setColor(Color.argb(Settings.MpHpAlpha, 181, 181, 181));
						if(Settings.MPC == 4)
							PP.setColor(Color.argb(Settings.MpHpAlpha, 80, 80, 225));
						if(Settings.MPC == 5)
							PP.setColor(Color.argb(Settings.MpHpAlpha, 160, 160, 255));
						if(UT_PID[UT[u]] == 1 && uKnown[u] >= 96){
							if(Settings.MPC == 0 || Settings.MPC == 2)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 135, 135, 135));
							if(Settings.MPC == 1 || Settings.MPC == 3)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 75, 75, 75));
							if(Settings.MPC == 4)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 118));
							if(Settings.MPC == 5)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 138));
						}
						PP.setStyle(Paint.Style.FILL);
						RE.set(x+UX16+xPl, UX16+y, x+size-UX16+xPl, UX16+y+dotSIZE+UX16);
						c.drawRect(RE, PP);
						PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 0));
						PP.setStyle(Paint.Style.STROKE);
						c.drawRect(RE, PP);
					}
					// One dot per MP. The dot color depends on the MPC scheme, the side, the unit
					// type and uKnown >= 96. Later assignments override earlier ones.
					for(int i = 0; i < uMP[u]; i++){
						if(Settings.MPC != 0 && (Settings.MPC != 2 || UT[u] != UID_AMERICAN_B17 && UT[u] != 9999
								&& UT[u] != 9999 && UT[u] != 17)){
							if(Settings.MPC != 1 && (Settings.MPC != 3 || UT[u] != 16
									&& UT[u] != 9999 && UT[u] != 9999 && UT[u] != 17)){
								if(Settings.MPC == 4 || Settings.MPC == 2 || Settings.MPC == 3)
									PP.setColor(Color.argb(Settings.MpHpAlpha, 191, 30, 30));
								if((Settings.MPC == 4 || Settings.MPC == 2 || Settings.MPC == 3)
										&& UT_PID[UT[u]] == 1)
									PP.setColor(Color.argb(Settings.MpHpAlpha, 32, 96, 220));
								if(Settings.MPC == 5)
									PP.setColor(Color.argb(Settings.MpHpAlpha, 255, 91, 91));
								if(Settings.MPC == 5 && UT_PID[UT[u]] == 1)
									PP.setColor(Color.argb(Settings.MpHpAlpha, 96, 152, 255));
							}else{
								PP.setColor(Color.argb(Settings.MpHpAlpha, 201, 201, 201));
							}
						}else{
							PP.setColor(Color.argb(Settings.MpHpAlpha, 255, 255, 255));
						}
						if(UT_PID[UT[u]] == 1 && uKnown[u] >= 96){
							if(Settings.MPC == 2 || Settings.MPC == 3)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 159));
							if((UT[u] == UID_AMERICAN_B17 || UT[u] == 9999 || UT[u] == 9999
									|| UT[u] == 17) && Settings.MPC == 4)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 255));
							if(UT[u] != UID_AMERICAN_B17 && UT[u] != 9999 && UT[u] != 9999
									&& UT[u] != 17 && Settings.MPC == 4)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 165));
							if((UT[u] == UID_AMERICAN_B17 || UT[u] == 9999 || UT[u] == 9999
									|| UT[u] == 17) && Settings.MPC == 5)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 56, 56, 255));
							if(UT[u] != UID_AMERICAN_B17 && UT[u] != 9999 && UT[u] != 9999
									&& UT[u] != 17 && Settings.MPC == 5)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 66, 66, 255));
							if(Settings.MPC == 0 || Settings.MPC == 1 || (Settings.MPC == 2 || Settings.MPC == 3)
									&& (UT[u] == UID_AMERICAN_B17 || UT[u] == 9999 || UT[u] == 9999
									|| UT[u] == 17))
								PP.setColor(Color.argb(Settings.MpHpAlpha, 106, 106, 106));
						}
						// A resting unit that is healing always gets green dots, dimmer when
						// uKnown >= 96.
						if(uRestEnc[u] > 0 && uHP[u] < UT_HP[UT[u]]){
							PP.setColor(Color.argb(Settings.MpHpAlpha, 0, uKnown[u] < 96 ? 255 : 160, 0));
						}
						PP.setStyle(Paint.Style.FILL);
						REF.set(x+UX16+xPl+dotSIZE*i, UX16+y, x+UX16+xPl+dotSIZE*i+dotSIZE,
								UX16+y+dotSIZE);
						// For types 16 and 17 at full MP, the dot is inset by UX32 at its
						// top-left.
						if((UT[u] == 17 || UT[u] == UID_AMERICAN_B17) && uMP[u] >= UT_MP[UT[u]]){
							REF.set(x+UX16+xPl+dotSIZE*i+UX32, UX16+y+UX32,
									x+UX16+xPl+dotSIZE*i+dotSIZE, UX16+y+dotSIZE+UX32);
						}
						if(UX32 > 0 && iAPI >= 21){
							REF2.set(x+UX16+xPl+dotSIZE*i+UX22, UX16+y+UX22,
									x+UX16+xPl+dotSIZE*i+dotSIZE+UX22, UX16+y+dotSIZE+UX22);
							if((UT[u] == 9999 || UT[u] == 17 || UT[u] == UID_AMERICAN_B17)
									&& uMP[u] >= UT_MP[UT[u]]
									&& UT_PID[UT[u]] == 1){
								REF2.set(x+UX16+xPl+dotSIZE*i+UX32+UX22, UX16+y+UX32+UX22,
										x+UX16+xPl+dotSIZE*i+dotSIZE+UX22,
										UX16+y+dotSIZE+UX32+UX22);
							}
							PP2.setColor(Color.argb(60*Settings.MpHpAlpha/255, 0, 0, 0));
							c.drawRoundRect(REF2, UX22, UX22, PP2);
						}
						c.drawRoundRect(REF, UX22, UX22, PP);
						PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 0));
						PP.setStyle(Paint.Style.STROKE);
						c.drawRoundRect(REF, UX22, UX22, PP);
					}
				}

				PP.setStrokeWidth(HX50+1);
				// On screens smaller than 1000 px in both directions, the frame width is fixed at
				// 3 px.
				if(wwi < 1000 && hhe < 1000)
					PP.setStrokeWidth(3.0F);
				//attacker
				if(bAttUID == u && PRETURN_IN_PR){
					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(255, 255, 50, 50));
					REF.set(x+xPl+HX50, HX50+y,
							x+xPl+size-HX50, bottom-HX50);
					c.drawRoundRect(REF, HX12, HX12, PP);
				}
				//defender
				if(bDefUID == u && PRETURN_IN_PR){
					PP.setStyle(Paint.Style.STROKE);
					PP.setColor(Color.argb(255, 255, 50, 50));
					REF.set(x+xPl+HX50, HX50+y,
							x+xPl+size-HX50, bottom-HX50);
					c.drawRoundRect(REF, HX12, HX12, PP);
				}
			}else{
				PP.setStrokeWidth(1.0F);
				//circle around the selected unit on the full screen map
				if(zUID == u){
					PP.setStyle(Paint.Style.STROKE);
					PP.setStrokeWidth(2.0F);
					if(wwi < 1000 && hhe < 1000)
						PP.setStrokeWidth(1.0F);
					PP.setColor(Color.argb(255, 0, 0, 0));
					// On the full-screen map only a black-then-white circle marks the selected
					// unit. The black one is offset by HX50 to act as a shadow.
					c.drawCircle((uX[u]-fMapX+ToMapX)*pHEXX + HX2 + xPl + HX50,
							(uY[u]-fMapY+ToMapY)*pHEXX + HX2 + HX50, HX2*2 + HX4, PP);
					PP.setColor(Color.argb(255, 255, 255, 255));
					c.drawCircle((uX[u]-fMapX+ToMapX)*pHEXX + HX2 + xPl,
							(uY[u]-fMapY+ToMapY)*pHEXX + HX2, HX2*2 + HX4, PP);
				}
			}
			// The base stroke width is restored so later drawing with the shared PP starts from
			// the same state.
			PP.setStrokeWidth(HX50);
		}

        private void buyFullGame () {
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id=com.galvozo.dday"));
                startActivity(marketIntent);
            } catch (ActivityNotFoundException anfe) {
                // no store app available; ignore
            }
        }
        private void initHardwareAcceleration (){

            if(wasHWAcc != Settings.hwAcc){

                wasHWAcc  = Settings.hwAcc ;

                // hardware accel
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                if(Settings.hwAcc > 0){
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }

        private void selectUnitAt(int unxt, int unyt) {
            // downTimer is compared in whole seconds, so both sides are truncated; a press counts
            // as long only when the second count differs by 2 or more, e.g. down at 10.9s and up
            // at 12.0s gives 12-10=2.
            if (SystemClock.uptimeMillis()/1000 - downTimer > 1) {
                // long press - open unit selection list
                showUnitList(unxt,unyt,-99);
            } else {
                // ordinary autoselect - start after the previously selected unit so stacked units are cycled through
                int uid = 0;
                // Search starts just after zUID2; if zUID2 is -1 it starts at 0, and the second
                // loop wraps round so the first matching unit is still found.
                for (uid = 1 + zUID2; uid < MAXU; ++uid) {
                    if(uX[uid] == unxt && UT[uid]>-1 && uY[uid] == unyt) {
                        // Type 15 is excluded here and handled below as a minefield; UT_PID must
                        // be 1 for the unit to be selectable.
                        if(UT[uid] != 15 && UT_PID[UT[uid]] == 1) {
                            setZUID(uid);
                            return;
                        }
                    }
                }
                for (uid = 0; uid < MAXU; ++uid) {
                    if(uX[uid] == unxt && UT[uid]>-1 && uY[uid] == unyt) {
                        if(UT[uid] != 15 && UT_PID[UT[uid]] == 1) {
                            setZUID(uid);
                            return;
                        }
                    }
                }
            }

            // Reached only when no selectable unit was found, or after a long press has opened the
            // list.
            if(!SCROLLING) {
                for (int uid = 0; uid < MAXU; ++uid) {
                    if(uX[uid] == unxt && uY[uid] == unyt && UT[uid] == 15) {
                        if(!SCROLLING)
                            POP("MINEFIELD\n\nMinefield consumes move points from enemy units. Minefield located far away from front lines might be returned back to resource pool.\n\n");
                    }
                }
            }
        }

        private void selNextUnit() {

            // pHEXX is a divisor here and must be nonzero before this runs. Example: 800x480 with
            // pHEXX 40 gives (20+12)/3 = 10.
            final int distLow = (getWidth()/pHEXX + getHeight()/pHEXX)/3;
            int nextUnit = -1;

            // The current selection moves into zUID2 so FindUnitNext searches onward from it while
            // zUID is cleared.
            if ( zUID>-1) { zUID2 = zUID; zUID = -1; }

            if (Settings.unitSelection > 0) { /* get next unit from nearby area */
                // The fourth argument rises from 1 to 9 until a unit is found; the loop stops at
                // the first hit.
                for (int i = 1; nextUnit < 0 && i < 10; ++i) {
                    if (nextUnit < 0) nextUnit = FindUnitNext(fMapX, fMapY, zUID2,i,distLow);
                }
            }
            if (nextUnit > -1) setZUID(nextUnit);
            else {

                // if nothing nearby is found then select next unit far away
                final int distHigh = 49;

                for (int i = 1;  nextUnit < 0 && i < 10; ++i) {
                    if (nextUnit < 0) nextUnit = FindUnitNext(fMapX, fMapY, zUID2,i, distHigh);
                }

                if (nextUnit > -1) setZUID(nextUnit);
                else if (nextUnit < 0) {
                    // Last pass with -2 in place of the previous unit and only mode 9 at the far
                    // distance.
                    nextUnit = FindUnitNext(fMapX, fMapY, -2,9, distHigh);
                    if (nextUnit > -1) setZUID(nextUnit);
                }
            }
        }

        private void TouchMarkSelectedUnitDone(final int uid) {
            int a;
            // Long press: mark unit permanently done
            if(SystemClock.uptimeMillis()/1000 - downTimer > 1  && ( UT_MP[ UT[uid]] > 0 )) {

                // Values of 96 and above count as done at the check below; 97 is the permanent
                // mark.
                uKnown[uid] = 97;
                POP("MARK DONE\n\nCurrent unit marked permanently DONE for both this and future turns!\n\nThis unit will no longer be included in the NEXT UNIT selection process which goes through units with MPs.\n\nYou can revoke the Marked permanently done status by either selecting the unit and choosing UNDONE button or simply by moving the unit.\n\n");
                uNote[uid] = "Permanently Done";
                needSaving = true;
                zUID = -1;

            } else {
                // Very long press: mark all own units undone
                if( SystemClock.uptimeMillis()/1000 - downTimer > 2 ) {

                    POP("MARK DONE\n\nAll units with move points marked UNDONE for the current ongoing turn!\n\n");

                    for(  a = 0; a < MAXU; ++a) {
                        if(UT[a] > -1 && UT_PID[UT[a]] == 1) { // if is own unit
                            uKnown[a] = 0; // clear done mark
                        }
                    }
                }
                // A unit with move points that is already marked done gets its selection priority
                // back instead of being marked again.
                if( uMP[uid] > 0 && uKnown[uid] >= 96 ) {
                    uKnown[uid] = (byte)GetLowestSelPriority();
                } else {
                    markUnitDone(uid);
                    zUID = -1;
                    autoNextIfNeeded();
                }
            }
            // Set on every path so the next touch handling can skip its usual processing.
            skipFP = 1;
        }

        private String getHasHave(final int unitItems) {
            // Plural for any count whose magnitude is above 1, including negatives such as -2.
            return (unitItems > 1 || unitItems < -1) ? "have" : "has";
        }

        @Override public boolean onKey (View v, int keyCode, KeyEvent event ) {

            return false;
        }

        // The AI's moves and the auto-select end with the screen, as after a double BACK.
        @Override protected void onDetachedFromWindow() {
            handlerMoveAI.removeCallbacks(handlerTaskMoveAI);
            handlerAutoSelect.removeCallbacks(handlerTaskAutoSelect);
            super.onDetachedFromWindow();
        }


    } // end of the frame class

        private int         BUT4X;
        private int         BUTY;
        private int         yLine2;
        private boolean     skipUpTouch;
        private boolean     SCROLLING;
        private boolean     doAutoMove;
        private int         uSize;
        private int         ToMapX;
        private int         ToMapY;
        private int         resUpperY;
        private int         ZoomsMaxX;
        private int         downX;
        private int         downY;
        private long        downTimer;
        private long        mainTimer;
        private int         [] ResMeID = new int[10];
        private byte        [][] uMap = new byte[XSIZE][YSIZE]; // unit map
    private int gBattleUID;

    private boolean skipAutoUnSelect;


        private byte rMap[][] = new byte[XSIZE][YSIZE]; // river map

        private byte CitySize[] = new byte[MAXC]; // victory points
        private byte CitySupply[] = new byte[MAXC]; // supply
        private byte CityCC[] = new byte[MAXC]; // city capture count

        private int uRestEnc[] = new int[MAXU]; // resting and encircled

        private byte UT[] = new byte[MAXU]; // unit type
        private String sQ7;

        private int C9;

        private byte[] UT_HP = new byte[60]; // unit type HPs
        private byte[] UT_MP = new byte[60]; // unit type moves
        private byte uKnown[] = new byte[MAXU]; // unit known
    private short[] uWithUnit = new short[MAXU];            //which units are assigned to each unit

    private boolean skipRiverYesNo;         //should we display yes/no with river warning
    private int gmUID;                      //unit which is going to move

    private int yesType;               //which type of yes/no question
    private int yesReturn;              //what answer to that question
    private int cDist;
    private int cyCORR; //vertical shift of the city labels when a unit box is moved
    private int erI; //count of graphics that could not be drawn
    private int erN; //code of the last graphics error
    private int wwi; //width of the view
    private boolean ON_DRAW_IN_PR;
    private int hhe; //height of the view
    private int zUID; //selected unit
	
	private String sQ6;
	
	private String sQ5;

    private int wasHWAcc;
}
