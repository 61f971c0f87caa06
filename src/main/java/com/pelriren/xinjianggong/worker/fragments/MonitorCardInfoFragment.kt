/*
 * Shows one monitor's card (phone, worker count, work categories, covered areas and pictures),
 * filling it from a MonitorCardInfoResultBean passed to refreshUI. onCreateView only inflates the
 * layout; nothing is filled in until refreshUI receives that bean. Comma-separated strings from
 * the bean are split into lists, and two anonymous RecyclerView adapters read those lists by
 * position. The covered-area string is shown as text with its commas swapped for the list mark
 * "、".
 */
package com.pelriren.xinjianggong.worker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.ShowImageActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.widget.DialogUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorCardInfoResultBean

class MonitorCardInfoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_monitor_card_info,
            container,
            false
        )
    }

    /**
     * Only a MonitorCardInfoResultBean updates the views; any other payload, including null,
     * leaves them untouched. Before the view exists the card waits: BaseFragment keeps it and
     * calls this again on resume.
     */
    override fun refreshUI(refreshData: Any?) {
        super.refreshUI(refreshData)
        if (refreshData is MonitorCardInfoResultBean && view != null) {
            // Each lookup goes through requireView(), which is safe here because the view != null
            // check above has already passed.
            requireView().findViewById<TextView>(R.id.tv_phone).text = refreshData.phone
            requireView().findViewById<TextView>(R.id.tv_phone).setOnClickListener(object :
                CustomOnClickListener<Any>() {
                override fun onCustomClick(v: View) {
                    // The listener captures this refreshData, so a tap passes the phone from the
                    // latest bean shown, not a value read back from the TextView.
                    DialogUtil.showPhoneCall(context, refreshData.phone)
                }
            })
            // The count is shown with the suffix "人", so a workerNum of 12 displays as "12人".
            requireView().findViewById<TextView>(R.id.tv_worker_num).text =
                "${refreshData.workerNum}人"
            // The string "A,B,C" becomes ["A", "B", "C"]. A null field leaves the list null, and
            // the whole category block is skipped. An empty string splits into one empty item, so
            // it still passes the emptiness check.
            val workCategories = refreshData.workerCatalogNames?.split(",")
            if (!workCategories.isNullOrEmpty()) {
                // Both decorations are built from dp values converted by ConvertUtil.dp2px: 10 for
                // the VERTICAL divider and 15 for the HORIZONTAL one.
                requireView().findViewById<RecyclerView>(R.id.rv_work_categories).addItemDecoration(
                    RecyclerViewDivider(
                        context,
                        RecyclerView.VERTICAL,
                        ConvertUtil.dp2px(10),
                        0,
                        0
                    )
                )
                requireView().findViewById<RecyclerView>(R.id.rv_work_categories).addItemDecoration(
                    RecyclerViewDivider(
                        context,
                        RecyclerView.HORIZONTAL,
                        ConvertUtil.dp2px(15),
                        0,
                        0
                    )
                )
                // The adapter closes over this call's workCategories list, so its rows match the
                // bean that set it.
                requireView().findViewById<RecyclerView>(R.id.rv_work_categories).adapter =
                    object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        override fun onCreateViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ): RecyclerView.ViewHolder {
                            return object : RecyclerView.ViewHolder(
                                LayoutInflater.from(context).inflate(
                                    R.layout.item_work_category,
                                    parent,
                                    false
                                )
                            ) {}
                        }

                        override fun onBindViewHolder(
                            holder: RecyclerView.ViewHolder,
                            position: Int
                        ) {
                            // Each row shows the category string at its position, with no
                            // trimming, so spaces after commas are kept.
                            holder.itemView.findViewById<TextView>(R.id.tv_work_category_name).text =
                                workCategories[position]
                        }

                        override fun getItemCount(): Int = workCategories.size
                    }
            }
            // "A,B" shows as "A、B". A null coveredArea sets null text, which clears the field.
            requireView().findViewById<TextView>(R.id.tv_covered_areas).text =
                refreshData.coveredArea?.replace(",", "、")
            // imgUrls is split the same way as the categories, giving one picture URL per item.
            val pictures = refreshData.imgUrls?.split(",")
            if (!pictures.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_pictures)
                    .addItemDecoration(
                        RecyclerViewDivider(
                            context,
                            RecyclerView.HORIZONTAL,
                            ConvertUtil.dp2px(10),
                            0, 0
                        )
                    )
                requireView().findViewById<RecyclerView>(R.id.rv_pictures).adapter =
                    object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                        override fun onCreateViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ): RecyclerView.ViewHolder {
                            return object : RecyclerView.ViewHolder(
                                LayoutInflater.from(context)
                                    .inflate(R.layout.item_picture3, parent, false)
                            ) {}
                        }

                        override fun onBindViewHolder(
                            holder: RecyclerView.ViewHolder,
                            position: Int
                        ) {
                            // Glide is tied to this fragment, so image loads follow the fragment's
                            // lifecycle rather than the activity's.
                            Glide.with(this@MonitorCardInfoFragment).load(pictures[position])
                                .into(holder.itemView.findViewById<ImageView>(R.id.iv_picture))
                            holder.itemView.setOnClickListener(object : CustomOnClickListener<Any>() {
                                override fun onCustomClick(v: View) {
                                    // The clicked item opens the same URL that was bound at this
                                    // position, passed to ShowImageActivity.showImage with the
                                    // fragment's context.
                                    ShowImageActivity.showImage(pictures[position], context)
                                }
                            })
                        }

                        override fun getItemCount(): Int = pictures.size
                    }
            }
        }
    }
}
