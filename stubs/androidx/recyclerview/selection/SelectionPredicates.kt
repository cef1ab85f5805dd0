// Stand-in for AndroidX recyclerview-selection's SelectionPredicates: allow any key, one at a time
// or many.
package androidx.recyclerview.selection

object SelectionPredicates {
    @JvmStatic
    fun <K> createSelectSingleAnything(): SelectionTracker.SelectionPredicate<K> = anything(false)

    @JvmStatic
    fun <K> createSelectAnything(): SelectionTracker.SelectionPredicate<K> = anything(true)

    private fun <K> anything(multiple: Boolean) = object : SelectionTracker.SelectionPredicate<K>() {
        override fun canSetStateForKey(key: K, nextState: Boolean): Boolean = true

        override fun canSelectMultiple(): Boolean = multiple
    }
}
