/*
 * Shares text on desktop by opening a wa.me web link that carries the URL-encoded text.
 */
package com.tn.rxindexapp.service

import com.tn.rxindexapp.util.encodeUrlComponent
import com.tn.rxindexapp.util.openUrl

class DesktopWhatsAppShareService : WhatsAppShareService {

    override fun shareViaWhatsApp(text: String) {
        openUrl("https://wa.me/?text=${encodeUrlComponent(text)}")
    }

    /**
     * Always reports false; no installation check is made.
     */
    override fun isWhatsAppInstalled(): Boolean = false
}
