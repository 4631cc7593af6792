/*
 * A focusable ConstraintLayout card: when it gains focus it shows a FocusFrame child and, if
 * enabled, scales itself up with an overshoot; after a delay it can run a breathing scale loop;
 * when it loses focus it hides the frame and scales back to 1. Construction reads the styleable
 * attributes, builds the frame at child index 0, and then calls the enable methods, each of which
 * runs refreshState so the current focus state is applied at once. onFocusChanged drives the same
 * gain and lose path, marks children activated and switches child visibility from the nested
 * LayoutParams, whose values come from generateLayoutParams. onMeasure can derive one side from a
 * "width:height" ratio, and getChildDrawingOrder draws the frame after every other child. An
 * intercept flag set through setOnFocusChangeListener turns off the focus-driven animation path.
 */
package com.xyz.base.tvwidget.focusable

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewPropertyAnimator
import android.view.animation.OvershootInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import com.xyz.base.tvwidget.R
import kotlin.math.roundToInt

/**
 * @desc 焦点控件
 */
@Suppress("MemberVisibilityCanBePrivate")
open class FocusableItemContainer @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ConstraintLayout(context, set, defStyleAttr) {

    /**
     * Ratio helpers used by setMConstraintsRatio and onMeasure; DEFAULT_RATIO_CONSTRAINTS is the
     * "no ratio" marker that onMeasure checks before deriving any size.
     */
    companion object {

        /**
         *设置默认宽高比
         */
        const val DEFAULT_RATIO_CONSTRAINTS = "-1:-1"
        private const val TAG = "FocusableItemContainer"

        /**
         * 将给定的宽高比解析为浮点数
         *
         * @param ratioConstraints 宽高比
         */
        fun parseRatio(ratioConstraints: String): Float {
            // Splits on ':' and divides, so "16:9" gives about 1.78 and the default "-1:-1" gives
            // 1.0. A string with no ':' or with a non-numeric part throws here, and a zero height
            // gives Infinity or NaN instead of an error.
            val wh = ratioConstraints.split(":")
            return wh[0].toFloat() / wh[1].toFloat()
        }

        /**
         * 检查给定的宽高比是否符合规范
         *
         * @param ratioConstraints 宽高比
         */
        fun isValidRatio(ratioConstraints: String): Boolean {
            // Valid means exactly two parts that both parse as non-negative integers: "16:9"
            // passes, while "-1:-1", "1.5:1" and "16:9:1" fail, because an unparsable part becomes
            // -1.
            val wh = ratioConstraints.split(":")
            return when {
                wh.size != 2 -> {
                    false
                }
                else -> {
                    val width = wh[0].toIntOrNull() ?: -1
                    val height = wh[1].toIntOrNull() ?: -1
                    width >= 0 && height >= 0
                }
            }
        }


    }

    /**
     * 宽高比布局参数，格式为："width:height"
     */
    private var mConstraintsRatio = DEFAULT_RATIO_CONSTRAINTS

    /**
     * 初始化一个OvershootInterpolator对象，用于动画效果
     */
    private val mInterpolator = OvershootInterpolator(3f)

    /**
     * 设置焦点动画效果
     */
    private val mFastOutSlowInInterpolator = mInterpolator
    /**
     * Holds the ViewPropertyAnimator from the last focus change so the next change can cancel it
     * first; for the gain-focus listener, that cancel also stops the breath loop.
     */
    private var mAnimator: ViewPropertyAnimator? = null

    /**
     * 焦点View
     */
    private val focusFrameView: FocusFrame

    /**
     * 是否启用焦点效果
     */
    private var enableFocusFrame = false

    /**
     * 是否启用缩放
     */
    private var enableFocusAnimation = false


    /**
     * 是否启用阴影（>= android 5.0 有效）
     */
    private var enableShadow = false


    /**
     * 是否启用呼吸动画，获焦动画结束10s后开始呼吸动画
     */
    private var enableBreathAnimation = false


