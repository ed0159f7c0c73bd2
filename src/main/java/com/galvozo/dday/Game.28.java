package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class Game extends Activity {
	private int wwi;
	private int hhe;   
	private int BUT4X;
	private int BUTY;
	
	private byte UT [];
	private byte uX [];
	private byte uHP [];
	private int uMP [];
	private int uBat [];
	private byte uFat [];
	private short uWithUnit [];
	
	private String uName[];
	private byte UT_HP [];
	private byte UT_MP [];
	private String UT_NAME [];
	private String UT_ABBR [];
	private int UT_eReact [];
	private String UT_Guide [];
	
	private String sQ6;
	
	private String sQ5;
	
	private int okUIDCC;
	private int [] ResMeID;
	private int resUpperY;
	private Paint PP;
	
	class Panel extends View implements View.OnTouchListener, View.OnKeyListener
	{	
		private String longestMenuTitle = "012345678901234567890123456789";
		private String longSUB          = "Beginning of this turn vs beginning of previous turn";
		private int HX50;
		private int BUT4Y;
		private Rect RE = new Rect();
		
		private int iCC = 0;
		private int xCORR = 0;
		private int xPl;
		private int UX32;
		private int UX16;
		private int UX18;
		private int UX4;
		
		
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
			for(int t=0;t<250;t++)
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
		
		private String getStrikeGuide(int x)
		{
			String tmps ="";
			// The strike guide appears only while the unit's MP equals its type's full MP;
			// otherwise an empty string is returned.
			if(UT_MP[UT[x]]== uMP[x])
			{
				tmps= UT_Guide[UT[x]];
			}
			return tmps;
		}
		
		
		private void drawSkill(Canvas canvas, int unitID, String nM, int uX, int uY, int maxCOF, int sKiLL)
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
					(uX+maxCOF)-UX16-(UX4 - UX16 + UX18*Settings.markerSize)*xCORR +(xPl)- (UX4 - UX16 + UX18*Settings.markerSize),
					(uY+maxCOF)-(UX16+(UX4 - UX16 + UX18*Settings.markerSize - UX16- UX32)*(iCC)),
					(uX+maxCOF)-UX16-(UX4 - UX16 + UX18*Settings.markerSize)*xCORR +(xPl),
					(uY+maxCOF)-(UX16+(UX4 - UX16 + UX18*Settings.markerSize - UX16- UX32)*(iCC-1))	
			);
			
			canvas.drawRect(RE,PP);
			
			
			PP.setStyle(Paint.Style.STROKE);
			PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 0));
			canvas.drawRect(RE,PP);
			
			// Text is drawn only when maxCOF exceeds 30; smaller markers show the coloured box
			// alone.
			if(maxCOF>30)
			{
				PP.setTextSize
				(     fitTextInto(
						"MW",
						UX4 + UX18*Settings.markerSize-UX16,
						UX4 -UX16-UX16+ UX18*Settings.markerSize																			
				   )); 
			
				PP.setStyle(Paint.Style.FILL);		
			
				canvas.drawText(nM, 
						(uX+maxCOF)-UX16-(UX4 - UX16 + UX18*Settings.markerSize)*xCORR +(xPl)- (UX4 - UX16 + UX18*Settings.markerSize)+((UX4 - UX16 + UX18*Settings.markerSize - PP.measureText(nM))/2.0f)
					, (uY+maxCOF)-(UX16+(UX4 - UX16 + UX18*Settings.markerSize - UX16- UX32)*(iCC-1))-UX16/2, PP);	
			}			
		}		
	}
}
