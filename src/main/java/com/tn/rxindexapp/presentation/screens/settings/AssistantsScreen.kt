/*
 * Renders the settings screen for the assistants linked to this account. It shows an empty state
 * or the linked list, a bottom-sheet form to add or edit an assistant, an invite dialog after an
 * add, and a confirmation sheet for removal. The assistant list and the pending confirmation come
 * from SettingsState flows, while chambers come from the profile held by SettingsViewModel. A tap
 * on a row or an add button sets `editing` and `showForm`, and the sheet's save goes to
 * addAssistant or updateAssistant on the state holder. After an add, an effect keyed on the list
 * compares ids against a snapshot to find the new row and open the invite dialog.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.clickable
import androidx.compose.ui.text.style.TextOverflow
import com.tn.rxindexapp.ui.components.RxTag
import com.tn.rxindexapp.ui.components.RxTagTone
import androidx.compose.foundation.horizontalScroll
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.ui.text.input.KeyboardType
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.components.RxAuthField
import com.tn.rxindexapp.ui.components.RxToggle
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.tn.rxindexapp.ui.components.RxChip
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.RxColors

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
    // Only chambers with a non-blank name are offered in the form, so a profile with an unnamed
    // chamber gives one fewer chip; if none remain, the add form starts with no chamber and its
    // save stays disabled.
    val chambers = profile.chambers.filter { it.name.isNotBlank() }

    // editing = null → form is in "add" mode; non-null → "edit" that assistant.
    var editing by remember { mutableStateOf<Assistant?>(null) }
    // Controls whether AssistantFormSheet is in composition at all; closing it discards the
    // sheet's remembered fields, so each opening starts again from `editing`.
    var showForm by remember { mutableStateOf(false) }
    // Picks the wide layout in the inner column: a 640dp width cap, 24dp side padding and a larger
    // bottom padding.
    val wide = rememberIsExpanded()

    // Invite popup state. After an add, the new assistant is shown in the
    // invite dialog.
    //   awaitingInvite — a fresh add is in flight, so the next new row is it.
    //   knownIds       — ids present before the add; diffing reveals the new row.
    //   invited        — the just-added assistant, shown in the invite dialog.
    // Driven by `assistants` so the dialog only pops once the new row is listed.
    var awaitingInvite by remember { mutableStateOf(false) }
    // Updated on every list emission by the effect below, not only during an add, so the ids seen
    // last are always available to compare against.
    var knownIds by remember { mutableStateOf(setOf<String>()) }
    var invited by remember { mutableStateOf<Assistant?>(null) }

    // Refresh the assistant list on entry.
    LaunchedEffect(Unit) { state.refreshAssistants() }

    // Keyed on the list, this reruns whenever the flow emits a new list instance, which is how the
    // dialog waits until the added row has actually arrived.
    LaunchedEffect(assistants) {
        if (awaitingInvite) {
            // Takes the last row whose id was not seen before. Example: knownIds {a, b} and a new
            // list [a, b, c] sets invited to c and clears the flag; if no new id shows up, the
            // flag stays set for the next emission.
            assistants.lastOrNull { it.id !in knownIds }?.let {
                invited = it
                awaitingInvite = false
            }
        }
        // The snapshot is refreshed after the check, so the row that just triggered the dialog
        // counts as known on later emissions.
        knownIds = assistants.map { it.id }.toSet()
    }

    Column(modifier = Modifier.fillMaxSize().background(c.bg)) {
        TemplateScreenHead(
            titleBn = "সহকারী",
            titleEn = "Assistants",
            onBack = { navController.popBackStack() },
            subtitle = "rxIndex Assistant front desk",
        )
        // weight(1f) gives the scrolling area all the height left below the header; centring its
        // children keeps the capped inner column in the middle on wide screens.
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
        // An empty list shows the onboarding view in place of the description, count label, card
        // and add button.
        if (assistants.isEmpty()) {
            // Resets `editing` so the sheet opens in add mode even if an assistant was edited
            // before.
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
            // The count comes from the full list, including pending and inactive assistants.
            SectionLabel("Linked · ${assistants.size}")
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(c.card)
                    .border(1.dp, c.line, RoundedCornerShape(16.dp)),
            ) {
                // A divider goes in before every row except the first, so lines appear only
                // between rows.
                assistants.forEachIndexed { index, a ->
                    if (index > 0) RxDivider()
                    // Opens the sheet in edit mode for this assistant; the form reads the
                    // assistant's fields when it first composes.
                    AssistantRow(a) { editing = a; showForm = true }
                }
            }
            RxButton(
                text = "Add assistant",
                onClick = { editing = null; showForm = true },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                kind = RxButtonKind.Secondary,
                size = RxButtonSize.Md,
                leadingIcon = Icons.Filled.PersonAdd,
            )
        }
            }
        }
    }

    // The sheet's arguments are passed by position: editing, chambers, the add-chamber action,
    // save, the optional remove action and dismiss.
    if (showForm) {
        AssistantFormSheet(
            editing,
            chambers,
            // Leave the form to add a chamber first.
            {
                // The sheet is closed before navigating, so its unsaved field values are dropped.
                showForm = false
                navController.navigate(com.tn.rxindexapp.presentation.navigation.Screen.Profile.route)
            },
            { name, phone, chamberId, canCollectFees, active ->
                val current = editing
                if (current == null) {
                    // Snapshot the ids so the new row can be spotted once it lands.
                    knownIds = assistants.map { it.id }.toSet()
                    awaitingInvite = true
                    // The add call does not take the active flag; only updateAssistant passes it
                    // on.
                    state.addAssistant(name, phone, chamberId, canCollectFees)
                } else {
                    state.updateAssistant(current.id, name, phone, chamberId, canCollectFees, active)
                }
                // The sheet closes straight after the call, without waiting for the list to
                // refresh.
                showForm = false
            },
            // Removal is only offered for an existing assistant.
            editing?.let { target -> { state.removeAssistant(target.id) } },
            { showForm = false },
        )
    }

    // The dialog stays on screen while `invited` is non-null; dismissing clears it, and only a
    // later add can set it again.
    invited?.let {
        AssistantInviteDialog(onDismiss = { invited = null })
    }

    // Revoke needs explicit confirmation — it removes all their access.
    (confirm as? SettingsConfirm.RemoveAssistant)?.let { req ->
        val name = assistants.firstOrNull { it.id == req.id }?.name ?: "assistant"
        // ConfirmSheet arguments are, in order: title, body, confirm label, icon, confirm action
        // and dismiss action.
        ConfirmSheet(
            "Remove $name?",
            "This revokes their access to rxIndex Assistant and your patient serial. This can't be undone.",
            "Remove access",
            Icons.Filled.DeleteOutline,
            {
                // The edit sheet is closed as well after confirming, so it does not stay open for
                // the assistant being removed.
                state.confirmRemoveAssistant()
                showForm = false
            },
            state::dismissConfirm,
        )
    }
}

// Empty-state view: an icon, explanatory text, two info lines
// and the button that adds an assistant.
@Composable
private fun EmptyAssistants(onAdd: () -> Unit) {
    val c = rxColors
    // Vertical padding only; the parent column already supplies the side padding.
    Column(Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp)) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier.size(78.dp).clip(RoundedCornerShape(24.dp)).background(c.greenLt),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Groups, null, Modifier.size(38.dp), tint = c.green)
            }
            Spacer(Modifier.height(16.dp))
            Text("No assistants linked yet", color = c.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(
                "Assistants use rxIndex Assistant to check patients in — capturing name, age, phone and vitals — so your serial is ready before they reach you.",
                modifier = Modifier.padding(top = 8.dp),
                color = c.ink2, fontSize = 14.sp, lineHeight = 21.sp,
            )
        }
        // The clip comes before the background and inner padding, so the paper2 fill has rounded
        // corners and the text sits 15dp inside it.
        Column(
            Modifier.fillMaxWidth().padding(vertical = 22.dp)
                .clip(RoundedCornerShape(16.dp)).background(c.paper2).padding(15.dp),
        ) {
            InfoLine(Icons.Filled.PersonAdd, "They capture patient input",
                "Name, age, sex, phone, BP, weight, temperature, complaints.")
            Spacer(Modifier.height(11.dp))
            InfoLine(Icons.Filled.Info, "It syncs to your patient serial",
                "Patients arrive here with vitals — no re-typing.")
        }
        // Uses the large primary style, while the same action in the populated list uses a medium
        // secondary button.
        RxButton("Add assistant", onAdd, Modifier.fillMaxWidth(),
            kind = RxButtonKind.Primary, size = RxButtonSize.Lg, leadingIcon = Icons.Filled.PersonAdd)
    }
}

/**
 * Draws one row of the empty-state info box: a 32dp tinted icon tile, then a bold title over a
 * smaller subtitle.
 */
