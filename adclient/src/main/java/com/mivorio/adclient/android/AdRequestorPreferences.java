/*
 * Builds and shows a settings screen whose values are stored under the public key constants, so
 * other code can read the chosen ad types, batch counts, display options and publisher IDs from
 * the preference storage. onCreate calls createPreferenceHierarchy, which creates one root screen,
 * attaches five titled categories to it, and fills each category with checkbox, list or text-entry
 * preferences. Each preference gets its key and default value before it is added, because adding
 * it attaches it to the hierarchy. Attaching is when a stored value is loaded or, if none exists
 * yet, the default is applied and persisted. Until this screen has been shown once, the defaults
 * set here are therefore not in storage.
 */
package com.mivorio.adclient.android;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * Keeps no state of its own; the Android preference framework owns the widgets and persists every
 * value the user changes.
 */
public class AdRequestorPreferences extends PreferenceActivity {

	/**
	 * Storage keys for each setting; readers must use these exact strings, and changing one leaves
	 * values already saved under the old string unread while the new key starts at its default.
	 */
	public static final String BANNER_COUNT_PREFERENCE = "bannercount";
	public static final String INTERSTITIAL_COUNT_PREFERENCE = "interstitialcount";
	public static final String BATCH_PREFERENCE = "batch";
	public static final String BANNER_PREFERENCE = "banner";
	public static final String INTERSTITIAL_PREFERENCE = "interstitial";
	public static final String TEXT_PREFERENCE = "text";
	public static final String PLACEMENT_PREFERENCE = "placement";
	public static final String SECTION_PREFERENCE = "section";
	public static final String ANINMATION_PREFERENCE = "animation";
	public static final String BACKGROUND_COLOR_PREFERENCE = "bgColor";
	public static final String TEXT_COLOR_PREFERENCE = "textColor";
	public static final String TESTFLAG_PREFERENCE = "testflag";
	public static final String PUBLISHER_ID_PREFERENCE = "pubilsherid";
	public static final String SITE_ID_PREFERENCE = "siteid";
	public static final String DISPLAY_MODE_PREFERENCE = "display_mode";
	public static final String REFRESH_INTERVAL_PREFERENCE = "refreshinterval";
	public static final String EXECUTION_MODE_PREFERENCE = "executionMode";
	public static final String TEXT_COUNT_PREFERENCE = "textcount";		
	public static final String EXPANDABLE_PREFERENCE = "expandable";
	public static final String EXPANDABLE_COUNT_PREFERENCE = "expandablecount";

