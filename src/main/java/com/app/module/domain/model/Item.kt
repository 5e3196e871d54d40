package com.app.module.domain.model

/**
 * A row of a sectioned list: a header (SectionItem) or an entry (EntryItem).
 */
interface Item {
    val isSection: Boolean
}
