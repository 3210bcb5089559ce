/*
 * Defines every navigation destination as a singleton holding a route pattern, where {name} marks
 * an argument slot. Destinations with arguments add createRoute, which builds a concrete route
 * that fits the pattern. Only WebView and DoctorSignIn pass their values through
 * encodeUrlComponent; the others insert values raw.
 */
package com.tn.rxindexapp.presentation.navigation

import com.tn.rxindexapp.util.encodeUrlComponent

sealed class Screen(val route: String) {
    data object Splash : Screen("splash")
    data object Index : Screen("index")
    data object Saved : Screen("saved")
    data object Home : Screen("home")

    data object DrugDetails : Screen("drug_details/{drugId}") {
        /**
         * drugId is inserted unencoded, so an id containing '/' or '?' would not fit the single
         * {drugId} segment.
         */
        fun createRoute(drugId: String) = "drug_details/$drugId"
    }

    data object BrandAlternatives : Screen("brand_alternatives/{drugId}") {
        fun createRoute(drugId: String) = "brand_alternatives/$drugId"
    }

    data object Indications : Screen("indications")

    data object IndicationBrands : Screen("indication_brands/{indicationId}") {
        fun createRoute(indicationId: String) = "indication_brands/$indicationId"
    }

    /**
     * Argument order matters: createRoute("u", "T") yields "webview/" + encoded "u" + "/" +
     * encoded "T", filling {url} then {title}.
     */
    data object WebView : Screen("webview/{url}/{title}") {
        fun createRoute(url: String, title: String): String {
            val encodedUrl = encodeUrlComponent(url)
            val encodedTitle = encodeUrlComponent(title)
            return "webview/$encodedUrl/$encodedTitle"
        }
    }

    data object Profile : Screen("profile")

    // Settings — root + leaf rows
    data object Settings                   : Screen("settings")
    data object SettingsClinicalTemplates  : Screen("settings/templates")
    data object SettingsPublicProfile      : Screen("settings/public-profile")
    data object SettingsPrintSettings      : Screen("settings/print")
    data object SettingsPreferredCompanies : Screen("settings/companies")
    data object SettingsAssistants         : Screen("settings/assistants")
    // Doctor sign-in page. The optional `next` query param is URL-encoded
    // into the route; a null or blank value leaves it out.
    data object DoctorSignIn : Screen("settings/signin?next={next}") {
        /**
         * Must equal the {next} placeholder name in the route pattern.
         */
        const val ARG_NEXT = "next"
        fun createRoute(next: String? = null): String =
            if (next.isNullOrBlank()) "settings/signin"
            else "settings/signin?next=${com.tn.rxindexapp.util.encodeUrlComponent(next)}"
    }
    data object SettingsFeedback           : Screen("settings/feedback")
    data object SettingsDatabase           : Screen("settings/database")

    data object PatientQueue               : Screen("queue")
    /**
     * Shares the "queue" prefix with PatientQueue: "queue" is the queue itself, while "queue/p1"
     * carries patientId "p1".
     */
    data object PatientVitals              : Screen("queue/{patientId}") {
        fun createRoute(patientId: String) = "queue/$patientId"
    }
    data object Rx                         : Screen("rx")
    data object PrescriptionSearch         : Screen("prescriptions/search")
    data object Preview                    : Screen("preview?mode={mode}") {
        /**
         * Must equal the {mode} placeholder name; createRoute() with no argument gives
         * "preview?mode=print", and mode is inserted unencoded.
         */
        const val ARG_MODE = "mode"
        fun createRoute(mode: String = "print") = "preview?mode=$mode"
    }
}
