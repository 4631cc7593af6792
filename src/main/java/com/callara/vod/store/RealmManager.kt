/*
 * Provides one Realm database per tag, each stored in its own directory and cached in a map by
 * tag. Callers must run init first, then get managers through get or the static execute. Writes
 * run inside one transaction that is rolled back on failure.
 */
package com.callara.vod.store

import android.content.Context
import com.xyz.module.vod.VodBaseRealmModule
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class RealmManager
private constructor(dbName: String) {
    private val realmConfiguration: RealmConfiguration

    init {
        // The database lives in a directory named by the tag under dbDir. Schema changes wipe
        // stored data instead of migrating it.
        realmConfiguration = RealmConfiguration.Builder()
            .directory(File(dbDir, dbName))
            .deleteRealmIfMigrationNeeded()
            .compactOnLaunch()
            .modules(VodBaseRealmModule())
            .build()
    }

    fun <T : RealmModel> save(obj: T) {
        execute { realm -> realm.copyToRealmOrUpdate(obj) }
    }

    // Errors are printed rather than rethrown, so callers cannot tell that a write failed. The
    // instance is closed whether or not the write succeeded.
    fun execute(function: (realm: Realm) -> Unit) {
        val realm = Realm.getInstance(realmConfiguration)
        runCatching {
            realm.beginTransaction()
            function(realm)
            realm.commitTransaction()
        }.onFailure {
            if (realm.isInTransaction) realm.cancelTransaction()
            it.printStackTrace()
        }
        realm.close()
    }

    // Each read opens a new instance that the caller must close.
    val realm: Realm
        get() = Realm.getInstance(realmConfiguration)

    companion object {

        private val instances = ConcurrentHashMap<String, RealmManager>()
        private lateinit var dbDir: File

        operator fun get(tag: String): RealmManager {
            var manager = instances[tag]
            if (manager == null) {
                manager = RealmManager(tag)
                instances[tag] = manager
            }
            return manager
        }

        fun execute(tag: String, function: (realm: Realm) -> Unit) {
            get(tag).execute(function)
        }

        // Must run before any get, because the constructor reads the lateinit dbDir.
        fun init(context: Context) {
            Realm.init(context)
            dbDir = File(context.filesDir, "realm")
        }
    }
}
