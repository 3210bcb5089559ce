package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.AgeUnit
import com.tn.rxindexapp.domain.model.Clinical
import com.tn.rxindexapp.domain.model.FollowUp
import com.tn.rxindexapp.domain.model.Gender
import com.tn.rxindexapp.domain.model.Patient
import com.tn.rxindexapp.domain.model.Prescription
import com.tn.rxindexapp.domain.model.PrescriptionItem
import com.tn.rxindexapp.domain.model.template.ClinicalTemplate
import com.tn.rxindexapp.domain.model.template.TemplateGroup
import com.tn.rxindexapp.presentation.screens.builder.clinical.ClinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.clinId
import com.tn.rxindexapp.presentation.screens.builder.clinical.clinicalFromLegacyNotes
import com.tn.rxindexapp.presentation.screens.builder.clinical.linesOf
import com.tn.rxindexapp.presentation.screens.builder.clinical.resetKeepingVitals
import com.tn.rxindexapp.presentation.screens.builder.clinical.set
import com.tn.rxindexapp.presentation.screens.builder.clinical.withLinesOf
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** True when any patient field, medicine or clinical section has been filled in. */
val BuilderState.hasWork: Boolean
    get() = patientName.isNotBlank() ||
        age.isNotBlank() ||
        weight.isNotBlank() ||
        allergies.isNotBlank() ||
        medicines.isNotEmpty() ||
        !clinical.isEmpty

/** At least one prescription-bearing fact exists: a medicine, investigation, advice or follow-up. */
val BuilderState.canHandOver: Boolean
    get() = medicines.isNotEmpty() ||
        clinical.inv.isNotEmpty() ||
        clinical.advice.isNotEmpty() ||
        !clinical.followUp.isEmpty

class RxDraftStore {

    /** Id of the prescription being drafted; a fresh one for every new draft. */
    var draftId: String = newId()
        private set

    private fun newId(): String = UUID.randomUUID().toString()

    // State flows
    private val _state = MutableStateFlow(BuilderState())
    val state: StateFlow<BuilderState> = _state.asStateFlow()

    /**
     * Snapshot of the last-known *saved* state of the current prescription,
     * `null` when nothing has been saved or loaded. The dirty-check compares
     * live state against this.
     */
    private var keptState: BuilderState? = null

    /**
     * Queue patient this draft was seeded from, `null` when it was not seeded
     * from the queue. Guards [startVisit] against re-opening the same in-progress
     * consultation on a second tap.
     */
    var seededFromQueueId: String? = null
        private set

    // ---- Identity ----
    fun setPatientName(value: String) = _state.update { it.copy(patientName = value) }
    /**
     * Digits only, at most three: "12a34" becomes "123".
     */
    fun setAge(value: String)         = _state.update { it.copy(age = value.filter { c -> c.isDigit() }.take(3)) }
    fun setAgeUnit(value: AgeUnit)    = _state.update { it.copy(ageUnit = value) }
    fun setGender(value: Gender)      = _state.update { it.copy(gender = value) }
    /**
     * Digits and dots, at most five characters: "72.5kg" becomes "72.5".
     */
    fun setWeight(value: String)      = _state.update { it.copy(weight = value.filter { c -> c.isDigit() || c == '.' }.take(5)) }
    /**
     * Capped at 120 characters.
     */
    fun setAllergies(value: String)   = _state.update { it.copy(allergies = value.take(120)) }

    // ---- Clinical (CC + O/E + vitals + follow-up) ----
    private inline fun updateClinical(block: Clinical.() -> Clinical) =
        _state.update { it.copy(clinical = it.clinical.block()) }

