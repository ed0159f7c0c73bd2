/*
 * Shows one screen of game options as full-screen buttons; each button's label and colour reflect
 * a static field of Settings (plus Core.DB_DL_MAX). onCreate loads the stored settings only when
 * Core.UNSAVED_DATA_IN_SETTINGS is below 1, then builds every label. Each tap in onClick bumps
 * that counter, cycles the tapped option through its allowed values, redraws that button, and
 * calls Core.SET.saveSettings with Core.HEXX. The same save also runs from onPause and onDestroy.
 * The private helpers turn the stored integers into label text.
 */
package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

/** 
 * SettingsActivity
 * Contains most of the stuff required to mess around with Settings.
*/
public class SettingsView2 extends Activity implements View.OnClickListener {

	/**
	 * Each button is kept in a field so onClick can recolour and relabel it after its option
	 * changes.
	 */
	private Button bSPY;
	private Button bFAKE; 
	private Button bSto; 
	private Button bViM; 
	private Button bViC; 
	private Button bDiff; 
	private Button bAIR; 
	private Button bSki2; 
	private Button bVol; 
	private Button bAMO; 
	private Button bIMM;
	private Button bHWA;
	private Button bHOFM;
	private Button bMiC;
	
	/**
	 * Saves again on teardown with the same Core.HEXX value that onPause and onClick pass.
	 */
	@Override
	protected void onDestroy() {
		Core.SET.saveSettings(this, Core.HEXX);
		super.onDestroy();
	}
	/**
	 * onPause is the lifecycle callback that runs whenever the screen leaves the foreground, so
	 * saving here keeps stored settings in step even if onDestroy never runs.
	 */
	@Override
	protected void onPause() {
		Core.SET.saveSettings(this, Core.HEXX);
		super.onPause();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Android requires the window feature request before setContentView, so this must stay
		// ahead of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);  				
        
		super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsview2);
        
        // onClick increments the counter and nothing shown resets it. So only the first opening
        // reloads from storage, and later openings keep the in-memory Settings values.
        if ( Core.UNSAVED_DATA_IN_SETTINGS < 1 ) Core.HEXX = Core.SET.loadSettings(this); 
    	       
