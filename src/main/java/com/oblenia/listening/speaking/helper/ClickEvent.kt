package com.oblenia.listening.speaking.helper

/**
 * What a row's tap asks for: the row itself, its favorite star, its download, its translation,
 * speaking its text, or (in the pronunciation list) playing its sound.
 */
enum class ClickEvent {
    ITEM, FAVORITE, DOWNLOAD, TRANSLATE, TEXT_TO_SPEECH, OPEN
}
