/*
 * Hands this provider's authority and the query-only recent-suggestions mode to the framework base
 * class at construction, so recent search queries can be stored and read back.
 */
package com.netease.pris.provider;

import android.content.SearchRecentSuggestionsProvider;

import com.netease.pal.pris.provider.authority.AuthorityName;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public static final String suggestionAuthority = AuthorityName.searchSuggestionAuthority;

	public SearchSuggestionProvider() {
		setupSuggestions(suggestionAuthority, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	}
}
