/*
 * Applies the user's vertical photo limit, where 0 means no limit and a value above 4 makes
 * require throw IllegalArgumentException. With limit 3, check passes positions below 3 and
 * sizeOrPref(5) returns 3.
 */
package com.solroren.sw.module.content.photo_puzzle_content.utils

import com.solroren.sw.corelib.db.binders.UserPrefs

import kotlin.math.min

object VerticalPhotoLimit {

    fun check(verticalPosition: Int) : Boolean {
        val limit = UserPrefs.getObj().IR_VERTICAL_PHOTO_LIMIT.get()
        require(limit <= 4) { "UserOption 'IrVerticalPhotoLimit' must be in [0..4]" }
        return limit == 0 /*No limit*/ || limit > verticalPosition
    }

    fun sizeOrPref(size: Int) : Int {
        val limit = UserPrefs.getObj().IR_VERTICAL_PHOTO_LIMIT.get()
        require(limit <= 4) { "UserOption 'IrVerticalPhotoLimit' must be in [0..4]" }
        return if (limit == 0) size else min(size, limit)
    }
}
