/*
 * Renders the doctor profile editor beside a live letterhead preview, picking a wide two-column
 * layout or a stacked mobile layout. Data flows one way: the screen collects profile, dirty,
 * toast, loading and specialty flows from DoctorProfileViewModel, and each edit goes back through
 * a view-model setter, with chamber edits keyed by the active chamber's id, so the next emitted
 * profile redraws both the form and the preview. Leaving with unsaved edits opens a confirmation
 * sheet that calls discard before it pops the back stack. Fee inputs check their text locally and
 * pass on only accepted numbers, or null when cleared. Specialty is chosen in a picker sheet whose
 * open flag is held by the form.
 */
package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.navigation.NavController
import com.tn.rxindexapp.presentation.screens.settings.ConfirmSheet
import com.tn.rxindexapp.ui.components.rememberIsExpanded
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.DoctorProfile
import com.tn.rxindexapp.ui.components.RxBackButton
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.components.RxDivider
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.horizontalScroll
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.components.RxChip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import com.tn.rxindexapp.ui.components.RxTextField
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import kotlin.text.isBlank
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.tn.rxindexapp.presentation.screens.publicprofile.PickerOption
import com.tn.rxindexapp.presentation.screens.publicprofile.PickerSheet
import com.tn.rxindexapp.presentation.screens.publicprofile.specialtyOptions
import com.tn.rxindexapp.ui.components.Letterhead
import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.domain.model.SpecialtyCatalogue

/** Doctor profile editor: adaptive layout, transient toasts and a confirmation before unsaved edits are dropped. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DoctorProfileScreen(
    navController: NavController,
    viewModel: DoctorProfileViewModel = koinViewModel()
) {
    // The whole screen recomposes from this snapshot, so the form fields, the preview and the
    // discard message all read the same profile.
    val profile by viewModel.profile.collectAsState()
    // Only this flag decides between DesktopProfile and MobileProfile. Both layouts get the same
    // view model and callbacks, so edits made before a resize carry over.
    val isWide = rememberIsExpanded()

    // Holds the toast text now on screen. Null means no toast is drawn.
    var toast by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // The collector is keyed on Unit, so it starts once while the screen stays composed. Each
        // emitted message replaces whatever toast is already showing.
        viewModel.toast.collect { toast = it }
    }
    // Each toast hides itself after a short delay.
    LaunchedEffect(toast) {
        if (toast != null) {
            // The effect is keyed on the toast text. A new message cancels the running delay and
            // starts a fresh 1600 ms one. Emitting the same string while it is still shown leaves
            // the state unchanged, so its timer is not extended.
            delay(1600)
            toast = null
        }
    }

    // While dirty is true, both the on-screen back button and system back go to the confirmation
    // sheet and do not leave.
    val dirty by viewModel.dirty.collectAsState()
    // Holds the chamber the view model reports as unnamed, if there is one. It is used only to
    // word the discard message.
    val unnamedChamber by viewModel.unnamedChamber.collectAsState()
    var confirmDiscard by remember { mutableStateOf(false) }
    // Used by both layouts' back buttons. A clean form pops at once, and a dirty one only opens
    // the confirmation sheet.
    val goBack: () -> Unit = {
        if (dirty) confirmDiscard = true else navController.popBackStack()
    }
    // The handler is enabled only while dirty. A clean screen leaves system back to the default
    // navigation behaviour, which matches goBack.
    BackHandler(enabled = dirty) { confirmDiscard = true }

    Box(Modifier.fillMaxSize().background(rxColors.bg), contentAlignment = Alignment.TopStart) {
        if (isWide) {
            DesktopProfile(profile, viewModel, goBack, viewModel::save)
        } else {
            MobileProfile(profile, viewModel, goBack, viewModel::save)
        }
        // The toast is drawn after the layout inside the same Box, so it sits on top of the form
        // at the bottom centre.
        toast?.let { Toast(it, modifier = Modifier.align(Alignment.BottomCenter)) }
    }

    if (confirmDiscard) {
        // indexOf gives -1 when the unnamed chamber is no longer in the profile's list. takeIf
        // turns that into null, which selects the generic message.
        val droppedChamberIndex = unnamedChamber
            ?.let { profile.chambers.indexOf(it).takeIf { i -> i >= 0 } }
        // Chamber numbers shown to the user start at one. An unnamed chamber at index 1 is
        // reported as "Chamber 2", the same label the chamber chips use for a blank name.
        val message = droppedChamberIndex
            ?.let { "Chamber ${it + 1} has no name, so it was not saved. Leaving now drops it along with any other unsaved edits." }
            ?: "You haven't tapped Save. Leaving now drops the edits on this page."
        // On confirm, the edits are discarded first, then the sheet flag is cleared, then the
        // screen pops. Dismissing only hides the sheet and keeps the edits and the screen.
        ConfirmSheet(
            title = "Discard your changes?",
            body = message,
            confirmLabel = "Discard",
            confirmIcon = Icons.Filled.Close,
            onConfirm = {
                viewModel.discard()
                confirmDiscard = false
                navController.popBackStack()
            },
            onDismiss = { confirmDiscard = false }
        )
    }
}

/**
 * Wide layout: the doctor form beside a live letterhead preview.
 */
