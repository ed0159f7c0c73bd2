/*
 * Shows the battle-support guide layout and has no logic of its own.
 */
package com.galvozo.dday;

import android.app.Activity;
import android.os.Bundle;

public class Guide_battle extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_battlesupport);
	}
}
