/*
 * A plain GridLayoutManager subclass that adds no behaviour of its own.
 */
package com.belranex.answer.mine

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class MineGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