    /**
     * Trimmed, and blank input is ignored. Repeats of an existing line are allowed here.
     */
    fun addClinLine(id: ClinId, text: String) { val t = text.trim(); if (t.isNotBlank()) updateClinical { withLinesOf(id, linesOf(id) + t) } }
    fun addClinLines(id: ClinId, lines: List<String>) = updateClinical {
        // Incoming lines are checked only against existing lines. Duplicates within lines itself
        // are all added.
        val cur = linesOf(id); withLinesOf(id, cur + lines.filterNot { it in cur })
    }
    /**
     * An out-of-range index leaves the lines unchanged.
     */
    fun removeClinLine(id: ClinId, index: Int) = updateClinical { withLinesOf(id, linesOf(id).filterIndexed { i, _ -> i != index }) }
    fun removeClinText(id: ClinId, text: String) = updateClinical {
        // Remove by value: every line equal to [text] goes.
        withLinesOf(id, linesOf(id).filterNot { it == text })
    }
    fun setClinLine(id: ClinId, index: Int, text: String) = updateClinical {
        // An out-of-range index changes nothing. Text is stored as given, untrimmed.
        withLinesOf(id, linesOf(id).mapIndexed { i, v -> if (i == index) text else v })
    }
    /** Clears a section — or, for follow-up, the whole dropdown block. */
    fun clearClin(id: ClinId) = updateClinical {
        if (id == ClinId.FU) copy(followUp = FollowUp()) else withLinesOf(id, emptyList())
    }
    fun setVital(key: String, value: String) = updateClinical { copy(vitals = vitals.set(key, value)) }
    /**
     * A preset and an explicit date are exclusive; setting one clears the other.
     */
    fun setFollowUpWhen(whenKey: String) = updateClinical { copy(followUp = followUp.copy(whenKey = whenKey, date = "")) }
    fun setFollowUpDate(isoDate: String) = updateClinical { copy(followUp = followUp.copy(whenKey = "", date = isoDate)) }
    fun setFollowUpNote(note: String)    = updateClinical { copy(followUp = followUp.copy(note = note)) }
    fun resetClinical() = _state.update { it.copy(clinical = it.clinical.resetKeepingVitals()) }

    // ---- Templates: apply a whole bundle in one shot ----
    fun applyGroup(group: TemplateGroup, members: List<ClinicalTemplate>) = _state.update { s ->
        var clin = s.clinical
        var allMeds = s.medicines

        for (m in members) {
            if (m.section.isMedicine) {
                // Medications are NOT chips — append each bundled drug as a row
                // in the prescribing pad, skipping ones already written there.
                val seen = allMeds.map { it.name.trim().lowercase() }.toMutableSet()
                for (med in m.medicines) {
                    val item = med.toPrescriptionItem()
                    if (seen.add(item.name.trim().lowercase())) allMeds = allMeds + item
                }
            } else {
                val cid = m.section.clinId()
                val cur = clin.linesOf(cid)
                // Clinical lines are deduplicated by exact text against the existing lines only.
                clin = clin.withLinesOf(cid, cur + m.lines.filterNot { it in cur })
            }
        }

        // Seed the bundle's own follow-up only when none is filled in yet.
        if (group.hasFollowUp && clin.followUp.isEmpty) {
            clin = clin.copy(
                followUp = FollowUp(
                    whenKey = group.followUpWhen,
                    note = group.followUpNote(s.bengali),
                ),
            )
        }

        s.copy(clinical = clin, medicines = allMeds)
    }

    // ---- Medicines ----
    fun addMedicine(item: PrescriptionItem) = _state.update { it.copy(medicines = it.medicines + item.withNewId()) }
    /**
     * An unknown id leaves the list unchanged.
     */
    fun updateMedicine(item: PrescriptionItem) = _state.update { s -> s.copy(medicines = s.medicines.map { if (it.id == item.id) item else it }) }
    fun removeMedicine(id: String) = _state.update { s -> s.copy(medicines = s.medicines.filter { it.id != id }) }

    // ---- Draft lifecycle ----
    /** Full reset to a brand-new prescription. */
    fun clear() {
        // Resetting the queue link and the saved snapshot too means the new draft is neither
        // AlreadyOpen nor clean.
        draftId = newId()
        seededFromQueueId = null
        keptState = null
        _state.update { BuilderState() }
    }

    /**
     * Starts a new prescription. Unlike [clear], this refuses to run over
     * unsaved work. Returns `false` when the draft holds unsaved work.
     */
    fun startNew(): Boolean {
        // Returns false and leaves the draft untouched when it holds unsaved work.
        if (hasUnsavedWork) return false
        clear()
        return true
    }

