/*
 * Shows a pipe-separated list, passed in the "iiString" extra, as a full-screen list. When a row
 * is tapped, it stores the text before "MP:" in Core.gUID and closes. The extra is split into a
 * 99-slot work array, and resizeArray trims that array to the number of rows found before it backs
 * an ArrayAdapter. The click listener reads the tapped row's own text, not the adapter.
 */
package com.galvozo.dday;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Array;

public class AnyList extends ListActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.anylist);
       	String creationExtra = "";
    	Intent iin= getIntent();
        if (iin != null) {
        	try {
				Bundle b =iin.getExtras();
		        if (b!=null) {
		        	creationExtra=b.getString("iiString");
		        }
		    } catch (NullPointerException e) {
		    }
        }
        
        // Now create an array adapter and set it to display using our row
        String mArrayAnyView[] = new String[99];
        int newS=0;
        int oriS=0;
        int ind1=0; 
        int index1 = 0;
        // With no extra, or an empty one, no adapter is set and the list stays empty.
        if (creationExtra!=null && creationExtra.length()>0) {
	        // Only segments that end with a pipe become rows, at most 99, so "a|b|c" gives rows
	        // "a" and "b"; text after the last pipe is dropped.
	        for (ind1=0; ind1<99; ind1++) {
	        	mArrayAnyView[ind1]="";
	        	if (oriS>-1) {
	        		newS=creationExtra.indexOf("|", oriS);
	        		if (newS>-1) {
	        			mArrayAnyView[index1]=creationExtra.substring(oriS, newS);
	        			index1++;
	        			oriS=newS+1;
	        		}
	        	}	        	
	        }
	        
	        // Trims the array to the index1 rows found, so the adapter shows no empty trailing
	        // rows.
	        mArrayAnyView = (String[]) resizeArray(mArrayAnyView, index1);
	        
	        ArrayAdapter<String> adapterAnyView = new ArrayAdapter<String>(this, R.layout.simple_list_item_1, mArrayAnyView);
	        setListAdapter(adapterAnyView);
        }
        ListView lv = getListView();
        lv.setOnItemClickListener(new OnItemClickListener() {
        	  public void onItemClick(AdapterView<?> parent, final View view,
        	    int position, long id) {
        	      // This cast needs the root view of the row layout to be a TextView.
        	      String item = ((TextView)view).getText().toString();
        	      // One is subtracted to drop the character just before "MP:". For "abc MP:40",
        	      // indexOf gives 4, uindex is 3 and gUID becomes "abc". A row without "MP:", or
        	      // one that starts with it, leaves gUID unchanged, and the list closes either
        	      // way.
        	      int uindex=item.indexOf("MP:", 0)-1;
        	      if (uindex>-1) Core.gUID=item.substring(0, uindex).trim();
        	      finish();
        	  }
        	}); 
    }
	
	@SuppressWarnings("rawtypes")
	private static Object resizeArray (Object oldArray, int newSize) {
		   int oldSize = Array.getLength(oldArray);
		   Class elementType = oldArray.getClass().getComponentType();
		   Object newArray = Array.newInstance(elementType,newSize);
		   int preserveLength = Math.min(oldSize,newSize);
		   if (preserveLength > 0)
			   System.arraycopy (oldArray,0,newArray,0,preserveLength);
		   return newArray; 
		}
}
