// Stand-in for AndroidX recyclerview-selection's ItemDetailsLookup: finds the list item under a
// touch.
package androidx.recyclerview.selection

import android.view.MotionEvent

abstract class ItemDetailsLookup<K> {
    abstract fun getItemDetails(e: MotionEvent): ItemDetails<K>?

    abstract class ItemDetails<K> {
        abstract fun getPosition(): Int

        abstract fun getSelectionKey(): K?

        open fun inSelectionHotspot(e: MotionEvent): Boolean = false
    }
}
