package com.tn.rxindexapp.presentation.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.domain.model.SpecialtyCatalogue
import com.tn.rxindexapp.domain.model.VerificationStatus
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.ProfilePushResult
import com.tn.rxindexapp.domain.repository.ProfileSyncResult
import com.tn.rxindexapp.domain.repository.PublicProfileRepository

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Holds the doctor profile as a local draft.
 *
 * Every setter edits the draft in memory; **Save** writes it to the store and
 * pushes the profile fields and chamber changes to the server. **Back** discards
 * the draft by restoring the store to the last saved snapshot.
 *
 * For a verified doctor a name/BMDC change is held back until the doctor
 * confirms it (it restarts verification) or undoes it.
 */
class DoctorProfileViewModel(
    private val repository: DoctorProfileRepository,
    private val publicProfile: PublicProfileRepository,
) : ViewModel() {

    private val _profile = MutableStateFlow(repository.cached ?: DoctorProfile.EMPTY)
    val profile: StateFlow<DoctorProfile> = _profile.asStateFlow()

    /**
     * Chamber ids whose create push failed. Such a chamber counts as not yet on
     * the server, so a later Save tries to create it again.
     */
    private val needsCreate = mutableSetOf<String>()

    /** The stored snapshot the current draft was based on — the "saved" baseline. */
    private val _saved = MutableStateFlow(keptChambers(_profile.value, _profile.value))

    /**
     * The profile last written to the store by this screen; [discard] skips the
     * store write when the saved baseline already matches it.
     */
    private var lastStored: DoctorProfile = _profile.value
    /**
     * With a cached profile, Save is allowed before the first store read finishes.
     */
    private val _loaded = MutableStateFlow(repository.cached != null)
    val loaded: StateFlow<Boolean> = _loaded.asStateFlow()
    /**
     * The specialty the doctor chose but hasn't saved yet (key to free text);
     * null means there is no pending choice. While set, store emissions don't
     * overwrite the displayed [_specialty], and the next Save publishes it —
     * see [saveNow].
     */
    private val _specialtyDraft = MutableStateFlow<Pair<String, String>?>(null)

    /**
     * One-shot messages for the screen. Buffered, so a `send` before the
     * collector attaches is held rather than dropped.
     */
    private val _toast = Channel<String>(Channel.BUFFERED)
    val toast: Flow<String> = _toast.receiveAsFlow()

    /**
     * Set when a verified doctor changes the name or BMDC. While true, [save]
     * only asks the doctor to choose between [confirmIdentityChange] (save and
     * re-verify) and [cancelIdentityChange] (revert name/BMDC; other edits stay
     * in the draft).
     */
    private val _identityChangePending = MutableStateFlow(false)
    val identityChangePending: StateFlow<Boolean> = _identityChangePending.asStateFlow()

    // The specialty catalogue: starts from the built-in seed, then the stored
    // copy, then a refreshed one.
    private val _specialties = MutableStateFlow(SpecialtyCatalogue.SEED)
    val specialties: StateFlow<SpecialtyCatalogue> = _specialties.asStateFlow()

    // The doctor's own chosen specialty. It is not part of the profile draft and
    // is not counted by the local-edit sequence: see [_specialtyDraft]/[chooseSpecialty].
    private val _specialty = MutableStateFlow(publicProfile.cached ?: PublicProfile.EMPTY)
    val specialty: StateFlow<PublicProfile> = _specialty.asStateFlow()

    // --- Changed-since-save tracking (the discard-changes guard) -------------

    /** True when the chamber [id] is known to the server: it is in [saved], is not
     *  the built-in default chamber and has no failed create pending. */
    private fun isOnServer(id: String, saved: DoctorProfile): Boolean =
        id != "default" && id !in needsCreate && saved.chambers.any { it.id == id }

    /**
     * The chambers of [p] that survive: every named chamber and every chamber
     * already on the server. If none remain an empty chamber is used, and the
     * active chamber falls back to the first one when it was dropped.
     */
    private fun keptChambers(p: DoctorProfile, saved: DoctorProfile): DoctorProfile {
        // At least one chamber always survives: with none left, a single Chamber.EMPTY is used.
        val kept = p.chambers.filter { it.name.isNotBlank() || isOnServer(it.id, saved) }.ifEmpty { listOf(Chamber.EMPTY) }
        // When the active chamber was dropped, the first kept chamber becomes active.
        val active = if (kept.any { it.id == p.activeChamberId }) p.activeChamberId else kept.first().id
        return p.copy(chambers = kept, activeChamberId = active)
    }

    /**
     * A new chamber that has detail fields but an empty name. [keptChambers]
     * drops it from what gets saved, so it is surfaced to the doctor and keeps
     * the draft dirty until it is named.
     */
    private fun findUnnamedChamber(draft: DoctorProfile, saved: DoctorProfile): Chamber? =
        draft.chambers.firstOrNull { it.name.isBlank() && it.hasDetails && !isOnServer(it.id, saved) }

    /**
     * The Save payload for the header name/BMDC: a blank control falls back to
     * the last non-blank value, so clearing a field never sends an empty name or
     * BMDC. Built with plain `copy`, not `edit`, because the payload is not the draft.
     */
    private fun savable(p: DoctorProfile): DoctorProfile =
        p.copy(name = p.name.ifBlank { keptName }, bmdc = p.bmdc.ifBlank { keptBmdc })

    /** Reset the draft AND the saved-baseline in lock-step. */
    private fun adoptSaved(p: DoctorProfile) {
        _profile.value = p
        // Passing p as its own saved profile makes every chamber of p count as on the server,
        // except "default" and ids in needsCreate.
        _saved.value = keptChambers(p, p)
        baselineName = p.name
        baselineBmdc = p.bmdc
        // A blank control re-shows the saved value, never an old abandoned draft.
        keptName = p.name
        keptBmdc = p.bmdc
        _identityChangePending.value = false
    }

    // ── Local edits to the draft (in-memory) ─────────────────────────────────
    /** Count of local edits to the draft. A store read captures it first and
     *  only replaces the draft if no edit landed while the read was in flight.
     *  Only [edit] bumps it, not [adoptSaved]. */
    private var localEditSeq = 0

    /** Applies [transform] to the draft and counts it as a local edit. */
    private fun edit(transform: (DoctorProfile) -> DoctorProfile) {
        val next = transform(_profile.value)
        // Bumped on every edit, including ones that leave the draft unchanged.
        localEditSeq++
        _profile.value = next
        // Remember the last non-blank control value so the Save payload can fall
        // back to it — a cleared header name/BMDC is display-only (see savable).
        if (next.name.isNotBlank()) keptName = next.name
        if (next.bmdc.isNotBlank()) keptBmdc = next.bmdc
    }
    /**
     * Initialised from the starting draft, so a blank control falls back to the cached or empty
     * profile until an edit or adoptSaved updates it.
     */
    private var keptName = _profile.value.name
    private var keptBmdc = _profile.value.bmdc

    private fun editChamber(id: String, transform: (Chamber) -> Chamber) = edit { p ->
        p.copy(chambers = p.chambers.map { if (it.id == id) transform(it) else it })
    }

    /**
     * Name and BMDC go through the identity check; the other fields are plain edits.
     */
    fun setName(value: String) = editIdentityField { it.copy(name = value) }
    fun setBmdc(value: String) = editIdentityField { it.copy(bmdc = value) }
    fun setDegrees(value: String) = edit { it.copy(degrees = value) }
    fun setDesignation(value: String) = edit { it.copy(designation = value) }
    fun setInstitute(value: String) = edit { it.copy(institute = value) }

    /**
     * Whether the doctor is verified, kept in step with the repository's
     * verification status.
     */
    private var verified = false

    /**
     * Edits the name or BMDC. For a verified doctor, flags a pending identity
     * change when the values that would be sent (see [savable]) differ from the
     * saved baseline, compared after trimming so whitespace-only edits don't count.
     */
    private fun editIdentityField(transform: (DoctorProfile) -> DoctorProfile) {
        edit(transform)
        // An unverified doctor never gets the identity prompt; a name/BMDC edit just joins the
        // draft.
        if (!verified) return
        val saving = savable(_profile.value)
        // Compares the Save payload, so clearing the field does not count as a change: the payload
        // falls back to the last non-blank value.
        _identityChangePending.value = saving.name.trim() != baselineName.trim() ||
            saving.bmdc.trim() != baselineBmdc.trim()
    }

    // ── Saving & the dirty draft ──────────────────────────────────────────────
    private var baselineName: String = _profile.value.name
    private var baselineBmdc: String = _profile.value.bmdc

    /**
     * True when the draft differs from the saved baseline, a named-less chamber
     * with details is waiting, or a specialty choice is pending.
     */
    val dirty: StateFlow<Boolean> = combine(_profile, _saved, _specialtyDraft) { draft, saved, specialty ->
        keptChambers(savable(draft), saved) != saved || findUnnamedChamber(draft, saved) != null
            || specialty != null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val unnamedChamber: StateFlow<Chamber?> = combine(_profile, _saved) { draft, saved -> findUnnamedChamber(draft, saved) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    init {
        viewModelScope.launch {
            // Seed the draft and its saved baseline from the first stored value,
            // unless the doctor has already started typing.
            val stored = repository.observeProfile().first()
            lastStored = stored
            // Zero means no edit landed while the first store read was suspended, so the stored
            // value may replace the draft.
            if (localEditSeq == 0) {
                adoptSaved(stored)
            } else {
                // The doctor typed while this read was in flight — keep the draft
                // and only refresh the saved baseline.
                _saved.value = keptChambers(stored, stored)
                baselineName = stored.name
                baselineBmdc = stored.bmdc
            }
            // Only adopt a specialty the doctor hasn't already chosen this session.
            val storedSpecialty = publicProfile.observeProfile().first()
            if (_specialtyDraft.value == null) _specialty.value = storedSpecialty
            _loaded.value = true
            // Converge the stored profile with the server after sign-in. If the
            // doctor edited meanwhile, only the baseline moves; the draft stays.
            val editsBefore = localEditSeq
            if (repository.syncAfterSignIn() is ProfileSyncResult.Synced) {
                val refreshed = repository.observeProfile().first()
                if (localEditSeq != editsBefore) {
                    _saved.value = keptChambers(refreshed, refreshed)
                    baselineName = refreshed.name
                    baselineBmdc = refreshed.bmdc
                } else {
                    adoptSaved(refreshed)
                }
            }
        }
        // Show the stored catalogue right away, then refresh it and show the result.
        viewModelScope.launch {
            // Shows the stored catalogue before the refresh call, so the list is not stuck on the
            // seed while the refresh runs.
            _specialties.value = publicProfile.observeSpecialties().first()
            publicProfile.refreshSpecialties()
            _specialties.value = publicProfile.observeSpecialties().first()
        }
        // Follow the stored specialty, but never over a pending choice (see [_specialtyDraft]).
        viewModelScope.launch {
            // Keeps collecting for the ViewModel's lifetime; emissions arriving while a choice is
            // pending are skipped, not replayed later.
            publicProfile.observeProfile().collect { if (_specialtyDraft.value == null) _specialty.value = it }
        }
        // Track verification; losing it clears any pending identity-change prompt.
        viewModelScope.launch {
            repository.verification.collect { v ->
                verified = v?.status == VerificationStatus.Verified
                // Losing verification also drops a pending prompt, so save is no longer blocked by
                // it.
                if (!verified) _identityChangePending.value = false
            }
        }
    }

    /**
     * Commit the draft (the Save button). Ignored until the profile has loaded
     * and while a save is running. A pending name/BMDC change must be confirmed
     * or undone first.
     */
    fun save() {
        if (!_loaded.value) return
        // Only one save runs at a time; a second tap while it is active is dropped, not queued.
        if (saveJob?.isActive == true) return // a double-tap doesn't start a second save
        if (_identityChangePending.value) {
            viewModelScope.launch {
                _toast.send("Choose \"Save and re-verify\" or \"Undo\" for the name/BMDC change first")
            }
            return
        }
        saveJob = viewModelScope.launch { saveNow() }
    }

    /** The running [save], used to ignore a second tap while it runs. */
    private var saveJob: Job? = null

    /** Confirm a flagged name/BMDC change and save it. */
    fun confirmIdentityChange() {
        // Cleared first so that save below passes the pending check. If save returns early (not
        // loaded, or already saving), the flag stays cleared.
        _identityChangePending.value = false
        save()
    }

    /** Undo the flagged name/BMDC change: revert both to the baseline while
     *  keeping the other edits, and reset keptName/keptBmdc to the baseline too,
     *  so a cleared control can't fall back to the reverted value. */
    fun cancelIdentityChange() {
        _identityChangePending.value = false
        keptName = baselineName
        keptBmdc = baselineBmdc
        // Goes through edit, not editIdentityField, so it counts as a local edit but does not
        // raise the prompt again.
        edit { it.copy(name = baselineName, bmdc = baselineBmdc) }
    }

    private suspend fun saveNow() {
        // Captured before any suspension, so removals, creates and updates are all diffed against
        // the baseline this save started from.
        val before = _saved.value
        val typed = _profile.value // the draft being committed — the adopt below compares against it
        // The payload drops unnamed new chambers and fills a blank name/BMDC from
        // keptName/keptBmdc. It is also what _saved becomes when nothing else changes.
        val stored = keptChambers(savable(typed), before)
        var draft = stored
        // The store is written before any push, so the edits are kept on the device even if every
        // push fails.
        repository.update(draft)
        // Set when any push fails; the edits are kept on the device either way.
        var failed = false

        // Push name/BMDC/credentials. While a BMDC is under review the name and
        // BMDC are locked: revert them in the draft to the baseline.
        draft = when (repository.pushProfileFields(draft)) {
            is ProfilePushResult.Saved -> {
                // The baseline moves only when the server accepted the fields. On Failed it stays,
                // so a verified doctor's next edit is still compared to the last accepted values.
                baselineName = draft.name
                baselineBmdc = draft.bmdc
                draft
            }
            is ProfilePushResult.LockedWhilePending -> {
                // Revert the draft, not just the store, so the adopt below doesn't
                // bring the rejected edit back on screen.
                draft = draft.copy(name = baselineName, bmdc = baselineBmdc)
                keptName = baselineName
                keptBmdc = baselineBmdc
                // The channel is buffered, so this message is held until the screen collects it.
                _toast.send("Your BMDC is under review — name and BMDC can't change until it's decided")
                draft
            }
            is ProfilePushResult.Failed -> {
                failed = true
                draft
            }
        }

        // Remove saved chambers the draft no longer has.
        val oldById = before.chambers.associateBy { it.id }
        val newIds = draft.chambers.map { it.id }.toSet()
        for (old in before.chambers) {
            // The built-in default chamber never has a removal pushed.
            if (old.id !in newIds && old.id != "default") {
                if (!repository.pushChamberRemoved(old.id)) failed = true
            }
        }
        // Create new named chambers and update changed saved ones. Ids the server
        // assigned to created chambers are collected and applied once after the loop.
        val minted = mutableMapOf<String, Chamber>()
        for (c in draft.chambers) {
            val old = oldById[c.id]
            // Checked against before, so a chamber whose earlier create failed (in needsCreate) is
            // created again rather than updated.
            if (!isOnServer(c.id, before)) {
                if (c.name.isBlank()) continue // stays a draft, nothing to push
                val created = repository.pushChamberCreated(c)
                if (created == null) {
                    // Remember the failed create so the chamber is retried on a later Save.
                    failed = true
                    needsCreate.add(c.id)
                } else {
                    needsCreate.remove(c.id)
                    // Keyed by the local id and recorded only when the server returned a different
                    // id, e.g. local "x" created as "42" gives minted["x"].
                    if (created.id != c.id) minted[c.id] = created
                }
            } else if (old != c) {
                if (!repository.pushChamberUpdated(c)) failed = true
            }
        }
        if (minted.isNotEmpty()) draft = adoptChambers(draft, minted)
        // A second store write is needed only when the pushes changed the draft: a
        // LockedWhilePending revert or minted ids.
        if (draft != stored) repository.update(draft)
        lastStored = draft
        // Push the active chamber only when it changed in this save and the
        // server knows that chamber.
        if (draft.activeChamberId != before.activeChamberId && isOnServer(draft.activeChamberId, draft)) {
            if (!repository.pushActiveChamber(draft.activeChamberId)) failed = true
        }

        // Publish a pending specialty choice; on failure it stays pending for the next Save.
        val draftSpecialty = _specialtyDraft.value
        if (draftSpecialty != null) {
            val (key, other) = draftSpecialty
            if (publicProfile.chooseSpecialty(key, other)) _specialtyDraft.value = null else failed = true
        }

        // Adopt the saved name/BMDC into the draft only if it wasn't edited while
        // the save ran; new chamber ids are adopted either way.
        if (_profile.value == typed) {
            // Built from typed rather than draft, so unnamed chambers that keptChambers left out
            // of the store stay on screen. A cleared header control shows the saved name/BMDC
            // again.
            _profile.value = adoptChambers(typed.copy(name = draft.name, bmdc = draft.bmdc), minted)
        } else {
            _profile.value = adoptChambers(_profile.value, minted)
        }
        // Always set to the kept-chambers payload, so dirty compares against the same shape it
        // builds from the draft.
        _saved.value = draft
        val message = if (failed) "Saved on device — will sync when back online" else "Saved"
        _toast.send(message)
    }

    /**
     * Replaces [p]'s chambers by the server-created ones in [minted] (keyed by the
     * local id) and repoints the active chamber. No-op when nothing was minted.
     */
    private fun adoptChambers(p: DoctorProfile, minted: Map<String, Chamber>): DoctorProfile {
        if (minted.isEmpty()) return p
        // Chambers not in minted are kept unchanged.
        val chambers = p.chambers.map { minted[it.id] ?: it }
        // Active chamber follows its chamber's new id, e.g. active "x" minted as "42" becomes
        // "42".
        val active = minted[p.activeChamberId]?.id ?: p.activeChamberId
        return p.copy(chambers = chambers, activeChamberId = active)
    }

    /**
     * Drop the draft: restore the store to the saved baseline without pushing
     * anything. Skipped when the store already holds that baseline.
     */
    fun discard() {
        val saved = _saved.value
        if (saved == lastStored) return
        // Set before the write is launched, so a second discard with the same baseline does not
        // queue another write.
        lastStored = saved
        viewModelScope.launch { repository.update(saved) }
    }

    // ── Chambers (list-shaped local edits, Save-committed) ────────────────────
    fun setChamberName(id: String, value: String) = editChamber(id) { it.copy(name = value) }
    fun setChamberAddress(id: String, value: String) = editChamber(id) { it.copy(address = value) }
    fun setChamberPhone(id: String, value: String) = editChamber(id) { it.copy(phone = value) }
    fun setChamberHours(id: String, value: String) = editChamber(id) { it.copy(hours = value) }
    fun setChamberVisitFee(id: String, value: Int?) = editChamber(id) { it.copy(visitFee = value) }
    fun setChamberFollowUpFee(id: String, value: Int?) = editChamber(id) { it.copy(followUpFee = value) }
    fun setChamberReportFee(id: String, value: Int?) = editChamber(id) { it.copy(reportFee = value) }

    fun addChamber() {
        // The random UUID is only a local id; the server may assign another on create.
        val fresh = Chamber(UUID.randomUUID().toString())
        // The new chamber becomes active but, while unnamed, is left out of the Save payload.
        edit { it.copy(chambers = it.chambers + fresh, activeChamberId = fresh.id) }
    }

    fun selectChamber(id: String) = edit { it.copy(activeChamberId = id) }

    /**
     * Drop a chamber from the draft; Save pushes the removal. The last chamber
     * can't be removed. Removing the active chamber makes the first remaining
     * one active.
     */
    fun removeChamber(id: String) {
        // At least one chamber always remains, so remaining below is never empty when the active
        // chamber is removed.
        if (_profile.value.chambers.size <= 1) return
        edit { p ->
            val remaining = p.chambers.filter { it.id != id }
            val active = if (p.activeChamberId == id) remaining.first().id else p.activeChamberId
            p.copy(chambers = remaining, activeChamberId = active)
        }
    }

    /** Chooses the specialty: it is shown immediately and kept as a pending
     *  choice ([_specialtyDraft]) that the next Save publishes. It doesn't go
     *  through [edit], so it doesn't count as a profile draft edit. */
    fun chooseSpecialty(key: String, other: String = "") {
        // A second choice before Save replaces the first; only the last one is published.
        _specialtyDraft.value = key to other
        // Label comes from the catalogue loaded at the time of the choice.
        _specialty.value = _specialty.value.copy(
            specialtyKey = key,
            specialtyOther = other,
            specialtyLabel = _specialties.value.labelFor(key),
            specialtyPending = false,
        )
    }
}
