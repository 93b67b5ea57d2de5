/*
 * Stand-in for the NavHostFragment of android.arch.navigation (not served here): it reads the graph
 * named by its navGraph attribute, starts at the start destination and swaps the destinations'
 * fragments in its own view.
 */
package androidx.navigation.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph

class NavHostFragment : Fragment() {
    private var graphResId = 0
    private lateinit var navController: NavController

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        super.onInflate(context, attrs, savedInstanceState)
        val index = (0 until attrs.attributeCount).first { attrs.getAttributeName(it) == "navGraph" }
        graphResId = attrs.getAttributeResourceValue(index, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navController = NavController(this, NavGraph.inflate(requireContext(), graphResId))
        // Always starts over at the start destination and ignores savedInstanceState, while the
        // library's NavHostFragment restores its saved back stack.
        navController.navigate(navController.graph.startDestination)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            id = this@NavHostFragment.id
            tag = navController
        }

    internal fun show(destination: NavDestination, addToBackStack: Boolean) {
        val fragment = Fragment.instantiate(requireContext(), destination.className, destination.arguments)
        val transaction = childFragmentManager.beginTransaction().replace(id, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
