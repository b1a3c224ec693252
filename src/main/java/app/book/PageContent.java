/*
 * Ordered items of one page, exposed as a read-only view. searchItems passes each item's returned
 * index on to the next item, so hits carry consecutive item indices starting at 0.
 */
package app.book;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageContent {
	private Boolean visible = null;
	private List<PageItem> items = new ArrayList<PageItem>();

	PageContent() {
	}

	public void addItem(PageItem item) {
		items.add(item);
	}

	public List<PageItem> getItems() {
		return Collections.unmodifiableList(items);
	}


	public void searchItems(String token, int pageIndex, List searches) {
		int index = 0;
		for (PageItem i : this.getItems()) {
			index = i.search(token, pageIndex, index, searches);
		}
	}
}
