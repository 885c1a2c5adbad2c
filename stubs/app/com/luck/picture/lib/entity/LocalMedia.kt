package com.luck.picture.lib.entity

/**
 * Stand-in for PictureSelector's LocalMedia: a picked file and what is known of it.
 */
class LocalMedia(
    var id: Long = 0,
    var path: String = "",
    var realPath: String = "",
    var originalPath: String = "",
    var androidQToPath: String = "",
    var duration: Long = 0,
    var isChecked: Boolean = false,
    var mimeType: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var size: Long = 0,
    var fileName: String = "",
    var parentFolderName: String = "",
    var isMaxSelectEnabledMask: Boolean = false,
    var compressPath: String = "",
    var cutPath: String = ""
)
