package com.dorrario.android.atmsapp;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrario.android.atmsapp.fragments.MapFragmentDefinition;
import com.dorrario.android.atmsapp.html.HTMLContentProvider;
import com.dorrario.android.atmsapp.html.ReplacementSpec;

import java.util.ArrayList;
import java.util.Collection;

public class HTMLReportActivity extends Activity {
	/**
	 * Intent extra keys; getUrlString and getHtmlData read them, so a URL wins over HTML data,
	 * which wins over a template filename.
	 */
	public final static String EXTRA_URL_STRING 
		= "com.dorrario.android.atmsapp.HTMLReportActivity.EXTRA_URL_STRING";
	public final static String EXTRA_HTML_DATA 
		= "com.dorrario.android.atmsapp.HTMLReportActivity.EXTRA_HTML_DATA";
	public final static String EXTRA_TEMPLATE_FILENAME 
		= "com.dorrario.android.atmsapp.HTMLReportActivity.EXTRA_TEMPLATE_FILENAME";
	public final static String EXTRA_REPLACEMENTS 
		= "com.dorrario.android.atmsapp.HTMLReportActivity.EXTRA_REPLACEMENTS";
	
	private final static String LOGTAG = "atmsapp.HTMLReportAct";
	/**
	 * When non-null, this URI turns on the update receiver, supplies the scheme, host and path for
	 * its filter, and is passed back to HTMLContentProvider to rebuild the page.
	 */
	private Uri dataUpdateContentUri;
	protected String dataUpdateContentId;
	/**
	 * Created on first registration and set back to null in onStop, so the next onStart registers
	 * again.
	 */
	private BroadcastReceiver dataUpdateReceiver = null;
	private WebView webView;
	private TopBarFragment topBarFragment;

    public static void startHTMLReportActivity(Context context, String urlString) {
		Intent aIntent = new Intent(context, HTMLReportActivity.class);
		aIntent.putExtra(EXTRA_URL_STRING, urlString);

		context.startActivity(aIntent);
	}

