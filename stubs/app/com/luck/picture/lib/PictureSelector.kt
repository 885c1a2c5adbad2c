/*
 * forResult opens the system ACTION_GET_CONTENT image picker, not PictureSelector's gallery, and
 * ignores every option and the engine. obtainMultipleResult copies the one picked URI into the
 * cache, whereas the library reads its list from the result intent's extras.
 */
package com.luck.picture.lib

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

/**
 * Stand-in for PictureSelector (no served version has the obfuscated members g, f, e, d and a that the app calls): it
 * opens the system image picker, and turns the picked image into a LocalMedia backed by a copy.
 */
class PictureSelector private constructor(private val fragment: Fragment) {

    companion object {
        private var context: Context? = null

        fun create(fragment: Fragment): PictureSelector {
            context = fragment.requireContext().applicationContext
            return PictureSelector(fragment)
        }

        /**
         * Copies the picked image into the cache, so that its path can be read as a file.
         */
        fun obtainMultipleResult(data: Intent?): List<LocalMedia> {
            val uri = data?.data ?: return emptyList()
            val resolver = context!!.contentResolver
            val copy = File.createTempFile("picked", ".jpg", context!!.cacheDir)
            resolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
            return listOf(
                LocalMedia(
                    path = uri.toString(), realPath = copy.path, compressPath = copy.path,
                    mimeType = resolver.getType(uri) ?: "image/jpeg", size = copy.length(), fileName = copy.name
                )
            )
        }
    }

    fun openGallery(mimeType: Int) = PictureSelectionModel(fragment, mimeType)
}

/** Loads an image for the gallery's previews. */
interface ImageEngine {
    fun loadImage(context: Context, url: String, imageView: ImageView)
}

/**
 * The gallery's options, kept as given; forResult(requestCode) opens the picker for a result.
 */
class PictureSelectionModel(private val fragment: Fragment, val mimeType: Int) {
    var engine: ImageEngine? = null
    val options = HashMap<String, Any>()

    fun imageEngine(engine: ImageEngine) = apply { this.engine = engine }

    fun g(value: Int) = apply { options["g"] = value }

    fun f(value: Boolean) = apply { options["f"] = value }

    fun e(value: Boolean) = apply { options["e"] = value }

    fun d(value: Boolean) = apply { options["d"] = value }

    fun a(value: Int) = apply { options["a"] = value }

    fun forResult(requestCode: Int) {
        fragment.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }
}
