/*
 * Checks, after signing in against StandInServer, that NoticeCenter shows the server's one notice
 * and keeps it hidden once dismissed, even when a later fetch returns it again.
 */
package com.tn.rxindexapp.presentation.notices

import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.signIn
import com.tn.rxindexapp.presentation.withStartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NoticeCenterTest {

    @Test
    fun aNoticeShowsOnceAndIsDismissed() = withStartApp { koin, server ->
        signIn(koin, server)
        val center = koin.get<NoticeCenter>()
        assertTrue(center.refresh())
        val notice = center.current.value
        assertEquals("n-1", notice?.id)
        center.dismiss(notice!!)
        assertNull(center.current.value)
        // The server still sends it, but a dismissed message stays hidden.
        assertTrue(center.refresh())
        // Waits until the second fetch reaches the server, so the hidden state is judged after
        // fresh data arrives.
        eventually("notices fetched twice") { server.count("me/notices") >= 2 }
        eventually("still hidden") { center.current.value == null }
    }
}