@Composable
private fun InfoLine(icon: ImageVector, title: String, sub: String) {
    val c = rxColors
    // Top alignment keeps the icon level with the title when the subtitle wraps over several
    // lines.
    Row(horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier.size(32.dp).clip(RoundedCornerShape(9.dp)).background(c.greenLt),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, null, Modifier.size(16.dp), tint = c.green)
        }
        Column {
            Text(title, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(sub, color = c.ink2, fontSize = 12.sp, lineHeight = 17.sp, modifier = Modifier.padding(top = 1.dp))
        }
    }
}

// Draws one assistant as a row with an initial avatar, name, phone, chamber and access tag.
@Composable
private fun AssistantRow(a: Assistant, onClick: () -> Unit) {
    val c = rxColors
    // clickable comes before padding, so the whole padded row area, and not only its content,
    // takes the tap.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        // Pending assistants get a muted paper tile and ink3 letter in place of the green pair.
        Box(
            Modifier.size(42.dp).clip(RoundedCornerShape(13.dp)).background(if (a.pending) c.paper else c.greenLt),
            contentAlignment = Alignment.Center,
        ) {
            // Avatar shows the upper-cased first letter of the name, or "?" for an empty name
            Text(a.name.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                color = if (a.pending) c.ink3 else c.green, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        }
        // weight(1f) lets the text column take the space left between the avatar and the tag, so
        // long names and chambers shorten with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(a.name, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1)
            Text(a.phone, color = c.ink2, fontSize = 12.5.sp, modifier = Modifier.padding(top = 1.dp))
            Text(a.chamber, color = c.ink3, fontSize = 11.5.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.padding(top = 1.dp))
        }
        when {
            // The branch order sets priority: an assistant with access off shows "Access off" even
            // while its invite is pending, and "Active" appears only when active and not pending.
            !a.active -> RxTag("Access off", tone = RxTagTone.Red, small = true)
            a.pending -> RxTag("Invite sent", tone = RxTagTone.Gold, small = true)
            else -> RxTag("Active", tone = RxTagTone.Green, small = true)
        }
    }
}

