/*
 * Eight named tones for tags, with Neutral declared first.
 */
package com.tn.rxindexapp.ui.components

enum class RxTagTone { Neutral, Green, Gold, Terra, Red, Info, Brand, Outline }
