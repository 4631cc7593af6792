/*
 * Builds a MessageDialog with a title, a message, cancelable set to false and two button specs,
 * shows it, and checks the views it fills. Buttons appear in the container in the order they were
 * added. Clicking the first one calls its spec's onClick with the dialog itself, and a back press
 * leaves the dialog open.
 */
package com.xyz.module.support

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.xyz.module.support.dialog.MessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MessageDialogTest {

    /** J43: title, message and buttons as the callers set them; a click reaches its spec with the dialog. */
    @Test
    fun dialogShowsTitleMessageAndButtons() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        var clickedWith: MessageDialog? = null
        val dialog = MessageDialog.create(activity).apply {
            title = "Prompt"
            message = "Clear all?"
            // Because cancelable is false, the back press at the end of the test leaves the dialog
            // showing.
            cancelable = false
            addButton(object : MessageDialog.ButtonSpec<Button>() {
                override fun getLabel(context: Context?) = "OK"
                override fun onClick(dialog: MessageDialog?, view: View?, spec: MessageDialog.ButtonSpec<*>?) {
                    clickedWith = dialog
                }
            })
            // The second spec overrides only its label, so a click on it keeps the base class
            // behaviour.
            addButton(object : MessageDialog.ButtonSpec<Button>() {
                override fun getLabel(context: Context?) = "Cancel"
            })
        }.build()
        dialog.show()
        // Idling lets any posted work finish before the views are read.
        ShadowLooper.idleMainLooper()

        assertEquals("Prompt", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Clear all?", dialog.findViewById<TextView>(R.id.tv_msg).text.toString())
        val buttons = dialog.findViewById<LinearLayout>(R.id.ll_btn_container)
        assertEquals(2, buttons.childCount)
        assertEquals("Cancel", (buttons.getChildAt(1) as Button).text.toString())
        buttons.getChildAt(0).performClick()
        // assertSame proves that onClick received the very dialog built here.
        assertSame(dialog, clickedWith)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }
}
