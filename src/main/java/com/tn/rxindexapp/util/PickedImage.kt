package com.tn.rxindexapp.util

/** The bytes of a photo chosen in [rememberImagePicker], plus the best file name / media type it
 *  could detect — enough for the upload API to build a correctly-typed multipart part. */
class PickedImage(
    val bytes: ByteArray,
    val fileName: String,
    val mimeType: String,
)
