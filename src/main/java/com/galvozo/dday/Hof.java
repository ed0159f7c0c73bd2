/*
 * Hall of Fame screen that reads score lines from the private file "hof.txt" into parallel
 * per-entry arrays. It parses each pipe-separated line, clears duplicate scores, sorts, and
 * renders the entries grouped by difficulty into one TextView. loadHOF runs once in onCreate on
 * the file as it stands at that moment. Only after that is Core.fullDownloadHOF set and the
 * UpdateHOF task started, and onDestroy cancels that task if it is still running.
 */
package com.galvozo.dday;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Hof extends Activity implements OnClickListener {
	private TextView textView;
	
	/**
	 * Every per-entry array has this length, and lines beyond the first 1700 in the file are
	 * ignored.
	 */
	private final int maxEntries = 1700;
	/**
	 * Entries whose validationCode is below this get no names parsed and are never displayed.
	 */
	private final int hofFilter = 5599;
	/**
	 * Index i of every array below describes the same entry. switchData swaps eight of them
	 * together, so any new per-entry array has to be swapped there too.
	 */
	private String[] scoreLines = new String[maxEntries];
	private String formatBuffer ="";
    private String[] playerName = new String[maxEntries];
    private String[] userName = new String[maxEntries];
    private int[] turnCounts = new int[maxEntries];
    /**
     * Number of lines read from the file. Only these slots are parsed, but dedup, sort and display
     * walk all 1700 slots.
     */
    private int entryCount = 0;
    private int[] victoryPoints = new int[maxEntries];
    private int[] encircleScores = new int[maxEntries];
    private int[] strengthRatio = new int[maxEntries];
    private int[] difficultyLevel = new int[maxEntries];
    private int[] validationCode = new int[maxEntries];
    private int tempInt;
    private String tempString;
    private int rank;
    private UpdateHOF updateTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hof);
        textView = (TextView) findViewById(R.id.hof_content);
        textView.setOnClickListener(this);
        // Resets every slot; the display relies on unused slots failing its filters, with turns 0
        // and validation code 0.
        for (int i=0; i<maxEntries; i++) {
        	turnCounts[i]=0;
	        victoryPoints[i] = 0;
	        encircleScores[i] = 0;
	        validationCode[i] = 0;
	        difficultyLevel[i] = 0;
	        playerName[i] = "";
	        userName[i]="";
	        scoreLines[i]="-";
	        strengthRatio[i]=0;
        }
        // Parsing happens synchronously here, before the update task is started.
        loadHOF();
        Core.fullDownloadHOF=true;
        updateTask = new UpdateHOF();
		updateTask.execute(this);
    }
	
	private void fromStringToTableHOF() {
		int i = 0;
		int s1 =0;
		int s2 =0;
		int s3 =0;
		int s4 =0;
		int s5 =0;
		int s6 =0;
		int s7 =0;
		int s8 =0;
		int s9 =0;
		int s10 =0;
		int s11 =0;
		int s12 =0; 
		
		// Lines of five characters or fewer are skipped and keep their zero values.
		for (i=0; i<entryCount; i++) {
			if (scoreLines[i].length()>5) {
				while (true) {
					s1 = scoreLines[i].indexOf("|", 0);
					s2 = scoreLines[i].indexOf("|", s1+1);
			        // The field between the first and second pipe must be 1003, or the line is
			        // skipped; text before the first pipe is ignored. Layout: field 3 turns, 4
			        // victory points, 5 encircle score, 6 strength ratio, 7 difficulty, 8 unused,
			        // 9 validation code, 10 to 12 unused, 13 player name, 14 user name. A
			        // non-numeric number field throws NumberFormatException out of this method.
			        if (Integer.parseInt(scoreLines[i].substring(s1+1, s2))==1003) {
						s3 = scoreLines[i].indexOf("|", s2+1);
						if (s2>-1 && s3>-1) turnCounts[i]=Integer.parseInt(scoreLines[i].substring(s2+1, s3));
						s4 = scoreLines[i].indexOf("|", s3+1);
						if (s3>-1 && s4>-1) victoryPoints[i] = Integer.parseInt(scoreLines[i].substring(s3+1, s4));
						s5 = scoreLines[i].indexOf("|", s4+1);
						// The last character of the field is dropped before parsing, so "15x"
						// gives 15.
						if (s4>-1 && s5>-1) encircleScores[i] = Integer.parseInt(scoreLines[i].substring(s4+1, s5-1));
						s6 = scoreLines[i].indexOf("|", s5+1);
						if (s5>-1 && s6>-1) strengthRatio[i] = Integer.parseInt(scoreLines[i].substring(s5+1, s6));
						s7 = scoreLines[i].indexOf("|", s6+1);
						if (s6>-1 && s7>-1) difficultyLevel[i] = Integer.parseInt(scoreLines[i].substring(s6+1, s7));
						s8 = scoreLines[i].indexOf("|", s7+1);
						s9 = scoreLines[i].indexOf("|", s8+1);
						if (s8>-1 && s9>-1) validationCode[i] = Integer.parseInt(scoreLines[i].substring(s8+1, s9));
						if (validationCode[i]>=hofFilter) {			
							s10 = scoreLines[i].indexOf("|", s9+1);
							s11 = scoreLines[i].indexOf("|", s10+1);
							s12 = scoreLines[i].indexOf("|", s11+1);	
							s1 = scoreLines[i].indexOf("|", s12+1);	
							// The last three characters are dropped, so "Name123" gives "Name".
							if (s12>-1 && s1>-1) playerName[i]=scoreLines[i].substring(s12+1, s1-3);
							s2 = scoreLines[i].indexOf("|", s1+1);	
							if (s1>-1 && s2>-1) userName[i]=scoreLines[i].substring(s1+1, s2);
						}    
						break;
			        } else break;
				}
			}
		}
	}

	/* Reads the score lines from hof.txt, removes duplicates, sorts them and shows them per difficulty level */
	private void loadHOF() {
		FileInputStream fileInputStream = null;
        try {
            // A missing file throws FileNotFoundException, caught below, which leaves entryCount
            // at 0 and shows the "No scores" note.
            fileInputStream = openFileInput("hof.txt");
            if (fileInputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 120000);
                String receiveString = "";
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    if (entryCount<maxEntries) {
                    	scoreLines[entryCount]=receiveString;
                    	entryCount++;
                    }
                 }
            } 
	    }
	    catch (IOException e) { }
	    finally {
	        if (fileInputStream != null) {
            	try { fileInputStream.close(); } catch (IOException e2) { }
	        }
	    } 
	    
	    fromStringToTableHOF();
	    
	    int i=0;
	    int j=0;
	    // Clears later copies of an entry with equal scores; a cleared entry has turn count 0, so
	    // it is sorted to the end and not shown.
	    for (i=0; i<(maxEntries-1); i++) {
	    	// Compares every pair of the 1700 slots, about 1.44 million checks, including unused
	    	// all-zero slots. Names are not compared, so the same score under two names still
	    	// counts as a duplicate.
	    	for (j=(i+1); j<maxEntries; j++) {
	    		if (turnCounts[i]==turnCounts[j] &&
	    			victoryPoints[i]==victoryPoints[j] &&
	    			validationCode[i]==validationCode[j] &&
	    			encircleScores[i]==encircleScores[j] &&
	    			difficultyLevel[i]==difficultyLevel[j] &&
	    			strengthRatio[i]==strengthRatio[j]) {
	    				// Only turns, victory points and validation code are zeroed; difficulty,
	    				// the other scores and the names stay in the cleared slot.
	    				turnCounts[j]=0;
		        		victoryPoints[j] = 0;
		        		validationCode[j] = 0;	    				
	    			}
	    	}
	    }
	    
	    // Bubble sort with 1700 full passes over adjacent pairs, each swap done through
	    // switchData. An entry with 9 or fewer turns never moves itself forward and is passed by
	    // any later entry with more than 9. Example: turns 12, 0, 15 become 12, 15, 0 in the first
	    // pass and stay that way.
	    for (i=0; i<maxEntries; i++) {
		   for (j=1; j<maxEntries; j++) {
		       // Fewer turns first, entries of 9 turns or fewer last; on equal turns the higher encircle score first
			   if (turnCounts[j]>9) {
				   if (turnCounts[j]<turnCounts[j-1] || turnCounts[j-1]<=9) switchData(j);
				   else if (turnCounts[j]==turnCounts[j-1]) {
					   if (encircleScores[j]>encircleScores[j-1]) switchData(j);
				   }
			   }
		   }
		}
	    
	    // DISPLAY RESULTS
	    String toTextView ="";
	    // Levels are emitted from 6 (ULTRA HARD) down to 0 (ULTRA EASY), and the rank count
	    // restarts at 1 for each level.
	    for (j=6; j>-1; j--) {
		    rank=0;
		    for (i=0; i<maxEntries; i++) {
		    	// An entry is shown only if its validation code is at least 5599, turns exceed 13
		    	// and victory points exceed 55; difficulty 100 is listed under level 3, NORMAL. A
		    	// header is added before the first entry shown at a level, so a level with no
		    	// shown entries gets no header.
		    	if ((validationCode[i]>=hofFilter) && (difficultyLevel[i]==j || (difficultyLevel[i]==100 && j==3)) && (turnCounts[i]>13) && (victoryPoints[i]>55)) {
		    		if (j==0 && rank==0) toTextView+="\n\n::::::::::::::::ULTRA EASY::::::::::::::::\n::::::::Rank:Turns:Enc-Score:::::::\n";
		    		if (j==1 && rank==0) toTextView+="\n\n:::::::::::::::::VERY EASY:::::::::::::::::\n::::::::Rank:Turns:Enc-Score:::::::\n";
		    		if (j==2 && rank==0) toTextView+="\n\n:::::::::::::::::::::::EASY::::::::::::::::::::::\n::::::::Rank:Turns:Enc-Score:::::::\n";
		    		if (j==3 && rank==0) toTextView+="\n\n:::::::::::::::::::NORMAL:::::::::::::::::::\n::::::::Rank:Turns:Enc-Score:::::::\n";
		    		if (j==4 && rank==0) toTextView+="\n\n::::::::::::::::::::::HARD::::::::::::::::::::::\n::::::::Rank:Turns:Enc-Score:::::::\n";
		    		if (j==5 && rank==0) toTextView+="\n\n:::::::::::::::::VERY HARD:::::::::::::::::\n::::::::Rank:Turns:Enc-Score:::::::\n";
		    		if (j==6 && rank==0) toTextView+="\n\n::::::::::::::::ULTRA HARD::::::::::::::::\n::::::::Rank:Turns:Enc-Score:::::::\n";
		    		rank++;
		    		// Example: rank 7 with 24 turns and encircle score 5 starts "007:024:005",
		    		// followed by the tab-separated player name and the user name cut to 18
		    		// characters.
		    		toTextView+="\n"+formatThreeDigits(rank)+":"+formatThreeDigits(turnCounts[i])+":"+formatThreeDigits(encircleScores[i])+"\t\t"+playerName[i]+"\t\t"+userName[i].substring(0,GetSmaller(userName[i].length()));
			    	// A blank line after every tenth rank splits each level into blocks of ten.
			    	if ((rank%10)==0) toTextView+="\n";
		    	}
		    }
	    }
	    // This tests lines read, not entries shown, so a file whose lines all fail the filters
	    // shows neither scores nor this note.
	    if (entryCount <1) toTextView+="\n\nNo scores available. Usually this means that the download process is running on the background, wait couple of seconds and then re-open the Hall of Fame to see the top scores.";
	    textView.setText("HALL OF FAME: D-DAY 1944"+toTextView+"\n\nThe Hall of Fame (HOF) will be periodically cleared from the oldest scores to even out the playing field as the campaign gets tweaked and new features are added. Only limited number of top entries per difficulty level will be downloaded, in addition some reduction of repeating usernames, to limit the server load, reduce data usage, and make the experience smoothly.\n\nEncircle-score [enc]: Each turn a unit spend out of supply encircle-score increases by a number which is related to HP and strength of the unit type.\n\nDifficulty Level can be changed via Settings View (MAIN) which can be accessed by tapping the gear icon on the lower right corner of the first screen (play-hof-guide).");
	}
	
	/**
	 * Swaps slot toIndex with toIndex-1 in all eight parsed arrays. scoreLines is not swapped, so
	 * after sorting it no longer lines up with them.
	 */
	private void switchData(final int toIndex) {
		tempInt=turnCounts[toIndex];
		turnCounts[toIndex]=turnCounts[toIndex-1];
		turnCounts[toIndex-1]=tempInt;
		tempInt=victoryPoints[toIndex];
		victoryPoints[toIndex]=victoryPoints[toIndex-1];
		victoryPoints[toIndex-1]=tempInt;
		tempInt=encircleScores[toIndex];
		encircleScores[toIndex]=encircleScores[toIndex-1];
		encircleScores[toIndex-1]=tempInt;
		tempInt=strengthRatio[toIndex];
		strengthRatio[toIndex]=strengthRatio[toIndex-1];
		strengthRatio[toIndex-1]=tempInt;
		tempInt=validationCode[toIndex];
		validationCode[toIndex]=validationCode[toIndex-1];
		validationCode[toIndex-1]=tempInt;
		tempInt=difficultyLevel[toIndex];
		difficultyLevel[toIndex]=difficultyLevel[toIndex-1];
		difficultyLevel[toIndex-1]=tempInt;
		tempString=playerName[toIndex];
		playerName[toIndex]=playerName[toIndex-1];
		playerName[toIndex-1]=tempString;
		tempString=userName[toIndex];
		userName[toIndex]=userName[toIndex-1];
		userName[toIndex-1]=tempString;
	}
	
	/**
	 * Left-pads with zeros to three characters: 7 gives "007", 42 gives "042" and 1234 stays
	 * "1234".
	 */
	private String formatThreeDigits(int number) {
		formatBuffer=""+number;
		if (formatBuffer.length()<3) formatBuffer="0"+formatBuffer;
		if (formatBuffer.length()<3) formatBuffer="0"+formatBuffer;
		return formatBuffer;
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) also asks for the running background work to be interrupted; it is skipped
		// once the task has finished.
		if (updateTask!=null && updateTask.getStatus()!= AsyncTask.Status.FINISHED) updateTask.cancel(true);
		super.onDestroy();
	}
	
	/**
	 * Any click on the text view, the only view registered, closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * Returns the smaller of a and 18 and is used to cut user names: a length of 25 gives 18, and
	 * 7 gives 7.
	 */
	private int GetSmaller(int a) {
		int b=18;
		if (b<=a) return b;
		else return a;
	}
}
