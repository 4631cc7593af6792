/*
 * Launches a native proxy binary as a child process, after finding a file named libproxyv2 under
 * the app's lib directory, and records its pid in the "started_proxy" preferences. startProxy and
 * stop are synchronized. Each one first destroys the current process and removes its pid. On
 * devices below Android N it then kills orphaned copies found through ps and clears the stored
 * pids. At most one process is held at a time.
 */
package com.xyz.module.playproxy

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import com.xyz.base.utils.Logger
import com.xyz.base.utils.exec
import java.io.File
import java.io.IOException

internal class ProxyProcessManager(private val context: Context) {
    /** Stores the pids of the started proxy processes. */
    private val prefs by lazy { context.getSharedPreferences("started_proxy", Context.MODE_PRIVATE) }

    /**
     * Reads the pid out of Process.toString(); for example, "Process[pid=1234, hasExited=false]"
     * yields 1234. No match or a parse failure yields -1.
     */
    private fun extractPid(process: Process): Int {
        return runCatching {
            val regex = Regex(""".+\[pid=([0-9]+).*]""")
            regex.find(process.toString())?.groupValues?.get(1)?.toInt()
        }.getOrElse { it.printStackTrace();-1 } ?: -1
    }

    private fun destroyProcess(process: Process) {
        // destroyForcibly exists only from API 26, so plain destroy is used below it; waitFor then
        // blocks until exit, and the exit code is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) process.destroyForcibly() else process.destroy()
        try {
            Logger.warn("Destroy process >>> $process, ${process.waitFor()}")
        } catch (e: Exception) {
            Logger.warn("Destroy process >>> $e")
        }
    }

    var process: Process? = null
        private set

    private fun stopProcess() {
        process?.let {
            destroyProcess(it)
            // The set from getStringSet must not be modified in place, so it is copied before this
            // pid is removed.
            prefs.getStringSet("pid", mutableSetOf()).orEmpty().toMutableSet()
                .apply { remove(extractPid(it).toString()) }.let { set ->
                    prefs.edit { putStringSet("pid", set) }
                }
            Logger.info("[${hashCode()}]Stop current process >>> $it")
        }
        // Cleared even when no process was running.
        process = null
    }

    /** Find the lib directory, get the bin file according to the path. */
    private val libDir by lazy {
        // Searches depth-first and returns the first file whose base name is libproxyv2, such as
        // lib/arm/libproxyv2.so; empty directories and non-matching files yield null.
        fun findLib(root: File): File? = if (root.nameWithoutExtension == "libproxyv2") root else root.takeIf {
            it.listFiles().orEmpty().isNotEmpty()
        }?.let { r -> r.listFiles().orEmpty().firstNotNullOfOrNull(::findLib) }

        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File(File(context.packageCodePath).parentFile, "lib")
        } else {
            File(context.filesDir.parentFile, "lib")
        }).let(::findLib).also { Logger.info("Proxy file >>> $it") }
    }

    /** Below Android N, finds orphaned proxy processes with `ps` and kills them. */
    private fun killLeakedProcesses() {
        // From N onward nothing is killed and the stored pids are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return
        val leakedPidList: List<Int> = emptyList()
        val cmd = libDir?.name
        val psOutput = exec("ps", overPrint = false)
        val psLeakedPids = runCatching {
            psOutput.split("\n").let { psList ->
                val headList = psList.firstOrNull()?.split(Regex(" +"))
                // Locates the PID column from the header row, defaulting to column 1; PPID is
                // taken as the next column and the command as the last. A row such as "u0_a12 4321
                // 1 ... libproxyv2.so" yields 4321, because its parent is init (1) and its command
                // contains the binary name. A short row throws, which makes the whole list empty.
                val index = headList?.indexOfFirst { it.lowercase() == "pid" }?.takeIf { it >= 0 } ?: 1
                psList.map { it.split(Regex(" +")).run { Triple(get(index).toIntOrNull(), get(index + 1).toIntOrNull(), last()) } }
                    .filter { (pid, ppid, li) -> pid != null && ppid == 1 && cmd != null && li.contains(cmd) }.map { it.first!! }
            }
        }.onFailure { it.printStackTrace() }.getOrDefault(leakedPidList)
        // Kill the leaked processes.
        (leakedPidList + psLeakedPids).distinct().let { list ->
            if (list.isNotEmpty()) Logger.warn("Leaked pid >>> ${list.joinToString()}") else Logger.info("No leaked proxy process")
            list.forEach { pid ->
                val output = exec("kill $pid", overPrint = false)
                // Any output from the shell kill counts as failure, so the platform killProcess is
                // tried instead.
                if (output.isNotEmpty()) {
                    android.os.Process.killProcess(pid)
                    Logger.info("Kill process by android >>> $pid")
                } else {
                    Logger.info("Kill process by cmd >>> $pid")
                }
            }
        }
        prefs.edit { remove("pid") }
    }

    @Synchronized
    @Throws(IOException::class)
    fun startProxy(remoteHost: String, remotePort: Int, localHost: String, localPort: Int) {
        val startTime = System.currentTimeMillis()
        stopProcess()
        val stopTime = System.currentTimeMillis()
        // Below Android N, find the leaked pids with `ps` and `kill` them.
        val killStartTime = System.currentTimeMillis()
        killLeakedProcesses()
        val killTime = System.currentTimeMillis()
        val command = "$libDir -r $remoteHost:$remotePort -l $localHost:$localPort -nocomp"
        // An IOException here propagates after the previous process has already been stopped.
        process = Runtime.getRuntime().exec(command)
        Logger.debug("Start proxy process >>> $process, $command")
        // Adds the new pid to any pids still stored.
        prefs.getStringSet("pid", mutableSetOf()).orEmpty().toMutableSet()
            .apply { add(extractPid(process!!).toString()) }.let {
                prefs.edit { putStringSet("pid", it) }
            }
    }

    @Synchronized
    fun stop() {
        stopProcess()

        killLeakedProcesses()
    }

    @Throws(InterruptedException::class)
    fun waitForProcess() = process?.waitFor() ?: -1
}
