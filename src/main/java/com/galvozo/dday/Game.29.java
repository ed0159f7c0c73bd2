package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class Game extends Activity
{
	private int erI;
	private int erN;
	private int iOPT;
	private int wwi;
	private Paint PP;
	private Rect iBounds;
	private Bitmap[] MyGr;
	private boolean PRETURN_IN_PR;
	private boolean isFullScreenMap;
	private int hhe;
	private int bAttUID;
	private int bDefUID;
	private int iAPI;
	private int ToMapX;
	private int ToMapY;
	private int zUID;
	private int mostBatLimit;
	private int leastBatLimit;
	private int fMapX;
	private int fMapY;
	private String[] UT_ABBR;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private byte[] UT_ICON;
	private byte[] UT_MP;
	private int[] UT_eReact;
	private String[] uNote;
	private int[] uRestEnc;
	private short[] uWithUnit;
	private byte[] uX;
	private byte[] uY;
	private int[] uMP;
	private byte[] uHP;
	private byte[] UT;
	private byte[] uFat;
	private byte[] uKnown;
	private int[][] lMap;
	private byte[][] uMap;
	private byte[][] sMap;
	private boolean[][] roadMap;
	private byte[][] stormMap;

	class Panel extends View implements View.OnTouchListener, View.OnKeyListener {
		private int HX10;
		private int HX12;
		private int HX2;
		private int HX32;
		private int HX4;
		private int HX50;
		private int UX13;
		private int UX16;
		private int UX18;
		private int UX22;
		private int UX32;
		private int UX4;
		private int rXX;
		private int rYY;
		private int uFitPer;
		private int xPl;
		private Paint PP2 = new Paint();
		private Rect RE = new Rect();
		private RectF REF = new RectF();
		private RectF REF2 = new RectF();
		private String VPS = "";
		private String strNO = "";
		private int pHEXX = 0;
		private int iCC = 0;
		private int xCORR = 0;
		private int ffHeight = 1;
		private int ffWidth = 1;
		private int dYY_FIX = 0;
		private int dXX_FIX = 0;
		private int dotSIZE = 8;
		private boolean[] skillCC = new boolean[250];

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
					// units on the same row are less likely to overlap.
					dYY_FIX = HX10 * (u % 10);

					//move the label next to a free neighbouring hex
					if(uY[u]-1 > -1 && uY[u]+1 < 22 && uX[u]-1 > -1 && uX[u]+1 < 27){
						// If both horizontal neighbours are taken, the label tries the free
						// diagonal hexes in turn: upper-left, upper-right, lower-left, then
						// lower-right. If none is free, the default offset stays.
						if(uMap[uX[u]+1][uY[u]] >= 1 && uMap[uX[u]-1][uY[u]] >= 1){
							if(uX[u] % 2 == 1){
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
					&& UT[u] != 16 && UT[u] != 17 && UT[u] != 15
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
					for(int i = 0; i < 250; i++){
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
				if(UT[u] != 16 && UT_HP[UT[u]] > 0 && UT_STR[UT[u]] > 0 && UT_MP[UT[u]] > 0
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
					for(int i = 0; i < 250; i++){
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
						&& (UT_STR[UT[u]] > 0 || UT[u] == 45 || UT[u] == 46
						|| UT[u] == 48 || UT[u] == 49)){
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
						c.drawText("" + (int)uHP[u],
								x+UX22+xPl + (UX4 - PP.measureText("" + (int)uHP[u]))/2.0F,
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
						if(Settings.MPC != 0 && (Settings.MPC != 2 || UT[u] != 16 && UT[u] != 9999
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
							if((UT[u] == 16 || UT[u] == 9999 || UT[u] == 9999
									|| UT[u] == 17) && Settings.MPC == 4)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 255));
							if(UT[u] != 16 && UT[u] != 9999 && UT[u] != 9999
									&& UT[u] != 17 && Settings.MPC == 4)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 0, 0, 165));
							if((UT[u] == 16 || UT[u] == 9999 || UT[u] == 9999
									|| UT[u] == 17) && Settings.MPC == 5)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 56, 56, 255));
							if(UT[u] != 16 && UT[u] != 9999 && UT[u] != 9999
									&& UT[u] != 17 && Settings.MPC == 5)
								PP.setColor(Color.argb(Settings.MpHpAlpha, 66, 66, 255));
							if(Settings.MPC == 0 || Settings.MPC == 1 || (Settings.MPC == 2 || Settings.MPC == 3)
									&& (UT[u] == 16 || UT[u] == 9999 || UT[u] == 9999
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
						if((UT[u] == 17 || UT[u] == 16) && uMP[u] >= UT_MP[UT[u]]){
							REF.set(x+UX16+xPl+dotSIZE*i+UX32, UX16+y+UX32,
									x+UX16+xPl+dotSIZE*i+dotSIZE, UX16+y+dotSIZE+UX32);
						}
						if(UX32 > 0 && iAPI >= 21){
							REF2.set(x+UX16+xPl+dotSIZE*i+UX22, UX16+y+UX22,
									x+UX16+xPl+dotSIZE*i+dotSIZE+UX22, UX16+y+dotSIZE+UX22);
							if((UT[u] == 9999 || UT[u] == 17 || UT[u] == 16)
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
	}
}