    /**
     * 焦点柜 左边框的宽度
     */
    private var focusFrameLeftWidth: Int

    /**
     * 焦点柜 顶部边框的高度
     */
    private var focusFrameTopHeight: Int

    /**
     * 焦点柜 右边框的宽度
     */
    private var focusFrameRightWidth: Int

    /**
     * 焦点柜 底部边框的高度
     */
    private var focusFrameBottomHeight: Int

    /**
     *  焦点框流光颜色
     */
    private var focusFrameShimmerColor = 0

    /**
     * 是否启用焦点流光效果
     */
    private var enableFocusFrameShimmer = false

    /**
     * 设置流光动画持续时间。
     */
    private var focusFrameShimmerDuration = 0


    /**
     * Optional callback for window attach and detach, set through setAttachListener.
     */
    private var mAttachListener: OnAttachListener? = null
    /**
     * When true, refreshState and the focus handling in onFocusChanged skip the frame, scale and
     * activated-state updates; only the child visibility switch still runs.
     */
    private var mIntercept = false
    /**
     * Cached parseRatio result for mConstraintsRatio, kept in step by setMConstraintsRatio so
     * onMeasure does not parse again.
     */
    private var mConstraintsRatioF = 0f
    private var mVisibilityListener: ((Boolean) -> Unit)? = null


    /**
     * The current breath AnimatorSet, if any; startBreath cancels it before creating a new one, so
     * at most one loop runs at a time.
     */
    private var breathAnimator: Animator? = null


