package app.search;

import java.util.List;

/**
 * Receives the hits of an in-book search, one page at a time.
 */
public interface SearchCallback {

	/**
	 * Returns true to stop the search.
	 */
	boolean onSearchResult(List results);
}
