/*
 * Background task that sends one HTTP GET, but only when the device reports an available and
 * connected network. The query string carries seven Core.FU_ values plus GI=2, and only the first
 * reply line is read. Network and I/O failures are swallowed, so nothing reaches the caller.
 */
package com.galvozo.dday;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

class RIB extends AsyncTask<Context, Void, Void> {

	public RIB() {}

	@Override
	protected Void doInBackground(Context... params) {
		// execute must be given at least one Context; only the first is used, to reach the
		// connectivity service.
		Context context = params[0];
		
		if(isOnline(context))
		{
			BufferedReader in = null;
			try 
			{
				URL u = new URL("http://reports.example/RIB.php?TC=" + Core.FU_TUC + "&VP=" + Core.FU_VP + "&AR=" + Core.FU_AREA + "&VA1=" + Core.FU_VAL1 + "&VA2=" + Core.FU_VAL2 + "&VA3=" + Core.FU_VAL3 + "&TY=" + Core.FU_TYPE + "&GI=2");
				 in = new BufferedReader(new InputStreamReader(u.openStream()),99);
			
				 // The reply's first line is read; what it says does not change what happens next.
				 in.readLine();

			} catch (Exception e) {	}
			finally { if (in != null) { try { in.close(); } catch (IOException e) { } } }


		}

		return null;
	}
		
	private boolean isOnline(Context context) {
		
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null)
		{
			try
			{
			    // All three checks must hold; a null manager or any exception while asking counts
			    // as offline.
			    if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
			    {
			    	return true;
			    }
			} catch (Exception e) {}
		}
	    return false;
	} 

	
}