@Composable
private fun DesktopProfile(profile: DoctorProfile, vm: DoctorProfileViewModel, onBack: () -> Unit, onSave: () -> Unit) {
    // Reads the theme colour set once so every child below uses the same palette.
    val c = rxColors
    Column(Modifier.fillMaxSize()) {
        // page top bar
        Row(Modifier.fillMaxWidth().padding(start = 18.dp, end = 28.dp, top = 18.dp, bottom = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            RxBackButton(onBack, size = 36.dp); Spacer(Modifier.size(6.dp))
            Column(Modifier.weight(1f)) {
                Text("Doctor profile", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = c.ink)
                Text("This becomes the letterhead on every prescription you print or share on WhatsApp.", fontSize = 13.sp, color = c.ink2, modifier = Modifier.padding(top = 2.dp))
            }
            // Save takes no confirmation here. Any identity re-verification warning appears inside
            // the form, not on this button.
            RxButton("Save", onClick = onSave, kind = RxButtonKind.Ghost, size = RxButtonSize.Sm)
        }
        RxDivider()

        // The form has a fixed 470 dp width and the preview takes the rest. Each column has its
        // own scroll state, so scrolling one does not move the other.
        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
            // left: form
            Column(
                Modifier.width(470.dp).fillMaxHeight().verticalScroll(rememberScrollState()).padding(start = 28.dp, end = 28.dp, top = 22.dp, bottom = 32.dp)
            ) { DoctorForm(profile, vm) }

            // right: live letterhead preview
            Column(Modifier.weight(1f).fillMaxHeight().background(c.paper).verticalScroll(rememberScrollState()).padding(start = 28.dp, end = 28.dp, top = 22.dp, bottom = 32.dp)) {
                Text("LIVE PREVIEW · WHAT THE PATIENT RECEIVES", fontSize = 11.5.sp, fontWeight = FontWeight.Bold, color = c.ink3)
                Spacer(Modifier.size(12.dp))
                // Caps the preview width at 720 dp so the letterhead does not stretch across very
                // wide windows.
                Box(Modifier.widthIn(max = 720.dp)) { LetterheadCard { DesktopProfileLetterhead(profile) } }
            }
        }
    }
}

