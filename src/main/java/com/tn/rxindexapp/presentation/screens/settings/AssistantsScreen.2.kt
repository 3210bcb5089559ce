package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxButton
import com.tn.rxindexapp.ui.components.RxButtonKind
import com.tn.rxindexapp.ui.components.RxButtonSize
import com.tn.rxindexapp.ui.theme.rxColors

// Empty-state view: an icon, explanatory text, two info lines
// and the button that adds an assistant.
@Composable
private fun EmptyAssistants(onAdd: () -> Unit) {
    val c = rxColors
    // Only vertical padding applies; zero horizontal lets the content span the parent's full
    // width.
    Column(Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 10.dp)) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // Clip comes before background, so the green fill takes the 24dp rounded corners; the
            // other way round it would paint a square.
            Box(
                Modifier.size(78.dp).clip(RoundedCornerShape(24.dp)).background(c.greenLt),
                contentAlignment = Alignment.Center,
            ) {
                // Null contentDescription keeps screen readers from announcing the icon, since the
                // heading below carries the meaning.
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
        // Modifier order matters: the 22dp vertical padding comes before clip and background, so
        // it stays outside the tinted card as spacing, while the trailing 15dp padding is inside
        // it.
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
        // Tapping only calls onAdd; what adding does is up to the caller.
        RxButton("Add assistant", onAdd, Modifier.fillMaxWidth(),
            kind = RxButtonKind.Primary, size = RxButtonSize.Lg, leadingIcon = Icons.Filled.PersonAdd)
    }
}
