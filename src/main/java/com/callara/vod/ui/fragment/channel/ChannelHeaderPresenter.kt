/*
 * Row header presenter for channel rows: it inflates a header holding an image and a RowHeaderView
 * and fills them from the row's HeaderItem. A ChannelHeaderItem also supplies an image URL, loaded
 * with Glide, and a text color string; any other HeaderItem sets only the name. Rows without a
 * header collapse their header view.
 */
package com.callara.vod.ui.fragment.channel

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.RowHeaderView
import com.bumptech.glide.Glide
import com.callara.vodlib.R

class ChannelHeaderPresenter @JvmOverloads constructor(
    private val layoutResId: Int = R.layout.layout_channel_header,
    private val shadowEnabled: Boolean = true
) : RowHeaderPresenter() {

    class ChannelHeaderViewHolder(view: View) : RowHeaderPresenter.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.row_img_header)
        val headerView: RowHeaderView = view.findViewById(R.id.row_header)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val rowHeader = (item as Row).headerItem
        if (viewHolder is ChannelHeaderViewHolder) {
            // GONE rather than INVISIBLE, so a headerless row reserves no header space.
            if (rowHeader == null) {
                viewHolder.headerView.text = null
                viewHolder.view.contentDescription = null
                viewHolder.view.visibility = View.GONE
            } else {
                viewHolder.headerView.text = rowHeader.name
                if (rowHeader is ChannelHeaderItem) {
                    Glide.with(viewHolder.view.context)
                        .load(rowHeader.url).into(viewHolder.imageView)
                    // An empty or null color falls back to white, as does any string
                    // Color.parseColor rejects; for example "#FF0000" gives red, but "abc" throws
                    // and gives white.
                    viewHolder.headerView.setTextColor(
                        if (TextUtils.isEmpty(rowHeader.color)
                        ) Color.WHITE else try {
                            Color.parseColor(rowHeader.color)
                        } catch (e: Exception) {
                            Color.WHITE
                        }
                    )
                }
                viewHolder.view.contentDescription = rowHeader.contentDescription
                viewHolder.view.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        val vh = ChannelHeaderViewHolder(root)
        if (shadowEnabled) {
            // Select level 0 is the unselected state, applied up front when shadows are on.
            setSelectLevel(vh, 0f)
        }
        return vh
    }
}
