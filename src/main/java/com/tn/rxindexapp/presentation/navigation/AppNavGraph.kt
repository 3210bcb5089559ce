/*
 * Builds the app's Compose navigation host: each Screen route is mapped to its screen composable,
 * and any route arguments are read out of the back-stack entry. A LaunchedEffect listens for
 * AuthPrompt sign-in events and pushes the sign-in route only when DoctorSessionManager reports no
 * access token. The graph starts on the splash route, which replaces itself with Home once it
 * finishes. Profile and Feedback are wrapped in RequireSignIn, and the Rx route shows a
 * blocked-account screen while the session reports a block. Every screen receives the same
 * NavHostController and handles its own onward navigation.
 */
package com.tn.rxindexapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.savedstate.read
import com.tn.rxindexapp.data.session.AuthPrompt
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.presentation.screens.alternatives.BrandAlternativesScreen
import com.tn.rxindexapp.presentation.screens.auth.AccountBlockedScreen
import com.tn.rxindexapp.presentation.screens.auth.DoctorSignInScreen
import com.tn.rxindexapp.presentation.screens.auth.RequireSignIn
import com.tn.rxindexapp.presentation.screens.builder.RxBuilderScreen
import com.tn.rxindexapp.presentation.screens.drugdetails.DrugDetailsScreen
import com.tn.rxindexapp.presentation.screens.home.HomeScreen
import com.tn.rxindexapp.presentation.screens.index.DrugIndexScreen
import com.tn.rxindexapp.presentation.screens.indications.IndicationBrandsScreen
import com.tn.rxindexapp.presentation.screens.indications.IndicationsScreen
import com.tn.rxindexapp.presentation.screens.prescriptions.PrescriptionSearchScreen
import com.tn.rxindexapp.presentation.screens.preview.RxPreviewScreen
import com.tn.rxindexapp.presentation.screens.printsettings.PrintSettingsScreen
import com.tn.rxindexapp.presentation.screens.profile.DoctorProfileScreen
import com.tn.rxindexapp.presentation.screens.publicprofile.PublicProfileScreen
import com.tn.rxindexapp.presentation.screens.queue.PatientQueueScreen
import com.tn.rxindexapp.presentation.screens.queue.PatientVitalsScreen
import com.tn.rxindexapp.presentation.screens.saved.SavedScreen
import com.tn.rxindexapp.presentation.screens.settings.AssistantsScreen
import com.tn.rxindexapp.presentation.screens.settings.DatabaseScreen
import com.tn.rxindexapp.presentation.screens.settings.FeedbackScreen
import com.tn.rxindexapp.presentation.screens.settings.SettingsScreen
import com.tn.rxindexapp.presentation.screens.settings.companies.PreferredCompaniesScreen
import com.tn.rxindexapp.presentation.screens.settings.templates.ClinicalTemplatesScreen
import com.tn.rxindexapp.presentation.screens.splash.SplashScreen
import com.tn.rxindexapp.presentation.screens.webview.WebViewScreen
import com.tn.rxindexapp.util.decodeUrlComponent
import org.koin.compose.koinInject