// Mobile layout: header row, pinned letterhead preview and the scrollable doctor form.
@Composable
private fun MobileProfile(
    profile: DoctorProfile,
    vm: DoctorProfileViewModel,
    onBack: () -> Unit,
    onSave: () -> Unit
) {
    // Reads the theme colour set once for the header, preview and info row below.
    val c = rxColors
    Column(Modifier.fillMaxSize()) {
        // header
        Row(
            Modifier.fillMaxWidth().padding(start = 6.dp, top = 14.dp, end = 12.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RxBackButton(onBack)
            Spacer(Modifier.size(4.dp))
            Column(Modifier.weight(1f)) {
                Text("Doctor profile", color = c.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Your prescription letterhead", color = c.ink2, fontSize = 13.sp,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            RxButton("Save", onSave, kind = RxButtonKind.Ghost, size = RxButtonSize.Sm)
        }

        // live preview — pinned above the form
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            // The preview column sits outside the scrolling column, so the letterhead stays
            // visible while the form below scrolls.
            PreviewLabel()
            Spacer(Modifier.size(8.dp))
            LetterheadCard { MobilePillLetterhead(profile) }
            Row(
                Modifier.padding(start = 2.dp, top = 8.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                Icon(
                    Icons.Filled.Info,
                    null,
                    tint = c.ink3,
                    modifier = Modifier.size(14.dp).padding(top = 1.dp)
                )
                Text(
                    "Appears at the top of every prescription you print or send on " +
                            "WhatsApp.", color = c.ink3, fontSize = 12.sp
                )
            }
        }

        // form — only this scrolls
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 28.dp)
        ) {
            // This column takes weight(1f), so it fills whatever height is left under the header
            // and the pinned preview, and only it scrolls.
            DoctorForm(profile, vm)
        }
    }
}

// Warning card that asks the doctor to confirm a change to a verified identity,
// with its confirm and undo buttons.
@Composable
private fun IdentityChangeWarning(onConfirm: () -> Unit, onCancel: () -> Unit) {
    // Reads the theme colour set for the gold warning style.
    val c = rxColors
    // Clip, background and border share the same 12 dp rounded shape, so the fill and the outline
    // follow the same corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.goldLt)
            .border(1.dp, c.gold, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Icon(Icons.Filled.Info, null, Modifier.size(18.dp), tint = c.gold)
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("This change needs re-verification", color = c.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Your name and BMDC number are what we verified. Saving this removes your verified badge and hides your public profile until an admin approves it again — your public link stays the same.",
                    color = c.ink2, fontSize = 12.5.sp,
                )
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both callbacks come from DoctorFormFields, which shows this card only while the view
            // model reports an identity change as pending.
            RxButton("Save and re-verify", onConfirm, size = RxButtonSize.Sm)
            RxButton("Undo", onCancel, kind = RxButtonKind.Secondary, size = RxButtonSize.Sm)
        }
    }
}

/**
 * Draws one chip per chamber plus an add chip in a row that scrolls sideways, so any number of
 * chambers fits on narrow screens.
 */
@Composable
private fun ChamberSelector(
    chambers: List<Chamber>,
    activeId: String,
    onSelect: (String) -> Unit,
    onAdd: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A chamber with a blank name is labelled by its position. For example, a third chamber
        // with no name reads "Chamber 3". Remembering the click lambda per onSelect and chamber
        // keeps it stable across recompositions until either changes.
        chambers.forEachIndexed { index, chamber ->
            RxChip(
                text = chamber.name.ifBlank { "Chamber ${index + 1}" },
                selected = chamber.id == activeId,
                onClick = remember(onSelect, chamber) { { onSelect(chamber.id) } },
                compact = true,
            )
        }
        // The add chip is never shown as selected. It only calls onAdd, and the new chamber
        // appears once the profile is emitted again.
        RxChip(text = "+ Add chamber", selected = false, onClick = onAdd, compact = true)
    }
}

/**
 * Groups form fields under a small green section label and spaces the children 13 dp apart.
 */
@Composable
private fun FormGroup(label: String, content: @Composable () -> Unit) {
    Column {
        Text(
            label,
            modifier = Modifier.padding(bottom = 11.dp),
            color = rxColors.green, fontSize = 11.5.sp, fontWeight = FontWeight.Bold,
        )
        Column(verticalArrangement = Arrangement.spacedBy(13.dp)) { content() }
    }
}

