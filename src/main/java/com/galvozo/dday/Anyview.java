/*
 * Full-screen view that shows the "iiString" extra as text and closes when that text is tapped.
 * Taps in the first 800 ms after the activity object is constructed are ignored.
 */
package com.galvozo.dday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Anyview extends Activity implements OnClickListener {
	/**
	 * Set in the constructor from uptimeMillis, which does not advance during deep sleep, and
	 * compared in onClick.
	 */
	private Long creationTime;
	public Anyview() {
		creationTime=SystemClock.uptimeMillis();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.anyview);
		Intent iin= getIntent();
        Bundle b = null;
        TextView infText= (TextView) findViewById(R.id.anyview_text); 
        infText.setOnClickListener(this);
        if (iin!=null) {
        	try {
		        b =iin.getExtras();
		        // Missing extras end up in the NullPointerException handler and close the view
		        if (b.getString("iiString")!=null) infText.setText(b.getString("iiString"));

	        } catch (NullPointerException e) {
	        	  this.finish();
	          } 
        }
    }

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.anyview_text:
				// Example: created at 10000 ms, a tap at 10500 is ignored and a tap at 10900
				// closes the view.
				if(SystemClock.uptimeMillis() - creationTime>800) finish();
				break;
		}
	}
}
