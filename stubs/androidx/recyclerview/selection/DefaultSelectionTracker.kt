// Stand-in for the tracker AndroidX recyclerview-selection builds: selects tapped rows and tells
// the adapter and observers about every change.
package androidx.recyclerview.selection

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

internal class DefaultSelectionTracker<K>(
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val detailsLookup: ItemDetailsLookup<K>,
    private val predicate: SelectionTracker.SelectionPredicate<K>,
) : SelectionTracker<K>() {
    private val selected = LinkedHashSet<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()

    init {
        recyclerView.addOnItemTouchListener(TapListener())
    }

    override fun isSelected(key: K?): Boolean = key != null && key in selected

    override fun select(key: K): Boolean {
        if (key in selected || !predicate.canSetStateForKey(key, true)) return false
        val changed = mutableListOf<K>()
        if (!predicate.canSelectMultiple()) {
            changed.addAll(selected)
            selected.clear()
        }
        selected.add(key)
        changed.add(key)
        notifyChanges(changed)
        return true
    }

    override fun clearSelection(): Boolean {
        if (selected.isEmpty()) return false
        val changed = selected.toList()
        selected.clear()
        notifyChanges(changed)
        return true
    }

    override fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    private fun notifyChanges(changed: List<K>) {
        for (key in changed) {
            val position = keyProvider.getPosition(key)
            if (position != RecyclerView.NO_POSITION) {
                // No payload is passed, unlike the library, which sends
                // SelectionTracker.SELECTION_CHANGED_MARKER, so the adapter sees a full rebind.
                recyclerView.adapter?.notifyItemChanged(position)
            }
        }
        // Only onSelectionChanged fires; the library also calls onItemStateChanged for each
        // changed key.
        observers.forEach { it.onSelectionChanged() }
    }

    /** Watches touches without consuming them, and selects the row under a tap. */
    private inner class TapListener : RecyclerView.OnItemTouchListener {
        private val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var tapping = false

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y
                    tapping = true
                }
                MotionEvent.ACTION_MOVE -> if (movedTooFar(e)) tapping = false
                MotionEvent.ACTION_UP -> {
                    if (tapping && !movedTooFar(e)) onTap(e)
                    tapping = false
                }
                MotionEvent.ACTION_CANCEL -> tapping = false
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        private fun movedTooFar(e: MotionEvent): Boolean =
            abs(e.x - downX) > touchSlop || abs(e.y - downY) > touchSlop

        /**
         * Only a tap in the hotspot selects; there is no long-press or drag selection as in the
         * library.
         */
        private fun onTap(e: MotionEvent) {
            val details = detailsLookup.getItemDetails(e) ?: return
            if (!details.inSelectionHotspot(e)) return
            val key = details.getSelectionKey() ?: return
            select(key)
        }
    }
}
