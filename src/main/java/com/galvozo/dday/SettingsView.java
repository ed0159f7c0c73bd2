/*
 * Shows the game's display and confirmation options as a full-screen list of buttons, each
 * mirroring one static field of Settings. onCreate reads every field once and sets each button's
 * label and colour. Each tap in onClick steps that field to its next allowed value, wraps it at
 * the end of its range, redraws only that button, and saves through Core.SET.saveSettings.
 * Settings are also saved when the screen pauses or is destroyed. The Settings fields are shared
 * static state, so other screens see a change as soon as it is made.
 */
package com.galvozo.dday;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * One activity acts as the click listener for every button and for the font-size title, so the
 * view id alone decides which option a tap changes.
 */
public class SettingsView extends Activity implements View.OnClickListener {

	/**
	 * Saving here as well as in onPause writes the current Settings values a second time. This is
	 * harmless because saveSettings always gets the same static fields.
	 */
	@Override
	protected void onDestroy() {
		// Every onClick branch already saves, so this call only matters for values changed by code
		// other than onClick.
		Core.SET.saveSettings(SettingsView.this, Core.HEXX);
		super.onDestroy();
	}

	/**
	 * onPause is the last callback Android guarantees before the process may be killed, so this
	 * save is the one that keeps changes when the app is swept away.
	 */
	@Override
	protected void onPause() {
		Core.SET.saveSettings(SettingsView.this, Core.HEXX);
		super.onPause();
	}

	/**
	 * The button fields are filled by findViewById in onCreate and then reused by onClick to
	 * redraw one label. onClick must not run before onCreate, or these fields would still be null.
	 */
	private Button fullMapOrFocus, border, unseen, moveOver, endTurn,
			supplyCityCircle, cityIcon, shortenOutskirts,
			quotations, redIntensity, moveBack, darkenDamaged,
			riverCrossingYesNo, riverCrossing, centering,
			textVariation, terrain,
			intelligence, backgroundPattern, skulls,
			skullSize, skullTransparency, markerSize, battleCloud,
			battleDialog, bombardDialog,
			skills, mislead, unselect, autoSelect,
			iconSet, whiteMp, forest, moveTrail, shortenWarStatus,
			aiMove, minimapSize, autoMarkRestDone,
			mostMarkers, unitNotes, negMp, fatigueLimit, hpMpAlpha,
			unitSelection, negativeMpAlert,
			mostCombatProvinces;
	/**
	 * A TextView rather than a Button, but it gets the same listener, so tapping the heading
	 * cycles the map font size.
	 */
	private TextView titleFontSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is attached. requestWindowFeature
		// after setContentView throws, so this and the fullscreen flag stay ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsview);

		// The pattern repeated for each option below is: bind the view, attach the shared
		// listener, reset the text to opaque white, dim it to grey when the option is off, then
		// write the label. The onClick branch for the same id repeats these steps, so a label
		// change must be made in both places.
		fullMapOrFocus = (Button) this.findViewById(R.id.fullmaporfocus);
		fullMapOrFocus.setOnClickListener(this);
		fullMapOrFocus.setTextColor(Color.argb(255, 255, 255, 255));
		// Any value above zero means fit-full-map and anything at or below zero means jump. The
		// two checks cover every int, so one of the labels is always set.
		if (Settings.FullMapOrFocus > 0)
			fullMapOrFocus.setText("+ Touch Minimap: Fit full map on the screen");
		if (Settings.FullMapOrFocus < 1)
			fullMapOrFocus.setText("+ Touch Minimap: Jump to touched spot on map");

		unseen = (Button) this.findViewById(R.id.unseen);
		unseen.setOnClickListener(this);
		unseen.setTextColor(Color.argb(255, 255, 255, 255));
		// The unseen button dims to 155 grey instead of the 150 used by most other buttons.
		if (Settings.unseen < 1) unseen.setTextColor(Color.argb(255, 155, 155, 155));
		// getStrengthName maps 1..5 to Weakest..Strongest and anything else to OFF, so a stored 0 shows
		// as OFF.
		unseen.setText("+ Intensity of Black cloud: " + getStrengthName(Settings.unseen) + "\n   (ON: shown on unseen enemy area)\n   (OFF: unseen area is just darkened)");

