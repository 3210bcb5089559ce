package com.tn.rxindexapp.domain.model

import kotlinx.serialization.Serializable

/**
 * Print options: header/footer toggles, top/bottom space presets and paper size.
 */
@Serializable
data class PrintSettings(
    val headerOn: Boolean = true,

    val footerOn: Boolean = true,

    val topSpace: PrintSpacePreset = PrintSpacePreset.M,

    val bottomSpace: PrintSpacePreset = PrintSpacePreset.M,

    val paperSize: PrintPaperSize = PrintPaperSize.A4,
) {
    /**
     * Each preset has an entry in both maps; a new preset needs one in each, or its lookup returns
     * null. The default M leaves 1.60 in at the top and 1.00 in at the bottom, 2.60 in together.
     */
    companion object {
        /** Default — header and footer on, M spacing, A4 paper */
        val DEFAULT = PrintSettings()

        /** Top space in inches for each preset */
        val TOP_INCHES = mapOf(
            PrintSpacePreset.S to 1.00,   // ~25 mm
            PrintSpacePreset.M to 1.60,   // ~41 mm
            PrintSpacePreset.L to 2.20,   // ~56 mm
        )

        /** Bottom space in inches for each preset */
        val BOTTOM_INCHES = mapOf(
            PrintSpacePreset.S to 0.60,   // ~15 mm
            PrintSpacePreset.M to 1.00,   // ~25 mm
            PrintSpacePreset.L to 1.40,   // ~36 mm
        )
    }
}
