/*
 * Shows already-read messages in a pull-to-refresh list, swapping in an empty-state panel when
 * there are none. Items come from the constructor and from later refreshList calls, and both
 * append to one shared list that the inline adapter reads by position. Pull-down and load-more
 * gestures call back into the hosting MessageActivity, which can then pass results to refreshList
 * and stop the spinners with finishRefresh and finishLoadMore.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.xinjianggong.greendao.bean.MessageInfoBean
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.MessageActivity
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MessageReadedFragment() : BaseFragment() {

    lateinit var rvReaded: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    /**
     * Backing list for the adapter; refreshList only appends to it, so earlier entries are kept.
     */
    private val data = arrayListOf<MessageInfoBean>()

    /**
     * Copies the given items into this fragment's own list, so later changes to the caller's list
     * do not reach the adapter.
     */
    constructor(_data: ArrayList<MessageInfoBean>) : this() {
        data.addAll(_data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_message_readed, container, false)
        initView(view)
        setListeners()
        return view
    }

    private fun initView(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout.setRefreshHeader(ClassicsHeader(context))
        refreshLayout.setRefreshFooter(ClassicsFooter(context))
        // Both gestures cast the host to MessageActivity, so any other host makes the cast throw.
        refreshLayout.setOnRefreshListener {
            (activity as MessageActivity).refresh()
        }
        refreshLayout.setOnLoadMoreListener {
            (activity as MessageActivity).getMessageList()
        }
        rvReaded = view.findViewById(R.id.rv_readed)
        rvReaded.adapter = object : RecyclerView.Adapter<MyViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_message, parent, false)
                return MyViewHolder(view)
            }

            override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
                holder.tvTitle.text = data[position].title
                holder.tvTime.text = com.pelriren.baselibrary.utils.DateUtil.getDateStringFromMillisecondsString(data[position].createDate)
                // Read items never show the unread dot.
                holder.vDot.visibility = View.GONE
            }

            override fun getItemCount(): Int {
                return data.size
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Passing null adds nothing and only re-checks the empty state for the data already held.
        refreshList(null)
    }

    fun refreshList(_data: List<MessageInfoBean>?) {
        if (_data != null) {
            data.addAll(_data)
            // The adapter is set only in onCreateView, so items added before then appear once the
            // view is built.
            if (this::rvReaded.isInitialized) {
                rvReaded.adapter?.notifyDataSetChanged()
            }
        }
        // Needs the created view, since requireView throws without it. With zero items the list is
        // hidden and the no-message panel is shown; otherwise it is the reverse.
        if (data.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_no_msg).apply {
                visibility = View.VISIBLE
            }
            refreshLayout.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_no_msg).apply {
                visibility = View.INVISIBLE
            }
            refreshLayout.visibility = View.VISIBLE
        }
    }

    fun finishRefresh() {
        // The guard lets the activity call this before the view exists without throwing.
        if (this::refreshLayout.isInitialized) {
            refreshLayout.finishRefresh()
        }
    }

    fun finishLoadMore() {
        if (this::refreshLayout.isInitialized) {
            refreshLayout.finishLoadMore()
        }
    }

    private fun setListeners() {

    }

    /**
     * Looks up the row's child views once so that binding can reuse them.
     */
    private class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)
        var vDot: View = itemView.findViewById(R.id.v_dot)
    }

}
