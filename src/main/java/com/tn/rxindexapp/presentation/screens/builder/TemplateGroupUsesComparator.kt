package com.tn.rxindexapp.presentation.screens.builder

import com.tn.rxindexapp.domain.model.template.TemplateGroup

// Orders template groups by uses, most used first.
internal class GroupsDescendingComparator : Comparator<TemplateGroup> {
    /**
     * Swapping the arguments to compareValues gives descending order; equal uses return zero.
     */
    override fun compare(a: TemplateGroup, b: TemplateGroup): Int = compareValues(b.uses, a.uses)
}
