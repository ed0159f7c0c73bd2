package com.galvozo.dday;

import android.app.Activity;
import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

public class Game extends Activity {

    //General variables
    private boolean aiVisibleAfterMove,aiVisibleBeforeMove;
    private int attacksDAT;
    private int prevMapX,prevMapY;
    private int bAttUID,bDefUID, iAPI;
    private int wasImmMode,TUC; //little tick to avoid applying status bar changes too often, if they were not changed
    private int gR1;
    private boolean PRETURN_IN_PR, LOAD_IN_PR,  isFullScreenMap,  backOnce, runOnceAfterSettings, runOnceAfterList, needSaving, forceInv;
    private int animationUID,aiMovePhase,prevHEXX,wwi,hhe,menuStat,menuMain,menuRes,RESID,zUID;
    private int fMapX, fMapY;
    private int loopRes7, okUIDCC;
    private String UN;
    private String aNote;

    // Arrays
    private int uMP[];
    private byte UT[], uX[], uY[],UT_MP[],uTuBC[], sMap[][], aiMOVE[];
    private int UT_eReact[];
    private byte UT_PID[];

    //Extras
    private String uNote[];

    private int TI_CITY,TI_SET,TI_SKULL,TI_FOR, TI_BG;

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
        private int BUT4Y, HX10, HX12, HX2, HX25, HX3, HX32, HX4, HX50, HX8, HX_2_3, UX13, UX16, UX18, UX22, UX32, UX4, uFitPer, upXX, upYY, minSkipX, minSkipY, miMaX, miMaY, mmXX, mmYY, moveXX, moveYY, wUID, cCID, pTTT, fromU;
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
        private float downPX=-1,downPY=-1;
        private String VPS="",strNO="";
        private DashPathEffect DaEf=new DashPathEffect(new float[]{Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12, Core.HEXX/12}, 0);
        private int gId9=0,dufX=0,dufY=0,duHEXX=0,pHEXX=0,skipFP=0,oUID=-1,iCC=0,xCORR=0,aiWasAtXY=-1, ffHeight=1, ffWidth=1,dYY_FIX=0, dXX_FIX=0, dotSIZE=8, xFontSize=6, skipEmpCheck=0;
        private boolean skillCC[]=new boolean[250],resDrawn[]=new boolean[250];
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
                boolean ux;
                if(aiMovePhase==0){
                    zUID=-1; animationUID=-1;

                    // Select unit to move
                    for(int r11 = 1; r11 < 27; r11++){ for(int r12 = 0; r12 < 7; r12++){ for(int u=0; u<250;u++){
                        // Units are scanned in seven passes keyed on (u+r12+TUC)%7, so the order
                        // in which AI units get picked shifts with the turn count TUC instead of
                        // always favouring low indices. The outer r11 loop widens the search
                        // radius around the current view from 1 to 26 hexes, so units nearest the
                        // screen are chosen first.
                        if((u+r12+TUC)%7==0 && animationUID==-1 && aiMOVE[u]<=5 && uMP[u]>0 && UT[u]>-1 && uX[u]>-1 && uY[u]>-1 && uX[u]<27 && uY[u]<22 && UT_eReact[UT[u]]<3 && UT_MP[UT[u]]>0){
                            if(UT_PID[UT[u]]==2 && DistTo(fMapX,fMapY,uX[u],uY[u])<=r11){
                                ux=IsEMapSetEnemy(uX[u],uY[u], 2, uMP[u]);
                                if(ux || sMap[uX[u]][uY[u]]==1){ //either you care already about that unit or it is close and needs to make its move early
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
                        for(int u=0; u<250; u++){
                            if(UT[u]==17/*UT_Spy*/){ KillUnit(u,0); }
                        }
                        needSaving=true;
                    }
                    if(Settings.fakeUnits<1){ //remove fakes if option is turned off
                        for(int u=0; u<250; u++){
                            // Unit types 45, 46, 48 and 49 are the fake units removed when
                            // fakeUnits is below 1.
                            if(UT[u]==45 || UT[u]==46 || UT[u]==48 || UT[u]==49){ KillUnit(u,0); needSaving=true; }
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

            if(keyCode==24){ //VOLUME UP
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
            if(keyCode==25){ //VOLUME DOWN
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

            if(keyCode==82){ //menu
                forceInv=true;
                showSettingsView(); //open the settings view
                return true;
            }

            // Back steps out of one layer at a time: full map, menu 9999, notes or resources,
            // selection, main menu, then a warning. Only a second press after the warning cancels
            // the AI and auto-select callbacks and falls through to the default handling, which
            // ends the activity.
            if (keyCode == 4 && msg.getRepeatCount() == 0) { //Back Button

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
            Core.HEXX = wwi / 27 < hhe / 22 ? wwi / 27 : hhe / 22;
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
            for(int u=0;u<250;u++){
                 if(UT[u]>-1 && uX[u]>-1){ //only deal with living units
                    uTuBC[u]=0;
                 }
            }

            // Stop auto-selecting units
            handlerAutoSelect.removeCallbacks(handlerTaskAutoSelect);

            // Reset badges
            for(int u=0;u<250;u++) uNote[u]="-";

            //Initialise move plans for AI units
            for(int u=0;u<250;u++){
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
                for(int r11 = 0; r11 < 7; r11++){
                    for(int u=0; u<250; u++){
                        if( ((u+r11+TUC)%7==0) && UT[u]>-1 && uX[u]>-1 && uY[u]>-1 && uX[u]<27 && uY[u]<22 && UT_MP[UT[u]]>0 && UT_PID[UT[u]]==2 && uMP[u]>0 && UT_eReact[UT[u]]<3){

                            // Without animation, each eligible unit gets one aiMoveUnits call for
                            // each of its move points. The limit is re-read from uMP[u] on each
                            // pass, so it tightens as points are spent.
                            for(int mm=0; mm<uMP[u]; mm++){
                                aiMoveUnits(u);
                            }

                        }
                    }
                }//loop over all units
                // Do after loop tasks
                ProcessPreturn();

            }
        } // EndTurn





    } 

}
