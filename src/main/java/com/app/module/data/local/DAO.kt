package com.app.module.data.local

import android.content.Context

import com.app.module.domain.model.Base
import com.app.module.domain.model.Item

/**
 * Key values are kept exactly as written, including mixed case such as TopicId and catID.
 */
const val KEY_ID = "id"
const val KEY_NAME = "name"
const val KEY_TOPIC_ID = "TopicId"
const val KEY_CATEGORY = "category"
const val KEY_FAVORITE = "favorite"
const val KEY_TITLE = "title"
const val KEY_AUDIO = "audio"

const val KEY_PHRASE = "phrase"
const val KEY_EXAMPLE = "example"
const val KEY_EXPLANINATION = "explaination"
const val KEY_MEANING = "meaning"
const val KEY_WORD = "word"

const val KEY_VIDEO = "video"
const val KEY_IMAGE = "image"
const val KEY_SENTENCE = "sentence"
const val KEY_PASTPART = "pastpart"
const val KEY_PASTSIMPLE = "pastsimple"
const val KEY_BASEFORM = "baseform"
const val KEY_GERUND = "gerund"
const val KEY_PERSON3D = "person3rd"

const val KEY_CATID = "catID"
const val KEY_LEVEL = "level"
const val KEY_CONTENT = "content"
const val KEY_DEFINITION = "definition"
const val KEY_DESC = "desc"

/**
 * Each call passes the Base's id, and for main items also its topic_id, to Database with the held
 * context.
 */
class DAO(private val context: Context) {
    fun getMainItems(item: Base, favorite: Boolean): List<Base> {
        return Database.getItemList(context, item.id, item.topic_id, favorite)
    }

    /**
     * Unlike getMainItems, this lookup ignores topic_id and uses only the id.
     */
    fun getItems(item: Base, favorite: Boolean): List<Base> {
        return Database.getSentenceList(context, item.id, favorite)
    }

    fun getPronunciation(): HashMap<Item, List<Base>> {
        return Database.getPronunciationList(context)
    }

    fun updateFavoriteItem(item: Base): Int {
        return Database.updateFavoriteItem(context, item.id)
    }

    fun updateFavorite(item: Base): Int {
        return Database.updateFavorite(context, item.id)
    }

    /**
     * The returned text comes from getPronunciationItemWithAudio for this id.
     */
    fun getContentWithItem(item: Base): String {
        return Database.getPronunciationItemWithAudio(context, item.id)
    }

    /**
     * Only the id of catId is used.
     */
    fun getPronunciationItems(catId: Base): List<Item> {
        return Database.getPronunciationItems(context, catId.id)
    }
}
