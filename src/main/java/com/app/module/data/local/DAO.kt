/*
 * Reads and updates a bundled SQLite lesson database through SQLiteAssetHelper, turning rows into
 * EntryItem objects for list and detail screens. Each query takes its SQL table name from string
 * resources, through getTable for top-level lists or getTableItem for entries inside a category,
 * keyed by the TABLE value on the Base passed in. The list readers choose columns per table, fold
 * several text columns into one description, decode Base64 or HTML, and rewrite stored audio
 * hosts. Every public method opens the database, reads or writes, then closes the helper.
 * Favorites are a flag column toggled in place.
 */
package com.app.module.data.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteQueryBuilder
import android.text.Html
import android.util.Base64
import com.app.module.data.R
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.Item
import com.app.module.domain.model.TABLE
import com.app.module.preferences.Pref
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper
import java.nio.charset.StandardCharsets

const val KEY_ID = "id"
const val KEY_NAME = "name"
const val KEY_TOPIC_ID = "TopicId"
const val KEY_CATEGORY = "category"
const val KEY_FAVORITE = "favorite"
const val KEY_TITLE = "title"
const val KEY_AUDIO = "audio"

const val KEY_PHRASE = "phrase"
const val KEY_EXAMPLE = "example"
/**
 * The value matches the column name as spelled in the database, which getItems also selects
 * literally for TOPIC.
 */
const val KEY_EXPLANATION = "explaination"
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
 * The database file name comes from Pref and the version from the DATABASE_VERSION integer
 * resource; the null argument selects the default cursor factory.
 */
