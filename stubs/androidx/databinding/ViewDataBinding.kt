// Stand-in for the AndroidX data binding runtime's ViewDataBinding: holds the root view and runs
// the subclass's bindings at once (there is no frame scheduling or observable tracking).
package androidx.databinding

import android.view.View

abstract class ViewDataBinding protected constructor(
    @Suppress("UNUSED_PARAMETER") bindingComponent: Any?,
    /** Java callers see getRoot(); Kotlin callers write binding.root. */
    val root: View,
    @Suppress("UNUSED_PARAMETER") localFieldCount: Int,
) {
    protected abstract fun executeBindings()

    fun executePendingBindings() {
        // Always runs; the library returns early when nothing is pending.
        executeBindings()
    }

    protected fun requestRebind() {
        executeBindings()
    }
}
