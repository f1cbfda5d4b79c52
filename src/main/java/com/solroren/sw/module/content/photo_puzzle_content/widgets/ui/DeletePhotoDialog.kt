/*
 * Shows a confirmation dialog for deleting a photo: the positive button calls the listener's
 * onDeletePhoto, and the negative button only dismisses. The message resource and the listener
 * live only in constructor properties, not in fragment arguments. Because of that, the fragment is
 * retained across configuration changes, and it closes itself when it is recreated without a
 * listener. Button colors are set only once the dialog is shown.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.solroren.sw.module.content.R

class DeletePhotoDialog(
    val message: Int = 0,
    val listener: InteractionListener? = null
) : DialogFragment() {

    companion object {
        fun newInstance(
            @StringRes message: Int,
            listener: InteractionListener
        ): DeletePhotoDialog {
            return DeletePhotoDialog(message, listener)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeping this instance through configuration changes such as rotation preserves the
        // constructor-held message and listener, which would otherwise be lost.
        retainInstance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system after the process was ended, the dialog has lost its message and
        // listener, so it closes instead of showing.
        if (listener == null) {
            // Turning off showsDialog stops the fragment from building and showing a dialog in the
            // middle of being dismissed.
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setMessage(message)
            .setPositiveButton(R.string.delete_dialog_submit_button) { _, _ ->
                listener?.onDeletePhoto()
            }
            .setNegativeButton(R.string.delete_dialog_cancel_button) { dialog, _ ->
                dialog.dismiss()
            }.create()

        // The AlertDialog's buttons exist only after it is shown, so recoloring them is deferred
        // to the show callback.
        dialog.setOnShowListener { onShow(dialog) }

        return dialog
    }

    private fun onShow(dialog: AlertDialog) {
        // If the fragment is already detached, there is no context, and the buttons keep their
        // themed default colors.
        context?.let {
            val btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            btnPositive.setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.alert_dialog_positive_button
                )
            )

            btnNegative.setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.alert_dialog_negative_button
                )
            )
        }
    }

    interface InteractionListener {
        fun onDeletePhoto()

        //Just for Lambdas
        companion object {
            // Lets callers write InteractionListener { ... } with a lambda, which is wrapped in an
            // object that runs it on delete.
            operator fun invoke(listener: () -> Unit): InteractionListener {
                return object : InteractionListener {
                    override fun onDeletePhoto() {
                        listener()
                    }
                }
            }
        }
    }
}
