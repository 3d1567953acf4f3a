/*
 * Wraps one parsed construction alert record and its images for the searchable alert list and the
 * HTML detail report. Static fields hold the latest lists published by ConstructionAlertHandler,
 * read and written under the class lock, and getAlert finds an alert in them by content URI and
 * ID. Titles and subtitles are plain text stripped from the record's HTML fields. The report
 * replacements fill placeholders with that HTML and with image markup. Building that markup
 * decodes each Base64 image into a private temporary file, named by list position, and links to it
 * by file URI.
 */
package com.dorrario.android.atmsapp.alert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorrario.android.atmsapp.Extra;
import com.dorrario.android.atmsapp.HTMLReportActivity;
import com.dorrario.android.atmsapp.R;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.HTMLReporter;
import com.dorrario.android.atmsapp.html.ReplacementSpec;
import com.dorrario.android.atmsapp.search.SearchableListItem;
import com.dorrario.android.atmsapp.search.SearchableListSection;
import com.dorrario.android.atmsapp.util.Base64;
import com.dorrario.android.atmsapp.util.HtmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConstructionAlert implements SearchableListItem, HTMLReporter {
	
	private static final String LOGTAG = "atmsapp.ConstructionAlert";
	
	// content provider constants
	public static final Uri CONTENT_URI = Uri.parse("content://com.dorrario.android.atmsapp/ConstructionAlert");
		
	// how we keep track of the data after it's been parsed
	private CL_ConstructionAlert constructionAlertData;
	/**
	 * Left null when the handler found no images for this alert.
	 */
	private List<CL_ConstructionImage> constructionImages;
	public CL_ConstructionAlert getConstructionAlertData() { return this.constructionAlertData; }
	public void setConstructionAlertData(CL_ConstructionAlert alertData) { this.constructionAlertData = alertData; }
	public List<CL_ConstructionImage> getConstructionImages() { return this.constructionImages; }
	public void setConstructionImages(List<CL_ConstructionImage> images) { this.constructionImages = images; }
	
	// latest construction alert data parsed from the XML
	private static List<SearchableListSection> allConstructionAlertSections = null;
	/**
	 * Both lists are null until the first parse publishes them, and each later parse replaces the
	 * reference as a whole. Getters return the shared list objects themselves.
	 */
	private static List<ConstructionAlert> allConstructionAlerts = null;
	public synchronized static List<SearchableListSection> getAllConstructionAlertSections() {
		return allConstructionAlertSections;
	}
	public synchronized static void setAllConstructionAlertSections(
			List<SearchableListSection> allConstructionAlertSections) {
		ConstructionAlert.allConstructionAlertSections = allConstructionAlertSections;
	}
	public synchronized static List<ConstructionAlert> getAllConstructionAlerts() {
		return allConstructionAlerts;
	}
	public synchronized static void setAllConstructionAlerts(
			List<ConstructionAlert> allConstructionAlerts) {
		ConstructionAlert.allConstructionAlerts = allConstructionAlerts;
	}

	// access to one specific item
	public static synchronized ConstructionAlert getAlert(Uri contentUri, String contentItemId)
	{
		// Any other URI yields null. The scan is linear by alert ID. An exception, such as
		// iterating before the list has been published, is logged and yields null.
		if(!CONTENT_URI.equals(contentUri)) {
			return null;
		}
		try {
			for(ConstructionAlert alert : allConstructionAlerts) {
				if(contentItemId.equals(alert.getContentItemId())) {
					return alert;
				}
			}
		} catch (Exception e) {
			Log.e(LOGTAG,"Exception in ConstructionAlert.getAlert",e);
		}
		return null;
	}

	public String getContentItemId() {
		if(constructionAlertData == null) {
			return null;
		}
		return constructionAlertData.getConstructionAlertID();
	}
	
	public String getConstructionRegionID() {
		if(constructionAlertData == null) {
			return null;
		}
		return constructionAlertData.getConstructionRegionID();
	}
	
	@Override
	public boolean matchesSearchTerms(List<String> filterTerms) {
		String title = getTitle();
		String subtitle = getSubtitle();
		String text = (title + " " + subtitle).toLowerCase();
		for(String term : filterTerms) {
			if(!text.contains(term.toLowerCase())) {
				return false;
			}
		}
		return true;
	}
	@Override
	public int getListItemIconDrawableResourceId() {
		// don't use custom drawable
		return 0;
	}
	@Override
	public String getTitle() {
		// Falls back to a fixed placeholder when there is no record or when the location HTML is
		// null or empty.
		if(constructionAlertData == null) {
			return "(untitled construction alert)";
		}
		String text = constructionAlertData.getLocationAreaImpactTextHTML();
		if(text != null && text.length() != 0) {
			return HtmlUtil.plainTextFromHtml(text);			
		}else {
			return "(untitled construction alert)";
		}
	}
	@Override
	public int getTitleTextColorResourceId() {
		// use default color
		return 0;
	}
	@Override
	public String getSubtitle() {
		// An empty string here, never null, so matchesSearchTerms concatenates "" instead of
		// "null".
		if(constructionAlertData == null) {
			return "";
		}
		String text = constructionAlertData.getTrafficImpactTextHTML();
		if(text != null && text.length() != 0) {
			return HtmlUtil.plainTextFromHtml(text);			
		}else {
			return "";
		}
	}
	@Override
	public int getSubtitleTextColorResourceId() {
		// use default color
		return 0;
	}
	
	/**
	 * Numbers the images from 0 in list order, so each image gets its own file name. Every call
	 * rewrites those files, overwriting the ones from earlier calls at the same positions.
	 */
	public String getConstructionImagesHTML(Context context)
	{
		if(constructionImages == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int position = 0;
		for(CL_ConstructionImage image : constructionImages) {
			sb.append(getConstructionImageHTML(context,position++,image));
		}
		return sb.toString();
	}
	private String getConstructionImageHTML(Context context, int position, CL_ConstructionImage image)
	{
		if(image == null) {
			return "";
		}
		// The extension comes from the text after the last dot and is lower-cased. "site.PNG" at
		// position 2 becomes "TempConstructionImage2.png". A missing dot, a trailing dot or a null
		// name keeps "jpg".
		String imageExt = "jpg";
		String fileName = image.getFileName();
		if(fileName != null) {
			int dotIndex = fileName.lastIndexOf(".");
			if(dotIndex >= 0 && dotIndex < fileName.length()) {
				String ext = fileName.substring(dotIndex+1);
				if(ext.length() != 0) {
					imageExt = ext.toLowerCase();
				}
			}
		}
		String imageFileName = "TempConstructionImage" + Integer.toString(position) + "." + imageExt;
		String encoded = image.getUploadedImageEncodedString();
		if(encoded != null && encoded.length() != 0) {
			try {
				// A failure in decoding or in writing the file is logged, and the image then adds
				// nothing to the HTML.
				byte[] imageData = Base64.decode(encoded);
				// MODE_PRIVATE writes to app-private internal storage and replaces any file of the
				// same name.
				try (FileOutputStream stream = context.openFileOutput(imageFileName, Context.MODE_PRIVATE)) {
					stream.write(imageData);
				}
				// getFileStreamPath resolves to the same file that openFileOutput just wrote, so
				// the link and the img both point at the decoded image.
				File imageFile = context.getFileStreamPath(imageFileName);
				Uri imageFileUri = Uri.fromFile(imageFile);
				String imageFileUriStr = imageFileUri.toString();
				return "<div class=\"constructionAlertImage\"" + 
					"><p class=\"constructionAlertImageCaption\"><a href=\"" + imageFileUriStr + "\">View full size image</a></p>" + 
					"<img class=\"constructionAlertImage\"" + 
					" alt=\"Image\"" + 
					" src=\"" + imageFileUriStr + "\"" + 
					" /></div>";			
			}catch(Exception e){
				Log.e(LOGTAG,"Exception thrown while writing image file",e);
			}
		}
		return "";
	}

	@Override
	public Intent getDetailActivityIntent(Context context) {
		HTMLContentProvider contentProvider = new HTMLContentProvider(context);
		String html = contentProvider.getReportHTMLFromReporter(this);
		Intent intent = new Intent(context, HTMLReportActivity.class);
		intent.putExtra(Extra.TITLE, context.getString(R.string.constructionAlert));
		intent.putExtra(HTMLReportActivity.EXTRA_HTML_DATA, html);
		intent.putExtra(Extra.DATA_CONTENT_URI, CONTENT_URI);
		intent.putExtra(Extra.DATA_CONTENT_ID, getContentItemId());
		return intent;
	}

	public String getLocationAreaImpactTextHTML() {
		if(constructionAlertData == null) {
			return null;
		}
		return constructionAlertData.getLocationAreaImpactTextHTML();
	}
	public String getTrafficImpactTextHTML() {
		if(constructionAlertData == null) {
			return null;
		}
		return constructionAlertData.getTrafficImpactTextHTML();
	}
	public String getDateTimeText() {
		if(constructionAlertData == null) {
			return null;
		}
		return constructionAlertData.getDateTimeText();
	}	
	
	@Override
	public String getTemplateFileNameForReport() {
		return "ConstructionAlertDetailViewTemplate.html";
	}

	// HTMLReporter interface
	@Override
	public Collection<ReplacementSpec> getReplacementsForReport(Context context) {
		// The location, traffic and date values are null when there is no record, while the image
		// value is "" when there are no images. The tokens must match the placeholders in the
		// template named by getTemplateFileNameForReport.
		List<ReplacementSpec> replacements = new ArrayList<ReplacementSpec>(4);
		replacements.add(new ReplacementSpec("{{Location}}", getLocationAreaImpactTextHTML()));
		replacements.add(new ReplacementSpec("{{TrafficImpact}}", getTrafficImpactTextHTML()));
		replacements.add(new ReplacementSpec("{{DateTime}}", getDateTimeText()));
		replacements.add(new ReplacementSpec("{{AlertImage}}", getConstructionImagesHTML(context)));
		return replacements;
	}
}