class DAO(private val context: Context) : SQLiteAssetHelper(
    context, Pref.getDatabaseName(context),
    null, context.resources.getInteger(R.integer.DATABASE_VERSION)
) {
    init {
        // With forced upgrade, a higher DATABASE_VERSION replaces the installed database with the
        // copy bundled in assets instead of running upgrade scripts, so rows changed on the
        // device, favorite flags included, give way to the asset copy.
        setForcedUpgrade()
    }

    /**
     * Builds the top-level list for item.table, one EntryItem per row. When favorite is true, most
     * branches add favorite = '1' to the query; the TENSES, category, GRAMMAR_USE, TOPIC_IDIOMS
     * and IVERB branches ignore the flag. Only item.table is read, plus item.position in the
     * fallback branch.
     */
    fun getMainItems(item: Base, favorite : Boolean): List<Base> {

        val items: MutableList<Base> = arrayListOf()

        val builder = SQLiteQueryBuilder()
        // The cursor is read by column position, so each branch below must select columns that
        // exist in the table getTable returns, in the order its getters expect.
        builder.tables = getTable(item.table)

        when (item.table) {
            TABLE.TENSES,
            TABLE.MOST_PHRASE_CATEGORIES,
            TABLE.MOST_WORD_CATEGORIES,
            TABLE.GRAMMAR_USE -> {
                // Only id and title are read, ordered by id, and no favorite filter applies to
                // these tables.
                val arr = arrayOf("id", "title")
                val db = writableDatabase
                val cursor =
                    builder.query(db, arr, null, null, null, null, "id", null)

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                    cursor.close()
                }
            }

            TABLE.IDIOMS -> {
                // The description joins desc and example with no separator, and each **newline**
                // marker becomes a line break; for example, desc "to give up**newline**" with
                // example "He quit." gives "to give up\nHe quit.".
                val arr = arrayOf("id", "title", "desc", "example", "favorite")
                val db = writableDatabase
                val cursor: Cursor = if (favorite) {
                    builder.query(db, arr, "favorite = '1'", null, null, null, "id", null)
                } else {
                    builder.query(db, arr, null, null, null, null, "id", null)
                }

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                description = cursor.getString(2).replace("**newline**", "\n") +
                                        cursor.getString(3).replace("**newline**", "\n"),
                                favorite = cursor.getString(4), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.TOPIC_IDIOMS -> {
                // Rows are grouped by name so each topic name appears once, and column 1, the
                // name, becomes the title; getItems later matches that title against name = ? to
                // list the topic's idioms.
                val arr = arrayOf("title", "name")
                val db = writableDatabase
                val cursor = builder.query(db, arr, null, null, "name", null, null, null)

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.TOPIC,
            TABLE.PROVERB -> {
                // TOPIC and PROVERB share this layout, and desc is copied into the description
                // unchanged.
                val arr = arrayOf("id", "title", "desc", "favorite")
                val db = writableDatabase
                val cursor: Cursor = if (favorite) {
                    builder.query(db, arr, "favorite = '1'", null, null, null, "id", null)
                } else {
                    builder.query(db, arr, null, null, null, null, "id", null)
                }

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                description = cursor.getString(2),
                                favorite = cursor.getString(3), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.IVERB -> {
                // No id or favorite column is selected, so every entry gets id 0 and no favorite
                // value, and rows come back in database order.
                val arr = arrayOf(
                    "baseform", "pastsimple", "pastpart",
                    "person3rd", "gerund", "definition"
                )
                val db = writableDatabase
                val cursor = builder.query(db, arr, null, null, null, null, null, null)

                if (cursor.moveToFirst()) {
                    do {
                        val des = StringBuilder()
                        // For baseform go, pastsimple went, pastpart gone, person3rd goes, gerund
                        // going and definition "to move<br>to leave", the title is go and the
                        // description is "Past Simple: went\nPast Participle: gone\n3rd Person
                        // Singular: goes\nPresent Participle/Gerund: going\nDefinition: to
                        // move\nto leave".
                        des.append("Past Simple: ").append(cursor.getString(1))
                            .append("\n")
                            .append("Past Participle: ").append(cursor.getString(2))
                            .append("\n")
                            .append("3rd Person Singular: ").append(cursor.getString(3))
                            .append("\n")
                            .append("Present Participle/Gerund: ")
                            .append(cursor.getString(4)).append("\n")
                            .append("Definition: ")
                            .append(cursor.getString(5).replace("<br>", "\n"))

                        items.add(
                            EntryItem(
                                0,
                                title = cursor.getString(0), description =
                                des.toString(), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.SLANG -> {
                // No id is selected, so entries get id 0. The favorites query has no ordering,
                // while the full list is ordered by id.
                val arr = arrayOf("title", "definition", "example", "favorite")
                val db = writableDatabase
                val cursor = when {
                    favorite -> builder.query(
                        db,
                        arr,
                        "favorite = '1'",
                        null,
                        null,
                        null,
                        null,
                        null
                    )
                    else -> builder.query(db, arr, null, null, null, null, "id", null)
                }
                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                0,
                                title = cursor.getString(0),
                                description = "${cursor.getString(1)}\n${cursor.getString(2)}", favorite = cursor.getString(3), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()

            }

            TABLE.PHRASAL_VERB,
            TABLE.SAT -> {
                // PHRASAL_VERB and SAT share one table layout, and the description reads
                // "Definition: X\nExample: Y".
                val arr = arrayOf("id", "title", "definition", "example", "favorite")
                val db = writableDatabase
                val cursor = when {
                    favorite -> builder.query(
                        db, arr, "favorite = '1'", null,
                        null, null, "id", null
                    )
                    else -> builder.query(
                        db, arr, null, null,
                        null, null, "id", null
                    )
                }

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                description = "Definition: ${cursor.getString(2)}\nExample: ${cursor.getString(3)}",
                                favorite = cursor.getString(4), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.GRE -> {
                // The format is the same as SAT, but the example text comes from the sentence
                // column.
                val arr = arrayOf("id", "title", "definition", "sentence", "favorite")
                val db = writableDatabase
                val cursor = if (favorite) builder.query(db, arr, "favorite = '1'", null, null, null, "id", null)
                    else builder.query(db, arr, null, null, null, null, "id", null)

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                description = "Definition: ${cursor.getString(2)}\nExample: ${cursor.getString(3)}",
                                favorite = cursor.getString(4), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }


            TABLE.GMAT -> {
                // Only the meaning column feeds the description, as a single Definition line.
                val arr = arrayOf("id", "title", "meaning", "favorite")
                val db = writableDatabase
                val cursor = if (favorite) builder
                    .query(db, arr, "favorite = '1'", null, null, null, "id", null)
                    else builder.query(db, arr, null, null, null, null, "id", null)

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                description = "Definition: ${cursor.getString(2)}",
                                favorite = cursor.getString(3), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.GRAMMAR -> {
                // The name column holds HTML and is rendered to plain text for the title, so
                // "<b>Nouns</b>" becomes "Nouns".
                val arr = arrayOf("id", "name", "favorite")
                val db = writableDatabase
                val cursor = if (favorite) builder.query(db, arr, "favorite = '1'", null, null, null, "id", null)
                else builder.query(db, arr, null, null, null, null, "id", null)

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = Html.fromHtml(cursor.getString(1), Html.FROM_HTML_MODE_COMPACT).toString(),
                                favorite = cursor.getString(2), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.VOCAB_3000 -> {
                // Only the word becomes the title; getContentWithItem later fetches its meaning
                // column for the detail view.
                val arr = arrayOf("id", "word", "favorite")
                val db = writableDatabase
                val cursor = if (favorite) builder.query(db, arr, "favorite = '1'", null, null, null, "id", null)
                else builder.query(db, arr, null, null, null, null, "id", null)

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                favorite = cursor.getString(2), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            else -> {
                // This fallback serves the lesson table that getTable picks for every unlisted
                // value. The full list keeps only rows whose level equals item.position, while the
                // favorites list skips the level filter and returns favorites from all levels.
                val arr = arrayOf("id", "title", "audio", "favorite")
                val db = writableDatabase
                val cursor = if (favorite) builder.query(db, arr, "favorite = '1'", null, null, null, null, null)
                else builder.query(
                    db, arr, "level = ?",
                    arrayOf(item.position.toString()), null, null, null, null
                )

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                audio = "https://audio-mirror.example/english-listening/master/audio/${cursor.getString(
                                    2
                                )}", favorite = cursor.getString(3)
                            )
                        )
                    } while (cursor.moveToNext())
                    cursor.close()
                }
            }

        }
        // The helper's database is closed after every list; the next call reopens it through
        // writableDatabase or readableDatabase.
        close()
        return items
    }

    /**
     * Lists the entries inside one category, reading the table that getTableItem names. The
     * category is picked by item.id or item.title, and favorite = true swaps that filter for
     * favorite = '1'.
     */
    fun getItems(item: Base, favorite : Boolean) : List<Base> {

        val items: MutableList<Base> = arrayListOf()

        val builder = SQLiteQueryBuilder()
        builder.tables = getTableItem(item.table)

        when (item.table) {
            TABLE.MOST_PHRASE, TABLE.MOST_WORD -> {

                // The general lists share their tables with the categories and are marked by catID
                // 99; the second column is phrase or word, depending on the table.
                val arr = arrayOf(
                    "id",
                    if (item.table == TABLE.MOST_PHRASE) "phrase" else "word",
                    "audio", "favorite"
                )
                val db = readableDatabase
                // Favorites here stay within catID 99, unlike the category branch below.
                val cursor = when {
                    favorite -> builder.query(
                        db, arr,
                        "catID = 99 AND favorite = '1'", null, null, null,
                        "id", null
                    )
                    else -> builder.query(
                        db, arr,
                        "catID = 99", null, null, null,
                        "id", null
                    )
                }

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                // Stored audio links point to old hosts and are redirected to the current mirror
                                audio = decodeBase64(cursor.getString(2))
                                    .replace(
                                        "http://legacy-host.example/dailyenglish_words",
                                        "https://audio-mirror.example/enspeak/master/words"
                                    )
                                    .replace(
                                        "http://legacy-host.example/dailyenglish_normal_phrases",
                                        "https://audio-mirror.example/enspeak/master/phrases"
                                    ), favorite = cursor.getString(3), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.MOST_PHRASE_CATEGORIES, TABLE.MOST_WORD_CATEGORIES -> {

                // Category rows are matched by catID equal to item.id, the id of a row from
                // getMainItems' category branch. The favorites view instead takes every favorite
                // outside catID 99, across all categories.
                val arr = arrayOf(
                    "id",
                    if (item.table == TABLE.MOST_PHRASE_CATEGORIES) "phrase" else "word",
                    "audio", "favorite"
                )
                val db = readableDatabase
                val cursor = when {
                    favorite -> builder.query(
                        db, arr, "catID <> 99 AND favorite  = '1'",
                        null, null, null, "id", null
                    )
                    else -> builder.query(
                        db, arr, "catID = ${item.id}",
                        null, null, null, "id", null
                    )
                }

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                audio = decodeBase64(cursor.getString(2))
                                    .replace(
                                        "http://legacy-host.example/dailyenglish_words",
                                        "https://audio-mirror.example/enspeak/master/words"
                                    )
                                    .replace(
                                        "http://legacy-host.example/dailyenglish_normal_phrases",
                                        "https://audio-mirror.example/enspeak/master/phrases"
                                    ), favorite = cursor.getString(3), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            TABLE.TOPIC -> {
                // These rows come from the topic phrases table, which is getTableItem's fallback,
                // matched on TopicId = item.id; sentence becomes the title and explaination the
                // description. The favorite column is not selected, so entries carry no favorite
                // value.
                val arr = arrayOf("id", "sentence", "explaination")
                val db = readableDatabase
                val cursor = when {
                    favorite -> builder.query(db, arr, "favorite = '1'", null, null, null, "id", null)
                    else -> builder.query(db, arr, "TopicId = ${item.id}", null, null, null, "id", null)
                }

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                description = cursor.getString(2), table = item.table
                            )
                        )

                    } while (cursor.moveToNext())
                }
                cursor.close()
            }

            else -> {
                // The fallback, used for TOPIC_IDIOMS among others, picks rows whose name equals
                // item.title, the group name produced by getMainItems. Each ^^^ marker in the
                // example becomes a space, so "break^^^a^^^leg" turns into "break a leg".
                val arr = arrayOf("id", "title", "desc", "example", "favorite")
                val db = readableDatabase
                val cursor = if (favorite) builder.query(db, arr, "favorite = '1'", null, null, null, "id", null)
                else builder.query(db, arr, "name = ?", arrayOf(item.title), null, null, "id", null)

                if (cursor.moveToFirst()) {
                    do {
                        items.add(
                            EntryItem(
                                cursor.getInt(0),
                                title = cursor.getString(1),
                                description = "${cursor.getString(2)}\nExample: ${cursor.getString(3).replace("^^^", " ")}",
                                favorite = cursor.getString(4), table = item.table
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
        }

        close()
        return items
    }

    /**
     * One grouped query yields each distinct category, and getPronunciationCate loads that
     * category's rows. The result maps an EntryItem titled with the category to its list, and
     * iterating the HashMap does not follow the query's id order.
     */
    fun getPronunciation() : HashMap<Item, List<Base>> {
        val items = hashMapOf<Item, List<Base>>()

        val builder = SQLiteQueryBuilder()
        val arr = arrayOf("category")
        builder.tables = context.getString(R.string.TABLE_PRONUNCIATION)
        val db = readableDatabase
        val cursor = builder.query(db, arr, null, null, "category", null, "id", null)

        if (cursor.moveToFirst()) {
            do {
                items[EntryItem(title = cursor.getString(0), table = TABLE.PRONUNCIATION)] = getPronunciationCate(cursor.getString(0))

            } while (cursor.moveToNext())
        }
        cursor.close()

        close()
        return items
    }

    /**
     * Loads every row of one pronunciation category, passing the category text as a bound argument
     * and ordering rows by id.
     */
    private fun getPronunciationCate(category : String) : List<Base> {
        val items = arrayListOf<Base>()
        val builder = SQLiteQueryBuilder()
        builder.tables = getTableItem(TABLE.PRONUNCIATION)
        val arr = arrayOf("id", "title", "audio", "image", "content", "desc", "video")
        val db = readableDatabase
        val cursor = builder.query(db, arr, "category = ?", arrayOf(category), null, null, "id", null)

        if (cursor.moveToFirst()) {
            do {
                var audio = cursor.getString(2)
                // Only audio values that begin with the old source prefix have that path replaced
                // by the mirror path; every other value passes through unchanged.
                if (audio.startsWith("http://esl")) {
                    audio = audio.replace(
                        "http://esl-source.example/pronunciation",
                        "https://audio-mirror.example/pronunciation/master")
                }
                // Detail rows are tagged PRONUNCIATION_DETAIL so that later lookups through
                // getTableItem resolve to the detail table. The desc column is HTML and is
                // rendered to plain text, while content is passed to content unchanged.
                items.add(
                    EntryItem(
                        cursor.getInt(0),
                        title = cursor.getString(1),
                        audio = audio,
                        image = cursor.getString(3),
                        content = cursor.getString(4),
                        description = Html.fromHtml(
                            cursor.getString(5),
                            Html.FROM_HTML_MODE_COMPACT
                        ).toString(),
                        video = cursor.getString(6),
                        table = TABLE.PRONUNCIATION_DETAIL
                    )
                )

            } while (cursor.moveToNext())
            cursor.close()
        }

        close()
        return items
    }

    /**
     * Loads the detail lines for one pronunciation entry. For entries tagged PRONUNCIATION_DETAIL,
     * such as those from getPronunciationCate, getTableItem resolves the detail table. Rows are
     * matched by catID = item.id and ordered by id.
     */
    fun getPronunciationItems(item: Base) : List<Item> {
        val items = arrayListOf<Item>()

        val builder = SQLiteQueryBuilder()
        builder.tables = getTableItem(item.table)

        val arr = arrayOf("id", "content", "audio")
        val db = readableDatabase
        val cursor = builder.query(db, arr, "catID = ${item.id}", null, null,
                null, "id", null)

        if (cursor.moveToFirst()) {
            do {
                var audio = cursor.getString(2)
                if (audio.startsWith("http://esl")) {
                    audio = audio.replace("http://esl-source.example/pronunciation",
                        "https://audio-mirror.example/pronunciation/master")
                }
                // The content column is HTML and is rendered to plain text for the title, and the
                // entry keeps item's table tag.
                items.add(
                    EntryItem(
                        cursor.getInt(0),
                        title = Html.fromHtml(
                            cursor.getString(1),
                            Html.FROM_HTML_MODE_COMPACT
                        ).toString(),
                        audio = audio,
                        table = item.table
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor.close()
        close()
        return items
     }

    /**
     * Returns the body text for one row of a top-level table: getTable names the table, the row is
     * matched by item.id, and one column is read, meaning for VOCAB_3000 and content for every
     * other table. An id with no matching row yields an empty string.
     */
    fun getContentWithItem(item: Base): String {

        val builder = SQLiteQueryBuilder()
        builder.tables = getTable(item.table)
        val arr = arrayOf(if (item.table == TABLE.VOCAB_3000) "meaning" else "content")
        val db = readableDatabase
        val cursor = builder.query(db, arr, "id = ?", arrayOf("${item.id}"),
                null, null, null)

        var content: String
        if (cursor.moveToFirst()) {
            // These tables store plain content; the others store it Base64-encoded
            val isPlain = when (item.table) {
                TABLE.TENSES, TABLE.GRAMMAR_USE, TABLE.GRAMMAR, TABLE.VOCAB_3000 -> true
                else -> false
            }
            content = if (isPlain) cursor.getString(0) else decodeBase64(cursor.getString(0))
        } else {
            content = ""
        }

        cursor.close()
        close()

        return content
    }

    /**
     * Flips the favorite flag of a top-level row and returns the number of rows updated, which is
     * 0 when no row has item.id. A stored "0" becomes 1, and any other value, null included,
     * becomes 0.
     */
    fun updateFavorite(item: Base) : Int {

        val args = ContentValues()

        when (item.table) {
            // RADIO stores the flag as an integer and other tables as text; the text "1" is what
            // the favorite = '1' filters in the list queries match.
            TABLE.RADIO  -> args.put("favorite", if (item.favorite == "0") 1 else 0)
            else -> args.put("favorite", if (item.favorite == "0") "1" else "0")
        }

        // The row is looked up in the getTable table, so item.table must be a top-level value;
        // entries listed by getItems go through updateFavoriteItem instead.
        val result = writableDatabase.update(getTable(
            item.table),
            args, "id = ?",
            arrayOf(item.id.toString())
        )
        close()
        return result
    }

    /**
     * Applies the same toggle to category entries. getTableItem sends MOST_PHRASE, MOST_WORD,
     * their category values and topic rows to the item tables, and the flag is always written as
     * text.
     */
    fun updateFavoriteItem(item: Base) : Int {
        val args = ContentValues()
        args.put("favorite", if (item.favorite == "0") "1" else "0")
        val result = writableDatabase.update(getTableItem(item.table), args,"id = ?",
            arrayOf(item.id.toString()))
        close()
        return result
    }

    private fun decodeBase64(base64String: String): String {
        // Base64.DEFAULT tolerates line breaks in the input, and the decoded bytes are read as
        // UTF-8. Input that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        val data = Base64.decode(base64String, Base64.DEFAULT)
        return String(data, StandardCharsets.UTF_8)
    }

    private fun getTable(table : TABLE): String {
        // Both category values share one categories table, and every value not listed, RADIO
        // included, falls back to the lesson table.
        return when (table) {
            TABLE.MOST_PHRASE_CATEGORIES, TABLE.MOST_WORD_CATEGORIES -> context.getString(R.string.TABLE_MOST_CATEGORIES)
            TABLE.TENSES -> context.getString(R.string.TABLE_TENSES)
            TABLE.GRAMMAR_USE -> context.getString(R.string.TABLE_GRAMUSE)
            TABLE.IDIOMS -> context.getString(R.string.TABLE_IDIOMS)
            TABLE.TOPIC_IDIOMS -> context.getString(R.string.TABLE_TOPIC_IDIOMS)
            TABLE.TOPIC -> context.getString(R.string.TABLE_TOPIC)
            TABLE.PROVERB -> context.getString(R.string.TABLE_PROVERB)
            TABLE.IVERB -> context.getString(R.string.TABLE_IVERB)
            TABLE.SLANG -> context.getString(R.string.TABLE_SLANG)
            TABLE.PHRASAL_VERB -> context.getString(R.string.TABLE_PHRASAL_VERB)
            TABLE.SAT -> context.getString(R.string.TABLE_SAT)
            TABLE.GRE -> context.getString(R.string.TABLE_GRE)
            TABLE.GMAT -> context.getString(R.string.TABLE_GMAT)
            TABLE.GRAMMAR -> context.getString(R.string.TABLE_GRAMMAR)
            TABLE.VOCAB_3000 -> context.getString(R.string.TABLE_VOCAB)
            else -> context.getString(R.string.TABLE_LESSON)
        }
    }

    private fun getTableItem(table : TABLE): String {
        // Each category value shares a table with its general list, such as MOST_PHRASE with
        // MOST_PHRASE_CATEGORIES, and every other value, TOPIC included, falls back to the topic
        // phrases table.
        return when (table) {
            TABLE.MOST_PHRASE_CATEGORIES, TABLE.MOST_PHRASE -> context.getString(R.string.TABLE_MOST_PHRASES)
            TABLE.MOST_WORD_CATEGORIES, TABLE.MOST_WORD -> context.getString(R.string.TABLE_MOST_WORDS)
            TABLE.TOPIC_IDIOMS -> context.getString(R.string.TABLE_TOPIC_IDIOMS)
            TABLE.PRONUNCIATION -> context.getString(R.string.TABLE_PRONUNCIATION)
            TABLE.PRONUNCIATION_DETAIL -> context.getString(R.string.TABLE_PRONUNCIATION_DETAIL)
            else -> context.getString(R.string.TABLE_TOPIC_PHRASES)
        }
    }
}
