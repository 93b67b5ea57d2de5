/*
 * Stand-in for android.arch.navigation (package androidx.navigation, not served here): a graph of
 * fragment destinations read from an XML resource, and a controller with a back stack that
 * NavHostFragment shows.
 */
package androidx.navigation

import android.app.Activity
import android.content.Context
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.util.SparseIntArray
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import org.xmlpull.v1.XmlPullParser

class NavDestination(val id: Int, val className: String, val label: CharSequence?) {
    val arguments = Bundle()
    // action id -> destination id
    val actions = SparseIntArray()
}

class NavGraph(val startDestination: Int, private val destinations: List<NavDestination>) {

    /**
     * Throws NoSuchElementException for an id that isn't in the graph, whereas the library's
     * findNode returns null.
     */
    fun findNode(id: Int) = destinations.first { it.id == id }

    companion object {
        private const val ANDROID = "http://schemas.android.com/apk/res/android"

        /** Reads <navigation startDestination> with its <fragment>s, their <action>s and boolean <argument>s. */
        fun inflate(context: Context, resId: Int): NavGraph {
            val parser = context.resources.getXml(resId)
            fun XmlResourceParser.ref(name: String) =
                (0 until attributeCount).firstOrNull { getAttributeName(it) == name }?.let { getAttributeResourceValue(it, 0) } ?: 0
            var start = 0
            val destinations = ArrayList<NavDestination>()
            // Only fragment destinations and boolean argument defaults are read here; the
            // library's inflater also handles nested graphs, activity destinations and other
            // argument types.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "navigation" -> start = parser.ref("startDestination")
                    "fragment" -> destinations.add(NavDestination(parser.ref("id"),
                        parser.getAttributeValue(ANDROID, "name"), context.getText(parser.ref("label"))))
                    "action" -> destinations.last().actions.put(parser.ref("id"), parser.ref("destination"))
                    "argument" -> destinations.last().arguments.putBoolean(parser.getAttributeValue(ANDROID, "name"),
                        parser.getAttributeBooleanValue(ANDROID, "defaultValue", false))
                }
            }
            parser.close()
            return NavGraph(start, destinations)
        }
    }
}

class NavController(private val host: NavHostFragment, val graph: NavGraph) {
    private val backStack = ArrayList<NavDestination>()
    private val listeners = ArrayList<OnNavigatedListener>()

    val currentDestination: NavDestination?
        get() = backStack.lastOrNull()

    fun interface OnNavigatedListener {
        fun onNavigated(controller: NavController, destination: NavDestination)
    }

    /** The listener hears every navigation, the current destination at once. */
    fun addOnNavigatedListener(listener: OnNavigatedListener) {
        listeners.add(listener)
        currentDestination?.let { listener.onNavigated(this, it) }
    }

    /** Follows an action of the current destination, or goes to a destination by its id. */
    fun navigate(resId: Int) {
        val destination = graph.findNode(currentDestination?.actions?.get(resId, resId) ?: resId)
        host.show(destination, backStack.isNotEmpty())
        backStack.add(destination)
        dispatchNavigated()
    }

    /** Returns to the previous destination; false on the first one. */
    fun navigateUp(): Boolean {
        if (backStack.size < 2) return false
        backStack.removeAt(backStack.size - 1)
        host.childFragmentManager.popBackStack()
        dispatchNavigated()
        return true
    }

    private fun dispatchNavigated() = listeners.forEach { it.onNavigated(this, backStack.last()) }
}

/** The NavController of the NavHostFragment whose view has this id. */
fun Activity.findNavController(viewId: Int) = findViewById<View>(viewId).tag as NavController
