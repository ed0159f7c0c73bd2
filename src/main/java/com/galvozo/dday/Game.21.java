package com.galvozo.dday;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Main game activity. Map arrays are indexed [x][y]; every map coordinate the touch handler
 * derives is clamped to x 0..26 and y 0..21, so a 27 by 22 hex grid is assumed.
 */
public class Game extends Activity {
        private int         BUT4X;
        private int         BUTY;
        private int         prevMapX;
        private int         prevMapY;
        private int         wwi;
        private int         yLine2;
        private boolean     PRETURN_IN_PR;
        private boolean     needSaving;
        private boolean     skipUpTouch;
        private boolean     skipInv;
        private boolean     forceInv;
        private boolean     isFullScreenMap;
        private boolean     CLICK_IN_PR;
        private boolean     backOnce;
        private boolean     SCROLLING;
        private boolean     doAutoMove;
        private String      hlPREVIOUS;
        private String      aNote;
        private int         prevHEXX;
        private int         uSize;
        private int         butRole3;
        private int         ToMapX;
        private int         ToMapY;
        private int         menuStat;
        private int         TUC;
        private int         resUpperY;
        private int         ZoomsMaxX;
        private int         iDiffLevel;
        private int         zUID;
        private int         menuRes;
        private int         RESID;
        private int         menuMain;
        private int         loopRes7;
        private int         downX;
        private int         downY;
        private int         okUIDCC;
        private int         tHumanVP;
        private long        downTimer;
        private long        mainTimer;
        private int         fMapX;
        private int         fMapY;
        private int         [] ResMeID;
        private String      [] UT_NAME;
        private String      [] UT_Guide;
        private byte        [] UT_HP;
        private byte        [] UT_PID;
        private byte        [] UT_STR;
        private byte        [] UT_MP;
        private int         [] UT_eReact;
        private int         [] UT_CanBeCarried;
        private String      [] uName;
        private String      [] uNote; // short note shown inside the unit buttons, aNote is the general message line
        private int         [] uRestEnc;
        private short       [] uWithUnit;
        private byte        [] uX;
        private byte        [] uY;
        private int         [] uMP;
        private byte        [] uHP;
        private byte        [] UT;
        private byte        [] uFat;
        private byte        [] uKnown;
        /**
         * Together with uMap and eMap, it is indexed by the hex under the finger at press time
         * (downX, downY). Those values are always clamped to the grid before use.
         */
        private int         [][] lMap; // landscape map
        private byte        [][] uMap; // unit map
        private int         [][] eMap;
        private byte        [][] sMap; // supply map
        private String      iWelcome;

        //FRAME CLASS AND METHODS BELOW ====================================================================================================================

	class Panel extends View implements View.OnTouchListener, View.OnKeyListener {
            private int     HX10;
            private int     HX2; // half hex width, offset of the odd rows
            private float   distPX;
            private float   distPY;
            private int     fromU;
            private int     longBorDist;
            private int     miMaX;
            private int     miMaY;
            private int     minSkipX;
            private int     minSkipY;
            private int     mmXX;
            private int     mmYY;
            private int     moveXX;
            private int     moveYY;
            private int     nowBorDist;
            private int     rescID;
            private int     tX;
            private int     tY;
            private int     upXX;
            private int     upYY;
            private int     xPl;
            /**
             * Coordinates of the last press in pixels. The drag distance is measured from here and
             * compared against one hex size.
             */
            private float   downPX = -1.0F;
            private float   downPY = -1.0F;
            private int     pHEXX = 0;
            private int     skipFP = 0;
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
				if (downY>=22)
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
				if (downX>=27)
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

			// Value 2 is ACTION_MOVE. A drag scrolls the map only when no menu is open, the finger
			// is above the bottom button bar (yLine2), and the view is not the full-screen map.
			if (2 == event.getAction())
			{
				if (menuMain == 0 && menuRes < 2 && event.getY()<yLine2 && !isFullScreenMap)
				{
					moveYY=(int) (event.getY()/pHEXX + fMapY - ToMapY);
					if (moveYY<0)
						moveYY=0;
					if (moveYY>=22)
						moveYY=21;

					if ((moveYY % 2)==1)
                                            xPl=HX2;
					else
                                            xPl=0;

					moveXX=(int) ((event.getX()-xPl)/pHEXX + fMapX - ToMapX);
					if (moveXX<0)
						moveXX=0;
					if (moveXX>=27)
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
                                                        if (fMapX>=27)
                                                                fMapX=26;

                                                        fMapY+=minSkipY;
                                                        if (fMapY<0)
                                                                fMapY=0;
                                                        if (fMapY>=22)
                                                                fMapY=21;

                                                        // The press hex is recomputed against the new
                                                        // origin, so the next move event measures from the
                                                        // finger's current hex and the map does not keep
                                                        // sliding.
                                                        downY = (int) (event.getY()/pHEXX + fMapY - ToMapY);
                                                        if (downY<0)
                                                                downY=0;
                                                        if (downY>=22)
                                                                downY=21;

                                                        if ((downY)%2==1)
                                                                xPl=HX2;
                                                        else
                                                                xPl=0;

                                                        downX=(int) ((event.getX()-xPl)/pHEXX + fMapX - ToMapX);
                                                        if (downX<0)
                                                                downX=0;
                                                        if (downX>=27)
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
                            // Value 1 is ACTION_UP. Everything below reacts only to releases.
                            if (1==event.getAction())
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

			if (1 == event.getAction())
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

                                    if (mmXX>-1 && mmYY>-1 && mmXX<27 && mmYY<22)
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
                                if (upYY>=22)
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
                                if (upXX>=27)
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
                                    if (Settings.MMS>-3 && !isFullScreenMap && menuRes<2 && tX>(wwi-miMaX*27) && tY<miMaY*22)
                                    {
                                        // FullMapOrFocus decides which gesture does what. With a
                                        // value above 0, a long press (one second or more) jumps
                                        // the map and a short tap opens the full map. With a value
                                        // below 1, a press of up to one second jumps and a longer
                                        // one opens the full map.
                                        if ((Settings.FullMapOrFocus > 0 && SystemClock.uptimeMillis()/1000-downTimer >= 1) || (Settings.FullMapOrFocus < 1 && SystemClock.uptimeMillis()/1000-downTimer <= 1)) {
                                            fMapX=FB((tX-(wwi-miMaX*27))/miMaX,0,26);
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
                                                    for (int b=0;b<250;b++) {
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
				if (skipFP==0 && tY<yLine2 && 1 == event.getAction())
					FirePressed(upXX, upYY, zUID);
                        }
                        // skipInv suppresses a single redraw and is cleared every time.
                        if (!skipInv)
                            invalidate();
                        skipInv=false;

                        CLICK_IN_PR=false;
			return true;
		}
	} // end of the frame class
}
