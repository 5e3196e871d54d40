/*
 * Checks what AppRepository returns from the bundled database through DAO. It covers lessons per
 * level, lists that carry only titles, how each table's description is put together, grammar
 * titles, item lists per branch, pronunciation groups with their examples, page content, and
 * favorite updates. The helpers take a flow's first emission under runBlocking and cast the rows
 * to EntryItem, so each assertion reads one snapshot. item() builds the query key, and which field
 * matters depends on the table: position for lessons, id for categories and content, and title for
 * idiom topics.
 */
package com.app.module.data

import com.app.module.data.di.Data
import com.app.module.data.local.DAO
import com.app.module.domain.model.Base
import com.app.module.domain.model.EntryItem
import com.app.module.domain.model.TABLE
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * AppRepository through DAO on the shipped english.db, as the app joins it: App.onCreate has run
 * Data.provide, and every test starts from a fresh copy of the asset.
 */
@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * This is a getter, so every use reads the repository Data holds at that moment, not one
     * captured when the test instance was built.
     */
    private val repo get() = Data.appRepository
    /**
     * The host prefix that all the expected audio addresses below are built on.
     */
    private val mirror = "https://audio-mirror.example"

    /**
     * The fields default to zero, empty and null, so a test sets only the field that the queried
     * table keys on.
     */
    private fun item(table: TABLE, id: Int = 0, title: String = "", position: Int = 0, favorite: String? = null) =
        EntryItem(id = id, position = position, title = title, table = table, favorite = favorite)

    /**
     * first() takes only the current snapshot. The cast fails the test if a row comes back as
     * another kind of Base.
     */
    private fun main(item: Base, favorite: Boolean = false) =
        runBlocking { repo.getMainItems(item, favorite).first() }.map { it as EntryItem }

    private fun items(item: Base, favorite: Boolean = false) =
        runBlocking { repo.getItems(item, favorite).first() }.map { it as EntryItem }

    private fun ids(list: List<EntryItem>) = list.map { it.id }
    private fun titles(list: List<EntryItem>) = list.map { it.title }
    private fun content(item: Base) = runBlocking { repo.getContentWithItem(item).first() }

    @Test
    fun lessonsByLevelWithAudioUrl() {
        // The level is picked by position 1. The title is only a label here.
        val level1 = main(item(TABLE.RADIO, title = "Level 1", position = 1))
        assertEquals(listOf(1, 2), ids(level1))
        assertEquals(listOf("Greetings", "At the Cafe"), titles(level1))
        assertEquals("$mirror/english-listening/master/audio/a1.mp3", level1[0].audio)
        // Favorites come back as the text "1" or "0", even from the lesson table.
        assertEquals(listOf("1", "0"), level1.map { it.favorite })
        // Position 8 holds a single lesson. Position 3 holds none, which gives an empty list
        // rather than an error.
        assertEquals(listOf("A Job Interview"), titles(main(item(TABLE.RADIO, position = 8))))
        assertEquals(emptyList<Int>(), ids(main(item(TABLE.RADIO, position = 3))))
        // Favorites span all levels.
        assertEquals(listOf(1, 4), ids(main(item(TABLE.RADIO, position = 1), true)).sorted())
    }

    @Test
    fun titleOnlyListsIgnoreFavoriteFilter() {
        // Both filter values must give the same rows for each of these tables.
        for (fav in listOf(false, true)) {
            assertEquals(listOf("Present Simple", "Past Simple", "Future Simple"), titles(main(item(TABLE.TENSES), fav)))
            assertEquals(listOf("Some and Any", "Much and Many", "Used to"), titles(main(item(TABLE.GRAMMAR_USE), fav)))
            val cats = listOf("Greetings", "Food and Drink", "Travel", "Numbers")
            assertEquals(cats, titles(main(item(TABLE.MOST_PHRASE_CATEGORIES), fav)))
            assertEquals(listOf(1, 2, 3, 4), ids(main(item(TABLE.MOST_WORD_CATEGORIES), fav)))
            // One row per topic name, grouped by name.
            assertEquals(listOf("Money", "Time"), titles(main(item(TABLE.TOPIC_IDIOMS), fav)))
            assertEquals(listOf("go", "eat", "write", "begin"), titles(main(item(TABLE.IVERB), fav)))
        }
        // VOCAB_3000 is checked outside the loop because it does apply the filter: with it on,
        // only ids 1 and 4 remain.
        val vocab = main(item(TABLE.VOCAB_3000))
        assertEquals(listOf("ability", "borrow", "careful", "describe"), titles(vocab))
        assertEquals(listOf(1, 4), ids(main(item(TABLE.VOCAB_3000), true)))
    }

    @Test
    fun descriptionRules() {
        // An idiom's meaning and each of its examples sit on separate lines, each example prefixed
        // with "Example: ". The third idiom shows two examples.
        val idioms = main(item(TABLE.IDIOMS))
        assertEquals(listOf(1, 2, 3, 4), ids(idioms))
        assertEquals("To start a conversation in a relaxed way.\nExample: He told a joke to break the ice.", idioms[0].description)
        assertEquals(
            "Feeling a little ill.\nExample: I'm feeling under the weather today.\n" +
                "Example: She stayed home because she was under the weather.", idioms[2].description
        )
        assertEquals(listOf(1, 4), ids(main(item(TABLE.IDIOMS), true)))

        // The verb rows carry id 0. The description labels each form, and a definition with two
        // senses puts them on separate lines.
        val go = main(item(TABLE.IVERB))[0]
        assertEquals(0, go.id)
        assertEquals(
            "Past Simple: went\nPast Participle: gone\n3rd Person Singular: goes\n" +
                "Present Participle/Gerund: going\nDefinition: to move from one place to another\nto leave", go.description
        )

        val slang = main(item(TABLE.SLANG))
        assertEquals("Relax; calm down.\nChill out, the bus will come soon.", slang[0].description)
        // Every slang row has id 0, so the favorite check below compares titles rather than ids.
        assertEquals(setOf(0), slang.map { it.id }.toSet())
        assertEquals(setOf("Chill out", "My bad"), titles(main(item(TABLE.SLANG), true)).toSet())

        val phrasal = main(item(TABLE.PHRASAL_VERB))
        assertEquals("Definition: To stop trying.\nExample: Don't give up, you are almost there.", phrasal[0].description)
        assertEquals(listOf(1), ids(main(item(TABLE.PHRASAL_VERB), true)))
        assertEquals("Definition: Honest and direct.\nExample: He gave a candid answer.", main(item(TABLE.SAT))[1].description)
        assertEquals(listOf(2), ids(main(item(TABLE.SAT), true)))

        val gre = main(item(TABLE.GRE))
        assertEquals("Definition: Using very few words.\nExample: His laconic reply ended the discussion.", gre[0].description)
        assertEquals(listOf(1), ids(main(item(TABLE.GRE), true)))
        // A GMAT word with no example gives only its Definition line.
        assertEquals("Definition: Possible to do easily or conveniently.", main(item(TABLE.GMAT))[0].description)
        assertEquals(listOf(2), ids(main(item(TABLE.GMAT), true)))

        assertEquals("Shopping", main(item(TABLE.TOPIC))[0].title)
        assertEquals("Useful expressions for shops and markets.", main(item(TABLE.TOPIC))[0].description)
        assertEquals(listOf(1), ids(main(item(TABLE.TOPIC), true)))
        assertEquals(listOf(1, 4), ids(main(item(TABLE.PROVERB), true)))
    }

    @Test
    fun grammarTitlesRenderedFromHtml() {
        // Grammar titles come back as plain text, and the favorite filter keeps Nouns and
        // Articles.
        assertEquals(listOf("Nouns", "Adjectives", "Adverbs", "Articles"), titles(main(item(TABLE.GRAMMAR))))
        assertEquals(listOf("Nouns", "Articles"), titles(main(item(TABLE.GRAMMAR), true)))
    }

    @Test
    fun itemsByBranch() {
        // catID 99: the standalone lists, Base64 audio with the legacy host rewritten.
        val phrases = items(item(TABLE.MOST_PHRASE))
        assertEquals(listOf("How are you?", "Thank you very much.", "See you later."), titles(phrases))
        // The audio address is checked after decoding, with the old host already replaced by the
        // mirror prefix.
        assertEquals("$mirror/enspeak/master/phrases/how_are_you.mp3", phrases[0].audio)
        assertEquals(listOf(1), ids(items(item(TABLE.MOST_PHRASE), true)))
        val words = items(item(TABLE.MOST_WORD))
        assertEquals(listOf("time", "people", "water"), titles(words))
        assertEquals("$mirror/enspeak/master/words/time.mp3", words[0].audio)
        assertEquals(listOf(2), ids(items(item(TABLE.MOST_WORD), true)))

        // A category by id; favorites from every category but 99.
        val greetings = items(item(TABLE.MOST_PHRASE_CATEGORIES, id = 1))
        assertEquals(listOf("Nice to meet you."), titles(greetings))
        assertEquals("$mirror/enspeak/master/phrases/nice_to_meet_you.mp3", greetings[0].audio)
        // With favorites on, the category id does not narrow the result: phrases and words both
        // give ids 4 and 6.
        assertEquals(listOf(4, 6), ids(items(item(TABLE.MOST_PHRASE_CATEGORIES, id = 1), true)))
        assertEquals(listOf("apple", "bread"), titles(items(item(TABLE.MOST_WORD_CATEGORIES, id = 2))))
        assertEquals(listOf(4, 6), ids(items(item(TABLE.MOST_WORD_CATEGORIES, id = 2), true)))

        // A topic by TopicId.
        val doctor = items(item(TABLE.TOPIC, id = 2))
        assertEquals(listOf("I have a headache.", "How long have you felt like this?"), titles(doctor))
        assertEquals("Saying that your head hurts.", doctor[0].description)
        assertEquals(listOf(1, 4), ids(items(item(TABLE.TOPIC, id = 2), true)))

        // An idiom topic by name, "^^^" becoming a space.
        val money = items(item(TABLE.TOPIC_IDIOMS, title = "Money"))
        // Idiom topic rows are picked by the title "Money", not by id.
        assertEquals(listOf(1, 2, 3), ids(money))
        assertEquals("To be very expensive.\nExample: That new phone costs an arm and a leg.", money[0].description)
        assertEquals(listOf(1, 4), ids(items(item(TABLE.TOPIC_IDIOMS, title = "Money"), true)))
    }

    @Test
    fun pronunciationAndItsExamples() {
        // getPronunciation emits a map from group to sound list. Only the first emission is read.
        val groups = runBlocking { repo.getPronunciation().first() }
        assertEquals(setOf("Vowels", "Consonants"), groups.keys.map { (it as EntryItem).title }.toSet())
        // Looking up with an EntryItem that carries only a title and a table works only if the
        // returned keys are equal to it, with all their other fields at default.
        val vowels = groups[EntryItem(title = "Vowels", table = TABLE.PRONUNCIATION)]!!.map { it as EntryItem }
        assertEquals(listOf(1, 2, 3), ids(vowels))
        val ae = vowels[0]
        assertEquals("/æ/", ae.title)
        assertEquals("$mirror/pronunciation/master/ae.mp3", ae.audio)
        assertEquals("$mirror/pronunciation/master/uh.mp3", vowels[2].audio)
        // trim() is needed because the stored description has whitespace around it.
        assertEquals("Open your mouth wide and keep the tongue low, as in cat.", ae.description!!.trim())
        assertEquals(listOf("ae.png", "Short a as in cat", "ae.mp4"), listOf(ae.image, ae.content, ae.video))
        // Sounds come back tagged PRONUNCIATION_DETAIL, a different table from their group's
        // PRONUNCIATION.
        assertEquals(TABLE.PRONUNCIATION_DETAIL, ae.table)
        assertEquals(listOf(4, 5), ids(groups[EntryItem(title = "Consonants", table = TABLE.PRONUNCIATION)]!!.map { it as EntryItem }))

        // The examples are fetched by passing the sound item itself.
        val examples = runBlocking { repo.getPronunciationItems(ae).first() }.map { it as EntryItem }
        assertEquals(listOf("cat", "apple"), titles(examples))
        assertEquals(
            listOf("$mirror/pronunciation/master/words/cat.mp3", "$mirror/pronunciation/master/words/apple.mp3"),
            examples.map { it.audio }
        )
    }

    @Test
    fun contentPlainBase64AndMissing() {
        // Tense pages are stored as plain HTML and come back as they are.
        assertEquals(
            "<h3>Present Simple</h3><p>Use it for habits and facts.</p><p>Example: She <b>works</b> in a bank.</p>",
            content(item(TABLE.TENSES, id = 1))
        )
        assertEquals("<p>A noun names a person, place or thing: teacher, city, book.</p>", content(item(TABLE.GRAMMAR, id = 1)))
        // The lesson table keeps its pages Base64-encoded.
        assertEquals(
            "<h3>Greetings</h3><p>A: Good morning! How are you?<br>B: I'm fine, thanks. And you?</p>",
            content(item(TABLE.RADIO, id = 1))
        )
        // A missing id gives an empty string, with no exception, both for a plain table and for
        // the Base64 lesson table.
        assertEquals("", content(item(TABLE.TENSES, id = 99)))
        assertEquals("", content(item(TABLE.RADIO, id = 99)))
        // getMeaningWord returns its text directly rather than through a flow.
        assertEquals("(verb) to take something and promise to return it", repo.getMeaningWord(item(TABLE.VOCAB_3000, id = 2)))
    }

    @Test
    fun favoritesSeenInNextRead() {
        // Lesson table: favorite is an integer column.
        val cafe = main(item(TABLE.RADIO, position = 1))[1]
        // updateFavorite returns the number of rows changed, and it flips this lesson from "0" to
        // "1".
        assertEquals(1, repo.updateFavorite(cafe))
        assertEquals(listOf("1", "1"), main(item(TABLE.RADIO, position = 1)).map { it.favorite })
        // The database is opened directly to check that the stored column type is still integer
        // after the update, since the repository reads it back as text.
        val db = DAO(RuntimeEnvironment.getApplication()).readableDatabase
        db.rawQuery("SELECT typeof(favorite) FROM lesson WHERE id = 2", null).use {
            it.moveToFirst(); assertEquals("integer", it.getString(0))
        }
        db.close()
        // Flipping lesson 1 off leaves lessons 2 and 4. Lesson 4 sits at another level and shows
        // up because favorites span all levels.
        assertEquals(1, repo.updateFavorite(main(item(TABLE.RADIO, position = 1))[0]))
        assertEquals(listOf(2, 4), ids(main(item(TABLE.RADIO), true)).sorted())

        // A text table.
        val proverb = main(item(TABLE.PROVERB))[0]
        // The first proverb starts as a favorite, so the update turns it off and leaves only 4.
        // The next update turns on id 2, which gives 2 and 4.
        assertEquals("1", proverb.favorite)
        assertEquals(1, repo.updateFavorite(proverb))
        assertEquals(listOf(4), ids(main(item(TABLE.PROVERB), true)))
        assertEquals(1, repo.updateFavorite(main(item(TABLE.PROVERB))[1]))
        assertEquals(listOf(2, 4), ids(main(item(TABLE.PROVERB), true)))
        // A row id that does not exist changes 0 rows and throws nothing.
        assertEquals(0, repo.updateFavorite(item(TABLE.PROVERB, id = 99, favorite = "0")))

        // Entry tables, through updateFavoriteItem.
        val thanks = items(item(TABLE.MOST_PHRASE))[1]
        // Entry tables go through updateFavoriteItem rather than updateFavorite.
        assertEquals(1, repo.updateFavoriteItem(thanks))
        assertEquals(listOf(1, 2), ids(items(item(TABLE.MOST_PHRASE), true)))
        val money = items(item(TABLE.TOPIC_IDIOMS, title = "Money"))[0]
        assertEquals(1, repo.updateFavoriteItem(money))
        // Money's first row was a favorite, so flipping it leaves only 4.
        assertEquals(listOf(4), ids(items(item(TABLE.TOPIC_IDIOMS, title = "Money"), true)))
    }
}
