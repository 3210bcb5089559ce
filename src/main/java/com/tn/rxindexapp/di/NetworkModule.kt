/*
 * Registers Koin singletons for session state, a shared Ktor HTTP client and the API services
 * built on it. The doctor session manager and the client need each other. The manager gets a
 * callback that drops the client's cached bearer token, and the client gets a sign-out callback
 * that clears the doctor session, so each resolves the other only when its lambda runs.
 */
package com.tn.rxindexapp.di

import com.tn.rxindexapp.data.local.datastore.Prefs
import com.tn.rxindexapp.data.remote.api.ApiService
import com.tn.rxindexapp.data.remote.api.CatalogueApi
import com.tn.rxindexapp.data.remote.api.DoctorApi
import com.tn.rxindexapp.data.remote.api.OpenFdaApiService
import com.tn.rxindexapp.data.remote.network.createHttpClient
import com.tn.rxindexapp.data.session.AuthPrompt
import com.tn.rxindexapp.data.session.DeviceIdentity
import com.tn.rxindexapp.data.session.DoctorSessionManager
import com.tn.rxindexapp.data.session.LastOnline
import com.tn.rxindexapp.data.session.SessionManager
import com.tn.rxindexapp.util.network.ConnectivityChecker
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.authProviders
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import org.koin.dsl.module

val networkModule = module {
    single { SessionManager(get<Prefs>()) }
    single { DeviceIdentity(get<Prefs>()) }
    // The client is looked up inside the callback, not at construction, because building the
    // client itself resolves this manager, so an eager lookup would form a cycle.
    single {
        DoctorSessionManager(
            get<Prefs>()
        ) {
            // Drop the bearer provider's cached token so the next request
            // loads tokens again.
            val client = get<HttpClient>()
            // singleOrNull yields null when there is no bearer provider or more than one, and then
            // no token is cleared.
            client.authProviders
                .filterIsInstance<BearerAuthProvider>()
                .singleOrNull()
                ?.clearToken()
        }
    }
    single { AuthPrompt() }

    single { LastOnline(get<Prefs>()) }

    single {
        createHttpClient(
            doctorSession = get<DoctorSessionManager>(),
            authPrompt = get<AuthPrompt>(),
            connectivity = get<ConnectivityChecker>(),
            lastOnline = get<LastOnline>(),
            // Clears the doctor session locally.
            onDoctorSignedOut = {
                get<DoctorSessionManager>().clearSession(expired = true)
            }
        )
    }
    single { ApiService(get()) }
    single { OpenFdaApiService(get()) }

    // Doctor catalogue
    single { CatalogueApi(get()) }

    // Doctor session
    single { DoctorApi(get()) }
}
