package com.tn.rxindexapp.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import coil3.ImageLoader
import coil3.compose.setSingletonImageLoaderFactory
import coil3.network.ktor3.KtorNetworkFetcherFactory
import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.domain.repository.DoctorProfileRepository
import com.tn.rxindexapp.presentation.navigation.AppNavGraph
import com.tn.rxindexapp.presentation.navigation.RootTab
import com.tn.rxindexapp.presentation.navigation.RxBottomNav
import com.tn.rxindexapp.presentation.navigation.RxNavRail
import com.tn.rxindexapp.presentation.navigation.Screen
import com.tn.rxindexapp.presentation.navigation.switchToTab
import com.tn.rxindexapp.presentation.notices.NoticeHost
import com.tn.rxindexapp.presentation.offline.OfflineLockHost
import com.tn.rxindexapp.presentation.screens.auth.DoctorSignInViewModel
import com.tn.rxindexapp.presentation.screens.auth.PostSignInGate
import com.tn.rxindexapp.presentation.screens.auth.PostSignInPhase
import com.tn.rxindexapp.presentation.screens.auth.SignInGate
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.onboarding.OnboardingGate
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Two navigation setups: compact = bottom [RxBottomNav]; expanded = side [RxNavRail], gated by
 * [rememberIsExpanded]. The non-tab routes also use the rail when expanded.
 */
/** Browse routes that also get the wide-screen nav rail. */
private val browseRailRoutes = setOf(
    Screen.PrescriptionSearch.route,
    Screen.Indications.route,
    Screen.Saved.route,
    Screen.PatientQueue.route,
)

/** Whether the one-time onboarding gate is still needed; Loading until the saved profession is read. */
private enum class OnboardStatus { Loading, Needed, Done }

