/*
 * Shows interstitial and banner ads from one shared singleton. The interstitial is created,
 * configured and preloaded the first time the object is used, and it loads again after each close.
 * checkAdCount and checkSwipeCount each keep their own counter, so interstitials appear only every
 * few calls.
 */
package inc.behindmask.lovesms.util

import android.view.View
import android.widget.FrameLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.app.App

object AdUtil {
  /**
   * Built from the application context rather than from any activity.
   */
  private val mInterstitialAd: InterstitialAd by lazy {
    InterstitialAd(App.getInstance().applicationContext)
  }
  /**
   * Every banner reuses this request; interstitial loads build a fresh one instead.
   */
  private val adRequest: AdRequest = AdRequest.Builder().build()
  private var adCount: Int = 0
  private var swipeCount: Int = 0

  /**
   * The listener is set before the first load, so the first close already triggers a reload.
   */
  init {
    createInterstitialAd()
    loadInterstitialAd()
  }

  fun checkAdCount() {
    // Calls one to six raise adCount from 0 to 6. The seventh call shows an ad and resets the
    // count, giving one ad per seven calls.
    if (adCount >= 6) {
      showInterstitialAd()
      adCount = 0
    } else {
      adCount++
    }
  }

  fun checkSwipeCount() {
    // Same scheme with a threshold of 10, giving one ad per eleven calls.
    if (swipeCount >= 10) {
      showInterstitialAd()
      swipeCount = 0
    } else {
      swipeCount++
    }
  }

  private fun createInterstitialAd() {
    mInterstitialAd.adUnitId = App.getInstance().getString(R.string.interstitial_ad_unit_id)
    mInterstitialAd.adListener = object : AdListener() {
      override fun onAdClosed() {
        super.onAdClosed()
        loadInterstitialAd()
      }
    }
  }

  private fun loadInterstitialAd() {
    mInterstitialAd.loadAd(AdRequest.Builder().build())
  }

  private fun makeNewBannerAd(): AdView {
    val view: AdView = AdView(App.getInstance().applicationContext)
    view.adSize = AdSize.SMART_BANNER
    view.adUnitId = App.getInstance().getString(R.string.banner_ad_unit_id)
    view.adListener = object : AdListener() {
      // Hidden on failure so the empty banner takes no space in its container.
      override fun onAdFailedToLoad(errorCode: Int) {
        view.visibility = View.GONE
      }
    }
    view.loadAd(adRequest)
    return view
  }

  fun showBannerAd(adContainer: FrameLayout) {
    adContainer.addView(makeNewBannerAd())
  }

  fun showInterstitialAd() {
    // If no ad is ready, this call only starts a load. The caller still resets its counter, so
    // that turn passes with no ad shown.
    if (mInterstitialAd.isLoaded) {
      mInterstitialAd.show()
    } else {
      loadInterstitialAd()
    }
  }
}
