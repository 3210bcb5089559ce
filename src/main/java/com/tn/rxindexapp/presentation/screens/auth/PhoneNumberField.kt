/*
 * Holds the sign-in country data, checks Bangladeshi mobile numbers and draws the phone-number
 * input row. countryForDestination maps a destination string to a country by dial-code prefix, and
 * isValidBdMobile reduces any input to digits before matching it against a fixed national pattern.
 * PhoneNumberField pairs a dial-code button with a text field. The caller owns both the country
 * and the phone text, and is told about edits and button taps through callbacks.
 */
package com.tn.rxindexapp.presentation.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexapp.ui.components.RxTextField
import com.tn.rxindexapp.ui.theme.rxColors

/** The countries Rx Index authenticates mobile numbers for. */
 val DefaultCountry = Country("BD", "Bangladesh", "+880", "01XXXXXXXXX")
 /**
  * Only DefaultCountry is listed, so every country lookup currently resolves to it.
  */
 val SignInCountries = listOf(DefaultCountry)


/**
 * The longest matching dial code wins, so a longer code wins over a shorter one that shares its
 * prefix; an empty or unmatched destination falls back to DefaultCountry.
 */
fun countryForDestination(destination: String): Country =
    SignInCountries
        .filter { destination.startsWith(it.dialCode) }
        .maxByOrNull { it.dialCode.length }
        ?: DefaultCountry
 /**
  * Exactly 11 digits: "01", then a digit from 3 to 9, then eight more digits.
  */
 private val BD_MOBILE = Regex("^01[3-9]\\d{8}$")

/** Normalises "880…" and bare 10-digit forms to the 11-digit national format before matching. */
fun isValidBdMobile(rawPhone: String): Boolean {
    // Drops the plus sign, spaces and dashes, so "+880 1712-345678" becomes "8801712345678".
    val digits = rawPhone.filter { it.isDigit() }
    val national = when {
        // "8801712345678" has 13 digits, so the 880 is swapped for a 0, giving "01712345678".
        digits.length == 13 && digits.startsWith("880") -> "0" + digits.drop(3)
        // "1712345678" gets a leading 0, giving "01712345678".
        digits.length == 10 && digits.startsWith("1") -> "0" + digits
        else -> digits
    }
    // Any other length passes through unchanged and only matches if it is already in the 11-digit
    // form.
    return BD_MOBILE.matches(national)
}

/**
 * Shared RX phone-number row: a country dial-code button + a digit field. Currently
 * scoped to Bangladesh ([SignInCountries]).
 */
@Composable
fun PhoneNumberField(
    country: Country,
    onCountryClick: () -> Unit,
    phone: String,
    onPhoneChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    imeAction: ImeAction = ImeAction.Done,
    focusRequester: FocusRequester? = null
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The button only reports taps; choosing a new country is left to onCountryClick.
        CountryDialCodeButton(selected = country, onClick = onCountryClick, enabled = enabled)
        // Edits are forwarded only while enabled, and the placeholder shows the country's example
        // pattern.
        RxTextField(
            value = phone,
            onValueChange = { if (enabled) onPhoneChange(it) },
            placeholder = country.example,
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp),
            keyboardType = KeyboardType.Phone,
            imeAction = imeAction,
            focusRequester = focusRequester
        )
    }
}

@Composable
private fun CountryDialCodeButton(selected: Country, onClick: () -> Unit, enabled: Boolean) {
    val colors = rxColors
    // Clip comes before background, so the card colour follows the rounded shape; taps are ignored
    // when disabled.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(colors.card)
            .border(1.5.dp, colors.line2, RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(start = 12.dp, end = 6.dp, top = 11.dp, bottom = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(selected.iso, color = colors.ink3, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Text(selected.dialCode, color = colors.ink, fontSize = 15.sp, modifier = Modifier.padding(start = 6.dp))
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
            tint = colors.ink3,
            modifier = Modifier.size(20.dp)
        )
    }
}
