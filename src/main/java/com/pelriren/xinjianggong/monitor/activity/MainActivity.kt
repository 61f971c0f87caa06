/*
 * Hosts two parallel tabbed screens in one activity, one for the "leader" role and one for the
 * "worker" role, and shows only the container for the current role. onCreate resolves the role,
 * builds both fragment lists and hides the other role's container. initView then binds each list
 * to its own ViewPager2 and TabLayout, and setListeners keeps each tab's color and icon in step
 * with selection. Both pagers are always populated, so changeRole only swaps container visibility,
 * and changeViewPage moves a given pager to a page. A static reference to the live activity,
 * cleared in onDestroy, lets killSelf finish it from elsewhere.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.fragment.MineFragment
import com.pelriren.xinjianggong.monitor.fragment.MonitorMatchFragment
import com.pelriren.xinjianggong.monitor.fragment.MonitorWorkFragment
import com.pelriren.xinjianggong.worker.fragments.CooperatedMonitorsFragment
import com.pelriren.xinjianggong.worker.fragments.WorkerMatchFragment
import com.pelriren.xinjianggong.worker.fragments.WorkerMineFragment

class MainActivity : BaseActivity() {
    /**
     * Decides which container is visible; a value other than "worker" or "leader" leaves both at
     * their layout-defined visibility.
     */
    private var roleType: String? = null//用户角色类型 worker leader
    /**
     * Leader pages in tab order; index i here must describe the same page as index i in
     * tabNamesLeader and both leader icon arrays.
     */
    private var fragmentsLeader: ArrayList<BaseFragment>? = null
    private var fragmentsWorker: ArrayList<BaseFragment>? = null
    /**
     * Icon arrays are indexed by tab position, normal for unselected and active for selected; for
     * example, leader position 1 uses icon_work or icon_work_s.
     */
    val iconsNormalLeader = intArrayOf(
        R.mipmap.icon_pipei,
        R.mipmap.icon_work,
        R.mipmap.icon_mine
    )
    val iconsActiveLeader = intArrayOf(
        R.mipmap.icon_pipei_s,
        R.mipmap.icon_work_s,
        R.mipmap.icon_mine_s
    )
    val iconsNormalWorker = intArrayOf(
        R.mipmap.icon_work,
        R.mipmap.icon_hezuo,
        R.mipmap.icon_mine
    )
    val iconsActiveWorker = intArrayOf(
        R.mipmap.icon_work_s,
        R.mipmap.icon_hezuo_s,
        R.mipmap.icon_mine_s
    )
    /**
     * Tab labels, indexed by the same positions as the fragment lists.
     */
    val tabNamesLeader = arrayOf("匹配", "工作台", "我的")
    private val tabNamesWorker = arrayOf("工作台", "合作班长", "我的")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored so that killSelf can finish this activity without holding a reference to it.
        instance = this;
        DensityUtil.scale(this, 375f)// 配置当前Activity 尺寸转换比例

        setContentView(R.layout.activity_main)
        // An absent or empty extra falls back to the role stored in account info, which must then
        // be non-null or the !! throws.
        roleType = intent.getStringExtra("roleType")

        if (roleType == null || roleType!!.length == 0)
            roleType = MyApplication.accountInfo!!.roleType
        fragmentsLeader = ArrayList()
        // Only the first page of each role is given the resolved role.
        fragmentsLeader!!.add(MonitorMatchFragment.newInstance(roleType))
        fragmentsLeader!!.add(MonitorWorkFragment())
        fragmentsLeader!!.add(MineFragment())

        fragmentsWorker = ArrayList()
        fragmentsWorker!!.add(WorkerMatchFragment.newInstance(roleType))
        fragmentsWorker!!.add(CooperatedMonitorsFragment())
        fragmentsWorker!!.add(WorkerMineFragment())

        if (roleType == "worker") {
            findViewById<LinearLayout>(R.id.ll_worker).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_monitor).visibility = View.INVISIBLE
        } else if (roleType == "leader") {
            findViewById<LinearLayout>(R.id.ll_worker).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.ll_monitor).visibility = View.VISIBLE
        }

        // initView must follow setContentView because it looks up views, and setListeners relies
        // on the tab custom views that the mediators create during initView.
        initView()
        setListeners()

        val tags: MutableSet<String> = HashSet()
        tags.add("worker")
        tags.add("android")
        // With a null accountInfo the safe call turns into the text "null", giving the tag
        // "worker_null"; the alias below behaves the same way.
        tags.add("worker_" + MyApplication.accountInfo?.id)
        LogUtil.e("极光推送别名设置","极光推送别名设置")
        JPushInterface.setTags(this, 100, tags);
        JPushInterface.setAlias(this, 100, "worker_" + MyApplication.accountInfo?.account)
    }

    /**
     * Opens MessageActivity for whatever view is passed; the view itself is not inspected.
     */
    fun onClick(view: View) {
        startActivity(Intent(this, MessageActivity::class.java))
    }

    private fun initView() {
        // The adapter hands out the prebuilt fragment instances by position instead of creating
        // new ones, so the page count is the list size, 3.
        findViewById<ViewPager2>(R.id.vp2_main).adapter =
            object : FragmentStateAdapter(this) {

                override fun getItemCount(): Int {
                    return fragmentsLeader!!.size
                }

                override fun createFragment(position: Int): Fragment {

                    return fragmentsLeader!![position];
                }

            }

        TabLayoutMediator(
            findViewById(R.id.tb_main),
            findViewById(R.id.vp2_main)
        ) { tab, position ->
            //配置tab显示
            // A fresh custom view is inflated each time the mediator rebuilds the tabs. The
            // selection listeners depend on tab.customView being non-null.
            tab.setCustomView(R.layout.item_tab)
            val tvTabName = tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
            val ivTabIcon = tab.customView!!.findViewById<ImageView>(R.id.iv_tab_icon)
            tvTabName.text = tabNamesLeader[position]
            // Gives the initial highlight, since the selection listeners only react to later
            // changes; at first attach currentItem is 0, so tab 0 gets fontBlue and icon_pipei_s
            // while tabs 1 and 2 get fontGray999 and normal icons.
            if (findViewById<ViewPager2>(R.id.vp2_main).currentItem == position) {
                tvTabName.setTextColor(resources.getColor(R.color.fontBlue))
                ivTabIcon.setImageResource(iconsActiveLeader[position])
            } else {
                tvTabName.setTextColor(resources.getColor(R.color.fontGray999))
                ivTabIcon.setImageResource(iconsNormalLeader[position])
            }
        }.attach()//关联TabLayout和VP2

        //工人
        findViewById<ViewPager2>(R.id.vp2_main_worker).adapter =
            object : FragmentStateAdapter(this) {

                override fun getItemCount(): Int {
                    return fragmentsWorker!!.size
                }

                override fun createFragment(position: Int): Fragment {

                    return fragmentsWorker!![position];
                }

            }

        // Same tab setup as the leader bar, using the worker names and icons and reading the
        // worker pager's current item.
        TabLayoutMediator(
            findViewById(R.id.tb_main_worker),
            findViewById(R.id.vp2_main_worker)
        ) { tab, position ->
            //配置tab显示
            tab.setCustomView(R.layout.item_tab)
            val tvTabName = tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
            val ivTabIcon = tab.customView!!.findViewById<ImageView>(R.id.iv_tab_icon)
            tvTabName.text = tabNamesWorker[position]
            if (findViewById<ViewPager2>(R.id.vp2_main_worker).currentItem == position) {
                tvTabName.setTextColor(resources.getColor(R.color.fontBlue))
                ivTabIcon.setImageResource(iconsActiveWorker[position])
            } else {
                tvTabName.setTextColor(resources.getColor(R.color.fontGray999))
                ivTabIcon.setImageResource(iconsNormalWorker[position])
            }
        }.attach()
    }

    private fun setListeners() {
        // Restyles tabs as selection moves; the text is reset as well so each tab keeps its label
        // after its custom view changes.
        findViewById<TabLayout>(R.id.tb_main).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // tab.position indexes the name and icon arrays, so it has to stay within the three
            // entries those arrays hold.
            override fun onTabSelected(tab: TabLayout.Tab) {

                //配置tab显示
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name).text =
                    tabNamesLeader[tab.position]
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
                    .setTextColor(resources.getColor(R.color.fontBlue))
                tab.customView!!.findViewById<ImageView>(R.id.iv_tab_icon)
                    .setImageResource(iconsActiveLeader[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                //配置tab显示
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name).text =
                    tabNamesLeader[tab.position]
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
                    .setTextColor(resources.getColor(R.color.fontGray999))
                tab.customView!!.findViewById<ImageView>(R.id.iv_tab_icon)
                    .setImageResource(iconsNormalLeader[tab.position])
            }

            // Tapping the selected tab again changes nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })

        // Mirrors the leader listener but reads the worker name and icon arrays.
        findViewById<TabLayout>(R.id.tb_main_worker).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                //配置tab显示
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name).text =
                    tabNamesWorker[tab.position]
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
                    .setTextColor(resources.getColor(R.color.fontBlue))
                tab.customView!!.findViewById<ImageView>(R.id.iv_tab_icon)
                    .setImageResource(iconsActiveWorker[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                //配置tab显示
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name).text =
                    tabNamesWorker[tab.position]
                tab.customView!!.findViewById<TextView>(R.id.tv_tab_name)
                    .setTextColor(resources.getColor(R.color.fontGray999))
                tab.customView!!.findViewById<ImageView>(R.id.iv_tab_icon)
                    .setImageResource(iconsNormalWorker[tab.position])
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
    }


    /**
     * Holds at most the most recently created activity; killSelf does nothing when no activity is
     * alive.
     */
    companion object {
        private var instance: MainActivity? = null
        fun killSelf() {
            if (instance != null)
                instance!!.finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that the destroyed activity is not kept reachable and killSelf does not call
        // finish on it.
        instance = null
    }


    /**
     * 切换角色
     */
    fun changeRole(roleType: String?) {
        // Neither pager is rebuilt here; both already exist from onCreate, so switching role is
        // only a visibility swap.
        this.roleType = roleType
        MyApplication.updateAccountInfo()
        // For a role value other than "leader" or "worker", only the field and account refresh
        // happen and the visible container stays as it was.
        when(roleType){
            "leader"->{
                findViewById<LinearLayout>(R.id.ll_worker).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_monitor).visibility = View.VISIBLE
            }
            "worker"->{
                findViewById<LinearLayout>(R.id.ll_worker).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_monitor).visibility = View.INVISIBLE
            }
        }

    }


    /**
     * 切换页面
     */
    fun changeViewPage(roleType: String,currentPage:Int) {
        // Any roleType other than "leader" targets the worker pager; for example, ("worker", 2)
        // shows WorkerMineFragment.
        if(roleType=="leader")
            findViewById<ViewPager2>(R.id.vp2_main).setCurrentItem(currentPage)
        else {
            findViewById<ViewPager2>(R.id.vp2_main_worker).setCurrentItem(currentPage)
        }
    }
}
