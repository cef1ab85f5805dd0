// Stand-in for AndroidX recyclerview-selection's SelectionPredicates: allow any key, one at a
// time.
package androidx.recyclerview.selection

object SelectionPredicates {
    @JvmStatic
    fun <K> createSelectSingleAnything(): SelectionTracker.SelectionPredicate<K> =
        object : SelectionTracker.SelectionPredicate<K>() {
            override fun canSetStateForKey(key: K, nextState: Boolean): Boolean = true

            override fun canSelectMultiple(): Boolean = false
        }
}
