/*
 * Guide menu whose buttons open texts, a guide screen or web pages. Text items go through showText
 * to Anyview, and the battle-support button starts Guide_battle. The FAQ and social-page buttons
 * first call isOnline, which shows its own notice dialog when offline, and only then fire an
 * ACTION_VIEW intent. The change-log text comes from Core.CONFLICT_SERIES_LOG_TEXT, and the
 * privacy policy is built inline.
 */
package com.galvozo.dday;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Guidemenu extends Activity implements OnClickListener {
	private Button textButton;
	private Button utButton;
	private Button bFAQ;
	private Button battleTextButton;
	private Button battleSupportButton;
	private Button bLOG;
	private Button bPriPol;
	private Button bFB;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.guidemenu);
        super.onCreate(savedInstanceState);

		// Each id must exist in the guidemenu layout; otherwise findViewById returns null and
		// setOnClickListener throws.
		textButton=(Button) findViewById(R.id.guide_text_button);
        textButton.setOnClickListener(this);
        utButton=(Button) findViewById(R.id.guide_ut_button);
        utButton.setOnClickListener(this);
        battleTextButton=(Button) findViewById(R.id.guide_battletext_button);
        battleTextButton.setOnClickListener(this);
        battleSupportButton=(Button) findViewById(R.id.guide_battlesupport_button);
        battleSupportButton.setOnClickListener(this);
        bFAQ=(Button) findViewById(R.id.guide_faq);
        bFAQ.setOnClickListener(this);
        bLOG=(Button) findViewById(R.id.guide_log);
        bLOG.setOnClickListener(this);
        bPriPol=(Button) findViewById(R.id.privacypolicy);
        bPriPol.setOnClickListener(this);
        bFB=(Button) findViewById(R.id.main_fb_button);
        bFB.setOnClickListener(this);
    }
	
	/**
	 * Dispatches on the id of the tapped view; ids not listed here do nothing.
	 */
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.guide_text_button:
				// Every text goes through showText, which opens Anyview with the text in
				// the "iiString" extra.
				showText(getResources().getString(R.string.guide_text));
				break;
			case R.id.guide_ut_button:
				showText(getResources().getString(R.string.guide_terms));
				break;
			case R.id.guide_battletext_button:
				showText(getResources().getString(R.string.guide_battlesupport));
				break;
			case R.id.guide_battlesupport_button:
				startActivity(new Intent(Guidemenu.this, Guide_battle.class));
				break;
			case R.id.guide_faq:
				// Catching ActivityNotFoundException means a device with no app for web links does
				// nothing instead of crashing.
				try {
					if (isOnline()) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.strategy-games.example/faq.html") ));
				} catch (ActivityNotFoundException e) { }
				break;
			case R.id.guide_log:
				  String sCH=Core.CONFLICT_SERIES_LOG_TEXT;
				  // Example: "v1 fix##v2 add" shows as "v1 fix", a blank line, then "v2 add".
				  sCH=sCH.replace("##", "\n\n");
				  // An empty log still opens the view, because the heading keeps the message
				  // non-empty.
				  showText("CONFLICT-SERIES LOG\n\n"+sCH);
				  break;
			case R.id.privacypolicy:
				  // The policy is appended part by part, each part after a blank line, and shown
				  // through showText like the other texts.
				  String pp="PRIVACY POLICY";
				  pp+="\n\nThis privacy policy governs your use of the software application D-Day 1944 (Conflict-Series) for mobile devices that was created by Pat Example. The App is turn based strategy game.";
				  pp+="\n\nNo information or account creation is required from the user to be able to fully use this application. Player can change his username freely and this made-up username is not associated to any other account and does not require password and is used only for the Hall of Fame listings (which in addition of the made-up username includes Turn Count, Victory Points, Encirclement-score, and Year and Month when the score was achieved).";
				  pp+="\n\nThis Application does not collect information about the location of your mobile device or about the type of the device. And as a result there is no data or information to sell to third parties. In the unfortunate case the app crashes, only the following non-personal data is sent to me (via web-form using ACRA library) to help me quickly fix the issue: Stack trace (code which failed), Name of the App, Version number of the App, and Version number of the Android OS.";
				  pp+="\n\nThe application only requests the permissions it absolutely needs to function. Your personal account, contact list, or device identifiers are not even read as they are not needed in any shape or form.";
				  pp+="\n\nThis Privacy Policy may be updated from time to time. I will notify you of any changes to the Privacy Policy in the Change Log.";
				  pp+="\n\nBy using the Application, you are consenting to the processing of your game-play information as set forth in this Privacy Policy now and as amended by me. Processing means using using or touching information in any way, including, but not limited to, collecting, storing, deleting, using, combining and disclosing game-play information.";
				  pp+="\n\nIf you have any questions regarding privacy while using the Application, or have questions about the practices, please contact me via email at developer@mail.example";
				  pp+="\n\n";
				  showText(pp);
				  break;
			case R.id.main_fb_button:
				openFacebook();
				break;
		}
	}

	/**
	 * A null or empty message opens nothing. Otherwise Anyview gets the text under the "iiString"
	 * key, the same key Anyview and AnyList read.
	 */
	private void showText(String msg) {
		if (msg!=null && msg.length()>0) {
			Intent inte=new Intent(this, Anyview.class);
	        inte.putExtra("iiString", msg);
	        startActivity(inte);
		}
	}
	
	private boolean isOnline() {
		ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm!=null) {
			try {
				// The instanceof test also rejects a null result, so having no active network
				// counts as offline. Any exception from these calls is swallowed and treated the
				// same way.
				if((cm.getActiveNetworkInfo() instanceof NetworkInfo) && cm.getActiveNetworkInfo().isAvailable() && 
						cm.getActiveNetworkInfo().isConnected()) {
					return true;
				}
			} catch (Exception e) { }
		}
		// Reached when offline or when no ConnectivityManager is returned. The dialog cannot be
		// dismissed by back or outside taps, only by OK, whose handler just closes it, so callers
		// need no message of their own.
		AlertDialog.Builder alertNotOnline=new AlertDialog.Builder(Guidemenu.this, R.style.MyAlertDialogStyle); 
		alertNotOnline.setTitle("Internet connection"); 
		alertNotOnline.setMessage("No internet connection available at the present time."); 
		alertNotOnline.setCancelable(false); 
		alertNotOnline.setPositiveButton(" OK ", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) {}
		});
		alertNotOnline.show();  
		return false;
	}
	
	private void openFacebook() {
		 try {
			 // Same pattern as the FAQ button: the external page opens only when online, and a
			 // missing handler is ignored.
			 if (isOnline()) startActivity(new Intent(Intent.ACTION_VIEW, Uri
					 .parse("https://www.facebook.com/pages/example-page")));
		 } catch (ActivityNotFoundException e) { }
	}
}
