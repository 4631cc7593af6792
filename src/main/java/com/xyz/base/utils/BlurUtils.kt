/*
 * Bitmap helpers for a blurred, screen-fitted and tinted image: scaleAndBlur shrinks a bitmap and
 * blurs it with RenderScript's intrinsic blur, cropForScreen cuts a bitmap to the display's aspect
 * ratio, and tintBitmap recolours a bitmap in place. On the blur path, scaleAndBlur owns two
 * same-sized buffers and hands them to blurBitmap in turn. Each pass reads the buffer the previous
 * pass wrote, so radii above 25 are built from several capped passes.
 */
package com.xyz.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.WindowManager
import kotlin.math.atan
import kotlin.math.tan

object BlurUtils {

    /**
     * 模糊因子需在(0,25]之间,超出范围时不执行模糊
     *
     * @param context
     * @param inBmp   被模糊的图片
     * @param outBmp  模糊后的图片
     * @param radius  模糊因子,最大只能是25
     * @return 执行模糊成功
     */
    private fun blurBitmap(
        context: Context,
        inBmp: Bitmap,
        outBmp: Bitmap,
        radius: Float
    ): Boolean {
        // The intrinsic accepts radii only in (0, 25]. A false return tells the caller that no
        // pass ran and outBmp was left untouched.
        if (radius <= 0 || radius > 25)
            return false
        //定义一个RenderScript
        val rs = RenderScript.create(context)
        //创造一个模糊的效果，以RenderScript上下文作为参数
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        //为脚本要输入的数据创造aallocations
        val inAllIn = Allocation.createFromBitmap(rs, inBmp)
        //为脚本要输出的数据创造aallocations
        val inAllOut = Allocation.createFromBitmap(rs, outBmp)
        theIntrinsic.run {
            //设置模糊半径
            setRadius(radius)
            //脚本的设置输入
            setInput(inAllIn)
            //为脚本设置输出
            forEach(inAllOut)
        }
        // forEach writes only into the allocation, so the copy back is what puts the blurred
        // pixels into outBmp.
        inAllOut.copyTo(outBmp)
        // Destroying the context after each call means every pass creates and tears down its own
        // RenderScript instance.
        rs.destroy()
        return true
    }

    /**
     * 缩放图片后进行模糊处理.
     * 模糊因子超过25时分为多次模糊,每次25,最后再处理剩下的模糊因子.
     *
     * @param context
     * @param bitmap  被模糊的图片
     * @param radius  模糊因子
     * @param scale   缩放比例
     */
    fun scaleAndBlur(
        context: Context,
        bitmap: Bitmap,
        radius: Float,
        scale: Float
    ): Bitmap {
        // Blurring a smaller copy costs less work per pass. For example, scale 0.25 on a 1080x1920
        // image gives 270x480.
        var scaledBitmap = Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt(),
            (bitmap.height * scale).toInt(),
            true
        )
        var outBitmap = Bitmap.createBitmap(
            scaledBitmap.width,
            scaledBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        // A radius of 60 gives 2 full passes of 25 and a remainder of 10, which is applied in the
        // final pass below.
        val rounds = (radius / 25f).toInt()
        val remainder = radius % 25f
        var i = 0
        while (i < rounds) {
            blurBitmap(context, scaledBitmap, outBitmap, 25f)
            i++
            val temp = outBitmap
            outBitmap = scaledBitmap
            scaledBitmap = temp
        }
        // When the radius is a multiple of 25, the remainder is 0 and blurBitmap refuses it. The
        // spare buffer is then recycled and the result from the loop is kept.
        if (blurBitmap(context, scaledBitmap, outBitmap, remainder)) {
            scaledBitmap.recycle()
            scaledBitmap = outBitmap
        } else {
            outBitmap.recycle()
        }
        return scaledBitmap
    }

    /**
     * 等比裁剪图片以适应当前屏幕
     *
     * 上中下3种模式切图
     *
     * @param cutMode 0 上  1 下  !0&&!1 中
     */
    fun cropForScreen(context: Context, source: Bitmap, cutMode: Int): Bitmap {
        val screenSize = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay
            .getRealSize(screenSize)
        var x = 0
        var y = 0
        var w: Int
        var h: Int
        // Comparing the arctangents of the height/width ratios decides which side of the image is
        // relatively too long for the screen.
        val screenRadian = atan((screenSize.y * 1f / screenSize.x).toDouble())
        val imgRadian = atan((source.height * 1f / source.width).toDouble())
        if (screenRadian > imgRadian) {
            h = source.height
            // With a 1080x1920 screen and a 2000x1000 image, the screen is relatively taller, so
            // the full height 1000 is kept and w = 1000/1.778 + 0.5 ≈ 563.
            w = (h / tan(screenRadian) + 0.5f).toInt()
            when (cutMode) {
                0 -> x = 0
                1 -> x = source.width - w
                else -> x = (source.width - w) / 2
            }
        } else {
            w = source.width
            // When the image is relatively taller than the screen, the full width is kept and the
            // height is cut to match the screen's ratio.
            h = (w * tan(screenRadian) + 0.5f).toInt()
            when (cutMode) {
                0 -> y = 0
                1 -> y = source.height - h
                else -> y = (source.height - h) / 2
            }
        }
        return Bitmap.createBitmap(source, x, y, w, h)
    }

    /**
     * bitmap 着色
     *
     * @param inBmp        源
     * @param color        着色颜色
     */
    fun tintBitmap(inBmp: Bitmap, color: Int) {
        // The bitmap is drawn onto itself through an SRC_IN filter, so every pixel takes the
        // colour and keeps its own alpha. Canvas requires a mutable bitmap.
        Canvas(inBmp).drawBitmap(inBmp, 0f, 0f, Paint().apply {
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        })
    }

}
