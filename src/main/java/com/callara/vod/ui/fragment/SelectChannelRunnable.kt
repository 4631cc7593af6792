/*
 * Runs after the 500 ms delay in FilterColumnFragment.updateChannelSelection. It reads the
 * channels grid's selected position at run time and passes the channel at that index in the
 * adapter's items to the presenter.
 */
package com.callara.vod.ui.fragment

import com.callara.vod.view.TvVerticalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.module.vod.album.Channel

internal class SelectChannelRunnable(
    private val adapter: StateRecyclerAdapter<Channel, *>,
    private val fragment: FilterColumnFragment
) : Runnable {
    override fun run() {
        val channelsView = fragment.requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels)

        // Nothing is selected when the position is -1 or the adapter holds no channels.
        if (channelsView.getSelectedPosition() != -1 && !adapter.getItemsCopy().isEmpty()) {
            val selectedChannel = adapter.getItemsCopy()[
                fragment.requireView().findViewById<TvVerticalGridView>(R.id.vgv_channels).getSelectedPosition()
            ]
            fragment.getPresenter().selectChannel(selectedChannel)
        }
    }
}
