package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Resend label of the code screen: "Resend code in" followed by a ticking countdown,
 * both drawn in the given foreground color.
 */
internal class CodeScreenResendLabel(private val resendSeconds: State<Int>) {
    /**
     * Taking State instead of Int keeps reading the value here, so each tick recomposes only this
     * label, not the caller.
     */
    @Composable
    operator fun invoke(fg: Color) {
        Text("Resend code in", color = fg, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        AuthTicker(
            value = formatCountdown(resendSeconds.value),
            color = fg,
            fontSize = 12.5.sp,
        )
    }
}
