/*
 * Runs the game's start screen: it wires every button and text view to one click handler, loads
 * saved state from two private files into the shared static Core fields, and shows a version line
 * and a rotating message from that state. onCreate reads the username and the system file first,
 * then fills the views, then starts the UpdateSYS task and, when needed, a full UpdateHOF
 * download. Starting a game sets a flag, so when the window regains focus a partial Hall of Fame
 * update runs once. Each focus gain reloads the username and redraws the views, so a name typed in
 * the dialog shows up without restarting.
 */
package com.galvozo.dday;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * One listener serves every clickable view; onClick dispatches on the view id, so a new clickable
 * view needs both setOnClickListener(this) in onCreate and a case here.
 */
public class Main extends Activity implements View.OnClickListener{

	
	/**
	 * Set to 1 only by askForUsername just before Game starts and reset to 0 in
	 * onWindowFocusChanged, so the partial HOF update runs once per game launch.
	 */
	private int fireGameClass = 0;
	/**
	 * Default name used until username.txt is read. The suffix is a time value divided by 100, so
	 * it lies between 0 and 9,999,999; for example getMillis() of 123456789 gives "NoName1234567".
	 * The "NoName" prefix is what updateMSG and UpdatevView test for.
	 */
	private String userName ="NoName" + (getMillis()/100);
	private TextView vView;

	private TextView msgV;
	private TextView msgConflict;
	private Button bHeadline;
	private Button bPlay;
	private Button bRecent;
	private Button bHOF;
	private Button bGuide;
	private ImageView bDEV;
	private ImageView bLOGO;
	/**
	 * Both task references are kept only so onDestroy can cancel them if they are still running.
	 */
	private UpdateHOF updateTask;
	private UpdateSYS sysTask;

