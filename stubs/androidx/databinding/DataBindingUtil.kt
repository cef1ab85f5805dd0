// Stand-in for the AndroidX data binding runtime's DataBindingUtil: inflates a layout and calls
// the static bind(View) of its binding class, found by the generated naming rule.
package androidx.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean,
    ): T {
        val view = inflater.inflate(layoutId, parent, attachToParent)
        // When attached, inflate returns the parent; the layout's root is its last child.
        val root = if (attachToParent && parent != null) parent.getChildAt(parent.childCount - 1) else view
        return bind(root, layoutId)
    }

    /**
     * Calls `<package>.databinding.<LayoutName>Binding.bind(root)`, e.g. fragment_travel_review
     * gives FragmentTravelReviewBinding.
     */
    private fun <T : ViewDataBinding> bind(root: View, layoutId: Int): T {
        val resources = root.resources
        val className = resources.getResourceEntryName(layoutId)
            .split('_')
            .joinToString("") { part -> part.replaceFirstChar { it.uppercaseChar() } } + "Binding"
        // Finds the binding class by reflection, so a layout without one throws
        // ClassNotFoundException, where the library's generated mapper gives null.
        val bindingClass = Class.forName(resources.getResourcePackageName(layoutId) + ".databinding." + className)
        @Suppress("UNCHECKED_CAST")
        return bindingClass.getMethod("bind", View::class.java).invoke(null, root) as T
    }
}
