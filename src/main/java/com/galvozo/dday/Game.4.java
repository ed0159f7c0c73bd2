package com.galvozo.dday;

import android.app.Activity;

public class Game extends Activity {
	  
	  private int gR1;
	  private int gR2;
	  private int gR3;
	  private int gR4;
	  
	  private String hlCID;
	  private String hlSCA;
	  private String hlREI;
	  private String hlBAD;
	  private String hlREST;
	  private String hlPREVIOUS;
	  private String hlRES;
	  private String hlSKILLS;
	  private String hlMP;
	  private String hlENC;
	  private String hlINT;

	  private int wasAREA;
	  private int gAchArea;
	  private int gAchVP;
	  private int aiBalUnitCC;
	  private int wasVP;
	  private int TUC;
	  private int iDiffLevel;

	  private int TurnYY;
	  private int TurnMM;
	  private int TurnDD;

	  private int fMapX;
	  private int fMapY;

	  
	  private byte[] CityPID;
	  private byte[] CityCC;
	  private int[] UT_KilledC;
	  private int[] UT_SiegedC;
	  private byte[][] gStats;
	  
		private String[] uName;
		private String[] uNote;
		
		private int[] uBat;
		private int[] uRestEnc;
												
		private short[] uWithUnit;

		private byte[] uX;
		private byte[] uY;
		private int[] uMP;
		private byte[] uHP;
		private byte[] UT;
		private byte[] uFat;
		private byte[] uKnown;
		
		private int[][] lMap;
		private byte[][] fromMap;
		private short[][] kMap;
		private int[][] eMap;
		private byte[][] sMap;
		private byte[][] stormMap;

	  /**
	   * Reads one save string in the 1032 layout, starting one character after curPos. Every field
	   * ends with '|', and fields must come in exactly this order, because each one is located
	   * only by the delimiter after the previous one. Fields are: turn and scenario values, map
	   * grids, cities, unit-type counters, units, unit names and notes, headline texts, and stats.
	   */
	  private void loadGame1032(String loadData, int curPos) {
			//1032
	int copyIndex = 0;
	int findIndex = 0;
	// Counts every field that was not stored. After the first error, every later field is skipped
	// but still counted, so this ends up as the number of fields lost from the first failure
	// onward.
	int errors=0;//error checking for loading
	int curCounter=0;//ditto
	//grows by one for every field whose preceding delimiter lies past it; used as the position threshold
	int checkedFields=0;
	
	//TURN, SCENARIO
		copyIndex = curPos+1;
		findIndex = loadData.indexOf("|",copyIndex);
		TurnYY = Integer.parseInt(loadData.substring(copyIndex,findIndex));
		copyIndex=findIndex+1;
		curPos = findIndex;								
	
		findIndex = loadData.indexOf("|",copyIndex);
		// Both positions must lie beyond checkedFields. Since checkedFields rises by one per
		// accepted field, this is a cheap sanity check that the cursor keeps moving forward. A
		// findIndex of -1 from indexOf, when no '|' is left, always fails it.
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				// Once any field has failed, assignments stop, so values from a shifted or broken
				// position are never written over the current state.
				if(errors<1){
				TurnMM = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			// Advances only when curPos passed the check, even if the value itself was skipped.
			checkedFields++;
		}else{errors++;}
		// The next field starts just past this delimiter. curPos keeps the delimiter position for
		// the next check.
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				TurnDD = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
	
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				TUC = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				fMapX = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				fMapY = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				aiBalUnitCC = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gAchArea = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;								
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gAchVP = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}

		//iDiffLevel
		copyIndex=findIndex+1;
		curPos = findIndex;
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				iDiffLevel = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
	
		//gR1
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR1 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		//gR2
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR2 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		//gR3
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR3 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		//gR4
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
				gR4 = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		copyIndex=findIndex+1;
		curPos = findIndex;
		
