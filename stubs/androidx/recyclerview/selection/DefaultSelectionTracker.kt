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

    override val selection: Set<K>
        get() = selected.toSet()

    override fun isSelected(key: K?): Boolean = key != null && key in selected

    override fun select(key: K): Boolean {
        if (key in selected || !predicate.canSetStateForKey(key, true)) return false
        val changes = mutableListOf<Pair<K, Boolean>>()
        if (!predicate.canSelectMultiple()) {
            selected.forEach { changes.add(it to false) }
            selected.clear()
        }
        selected.add(key)
        changes.add(key to true)
        notifyChanges(changes)
        return true
    }

    override fun clearSelection(): Boolean {
        if (selected.isEmpty()) return false
        val changes = selected.map { it to false }
        selected.clear()
        notifyChanges(changes)
        return true
    }

    override fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    private fun notifyChanges(changes: List<Pair<K, Boolean>>) {
        for ((key, _) in changes) {
            val position = keyProvider.getPosition(key)
            if (position != RecyclerView.NO_POSITION) {
                recyclerView.adapter?.notifyItemChanged(position)
            }
        }
        for ((key, state) in changes) {
            observers.forEach { it.onItemStateChanged(key, state) }
        }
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

        private fun onTap(e: MotionEvent) {
            val details = detailsLookup.getItemDetails(e) ?: return
            if (!details.inSelectionHotspot(e)) return
            val key = details.getSelectionKey() ?: return
            select(key)
        }
    }
}
