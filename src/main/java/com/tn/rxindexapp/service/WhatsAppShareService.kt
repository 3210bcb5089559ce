/*
 * Contract for handing text to WhatsApp and reporting whether the app is installed.
 */
package com.tn.rxindexapp.service

interface WhatsAppShareService {
    fun shareViaWhatsApp(text: String)
    fun isWhatsAppInstalled(): Boolean
}