// Lays out the consultation fee heading, the visit, follow-up and report fee fields,
// and the explanatory notes.
@Composable
private fun ChamberFees(
    chamber: Chamber,
    onVisitFee: (Int?) -> Unit,
    onFollowUpFee: (Int?) -> Unit,
    onReportFee: (Int?) -> Unit
) {
    // Reads the theme colour set for the labels and notes.
    val c = rxColors
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "CONSULTATION FEES",
                color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold
            )
            Text(
                text = "leave blank if not set",
                color = c.ink3, fontSize = 11.sp
            )
        }
        // Keying on the chamber id gives each chamber its own FeeField composition. Switching
        // chambers resets the remembered error text, so an error from one chamber's fee is not
        // shown under another's.
        key(chamber.id) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Box(modifier = Modifier.weight(1f)) { FeeField("Visit", chamber.visitFee, onVisitFee) }
                Box(modifier = Modifier.weight(1f)) { FeeField("Follow-up", chamber.followUpFee, onFollowUpFee) }
                Box(modifier = Modifier.weight(1f)) { FeeField("Report", chamber.reportFee, onReportFee) }
            }
        }
        Text(
            "Blank means no price set. Enter 0 for patients you see free.",
            modifier = Modifier.padding(top = 6.dp),
            color = c.ink3, fontSize = 11.sp, lineHeight = 16.sp
        )
        // Summarises the three stored fees through feeLabel. It reflects the values the view model
        // holds, not any rejected text still being typed.
        Text(
            "This chamber: ${feeLabel(chamber.visitFee)} visit · " +
                "${feeLabel(chamber.followUpFee)} follow-up · " +
                "${feeLabel(chamber.reportFee)} report",
            modifier = Modifier.padding(top = 3.dp),
            color = c.ink2, fontSize = 11.5.sp, lineHeight = 16.sp
        )
    }
}

/**
 * Maps a fee to its display text: null gives a dash for "not set", 0 gives "Free", and any other
 * value gets the currency sign before the number, so 500 becomes the sign followed by 500.
 */
private fun feeLabel(fee: Int?): String = when {
    fee == null -> "—"
    fee == 0    -> "Free"
    else        -> "৳$fee"
}

