package com.tn.rxindexapp.data.local.datastore

import kotlinx.coroutines.flow.Flow

/**
 * Persisted settings. Flow properties can be observed for changes, while get* functions are
 * one-shot suspend reads.
 */
interface Prefs {
    suspend fun setCredential(username: String, password: String)
    /**
     * Username and password travel together as one Pair, and one setCredential call sets both.
     */
    val credential: Flow<Pair<String, String>?>

    suspend fun setLogout(logoutStatus: Boolean)
    val logout: Flow<Boolean?>

    suspend fun setRememberMe(isRememberMe: Boolean)
    val rememberMe: Flow<Boolean?>

    suspend fun setLanguage(languageToBe: String)
    val language: Flow<String?>

    /**
     * Device id and FCM token have only one-shot reads, with no Flow, and both may return null.
     */
    suspend fun getDeviceId(): String?
    suspend fun setDeviceId(deviceId: String)

    suspend fun getFcmToken(): String?
    suspend fun setFcmToken(token: String?)

    /** Access token used in doctor mode. */
    suspend fun getDoctorAccessToken(): String?

    /** Reactive observable of the same token as [getDoctorAccessToken]. */
    val doctorAccessTokenFlow: Flow<String?>

    suspend fun setDoctorAccessToken(token: String?)

    /** Doctor refresh token. */
    suspend fun getDoctorRefreshToken(): String?
    suspend fun setDoctorRefreshToken(token: String?)

    /** Reactive observable of the doctor refresh token. */
    val refreshToken: Flow<String?>

    /** Stores the refresh token. */
    suspend fun setRefreshToken(refreshToken: String)

    suspend fun saveBaseUrl(url: String)
    val baseUrl: Flow<String?>

    /**
     * Nullable, unlike getPublicProfileDefaultApplied, so callers must choose a default for a
     * missing value.
     */
    suspend fun getCsvDataLoaded(): Boolean?
    suspend fun setCsvDataLoaded(loaded: Boolean)

    /**
     * Doctor profile cached as JSON. See [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_DOCTOR_PROFILE_JSON].
     */
    val doctorProfileJson: Flow<String?>
    /**
     * Takes String?, so null is an accepted argument here and in the other JSON and phone setters
     * below.
     */
    suspend fun setDoctorProfileJson(json: String?)

    /**
     * BMDC verification record cached as JSON. See
     * [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_VERIFICATION_JSON].
     */
    val verificationJson: Flow<String?>
    suspend fun setVerificationJson(json: String?)

    /**
     * Print settings cached as JSON. See
     * [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_PRINT_SETTINGS_JSON].
     */
    val printSettingsJson: Flow<String?>
    suspend fun setPrintSettingsJson(json: String?)

    /**
     * Doctor phone cached as plain text. See
     * [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_DOCTOR_PHONE].
     */
    val doctorPhone: Flow<String?>
    suspend fun setDoctorPhone(phone: String?)

    /** Doctor's user id — see [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_DOCTOR_USER_ID]. */
    suspend fun getDoctorUserId(): String?
    suspend fun setDoctorUserId(id: String?)

    // --- Public profile ---

    /** Public profile as JSON. */
    val publicProfileJson: Flow<String?>
    suspend fun setPublicProfileJson(json: String?)

    /** Server baseline of the public profile as JSON. */
    val publicProfileBaseJson: Flow<String?>
    suspend fun setPublicProfileBaseJson(json: String?)

    /** Cached designation/specialty catalogue. */
    val specialtyCatalogueJson: Flow<String?>
    suspend fun setSpecialtyCatalogueJson(json: String?)

    /** Preferred companies and the boost switch as JSON. */
    val companyPreferenceJson: Flow<String?>
    suspend fun setCompanyPreferenceJson(json: String?)

    /** One-shot gate for applying the public profile defaults. */
    suspend fun getPublicProfileDefaultApplied(): Boolean
    /**
     * Read as a non-null Boolean, so this gate always yields a definite value.
     */
    suspend fun setPublicProfileDefaultApplied(applied: Boolean)

    /**
     * Persisted user profession. See [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_WELCOME_PROFESSION].
     */
    val profession: Flow<String?>
    suspend fun setProfession(profession: String)

    /**
     * Whether the first-launch Welcome screen has been dismissed.
     * See [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_WELCOME_SEEN].
     */
    val welcomeSeen: Flow<Boolean?>
    suspend fun setWelcomeSeen(seen: Boolean)

    /** One-shot gate for the assistant notice. */
    val assistantNoticeSeen: Flow<Boolean>
    suspend fun setAssistantNoticeSeen(seen: Boolean)

    /** Notice state as JSON. */
    val noticeStateJson: Flow<String?>
    suspend fun setNoticeStateJson(json: String?)

    /**
     * Last online time (milliseconds since epoch).
     * See [com.tn.rxindexapp.data.local.util.PrefsConstants.KEY_LAST_ONLINE_AT].
     */
    val lastOnlineAt: Flow<Long?>
    /**
     * The setter takes a plain Long while lastOnlineAt emits Long?, so readers must handle an
     * absent value.
     */
    suspend fun setLastOnlineAt(millis: Long)

    suspend fun clearAll()
}
