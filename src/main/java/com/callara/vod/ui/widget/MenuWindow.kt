/*
 * A full-screen popup with two horizontal rows: setting categories supplied by the target, and the
 * options of whichever category has focus. Selecting a category calls showSubItems, which
 * subscribes to the target's item stream, or to its episode list for EPISODES, and installs a
 * fresh adapter on the option row. Only one such subscription is kept at a time, in disposable.
 * The category adapter is rebuilt on every attach, and detaching disposes the load and empties the
 * option row. Clicks on options go back to the target, which applies them.
 */
package com.callara.vod.ui.widget

import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.callara.vod.entity.setting.AbstractCategory
import com.callara.vod.entity.setting.AbstractItem
import com.callara.vod.entity.setting.SettingCategory
import com.callara.vod.ui.holder.EpisodeItemHolder
import com.callara.vod.ui.holder.ImageSettingItemHolder
import com.callara.vod.ui.holder.SettingCategoryHolder
import com.callara.vod.ui.holder.TextSettingItemHolder
import com.callara.vod.ui.holder.VarietyItemHolder
import com.callara.vod.view.TvHorizontalGridView
import com.callara.vodlib.R
import com.xyz.base.app.adapter.ItemViewHolder
import com.xyz.base.app.adapter.StateRecyclerAdapter
import com.xyz.base.app.rx.RxHelper
import com.xyz.module.vod.album.Album2
import io.reactivex.disposables.Disposable

/**
 *  desc : 菜单窗口
 */
@Route(path = "/window/settings/svc")
class MenuWindow constructor(context : Context, target : AbstractSettingWindow.Target) : AbstractSettingWindow(context, target, R.layout.layout_menu_window) {

    /**
     * Both lists are resolved lazily, but the init block touches them at once, so contentView must
     * already exist when this class's init block runs.
     */
    private val settingList : TvHorizontalGridView by lazy { contentView.findViewById<TvHorizontalGridView>(R.id.tvgv_setting_list) }

    private val optionList : TvHorizontalGridView by lazy { contentView.findViewById<TvHorizontalGridView>(R.id.tvgv_subitem_list) }

    /**
     * Holds the load started by the latest showSubItems call; it is replaced on each category
     * change and disposed on detach.
     */
    var disposable : Disposable? = null

