/*
 * Creates a template in section CC, puts it in a group, and checks that the builder lists the
 * template under CC. Applying the group must then write the template's line into the shared draft
 * in RxDraftStore. Both view models come from one Koin graph, so what the templates screen saves
 * reaches the builder with no sign-in.
 */
package com.tn.rxindexapp.presentation.screens.settings.templates

import com.tn.rxindexapp.domain.model.template.TemplateSection
import com.tn.rxindexapp.presentation.eventually
import com.tn.rxindexapp.presentation.screens.builder.RxBuilderViewModel
import com.tn.rxindexapp.presentation.screens.builder.RxDraftStore
import com.tn.rxindexapp.presentation.screens.settings.withSettingsApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test

class ClinicalTemplatesViewModelTest {

    @Test
    fun aNewTemplateAndAGroupWithItAreListedAndApplied() = withSettingsApp { koin, _ ->
        val vm = koin.get<ClinicalTemplatesViewModel>()
        // One scope collects templates and groups side by side, the inner launch taking templates;
        // cancelling watch stops both.
        val watch = CoroutineScope(Dispatchers.Default).launch { launch { vm.templates.collect {} }; vm.groups.collect {} }
        vm.startNew(TemplateSection.CC)
        // startNew fills draft, so the !! holds; the saved copy keeps the draft's other fields but
        // sets its name and lines.
        vm.save(vm.draft.value!!.copy(name = "Dengue watch", lines = listOf("Fever for 3 days with body ache")))
        eventually("template listed") { vm.templates.value.any { it.name == "Dengue watch" } }
        val template = vm.templates.value.first { it.name == "Dengue watch" }
        vm.startNewGroup()
        vm.saveGroup(vm.groupDraft.value!!.copy(name = "Dengue visit", templateIds = listOf(template.id)))
        eventually("group listed") { vm.groups.value.any { it.name == "Dengue visit" } }
        val group = vm.groups.value.first { it.name == "Dengue visit" }

        val builder = koin.get<RxBuilderViewModel>()
        val seen = CoroutineScope(Dispatchers.Default).launch { builder.templatesBySection.collect {} }
        // The builder's sections fill asynchronously, so the test waits for the new id under CC
        // before applying the group.
        eventually("builder sees it") { builder.templatesBySection.value[TemplateSection.CC].orEmpty().any { it.id == template.id } }
        builder.applyGroup(group)
        eventually("applied to the draft") {
            // Searches the clinical part's text form for the template line, whatever structure
            // holds it.
            koin.get<RxDraftStore>().state.value.clinical.toString().contains("Fever for 3 days with body ache")
        }
        seen.cancel()
        watch.cancel()
        // The group kept exactly the one template id it was saved with.
        assertTrue(group.templateIds == listOf(template.id))
    }
}