	@Override
	public void onClick(View v) {
		// Ids with no case here are ignored.
		switch (v.getId()){
		case R.id.main_play:
			askForUsername();
			break;
			
		case R.id.main_version:
			// Tapping the version line always opens the name dialog, prefilled with the current
			// name.
			reqUserName(userName);
			break;

		case R.id.main_headline:
			sendEmail();
			break;
		case R.id.main_guide:
			startActivity(new Intent(this, Guidemenu.class));
			break;
		case R.id.main_hof:			
			startActivity(new Intent(this, Hof.class));
			break;			

		case R.id.main_recentchanges:
			POP(	"CHANGE LOG" +
					"\n\n" +
					"v6.2.6\n" +
					"+ Setting: Draw Forest With: Green outline vs Satellite View\n" +
					"+ Big Advances: If one side gains over 13 VPs during one turn, the other side loses MPs from multiple units\n" +
					"+ Combat Formula: Cumulative Combat: More bonus from repeated attacks against the same enemy unit during one turn, bonus mentioned in Combat Dialog\n" +
					"+ Setting: War Status: Show negative MP alerts (if less than -5 MP, -4, -3, -2, -1, 0)\n" +
					"+ Setting: War Status: Most Combat in Province Z (off, sometimes, always)\n" +
					"+ Setting: Automatically mark resting unit DONE for the turn\n" +
					"+ Campaign: Added couple of Ost Battalions\n" +
					"+ War Status: Separate Withdraw, Weather column\n" +
					"+ HOF: Fix: Had trouble showing really quick victories\n" +
					"+ HOF cleanup (removed the oldest scores)\n" +
					"+ AI: task priority recalibrations\n" +
					"\n" +
					"v6.2.4\n" +
					"+ Size of Markers on Unit: Three options (tiny, default, big)\n"+
					"+ Red E1, E2, etc marker on unit: Encircled turns: Turns spent out of supply\n"+
					"+ HOF: Encircle-score shown with one less digit (1350 is now 135) to save space\n"+
					"+ Setting: HOF: How many scores to download (keep the number low if device low on storage)\n"+
					"+ New background pattern #21\n"+
					"\n" +					
					"v6.2.2\n" +
					"+ Setting: MP/HP marker transparency\n"+
					"+ Setting: MP Color:White, Grey, Blue, Bright Blue - Combat vs Support\n"+
					"+ Long press DONE: Mark unit permanently DONE for this & future turns (move to unlock)\n"+
					"+ Some App-level settings moved to separate Settings view (access by gear icon from lower-right corner of Main-Play-HOF screen)\n"+
					"+ HOF: Will in the future include scores from various Difficulty Levels\n"+
					"+ Difficulty Level relocated from Separate dialog to Settings View (main/hof view)\n"+
					"+ New background pattern #20\n"+
					"\n" +
					"v6.2.0\n" +
					"+ Handful of Line-of-Sight (LOS) and Fog-of-War (FOW) improvements\n"+
					"+ Setting: Turn ** markers ON/OFF (most/least battles)\n"+
					"+ Setting: Unit selection: Loop nearby/all until marked done\n"+
					"+ Setting: Separate switch for Bombardment/Barrage dialog\n"+
					"+ Minimap: white combat units, black support units, doesn't show mines\n"+
					"+ War Status: Mentions provinces with most combat in them\n"+
					"+ Storm marker on unit is now OO, City marker CC\n"+
					"+ FAQ opens html website instead of pop-up dialog with all the text\n"+
					"+ AI Refining launching bigger offensive logic\n"+
					"+ Slightly rounded HP and MP square\n"+
					"+ Minimap: Max size increased to 16\n"+
					"+ Setting: Turn Fake Units ON/OFF\n"+
					"+ New background pattern #19\n"+
					"+ Material Design changes\n"+
					"\n" +
					"v6.0\n" +
					"+ Combat: Both River & having over -4 MPs block support & blocking support\n"+
					"+ Setting: Minimap Touch: Full Screen Map or jump to location (long press reverses)\n"+
					"+ Encircled support unit: likelihood of scattering depends on turns spent out of supply and strength balance nearby\n"+
					"+ Next Unit selection order: Below list NEARBY, then EVERYWHERE\n"+
					"+ 1) Rest done 2) Support Unit 3) Resting/Encircled 4) Zero HP 5) Rear MPs 6) Remaining units\n"+
					"+ Selecting unit pushes it back of the above selection stack\n"+
					"+ Tapping hexagon with multiple enemy units shows popup (to fit more info than what's possible on status line)\n"+
					"+ Combat: Amount of support from nearby units varies a little bit more based on HP of supporting units\n"+
					"+ Combat: Random element of the formula is less volatile (less extremely low or high values)\n"+
					"+ Seizing City: Rewards, Enemy units withdrawing in shock skipped on smallest cities\n"+
					"+ End turn dialog shows number of units with MPs marked done\n"+
					"+ Yellow **: One of the most inexperienced formations.\n"+
					"+ Minefields cannot be selected once placed on map\n"+
					"+ Units on the edge of screen appear smaller\n"+
					"+ Settings: ON/OFF switch for Spy Groups\n"+
					"+ Markers: hh for hill, HH for high hill\n"+
					"+ More efficient Allied bombardment\n"+
					"+ New background patterns #17, #18\n"+
					"+ 100 new quotations\n"+
					"+ New Hill icon\n"+
					"+ HOF cleanup\n"+
					"\n" +
					"CAMPAIGN NOTES\n"+
					"+ French unit is marked with British tank to separate them from the more numerous Americans\n"+
					"\n" +
					"+ Spies and Fake Units can be turned ON and OFF from the Settings View.\n"+
					"\n" +
					"+ Please note that there are two different hills: Moving or attacking from lower to higher ground will result MP or combat penalties.\n"+
					"\n" +
					"+ For more generic answers please check out FAQ from the Guide menu.\n"+
					"\n" +
					"Please keep the games updated! New versions add features, fix issues, optimize game engine, balance out campaigns - We developers do not work hard to push them out just to annoy people. And the games are only 3 MB in size, and Google Play is smart enough to only download changed code segments, so you're only transferring fraction of that. In addition it helps if we all are talking about the same version (it's always funny to get remarks about a version which was published 2 years ago). Do yourself a favor and just switch ON the 'Auto-update apps' from the settings of Google Play Store app.\n"+
					"\n" +
					"\n" +
					"BUG REPORTS\n" +
					"\n" +
					"Since Conflict-Series is supporting closer to 20,000 different Android devices and there are plenty of settings and countless different strategies to play this campaign, it is impossible for me to spend 300 years before every update to play through every single possible combination of style/event/tactic/setting/variation/device to test them, so don't hesitate to send me a to-the-point email if you spot something that is off - just punch my face to send a message ;-)\n" +
					"\n" +
					"Thank you for your support. :-)"
			);
			break;

		case R.id.main_series:
			openAllApps();
			break;
			
		case R.id.main_developer:
			sendEmail();
			break;
			
		case R.id.main_logo:
			showSettingsView();
			break;
			
		case R.id.main_msg:
			// Each check runs on its own rather than as an else-if chain, so a message containing
			// several keywords starts several store pages one after another. The match is
			// case-sensitive, so "Spanish" and "SPANISH" lead to different pages.
			if (msgV.getText().toString().contains("Spanish")) openMarket("spa");
			if (msgV.getText().toString().contains("Dragoon")) openMarket("operationdragoon");
			if (msgV.getText().toString().contains("Union")) openMarket("union");
			if (msgV.getText().toString().contains("Axis")) openMarket("axis");
			if (msgV.getText().toString().contains("Downfallp2")) openMarket("downfallp2");
			if (msgV.getText().toString().contains("FALKLAND")) openMarket("falkland");
			if (msgV.getText().toString().contains("SPANISH")) openMarket("spanishcivilwar");
			if (msgV.getText().toString().contains("WATERLOO")) openMarket("waterloo");
			if (msgV.getText().toString().contains("VIETNAM")) openMarket("vietnamwar");
			if (msgV.getText().toString().contains("WINTER WAR")) openMarket("winterwar");
			if (msgV.getText().toString().contains("D-DAY: BEACHHEAD")) openMarket("ddaybeachhead");
			if (msgV.getText().toString().contains("GETTYSBURG")) openMarket("gettysburg");
			if (msgV.getText().toString().contains("INVASION OF AMERICA")) openMarket("invasionofamerica");
			if (msgV.getText().toString().contains("NORTH AFRICA")) openMarket("northafrica");
			if (msgV.getText().toString().contains("THIRD REICH")) openMarket("thirdreich");
			if (msgV.getText().toString().contains("FALL OF POLAND")) openMarket("fallofpoland");
			if (msgV.getText().toString().contains("STRATEGY GAME X")) openMarket("strategygamex");
			if (msgV.getText().toString().contains("FIRST WORLD WAR: EASTERN")) openMarket("ww1easternfront");
			// Opens the publisher search instead of one game's page.
			if (msgV.getText().toString().contains("all the games") || msgV.getText().toString().contains("Conflict-Series")) openAllApps();
			break;
			
		}
	}