		moveOver = (Button) this.findViewById(R.id.moveover);
		moveOver.setOnClickListener(this);
		moveOver.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.moveOver < 1) moveOver.setTextColor(Color.argb(255, 150, 150, 150));
		// onOff treats any value of 1 or more as ON, so a stored 2 would still read ON here.
		moveOver.setText("+ Confirm moving unit over unit: " + onOff(Settings.moveOver) + "\n   (confirm moving into a hexagon)\n   (which already has units in it)");

		intelligence = (Button) this.findViewById(R.id.intelligence);
		intelligence.setOnClickListener(this);
		intelligence.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.intel < 1) intelligence.setTextColor(Color.argb(255, 150, 150, 150));
		intelligence.setText("+ Intelligence (Information): " + onOff(Settings.intel) + "\n   (Turn ON/OFF weakest area reports, cities)\n   (under a threat, spotting enemy units)");

		endTurn = (Button) this.findViewById(R.id.endyes);
		endTurn.setOnClickListener(this);
		endTurn.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.endYes < 1) endTurn.setTextColor(Color.argb(255, 150, 150, 150));
		endTurn.setText("+ End Turn Dialog: " + onOff(Settings.endYes) + "\n   (warns about unmoved units, etc)");

		textVariation = (Button) this.findViewById(R.id.textvariation);
		textVariation.setOnClickListener(this);
		textVariation.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.textVa < 1) textVariation.setTextColor(Color.argb(255, 150, 150, 150));
		textVariation.setText("+ Text Variation: " + onOff(Settings.textVa) + "\n   (OFF=just use 'scatter', 'encircled', etc)\n   (ON=vary 'scatter' with 'give up')\n   ('conceded defeat', 'surrender', etc)");

		supplyCityCircle = (Button) this.findViewById(R.id.supplycitycircle);
		supplyCityCircle.setOnClickListener(this);
		supplyCityCircle.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.SCC < 1) supplyCityCircle.setTextColor(Color.argb(255, 150, 150, 150));
		supplyCityCircle.setText("+ Yellow Circle on Supply Cities: " + onOff(Settings.SCC) + "\n   (only shown on active supply cities)");

		shortenWarStatus = (Button) this.findViewById(R.id.shortenwarstatus);
		shortenWarStatus.setOnClickListener(this);
		shortenWarStatus.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.shortUN < 1) shortenWarStatus.setTextColor(Color.argb(255, 150, 150, 150));
		shortenWarStatus.setText("+ Abbreviate Units in War Status: " + onOff(Settings.shortUN) + "\n   (Infantry=Inf, Division=Div, etc)");

		shortenOutskirts = (Button) this.findViewById(R.id.shortenoutskirts);
		shortenOutskirts.setOnClickListener(this);
		shortenOutskirts.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.shNear < 1) shortenOutskirts.setTextColor(Color.argb(255, 150, 150, 150));
		shortenOutskirts.setText("+ Abbreviate Location: " + onOff(Settings.shNear) + "\n   ('on the outskirts of'='near', 'North'='N')");

		quotations = (Button) this.findViewById(R.id.quotations);
		quotations.setOnClickListener(this);
		quotations.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.quo < 1) quotations.setTextColor(Color.argb(255, 150, 150, 150));
		quotations.setText("+ Quotations: " + onOff(Settings.quo) + "\n   (added at the end of various dialogs)\n   (in total 1400 military-history quotes)");
		// The quotations button is hidden, yet its label is still set and its click branch
		// remains. Making it visible again needs only this line changed.
		quotations.setVisibility(View.GONE);

		negMp = (Button) this.findViewById(R.id.negmp_limit);
		negMp.setOnClickListener(this);
		negMp.setTextColor(Color.argb(255, 255, 255, 255));
		// negMP is stored as a positive 0..5 and shown with a minus sign in front. For example, a
		// stored 3 reads "-3".
		negMp.setText("+ Show Red MP marker if MPs under: -" + Settings.negMP + "\n   (options range from zero to minus five)\n   (if you want to avoid excess MP warnings)");

		fatigueLimit = (Button) this.findViewById(R.id.fatigue_limit);
		fatigueLimit.setOnClickListener(this);
		fatigueLimit.setTextColor(Color.argb(255, 255, 255, 255));
		// fatLimit is shown as a bare number. The click handler keeps it on the 50..90 steps of
		// ten that the hint describes.
		fatigueLimit.setText("+ Show FA marker if fatigue over: " + Settings.fatLimit + "\n   (options: 50/60/70/80/90 percent)");

		unitNotes = (Button) this.findViewById(R.id.unitnotes);
		unitNotes.setOnClickListener(this);
		unitNotes.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.unitNotes < 1) unitNotes.setTextColor(Color.argb(255, 150, 150, 150));
		unitNotes.setText("+ Unit notes/tags/labels: " + onOff(Settings.unitNotes) + "\n   (Off hides all +1 MP, Storm -1 MP, etc info)\n   (Unit Note is reset when unit moves)");

		moveBack = (Button) this.findViewById(R.id.moveback);
		moveBack.setOnClickListener(this);
		moveBack.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.moveBack < 1) moveBack.setTextColor(Color.argb(255, 150, 150, 150));
		moveBack.setText("+ Confirm moving unit back: " + onOff(Settings.moveBack) + "\n   (to where it just came from)");

		redIntensity = (Button) this.findViewById(R.id.redintensity);
		redIntensity.setOnClickListener(this);
		redIntensity.setTextColor(Color.argb(255, 255, 255, 255));
		// eRed never dims. Its click cycle runs 1..5 and skips 0, so after the first tap the label
		// can no longer read OFF.
		redIntensity.setText("+ Intensity of red enemy area : " + getStrengthName(Settings.eRed) + "\n   (different displays handle transparent color)\n   (shading wildly differently so test this)");

		border = (Button) this.findViewById(R.id.border);
		border.setOnClickListener(this);
		border.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.borEmp < 1) border.setTextColor(Color.argb(255, 150, 150, 150));
		// borEmp uses the strength scale, so 0 shows OFF in grey and 1..5 show Weakest to
		// Strongest.
		border.setText("+ Border between sides: " + getStrengthName(Settings.borEmp));

		riverCrossing = (Button) this.findViewById(R.id.rivercrossing);
		riverCrossing.setOnClickListener(this);
		riverCrossing.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.riverC < 1) riverCrossing.setTextColor(Color.argb(255, 150, 150, 150));
		riverCrossing.setText("+ River Crossing information: " + onOff(Settings.riverC));

		skullSize = (Button) this.findViewById(R.id.skullsize);
		skullSize.setOnClickListener(this);
		skullSize.setTextColor(Color.argb(255, 255, 255, 255));
		// scaSize is shown as a raw number and its click cycle keeps it between 1 and 5.
		skullSize.setText("+ Marker Size: " + Settings.scaSize);

		riverCrossingYesNo = (Button) this.findViewById(R.id.rivercrossingyesno);
		riverCrossingYesNo.setOnClickListener(this);
		riverCrossingYesNo.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.riverYes < 1) riverCrossingYesNo.setTextColor(Color.argb(255, 150, 150, 150));
		riverCrossingYesNo.setText("+ River Crossing confirmation: " + onOff(Settings.riverYes));

		skullTransparency = (Button) this.findViewById(R.id.skulltrans);
		skullTransparency.setOnClickListener(this);
		skullTransparency.setTextColor(Color.argb(255, 255, 255, 255));
		skullTransparency.setText("+ Marker Transparency: " + getStrengthName(Settings.scaTrans));

		battleCloud = (Button) this.findViewById(R.id.battlecloud);
		battleCloud.setOnClickListener(this);
		battleCloud.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.cloud < 1) battleCloud.setTextColor(Color.argb(255, 150, 150, 150));
		battleCloud.setText("+ Battle Clouds: " + getStrengthName(Settings.cloud) + "\n   (red or blue cloud on hexagons)\n   (in which combat has taken place)");

		darkenDamaged = (Button) this.findViewById(R.id.darkendamaged);
		darkenDamaged.setOnClickListener(this);
		darkenDamaged.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.darkDa < 1) darkenDamaged.setTextColor(Color.argb(255, 150, 150, 150));
		darkenDamaged.setText("+ Darken damaged units: " + getStrengthName(Settings.darkDa) + "\n   (The less HPs the darker the unit)");
		// On API levels below 19 the darken option is hidden, though its field and click branch
		// still exist.
		if (Build.VERSION.SDK_INT < 19) darkenDamaged.setVisibility(View.GONE);

		backgroundPattern = (Button) this.findViewById(R.id.backgroundpattern);
		backgroundPattern.setOnClickListener(this);
		backgroundPattern.setTextColor(Color.argb(255, 255, 255, 255));
		// The numbered label is written first and then replaced for the two OFF values. Order
		// matters: moving the padTwoDigits line after the checks would overwrite the OFF text. BGP
		// -1 means grey and 0 means green.
		backgroundPattern.setText("+ Background pattern: #" + padTwoDigits(Settings.BGP) + "\n   (patterns 1-20, Off Grey, Off Green)");
		if (Settings.BGP == -1) backgroundPattern.setText("+ Background pattern: OFF: Grey\n(patterns 1-20, Off Grey, Off Green)");
		if (Settings.BGP == 0) backgroundPattern.setText("+ Background pattern: OFF: Green\n(patterns 1-20, Off Grey, Off Green)");

		cityIcon = (Button) this.findViewById(R.id.cityicon);
		cityIcon.setOnClickListener(this);
		cityIcon.setTextColor(Color.argb(255, 255, 255, 255));
		// Values other than 2..5 fall through getCityIcon to "Shields", so 1 and any unexpected
		// stored value both read Shields.
		cityIcon.setText("+ City Icon: " + getCityIcon(Settings.cityIcon) + "\n   (shield, circle, square, hexagon, houses)\n   (circle & square are transparent)");

		skulls = (Button) this.findViewById(R.id.skulls);
		skulls.setOnClickListener(this);
		skulls.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.scaOn < 1) skulls.setTextColor(Color.argb(255, 150, 150, 150));
		skulls.setText("+ Mark on map with:" + getSkull(Settings.scaOn));

		iconSet = (Button) this.findViewById(R.id.icon_set);
		iconSet.setOnClickListener(this);
		// iconSet does not get a white text colour, unlike its neighbours, so it keeps whatever
		// colour the layout gives it.
		iconSet.setText("+ Icon-Set for units:" + getIconSetName(Settings.iconSet) + "\n   (Options: NATO or REAL)");

		centering = (Button) this.findViewById(R.id.centering);
		centering.setOnClickListener(this);
		centering.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.selCen < 1) centering.setTextColor(Color.argb(255, 150, 150, 150));
		// getNumber prints the hex distance for 1..5 and OFF for zero or below, so the sentence
		// reads "(if it is over OFF hexagons)" when disabled.
		centering.setText("+ Center map to the selected unit\n   (if it is over " + getNumber(Settings.selCen) + " hexagons)\n   (away from the center of the screen)");

		terrain = (Button) this.findViewById(R.id.terrain);
		terrain.setOnClickListener(this);
		terrain.setTextColor(Color.argb(255, 255, 255, 255));
		terrain.setText("+ Terrain color theme: " + getTerrain(Settings.terrain));

		moveTrail = (Button) this.findViewById(R.id.move_trail);
		moveTrail.setOnClickListener(this);
		moveTrail.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.arrows < 1) moveTrail.setTextColor(Color.argb(255, 150, 150, 150));
		moveTrail.setText("+ Leave arrows on move path: " + getStrengthName(Settings.arrows) + "\n   (visualize where from unit moved)\n   (disable to optimize)");

		whiteMp = (Button) this.findViewById(R.id.white_mp);
		whiteMp.setOnClickListener(this);
		whiteMp.setTextColor(Color.argb(255, 255, 255, 255));
		whiteMp.setText("+ MP color:" + getMPColorName(Settings.MPC) + "\n   (White, Grey, Blue, Bright Blue)\n   (Combat or Support)");

		aiMove = (Button) this.findViewById(R.id.ai_move);
		aiMove.setOnClickListener(this);
		aiMove.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.animation < 1) aiMove.setTextColor(Color.argb(255, 150, 150, 150));
		// Animation is stored in milliseconds. Zero or below shows OFF, and any positive value is
		// printed with an "ms" suffix.
		if (Settings.animation < 1) aiMove.setText("+ Animate movement of AI units: OFF");
		if (Settings.animation > 0) aiMove.setText("+ Animate movement of AI units: " + Settings.animation + "ms");

		titleFontSize = (TextView) this.findViewById(R.id.title_fontsize);
		// This heading carries a "(tap to chance)" hint only at creation. The click branch
		// rewrites it without the hint.
		titleFontSize.setText("Map Font Size = " + Settings.foSize + " px (tap to chance)");
		titleFontSize.setOnClickListener(this);

		battleDialog = (Button) this.findViewById(R.id.battledialog);
		battleDialog.setOnClickListener(this);
		battleDialog.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.combat < 1) battleDialog.setTextColor(Color.argb(255, 150, 150, 150));
		battleDialog.setText("+ Battle dialog:" + onOff(Settings.combat) + "\n   (shows terrain/etc bonuses and)\n   (supporting nearby units)");

		forest = (Button) this.findViewById(R.id.forest);
		forest.setOnClickListener(this);
		forest.setTextColor(Color.argb(255, 255, 255, 255));
		// Only 0..5 have labels. Any other stored forestIco leaves the button without a label set
		// here.
		if (Settings.forestIco == 0) forest.setText("+ Forest Icon: Weak Green Outline");
		if (Settings.forestIco == 1) forest.setText("+ Forest Icon: Medium Green Outline");
		if (Settings.forestIco == 2) forest.setText("+ Forest Icon: Intense Green Outline");
		if (Settings.forestIco == 3) forest.setText("+ Forest Icon: Weak Satellite View");
		if (Settings.forestIco == 4) forest.setText("+ Forest Icon: Medium Satellite View");
		if (Settings.forestIco == 5) forest.setText("+ Forest Icon: Intense Satellite View");

		skills = (Button) this.findViewById(R.id.skills);
		skills.setOnClickListener(this);
		skills.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.skillPopUp < 1) skills.setTextColor(Color.argb(255, 150, 150, 150));
		skills.setText("+ New skill popup:" + onOff(Settings.skillPopUp));

		mislead = (Button) this.findViewById(R.id.mislead);
		mislead.setOnClickListener(this);
		mislead.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.misleadPopUp < 1) mislead.setTextColor(Color.argb(255, 150, 150, 150));
		mislead.setText("+ Mislead popup:" + onOff(Settings.misleadPopUp));

		autoSelect = (Button) this.findViewById(R.id.autoselect);
		autoSelect.setOnClickListener(this);
		autoSelect.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.autoNext < 1) autoSelect.setTextColor(Color.argb(255, 150, 150, 150));
		autoSelect.setText("+ Auto select next unit:" + getAutoSelectString(Settings.autoNext) + "\n   (After unit is deselected, the next unit)\n   (with MPs will automatically be selected)\n   (after the chosen length of time has passed)\n   (using BACK key to deselect unit stops process)");

		unselect = (Button) this.findViewById(R.id.unselect);
		unselect.setOnClickListener(this);
		unselect.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.unSelMP < 1) unselect.setTextColor(Color.argb(255, 150, 150, 150));
		unselect.setText("+ Auto unselect units without MPs:" + onOff(Settings.unSelMP) + "\n   (speeds up playing as the selected)\n   (unit is automatically deselected)");

		minimapSize = (Button) this.findViewById(R.id.minimapsize);
		minimapSize.setOnClickListener(this);
		minimapSize.setTextColor(Color.argb(255, 255, 255, 255));
		// MMS uses -3 as its OFF value, so the dim threshold is below -2 rather than below 1.
		// Sizes -2..16 all show in white.
		if (Settings.MMS < (-2)) minimapSize.setTextColor(Color.argb(255, 150, 150, 150));
		minimapSize.setText("+ Minimap size: " + Settings.MMS + "\n(Sizes from -2 to 16, OFF)");
		if (Settings.MMS == (-3)) minimapSize.setText("+ Minimap size: OFF\n(Sizes from -2 to 16, OFF)");

		markerSize = (Button) this.findViewById(R.id.markersize);
		markerSize.setOnClickListener(this);
		markerSize.setTextColor(Color.argb(255, 255, 255, 255));
		// markerSize is shown raw. The click cycle keeps it on 1..3, matching the hint text.
		markerSize.setText("+ Size: " + Settings.markerSize + "\n   (1=tiny, 2=default, 3=big)");

		bombardDialog = (Button) this.findViewById(R.id.bombarddialog);
		bombardDialog.setOnClickListener(this);
		bombardDialog.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.bombard < 1) bombardDialog.setTextColor(Color.argb(255, 150, 150, 150));
		bombardDialog.setText("+ Bombard dialog:" + onOff(Settings.bombard) + "\n   (shows air force, artillery, etc)\n   (bombardment, barrage dialog)");

		mostMarkers = (Button) this.findViewById(R.id.mostmarkers);
		mostMarkers.setOnClickListener(this);
		mostMarkers.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.mostMarkers < 1) mostMarkers.setTextColor(Color.argb(255, 150, 150, 150));
		mostMarkers.setText("+ ** Markers: " + onOff(Settings.mostMarkers) + "\n   (unit with most/least battles)");

		hpMpAlpha = (Button) this.findViewById(R.id.mphpalpha);
		hpMpAlpha.setOnClickListener(this);
		hpMpAlpha.setTextColor(Color.argb(255, 255, 255, 255));
		// Only the five alpha steps 100, 140, 180, 220 and 255 have labels. The percentage shown
		// is a fixed label per step, not computed from the alpha.
		if (Settings.MpHpAlpha == 100) hpMpAlpha.setText("+ HP & MP Transparency: 60%");
		if (Settings.MpHpAlpha == 140) hpMpAlpha.setText("+ HP & MP Transparency: 45%");
		if (Settings.MpHpAlpha == 180) hpMpAlpha.setText("+ HP & MP Transparency: 30%");
		if (Settings.MpHpAlpha == 220) hpMpAlpha.setText("+ HP & MP Transparency: 15%");
		if (Settings.MpHpAlpha == 255) hpMpAlpha.setText("+ HP & MP Transparency: 00%");

		autoMarkRestDone = (Button) this.findViewById(R.id.automarkrestdone);
		autoMarkRestDone.setOnClickListener(this);
		autoMarkRestDone.setTextColor(Color.argb(255, 255, 255, 255));
		// autoRestDone dims to 159 grey, slightly lighter than the usual 150.
		if (Settings.autoRestDone < 1) autoMarkRestDone.setTextColor(Color.argb(255, 159, 159, 159));
		autoMarkRestDone.setText("+ Resting units marked done: " + onOff(Settings.autoRestDone) + "\n   (Automatically set DONE for the turn)");

		unitSelection = (Button) this.findViewById(R.id.unitselection);
		unitSelection.setOnClickListener(this);
		unitSelection.setTextColor(Color.argb(255, 255, 255, 255));
		// Like FullMapOrFocus, the >0 and <1 tests split every int, so exactly one label is always
		// chosen.
		if (Settings.unitSelection > 0) unitSelection.setText("+ Unit selection: Loop nearby units\n   (until all are marked done)");
		if (Settings.unitSelection < 1) unitSelection.setText("+ Unit selection: Loop all units\n   (until all are marked done)");

		negativeMpAlert = (Button) this.findViewById(R.id.negmpalerts);
		negativeMpAlert.setOnClickListener(this);
		negativeMpAlert.setTextColor(Color.argb(255, 255, 255, 255));
		// WS_NegMP is already stored as a negative number (-5..0), so unlike negMP no minus sign
		// is added.
		negativeMpAlert.setText("+ Negative MPs alert if MPs under: " + Settings.WS_NegMP);

		mostCombatProvinces = (Button) this.findViewById(R.id.mostcombatprovinces);
		mostCombatProvinces.setOnClickListener(this);
		mostCombatProvinces.setTextColor(Color.argb(255, 255, 255, 255));
		if (Settings.WS_MoCoPro < 1) mostCombatProvinces.setTextColor(Color.argb(255, 150, 150, 150));
		// The three labels cover 0..2 only. Dimming happens below 1, so 0 shows OFF in grey.
		if (Settings.WS_MoCoPro == 0) mostCombatProvinces.setText("+ Most Combat in Province Z: OFF");
		if (Settings.WS_MoCoPro == 1) mostCombatProvinces.setText("+ Most Combat in Province Z: Some");
		if (Settings.WS_MoCoPro == 2) mostCombatProvinces.setText("+ Most Combat in Province Z: Always");
	}

	/**
	 * Each branch below is a separate if rather than else-if. Because view ids are distinct, only
	 * the branch for the tapped view runs. A tap on any other view still bumps the unsaved counter
	 * and triggers the save at the end.
	 */
	@Override
	public void onClick(View v) {
		
		// The counter rises on every tap, even when the value wraps back to where it started. Code
		// reading it can only tell that something may have changed.
		Core.UNSAVED_DATA_IN_SETTINGS++ ;

		if (v.getId() == R.id.negmpalerts) {
			// The cycle runs -5, -4, ... 0 and then wraps. From 0 the increment gives 1, which is
			// above 0, so it resets to -5.
			Settings.WS_NegMP++ ;
			if (Settings.WS_NegMP > 0) Settings.WS_NegMP = -5 ;
			negativeMpAlert.setText("+ Negative MPs alert if MPs under: " + Settings.WS_NegMP);
		}
		if (v.getId() == R.id.mostcombatprovinces) {
			// Post-increment compares the old value. From 0 or 1 the field just grows by one. From
			// 2 the increment gives 3, the test sees the old 2 and resets to 0. The cycle is 0, 1,
			// 2, 0.
			if (Settings.WS_MoCoPro++ >= 2) Settings.WS_MoCoPro = 0 ;
			mostCombatProvinces.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.WS_MoCoPro < 1) mostCombatProvinces.setTextColor(Color.argb(255, 150, 150, 150));
			if (Settings.WS_MoCoPro == 0) mostCombatProvinces.setText("+ Most Combat in Province Z: OFF");
			if (Settings.WS_MoCoPro == 1) mostCombatProvinces.setText("+ Most Combat in Province Z: Some");
			if (Settings.WS_MoCoPro == 2) mostCombatProvinces.setText("+ Most Combat in Province Z: Always");
		}

		if (v.getId() == R.id.forest) {
			Settings.forestIco++ ;
			// The cycle is 0..5 and back to 0, with six labels below. A stored value above 5 also
			// resets to 0 on the next tap.
			if (Settings.forestIco > 5) Settings.forestIco = 0 ;
			if (Settings.forestIco == 0) forest.setText("+ Forest Icon: Weak Green Outline");
			if (Settings.forestIco == 1) forest.setText("+ Forest Icon: Medium Green Outline");
			if (Settings.forestIco == 2) forest.setText("+ Forest Icon: Intense Green Outline");
			if (Settings.forestIco == 3) forest.setText("+ Forest Icon: Weak Satellite View");
			if (Settings.forestIco == 4) forest.setText("+ Forest Icon: Medium Satellite View");
			if (Settings.forestIco == 5) forest.setText("+ Forest Icon: Intense Satellite View");
		}

		if (v.getId() == R.id.mphpalpha) {
			// Adding 40 walks 100, 140, 180, 220, 260. 260 is clamped to 255, the maximum alpha.
			// The next tap gives 295, which is above 260 and wraps to 100. A value off this
			// ladder, such as 120, steps to 160, gets no label, and keeps climbing until it passes
			// 260.
			Settings.MpHpAlpha = Settings.MpHpAlpha + 40 ;
			if (Settings.MpHpAlpha == 260) Settings.MpHpAlpha = 255 ;
			if (Settings.MpHpAlpha > 260) Settings.MpHpAlpha = 100 ;
			if (Settings.MpHpAlpha == 100) hpMpAlpha.setText("+ HP & MP Transparency: 60%");
			if (Settings.MpHpAlpha == 140) hpMpAlpha.setText("+ HP & MP Transparency: 45%");
			if (Settings.MpHpAlpha == 180) hpMpAlpha.setText("+ HP & MP Transparency: 30%");
			if (Settings.MpHpAlpha == 220) hpMpAlpha.setText("+ HP & MP Transparency: 15%");
			if (Settings.MpHpAlpha == 255) hpMpAlpha.setText("+ HP & MP Transparency: 00%");
		}
		
		if (v.getId() == R.id.unitselection) {
			// Any positive value flips to 0 and anything else to 1, so the field is normalised to
			// 0 or 1 after one tap.
			if (Settings.unitSelection > 0) {
				Settings.unitSelection = 0;
			} else {
				Settings.unitSelection = 1;
			}
			if (Settings.unitSelection > 0) unitSelection.setText("+ Unit selection: Loop nearby units\n   (until all are marked done)");
			if (Settings.unitSelection < 1) unitSelection.setText("+ Unit selection: Loop all units\n   (until all are marked done)");
		}
		
		if (v.getId() == R.id.bombarddialog) {
			// Only an exact 1 turns OFF. Any other stored value, including 2 or -1, becomes 1.
			if (Settings.bombard == 1) {
				Settings.bombard = 0;
			} else {
				Settings.bombard = 1;
			}
			bombardDialog.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.bombard < 1) bombardDialog.setTextColor(Color.argb(255, 150, 150, 150));
			bombardDialog.setText("+ Bombard dialog:" + onOff(Settings.bombard) + "\n   (shows air force, artillery, etc)\n   (bombardment, barrage dialog)");
		}
		if (v.getId() == R.id.mostmarkers) {
			if (Settings.mostMarkers > 0) {
				Settings.mostMarkers = 0;
			} else {
				Settings.mostMarkers = 1;
			}
			mostMarkers.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.mostMarkers < 1) mostMarkers.setTextColor(Color.argb(255, 150, 150, 150));
			mostMarkers.setText("+ ** Markers: " + onOff(Settings.mostMarkers) + "\n   (unit with most/least battles)");
		}
		if (v.getId() == R.id.intelligence) {
			// Here an exact 0 turns ON and anything else, including 2, turns OFF. This is the
			// reverse test from the bombard branch.
			if (Settings.intel == 0) {
				Settings.intel = 1;
			} else {
				Settings.intel = 0;
			}
			intelligence.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.intel < 1) intelligence.setTextColor(Color.argb(255, 150, 150, 150));
			intelligence.setText("+ Intelligence (Information): " + onOff(Settings.intel) + "\n   (Turn ON/OFF weakest area reports, cities)\n   (under a threat, spotting enemy units)");
		}
		if (v.getId() == R.id.markersize) {
			// Post-increment again: old 1 gives 2, old 2 gives 3, and old 3 gives 4, which is
			// reset to 1. Any stored value of 3 or more also lands on 1.
			if (Settings.markerSize++ >= 3) {
				Settings.markerSize = 1;
			}
			markerSize.setText("+ Size: " + Settings.markerSize + "\n   (1=tiny, 2=default, 3=big)");
		}
		if (v.getId() == R.id.fullmaporfocus) {
			if (Settings.FullMapOrFocus > 0) {
				Settings.FullMapOrFocus = 0;
			} else {
				Settings.FullMapOrFocus = 1;
			}
			if (Settings.FullMapOrFocus > 0) fullMapOrFocus.setText("+ Touch Minimap: Fit full map on the screen");
			if (Settings.FullMapOrFocus < 1) fullMapOrFocus.setText("+ Touch Minimap: Jump to touched spot on map");
		}
		if (v.getId() == R.id.unseen) {
			// Range is 0..5. Above 5 returns to 0, which getStrengthName shows as OFF and which is
			// drawn in grey.
			Settings.unseen++;
			if (Settings.unseen > 5) Settings.unseen = 0;
			unseen.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.unseen < 1) unseen.setTextColor(Color.argb(255, 155, 155, 155));
			unseen.setText("+ Intensity of Black cloud: " + getStrengthName(Settings.unseen) + "\n   (ON: shown on unseen enemy area)\n   (OFF: unseen area is just darkened)");
		}
		if (v.getId() == R.id.automarkrestdone) {
			if (Settings.autoRestDone == 0) {
				Settings.autoRestDone = 1;
			} else {
				Settings.autoRestDone = 0;
			}
			autoMarkRestDone.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.autoRestDone < 1) autoMarkRestDone.setTextColor(Color.argb(255, 159, 159, 159));
			autoMarkRestDone.setText("+ Resting units marked done: " + onOff(Settings.autoRestDone) + "\n   (Automatically set DONE for the turn)");
		}
		if (v.getId() == R.id.moveover) {
			// The increment-and-wrap form gives 0, 1, 0. A stored negative value would need
			// several taps to reach 1.
			Settings.moveOver++;
			if (Settings.moveOver > 1) Settings.moveOver = 0;
			moveOver.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.moveOver < 1) moveOver.setTextColor(Color.argb(255, 150, 150, 150));
			moveOver.setText("+ Confirm moving unit over unit: " + onOff(Settings.moveOver) + "\n   (confirm moving into a hexagon)\n   (which already has units in it)");
		}
		if (v.getId() == R.id.endyes) {
			if (Settings.endYes == 0) {
				Settings.endYes = 1;
			} else {
				Settings.endYes = 0;
			}
			endTurn.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.endYes < 1) endTurn.setTextColor(Color.argb(255, 150, 150, 150));
			endTurn.setText("+ End Turn Dialog: " + onOff(Settings.endYes) + "\n   (warns about unmoved units, etc)");
		}
		if (v.getId() == R.id.textvariation) {
			if (Settings.textVa == 0) {
				Settings.textVa = 1;
			} else {
				Settings.textVa = 0;
			}
			textVariation.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.textVa < 1) textVariation.setTextColor(Color.argb(255, 150, 150, 150));
			textVariation.setText("+ Text Variation: " + onOff(Settings.textVa) + "\n   (OFF=just use 'scatter', 'encircled', etc)\n   (ON=vary 'scatter' with 'give up')\n   ('conceded defeat', 'surrender', etc)");
		}
		if (v.getId() == R.id.supplycitycircle) {
			if (Settings.SCC == 0) {
				// ON is stored as 77 rather than 1. Every test in this class only checks for 0 or
				// for below 1, so 77 reads ON, and a tap on any non-zero value turns it off.
				Settings.SCC = 77;
			} else {
				Settings.SCC = 0;
			}
			supplyCityCircle.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.SCC < 1) supplyCityCircle.setTextColor(Color.argb(255, 150, 150, 150));
			supplyCityCircle.setText("+ Yellow Circle on Supply Cities: " + onOff(Settings.SCC) + "\n   (only shown on active supply cities)");
		}
		if (v.getId() == R.id.shortenoutskirts) {
			if (Settings.shNear == 1) {
				Settings.shNear = 0;
			} else {
				Settings.shNear = 1;
			}
			shortenOutskirts.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.shNear < 1) shortenOutskirts.setTextColor(Color.argb(255, 150, 150, 150));
			shortenOutskirts.setText("+ Abbreviate Location: " + onOff(Settings.shNear) + "\n   ('on the outskirts of'='near', 'North'='N')");
		}
		if (v.getId() == R.id.shortenwarstatus) {
			if (Settings.shortUN == 1) {
				Settings.shortUN = 0;
			} else {
				Settings.shortUN = 1;
			}
			shortenWarStatus.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.shortUN < 1) shortenWarStatus.setTextColor(Color.argb(255, 150, 150, 150));
			shortenWarStatus.setText("+ Abbreviate Units in War Status: " + onOff(Settings.shortUN) + "\n   (Infantry=Inf, Division=Div, etc)");
		}
		if (v.getId() == R.id.quotations) {
			Settings.quo++;
			if (Settings.quo > 1) Settings.quo = 0;
			quotations.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.quo < 1) quotations.setTextColor(Color.argb(255, 150, 150, 150));
			quotations.setText("+ Quotations: " + onOff(Settings.quo) + "\n   (added at the end of various dialogs)\n   (in total 1400 military-history quotes)");
		}
		if (v.getId() == R.id.negmp_limit) {
			Settings.negMP++;
			// Cycles 0..5 and back to 0. Combined with the "-" prefix, the label runs -0 to -5.
			if (Settings.negMP > 5) Settings.negMP = 0;
			negMp.setText("+ Show Red MP marker if MPs under: -" + Settings.negMP + "\n   (options range from zero to minus five)\n   (if you want to avoid excess MP warnings)");
		}
		if (v.getId() == R.id.fatigue_limit) {
			// Steps by 10 and wraps past 90 to 50. For example, 90 becomes 100, which is above 90
			// and is reset to 50. A stored 55 would step 65, 75, 85, 95 and then reset.
			Settings.fatLimit = Settings.fatLimit + 10;
			if (Settings.fatLimit > 90) Settings.fatLimit = 50;
			fatigueLimit.setText("+ Show FA marker if fatigue over: " + Settings.fatLimit + "\n   (options: 50/60/70/80/90 percent)");
		}
		if (v.getId() == R.id.unitnotes) {
			if (Settings.unitNotes == 0) {
				Settings.unitNotes = 1;
			} else {
				Settings.unitNotes = 0;
			}
			unitNotes.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.unitNotes < 1) unitNotes.setTextColor(Color.argb(255, 150, 150, 150));
			unitNotes.setText("+ Unit notes/tags/labels: " + onOff(Settings.unitNotes) + "\n   (Off hides all +1 MP, Storm -1 MP, etc info)\n   (Unit Note is reset when unit moves)");
		}
		if (v.getId() == R.id.redintensity) {
			Settings.eRed++;
			// Wraps to 1, not 0, so the red-area strength can be cycled but not switched off from
			// here.
			if (Settings.eRed > 5) Settings.eRed = 1;
			redIntensity.setText("+ Intensity of red enemy area : " + getStrengthName(Settings.eRed) + "\n   (different displays handle transparent color)\n   (shading wildly differently so test this)");
		}
		if (v.getId() == R.id.moveback) {
			Settings.moveBack++;
			if (Settings.moveBack > 1) Settings.moveBack = 0;
			moveBack.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.moveBack < 1) moveBack.setTextColor(Color.argb(255, 150, 150, 150));
			moveBack.setText("+ Confirm moving unit back: " + onOff(Settings.moveBack) + "\n   (to where it just came from)");
		}
		if (v.getId() == R.id.border) {
			Settings.borEmp++;
			// Wraps to 0, so the border has an OFF state, drawn in grey.
			if (Settings.borEmp > 5) Settings.borEmp = 0;
			border.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.borEmp < 1) border.setTextColor(Color.argb(255, 150, 150, 150));
			border.setText("+ Border between sides: " + getStrengthName(Settings.borEmp));
		}
		if (v.getId() == R.id.rivercrossingyesno) {
			if (Settings.riverYes > 0) {
				Settings.riverYes = 0;
			} else {
				Settings.riverYes = 1;
			}
			riverCrossingYesNo.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.riverYes < 1) {
				riverCrossingYesNo.setTextColor(Color.argb(255, 150, 150, 150));
			}
			riverCrossingYesNo.setText("+ River Crossing confirmation: " + onOff(Settings.riverYes));
		}
		if (v.getId() == R.id.skullsize) {
			Settings.scaSize++;
			// scaSize and scaTrans both cycle 1..5 and have no OFF state, so neither button dims.
			if (Settings.scaSize > 5) Settings.scaSize = 1;
			skullSize.setText("+ Marker Size: " + Settings.scaSize);
		}
		if (v.getId() == R.id.skulltrans) {
			Settings.scaTrans++;
			if (Settings.scaTrans > 5) Settings.scaTrans = 1;
			skullTransparency.setText("+ Marker Transparency: " + getStrengthName(Settings.scaTrans));
		}
		if (v.getId() == R.id.battlecloud) {
			Settings.cloud++;
			if (Settings.cloud > 5) Settings.cloud = 0;
			battleCloud.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.cloud < 1) battleCloud.setTextColor(Color.argb(255, 150, 150, 150));
			battleCloud.setText("+ Battle Clouds: " + getStrengthName(Settings.cloud) + "\n   (red or blue cloud on hexagons)\n   (in which combat has taken place)");
		}
		if (v.getId() == R.id.rivercrossing) {
			if (Settings.riverC == 1) {
				Settings.riverC = 0;
			} else {
				Settings.riverC = 1;
			}
			riverCrossing.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.riverC < 1) riverCrossing.setTextColor(Color.argb(255, 150, 150, 150));
			riverCrossing.setText("+ River Crossing information: " + onOff(Settings.riverC));
		}
		if (v.getId() == R.id.darkendamaged) {
			Settings.darkDa++;
			if (Settings.darkDa > 5) Settings.darkDa = 0;
			darkenDamaged.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.darkDa < 1) darkenDamaged.setTextColor(Color.argb(255, 150, 150, 150));
			darkenDamaged.setText("+ Darken damaged units: " + getStrengthName(Settings.darkDa) + "\n   (The less HPs the darker the unit)");
		}
		if (v.getId() == R.id.backgroundpattern) {
			Settings.BGP++;
			// The cycle goes 1..20, then -1 (grey), 0 (green), 1. From 20 the increment gives 21,
			// which resets to -1. The next tap gives 0 and then 1, so the checks below pick the
			// two OFF labels in turn.
			if (Settings.BGP > 20) Settings.BGP = -1;
			backgroundPattern.setText("+ Background pattern: #" + padTwoDigits(Settings.BGP) + "\n   (patterns 1-20, Off Grey, Off Green)");
			if (Settings.BGP == -1) backgroundPattern.setText("+ Background pattern: OFF: Grey\n(patterns 1-20, Off Grey, Off Green)");
			if (Settings.BGP == 0) backgroundPattern.setText("+ Background pattern: OFF: Green\n(patterns 1-20, Off Grey, Off Green)");
		}
		if (v.getId() == R.id.cityicon) {
			Settings.cityIcon++;
			// The cycle is 1..5 and back to 1. Getting 0 would need a stored value, and
			// getCityIcon would show it as Shields.
			if (Settings.cityIcon > 5) Settings.cityIcon = 1;
			cityIcon.setText("+ City Icon: " + getCityIcon(Settings.cityIcon) + "\n   (shield, circle, square, hexagon, houses)\n   (circle & square are transparent)");
		}
		if (v.getId() == R.id.terrain) {
			if (Settings.terrain == 0) {
				Settings.terrain = 1;
			} else {
				Settings.terrain = 0;
			}
			terrain.setText("+ Terrain color theme: " + getTerrain(Settings.terrain));
		}
		if (v.getId() == R.id.centering) {
			Settings.selCen++;
			if (Settings.selCen > 5) Settings.selCen = 0;
			centering.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.selCen < 1) centering.setTextColor(Color.argb(255, 150, 150, 150));
			centering.setText("+ Center map to the selected unit\n   (if it is over " + getNumber(Settings.selCen) + " hexagons)\n   (away from the center of the screen)");
		}
		if (v.getId() == R.id.icon_set) {
			Settings.iconSet++;
			// Only 1 and 2 are reached by tapping. A stored 0 or a negative value steps up into
			// range without wrapping.
			if (Settings.iconSet > 2) Settings.iconSet = 1;
			iconSet.setText("+ Icon-Set for units:" + getIconSetName(Settings.iconSet) + "\n   (Options: NATO or REAL)");
		}
		if (v.getId() == R.id.autoselect) {
			// Steps by 500 ms and skips 500. From 0 it gives 500, which is bumped to 1000. It then
			// goes 1500 ... 3000, and 3500 exceeds 3001 and becomes 0. The limit 3001 lets 3000
			// through as a valid step. Values off the 500 grid fall to " OFF" in
			// getAutoSelectString while still being positive, so they stay white.
			Settings.autoNext = Settings.autoNext + 500;
			if (Settings.autoNext == 500) Settings.autoNext = Settings.autoNext + 500;
			if (Settings.autoNext > 3001) Settings.autoNext = 0;
			autoSelect.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.autoNext < 1) autoSelect.setTextColor(Color.argb(255, 150, 150, 150));
			autoSelect.setText("+ Auto select next unit:" + getAutoSelectString(Settings.autoNext) + "\n   (After unit is deselected, the next unit)\n   (with MPs will automatically be selected)\n   (after the chosen length of time has passed)\n   (using BACK key to deselect unit stops process)");
		}
		if (v.getId() == R.id.unselect) {
			if (Settings.unSelMP == 1) {
				Settings.unSelMP = 0;
			} else {
				Settings.unSelMP = 1;
			}
			unselect.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.unSelMP < 1) unselect.setTextColor(Color.argb(255, 150, 150, 150));
			unselect.setText("+ Auto unselect units without MPs:" + onOff(Settings.unSelMP) + "\n   (speeds up playing as the selected)\n   (unit is automatically deselected)");
		}
		if (v.getId() == R.id.title_fontsize) {
			Settings.foSize++;
			// Font size cycles 8..36 px in steps of 1. Going past 36 returns to 8, and a stored
			// value below 8 just climbs.
			if (Settings.foSize > 36) Settings.foSize = 8;
			titleFontSize.setText("Map Font Size = " + Settings.foSize + " px");
		}
		
		if (v.getId() == R.id.minimapsize) {
			Settings.MMS++;
			// Past 16 the size becomes -3, which is OFF. The next tap gives -2, the smallest real
			// size.
			if (Settings.MMS > 16) Settings.MMS = -3;
			minimapSize.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.MMS < (-2)) minimapSize.setTextColor(Color.argb(255, 150, 150, 150));
			minimapSize.setText("+ Minimap size: " + Settings.MMS + "\n(Sizes from -2 to 16, OFF)");
			if (Settings.MMS == (-3)) minimapSize.setText("+ Minimap size: OFF\n(Sizes from -2 to 16, OFF)");
		}
		
		if (v.getId() == R.id.skulls) {
			Settings.scaOn = Settings.scaOn + 1;
			if (Settings.scaOn > 5) Settings.scaOn = 0;
			skulls.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.scaOn < 1) skulls.setTextColor(Color.argb(255, 150, 150, 150));
			skulls.setText("+ Mark on map with:" + getSkull(Settings.scaOn));
		}
		
		if (v.getId() == R.id.move_trail) {
			Settings.arrows = Settings.arrows + 1;
			if (Settings.arrows > 5) Settings.arrows = 0;
			moveTrail.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.arrows < 1) moveTrail.setTextColor(Color.argb(255, 150, 150, 150));
			// arrows uses the 0..5 strength scale, with 0 as OFF drawn in grey.
			moveTrail.setText("+ Leave arrows on move path: " + getStrengthName(Settings.arrows) + "\n   (visualize where from unit moved)\n   (disable to optimize)");		
		}
		
		if (v.getId() == R.id.white_mp) {
			Settings.MPC = Settings.MPC + 1;
			// MPC cycles 0..5, which is exactly the set getMPColorName names. Anything outside it
			// would show "ERROR".
			if (Settings.MPC > 5) Settings.MPC = 0;
			whiteMp.setText("+ MP color:" + getMPColorName(Settings.MPC) + "\n   (White, Grey, Blue, Bright Blue)\n   (Combat or Support)");
		}
		
		if (v.getId() == R.id.ai_move) {
			// Steps of 100 ms. From 0 the sum is 100, which is bumped to 500, so there is no
			// 100..400 step. 1200 becomes 1300 and then 0. The >1200 check runs before the ==100
			// check, so resetting to 0 never turns into 500 on the same tap.
			Settings.animation = Settings.animation + 100;
			if (Settings.animation > 1200) Settings.animation = 0;
			if (Settings.animation == 100) Settings.animation = 500;
			aiMove.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.animation < 1) aiMove.setTextColor(Color.argb(255, 150, 150, 150));
			if (Settings.animation < 1) aiMove.setText("+ Animate movement of AI units: OFF" );
			if (Settings.animation > 0) aiMove.setText("+ Animate movement of AI units: " + Settings.animation + "ms");
		}
		
		if (v.getId() == R.id.battledialog) {
			if (Settings.combat == 1) {
				Settings.combat = 0;
			} else {
				Settings.combat = 1;
			}
			battleDialog.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.combat < 1) {
				battleDialog.setTextColor(Color.argb(255, 150, 150, 150));
			}
			battleDialog.setText("+ Battle dialog:" + onOff(Settings.combat) + "\n   (shows terrain/etc bonuses and)\n   (supporting nearby units)");
		}
		if (v.getId() == R.id.skills) {
			if (Settings.skillPopUp == 1) {
				Settings.skillPopUp = 0;
			} else {
				Settings.skillPopUp = 1;
			}
			skills.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.skillPopUp < 1) {
				skills.setTextColor(Color.argb(255, 150, 150, 150));
			}
			// This label reads "New level popup", while onCreate writes "New skill popup" for the
			// same field, so the text changes after the first tap.
			skills.setText("+ New level popup:" + onOff(Settings.skillPopUp));
		}
		if (v.getId() == R.id.mislead) {
			if (Settings.misleadPopUp == 1) {
				Settings.misleadPopUp = 0;
			} else {
				Settings.misleadPopUp = 1;
			}
			mislead.setTextColor(Color.argb(255, 255, 255, 255));
			if (Settings.misleadPopUp < 1) mislead.setTextColor(Color.argb(255, 150, 150, 150));
			mislead.setText("+ Mislead popup:" + onOff(Settings.misleadPopUp));
		}
		// The save runs after every branch, so each tap persists the whole Settings state at once
		// rather than only the field that changed.
		Core.SET.saveSettings(this, Core.HEXX);
	}

	/**
	 * Returns the number as text for positive values and "OFF" for zero or negative ones. The
	 * centering label relies on this.
	 */
	private String getNumber(int in) {
		if (in > 0) return "" + in;
		return "OFF";
	}

	/**
	 * Left-pads single-character results with one zero, so 7 gives "07" and 12 gives "12". A
	 * negative single digit such as -1 is already two characters and is not padded, although
	 * onCreate and onClick override the -1 and 0 labels anyway.
	 */
	private String padTwoDigits(int in){
		String text = "" + in;
		if (text.length() < 2){
			return "0" + text;
		}
		else return text;
	}

	/**
	 * Only the five exact millisecond steps the autoselect cycle produces have labels. Any other
	 * value, including 0 and 3500, reads " OFF". The leading space is there because the caller
	 * joins it to a colon with no space.
	 */
	private String getAutoSelectString(int in) {
		if (in == 1000) return " after 1 second";
		if (in == 1500) return " after 1.5 seconds";
		if (in == 2000) return " after 2 seconds";
		if (in == 2500) return " after 2.5 seconds";
		if (in == 3000) return " after 3 seconds";
		return " OFF";
	}

	/**
	 * Anything not in 2..5 falls back to "Shields", so 1, 0 or a larger stored value all read the
	 * same.
	 */
	private String getCityIcon(int in) {
		if (in == 2) return "Circles";
		if (in == 3) return "Squares";
		if (in == 4) return "Hexagons";
		if (in == 5) return "Group of Black Houses";
		return "Shields";
	}

	/**
	 * The shared 0..5 scale for strength-like options. Only 1..5 have names, and every other value
	 * reads "OFF".
	 */
	private String getStrengthName(int in) {
		if (in == 1) return "Weakest";
		if (in == 2) return "Weak";
		if (in == 3) return "Medium";
		if (in == 4) return "Strong";
		if (in == 5) return "Strongest";
		return "OFF";
	}

	/**
	 * Only 1 and 2 are named. The leading space matches the caller's colon with no space.
	 */
	private String getIconSetName(int in) {
		if (in == 1) return " Real";
		if (in == 2) return " NATO";
		return "ERROR";
	}

	/**
	 * Names the six MP colour modes for 0..5. Any other value returns "ERROR" with no leading
	 * space.
	 */
	private String getMPColorName(int in) {
		if (in == 0) return " White: all units, including support";
		if (in == 1) return " Grey: all units, including support";
		if (in == 2) return " Color: only combat units, white support";
		if (in == 3) return " Color: only combat units, grey support";
		if (in == 4) return " Color: all units, including support";
		if (in == 5) return " Bright Color: all units, incl support";
		return "ERROR";
	}

	/**
	 * Marker choices 1..5 name four skull styles and a white flag. Zero or any other value reads "
	 * OFF".
	 */
	private String getSkull(int in) {
		if (in == 1) return " Skull (w bones)";
		if (in == 2) return " Skull (simple)";
		if (in == 3) return " Skull (strange)";
		if (in == 4) return " Skull (normal)";
		if (in == 5) return " White Flag";
		return " OFF";
	}

	/**
	 * A two-way theme: any positive value is the red enemy-area theme, and zero or below is solid
	 * colour.
	 */
	private String getTerrain(int in) {
		if (in > 0) return "Red Enemy Area";
		return "Solid Color";
	}

	/**
	 * Any value of 1 or more reads ON, so non-1 flags such as the 77 used for supply cities still
	 * show ON. The leading space lets callers append it directly after a colon.
	 */
	private String onOff(int in) {
		if (in < 1) return " OFF";
		return " ON";
	}
}