    /**
     * Order matters here: attributes and the frame are set up before the enable calls, because
     * each enable call runs refreshState, which uses focusFrameView. The view is not focused yet,
     * so those calls take the onLostFocus path, which leaves the frame invisible and the scale at
     * 1.
     */
    init {
        /**
         * 处理属性
         */
        context.obtainStyledAttributes(set, R.styleable.FocusableItemContainer, defStyleAttr, 0).apply {
            /**
             * 是否启用焦点效果
             */
            enableFocusFrame =
                getBoolean(R.styleable.FocusableItemContainer_enableFocusFrame, true)

            /**
             *  是否启用缩放
             */
            enableFocusAnimation =
                getBoolean(R.styleable.FocusableItemContainer_enableFocusAnimation, true)

            /**
             * 是否启用阴影，读取的是 enableFocusAnimation 属性，默认为false。
             */
            enableShadow =
                getBoolean(R.styleable.FocusableItemContainer_enableFocusAnimation, false)
            /**
             * 从样式属性中获取是否启用呼吸动画的设置。
             * 如果未设置，则默认为false。
             */
            enableBreathAnimation =
                getBoolean(R.styleable.FocusableItemContainer_enableBreathAnimation, false)

            /**
             * 是否启用焦点框波纹效果。
             */
            val enableFocusFrameRipple =
                getBoolean(R.styleable.FocusableItemContainer_enableFocusFrameRipple, true)

            /**
             * 获取宽高比
             */
            val focusableItemContainer =
                getString(R.styleable.FocusableItemContainer_constraintsRatio)
            // The ratio is parsed right away, so a malformed constraintsRatio attribute throws
            // during inflation.
            setMConstraintsRatio(focusableItemContainer ?: DEFAULT_RATIO_CONSTRAINTS)


            // Default frame inset is 54 scaled by density / 1.5, so density 1.5 gives 54 px and
            // density 2.0 gives 72 px.
            val radius =
                this@FocusableItemContainer.resources.displayMetrics.density.div(1.5f)
                    .times(54)
            // One shared size feeds all four sides, and each per-side attribute read below
            // overrides it only when that attribute is set.
            var defaultWidthAndHeight = getDimension(
                R.styleable.FocusableItemContainer_focusFrameWidthAndHeight,
                radius
            ).roundToInt()
            focusFrameLeftWidth = defaultWidthAndHeight
            focusFrameTopHeight = defaultWidthAndHeight
            focusFrameRightWidth = defaultWidthAndHeight
            focusFrameBottomHeight = defaultWidthAndHeight
            focusFrameLeftWidth = getDimension(
                R.styleable.FocusableItemContainer_focusFrameLeftWidth,
                defaultWidthAndHeight.toFloat()
            ).roundToInt()
            focusFrameTopHeight = getDimension(
                R.styleable.FocusableItemContainer_focusFrameTopHeight,
                defaultWidthAndHeight.toFloat()
            ).roundToInt()
            focusFrameRightWidth = getDimension(
                R.styleable.FocusableItemContainer_focusFrameRightWidth,
                defaultWidthAndHeight.toFloat()
            ).roundToInt()
            focusFrameBottomHeight = getDimension(
                R.styleable.FocusableItemContainer_focusFrameBottomHeight,
                defaultWidthAndHeight.toFloat()
            ).roundToInt()
            // Default shimmer color is white with alpha round(0.3 * 255) = 77.
            focusFrameShimmerColor = getColor(
                R.styleable.FocusableItemContainer_focusFrameShimmerColor,
                ColorUtils.setAlphaComponent(Color.WHITE, 0.3f.times(255).roundToInt())
            )


            enableFocusFrameShimmer =
                getBoolean(R.styleable.FocusableItemContainer_enableFocusFrameShimmer, false)
            focusFrameShimmerDuration = getInteger(
                R.styleable.FocusableItemContainer_focusFrameShimmerDuration,
                1000
            )

            // 创建焦点边框实例
            focusFrameView = FocusFrame(context).apply {
                /**
                 * 将父视图的状态同步到当前视图
                 * 如果这个属性设置为true，当前视图所使用的时候父视图的状态
                 * 如果父视图的状态发生了变化，当前视图的状态也会随着发生变化
                 */
                isDuplicateParentStateEnabled = true // 设置父视图状态同步为真

                /**
                 * 获取焦点边框的背景属性，未设置时使用默认的焦点框
                 */
                val focusFrameDrawable = getDrawable(R.styleable.FocusableItemContainer_focusFrame)
                    ?: ResourcesCompat.getDrawable(resources, R.drawable.focus, context.theme)

                // Holds -1 when no anchor attribute is given; the value goes straight to the
                // frame's anchor property.
                val focusAnchorResId =
                    getResourceId(
                        R.styleable.FocusableItemContainer_focusAnchor,
                        -1
                    ) // 获取焦点锚点资源ID

                /**
                 * 设置焦点框背景
                 */
                setBackgroundWithInsets(
                    focusFrameDrawable,
                    focusFrameLeftWidth,
                    focusFrameTopHeight,
                    focusFrameRightWidth,
                    focusFrameBottomHeight
                )

                /**
                 * 设置焦点锚点
                 */
                anchor = focusAnchorResId

                /**
                 * 设置焦点框波纹效果
                 */
                rippleEnabled = enableFocusFrameRipple

                /**
                 * 初始化焦点流光相关设置
                 */
                shimmerColor = focusFrameShimmerColor
                // The shimmer flag goes to the frame's focusFrameEnabled property, the same
                // property that enableShimmer sets later.
                focusFrameEnabled = enableFocusFrameShimmer
                shimmerDuration = focusFrameShimmerDuration
            }.also {
                // Index 0 makes the frame the first child, but getChildDrawingOrder still draws it
                // last, above every other child.
                addView(it, 0) // 将焦点边框添加到当前视图的索引0位置
            }
        }.recycle()

        // Descendants are offered focus first; the container takes focus itself only when none of
        // them take it.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS

        /**
         * 构造方法中控制手动指定 focusable 和 focusableInTouchMode 属性
         */
        isFocusable = true
        // Set in code so the container can take focus, in touch mode as well, even without
        // focusable attributes in XML.
        isFocusableInTouchMode = true


        //复位
        clipChildren = false
        // With clipping off, children, including the frame, can draw outside this view's bounds
        // and padding.
        clipToPadding = false
        // Each call stores its flag and runs refreshState; enableShadow also sets elevation and
        // the outline first.
        enableFocusAnimation(enableFocusAnimation)
        enableFocusFrame(enableFocusFrame)
        enableShadow(enableShadow)


        /**
         * 启用自定义子View绘制顺序
         */
        setChildrenDrawingOrderEnabled(true)


        accessibilityDelegate = null
    }