        bSPY = (Button) findViewById(R.id.spies);
        bSPY.setOnClickListener(this);
        // Every option button starts white and is greyed when its option is off, so the colour
        // always matches the ON/OFF text.
        bSPY.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.spies < 1) bSPY.setTextColor(Color.argb(255, 150, 150, 150));
        bSPY.setText("+ Spy Groups: "+onOff(Settings.spies)+"\n   (warning: cannot be undone)\n   (won't restore Spy Groups in mid game)");
        
        bFAKE = (Button) findViewById(R.id.fakeunits);
        bFAKE.setOnClickListener(this);
        bFAKE.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.fakeUnits < 1) bFAKE.setTextColor(Color.argb(255, 150, 150, 150));
        bFAKE.setText("+ Fake Units: "+onOff(Settings.fakeUnits)+"\n   (warning: removal cannot be undone)\n   (won't restore Fake Units in mid game)");

        bSto = (Button) findViewById(R.id.storms);
        bSto.setOnClickListener(this);
        bSto.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.storms < 1) bSto.setTextColor(Color.argb(255, 150, 150, 150));
        bSto.setText("+ Storms: "+onOff(Settings.storms)+"\n   (Move Into: 66% change of losing 1 MP)\n   (Turn begins, in storm: varied MP loss)");
        
        bSki2 = (Button) findViewById(R.id.skillsonoff);
        bSki2.setOnClickListener(this);
        bSki2.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.skillOn < 1) bSki2.setTextColor(Color.argb(255, 150, 150, 150));
        bSki2.setText("+ Skills: "+onOff(Settings.skillOn)+"\n   (turn on/off unit based skills)\n   (attack bonus, stiff defence, etc)");

        bViM = (Button) findViewById(R.id.vibratemove);
        bViM.setOnClickListener(this);
        bViM.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.vibMove < 1) bViM.setTextColor(Color.argb(255, 150, 150, 150));
        bViM.setText("+ Vibrate when moving unit: "+getStrengthName(Settings.vibMove)+"\n   (requires vibration engine on the device)");

        bViC = (Button) findViewById(R.id.vibratecombat);
        bViC.setOnClickListener(this);
        bViC.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.vibCombat < 1) bViC.setTextColor(Color.argb(255, 150, 150, 150));
        bViC.setText("+ Vibrate during combat:"+getVib(Settings.vibCombat)+"\n   (requires vibration engine on the device)");
        
        bAIR = (Button) findViewById(R.id.airforce);
        bAIR.setOnClickListener(this);
        bAIR.setTextColor(Color.argb(255, 255, 255, 255));
        // Only the exact value -123 is greyed here, while onOff reads any value below 1 as OFF; a
        // stored 0 would show OFF in white.
        if (Settings.airforce==-123) bAIR.setTextColor(Color.argb(255, 159, 159, 159));
        bAIR.setText("+ Airforce: "+onOff(Settings.airforce)+"\n   (once removed aerial unit cannot)\n   (be restored back in mid-game)\n   (and starting a new game is required)");
        
        
        bDiff = (Button) findViewById(R.id.difficulty_level);
        bDiff.setOnClickListener(this);
        bDiff.setTextColor(Color.argb(255, 255, 255, 255));
        // Difficulty has no off state; the lighter grey marks the default NORMAL level (0).
        if (Settings.diffLevel == 0) bDiff.setTextColor(Color.argb(255, 205, 205, 205));
        bDiff.setText("+ Difficulty Level: "+GetDiffLevelSTR(Settings.diffLevel)+"\n   (only applies to new games)\n   (started after any changes made)");

        bAMO = (Button) findViewById(R.id.amoled);
        bAMO.setOnClickListener(this);
        bAMO.setTextColor(Color.argb(255, 255, 255, 255));
        // The screen-type button is never greyed because both of its states are valid choices.
        bAMO.setText("+ My Screen Is: "+getAmoled(Settings.amoled)+"\n   (cannot be detected, set manually)");

        bIMM = (Button) findViewById(R.id.immersivemode);
        bIMM.setOnClickListener(this);
        bIMM.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.immMode < 1) bIMM.setTextColor(Color.argb(255, 150, 150, 150));
        bIMM.setText("+ Immersive Mode: "+onOff(Settings.immMode)+"\n   (hides back, home, etc buttons)");
        
        
        bHOFM = (Button) findViewById(R.id.hof_dl_max);
        bHOFM.setOnClickListener(this);
        bHOFM.setTextColor(Color.argb(255, 255, 255, 255));
        // The download limit is printed as its raw number, a multiple of 30 once onClick has
        // stepped it.
        bHOFM.setText("+ Maximum number of scores to download: "+Core.DB_DL_MAX+"\n   (keep the number low if device)\n   (is low on free space/storage)");

        bHWA = (Button) findViewById(R.id.hwacc);
        bHWA.setOnClickListener(this);
        bHWA.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.hwAcc < 1) bHWA.setTextColor(Color.argb(255, 150, 150, 150));
        bHWA.setText("+ Hardware Acceleration: "+onOff(Settings.hwAcc)+"\n   (faster, but can cause issues)");

        bMiC = (Button) findViewById(R.id.misclick);
        bMiC.setOnClickListener(this);
        bMiC.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.misClick < 1) bMiC.setTextColor(Color.argb(255, 130, 130, 130));
        bMiC.setText("+ Ignore tap between hexagons: "+getStrengthName(Settings.misClick)+"\n   (prevents accidental mistouches)");
        
        bVol = (Button) findViewById(R.id.volumebutton);
        bVol.setOnClickListener(this);
        bVol.setTextColor(Color.argb(255, 255, 255, 255));
        if (Settings.volBut < 1) bVol.setTextColor(Color.argb(255, 150, 150, 150));
        bVol.setText("+ Volume buttons:"+getVolumeSTR(Settings.volBut)+"\n   (options: zoom, select next unit, off)");

    }
	
	
	/**
	 * The counter is bumped for any click, even a view matching no branch. Each branch checks one
	 * button id, so only one branch runs per tap.
	 */
	@Override
	public void onClick(View v) {
		Core.UNSAVED_DATA_IN_SETTINGS++;

		if (v.getId() == R.id.fakeunits) {
	        // Any value below 1 becomes 1 and anything else becomes 0, so the field settles into
	        // 0/1.
	        if (Settings.fakeUnits < 1) Settings.fakeUnits = 1;
	        else Settings.fakeUnits = 0;
	        bFAKE.setTextColor(Color.argb(255, 255, 255, 255));
	        if (Settings.fakeUnits < 1) bFAKE.setTextColor(Color.argb(255, 150, 150, 150));
        	bFAKE.setText("+ Fake Units: "+onOff(Settings.fakeUnits)+"\n   (warning: removal cannot be undone)\n   (won't restore Fake Units in mid game)");
		}

		if (v.getId() == R.id.spies) {
	        // Toggles between 1 and the -123 marker; any other value, including 0, becomes -123
	        // and reads OFF.
	        if (Settings.spies==-123) Settings.spies = 1;
	        else Settings.spies = -123;
	        bSPY.setTextColor(Color.argb(255, 255, 255, 255));
	        if (Settings.spies < 1) bSPY.setTextColor(Color.argb(255, 150, 150, 150));
	        bSPY.setText("+ Spy Groups: "+onOff(Settings.spies)+"\n   (warning: cannot be undone)\n   (won't restore Spy Groups in mid game)");
		}

		if (v.getId() == R.id.skillsonoff) {
	        // Only an exact 1 switches off; every other value becomes 1.
	        if (Settings.skillOn == 1) Settings.skillOn = 0;
	        else Settings.skillOn = 1;
        	bSki2.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.skillOn < 1) bSki2.setTextColor(Color.argb(255, 150, 150, 150));
            bSki2.setText("+ Skills: "+onOff(Settings.skillOn)+"\n   (turn on/off unit based skills)\n   (attack bonus, stiff defence, etc)");

		}

		if (v.getId() == R.id.airforce) {
	        // Same -123 marker scheme as spies, matching the grey test in onCreate.
	        if (Settings.airforce == -123) Settings.airforce = 1;
	        else Settings.airforce = -123;
        	bAIR.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.airforce==-123) bAIR.setTextColor(Color.argb(255, 159, 159, 159));
            bAIR.setText("+ Airforce: "+onOff(Settings.airforce)+"\n   (once removed aerial unit cannot)\n   (be restored back in mid-game)\n   (and starting a new game is required)");
		}
		
		if (v.getId() == R.id.storms) {
	        // Only an exact 0 switches on; any other value, such as 5, becomes 0.
	        if (Settings.storms==0) Settings.storms = 1;
	        else Settings.storms = 0;
        	bSto.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.storms < 1) bSto.setTextColor(Color.argb(255, 150, 150, 150));
            bSto.setText("+ Storms: "+onOff(Settings.storms)+"\n   (Move Into: 66% change of losing 1 MP)\n   (Turn begins, in storm: varied MP loss)");
		}

		if (v.getId() == R.id.vibratemove) {
		       
	        // Cycles 0..5, matching the labels in getStrengthName; 5 + 1 = 6 wraps to 0 (OFF).
	        Settings.vibMove++;
	        if (Settings.vibMove > 5) Settings.vibMove = 0;

        	bViM.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.vibMove < 1) bViM.setTextColor(Color.argb(255, 150, 150, 150));
            bViM.setText("+ Vibrate when moving unit: "+getStrengthName(Settings.vibMove)+"\n   (requires vibration engine on the device)");
		}

		if (v.getId() == R.id.vibratecombat) {
		       
	        // Cycles 0..3 to match getVib's cases; 3 + 1 = 4 wraps to 0 (OFF).
	        Settings.vibCombat++;
	        if (Settings.vibCombat > 3) Settings.vibCombat = 0;

        	bViC.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.vibCombat < 1) bViC.setTextColor(Color.argb(255, 150, 150, 150));
            bViC.setText("+ Vibrate during combat:"+getVib(Settings.vibCombat)+"\n   (requires vibration engine on the device)");
		}

		if (v.getId() == R.id.difficulty_level) {
		       
	        // Any value outside the seven steps is reset to 0 first, so it lands on HARD (10)
	        // after the add. Normal cycle: 0→10→20→30, then 40 is over 30 and becomes -30, then
	        // -20→-10→0.
	        if (Settings.diffLevel != -10 && Settings.diffLevel != -20 && Settings.diffLevel != -30 && Settings.diffLevel != 0 && Settings.diffLevel != 10 && Settings.diffLevel != 20 && Settings.diffLevel != 30) Settings.diffLevel = 0; 
	        Settings.diffLevel += 10;
	        if (Settings.diffLevel>30) Settings.diffLevel = -30;

        	bDiff.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.diffLevel == 0) bDiff.setTextColor(Color.argb(255, 205, 205, 205));
            bDiff.setText("+ Difficulty Level: "+GetDiffLevelSTR(Settings.diffLevel)+"\n   (only applies to new games)\n   (started after any changes made)");
		}

		if (v.getId() == R.id.immersivemode) {		       
	        // Only an exact 0 switches on; anything else becomes 0.
	        if (Settings.immMode == 0) Settings.immMode = 1;
	        else Settings.immMode = 0;

        	bIMM.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.immMode < 1 ) bIMM.setTextColor(Color.argb(255, 150, 150, 150));
            bIMM.setText("+ Immersive Mode: "+onOff(Settings.immMode)+"\n   (hides back, home, etc buttons)");
        }
		
		if (v.getId() == R.id.amoled) {		       
	        // Values 0 and 1 both become 2 (AMOLED); 2 or more become 1 (LCD), so getAmoled flips
	        // each tap.
	        if (Settings.amoled < 2 ) Settings.amoled = 2;
	        else Settings.amoled = 1;

            bAMO.setText("+ My Screen Is: "+getAmoled(Settings.amoled)+"\n   (cannot be detected, set manually)");
        }

		if (v.getId() == R.id.hwacc) {		       
	        // Only an exact 0 switches on; anything else becomes 0.
	        if (Settings.hwAcc == 0) Settings.hwAcc = 1;
	        else Settings.hwAcc = 0;

        	bHWA.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.hwAcc < 1) bHWA.setTextColor(Color.argb(255, 150, 150, 150));
            bHWA.setText("+ Hardware Acceleration: "+onOff(Settings.hwAcc)+"\n   (faster, but can cause issues)");
		}
		
		if (v.getId() == R.id.hof_dl_max) {		      
			// Steps 30, 60 … 210, then 240 wraps back to 30. Core.DB_ID is reset to 0 on every
			// change of the limit.
			Core.DB_DL_MAX += 30;
			if (Core.DB_DL_MAX > 210) Core.DB_DL_MAX = 30;
			Core.DB_ID = 0;
			
            bHOFM.setText("+ Maximum number of scores to download: "+Core.DB_DL_MAX+"\n   (keep the number low if device)\n   (is low on free space/storage)");
		}

		
		if (v.getId() == R.id.misclick) {
			// Cycles 0..5 like vibMove, using getStrengthName labels; its off state uses a darker
			// grey (130) than the other buttons.
			Settings.misClick++;
	        if (Settings.misClick > 5) Settings.misClick = 0;

	        bMiC.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.misClick < 1) bMiC.setTextColor(Color.argb(255, 130, 130, 130));
            bMiC.setText("+ Ignore tap between hexagons: "+getStrengthName(Settings.misClick)+"\n   (prevents accidental mistouches)");
		}
		
		if (v.getId() == R.id.volumebutton) {
			// Cycles 0..2 to match getVolumeSTR: OFF, zoom, next unit.
			Settings.volBut++;
	        if (Settings.volBut>2) Settings.volBut = 0;

	        bVol.setTextColor(Color.argb(255, 255, 255, 255));
        	if (Settings.volBut < 1) bVol.setTextColor(Color.argb(255, 150, 150, 150));
            bVol.setText("+ Volume buttons:"+getVolumeSTR(Settings.volBut)+"\n   (options: zoom, select next unit, off)");
		}


		// Saving on every tap means the stored settings already match each change, whatever the
		// counter shows.
		Core.SET.saveSettings(this, Core.HEXX);
		
		
	}

	/**
	 * Only the six signed steps have names; 0 and any other value read NORMAL.
	 */
	private String GetDiffLevelSTR(int diffLevel) {
		if (diffLevel == -30) return "ULTRA EASY";
		if (diffLevel == -20) return "VERY EASY";
		if (diffLevel == -10) return "EASY";
		if (diffLevel == 30) return "ULTRA HARD";
		if (diffLevel == 20) return "VERY HARD";
		if (diffLevel == 10) return "HARD";
		return "NORMAL";
	}
	/**
	 * Below 2 reads LCD, matching the toggle in onClick, which writes only 1 or 2.
	 */
	private String getAmoled(int amo) {
		if (amo < 2) return "LCD";
		return "AMOLED";
	}
	/**
	 * Shared by the move-vibration and mis-tap options; 0 and anything outside 1..5 read OFF.
	 */
	private String getStrengthName(int vib) {
		if (vib == 1) return "Weakest";
        if (vib == 2) return "Weak";
        if (vib == 3) return "Medium";
        if (vib == 4) return "Strong";
        if (vib == 5) return "Strongest";
		return "OFF";
	}
	/**
	 * The leading space is needed because the caller's prefix ends in a colon with no space. Cases
	 * 1–3 add a second indented line describing how the vibration length is chosen. Values outside
	 * 0..3 read ERROR.
	 */
	private String getVib(int vib) {
		switch (vib) {
			case 0: 	return " OFF";
			case 1: 	return " Strength\n   (Length: Strength of combatants)";
			case 2: 	return " HPs\n   (Length: HPs your unit has left)";
			case 3: 	return " Result\n   (Length: Battle result, long=loss)";
			default: 	return "ERROR";
		
		}
	}
	/**
	 * Leading space for the same reason as getVib; 0 and any other value read OFF.
	 */
	private String getVolumeSTR(int vol) {
		if (vol==1) return " Zoom in/out";
		if (vol==2) return " Select next unit";
	
		return " OFF";
	}
	/**
	 * Any value below 1, including the -123 markers, reads OFF; every value of 1 or more reads ON.
	 */
	private String onOff(int ind) {
		if (ind<1) return " OFF";
		return " ON";
	}
	

}
