/*
 * Shows a full-screen welcome sheet with a fixed header (title, subtitle, close button) above a
 * scrolling column of four info cards, each drawn by InfoCard. The profile card's body is built by
 * inserting a highlight string into a resource template, then bolding that same string with
 * emphasise. Both the close button and the dialog's dismiss request call the caller's onDismiss,
 * but tapping outside does not. Colours come from the rxColors palette.
 */
package com.tn.rxindexapp.presentation.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.tn.rxindexapp.resources.Res
import com.tn.rxindexapp.resources.welcome_assistants_body
import com.tn.rxindexapp.resources.welcome_assistants_title
import com.tn.rxindexapp.resources.welcome_close
import com.tn.rxindexapp.resources.welcome_companies_body
import com.tn.rxindexapp.resources.welcome_companies_title
import com.tn.rxindexapp.resources.welcome_print_body
import com.tn.rxindexapp.resources.welcome_print_title
import com.tn.rxindexapp.resources.welcome_profile_body
import com.tn.rxindexapp.resources.welcome_profile_highlight
import com.tn.rxindexapp.resources.welcome_profile_title
import com.tn.rxindexapp.resources.welcome_subtitle
import com.tn.rxindexapp.resources.welcome_title
import com.tn.rxindexapp.ui.theme.rxColors
import org.jetbrains.compose.resources.stringResource

/**
 * Welcome / tutorial dialog.
 */
@Composable
fun WelcomeDialog(onDismiss: () -> Unit) {
    val c = rxColors
    // Resolved once because it is used twice: as the format argument of the profile body, and as
    // the substring emphasise searches for to bold.
    val profileHighlight = stringResource(Res.string.welcome_profile_highlight)
    // dismissOnClickOutside = false makes taps outside do nothing. usePlatformDefaultWidth = false
    // lets the Box fill the whole window instead of a platform-sized dialog. The back press still
    // reaches onDismissRequest through its default property.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        // TopCenter centres the width-capped column horizontally when the screen is wider than
        // 520dp.
        Box(
            modifier = Modifier.fillMaxSize().background(c.bg),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Full-screen sheet: the title is pinned top left,
            // and the content scrolls below it.
            Column(
                Modifier.widthIn(max = 520.dp)
                    .fillMaxSize()
                    .padding(horizontal = 22.dp),
            ) {
                // Top gap before the header row.
                Spacer(Modifier.size(34.dp))

                // Header row: the text column takes the remaining width and the 40dp close button
                // sits at its right edge.
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) lets long titles wrap instead of pushing the button off screen.
                    // The end padding keeps them off the button.
                    Column(Modifier.weight(1f).padding(end = 12.dp)) {
                        Text(
                            stringResource(Res.string.welcome_title),
                            color = c.ink,
                            fontSize = 25.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            stringResource(Res.string.welcome_subtitle),
                            color = c.ink2,
                            fontSize = 15.sp,
                            lineHeight = 23.sp,
                            modifier = Modifier.padding(top = 6.dp),
                        )
                    }
                    // clip comes before background and clickable, so both the fill and the ripple
                    // follow the rounded corners. Clicking calls the same onDismiss as the dialog.
                    Box(
                        Modifier.size(40.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(c.card)
                            .clickable(onClick = onDismiss),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The button has no text, so this description is what screen readers
                        // announce.
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = stringResource(Res.string.welcome_close),
                            tint = c.ink2,
                            modifier = Modifier.size(20.dp),
                        )
                    }
                }

                // weight(1f) gives this column only the height left below the header, so
                // verticalScroll has a bounded height. Only the cards scroll while the header
                // stays pinned. Padding placed after verticalScroll scrolls along with the
                // content.
                Column(
                    Modifier.weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(top = 22.dp),
                    verticalArrangement = Arrangement.spacedBy(13.dp),
                ) {
                    // The body arrives with its highlight already inserted, and emphasise bolds
                    // that part in c.ink.
                    InfoCard(
                        icon = Icons.Filled.Badge,
                        tint = c.terra,
                        background = c.terraLt,
                        title = stringResource(Res.string.welcome_profile_title),
                        body = emphasise(
                            stringResource(Res.string.welcome_profile_body, profileHighlight),
                            profileHighlight,
                            c.ink,
                        ),
                    )
                    // The remaining cards wrap plain strings in AnnotatedString so that InfoCard
                    // takes a single body type.
                    InfoCard(
                        icon = Icons.Filled.Star,
                        tint = c.gold,
                        background = c.goldLt,
                        title = stringResource(Res.string.welcome_companies_title),
                        body = AnnotatedString(stringResource(Res.string.welcome_companies_body)),
                    )
                    InfoCard(
                        icon = Icons.Filled.Groups,
                        tint = c.info,
                        background = c.infoLt,
                        title = stringResource(Res.string.welcome_assistants_title),
                        body = AnnotatedString(stringResource(Res.string.welcome_assistants_body)),
                    )
                    InfoCard(
                        icon = Icons.Filled.Print,
                        tint = c.gold,
                        background = c.goldLt,
                        title = stringResource(Res.string.welcome_print_title),
                        body = AnnotatedString(stringResource(Res.string.welcome_print_body)),
                    )
                    // Trailing space so the last card is not flush with the bottom edge when
                    // scrolled to the end.
                    Spacer(Modifier.size(28.dp))
                }
            }
        }
    }
}

/**
 * Appends the whole text, then bolds and recolours only the first occurrence of needle. For
 * example, with text "Open Profile now" and needle "Profile", indexOf gives 5, so the span covers
 * 5 until 12. If needle is absent, indexOf returns -1 and the text stays unstyled.
 */
private fun emphasise(text: String, needle: String, color: Color): AnnotatedString =
    buildAnnotatedString {
        append(text)
        val index = text.indexOf(needle)
        if (index >= 0) addStyle(
            SpanStyle(color = color, fontWeight = FontWeight.Bold),
            start = index,
            end = index + needle.length,
        )
    }

/**
 * Draws one card as a row: a small white icon tile on the left, then the title over the body text.
 */
@Composable
private fun InfoCard(
    icon: ImageVector,
    tint: Color,
    background: Color,
    title: String,
    body: AnnotatedString,
) {
    val c = rxColors
    // clip precedes background so the fill is rounded. The border reuses the same 14dp shape so
    // the outline matches. Padding comes last, so it insets the content inside the border.
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .border(1.dp, c.line, RoundedCornerShape(14.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 34dp white tile keeps the icon visible against the card's tinted background.
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative because the title beside it carries the meaning, so it gets
            // no content description.
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(19.dp))
        }
        Column {
            Text(title, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // Span styles from emphasise override the default ink2 colour here only within their
            // range.
            Text(
                body,
                color = c.ink2,
                fontSize = 13.5.sp,
                lineHeight = 22.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
