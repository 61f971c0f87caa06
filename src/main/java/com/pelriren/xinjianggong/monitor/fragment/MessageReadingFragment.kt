/*
 * Shows a list of messages in a pull-to-refresh list, marks a tapped message as read in the local
 * greenDAO store and opens its detail screen. The hosting MessageActivity supplies the data: the
 * refresh and load-more gestures call back into it, and it pushes a new list through refreshList
 * and stops the spinners with finishRefresh or finishLoadMore. The adapter and refreshList share
 * one list, which refreshList refills in place. The adapter and listeners are created on the first
 * resume after each onCreateView.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.dao.MessageInfoBeanDao
import com.pelriren.xinjianggong.greendao.bean.MessageInfoBean
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.MessageActivity
import com.pelriren.xinjianggong.monitor.activity.MessageDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class MessageReadingFragment() : BaseFragment() {

    /**
     * Delegating to this() runs the property initializers first, so data already exists when
     * addAll runs, even though it is declared below.
     */
    constructor(_data: ArrayList<MessageInfoBean>) : this() {
        data.addAll(_data)
    }

    /**
     * Single backing list for the adapter; its size is the item count, and positions index
     * straight into it.
     */
    private val data = ArrayList<MessageInfoBean>()
    private var excOnce = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Reset for every new view, so a recreated view gets its own adapter and listeners on its
        // next resume.
        excOnce = true
        return inflater.inflate(R.layout.fragment_message_readding, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Views and listeners are set up on the first resume after each new view only. Repeating
        // this on every resume would stack another divider decoration each time.
        if (excOnce) {
            initView()
            setListeners()
            excOnce = false
        }
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            RecyclerViewDivider(
                getContext(),
                LinearLayoutManager.VERTICAL,
                ConvertUtil.dp2px(1),
                resources.getColor(R.color.divider)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view: View = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false)
                return object : RecyclerView.ViewHolder(view) {}
            }

            // Fills the title, the createDate formatted by DateUtil and the unread dot for the
            // message at this position.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_title).setText(data.get(position).title)
                holder.itemView.findViewById<TextView>(R.id.tv_time).setText(DateUtil.getDateStringFromMillisecondsString(data.get(position).createDate))
                // The click handler captures the position from bind time and works on that list
                // entry.
                holder.itemView.setOnClickListener(object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(view: View) {
                        data.get(position).readed = true
                        // Looks up stored rows with the same Id. Only on exactly one match is the
                        // stored uniqueId copied onto the in-memory bean before update. With zero
                        // or several matches only a failure is logged, yet the bean stays marked
                        // read in memory and the dot is still hidden.
                        val storedMessages = MyApplication.daoSession!!.messageInfoBeanDao.queryBuilder().where(MessageInfoBeanDao.Properties.Id.eq(data.get(position).id)).list()
                        if (storedMessages != null && storedMessages.size == 1) {
                            data.get(position).uniqueId = storedMessages.get(0).uniqueId
                            MyApplication.daoSession!!.messageInfoBeanDao.update(data.get(position))
                            LogUtil.i("标记为已读")
                        } else {
                            LogUtil.i("标记为已读失败")
                        }
                        holder.itemView.findViewById<View>(R.id.v_dot).visibility = View.INVISIBLE
                        var intent = Intent(context, MessageDetailActivity::class.java)
                        intent.putExtra("content", data.get(position).content)
                        startActivity(intent)
                    }
                })

                // Both branches are needed because holders are recycled, so a reused view may
                // still show the previous message's dot state.
                if (data.get(position).readed) {
                    holder.itemView.findViewById<View>(R.id.v_dot).visibility = View.INVISIBLE
                } else {
                    holder.itemView.findViewById<View>(R.id.v_dot).visibility = View.VISIBLE
                }
            }

            override fun getItemCount(): Int {
                return data.size
            }
        }
    }

    private fun setListeners() {
        // Both gestures cast the host to MessageActivity, which throws if the fragment sits in any
        // other activity.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                (activity as MessageActivity).refresh()
            }
        })

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                (activity as MessageActivity).getMessageList()
            }
        })
    }

    /**
     * Replaces the list contents and redraws the whole list. If it runs before the first resume,
     * the adapter is still null, so nothing is notified, but the new data is used once the adapter
     * is set. An empty list shows ll_no_msg and hides the refresh layout. Any other size does the
     * reverse.
     */
    fun refreshList(_data: List<MessageInfoBean>) {
        data.clear()
        data.addAll(_data)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
        if (data.size == 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_no_msg).visibility = View.VISIBLE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_no_msg).visibility = View.INVISIBLE
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Stops the pull-to-refresh animation. The host calls this after it has loaded the data.
     */
    fun finishRefresh() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
    }

    /**
     * Stops the load-more animation in the same way after the next page is fetched.
     */
    fun finishLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }
}
