package com.galvozo.dday;

import android.app.Activity;
import android.view.View;

public class Game extends Activity {

    private String[] UT_Guide;
    private String[] UT_ABBR;
    private  byte[] UT_HP;
    private  byte[] UT_STR;
    private  byte[] UT_MP;
    private  int[] UT_eReact;

    private String[] uName;
    private String[] uNote;
    private int[] uBat;
    private short[] uWithUnit;            //which units are assigned to each unit

    private byte[] uHP;
    private byte[] UT;
    private byte[] uFat;

    private int[] uMP;

    private int movedFromX;
    private int movedFromY;

    private boolean skipRiverYesNo;         //should we display yes/no with river warning
    private int gmUID;                      //unit which is going to move
    private int gToX;
    private int gToY;
    private int gIsEscape;

    private int gBattleUID;

    private int mostBatLimit;
    private int leastBatLimit;

    private int yesType;               //which type of yes/no question
    private int yesReturn;              //what answer to that question

    class Panel extends View implements View.OnTouchListener, View.OnKeyListener {

        private boolean[] skillCC = new boolean[250];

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
                if (UT[unit] == 16) return "\n\nAir Force unit: This type of unit can bombard enemy units, airsupply one encircled own unit, and protect nearby units from enemy air force strafing. Tap enemy unit within bombing range (which is shown as a circle when air force unit is selected) to bombard it (requires full move points, which state is shown on the air force unit with a single line instead of multiple move point squares). Bombardment can result in a loss of HP, loss of MPs, increase in Fatigue, or be ineffective (IE). Bombarding a hexagon with multiple units increases changes of a hit, as do bombarding known unit with lot of HPs or mobile units which are bigger targets (units with trucks, tanks, etc). Similarly enemy unit in swamp or forest is a harder target. If attacked by enemy unit air force unit might withdraw multiple hexagons and lose extra MPs (to be out of action one or more turns). In addition, air force unit can scout unseen (blacked) enemy area, this is done by touching unknown enemy area, this will reveal some hexagons near the selected hexagon, and possible identify some of the revealed units.  You can also tap own out-of-supply combat unit to airsupply it: this action reduces turns-in-siege counter and the encircled unit may receive 1 MP (please note that the unit might have negative MPs so adding 1 MP does not result in positive MPs). Operational bombing range is shown with circle, both airsupply range and rebase range are couple of hexagons more than bombing range. Air force unit will also prevent enemy air force from strafing nearby units, the range of this protection depends on the scale of the campaign and the closer the ground combat units is to the air force unit the more likely it is protected from enemy strafing.";
                if (UT[unit] == 42) return "\n\nDestroy minefield without losing move points.";
                if (UT[unit] == 17) return "\n\nTap enemy area to scout it (action requires full move points).";
                if (UT[unit] == 15) return "\n\nConsumes move points (MPs) from enemy unit which enters the hexagon. Will return to resource pool if located in safe rear area.";
            }
            return "";
        }


        private String getPossibleMostBattles(int unit) {
            // For type 16 this count is shown as a bombing total and returns before the
            // Settings.mostMarkers check, so it appears even when markers are switched off.
            if (UT[unit] == 16 && uBat[unit] > 0) return "\n\n" + uName[unit] + " has bombarded enemy units " + uBat[unit] + " time" + GetSS(uBat[unit]) +  ".";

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
                int unitTempLevel = UT[unit];
                if (unitTempLevel == 16)
                    return "\n\nTap enemy unit to bombard it (requires full move points). Operational range is 6 hexagons.";
                if (unitTempLevel == 17)
                    return "\n\nTap enemy area to explore it (requires full move points). Operational range is 3 hexagons.";
                if (unitTempLevel == 15) return "\n\nConsumes MPs from enemy units.";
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
            if (UT[unit] == 16 || UT[unit] == 17) {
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
                for (int uAsr = 0; uAsr < 250; uAsr++) {
                    // Each match is put in front of the text built so far, so the list reads from
                    // the highest slot down to the lowest.
                    if (uWithUnit[uAsr] == unit && UT[uAsr] > -1) AssignedUnitDetails = "# " + uName[uAsr] + " [" + UT_ABBR[UT[uAsr]] + "] " + UT_Guide[UT[uAsr]] + "\n" + AssignedUnitDetails;
                }

                // Removes every literal "[]" from the built list, so an entry whose abbreviation
                // is an empty string shows no empty brackets.
                AssignedUnitDetails = "\n\nSPECIAL SKILLS & GEAR:\n\n" + AssignedUnitDetails.replace("[]", "");
                return AssignedUnitDetails;
            }
            return "";
        }
    }
}
