package app.galvaza.ui.library

import app.galvaza.R

/** Builds the message for pending share requests, or null when there are none. */
fun shareAskMessage(names: List<String>): ShareAskMessage? = when {
    // Several askers name only the first and count the rest: three names give "2".
    names.isEmpty() -> null
    names.size == 1 -> ShareAskMessage(R.string.push_share_ask, listOf(names[0]))
    else -> ShareAskMessage(
        R.string.push_share_ask_many,
        listOf(names[0], (names.size - 1).toString()),
    )
}