@Composable
fun RxindexAppRoot(navController: NavHostController) {
    // App-level view model: logout stream, catalogue sync and first-run loading state.
    val appRootViewModel = koinViewModel<MainActivityViewModel>()
    setSingletonImageLoaderFactory { context ->
        ImageLoader.Builder(context)
            .components {
                // Network images load through the Ktor client.
                add(KtorNetworkFetcherFactory())
            }
            .build()
    }
    // Drain the logout stream; no routing is done here.
    LaunchedEffect(appRootViewModel) {
        appRootViewModel.loggedOut.collectLatest { }
    }
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        // Sync each time the app comes to the foreground.
        appRootViewModel.triggerSync()
    }
    val firstRunLoading by appRootViewModel.firstRunLoading.collectAsState()
    val catalogueHasData by appRootViewModel.catalogueHasData.collectAsState()
    // Nothing is shown until the saved profession, then the sign-in state, is known.
    val prefs = koinInject<Prefs>()
    // Onboarding gate: needed until the doctor picks a profession. The profession is observed,
    // not read once.
    val onboardStatus by produceState(OnboardStatus.Loading, prefs) {
        // A blank string counts the same as none, so a profession of "  " keeps the gate open.
        // This collect never ends by itself; produceState cancels it when prefs changes or the
        // root leaves composition.
        prefs.profession.collect { profession ->
            value = if (profession.isNullOrBlank()) OnboardStatus.Needed else OnboardStatus.Done
        }
    }
    val scope = rememberCoroutineScope()

    when (onboardStatus) {
        // Loading the saved profession: blank background, no chrome.
        OnboardStatus.Loading ->
            Box(Modifier.fillMaxSize().background(rxColors.bg))
        OnboardStatus.Needed -> {
            // First-ever launch: the gate is told whether the catalogue has any data yet.
            OnboardingGate(catalogueHasData) { profession ->
                // Persisting the profession moves the status to Done.
                scope.launch { prefs.setProfession(profession) }
            }
        }
        OnboardStatus.Done -> {
            // Profession known: sign-in gate, then the app.
            // Blank until the session state is known.
            val doctorSession = koinInject<DoctorSessionManager>()
            // A null start value keeps "not known yet" apart from false, so a signed-in doctor
            // never sees SignInGate flash before the real value arrives.
            val isSignedIn by doctorSession.signedIn.collectAsState(initial = null)
            // Obtained before the sign-in branch, so SignInGate and the post-sign-in phase below
            // use one instance.
            val signInViewModel = koinViewModel<DoctorSignInViewModel>()
            when (isSignedIn) {
                null -> {
                    Box(Modifier.fillMaxSize().background(rxColors.bg)) // BLANK
                    // This return leaves the whole composable, so NoticeHost and OfflineLockHost
                    // are not composed either while the session state is unknown or signed out.
                    return
                }
                false -> {
                    SignInGate(signInViewModel)
                    return
                }
                true -> Unit
            }
            // Post-sign-in gate: holds the app until the pending post-sign-in step is done.
            // Checked before the first-run loading screen.
            val postSignInPhase by signInViewModel.postSignInPhase.collectAsState()
            if (postSignInPhase != PostSignInPhase.None) {
                PostSignInGate(
                    phase = postSignInPhase,
                    onSaveProfile = signInViewModel::completeProfile,
                    onContinueWelcomeBack = signInViewModel::dismissWelcomeBack,
                )
                return
            }
            // First-run catalogue sync: a loading screen until the first catalogue data lands.
            if (firstRunLoading) {
                CatalogueLoadingScreen()
                return
            }
            val navBackStackEntry by navController.currentBackStackEntryAsState()
            val currentRoute = navBackStackEntry?.destination?.route
            val isExpanded = rememberIsExpanded()
            // Routes of the bottom-bar tabs.
            val rootTabRoutes = RootTab.entries.map { it.screen.route }
            // Before the graph reports its first destination, currentRoute is null and no tab
            // chrome is shown.
            val isRootTab = currentRoute != null && currentRoute in rootTabRoutes
            // Settings sub-screens ("settings/…").
            val isSettingsSubScreen = currentRoute != null &&
                currentRoute.startsWith("settings/") &&
                // The sign-in screen is excluded so it stays chromeless.
                !currentRoute.startsWith(Screen.DoctorSignIn.route.substringBefore('?'))
            // The rail shows on tab roots, settings sub-screens, browse routes and the profile screen.
            val isBrowseRoute = currentRoute in browseRailRoutes || (currentRoute != null && currentRoute.startsWith("indication_brands/"))
            val showRail = isRootTab || isSettingsSubScreen || isBrowseRoute || currentRoute == Screen.Profile.route

            // Cold start: once the first route is known, mark it handled; unless it is Splash,
            // reset the back stack to Home.
            LaunchedEffect(currentRoute) {
                // The flag lives on the view model rather than in composition, so a recomposition
                // or a new key never repeats the reset once it has run.
                if (appRootViewModel.coldStartHandled) return@LaunchedEffect
                val route = currentRoute ?: return@LaunchedEffect
                // The flag is set before navigating, because the move to Home changes currentRoute
                // and relaunches this effect, which must then stop at the check above.
                appRootViewModel.coldStartHandled = true
                if (route != Screen.Splash.route) {
                    navController.navigate(Screen.Home.route) {
                        // Popping up to 0 with inclusive clears the whole back stack, so Home is
                        // the only entry and Back does not return to the first route.
                        popUpTo(0) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }

            // Active Rx count for the nav — what's in the prescription right now.
            val rxDraftStore = koinInject<RxDraftStore>()
            val draft by rxDraftStore.state.collectAsState()
            // The badge count is the number of medicines in the draft; an empty draft gives 0.
            val rxCount = draft.medicines.size

            // Active doctor profile (name/BMDC) for the expanded nav rail; observed, so edits show at once.
            val profileRepository = koinInject<DoctorProfileRepository>()
            // With DoctorProfile.EMPTY as the start value, the rail can draw before the stored
            // profile is read.
            val activeProfile by profileRepository.observeProfile().collectAsState(initial = DoctorProfile.EMPTY)

            // Shared tab selection: a no-op on the current tab, otherwise switch to the tab's route.
            val onSelect: (RootTab) -> Unit = { tab ->
                if (currentRoute != tab.screen.route) {
                    navController.switchToTab(tab.screen.route)
                }
            }

            Scaffold(
                // Bottom nav on compact screens, for the tab roots only.
                bottomBar = {
                    if (isRootTab && !isExpanded) {
                        RxBottomNav(currentRoute = currentRoute, onSelect = onSelect, rxCount = rxCount)
                    }
                },
                containerColor = rxColors.bg,
            ) { innerPadding ->
                Row(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                    // Left nav rail on wide screens for the tab roots and the other rail routes.
                    // On compact the bottom nav carries the tabs instead.
                    if (showRail && isExpanded) {
                        // The rail needs isExpanded and the bottom bar needs !isExpanded, so the
                        // two never show together.
                        RxNavRail(currentRoute = currentRoute, onSelect = onSelect, rxCount = rxCount, doctorName = activeProfile.name, doctorBmdc = activeProfile.bmdc)
                    }

                    // weight(1f) gives the graph all the width the rail leaves, or the full width
                    // when no rail is shown.
                    AppNavGraph(
                        navController = navController,
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    )
                }
            }
            // App-wide notices.
            NoticeHost()
            // Last, so a notice never covers the offline lock; reconnecting triggers a sync.
            OfflineLockHost(
                onBackOnline = appRootViewModel::triggerSync,
            )
        }
    }
}

/**
 * Full-screen loading placeholder for the first-run catalogue sync.
 */
@Composable
private fun CatalogueLoadingScreen() {
    // The same background colour as the blank states, so moving between them does not flash.
    Scaffold(containerColor = rxColors.bg) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(40.dp),
                strokeWidth = 2.dp
            )
        }
    }
}
