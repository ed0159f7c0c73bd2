package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

public class Game extends Activity {
    private int BUTY;
    private int iOPT;
    private int wwi;
    private int yLine2;
    private Paint PP;
    private Rect iBounds;
    private boolean PRETURN_IN_PR;
    private boolean isFullScreenMap;
    private int hhe;
    private int ToMapX;
    private int ToMapY;
    private int menuStat;
    private int TUC;
    private int resUpperY;
    private int zUID;
    private int menuRes;
    private int loopRes7;
    private int fMapX;
    private int fMapY;
    private int[] ResMeID;
    private String[] UT_Guide;
    private byte[] UT_PID;
    private byte[] UT_STR;
    private byte[] UT_MP;
    private int[] UT_eReact;
    private byte[][] gStats;
    private int[] uRestEnc;
    private short[] uWithUnit;
    private byte[] uX;
    private byte[] uY;
    private int[] uMP;
    private byte[] UT;
    private int[][] lMap;
    private int[][] eMap;


    class Panel extends View implements View.OnTouchListener, View.OnKeyListener {

        private int BUT4Y;
        private int HX10;
        private int HX12;
        private int HX2;
        private int HX25;
        private int HX32;
        private int HX50;
        private int iXX;
        private int iYY;
        private int xPl;
        private Path pa = new Path();
        private String VPS = "";
        private int pHEXX = 0;
        private boolean[] resDrawn = new boolean[250];
        private byte[] resCount = new byte[250];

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
                        if (i > -1 && j > -1 && i < 27 && j < 22) {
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
                                    if (i + 1 < 27) {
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
                                    if (j + 1 < 22) {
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
                                    if (j + 1 < 22) {
                                        if (iOPT < 27) {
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
                        if (i > -1 && j > -1 && i < 27 && j < 22) {
                            if (j % 2 == 1) xPl = HX2;
                            else xPl = 0;
                            if (lMap[i][j] == 0) {
                                iXX = (i - fMapX + ToMapX) * pHEXX + xPl;
                                iYY = (j - fMapY + ToMapY) * pHEXX;
                                if ((iXX - HX2 < wwi) && (iXX + pHEXX + HX2 > 0) && ((iYY < yLine2 && !PRETURN_IN_PR) || (iYY < hhe - BUT4Y && PRETURN_IN_PR)) && (iYY + pHEXX + HX2 > 0)) {
                                    if (j % 2 == 1) iOPT = i;
                                    else
                                        iOPT = i - 1;
                                    // The check j - 1 > 0 also skips neighbours in row 0, so water
                                    // hexes in row 1 get no coast along their top edges.
                                    if (j - 1 > 0) if (iOPT > -1) if (lMap[iOPT][j - 1] > 0) {
                                        canvas.drawLine(iXX, iYY + HX10, iXX + HX2, iYY - HX10, PP);
                                    }
                                    if (j % 2 == 1) iOPT = i + 1;
                                    else
                                        iOPT = i;
                                    if (j - 1 > 0) if (iOPT < 27) if (lMap[iOPT][j - 1] > 0) {
                                        canvas.drawLine(iXX + HX2, iYY - HX10, iXX + pHEXX, iYY + HX10, PP);
                                    }
                                    if (i + 1 < 27) if (lMap[i + 1][j] > 0) {
                                        canvas.drawLine(iXX + pHEXX, iYY + HX10, iXX + pHEXX, iYY + pHEXX - HX10, PP);
                                    }
                                    if (j % 2 == 1) iOPT = i;
                                    else
                                        iOPT = i - 1;
                                    if (j + 1 < 22) if (iOPT > -1) if (lMap[iOPT][j + 1] > 0) {
                                        canvas.drawLine(iXX + HX2, iYY + pHEXX + HX10, iXX, iYY + pHEXX - HX10, PP);
                                    }
                                    if (j % 2 == 1) iOPT = i + 1;
                                    else
                                        iOPT = i;
                                    if (j + 1 < 22) if (iOPT < 27) if (lMap[iOPT][j + 1] > 0) {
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
                for (int i = 0; i < 250; i++) {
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
                    for (int k = 0; k < 250; k++) {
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
                                                            String AU = ((int) (resCount[UT[k]])) + "X   ";
                                                            DrawBut(canvas, lk - 1, AU + getRN(k), UT_Guide[UT[k]], getClickGuide(UT[k]));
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
    }
}