    /**
     * 获得焦点
     */
    private fun onGainFocus() {
        // Frame visibility follows enableFocusFrame before the scale starts. The two branches
        // below differ only in the target scale, 1.1 with scaling on and 1.0 with it off, so
        // breath can still start after focus even when scaling is off.
        showAndUpdateFocusFrame()
        // animate() returns this view's single ViewPropertyAnimator, so cancelling first stops a
        // lose-focus animation still in flight before the listener below replaces its listener.
        mAnimator?.cancel()
        if (enableFocusAnimation) {
            mAnimator = animate().scaleX(1.1f).scaleY(1.1f).setDuration(300L)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        // Breath is stopped when this animation starts or is cancelled, and
                        // restarted only when the scale-up completes, so the loop begins from the
                        // final 1.1 scale.
                        stopBreath()
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        startBreath()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        stopBreath()
                    }

                    override fun onAnimationRepeat(animator: Animator) {}
                }).setInterpolator(mInterpolator)
            mAnimator?.start()
        } else {
            // Same listener wiring as above, but with a 1.0 target, so breath still starts from
            // scale 1.0 once the animation ends.
            mAnimator = animate().scaleX(1.0f)
                .scaleY(1.0f).setInterpolator(mFastOutSlowInInterpolator)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        stopBreath()
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        startBreath()
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        stopBreath()
                    }

                    override fun onAnimationRepeat(animator: Animator) {}
                }).setDuration(300L)
            mAnimator?.start()
        }
    }

    /**
     * 失去焦点
     */
    private fun onLostFocus() {
        // Stopping breath first leaves the scale wherever the loop had it; the animation below
        // then brings it back to 1.0 over 300 ms.
        stopBreath()
        focusFrameView.visibility = INVISIBLE
        mAnimator?.cancel()
        // This listener replaces the gain-focus one, so the end of this animation never restarts
        // breath.
        mAnimator = animate().scaleX(1.0f).scaleY(1.0f)
            .setInterpolator(mFastOutSlowInInterpolator).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    stopBreath()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            }).setDuration(300L)
        mAnimator?.start()
    }

    /**
     * 驱动按钮状态
     */
    private fun refreshState() {
        // In intercept mode the enable methods only store their flags and make no visual update.
        if (mIntercept) return
        // Reruns the full gain or lose path for the current focus, which restarts the scale
        // animation even if the view was already focused.
        when (isFocused) {
            true -> onGainFocus()
            false -> onLostFocus()
        }
    }

    /**
     * 设置布局
     */
    private fun setMConstraintsRatio(ratioConstraints: String) {
        // Both fields must change together: onMeasure reads the string to decide whether to apply
        // a ratio and the float to compute sizes.
        mConstraintsRatio = ratioConstraints
        mConstraintsRatioF = parseRatio(ratioConstraints)
    }

    /**
     * 更新焦点框
     */
    private fun showAndUpdateFocusFrame() {
        when (enableFocusFrame) {
            true -> focusFrameView.visibility = VISIBLE
            else -> focusFrameView.visibility = INVISIBLE
        }
    }

    /**
     * 开启呼吸动画
     */
    private fun startBreath() {
        if (!enableBreathAnimation)
            return

        breathAnimator?.cancel()

        val set = AnimatorSet()
        // Start and end values come from the current scale, so the loop runs from 1.1 to 1.15
        // after a scale-up and from 1.0 to 1.05 otherwise; the properties are found by name.
        val bcAnim = ObjectAnimator.ofFloat(this, "scaleX", scaleX, scaleX + 0.05f)
        bcAnim.repeatCount = ValueAnimator.INFINITE
        val bcAnim2 = ObjectAnimator.ofFloat(this, "scaleY", scaleY, scaleY + 0.05f)
        bcAnim2.repeatCount = ValueAnimator.INFINITE
        set.playTogether(bcAnim, bcAnim2)
        // The set passes its duration and interpolator to both child animators. Each child repeats
        // without end, and nothing plays until 10 seconds after start().
        set.duration = 4000
        set.interpolator = BreathInterpolator()
        set.startDelay = 10_000
        set.start()
        breathAnimator = set
    }


    /**
     * 停止呼吸动画
     */
    private fun stopBreath() {
        // Cancelling ends the loop but does not reset the scale; the animation in onLostFocus does
        // that.
        breathAnimator?.cancel()
    }

    /**
     *  启用/禁用呼吸动画
     * @param enable [Boolean]
     */
    fun enableBreathAnimation(enable: Boolean) {

        // A running loop stops through refreshState: either path stops breath, and startBreath
        // returns early while the flag is false.
        this.enableBreathAnimation = enable
        refreshState()
    }

    /**
     * 启用/禁用缩放
     */
    fun enableFocusAnimation(enable: Boolean) {
        // Takes effect at once while focused, because refreshState restarts the gain animation
        // with the new target scale.
        this.enableFocusAnimation = enable
        refreshState()
    }


    /**
     * 启用/禁用焦点效果
     */
    fun enableFocusFrame(enable: Boolean) {
        this.enableFocusFrame = enable
        refreshState()
    }

    /**
     * 启用/禁用焦点框波纹
     */
    fun enableRipple(enable: Boolean) {
        // Only forwards to the frame; unlike the enable methods above, it does not run
        // refreshState.
        focusFrameView.rippleEnabled = enable
    }

    /**
     * 启用/禁用阴影
     */
    fun enableShadow(enable: Boolean) {
        // Below API 21 only refreshState runs, and the enableShadow field keeps its old value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // COMPLEX_UNIT_PX returns the value unchanged, so elevation is 12 px at every density.
            elevation = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                if (enable) 12f else 0f,
                resources.displayMetrics
            )
            /**
             * 设置阴影形状
             */
            outlineProvider = when (enable) {
                true -> {
                    // The outline reads width and height each time it is queried, so it follows
                    // later size changes; the 24 radius is in pixels.
                    object : ViewOutlineProvider() {
                        override fun getOutline(view: View, outline: Outline) {
                            val radius = 24f // 设置阴影的圆角半径
                            outline.setRoundRect(
                                0, 0, width, height, radius
                            )
                        }
                    }
                }
                else -> {
                    // With shadow off, the outline falls back to the background shape and
                    // elevation is 0.
                    ViewOutlineProvider.BACKGROUND
                }
            }
            this.enableShadow = enable
            invalidate() // 更新阴影效果
        }
        /**
         * 尝试驱动按钮状态
         */
        refreshState()
    }

    /**
     * 开启焦点流光
     */
    fun enableShimmer(enable: Boolean) {
        focusFrameView.focusFrameEnabled = enable
    }


    /**
     * 焦点框最后绘制，其余子View顺序前移
     */
    override fun getChildDrawingOrder(childCount: Int, drawingIndex: Int): Int {
        // The frame's index is looked up on every call, so it stays last in drawing order even if
        // children are later inserted before it.
        val focusFrameIndex = indexOfChild(focusFrameView)
        return when {
            // This is a permutation, so each child is drawn once. With the frame at index 0 and 3
            // children, steps 0, 1 and 2 draw children 1, 2 and 0.
            drawingIndex == childCount - 1 -> focusFrameIndex
            drawingIndex >= focusFrameIndex -> drawingIndex + 1
            else -> drawingIndex
        }
    }

    /**
     * 获取设置布局参数
     */
    var constraintsRatio: String
        get() = mConstraintsRatio
        set(ratioConstraints) {
            // An unchanged string is ignored. Otherwise the string is parsed at once, which throws
            // on a malformed value, and a new layout pass is requested.
            if (ratioConstraints != mConstraintsRatio) {
                setMConstraintsRatio(ratioConstraints)
                requestLayout()
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mAttachListener?.onAttachedToWindow()
        // Reapplies frame visibility and scale for whatever focus state the view has on attach.
        refreshState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the delayed or running breath loop so it does not keep animating a detached view.
        stopBreath()
        mAttachListener?.onDetachedFromWindow()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (!mIntercept) {
            // Every child, including the frame, gets activated = gainFocus, so child state
            // selectors can follow the container's focus.
            for (i in 0 until childCount) {
                getChildAt(i)?.isActivated = gainFocus
            }
            if (gainFocus) {
                onGainFocus()
            } else {
                onLostFocus()
            }
        }
        /**
         * 处理子View的可见性
         */

        val listIvParams = arrayOf(
            0, 4, 8
        )
        // listIvParams holds 0, 4 and 8, the values of VISIBLE, INVISIBLE and GONE. The -1 default
        // fails this check, so a child without the attribute keeps its visibility. This block runs
        // even in intercept mode.
        children.filter {
            it.layoutParams is LayoutParams
        }.forEach {
            (it.layoutParams as LayoutParams).apply {
                when {
                    gainFocus && listIvParams.contains(focusedVisibility) -> {
                        it.visibility = focusedVisibility
                    }
                    !gainFocus && listIvParams.contains(unfocusedVisibility) -> {
                        it.visibility = unfocusedVisibility
                    }
                }
            }
        }
        invalidate()
    }

    /**
     * 重写 onMeasure，根据宽高比设置View的实际大小
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A layout width or height of 0 marks the side to derive; this reads the container's own
        // layout params, not the measure specs.
        val width = layoutParams.width
        val height = layoutParams.height
        // The default marker and invalid strings take the plain path. When both sides are 0, or
        // neither is, the specs pass through unchanged.
        if (mConstraintsRatio != DEFAULT_RATIO_CONSTRAINTS && isValidRatio(mConstraintsRatio)) {
            if (width != 0 || height != 0) {
                var adjustedWidthMeasureSpec = widthMeasureSpec
                var adjustedHeightMeasureSpec = heightMeasureSpec
                when {
                    width == 0 && height != 0 -> {
                        // "16:9" with a 360 px height spec gives a width of round(360 * 1.78) =
                        // 640. The original measure mode is kept.
                        val calculatedWidth =
                            (MeasureSpec.getSize(heightMeasureSpec) * mConstraintsRatioF).roundToInt()
                        // Only the size changes; an AT_MOST or UNSPECIFIED width mode carries over
                        // as it was.
                        adjustedWidthMeasureSpec =
                            MeasureSpec.makeMeasureSpec(
                                calculatedWidth, MeasureSpec.getMode(widthMeasureSpec)
                            )
                    }
                    width != 0 && height == 0 -> {
                        // "16:9" with a 320 px width spec gives a height of round(320 / 1.78) =
                        // 180.
                        val calculatedHeight =
                            (MeasureSpec.getSize(widthMeasureSpec) / mConstraintsRatioF).roundToInt()
                        adjustedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            calculatedHeight, MeasureSpec.getMode(heightMeasureSpec)
                        )
                    }
                }
                super.onMeasure(
                    adjustedWidthMeasureSpec,
                    adjustedHeightMeasureSpec
                )
                return
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        val layoutParams = child?.layoutParams
        // 根据布局参数的类型和当前焦点状态来设置子视图的可见性
        child?.apply {
            visibility = when {
                // Only values of 0 or above are applied here. Children whose params are not this
                // LayoutParams are left alone.
                this@FocusableItemContainer.isFocused && layoutParams is LayoutParams && layoutParams.focusedVisibility >= 0 -> {
                    layoutParams.focusedVisibility
                }
                !this@FocusableItemContainer.isFocused && layoutParams is LayoutParams && layoutParams.unfocusedVisibility >= 0 -> {
                    layoutParams.unfocusedVisibility
                }
                else -> {
                    visibility
                }
            }
        }
        // On API 21 and up, a child whose elevation is still 0 gets its child index as elevation,
        // so a child added at index 3 gets 3 and ranks above earlier children; the frame, added at
        // index 0, keeps 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (child != null) {
                val elevation = child.elevation
                child.takeIf {
                    elevation == 0.toFloat()
                }?.apply {
                    this.elevation = indexOfChild(child).toFloat()
                }
            }
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        // Each time the framework reports aggregated visibility, the listener receives the same
        // Boolean.
        super.onVisibilityAggregated(isVisible)
        // 通知可见性变化
        mVisibilityListener?.invoke(isVisible)
    }

    /**
     * 设置连接监听器。
     */
    fun setAttachListener(attachListener: OnAttachListener) {
        // Replaces any earlier listener, since only one is held.
        mAttachListener = attachListener
    }

    /**
     * 设置焦点框锚点。
     */
    fun setFocusFrameAnchor(anchorId: Int) {
        // Same property that the focusAnchor attribute sets during construction.
        focusFrameView.anchor = anchorId
    }

    /**
     * 设置焦点变化监听器。
     */
    fun setOnFocusChangeListener(listener: OnFocusChangeListener, intercept: Boolean) {
        // The listener is registered through the standard setter. intercept then decides whether
        // this class's own focus handling also runs, and passing true makes later enable calls
        // store their flags only.
        setOnFocusChangeListener(listener)
        mIntercept = intercept
    }

    /**
     * 设置可见性变化监听器。
     */
    fun setVisibilityListener(listener: (Boolean) -> Unit) {
        mVisibilityListener = listener
    }

    /**
     * Receives calls from onAttachedToWindow after super, and from onDetachedFromWindow after
     * breath has been stopped.
     */
    interface OnAttachListener {
        fun onAttachedToWindow()
        fun onDetachedFromWindow()
    }


    /**
     * -1 in either field means no override. generateLayoutParams sets 0, 4 or 8 from attributes,
     * and onViewAdded and onFocusChanged apply those values to the child.
     */
    class LayoutParams : ConstraintLayout.LayoutParams {
        var focusedVisibility = -1
        var unfocusedVisibility = -1

        constructor(source: ConstraintLayout.LayoutParams) : super(source)
        constructor(c: Context, attrs: AttributeSet) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
    }


    override fun generateLayoutParams(attrs: AttributeSet?): ConstraintLayout.LayoutParams {
        // Wraps the params built by super so its constraints are kept, then reads the two
        // visibility attributes from the same AttributeSet.
        val layoutParams = LayoutParams(super.generateLayoutParams(attrs))
        context.obtainStyledAttributes(attrs, R.styleable.FocusableItemContainer).apply {
            getString(R.styleable.FocusableItemContainer_focusedVisibility)?.let {
                // Attribute strings "0", "1" and "2" map to VISIBLE, INVISIBLE and GONE; any other
                // string leaves the -1 default.
                layoutParams.focusedVisibility = when (it) {
                    "0" -> VISIBLE
                    "1" -> INVISIBLE
                    "2" -> GONE
                    else -> layoutParams.focusedVisibility
                }
            }
            getString(R.styleable.FocusableItemContainer_unfocusedVisibility)?.let {
                layoutParams.unfocusedVisibility = when (it) {
                    "0" -> VISIBLE
                    "1" -> INVISIBLE
                    "2" -> GONE
                    else -> layoutParams.unfocusedVisibility
                }
            }
            recycle()
        }
        return layoutParams
    }
}
