/*
 * RecyclerView adapter over a mutable copy of a list, keeping a ListItemState for each row next to
 * the data. insertItems, append and clearItems change the rows and send range notifications. The
 * setState variants merge a state into one row or into all rows and notify with the state as
 * payload. A bind with no payload wires the click listener and binds the data; every bind then
 * applies the row's state. Attached holders get a provider that looks up the state at their
 * current position, and detaching removes it.
 */
package com.xyz.base.app.adapter

import android.util.ArrayMap
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class StateRecyclerAdapter<DATA, VH : ItemViewHolder<DATA>>(
    private val list: List<DATA>,
    private val createViewHolder: (ViewGroup, Int) -> VH,
    private val viewTypeProvider: ((data: DATA, index: Int) -> Int)? = null,
    private val itemIdProvider: ((index: Int) -> Long)? = null
) :
    RecyclerView.Adapter<VH>() {

    /**
     * Copied on first use, so changes made through this adapter never alter the list passed in.
     */
    private val items by lazy {
        list.toMutableList()
    }

    fun clearItems() {
        val oldSize = items.size
        items.clear()
        // The size is read before clearing because the notification needs the count of removed
        // rows.
        notifyItemRangeRemoved(0, oldSize)
    }

    fun getItemsCopy() = items.toList()

    fun insertItems(index: Int, data: List<DATA>) {
        // index must lie in 0..size, or addAll throws before any notification is sent.
        this.items.addAll(index, data)
        notifyItemRangeInserted(index, data.size)
    }

    fun insertItems(index: Int, vararg data: DATA) {
        insertItems(index, data.asList())
    }

    fun append(data: List<DATA>) {
        insertItems(this.items.size, data)
    }

    fun append(vararg data: DATA) {
        insertItems(this.items.size, *data)
    }

    interface ItemClickListener {
        fun onClick(holder: RecyclerView.ViewHolder)
    }

    private var clickListener: ItemClickListener? = null

    override fun getItemViewType(position: Int): Int {
        return viewTypeProvider?.invoke(items[position], position) ?: super.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        return itemIdProvider?.invoke(position) ?: super.getItemId(position)
    }

    /**
     * Left empty because RecyclerView calls the payload overload below, which does all the
     * binding.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {//不使用载荷
            // Holders are reused, so the listener is set only once per itemView; it reports the
            // holder, not a fixed position.
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener {
                    clickListener?.onClick(holder)
                }
            }
            holder.bind(items[position], position, itemCount)
        }
        // Runs for full and payload binds alike; gives null when the row has no state and no
        // default is set.
        getOrCreateState(position)?.let {
            holder.applyState(it)
        }
    }


    override fun onViewAttachedToWindow(holder: VH) {
        holder.setStateProvider {
            // adapterPosition is read each time the provider is called, so the lookup follows the
            // holder's current position.
            getOrCreateState(holder.adapterPosition)
        }
        holder.onAttached()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return createViewHolder.invoke(parent, viewType)
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        holder.setStateProvider(null)
        holder.onDetached()
    }

    override fun onViewRecycled(holder: VH) {
        holder.onRecycled()
    }

    fun setClickListener(listener: ItemClickListener) {
        this.clickListener = listener
    }

    private val statesByKey = ArrayMap<String, ListItemState?>()

    private var defaultState: ListItemState? = null

    private fun getOrCreateState(index: Int): ListItemState? {
        val key = stateKey(index)
        // Example: with a default set, the first lookup for row 2 stores and returns a copy of it
        // under "2:type". With no default, null is stored and the check repeats on each call.
        var state = statesByKey[key]
        if (state == null) {
            state = defaultState?.copy()
            statesByKey[key] = state
        }
        return state
    }

    private fun putState(index: Int, state: ListItemState) {
        val key = stateKey(index)
        // A copy is stored, so later changes to the caller's object do not reach this row.
        statesByKey[key] = state.copy()
    }

    private fun stateKey(index: Int) =
        "$index:${getItemViewType(index)}"

    /**
     * [index] -1代表全部给予状态
     */
    fun setState(index: Int, state: ListItemState) {
        // Indices outside -1..size-1 are ignored without any notification.
        if (index in -1 until items.size) {
            if (index == -1) {
                repeat(items.size) { i ->
                    applyState(i, state)
                }
                // Set after the existing rows are updated, so rows looked up for the first time
                // later get their own copy of this state.
                defaultState = state
            } else {
                applyState(index, state)
            }
        }
    }

    /**
     * [index] -1代表全部给予状态
     * 支持 Int/Long/Short/Float/Double/String/Byte/Boolean/Bundle
     */
    fun setStateFromPairs(index: Int, vararg state: Pair<String, Any?>) {
        setState(index, ListItemState.of(*state))
    }

    fun setStateForAll(state: ListItemState) {
        setState(-1, state)
    }

    fun setStateForAllFromPairs(vararg state: Pair<String, Any?>) {
        setStateForAll(ListItemState.of(*state))
    }

    private fun applyState(index: Int, state: ListItemState) {
        val oldState = getOrCreateState(index)
        if (oldState == null) {
            // With no previous state, a copy is stored and the caller's state goes out as the
            // payload.
            putState(index, state)//拷贝新值
            notifyItemChanged(index, state)
        } else {
            // An existing state is merged in place and rebound only when mergeState returns true.
            if (oldState.mergeState(state)) {
                notifyItemChanged(index, oldState)//载荷
            }
        }
    }
}
