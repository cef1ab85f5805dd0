// Stand-in for AndroidX recyclerview-selection's SelectionTracker: keeps which list rows are
// selected; the built tracker selects a row when it is tapped.
package androidx.recyclerview.selection

import androidx.recyclerview.widget.RecyclerView

abstract class SelectionTracker<K> {
    abstract fun isSelected(key: K?): Boolean

    abstract fun select(key: K): Boolean

    abstract fun clearSelection(): Boolean

    abstract fun addObserver(observer: SelectionObserver<K>)

    abstract class SelectionObserver<K> {
        open fun onSelectionChanged() {}
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean

        abstract fun canSelectMultiple(): Boolean
    }

    /** The selection id and storage strategy are accepted but not used. */
    class Builder<K>(
        @Suppress("UNUSED_PARAMETER") selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        @Suppress("UNUSED_PARAMETER") storage: StorageStrategy<K>,
    ) {
        /**
         * Defaults to one row at a time, where the library's Builder defaults to
         * SelectionPredicates.createSelectAnything(), which allows many.
         */
        private var predicate: SelectionPredicate<K> = SelectionPredicates.createSelectSingleAnything()

        fun withSelectionPredicate(p: SelectionPredicate<K>): Builder<K> {
            predicate = p
            return this
        }

        fun build(): SelectionTracker<K> =
            DefaultSelectionTracker(recyclerView, keyProvider, detailsLookup, predicate)
    }
}
