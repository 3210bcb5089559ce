package com.tn.rxindexapp.ui.components

/** Visual intent of [RxButton]. */
enum class RxButtonKind { Primary, Accent, Secondary, Quiet, Ghost, Danger, Dark, WhatsApp }
