package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.screens.settings.templates.TemplateScreenHead
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxDivider
import com.tn.rxindexapp.ui.components.SectionLabel
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AssistantsScreen(
    navController: NavController,
    state: SettingsState = koinInject(),
    settingsViewModel: SettingsViewModel = koinViewModel(),
) {
    val c = rxColors
    val assistants by state.assistants.collectAsState()
    val confirm by state.confirm.collectAsState()

    val profile by settingsViewModel.profile.collectAsState()
    // Chambers with blank names are not offered in the form.
    val chambers = profile.chambers.filter { it.name.isNotBlank() }

    // editing = null → form is in "add" mode; non-null → "edit" that assistant.
    var editing by remember { mutableStateOf<Assistant?>(null) }
    // Kept separate from editing because a null editing already means add mode, so it cannot also
    // mean hidden.
    var showForm by remember { mutableStateOf(false) }
    val wide = rememberIsExpanded()

    // Invite popup state. After an add, the new assistant is shown in the
    // invite dialog.
    //   awaitingInvite — a fresh add is in flight, so the next new row is it.
    //   knownIds       — ids present before the add; diffing reveals the new row.
    //   invited        — the just-added assistant, shown in the invite dialog.
    // Driven by `assistants` so the dialog only pops once the new row is listed.
    var awaitingInvite by remember { mutableStateOf(false) }
    var knownIds by remember { mutableStateOf(setOf<String>()) }
    var invited by remember { mutableStateOf<Assistant?>(null) }

    // Refresh the assistant list on entry.
    LaunchedEffect(Unit) { state.refreshAssistants() }

    // Keyed on the list, so this runs on the first composition and again whenever a new list is
    // emitted. The diff only opens the invite dialog while an add is pending.
    LaunchedEffect(assistants) {
        if (awaitingInvite) {
            // If several unseen ids arrive at once, the last one in list order is taken. If none
            // are new, the flag stays set and the next emission is checked.
            assistants.lastOrNull { it.id !in knownIds }?.let {
                invited = it
                awaitingInvite = false
            }
        }
        // Runs on every emission, pending add or not, so knownIds always mirrors the latest list
        // and later diffs only see rows added after it.
        knownIds = assistants.map { it.id }.toSet()
    }

    Column(modifier = Modifier.fillMaxSize().background(c.bg)) {
        TemplateScreenHead(
            titleBn = "সহকারী",
            titleEn = "Assistants",
            onBack = { navController.popBackStack() },
            subtitle = "rxIndex Assistant front desk",
        )
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Controlled inner column so it fills cleanly and is capped at
            // 640dp on wide screens.
            Column(
                modifier = Modifier
                    .then(if (wide) Modifier.widthIn(max = 640.dp) else Modifier)
                    .fillMaxWidth()
                    .padding(horizontal = if (wide) 24.dp else 16.dp)
                    .padding(top = 14.dp, bottom = if (wide) 28.dp else 20.dp),
                verticalArrangement = Arrangement.Top,
            ) {
        if (assistants.isEmpty()) {
            EmptyAssistants(onAdd = { editing = null; showForm = true })
        } else {
            Text(
                "People who check patients in on rxIndex Assistant and fill " +
                    "your patient serial.",
                color = c.ink2,
                fontSize = 12.5.sp,
                lineHeight = 18.sp,
                modifier = Modifier.padding(bottom = 13.dp),
            )
            SectionLabel("Linked · ${assistants.size}")
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(c.card)
                    .border(1.dp, c.line, RoundedCornerShape(16.dp)),
            ) {
                // Dividers go between rows only, never above the first.
                assistants.forEachIndexed { index, a ->
                    if (index > 0) RxDivider()
                    AssistantRow(a) { editing = a; showForm = true }
                }
            }
            RxButton(
                text = "Add assistant",
                onClick = { editing = null; showForm = true },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                kind = RxButtonKind.Secondary,
                size = RxButtonSize.Md,
                icon = Icons.Filled.PersonAdd,
            )
        }
            }
        }
    }

    if (showForm) {
        AssistantFormSheet(
            editing,
            chambers,
            // Leave the form to add a chamber first.
            {
                // The sheet is closed before navigating so it is not left showing over the
                // chambers screen.
                showForm = false
                navController.navigate("chambers")
            },
            { name, phone, pin, active, shareAccess ->
                val current = editing
                if (current == null) {
                    // Snapshot the ids so the new row can be spotted once it lands.
                    knownIds = assistants.map { it.id }.toSet()
                    // Set before addAssistant so the emission caused by the add is compared
                    // against the pre-add snapshot rather than a list that already holds the new
                    // row.
                    awaitingInvite = true
                    state.addAssistant(name, phone, pin, active, shareAccess)
                } else {
                    state.updateAssistant(current.id, name, phone, pin, active, shareAccess)
                }
                showForm = false
            },
            // Removal is only offered for an existing assistant.
            editing?.let { target -> { state.removeAssistant(target.id) } },
            { showForm = false },
        )
    }

    invited?.let {
        // Invited only gates visibility here, and clearing it on dismiss hides the dialog.
        AssistantInviteDialog(onDismiss = { invited = null })
    }

    // Revoke needs explicit confirmation — it removes all their access.
    (confirm as? SettingsConfirm.RemoveAssistant)?.let { req ->
        val name = assistants.firstOrNull { it.id == req.id }?.name ?: "assistant"
        // Falls back to the word "assistant" when the pending id is no longer in the list.
        ConfirmSheet(
            "Remove $name?",
            "This revokes their access to rxIndex Assistant and your patient serial. This can't be undone.",
            "Remove access",
            Icons.Filled.DeleteOutline,
            {
                state.confirmRemoveAssistant()
                // Removal is confirmed from inside the edit form, so the form is closed too;
                // otherwise it would stay open for an assistant that was just removed.
                showForm = false
            },
            state::dismissConfirm,
        )
    }
}
