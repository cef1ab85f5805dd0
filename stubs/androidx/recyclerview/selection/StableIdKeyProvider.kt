// Stand-in for AndroidX recyclerview-selection's StableIdKeyProvider: uses the adapter's stable
// item ids as selection keys.
package androidx.recyclerview.selection

import androidx.recyclerview.widget.RecyclerView

class StableIdKeyProvider(private val recyclerView: RecyclerView) : ItemKeyProvider<Long>() {
    override fun getKey(position: Int): Long? {
        val adapter = recyclerView.adapter ?: return null
        if (position < 0 || position >= adapter.itemCount) return null
        return adapter.getItemId(position)
    }

    override fun getPosition(key: Long): Int {
        val adapter = recyclerView.adapter ?: return RecyclerView.NO_POSITION
        // Scans every adapter item; the library maps only ids of attached rows.
        for (position in 0 until adapter.itemCount) {
            if (adapter.getItemId(position) == key) return position
        }
        return RecyclerView.NO_POSITION
    }
}