// Bottom sheet for adding or editing an assistant; the save button is enabled once a phone is entered and a chamber is chosen.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AssistantFormSheet(
    editing: Assistant?,
    chambers: List<Chamber>,
    onAddChamber: () -> Unit,
    onSave: (String, String, String, Boolean, Boolean) -> Unit,
    onRemove: (() -> Unit)?,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // These remember calls have no keys; they take their starting values from `editing` only when
    // the sheet enters composition.
    var name by remember { mutableStateOf(editing?.name ?: "") }
    var phone by remember { mutableStateOf(editing?.phone ?: "") }
    // When adding, the first offered chamber is preselected; with no chambers this is null. When
    // editing, the stored chamber id is kept even if no chip matches it.
    var chamberId by remember { mutableStateOf(editing?.chamberId ?: chambers.firstOrNull()?.id) }
    var canCollect by remember { mutableStateOf(editing?.canCollectFees ?: false) }
    // New assistants default to active; the toggle is shown only when editing, so an add always
    // saves true here.
    var active by remember { mutableStateOf(editing?.active ?: true) }
    // Only the phone is checked, and only for blank text: a name may be empty and the phone format
    // is not validated.
    val phoneOk = phone.isNotBlank()

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                if (editing == null) "Add secretary" else "Edit secretary",
                color = c.ink, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
            )
            RxAuthField(
                label = "Name",
                value = name,
                onValueChange = { name = it },
                placeholder = "e.g. Rina Das",
            )
            RxAuthField(
                label = "Phone",
                value = phone,
                onValueChange = { phone = it },
                placeholder = "+880 17…",
                icon = Icons.Default.Phone,
                keyboardType = KeyboardType.Phone,
            )

            Text("Assigned chamber", color = c.inkSoft, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Selecting a chip only replaces the local id; nothing is saved until the save
                // button is pressed.
                chambers.forEach { ch ->
                    FilterChip(
                        selected = chamberId == ch.id,
                        onClick = { chamberId = ch.id },
                        label = { Text(ch.name, fontSize = 12.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = c.accentSoft,
                            selectedLabelColor = c.accentDeep,
                        ),
                    )
                }
                // This chip is never shown as selected; it calls onAddChamber, which in the caller
                // closes the sheet and opens the profile screen.
                FilterChip(
                    selected = false, onClick = onAddChamber,
                    label = { Text("+ Add chamber", fontSize = 12.sp) },
                )
            }

            ToggleRow(
                title = "Collect fees",
                sub = "Allow adding payments during visits",
                checked = canCollect,
                onCheckedChange = { canCollect = it },
            )
            // The access toggle is offered only for an existing assistant, matching the update
            // call that takes the active flag.
            if (editing != null) {
                ToggleRow(
                    title = "Active",
                    sub = if (active) "Can log in" else "Access revoked",
                    checked = active,
                    onCheckedChange = { active = it },
                )
            }

            // Name and phone are passed on untrimmed.
            RxButton(
                text = if (editing == null) "Add secretary" else "Save changes",
                onClick = {
                    onSave(name, phone, chamberId ?: return@RxButton, canCollect, active)
                },
                enabled = phoneOk && chamberId != null,
            )
            // A remove action is supplied only in edit mode, so the add form shows no remove
            // button.
            if (onRemove != null) {
                RxButton(text = "Remove secretary", onClick = onRemove, kind = RxButtonKind.Danger)
            }
        }
    }
}

