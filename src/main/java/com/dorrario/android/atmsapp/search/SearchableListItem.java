/*
 * Contract for a list row: display text, search matching, a detail Intent, and icon and color
 * resource ids, where the adapter treats zero as none.
 */
package com.dorrario.android.atmsapp.search;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface SearchableListItem {
	public String getTitle();
	public String getSubtitle();
	public boolean matchesSearchTerms(List<String> searchTerms);
	public Intent getDetailActivityIntent(Context context);
	public int getListItemIconDrawableResourceId();
	public int getTitleTextColorResourceId();
	public int getSubtitleTextColorResourceId();
    
}
