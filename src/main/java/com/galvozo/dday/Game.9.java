package com.galvozo.dday;

import android.app.Activity;

// This part of the Game class covers fog of war, zone of control, unit movement and
// AI moves, and counting helpers. Members it uses that are declared in other parts
// of the class:
//   private void KillUnit(int unitId, int reason)
//   private int HasSupplyRoute(int x, int y, int range)
//   private void GoForOwnCity(int unitId, int depth, boolean z)
//   private void MoveTo(int gmUID, int gToX, int gToY, int gIsEscape, boolean z)
//   private void BattleUnits(int bAttUID, int bDefUID)
//   private boolean IsRoad(int x1, int y1, int x2, int y2)
//   private boolean HasCombatUnitsAt(int x, int y, int side)
//   private int Balance(int x, int y, int side)
//   private int CountUnUT(int unitTypeId)
//   private int DistTo(int x1, int y1, int x2, int y2)
//   private int R(int n)
//   private void TacticDefendMyCity(int unitId, int depth)
//   private int countUnitsAt(int x, int y, int side, int radius)
//   private int BalanceWE(int x, int y)
//   private int EMAPTOWE(int x, int y, int side)
//   private String GetSS(int value)
public class Game extends Activity {

    private int atUID;
    private int unitsAtCC, selNroAt;

    private int Max4;
    
    private int fogBase, zocBase, raZ;
    
    private int C8;

    private int movingFromX, movingFromY;
    
    private int[][] eMap; // controlling side per tile
    private byte[][] fromMap, uMap, sMap, rMap; // rMap: 0 for no river, n for river id n
    private int[][] lMap; // for terrain
    private boolean[][] roadMap;
    
    private byte[][] stormMap;
       
    private byte[] UT, uX, uY, uHP, uFat;
    private int[] uMP, uRestEnc;
    private byte[] uKnown;
       
    private int lost49;
    private String aNote;


    private int TUC;

    private String[] uName;
    private String[] uNote;

    private byte[][] gStats;

    private byte[] UT_HP, UT_PID, UT_MP, UT_STR;
    private int[] UT_VAL1, UT_VAL2, UT_eReact;

    /**
     * Finds a unit slot for a new unit, trying ever costlier choices in order: an empty slot, then
     * slots it frees by killing units. Slot 0 is never handed out. Returns -1 only when every step
     * fails.
     */
    private int GetFreeUID()
    {
        // check for free UIDs
        int i;
        
        for (i=1; i<250; i++)
        {
            if (UT[i]<0)
            {
                return i;
            }
        }
        
        // Types 18 and 27 are the first units given up: the first one found is killed and its slot
        // reused.
        for (i=1; i<250; i++)
        {
            if (UT[i]==18 || UT[i]==27)
            {
                KillUnit(i, 0);
                return i;
            }
                
        }
        
        // Next, a side 2 unit with 0 HP that is not an item (eReact below 3), has strength and is
        // below its type's full HP gets killed with reason 4.
        for (i=1; i<250; i++)
        {
            if (uHP[i]==0)
            {
                if (UT[i]>-1 && UT_eReact[UT[i]]<3 && UT_PID[UT[i]]==2 && UT_STR[UT[i]]>0 && uHP[i]<UT_HP[UT[i]])
                {
                    KillUnit(i, 4);
                    return i;
                }
            }   
        }
        
        
        // Fallback: reuse a unit of one of these types when its type has many units
        
        int k;
        
        // Looks for a unit of one of the listed types whose type still has at least k units,
        // trying k from 10 down to 5, so that types with many units give up a slot first. Type 15
        // only counts while it is off the map (uX below 0). The slot is returned without KillUnit,
        // so the caller overwrites that unit in place.
        for (k=10; k>4; k--)      
        {
            for (i=1; i<250; i++)
            {
                if (
                ((UT[i]==15 && uX[i]<0) || UT[i]==18 || UT[i]==27 || UT[i]==19 || UT[i]==34 || UT[i]==14 || UT[i]==51 || UT[i]==54 || UT[i]==12 || UT[i]==33))
                {
                    if (CountUnUT(UT[i])>=k)
                    {
                        return i;
                    }
                }   
            }
        }
        
        
        // Same as the 0 HP search above, now for units with 1 HP. It runs only after the types
        // with five or more units have been tried.
        for (i=1; i<250; i++)
        {
            if (uHP[i]==1)
            {
                if (UT[i]>-1 && UT_eReact[UT[i]]<3 && UT_PID[UT[i]]==2 && UT_STR[UT[i]]>0 && uHP[i]<UT_HP[UT[i]])
                {
                    KillUnit(i, 4);
                    return i;
                }
            }   
        }
        
        
        // Same type search as above with k from 4 down to 1, so by now any single unit of those
        // types can be taken.
        for (k=4; k>0; k--)                  
        {    
            for (i=1; i<250; i++)
            {
                if (
                ((UT[i]==15 && uX[i]<0) || UT[i]==18 || UT[i]==27 || UT[i]==19 || UT[i]==34 || UT[i]==14 || UT[i]==51 || UT[i]==54 || UT[i]==12 || UT[i]==33))
                {
                    if (CountUnUT(UT[i])>=k)
                    {
                        return i;
                    }
                }   
            }
        }
        
        
        // Last choice: damaged side 2 units with 2 HP.
        for (i=1; i<250; i++)
        {
            if (uHP[i]==2)
            {
                if (UT[i]>-1 && UT_eReact[UT[i]]<3 && UT_PID[UT[i]]==2 && UT_STR[UT[i]]>0 && uHP[i]<UT_HP[UT[i]])
                {
                    KillUnit(i, 4);
                    return i;
                }
            }    
        }
        
        return -1;
    }

