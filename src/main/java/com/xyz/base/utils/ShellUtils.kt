/*
 * Runs a shell command, optionally through su, and returns its trimmed text. When the first stderr
 * line is non-empty it returns stderr, otherwise stdout. stdout is drained on a separate thread
 * while the calling thread reads stderr, so neither pipe can fill and stall the process.
 * installApk builds a pm install command on top of exec and judges success from the text returned.
 */
package com.xyz.base.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * 执行命令
 *
 * @param cmd       命令和参数
 * @param isSu      是否使用root执行
 * @param overPrint 是否打印到日志
 */
fun exec(
    cmd: String,
    isSu: Boolean = false, overPrint: Boolean = true
): String {
    if (overPrint) {
        Logger.log(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        Logger.logFormat("exec cmd \"%s\"", cmd)
    }
    val ret = StringBuilder()
    val exec: Process =
        (if (isSu) Runtime.getRuntime()
            .exec(arrayOf("su", "-c", cmd)) else Runtime.getRuntime().exec(cmd))

    try {
        val out = StringBuilder()
        // Failures while reading stdout are swallowed, so a broken stream yields partial or empty
        // output instead of an exception.
        val outThread = Thread {
            runCatching {
                BufferedReader(InputStreamReader(exec.inputStream)).use { reader ->
                    var outLine = reader.readLine()
                    while (outLine != null) {
                        out.append(outLine).append("\n")
                        outLine = reader.readLine()
                    }
                }
            }
        }
        outThread.start()
        BufferedReader(InputStreamReader(exec.errorStream)).use { bufReader ->
            var line = bufReader.readLine()
            // Only the first stderr line decides the source. If it is blank, later stderr lines
            // are read but discarded.
            val fromErr = !TextUtils.isEmpty(line)
            while (line != null) {
                if (fromErr) ret.append(line).append("\n")
                line = bufReader.readLine()
            }
            // The join makes out complete before it is appended.
            outThread.join()
            if (!fromErr) ret.append(out)
        }
        exec.waitFor()
    } finally {
        exec.destroy()
    }

    // 去掉首尾的空白和控制字符
    val start = CharArray(ret.length)
    ret.getChars(0, ret.length, start, 0)
    var psStart = 0
    var psEnd = start.size - 1
    var fond = false
    // Chars at or below 0x20 are skipped from the front until a printable char is found, and then
    // from the back. All-blank or empty output ends with psStart = psEnd + 1, which gives an empty
    // string.
    while (psStart <= psEnd) {
        val p = if (fond) psEnd else psStart
        if (start[p].code <= 0x20) {
            if (fond) {
                psEnd--
            } else {
                psStart++
            }
        } else if (fond) {
            break
        } else {
            fond = true
        }
    }
    val trimmed = CharArray(psEnd - psStart + 1)
    System.arraycopy(start, psStart, trimmed, 0, trimmed.size)
    val result = String(trimmed)
    if (overPrint) {
        if (TextUtils.isEmpty(result)) {
            Logger.log("NONE")
        } else {
            Logger.log(result)
        }
        Logger.log("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
    }
    return result
}

/**
 * 安装app
 *
 * @param path    apk路径
 * @param context context
 * @return 是否成功
 */
fun installApk(path: String, context: Context): Boolean {
    var result = ""
    return runCatching {
        // From Android N the app's own package is passed as installer and user 0 is targeted. -r
        // replaces an existing install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = exec(
                String.format(
                    "pm install -r -i %s --user 0 %s",
                    context.packageName,
                    path
                )
            )
            // Success is a case-insensitive match for "success" anywhere in the output. Any
            // exception yields false.
            result.lowercase().contains("success")
        } else {
            result = exec(String.format("pm install -r %s", path))
            result.lowercase().contains("success")
        }
    }.getOrElse {
        it.printStackTrace()
        false
    }
}
