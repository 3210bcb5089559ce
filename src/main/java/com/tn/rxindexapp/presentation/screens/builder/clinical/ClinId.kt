package com.tn.rxindexapp.presentation.screens.builder.clinical

// The clinical sections.
enum class ClinId { CC, OE, INV, DX, RX, ADVICE, FU }
