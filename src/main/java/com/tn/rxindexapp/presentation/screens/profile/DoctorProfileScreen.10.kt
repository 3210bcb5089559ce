package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.theme.rxColors

// Letterhead card/ruling
// ---------------------------------------------------------------------------

@Composable
private fun LetterheadCard(content: @Composable () -> Unit) {
    val c = rxColors
    // Clip comes before background so the white fill keeps the rounded corners inside the border.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, c.line, RoundedCornerShape(16.dp))
            .background(Color.White),
    ) {
        // Content is emitted before the ruling so the green bar always sits at the bottom edge.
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
    val c = rxColors
    // Inset padding is applied first, so the 24.dp gap is measured above the system navigation
    // bar.
    Box(
        modifier = modifier
            .navigationBarsPadding()
            .padding(bottom = 24.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The 999.dp radius is clamped to half the height, so the label always renders as a pill.
        // Background comes after clip so the fill is rounded, and padding after background so the
        // ink colour extends past the text.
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
