package com.tn.rxindexapp.presentation.screens.publicprofile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.domain.model.SpecialtyCatalogue
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PhotoUploadResult
import com.tn.rxindexapp.domain.repository.PublicProfileRepository
import com.tn.rxindexapp.domain.repository.PublicProfileSaveResult
import com.tn.rxindexapp.util.PickedImage
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class PublicProfileViewModel(
    private val publicProfile: PublicProfileRepository,
    private val profiles: DoctorProfileRepository,
) : ViewModel() {

    /**
     * Bumped by every local edit and by discard. Init compares it before and after the network
     * round trip, so a server pull never overwrites edits made in the meantime.
     */
    private var localEditSeq = 0

    /* ── Public profile ────────────────────────────────────────────────────── */

    /** Draft — every edit lands here (and on disk) first. */
    private val _form = MutableStateFlow(PublicProfile.EMPTY)
    val form: StateFlow<PublicProfile> = _form.asStateFlow()

    /** Last-saved snapshot — what Discard restores. */
    private val _base = MutableStateFlow(PublicProfile.EMPTY)
    val base: StateFlow<PublicProfile> = _base.asStateFlow()

    /* ── Letterhead — fed by DoctorProfileRepository ───────────────────────── */

    private val _letterhead = MutableStateFlow(DoctorProfile.EMPTY)
    val letterhead: StateFlow<DoctorProfile> = _letterhead.asStateFlow()

    /* ── Specialty catalogue — seeded so the picker works before the
       refresh lands. */

    private val _specialties = MutableStateFlow(SpecialtyCatalogue.SEED)
    val specialties: StateFlow<SpecialtyCatalogue> = _specialties.asStateFlow()

    /* ── Photo upload ──────────────────────────────────────────────────────── */

    private val _photo = MutableStateFlow<PhotoState>(PhotoState.Idle)
    val photo: StateFlow<PhotoState> = _photo.asStateFlow()

    /* ── Save lifecycle ────────────────────────────────────────────────────── */

    private val _mode = MutableStateFlow<SaveMode>(SaveMode.Idle)
    val mode: StateFlow<SaveMode> = _mode.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    /** Fires when an uploaded photo replaces the old one. */
    private val _photoReplaced = Channel<Unit>(Channel.CONFLATED)
    val photoReplaced: Flow<Unit> = _photoReplaced.receiveAsFlow()

    init {
        viewModelScope.launch {
            // Seed local copies first so the form binds before the network.
            _form.value = publicProfile.observeProfile().first()
            _base.value = publicProfile.observeBase().first()
            _specialties.value = publicProfile.observeSpecialties().first()

            // Refresh the specialty catalogue, then reconcile the public row
            // against the server — only if no local edit landed while the
            // network was in flight.
            val editsBefore = localEditSeq
            publicProfile.refreshSpecialties()
            _specialties.value = publicProfile.observeSpecialties().first()
            // Server values are adopted only when the pull succeeded and no edit or discard
            // happened during the refresh and pull. Otherwise the draft is kept.
            if (publicProfile.pull() && localEditSeq == editsBefore) {
                publicProfile.repairPublishedSpecialty()
                _form.value = publicProfile.observeProfile().first()
                _base.value = publicProfile.observeBase().first()
            }
        }
        viewModelScope.launch {
            profiles.observeProfile().collect { _letterhead.value = it }
        }
        viewModelScope.launch {
            publicProfile.observeProfile().collect { stored ->
                // Adopt the stored specialty fields, but never clobber an
                // unsaved specialty pick.
                val unsavedPick =
                    _form.value.specialtyKey != _base.value.specialtyKey ||
                        _form.value.specialtyOther != _base.value.specialtyOther
                // Only a change of key triggers adoption. Form and base get the same values, so
                // the adopted specialty never appears as an unsaved change and unsavedPick stays
                // false.
                if (!unsavedPick && stored.specialtyKey != _form.value.specialtyKey) {
                    _form.value = _form.value.copy(
                        specialtyKey = stored.specialtyKey,
                        specialtyOther = stored.specialtyOther,
                        specialtyLabel = stored.specialtyLabel,
                        specialtyPending = stored.specialtyPending,
                    )
                    _base.value = _base.value.copy(
                        specialtyKey = stored.specialtyKey,
                        specialtyOther = stored.specialtyOther,
                        specialtyLabel = stored.specialtyLabel,
                        specialtyPending = stored.specialtyPending,
                    )
                }
            }
        }
    }

    /* ── Simple edits ──────────────────────────────────────────────────────── */

    /**
     * Every form edit runs through here: update the draft, then persist the
     * whole form through the repository. Only Save pushes edits to the
     * server.
     */
    private fun edit(transform: (PublicProfile) -> PublicProfile) {
        // Bumped before the draft changes, so an in-flight init reconcile sees the edit and skips
        // the server copy.
        localEditSeq++
        val next = transform(_form.value)
        _form.value = next
        // Persists the captured `next`, not whatever `_form` holds when the coroutine runs.
        viewModelScope.launch { publicProfile.update(next) }
    }

    /**
     * Pick a specialty key; [other] carries the custom label for "Other".
     */
    fun setSpecialty(key: String, other: String = "") = edit {
        it.copy(
            specialtyKey = key,
            specialtyOther = other.take(PublicProfile.MAX_SPECIALTY_OTHER),
            // Cached label from the catalogue for instant display.
            specialtyLabel = _specialties.value.labelFor(key),
            specialtyPending = false,
        )
    }

    fun setPhone(phone: String) = edit { it.copy(phone = phone) }

    fun setPhonePublic(phonePublic: Boolean) = edit { it.copy(phonePublic = phonePublic) }

    fun setBio(bio: String) = edit { it.copy(bio = bio.take(PublicProfile.MAX_BIO)) }

    /**
     * Out-of-range values are clamped rather than rejected, e.g. -3 becomes 0 and 95 becomes 80.
     */
    fun setExperienceYears(years: Int) = edit { it.copy(experienceYears = years.coerceIn(0, PublicProfile.MAX_EXPERIENCE_YEARS)) }

    /**
     * Add expertise tags — accepts a single entry or a comma-separated paste
     * ("Diabetes, Hypertension"). Dedup is case-insensitive.
     */
    fun addExpertise(raw: String) {
        // Entries are checked only against existing tags. For example, "Diabetes, , hypertension"
        // with "Hypertension" already present adds just "Diabetes".
        val typed = raw.split(',')
            .map { it.trim().take(PublicProfile.MAX_EXPERTISE_ITEM) }
            .filter { it.isNotEmpty() }
        if (typed.isEmpty()) return
        edit { profile ->
            val added = typed.filterNot { item -> profile.expertise.any { it.equals(item, ignoreCase = true) } }
            // Keeps the first 40, so existing tags win and extra new ones are dropped.
            profile.copy(expertise = (profile.expertise + added).take(PublicProfile.MAX_EXPERTISE))
        }
    }

    fun removeExpertise(item: String) = edit {
        // Removal is an exact, case-sensitive match, unlike the check in addExpertise.
        it.copy(expertise = it.expertise.filterNot { existing -> existing == item })
    }

    /* ── Save ─────────────────────────────────────────────────────────────── */

    fun save() {
        // Ignores repeat taps while a save is running. Mode returns to Idle after every result,
        // including Failed.
        if (_mode.value == SaveMode.Saving) return
        _mode.value = SaveMode.Saving
        viewModelScope.launch {
            // Saves the draft as it was at launch. Edits made during the save are replaced by the
            // reconciled re-read below.
            val result = publicProfile.save(_form.value)
            // Re-read the base and the form from the repository's
            // reconciled local state.
            _base.value = publicProfile.observeBase().first()
            _form.value = publicProfile.observeProfile().first()
            _mode.value = SaveMode.Idle
            _toast.value = when (result) {
                PublicProfileSaveResult.Saved -> "Profile updated"
                PublicProfileSaveResult.SpecialtyFailed ->
                    "Saved, except your specialty — try that one again"
                PublicProfileSaveResult.Failed ->
                    "Couldn't reach the server — your edits are still on this device"
            }
        }
    }

    /** Revert every unsaved edit (non-specialty fields and specialty). */
    fun discard() {
        localEditSeq++
        val restored = _base.value
        _form.value = restored
        viewModelScope.launch { publicProfile.update(restored) } // bring the stored copy back in line
    }

    /* ── Photo ─────────────────────────────────────────────────────────────── */

    fun onPhotoPicked(picked: PickedImage?) {
        if (picked == null) return // cancelled — keep whatever was shown
        // Progress is capped at 99, so 100% is never shown. The bar ends by switching to Idle or
        // Failed, e.g. a fraction of 1.0 gives 100, which is shown as 99.
        _photo.value = PhotoState.Uploading(0)
        viewModelScope.launch {
            when (
                publicProfile.uploadPhoto(
                    picked.bytes,
                    picked.fileName,
                    picked.mimeType,
                    { fraction ->
                        _photo.value = PhotoState.Uploading((fraction * 100).toInt().coerceIn(0, 99))
                    },
                )
            ) {
                is PhotoUploadResult.Uploaded -> {
                    _photo.value = PhotoState.Idle
                    // The channel is conflated, so trySend never suspends. With no collector, only
                    // the latest signal is held.
                    _photoReplaced.trySend(Unit)
                    // Re-read form and base so the new photo is not itself
                    // an unsaved change.
                    _form.value = publicProfile.observeProfile().first()
                    _base.value = publicProfile.observeBase().first()
                }
                PhotoUploadResult.Failed -> _photo.value = PhotoState.Failed
            }
        }
    }

    /* ── Letterhead ────────────────────────────────────────────────────────── */

    /**
     * Toggle a degree in the comma-separated degrees list (matched
     * case-insensitively).
     */
    fun toggleDegree(degree: String) {
        val current = _letterhead.value.degrees
            .split(',').map { it.trim() }.filter { it.isNotEmpty() }
        // "MBBS, FCPS" toggled with "mbbs" gives "FCPS". A degree that is added keeps the caller's
        // spelling.
        val next = if (current.any { it.equals(degree, ignoreCase = true) }) {
            current.filterNot { it.equals(degree, ignoreCase = true) }
        } else {
            current + degree
        }
        // Entries are rejoined with ", ", so the stored spacing is normalized on every toggle.
        setDegrees(next.joinToString(", "))
    }

    fun setDegrees(degrees: String) = editLetterhead { it.copy(degrees = degrees) }

    /** Apply a letterhead change in memory and persist it locally. */
    private fun applyLetterhead(profile: DoctorProfile) {
        _letterhead.value = profile
        viewModelScope.launch { profiles.update(profile) }
    }

    /** Push a new chamber and adopt the server's id when it differs from
       the one sent. */
    private suspend fun adoptCreated(chamber: Chamber) {
        when (val created = profiles.pushChamberCreated(chamber)) {
            null -> notifyOffline()
            else -> if (created.id != chamber.id) {
                applyLetterhead(_letterhead.value.let { current ->
                    current.copy(
                        chambers = current.chambers.map {
                            if (it.id == chamber.id) created else it
                        },
                        activeChamberId = if (current.activeChamberId == chamber.id) {
                            created.id
                        } else {
                            current.activeChamberId
                        },
                    )
                })
            }
        }
    }

    /** Every letterhead edit pushes the profile fields after a short
       debounce, coalescing rapid edits into one write. */
    private var letterheadPushJob: Job? = null
    private fun editLetterhead(transform: (DoctorProfile) -> DoctorProfile) {
        val next = transform(_letterhead.value)
        _letterhead.value = next
        // The local copy is written immediately. Only the server push is debounced.
        viewModelScope.launch { profiles.update(next) }
        // Each edit cancels the pending push. Only the last edit within 600 ms is sent, and it
        // reads `_letterhead.value` when the timer fires.
        letterheadPushJob?.cancel()
        letterheadPushJob = viewModelScope.launch {
            delay(PROFILE_PUSH_DEBOUNCE_MS)
            profiles.pushProfileFields(_letterhead.value)
        }
    }

    /* ── Chambers ──────────────────────────────────────────────────────────── */

    /**
     * Insert a new chamber or replace an existing one in the in-memory
     * list, then push just that row.
     */
    fun saveChamber(chamber: Chamber, isNew: Boolean) {
        if (isNew) {
            // Mint a client-side id for the new chamber.
            val newId = UUID.randomUUID().toString()
            val minted = chamber.copy(id = newId)
            val current = _letterhead.value
            applyLetterhead(current.copy(chambers = current.chambers + minted))
            viewModelScope.launch {
                // A null result means the push did not reach the server. The minted id is kept
                // either way.
                if (profiles.pushChamberCreated(minted) == null) notifyOffline()
            }
        } else {
            val updatedChambers = _letterhead.value.chambers.map {
                if (it.id == chamber.id) chamber else it
            }
            val updated = _letterhead.value.copy(chambers = updatedChambers)
            applyLetterhead(updated)
            viewModelScope.launch {
                // The default chamber syncs through the insert path.
                if (chamber.id == "default") {
                    adoptCreated(chamber)
                } else if (!profiles.pushChamberUpdated(chamber)) {
                    notifyOffline()
                }
            }
        }
    }

    /**
     * Remove a chamber; the only remaining chamber can't be removed. If the
     * removed chamber was active, the first remaining one becomes active.
     */
    fun removeChamber(id: String) {
        val chambers = _letterhead.value.chambers
        // With one chamber or none, nothing is removed and a toast explains why.
        if (chambers.size <= 1) {
            _toast.value = "This is your only chamber — add another before removing it"
            return
        }
        val survivors = chambers.filterNot { it.id == id }
        applyLetterhead(
            _letterhead.value.copy(
                chambers = survivors,
                activeChamberId = if (_letterhead.value.activeChamberId == id) {
                    // At least two chambers existed and at most one was filtered out, so
                    // `survivors` is never empty here.
                    survivors.first().id
                } else {
                    _letterhead.value.activeChamberId
                },
            ),
        )
        viewModelScope.launch {
            if (!profiles.pushChamberRemoved(id)) notifyOffline()
        }
    }

    /** Make another chamber the active one. */
    fun makeMainChamber(id: String) {
        applyLetterhead(_letterhead.value.copy(activeChamberId = id))
        viewModelScope.launch {
            if (!profiles.pushActiveChamber(id)) notifyOffline()
        }
    }

    private fun notifyOffline() {
        _toast.value = "Saved on this device — will sync when you're back online"
    }

    /**
     * The UI clears the toast after showing it, so the same message is not shown again.
     */
    fun consumeToast() { _toast.value = null }
}
