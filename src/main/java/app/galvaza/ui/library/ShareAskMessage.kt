/*
 * Pairs a string resource with its format arguments for share-ask text.
 */
package app.galvaza.ui.library

/**
 * args holds one name, or the first name plus how many others.
 */
data class ShareAskMessage(val res: Int, val args: List<String>)
