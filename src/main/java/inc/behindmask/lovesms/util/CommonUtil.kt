/*
 * Top-level helpers for density conversion, store and share intents, network state and the storage
 * permission. linkApp, viewMoreApps and shareApp return lambdas, so the intent is built and
 * started only when the caller invokes them. Several helpers read App.getInstance(), so the App
 * instance must exist first.
 */
package inc.behindmask.lovesms.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

import inc.behindmask.lovesms.R
import inc.behindmask.lovesms.app.App

/**
 * Divides by the system density and truncates. At density 2.0, 300 gives 150 and 301 also gives
 * 150.
 */
fun Int.toDp(): Int {
  return (this / Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Multiplies and truncates. At density 1.5, 10 gives 15 and 11 gives 16, since 16.5 is cut down.
 */
fun Int.toPx(): Int {
  return (this * Resources.getSystem().displayMetrics.density).toInt()
}

fun rateApp(context: Context) {
  val intent = Intent(Intent.ACTION_VIEW)
  // Uses the package name from App, not from the passed context.
  intent.data = Uri.parse("market://details?id=" + App.getInstance().packageName)
  context.startActivity(intent)
}

fun linkApp(context: Context, packageName: String): () -> Unit {
  // The lambda captures the context and packageName; nothing happens until it is invoked.
  return {
    // Opens the app if installed, otherwise its store page
    val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
    context.startActivity(intent)
  }
}

fun viewMoreApps(context: Context): () -> Unit {
  return {
    val intent = Intent(Intent.ACTION_VIEW)
    // The search query is already URL-encoded.
    intent.data = Uri.parse("https://play.google.com/store/search?q=pub%3A%20SampleStudio&c=apps")
    context.startActivity(intent)
  }
}

fun shareApp(context: Context, text: String): () -> Unit {
  return {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/plain"
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, App.getInstance().getString(R.string.app_name))
    // The shared text is the caller's text, a dash separator, then this app's store link.
    shareIntent.putExtra(Intent.EXTRA_TEXT, text + " -\n\n" +
        "https://play.google.com/store/apps/details?id=" + App.getInstance().packageName)
    context.startActivity(Intent.createChooser(shareIntent, "Share"))
  }
}

fun isNetworkAvailable(): Boolean {
  val connectivityManager = App.getInstance()
      .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  // This is null when there is no default network, which makes the result false. A true result
  // reports a connection, not confirmed internet access.
  val activeNetworkInfo = connectivityManager.activeNetworkInfo
  return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

fun isStoragePermissionGranted(context: Context): Boolean {
  // Only the write permission is checked.
  return ContextCompat.checkSelfPermission(
      context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}

fun askStoragePermission(activity: Activity, requestCode: Int) {
  // The answer arrives later in the activity's permission callback, carrying this same
  // requestCode.
  ActivityCompat.requestPermissions(
      activity,
      arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
}
