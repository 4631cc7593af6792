/*
 * Handles the install-result broadcast: it stores whether the status equals STATUS_SUCCESS into
 * the shared BooleanRef, unregisters itself, then releases the waiting installer thread.
 */
package com.xyz.base.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class InstallResultListener(
    private val result: Ref.BooleanRef,
    private val latch: CountDownLatch
) :
    (Context, Intent?) -> Unit {
    override fun invoke(context: Context, intent: Intent?) {
        // A null intent or a missing status extra counts as failure.
        result.element =
            intent?.getIntExtra(
                PackageInstaller.EXTRA_STATUS,
                PackageInstaller.STATUS_FAILURE
            ) ==
                    PackageInstaller.STATUS_SUCCESS
        InstallResultReceiver.removeListener(
            this
        )
        // The count-down comes last, so the waiting thread sees the result already written.
        latch.countDown()
    }
}
