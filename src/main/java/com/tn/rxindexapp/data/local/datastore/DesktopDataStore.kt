/*
 * Keeps app settings as string key-value pairs in a Properties file under a hidden folder in the
 * user's home directory, and exposes each setting as a Flow plus a suspend setter. An in-memory
 * map held in a StateFlow is the single source for reads. Every setter goes through update, which
 * copies that map, changes the copy, rewrites the whole file and only then publishes the copy.
 * Readers map the StateFlow, so they see a change only after its file write finishes. A Mutex
 * orders all writes and clearAll, so concurrent changes are applied one after another instead of
 * overwriting each other.
 */
package com.tn.rxindexapp.data.local.datastore

import java.io.File
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Simple file-based settings store on java.util.Properties in the user's home
 * folder.
 */
class DesktopDataStore : Prefs {

    /**
     * Assigned in the init block, and it must be set before snapshot's initializer calls load,
     * which reads it.
     */
    private val file: File

    init {
        // Creates the folder and any missing parents when it does not exist yet.
        val dir = File(System.getProperty("user.home"), ".rxindex").apply {
            if (!exists()) mkdirs()
        }
        // Permissions are reapplied on every construction, not only when the folder is first
        // created.
        restrictToOwner(dir)
        file = File(dir, "prefs.properties")
    }

    /**
     * For each permission, the first call clears it for everyone and the second grants it back to
     * the owner only. The result is owner-only read and write, plus owner-only traversal for
     * folders, while execute is left untouched on plain files.
     */
    private fun restrictToOwner(target: File) {
        target.setReadable(false, false); target.setReadable(true, true)
        target.setWritable(false, false); target.setWritable(true, true)
        if (target.isDirectory) {
            target.setExecutable(false, false); target.setExecutable(true, true)
        }
    }

    /**
     * Must stay below the init block: Kotlin runs property initializers and init blocks in
     * declaration order, so load needs file to be assigned already.
     */
    private val snapshot = MutableStateFlow<Map<String, String>>(load())
    /**
     * Serialises update and clearAll so that one read-modify-write of the map cannot interleave
     * with another.
     */
    private val writeLock = Mutex()

    /**
     * Returns an empty map when no file exists yet, such as on first run or after clearAll. Keys
     * and values are turned into strings, and an I/O error while reading propagates out of
     * construction.
     */
    private fun load(): Map<String, String> {
        if (!file.exists()) return emptyMap()
        val props = Properties()
        file.inputStream().use { props.load(it) }
        return props.entries.associate { (k, v) -> k.toString() to v.toString() }
    }

    /**
     * The transform works on a copy, so subscribers never see a half-changed map. Each call
     * rewrites the full file, not only the changed key. If the write throws, snapshot keeps its
     * old value and the exception reaches the caller.
     */
    private suspend fun update(transform: (MutableMap<String, String>) -> Unit) {
        writeLock.withLock {
            val current = snapshot.value.toMutableMap()
            transform(current)
            val props = Properties()
            current.forEach { (k, v) -> props.setProperty(k, v) }
            // File work runs on the IO dispatcher while the lock is still held, so a second update
            // waits for this write to finish.
            withContext(Dispatchers.IO) {
                if (!file.exists()) file.createNewFile()
                // Reapplied on each write because the file may have just been created by the line
                // above.
                restrictToOwner(file)
                file.outputStream().use { props.store(it, null) }
            }
            // Publishes an immutable copy. StateFlow compares values by equality, so a write that
            // changes nothing does not notify collectors.
            snapshot.value = current.toMap()
        }
    }

    /**
     * Emits the key's current value at once, then again on every change to the map, including
     * changes to other keys, so the same value can be emitted more than once.
     */
    private fun read(key: String): Flow<String?> =
        snapshot.map { it[key] }

    override suspend fun setCredential(username: String, password: String) {
        update {
            it[KEY_USERNAME] = username
            it[KEY_PASSWORD] = password
        }
    }

    /**
     * combine waits for both inputs, and each emits at once from the StateFlow. A missing username
     * or password becomes an empty string, so ("", "") means nothing was stored.
     */
    override val credential: Flow<Pair<String, String>> get() =
        combine(read(KEY_USERNAME), read(KEY_PASSWORD)) { u, p -> (u ?: "") to (p ?: "") }

    /**
     * Booleans are stored as their text, for example setLogout(true) stores logout_status=true.
     */
    override suspend fun setLogout(logoutStatus: Boolean) =
        update { it[KEY_LOGOUT] = logoutStatus.toString() }

    /**
     * toBoolean is true only for "true" in any letter case, so any other text or an absent key
     * gives false.
     */
    override val logout: Flow<Boolean> get() =
        read(KEY_LOGOUT).map { it?.toBoolean() ?: false }

