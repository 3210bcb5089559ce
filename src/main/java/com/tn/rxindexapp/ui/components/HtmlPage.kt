package com.tn.rxindexapp.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.tn.rxindexapp.service.DesktopPrescriptionPrintService
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer

/**
 * Shows an HTML page as it prints: the HTML is laid out by the PDF renderer the print service
 * uses, and its pages are drawn as images. [fallback] shows while that runs, and stays if the
 * HTML can't be rendered.
 */
@Composable
fun HtmlPage(html: String, modifier: Modifier = Modifier, fallback: @Composable () -> Unit) {
    val pages by produceState<List<ImageBitmap>?>(null, html) {
        value = withContext(Dispatchers.IO) { renderHtmlPages(html) }
    }
    Box(modifier) {
        val rendered = pages
        if (rendered.isNullOrEmpty()) {
            fallback()
        } else {
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                rendered.forEach { Image(it, null, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth) }
            }
        }
    }
}

/** Every page of [html] at 144 dpi, or null when rendering fails. */
internal fun renderHtmlPages(html: String): List<ImageBitmap>? = runCatching {
    val pdf = ByteArrayOutputStream()
    DesktopPrescriptionPrintService().pdfBuilder(html).toStream(pdf).run()
    Loader.loadPDF(pdf.toByteArray()).use { doc ->
        val renderer = PDFRenderer(doc)
        (0 until doc.numberOfPages).map { renderer.renderImageWithDPI(it, 144f).toComposeImageBitmap() }
    }
}.getOrNull()
