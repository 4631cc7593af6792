/*
 * Time curve for the breath pulse: the output rises from 0 to 1 over the first third of the input
 * and falls back to 0 over the rest, so each cycle starts and ends at 0.
 */
package com.xyz.base.tvwidget.focusable

import android.animation.TimeInterpolator
import kotlin.math.pow

/**
 * 呼吸效果
 * 第一段动画：动画的前1/3，按正弦曲线从初始缩放增大到最大缩放。这里，input取值范围是[0.0f, 1f / 3f)。
 * 第二段动画：从1/3到结束，按正弦平方曲线回落到初始缩放。这里，input的取值范围是[1f / 3f, 1.0f)，其余返回0。
 */
class BreathInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float {
        val multi = 6f
        val x = input * multi
        return when {
            // With x in [0, 2): input 0 gives 0, input 1/6 gives 0.5, and input just under 1/3
            // nears 1.
            x >= 0f && x < (1f - (1f - 1 / 3f)) * multi -> {
                val period = multi * (1 / 3f)
                (Math.sin((3.1416f / period * (x - period / 2 - 0f)).toDouble()) * 0.5 + 0.5).toFloat()
            }
            // With x in [2, 6): the output is 1 at input 1/3 and eases down to 0 near input 1;
            // input 1 and above goes to else and returns 0.
            x >= (1f - (1f - 1 / 3f)) * multi && x < 6f -> {
                val period = (1f - 1 / 3f) * multi
                val sin = Math.sin((3.1416f / period * (x - (3 - 1 / 3f) * multi / 2 - 0f)).toDouble())
                (sin * 0.5 + 0.5).pow(2.0).toFloat()
            }
            else -> 0f
        }
    }
}
