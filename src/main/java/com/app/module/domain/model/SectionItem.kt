/*
 * Title-only Item whose isSection defaults to true.
 */
package com.app.module.domain.model

data class SectionItem(
    val title: String,
    override val isSection: Boolean = true,
) : Item
