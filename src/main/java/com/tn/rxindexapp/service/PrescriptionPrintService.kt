package com.tn.rxindexapp.service

import com.tn.rxindexapp.domain.model.PrintPaperSize

/** Platform prescription printing and PDF sharing. */
interface PrescriptionPrintService {

    /** Whether the template should place the footer at the bottom of the page. Default false. */
    val footerAtPageBottom: Boolean get() = false

    /** Returns false when the document could not be produced. */
    fun printHtml(html: String, documentName: String, paperSize: PrintPaperSize = PrintPaperSize.A4): Boolean

    /** Returns false when the document could not be produced or shared. */
    fun sharePdf(html: String, documentName: String, paperSize: PrintPaperSize = PrintPaperSize.A4): Boolean
}
