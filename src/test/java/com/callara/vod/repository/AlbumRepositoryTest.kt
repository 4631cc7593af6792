package com.callara.vod.repository

import com.callara.vod.DetailTestSupport
import com.callara.vod.DetailTestSupport.first
import com.callara.vod.store.RealmManager
import com.xyz.module.vod.album.Album
import com.xyz.module.vod.album.LocalAlbumHistory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The detail pages' local data: the favourite toggle (J22-J24) and the play history (J21). */
@RunWith(RobolectricTestRunner::class)
class AlbumRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DetailTestSupport.startBackend()
        DetailTestSupport.awaitStores()
    }

    /** checkCollected stores the album, toggleFavorite answers whether it is stored, isFavorite removes it. */
    @Test
    fun favouriteIsAddedFoundAndRemoved() {
        val repo = AlbumRepository(app)
        val detail = first(repo.loadAlbumInfo(Album.fromIds(10001, 0, 101)))
        assertFalse(first(repo.toggleFavorite(detail)))
        assertTrue(first(repo.checkCollected(detail)))
        assertTrue(first(repo.toggleFavorite(detail)))
        first(repo.isFavorite(detail))
        assertFalse(first(repo.toggleFavorite(detail)))
    }

    /** A play record written before the app restarts is read back after the stores are set up again. */
    @Test
    fun historySurvivesAnAppRestart() {
        val album = Album.fromIds(10004, 0, 101)
        val detail = first(AlbumRepository(app).loadAlbumInfo(album))
        val episode = detail.episodes.last()
        RealmManager["album_history"].save(LocalAlbumHistory.create(detail, episode, 300_000L, 1_200_000L, 1))

        RealmManager.init(app)
        val history = first(AlbumRepository(app).loadAlbumHistory(album))
        assertEquals(episode.id, history.albumSourceId)
        assertEquals(300_000, history.currentPosition)
        assertEquals(1_200_000, history.duration)
    }
}
