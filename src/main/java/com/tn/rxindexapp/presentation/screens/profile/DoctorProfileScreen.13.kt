package com.tn.rxindexapp.presentation.screens.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import com.tn.rxindexapp.domain.model.Chamber
import com.tn.rxindexapp.domain.model.PublicProfile
import com.tn.rxindexapp.domain.model.SpecialtyCatalogue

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
    // Separators and signs are dropped, so "1,500" becomes 1500 and "-20" becomes 20. A negative
    // fee therefore never reaches onChange.
    val digits = raw.filter { it.isDigit() }
    if (digits.isEmpty()) {
        // Clearing the error here keeps an earlier over-limit message from staying on screen once
        // the field is emptied.
        error.value = null
        onChange(null)
    } else {
        val n = digits.toIntOrNull()
        // toIntOrNull returns null when the digits overflow Int, as with "99999999999", so
        // oversized input gets the same error as values above the cap. Leading zeros parse
        // normally: "0007" gives 7.
        if (n == null || n > 1_000_000) {
            // onChange is not called here, so the fee keeps its last accepted value while the
            // error shows.
            error.value = "Max 1000000"
        } else {
            // A valid value clears any error left over from an earlier over-limit entry.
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
