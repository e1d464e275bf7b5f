/*
 * Lets viewModel() build PulseViewModel with its session store, API client and cache as
 * constructor arguments.
 */
package ru.lanlanex.pulse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.lanlanex.pulse.data.ApiClient
import ru.lanlanex.pulse.data.PulseCache
import ru.lanlanex.pulse.data.SessionStore

class PulseViewModelFactory(
    private val session: SessionStore,
    private val api: ApiClient,
    private val cache: PulseCache,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches supertypes, so a request for plain ViewModel also gets a
        // PulseViewModel.
        if (modelClass.isAssignableFrom(PulseViewModel::class.java)) {
            return PulseViewModel(session, api, cache) as T
        }
        // Any other class fails here instead of returning a wrongly typed object.
        throw IllegalArgumentException("Unknown ViewModel")
    }
}
