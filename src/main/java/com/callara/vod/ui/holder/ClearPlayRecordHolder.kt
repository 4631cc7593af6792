/*
 * Item holder for a timeline row whose clear-record control opens a confirmation dialog.
 * Confirming calls onRefresh on the given AlbumDetailView and then dismisses the dialog. The
 * connector lines above and below the row are hidden at the list's first and last positions.
 */
package com.callara.vod.ui.holder

import android.content.Context
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.callara.vod.base.DefaultItemHolder
import com.callara.vod.contract.AlbumDetailView
import com.callara.vodlib.R
import com.xyz.base.tvwidget.focusable.FocusableItemContainer
import com.xyz.module.support.dialog.MessageDialog
import com.xyz.module.vod.album.AlbumHistory

class ClearPlayRecordHolder(
    parent: ViewGroup, private val iPresenter: AlbumDetailView
) : DefaultItemHolder<Pair<String, List<AlbumHistory>>>(parent, R.layout.item_history_clear) {

    private val timelineLine1: View by lazy {
        itemView.findViewById(R.id.v_timeline_line_1)
    }

    private val timelineLine2: View by lazy {
        itemView.findViewById(R.id.v_timeline_line_2)
    }

    override fun bindItem(data: Pair<String, List<AlbumHistory>>, position: Int) {
        // With three items, position 0 hides the upper line and position 2 hides the lower one, so
        // the timeline starts and ends at those rows.
        timelineLine1.visibility =  if (position == 0) View.INVISIBLE else View.VISIBLE
        timelineLine2.visibility =  if (position != getItemCount() - 1) View.VISIBLE else View.INVISIBLE
        // The click listener is set again on each bind, replacing the one from the previous
        // position.
        itemView.findViewById<FocusableItemContainer>(R.id.fic_clear_record).setOnClickListener {
            MessageDialog.create(context).apply {
                title = context.getString(R.string.prompt)
                cancelable = true
                message = context.getString(R.string.clear_all_play_record)
                addButton(object : MessageDialog.ButtonSpec<Button>() {
                    // Falls back to an empty label when no context is passed.
                    override fun getLabel(context: Context?): String
                        = context?.getString(R.string.tips_confirm) ?: ""

                    override fun onClick(
                        dialog: MessageDialog?,
                        view: View?,
                        spec: MessageDialog.ButtonSpec<*>?
                    ) {
                        iPresenter.onRefresh()
                        dialog?.dismiss()
                    }
                })
            }.build().show()
        }
    }
}
