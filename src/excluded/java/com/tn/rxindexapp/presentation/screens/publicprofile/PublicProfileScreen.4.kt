/*
 * Renders the editable public profile screen on top of state flows collected from the view model,
 * and triggers one load when the screen enters composition. The view model holds two profile
 * values: `base` is the last loaded or saved profile, and `form` is the working copy that the
 * inputs edit. Comparing the two decides whether Save is enabled and what Cancel does. Edits go
 * back through view-model setters. A single nullable `sheet` value picks which modal overlay, if
 * any, is drawn above the scrolling body.
 */
package com.tn.rxindexapp.presentation.screens.publicprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.navigation.Route
import com.tn.rxindexapp.presentation.screens.settings.SettingsState
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.LocalRxColors

/**
 * Every screen value is read through `collectAsState`, so any emission from the view model
 * recomposes the parts that read it. The view model comes from Hilt by default, but a caller can
 * pass one in instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublicProfileScreen(
    navController: NavController,
    viewModel: PublicProfileViewModel = hiltViewModel(),
    settingsState: SettingsState,
) {
    // Theme palette from the composition local; all colours below come from it rather than fixed
    // values.
    val c = LocalRxColors.current
    // `base` and `form` are compared with `!=`, so the types' equality decides whether there are
    // unsaved edits; once `form` equals `base` again, Save is disabled.
    val base by viewModel.profile.collectAsState()
    val form by viewModel.form.collectAsState()
    val specialties by viewModel.specialties.collectAsState()
    val letterhead by viewModel.settings.profile.collectAsState()      // identity — read-only
    val photo by viewModel.photo.collectAsState()
    val mode by viewModel.mode.collectAsState()
    val toast by viewModel.toast.collectAsState()
    val verification by viewModel.verification.collectAsState()

    // Screen-local UI state — sheets + remove-confirm target
    var sheet by remember { mutableStateOf<OpenSheet?>(null) }

    // The `Unit` key makes `load()` run once per entry into composition, not on every
    // recomposition; it runs again only if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { viewModel.load() }

    // The outer Box stacks the sheet overlay, drawn last, above the top bar and body column.
    Box(Modifier.fillMaxSize().background(c.papier)) {
        Column(Modifier.fillMaxSize()) {
            // ---- Top bar ----
            TopAppBar(
                title = {
                    Text(
                        "Your public profile",
                        color = c.ink,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                },
                navigationIcon = {
                    AsyncTextIconButton(
                        label = "Cancel",
                        labelColor = c.terraDk,
                        icon = Icons.Filled.ArrowBack,
                        enabled = mode !is SaveMode.Saving,
                        onClick = { if (form != base) viewModel.cancel() else navController.navigateUp() },
                    )
                },
                actions = {
                    AsyncTextIconButton(
                        label = if (mode is SaveMode.Saving) "Saving…" else "Save",
                        labelColor = c.terraDk,
                        labelWeight = FontWeight.Bold,
                        enabled = mode !is SaveMode.Saving && form != base,
                        onClick = { viewModel.save() },
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.papier),
                modifier = Modifier.background(c.papier),
            )
            // Both top-bar buttons are disabled while `mode` is `Saving`. With no edits, Cancel
            // just navigates up; otherwise it hands off to `viewModel.cancel()`. Save additionally
            // needs `form` to differ from `base`.
            HorizontalDivider(thickness = 1.dp, color = c.hairline)

            // ---- Body ----
            Screen {
                // This Box lets the toast below be laid over the profile section instead of
                // pushing it down.
                Box(Modifier.fillMaxWidth().padding(top = 10.dp)) {
                    PpSection {
                        // Hero — read-only
                        ppHero(
                            photo = photo,
                            letterhead = letterhead,
                            base = base,
                            onPickPhoto = { viewModel.pickPhoto(it) },
                            onOpenAdjust = { sheet = OpenSheet.AdjustPhoto },
                        )



                        // 01 Bio
                        Spacer(Modifier.height(28.dp))
                        // Bio text is bound to `form.bio`; each keystroke goes through `setBio`,
                        // so the view model owns the value and the field only shows it.
                        ppSectionHeader("01", "Bio")
                        PpCard {
                            Column {
                                RxTextField(
                                    value = form.bio,
                                    onValueChange = viewModel::setBio,
                                    modifier = Modifier.fillMaxWidth(),
                                    placeholder = "What you treat, and where you trained. Two or three lines.",
                                    singleLine = false,
                                    minLines = 4,
                                    imeAction = ImeAction.Done,
                                    autoGrow = true,
                                )
                                // Counter switches to the remaining characters near the 5000 limit
                                val left = 5000 - form.bio.length
                                // Worked values: a 4,850-character bio gives left = 150, which is
                                // at or below 200, so it shows "150 left" in the accent colour. A
                                // 4,000-character bio gives left = 1000 and shows "4000 / 5000" in
                                // the muted colour.
                                Text(
                                    if (left <= 200) "$left left" else "${form.bio.length} / 5000",
                                    modifier = Modifier.align(Alignment.End).padding(top = 5.dp),
                                    color = if (left <= 200) c.terraDk else c.ink3,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }

                        // ---- 02 Chambers ----
                        Spacer(Modifier.height(28.dp))
                        // Editing looks the chamber up by id in the current `form.chambers`. If no
                        // entry matches, `firstOrNull` yields null and no sheet opens. New
                        // chambers go straight to `addChamber` without a sheet.
                        chambersSection(
                            chambers = form.chambers,
                            onAddChamber = { viewModel.addChamber(it) },
                            onEditChamber = { id ->
                                form.chambers.firstOrNull { it.id == id }
                                    ?.let { sheet = OpenSheet.EditChamber(it) }
                            },
                        )

                        // ---- Verification ----
                        Spacer(Modifier.height(28.dp))
                        // The card and its trailing spacer are composed only when the verification
                        // state reports `needsAction`. Its button navigates to the verification
                        // route rather than opening a sheet.
                        if (verification.needsAction) {
                            verificationCard(
                                verification = verification,
                                onVerifyNow = { navController.navigate(Route.VERIFICATION) },
                            )
                            Spacer(Modifier.height(12.dp))
                        }
                    }

                    // Saved toast
                    if (toast.isNotEmpty()) {
                        // The toast is shown for as long as the view model's toast string is
                        // non-empty. Hiding it depends on the view model clearing that string,
                        // since nothing here does. It is centred at the top, 44dp down.
                        Box(
                            Modifier.fillMaxSize().padding(start = 18.dp, end = 18.dp, top = 44.dp),
                            contentAlignment = Alignment.TopCenter,
                        ) {
                            Text(
                                toast,
                                color = c.papier,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.clip(RoundedCornerShape(999.dp))
                                    .background(c.ink).padding(horizontal = 14.dp, vertical = 8.dp),
                            )
                        }
                    }
                }
            }
        }

        // ---- Sheet overlay ----
        sheet?.let { open ->
            val onDismiss = { sheet = null }
            // Each branch shares `onDismiss`, which clears `sheet`. Actions that finish a sheet
            // also set `sheet = null` themselves after calling the view model.
            when (open) {
                // The adjust sheet gets the current photo, and its result goes to
                // `applyPhotoFrame`. Closing the sheet is left to `onDismiss`; `onSave` does not
                // clear `sheet`.
                OpenSheet.AdjustPhoto -> AdjustPhotoSheet(photo = photo, onDismiss = onDismiss, onSave = { viewModel.applyPhotoFrame(it) })
                OpenSheet.Specialty -> SpecialtySheet(
                    catalogue = specialties, other = form.specialtyOther, onDismiss = onDismiss,
                    // Picking "other" keeps the sheet open so the specialty can be typed in
                    onPick = { option ->
                        if (option.key == specialties.otherKey) {
                            // Passing the current `specialtyOther` keeps any text already typed
                            // when "other" is picked again.
                            viewModel.setSpecialty(option.key, form.specialtyOther)
                        } else {
                            // Any catalogue option other than the "other" key is set without free
                            // text, and the sheet closes at once.
                            viewModel.setSpecialty(option.key)
                            sheet = null
                        }
                    },
                    onOther = { typed -> viewModel.setSpecialty(specialties.otherKey, typed); sheet = null },
                )
                is OpenSheet.EditChamber -> EditChamberSheet(
                    initial = open.chamber, isNew = false, onDismiss = onDismiss, onDelete = { sheet = OpenSheet.RemoveChamber(open.chamber) },
                    onPrimary = { chamber -> viewModel.saveChamber(chamber, true); sheet = null },
                    onSecondary = { chamber -> viewModel.saveChamber(chamber, false); sheet = null },
                )
                is OpenSheet.RemoveChamber -> SheetShell(c, onDismiss, onDismiss) {
                    // The same `onDismiss` is passed for both callbacks of the shell, so either
                    // way of leaving it just clears the sheet. This state is reached from the edit
                    // sheet's delete action, which swaps `EditChamber` for `RemoveChamber` on the
                    // same chamber.
                    SheetGrabber(c); SheetHeader(c, "01", "Remove ${open.chamber.name}?", onDismiss, subline = "Patients will no longer see it on your profile.")
                    // Removal is by chamber id, so the chamber shown in the header is the one the
                    // view model drops, and the overlay closes right after.
                    SheetButtons(c, leftLabel = "Cancel", onLeft = onDismiss, rightLabel = "Remove", rightEnabled = true, onRight = { viewModel.removeChamber(open.chamber.id); sheet = null })
                }
                // Availability drafts are read from the verification state, not from `form`. Start
                // and end edits share one setter, told apart by the trailing `true` for start and
                // `false` for end.
                OpenSheet.Availability -> AvailabilitySheet(
                    drafts = verification.availability, onDismiss = onDismiss,
                    onStart = { d, s -> viewModel.setAvailabilityDraft(d, s, true) },
                    onEnd   = { d, e -> viewModel.setAvailabilityDraft(d, e, false) },
                    onClear = { viewModel.clearAvailability() },
                )
            }
        }
    }
}
