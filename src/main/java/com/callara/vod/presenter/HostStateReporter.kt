/*
 * Callback that takes a host and its new state and sends app-info reports through VodReporter. If
 * the changed host is at state 2, it sends one report for that host. On every call, whatever the
 * state, it then reads HostChecker's current status for each url in the model's two lists. It
 * sends an extra report when every entry of a list is at state 2, and another when both lists are.
 */
package com.callara.vod.presenter

import android.content.Context
import app.hostcheck.HostChecker
import com.callara.vod.contract.DownloadModel
import com.callara.vod.report.VodReporter
import com.callara.vod.repository.SubtitlePresenter
import com.xyz.base.utils.Logger
import com.xyz.base.utils.isIp

class HostStateReporter(private val context: Context, private val model: DownloadModel) : (String, Int) -> Unit {
    override fun invoke(host: String, state: Int) {
        reportHostState(host, state)
    }

    // State 2 marks a host that could not be connected.
    private fun reportHostState(host: String, state: Int) {
        Logger.p("Host state change >>> $host, $state")
        // Codes 1 and 4 cover only the host that changed; the list checks below run even when
        // state is not 2.
        if (state == 2) {
            if (host.isIp()) {
                // 1: ip
                VodReporter.reportAppInfo(context, "1", "video-$host")
            } else {
                // 4: domain
                VodReporter.reportAppInfo(context, "4", "$host-false")
            }
        }

        // Both casts throw ClassCastException unless model is a SubtitlePresenter.
        val domains = (model as SubtitlePresenter).getBlankUrls()
        val ips = (model as SubtitlePresenter).getValidUrls()


        // Counts the entries of domains, which come from getBlankUrls, whose status is 2.
        val ipHasFail = domains.count {
            HostChecker.getHostStatus(it) == 2
        }
        // Needs a non-empty list in which every entry fails: 3 of 3 sends code 2, 2 of 3 sends
        // nothing, and an empty list never reports.
        if (ipHasFail == domains.size && ipHasFail>0) {
            // 2: all ip cannot connect | failed hosts
            VodReporter.reportAppInfo(context.applicationContext, "2", "All server ip cannot connect | ${
                domains.filter { HostChecker.getHostStatus(it) == 2 }.joinToString("|")
            }")
        }
        // Counts the entries of ips, which come from getValidUrls, whose status is 2.
        val domainHasFail = ips.count {
            HostChecker.getHostStatus(it) == 2
        }
        if (domainHasFail == ips.size && domainHasFail>0) {
            // 3: all domain cannot connect | failed domains
            VodReporter.reportAppInfo(context.applicationContext, "3", "All server domain cannot connect |${
                ips.filter { HostChecker.getHostStatus(it) == 2 }.joinToString("|")
            }")
        }
        // Code 5 needs both lists non-empty and fully failing; it is sent on top of codes 2 and 3,
        // so one call can send three list reports.
        if (domainHasFail == ips.size && domainHasFail>0&&ipHasFail == domains.size && ipHasFail>0) {
            VodReporter.reportAppInfo(context.applicationContext, "5", "All server  cannot connect |${
                ips.filter { HostChecker.getHostStatus(it) == 2 }.joinToString("|")
            }|${
                domains.filter { HostChecker.getHostStatus(it) == 2 }.joinToString("|")
            }")
        }
    }
}
