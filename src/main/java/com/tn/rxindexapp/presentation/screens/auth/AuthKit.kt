/*
 * Provides shared Compose pieces for the sign-in screens: a numbered step strip, a pill button, a
 * one-time-code entry row, a country picker sheet and a sheet for editing the mobile number. Each
 * composable reads its palette from rxColors and reports user actions through callbacks, keeping
 * no state of its own beyond local UI state such as focus, shake offset and the draft phone
 * number. OtpBoxes puts one invisible text field under a row of drawn slots, so the keyboard feeds
 * the field and the slots only mirror its value. The two sheets are ModalBottomSheets that open
 * fully expanded, and closing them is left to the caller's onDismiss.
 */
package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/* ---------- NEXT-STEPS STRIP (shared) ---------- */

@Composable
fun NextSteps(labels: List<String>, at: Int, modifier: Modifier = Modifier) {
    // A step counts as reached when its index is at most at. For three labels and at = 1, steps 1
    // and 2 are green, step 2's label is bold, the connector into step 2 uses green100, and step 3
    // and its connector stay muted. A negative at marks no step; an at past the last index marks
    // every step reached and none bold.
    val c = rxColors
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // A connector is drawn before every step except the first, so n labels give n − 1
        // connectors. Their weight(1f) splits the width left over by the step groups equally among
        // them.
        labels.forEachIndexed { i, label ->
            if (i > 0) Box(
                Modifier
                    .weight(1f)
                    .height(1.dp)
                    .background(if (i <= at) c.green100 else c.line),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(17.dp)
                        .clip(RoundedCornerShape(50))
                        .background(if (i <= at) c.green else c.card),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "${i + 1}",
                        color = if (i <= at) Color.White else c.ink3,
                        fontSize = 9.5.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            lineHeight = 9.5.sp,
                            lineHeightStyle = LineHeightStyle(
                                alignment = LineHeightStyle.Alignment.Center,
                                trim = LineHeightStyle.Trim.Both,
                            ),
                        ),
                    )
                }
                // Padding on an empty Spacer gives it a width of 5 dp, which is the gap between
                // the number circle and the label.
                Spacer(Modifier.padding(end = 5.dp))
                Text(
                    label,
                    color = if (i <= at) c.ink else c.ink3,
                    fontSize = 11.sp,
                    fontWeight = if (i == at) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/* ---------- PILL BUTTON (shared) ---------- */

@Composable
fun AuthPill(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    tone: AuthPillTone = AuthPillTone.Active,
) = AuthPill(onClick, modifier, icon, enabled, tone) { fg ->
    Text(text, color = fg, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
}

/**
 * The text overload above delegates here. The content lambda receives the foreground color so that
 * custom content can follow the tone and the enabled state.
 */
@Composable
fun AuthPill(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    tone: AuthPillTone = AuthPillTone.Active,
    content: @Composable (fg: Color) -> Unit,
) {
    val c = rxColors
    // Background and foreground colors: muted when disabled, green for the active tone.
    val (bg, fg) = when {
        // The disabled check comes first, so a disabled pill looks muted whatever its tone.
        !enabled -> c.card to c.ink3
        tone == AuthPillTone.Active -> c.greenLt to c.green
        else -> c.card to c.ink2
    }
    // Clip comes before background so the fill is rounded. The clickable modifier is only added
    // when enabled, so a disabled pill ignores taps and shows no ripple. Because clickable sits
    // before padding, the padded area is part of the tap target.
    Row(
        modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (icon != null) Icon(icon, contentDescription = null, tint = fg, modifier = Modifier.size(14.dp))
        content(fg)
    }
}

/* ---------- OTP BOXES (shared) ---------- */

/**
 * Single hidden BasicTextField + `length` styled slots, with a horizontal shake that
 * fires when `shakeKey` changes. The slot row is tappable — it re-focuses the
 * hidden field and shows the keyboard.
 */
@Composable
fun OtpBoxes(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = 6,
    enabled: Boolean = true,
    isError: Boolean = false,
    shakeKey: Int = 0,
) {
    val c = rxColors
    val focus = remember { FocusRequester() }
    val kb = LocalSoftwareKeyboardController.current

    // The animated value is read inside the offset lambda, so it is applied during placement.
    val shake = remember { Animatable(0f) }
    LaunchedEffect(shakeKey) {
        // The effect also runs on the first composition with the initial key. Returning on 0 means
        // the boxes do not shake when they first appear.
        if (shakeKey == 0) return@LaunchedEffect
        // These seven 55 ms steps swing back and forth with shrinking amplitude and end at 0,
        // which takes about 385 ms. If shakeKey changes mid-shake, the old effect is cancelled and
        // a new run starts from the current offset.
        for (x in listOf(-10f, 10f, -8f, 8f, -4f, 4f, 0f)) {
            shake.animateTo(x, tween(55))
        }
    }
    // Keyed on Unit, this runs once per entry into composition. It focuses the hidden field and
    // asks for the keyboard; kb may be null, and then only focus is requested.
    LaunchedEffect(Unit) {
        focus.requestFocus()
        kb?.show()
    }

    Box(
        modifier
            .fillMaxWidth()
            .height(56.dp)
            .offset { IntOffset(shake.value.roundToInt(), 0) },
    ) {
        BasicTextField(
            value = value,
            onValueChange = { v ->
                if (v.length <= length && v.all { it.isDigit() }) {
                    onValueChange(v)
                }
            },
            enabled = enabled,
            singleLine = true,
            textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
            cursorBrush = SolidColor(Color.Transparent),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            ),
            modifier = Modifier
                .matchParentSize()
                .alpha(0f)
                .focusRequester(focus),
        )
        // This row is declared after the field, so it sits on top and takes the taps. A tap
        // focuses the field again without a ripple, because indication is null.
        Row(
            Modifier
                .matchParentSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = enabled,
                ) {
                    focus.requestFocus()
                    kb?.show()
                },
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for (i in 0 until length) {
                val ch = value.getOrNull(i)
                // For value "42": slots 0 and 1 are filled, slot 2 is active, and slots 3 to 5 are
                // empty. Once all six digits are entered no slot is active, because value.length
                // equals length.
                val filled = i < value.length
                val active = i == value.length
                // Each slot has its own animated color. The calls stay in a stable order because
                // the loop count is the fixed length. An error turns every border red and
                // overrides the green of the active slot.
                val borderColor by animateColorAsState(
                    when {
                        isError -> c.red
                        active -> c.green
                        else -> c.line2
                    },
                    tween(AuthMotion.Fast, easing = AuthMotion.ease),
                    label = "otp-border",
                )
                Box(
                    Modifier
                        .weight(1f)
                        .aspectRatio(0.82f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(c.card)
                        .border(
                            width = if (filled || active) 1.5.dp else 1.dp,
                            color = borderColor,
                            shape = RoundedCornerShape(12.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (ch != null) {
                        // The digit and its index are passed together as restartKey, so the key
                        // changes whenever the digit in that slot changes.
                        Text(
                            ch.toString(),
                            color = c.ink,
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.authPop(delayMillis = 240, restartKey = ch to i),
                        )
                    }
                }
            }
        }
    }
}

/* ---------- COUNTRY PICKER SHEET (shared) ---------- */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CountryPickerSheet(
    selected: Country,
    onSelect: (Country) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = rxColors
    // With skipPartiallyExpanded the sheet opens straight to full height. Inside, heightIn caps
    // the content at 460 dp, so a long list scrolls within the LazyColumn.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 460.dp)
                .padding(horizontal = 14.dp),
        ) {
            Text(
                "Select country",
                color = c.ink,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 12.dp),
            )
            LazyColumn {
                // Rows are keyed by iso, and the selected row is found by comparing iso codes, not
                // whole Country objects.
                items(SignInCountries, key = { it.iso }) { country ->
                    val active = country.iso == selected.iso
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (active) c.greenLt else c.bg)
                            .clickable(role = Role.Button, enabled = true) {
                                // The choice is reported first and then the sheet asks to be
                                // dismissed, so one tap both selects a country and closes the
                                // picker.
                                onSelect(country)
                                onDismiss()
                            }
                            .padding(horizontal = 10.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(country.flag, fontSize = 24.sp)
                        Column(Modifier.weight(1f)) {
                            Text(country.name, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = c.ink)
                            Text(country.dialCode, fontSize = 10.sp, color = c.ink3)
                        }
                        // Only the selected row shows the green check badge.
                        if (active) {
                            Box(
                                Modifier
                                    .size(16.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(c.green),
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    Icons.Rounded.Check,
                                    contentDescription = null,
                                    tint = Color.White,
                                    modifier = Modifier.size(10.dp),
                                )
                            }
                        }
                    }
                }
            }
            // Adds bottom space after the list.
            Spacer(Modifier.height(18.dp))
        }
    }
}

