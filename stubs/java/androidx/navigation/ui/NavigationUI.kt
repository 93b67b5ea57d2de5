/*
 * Stand-in for NavigationUI of android.arch.navigation (not served here): it keeps the action bar
 * in step with the NavController.
 */
package androidx.navigation.ui

import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.graphics.drawable.DrawerArrowDrawable
import androidx.navigation.NavController

object NavigationUI {

    /** The destination's label as title; the drawer's toggle on the start destination, an up arrow elsewhere. */
    fun setupActionBarWithNavController(activity: AppCompatActivity, navController: NavController, drawerLayout: DrawerLayout?) {
        navController.addOnNavigatedListener { controller, destination ->
            val actionBar = activity.supportActionBar ?: return@addOnNavigatedListener
            destination.label?.let { actionBar.title = it }
            val isStart = destination.id == controller.graph.startDestination
            actionBar.setDisplayHomeAsUpEnabled(drawerLayout != null || !isStart)
            actionBar.setHomeAsUpIndicator(DrawerArrowDrawable(actionBar.themedContext).apply {
                progress = if (isStart && drawerLayout != null) 0f else 1f
            })
        }
    }
}
