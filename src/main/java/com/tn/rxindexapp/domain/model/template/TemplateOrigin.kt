package com.tn.rxindexapp.domain.model.template

/** Whether a template is a built-in default or the user's own. */
enum class TemplateOrigin { DEFAULT, OWN }
