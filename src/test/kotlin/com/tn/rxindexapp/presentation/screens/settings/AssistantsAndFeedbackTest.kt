/*
 * Exercises settings account flows against the in-memory SettingsServer after a real sign-in. An
 * assistant is added, edited and removed through SettingsState, and feedback is sent through
 * FeedbackViewModel. Each step is checked with eventually, because the state changes only after
 * the server calls complete.
 */
package com.tn.rxindexapp.presentation.screens.settings

import com.tn.rxindexapp.presentation.eventually
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AssistantsAndFeedbackTest {

    @Test
    fun addEditAndRemoveAnAssistant() = withSettingsApp { koin, server ->
        server.chambers["ch-1"] = SettingsServer.obj("id" to "ch-1", "name" to "Popular Diagnostic")
        server.activeChamberId = "ch-1"
        signInTo(koin, server)
        val state = koin.get<SettingsState>()
        state.addAssistant("Rina Das", "01711111111", "ch-1", canCollectFees = true)
        eventually("listed") { state.assistants.value.size == 1 }
        val added = state.assistants.value.single()
        assertEquals(true, added.canCollectFees)
        state.updateAssistant(added.id, "Rina Das", "01722222222", "ch-1", canCollectFees = true, active = false)
        eventually("edited") { state.assistants.value.single().phone == "01722222222" }
        assertEquals(false, state.assistants.value.single().active)
        state.removeAssistant(added.id)
        // Removal takes two steps: removeAssistant only raises a confirmation, and the delete
        // follows confirmRemoveAssistant.
        eventually("asks first") { state.confirm.value is SettingsConfirm.RemoveAssistant }
        state.confirmRemoveAssistant()
        // Checks both the local list and the server's map, so the delete must have reached the
        // server as well.
        eventually("removed") { state.assistants.value.isEmpty() && server.assistants.isEmpty() }
    }

    @Test
    fun feedbackIsSent() = withSettingsApp { koin, server ->
        signInTo(koin, server)
        val vm = koin.get<FeedbackViewModel>()
        vm.onTitleChange("Search is slow")
        vm.onMessageChange("Typing napa takes a second to show results.")
        vm.send()
        eventually("sent") { vm.state.value.sent }
        // The recorded call line holds the method, the path and the body, which is how the title
        // can be found in it.
        assertTrue(server.calls.any { it.startsWith("POST me/feedback") && "Search is slow" in it })
    }
}
