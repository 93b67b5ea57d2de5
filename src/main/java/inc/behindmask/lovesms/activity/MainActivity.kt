/*
 * Hosts the app's navigation graph behind a toolbar, a side drawer and a banner ad. A drawer menu
 * tap does not act at once: it stores a lambda in action and closes the drawer, and the drawer
 * listener runs that lambda once the drawer has closed. The drawer can only be used on the start
 * destination; everywhere else it is locked closed, and up and back navigate up instead. On the
 * start destination, back finishes the activity, but first shows a rate dialog if the stored
 * ASKED_TO_RATE flag is still false.
 */
package inc.behindmask.lovesms.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout

import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.data.preference.PrefConstants
import inc.behindmask.lovesms.data.preference.PreferenceHelper
import inc.behindmask.lovesms.fragment.AboutFragment
import inc.behindmask.lovesms.fragment.AskToRateFragment
import inc.behindmask.lovesms.listener.OnRateListener
import inc.behindmask.lovesms.util.AdUtil
import inc.behindmask.lovesms.util.linkApp
import inc.behindmask.lovesms.util.rateApp
import inc.behindmask.lovesms.util.shareApp
import inc.behindmask.lovesms.util.viewMoreApps

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    // Lazy, so the lookup runs only after setContentView in initView has put the nav host in
    // place.
    private val navController by lazy { findNavController(R.id.nav_host_fragment) }
    // Pending drawer menu action, run once the drawer has closed
    private var action: () -> Unit = {}
    val mContext: Context by lazy {
        this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme is already applied when the layout is inflated.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Passing the drawer makes the toolbar's up button act as the drawer toggle on top-level
        // destinations.
        NavigationUI.setupActionBarWithNavController(this, navController, drawer_layout)
        nav_view.setNavigationItemSelectedListener(this)
        AdUtil.showBannerAd(findViewById<FrameLayout>(R.id.adLayout))
    }

    private fun initListener() {
        // Every destination other than the start one locks the drawer closed, so it cannot be
        // swiped open there.
        navController.addOnNavigatedListener { _, destination ->
            if (destination.id == navController.graph.startDestination)
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            else drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerClosed(drawerView: View) {
                action()
            }
            override fun onDrawerOpened(drawerView: View) {
                // Clears the previous choice so that opening the drawer and closing it without a
                // choice does not run the last action again.
                action = {}
            }
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerStateChanged(newState: Int) {}
        })
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Each branch only builds a lambda; for example, showAboutApp() returns the code that
        // shows the dialog without running it. An id not listed here leaves the empty lambda set
        // when the drawer opened.
        when (item.itemId) {
            R.id.nav_favorite -> {
                action = navigateToFavorites()
            }
            R.id.nav_wallpapers -> {
                action = navigateToWallpapers()
            }
            R.id.nav_about -> {
                action = showAboutApp()
            }
            R.id.nav_love_quotes -> {
                val packageName = "com.crossappers.lovequotes"
                action = linkApp(mContext, packageName)
            }
            R.id.nav_share -> {
                val text = getString(R.string.app_share_text, getString(R.string.app_name))
                action = shareApp(mContext, text)
            }
            R.id.nav_rate -> {
                action = askToRate()
            }
            R.id.nav_more -> {
                action = viewMoreApps(mContext)
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    // The `= { }` body makes this return a lambda rather than navigate when it is called.
    private fun navigateToFavorites() = {
        navController.navigate(R.id.action_mainFragment_to_favoriteActivity)
        AdUtil.checkAdCount()
    }

    private fun navigateToWallpapers() = {
        navController.navigate(R.id.action_mainFragment_to_wallpaperFragment)
        AdUtil.checkAdCount()
    }

    // The inner block runs only when no fragment tagged about_app exists, so repeated taps do not
    // stack dialogs.
    private fun showAboutApp(): () -> Unit = {
        supportFragmentManager.findFragmentByTag("about_app") ?: {
            AboutFragment().show(supportFragmentManager, "about_app")
        } ()
    }

    override fun onSupportNavigateUp(): Boolean {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (navController.currentDestination?.id == navController.graph.startDestination) {
                drawer_layout.openDrawer(GravityCompat.START)
            } else findNavController(R.id.nav_host_fragment).navigateUp()
        }
        // Returns false in every case, since the drawer and up navigation are handled directly
        // above.
        return false
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
            drawer_layout.closeDrawer(GravityCompat.START)
        else if (navController.currentDestination?.id == navController.graph.startDestination) {
            // When the flag is false, askToRate builds a lambda and the trailing () runs it at
            // once, with finish as the block for "later". "Rate now" opens rating but does not
            // finish the activity.
            PreferenceHelper.getBoolean(PrefConstants.ASKED_TO_RATE, false).also {
                if (it) finish() else askToRate {
                    finish()
                }()
            }
        } else findNavController(R.id.nav_host_fragment).navigateUp()
    }

    // The dialog is skipped while the activity is finishing or when one tagged rate_us is already
    // showing.
    private fun askToRate(block: () -> Unit = {}) = {
        if (!isFinishing && supportFragmentManager.findFragmentByTag("rate_us") == null) {
            AskToRateFragment().showDialog(supportFragmentManager, "rate_us", object :
                OnRateListener {
                override fun onRateNow() {
                    // Both choices set the flag, so the next back press on the start destination
                    // finishes without asking.
                    PreferenceHelper.put(PrefConstants.ASKED_TO_RATE, true)
                    rateApp(mContext)
                }
                override fun onRateLater() {
                    PreferenceHelper.put(PrefConstants.ASKED_TO_RATE, true)
                    block()
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result that returns here goes through the same AdUtil.checkAdCount call as drawer
        // navigation.
        AdUtil.checkAdCount()
    }
}
