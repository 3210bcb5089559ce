/*
 * Drives the public profile view model and screen against the settings harness's server once
 * signed in. Bio and expertise are saved and sent in a PUT. A picked photo passes through an
 * Uploading state, a POST to the photo endpoint and back to Idle with a photo URL set. A screen
 * test checks that choosing "Other" as the specialty keeps the sheet open.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.settings.signInTo
import com.tn.rxindexapp.presentation.screens.settings.withSettingsApp
import com.tn.rxindexapp.presentation.setAppContent
import com.tn.rxindexapp.util.PickedImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.launch
import org.junit.Rule
import org.junit.Test

class PublicProfileViewModelTest {

    @get:Rule
    val rule = createComposeRule()

    @Test
    fun savesBioAndExpertiseAndUploadsAPhoto() = withSettingsApp { koin, server ->
        signInTo(koin, server)
        // Counts the specialty list requests in the server's call log each time it is called.
        val specialtyFetches = { server.calls.count { it.startsWith("GET public/specialties") } }
        val before = specialtyFetches()
        val vm = koin.get<PublicProfileViewModel>()
        // The view model seeds its form from the store, then fetches the specialty list: edits
        // made before that seed would be overwritten, as no person could make them that fast.
        eventually("form seeded") { specialtyFetches() > before }
        vm.setBio("Consultant physician, twenty years in Dhaka.")
        vm.addExpertise("Diabetes, hypertension")
        vm.save()
        eventually("saved") { vm.base.value.bio.startsWith("Consultant") }
        assertEquals(listOf("Diabetes", "hypertension"), vm.base.value.expertise)
        // The trailing space in the prefix keeps the photo upload path from matching.
        assertTrue(server.calls.any { it.startsWith("PUT me/public-profile ") && "Diabetes" in it })

        val seen = mutableListOf<PhotoState>()
        // Collects every photo state on its own scope, so the brief Uploading state is recorded
        // even though the flow ends at Idle.
        val watch = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Default).launch { vm.photo.collect { seen += it } }
        // Uses a 2048-byte body filled with the value 7, named as a JPEG.
        vm.onPhotoPicked(PickedImage(ByteArray(2048) { 7 }, "me.jpg", "image/jpeg"))
        eventually("photo on the profile") { vm.form.value.photoUrl.isNotBlank() && vm.photo.value == PhotoState.Idle }
        // Stops the collector before checking what it saw.
        watch.cancel()
        assertTrue(seen.any { it is PhotoState.Uploading })
        assertTrue(server.called("POST", "me/public-profile/photo"))
    }

    @Test
    fun pickingOtherSpecialtyKeepsTheSheetOpenForItsText() = withSettingsApp { koin, server ->
        signInTo(koin, server)
        rule.setAppContent { PublicProfileScreen(rememberNavController()) }
        rule.onNodeWithText("SPECIALTY").performClick()
        rule.onNodeWithText("Other").performClick()
        // The sheet stays open, with its "Send for review" action shown.
        rule.onNodeWithText("Send for review").assertExists()
    }
}