@Composable
fun AppNavGraph(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    // Both dependencies come from the Koin container and are shared by the effect below and by the
    // gated destinations inside the NavHost.
    val authPrompt = koinInject<AuthPrompt>()
    val sessionManager = koinInject<DoctorSessionManager>()

    //  Listen for "sign-in required" events.
    // When there's no session, navigate to sign-in.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this collector starts once when AppNavGraph enters
        // composition and stays active until it leaves. The token is checked again for each event,
        // so events that arrive while a session exists are ignored.
        authPrompt.signInRequired.collect {
            if (sessionManager.currentAccessToken() == null) {
                navController.navigate(Screen.DoctorSignIn.createRoute()) {
                    // When several prompts fire in a row, launchSingleTop stops a second sign-in
                    // entry from being stacked on one that is already on top.
                    launchSingleTop = true
                }
            }
        }
    }

    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route,
        modifier = modifier
    ) {
        // Splash
        composable(Screen.Splash.route) {
            SplashScreen(
                onSplashFinished = {
                    navController.navigate(Screen.Home.route) {
                        // Removing Splash, itself included, from the back stack means that
                        // pressing back on Home leaves the app instead of replaying the splash.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            )
        }

        // Home
        composable(Screen.Home.route) {
            HomeScreen(navController = navController)
        }


        // Rx Builder is replaced by the blocked screen while the account
        // is blocked.
        composable(Screen.Rx.route) {
            // Collecting the flow as state makes this destination recompose when the blocked flag
            // changes, so the shown screen switches without any navigation. The back-stack entry
            // stays on the Rx route either way.
            val blocked by sessionManager.accountBlocked.collectAsState()
            if (blocked) {
                AccountBlockedScreen(navController = navController)
            } else {
                RxBuilderScreen(navController = navController)
            }
        }

        // Drug Index
        composable(Screen.Index.route) {
            DrugIndexScreen(navController = navController)
        }

        // Indications
        composable(Screen.Indications.route) {
            IndicationsScreen(navController = navController)
        }

        //  Saved
        composable(Screen.Saved.route) {
            SavedScreen(navController = navController)
        }

        //  Profile — auth-gated.
        composable(Screen.Profile.route) {
            // The profile content is passed to RequireSignIn as a lambda together with this route,
            // and RequireSignIn decides what is rendered when there is no session.
            RequireSignIn(
                navController = navController,
                route = Screen.Profile.route
            ) {
                DoctorProfileScreen(navController = navController)
            }
        }

        //  Settings
        composable(Screen.Settings.route) {
            SettingsScreen(navController = navController)
        }

        
        composable(Screen.SettingsDatabase.route) {
            DatabaseScreen(navController = navController)
        }

        
        composable(Screen.SettingsAssistants.route) {
            AssistantsScreen(navController = navController)
        }

        composable(Screen.SettingsPrintSettings.route) {
            PrintSettingsScreen(navController = navController)
        }

        composable(Screen.SettingsClinicalTemplates.route) {
            ClinicalTemplatesScreen(navController = navController)
        }

        
        composable(Screen.SettingsPreferredCompanies.route) {
            PreferredCompaniesScreen(navController = navController)
        }

        
        composable(Screen.SettingsPublicProfile.route) {
            PublicProfileScreen(navController = navController)
        }

        // Prescription search.
        composable(Screen.PrescriptionSearch.route) {
            PrescriptionSearchScreen(navController = navController)
        }

        //  Patient waiting queue.
        composable(Screen.PatientQueue.route) {
            PatientQueueScreen(navController = navController)
        }

        composable(
            route = Screen.PatientVitals.route,
            arguments = listOf(navArgument("patientId") { type = NavType.StringType })
        ) { backStack ->
            PatientVitalsScreen(
                patientId = backStack.arguments?.read { getStringOrNull("patientId") }.orEmpty(),
                navController = navController
            )
        }

        composable(Screen.SettingsFeedback.route) {
            // Feedback uses the same gate as Profile and passes its own route.
            RequireSignIn(
                navController = navController,
                route = Screen.SettingsFeedback.route
            ) {
                FeedbackScreen(navController = navController)
            }
        }

        //  Doctor sign-in.
        composable(
            route = Screen.DoctorSignIn.route,
            arguments = listOf(
                navArgument("next") {
                    type = NavType.StringType
                    // The empty default makes next optional in the route. The blank check below
                    // then turns both the empty default and whitespace-only values into null, so
                    // "" and "  " reach the screen as no next destination.
                    defaultValue = ""
                }
            )
        ) { backStack ->
            val next = backStack.arguments
                ?.read { getStringOrNull("next") }
                ?.takeIf { it.isNotBlank() }
            // next is either a non-blank string or null, never an empty string.
            DoctorSignInScreen(
                navController = navController,
                next = next
            )
        }

        //  Prescription preview; mode defaults to "print".
        composable(
            route = Screen.Preview.route,
            arguments = listOf(
                navArgument("mode") {
                    type = NavType.StringType
                    // Because of this default and the elvis fallback on the read below, the
                    // preview gets "print" whenever no mode is supplied.
                    defaultValue = "print"
                }
            )
        ) { backStack ->
            val mode = backStack.arguments?.read { getStringOrNull("mode") } ?: "print"
            RxPreviewScreen(mode = mode, navController = navController)
        }

        // Drug Details
        composable(
            route = Screen.DrugDetails.route,
            arguments = listOf(
                navArgument("drugId") { type = NavType.StringType }
            )
        ) { backStack ->
            val drugId = backStack.arguments?.read { getStringOrNull("drugId") }.orEmpty()
            // A missing drugId reaches DrugDetailsScreen as "", so that screen has to handle an
            // empty id.
            DrugDetailsScreen(drugId = drugId, navController = navController)
        }

        //  Brand Alternatives
        composable(
            route = Screen.BrandAlternatives.route,
            arguments = listOf(
                navArgument("drugId") { type = NavType.StringType }
            )
        ) { backStack ->
            val drugId = backStack.arguments?.read { getStringOrNull("drugId") }.orEmpty()
            // This route reuses the argument name drugId, and an absent value also becomes "".
            BrandAlternativesScreen(drugId = drugId, navController = navController)
        }

        //  Indication -> brands drill-down
        composable(
            route = Screen.IndicationBrands.route,
            arguments = listOf(
                navArgument("indicationId") { type = NavType.StringType }
            )
        ) { backStack ->
            val indicationId = backStack.arguments?.read { getStringOrNull("indicationId") }.orEmpty()
            // A missing indicationId is passed on as "", the same way as the drug routes.
            IndicationBrandsScreen(
                indicationId = indicationId,
                navController = navController
            )
        }

        composable(
            route = Screen.WebView.route,
            arguments = listOf(
                navArgument("url") { type = NavType.StringType },
                navArgument("title") { type = NavType.StringType }
            )
        ) { backStack ->
            val encodedUrl = backStack.arguments?.read { getStringOrNull("url") ?: "" } ?: ""
            val encodedTitle = backStack.arguments?.read { getStringOrNull("title") ?: "" } ?: ""
            // As their names say, the url and title arrive encoded, and both go through
            // decodeUrlComponent before reaching the web view. An empty input goes through the
            // same call.
            val decodedUrl = decodeUrlComponent(encodedUrl)
            val decodedTitle = decodeUrlComponent(encodedTitle)
            // The screen gets plain decoded strings and a back callback instead of the controller.
            WebViewScreen(
                url = decodedUrl,
                title = decodedTitle,
                onBack = { navController.popBackStack() }
            )
        }
    }
}
