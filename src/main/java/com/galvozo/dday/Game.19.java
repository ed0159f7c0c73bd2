package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import java.util.Calendar;

public class Game extends Activity {
    private int Max4;
    private int U7;
    private int cRR37;
    private int ffSize;
    private int gR1;
    private int gR2;
    private int gR3;
    private int gR4;
    private Vibrator myVib;
    private Paint PP;
    private Rect iBounds;
    private String aNote;
    private String hlEVENT;
    private int distNow5;
    private int distLow5;
    private int TUC;
    private int lowSelPR;
    private int iDiffLevel;
    private int fUID5;
    private int tHumanVP;
    private int tAiVP;
    private int TurnMM;

    private final static int XSIZE  =  27;  //[0-26]
    private final static int YSIZE =  22;  //[0-21]

    private final static int MAXU   = 250;
    private final static int MAXC   =  44;

    private byte[] CityX;
    private byte[] CityY;
    private byte[] CitySize;
    private byte[] CitySupply;

    private byte[] UT_HP;
    private byte[] UT_PID;
    private byte[] UT_STR;
    private byte[] UT_MP;
    private int[] UT_eReact;

    private int[] REI_Val1;
    private int[] REI_Month;
    private int[] REI_Day;
    private byte[] REI_NewX;
    private byte[] REI_NewY;
    private String[] REI_NAME;

    //Unit data
    private String[] uName;
    private String[] uNote;
    private int[] uRestEnc;
    private byte[] uX;
    private byte[] uY;
    private int[] uMP;
    private byte[] uHP;
    private byte[] UT;
    private byte[] uFat;
    private byte[] uKnown;

    private int[][] lMap;
    private byte[][] uMap;
    private int[][] eMap;
    private byte[][] sMap;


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
int NBCTY9=0;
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
               if (IsRiver(m, n, x, y, false) == false) NBCTY9=NBCTY9+1;
					}
					}}
return NBCTY9;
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
int HPx1=0;
int HPx2=0;
for (int m=0; m<MAXU; m++) if (UT[m]==UTID && uX[m] > -1) {
HPx1 +=UT_HP[UT[m]];
HPx2 +=uHP[m]; }
// Current HP of all placed units of this type as a percentage of their combined maximum, e.g. 6 of
// 8 gives 75; returns 0 when there are no such units or they have no HP.
if (HPx1>0 && HPx2>0) return 100*HPx2 / HPx1;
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
int NBCTY9=0;
for (int n=0; n<MAXU; n++)
{
  if(uX[n] > -1)
  if(UT[n] > -1)
    if((uX[n] == ux && uY[n] == uy)
    || DistTo(ux,uy,uX[n],uY[n])<=iMaxDistance)
      NBCTY9=NBCTY9+1;
}
return NBCTY9;
}


private void Vibb(int intensity)
{
  if (Build.VERSION.SDK_INT >= 26)
    ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(intensity,255));
  else
  {
    long[] pattern = new long[] {0, intensity, 0 };
    myVib.vibrate(pattern, -1);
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

}
