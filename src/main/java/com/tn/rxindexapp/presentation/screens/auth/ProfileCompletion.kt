package com.tn.rxindexapp.presentation.screens.auth

import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.util.logging.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Completes the doctor's profile: stores the entered profile locally, then pushes the profile
 * fields and the specialty choice best-effort in the background. A failed push is logged and
 * ignored; the device keeps the data.
 */
class ProfileCompletion(
    private val profileRepository: DoctorProfileRepository,
    private val publicProfile: PublicProfileRepository,
) {
    /**
     * SupervisorJob keeps one failed push from cancelling the scope, so later saves can still
     * launch; nothing in this class cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Persist [profile] locally and return once it is stored; push to the backend in the background.
     * Blank degrees/designation/institute keep the stored values.
     * @return the background push's [Job] (callers can ignore it).
     */
    suspend fun save(profile: DoctorProfile, specialtyKey: String): Job {
        // Reads the stored profile once; every field not set below keeps its stored value.
        val existing = profileRepository.observeProfile().first()
        val stored = existing.copy(
            name = profile.name,
            bmdc = profile.bmdc,
            degrees = profile.degrees.ifBlank { existing.degrees },
            designation = profile.designation.ifBlank { existing.designation },
            institute = profile.institute.ifBlank { existing.institute },
        )
        // Finishes before the push starts, so save returns with the local copy written even if the
        // push later fails.
        profileRepository.update(stored)
        return scope.launch {
            // Failures stay inside this job: logged, never rethrown to the caller.
            runCatching { push(stored, specialtyKey) }
                .onFailure { error ->
                    Log.w(TAG, "Profile push failed; the device keeps it: ${error.message}")
                }
        }
    }

    /**
     * Push the profile fields, then the specialty choice when [specialtyKey] is not blank.
     */
    private suspend fun push(stored: DoctorProfile, specialtyKey: String) {
        profileRepository.pushProfileFields(stored)
        // Runs only after the field push succeeds; if that throws, the specialty is not sent.
        if (specialtyKey.isNotBlank()) publicProfile.chooseSpecialty(specialtyKey)
    }

    private companion object {
        const val TAG = "ProfileCompletion"
    }
}
