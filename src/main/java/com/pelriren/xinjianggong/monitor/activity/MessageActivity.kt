package com.pelriren.xinjianggong.monitor.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.constant.SharePreferenceKeys
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.SharePreferenceUtil
import com.pelriren.xinjianggong.dao.MessageInfoBeanDao
import com.pelriren.xinjianggong.greendao.bean.MessageInfoBean
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.MessageListBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MessageListResultBean
import com.pelriren.xinjianggong.monitor.fragment.MessageReadedFragment
import com.pelriren.xinjianggong.monitor.fragment.MessageReadingFragment

/**
 * 消息：新消息从服务端取来存入本地库，未读和已读分两页显示
 */
class MessageActivity : BaseActivity() {

    private val titles = arrayOf("未读", "已读")
    private val dao = MyApplication.daoSession!!.messageInfoBeanDao
    private val accountID = MyApplication.getAccountInfo()?.id ?: 0
    // 每个账号各记最新消息时间，换账号后不漏取
    private val lastUpdateKey = "${SharePreferenceKeys.MESSAGE_LAST_UPDATE_TIME}_$accountID"
    /**
     * Paging cursor shared by refresh and load-more. lastUpdateTime is fixed at refresh, so later
     * pages continue the same query even though the newest time is saved after each page.
     */
    private val messageListBean = MessageListBean()
    private var canLoadMore = true
    private var readingFragment: MessageReadingFragment? = null
    private var readedFragment: MessageReadedFragment? = null
    // 已交给已读页的消息，已读页只追加不清空
    private val servedReadIds = HashSet<Long?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        val vp2 = findViewById<ViewPager2>(R.id.vp2_message)
        // Pages the system restored with a re-created screen are the ones shown; serve() fills them.
        supportFragmentManager.fragments.forEach {
            if (it is MessageReadingFragment) readingFragment = it
            if (it is MessageReadedFragment) readedFragment = it
        }
        // Each page is built from the store when the pager first asks for it.
        vp2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = titles.size

            override fun createFragment(position: Int): Fragment {
                if (position == 0) {
                    return MessageReadingFragment(ArrayList(query(false))).also { readingFragment = it }
                }
                val read = query(true)
                read.forEach { servedReadIds.add(it.id) }
                return MessageReadedFragment(ArrayList(read)).also { readedFragment = it }
            }
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.tbl_message), vp2) { tab, position ->
            tab.text = titles[position]
        }.attach()
        // Messages read in the first page move to the second when the page changes.
        vp2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                serve()
            }
        })
        refresh()
    }

    private fun query(readed: Boolean): List<MessageInfoBean> {
        return dao.queryBuilder().where(
            MessageInfoBeanDao.Properties.AccountID.eq(accountID),
            MessageInfoBeanDao.Properties.Readed.eq(readed)
        ).orderDesc(MessageInfoBeanDao.Properties.CreateDate).list()
    }

    fun refresh() {
        messageListBean.pageNum = 1
        messageListBean.lastUpdateTime = SharePreferenceUtil[lastUpdateKey, ""] as String
        canLoadMore = true
        getMessageList()
    }

    fun getMessageList() {
        if (!canLoadMore) {
            finishLoading()
            return
        }
        HttpUtil.post("https://api.example:8082/api/worker/front/message/list", messageListBean.jsonString,
            object : HttpCallBack<MessageListResultBean>() {
                override fun onStatusOk(t: MessageListResultBean?) {
                    super.onStatusOk(t)
                    val rows = t?.rows ?: listOf()
                    messageListBean.pageNum++
                    if (rows.size < messageListBean.pageSize) {
                        canLoadMore = false
                    }
                    var newest = SharePreferenceUtil[lastUpdateKey, ""] as String
                    for (message in rows) {
                        // Messages already stored keep their read state.
                        if (dao.load(message.id) == null) {
                            message.accountID = accountID
                            message.uniqueId = "${accountID}_${message.id}"
                            dao.insert(message)
                        }
                        if (DateUtil.getMilliseconds(message.createDate) > DateUtil.getMilliseconds(newest)) {
                            newest = message.createDate
                        }
                    }
                    SharePreferenceUtil.put(lastUpdateKey, newest)
                }

                override fun alwaysPerform() {
                    super.alwaysPerform()
                    serve()
                    finishLoading()
                }
            })
    }

    /**
     * Gives the first page all unread messages and the second the read ones it has not had yet.
     * A page whose view is not built yet is skipped; it reads the store when it is created.
     */
    private fun serve() {
        readingFragment?.takeIf { it.view != null }?.refreshList(query(false))
        readedFragment?.takeIf { it.view != null }?.refreshList(query(true).filter { servedReadIds.add(it.id) })
    }

    private fun finishLoading() {
        readingFragment?.takeIf { it.view != null }?.run {
            finishRefresh()
            finishLoadMore()
        }
        readedFragment?.run {
            finishRefresh()
            finishLoadMore()
        }
    }
}
