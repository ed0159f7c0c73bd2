package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

public class Game extends Activity {
    private int BUT4X;
    private int BUTY;
    private int cDist;
    private int cyCORR; //vertical shift of the city labels when a unit box is moved
    private int erI; //count of graphics that could not be drawn
    private int erN; //code of the last graphics error
    private int iOPT;
    private int wwi; //width of the view
    private int yLine2;
    private Paint PP;
    private Rect iBounds;
    private Bitmap[] MyGr;
    private boolean LOAD_IN_PR;
    private boolean PRETURN_IN_PR;
    private boolean ON_DRAW_IN_PR;
    private boolean isFullScreenMap;
    private boolean SAVE_IN_PR;
    private String UN;
    private String aNote;
    private int hhe; //height of the view
    private int bAttUID;
    private int bDefUID;
    private int uSize;
    private int iAPI;
    private int butRole3;
    private int GameOver;
    private int ToMapX;
    private int ToMapY;
    private int menuStat;
    private int TUC; //current turn
    private int iDiffLevel;
    private int zUID; //selected unit
    private int menuRes;
    private int RESID;
    private int menuMain;
    private int TI_FOR;
    private int okUIDCC;
    private int fMapX;
    private int fMapY;
    private byte[] CitySize;
    private byte[] CitySupply;
    private String[] CityName;
    private String[] UT_NAME;
    private String[] UT_Guide;
    private byte[] UT_HP;
    private byte[] UT_PID;
    private byte[] UT_STR;
    private byte[] UT_MP;
    private int[] UT_eReact;
    private String[] uName;
    private int[] uBat;
    private short[] uWithUnit;
    private byte[] uX;
    private byte[] uY;
    private int[] uMP;
    private byte[] uHP;
    private byte[] UT;
    private byte[] uFat;
    private byte[] uKnown;
    private int[][] lMap; //land map, cities are 1000 + city index
    private byte[][] fromMap;
    private short[][] kMap;
    private byte[][] rMap;
    private byte[][] uMap; //unit count per tile
    private int[][] eMap;
    private byte[][] Map9;
    private byte[][] sMap;
    private boolean[][] roadMap;
    private byte[][] stormMap;

    class Panel extends View implements View.OnTouchListener, View.OnKeyListener {
        private int BUT4Y;
        private int HX10;
        private int HX12;
        private int HX2;
        private int HX25;
        private int HX3;
        private int HX32;
        private int HX4;
        private int HX50;
        private int HX8;
        private int HX_2_3;
        private float ciMEA;
        private int cityTextSize;
        private int iXX;
        private int iXX2;
        private int iYY;
        private int iYY2;
        private int pTTT;
        private int uFitPer;
        private int xPl;
        private Rect RE = new Rect();
        private RectF REF = new RectF();
        private Path pa = new Path();
        private String VPS = "";
        private int gId9 = 0;
        private int dufX = 0;
        private int dufY = 0;
        private int duHEXX = 0;
        private int pHEXX = 0;
        private int iCC = 0;
        private int xFontSize = 6;
        private boolean[] skillCC = new boolean[250];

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
                for (int u=0;u<250;u++)skillCC[u]=false;
                for (int u=0;u<250;u++)if (uWithUnit[u]>-1 && UT[u]>-1)skillCC[uWithUnit[u]]=true;
            }