    override suspend fun setRememberMe(isRememberMe: Boolean) =
        update { it[KEY_REMEMBER_ME] = isRememberMe.toString() }

    override val rememberMe: Flow<Boolean> get() =
        read(KEY_REMEMBER_ME).map { it?.toBoolean() ?: false }

    override suspend fun setLanguage(languageToBe: String) =
        update { it[KEY_LANGUAGE] = languageToBe }

    override val language: Flow<String> get() =
        read(KEY_LANGUAGE).map { it ?: "" }

    /**
     * first() returns the value in the current snapshot without waiting for a later change. It
     * gives null when the key was never set or has been cleared.
     */
    override suspend fun getDeviceId(): String? = read(KEY_DEVICE_ID).first()

    override suspend fun setDeviceId(deviceId: String) =
        update { it[KEY_DEVICE_ID] = deviceId }

    override suspend fun getDoctorAccessToken(): String? =
        read(KEY_DOCTOR_ACCESS_TOKEN).first()

    override val doctorAccessTokenFlow: Flow<String?> get() =
        read(KEY_DOCTOR_ACCESS_TOKEN)

    override suspend fun setDoctorAccessToken(token: String?) =
        update {
            // A null argument deletes the key, so later reads give null instead of the text
            // "null". The other nullable setters below follow the same rule.
            if (token == null) it.remove(KEY_DOCTOR_ACCESS_TOKEN)
            else it[KEY_DOCTOR_ACCESS_TOKEN] = token
        }

    override suspend fun getFcmToken(): String? = read(KEY_FCM_TOKEN).first()

    override suspend fun setFcmToken(token: String?) =
        update {
            if (token == null) it.remove(KEY_FCM_TOKEN)
            else it[KEY_FCM_TOKEN] = token
        }

    override suspend fun getDoctorRefreshToken(): String? =
        read(KEY_DOCTOR_REFRESH_TOKEN).first()

    override suspend fun setDoctorRefreshToken(token: String?) =
        update {
            if (token == null) it.remove(KEY_DOCTOR_REFRESH_TOKEN)
            else it[KEY_DOCTOR_REFRESH_TOKEN] = token
        }

    override val refreshToken: Flow<String> get() =
        read(KEY_REFRESH_TOKEN).map { it ?: "" }

    override suspend fun setRefreshToken(refreshToken: String) =
        update { it[KEY_REFRESH_TOKEN] = refreshToken }

    override suspend fun saveBaseUrl(url: String) =
        update { it[KEY_BASE_URL] = url }

    override val baseUrl: Flow<String> get() =
        read(KEY_BASE_URL).map { it ?: "" }

    /**
     * Read once from the current snapshot, where an absent key or any text other than "true"
     * counts as false.
     */
    override suspend fun getCsvDataLoaded(): Boolean =
        read(KEY_CSV_DATA_LOADED).first()?.toBoolean() ?: false

    override suspend fun setCsvDataLoaded(loaded: Boolean) =
        update { it[KEY_CSV_DATA_LOADED] = loaded.toString() }

    override val doctorProfileJson: Flow<String?> get() =
        read(KEY_DOCTOR_PROFILE)

