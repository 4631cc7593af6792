/*
 * Base RecyclerView holder that keeps the last bound item and the list size and can inflate its
 * own layout from an id. The adapter calls its attach, detach, recycle and state hooks; subclasses
 * implement bindItem for data and may override applyState.
 */
package com.xyz.base.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 更新数据不会更新状态信息，[setState] 方法可外部设置状态，[setStateForAllFromPairs] 会设置所有状态信息
 */
abstract class ItemViewHolder<DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var item: DATA? = null

    /**
     * Before the first bind, item is null and is returned through an unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    fun getItem() = item as DATA

    private var itemCount: Int = 0

    open fun onAttached() {

    }

    constructor(parent: ViewGroup, layoutId: Int) : this(
        LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
    )

    /**
     * Stores data and count before bindItem, so subclasses can read getItem and getItemCount
     * inside it.
     */
    fun bind(data: DATA, index: Int, count: Int) {
        item = data
        itemCount = count
        bindItem(data, index)
    }

    open fun onDetached() {

    }

    open fun onRecycled() {

    }

    open fun applyState(state: ListItemState) {

    }

    abstract fun bindItem(data: DATA, position: Int)

    val context: Context get() = itemView.context

    fun getItemCount() = this.itemCount

    private var stateProvider: (() -> ListItemState?)? = null

    fun setStateProvider(stateProvider: (() -> ListItemState?)?) {
        this.stateProvider = stateProvider
    }

}
