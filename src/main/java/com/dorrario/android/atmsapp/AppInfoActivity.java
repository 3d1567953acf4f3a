/*
 * Shows the app information page as HTML: getHtmlData fills seven placeholders in a template file
 * with strings from resources and hands them to HTMLContentProvider. Link handling from the web
 * view is intercepted so that a custom-scheme register link opens registration or unregistration,
 * depending on whether FeatureManager holds a user email address; all other links go to
 * HTMLReportActivity.
 */
package com.dorrario.android.atmsapp;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.ReplacementSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying application information.
 */
public class AppInfoActivity extends HTMLReportActivity {
	/**
	 * The template's register link must use exactly this URL, since it is matched by string
	 * equality.
	 */
	private static String RegisterDeviceURLString = "dorrario-atmsapp://RegisterDevice";
	
	/**
	 * See {@link android.app.Activity#onCreate(Bundle)}
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setTopBarTitleText("About This App");
    }
	
	/**
	 * See {@link com.dorrario.android.atmsapp.HTMLReportActivity#getHtmlData()}
	 */
	@Override
	protected String getHtmlData() {
		// Capacity matches the seven placeholders added below.
		List<ReplacementSpec> replacementSpecs = new ArrayList<ReplacementSpec>(7);
		replacementSpecs.add(new ReplacementSpec("{{AppInfoLegal}}", getLegalSectionHTML()));
		replacementSpecs.add(new ReplacementSpec("{{AppInfoCredits}}", getCreditsSectionHTML()));
		replacementSpecs.add(new ReplacementSpec("{{AppInfoFooter}}", getFooterSectionHTML()));
		replacementSpecs.add(new ReplacementSpec("{{AppInfoName}}", getAppInfoNameHTML()));
		replacementSpecs.add(new ReplacementSpec("{{AppInfoVersion}}", getAppInfoVersionHTML()));
		replacementSpecs.add(new ReplacementSpec("{{AppInfoCopyright}}", getAppInfoCopyrightHTML()));
		replacementSpecs.add(new ReplacementSpec("{{AppInfoRegisterDevice}}", getAppInfoRegisterDeviceHTML()));
		
		HTMLContentProvider contentProvider = new HTMLContentProvider(this);
		return contentProvider.generateReportHTMLFromTemplateFile("AppInfoViewControllerTemplate.html", replacementSpecs);
	}	

	private String getAppInfoNameHTML() {
		return getString(R.string.app_name);
	}
	
	private String getAppInfoVersionHTML() {
		// For a version name of 2.1 and a version code of 12 this yields "Version 2.1 (12)".
		return "Version " + this.getString(R.string.version_name) +
				" (" + Integer.toString(this.getResources().getInteger(R.integer.version_code)) + ")";
	}
	
	private String getAppInfoCopyrightHTML() {
		return this.getString(R.string.app_copyright_html);
	}
	
	private String getLegalSectionHTML() {
		return this.getString(R.string.AppInfo_LegalHTML);
	}
	
	private String getCreditsSectionHTML() {
		return this.getString(R.string.AppInfo_CreditsHTML);
	}
	
	private String getFooterSectionHTML() {
		return this.getString(R.string.AppInfo_FooterHTML);
	}
	
	private String getAppInfoRegisterDeviceHTML() {
		return this.getString(R.string.AppInfo_RegisterDeviceHTML);
	}
	
	@Override
	protected boolean shouldOverrideWebViewUrlLoading(WebView view, String url) {
		// A null or empty email opens registration, otherwise unregistration; returning true stops
		// the web view from trying to load the custom scheme itself.
		if (RegisterDeviceURLString.equals(url)) {
			FeatureManager featureManager = FeatureManager.getInstance(this);
			String userEmailAddress = featureManager.getUserEmailAddress();
			Intent registerIntent;
			if (userEmailAddress == null || userEmailAddress.length() == 0) {
				registerIntent= new Intent(this, RegisterDeviceActivity.class);
			}
			else {
				registerIntent= new Intent(this, UnregisterDeviceActivity.class);
			}
			this.startActivity(registerIntent);
			return true;
		}
		else {
			return super.shouldOverrideWebViewUrlLoading(view, url);
		}
	}
}