	/**
	 * Create the preference objects
	 * 
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		// *****************************************************************************
		// Media preferences
		// *****************************************************************************
		PreferenceCategory mediaCategory = new PreferenceCategory(this);
		mediaCategory.setTitle(R.string.media_category_title);
		// Each category is attached to the root before any child is added, because a category has
		// no PreferenceManager until it is attached, and adding children to an unattached group
		// throws a NullPointerException.
		root.addPreference(mediaCategory);
		{
			CheckBoxPreference bannerAdPreference = new CheckBoxPreference(this);
			bannerAdPreference.setKey(BANNER_PREFERENCE);
			bannerAdPreference.setTitle(R.string.title_banner_ad_preference);
			bannerAdPreference.setSummary(R.string.summary_banner_ad_preference);
			// On first display only the banner box is checked; the interstitial and text boxes
			// start unchecked.
			bannerAdPreference.setDefaultValue(true);
			// The key is set before addPreference because attaching looks up the stored value by
			// key and falls back to the default only when nothing is stored.
			mediaCategory.addPreference(bannerAdPreference);			
			
			CheckBoxPreference interstitialAdPreference = new CheckBoxPreference(this);
			interstitialAdPreference.setKey(INTERSTITIAL_PREFERENCE);
			interstitialAdPreference.setTitle(R.string.title_interstitial_ad_preference);
			interstitialAdPreference.setSummary(R.string.summary_interstitial_ad_preference);
			interstitialAdPreference.setDefaultValue(false);
			mediaCategory.addPreference(interstitialAdPreference);			
			
			CheckBoxPreference textPreference = new CheckBoxPreference(this);
			textPreference.setKey(TEXT_PREFERENCE);
			textPreference.setTitle(R.string.title_text_ad_preference);
			textPreference.setSummary(R.string.summary_text_ad_preference);
			textPreference.setDefaultValue(false);
			mediaCategory.addPreference(textPreference);
			
			ListPreference placementPreference = new ListPreference(this);
			placementPreference.setEntries(R.array.placement_type);
			// Entries and entry values use the same array, so the stored string is exactly the
			// label picked, and the default "Top" shows as selected only if that array contains
			// it.
			placementPreference.setEntryValues(R.array.placement_type);
			placementPreference.setDialogTitle(R.string.dialog_title_placement_preference);
			placementPreference.setKey(PLACEMENT_PREFERENCE);
			placementPreference.setTitle(R.string.title_placement_preference);
			placementPreference.setSummary(R.string.summary_placement_preference);
			placementPreference.setDefaultValue("Top");
			mediaCategory.addPreference(placementPreference);

			EditTextPreference sectionPreference = new EditTextPreference(this);
			sectionPreference.setKey(SECTION_PREFERENCE);
			sectionPreference.setTitle(R.string.title_section_preference);
			sectionPreference.setSummary(R.string.summary_section_preference);
			// The section starts as an empty string rather than absent once the screen has been
			// shown, so readers get a string they must check for length.
			sectionPreference.setDefaultValue("");
			mediaCategory.addPreference(sectionPreference);
		}

		// *****************************************************************************
		// Batch preferences
		// *****************************************************************************
		PreferenceCategory batchCategory = new PreferenceCategory(this);
		batchCategory.setTitle(R.string.batch_category_title);
		root.addPreference(batchCategory);
		{
			CheckBoxPreference batchAdPreference = new CheckBoxPreference(this);
			batchAdPreference.setKey(BATCH_PREFERENCE);
			batchAdPreference.setTitle(R.string.title_batch_preference);
			batchAdPreference.setSummary(R.string.summary_batch_preference);
			// Batch mode starts off; the count fields below exist whatever this box holds.
			batchAdPreference.setDefaultValue(false);
			batchCategory.addPreference(batchAdPreference);
			
			EditTextPreference bannerEditTextPreference = new EditTextPreference(this);
			bannerEditTextPreference.setKey(BANNER_COUNT_PREFERENCE);
			bannerEditTextPreference.setTitle(R.string.title_banner_count_preference);
			bannerEditTextPreference.setSummary(R.string.summary_banner_count_preference);
			// EditTextPreference persists text, so each count is stored as a string such as "5"
			// and readers must parse it and cope with any non-numeric text typed in.
			bannerEditTextPreference.setDefaultValue("5");
			batchCategory.addPreference(bannerEditTextPreference);
			
			EditTextPreference interstitialEditTextPreference = new EditTextPreference(this);
			interstitialEditTextPreference.setKey(INTERSTITIAL_COUNT_PREFERENCE);
			interstitialEditTextPreference.setTitle(R.string.title_interstitial_count_preference);
			interstitialEditTextPreference.setSummary(R.string.summary_interstitial_count_preference);
			interstitialEditTextPreference.setDefaultValue("5");
			batchCategory.addPreference(interstitialEditTextPreference);
			
			EditTextPreference textEditTextPreference = new EditTextPreference(this);
			textEditTextPreference.setKey(TEXT_COUNT_PREFERENCE);
			textEditTextPreference.setTitle(R.string.title_text_count_preference);
			textEditTextPreference.setSummary(R.string.summary_text_count_preference);
			textEditTextPreference.setDefaultValue("5");
			batchCategory.addPreference(textEditTextPreference);
		}		
		
		// *****************************************************************************
		// Other preferences
		// *****************************************************************************
		PreferenceCategory otherCategory = new PreferenceCategory(this);
		otherCategory.setTitle(R.string.other_category_title);
		root.addPreference(otherCategory);
		{
			ListPreference animationPreference = new ListPreference(this);
			animationPreference.setEntries(R.array.animation_type);
			animationPreference.setEntryValues(R.array.animation_type);
			animationPreference.setDialogTitle(R.string.dialog_title_animation_preference);
			animationPreference.setKey(ANINMATION_PREFERENCE);
			animationPreference.setTitle(R.string.title_animation_preference);
			animationPreference.setSummary(R.string.summary_animation_preference);
			// No default is set, so this key stays absent from storage until the user picks an
			// entry, and readers only ever see their own fallback before then.
			otherCategory.addPreference(animationPreference);
			
			EditTextPreference backgroundColorPreference = new EditTextPreference(this);
			backgroundColorPreference.setKey(BACKGROUND_COLOR_PREFERENCE);
			backgroundColorPreference.setTitle(R.string.title_background_color_preference);
			backgroundColorPreference.setSummary(R.string.summary_background_color_preference);
			// The colors are stored as typed, defaulting to "black" for the background and "blue"
			// for text.
			backgroundColorPreference.setDefaultValue("black");
			otherCategory.addPreference(backgroundColorPreference);
			
			EditTextPreference textColorPreference = new EditTextPreference(this);
			textColorPreference.setKey(TEXT_COLOR_PREFERENCE);
			textColorPreference.setTitle(R.string.title_text_color_preference);
			textColorPreference.setSummary(R.string.summary_text_color_preference);
			textColorPreference.setDefaultValue("blue");
			otherCategory.addPreference(textColorPreference);
			
			CheckBoxPreference testFlagPreference = new CheckBoxPreference(this);
			testFlagPreference.setKey(TESTFLAG_PREFERENCE);
			testFlagPreference.setTitle(R.string.title_testflag_preference);
			testFlagPreference.setSummary(R.string.summary_testflag_preference);
			// The test flag starts checked.
			testFlagPreference.setDefaultValue(true);
			otherCategory.addPreference(testFlagPreference);
			
			ListPreference displayModePreference = new ListPreference(this);
			displayModePreference.setEntries(R.array.display_mode_type);
			displayModePreference.setEntryValues(R.array.display_mode_type);
			displayModePreference.setDialogTitle(R.string.dialog_title_display_mode_preference);
			displayModePreference.setKey(DISPLAY_MODE_PREFERENCE);
			displayModePreference.setTitle(R.string.title_display_mode_preference);
			displayModePreference.setSummary(R.string.summary_display_mode_preference);
			// The default "normal" is shown as selected only if the display_mode_type array
			// contains that exact string, since entries double as stored values.
			displayModePreference.setDefaultValue("normal");
			otherCategory.addPreference(displayModePreference);
			
			EditTextPreference refreshIntervalPreference = new EditTextPreference(this);
			refreshIntervalPreference.setKey(REFRESH_INTERVAL_PREFERENCE);
			refreshIntervalPreference.setTitle(R.string.title_refresh_interval_preference);
			refreshIntervalPreference.setSummary(R.string.summary_refresh_interval_preference);
			// The interval is kept as the string "30"; the unit is whatever the reading code
			// assumes.
			refreshIntervalPreference.setDefaultValue("30");
			otherCategory.addPreference(refreshIntervalPreference);
		}		
		
		// *****************************************************************************
		// Publisher preferences
		// *****************************************************************************
		PreferenceCategory publisherCategory = new PreferenceCategory(this);
		publisherCategory.setTitle(R.string.publisher_category_title);
		root.addPreference(publisherCategory);
		{
			EditTextPreference publisherIdPreference = new EditTextPreference(this);
			// The dialog title names the field in the edit dialog, which the other text
			// preferences leave unset.
			publisherIdPreference.setDialogTitle(R.string.dialog_title_publisher_id_preference);
			publisherIdPreference.setKey(PUBLISHER_ID_PREFERENCE);
			publisherIdPreference.setTitle(R.string.title_publisher_id_preference);
			publisherIdPreference.setSummary(R.string.summary_publisher_id_preference);
			publisherIdPreference.setDefaultValue("YOUR_PUBLISHER_ID");
			publisherCategory.addPreference(publisherIdPreference);
			
			EditTextPreference siteIdPreference = new EditTextPreference(this);
			siteIdPreference.setDialogTitle(R.string.dialog_title_site_id_preference);
			siteIdPreference.setKey(SITE_ID_PREFERENCE);
			siteIdPreference.setTitle(R.string.title_site_id_preference);
			siteIdPreference.setSummary(R.string.summary_site_id_preference);
			siteIdPreference.setDefaultValue("YOUR_SITE_ID");
			publisherCategory.addPreference(siteIdPreference);
		}		

		// *****************************************************************************
		// Application preferences
		// *****************************************************************************
		PreferenceCategory applicationCategory = new PreferenceCategory(this);
		applicationCategory.setTitle(R.string.application_category_title);
		root.addPreference(applicationCategory);
		{
			ListPreference executionPreference = new ListPreference(this);
			executionPreference.setEntries(R.array.execution_mode_type);
			executionPreference.setEntryValues(R.array.execution_mode_type);
			executionPreference.setDialogTitle(R.string.dialog_title_execution_mode_preference);
			executionPreference.setKey(EXECUTION_MODE_PREFERENCE);
			executionPreference.setTitle(R.string.title_execution_mode_preference);
			executionPreference.setSummary(R.string.summary_execution_mode_preference);
			// Like animation, execution mode has no default, so the key is absent until chosen.
			applicationCategory.addPreference(executionPreference);
		}		

		// The root is returned unattached; onCreate hands it to the activity.
		return root;
		
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// super.onCreate must run first, because it sets up the list view that setPreferenceScreen
    	// binds the hierarchy to.
    	super.onCreate(savedInstanceState);

		// Created preferences from hierarchy
		setPreferenceScreen(createPreferenceHierarchy());
    }

}
