/*
 * Shared contract for entries: mutable favorite and position, plus source TABLE.
 */
package com.app.module.domain.model

interface Base {
    val id: Int
    val title: String
    val audio: String?
    val category: String?
    var favorite: String?
    val content: String?

    var position: Int
    val table: TABLE
}