            PP.setStyle(Paint.Style.FILL); PP.setAlpha(255);
            // The scan runs 3 tiles past the visible count on the left and top, and 4 past it on
            // the right and bottom, so oversized sprites at the edges are still drawn. The bounds
            // test then limits it to the 27 x 22 map.
            for (int x=(fMapX-ToMapX-3); x<(fMapX+ToMapX+4); x++){ for (int y=(fMapY-ToMapY-3); y<(fMapY+ToMapY+4); y++) {
                if (x>-1 && y>-1 && x<27 && y<22 && (lMap[x][y]==100 || lMap[x][y]==200)){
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
                if (x>-1 && y>-1 && x<27 && y<22){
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
                if (x>-1 && y>-1 && x<27 && y<22){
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
                if (x>-1 && y>-1 && x<27 && y<22 && lMap[x][y]>0){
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
                if (x<=-1 || y<=-1 || x>=27 || y>=22){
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
                    if (x>-1 && y>-1 && x<27 && y<22
                            && (lMap[uX[zUID]][uY[zUID]]==0 && lMap[x][y]==0 || lMap[uX[zUID]][uY[zUID]]>0 && lMap[x][y]>0)
                            && (x!=uX[zUID] || y!=uY[zUID])
                            && lMap[x][y]>0
                            && (uMap[x][y]==0 || sMap[x][y]==0)
                            && DistTo(x,y,uX[zUID],uY[zUID])<uMP[zUID]+1){
                        xPl = y%2==1 ? HX2 : 0;
                        iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
                        PP.setColor(Color.argb(32,0,255,0));
                        // Unit types 16 and 17 get a fainter fill. Enemy tiles are tinted red.
                        if (UT[zUID]==16 || UT[zUID]==17) PP.setColor(Color.argb(24,0,255,0));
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
                if (x>-1 && y>-1 && x<27 && y<22 && kMap[x][y]<0 && (x+y+TUC)%5==pass){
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
                if (x>-1 && y>-1 && x<27 && y<22 && lMap[x][y]==9){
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
                if (x>-1 && y>-1 && x<27 && y<22 && fromMap[x][y]==-7 && eMap[x][y]==2 && sMap[x][y]==0){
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
                if (x>-1 && y>-1 && x<27 && y<22){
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
                if (x>-1 && y>-1 && x<27 && y<22){
                    int parity = y%2;
                    xPl = parity==1 ? HX2 : 0;
                    if (roadMap[x][y]){
                        // Road endpoints are tile centres, hence the extra HX2 on both axes.
                        iXX = (x-fMapX+ToMapX)*pHEXX+xPl+HX2; iYY = (y-fMapY+ToMapY)*pHEXX+HX2;
                        if (iXX-HX2 < wwi && iXX+pHEXX > 0 && (iYY<yLine2 || iYY<yLine2+BUTY) && iYY+pHEXX+HX2 > 0){
                            // Each road tile draws links only to its east neighbour and its two
                            // lower neighbours. This covers every link exactly once.
                            if (x+1<27 && roadMap[x+1][y]){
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
                            if (iOPT<27 && y+1<22 && roadMap[iOPT][y+1]){
                                xPl = (y+1)%2==1 ? HX2 : 0; iXX2 = (iOPT-fMapX+ToMapX)*pHEXX+xPl+HX2; iYY2 = (y+1-fMapY+ToMapY)*pHEXX+HX2;
                                if (!isFullScreenMap){PP.setStrokeWidth(HX12); PP.setColor(Color.argb(72,0,0,0));
                                    canvas.drawLine(iXX, iYY, iXX2, iYY2, PP); PP.setStrokeWidth(HX12-HX50); PP.setColor(Color.argb(72,83,83,48));
                                    if (eMap[x][y]==2 && eMap[iOPT][y+1]==2 && Settings.terrain>0) PP.setColor(Color.argb(72,90,40,40));}
                                canvas.drawLine(iXX, iYY, iXX2, iYY2, PP);}

                            // Lower-left neighbour: x on odd rows and x-1 on even rows.
                            if (parity==1) iOPT = x; else iOPT = x-1;
                            if (iOPT>-1 && y+1<22 && roadMap[iOPT][y+1]){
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
                if (x>-1 && y>-1 && x<27 && y<22 && Settings.storms>0){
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
                if (x>-1 && y>-1 && x<27 && y<22 && fromMap[x][y]>0 && lMap[x][y]<1000 && uMap[x][y]==0 && sMap[x][y]==1 && eMap[x][y]==1){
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
                    if (x>-1 && y>-1 && x<27 && y<22){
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
                if (x>-1 && y>-1 && x<27 && y<22 && lMap[x][y]>=1000){xPl = y%2==1 ? HX2 : 0; iXX = (x-fMapX+ToMapX)*pHEXX+xPl; iYY = (y-fMapY+ToMapY)*pHEXX;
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
                                if (below<22 && uMap[x][y]>0 && uMap[x][below]<1 && sMap[x][y]>0){
                                    RE.set(iXX-HX10-HX25+HX32*2, iYY+HX2-HX10*3+HX32*2+HX2+HX4+HX12, iXX+pHEXX+HX10+HX25+HX32*2, iYY+HX2+HX10+HX32*2+HX2+HX4+HX12+HX12);
                                }
                                int above = y-1;
                                if (above>=0 && uMap[x][y]>0 && uMap[x][above]<1 && sMap[x][y]>0){
                                    RE.set(iXX-HX10-HX25+HX32*2, iYY+HX2-HX10*3+HX32*2-HX2-HX8, iXX+pHEXX+HX10+HX25+HX32*2, iYY+HX2+HX10+HX32*2-HX2-HX8+HX12);}
                                PP.setColor(Color.argb(40,0,0,0));
                                canvas.drawRect(RE, PP);

                                //name box, moved off units when the neighbouring tile is free
                                RE.set(iXX-HX10-HX25, iYY+HX2-HX10*3, iXX+pHEXX+HX10+HX25, iYY+HX2+HX10+HX12);
                                if (below<22 && uMap[x][y]>0 && uMap[x][below]<1 && sMap[x][y]>0){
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
                        {if (Settings.cityIcon!=2) {VPS="VP:"+(int)CitySize[iCC]+" (SUP)";} if (Settings.cityIcon==2) {VPS="VP"+(int)CitySize[iCC]+" SUP";}}
                    else VPS="::: VP "+(int)CitySize[iCC]+" :::";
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
                if (x>-1 && y>-1 && x<27 && y<22 && lMap[x][y]>=1000){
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
                            {VPS="VP:"+(int)CitySize[iCC]+" (SUP)";}
                        else VPS="::: VP "+(int)CitySize[iCC]+" :::";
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
            for (int y=0;y<22;y++){ for (int x=0;x<27;x++){ if (uMap[x][y]>0 && sMap[x][y]==1 && x>=(fMapX-ToMapX-2) && y>=(fMapY-ToMapY-1) && x<=(fMapX+ToMapX+3) && y<=(fMapY+ToMapY+2)){
            // pTTT numbers the units on a tile 1, 2, 3 and so on. This index picks each unit's
            // cell in the layouts below.
            pTTT=0; for (int u=0;u<250;u++){ //spread the units of a tile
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
            if (u!=zUID && (UT[u]!=16 || uMap[x][y]!=1)){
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
                if (x>-1 && y>-1 && x<27 && y<22){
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
                        VPS=uName[zUID]+"  MP:"+uMP[zUID]+"/"+(int)UT_MP[UT[zUID]]+"  Ba:"+uBat[zUID]+"  Fa:"+FB(uFat[zUID],100)+"%  "+GetEnc(zUID)+getStrikeGuide(zUID)+GetUnderlying(uX[zUID],uY[zUID]);
                    } else if (UT_eReact[UT[zUID]]<3){
                        VPS=SHO(uName[zUID])+"  HP:"+(int)uHP[zUID]+"/"+(int)UT_HP[UT[zUID]]+"  MP:"+uMP[zUID]+"/"+(int)UT_MP[UT[zUID]]+"  Ba:"+uBat[zUID]+"  Fa:"+FB(uFat[zUID],100)+"%"+GetEnc(zUID)+GetUnderlying(uX[zUID],uY[zUID]);
                    } else if (UT_MP[UT[zUID]]>0) {
                        VPS="MP: "+uMP[zUID]+"/"+(int)UT_MP[UT[zUID]]+"  "+uName[zUID]+" - "+UT_Guide[UT[zUID]]+GetUnderlying(uX[zUID],uY[zUID]);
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
    }

}