    /**
     * Seeds the builder from a queued patient. CC, O/E and vitals carry over,
     * patient identity pre-fills, medicines stay empty. Always sets a fresh
     * [draftId].
     *
     * Blocks over unsaved work unless [replaceExisting] is set, and refuses to
     * re-open the *same* queue patient it already seeded while that draft still
     * holds work.
     */
    fun startVisit(seed: VisitSeed, replaceExisting: Boolean = false): StartVisitOutcome {
        val cur = _state.value
        // Already seeded for this exact patient: the work in hand IS their
        // consultation. Re-entering must never rebuild from the patient entry.
        if (seededFromQueueId == seed.queueId && cur.hasWork) return StartVisitOutcome.AlreadyOpen
        if (!replaceExisting && hasUnsavedWork) return StartVisitOutcome.NeedsConfirmation

        draftId = newId()
        seededFromQueueId = seed.queueId
        // Replaces the whole state, so earlier medicines and clinical lines are dropped.
        _state.value = BuilderState(
            patientName = seed.patient.fullName,
            age = seed.patient.age?.takeIf { it > 0 }?.toString().orEmpty(),
            ageUnit = seed.patient.ageUnit,
            gender = seed.patient.gender,
            weight = seed.patient.weightKg.orEmpty(),
            allergies = seed.patient.allergies.orEmpty(),
            clinical = Clinical(
                cc = seed.cc,
                oe = seed.oe,
                vitals = seed.vitals,
                vitalsFrom = seed.vitalsFrom,
            ),
            // Display-language preference is kept from the current state.
            bengali = cur.bengali,
        )
        // The seeded state counts as saved, so an untouched seeded visit is not unsaved work and
        // startNew may discard it.
        keptState = _state.value
        return StartVisitOutcome.Seeded
    }

    /**
     * True when there is drafted work and it differs from the last known saved
     * state.
     */
    val hasUnsavedWork: Boolean
        get() {
            val s = _state.value
            // Relies on BuilderState equality. With no snapshot (null), any work counts as
            // unsaved.
            return s.hasWork && s != keptState
        }

    /**
     * Records that [snapshot] is the saved state of draft [id]. No-op when the
     * user already moved on to a different draft (e.g. started a new one while
     * an edit was mid-save) — the fresher draft must not inherit an older
     * draft's safe-to-discard snapshot and lose its dirty-guard.
     */
    fun markSaved(id: String, snapshot: BuilderState) {
        if (id == draftId) keptState = snapshot
    }

    /** Load an existing prescription for editing under a fresh draft id. */
    fun loadFrom(prescription: Prescription) = _state.update {
        draftId = newId()
        seededFromQueueId = null // an edit is user-initiated, not queue-seeded
        // Older prescriptions without structured clinical data are rebuilt from their free-text
        // notes.
        val clin = if (!prescription.clinical.isEmpty) prescription.clinical
                   else clinicalFromLegacyNotes(prescription.clinicalNotes)
        val loaded = BuilderState(
            patientName = prescription.patient.fullName,
            age = prescription.patient.age?.toString().orEmpty(),
            ageUnit = prescription.patient.ageUnit,
            gender = prescription.patient.gender,
            weight = prescription.patient.weightKg.orEmpty(),
            allergies = prescription.patient.allergies.orEmpty(),
            clinical = clin,
            medicines = prescription.medicines.map { it.withNewId() },
            bengali = it.bengali,
        )
        // Taken after the medicines get their new ids, so the loaded draft equals its snapshot and
        // starts clean.
        keptState = loaded // as saved
        loaded
    }

    /**
     * The caller can pass the exact state being saved and later hand the same value to markSaved.
     * The id is read from draftId at call time. An empty or non-numeric age becomes null.
     */
    fun toPrescription(s: BuilderState = _state.value): Prescription = Prescription(
        id = draftId,
        patient = Patient(
            fullName = s.patientName.trim(),
            age = s.age.toIntOrNull(),
            gender = s.gender,
            weightKg = s.weight.trim().ifBlank { null },
            ageUnit = s.ageUnit,
            allergies = s.allergies.trim().ifBlank { null },
        ),
        medicines = s.medicines,
        clinical = s.clinical,
    )


}
