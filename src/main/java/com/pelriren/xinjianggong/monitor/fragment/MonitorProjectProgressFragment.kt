/*
 * Shows a project's progress through three stages on one screen: contract, execution and
 * settlement. The host calls refreshUI with a ProjectInfoResultBean. That call stores the bean and
 * maps its status string to a numeric step. It then redraws the timeline, loads up to three
 * agreement images, opens a stage panel and asks the server whether a team exists. Two values
 * drive the screen: step (from the status) controls which detail rows show and which dated log
 * requests go out, and the bean's progress number controls the three collapsible stage headers.
 * onResume redraws from whatever step and bean were stored last.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.ShowImageActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.baselibrary.utils.ScaleViewUtil
import com.pelriren.baselibrary.utils.StringUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.activity.InspectionWorkLogActivity
import com.pelriren.xinjianggong.monitor.beans.ProjectStatusLogBean
import com.pelriren.xinjianggong.monitor.beans.ProjectTeamStatusBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.InspectFailResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.PagingResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectInfoResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectStatusLogResultBean
import com.pelriren.xinjianggong.monitor.beans.resultbeans.ProjectTeamStatusResultBean

class MonitorProjectProgressFragment : BaseFragment() {

    /**
     * Inflated once in onCreateView; every later view lookup goes through it, so the lookups find
     * nothing before inflation or after it is cleared.
     */
    private var rootView: View? = null
    /**
     * Stays null until refreshUI runs; click handlers and getProjectStatusLogs return early while
     * it is null, so nothing is fetched or expanded before the first refresh.
     */
    private var projectInfoResultBean: ProjectInfoResultBean? = null
    /**
     * Derived from the project status in refreshUI, ranging from 1 to 12; refreshProgress compares
     * it against thresholds, and getInspectFailList reads it to decide which empty-list row to
     * show.
     */
    private var step = 1

    /**
     * The starting value 4 is above every real section number, so the first showSection call
     * replaces it with a default chosen from the project's progress; after that it keeps the
     * user's last chosen section across refreshes.
     */
    private var selectSection = 4

    /**
     * Filled by getInspectFailList and handed to InspectionWorkLogActivity when the logs text is
     * tapped; the list object itself is kept and its contents are replaced.
     */
    private var inspectFails = ArrayList<InspectFailResultBean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the framework attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_monitor_project_progress, container, false)

        rootView?.apply {

            // Each paper image opens its own tag in the full-screen viewer; refreshUI sets that
            // tag to the image URL, so before the first refresh the tag is null and null is passed
            // on.
            findViewById<ImageView>(R.id.iv_paper_01)?.let {
                it.setOnClickListener(object : CustomOnClickListener<Any?>() {

                    override fun onCustomClick(view: View?) {
                        ShowImageActivity.showImage(view?.tag as String?, this@MonitorProjectProgressFragment.context)
                    }

                })
            }

        }

        rootView?.apply {

            findViewById<ImageView>(R.id.iv_paper_02)?.let {
                it.setOnClickListener(object : CustomOnClickListener<Any?>() {

                    override fun onCustomClick(view: View?) {
                        ShowImageActivity.showImage(view?.tag as String?, this@MonitorProjectProgressFragment.context)
                    }

                })
            }

        }

        rootView?.apply {

            findViewById<ImageView>(R.id.iv_paper_03)?.let {
                it.setOnClickListener(object : CustomOnClickListener<Any?>() {

                    override fun onCustomClick(view: View?) {
                        ShowImageActivity.showImage(view?.tag as String?, this@MonitorProjectProgressFragment.context)
                    }

                })
            }

        }

        // Must run after inflation, because setListeners finds its views through rootView.
        setListeners()

        return rootView
    }

    /**
     * Wires the three stage headers to showSection and wires the logs text to open the inspection
     * log screen.
     */
    private fun setListeners() {
        rootView?.apply {

            findViewById<LinearLayout>(R.id.ll_title_01)?.let {
                it.setOnClickListener(object : CustomOnClickListener<Any?>() {

                    override fun onCustomClick(view: View?) {
                        // The elvis return leaves onCustomClick early while no project has been
                        // loaded, so a tap on a header does nothing until refreshUI has run.
                        showSection(1, projectInfoResultBean ?: return)
                    }

                })
            }

        }

        rootView?.apply {

            findViewById<LinearLayout>(R.id.ll_title_02)?.let {
                it.setOnClickListener(object : CustomOnClickListener<Any?>() {
                    override fun onCustomClick(view: View?) {
                        showSection(2, projectInfoResultBean ?: return)
                    }
                })
            }

        }

        rootView?.apply {

            findViewById<LinearLayout>(R.id.ll_title_03)?.let {
                it.setOnClickListener(object : CustomOnClickListener<Any?>() {

                    override fun onCustomClick(view: View?) {
                        showSection(3, projectInfoResultBean ?: return)
                    }

                })
            }

        }

        rootView?.apply {
            findViewById<TextView>(R.id.tv_logs)?.let {
                it.setOnClickListener(object : CustomOnClickListener<Any?>() {

                    override fun onCustomClick(view: View?) {
                        // Opens the inspection log screen with the inspection failures gathered so
                        // far.
                        val intent = Intent(
                            this@MonitorProjectProgressFragment.context,
                            InspectionWorkLogActivity::class.java
                        )
                        // putParcelableArrayListExtra requires the list elements to be Parcelable,
                        // so InspectFailResultBean must stay Parcelable for this to compile.
                        intent.putParcelableArrayListExtra("inspectFails", inspectFails)
                        startActivity(intent)
                        // Passing 0 for both animations turns off the transition when the new
                        // activity opens.
                        activity?.overridePendingTransition(0, 0)
                    }

                })
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the stored step each time the fragment returns to the foreground; on the
        // first resume step is still 1 and the bean is null, so only the reset part and the first
        // block take effect.
        refreshProgress()
    }

    /**
     * Rebuilds the timeline from step. It first hides the rows that depend on the stage, then
     * applies every threshold block that step has reached, and starts one log request for each
     * reached milestone to fill its date.
     */
    private fun refreshProgress() {
        val createDateStr = projectInfoResultBean?.teamCreateDate
        rootView?.apply {

            // The team creation date shows only when the bean has a non-empty value; the pattern
            // prints month and day without leading zeros.
            if (!StringUtil.isEmpty(createDateStr)) {

                findViewById<TextView>(R.id.tv_create_team_date)?.let {
                    it.text = DateUtil.convertDate(createDateStr, "yyyy.M.d HH:mm")
                }

                findViewById<TextView>(R.id.tv_create_team_date)?.let {
                    it.visibility = View.VISIBLE
                }

            }

            // These three rows are hidden on every redraw and only the blocks below turn them on
            // again; without this reset, rows shown by an earlier, higher step would stay visible.
            findViewById<LinearLayout>(R.id.ll_inspection_work)?.let {
                it.visibility = View.GONE
            }

            findViewById<LinearLayout>(R.id.ll_inspect_fail)?.let {
                it.visibility = View.GONE
            }

            findViewById<TextView>(R.id.tv_logs)?.let {
                it.visibility = View.GONE
            }

        }

        // Every block below tests step with >=, so the blocks pile up and a later block can undo
        // an earlier one. For example, with step 6 the blocks for 1, 2, 3, 4 and 6 all run, and
        // ll_into is first shown by the 4 block and then hidden by the 6 block.
        LogUtil.e("step", step.toString())
        /************************** 合同阶段 *****************************/
        if (step >= 1) {
            rootView?.apply {

                findViewById<ConstraintLayout>(R.id.cl_progress_02)?.let {
                    it.visibility = View.GONE
                }

            }
            // Requests the agree log so that its creation time fills the agreement date text; the
            // request goes out only when a bean is set.
            getProjectStatusLogs("agree", rootView?.findViewById(R.id.tv_agree_date))
        }

        // Step 2 is the beconfirm status. It reveals the second progress row, hides the first and
        // switches its arrow to the blue icon.
        if (step >= 2) {
            rootView?.apply {

                findViewById<ConstraintLayout>(R.id.cl_progress_02)?.let {
                    it.visibility = View.VISIBLE
                }

            }

            rootView?.findViewById<ConstraintLayout>(R.id.ll_progress_01)?.let {
                it.visibility = View.GONE
            }

            rootView?.findViewById<LinearLayout>(R.id.ll_progress_02)?.let {
                it.alpha = 1.0f
            }

            rootView?.findViewById<ImageView>(R.id.iv_progress_arrow_01)?.let {
                it.setImageResource(R.mipmap.icon_arrow_right_blue_02)
            }
        }

        if (step >= 3) {
            requireView().findViewById<ImageView>(R.id.iv_next_progress_03)
                .setImageResource(R.mipmap.icon_arrow_right_blue_02)
            // Both the match-success date and the match-complete date are filled from the same
            // beconfirm log, so they show the same time.
            getProjectStatusLogs("beconfirm", rootView?.findViewById(R.id.tv_matchsuc_date))
            getProjectStatusLogs("beconfirm", rootView?.findViewById(R.id.tv_match_complete_date))
            rootView?.findViewById<LinearLayout>(R.id.ll_progress_03)?.let {
                it.alpha = 1.0f
            }
        }

        /************************** 执行阶段 ****************************/
        if (step >= 4) {
            // Reached by the intoed status (step 4) and the building status (step 5); no block
            // tests for 5 alone, so both statuses draw the same way.
            rootView?.findViewById<LinearLayout>(R.id.ll_section_02_02)?.let {
                it.alpha = 1.0f
            }

            rootView?.findViewById<ImageView>(R.id.iv_no_action)?.let {
                it.visibility = View.GONE
            }

            rootView?.findViewById<TextView>(R.id.tv_create_team_tip)?.let {
                it.visibility = View.GONE
            }

            rootView?.findViewById<ImageView>(R.id.iv_section_02_01)?.let {
                it.setImageResource(R.mipmap.icon_arrow_right_blue_02)
            }

            // Marks the move-in node with the in-progress text while ll_into is shown.
            rootView?.findViewById<TextView>(R.id.tv_intoed)?.let {
                it.text = "进行中"
            }

            rootView?.findViewById<LinearLayout>(R.id.ll_into)?.let {
                it.visibility = View.VISIBLE
            }

            // Takes the planned finish date from the bean's program plan and formats it with
            // zero-padded month and day.
            rootView?.findViewById<TextView>(R.id.tv_plan_end_date)?.let {
                val dateStr: String? = projectInfoResultBean?.programPlan?.finishDate
                it.text = DateUtil.convertDate(dateStr, "yyyy.MM.dd")
            }

            // Fills the move-in date from the intoed log.
            getProjectStatusLogs("intoed", rootView?.findViewById(R.id.tv_into_date))
        }

        // From step 6 (beinspect) onward the inspection node becomes active, and the
        // inspection-work row replaces the move-in row.
        if (step >= 6) {
            rootView?.findViewById<LinearLayout>(R.id.ll_section_02_03)?.let {
                it.alpha = 1.0f
            }

            rootView?.findViewById<TextView>(R.id.tv_inspect_status)?.let {
                it.text = "进行中"
            }

            rootView?.findViewById<ImageView>(R.id.iv_section_02_02)?.let {
                it.setImageResource(R.mipmap.icon_arrow_right_blue_02)
            }

            rootView?.findViewById<LinearLayout>(R.id.ll_into)?.let {
                it.visibility = View.GONE
            }

            rootView?.findViewById<LinearLayout>(R.id.ll_inspection_work)?.let {
                it.visibility = View.VISIBLE
            }

            getProjectStatusLogs("beinspect", rootView?.findViewById(R.id.tv_inspection_date))

            // Step 7 is the noinspect status; the failed-inspection row then replaces the
            // inspection-work row that the lines above just made visible.
            if (step == 7) {
                rootView?.findViewById<LinearLayout>(R.id.ll_inspection_work)?.let {
                    it.visibility = View.GONE
                }
                rootView?.findViewById<LinearLayout>(R.id.ll_inspect_fail)?.let {
                    it.visibility = View.VISIBLE
                }

            }

            // step goes above 1 only inside refreshUI, right after the bean is stored, so the bean
            // is always set when this line runs.
            getInspectFailList(projectInfoResultBean!!.id)

        }

        // Step 8 and above mark the inspection as accepted. This also overrides the
        // inspection-work row shown at step 6 and reveals the logs text, which had been hidden at
        // the top.
        if (step >= 8) {
            rootView?.findViewById<TextView>(R.id.tv_inspect_status)
                ?.let { it.text = "已验收" }

            rootView?.findViewById<ImageView>(R.id.iv_inspection_work)
                ?.let { it.visibility = View.VISIBLE }

            rootView?.findViewById<LinearLayout>(R.id.ll_inspection_work)
                ?.let { it.visibility = View.GONE }

            rootView?.findViewById<TextView>(R.id.tv_logs)
                ?.let { it.visibility = View.VISIBLE }

        }

        // Step 9 is the besettle status, the only step that shows the salary confirmation text;
        // the 10 block below hides it again for higher steps.
        if (step == 9) {
            val confirmSalary = requireView().findViewById<TextView>(R.id.tv_confirm_salary)
            if (confirmSalary.visibility == View.GONE) {
                rootView?.findViewById<TextView>(R.id.tv_confirm_salary)
                    ?.let { it.visibility = View.VISIBLE }

            }
        }

        /******************************* 结算阶段 *********************************/
        if (step >= 10) {
            // Applies to settleconfirm (10), finish (11) and close (12), filling both the
            // settlement-confirm date and the completion date from their logs.
            getProjectStatusLogs("settleconfirm", rootView?.findViewById(R.id.tv_settleconfirm_date))
            getProjectStatusLogs("finish", rootView?.findViewById(R.id.tv_complete_date))

            rootView?.findViewById<TextView>(R.id.tv_section_03_progress_01_status)
                ?.let { it.text = "已确认" }

            // Hides the salary confirmation that the step 9 block shows, so it never stays visible
            // once settlement is confirmed.
            rootView?.findViewById<TextView>(R.id.tv_confirm_salary)
                ?.let { it.visibility = View.GONE }

            rootView?.findViewById<TextView>(R.id.tv_section_03_01)
                ?.let { it.visibility = View.GONE }

            rootView?.findViewById<TextView>(R.id.tv_section_03_02)
                ?.let { it.visibility = View.GONE }

            rootView?.findViewById<ImageView>(R.id.iv_project_complete)
                ?.let { it.visibility = View.VISIBLE }

            rootView?.findViewById<TextView>(R.id.tv_project_complete)
                ?.let { it.visibility = View.VISIBLE }

            rootView?.findViewById<ImageView>(R.id.iv_project_complete_progress)
                ?.let { it.setImageResource(R.mipmap.icon_arrow_right_blue_02) }

            rootView?.findViewById<LinearLayout>(R.id.ll_project_complete)
                ?.let { it.alpha = 1.0f }

            rootView?.findViewById<TextView>(R.id.tv_section_03_progress_02_status)
                ?.let { it.text = "已完成" }

        }
    }

    private fun showImageDialog(url: String) {
        val dialogView =
            LayoutInflater.from(view?.context).inflate(R.layout.view_image_dialog, null, false)

        ScaleViewUtil()
            .bind(dialogView.findViewById(R.id.iv_tips))

        Glide.with(this)
            .load(url)
            .into(dialogView.findViewById<ImageView>(R.id.iv_tips))

        dialogView.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener(object : CustomOnClickListener<Any?>() {
                override fun onCustomClick(view: View?) {
                    DialogUtil.dismiss()
                }
            })
        DialogUtil.showDialog(dialogView)
    }

    /**
     * Entry point for new project data. It stores the bean, derives step, redraws, loads the
     * images, restores the selected section and checks the team status, in that order.
     */
    override fun refreshUI(refreshData: Any?) {
        super.refreshUI(refreshData)
        refreshData?.let {
            // refreshData must be a ProjectInfoResultBean; any other type fails this cast.
            val data = it as ProjectInfoResultBean
            this.projectInfoResultBean = data
            // Several statuses share a step, e.g. matched and matchsuc both give 3. Any status not
            // listed, including null, falls back to 1, which shows only the contract stage.
            when (data.status) {
                "finish" -> step = 11
                "close" -> step = 12
                "settleconfirm" -> step = 10
                "besettle" -> step = 9
                "noinspect" -> step = 7
                "inspected" -> step = 8
                "beinspect" -> step = 6
                "building" -> step = 5
                "intoed" -> step = 4
                "matched" -> step = 3
                "matchsuc" -> step = 3
                "beconfirm" -> step = 2
                else -> step = 1
            }
            // Runs after the bean and step are stored, because refreshProgress and the log
            // requests read both fields.
            refreshProgress()
            // agreeImgUrl holds comma-separated URLs; a null value skips image loading completely.
            val paperUrls: List<String>? = data.agreeImgUrl?.split(",")
            val paperViews = arrayListOf<ImageView>(
                requireView().findViewById(R.id.iv_paper_01),
                requireView().findViewById(R.id.iv_paper_02),
                requireView().findViewById(R.id.iv_paper_03)
            )

            // Loads at most three URLs: with five URLs only the first three views get images, and
            // with two URLs the third view keeps whatever it had before.
            paperUrls?.let { urls ->
                for (i in 0 until if (urls.size < 3) urls.size else 3) {
                    context?.let {
                        // The URL is stored as the view's tag so that the click handler set up in
                        // onCreateView can open the full-size image.
                        paperViews[i].tag = urls[i]
                        Glide.with(it)
                            .load(urls[i])
                            .into(paperViews[i])
                    }
                }
            }

            // Reuses the last selected section, so a refresh does not collapse a panel the user
            // opened; on the first call the value 4 makes showSection pick a default.
            showSection(selectSection, data)

            // Asks for the team status separately; the label changes only if the server reports at
            // least one team.
            hasTeam(data.id)
        }
    }

    /**
     * Expands one stage panel, collapses the other two and sets the arrow icons to match, then
     * writes the header status texts from the bean's progress. A requested section opens only if
     * progress has reached that stage.
     */
    private fun showSection(section: Int, projectInfoResultBean: ProjectInfoResultBean) {
        // Saved before the range checks, so a header tap is remembered for the next refresh even
        // when it cannot open yet.
        selectSection = section

        // progress below 10 allows only section 1; 10 to 14 allows sections 1 and 2; 15 and up
        // allows all three.
        if (projectInfoResultBean.progress < 10) {
            // The value 4 or anything above 3 becomes the default for this range, section 1.
            if (selectSection > 3) {
                selectSection = 1
            }

            // Only section 1 has a branch here, so a tap on header 2 or 3 while progress is under
            // 10 leaves the panels as they are.
            when (selectSection) {
                1 -> {
                    rootView?.findViewById<LinearLayout>(R.id.ll_section_01)?.let {
                        it.visibility = View.VISIBLE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_02)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_03)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_01_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_up_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_02_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_03_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }
                }
            }
        } else if (projectInfoResultBean.progress <= 14) {
            // In this range the default is section 2. For example, progress 12 with selectSection
            // 4 becomes 2 and shows ll_section_02. A tap on header 3 matches no branch and changes
            // nothing.
            if (selectSection > 3) {
                selectSection = 2
            }

            when (selectSection) {
                1 -> {
                    rootView?.findViewById<LinearLayout>(R.id.ll_section_01)?.let {
                        it.visibility = View.VISIBLE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_02)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_03)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_01_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_up_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_02_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_03_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }
                }

                2 -> {
                    rootView?.findViewById<LinearLayout>(R.id.ll_section_01)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_02)?.let {
                        it.visibility = View.VISIBLE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_03)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_01_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_02_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_up_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_03_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }
                }
            }
        } else {
            // From progress 15 the default is the settlement section.
            if (selectSection > 3) {
                selectSection = 3
            }

            when (selectSection) {
                1 -> {
                    rootView?.findViewById<LinearLayout>(R.id.ll_section_01)?.let {
                        it.visibility = View.VISIBLE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_02)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_03)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_01_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_up_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_02_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_03_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }
                }

                2 -> {
                    rootView?.findViewById<LinearLayout>(R.id.ll_section_01)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_02)?.let {
                        it.visibility = View.VISIBLE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_03)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_01_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_02_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_up_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_03_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }
                }

                else -> {
                    // Reached by section 3, the only value left after the clamp above.
                    rootView?.findViewById<LinearLayout>(R.id.ll_section_01)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_02)?.let {
                        it.visibility = View.GONE
                    }

                    rootView?.findViewById<LinearLayout>(R.id.ll_section_03)?.let {
                        it.visibility = View.VISIBLE
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_01_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_02_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_down_gray)
                    }

                    rootView?.findViewById<ImageView>(R.id.iv_progress_03_tip)?.let {
                        it.setImageResource(R.mipmap.icon_arrow_up_gray)
                    }
                }
            }
        }

        // The header texts follow progress alone and not the selected section. Below 10 the first
        // stage reads as in progress.
        if (projectInfoResultBean.progress < 10) {
            rootView?.findViewById<TextView>(R.id.tv_progress_01_tip)?.let {
                it.text = "（进行中）"
            }

            rootView?.findViewById<TextView>(R.id.tv_contract_status)?.let {
                it.text = "进行中"
            }
        } else {
            rootView?.findViewById<TextView>(R.id.tv_progress_01_tip)?.let {
                it.text = "（已完成）"
            }

            rootView?.findViewById<TextView>(R.id.tv_progress_01_tip)?.let {
                it.setTextColor(resources.getColor(R.color.fontGray3F))
            }

            rootView?.findViewById<TextView>(R.id.tv_contract_status)?.let {
                it.text = "已确认"
            }

            rootView?.findViewById<TextView>(R.id.tv_match_status)?.let {
                it.text = "已应工"
            }

            rootView?.findViewById<ImageView>(R.id.iv_progress_02_node)?.let {
                it.setImageResource(R.mipmap.icon_number_2_blue)
            }

            rootView?.findViewById<TextView>(R.id.tv_progress_02_title)?.let {
                it.setTextColor(resources.getColor(R.color.fontBlack))
            }

            rootView?.findViewById<ImageView>(R.id.iv_progress_02_tip)?.let {
                it.visibility = View.VISIBLE
            }

            // Below 15 the second stage reads as in progress. From 15 the third node turns active
            // and the second stage reads as done.
            if (projectInfoResultBean.progress < 15) {
                rootView?.findViewById<TextView>(R.id.tv_progress_02_tip)?.let {
                    it.text = "（进行中）"
                }
            } else {
                rootView?.findViewById<ImageView>(R.id.iv_progress_03_node)?.let {
                    it.setImageResource(R.mipmap.icon_number_3_blue)
                }

                rootView?.findViewById<TextView>(R.id.tv_progress_03_title)?.let {
                    it.setTextColor(resources.getColor(R.color.fontBlack))
                }

                rootView?.findViewById<ImageView>(R.id.iv_progress_03_tip)?.let {
                    it.visibility = View.VISIBLE
                }

                rootView?.findViewById<TextView>(R.id.tv_progress_02_tip)?.let {
                    it.text = "（已完成）"
                }

                rootView?.findViewById<TextView>(R.id.tv_progress_03_tip)?.let {
                    it.text = "（进行中）"
                }

                rootView?.findViewById<TextView>(R.id.tv_progress_02_tip)?.let {
                    it.setTextColor(resources.getColor(R.color.fontGray3F))
                }

                // At 17 and above the third stage reads as done too. For example, progress 16
                // leaves stage 3 in progress, while progress 17 marks all three done.
                if (projectInfoResultBean.progress >= 17) {
                    rootView?.findViewById<TextView>(R.id.tv_progress_03_tip)?.let {
                        it.text = "（已完成）"
                    }

                    rootView?.findViewById<TextView>(R.id.tv_progress_03_tip)?.let {
                        it.setTextColor(resources.getColor(R.color.fontGray3F))
                    }
                }
            }
        }
    }

    /**
     * Posts the program id to the team status endpoint and changes the team label only when the
     * returned total is positive.
     */
    private fun hasTeam(projectID: Int) {
        val projectTeamStatusBean = ProjectTeamStatusBean()
        projectTeamStatusBean.programID = projectID
        HttpUtil.post(
            "https://api-server.example:8082/api/worker/front/workerteam/program/getStatus",
            projectTeamStatusBean.jsonString,
            object : HttpCallBack<ProjectTeamStatusResultBean>() {
                override fun onStatusOk(t: ProjectTeamStatusResultBean?) {
                    super.onStatusOk(t)
                    val total = t?.total
                    // The label is set only for a positive count; a zero leaves the text from the
                    // layout as it is.
                    if (total!! > 0) {
                        // 已组建
                        rootView?.apply {
                            findViewById<TextView>(R.id.tv_team_status)?.let {
                                it.text = "已组建"
                            }

                        }
                    }
                }
            }
        )
    }

    /**
     * Fetches the log entries for one status of the current project and writes the first entry's
     * creation time into textView, then makes textView visible. An empty list leaves textView
     * unchanged.
     */
    private fun getProjectStatusLogs(status: String, textView: TextView?) {
        val projectStatusLogBean = ProjectStatusLogBean()
        // The elvis return skips the request completely while no project has been loaded.
        projectStatusLogBean.programID = projectInfoResultBean?.id ?: return
        projectStatusLogBean.status = status
        HttpUtil.post(
            "https://api-server.example:8082/api/worker/front/worker/program/logs/detailByPid",
            projectStatusLogBean.jsonString,
            object : HttpCallBack<ProjectStatusLogResultBean>() {

                override fun onStatusOk4List(t: List<ProjectStatusLogResultBean>?) {
                    super.onStatusOk4List(t)
                    // Only the first entry in the list is used, whatever the list's length.
                    if (t?.size!! > 0) {

                        textView?.let {
                            // Uses the same unpadded pattern as the team creation date, so the
                            // milestone times look alike.
                            it.text = (DateUtil.convertDate(t[0].createDate, "yyyy.M.d HH:mm"))
                        }

                        textView?.let {
                            it.visibility = View.VISIBLE
                        }

                        // The beinspect log also fills tv_create_date, using a zero-padded date
                        // without the time.
                        if (status == "beinspect") {
                            rootView?.findViewById<TextView>(R.id.tv_create_date)?.let {
                                it.text = (DateUtil.convertDate(t[0].createDate, "yyyy.MM.dd"))
                            }
                        }

                    }
                }
            }
        )
    }

    /**
     * Fetches the failed inspections for the project and stores them for the log screen. The reply
     * also decides whether the logs link or the no-logs text appears.
     */
    private fun getInspectFailList(projectID: Int) {
        val projectTeamStatusBean = ProjectTeamStatusBean()
        projectTeamStatusBean.programID = projectID
        // Requests one page of at most 50 rows; rows beyond that are not fetched.
        projectTeamStatusBean.pageSize = 50
        HttpUtil.post(
            "https://api-server.example:8082/api/worker/front/worker/program/inspectfail/list",
            projectTeamStatusBean.jsonString,
            object :
                HttpCallBack<PagingResultBean<InspectFailResultBean>>() {
                override fun onStatusOk(t: PagingResultBean<InspectFailResultBean>) {
                    super.onStatusOk(t)
                    // A null rows field changes nothing, so the logs text stays hidden as
                    // refreshProgress left it.
                    if (t.rows != null) {
                        if (t.rows!!.size > 0) {
                            rootView?.findViewById<TextView>(R.id.tv_logs)?.let {
                                it.visibility = View.VISIBLE
                            }
                            // Clearing before adding keeps repeated refreshes from piling up
                            // duplicate entries.
                            inspectFails.clear()
                            inspectFails.addAll(t.rows!!)
                        } else {
                            // With no failures: before step 8 the no-logs text appears, and from
                            // step 8 on the logs link still appears, matching the step 8 block in
                            // refreshProgress.
                            if (step < 8) {
                                rootView?.findViewById<TextView>(R.id.tv_no_logs)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            } else {
                                rootView?.findViewById<TextView>(R.id.tv_logs)?.let {
                                    it.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        )
    }

}