	private void sendEmail() {
		// The dialog cannot be dismissed with Back or by tapping outside; only its two buttons
		// close it.
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		alert.setTitle("MEET THE DEVELOPER");
		alert.setMessage(	"Hello fellow wargamer! I'm Alex Sample, the Finnish indie developer behind Conflicts strategy game series for Android. Growing up in the eastern part of Finland next to Russian border, it was impossible to avoid military history, especially the Second World War, being present in my life on multiple ways. Add to that my background in programming and information technology, and here we are, trying to fit 40 ton tank into a handheld device.\n" +
							"\n" +
							"My motivation for creating these campaigns could not be any simpler: I love playing these type of games myself - simple enough that you don't have to spend half the day lost in the maze of confusing menus, yet complex enough that you need to think hard how to maneuver your troops in way that you get maximum support in combat, advance quickly, and pull out epic encirclements -- yet don\u2019t get completely annihilated in the process. I'm trying hard to find a balance between historical accuracy and enjoyable yet challenging gaming experience.\n" +
							"\n" +
							"I very much like the pay-once-model where your skill determines your spot in the Hall of Fame, instead of how much money you shell out. Every single purchase is much appreciated and you can be proud for supporting an independent solo production and being part of making sure Conflict-series continues to thrive. (PS: Did you know that some apps with ads contact 2000 URLS in the first couple of minutes after you install them - no wonder many users have to charge their phone every day).\n" +
							"\n" +
							"As a history buff I'm thrilled trying out all the what-ifs and different strategies, however, it's not all fun and games: Each campaign consists of tens of thousands of lines of code, and unlike big game studios I actively support my older games by tweaking things based on feedback and even adding new features as long as they work in that particular scenario, and I reply to huge number of emails every day, plus I try to stay sane in the middle of 14,000 physically different Android devices, not forgetting all the work on the AI which views the situation both on tactical level (by trying to make small quick encirclements etc) and on strategic level (trying to hold coherent front line with focus on defending major supply cities).\n" +
							"\n" +
							"The point I'm trying to get across here is this: I'm have worked hard on Conflict-Series since 2010, and lot of that work is unseen, and after app stores and tax-authorities take their massive cut, I'm making only a handful of coins each day. This series simply wouldn't survive without players telling their friends about it - even if it just cursing how much time you have wasted on the endless battles in the Eastern Front. Word of mouth is killer.\n"+
							"\n" +								
							"Thank you! Conflict-Series couldn't have ever evolved this quickly without all the knowledgeable feedback and support! Let's - together - make this the best strategy game experience for Android!\n" +
							"");
		alert.setCancelable(false);
		alert.setPositiveButton("SEND FEEDBACK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {				
				// start intent of sending an email			
				try {
					// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the body
					// ends with the installed version code so feedback can be matched to a build.
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: D-Day 1944 (Conflict-series)");
					intent.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nWrite your comments here.\n\n\n\n\n\nv" + GetVersionCode() + "\n");					
					intent.setData(Uri.parse("mailto:feedback@developer.example"));
					// FLAG_ACTIVITY_NEW_TASK lets the mail app run in its own task, separate from
					// this one.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No install found
				}	
				
			}
		});
		alert.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	
	/**
	 * Starts the game only when a name of at least 2 characters is loaded; otherwise opens the
	 * username dialog. A null name prefills "username".
	 */
	private void askForUsername() {
		if (userName!=null){
			if (userName.length()>1) {
				// Set before starting Game so that, when focus returns to this window,
				// onWindowFocusChanged knows a game session just ended and refreshes the Hall of
				// Fame.
				fireGameClass = 1;
				startActivity(new Intent(this, Game.class));
			} else reqUserName(userName);
		} else reqUserName("username");
		
	}

	private void openMarket(final String string) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	try {
		// The argument is appended to a fixed package prefix to build a store details URI. If no
		// app handles market URIs, the exception below is swallowed and nothing happens.
		intent.setData(Uri.parse("market://details?id=com.galvozo."+string));
		startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			// no google play
		}
	}
	
	private void openAllApps() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Same pattern as openMarket, but it searches by publisher so all titles are listed.
			intent.setData(Uri.parse("market://search?q=pub:Alex+Sample"));
			startActivity(intent);
			} catch (android.content.ActivityNotFoundException anfe) {
				}

	}


	/**
	 * Both refreshes read userName and the Core fields, so call this only after loadUserName and
	 * loadSYS, and only once vView and msgV are assigned.
	 */
	private void refreshViews() {
		UpdatevView();
		updateMSG();		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
	// Runs on every focus gain, including when a dialog closes or a started activity returns. That
	// is how a name saved by the username dialog reaches the screen.
	if (hasFocus) {		
		if (fireGameClass==1){
			fireGameClass = 0;
			// false asks UpdateHOF for an incremental update rather than the full download that
			// onCreate may request.
			Core.fullDownloadHOF = false;
			updateTask = new UpdateHOF();
			updateTask.execute(this);	//UPDATE HOF ASYNC
 			}
		loadUserName();
		refreshViews();
	
		}
	super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {						
		// Window features must be requested before setContentView, so these two calls must stay
		// ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		bPlay = (Button) findViewById(R.id.main_play);
		bPlay.setOnClickListener(this);

		bHeadline = (Button) findViewById(R.id.main_headline);
		bHeadline.setOnClickListener(this);
		bHeadline.setText("D - D A Y  1944\n: : : : : : : : : : :\n(Normandy landings)");

		bRecent = (Button) findViewById(R.id.main_recentchanges);
		bRecent.setOnClickListener(this);
	
		bHOF = (Button) findViewById(R.id.main_hof);
		bHOF.setOnClickListener(this);

		bGuide = (Button) findViewById(R.id.main_guide);
		bGuide.setOnClickListener(this);

		msgConflict = (TextView) findViewById(R.id.main_series);
		msgConflict.setOnClickListener(this);

		bDEV = (ImageView) findViewById(R.id.main_developer);
		bDEV.setOnClickListener(this);
	
		bLOGO = (ImageView) findViewById(R.id.main_logo);
		bLOGO.setOnClickListener(this);
	
		msgV = (TextView) findViewById(R.id.main_msg);
		msgV.setOnClickListener(this);
		msgV.setVerticalScrollBarEnabled(false);
		msgV.setHorizontalScrollBarEnabled(false);

		
		
		// Order matters: the name and the system file must be loaded before refreshViews, and
		// vView must be found before refreshViews because UpdatevView writes to it.
		loadUserName();
		loadSYS();
		vView = (TextView) findViewById(R.id.main_version);
		vView.setOnClickListener(this);
		refreshViews();

		// The background refresh starts after the cached file has been parsed, so the screen first
		// shows the values saved on the previous run.
		sysTask = new UpdateSYS();
		sysTask.execute(this);	//UPDATE SYS ASYNC
		
		// Play is blocked only when a real latest version (above 999) is more than 17 ahead. For
		// example, latest 1030 and installed 1010 differ by 20, so it is blocked. If the version
		// code cannot be read it counts as 0, and any latest version above 999 blocks play.
		if (Core.LATEST_VERSION>999 && Core.LATEST_VERSION-GetVersionCode()>17) {		
			bPlay.setTextColor(Color.GRAY);
			bPlay.setEnabled(false);
			showOutdatedNotice();
			}
		// Uses the DB_ID value held in Core after loadSYS; a value below 9 requests a full Hall of
		// Fame download instead of an incremental one.
		if (Core.DB_ID<9) {			//FULL HOF DOWNLOAD
			Core.fullDownloadHOF = true;
			updateTask = new UpdateHOF();
			updateTask.execute(this);
			}
	}

	private void updateMSG() {
		// The background is about 35% opaque black (90 of 255), so the pattern behind stays
		// visible.
		msgV.setBackgroundColor(Color.argb(90,0,0,0));
		// Shows the update notice once the installed code is at least 2 behind. Latest 1030 with
		// installed 1028 gives 1029 > 1028, so the notice appears; installed 1029 does not. This
		// is a lower bar than the 17-version gap that disables Play.
		if (Core.LATEST_VERSION>999 && Core.LATEST_VERSION-1>GetVersionCode()) msgV.setText("This version of is out-dated, please download the latest version (v" + Core.LATEST_VERSION + ") - upgrading is free.");
		else
		switch(getMillis()%11){			
			case 0:
				// A message must be longer than 3 characters. An empty field in the system file is
				// read as "0" by loadSYS, so it is skipped here.
				if (Core.DEV_MSG01!=null && Core.DEV_MSG01.length()>3) msgV.setText(Core.DEV_MSG01);
				break;
			case 1:
				if (Core.DEV_MSG02!=null && Core.DEV_MSG02.length()>3) msgV.setText(Core.DEV_MSG02);
				break;
			case 2:
				if (Core.DEV_MSG03!=null && Core.DEV_MSG03.length()>3) msgV.setText(Core.DEV_MSG03);
				break;
			case 3:
				if (Core.DEV_MSG04!=null && Core.DEV_MSG04.length()>3) msgV.setText(Core.DEV_MSG04);
				break;
			case 4:
				if (Core.DEV_MSG05!=null && Core.DEV_MSG05.length()>3) msgV.setText(Core.DEV_MSG05);
				break;
			case 5:
				if (Core.DEV_MSG06!=null && Core.DEV_MSG06.length()>3) msgV.setText(Core.DEV_MSG06);
				break;
			case 6:
				if (Core.DEV_MSG07!=null && Core.DEV_MSG07.length()>3) msgV.setText(Core.DEV_MSG07);
				break;
			case 7:
				if (Core.DEV_MSG08!=null && Core.DEV_MSG08.length()>3) msgV.setText(Core.DEV_MSG08);
				break;
			case 8:
				if (Core.DEV_MSG09!=null && Core.DEV_MSG09.length()>3) msgV.setText(Core.DEV_MSG09);
				break;
			case 9:
				if (Core.DEV_MSG10!=null && Core.DEV_MSG10.length()>3) msgV.setText(Core.DEV_MSG10);
				break;
			case 10:
				if (userName.contains("NoName")) msgV.setText("Remember to set your UserName by touching NoName text");
				break;
				
			}
		// Any leftover text shorter than 6 characters is cleared, so a short message that passed
		// the length check above still ends up blank.
		if (msgV.getText()==null || msgV.getText().length()<6) msgV.setText("");
	}
	
	
	
	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts a running background step; once cancelled, the task's
		// onPostExecute is not called, so it will not update this finished activity.
		if (updateTask!=null && updateTask.getStatus() != AsyncTask.Status.FINISHED) updateTask.cancel(true);
		if (sysTask!=null && sysTask.getStatus() != AsyncTask.Status.FINISHED) sysTask.cancel(true);
		super.onDestroy();
	}
	
	private void loadSYS() {
		FileInputStream fIn = null;
		try {
	        // Missing file: openFileInput throws FileNotFoundException, an IOException, so the
	        // catch below skips parsing and Core keeps its prior values.
	        fIn = openFileInput("battlexy.txt");
	        if (fIn!=null) {	    	    
	    	    InputStreamReader isr = new InputStreamReader(fIn);	    	  
	    	    // Only the first line is read, through a 40,000-char buffer.
	    	    BufferedReader buffreader = new BufferedReader(isr, 40000);	    	   
	    	    String readString = buffreader.readLine(); //first line
	    	    
	    	    if (readString != null) {
	    	    	// Fills empty fields with 0 so the number parsers do not get empty strings;
	    	    	// for example "1008||5|" becomes "1008|0|5|". Empty text fields become "0".
	    	    	readString = readString.replace("||", "|0|");	
	    	    	int r0 = readString.indexOf("|", 0);
	    	    	
	    	    	// A line containing "<" is rejected before any field is read; the CORE_ID fallback
	    	    	// below still runs.
	    	    	if (readString.contains("<")) r0 = -1;
	    	    	
	    	    	// Only format tag 1008 is accepted. A non-numeric tag or a truncated required
	    	    	// field throws a runtime exception, caught below like an IOException.
	    	    	if (r0>-1 && Integer.parseInt(readString.substring(0, r0))==1008) { //correct version
	    	    		// Line layout: tag, CORE_ID, LATEST_MSG_NRO and LATEST_VERSION, each
	    	    		// followed by a pipe, then optional fields in fixed order. Fields are
	    	    		// assigned straight into Core as they are parsed, so if parsing fails
	    	    		// partway, the values assigned earlier stay set.
	    	    		int r1 = readString.indexOf("|", r0+1);
	    	    		Core.CORE_ID = Long.parseLong(readString.substring(r0+1, r1));
	    	    		
	    	    		int r02 = readString.indexOf("|", r1+1);
			    		Core.LATEST_MSG_NRO = Integer.parseInt(readString.substring(r1+1, r02));
	    	    		
	    	    		
			    		int r03 = readString.indexOf("|", r02+1);
			    		Core.LATEST_VERSION = Integer.parseInt(readString.substring(r02+1, r03));
			    		
			    		int r04 = readString.indexOf("|", r03+1);
			    		// From here fields are optional. After a missing pipe (-1) no later field
			    		// is searched, so each one keeps its value.
			    		if (r04>0) Core.CONFLICT_SERIES_LOG_VERSION = Integer.parseInt(readString.substring(r03+1, r04));
			    		
			    		int r05 = r04<0 ? -1 : readString.indexOf("|", r04+1);
			    		if (r05>0) Core.DB_ID = Integer.parseInt(readString.substring(r04+1, r05));
			    		
			    		int r06 = r05<0 ? -1 : readString.indexOf("|", r05+1);
			    		if (r06>0) Core.CONFLICT_SERIES_ALERT_VERSION = Integer.parseInt(readString.substring(r05+1, r06));
			    		
			    		int r07 = r06<0 ? -1 : readString.indexOf("|", r06+1);
			    		if (r07>0) Core.CONFLICT_SERIES_ALERT_SHOWN = Integer.parseInt(readString.substring(r06+1, r07));
			    		
			    		int r08 = r07<0 ? -1 : readString.indexOf("|", r07+1);
			    		if (r08>0) Core.NEW_GAME_CC = Integer.parseInt(readString.substring(r07+1, r08));
			    		
			    		int r09 = r08<0 ? -1 : readString.indexOf("|", r08+1);
			    		if (r09>0) Core.DB_DL_MAX = Integer.parseInt(readString.substring(r08+1, r09));
			    		
			    		int r10 = r09<0 ? -1 : readString.indexOf("|", r09+1);
			    		if (r10>0) Core.DEV_MSG01 = readString.substring(r09+1, r10);

			    		int r11 = r10<0 ? -1 : readString.indexOf("|", r10+1);
			    		if (r11>0) Core.DEV_MSG02 = readString.substring(r10+1, r11);
			    		
			    		int r12 = r11<0 ? -1 : readString.indexOf("|", r11+1);
			    		if (r12>0) Core.DEV_MSG03 = readString.substring(r11+1, r12);
			    		
			    		int r13 = r12<0 ? -1 : readString.indexOf("|", r12+1);
			    		if (r13>0) Core.DEV_MSG04 = readString.substring(r12+1, r13);
			    		
			    		int r14 = r13<0 ? -1 : readString.indexOf("|", r13+1);
			    		if (r14>0) Core.DEV_MSG05 = readString.substring(r13+1, r14);

			    		int r15 = r14<0 ? -1 : readString.indexOf("|", r14+1);
			    		if (r15>0) Core.DEV_MSG06 = readString.substring(r14+1, r15);			    		
			    		
			    		int r16 = r15<0 ? -1 : readString.indexOf("|", r15+1);
			    		if (r16>0) Core.DEV_MSG07 = readString.substring(r15+1, r16);
			    		
			    		int r17 = r16<0 ? -1 : readString.indexOf("|", r16+1);
			    		if (r17>0) Core.DEV_MSG08 = readString.substring(r16+1, r17);
			    		
			    		int r18 = r17<0 ? -1 : readString.indexOf("|", r17+1);
			    		if (r18>0) Core.DEV_MSG09 = readString.substring(r17+1, r18);
			    		
			    		int r19 = r18<0 ? -1 : readString.indexOf("|", r18+1);
			    		if (r19>0) Core.DEV_MSG10 = readString.substring(r18+1, r19);
			    		
			    		int r20 = r19<0 ? -1 : readString.indexOf("|", r19+1);
			    		if (r20>0) Core.CONFLICT_SERIES_LOG_TEXT = readString.substring(r19+1, r20);
			    		
			    		int r21 = r20<0 ? -1 : readString.indexOf("|", r20+1);
			    		if (r21>0) Core.CONFLICT_SERIES_ALERT_TEXT = readString.substring(r20+1, r21);
			    		
			    		// This runs after all the optional fields, so it also clears a value of 87
			    		// that Core already held when the NEW_GAME_CC field was missing from the
			    		// line.
			    		if (Core.NEW_GAME_CC==87) Core.NEW_GAME_CC = 0;
		    	    	}    	    	
	    	    	}
	    		}
	    	}
	    
		catch (IOException | IndexOutOfBoundsException | NumberFormatException ie) {
    		 }
		finally {
			if (fIn!=null) try {fIn.close();} catch (IOException e) {}
			}
		// Runs whether parsing succeeded, failed or was skipped. An id below 6 is replaced with a
		// time value between 0 and 9,999,999, so the id always ends up being at least 6 unless
		// that time value happens to be smaller.
		if (Core.CORE_ID<6) Core.CORE_ID = getMillis()/100;
		}

	private void showOutdatedNotice() {
		// The notice text carries '|' separators that the replace call removes before display, so
		// only the joined text is shown.
		POP((
		"\n" +
		"A| |N|E|W| |V|E|R|S|I|O|N| |I|S |A|V|A|I|L|A|B|L|E|!\n" +
		"\n" +
		"T|h|i|s v|e|r|s|i|o|n| |o|f| |t|h|e| |g|a|m|e| |i|s| |c|o|n|s|i|d|e|r|a|b|l|y| |o|u|t|d|a|t|e|d|,| |a|n|d| |y|o|u| |h|a|v|e| |t|o| |u|p|d|a|t|e| |i|t| |b|e|f|o|r|e| |y|o|u| |c|a|n| |c|o|n|t|i|n|u|e| |p|l|a|y|i|n|g|.| |U|p|g|r|a|d|i|n|g| |i|s| |c|o|m|p|l|a|t|e|l|y| |f|r|ee|,| |a|n|d| |y|o|u| |c|a|n| |c|o|n|t|i|n|u|e| |t|he c|u|r|r|e|n|t s|a|v|e|d g|a|m|e n|o|r|m|a|l|l|y a|f|t|e|r|w|a|r|d|s.\n"+
		"\n" +
		"S|i|n|c|e t|h|e|r|e is a f|i|e|r|c|e c|o|m|p|e|t|i|t|i|o|n b|e|t|w|e|e|n p|l|a|y|e|r|s f|o|r t|h|e t|o|p s|p|o|t|s |o|f t|h|e H|a|l|l o|f F|a|m|e, i|t w|o|u|l|d|n't b|e f|a|i|r i|f s|o|m|e u|s|e|d s|i|g|n|i|f|i|c|a|n|t|ly o|l|d|er v|e|r|s|i|o|ns (i|n w|h|i|c|h t|h|e c|a|m|p|a|i|g|n i|s n|o|t a|s f|i|n|e-t|u|n|e|d a|s i|n t|h|e l|a|t|e|s|t v|e|r|si|on|s|). In a|d|d|i|t|i|o|n, v|e|r|s|i|o|n c|o|n|s|i|s|t|e|n|c|e m|a|k|e|s m|a|i|nt|a|in|ing the a|pp |ea|si|e|r, a|n|d r|ed|u|c|e|s| |p|i|r|a|c|y.\n"+
		"\n"+
		"S|o|r|r|y f|o|r a|n|y i|n|c|o|n|v|e|ni|e|n|ce t|h|i|s m|a|y |c|a|u|s|e|.\n"+
		"\n").replace("|", ""));
		}
	
	private void POP(String s) {
		// Null or empty text opens nothing. Otherwise Anyview receives the text in the "iiString"
		// extra.
		if (s!=null && s.length()>0) {
			Intent ii = new Intent(this, Anyview.class);
			ii.putExtra("iiString", s);
			startActivity(ii);
			}		
		}

	private void reqUserName(String s) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		alert.setTitle("USERNAME");
		alert.setMessage("Enter username \n[at least 2 characters]");
		alert.setCancelable(false);
		final EditText input = new EditText(this);
		alert.setView(input);
		// With a single line and the single-line transformation, Enter cannot insert a newline,
		// and loadUserName reads only the first line.
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setLines(1);
		input.setTransformationMethod(new SingleLineTransformationMethod());
		input.setText(s);
		input.setTextColor(Color.WHITE);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		  			// Removes these six characters before saving. If nothing is left, saveUserName
		  			// ignores the empty string and the old name stays. A single remaining
		  			// character is saved, but askForUsername keeps reopening this dialog until the
		  			// name has at least 2 characters.
		  			String cleaned = input.getText().toString().replace("|", "").replace("'", "").replace("\\", "").replace("/", "").replace("&", "").replace("?", "");
					saveUserName(cleaned);
					}
			});
		alert.show();			
		}

	private void saveUserName(String s){
		if (s!=null && s.length()>0){
			OutputStreamWriter writer = null;
			try {
				// Mode 0 is private mode, which replaces any previous file instead of appending to
				// it. Write errors are swallowed, and the name on screen updates only after
				// loadUserName reads the file back on the next focus gain.
				writer = new OutputStreamWriter(openFileOutput("username.txt", 0));
			    writer.write(s);
			    } 
			catch (IOException e) {
				}
			finally {
				try {
		        	if(writer!= null) {
		        		// Flushing before close pushes the buffered characters into the file; the
		        		// writer is null only if opening the file failed.
		        		writer.flush();				        	
		        		writer.close();				        	
		        		}					}
				catch (IOException e) {	}		        
				}
			}
		}

	private int getMillis(){
	    long m = System.currentTimeMillis();
	    // Subtracting 1,000,000,000 until the value fits is the same as taking it mod one billion,
	    // so the result is between 0 and 999,999,999 and fits in an int. For example
	    // 1,700,000,123,456 becomes 123,456.
	    while (m>999999999) {
	    	m = m - 1000000000;
	    }
	    return (int)m;
	}
	
	private int GetVersionCode() {
	    try {
	        // Returns 0 when the package cannot be found, and the version checks in onCreate and
	        // updateMSG treat 0 as very old.
	        return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        return 0;
	    }
	}

