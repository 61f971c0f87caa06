/*
 * Holds preference key strings in a companion object, so Kotlin reads them as
 * SharePreferenceKeys.LOGIN. Every value is distinct, so no two keys collide. Because they are
 * plain val rather than const, Java reaches them through Companion getters.
 */
package com.pelriren.baselibrary.constant

class SharePreferenceKeys {

    companion object{

        val LOGIN = "login"

        val ACCOUNT_INFO = "account_info"

        val ACCOUNT_STATUS = "account_status"

        val PUBLIC_ACCOUNT_VERIFY_MONEY = "public_account_verify_money"

        val MESSAGE_LAST_UPDATE_TIME = "message_last_update_time"

        val SETTINGS = "settings"

        val SHOW_LEADER_MODIFY_INFO = "show_leader_modify_info"

        val MY_COMPLAINT_LAST_TIME = "my_complaint_last_time"

        val COMPLAINT_ME_LAST_TIME = "complaint_me_last_time"

        val COMPLAINT_ME_LAST_STATUS = "complaint_me_last_status"

        val AGAINST_LAST_TIME = "against_last_time"

        val PROJECT_DRAFT = "project_draft"

        val LAST_LEAVE_REQUEST = "last_leave_request"

    }
}
