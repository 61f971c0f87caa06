/*
 * Lets the user pick a role by tapping one of two images and posts the choice to the server. Each
 * listener calls changeRoleType, which writes the role into the shared roleTypeBean and sends its
 * JSON through HttpUtil.post. Only the onlyStatusOk callback acts: it refreshes account info,
 * shows a confirmation toast and opens MainActivity with the role in a "roleType" extra. It then
 * closes this screen.
 */
package com.pelriren.xinjianggong.monitor.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.pelriren.baselibrary.activity.BaseActivity
import com.pelriren.baselibrary.interfaces.HttpCallBack
import com.pelriren.baselibrary.listener.CustomOnClickListener
import com.pelriren.baselibrary.utils.HttpUtil
import com.pelriren.baselibrary.utils.ToastUtil
import com.pelriren.xinjianggong.monitor.MyApplication
import com.pelriren.xinjianggong.monitor.R
import com.pelriren.xinjianggong.monitor.beans.RoleTypeBean

class ChangeRoleTypeActivity : BaseActivity() {

    /**
     * Reused for every request; changeRoleType overwrites roleType before each serialisation.
     */
    val roleTypeBean = RoleTypeBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_role_type)
        setListeners()
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_role_type_monitor).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                // The monitor image maps to the server value "leader".
                changeRoleType("leader")
            }
        })
        findViewById<ImageView>(R.id.iv_role_type_worker).setOnClickListener(object : CustomOnClickListener<Any>() {
            override fun onCustomClick(v: View?) {
                changeRoleType("worker")
            }
        })
    }

    /*roleType	角色类型	是	String*/
    private fun changeRoleType(roleType: String) {
        val url = "https://api.example:8082/api/worker/front/account/roletype/update"
        roleTypeBean.roleType = roleType
        val message = roleTypeBean.jsonString
        HttpUtil.post(url, message, object : HttpCallBack<Any?>() {
            override fun onlyStatusOk() {
                super.onlyStatusOk()
                MyApplication.updateAccountInfo()

                val intent = Intent(this@ChangeRoleTypeActivity, MainActivity::class.java)
                // Only "worker" and "leader" arrive here from the two listeners, and each picks
                // its own toast and the matching extra.
                when(roleType){
                    "worker" -> {
                        ToastUtil.showMiddleToast("您已选择工人身份")
                        intent.putExtra("roleType", "worker")
                    }
                    "leader" -> {
                        ToastUtil.showMiddleToast("您已选择班组长身份")
                        intent.putExtra("roleType", "leader")
                    }
                }

                startActivity(intent)
                // Finishing removes this screen, so pressing back from MainActivity does not
                // return to the role choice.
                finish()
            }
        })
    }
}