    /**
     * raZ is left at 1 (sight radius) or 0 (only the unit's own tile counts, and DistTo==1 then
     * never holds), and is then read by the loop. Side 2 units, units off the map and water units
     * stop early and reveal nothing.
     */
    private void UpdateFOG(int unit, int moved)
    {
        // This method marks the tiles next to a player unit as seen and may reveal hidden enemy units there

        int xx, yy, i;

        raZ=1;

        if (unit<0) { return; }

        if (UT[unit]<0) { return; }
        if (uX[unit]<0) { return; }
        if (UT_PID[UT[unit]]==2) { return; }
        
        // The unit's own tile is always seen, even for units with no strength or HP that return on
        // the next lines.
        sMap[uX[unit]][uY[unit]]=1;

        if (UT_STR[UT[unit]]<1) { return; }
        if (UT_HP[UT[unit]]<1) { return; }
        if (lMap[uX[unit]][uY[unit]]<1) { return; }

        if (stormMap[uX[unit]][uY[unit]]>0)
        {
            raZ=0;
        }  

        // A unit that has moved, has less than 2 HP, is tired (at 2 HP the chance grows with
        // fatigue squared out of 30303), is out of movement points or is resting gets no radius-1
        // look this call. The && binds tighter than ||, so the fatigue test applies only at
        // exactly 2 HP.
        if (moved>0 || uHP[unit]<2 || uHP[unit]==2 && R(30303)<uFat[unit]*uFat[unit] 
                || uMP[unit]<-R(5) || uRestEnc[unit]!=0)
        {
            raZ=0;
        } 

        
        for (yy=uY[unit]-raZ; yy<uY[unit]+raZ+1; yy++)
        {
            
        for (xx=uX[unit]-raZ; xx<uX[unit]+raZ+1; xx++)
        {
        
        if (xx>-1 && yy>-1 && xx<27 && yy<22)
        {
                      
        // Tiles already seen and empty of units are skipped. Tiles seen that still hold units are
        // checked again, so a hidden enemy there can still be revealed.
        if (sMap[xx][yy]>0 && uMap[xx][yy]<1) { continue; }
        // Sight only spreads land to land or water to water.
        if (!(lMap[uX[unit]][uY[unit]]>0 && lMap[xx][yy]>0) && !(lMap[uX[unit]][uY[unit]]<1 && lMap[xx][yy]<1)) { continue; }

        if (DistTo(uX[unit], uY[unit], xx, yy)==1)
        {
        
            // A higher fogBase makes spotting more likely. Example: uY=10, TUC=16, uHP=3, uFat=20
            // gives 60+10+2+9-2=79.
            fogBase= 60 + uY[unit] + 0 + TUC/8 
                + (uHP[unit]*uHP[unit]) - uFat[unit]/10 + 0;

            if (TUC<10)
            {
                fogBase = fogBase + 20 - TUC*2;
            }

            if (stormMap[xx][yy]>0)
            {
                fogBase = fogBase - R(11) - R(11) - R(11) - R(11);
            }

            if (IsRiver(xx, yy, uX[unit], uY[unit], false))
            {
                // obstacle like a river
                fogBase = fogBase - 22 - R(11) - R(11);
            }

            if (lMap[xx][yy]!=1 && lMap[xx][yy]<1000)
            {
                fogBase = fogBase - R(11) - R(11);
            }

            
            // The spotting score is fogBase times the average EMAPTOWE of both tiles, times
            // BalanceWE, times the HP share scaled to 0..25, divided by 100000. If it is at most
            // 40 plus fatigue/5 minus TUC/10, the tile usually stays unseen. Random escapes, type
            // 43/44 units, and standing on a lMap tile in the 1000..1044 range can still let it
            // through. TUC+2 must stay positive for R.
            if ((fogBase * ((EMAPTOWE(xx, yy, 2)+EMAPTOWE(uX[unit], uY[unit], 2))/2)*BalanceWE(xx, yy)*(uHP[unit]*25/UT_HP[UT[unit]]))/100000
                <= 40 + uFat[unit]/5 - TUC/10 + 0
                && (UT[unit]!=43 && UT[unit]!=44 || R(3)!=0)
                && R(TUC + 2 + 0)!=0
                && (R(2)!=0 || lMap[uX[unit]][uY[unit]]<1000 || lMap[uX[unit]][uY[unit]]>1044))
            {
                // tile not seen this time
                if (sMap[xx][yy]==0 && uMap[xx][yy] > 0)
                {
                    fromMap[xx][yy]=-7; // spotted marker
                }

                continue;
            }
            
            // From here on the tile is seen. Hidden enemy units on it are revealed when the score
            // passes the higher limit of 80, when the unit has no MP (2 in 3 chance), or by a
            // random draw.
            sMap[xx][yy]=1;

            for (i=0; i<250; i++)
            {
                if (uY[i]==yy && uX[i]==xx)
                {
                    if (UT[i]>-1)
                    {
                        if (uKnown[i]<1 && UT_PID[UT[i]]!=UT_PID[UT[unit]])
                        {
                            if (
                        (fogBase * ((EMAPTOWE(xx, yy, 2)+EMAPTOWE(uX[unit], uY[unit], 2))/2)*BalanceWE(xx, yy)*(uHP[unit]*25/UT_HP[UT[unit]]))/100000
                            > 80 + uFat[unit]/5 - TUC/10 + 0 || (UT_MP[UT[i]]<1 && R(3)>0) || R(uY[i]/7 + 2 + TUC + 0)==0)
                            {
                                uKnown[i]=1;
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

    /**
     * Returns true only when both tiles are river tiles with different ids and one of the ids is
     * 1. Tiles not on a river, or on the same river, are never split by a river.
     */
    private boolean IsRiver(int x1, int y1, int x2, int y2, boolean useRoadMap)
    {
        // Is there a river in-between these two locations?

        // river: rMap[x][y]>0

        // roads on both tiles cross the river
        if (useRoadMap && roadMap[x1][y1] && roadMap[x2][y2]) { return false; } 

        if (rMap[x1][y1]<1 || rMap[x2][y2]<1) { return false; }

        if (rMap[x1][y1]==rMap[x2][y2])
        {
            // if same river id then there is no river in-between
            return false;
        }

        // the ids differ, but one of them must be river id 1
        if (rMap[x1][y1]!=1 && rMap[x2][y2]!=1) { return false;}
        
        return true;
    }
    
    /**
     * c counts recursion depth through moveTowards and AiMoveOrBattle. The call is dropped once c
     * passes 18, so the mutual recursion always stops.
     */
    private void moveTowards(int unit, int xx, int yy, int c, boolean isEscape)
    {
        // move this unit one tile towards xx,yy, picking the best scored neighbour tile

        int nxx=-1, nyy=-1;
        
        
        int ThisValue, fromValue;
        int bestValue;
        

        if (c>18) { return; }
        if (unit<0) { return; }

        if (DistTo(xx, yy, uX[unit], uY[unit])<2)
        {
            // next to the target
            nxx=xx;
            nyy=yy;
        }
        else
        {
            
        // Lower score is better. Scores start at ten times the distance to the target, and the
        // bonuses and penalties below only change the order among tiles at the same distance.
        bestValue=999;

        fromValue=DistTo(uX[unit], uY[unit], xx, yy);
        
        for (int i=uX[unit]-2; i<uX[unit]+3; i++)
        {
        for (int j=uY[unit]-2; j<uY[unit]+3; j++) 
        {
            
        if (i>-1 && j>-1 && i<27 && j<22 && (!(i==uX[unit] && j==uY[unit])))
        {
        // A unit with 0 HP may only step onto tiles its own side controls.
        if (lMap[i][j]>0 && 
                (eMap[i][j]==UT_PID[UT[unit]] && uHP[unit]<1 || 
                uHP[unit]>0)
                )
        {
            ThisValue = DistTo(i, j, uX[unit], uY[unit]);
            
            // Only the eight adjacent tiles are scored from the 5x5 scan.
            if (!(ThisValue>0 && ThisValue<2))
            {
                continue;
            }

            // this is how we get there:
            ThisValue = 10*DistTo(i, j, xx, yy);

            if (IsRoad(i, j, uX[unit], uY[unit]) )
            {
                if (UT[unit]==6 || UT[unit]==8 || UT[unit]==9 || UT[unit]==10)
                {
                    if (R(2)==0)
                    {
                        ThisValue--;
                    }

                }


                ThisValue = ThisValue - 2 - R(2);
            }


            if (!(lMap[i][j]==1 || lMap[i][j]>10 && lMap[i][j]<1000))
            {
                ThisValue+=3; // terrain penalty
                
            }

            // Tiles holding units cost uMap times (TUC+unit) mod 5, which varies per turn and per
            // unit so stacks do not all pick the same tile.
            ThisValue = ThisValue + uMap[i][j]*((TUC + unit) % 5);

            

            if (movingFromX==i && movingFromY==j)
            {
                // avoid moving back all the time
                ThisValue++;
                ThisValue+=R(3);


            }

            if (uHP[unit]<2 && 
                eMap[i][j] != UT_PID[UT[unit]] &&
                uMap[i][j]>0
                )
            {
                ThisValue++;
                ThisValue+=R(3);
            }

            if (stormMap[i][j]>0)
            {
               
                ThisValue++;
                ThisValue+=R(2);
            }

            if (roadMap[i][j])
            {

                ThisValue--;
            }

            

            if (fromValue>1)
            {
                
                if (countUnitsAt(i, j, 0, 0)>2)
                {
                    ThisValue+=R(2); // crowded tile
                }

            }


            // On a tie, the tile with a larger share of neighbours not held by side 2 wins. Before
            // the first pick, EMAPTO(-1,-1,...) returns 100.
            if (ThisValue < bestValue || ThisValue==bestValue && EMAPTO(i, j, 2, 1) > EMAPTO(nxx, nyy, 2, 1) 
                )
            {
                   
                nxx=i;
                nyy=j;
                bestValue=ThisValue;
            }

        }
        
        }
        }
        }

        }


        if (nxx>-1 && nyy>-1 && nxx<27 && nyy<22) 
        {
            AiMoveOrBattle(unit, nxx, nyy, 1+c, isEscape);
        }
        else
        {
            // When no tile qualified the call recurses with c+1, so it ends at the depth limit
            // without moving.
            moveTowards(unit, xx, yy, 1+c, isEscape);
        }

    }

    private void preturnArrows() // before your turn, shorten or clear arrow markers
    {
        for (int j=0; j<22; j++)
        {
        for (int i=0; i<27; i++)
        {
            // Side 1 arrows (above 10) on tiles now held by side 2 are cleared before the arrows
            // age.
            if (fromMap[i][j]>10 && eMap[i][j]==2)
            {
                
                fromMap[i][j]=0;
            }

            // Two-digit markers keep only their tens digit (e.g. 47 becomes 4). Single digit
            // markers are cleared, so an arrow lasts one extra turn.
            if (fromMap[i][j]>9)
            {
                fromMap[i][j]=(byte)(fromMap[i][j]/10);
            }
            else if (fromMap[i][j]>0)
            {
                fromMap[i][j]=0;
            }
            
        }
        }
    }

    private void preturnArrows2() // before your turn, clear or age the negative spotted markers
    {
        for (int j=0; j<22; j++)
        {
        for (int i=0; i<27; i++)
        {
            // Spotted markers -7 and -8 or below are cleared. Other negative values count up by
            // one per turn toward 0.
            if (fromMap[i][j]<=-8 || fromMap[i][j]==-7)
            {
                
                fromMap[i][j]=0;
            }

            if (fromMap[i][j]<0)
            {
                fromMap[i][j]=(byte)(fromMap[i][j]+1);
            }
            
            
        }
        }
    }
    
    /**
     * Picks the unit with number selNroAt (random in 1..uMap) among eligible units. If there are
     * fewer eligible units than uMap, the first eligible one is returned. Also leaves atUID and
     * unitsAtCC set for the caller.
     */
    private int isUnitAt(int xx, int yy, boolean mustOnlyRespectAttack)
    {
        // Returns a randomly picked eligible unit on the tile, or -1 if there is none.
        // With mustOnlyRespectAttack only units with strength are counted.

        int i;
        
        atUID=-1;
        unitsAtCC=0;
        selNroAt=1;

        if (uMap[xx][yy]>1)
        {
            selNroAt=R(uMap[xx][yy])+1;
        } 
        
        for (i=0; i<250; i++)
            {
                if (xx==uX[i] && yy==uY[i])
                {
                    if (UT[i]>-1 && 
                            UT_eReact[UT[i]]<3 && 
                            (mustOnlyRespectAttack==false || mustOnlyRespectAttack==true && UT_STR[UT[i]]>0))
                    {
                        if (atUID==-1)
                        {
                            atUID=i;
                        }
                        
                        unitsAtCC++;

                        if (unitsAtCC==selNroAt)
                        {
                            atUID=i;     
                        }
                    }

                }
            }
        
        
        return atUID;
    }

    private void UpdateZOC(int unit, int newXX, int newYY, int retreat)
    {
        // This method marks tiles around a unit's new position as controlled by its side

        int xx, yy;

        raZ=0;

        if (unit<0) { return; }

        if (UT[unit]<0) { return; }
        if (uX[unit]<0) { return; }

        // The unit's current tile always switches to its side, even when the radius stays 0.
        eMap[uX[unit]][uY[unit]]=UT_PID[UT[unit]];

        if (lMap[uX[unit]][uY[unit]]==0)
        {

            raZ=0;
        } 

        if (UT_PID[UT[unit]]==2)
        {
            raZ=1;
        }
        
        // Types 0, 1, 7 and 26 on land get radius 1 with a chance that grows with HP squared out
        // of 36.
        if (UT[unit]==7||UT[unit]==26||UT[unit]==1||UT[unit]==0)
        {
        if (R(36)<uHP[unit]*uHP[unit] && lMap[uX[unit]][uY[unit]]>0)
        {
            raZ=1;
        }
        }

        if (stormMap[uX[unit]][uY[unit]]>0 || stormMap[newXX][newYY]>0)
        {
            raZ=0;
        }


        if (retreat>0 || uHP[unit]<2 || uHP[unit]==2 && R(30303)<uFat[unit]*uFat[unit]
                || uMP[unit]<-R(4) || uRestEnc[unit]!=0)
        {
            raZ=0;
        } 

        
        // Tiles are checked around the new position. Each must also be within raZ of the current
        // position, so only tiles near both count.
        for (yy=newYY-raZ; yy<newYY+raZ+1; yy++)
        {
            
        for (xx=newXX-raZ; xx<newXX+raZ+1; xx++)
        {
        
        if (xx>-1 && yy>-1 && xx<27 && yy<22
            )
        {

        if (lMap[uX[unit]][uY[unit]]>0 && lMap[xx][yy]>0 ||
            lMap[uX[unit]][uY[unit]]<1 && lMap[xx][yy]<1)
        {


        // Only empty tiles below the 1000 range that are not already held by the unit's side can
        // be taken.
        if (lMap[xx][yy]<1000 && uMap[xx][yy]==0 && UT_PID[UT[unit]]!=eMap[xx][yy] && DistTo(newXX, newYY, xx, yy)<raZ+1
            && DistTo(uX[unit], uY[unit], xx, yy)<raZ+1)
        {

        if (IsRiver(xx, yy, newXX, newYY, false))
        {
            // a river blocks the zone of control
            continue;
        }

            zocBase=uHP[unit]*5;

            if (stormMap[xx][yy]>0)
            {
                zocBase = zocBase - R(11) - R(11) - R(11);
            }

            if (IsRiver(xx, yy, uX[unit], uY[unit], false))
            {
                zocBase = zocBase + R(11) - R(11) - R(11) - R(11);
            }

            if (lMap[xx][yy]!=1 && lMap[xx][yy]<1000)
            {
                zocBase = zocBase - R(11) - R(11);
            }


            // Side 1 takes a tile when Balance for side 1 passes 144-zocBase. Side 2 takes it when
            // Balance stays under 79+zocBase. Example: uHP=3 gives zocBase 15, so the limits are
            // 129 and 94 before any random reductions.
            if (UT_PID[UT[unit]]==1 && Balance(xx, yy, 1)>144-zocBase)
            {
                eMap[xx][yy]=1;


            } 

            if (UT_PID[UT[unit]]==2 && Balance(xx, yy, 1)<79+zocBase)
            {
                eMap[xx][yy]=2;
                fromMap[xx][yy]=-8; // spotted marker (strong)


           } 
            


        }
        
        }

        }

        }

        }

    }

    /**
     * Result is truncated. Example: 40 of 130 land tiles gives 30. With no land or no side 1 tiles
     * it returns 0, so the division by zero never happens.
     */
    private int CountControlledArea()
    {
        // percentage of land tiles controlled by side 1

        int b1=0;
        int b2=0;

        for (int yy=0; yy<22; yy++)
        {
        for (int xx=0; xx<27; xx++)
        {
        if (lMap[xx][yy]>0)
        {
        b1++;
        if (eMap[xx][yy]==1) { b2++; } 
        }
        }
        }

        if (b2>0 && b1>0)
        {
            b1 = 100*b2/b1;
        }
        else
        {
            b1=0;
        }

       

        return b1;
    }
      
    private void AiMoveOrBattle(int unit, int xx, int yy, int c, boolean isEscape)
    {
        // This method moves a unit onto the neighbouring tile xx,yy,
        // attacks enemy combat units there, or retreats to its own city when too weak
        
        int epx;

        if (unit<0) { return; }
        if (xx<0) { return; }
        if (yy<0) { return; }
        if (xx>26) { return; }
        if (yy>21) { return; }

        if (c>18) { return; }

        // Only acts when the target is an adjacent land tile. Anything else goes back to
        // moveTowards with depth c+1.
        if (lMap[xx][yy]>0 && DistTo(xx, yy, uX[unit], uY[unit])<2)
        {
            if (UT_PID[UT[unit]]!=eMap[xx][yy] && HasCombatUnitsAt(xx, yy, 1))
            {
                if (uHP[unit]<2)
                {
                    // too weak to attack
                    GoForOwnCity(unit, c+1, isEscape);
                    return;
                }

                epx=isUnitAt(xx, yy, true);

                if (epx>-1)
                {
                    // don't use team policy if isEscape
                    if (!isEscape && uRestEnc[unit]==0)
                    {
                        // A unit that is not escaping or resting may defend its city instead of
                        // attacking. This needs a Balance for a random side above 130 plus a
                        // per-turn and per-unit offset, side 1 holding under about 70% of the
                        // land, and a supply route in range 2.
                        if (Balance(xx, yy, R(2)+1)>130+TUC%9+(unit%9) 
                             && CountControlledArea()<70+TUC%9+(unit%9) 
                             )
                        {
                        if (HasSupplyRoute(uX[unit], uY[unit], 2)>-1)
                        {
                            // use TEAM policy
                            TacticDefendMyCity(unit, c+1);
                            return;

                        }
                        }
                    }

                    // battle
                    BattleUnits(unit, epx);
                }

                return;
            }

            if (uHP[unit]<1 && UT_PID[UT[unit]]!=eMap[xx][yy])
            {
                // don't enter foreign tiles when damaged
                GoForOwnCity(unit, c+1, isEscape);
                return;
            } 

            MoveTo(unit, xx, yy, 0, false);
            return;
        }

        moveTowards(unit, xx, yy, c+1, isEscape);
        
    }
      
    private boolean HasUnMovedUnits()
    {
        // Are there any movable units left on the strategic map?

        for (int i=0; i<250; i++)
        {
            if (UT[i]>-1 && uX[i]>-1 && uMP[i]>0 && uKnown[i]<96 && UT_PID[UT[i]]==1) // 96 and up marks a unit as done
            {
                return true;
            }
        }
        return false;
    }

    private int HasUnMovedUnitsInt()
    {
        // Are there any movable units left on the strategic map?

        for (int i=0; i<250; i++)
        {
            if (UT[i]>-1 && uX[i]>-1 && uMP[i]>0 && uKnown[i]<96 && UT_PID[UT[i]]==1) // 96 and up marks a unit as done
            {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Unlike HasUnMovedUnits, this also counts side 1 units off the map (uX below 0).
     */
    private int CountUnMovedUnitsNotMarkedDone()
    {
        int k=0;

        for (int i=0; i<250; i++)
        {
            if (UT[i]>-1 && uMP[i]>0 && uKnown[i]<96 && UT_PID[UT[i]]==1) // 96 and up marks a unit as done
            {
                k++;
            }
        }

        return k;
    }
    
    private int EMAPTOC(int xx, int yy, int side, int c)
    {
        // count the tiles within radius c around xx,yy (same land or water type)
        // that are not controlled by side; 100 if xx,yy is off the map

        Max4=0;

        // EMAPTOC and the EMAPTO methods write Max4 (and C8) as fields, which other code may read
        // after the call.
        if (!(xx>=0) || !(yy>=0) || !(xx<27) || !(yy<22)) { return 100; }

        for (int j=yy-c; j<yy+c+1; j++)
        {
        for (int i=xx-c; i<xx+c+1; i++)
        {
        if (i>-1 && j>-1 && i<27 && j<22 
            
            && !(eMap[i][j]==side) 
            
            && (lMap[xx][yy]>0 && lMap[i][j]>0 || lMap[xx][yy]==0 && lMap[i][j]==0)
            && !(i==xx && j==yy)
            )
        {
            if (DistTo(xx, yy, i, j)>c)
            {
                continue;
            }

            Max4++;
        }
        }
        }

        return Max4;
    }

    private int EMAPTO(int xx, int yy, int side, int c)
    {
        // Return the percentage of tiles within radius c around xx,yy
        // (same land or water type) that are not controlled by side

        C8=0;
        Max4=0;

        if (!(xx>=0) || !(yy>=0) || !(xx<27) || !(yy<22)) { return 100; }

        for (int j=yy-c; j<yy+c+1; j++)
        {
        for (int i=xx-c; i<xx+c+1; i++)
        {
        if (i>-1 && j>-1 && i<27 && j<22
            &&
            (lMap[xx][yy]>0 && lMap[i][j]>0 || lMap[xx][yy]<1 && lMap[i][j]<1)
            )
        {
        if (!(i==xx && j==yy))
        {
            // On the same row DistTo is not used. The x difference alone must be 1..c.
            if (j==yy)
            {
                // same row: check by x distance only
                if ((i-xx>=c+1 || i-xx<0) && (xx-i>=c+1 || xx-i<0))
                {
                    continue;
                }
            }
            else
            {
                if (!(DistTo(xx, yy, i, j)<c+1))
                {
                    continue;
                }
            }

                                Max4++;

            

                if (side!=eMap[i][j])
                {
                    C8++;
                }
            
        }
        }
        }
        }

        // With no matching neighbours it reports 100, as if nothing around were controlled.
        if (Max4>0)
        {
            return C8*100/Max4;
        }
        return 100;
    }

    private int EMAPTO2(int xx, int yy, int side, int c)
    {
        // Return the percentage of tiles in the square of radius c around xx,yy
        // (same land or water type) that are not controlled by side

        C8=0;
        Max4=0;

        if (!(xx>=0) || !(yy>=0) || !(xx<27) || !(yy<22)) { return 100; }

        for (int j=yy-c; j<yy+c+1; j++)
        {
        for (int i=xx-c; i<xx+c+1; i++)
        {
        if (i>-1 && j>-1 && i<27 && j<22
            &&
            (lMap[xx][yy]>0 && lMap[i][j]>0 || lMap[xx][yy]==0 && lMap[i][j]==0) 
            && !(i==xx && j==yy)
            
            )
        {


                                Max4++;

            

                if (side!=eMap[i][j])
                {
                    C8++;
                }
            
        
        }
        }
        }

        if (Max4>0)
        {
            return C8*100/Max4;
        }
        return 100;
    }

    private void initStats()
    { // clear the statistics table
        int i, k;

        for (k=0; k<5; k++)
        {
        for (i=0; i<100; i++)
        {
            gStats[k][i]=0;
        } 
        } 
    }

    /**
     * Items (eReact above 2) on the tile other than unit pt react to it. A minefield of another
     * side costs MP unless the unit is type 42, then the minefield is always removed. VAL1 below
     * 10 is a flat loss. 10..999 is a percent of the type's MP, e.g. MP 6 with VAL1 50 loses 3.
     * The loss is applied only with chance VAL2 in 100.
     */
    private void reactToItemsAt(int dammTestXX, int dammTestYY, int pt)
    { 
        int i; 

        lost49=0; 

        for (i=0; i<250; i++) 
        { 
        if (UT[i]>-1 && uX[i]==dammTestXX && uY[i]==dammTestYY && i!=pt && UT_eReact[UT[i]]>2  
            ) 
        { 
            if (UT_eReact[UT[i]]==4 // minefield
                && UT[pt]!=42
                && UT_PID[UT[i]]!= UT_PID[UT[pt]] ) 
            { 
                if (UT_VAL1[UT[i]]>0 && UT_VAL1[UT[i]]<10) { lost49 = UT_VAL1[UT[i]]; }  
                if (UT_VAL1[UT[i]]>9 && UT_VAL1[UT[i]]<1000) { lost49 = UT_MP[UT[pt]]*UT_VAL1[UT[i]]/100; }  

            if (UT_VAL2[UT[i]]>R(100))
            { 
                uMP[pt] = uMP[pt] - lost49;
               
                        uNote[pt] = "Minefield: -"+lost49+" MP"+GetSS(lost49);       
                aNote = "-"+lost49+" MP"+GetSS(lost49)+" (" + uName[i] + ")";
            }

            KillUnit(i, 0);

            } 
        } 
        } 
    }
    


}
