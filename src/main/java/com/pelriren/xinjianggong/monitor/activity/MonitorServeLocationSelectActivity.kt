/*
 * Lets the user pick up to five service areas from a two-level province and city list, and returns
 * them as a result. getAreas loads the provinces, puts a synthetic entry at index 0 and marks it
 * selected. Binding the selected province row rebuilds the shared cities list and syncs each
 * city's select flag with selectedLocation. City clicks add or remove entries in selectedLocation,
 * which drives the chip list, the visibility of ll_selected and the enabled state of tv_submit.
 * Submit fills the province and city fields on each selection, then returns them both as a
 * parcelable list and as a JSON string.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.BeanUtil
import com.pelriren.baselibrary.utils.ConvertUtil
import com.pelriren.baselibrary.utils.DensityUtil
import com.pelriren.baselibrary.utils.GsonUtil
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.LogUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.baselibrary.widget.MyProgressDialog
import com.pelriren.baselibrary.widget.RecyclerViewDivider
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.resultbeans.MonitorServeLocationListResultBean

import kotlinx.android.synthetic.main.activity_monitor_serve_location_select.*

import java.lang.reflect.Type

class MonitorServeLocationSelectActivity : BaseActivity() {

    /**
     * Filled only by getAreas: the synthetic entry first, then the loaded areas, so every loaded
     * area sits one index after its place in the response.
     */
    val provinces = ArrayList<MonitorServeLocationListResultBean>()
    /**
     * Shared by the city and chip adapters and rebuilt each time the selected province row binds;
     * index 0 may hold a copy of the province itself.
     */
    val cities = ArrayList<MonitorServeLocationListResultBean>()
    /**
     * Index into provinces of the highlighted row, or -1 when none is highlighted.
     */
    var selectedProvince = -1
    /**
     * Current picks, seeded from the "selectLocations" extra; entries may be swapped for the
     * matching objects in cities so they become the same instances.
     */
    var selectedLocation = ArrayList<MonitorServeLocationListResultBean>()
    /**
     * Cleared by the first bind of a selected province row, so the submit button starts disabled
     * even when selections were passed in.
     */
    var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.scale(this, 375f)
        setContentView(R.layout.activity_monitor_serve_location_select)

        // Seeding happens before initView, so the first visibility check and the chip list already
        // reflect these entries.
        intent.getParcelableArrayListExtra<MonitorServeLocationListResultBean>("selectLocations")
            ?.apply {
                selectedLocation.addAll(this)
            }

        // getAreas runs last because its callback notifies rv_provinces, whose adapter initView
        // must already have set.
        initView()
        setListeners()
        getAreas()
    }

    private fun initView() {
        if (selectedLocation.size == 0) {
            ll_selected.visibility = View.GONE
        } else {
            ll_selected.visibility = View.VISIBLE
        }

        rv_selected.addItemDecoration(
            RecyclerViewDivider(
                this,
                RecyclerView.HORIZONTAL,
                ConvertUtil.dp2px(15),
                resources.getColor(R.color.bgWhite)
            )
        )
        rv_selected.addItemDecoration(
            RecyclerViewDivider(
                this,
                RecyclerView.VERTICAL,
                ConvertUtil.dp2px(13),
                resources.getColor(R.color.bgWhite)
            )
        )
        // Chip list of selectedLocation; its close icon deselects the chip and the matching city
        // row.
        rv_selected.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@MonitorServeLocationSelectActivity).inflate(
                        R.layout.item_city_selected,
                        parent,
                        false
                    )
                ) {

                }
            }

            override fun getItemCount() = selectedLocation.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.tv_city_name).text =
                    selectedLocation[position].name
                holder.itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(object :
                    CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        // Cities are matched by both name and cityCode, not by code; if none
                        // matches, no city row changes and only the chip is removed.
                        for (i in 0 until cities.size) {
                            if (cities[i].name == selectedLocation[position].name && cities[i].cityCode == selectedLocation[position].cityCode) {
                                cities[i].select = false
                                rv_cities.adapter?.notifyItemChanged(i)
                                break
                            }
                        }

                        // position is the one captured at bind time; the full refresh below
                        // rebinds every chip so each listener gets its new index.
                        selectedLocation.removeAt(position)

                        tv_submit.isEnabled = selectedLocation.size > 0
                        LogUtil.e("tv_submit.isEnabled1", tv_submit.isEnabled.toString())

                        notifyDataSetChanged()
                        if (selectedLocation.size == 0) {
                            ll_selected.visibility = View.GONE
                        }
                    }
                })
            }

        }

        rv_provinces.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@MonitorServeLocationSelectActivity).inflate(
                        R.layout.item_province,
                        parent,
                        false
                    )
                ) {

                }
            }

            override fun getItemCount(): Int {
                return provinces.size
            }

            // Binding a selected row rebuilds cities as a side effect, so any notify on this
            // adapter for the selected position also refreshes the city list.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (provinces[position].select) {
                    cities.run {
                        clear()
                        provinces[position].childArea?.let {
                            addAll(it)
                        }
                    }

                    // Runs after the children are added, so addProvinceToCityList can compare the
                    // province with the first child.
                    addProvinceToCityList(position)

                    // A city ends up selected only if some selectedLocation entry has the same
                    // code; the else branch clears it per mismatch, and a later match sets it
                    // back. For selected [A] and cities [P, A', B], A' becomes selected and B
                    // stays cleared.
                    for (i in 0 until cities.size) {
                        for (j in 0 until selectedLocation.size) {
                            selectedLocation[j].select = true
                            if (selectedLocation[j].code == cities[i].code) {
                                cities[i].select = true
                                // Replacing the entry with the city object means later
                                // selectedLocation.remove(cities[position]) finds the same
                                // instance, and the chip is rebound.
                                if (selectedLocation[j] != cities[i]) {
                                    selectedLocation.removeAt(j)
                                    selectedLocation.add(j, cities[i])
                                    rv_selected.adapter?.notifyItemChanged(j)
                                }
                                break
                            } else {
                                cities[i].select = false
                            }
                        }
                    }

                    // Only the very first selected bind forces the button off; later binds enable
                    // it whenever at least one location is picked.
                    if (isFirst) {
                        tv_submit.isEnabled = false
                        isFirst = false
                    } else {
                        tv_submit.isEnabled = selectedLocation.size > 0
                    }
                    LogUtil.e("tv_submit.isEnabled2", tv_submit.isEnabled.toString())
                    rv_cities.adapter?.notifyDataSetChanged()

                    holder.itemView.findViewById<TextView>(R.id.tv_province)
                        .setTextColor(resources.getColor(R.color.fontBlue))
                    holder.itemView.setBackgroundResource(R.color.bgWhite)
                    holder.itemView.findViewById<View>(R.id.v_tag).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_province)
                        .setTextColor(resources.getColor(R.color.fontGray666))
                    holder.itemView.setBackgroundResource(R.color.transparent)
                    holder.itemView.findViewById<View>(R.id.v_tag).visibility = View.INVISIBLE
                }

                holder.itemView.findViewById<TextView>(R.id.tv_province).text =
                    provinces[position].name
                holder.itemView.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        // Clicking the highlighted row un-highlights it and sets -1; cities is
                        // left as it was, because only a selected bind rebuilds it.
                        if (selectedProvince == position) {
                            provinces[position].select = false
                            selectedProvince = -1
                        } else {
                            // The range check skips the -1 "none" value before the old row is
                            // cleared and redrawn.
                            if (provinces.size > selectedProvince && selectedProvince >= 0) {
                                provinces[selectedProvince].select = false
                                notifyItemChanged(selectedProvince)
                            }
                            provinces[position].select = true
                            selectedProvince = position
                        }
                        notifyItemChanged(position)
                    }
                })
            }

        }

        rv_cities.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return object : RecyclerView.ViewHolder(
                    LayoutInflater.from(this@MonitorServeLocationSelectActivity).inflate(
                        R.layout.item_city,
                        parent,
                        false
                    )
                ) {

                }
            }

            override fun getItemCount(): Int {
                return cities.size
            }

            // Rows show select by text colour and the check icon; a click toggles the flag and
            // keeps selectedLocation in step.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (cities[position].select) {
                    holder.itemView.findViewById<TextView>(R.id.tv_city)
                        .setTextColor(resources.getColor(R.color.fontBlue))
                    holder.itemView.findViewById<ImageView>(R.id.iv_select).visibility =
                        View.VISIBLE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_city)
                        .setTextColor(resources.getColor(R.color.fontGray666))
                    holder.itemView.findViewById<ImageView>(R.id.iv_select).visibility =
                        View.INVISIBLE
                }

                holder.itemView.findViewById<TextView>(R.id.tv_city).text = cities[position].name
                holder.itemView.setOnClickListener(object : CustomOnClickListener<Any>() {
                    override fun onCustomClick(v: View?) {
                        // The cap blocks only additions: with five picked, clicking an unselected
                        // city shows the toast and changes nothing, while deselecting still works.
                        if (selectedLocation.size >= 5 && !cities[position].select) {
                            ToastUtil.showMiddleToast("最多可选5个应工服务地区")
                            return
                        }

                        cities[position].select = !cities[position].select

                        // Membership is tested by code rather than by object, so an entry that
                        // came in through the intent still counts as present.
                        var isContain = false
                       for (i in 0 until selectedLocation.size){
                           if (cities[position].code == selectedLocation[i].code) {
                               isContain = true
                               break
                           }
                       }

                        // Adds only when the city is newly selected and not yet listed; removes
                        // only when it is now unselected and listed. This keeps the list free of
                        // duplicates.
                        if (isContain) {
                            if (!cities[position].select) {
                                selectedLocation.remove(cities[position])
                            }
                        } else {
                            if (cities[position].select) {
                                selectedLocation.add(cities[position])
                            }
                        }

                        notifyItemChanged(position)
                        tv_submit.isEnabled = selectedLocation.size > 0
                        LogUtil.e("tv_submit.isEnabled3", tv_submit.isEnabled.toString())
                        rv_selected.adapter?.notifyDataSetChanged()
                        if (selectedLocation.size > 0) {
                            ll_selected.visibility = View.VISIBLE
                        } else {
                            ll_selected.visibility = View.GONE
                        }
                    }
                })
            }
        }
    }

    private fun setListeners() {
        tv_submit.setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // The list is put into the Intent before the loop below rewrites its entries in
                // place, and the same objects are then serialized to JSON.
                val intent = Intent().apply {
                    putParcelableArrayListExtra(
                        "selectedLocation",
                        selectedLocation
                    )
                    for(i in 0 until selectedLocation.size){
                        // Nested children are dropped so they are carried in neither the
                        // parcelable extra nor the JSON string.
                        selectedLocation[i].childArea = null
                        // This check must come first: 0 as a string does not end with "0000", so
                        // without it a code of 0 would fall into the city branch.
                        if(selectedLocation[i].code==0){//全国
                            selectedLocation[i].provinceCode = 0
                            selectedLocation[i].province = selectedLocation[i].name
                            selectedLocation[i].cityCode = 0
                            selectedLocation[i].city = "不限"
                        }else if(!selectedLocation[i].code.toString().endsWith("0000")){
                            selectedLocation[i].provinceCode = selectedLocation[i].pcode
                            for(j in 0 until provinces.size){
                                if(provinces[j].code==selectedLocation[i].pcode){
                                    selectedLocation[i].province = provinces[j].name
                                    break
                                }
                            }
                            selectedLocation[i].cityCode = selectedLocation[i].code
                            selectedLocation[i].city = selectedLocation[i].name
                        }else{
                            selectedLocation[i].provinceCode = selectedLocation[i].code
                            selectedLocation[i].province = selectedLocation[i].name
                            selectedLocation[i].cityCode = 0
                            selectedLocation[i].city = "不限"
                        }
                    }

                    // The TypeToken keeps the generic List element type for GsonUtil.list2String.
                    val type: Type = object : TypeToken<List<MonitorServeLocationListResultBean>>() {}.type
                    putExtra("coveredAreaJSONStr", GsonUtil.list2String(selectedLocation, type))
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })
    }

    /**
     * Puts an entry for the province itself at the head of cities, built with
     * BeanUtil.copyProperties and with select set to false, so selecting it never flips the
     * province's own highlight flag. This always happens when there are no children, since cities
     * is then empty.
     */
    fun addProvinceToCityList(position: Int) {
        if (provinces[position].childArea == null || (provinces[position].childArea != null && provinces[position].childArea?.size == 0)) {
            cities.add(0, MonitorServeLocationListResultBean().apply {
                BeanUtil.copyProperties(this, provinces[position])
                select = false
            })
        } else if(provinces[position].name!=cities[0].name){
            cities.add(0, MonitorServeLocationListResultBean().apply {
                BeanUtil.copyProperties(this, provinces[position])
                select = false
            })
        }
    }
    /**
     * The progress dialog is shown with an empty message before the request; all list handling
     * happens in onStatusOk4List.
     */
    private fun getAreas() {
        MyProgressDialog.showMessage("")
        HttpUtil.get("https://api.example:8082/api/worker/front/area/getarea", object : HttpCallBack<MonitorServeLocationListResultBean>() {
            override fun onStatusOk4List(t: MutableList<MonitorServeLocationListResultBean>) {
                super.onStatusOk4List(t)
                provinces.clear()
                // The synthetic first entry gets only a name here; the submit loop handles code 0
                // as its own case.
                provinces.add(MonitorServeLocationListResultBean().apply {
                    name = "全国"
                })
                provinces.addAll(t)
                // Marking index 0 selected and notifying makes row 0 bind as selected, and that
                // bind builds the first city list.
                provinces[0]?.select = true
                selectedProvince = 0
                rv_provinces.adapter?.notifyDataSetChanged()
            }

        })
    }
}