    init {
        // getRealMetrics reports the full physical screen, including system bars, so the popup is
        // sized to cover the whole display.
        val pm = DisplayMetrics()
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        display.getRealMetrics(pm)

        width = pm.widthPixels
        height = pm.heightPixels

        setDismissKey(KeyEvent.KEYCODE_MENU)
        isFocusable = true
        animationStyle = R.style.popwin_anim_style


        // 属性列表
        settingList.setGravity(Gravity.CENTER)
        settingList.setItemSpacing(5 * context.resources.getDimensionPixelSize(R.dimen.px4))
        // On each category selection, every visible category row is re-highlighted and the options
        // for the new position are loaded.
        settingList.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener(){
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                // The cast relies on the adapter installed in onViewAttachedToWindow, which is
                // always a StateRecyclerAdapter of SettingCategory.
                val adapter = parent.adapter as StateRecyclerAdapter<SettingCategory, ItemViewHolder<SettingCategory>>
                // childCount covers only the views currently laid out, so off-screen holders are
                // refreshed when they are rebound.
                for (i in 0 until parent.childCount){
                    val holder = parent.getChildViewHolder(parent.getChildAt(i))
                    if(holder is SettingCategoryHolder) {
                        holder.setHighlighted(holder == child)
                        val pos = holder.adapterPosition
                        // Notifying the adapter while RecyclerView is computing layout throws an
                        // IllegalStateException, so the refresh is skipped in that case, as it is
                        // for holders with no adapter position.
                        if(!parent.isComputingLayout && pos != RecyclerView.NO_POSITION) adapter.notifyItemChanged(pos)
                    }
                }
                // getOrNull makes an out-of-range position, such as -1 or any index into an empty
                // list, load nothing.
                adapter.getItemsCopy().getOrNull(position)?.run { showSubItems(this) }
            }
        })

        // 2级选项
        optionList.setItemSpacing(5 * context.resources.getDimensionPixelSize(R.dimen.px2))

        settingList.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
            override fun onViewAttachedToWindow(v: View?) {
                // The position is read before the adapter is swapped and then restored, so
                // reopening the menu returns to the same category while the list reflects the
                // target's current categories.
                val selected = settingList.selectedPosition
                // Entries that are not SettingCategory are dropped.
                settingList.adapter = StateRecyclerAdapter(target.getSettingCategory().filterIsInstance<SettingCategory>(), { parent, _ -> SettingCategoryHolder(parent, target) })
                settingList.setSelectedPosition(selected)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                // Disposing stops a pending load from filling the option row after the window
                // closes; with the adapter cleared, the next open shows no options until a
                // category is selected.
                disposable?.dispose()
                optionList.adapter = null
            }
        })
    }



    /**
     * View type 1, an image row, is used only for an item whose cat and payload both equal
     * SUBTITLE_TRACK; every other item gets a text row.
     */
    private fun createAdapter(list : List<AbstractItem>) : StateRecyclerAdapter<AbstractItem, ItemViewHolder<AbstractItem>> {
        return StateRecyclerAdapter<AbstractItem, ItemViewHolder<AbstractItem>>(
                list,
                { parent, viewType ->
                    when(viewType){
                        1 -> ImageSettingItemHolder(parent)
                        0 -> TextSettingItemHolder(parent)
                        else -> TextSettingItemHolder(parent)
                    }
                },
                { item, _ -> if(item.cat == AbstractCategory.SUBTITLE_TRACK && item.payload == AbstractCategory.SUBTITLE_TRACK) 1 else 0 }
        ).apply{
            setClickListener(object : StateRecyclerAdapter.ItemClickListener{
                override fun onClick(holder: RecyclerView.ViewHolder) {
                    val item = getItemsCopy()[holder.adapterPosition]
                    if(holder is TextSettingItemHolder){
                        // Rows already marked selected ignore the click. Otherwise the target
                        // applies the item, and the callback marks only the clicked item as
                        // selected. For items A, B, C with A selected, clicking C leaves only C
                        // selected, and all three rows are rebound.
                        if(!holder.isSelectedState()) {
                            target.processSetting( item ) {
                                holder.setSelectedState(true)
                                getItemsCopy().forEachIndexed { index, abstractItem ->
                                    abstractItem.selected = abstractItem == item
                                    notifyItemChanged(index)
                                }
                            }
                        }
                    }else{
                        // Non-text rows act only for the subtitle-track entry, which is handed to
                        // processCategorySetting instead of processSetting.
                        if(item.cat == AbstractCategory.SUBTITLE_TRACK && item.payload == AbstractCategory.SUBTITLE_TRACK)  target.processCategorySetting(item)
                    }
                }
            })
        }
    }


    override fun show() {
        // The popup is attached through the anchor's window at the bottom with no offset. Because
        // it is full-screen, the position mainly decides where the animation starts.
        showAtLocation(target.anchor, Gravity.BOTTOM, 0, 0)
    }


    fun showSubItems(data : SettingCategory){
        // Disposing first stops a slower load for the previous category from replacing the newer
        // category's options.
        disposable?.dispose()
        if(data.cat != AbstractCategory.EPISODES) { // 常规
            disposable = target.getSettingItem(data)
                    .compose(RxHelper.defaultTransformer())
                    .subscribe( { list ->
                        optionList.adapter = createAdapter(list).apply { clearItems() ; append(list) }
                        // When no item is marked selected, indexOfFirst yields -1.
                        optionList.selectedPosition = list.indexOfFirst { it.selected}
                    }, Throwable::printStackTrace)
        }else{  // 剧集
            // getEpisodesList may return null. In that case disposable becomes null and the option
            // row keeps whatever adapter it had.
            disposable = target.getEpisodesList(0)
                    ?.compose(RxHelper.defaultTransformer())
                    ?.subscribe( { albumSourceList ->
                        optionList.adapter = StateRecyclerAdapter<Album2.Episode, ItemViewHolder<Album2.Episode>>(
                                albumSourceList,
                                { parent, i ->
                                    when(i){
                                        // Every row's view type is the album's type: types 5 and 6
                                        // get the variety layout, and all other types get the
                                        // episode layout.
                                        1, 2 -> EpisodeItemHolder(parent)
                                        5,6  -> VarietyItemHolder(parent)
                                        8 -> EpisodeItemHolder(parent)
                                        else -> EpisodeItemHolder(parent)
                                    }
                                },
                                { _, _ -> target.album.type }
                        ).apply {
                            setClickListener(object : StateRecyclerAdapter.ItemClickListener{
                                override fun onClick(holder: RecyclerView.ViewHolder) {
                                    // Clicking the episode already playing does nothing. Otherwise
                                    // the old playing index is found before the switch, so both
                                    // the new and the previous row can be rebound.
                                    if(!albumSourceList[holder.adapterPosition].isPlaying){
                                        val oldPos = albumSourceList.indexOfFirst { it.isPlaying }
                                        target.switchPlay(albumSourceList.get(holder.adapterPosition))
                                        notifyItemChanged(holder.adapterPosition)
                                        notifyItemChanged(oldPos)
                                    }
                                }
                            })
                        }
                        // Focus starts on the episode currently playing.
                        optionList.selectedPosition = albumSourceList.indexOfFirst { it.isPlaying }
                    }, Throwable::printStackTrace)
        }
    }


}