// Labelled numeric fee input with an upper-case caption and an optional error line.
@Composable
private fun FeeField(
    label: String,
    value: Int?,
    onChange: (Int?) -> Unit
) {
    val c = rxColors
    // The error text lives only in this composition. It is not part of the profile and is not
    // saved.
    var error by remember { mutableStateOf<String?>(null) }
    Column {
        Text(
            text = label.uppercase(),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = c.ink3,
            modifier = Modifier.padding(bottom = 5.dp)
        )
        // The shown text always comes from the stored value. After a rejected edit the field goes
        // back to the last accepted fee while the error line explains why.
        RxTextField(
            value = value?.toString() ?: "",
            onValueChange = { raw ->
                if (raw.isEmpty()) {
                    // Clearing the field stores null, meaning no price set, and drops any earlier
                    // error.
                    onChange(null)
                    error = null
                    return@RxTextField
                }
                val digitsOnly = raw.all { it.isDigit() }
                if (!digitsOnly) {
                    // Any non-digit character is rejected without calling onChange. For example,
                    // "12a" shows "Digits only" and the stored fee stays 12.
                    error = "Digits only"
                    return@RxTextField
                }
                val n = raw.toIntOrNull()
                when {
                    // A digit string too long for an Int makes toIntOrNull return null and lands
                    // here. For example, "99999999999" gives "Invalid number".
                    n == null      -> { error = "Invalid number"; }
                    n < 0          -> { error = "Cannot be negative"; }
                    // The cap is 99,999. Typing "100000" parses, fails this check and leaves the
                    // stored fee unchanged.
                    n > 99_999     -> { error = "Max 99,999"; }
                    else -> {
                        error = null
                        // Only a value from 0 to 99,999 reaches the view model, and 0 is kept so
                        // that it means free.
                        onChange(n)
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            trailing = { Text("৳", color = c.ink3) },
            keyboardType = KeyboardType.Number,
            background = Color.White,
            radius = 11.dp
        )
        // Copies the state into a local so the null check and the Text use the same value.
        val e = error
        if (e != null) {
            Text(
                text = e,
                fontSize = 10.5.sp,
                color = c.red,
                modifier = Modifier.padding(top = 3.dp)
            )
        }
    }
}

// A labelled input field with an optional hint beside the label and an optional
// error line below the field.
@Composable
private fun DocField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    hint: String? = null,
    area: Boolean = false,
    imeAction: ImeAction = ImeAction.Default,
    error: String? = null,
) {
    // Reads the theme colour set for the label, hint, border and error.
    val c = rxColors
    Column {
        Row(
            Modifier.fillMaxWidth().padding(bottom = 5.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                label.uppercase(),
                color = c.ink3, fontSize = 11.sp, fontWeight = FontWeight.Bold,
            )
            // The hint sits on the right end of the label row, level with the upper-case label.
            if (hint != null) Text(hint, color = c.ink3, fontSize = 11.sp)
        }
        // With area set, the field allows several lines and starts at two. Otherwise it stays on
        // one line. An error turns the border red as well as adding the text below.
        RxTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholder,
            singleLine = !area,
            minLines = if (area) 2 else 1,
            imeAction = imeAction,
            background = Color.White,
            borderColor = if (error != null) c.red else c.line2,
            radius = 11.dp,
        )
        if (error != null) {
            Text(error, color = c.red, fontSize = 11.5.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

// Tappable field showing the chosen specialty, or a placeholder when none is set.
@Composable
private fun SpecialtyField(
    label: String,
    onClick: () -> Unit,
    title: String = "Specialty",
    empty: String = "Choose your specialty",
    note: String = "What you treat — not printed on the letterhead.",
) {
    // Reads the theme colour set for the title, box and note.
    val c = rxColors
    Column(
        Modifier.fillMaxWidth().padding(bottom = 2.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(title, color = c.ink2, fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
        // The whole bordered row is clickable, not only the arrow. Clipping comes before the
        // background and the click so the ripple stays inside the rounded corners.
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .background(c.card)
                .border(1.5.dp, c.line2, RoundedCornerShape(12.dp))
                .clickable(onClick = onClick)
                .padding(horizontal = 13.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank label shows the empty prompt in a lighter colour and a medium weight. A
            // chosen label uses the main ink colour and semi-bold.
            Text(
                if (label.isBlank()) empty else label,
                modifier = Modifier.weight(1f),
                color = if (label.isBlank()) c.ink3 else c.ink,
                fontSize = 15.sp,
                fontWeight = if (label.isBlank()) FontWeight.Medium else FontWeight.SemiBold,
            )
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight, null,
                Modifier.size(20.dp), tint = c.ink3,
            )
        }
        Text(note, color = c.ink3, fontSize = 11.5.sp,
            modifier = Modifier.padding(top = 5.dp))
    }
}

/**
 * Small heading placed above the mobile letterhead preview.
 */
@Composable
private fun PreviewLabel() {
    val c = rxColors
    Text("LETTERHEAD PREVIEW", color = c.ink2, fontSize = 13.sp, fontWeight = FontWeight.Bold)
}

// Letterhead card/ruling
// ---------------------------------------------------------------------------

@Composable
private fun LetterheadCard(content: @Composable () -> Unit) {
    // Reads the theme colour set for the outline and the ruling.
    val c = rxColors
    // Clips before the border and white background so the letterhead content and the ruling below
    // it share the 16 dp rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, c.line, RoundedCornerShape(16.dp))
            .background(Color.White),
    ) {
        // The caller's letterhead is drawn first, so the 3 dp ruling always comes after it at the
        // bottom of the card.
        content()
        // Green ruling under the letterhead
        Box(
            Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(c.green),
        )
    }
}

// ---------------------------------------------------------------------------
// Toast
// ---------------------------------------------------------------------------

@Composable
private fun Toast(message: String, modifier: Modifier = Modifier) {
    // Reads the theme colour set. The toast swaps the page colours, with background-coloured text
    // on an ink pill.
    val c = rxColors
    Box(
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = 24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = message,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.SemiBold,
            color = c.bg,
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(c.ink)
                .padding(horizontal = 18.dp, vertical = 11.dp),
        )
    }
}

// Letterhead preview shown beside the desktop profile form.
@Composable
private fun DesktopProfileLetterhead(profile: DoctorProfile) {
    // Uses the Letterhead defaults, unlike the mobile preview, which asks for the stacked form
    // with 16 dp padding.
    Letterhead(doc = profile)
}

// Picking "other" keeps the picker open so the custom specialty can be typed in.
private fun onSpecialtyPicked(
    vm: DoctorProfileViewModel,
    specialties: State<SpecialtyCatalogue>,
    specialty: State<PublicProfile>,
    pickingSpecialty: MutableState<Boolean>,
    option: PickerOption
) {
    // For the other option, the specialty text already stored is passed along and the sheet stays
    // open so the custom text can be edited. Any other option is saved by key alone and the sheet
    // closes.
    if (option.key == specialties.value.otherKey) {
        vm.chooseSpecialty(option.key, specialty.value.specialtyOther)
    } else {
        vm.chooseSpecialty(option.key)
        pickingSpecialty.value = false
    }
}

private fun onOtherSpecialtyTyped(
    vm: DoctorProfileViewModel,
    specialties: State<SpecialtyCatalogue>,
    pickingSpecialty: MutableState<Boolean>,
    typed: String
) {
    // Saves the typed text under the other key and then closes the sheet, finishing the flow that
    // onSpecialtyPicked left open.
    vm.chooseSpecialty(specialties.value.otherKey, typed)
    pickingSpecialty.value = false
}

/**
 * Each chamber setter is given the id of the chamber that was active when the lambda was built, so
 * an edit goes to that chamber.
 */
private fun onChamberNameChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberName(active.id, value)
}

private fun onChamberAddressChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberAddress(active.id, value)
}

private fun onChamberPhoneChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberPhone(active.id, value)
}

private fun onChamberHoursChanged(vm: DoctorProfileViewModel, active: Chamber, value: String) {
    vm.setChamberHours(active.id, value)
}

private fun onChamberVisitFeeChanged(vm: DoctorProfileViewModel, active: Chamber, value: Int?) {
    vm.setChamberVisitFee(active.id, value)
}

private fun onChamberFollowUpFeeChanged(vm: DoctorProfileViewModel, active: Chamber, value: Int?) {
    vm.setChamberFollowUpFee(active.id, value)
}

private fun onChamberReportFeeChanged(vm: DoctorProfileViewModel, active: Chamber, value: Int?) {
    vm.setChamberReportFee(active.id, value)
}

/**
 * Draws the identity fields. Required-field errors appear only once loaded is true, so the blank
 * profile shown before loading finishes does not flag name or BMDC as missing.
 */
@Composable
private fun DoctorFormFields(
    profile: DoctorProfile,
    vm: DoctorProfileViewModel,
    sample: DoctorProfile,
    specialtyLabel: String,
    loaded: State<Boolean>,
    pickingSpecialty: MutableState<Boolean>,
    identityChangePending: State<Boolean>
) {
    // Remembering the method reference against vm gives the field the same callback on every
    // recomposition, as long as vm stays the same.
    DocField(
        "Full name", profile.name, remember(vm) { vm::setName },
        sample.name,
        error = if (loaded.value && profile.name.isBlank())
            "Required — an empty name won't be saved" else null
    )
    DocField(
        "Degrees", profile.degrees, remember(vm) { vm::setDegrees },
        sample.degrees, hint = "shown under your name"
    )
    DocField(
        "Designation", profile.designation,
        remember(vm) { vm::setDesignation },
        sample.designation, hint = "your post — prints on the letterhead"
    )
    // Specialty: a tappable field that opens the specialty picker.
    SpecialtyField(specialtyLabel, onClick = { pickingSpecialty.value = true })
    // Blank BMDC text gets the same required error as the name once loading has finished.
    DocField(
        "BMDC registration no.", profile.bmdc,
        remember(vm) { vm::setBmdc },
        sample.bmdc,
        error = if (loaded.value && profile.bmdc.isBlank())
            "Required — an empty BMDC number won't be saved" else null
    )
    // The warning appears between the identity fields and Institute only while the view model
    // reports a pending identity change. Its buttons go to confirmIdentityChange and
    // cancelIdentityChange.
    if (identityChangePending.value) {
        IdentityChangeWarning(
            onConfirm = remember(vm) { vm::confirmIdentityChange },
            onCancel = remember(vm) { vm::cancelIdentityChange }
        )
    }
}

/**
 * This wrapper and the ones after it pass their arguments unchanged to the composable they wrap
 * and add no behaviour.
 */
@Composable
private fun ChamberSelectorContent(
    chambers: List<Chamber>,
    activeId: String,
    onSelect: (String) -> Unit,
    onAdd: () -> Unit,
) {
    ChamberSelector(
        chambers = chambers,
        activeId = activeId,
        onSelect = onSelect,
        onAdd = onAdd,
    )
}

@Composable
private fun FormGroupContent(label: String, content: @Composable () -> Unit) {
    FormGroup(label = label, content = content)
}

@Composable
private fun ChamberFeesContent(
    chamber: Chamber,
    onVisitFee: (Int?) -> Unit,
    onFollowUpFee: (Int?) -> Unit,
    onReportFee: (Int?) -> Unit,
) {
    ChamberFees(
        chamber = chamber,
        onVisitFee = onVisitFee,
        onFollowUpFee = onFollowUpFee,
        onReportFee = onReportFee,
    )
}

// Keeps only the digits of the input: an empty result clears the fee, a value
// that does not parse or exceeds 1000000 only shows the error.
private fun feeFieldOnRaw(
    onChange: (Int?) -> Unit,
    error: MutableState<String?>,
    raw: String,
) {
    // Unlike FeeField, this drops non-digit characters instead of rejecting the input. For
    // example, "1,500" becomes "1500" and then 1500.
    val digits = raw.filter { it.isDigit() }
    // Text with no digits at all clears the fee to null and the error.
    if (digits.isEmpty()) {
        error.value = null
        onChange(null)
    } else {
        val n = digits.toIntOrNull()
        // Too many digits overflow to null in toIntOrNull and count as over the cap, the same as a
        // value above Chamber.MAX_FEE. Both keep the previous fee.
        if (n == null || n > Chamber.MAX_FEE) {
            error.value = "Max 1000000"
        } else {
            error.value = null
            onChange(n)
        }
    }
}

@Composable
private fun FeeFieldContent(
    label: String,
    value: Int?,
    onChange: (Int?) -> Unit,
) {
    FeeField(
        label = label,
        value = value,
        onChange = onChange,
    )
}

@Composable
private fun DocFieldContent(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    hint: String,
    area: Boolean,
    imeAction: ImeAction,
    error: String?,
) {
    DocField(
        label = label,
        value = value,
        onChange = onChange,
        placeholder = placeholder,
        hint = hint,
        area = area,
        imeAction = imeAction,
        error = error,
    )
}

@Composable
private fun SpecialtyFieldContent(
    label: String,
    onClick: () -> Unit,
    title: String,
    empty: String,
    note: String,
) {
    SpecialtyField(
        label = label,
        onClick = onClick,
        title = title,
        empty = empty,
        note = note,
    )
}

@Composable
private fun PreviewLabelContent() {
    PreviewLabel()
}

@Composable
private fun LetterheadCardContent(content: @Composable () -> Unit) {
    LetterheadCard(
        content = content,
    )
}

@Composable
private fun ToastContent(
    message: String,
    modifier: Modifier = Modifier,
) {
    Toast(
        message = message,
        modifier = modifier,
    )
}

/**
 * These one-line helpers only read or write the given State or MutableState. Reading through them
 * inside a composable still subscribes that composable to the state.
 */
private fun identityChangePendingValue(identityChangePending: State<Boolean>): Boolean = identityChangePending.value

private fun loadedValue(loaded: State<Boolean>): Boolean = loaded.value

private fun specialtiesValue(specialties: State<SpecialtyCatalogue>): SpecialtyCatalogue = specialties.value

private fun specialtyValue(specialty: State<PublicProfile>): PublicProfile = specialty.value

private fun pickingSpecialtyValue(pickingSpecialty: MutableState<Boolean>): Boolean = pickingSpecialty.value

private fun setPickingSpecialty(pickingSpecialty: MutableState<Boolean>, value: Boolean) {
    pickingSpecialty.value = value
}

private fun feeFieldErrorValue(error: MutableState<String?>): String? = error.value

private fun setFeeFieldError(error: MutableState<String?>, value: String?) {
    error.value = value
}

// Compact letterhead preview pinned above the mobile form.
@Composable
private fun MobilePillLetterhead(profile: DoctorProfile) {
    // The stacked layout with 16 dp padding fits the narrow card pinned above the mobile form.
    Letterhead(doc = profile, stack = true, pad = 16.dp)
}

// The doctor form: identity fields, the specialty picker and the chambers with their fees.
@Composable
private fun DoctorForm(profile: DoctorProfile, vm: DoctorProfileViewModel) {
    // The sample profile supplies placeholder text for each field, and its active chamber supplies
    // placeholders for the chamber fields.
    val sample = DoctorProfile.SAMPLE
    val sampleChamber = sample.activeChamber
    val identityChangePending = vm.identityChangePending.collectAsState()
    val loaded = vm.loaded.collectAsState()
    val specialties = vm.specialties.collectAsState()
    val specialty = vm.specialty.collectAsState()
    // The picker's open flag is remembered here and not in the view model, so it resets whenever
    // the form leaves composition.
    val pickingSpecialty = remember { mutableStateOf(false) }
    val current = specialtyValue(specialty)
    // An "Other" entry shows the typed label; a pending specialty shows its awaiting-review note.
    val specialtyLabel = when {
        // The typed text is used only when the key matches the other key and is not blank. If the
        // typed text is blank, the label reads "Other — awaiting review". A pending catalogue
        // specialty such as "Cardiology" reads "Cardiology — awaiting review", and otherwise the
        // display name is used as it is.
        current.specialtyKey == specialtiesValue(specialties).otherKey && current.specialtyKey.isNotBlank() ->
            current.specialtyOther.ifBlank { "Other — awaiting review" }
        current.specialtyPending -> "${current.specialtyDisplay} — awaiting review"
        else -> current.specialtyDisplay
    }
    // The sheet is composed before the form column whenever the flag is set. Picking or confirming
    // other text clears the flag through the handlers above, and so does dismissing.
    if (pickingSpecialtyValue(pickingSpecialty)) {
        PickerSheet(
            title = "Specialty",
            subtitle = "What you treat. This is what patients search the rxIndex directory by — it is not printed on the letterhead.",
            options = specialtyOptions(specialtiesValue(specialties)),
            selected = current.specialtyKey,
            onPick = { onSpecialtyPicked(vm, specialties, specialty, pickingSpecialty, it) },
            onDismiss = { setPickingSpecialty(pickingSpecialty, false) },
            otherOption = PickerOption(specialtiesValue(specialties).otherKey, "Other", "Sent to rxIndex for review"),
            otherValue = current.specialtyOther,
            onOtherConfirmed = { onOtherSpecialtyTyped(vm, specialties, pickingSpecialty, it) },
        )
    }
    // The chamber fields, fees and remove button all edit this active chamber. Selecting another
    // chip changes activeChamberId, and the next profile emission redraws these fields with that
    // chamber's values.
    val active = profile.activeChamber
    Column(verticalArrangement = Arrangement.spacedBy(22.dp)) {
        FormGroupContent("DOCTOR") {
            DoctorFormFields(profile, vm, sample, specialtyLabel, loaded, pickingSpecialty, identityChangePending)
            // Institute sits inside the DOCTOR group after the identity fields, with no required
            // check.
            DocField("Institute", profile.institute, remember(vm) { vm::setInstitute }, sample.institute,
                hint = "hospital or college")
        }
        FormGroupContent("CHAMBER") {
            ChamberSelectorContent(profile.chambers, profile.activeChamberId,
                remember(vm) { vm::selectChamber }, remember(vm) { vm::addChamber })
            // Each chamber field's placeholder comes from the sample chamber, and each edit is
            // routed by the active chamber's id.
            DocField("Chamber name", active.name, { onChamberNameChanged(vm, active, it) }, sampleChamber.name)
            DocField("Address", active.address, { onChamberAddressChanged(vm, active, it) }, sampleChamber.address, area = true)
            DocField("Phone", active.phone, { onChamberPhoneChanged(vm, active, it) }, sampleChamber.phone)
            DocField("Hours", active.hours, { onChamberHoursChanged(vm, active, it) }, sampleChamber.hours)
            ChamberFeesContent(
                active,
                { onChamberVisitFeeChanged(vm, active, it) },
                { onChamberFollowUpFeeChanged(vm, active, it) },
                { onChamberReportFeeChanged(vm, active, it) },
            )
            // The remove button appears only when there are at least two chambers, so the form
            // never offers to delete the last one.
            if (profile.chambers.size > 1) {
                RxButton("Remove this chamber", { vm.removeChamber(active.id) },
                    kind = RxButtonKind.Secondary, size = RxButtonSize.Sm)
            }
        }
    }
}
