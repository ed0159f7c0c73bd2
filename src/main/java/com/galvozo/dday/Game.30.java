package com.galvozo.dday;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

/*
 * Game activity: touch-and-key panel for launching the store page, applying hardware
 * acceleration, selecting units under a tap, cycling to the next unit, and marking
 * units as done.
 * Members used here that are declared elsewhere in the class:
 *   private void POP(String s)
 *   private void setZUID(int zUID2)
 *   private int FindUnitNext(int i, int i1, int i2, int i3, int distLow5)
 *   private int GetLowestSelPriority()
 *   private void showUnitList(int i, int i1, int i2)
 *   private void markUnitDone(int i)
 *   private void autoNextIfNeeded()
 */
public class Game extends Activity {

    private boolean needSaving;
    private boolean SCROLLING;
    private int wasHWAcc;
    private int zUID;
    private int zUID2;
    private long downTimer;
    private int fMapX;
    private int fMapY;
    private byte[] UT_PID;
    private byte[] UT_MP;
    private String[] uNote;
    private byte[] uX;
    private byte[] uY;
    private int[] uMP;
    private byte[] UT;
    private byte[] uKnown;

    class Panel extends View implements View.OnTouchListener, View.OnKeyListener {

        private int pHEXX = 0;
        private int skipFP = 0;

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
                int gaps = 0;
                // Search starts just after zUID2; if zUID2 is -1 it starts at 0, and the second
                // loop wraps round so the first matching unit is still found.
                for (gaps = 1 + zUID2; gaps < 250; ++gaps) {
                    if(uX[gaps] == unxt && UT[gaps]>-1 && uY[gaps] == unyt) {
                        // Type 15 is excluded here and handled below as a minefield; UT_PID must
                        // be 1 for the unit to be selectable.
                        if(UT[gaps] != 15 && UT_PID[UT[gaps]] == 1) {
                            setZUID(gaps);
                            return;
                        }
                    }
                }
                for (gaps = 0; gaps < 250; ++gaps) {
                    if(uX[gaps] == unxt && UT[gaps]>-1 && uY[gaps] == unyt) {
                        if(UT[gaps] != 15 && UT_PID[UT[gaps]] == 1) {
                            setZUID(gaps);
                            return;
                        }
                    }
                }
            }

            // Reached only when no selectable unit was found, or after a long press has opened the
            // list.
            if(!SCROLLING) {
                for (int gaps = 0; gaps < 250; ++gaps) {
                    if(uX[gaps] == unxt && uY[gaps] == unyt && UT[gaps] == 15) {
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
                    final int i = 9;
                    // Last pass with -2 in place of the previous unit and only i = 9 at the far
                    // distance.
                    nextUnit = FindUnitNext(fMapX, fMapY, -2,i, distHigh);
                    if (nextUnit > -1) setZUID(nextUnit);
                }
            }
        }

        private void TouchMarkSelectedUnitDone(final int unxt) {
            int a;
            // Long press: mark unit permanently done
            if(SystemClock.uptimeMillis()/1000 - downTimer > 1  && ( UT_MP[ UT[unxt]] > 0 )) {

                a = unxt;
                // Values of 96 and above count as done at the check below; 97 is the permanent
                // mark.
                uKnown[a] = 97;
                POP("MARK DONE\n\nCurrent unit marked permanently DONE for both this and future turns!\n\nThis unit will no longer be included in the NEXT UNIT selection process which goes through units with MPs.\n\nYou can revoke the Marked permanently done status by either selecting the unit and choosing UNDONE button or simply by moving the unit.\n\n");
                uNote[unxt] = "Permanently Done";
                needSaving = true;
                zUID = -1;

            } else {
                // Very long press: mark all own units undone
                if( SystemClock.uptimeMillis()/1000 - downTimer > 2 ) {

                    POP("MARK DONE\n\nAll units with move points marked UNDONE for the current ongoing turn!\n\n");

                    for(  a = 0; a < 250; ++a) {
                        if(UT[a] > -1 && UT_PID[UT[a]] == 1) { // if is own unit
                            uKnown[a] = 0; // clear done mark
                        }
                    }
                }
                // A unit with move points that is already marked done gets its selection priority
                // back instead of being marked again.
                if( uMP[unxt] > 0 && uKnown[unxt] >= 96 ) {
                    uKnown[unxt] = (byte)GetLowestSelPriority();
                } else {
                    markUnitDone(unxt);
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


    }
}