// Settings row with a title, a subtitle and a toggle on the right.
@Composable
private fun ToggleRow(title: String, sub: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val c = rxColors
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            Text(sub, color = c.ink3, fontSize = 11.5.sp, lineHeight = 15.sp, modifier = Modifier.padding(top = 1.dp))
        }
        RxToggle(on = checked, onChange = onCheckedChange)
    }
}

// Body of the assistant form sheet: the name, phone and chamber fields, the access toggles
// (only when editing), the remove control and the save button.
@Composable
private fun ColumnScope.AssistantFormSheetContent(
    editing: Assistant?,
    c: RxColors,
    onSave: (name: String, phone: String, chamberId: String, canCollectFees: Boolean, isActive: Boolean) -> Unit,
    onRemove: (() -> Unit)?,
    onAddChamber: () -> Unit,
    chambers: List<Chamber>,
    valid: Boolean,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    chamberIdState: MutableState<String>,
    canCollectFeesState: MutableState<Boolean>,
    activeState: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 4.dp),
    ) {
        Text(
            text       = if (editing != null) "Edit assistant" else "Add assistant",
            color      = c.ink,
            fontSize   = 17.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(16.dp))

        FieldLabel("Full name")
        RxTextField(
            value         = nameState.value,
            onValueChange = { nameState.value = it },
            placeholder   = "e.g. Nabila Karim",
            modifier      = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(14.dp))

        FieldLabel("Phone number")
        RxTextField(
            value         = phoneState.value,
            onValueChange = { phoneState.value = it },
            placeholder   = "01XXXXXXXXX",
            modifier      = Modifier.fillMaxWidth(),
            keyboardType  = KeyboardType.Phone,
        )

        Spacer(Modifier.height(14.dp))

        FieldLabel("Chamber")
        // With no chambers, a tappable notice replaces the chip row and calls onAddChamber, so the
        // user is never left with an empty picker.
        if (chambers.isEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.paper2)
                    .clickable(onClick = onAddChamber)
                    .padding(horizontal = 13.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment     = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Info, null, Modifier.size(16.dp), tint = c.ink3)
                Column(Modifier.weight(1f)) {
                    Text(
                        "No chamber added",
                        color      = c.ink,
                        fontSize   = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Add one from your profile to assign assistants to it.",
                        color      = c.ink3,
                        fontSize   = 11.5.sp,
                        lineHeight = 15.sp,
                    )
                }
            }
        } else {
            // Plain Row without scrolling: chips beyond the available width are not reachable by
            // scrolling.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment     = Alignment.Top,
            ) {
                chambers.forEach { ch ->
                    RxChip(
                        text     = ch.name,
                        selected = chamberIdState.value == ch.id,
                        onClick  = { chamberIdState.value = ch.id },
                        compact  = true,
                    )
                }
            }
        }

        // Both toggles appear only in edit mode, so in add mode the caller's initial activeState
        // and canCollectFeesState values are sent unchanged.
        if (editing != null) {
            Spacer(Modifier.height(14.dp))
            RxDivider()
            Spacer(Modifier.height(14.dp))

            ToggleRow(
                title    = "Access active",
                sub      = "Turning this off blocks their app immediately without deleting them.",
                checked  = activeState.value,
                onCheckedChange = { activeState.value = it },
            )
            Spacer(Modifier.height(10.dp))
            ToggleRow(
                title    = "Can collect fees",
                sub      = "Lets this assistant record patient payments at the front desk.",
                checked  = canCollectFeesState.value,
                onCheckedChange = { canCollectFeesState.value = it },
            )
        }

        // Both conditions are needed: the button appears only for an existing assistant and only
        // when the caller supplied a remove action.
        if (editing != null && onRemove != null) {
            Spacer(Modifier.height(20.dp))
            RxDivider()
            RxButton(
                text     = "Remove assistant",
                onClick  = onRemove,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                kind     = RxButtonKind.Secondary,
                size     = RxButtonSize.Md,
                leadingIcon = Icons.Filled.DeleteOutline,
            )
        }

        // Name and phone are trimmed before saving, so surrounding spaces are never stored; the
        // chamber id is sent as it is.
        RxButton(
            text     = if (editing != null) "Save changes" else "Send invite",
            onClick  = {
                onSave(
                    nameState.value.trim(),
                    phoneState.value.trim(),
                    chamberIdState.value,
                    canCollectFeesState.value,
                    activeState.value,
                )
            },
            enabled  = valid,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 18.dp, bottom = 18.dp),
            kind     = RxButtonKind.Primary,
            size     = RxButtonSize.Lg,
        )
    }
}

/**
 * Small bold label drawn above each text field in the form body, with 7dp of space before the
 * field.
 */
@Composable
private fun FieldLabel(text: String) {
    Text(text, color = rxColors.ink2, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(bottom = 7.dp))
}
