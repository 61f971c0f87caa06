/*
 * Lets the user pick work categories from a catalog fetched over HTTP and hands the choice back to
 * the calling screen. onCreate reads the previously chosen node trees from the "nodeTrees" extra,
 * builds both adapters and then requests the catalog. The response is flattened to its leaf
 * categories in allWorkCategories, and leaves whose node tree matches a preselected entry are
 * copied into selectedWorkCategories. Both lists are shared by the two adapters and the click
 * handlers, and each change to the selection is followed by a refresh of the selected grid and
 * changeUI. Submitting joins the selection into a comma separated node tree string plus a name
 * list and finishes with RESULT_OK.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkCategoryResultBean

import kotlinx.android.synthetic.main.activity_work_category_list.*

class WorkCategoryListActivity : BaseActivity() {
    // Flattened leaf categories shown in the lower grid; it is filled only by the list response.
    internal val allWorkCategories: MutableList<WorkCategoryResultBean> = ArrayList()
    // The current selection, holding the same bean objects as allWorkCategories, in the order they
    // were added.
    internal val selectedWorkCategories: MutableList<WorkCategoryResultBean> = ArrayList()
    // Node trees passed in by the caller, used once when the catalog arrives to rebuild the
    // selection.
    private val nodeTrees = ArrayList<String?>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_work_category_list)
        val selectedNodeTrees = intent.getStringExtra("nodeTrees")
        // An extra such as "3-7,12" becomes the entries "3-7" and "12"; when the extra is absent,
        // nothing is preselected.
        if (selectedNodeTrees != null) nodeTrees.addAll(selectedNodeTrees.split(",")) //已选类目列表
        // The adapters must exist before the request is sent, because the response callback
        // notifies them.
        initView()
        getWorkCategoryList()
        setListeners()
    }

    private fun initView() {
        rv_selected_categories.addItemDecoration(RecyclerViewDivider(this, RecyclerView.VERTICAL, ConvertUtil.dp2px(13), resources.getColor(R.color.bgWhite)))
        rv_selected_categories.adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return object : ViewHolder(LayoutInflater.from(this@WorkCategoryListActivity).inflate(R.layout.item_work_category_selected, parent, false)) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val textView = holder.itemView.findViewById<TextView>(R.id.tv_selected_work_category_name)
                textView.text = selectedWorkCategories[position].name
                // The listener captures the bound position; removal calls notifyDataSetChanged, so
                // every row is rebound and its captured index stays in step with the list.
                holder.itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View) {
                        selectedWorkCategories.removeAt(position)
                        rv_selected_categories.adapter?.notifyDataSetChanged()
                        changeUI()
                    }

                })
            }

            override fun getItemCount(): Int {
                return selectedWorkCategories.size
            }

        }
        rv_all_categories.addItemDecoration(RecyclerViewDivider(this, RecyclerView.HORIZONTAL, ConvertUtil.dp2px(15), resources.getColor(R.color.bgWhite)))
        rv_all_categories.addItemDecoration(RecyclerViewDivider(this, RecyclerView.VERTICAL, ConvertUtil.dp2px(13), resources.getColor(R.color.bgWhite)))
        rv_all_categories.adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                return object : ViewHolder(LayoutInflater.from(this@WorkCategoryListActivity).inflate(R.layout.item_work_category_gray, parent, false)) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val tvWorkCategoryName = holder.itemView.findViewById<TextView>(R.id.tv_work_category_name)
                tvWorkCategoryName.text = allWorkCategories[position].name
                holder.itemView.findViewById<TextView>(R.id.tv_work_category_name).setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View) {
                        // A category that is already selected only triggers a toast and is not
                        // added a second time; the comparison is left to isSame.
                        var hasSelected = false
                        for (i in selectedWorkCategories.indices) {
                            if (selectedWorkCategories[i].isSame(allWorkCategories[position])) {
                                hasSelected = true
                                ToastUtil.showShort("已选择 " + allWorkCategories[position].name)
                                break
                            }
                        }
                        if (!hasSelected) {
                            selectedWorkCategories.add(allWorkCategories[position])
                            rv_selected_categories.adapter?.notifyDataSetChanged()
                            changeUI()
                        }
                    }

                })
            }

            override fun getItemCount(): Int {
                return allWorkCategories.size
            }

        }
    }

    private fun setListeners() {
        tv_submit.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View) {
                val intent = Intent()
                val workCategoryNames = ArrayList<String>()
                val nodeTreeBuffer = StringBuffer()
                // With two selected beans whose node trees are "3-7" and "12", the loop builds
                // "3-7,12," and the trailing comma is trimmed below; an empty selection yields an
                // empty string.
                for (i in selectedWorkCategories.indices) {
                    nodeTreeBuffer.append(selectedWorkCategories[i].getNodeTree())
                    nodeTreeBuffer.append(",")
                    val name = selectedWorkCategories[i].name
                    // Null names are skipped, so workCategoryNames can be shorter than the node
                    // tree list, and then the two no longer line up by position.
                    if (name != null) workCategoryNames.add(name)
                }
                if (nodeTreeBuffer.endsWith(",")) nodeTreeBuffer.deleteCharAt(nodeTreeBuffer.length - 1)
                intent.putExtra("nodeTrees", nodeTreeBuffer.toString())
                intent.putStringArrayListExtra("workCategoryNames", workCategoryNames)
                setResult(RESULT_OK, intent)
                finish()
            }

        })
    }

    // Shows the selected label and grid only while something is selected, and enables submit under
    // the same condition.
    fun changeUI() {
        if (selectedWorkCategories.size > 0) {
            tv_selected.visibility = View.VISIBLE
            rv_selected_categories.visibility = View.VISIBLE
        } else {
            tv_selected.visibility = View.GONE
            rv_selected_categories.visibility = View.GONE
        }
        tv_submit.isEnabled = selectedWorkCategories.size > 0
    }

    /**
     * 获取工种列表
     */
    private fun getWorkCategoryList() {
        HttpUtil.get("https://api.example:8082/api/worker/front/workercatalog/list", object : HttpCallBack<WorkCategoryResultBean>() {
            override fun onStatusOk4List(t: List<WorkCategoryResultBean>) {
                super.onStatusOk4List(t)
                // Clearing first keeps a repeated response from duplicating rows.
                allWorkCategories.clear()
                allWorkCategories.addAll(expandWorkCategories(t))
                // The rebuilt selection follows the caller's nodeTrees order, and only the first
                // matching leaf is taken for each entry; an entry that matches no leaf is dropped
                // without notice.
                for (i in nodeTrees.indices) {
                    for (j in allWorkCategories.indices) {
                        if (nodeTrees[i] == allWorkCategories[j].getNodeTree()) {
                            selectedWorkCategories.add(allWorkCategories[j])
                            break
                        }
                    }
                }
                rv_selected_categories.adapter?.notifyDataSetChanged()
                rv_all_categories.adapter?.notifyDataSetChanged()
                changeUI()
                // This overrides the state set by changeUI, so submit stays disabled until the
                // user adds or removes a category.
                tv_submit.isEnabled = false
            }
        })
    }

    // Recursively flattens the catalog tree into its leaves, and writes parentNodeTree into each
    // child bean of the input as it goes. Example: root 3 has child 7, and 7 has leaf child 9.
    // Child 7 gets "3", leaf 9 gets "3-7", and only 9 is returned.
    private fun expandWorkCategories(workCategories: List<WorkCategoryResultBean>?): List<WorkCategoryResultBean> {
        val allCategories: MutableList<WorkCategoryResultBean> = ArrayList()
        // Null or empty input returns an empty list, which also ends the recursion.
        if (workCategories != null && workCategories.size > 0) {
            for (i in workCategories.indices) {
                if (workCategories[i].childCatalog == null || workCategories[i].childCatalog!!.size == 0) {
                    allCategories.add(workCategories[i])
                } else {
                    // A node without parentNodeTree is treated as a root, so its children get only
                    // its id; deeper children get the parent path, then "-", then the id.
                    if (workCategories[i].parentNodeTree == null) {
                        for (j in workCategories[i].childCatalog!!.indices) {
                            workCategories[i].childCatalog!![j].parentNodeTree = workCategories[i].id.toString() + ""
                        }
                    } else {
                        for (j in workCategories[i].childCatalog!!.indices) {
                            workCategories[i].childCatalog!![j].parentNodeTree = workCategories[i].parentNodeTree + "-" + workCategories[i].id
                        }
                    }
                    // The children are expanded only after their parentNodeTree has been set,
                    // because the recursive call reads it to build the next level.
                    allCategories.addAll(expandWorkCategories(workCategories[i].childCatalog))
                }
            }
        }
        return allCategories
    }
}
