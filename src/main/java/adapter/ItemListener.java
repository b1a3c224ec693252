package adapter;

import android.view.View;

/**
 * Row callbacks of the RecyclerView adapters, which have no AdapterView to report through; both
 * receive the row's position.
 */
public interface ItemListener {
    /**
     * Receives the adapter position of the tapped row.
     */
    void onItemClick(int position);

    boolean onItemLongClick(View view, int position);
}
