/*
 * Builds a Material 3 top app bar entirely from caller state: the title, the back callback and,
 * optionally, the saved flag with its toggle callback. It keeps no state of its own, so the caller
 * must flip isSaved after onSaveClick runs for the bookmark icon to change.
 */
package com.tn.rxindexapp.presentation.screens.drugdetails.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * Top bar of the drug details screen: back button, [title], and a save toggle when [onSaveClick]
 * is given.
 */
@Composable
fun DrugDetailsTopBar(
    title: String,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    isSaved: Boolean = false,
    onSaveClick: (() -> Unit)? = null
) {
    // The title is cut to one line with an ellipsis, so a long name cannot push the action icons
    // off the bar.
    TopAppBar(
        title = { Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        modifier = modifier,
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
        actions = {
            if (onSaveClick != null) {
                // A null onSaveClick removes the bookmark button entirely rather than showing a
                // disabled one.
                IconButton(onClick = onSaveClick) {
                    // Icon, spoken label and tint all follow isSaved, so a screen reader announces
                    // the action the next tap will take.
                    Icon(
                        imageVector = if (isSaved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
                        contentDescription = if (isSaved) "Remove from saved" else "Save",
                        tint = if (isSaved) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
    )
}
