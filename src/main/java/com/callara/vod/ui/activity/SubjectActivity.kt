/*
 * Shows one subject page: a list of albums, a title and description, and a darkened background
 * image that fades in. initData adds item spacing and a scroll listener, then passes the album
 * from the intent to the presenter. onItemSelected, the AlbumPageView callback, fills the list and
 * texts from a SubjectInfo and starts the background load. Glide requests are paused while the
 * list moves and resumed when it stops.
 */
package com.callara.vod.ui.activity

import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.callara.vod.base.BaseActivity
import com.callara.vod.contract.AlbumActionView
import com.callara.vod.contract.AlbumPageView
import com.callara.vod.presenter.AlbumPresenter2
import com.callara.vod.repository.VodRepository
import com.callara.vod.ui.adapter.AlbumAdapter
import com.callara.vod.withRequestOptions
import com.callara.vodlib.R
import com.xyz.base.utils.Logger
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.SubjectInfo
import kotlinx.android.synthetic.main.activity_subject.*

@Route(path = "/vod/subject")
class SubjectActivity : BaseActivity<AlbumActionView>(R.layout.activity_subject), AlbumPageView {

    override fun createPresenter(): AlbumActionView {
        return AlbumPresenter2(this, this, VodRepository(this))
    }

    override fun initData(savedInstanceState: Bundle?) {
        rcv_subject_list.addItemDecoration(SubjectSpacingDecoration())
        rcv_subject_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.log("onScrollStateChanged  newState is $newState")
                // Any other state, dragging or settling, pauses every Glide load tied to this
                // activity, so the cost of loading images is left until scrolling ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(this@SubjectActivity).resumeRequests()
                } else {
                    Glide.with(this@SubjectActivity).pauseRequests()
                }
            }
        })
        presenter.onAlbumSelected(getAlbum())
    }

    override fun onItemSelected(subjectContent: SubjectInfo) {
        // A new adapter on each call replaces the whole list rather than updating it.
        rcv_subject_list.adapter = AlbumAdapter(subjectContent.getAlbums(), 0)
        tv_subject_title.text = subjectContent.getSubjectName()
        tv_subject_desc.text = subjectContent.getSubjectDesc()
        Glide.with(this).load(subjectContent.getBgImages())
                .withRequestOptions(SubjectRequestOptionsTransform)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Fade from the current window background to the loaded image, darkened
                        val background = window.decorView.background
                        // With no window background yet, a transparent ColorDrawable(0) is the
                        // starting layer.
                        val transitionDrawable = TransitionDrawable(arrayOf((background as? TransitionDrawable)?.getDrawable(1)
                                ?: background ?: ColorDrawable(0), resource))
                        // The black_50 filter with SRC_OVER is drawn over both layers, so the old
                        // and the new image are equally darkened throughout the fade.
                        transitionDrawable.setColorFilter(resources.getColor(R.color.black_50),
                                PorterDuff.Mode.SRC_OVER)
                        // After an earlier selection, the image it faded to is the starting layer,
                        // so transitions do not nest.
                        window.decorView.background = transitionDrawable
                        // The cross-fade runs for 1000 ms.
                        transitionDrawable.startTransition(1000)
                    }
                })
    }

    class SubjectSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Each item gets px18 on its left and right, so neighbouring items are two px18 apart
            // and the outer items are px18 from the list edges.
            val spacing = view.resources.getDimensionPixelSize(R.dimen.px18)
            outRect.set(spacing, 0, spacing, 0)
        }
    }

    // Passed to withRequestOptions for the background image: low priority, centre-cropped, decoded
    // as RGB_565 (2 bytes per pixel, no alpha), with only the transformed result cached on disk.
    object SubjectRequestOptionsTransform : (RequestOptions) -> RequestOptions {
        override fun invoke(request: RequestOptions): RequestOptions {
            return request.priority(Priority.LOW)
                    .centerCrop()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        }
    }

    private fun getAlbum(): Album {
        // A missing or null "album" extra falls back to Album.fromIds(6, 0, 0).
        return intent.getSerializableExtra("album") as Album? ?: Album.fromIds(6, 0, 0)
    }
}
