package com.solroren.sw.module.content.image_stitcher

/**
 * Fold the statuses of all nested photos to the certain one:
 *  - Doing has higher priority
 *  - Queued has higher priority than Error
 *  - Error has higher priority
 *  - Done has higher priority
 *  - None has Lowest priority
 */
sealed class StitchStatus(val dbValue: Int) {
    object None : StitchStatus(0)
    object Queued: StitchStatus(1)
    object Doing : StitchStatus(2)
    object Error : StitchStatus(3)
    object Done : StitchStatus(4)

    companion object {
        /**
         * Maps a stored value back to its status; 0 and any unknown value give None.
         */
        operator fun invoke(
            dbValue: Int,
        ): StitchStatus {
            return when (dbValue) {
                1 -> Queued
                2 -> Doing
                3 -> Error
                4 -> Done
                else -> None
            }
        }

        @JvmStatic
        fun Iterable<StitchStatus>.fold() : StitchStatus {
            // Starts from None, so an empty list gives None. Order is Doing > Queued > Error >
            // Done > None, e.g. [Done, Error] gives Error and [None, Done] gives Done.
            return fold(None as StitchStatus) { accStatus, status ->
                if (accStatus == status)
                    accStatus
                else if (accStatus is Doing || status is Doing)
                    Doing
                else if (accStatus is Queued || status is Queued)
                    Queued
                else if (accStatus is Error || status is Error)
                    Error
                else if (accStatus is Done || status is Done)
                    Done
                else if (accStatus is None || status is None)
                    None
                else None
            }
        }
    }
}
