package com.solroren.sw.module.content.photo_puzzle_content.widgets

/**
 * A cell of the photo matrix: x is its row and y its column.
 */
data class Position(val x: Int, val y: Int)
