package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Game extends Activity {
	private int [][] lMap;
	private byte [][] stormMap;
	private String [] uName;
	private String [] uNote;
	private int [] uRestEnc;
	private int [] uMP;
	private byte [] uX;
	private byte [] uY;
	private byte [] UT;
	private byte [] UT_PID;
	private String hlWEA;
	private boolean [][] roadMap;
	private int  distNow5, distLow5;
	private int TUC;
	private Bitmap[] MyGr;
	private int TI_SKULL;
	private int TI_CITY;
	private int TI_BG;
	private int TI_FOR;
	private int TI_SET;
	private int fUID5;

	/**
	 * Fills MyGr slots 0 to 44, so MyGr must already hold at least 45 entries. If a setting has a
	 * value not handled here, its slot is not assigned and keeps whatever it held before.
	 */
	private void InitGraph() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at the resource's own pixel size in 32-bit colour, without density scaling.
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		TI_SET = Settings.iconSet;
		TI_CITY = Settings.cityIcon;
		TI_BG = Settings.BGP;
		TI_FOR = Settings.forestIco;
		TI_SKULL = Settings.scaOn;
		// The background is looked up by a name built from Settings.BGP through getS3, so a
		// matching drawable must exist for each value.
		MyGr[0] = BitmapFactory.decodeResource(this.getResources(),this.getResources().getIdentifier("z_background_pattern_" + getS3(Settings.BGP,2),"drawable",this.getPackageName()), options);
		if(TI_SKULL == 1)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull2, options);
		if(TI_SKULL == 2)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull1, options);
		if(TI_SKULL == 3)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull3, options);
		if(TI_SKULL == 4)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull4, options);
		if(TI_SKULL == 5)MyGr[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.skull5, options);
		if (Settings.iconSet == 1) MyGr[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_air_uk, options);
		if (Settings.iconSet == 2) MyGr[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_air_uk, options);
		if (Settings.iconSet == 1) MyGr[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_dugout, options);
		if (Settings.iconSet == 2) MyGr[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_dugout, options);
		if (Settings.iconSet == 1) MyGr[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_air_us, options);
		if (Settings.iconSet == 2) MyGr[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_air_us, options);
		if (Settings.iconSet == 1) MyGr[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_inf_can, options);
		if (Settings.iconSet == 2) MyGr[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_inf_can, options);
		MyGr[6] = BitmapFactory.decodeResource(this.getResources(), R.drawable.unknown, options);
		if (Settings.iconSet == 1) MyGr[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_inf, options);
		if (Settings.iconSet == 2) MyGr[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_inf, options);
		if (Settings.iconSet == 1) MyGr[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_inf_uk, options);
		if (Settings.iconSet == 2) MyGr[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_inf_uk, options);
		if (Settings.iconSet == 1) MyGr[9] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_minefield, options);
		if (Settings.iconSet == 2) MyGr[9] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_minefield, options);
		if (Settings.iconSet == 1) MyGr[10] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_inf_us, options);
		if (Settings.iconSet == 2) MyGr[10] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_inf_us, options);
		if (Settings.iconSet == 1) MyGr[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_pz4, options);
		if (Settings.iconSet == 2) MyGr[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_tank4, options);
		if (Settings.iconSet == 1) MyGr[12] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_pz5, options);
		if (Settings.iconSet == 2) MyGr[12] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_tank5, options);
		if (Settings.iconSet == 1) MyGr[13] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_pz6, options);
		if (Settings.iconSet == 2) MyGr[13] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_tank6, options);
		if (Settings.iconSet == 1) MyGr[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_air, options);
		if (Settings.iconSet == 2) MyGr[14] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_air, options);
		if (Settings.iconSet == 1) MyGr[15] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_spy, options);
		if (Settings.iconSet == 2) MyGr[15] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_spy, options);
		if (Settings.iconSet == 1) MyGr[16] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_sherman, options);
		if (Settings.iconSet == 2) MyGr[16] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_sherman, options);
		if (Settings.iconSet == 1) MyGr[17] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_static, options);
		if (Settings.iconSet == 2) MyGr[17] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_static, options);
		if (Settings.iconSet == 1) MyGr[18] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_crab, options);
		if (Settings.iconSet == 2) MyGr[18] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_crab, options);
		if (Settings.iconSet == 1) MyGr[19] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_ss9, options);
		if (Settings.iconSet == 2) MyGr[19] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_ss, options);
		if (Settings.iconSet == 1) MyGr[20] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_minefield, options);
		if (Settings.iconSet == 2) MyGr[20] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_minefield, options);
		MyGr[21] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_hill, options);
		if (Settings.iconSet == 1) MyGr[22] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_fort, options);
		if (Settings.iconSet == 2) MyGr[22] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_fort, options);
		if (Settings.iconSet == 1) MyGr[23] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_ost, options);
		if (Settings.iconSet == 2) MyGr[23] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_ost, options);
		if (TI_CITY == 1) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_shield_player, options);
		if (TI_CITY == 1) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_shield_ai, options);
		if (TI_CITY == 2) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_circle_player, options);
		if (TI_CITY == 2) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_circle_ai, options);
		if (TI_CITY == 3) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_square_player, options);
		if (TI_CITY == 3) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_square_ai, options);
		if (TI_CITY == 4) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_hexagon_player, options);
		if (TI_CITY == 4) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_hexagon_ai, options);
		if (TI_CITY == 5) MyGr[24] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_group_player, options);
		if (TI_CITY == 5) MyGr[25] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.city_group_ai, options);
		if (Settings.iconSet == 1) MyGr[26] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_special_forces, options);
		if (Settings.iconSet == 2) MyGr[26] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_special_forces, options);
		MyGr[27] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_water, options);
		if (Settings.forestIco < 3) MyGr[28] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_forest, options);
		if (Settings.forestIco > 2) MyGr[28] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_forest_2018, options);
		MyGr[29] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_hexagon, options);
		MyGr[30] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_black, options);
		MyGr[31] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_red, options);
		MyGr[32] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_ne, options);
		MyGr[33] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_e, options);
		MyGr[34] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_se, options);
		MyGr[35] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_sw, options);
		MyGr[36] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_w, options);
		MyGr[37] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_nw, options);
		MyGr[38] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_flag_germany, options);
		if (Settings.iconSet == 1) MyGr[39] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_all_cromwell, options);
		if (Settings.iconSet == 2) MyGr[39] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_all_cromwell, options);
		MyGr[40] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_cloud_blue, options);
		MyGr[41] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_cloud_red, options);
		MyGr[42] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_unknown, options);
		if (Settings.iconSet == 1) MyGr[43] = BitmapFactory.decodeResource(this.getResources(), R.drawable.real_ger_para, options);
		if (Settings.iconSet == 2) MyGr[43] = BitmapFactory.decodeResource(this.getResources(), R.drawable.nato_ger_para, options);
		MyGr[44] =  BitmapFactory.decodeResource(this.getResources(), R.drawable.map_hill2, options);
	}

	/**
	 * Advances the weather by one turn. In stormMap, 127 marks a storm centre and 1 marks a storm
	 * cell. Centres are moved, cells are re-scattered around them and smoothed, and then units
	 * standing in storm cells lose movement points.
	 */
	private void preturnStorms(boolean suppressMessages) {
		int weatherEngine1=0, weatherEngine2=0,v1=0,v2=0,v3=0,stormRow=0,stormCol=0;
		int [] weatherHoldRow = new int[5];
		int [] weatherHoldCol = new int[5];
		int noMoreStormsMax = 2;
		for (int q=0; q<5; ++q){
			weatherHoldRow[q] = -1;
			weatherHoldCol[q] = 0;
		}
		while (CountStorm() < FB((int)(((TUC/8) % 4)+1),1,noMoreStormsMax)) stormMap[R(27)][R(22)] = (byte)127;
		// Collects centre positions in scan order and clears the whole map in the same pass, so
		// the old storm cells never carry over into the new turn.
		for (int y=0; y<27; y++) {
			for (int x=0; x<22; x++) {
				if (stormMap[y][x]==127)  {
					weatherHoldRow[weatherEngine1] = y;
					weatherHoldCol[weatherEngine1] = x;
					weatherEngine1++;
				}
				stormMap[y][x] = 0;
			}
		}
		// Each centre gets its own jitter ranges. For example, with TUC=20 and weatherEngine2=0,
		// v1 = (20/4)%3+2 = 4 and v2 = (20/6)%3+2 = 2.
		for (weatherEngine2=0; weatherEngine2<weatherEngine1; ++weatherEngine2) {
			v1 = (int)((TUC/4) % (3+weatherEngine2))+2;
			v2 = (int)((TUC/6) % (3+weatherEngine2))+2;
			v3 = (int)((TUC/6) % (4+weatherEngine2))+2;
			weatherHoldRow[weatherEngine2] = weatherHoldRow[weatherEngine2]+1+R(v1)+R(v2);
			// The step is at least 1, and a single subtraction wraps it back onto the 27-row map.
			// This holds only while the step stays under 27.
			if (weatherHoldRow[weatherEngine2]>=27) weatherHoldRow[weatherEngine2] -= 27;
			weatherHoldCol[weatherEngine2] = weatherHoldCol[weatherEngine2]+1+R(v1)+R(v3);
			if (weatherHoldCol[weatherEngine2]>=22) weatherHoldCol[weatherEngine2] -= 22;
		}
		// Only neighbouring entries in the list are compared. Two centres that land on the same
		// spot but are not adjacent in the list are both kept.
		if (weatherEngine1>1) {
			for (weatherEngine2=0; weatherEngine2<weatherEngine1-1; ++weatherEngine2) {
				if (weatherHoldRow[weatherEngine2]>-1) {
					if (weatherHoldRow[weatherEngine2] == weatherHoldRow[weatherEngine2+1] && weatherHoldCol[weatherEngine2] == weatherHoldCol[weatherEngine2+1]) {
						weatherHoldRow[weatherEngine2+1] = R(27);
						weatherHoldCol[weatherEngine2+1] = R(22);
					}
				}
			}
		}
		for (weatherEngine2=0; weatherEngine2<weatherEngine1; ++weatherEngine2) {
			// The number of cells per centre is TUC%25+5, so it ranges from 5 to 29.
			for (int weatherEngine3=0; weatherEngine3< TUC%25+5; ++weatherEngine3) {
				stormRow = weatherHoldRow[weatherEngine2];
				stormCol = weatherHoldCol[weatherEngine2];
				// The spread grows every 6 cells: v1 goes 1, 2, 3, and so on, and v2 = 2*v1+1 (3,
				// 5, 7, ...) is the width of the square scattered around the centre.
				v1 = 1 + (weatherEngine3/6);
				v2 = 3 + ((v1-1)*2);
				// Row and column are passed through FB with the map limits 26 and 21 before
				// indexing.
				stormMap[ FB(stormRow-v1+R(v2),0,26)][ FB(stormCol-v1+R(v2),0,21)] = (byte)1;
			}
		}
		// Centres are written after the cells so that a cell scattered onto a centre cannot
		// overwrite its 127.
		for (weatherEngine2=0; weatherEngine2<weatherEngine1; weatherEngine2++){ //  for clouds
			if (weatherHoldRow[weatherEngine2]>-1) stormMap[weatherHoldRow[weatherEngine2]][weatherHoldCol[weatherEngine2]] = (byte)127;
		}
		// Over the 7 passes every cell meets (x+y+pass+TUC)%7==0 exactly once, so each cell is
		// smoothed once per turn. Which cells come first shifts with TUC.
		for (int weatherEngine3 = 0; weatherEngine3 < 7; weatherEngine3++){
			for (int y=0; y<27; y++) {
				for (int x=0; x<22; x++) {
					if ((x+y+weatherEngine3+TUC)%7==0)   {
						// A lone cell with no storm neighbour is removed. An empty cell fills in
						// when it has more than 1+R(2)+R(2) storm neighbours. Centres are 127, so
						// neither branch touches them.
						if (stormMap[y][x]==1)   {
							if (CountStorm(y,x)<1) stormMap[y][x] = 0;
						}
						else if (stormMap[y][x]<1) {
							if (CountStorm(y,x)>1+R(2)+R(2)) stormMap[y][x]=1;
						}
					}
				}
			}
		}
		// The map is always updated first; the flag and the setting only skip the movement-point
		// losses and messages.
		if (suppressMessages) return;
		if (Settings.storms < 1) return;
		for (int x=0; x<250;x++) {
			// stormMap is indexed with uX as the row and uY as the column. Only placed units that
			// have MP left and uRestEnc of 0 are affected.
			if (uMP[x]>0 && UT[x]>-1 && uX[x]>-1 && uRestEnc[x]==0 && stormMap[uX[x]][uY[x]]>0) {
				// Each further point is lost only if the previous one was, with chances of 88, 66,
				// 44, 22 and 11 percent. Losses stop once MP reaches 0, so MP never goes negative
				// here.
				if (R(100)<88) {
					uMP[x]--;
					uNote[x] = "Storm -1 MP";
					if (uMP[x]>0 && R(100)<66) {
						uMP[x]--;
						uNote[x] = "Storm -2 MPs";
						if (uMP[x]>0 && R(100)<44) {
							uMP[x]--;
							uNote[x] = "Storm -3 MPs";
							if (uMP[x]>0 && R(100)<22) {
								uMP[x]--;
								uNote[x] = "Storm -4 MPs";
								if (uMP[x]>0 && R(100)<11) {
									uMP[x]--;
									uNote[x] = "Storm -5 MPs";
									if (UT_PID[UT[x]]==1) {
										// Only units whose UT_PID is 1 are reported. New lines are
										// put in front, so hlWEA reads newest first.
										if (lMap[uX[x]][uY[x]]>0) {hlWEA = "# "+uName[x]+ " caught in storm (-5 MPs) "+ ION(uX[x],uY[x]) + ".\n" + hlWEA;}
										else  {hlWEA = "# "+uName[x]+ " caught in storm (-5 MPs).\n" + hlWEA;  }
									}
								} else {
									if (UT_PID[UT[x]]==1) {
										if (lMap[uX[x]][uY[x]]>0) {hlWEA = "# "+uName[x]+ " caught in storm (-4 MPs) "+ ION(uX[x],uY[x]) + ".\n" + hlWEA;}
										else  {hlWEA = "# "+uName[x]+ " caught in storm (-4 MPs).\n" + hlWEA;  }
									}
								}
							} else {
								if (UT_PID[UT[x]]==1) {
									if (lMap[uX[x]][uY[x]]>0) {hlWEA = "# "+uName[x]+ " caught in storm (-3 MPs) "+ ION(uX[x],uY[x]) + ".\n" + hlWEA;}
									else  {hlWEA = "# "+uName[x]+ " caught in storm (-3 MPs).\n" + hlWEA;  }
								}
							}
						} else {
							if (UT_PID[UT[x]]==1) {
								if (lMap[uX[x]][uY[x]]>0) {hlWEA = "# "+uName[x]+ " caught in storm (-2 MPs) "+ ION(uX[x],uY[x]) + ".\n" + hlWEA;}
								else  {hlWEA = "# "+uName[x]+ " caught in storm (-2 MPs).\n" + hlWEA;  }
							}
						}
					} else {
						if (UT_PID[UT[x]]==1) {
							if (lMap[uX[x]][uY[x]]>0) {hlWEA = "# "+uName[x]+ " caught in storm (-1 MP) "+ ION(uX[x],uY[x]) + ".\n" + hlWEA;}
							else  {hlWEA = "# "+uName[x]+ " caught in storm (-1 MP).\n" + hlWEA;  }
						}
					}
				}
			}
		}
	}

	/**
	 * Counts storm cells next to (y,x) among its 3x3 block, keeping only those with DistTo equal
	 * to 1. Centres count too, since any value above 0 does. Positions off the 27x22 map are
	 * skipped, so edges need no guard.
	 */
	private int CountStorm(int y,int x) {
		int q = 0;
		for (int o=y-1; o<y+1+1; ++o){
			for (int i=x-1; i<x+1+1; ++i){
				if (o>-1 && i>-1 && o<27 && i<22 && stormMap[o][i]>0) {
					if( DistTo(o,i,y,x)==1 ) ++q;
				}
			}
		}
		return q;
	}

	/**
	 * Counts storm centres only, meaning cells holding exactly 127.
	 */
	private int CountStorm() {
		int q = 0;
		for (int y=0; y<27; ++y) {
			for (int x=0; x<22; ++x) {
				if (stormMap[y][x]==127) ++q;
			}
		}
		return q;
	}

	/**
	 * True only when both positions carry road.
	 */
	private boolean IsRoad(int smallX, int smallY, int large_X, int large_Y) {
		return ((roadMap[smallX][smallY]) && (roadMap[large_X][large_Y]));
	}

	/**
	 * Returns the nearest unit whose type is t1, t2 or t3, skipping index avoid. It returns -1
	 * when none lies within max_distance. Because of <=, a tie goes to the higher index. It also
	 * leaves distLow5 and fUID5 set as a side effect.
	 */
	private int FindUnitType(int x, int y, int max_distance, int avoid, int t1, int t2, int t3) {
		distLow5 = max_distance;
		fUID5=-1;
		for (int i=0; i<250; i++) {
			// Because UT[i]>-1 is also required, passing -1 for an unused type slot never matches
			// empty entries.
			if ((UT[i]==t1 || UT[i]==t2 || UT[i]==t3) && uX[i]>-1 &&UT[i]>-1 && i!=avoid) {
				distNow5 = DistTo(x, y, uX[i], uY[i]);
				if (distNow5<=distLow5) {
					distLow5 = distNow5;
					fUID5 = i;
				}
			}
		}
		return fUID5;
	}

}
