package com.tn.rxindexapp.data.remote.api

import com.tn.rxindexapp.data.remote.network.BaseUrlProvider

/**
 * Path constants have no leading slash and are resolved against BASE_URL. The https links near the
 * end are absolute and are used as they stand.
 */
object ApiEndPoint {
    // Runtime API root used by Ktor; the dev root is localhost.
    const val PROD_BASE_URL = "https://app-server.example"
    /**
     * Plain HTTP on localhost, so it only reaches a server on the same machine.
     */
    const val DEV_BASE_URL = "http://localhost:3000"
    const val DEFAULT_BASE_URL = PROD_BASE_URL
    /**
     * A getter, not a const. Each access reads BaseUrlProvider, so a base URL changed at runtime
     * is picked up. DEFAULT_BASE_URL always equals the production root.
     */
    val BASE_URL: String get() = BaseUrlProvider.baseUrl

    const val PATH_CATALOGUE_VERSION = "catalogue/version"
    const val PATH_CATALOGUE_SYNC = "catalogue/sync"
    const val PATH_MEDICINE_REQUESTS = "medicine-requests"
    const val PATH_INVESTIGATION_REQUESTS = "investigation-requests"

    // OTP doctor auth.
    const val PATH_OTP_REQUEST = "auth/otp/request"
    const val PATH_OTP_VERIFY = "auth/otp/verify"
    const val PATH_AUTH_REFRESH = "auth/refresh"
    const val PATH_AUTH_LOGOUT = "auth/logout"

    // Doctor profile.
    const val PATH_ME_PROFILE = "me/profile"
    const val PATH_ME_CHAMBERS = "me/chambers"

    // Active-chamber switch.
    const val PATH_ME_CHAMBERS_ACTIVE = "me/chambers/active"

    // BMDC verification: request, status and certificate upload.
    const val PATH_ME_VERIFICATION_REQUEST = "me/verification/request"
    const val PATH_ME_VERIFICATION = "me/verification"
    const val PATH_ME_VERIFICATION_CERTIFICATE = "me/verification/certificate"

    // Public profile, its photo and its visibility.
    const val PATH_ME_PUBLIC_PROFILE = "me/public-profile"
    const val PATH_ME_PUBLIC_PROFILE_PHOTO = "me/public-profile/photo"
    const val PATH_ME_PUBLIC_PROFILE_VISIBILITY = "me/public-profile/visibility"

    // Public read of the designation + specialty catalogue.
    const val PATH_PUBLIC_SPECIALTIES = "public/specialties"

    // Assistant management for a doctor.
    const val PATH_ME_ASSISTANTS = "me/assistants"

    // Print settings.
    const val PATH_ME_PRINT_SETTINGS = "me/print-settings"

    // Notices.
    const val PATH_ME_NOTICES = "me/notices"

    // Preferred manufacturers.
    const val PATH_ME_PREFERRED_MANUFACTURERS = "me/preferred-manufacturers"

    // Doctor-mode post-login bootstrap.
    const val PATH_ME_BOOTSTRAP = "me/bootstrap"

    // Prescriptions.
    const val PATH_ME_PRESCRIPTIONS = "me/prescriptions"
    const val PATH_ME_PRESCRIPTIONS_VERSION = "me/prescriptions/version"
    const val PATH_ME_PRESCRIPTIONS_SYNC = "me/prescriptions/sync"

    // Single-prescription fetch by its serial.
    const val PATH_ME_PRESCRIPTIONS_BY_SERIAL = "me/prescriptions/by-serial"

    // Reserves a block of prescription serials.
    const val PATH_ME_PRESCRIPTION_SERIALS_RESERVE = "me/prescriptions/serials/reserve"

    // Queue.
    const val PATH_ME_QUEUE = "me/queue"

    // Sync queue.
    const val PATH_ME_SYNC_QUEUE = "me/sync/queue"

    // Feedback / bug-report submission.
    const val PATH_ME_FEEDBACK = "me/feedback"

    // Privacy Policy page; an absolute URL outside [BaseUrlProvider.baseUrl].
    const val PRIVACY_POLICY = "https://www.vendor.example/privacy-policy"

    // Play Store listing of this app.
    const val PLAY_STORE_LISTING = "https://play.google.com/store/apps/details?id=com.tn.rxindexapp"

    // Play Store listing of the assistant app.
    const val ASSISTANT_PLAY_STORE_LISTING = "https://play.google.com/store/apps/details?id=com.example.clinicapp"

    /**
     * genericId is inserted verbatim. For example, "g1" gives "catalogue/generics/g1/details".
     */
    fun pathCatalogueGenericDetails(genericId: String): String =
        "catalogue/generics/$genericId/details"

}
