package com.luck.picture.lib.config

/**
 * Stand-in for PictureSelector's PictureMimeType (no served version has the members the app calls).
 */
object PictureMimeType {
    fun ofImage() = 1
}