/* ---------- EDIT-NUMBER SHEET (shared) ---------- */

/**
 * Bottom sheet for changing the mobile number: "Change mobile number" title,
 * a hint, an editable PhoneNumberField and [ Cancel ][ Send new code ] actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditNumberSheet(
    country: Country,
    phone: String,
    onDismiss: () -> Unit,
    onSend: (String) -> Unit,
) {
    val c = rxColors
    // The draft is seeded from phone only on the first composition. Later changes to the phone
    // argument do not overwrite what the user is typing.
    var value by remember { mutableStateOf(phone) }
    // Validity is computed again on each recomposition from the current draft. It drives the
    // enabled state of the send button.
    val valid = isValidBdMobile(value)
    val focus = remember { FocusRequester() }
    val kb = LocalSoftwareKeyboardController.current

    // Focus the field and show the keyboard shortly after the sheet opens.
    LaunchedEffect(Unit) {
        delay(220)
        focus.requestFocus()
        kb?.show()
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = c.bg,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 4.dp),
        ) {
            Text("Change mobile number", color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Text(
                "We'll send a fresh code to the new number. The old code stops working.",
                color = c.ink2,
                fontSize = 13.sp,
                lineHeight = 19.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 16.dp),
            )
            // The empty onCountryClick means the country cannot be changed in this sheet; only the
            // number is editable.
            PhoneNumberField(
                country = country,
                onCountryClick = {},
                phone = value,
                onPhoneChange = { value = it },
                focusRequester = focus,
                modifier = Modifier.fillMaxWidth(),
            )
            // Besides the 9 dp spacer, the buttons share the width in a 1:2 ratio, so the send
            // button is twice as wide as Cancel.
            Row(
                Modifier.fillMaxWidth().padding(top = 18.dp, bottom = 18.dp),
                verticalAlignment = Alignment.Top,
            ) {
                RxButton(
                    "Cancel",
                    onClick = onDismiss,
                    kind = RxButtonKind.Secondary,
                    size = RxButtonSize.Md,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(9.dp))
                // Sending passes the edited draft, not the original phone, and does not dismiss
                // the sheet; the caller has to close it.
                RxButton(
                    "Send new code",
                    onClick = { onSend(value) },
                    kind = RxButtonKind.Primary,
                    size = RxButtonSize.Md,
                    enabled = valid,
                    modifier = Modifier.weight(2f),
                )
            }
        }
    }
}
