/*
 * Receives clicks and long clicks on RecyclerView items, along with the adapter, the position and
 * the bound object.
 */
package managers.other;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object object);
    boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object object);
}
