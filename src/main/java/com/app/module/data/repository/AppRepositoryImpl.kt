/*
 * Wraps each DAO read in a cold Flow that emits one result per collection. When the DAO throws
 * IOException, the flow emits an empty list or map instead, or a fixed message in place of
 * content. getMeaningWord and both favorite updates call the DAO directly on the caller's thread.
 */
package com.app.module.data.repository

import com.app.module.data.local.DAO
import com.app.module.domain.model.Base
import com.app.module.domain.model.Item
import com.app.module.domain.repository.AppRepository

import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AppRepositoryImpl(
    private val dao: DAO
) : AppRepository {
    /**
     * The query runs again each time the flow is collected, on the collector's dispatcher, and
     * exceptions other than IOException reach the collector.
     */
    override fun getMainItems(item: Base, favorite: Boolean): Flow<List<Base>> = flow {
        try {
            emit(dao.getMainItems(item, favorite))
        }catch (e: IOException){
            emit(emptyList())
        }
    }

    override fun getItems(item: Base, favorite: Boolean): Flow<List<Base>> = flow {
        try {
            emit(dao.getItems(item, favorite))
        }catch (e: IOException){
            emit(emptyList())
        }
    }

    override fun getPronunciation(): Flow<HashMap<Item, List<Base>>> = flow{
        try{
            emit(dao.getPronunciation())
        }catch (e: IOException){
            emit(hashMapOf())
        }
    }

    override fun getPronunciationItems(item: Base): Flow<List<Item>> = flow {
        try {
            emit(dao.getPronunciationItems(item))
        }catch (e: IOException){
            emit(emptyList())
        }
    }

    override fun getContentWithItem(item: Base): Flow<String> = flow{
        try {
            emit(dao.getContentWithItem(item))
        }catch (e: IOException){
            // The message is emitted as if it were the content, so a screen showing the flow's
            // value displays it as the body.
            emit("An unexpected error occured")
        }
    }

    /**
     * Runs the same query as getContentWithItem synchronously, with no IOException handling.
     */
    override fun getMeaningWord(item: Base): String {
        return dao.getContentWithItem(item)
    }
    override fun updateFavorite(item: Base) = dao.updateFavorite(item)

    override fun updateFavoriteItem(item: Base) = dao.updateFavoriteItem(item)
}
