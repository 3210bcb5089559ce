/*
 * Supplies the building blocks of the settings screens that manage chambers and assistants: a bold
 * caption style, text lookups that turn a pending SettingsConfirm into a dialog title, a
 * highlighted name and optional body text, and two form sheets. The chamber form hands a list of
 * strings to SimpleFormSheet and turns them back into typed values on submit. The assistant form
 * keeps its own editable state and passes every value out through onSave only when the save button
 * is pressed.
 */
package com.tn.rxindexapp.presentation.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.ui.theme.RxColors

/**
 * Small bold caption placed above each input, with 7dp of bottom padding separating it from the
 * control below.
 */
@Composable
private fun FieldLabel(text: String) {
    Text(text, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
        color = RxColors.ink2, modifier = Modifier.padding(bottom = 7.dp))
}

/**
 * Only RemoveAssistant carries body text, which embeds the assistant's name; every other confirm
 * kind gets an empty string.
 */
private fun confirmText(c: SettingsConfirm): String = when (c) {
    is SettingsConfirm.RemoveAssistant ->
        "سيتم إعدادة تعيين كلمة مرور «${c.name}» أيضاً — لن يتمكن من الدخول إلا بكلمة مرور جديدة تمنحها إياها."
    else -> ""
}
/**
 * The when has no else branch, so each SettingsConfirm subtype must be listed here, and adding a
 * subtype requires a new branch.
 */
private fun confirmTitle(c: SettingsConfirm): String = when (c) {
    is SettingsConfirm.ArchiveChamber -> "أرشفة العيادة"
    is SettingsConfirm.RestoreChamber -> "استعادة العيادة"
    is SettingsConfirm.ArchivePatient -> "أرشفة المريض"
    is SettingsConfirm.RestorePatient -> "استعادة المريض"
    is SettingsConfirm.RemoveAssistant -> "إزالة المساعد"
    is SettingsConfirm.ClosePeriod -> "إغلاق الفترة"
}
/**
 * ClosePeriod shows its date with hyphens turned into dots, keeping only the first seven
 * characters, so a year-month-day string becomes year.month, followed by the amount with a
 * currency suffix; a date shorter than seven characters makes substring throw.
 */
private fun confirmName(c: SettingsConfirm): String = when (c) {
    is SettingsConfirm.ArchiveChamber -> c.name
    is SettingsConfirm.RestoreChamber -> c.name
    is SettingsConfirm.ArchivePatient -> c.name
    is SettingsConfirm.RestorePatient -> c.name
    is SettingsConfirm.RemoveAssistant -> c.name
    is SettingsConfirm.ClosePeriod -> "${c.date.replace("-",".").substring(0, 7)} — ${c.amount} دج"
}

/** Form dialog for adding or editing a chamber. */
@Composable
private fun ChamberFormSheet(
    editing: Chamber?,
    defaultFee: Int,
    onDismiss: () -> Unit,
    onSave: (name: String, address: String, phone: String, fee: Int) -> Unit,
) {
    // onSubmit reads values by position, so indices 0 to 3 must match the order of the fields list
    // below; a fee that does not parse as an Int is saved as 0.
    SimpleFormSheet(
        title = if (editing != null) "تعديل العيادة" else "عيادة جديدة",
        sub = if (editing != null) "بيانات العيادة الأساسية" else "أضف عيادة جديدة لإدارة فتح/إغلاق وتصدير وتحصيل منفصل",
        submitLabel = if (editing != null) "حفظ التعديلات" else "إضافة العيادة",
        onDismiss = onDismiss,
        onSubmit = { onSave(it[0].trim(), it[1].trim(), it[2].trim(), it[3].toIntOrNull() ?: 0) },
        fields = listOf(
            SimpleField("name", "اسم العيادة", editing?.name ?: "", placeholder = "مثال: العيادة شرق"),
            SimpleField("address", "العنوان", editing?.address ?: "", placeholder = "العنوان (اختياري)"),
            SimpleField("phone", "الهاتف", editing?.phone ?: "", placeholder = "رقم الهاتف (اختياري)"),
            SimpleField("fee", "الأتعاب الافتراضية", (editing?.defaultFee ?: defaultFee).toString(),
                numeric = true, kind = FieldKind.Fee),
        ),
        severity = SheetSeverity.Info,
    )
}

@Composable
private fun AssistantFormSheet(
    editing: Assistant?,
    chambers: List<Chamber>,
    error: String?,
    onSave: (name: String, phone: String, chamberId: String?, canCollectFees: Boolean, active: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember has no key, so these fields are seeded from editing only once and keep their values
    // if a different assistant is passed while the sheet stays composed.
    var name by remember { mutableStateOf(editing?.name ?: "") }
    var phone by remember { mutableStateOf(editing?.phone ?: "") }
    var chamberId by remember { mutableStateOf(editing?.chamberId) }
    var canCollectFees by remember { mutableStateOf(editing?.canCollectFees ?: false) }
    // A new assistant starts active and unable to collect fees.
    var active by remember { mutableStateOf(editing?.active ?: true) }

    // Save stays disabled until name and phone contain non-space text, though the values are
    // passed to onSave untrimmed.
    AppSheet(
        title = if (editing != null) "تعديل المساعد" else "مساعد جديد",
        onDismiss = onDismiss,
        actions = {
            GhostBtn("إلغاء", onDismiss, modifier = Modifier.weight(1f))
            GradBtn(if (editing != null) "حفظ التعديلات" else "إضافة المساعد",
                onClick = { onSave(name, phone, chamberId, canCollectFees, active) },
                modifier = Modifier.weight(1f),
                enabled = name.isNotBlank() && phone.isNotBlank())
        },
    ) {
        FieldLabel("اسم المساعد")
        AppTextField(value = name, onValueChange = { name = it }, placeholder = "الاسم واللقب")
        FieldLabel("الهاتف")
        AppTextField(value = phone, onValueChange = { phone = it }, placeholder = "رقم الهاتف")

        FieldLabel("العيادة المعينة")
        AppCard(padding = 0.dp) {
            Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A null chamberId means the assistant is assigned to all chambers; choosing a
                // chamber row stores that chamber's id instead.
                NavRow("جميع العيادات", chamberId == null) { chamberId = null }
                chambers.forEach { ch -> NavRow(ch.name, chamberId == ch.id) { chamberId = ch.id } }
            }
        }

        FieldLabel("الصلاحيات")
        // The card's state follows its switch: Done when on, Pending when off.
        BigSwitchCard(
            title = "تفعيل الحساب",
            subtitle = "السماح للمساعد بالدخول للنظام",
            state = if (active) HealthState.Done else HealthState.Pending,
            checked = active, onCheckedChange = { active = it },
        )
        BigSwitchCard(
            title = "تحصيل الأتعاب",
            subtitle = "السماح بإدخال دفعات الأتعاب",
            state = if (canCollectFees) HealthState.Done else HealthState.Pending,
            checked = canCollectFees, onCheckedChange = { canCollectFees = it },
        )
    }
}
