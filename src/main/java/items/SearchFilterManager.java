/*
 * Keeps one process-wide list of ShopFilter objects, reached through getInstance. The list stays
 * unset until setItems is called. hasChanges and resetAll both compare each filter's stored
 * default label with ShopFilter.resolveDefaultLabel for that filter.
 */
package items;

import java.util.ArrayList;
import java.util.Iterator;

import app.shop.ShopFilter;

public class SearchFilterManager {
    private static SearchFilterManager instance;
    private ArrayList items;

    public static synchronized SearchFilterManager getInstance() {
        SearchFilterManager searchFilterManager;
        synchronized (SearchFilterManager.class) {
            if (instance == null) {
                instance = new SearchFilterManager();
            }
            searchFilterManager = instance;
        }
        return searchFilterManager;
    }

    /**
     * When unset, this returns a fresh empty list without storing it, so adding to that result
     * leaves the manager unset.
     */
    public ArrayList getItems() {
        ArrayList result = this.items;
        if (result == null) {
            result = new ArrayList();
        }
        return result;
    }

    public boolean isUnset() {
        return this.items == null;
    }

    /**
     * Reports a change as soon as any filter's stored default label differs from the resolved one.
     * An unset list counts as unchanged.
     */
    public boolean hasChanges() {
        ArrayList filters = this.items;
        if (filters != null) {
            Iterator it = filters.iterator();
            while (it.hasNext()) {
                ShopFilter shopFilter = (ShopFilter) it.next();
                if (!shopFilter.getDefaultLabel().equals(ShopFilter.resolveDefaultLabel(shopFilter))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each filter's selection is set to index 0 first, and its default label is then recomputed
     * and stored. An unset list is left as it is.
     */
    public void resetAll() {
        ArrayList filters = this.items;
        if (filters != null) {
            Iterator it = filters.iterator();
            while (it.hasNext()) {
                ShopFilter shopFilter = (ShopFilter) it.next();
                shopFilter.setSelectedIndex(0);
                shopFilter.setDefaultLabel(ShopFilter.resolveDefaultLabel(shopFilter));
            }
        }
    }

    /**
     * Keeps the caller's list object itself, so later edits to it are seen here. Passing null
     * makes the manager unset again.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }
}
