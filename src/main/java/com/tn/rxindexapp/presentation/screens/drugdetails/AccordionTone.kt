package com.tn.rxindexapp.presentation.screens.drugdetails

/**
 * File-private; reordering these entries changes their ordinal values and iteration order.
 */
private enum class AccordionTone { Green, Red, Gold }
