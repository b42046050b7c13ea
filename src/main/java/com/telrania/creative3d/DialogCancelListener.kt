/*
 * Closes its dialog by cancelling it on any click of the attached view.
 */
package com.telrania.creative3d

import android.app.Dialog
import android.view.View

internal class DialogCancelListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.cancel()
    }
}
