package com.tn.rxindexapp.service

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder
import com.tn.rxindexapp.domain.model.PrintPaperSize
import java.awt.Desktop
import java.awt.print.PrinterJob
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.printing.PDFPageable

/**
 * Desktop prescription printing: render the HTML to a PDF in the temp directory, open the OS
 * print dialog, and fall back to opening the PDF in an external viewer.
 */
class DesktopPrescriptionPrintService : PrescriptionPrintService {

    /**
     * Overrides the interface default of false, so desktop templates put the footer at the page
     * bottom.
     */
    override val footerAtPageBottom: Boolean = true

    override fun printHtml(
        html: String,
        documentName: String,
        paperSize: PrintPaperSize
    ): Boolean {
        // Rendering failures arrive as null here, so nothing is printed and no viewer opens.
        val pdf = renderPdf(html, documentName) ?: return false
        val printed = runCatching {
            Loader.loadPDF(pdf).use { document ->
                val job = PrinterJob.getPrinterJob()
                job.setPageable(PDFPageable(
                    document
                ))
                // Cancelling the dialog still yields true, so the viewer fallback runs only when
                // loading or printing throws.
                if (job.printDialog()) job.print()
                true
            }
        }.getOrDefault(false)
        if (printed) return true
        // Printing failed: open the PDF externally so the user can print it themselves.
        return openInViewer(pdf)
    }

    override fun sharePdf(
        html: String,
        documentName: String,
        paperSize: PrintPaperSize
    ): Boolean {
        val pdf = renderPdf(html, documentName) ?: return false
        return openInViewer(pdf)
    }

    private fun renderPdf(html: String, documentName: String): File? = runCatching {
        // A blank name becomes "prescription", and other characters become underscores, e.g. "rx
        // 12/3" -> "rx_12_3".
        val safeName =
            documentName.ifBlank { "prescription" }.replace(Regex("[^A-Za-z0-9._-]"), "_")
        // The path depends only on the name, so rendering the same name again overwrites the
        // earlier PDF.
        val file = File(System.getProperty("java.io.tmpdir"), "$safeName.pdf")
        file.outputStream().use { out ->
            pdfBuilder(html).toStream(out).run()
        }
        // Returned after use() has closed the stream, so the PDF is fully written before anyone
        // loads it.
        file
    }.getOrNull()

    /** The renderer for [html] as it prints; the on-screen preview lays its pages out with it too. */
    internal fun pdfBuilder(html: String): PdfRendererBuilder =
        // Preprocess Bengali text before handing the HTML to the renderer.
        PdfRendererBuilder()
            .withHtmlContent(BengaliRasterizer.process(html), null)
            .also { registerBengaliFont(it) }

    /**
     * Register the bundled Noto Sans Bengali font for weights 400 and 700. Skipped if the
     * resource is absent; failures are ignored.
     */
    private fun registerBengaliFont(builder: PdfRendererBuilder) {
        runCatching {
            val resource = "fonts/NotoSansBengali-Regular.ttf"
            // Non-local return: with no bundled font, rendering goes on without registering one.
            if (javaClass.classLoader.getResource(resource) == null) return
            // One file is registered for both weights so bold text stays in this family. The
            // trailing true subsets the font.
            listOf(400, 700).forEach { weight ->
                builder.useFont(
                    {
                        // A supplier rather than one stream, so each registration gets its own
                        // fresh stream.
                        javaClass.classLoader.getResourceAsStream(
                            resource
                        )
                    },
                    "Noto Sans Bengali", weight, BaseRendererBuilder.FontStyle.NORMAL, true
                )
            }
        }
    }

    private fun openInViewer(pdf: File): Boolean = runCatching {
        // Returns false from openInViewer on headless or unsupported systems.
        if (!Desktop.isDesktopSupported()) return false
        val desktop = Desktop.getDesktop()
        when {
            desktop.isSupported(Desktop.Action.OPEN) -> {
                desktop.open(pdf); true
            }

            // Used only when OPEN is unsupported; hands the file URI to the browser.
            desktop.isSupported(Desktop.Action.BROWSE) -> {
                desktop.browse(pdf.toURI()); true
            }

            else -> false
        }
    }.getOrDefault(false)
}