	/**
	 * Passing a title lets the new screen show it; shouldOverrideWebViewUrlLoading uses this
	 * overload to carry the current title to nested local pages.
	 */
	public static void startHTMLReportActivity(Context context, String urlString, String title) {
		Intent aIntent = new Intent(context, HTMLReportActivity.class);
		aIntent.putExtra(EXTRA_URL_STRING, urlString);
		aIntent.putExtra(Extra.TITLE, title);

		context.startActivity(aIntent);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html_report_main);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Link clicks go through an overridable method so subclasses can change how links are
		// handled.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return shouldOverrideWebViewUrlLoading(view, url);
			}
		});

		topBarFragment = (TopBarFragment) getFragmentManager()
				.findFragmentById(R.id.topBarFragment);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any exception here, such as a ClassCastException when the extra is not a Uri, leaves
			// the URI null, and the activity then runs without update broadcasts.
			try {
				dataUpdateContentUri = (Uri) extras.getParcelable(Extra.DATA_CONTENT_URI);
			} catch (Exception e) {
				dataUpdateContentUri = null;
			}
			dataUpdateContentId = extras.getString(
					Extra.DATA_CONTENT_ID);

			final String title = extras.getString(Extra.TITLE);
			// A null or empty title keeps the default title.
			if ((title != null) && (title.length() > 0)) {
				setTitle(title);
				topBarFragment.setTitleText(title);
			}

			// The map button appears only when the extras carry map view settings; those same
			// extras are handed to MapFragment.setMapView after MainActivity is brought forward on
			// the map tab.
			if (MapFragment.bundleHasSetMapViewExtras(extras)) {
				topBarFragment.setRightButtonText(R.string.viewInMapButtonText);
				topBarFragment.setRightButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent 
								= new Intent(HTMLReportActivity.this, MainActivity.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the
						// activities above it, including this report.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(MainActivity.EXTRA_SHOW_TAB, 
								MapFragmentDefinition.getMapFragmentId());
						startActivity(intent);
						MapFragment.setMapView(
								HTMLReportActivity.this, extras);
					}
				});
			}
		}
	}

	protected void onDestroy() {
		// Cache, history and form data are cleared before destroy() because the WebView can't be
		// used once destroyed.
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
		webView.destroy();

		super.onDestroy();
	}
	
	protected void onStart() {
		super.onStart();

		ActivityManager.activityHasStarted(this);

		// Registering on every start pairs with the unregistering in onStop, so updates are only
		// received while the screen is visible.
		if (dataUpdateContentUri != null) {
			registerDataUpdateReceiver();
		}

		// Content is loaded on every onStart, so returning to this screen reloads it.
		final String urlString = getUrlString();
		if (urlString != null) {
			// Just load the URL string into the WebView
			webView.loadUrl(urlString);
		} else {
			// Load the HTML into the WebView
			final String html = getHtmlData();
			if (html != null && (html.length() > 0)) {
				loadHTML(html);
			} else {
				Log.e(LOGTAG, "No HTML to load");
				// The screen closes when there is neither a URL nor non-empty HTML to show.
				finish();
			}
		}
	}

	/**
	 * Returns null when there are no extras or no URL extra, which sends onStart on to
	 * getHtmlData.
	 */
	protected String getUrlString() {
		final Bundle extras = getIntent().getExtras();
		final String urlString;

		if (extras == null) {
			Log.e(LOGTAG, "No data passed to HTMLReportActivity");
			urlString = null;
		} else {
			urlString = extras.getString(HTMLReportActivity.EXTRA_URL_STRING);
		}
		
		return urlString;
	}
	
	/**
	 * Returns the HTML extra if present, otherwise the template output, otherwise null; a template
	 * is read only when no HTML string was passed.
	 */
	protected String getHtmlData() {
		final Bundle extras = getIntent().getExtras();
		final String html;

		if (extras == null) {
			Log.e(LOGTAG, "No data passed to HTMLReportActivity");
			html = null;
		} else {
			// Try to get just a simple text string--if one is found, we
			// are done.
			html = extras.getString(HTMLReportActivity.EXTRA_HTML_DATA);
			if (html == null) {
				// Not a page of text; search for a template filename
				final String templateFilename 
							= extras.getString(HTMLReportActivity.EXTRA_TEMPLATE_FILENAME);
				if (templateFilename == null) {
					// Nothing to show, so onStart closes the screen
					return null;
				}
				final String[] replacementArray 
							= extras.getStringArray(HTMLReportActivity.EXTRA_REPLACEMENTS);
				// A template without replacements is shown as it is
				final Collection<ReplacementSpec> replacements 
							= (replacementArray != null) ? makeReplacements(replacementArray) : null;
				final HTMLContentProvider provider = new HTMLContentProvider(this);
				return provider.generateReportHTMLFromTemplateFile(templateFilename, 
						replacements);
			}
		}
		
		return html;
	}

	/**
	 * Pairs are read from even indexes; for example ["{A}", "1", "{B}"] gives ({A}, "1") and ({B},
	 * ""), because the odd-length tail gets an empty replacement.
	 */
	private Collection<ReplacementSpec> makeReplacements(String[] replacementArray) {
		final Collection<ReplacementSpec> replacements
				= new ArrayList<>(replacementArray.length);
		final int replacementCount = replacementArray.length;

		// The array holds target/replacement pairs; a missing last replacement is empty
		for (int i = 0; i < replacementCount; i += 2) {
			final String targetString = replacementArray[i];
			final String replacementString = (i + 1 < replacementCount) 
					? replacementArray[i + 1] : "";
			replacements.add(new ReplacementSpec(targetString, 
					replacementString));
		}
		
		return replacements;
	}

	protected void onStop() {
		super.onStop();

		ActivityManager.activityHasStopped(this);

		if (dataUpdateReceiver != null) {
			final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
			lbm.unregisterReceiver(dataUpdateReceiver);
			dataUpdateReceiver = null;
		}
	}
	
	private void loadHTML(String htmlData) {
		webView.loadDataWithBaseURL("file:///android_asset/", 
				htmlData, "text/html", "utf-8", "about:blank");
	}
	
	private void registerDataUpdateReceiver() {
		try {
			final IntentFilter dataUpdateIntentFilter = dataUpdateBroadcastIntentFilter();
			// The existing receiver is reused if one is already set.
			if (dataUpdateReceiver == null) {
				dataUpdateReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						onDataUpdateReceive(context, intent);
					}
				};
			}
			LocalBroadcastManager.getInstance(this).registerReceiver(
					dataUpdateReceiver, dataUpdateIntentFilter);
		} catch (Exception e) {
			Log.e(LOGTAG, "Unable to register for data updates: " + e.toString());
		}
	}

	private IntentFilter dataUpdateBroadcastIntentFilter()  
			throws IntentFilter.MalformedMimeTypeException {
		// Matches the update action and MIME type plus the exact scheme, host and literal path of
		// the content URI, with no port restriction; for a URI with path /reports/5, only
		// broadcasts for /reports/5 match.
		final IntentFilter intentFilter = new IntentFilter(
				Action.DATA_UPDATE,
				DataType.DATA_UPDATE);
		intentFilter.addDataScheme(dataUpdateContentUri.getScheme());
		intentFilter.addDataAuthority(dataUpdateContentUri.getHost(), null);
		intentFilter.addDataPath(dataUpdateContentUri.getPath(), 
				PatternMatcher.PATTERN_LITERAL);

		return intentFilter;
	}
	
	private void onDataUpdateReceive(Context context, Intent intent) {
		try {
			// The filter requires a data scheme, so broadcasts that reach here carry a data URI.
			Log.d(LOGTAG, "Data update received for URI "
					+ intent.getData().toString());
			// The report is rebuilt from the stored URI and id, not from the broadcast's own URI.
			final String htmlData = new HTMLContentProvider(this)
					.getReportHTML(dataUpdateContentUri,
					dataUpdateContentId);
			// An empty result leaves the current page showing.
			if ((htmlData != null) && (htmlData.length() > 0)) {
				loadHTML(htmlData);
			} else { 
				Log.e(LOGTAG, "Unable to update HTML");
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "Unable to update HTML", e);
		}
	}

	protected void setTopBarTitleText(CharSequence titleText) {
		topBarFragment.setTitleText(titleText);
	}

	/**
	 * The top bar is hidden through a fragment transaction; commit() applies it later, not
	 * immediately.
	 */
	protected void hideTopBar() {
		final FragmentTransaction fragmentTransaction 
				= topBarFragment.getFragmentManager().beginTransaction();
		fragmentTransaction.hide(topBarFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Always returns true, so the WebView never loads a clicked link itself.
	 */
	protected boolean shouldOverrideWebViewUrlLoading(WebView webView, String url) {
		if (url.startsWith("file://")) {
		/*
		 * Open local pages in a new report activity to preserve
		 * the "Back" stack.
		 */
			HTMLReportActivity.startHTMLReportActivity(this, url, getTitle().toString());
		} else {
			// Let another application handle links to non-local pages
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}

		return true;
	}

}
