/*
 * Turns zero-based grid coordinates into spreadsheet-style labels: x becomes one or two capital
 * letters and y is printed one-based, so (27, 4) gives "AB5", while -1 in either gives an empty
 * string.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

object FileNameConverter {
    private const val ALPHABET_SIZE = 26
    private const val MIN_ASCII_VALUE = 65

    @JvmStatic
    fun generateName(x: Int, y: Int): String {
        return if (x != -1 && y != -1) {
            val ascii1: Char
            var ascii2 = ""
            if (x < ALPHABET_SIZE) {
                ascii1 = (MIN_ASCII_VALUE + x).toChar()
            } else {
                ascii1 = (MIN_ASCII_VALUE + x / ALPHABET_SIZE - 1).toChar()
                ascii2 = (MIN_ASCII_VALUE + x % ALPHABET_SIZE).toChar().toString()
            }
            "$ascii1$ascii2${y + 1}"
        } else ""
    }
}
