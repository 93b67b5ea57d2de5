/*
 * Stand-in for the ad SDK (com.google.android.gms.ads): an ad service is not rebuilt, and no ad
 * server is reachable, so every load reports a network error to its listener on the main thread
 * and an interstitial never becomes loaded.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}

class AdSize private constructor() {
    companion object {
        @JvmField val SMART_BANNER = AdSize()
    }
}

open class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

private fun failLoad(listener: () -> AdListener?) {
    Handler(Looper.getMainLooper()).post { listener()?.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR) }
}

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = failLoad { adListener }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) = failLoad { adListener }

    /**
     * Does nothing here, whereas the SDK's show displays a loaded interstitial.
     */
    fun show() {}
}