private void UpdatevView() {
	String verN = "----";
	// Shows "----" as the version if the package info cannot be read.
	try {verN = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;} catch (PackageManager.NameNotFoundException e) {}
		// The hint appears only while the name still contains "NoName"; the spacing differs so the
		// two forms line up differently on screen.
		if (userName.contains("NoName")) vView.setText("v"+ verN + "    @" + userName + "   (tap to change)");
		else vView.setText("v"+ verN + "           @" + userName);
		}
	
	/**
	 * Takes only the first line. An empty file keeps the name as it was, as a missing file does.
	 */
	private void loadUserName(){
		FileInputStream fIn = null;
		try {
	        fIn = openFileInput("username.txt");
	        if (fIn!=null) {	    	    
	    	    InputStreamReader isr = new InputStreamReader(fIn);	    	  
	    	    BufferedReader buffreader = new BufferedReader(isr, 4000);
	    	    // readLine drops the line terminator, and anything after the first line is
	    	    // ignored.
	    	    String readString = buffreader.readLine();
	    	    if (readString != null) userName = readString;
	    		}
	    	}
		catch (IOException ie) {
    		 }
		finally {
			if (fIn!=null) try {fIn.close();} catch (IOException e) {}
			}	
		}
	
	
	private void showSettingsView() {
		// Reached by tapping the logo image.
		startActivity(new Intent(this, SettingsView2.class));
	}
	
	
}
