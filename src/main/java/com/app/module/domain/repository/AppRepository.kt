/*
 * Declares access to entries by Base: lists, grouped pronunciation data and content are streamed
 * as Flows, while favorite updates return an Int and getMeaningWord a String directly.
 */
package com.app.module.domain.repository

import com.app.module.domain.model.Base
import com.app.module.domain.model.Item
import java.util.HashMap
import kotlinx.coroutines.flow.Flow

interface AppRepository {

    fun getMainItems(item: Base, favorite: Boolean): Flow<List<Base>>
    fun getItems(item: Base, favorite: Boolean): Flow<List<Base>>
    fun getPronunciation(): Flow<HashMap<Item, List<Base>>>
    fun getPronunciationItems(item: Base): Flow<List<Item>>

    fun updateFavoriteItem(item: Base): Int
    fun updateFavorite(item: Base): Int
    fun getContentWithItem(item: Base): Flow<String>
    fun getMeaningWord(item : Base) : String
}
