package inc.behindmask.lovesms.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import inc.behindmask.lovesms.app.App
import inc.behindmask.lovesms.data.db.entity.Sms

class AppUtil {

  companion object {
    /**
     * This method is used to share the current SMS.
     */
    fun shareSms(activity: Activity, sms: Sms) {
      val shareIntent = Intent(Intent.ACTION_SEND)
      shareIntent.type = "text/plain"
      shareIntent.putExtra(Intent.EXTRA_TEXT, sms.sms)
      // Both share and send use request code 200, so results cannot be told apart by code.
      activity.startActivityForResult(Intent.createChooser(shareIntent, "Select One"), 200)
    }

    /**
     * This method is used to copy the current SMS
     * into device's clipboard.
     */
    fun copySms(sms: String) {
      val clipboard = App.getInstance()
          .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      val clip = ClipData.newPlainText("Copy SMS", sms)
      clipboard.primaryClip = clip
      // Uses the application context, so the toast does not depend on a live activity.
      Toast.makeText(App.getInstance(), "SMS copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    /**
     * This method is used to send the current SMS.
     */
    fun sendSms(activity: Activity, sms: Sms) {
      // The "sms:" scheme limits the chooser to SMS apps. The text goes in the "sms_body" extra.
      val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"))
      sendIntent.putExtra("sms_body", sms.sms)
      activity.startActivityForResult(sendIntent, 200)
    }
  }
}
