package com.galvozo.dday;

import android.app.Activity;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Game extends Activity
{
	private int gIsEscape;
	private int gToX;
	private int gToY;
	private int gmUID;
	private int mCost1;
	private int mCost2;
	private int mCost3;
	private int mCost4;
	private int riMP;
	private boolean PRETURN_IN_PR;
	private boolean needSaving;
	private boolean skipRiverYesNo;
	private String hlCID;
	private String hlRES;
	private String aNote;
	private String hlEVENT;
	private int movingFromX;
	private int movingFromY;
	private int gAchArea;
	private int gAchVP;
	private int TUC;
	private int movedFromX;
	private int movedFromY;
	private int tHumanVP;
	private int tAiVP;
	private byte[] CityX;
	private byte[] CityY;
	private byte[] CityPID;
	private byte[] CitySize;
	private byte[] CityCC;
	private String[] CityName;
	private String[] UT_NAME;
	private byte[] UT_HP;
	private byte[] UT_PID;
	private byte[] UT_STR;
	private byte[] UT_MP;
	private int[] UT_eReact;
	private String[] uName;
	private String[] uNote;
	private int[] uRestEnc;
	private byte[] uX;
	private byte[] uY;
	private int[] uMP;
	private byte[] uHP;
	private byte[] UT;
	private byte[] uFat;
	private byte[] uKnown;
	private int[][] lMap;
	private byte[][] fromMap;
	private byte[][] uMap;
	private byte[][] uMap2;
	private int[][] eMap;
	private byte[][] sMap;
	private boolean[][] roadMap;

	/*
	 * THIS IS THE MOVE METHOD
	 * 
	 */
	private void MoveTo(int unit,int x,int y,int isEscape, boolean RETREAT_ALLOWED){
		
		
		// this is needed to check if move back (popup) is needed
		int fromX=uX[unit];
		// fromX/fromY are read before the bounds check below, so unit must already be a valid
		// index (unit is -1 fails here, not at the guard).
		int fromY=uY[unit];
		
				
		// The map is 27 columns by 22 rows; any target outside it, or a negative unit, makes the
		// whole move a silent no-op.
		if(unit>-1 && x>-1 && y>-1 && x<27 && y<22 ){

			if(DistTo( x,y, uX[unit],uY[unit])>1){

				// CAN'T MOVE MANY HEXAGONS AT ONCE
				if(UT_PID[UT[unit]]==1) aNote ="Cannot move several hexagons at once";


			}else{



				// units of side 2 are blocked by combat units and by crowded hexagons
				if( UT_PID[UT[unit]]==2 ){   

					if(HasCombatUnitsAt(x, y,1)){
							

						return; 	

					}

					// A crowded hexagon blocks side 2 when its unit count exceeds a threshold of 1
					// to 5 that shifts with TUC and the unit index, e.g. TUC 7, unit 3 gives
					// 10%5+1 = 1. Escapes, retreats and units with 1 HP or less ignore it.
					if(uMap[x][y]>((TUC+unit)%5+1) && isEscape<1 && !RETREAT_ALLOWED && uHP[unit]>1 ){
						
						
						return; 	

					}
				}


				// side 1 moving into a hexagon controlled by side 2
				boolean isEqual=( eMap[x][y]==2 && UT_PID[UT[unit]]==1)? true : false;


				// ask before moving straight back
				if(x==movedFromX && y==movedFromY && Settings.moveBack>0  && UT_PID[UT[unit]]==1 && !RETREAT_ALLOWED){

					// The pending move is stored in gmUID/gToX/gToY/gIsEscape so the dialog answer
					// (id 89) can repeat it; MoveTo returns without moving.
					this.gmUID=unit;
					this.gToX=x;
					this.gToY=y;
					this.gIsEscape=isEscape;


					this.showYesNoDialog("MOVE BACK?", "Are you sure you want to immediately move back to where you just came from?"+canBeDisabledString(), 89);
					

					return;
				}
				


				// ask before moving into a hexagon with units (not asked again for the same target)
				if(this.gToX!=x || this.gToY!=y){

					if( UT_PID[UT[unit]]==1 && !RETREAT_ALLOWED && isEscape<1 ) {

						if(UT[unit]!=16 && UT[unit]!=17 ){


							if(Settings.moveOver>0   ){


								// if there are units
								if(HasCombatUnitsAt(x, y,  UT_PID[ UT[unit] ])){

									// Number of BLOCKING units is > 0
									if( (uMap[x][y] - CountUTAt(x, y,17)-CountUTAt(x, y,16)-CountUTAt(x, y,15))>0 ){


										this.gmUID=unit;
										this.gToX=x;
										this.gToY=y;
										this.gIsEscape=isEscape;

										if(Settings.moveOver==1){

										// With moveOver set to any value other than 1 the move is
										// still stopped, but no dialog is shown.
										this.showYesNoDialog("MOVE INTO A HEXAGON WITH UNITS?", "Are you sure you want to move into a hexagon which already has one or more units in it?"+canBeDisabledString(), 82);
									
										
										}


										return;
									}
								}

							}

						}


					}
				}

				// WARN ABOUT RIVERS
				
				if(UT_PID[UT[unit]]==1  
						&& !RETREAT_ALLOWED  
						&& UT[unit]!=16 && UT[unit]!=17 
						) {

					// skipRiverYesNo lets one move pass the river question; it is cleared right
					// below for every move that gets this far.
					if(!skipRiverYesNo){

						if(IsRiver(x, y,  uX[unit],uY[unit],true) ){

							if( Settings.riverYes >0

								// are there ENEMY hexagons NEARBY?
								&& CountEnemyHexagons(x, y,1)>0

								){

								this.gmUID=unit;
								this.gToX=x;
								this.gToY=y;
								this.gIsEscape=isEscape;

								showYesNoDialog("CROSS RIVER?", "Are you sure you want to cross the river?"+canBeDisabledString(), 3);
								

								return;

							}
						}
					}
				}

				// else reset
				skipRiverYesNo=false;


				// Arrows
				this.MoveArrows(unit, x, y);


				// clear the unit's note
				this.uNote[unit]="-";

				// these unit types may leave a type 27 unit behind near enemy area
				if( (UT[unit]==6 
								|| UT[unit]==8
								|| UT[unit]==9
								|| UT[unit]==10)
						&& uRestEnc[unit]==0 
						&& uMap[uX[unit]][uY[unit]]<2   
						&& lMap[uX[unit]][uY[unit]]<1000
						&& isEscape<1   
						&& IsEMapSetEnemy(uX[unit], uY[unit], 2, 1+R(2))
						&& R(3)==0 
						){
					// Leaves a type 27 unit on the hexagon being left, before the unit's position
					// changes.
					U(uX[unit],uY[unit],27,"");
				}

				// type 42 removes units of type 18 and 27 in the target hexagon
				if( UT[unit]==42){
					// Unit slots are assumed to run 0 to 249.
					for(int u=0;u<250;u++){

						if( uX[u]==x && uY[u]==y && (UT[u]==18 || UT[u]==27) ){
							KillUnit(u,0);
						}

					}

				}


				needSaving=true;

				reactToItemsAt(x,y,unit);


				// Recorded before uX/uY change, so movedFromX/Y hold the origin used by the
				// move-back question.
				if(UT_PID[UT[unit]]==1)movedFromX=uX[unit]; 
				if(UT_PID[UT[unit]]==1)movedFromY=uY[unit];

				// moving ends resting
				if(uRestEnc[unit]>0) uRestEnc[unit]=0;


				boolean onRoad=false;

				// Units of this reaction type always pay 1 MP, ignoring roads.
				if(UT_eReact[UT[unit]]==2){
					uMP[unit]--;
				}

				// road to road costs 1 MP
				else if(roadMap[x][y] && roadMap[uX[unit]][uY[unit]] ){

					onRoad=true;

					uMP[unit]--;


				// WITHOUT ROAD: COST IS 2
				}else{

					uMP[unit]-=2;

				}

				// river crossing cost
				if(!onRoad && getStrike(unit)<1 &&
						IsRiver(x, y,  uX[unit],uY[unit],true)  && UT_MP[UT[unit]]>0 ){


					// Worked example: UT_MP 4, three adjacent enemy units minus one own (mCost2 =
					// 4), 2 enemy hexagons, 1 own unit in an own hexagon gives riMP = 4+4+2-1 = 9,
					// clamped to 4..20.
					this.mCost1=UT_MP[UT[unit]];

					// 2 MP per adjacent enemy unit, reduced by own units
					this.mCost2=2*this.FB(CountEnemyUnits( x, y, UT_PID[UT[unit]], unit )-CountEnemyUnits( x, y, SwitchEmpires(UT_PID[UT[unit]]), unit ),  0, 9);

					// Count enemy hexagons!
					this.mCost3= CountEnemyHexagons(x, y,  UT_PID[UT[unit]]);


					this.mCost4=0;

					// own units in an own hexagon reduce the cost
					if(UT_PID[UT[unit]]==1 && eMap[x][y]==1 )	mCost4=countUnitsAt(  x, y, 0,0);

					if( UT_PID[UT[unit]]==2 && eMap[x][y]==2 )mCost4=countUnitsAt(  x, y, 0,0);

					
					this.riMP=this.FB( mCost1 + mCost2 + mCost3 - mCost4 , UT_MP[UT[unit]],      20) ;

					// pontoons (level 12) halve the cost
					if(riMP>UT_MP[UT[unit]] && (HasLevel(unit, 12) || UT_PID[UT[unit]]==2 && R(2+riMP/3)>0 && isEscape<1) ){
						// Pontoons only act when the cost exceeds the type's max MP; they are
						// consumed and the halved cost is clamped to at least 1, e.g. 9 becomes 4.
						this.riMP=this.FB( riMP/2   , 1,  20) ;

						KilLevel(unit,12);
					}
					// the 2 MP already paid count towards the crossing cost
					uMP[unit]=(byte)(uMP[unit]-riMP+2);

					if(Settings.riverC>0 && UT_PID[UT[unit]]==1 && !PRETURN_IN_PR && riMP>UT_MP[UT[unit]] ){

						POP(   
						"River crossing cost!"
						+ "\n\n- "+  mCost1 + " MP" +  GetSS( mCost1 )   +" (max move points of the unit type)"
						+"\n\n- "+  mCost2 + " MP" +  GetSS( mCost2 ) + " (2 MPs per enemy unit adjacent to the hexagon you are moving into, effect of enemy units can be blocked by own units)"
						+ "\n\n- "+ mCost3 + " MP" +  GetSS(  mCost3 ) +" (1 MP per enemy controlled hexagon adjacent to the hexagon you are moving to)"
						+ "\n\n+ "+ mCost4 + " MP" +  GetSS(  mCost4 ) +" (Each own unit in the target hexagon reduces cost by 1, but not below max MPs of the unit type)"
						+ "\n\nPlease note that there might be extra terrain related MP costs."
						+ "\n\nPontoons assigned to unit can halve river crossing cost (but pontoons are only activated if river crossing cost is more than max MPs of the unit type, which indicates there is enemy area nearby)!"
						+ "\n\n"
								   
						);


					}


					// add note
					if(UT_PID[UT[unit]]==1 ){

						// visual only
						uNote[unit]="River: "+"-"+riMP+" MP"+   GetSS(  riMP )  ;
						// Overwrites aNote, so the uphill text below is appended after the river
						// text.
						if(!PRETURN_IN_PR) aNote="RIVER: Lost "+riMP+" move point"+ GetSS(  riMP);
						
					}
				}


				this.MoveForest(unit, x, y);

				this.MoveStorm(unit, x, y);

				// UPHILL
				if(  !onRoad && getStrike(unit)<1 &&   lMap[x][y]>(lMap[fromX][fromY]+20) 
						&&  lMap[x][y]<1000 && UT_MP[UT[unit]]>0
						&& !HasLevel(unit, 28) 
						){
					uMP[unit]-=1;

					// ALSO FATIGUE FOR UPHILL
					uFat[unit]+=(2+R(5));

					// visual only
					if(UT_PID[UT[unit]]==1 ){
						uNote[unit]="Uphill: -"+1+" MP";
						if(!PRETURN_IN_PR) aNote+="    -"+1+" MP (uphill)";
					}
				}

				// Resets uKnown once it passes 96.
				if(uKnown[unit]>96) uKnown[unit]=0; 

				// uMap counts units per hexagon: decremented at the old position before uX/uY
				// change and incremented at the new one; reordering breaks the counts.
				uMap[uX[unit]][uY[unit]]--;


				// Units with no strength and no HP but some MP weigh 10 in uMap2, moved with the
				// unit the same way as uMap.
				if(UT_STR[UT[unit]]<  1  && UT_MP[UT[unit]]>0 && UT_HP[UT[unit]]<  1  ) uMap2[uX[unit]][uY[unit]]-=10;

				uX[unit]=(byte)x;
				uY[unit]=(byte)y;

				uMap[uX[unit]][uY[unit]]++;


				if(  UT_STR[UT[unit]]<  1   && UT_MP[UT[unit]]>0 && UT_HP[UT[unit]]<  1   ) uMap2[uX[unit]][uY[unit]]+=10;


				
				if(UT_PID[UT[unit]]==1 ){ if( !PRETURN_IN_PR && Settings.vibMove>0 ) Vibb(20*Settings.vibMove);  }// unit moved


				this.MoveFatigue(unit, x,y, fromX, fromY);

				SeizeCity(unit,x,y);

				UpdateFOG(unit, isEscape);
				

				if(UT_PID[UT[unit]]==2 ){
					if(eMap[x][y]==1){
						// Side 2 marks the target in fromMap with -8 on side 1 territory,
						// otherwise -3, and remembers where it came from.
						fromMap[x][y]=-8;
					}else fromMap[x][y]=-3; 


					movingFromX=fromX;
					movingFromY=fromY;
				}

				this.UpdateZOC(unit, fromX, fromY,isEscape);


				// isEqual was taken before the move, because SeizeCity and UpdateZOC may change
				// eMap.
				if(UT_PID[UT[unit]]==1 && isEqual){

					CheckAchievements();
					preturnMap9(x-4, x+4, y-4, y+4);

				}

				supportUnitsEscape(x, y, unit, fromX, fromY);

			}// DIST TO is 1

		}// all okay?
		
	}


	// seizes cities, hands out loot and makes nearby enemy units withdraw
	private void SeizeCity(int sUnit,int xT,int yT){
		

		String lootMsg="";
		
		String TRAPPED="";
		String TRAPPED2="";

		if(lMap[xT][yT]>=1000 && sUnit>=0){

			// MUST BE ENEMY CITY!
			int city=-1;


			for(int g=1;g<44;g++){
				if(CityX[g]==xT && CityY[g]==yT  && CitySize[g]>0 ){
					if( CityPID[g]  !=  UT_PID[UT[sUnit]] ){
						city=g;

					}
				}
			}

			if(city>-1){

				if(UT_PID[UT[sUnit]]==1){

					// VP gain equals the city size.
					this.tHumanVP+=this.CitySize[city];
				}else{
					this.tAiVP+=this.CitySize[city];
				}

				this.CheckBigAdvances();

				CityPID[city]=UT_PID[UT[sUnit]];

				// capture count
				if(CityCC[city] <99 ) CityCC[city]++;
				

				if(UT_PID[UT[sUnit]]==2 ){

					this.hlCID="# "+GetEmpireName(UT_PID[UT[sUnit]])+" "+GetCaptured()+" "+CityName[city]+" ("+CitySize[city]+" VP"+GetSS( CitySize[city] )+").\n"+this.hlCID;

					// Side 2 captures only log the event; loot, withdrawals and area turnover are
					// side 1 only.
					return;
				}


				// loot from a larger city captured for the first time
				if(CitySize[city]>3 && UT_PID[UT[sUnit]]==1 && CityCC[city]<2){

					String lootList="";

					for(int g=0;g<CitySize[city]/3+1;g++){

						int resType=GetRewardResource();
						U(-1,-1,resType,"");
						lootList="+ "+UT_NAME[resType]+"\n"+lootList;
						this.hlRES="# "+UT_NAME[resType]+" (seized from "+CityName[city]+").\n"+this.hlRES;
					}

					lootMsg="\n\nAnd seized following loot:\n\n"+lootList;
				}


				// ALLIES TRAP UNITS NEARBY WHEN THEY SEIZE CITY
				int unitID2=-1;

				if(CitySize[city]>3 && UT_PID[UT[sUnit]]==1){


					unitID2=FindUnitOnlyMoveables( xT, yT, 2, 3, -1);


					if(unitID2>-1){

						TryEscape( unitID2, xT, yT, 1);

						TRAPPED="\n\n"+uName[unitID2]+" withdrew in shock.";
					}
				}
				if(CitySize[city]>6 && UT_PID[UT[sUnit]]==1){

					// Excludes unitID2 so the same unit is not chosen twice.
					int unitID3=FindUnitOnlyMoveables( xT, yT, 2, 3, unitID2);


					if(unitID3>-1){

						TryEscape( unitID3, xT, yT, 1);

						TRAPPED2="\n\n"+uName[unitID3]+" withdrew in shock.";
					}
				}


				aNote=GetEmpireName(UT_PID[UT[sUnit]])+" "+GetCaptured()+" "+CityName[city]+" ("+CitySize[city]+" VP"+GetSS( CitySize[city] )+")";

				// CHANGE TEXT "CAPTURED" IF IT WAS RECAPTURED INSTEAD
				if(CityCC[city] >1) aNote=  aNote.replace("captured", "recaptured");


				this.hlCID="# "+aNote+".\n"+this.hlCID;

				if(UT_PID[UT[sUnit]]==1) 
				POP((aNote 
						+lootMsg	
						+"\n\nIn addition, in the case the city is not insignificant, some of the nearby hexagons might have turned under your control or became visible, and one or more nearby enemy units might have pulled back in shock."+TRAPPED+TRAPPED2
					).replace("\n\n\n", "\n\n"));


				// nearby enemy hexagons may turn over or become visible, less likely further away
				if(CitySize[city]>3 && UT_PID[UT[sUnit]]==1){

					int turned=0;

					// Scans the 5x5 square around the city, skipping off-map, occupied, city and
					// non-positive-height hexagons.
					for(int yy=CityY[city]-2;yy<CityY[city]+2+1;yy++){
						for(int xx=CityX[city]-2;xx<CityX[city]+2+1;xx++){

							if(xx>-1 && yy>-1 && xx<27 && yy<22 && eMap[xx][yy]==2 && uMap[xx][yy]<1
									&& lMap[xx][yy]<1000 && lMap[xx][yy]>0){

								int dist=DistTo(xx, yy, CityX[city], CityY[city])+1;

								// Flip chance is 1/(dist*dist+turned): an adjacent hexagon (dist
								// 2) first flips with 1 in 4, and each flip makes further ones
								// less likely.
								if(R(dist*dist+turned)==0){
									turned++;
									eMap[xx][yy]=1;
									sMap[xx][yy]=1;
								}else if(R(dist)==0){
									sMap[xx][yy]=1;
								}
							}
						}
					}
				}

			}// city>-1
			
		}

	}
	
	
	private void initAchievements(){

		while(gAchArea % 10>0)gAchArea++;
		while(gAchVP % 10>0)gAchVP++;

		// catch up
		while(gAchArea<CountControlledArea()) gAchArea+=10;
		while(gAchVP<CountVP(1)) gAchVP+=10;

	}
	
	// picks a reward unit type, rerolling types the player already has many of
	private int GetRewardResource(){
		
		// Every reroll is only taken when the current pick is over-represented, with a rising
		// limit of 4 to 7 owned.
		int ahOwner=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		
		if(this.CountUnUT( ahOwner)>4) ahOwner=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		if(this.CountUnUT( ahOwner)>5) ahOwner=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		if(this.CountUnUT( ahOwner)>6) ahOwner=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));
		if(this.CountUnUT( ahOwner)>7) ahOwner=E6(15,19,14,12, E6(34,33,51,50,54,51),  E6(34,33,51,50,54,51));

		
		return ahOwner;
		
	}
	
	// rewards each further 10 percent of controlled map and each further 10 VPs held
		private void CheckAchievements(){
			int curVp=this.CountVP(1);
			int curCare=CountControlledArea();
			int resId1=-1;
			int resId2=-1;
			int resId3=-1;
			int id1,id2,id3;
			String added="";
			
			// No rewards during the preturn phase.
			if(PRETURN_IN_PR) return;
			
			
			// 1) AREA
			if(curCare>gAchArea){
				
				resId1=GetRewardResource();
				// Extra rewards above 30 and 60 percent, each with a 2 in 3 chance.
				resId2=curCare>30 && R(3)>0 ? GetRewardResource() : -1;
				resId3=curCare>60 && R(3)>0 ? GetRewardResource() : -1;
				
				id1=U(-1,-1, resId1,"");
				id2=resId2>-1? U(-1,-1, resId2,""):-1;
				id3=resId3>-1?U(-1,-1, resId3,""):-1;
				
				if(id1>-1) added="+ "+UT_NAME[UT[id1]]+"\n";
				if(resId2>-1 && id2>-1) added="+ "+UT_NAME[UT[id2]]+"\n"+added;
				if(resId3>-1 && id3>-1) added="+ "+UT_NAME[UT[id3]]+"\n"+added;
				
				POP("ACHIEVEMENT\n\nYou now control over "+gAchArea+" percent of the map.\n\nReward:\n"+added
					+"\n\n"
					+ this.LoadAchievements(1, gAchArea)+GetQuote());
				this.hlEVENT="# Achievement: "+("You now control over "+gAchArea+" percent of the map.")+"\n"+this.hlEVENT;
				
				SaveAchievement(1,gAchArea,this.TUC);

				
				// Thresholds rise by only 10 per call, so a large jump is rewarded over several
				// calls.
				this.gAchArea+=10;
			}
			
			// 2) HELD VP
			if(curVp>gAchVP){
				
				added="";
				
				resId1=GetRewardResource();
				// Extra rewards once holding more than one third, then two thirds, of CountVP(-1).
				resId2=curVp*3>CountVP(-1)*1 && R(3)>0 ? GetRewardResource() : -1;
				resId3=curVp*3>CountVP(-1)*2 && R(3)>0 ? GetRewardResource() : -1;
				
				id1=U(-1,-1, resId1,"");
				id2=resId2>-1? U(-1,-1, resId2,""):-1;
				id3=resId3>-1?U(-1,-1, resId3,""):-1;
				
				if(id1>-1) added="+ "+UT_NAME[UT[id1]]+"\n";
				if(resId2>-1 && id2>-1) added="+ "+UT_NAME[UT[id2]]+"\n"+added;
				if(resId3>-1 && id3>-1) added="+ "+UT_NAME[UT[id3]]+"\n"+added;

				
				POP("ACHIEVEMENT\n\nYou now control over "+gAchVP+" Victory Points (VPs).\n\nReward:\n"+added
						+"\n\n"
						+ this.LoadAchievements(2, gAchVP)+GetQuote());
				this.hlEVENT="# Achievement: "+("You now control over "+gAchVP+" Victory Points (VPs).")+"\n"+this.hlEVENT;
				
				SaveAchievement(2,gAchVP,this.TUC);

				this.gAchVP+=10;
			}
					
			
		}

		
	private void SaveAchievement(int type, int value, int time){

		// Appends one line per achievement; write errors are ignored and the stream is always
		// closed.
		OutputStreamWriter outputStreamWriter = null;

		try {
			// 32768 = Context.MODE_APPEND
			outputStreamWriter =
			        new OutputStreamWriter(this.openFileOutput("achievements.txt",32768));
			outputStreamWriter.append("|"+type+"|"+value+"|"+time+"|"+getPVM()+"|\n");
		}

		catch (IOException e) {
		}
		finally{
			if(outputStreamWriter!=null){
				try{
					outputStreamWriter.flush();
					outputStreamWriter.close();
					
				}catch(IOException e){}
			}
		}

	}

}
