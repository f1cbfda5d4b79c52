package com.solroren.sw.module.content.camera

import android.Manifest

internal val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

private const val REQUEST_CODE_PERMISSIONS = 10
private const val EXTENSION = "jpg"

/**
 * Width-to-height ratios: 4:3 ≈ 1.333, 16:9 ≈ 1.778.
 */
private const val RATIO_4_3_VALUE = 4.0 / 3.0
private const val RATIO_16_9_VALUE = 16.0 / 9.0

const val RESULT_OK = "RESULT_OK"
const val RESULT_CANCELED = "RESULT_CANCELED"

const val PHOTO_NAME = "PHOTO_NAME"
const val PHOTO_RESULT = "photo_result"
