/*
 * Base for page items: it holds a direction code and a visibility flag that defaults to true, and
 * each subclass searches its own text and returns the next item index.
 */
package app.book;

import java.util.List;

public abstract class PageItem {
	int direction;
	boolean visible = true;

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	abstract int search(String token, int pageIndex, int itemIndex, List searches);

}
