package com.solroren.sw.module.content.photo_puzzle_content.utils

/**
 * Turns the percentages stored in the settings into fractions: 25 gives 0.25.
 */
class PercentUtil {
    fun toFloat(percent: Int): Float = percent / 100f
}
