/*
 * Tags which source an entry belongs to; EntryItem defaults to RADIO and sends the constant
 * through a Parcel by its name.
 */
package com.app.module.domain.model

enum class TABLE {
    RADIO,
    PRONUNCIATION,
    PRONUNCIATION_DETAIL,
    MOST_PHRASE,
    MOST_PHRASE_CATEGORIES,
    MOST_WORD,
    MOST_WORD_CATEGORIES,
    IDIOMS,
    TOPIC_IDIOMS,
    TOPIC,
    IVERB,
    PROVERB,
    SLANG,
    PHRASAL_VERB,
    SAT,
    GRE,
    GMAT,
    TENSES,
    GRAMMAR,
    GRAMMAR_USE,
    VOCAB_3000,
    ADS, RECENT, RATE, MORE, FEEDBACK
}
