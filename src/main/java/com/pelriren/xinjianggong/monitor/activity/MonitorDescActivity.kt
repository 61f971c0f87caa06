/*
 * Lets the user write a short self-introduction, offers sample texts they can copy into the edit
 * box, and returns the finished text to the calling screen. Leaders get a fixed built-in sample
 * list, while every other role gets samples fetched from the server. Both paths fill the same tips
 * list, which showNextTip steps through using currentPosition. Listeners keep the character
 * counter and the submit button in step with the edit box, and submitting finishes the activity
 * with the text under the "introduce" extra.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.widget.CustomActionBar
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.WorkerCardTemplateBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerCardTemplateResultBean

class MonitorDescActivity : BaseActivity() {

    /**
     * Sample texts shown one at a time; replaced wholesale for leaders, filled from the server
     * response otherwise, and left empty if that response has no rows.
     */
    private var tips = ArrayList<String>()
    /**
     * Index of the sample being shown; starting at -1 makes the first showNextTip call land on 0.
     */
    private var currentPosition = -1
    /**
     * Request body for the template list, sent as built by its default constructor.
     */
    private val workerCardTemplateBean: WorkerCardTemplateBean =
        WorkerCardTemplateBean()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_desc)

        // A null account, or any role other than "leader", falls through to the server-loaded
        // samples.
        if (MyApplication.accountInfo?.roleType == "leader") {
            findViewById<CustomActionBar>(R.id.action_bar_title).setTitle("班组自我介绍")
            findViewById<EditText>(R.id.et_content).hint = "一份简单、清晰的班组介绍，让企业对您更感兴趣"

            tips = arrayListOf(
                "本施工队专业从事钢筋制安施工20年,有固定在岗的工人30名。参建过深圳大运会场馆、深圳地铁3号线、西城上筑、潜龙花园等重大项目。其中地铁3号线有重型箱梁,跨度45米,钢筋最大直径40。",
                "本公司专业承接各类装饰装修业务:门窗及外墙装饰、各类油刷涂刷项目(外墙漆、氟碳漆)、幕墙、干挂石材等。代表业绩:宝安固戍彩云轩项目的内外墙油刷工程,分包合同造价约为280万。",
                "本公司专业从事门窗幕墙工程多年,专业承接各种幕墙以及各项门窗的施工。技术强硬,有着丰富的管理和施工经验。从成立至今一直将品牌声誉视同生命,以质量为本,全心全意做好服务。",
                "本公司承接桥梁、楼房、路面、城市照明等工程,以“信誉第一、客户至上”为服务宗旨,以丰富的施工经验、精湛的施工技术赢得了新老客户的赞扬和肯定。",
                "本施工队专业从事装修装饰项目施工10年,有固定在岗工人50名,参建项目包括力高-君御国际、力高-阳光海岸、仙湖植物园等重大项目。责任心强,注重施工安全、力求工程的质量和效果。",
                "本班组从事水电安装已有20多年,有10多名优秀工人。参加过很多大酒店和大商场水电安装,如布吉三联大酒店水电工程等。严格按照公司的技术要求和施工规范要求施工,以安全、质量为服务宗旨。",
                "本施工队长期从事墙地砖施工。做过的工程如:金地自在城精装修贴砖项目,二期五期共计15万平米。万科翡翠玖玺精装修贴砖,8万平米。均获得各方的一致好评。",
                "本班组长年做内外墙粉刷抹灰,擅长做薄抹灰这块,有成熟的施工队伍,固定工人20人,都是从事多年的老师傅,质量有保证,欢迎合作!",
                "本班组在广东专业从事土建模板制安施工15年固定工人350人,参建过龙岗公园大地、龙华熙龙山院、惠东享海1777度假公馆等大型项目,其中多个项目获得优秀班组奖励。",
                "本公司承接桥梁、楼房、路面、城市照明等工程,以“信誉第一、客户至上”为服务宗旨,以丰富的施工经验、精湛的施工技术孴得了新老客户的赞扬和肯定。",
                "本班组成立于2000年,班组负责人有20年以上的丰富施工管理经验,善于协调解决各类工程需求和难题。工程管理技术人员12名,工人60名均长期在一线施工作业,技术娴熟、吃苦耐劳、服从管理。"
            )
            // The list is non-empty here, so the modulo in showNextTip is well defined.
            showNextTip()
        } else {
            findViewById<EditText>(R.id.et_content).hint = "一份简单、清晰的自我介绍，让班组长对您更感兴趣"
            findViewById<CustomActionBar>(R.id.action_bar_title).setTitle("自我介绍")
            initView()
        }
        setListeners()
    }

    private fun initView() {
        // The call is asynchronous, so tips stay empty until onStatusOk runs; until then no sample
        // is shown and the next button does nothing.
        HttpUtil.post(
            "https://api-server.example:8082/api/worker/front/workerCardTemplate/list",
            workerCardTemplateBean.jsonString,
            object : HttpCallBack<PagingResultBean<WorkerCardTemplateResultBean>>() {
                override fun onStatusOk(result: PagingResultBean<WorkerCardTemplateResultBean>) {
                    super.onStatusOk(result)
                    // Rows are appended in server order; null rows leave tips unchanged.
                    if (result.rows != null) {
                        for (model in result.rows!!) {
                            tips.add(model.content)
                        }
                    }
                    // Guards showNextTip, whose modulo would divide by zero on an empty list.
                    if (tips.size > 0)
                        showNextTip()
                }
            })
    }


    private fun setListeners() {

        findViewById<TextView>(R.id.tv_next).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                if (tips.size > 0)
                    showNextTip()
            }
        })

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, including setText calls from showNextTip; for example,
                // 12 characters show as "12/300".
                findViewById<TextView>(R.id.tv_chars).text = "${s?.length}/300"

                // Submit is enabled only while the box holds text.
                findViewById<TextView>(R.id.tv_submit).isEnabled =
                    !StringUtil.isEmpty(s.toString())
            }
        })

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                // Checks again in case a click arrives while the box is empty.
                if (StringUtil.isEmpty(findViewById<EditText>(R.id.et_content).text.toString()))
                    return
                val intent = Intent()
                intent.putExtra(
                    "introduce",
                    findViewById<EditText>(R.id.et_content).text.toString()
                )
                // The caller receives the text under "introduce", although pre-filled text arrives
                // under "accpetRemark".
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    // Cycles to the next sample text and pre-fills any introduction passed in by the caller
    private fun showNextTip() {
        // Wraps around: with 11 samples and position 10, the next call gives 11 % 11 = 0.
        currentPosition = (++currentPosition) % tips.size

        // Shows the sample's length rather than the edit box's until the box changes again.
        findViewById<TextView>(R.id.tv_chars).text = "${tips[currentPosition].length}/300"

        findViewById<TextView>(R.id.tv_demo).text = tips[currentPosition]
        // This listener is set again on each call and reads tv_demo only when clicked, so it
        // copies whichever sample is currently shown.
        findViewById<TextView>(R.id.tv_demo).setOnClickListener(object :
            CustomOnClickListener<Any>() {
            override fun onCustomClick(view: View) {
                findViewById<EditText>(R.id.et_content).setText(
                    findViewById<TextView>(R.id.tv_demo).text
                )
            }
        })
        // The caller's text is applied on the first call only, after the sample has been shown; the
        // extra is then dropped, so later presses of next keep what the user typed.
        val pastIntro = intent.getStringExtra("accpetRemark")
        if (!StringUtil.isEmpty(pastIntro)) {
            findViewById<EditText>(R.id.et_content).setText(
                pastIntro
            )
            findViewById<TextView>(R.id.tv_chars).text = "${pastIntro?.length}/300"
            // The setText above already ran the watcher, which enabled submit; this disables it
            // again until the next edit.
            findViewById<TextView>(R.id.tv_submit).isEnabled = false
            intent.removeExtra("accpetRemark")
        }
    }
}