		// Map block: 27 x 22 cells, with six values per cell in a fixed order (lMap, eMap, sMap,
		// kMap, fromMap, stormMap). That gives 27 * 22 * 6 = 3564 fields.
		for(curCounter=0;curCounter<27;curCounter++){
			for(int zz=0;zz<22;zz++){ // map loading
				//MAP chunk
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				lMap[curCounter][zz] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				eMap[curCounter][zz] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				// Byte.parseByte and Short.parseShort throw on text outside their ranges
				// (-128..127 and -32768..32767). The guards do not catch this.
				sMap[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				kMap[curCounter][zz] = Short.parseShort(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				fromMap[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				stormMap[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
		
				copyIndex=findIndex+1;
				curPos = findIndex;
				
			}
		}
				//MAP chunk done
			for(curCounter=1;curCounter<44;curCounter++){
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				CityCC[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}

				copyIndex=findIndex+1;
				curPos = findIndex;
				findIndex = loadData.indexOf("|",copyIndex);
				if(curPos>checkedFields){
					if(findIndex>checkedFields){
						if(errors<1){
				CityPID[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
						}else{ errors++; }}else{ errors++; }
					checkedFields++;
				}else{errors++;}
							
				copyIndex=findIndex+1;
				curPos = findIndex;
							
			}	
		// 60 unit types, each stored as a killed counter followed by a sieged counter, giving 120
		// fields.
		for(curCounter=0;curCounter<60;curCounter++){
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
					UT_KilledC[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

			copyIndex=findIndex+1;
			curPos = findIndex;
		findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				UT_SiegedC[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	   

				copyIndex=findIndex+1;
				curPos = findIndex;
			}	
			
				//UNIT CHUNK
	for(curCounter=0;curCounter<250;curCounter++){//actual unit info
		
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
				if(errors<1){
				uX[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

		   copyIndex=findIndex+1;
		  	curPos = findIndex;
		   //unit Y loading
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				   	uY[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}
		   	
		   copyIndex=findIndex+1;
		  	curPos = findIndex;

				findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				   uMP[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	  
		   					   
		   	copyIndex=findIndex+1;
		  	curPos = findIndex;

				findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				 uRestEnc[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

			copyIndex=findIndex+1;
		  	curPos = findIndex;	
				findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
						if(errors<1){  
		  uHP[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	   

			copyIndex=findIndex+1;
		  curPos = findIndex;	
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				UT[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

			copyIndex=findIndex+1;
		  	curPos = findIndex;	
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
				if(errors<1){
				uBat[curCounter] = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

				copyIndex=findIndex+1;
		  	curPos = findIndex;		
			
				   findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				  uFat[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}

		   				copyIndex=findIndex+1;
		  	curPos = findIndex;	
			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
					if(errors<1){
				uWithUnit[curCounter] = Short.parseShort(loadData.substring(copyIndex,findIndex));
					}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}
					   copyIndex=findIndex+1;
		   curPos = findIndex;

			findIndex = loadData.indexOf("|",copyIndex);
			if(curPos>checkedFields){
				if(findIndex>checkedFields){
				if(errors<1){
				uKnown[curCounter] = Byte.parseByte(loadData.substring(copyIndex,findIndex)); 
				}else{ errors++; }}else{ errors++; }
				checkedFields++;
			}else{errors++;}	   
		   copyIndex=findIndex+1;
		  	curPos = findIndex;												  			  	
	}
	
	// Runs after every unit position and type has been read, but before names and notes. Whatever
	// it builds therefore sees the freshly loaded units.
	RegenerateUnitMap();
		
	// Names and notes are kept as raw text. A name or note that itself contains '|' would split
	// into two fields and shift everything after it.
	for(curCounter=0;curCounter<250;curCounter++){
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			uName[curCounter] = loadData.substring(copyIndex,findIndex);
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}

		copyIndex=findIndex+1;
		curPos = findIndex;
		
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			uNote[curCounter] = loadData.substring(copyIndex,findIndex);
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		
		copyIndex=findIndex+1;
		curPos = findIndex;
	}
	
				// The headline texts store line breaks as "{}", and these are turned back into
				// newlines here. A literal "{}" in the text also becomes a newline.
				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlCID = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	   	copyIndex=findIndex+1;
		  curPos = findIndex;
		  
				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlREI = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	   	copyIndex=findIndex+1;
		  curPos = findIndex;


		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlSCA = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		copyIndex=findIndex+1;
		curPos = findIndex;

		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlBAD = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		   copyIndex=findIndex+1;
		  curPos = findIndex;

		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlREST = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
		   copyIndex=findIndex+1;
		  curPos = findIndex;

		// wasAREA sits between the text fields. Moving it would misalign hlPREVIOUS and every
		// field after it.
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			wasAREA = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;
																				
													
		findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlPREVIOUS = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;

			findIndex = loadData.indexOf("|",copyIndex);
	if(curPos>checkedFields){
		if(findIndex>checkedFields){
				if(errors<1){
	wasVP = Integer.parseInt(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
		checkedFields++;
	}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;

				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlRES = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
				copyIndex=findIndex+1;
		  	curPos = findIndex;

					findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlSKILLS = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					copyIndex=findIndex+1;
		  	curPos = findIndex;

		// Stats: 5 rows with indices 1..99 each, giving 495 fields. Column 0 of every gStats row
		// is left untouched.
		for(curCounter=0;curCounter<5;curCounter++){
			
		for(int zz=1;zz<100;zz++){
			findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			gStats[curCounter][zz] = Byte.parseByte(loadData.substring(copyIndex,findIndex));
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					copyIndex=findIndex+1;
		  	curPos = findIndex;
		}}
			findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlMP = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					
				copyIndex=findIndex+1;
		  	curPos = findIndex;
		  	
		  	findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlENC = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
					
				copyIndex=findIndex+1;
		  	curPos = findIndex;
		  						
				// This is the last field read. Anything in loadData after this delimiter is
				// ignored.
				findIndex = loadData.indexOf("|",copyIndex);
		if(curPos>checkedFields){
			if(findIndex>checkedFields){
				if(errors<1){
			hlINT = loadData.substring(copyIndex,findIndex).replace("{}","\n");
				}else{ errors++; }}else{ errors++; }
			checkedFields++;
		}else{errors++;}
	
		// The percentage uses integer division against the character count, not the field count.
		// For example, 30 errors in a 6000-character string shows 100 * 30 / 6000 = 0%. Since
		// every later field counts once the first one fails, a break early in the string produces
		// thousands of errors.
		if(errors>0&&(checkedFields>-99999)){
			POP("LOAD ERROR\n\nThere was a serious error loading the saved game data!\n\nError Count:"+errors+" ("+((100*errors)/loadData.length())+"% data loss)\n\nMost likely explanation for this is either lack of storage space on your device or the operating system being too busy and force closing game while it ws still in the process of saving data. If the Error Count number is small (below 10) it might be possible to fix this issue with an update, if the number is more than a dozen, the ongoing game is lost for good. Please start a new game.\n\nIf you are unable to start a new game from the 'new game' option of the 'main menu', then change your username to 'forcenewgame' to force a new game (you can change your username back to normal after the first turn).\n");
		}	  
	  }
	}
