package com.tn.rxindexapp.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import java.io.File
import javax.swing.JFileChooser
import javax.swing.SwingUtilities
import javax.swing.filechooser.FileNameExtensionFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Desktop picker — opens the native OS file chooser (Swing). The bytes are real, so the shared
 * pipeline still shrinks them and stamps the proper extension/content type.
 */
@Composable
fun rememberImagePicker(
    onPicked: (PickedImage?) -> Unit,
    spec: ImagePickSpec = ImagePickSpec.Avatar,
): () -> Unit {
    val scope = rememberCoroutineScope()
    // Keyed on scope, spec and onPicked, so a changed callback or spec gets a new launcher instead
    // of a stale one.
    return remember(scope, spec, onPicked) {
        {
            scope.launch {
                // The modal chooser blocks its calling thread, so it must not run on the UI thread.
                // Pull it onto the IO dispatcher and invokeAndWait onto the EDT inside.
                // Any failure (including a cancelled or unreadable pick) yields null.
                val picked = withContext(Dispatchers.IO) {
                    runCatching {
                        // Written on the EDT and read here; invokeAndWait returns only after the
                        // block ends, so the value is set by then.
                        var selected: File? = null
                        SwingUtilities.invokeAndWait {
                            val chooser = JFileChooser().apply {
                                dialogTitle = spec.title
                                // Drops the "All files" entry, leaving the image filter as the
                                // only choice.
                                isAcceptAllFileFilterUsed = false
                                fileFilter = FileNameExtensionFilter(
                                    "Images (JPEG, PNG, WebP)", "jpg", "jpeg", "png", "webp"
                                )
                            }
                            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                                selected = chooser.selectedFile
                            }
                        }
                        // A cancelled dialog ends here with null, which reaches onPicked
                        // unchanged.
                        val file = selected ?: return@runCatching null
                        val name = file.name
                        // The whole file is read into memory before shrinking; the media type
                        // comes from the name, not the bytes.
                        PickedImage(file.readBytes(), name, imageMimeFor(name)).shrunkForUpload(spec)
                    }.getOrNull()
                }
                // Runs back on the scope's context, outside the IO block.
                onPicked(picked)
            }
        }
    }
}
