/*
 * Stand-in for the parts of Anko (org.jetbrains.anko, not served here) that the app calls:
 * bundleOf, doAsync with uiThread, and toast.
 */
package org.jetbrains.anko

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.widget.Toast
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** A Bundle of the given pairs; the app passes strings, booleans and parcelables. */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle().apply {
    // Any other value type throws here; Anko's bundleOf also stores numbers, arrays, Serializables
    // and more.
    for ((key, value) in params) when (value) {
        null -> putString(key, null)
        is String -> putString(key, value)
        is Boolean -> putBoolean(key, value)
        is Parcelable -> putParcelable(key, value)
        else -> throw IllegalArgumentException("Unsupported bundle value of $key: ${value.javaClass}")
    }
}

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors())
private val mainHandler = Handler(Looper.getMainLooper())

/** Runs task on a background thread; an exception it throws is printed. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/** Runs f on the main thread, if the receiver is still alive (a fragment: still attached). */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    mainHandler.post {
        val receiver = weakRef.get() ?: return@post
        if (receiver is Fragment && (receiver.isDetached || receiver.activity == null)) return@post
        f(receiver)
    }
}

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
