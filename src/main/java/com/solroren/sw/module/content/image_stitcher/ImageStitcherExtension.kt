package com.solroren.sw.module.content.image_stitcher

/**
 * Rearrange data structure to represent columns as rows and rows as columns
 * For example:
 * [
 *      [1, 2, 3],
 *      [4, 5, 6]
 * ]
 * rearranges to
 * [
 *      [1, 4],
 *      [2, 5],
 *      [3, 6],
 * ]
 */
fun <T> List<List<T>>.rotate(def: T? = null): List<List<T?>> {
    // Rows may differ in length. The result has as many rows as the longest input row, and gaps
    // are filled with def. Example: [[1,2],[3]] gives [[1,3],[2,def]]; an empty list gives [].
    val newColumnSize: Int = (map { it.size }.maxOrNull() ?: 0)
    return (0 until newColumnSize).map { newRowIndex ->
        (0 until size).map { newColumnIndex ->
            val column = getOrNull(newColumnIndex)
            if (column != null && newRowIndex < column.size) column[newRowIndex] else def
        }
    }
}

/**
 * split list by specific element
 */
fun <T> Iterable<T>.splitBy(predicate: (T) -> Boolean): List<List<T>> {
    // Starts with one group so elements before the first match have a place. Matching elements are
    // dropped, and adjacent or edge matches yield empty groups. Example: [1,0,0,2] split on 0
    // gives [[1],[],[2]]; empty input gives [[]].
    val result = mutableListOf(mutableListOf<T>())
    for (element in this) {
        if (predicate(element)) {
            result.add(mutableListOf())
        } else {
            result.last().add(element)
        }
    }
    return result.map { it.toList() }.toList()
}

/**
 * Receives an iterable of collections, enumerates it, then calls [transform] function with receiving element and positions of the element
 * Returns list of collections with replaced elements by [transform] function
 */
fun <T, R> Iterable<Iterable<T>>.transformIndexed(transform: (element: T, row: Int, column: Int) -> R): List<List<R>> {
    // The output has the same shape as the input; row is the outer index and column the inner.
    val result = mutableListOf<List<R>>()
    for ((rowIndex, row) in withIndex()) {
        val transformedRow = mutableListOf<R>()
        for ((columnIndex, column) in row.withIndex()) {
            transformedRow.add(transform.invoke(column, rowIndex, columnIndex))
        }
        result.add(transformedRow)
    }
    return result
}