    override suspend fun setDoctorProfileJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_DOCTOR_PROFILE)
            else it[KEY_DOCTOR_PROFILE] = json
        }

    override val printSettingsJson: Flow<String?> get() =
        read(KEY_PRINT_SETTINGS)

    override suspend fun setPrintSettingsJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_PRINT_SETTINGS)
            else it[KEY_PRINT_SETTINGS] = json
        }

    override val doctorPhone: Flow<String?> get() = read(KEY_DOCTOR_PHONE)

    override suspend fun setDoctorPhone(phone: String?) =
        update {
            if (phone == null) it.remove(KEY_DOCTOR_PHONE)
            else it[KEY_DOCTOR_PHONE] = phone
        }

    override suspend fun getDoctorUserId(): String? =
        read(KEY_DOCTOR_USER_ID).first()

    override suspend fun setDoctorUserId(id: String?) =
        update {
            if (id == null) it.remove(KEY_DOCTOR_USER_ID)
            else it[KEY_DOCTOR_USER_ID] = id
        }

    override val verificationJson: Flow<String?> get() = read(KEY_VERIFICATION)

    override suspend fun setVerificationJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_VERIFICATION)
            else it[KEY_VERIFICATION] = json
        }

    override val publicProfileJson: Flow<String?> get() = read(KEY_PUBLIC_PROFILE)

    override suspend fun setPublicProfileJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_PUBLIC_PROFILE)
            else it[KEY_PUBLIC_PROFILE] = json
        }

    override val publicProfileBaseJson: Flow<String?> get() =
        read(KEY_PUBLIC_PROFILE_BASE)

    override suspend fun setPublicProfileBaseJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_PUBLIC_PROFILE_BASE)
            else it[KEY_PUBLIC_PROFILE_BASE] = json
        }

    override val specialtyCatalogueJson: Flow<String?> get() =
        read(KEY_SPECIALTY_CATALOGUE)

    override suspend fun setSpecialtyCatalogueJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_SPECIALTY_CATALOGUE)
            else it[KEY_SPECIALTY_CATALOGUE] = json
        }

    override val companyPreferenceJson: Flow<String?> get() =
        read(KEY_COMPANY_PREFERENCE)

    override suspend fun setCompanyPreferenceJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_COMPANY_PREFERENCE)
            else it[KEY_COMPANY_PREFERENCE] = json
        }

    override suspend fun getPublicProfileDefaultApplied(): Boolean =
        read(KEY_PUBLIC_PROFILE_DEFAULT_APPLIED).first()?.toBoolean() ?: false

    override suspend fun setPublicProfileDefaultApplied(applied: Boolean) =
        update { it[KEY_PUBLIC_PROFILE_DEFAULT_APPLIED] = applied.toString() }

    override val profession: Flow<String?> get() = read(KEY_PROFESSION)

    override suspend fun setProfession(profession: String) =
        update { it[KEY_PROFESSION] = profession }

    override val welcomeSeen: Flow<Boolean> get() =
        read(KEY_WELCOME_SEEN).map { it?.toBoolean() ?: false }

    override suspend fun setWelcomeSeen(seen: Boolean) =
        update { it[KEY_WELCOME_SEEN] = seen.toString() }

    override val assistantNoticeSeen: Flow<Boolean> get() =
        read(KEY_ASSISTANT_NOTICE_SEEN).map { it?.toBoolean() ?: false }

    override suspend fun setAssistantNoticeSeen(seen: Boolean) =
        update { it[KEY_ASSISTANT_NOTICE_SEEN] = seen.toString() }

    override val noticeStateJson: Flow<String?> get() = read(KEY_NOTICE_STATE)

    override suspend fun setNoticeStateJson(json: String?) =
        update {
            if (json == null) it.remove(KEY_NOTICE_STATE)
            else it[KEY_NOTICE_STATE] = json
        }

    /**
     * A stored value that does not parse as a Long reads as null, the same as an absent key. For
     * example, "1700" gives 1700L and "abc" gives null.
     */
    override val lastOnlineAt: Flow<Long?> get() =
        read(KEY_LAST_ONLINE_AT).map { it?.toLongOrNull() }

    override suspend fun setLastOnlineAt(millis: Long) =
        update { it[KEY_LAST_ONLINE_AT] = millis.toString() }

    /**
     * Takes the same lock as update, so a pending write cannot recreate the file after it is
     * deleted. The next update writes a new file from the empty map.
     */
    override suspend fun clearAll() {
        writeLock.withLock {
            withContext(Dispatchers.IO) {
                if (file.exists()) file.delete()
            }
            // Emptied only after the delete step, so readers fall back to their defaults of false,
            // "" or null.
            snapshot.value = emptyMap()
        }
    }

    /**
     * These strings are the keys written to the file, so renaming one leaves any value saved under
     * the old name unread.
     */
    private companion object {
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_LOGOUT = "logout_status"
        const val KEY_REMEMBER_ME = "remember_me"
        const val KEY_LANGUAGE = "language"
        const val KEY_BASE_URL = "base_url"
        const val KEY_CSV_DATA_LOADED = "csv_data_loaded"
        const val KEY_DOCTOR_PROFILE = "doctor_profile"
        const val KEY_FCM_TOKEN = "fcm_token"
        const val KEY_PRINT_SETTINGS = "print_settings"
        const val KEY_COMPANY_PREFERENCE = "company_preference"
        const val KEY_DOCTOR_PHONE = "doctor_phone"
        const val KEY_DOCTOR_USER_ID = "doctor_user_id"
        const val KEY_VERIFICATION = "verification"
        const val KEY_PUBLIC_PROFILE = "public_profile"
        const val KEY_PUBLIC_PROFILE_BASE = "public_profile_base"
        const val KEY_SPECIALTY_CATALOGUE = "specialty_catalogue"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_PROFESSION = "profession"
        const val KEY_WELCOME_SEEN = "welcome_seen"
        const val KEY_ASSISTANT_NOTICE_SEEN = "assistant_notice_seen_v2"
        const val KEY_PUBLIC_PROFILE_DEFAULT_APPLIED = "public_profile_default_applied"
        const val KEY_DOCTOR_ACCESS_TOKEN = "doctor_access_token"
        const val KEY_DOCTOR_REFRESH_TOKEN = "doctor_refresh_token"
        const val KEY_NOTICE_STATE = "notice_state"
        const val KEY_LAST_ONLINE_AT = "last_online_at"
    }
}
