package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class Game extends Activity {
	private int BUT4X;
	private int BUTY;
	private int iKK;
	private int iOPT;
	private int wwi;
	private int yLine2;
	private Paint PP;
	private boolean PRETURN_IN_PR;
	private boolean isFullScreenMap;
	private int hhe;
	private int ToMapX;
	private int ToMapY;
	private int resUpperY;
	private int ZoomsMaxX;
	private int zUID;
	private int menuRes;
	private int menuMain;
	
	private int fMapX;
	private int fMapY;
	private byte[] CitySize;
	private byte[] CitySupply;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private short[] uWithUnit;
	private byte[] uX;
	private byte[] uY;
	private byte[] UT;
	private int[][] lMap;
	private byte[][] rMap;
	private byte[][] uMap;
	private byte[][] uMap2;
	private int[][] eMap;
	private byte[][] Map9;
	private byte[][] stormMap;
	
/* #############################################################################
 ##########################  Panel / Drawing        #############################
 ############################################################################# */

	class Panel extends View implements View.OnTouchListener, View.OnKeyListener {

		private int BUT4Y;
		private int HX10;
		private int HX12;
		private int HX2;
		private int HX50;
		private int HX8;
		private int iXX;
		private int iYY;
		private int miMaX;
		private int miMaY;
		private int xPl;
		
		private Rect RE = new Rect();
		private RectF REF = new RectF();
		private int pHEXX = 0;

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
            	// iKK is the city circle radius base and the offset to the cell centre. Example:
            	// MMS 0 on a screen under 400 wide gives miMaX 4, miMaY 3 and iKK 1.
            	iKK = (miMaX + miMaY)/4;
            	// ZoomsMaxX is the left edge of the minimap, 27 cells wide from the right screen
            	// edge. It is set before the shrink loop, so the fill and cells still use the
            	// width from before any shrink this frame. Example: wwi 480, MMS 0 gives miMaX 5,
            	// so the edge is 480-135 = 345.
            	ZoomsMaxX = wwi - 27*miMaX;
        		PP.setStyle(Paint.Style.FILL);

            	// shrink the minimap while it does not fit the screen
            	for (int p = 0; p < 9; p++) {
            	// Steps Settings.MMS down and recomputes the cell size until the 27x22 grid fits
            	// above yLine2 and leaves at least two HX2 of width on the left. The recompute
            	// adds 3 to both axes, not the 5/4 used above, so after one step the cells become
            	// square. Nine passes cap the shrink at nine steps per frame, and the change to
            	// Settings.MMS persists.
            	if ((22*miMaY+1) > (yLine2-(HX2)*2) || (wwi - 27*miMaX) < (HX2)*2) {
            		Settings.MMS--;
    				miMaX = Settings.MMS+3;
    				miMaY = Settings.MMS+3;
            	}
            	}
            	
            	REF.set(wwi - 27*miMaX+HX10*2, 1, wwi+HX10*2, 22*miMaY+HX10*2);
				
            	PP.setColor(Color.argb(80, 0, 0, 0));
				c.drawRoundRect(REF, HX8, HX8, PP);

        		PP.setColor(Color.argb(255, 24, 24, 96));
				c.drawRect(ZoomsMaxX, 0, wwi , 22*miMaY + 1, PP);
				
				PP.setStrokeWidth(2);
                if (wwi < 1000 && hhe < 1000)
                    PP.setStrokeWidth(1);
            	for (int j = 0; j < 22; j++) {
            		for (int i = 0; i < 27; i++) {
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
        		for (int j = 0; j < 22; j++) {
            		for (int i = 0; i < 27; i++) {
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
				c.drawRect(FB(ZoomsMaxX+(fMapX - 3)*miMaX, ZoomsMaxX, wwi - 1), FB((fMapY - 4)*miMaY+1, 1, 22*miMaY+1), FB(ZoomsMaxX+(fMapX + 3)*miMaX+(miMaX - 0), ZoomsMaxX, wwi - 1), FB((fMapY + 4)*miMaY+(miMaY - 0)+1, 1, 22*miMaY+1), PP);

				c.drawRect(wwi - 27*miMaX - HX50, 1, wwi - 1, 22*miMaY + HX50, PP);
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
				if (i > -1 && j > -1 && i < 27 && j < 22) {
					// Odd rows are offset by half a hex (HX2) in this offset-row hex layout.
					if (j%2 == 1) { xPl=HX2; } else { xPl=0; }
					if (rMap[i][j] == 1) {
				    	iXX = xPl + (i - fMapX + ToMapX) * pHEXX;
						iYY = (j - fMapY + ToMapY) * pHEXX;
						// Skips hexes off screen, with a margin of two HX2. The bottom limit is
						// yLine2 normally and hhe-BUT4Y when PRETURN_IN_PR is set.
						if ((((int)iXX) - HX2*2) < wwi && ( ((int)iXX) + pHEXX + HX2*2) > 0 && ((int)iYY < yLine2 && !PRETURN_IN_PR || (int)iYY < (int)(hhe - BUT4Y) && PRETURN_IN_PR) && ( ((int)iYY) + pHEXX + HX2*2) > 0) {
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
			for (int tuid = 0; tuid < 250; tuid++) {
				if (UT[tuid] > -1 && uX[tuid] < 0 && uY[tuid] < 0 && uWithUnit[tuid] < 0 && UT_STR[UT[tuid]] < 1 && UT_PID[UT[tuid]] == 1) {
					menuRes = 1;
					return true;
				}
			}
		return false;
	}
	
	}
}
