/*
 * Shows worker details that are pushed in through refreshUI rather than loaded here: either a
 * certificate list or an introduction text, chosen by the runtime type of the data passed. An
 * ArrayList whose first element is a WorkerCertBean gets a new adapter over that same list, and a
 * String fills the introduction field. Each certificate row shows a name, a formatted date and an
 * image loaded with Glide, and tapping the image opens ShowImageActivity with the image URL. Any
 * other data is ignored, and calls made before onCreateView change nothing because rootView is
 * still null.
 */
package com.pelriren.xinjianggong.monitor.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelriren.baselibrary.activity.ShowImageActivity
import com.pelriren.baselibrary.fragment.BaseFragment
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DateUtil
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.WorkerCardInfoResultBean.WorkerCertBean

/**
 * Takes no constructor arguments. All content arrives later through refreshUI.
 */
class WorkerInfoFragment() : BaseFragment() {
    private var rootView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_worker_info, container, false)
        return rootView
    }

    /**
     * Dispatches on the type of refreshData. A String is never an ArrayList, so at most one of the
     * two branches runs per call.
     */
    override fun refreshUI(refreshData: Any?) {
        super.refreshUI(refreshData)
        (refreshData as? ArrayList<*>)?.run data@{
            // Only the first element is type-checked, but onBindViewHolder casts every element, so
            // the whole list must hold WorkerCertBean items. An empty list is skipped.
            if (isNotEmpty() && this[0] is WorkerCertBean) {
                rootView?.run {
                    findViewById<RecyclerView>(R.id.rv_certs)?.run {
                        // Adds a vertical divider of 10dp between certificate cards, converted to
                        // pixels for the current screen.
                        addItemDecoration(
                            RecyclerViewDivider(
                                this@WorkerInfoFragment.context,
                                LinearLayoutManager.VERTICAL,
                                ConvertUtil.dp2px(10),
                                0,
                                0
                            )
                        )
                    }
                }

                rootView?.run {
                    findViewById<RecyclerView>(R.id.rv_certs)?.run {
                        // Each list call installs a new adapter over the list passed in, so the
                        // rows show the most recent list. getItemCount and the bind calls read
                        // that list object directly.
                        adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                            override fun onCreateViewHolder(
                                parent: ViewGroup,
                                viewType: Int
                            ): RecyclerView.ViewHolder {
                                return object : RecyclerView.ViewHolder(
                                    LayoutInflater.from(this@WorkerInfoFragment.context).inflate(
                                        R.layout.item_worker_cert,
                                        parent,
                                        false
                                    )
                                ) {}
                            }

                            override fun onBindViewHolder(
                                holder: RecyclerView.ViewHolder,
                                position: Int
                            ) {
                                holder.itemView.findViewById<TextView>(R.id.tv_cert_name).text =
                                    (this@data[position] as WorkerCertBean).name
                                // The creation date uses a four-digit year with an unpadded month
                                // and day, separated by dots.
                                holder.itemView.findViewById<TextView>(R.id.tv_cert_date).text =
                                    DateUtil.convertDate(
                                        (this@data[position] as WorkerCertBean).createDate,
                                        "yyyy.M.d"
                                    )
                                // Glide is tied to this fragment, so the image load follows the
                                // fragment's lifecycle.
                                Glide.with(this@WorkerInfoFragment)
                                    .load((this@data[position] as WorkerCertBean).certImgUrl).into(
                                        holder.itemView.findViewById<ImageView>(R.id.iv_cert)
                                    )
                                // The listener is replaced on every bind and captures that bind's
                                // position, so a recycled view opens the certificate it currently
                                // shows.
                                holder.itemView.findViewById<ImageView>(R.id.iv_cert)
                                    .setOnClickListener(object :
                                        CustomOnClickListener<Any?>() {
                                        override fun onCustomClick(v: View?) {
                                            val intent = Intent(
                                                this@WorkerInfoFragment.context,
                                                ShowImageActivity::class.java
                                            )
                                            // ShowImageActivity receives the same certImgUrl that
                                            // was loaded into the thumbnail, under the "url"
                                            // extra.
                                            intent.putExtra(
                                                "url",
                                                (this@data[position] as WorkerCertBean).certImgUrl
                                            )
                                            this@WorkerInfoFragment.startActivity(intent)
                                        }
                                    })
                            }

                            override fun getItemCount(): Int {
                                return this@data.size
                            }
                        }
                    }
                }
            }
        }
        (refreshData as? String)?.run introduce@{
            rootView?.run {
                findViewById<TextView>(R.id.tv_introduce)?.run {
                    // this@introduce is the String passed to refreshUI, and it replaces any
                    // earlier introduction text.
                    text = this@introduce
                }
            }
        }
    }
}
