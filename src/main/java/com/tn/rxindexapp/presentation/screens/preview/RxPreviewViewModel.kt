package com.tn.rxindexapp.presentation.screens.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.network.ApiResponse
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.model.PrintSettings
import com.tn.rxindexapp.domain.model.dosing.Regimen
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.domain.repository.PrescriptionRepository
import com.tn.rxindexapp.domain.repository.PrescriptionSyncRepository
import com.tn.rxindexapp.domain.repository.PrintSettingsRepository
import com.tn.rxindexapp.domain.usecase.FormatPrescriptionUseCase
import com.tn.rxindexapp.presentation.common.RxDocStamp
import com.tn.rxindexapp.presentation.screens.builder.BuilderState
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.builder.canHandOver
import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.service.PrescriptionPrintService
import com.tn.rxindexapp.service.WhatsAppShareService

import io.ktor.client.plugins.ClientRequestException

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime

class RxPreviewViewModel(
    private val store: RxDraftStore,
    private val profileRepository: DoctorProfileRepository,
    private val printSettingsRepository: PrintSettingsRepository,
    private val whatsAppShareService: WhatsAppShareService,
    private val printService: PrescriptionPrintService,
    private val formatPrescriptionUseCase: FormatPrescriptionUseCase,
    private val prefs: Prefs,
    private val prescriptionRepository: PrescriptionRepository,
    private val prescriptionSyncRepository: PrescriptionSyncRepository,
    private val doctorApi: DoctorApi
) : ViewModel() {

    val draft: StateFlow<BuilderState> = store.state

    private val _profile = MutableStateFlow(DoctorProfile.EMPTY)
    val profile = _profile.asStateFlow()

    private val _printSettings = MutableStateFlow(PrintSettings.DEFAULT)

    /**
     * Starts as Bengali. This class only writes the language preference and never reads it back.
     */
    private val _bengali = MutableStateFlow(true)
    val bengali = _bengali.asStateFlow()

    fun setBengali(value: Boolean) {
        _bengali.value = value
        // The in-memory flag changes at once, and the stored preference is written afterwards in
        // the background.
        viewModelScope.launch { prefs.setLanguage(if (value) LANG_BENGALI else LANG_ENGLISH) }
    }

    /**
     * Buffered so that send rarely suspends. receiveAsFlow hands each message to a single
     * collector.
     */
    private val _toast = Channel<String>(Channel.BUFFERED)
    val toast = _toast.receiveAsFlow()

    /**
     * Both values are fixed for the life of this ViewModel, so every render and hand-over shares
     * one Rx ID and date.
     */
    val rxId: String = RxDocStamp.rxId()
    val date: String = RxDocStamp.date()

    private val _serial = MutableStateFlow<String?>(null)
    /**
     * Shows the server serial once one is known and falls back to rxId until then; Eagerly keeps
     * the value current even with no collector, so hand-overs read the latest stamp.
     */
    val rxStamp: StateFlow<String> = _serial.map { it ?: rxId }
        .stateIn(viewModelScope, SharingStarted.Eagerly, rxId)

    init {
        viewModelScope.launch {
            _profile.value = profileRepository.observeProfile().first()
        }
        viewModelScope.launch {
            _printSettings.value = printSettingsRepository.observeSettings().first()
        }
        // Pick up the serial if this draft was already saved with one, so the stamp
        // shows it instead of the fallback Rx ID.
        viewModelScope.launch {
            // Any non-Success response leaves the serial null, and the stamp keeps showing rxId.
            val existing =
                (prescriptionRepository.getPrescriptionById(store.draftId) as? ApiResponse.Success)?.data
            existing?.serial?.let { _serial.value = it }
        }
    }

    // Local live preview, rendered with the same prescriptionHtml builder used for
    // print and PDF, so the on-screen preview matches the printed paper.
    val previewHtml: StateFlow<String> = kotlinx.coroutines.flow.combine(
        store.state, _profile, _bengali, _printSettings, rxStamp
    ) { state, profile, bn, printSettings, stamp ->
        prescriptionHtml(
            profile = profile,
            draft = state,
            rxStamp = stamp,
            date = date,
            logoDataUri = logoDataUri(),
            footerFixed = false,
            bengali = bn,
            settings = printSettings
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "")

    private var cachedLogoDataUri: String? = null

    /** The app mark as a data URI, so the printed Rx carries the rxIndex logo; empty if it can't be read. */
    private suspend fun logoDataUri(): String {
        // The first result is cached, including the empty string on a failed read, so the resource
        // is read at most once per ViewModel.
        cachedLogoDataUri?.let { return it }
        val uri = runCatching {
            "data:image/png;base64," + kotlin.io.encoding.Base64.encode(Res.readBytes("drawable/rxindex_mark.png"))
        }.getOrDefault("")
        cachedLogoDataUri = uri
        return uri
    }

    /**
     * Saves the current draft under the active chamber, gives a connected sync a bounded
     * chance to assign it a serial, and returns the serial known so far (null if none).
     * Any failure along the way is swallowed; the hand-over then uses the Rx ID.
     */
    private suspend fun finalizeAndFetchSerial(): String? {
        // Any exception in the save, sync or lookup is caught here, so the caller still gets
        // whatever serial was already known.
        runCatching {
            val active = profileRepository.observeProfile().first().activeChamberId
            val snapshot = store.state.value
            // The chamber is taken from the profile at hand-over time, overriding whatever
            // chamberId the draft carried.
            val prescription = store.toPrescription(snapshot).copy(chamberId = active)
            // Only mark the draft saved when the local save succeeded.
            val saved =
                prescriptionRepository.savePrescription(prescription, localOnly = false) is ApiResponse.Success
            // The snapshot passed is the one read before the save, not the store's state after it.
            if (saved) store.markSaved(prescription.id, snapshot)
            // A connected sync assigns this row its serial. Cap the wait so an offline
            // hand-over stays fast.
            kotlinx.coroutines.withTimeoutOrNull(SYNC_TIMEOUT_MS) { prescriptionSyncRepository.sync() }
            (prescriptionRepository.getPrescriptionById(prescription.id) as? ApiResponse.Success)
                ?.data?.serial?.let { _serial.value = it }
        }
        // If this run found no serial, a serial set earlier (for example by init) is still
        // returned.
        return _serial.value
    }

    fun shareViaWhatsApp() {
        viewModelScope.launch {
            // Nothing is saved or handed over unless the draft has content.
            if (!draft.value.canHandOver) {
                _toast.send(NOTHING_TO_HAND_OVER)
                return@launch
            }
            // This call is made for its save and serial side effects. The shared text is built
            // from the store, not from the returned serial.
            finalizeAndFetchSerial()
            val text = formatPrescriptionUseCase(
                store.toPrescription(),
                _profile.value,
                bengali = _bengali.value
            )
            whatsAppShareService.shareViaWhatsApp(text)
            _toast.send("Opening WhatsApp…")
        }
    }

    /** Doctor-name-first file name with the serial (or Rx ID), for the printed / saved document. */
    private fun documentName(): String {
        // Every run of characters outside ASCII letters and digits becomes one underscore, so "Dr.
        // X  Y" gives "Dr_X_Y". A name with no ASCII letters or digits collapses to an empty slug.
        val nameSlug = _profile.value.name.trim()
            .replace(Regex("[^A-Za-z0-9]+"), "_").trim('_')
        val id = _serial.value ?: rxId
        // Blank parts are dropped, so an empty slug yields just the id rather than a leading "-".
        // For example, "Dr_X_Y" with serial "123" gives "Dr_X_Y-123".
        return listOf(nameSlug, id).filter { it.isNotBlank() }.joinToString("-")
    }

    /** Renders the Rx to its document HTML and hands it to the print service. */
    fun print() {
        viewModelScope.launch {
            if (!draft.value.canHandOver) {
                _toast.send(NOTHING_TO_HAND_OVER)
                return@launch
            }
            // This falls back to rxId when no serial could be settled.
            val stamp = finalizeAndFetchSerial() ?: rxId
            val settings = _printSettings.value
            val html = prescriptionHtml(
                profile = _profile.value,
                draft = draft.value,
                rxStamp = stamp,
                date = date,
                logoDataUri = logoDataUri(),
                footerFixed = printService.footerAtPageBottom,
                bengali = _bengali.value,
                settings = settings
            )
            // documentName() runs after finalizeAndFetchSerial, so the file name uses the same
            // serial as the stamp on the page.
            val started = printService.printHtml(html, documentName(), settings.paperSize)
            _toast.send(if (started) "Sent to printer" else "Printing isn't available")
        }
    }

    /** Renders the same paper as [print] and hands it over as a PDF. */
    fun sharePdf() {
        viewModelScope.launch {
            if (!draft.value.canHandOver) {
                _toast.send(NOTHING_TO_HAND_OVER)
                return@launch
            }
            val stamp = finalizeAndFetchSerial() ?: rxId
            val settings = _printSettings.value
            val html = prescriptionHtml(
                profile = _profile.value,
                draft = draft.value,
                rxStamp = stamp,
                date = date,
                logoDataUri = logoDataUri(),
                footerFixed = printService.footerAtPageBottom,
                bengali = _bengali.value,
                settings = settings
            )
            val started = printService.sharePdf(html, documentName(), settings.paperSize)
            _toast.send(if (started) "Preparing PDF…" else "PDF sharing isn't available")
        }
    }

    // ─── Hosted share-link state ───────────────────────────────────────────────
    /**
     * A freshly minted hosted-link share: the absolute URL the doctor shares and the
     * composed message body.
     */
    data class ShareLinkText(val url: String, val message: String)

    private val _shareLink = Channel<ShareLinkText>(Channel.BUFFERED)

    /**
     * One event per successfully minted share link, carrying the URL + the message body.
     * A Channel (not a StateFlow) so a second share re-triggers even with identical content.
     */
    val shareLink = _shareLink.receiveAsFlow()

    /**
     * Mint a hosted-link share of this prescription and hand back the URL plus a
     * ready-to-send message body (doctor label, the URL, an expiry date).
     *
     * Failures surface as toasts: [SYNC_FIRST] when the Rx isn't known to the server yet
     * (or the server answers 404), status-specific messages for 410 and 429,
     * [LINK_FAILED] on any other failure, and [NOTHING_TO_HAND_OVER] when the doctor
     * hasn't added anything.
     */
    fun shareLink() {
        viewModelScope.launch {
            if (!draft.value.canHandOver) {
                _toast.send(NOTHING_TO_HAND_OVER)
                return@launch
            }
            // Save and try to settle the serial first.
            finalizeAndFetchSerial()
            // The link is minted for the store's draftId.
            val id = store.draftId
            // Only mint when the server already knows this Rx.
            if (!prescriptionRepository.isKnownToServer(id)) {
                _toast.send(SYNC_FIRST)
                return@launch
            }
            // ClientRequestException carries the 4xx status, so it must be caught before the
            // general Exception handler.
            val share = try {
                doctorApi.createShareLink(id).share
            } catch (e: ClientRequestException) {
                _toast.send(
                    when (e.response.status.value) {
                        // 404 not found / 410 deleted / 429 too many links.
                        404 -> SYNC_FIRST
                        410 -> "This prescription was deleted"
                        429 -> "Too many links just now — try again in a while"
                        else -> LINK_FAILED
                    }
                )
                return@launch
            } catch (_: Exception) {
                _toast.send(LINK_FAILED)
                return@launch
            }
            // A missing share or a blank URL counts as a failure, just like an exception.
            if (share != null && share.url.isNotBlank()) {
                _shareLink.send(
                    ShareLinkText(share.url, shareMessage(share.url, share.expiresAt, _bengali.value))
                )
            } else {
                _toast.send(LINK_FAILED)
            }
        }
    }

    /**
     * Message body for a hosted-link share — an optional doctor label, the URL and the
     * expiry date. Bengali (digits + month names) when [bengali], English otherwise.
     */
    private fun shareMessage(url: String, expiresAt: Long, bengali: Boolean): String {
        // Any existing prefix is stripped once, so "Dr. X Y" becomes "X Y" and then "Dr X Y: ". A
        // blank name drops the label entirely.
        val doctor = _profile.value.name.trim().replace(DR_PREFIX, "").ifBlank { null }
        val till = formatDay(expiresAt, bengali)
        return if (bengali) {
            val head = doctor?.let { "ডা. $it: " } ?: ""
            "${head}আপনার প্রেসক্রিপশন $url — $till পর্যন্ত সচল"
        } else {
            val head = doctor?.let { "Dr $it: " } ?: ""
            "${head}your prescription $url (valid till $till) - rxIndex"
        }
    }

    /** epoch millis → "4 Jul 2026" / "৪ জুলাই ২০২৬", for the share message. */
    private fun formatDay(epochMillis: Long, bengali: Boolean): String {
        // The expiry instant is shown as a calendar day in the device's current time zone, so the
        // printed day can differ between zones.
        val dt = kotlin.time.Instant.fromEpochMilliseconds(epochMillis)
            .toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())
        return if (bengali) {
            "${Regimen.toBengaliDigits(dt.day)} ${MONTHS_BN[dt.month.number - 1]} " +
                Regimen.toBengaliDigits(dt.year)
        } else {
            "${dt.day} ${MONTHS_EN[dt.month.number - 1]} ${dt.year}"
        }
    }

    private companion object {
        // A leading doctor prefix to strip before prepending a fresh "Dr"/"ডা." label —
        // tolerates "Dr", "Dr.", and a Bengali "ডা." or "ডাঃ" alike.
        val DR_PREFIX = Regex("^(dr\\.?|\u09a1\u09be\\.?|\u09a1\u09be\u0983)\\s+", RegexOption.IGNORE_CASE)

        // Month names for the share-link expiry date.
        val MONTHS_EN = listOf(
            "Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        )
        /**
         * Twelve entries in calendar order, indexed the same way as MONTHS_EN.
         */
        val MONTHS_BN = listOf(
            "\u099c\u09be\u09a8\u09c1\u09af\u09bc\u09be\u09b0\u09bf",
            "\u09ab\u09c7\u09ac\u09cd\u09b0\u09c1\u09af\u09bc\u09be\u09b0\u09bf",
            "\u09ae\u09be\u09b0\u09cd\u099a", "\u098f\u09aa\u09cd\u09b0\u09bf\u09b2",
            "\u09ae\u09c7", "\u099c\u09c1\u09a8", "\u099c\u09c1\u09b2\u09be\u0987",
            "\u0986\u0997\u09b8\u09cd\u099f", "\u09b8\u09c7\u09aa\u09cd\u099f\u09c7\u09ae\u09cd\u09ac\u09b0",
            "\u0985\u0995\u09cd\u099f\u09cb\u09ac\u09b0", "\u09a8\u09ad\u09c7\u09ae\u09cd\u09ac\u09b0",
            "\u09a1\u09bf\u09b8\u09c7\u09ae\u09cd\u09ac\u09b0"
        )
        /**
         * These are the values written through prefs.setLanguage.
         */
        const val LANG_BENGALI = "bn"
        const val LANG_ENGLISH = "en"

        // The shared, user-visible reasons a hand-over can't proceed.
        const val NOTHING_TO_HAND_OVER = "Add a medicine, investigation or advice first"
        const val SYNC_FIRST = "Sync first — connect to the internet and try again"
        const val LINK_FAILED = "Couldn't create the link — try again"

        // Upper bound on a connected finalize-sync before a local-first hand-over proceeds
        // without a server serial.
        const val SYNC_TIMEOUT_MS = 8_000L
    }
}
