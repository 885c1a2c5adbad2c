/*
 * Shows the withdrawal amounts in a RecyclerView and sends clicks to the listener. Each row's tag
 * is chosen from its type and the three flags set from outside. While any type-2 row is present, a
 * main-thread runnable re-binds every row each second so the countdown moves. Once an endTime has
 * passed, it hands control to the listener instead of posting again.
 */
package com.belranex.answer.mine

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belranex.answer.model.WithDrawBean
import com.svkj.dddtjsb.R
import kotlinx.android.synthetic.main.item_with_draw.view.*
import lib.common.core.util.ext.TimeUtil

/**
 * The withdrawal choices. A type-2 entry counts down to its endTime and, once that has passed,
 * onItemComplete is called.
 */
class WithDrawAdapter(private val activity: Activity) : RecyclerView.Adapter<WithDrawAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int, bean: WithDrawBean)

        fun onItemComplete()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val data = ArrayList<WithDrawBean>()
    private var listener: OnItemClickListener? = null
    /**
     * The flags only affect binding; their setters don't refresh the list, so set them before
     * setData or notify afterwards.
     */
    private var isShowTagView = false
    private var isShowTomorrow = false
    private var hasWithDraw = false
    /**
     * Main looper, so ticks run on the UI thread alongside binding.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            // the listener's setData after onItemComplete schedules the next tick
            if (data.any { it.type == 2 && System.currentTimeMillis() >= it.endTime }) {
                listener?.onItemComplete()
            } else {
                notifyDataSetChanged()
                // A one-second step matches the seconds shown in the tag.
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun setData(list: List<WithDrawBean>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
        // Removing first keeps a single tick chain, however often setData is called.
        handler.removeCallbacks(tick)
        if (data.any { it.type == 2 }) {
            handler.postDelayed(tick, 1000)
        }
    }

    /**
     * 0.0 when the list is empty.
     */
    fun getFirstMoney() = data.firstOrNull()?.money ?: 0.0

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setIsShowTagView(isShow: Boolean) {
        isShowTagView = isShow
    }

    fun setIsShowTomorrow(isShow: Boolean) {
        isShowTomorrow = isShow
    }

    fun setHasWithDraw(hasWithDraw: Boolean) {
        this.hasWithDraw = hasWithDraw
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(activity.layoutInflater.inflate(R.layout.item_with_draw, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        val view = holder.itemView
        // Whole amounts drop the decimals: 1.0 shows as "1元" and 0.3 as "0.3元".
        val money = if (bean.money % 1 == 0.0) bean.money.toLong().toString() else bean.money.toString()
        view.tv_money.text = "${money}元"
        view.setBackgroundColor(Color.parseColor(if (bean.isSelected) "#FFE0B2" else "#F5F5F5"))
        val tag = when {
            // Remaining seconds, floored at zero: an endTime 90 500 ms away gives 90, shown as
            // 01:30; a passed one shows 00:00.
            bean.type == 2 -> TimeUtil.makeLeftTimeStr(maxOf(0L, (bean.endTime - System.currentTimeMillis()) / 1000))
            // The branches are checked in order, so for a type-4 row hasWithDraw wins over the
            // newcomer tag.
            bean.type == 4 && hasWithDraw -> "已提现"
            bean.type == 4 && isShowTagView -> "新手专享"
            bean.type == 3 && isShowTomorrow -> "次日可提"
            else -> ""
        }
        view.tv_tag.text = tag
        // An empty tag hides the view rather than leaving a blank badge.
        view.tv_tag.visibility = if (tag.isEmpty()) View.GONE else View.VISIBLE
        // The position is looked up at click time, not captured at bind. WithDrawBean has identity
        // equality, so indexOf finds this very row.
        view.setOnClickListener { listener?.onItemClick(data.indexOf(bean), bean) }
    }
}
