package com.dorrario.android.atmsapp.html;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;

/**
 * Class for making HTML content for Android WebView.
 * The content is made by inserting content from
 * various data fields into an HTML template file
 * packaged as an asset.
 */
public class HTMLContentProvider {
	
	private static final String LOGTAG = "atmsapp.HTMLContentProv";
	private final Context context;
	
	
	
	public HTMLContentProvider(final Context context) {
		super();
		this.context = context;
	}
	
	
	
	/**
	 * Get the report HTML for the map item pointed to.
	 * 
	 * @param contentUri Content URI of the type of map item
	 * @param contentItemId Item ID for the particular map item
	 * @return HTML of report
	 */
	public String getReportHTML(final Uri contentUri, final String contentItemId) {
		// Returns null when the URI matches no known type or no item has that id. The report is
		// then null too. contentUri must not be null, because both the factory and the log call
		// dereference it.
		final HTMLReporter htmlReporter = HTMLReporterFactory.getHtmlReporter(contentUri, contentItemId);
		String html = null;
		
		if (htmlReporter != null) {
			html = generateReportHTMLFromTemplateFile(htmlReporter.getTemplateFileNameForReport(), htmlReporter.getReplacementsForReport(context));
		} else {
			Log.d(LOGTAG, "Unable to find HTML reporter for " + contentUri.toString());
		}

		return html;
	}
	
	
	/**
	 * Returns a formatted report from an HTMLReporter.
	 * 
	 * @param htmlReporter Report to format
	 * @return HTML of formatted report
	 */
	public String getReportHTMLFromReporter(final HTMLReporter htmlReporter) {
	    // htmlReporter must not be null. Unlike getReportHTML, this path skips the factory lookup
	    // entirely.
	    return generateReportHTMLFromTemplateFile(htmlReporter.getTemplateFileNameForReport(), htmlReporter.getReplacementsForReport(context));
	}
	
	
	
	/**
	 * Generate the report HTML using the HTML template file indicated, with the given replacements.
	 * 
	 * @param templateFileName Name of file containing the HTML template
	 * @param replacements List of replacement specifications
	 * @return HTML report
	 */
	public String generateReportHTMLFromTemplateFile(final String templateFileName, final Collection<ReplacementSpec> replacements) {
		String reportHTML = null;
		// On a read error loadTemplateFile returns whatever was read so far, possibly an empty
		// string, rather than null. The replacements then run on that partial text.
		final String templateHTML = loadTemplateFile(context, templateFileName);
		
		if (templateHTML == null) {
			Log.d(LOGTAG, "Unable to load template "+templateFileName);
		} else {
			reportHTML = generateReportHTMLFromTemplateString(templateHTML, replacements);
		}

		return reportHTML;
	}
	
	
	
	/**
	 * Generate the report HTML from the given template string, with the given replacements.
	 * 
	 * @param templateHTML Template for HTML
	 * @param replacements List of replacement specifications
	 * @return HTML report
	 */
	public static String generateReportHTMLFromTemplateString(String templateHTML, final Collection<ReplacementSpec> replacements) {
		
		String replText;
		
		if (replacements != null) {
			for(ReplacementSpec repl : replacements) {
				replText = repl.getReplacement();
				if (replText == null) {
					// If there's no data, just put N/A in for the replacement
					replText = "N/A";
				}
				// String.replace is literal, not a regex, and replaces every occurrence. For
				// example, "{{title}}" used twice in a template is filled in both places.
				templateHTML = templateHTML.replace(repl.getPattern(), replText);
			}
		}

		return templateHTML;
	}
	
	
	
	/**
	 * Read in the template HTML file, as packaged in the app assets.
	 * 
	 * @param context Application context
	 * @param filename Name of the template packaged as an asset
	 * @return Contents of the file
	 */
	public static String loadTemplateFile(final Context context, final String filename) {
		final StringBuilder contents = new StringBuilder();
		final AssetManager assets = context.getAssets();
		BufferedReader in;
		
		try {
			in = new BufferedReader(new InputStreamReader(assets.open(filename)), 8192);
		    String nextLine = in.readLine();
		    while (nextLine != null) {
		        contents.append(nextLine);
		        nextLine = in.readLine();
		    }
		    in.close();
		} catch (IOException e) {
		    Log.d(LOGTAG, "Error loading html file.", e);
		}
		
		// After an IOException this holds only the lines read before the failure.
		return contents.toString();
	}
	

}
