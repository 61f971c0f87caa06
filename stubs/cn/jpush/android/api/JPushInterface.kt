// Stand-in for the JPush Android client's JPushInterface: no push service here; it keeps the last tags and alias it was given.
package cn.jpush.android.api

import android.content.Context

class JPushInterface {
    companion object {
        var tags: Set<String>? = null
        var alias: String? = null

        fun setTags(context: Context?, sequence: Int, tags: Set<String>?) {
            this.tags = tags
        }

        fun setAlias(context: Context?, sequence: Int, alias: String?) {
            this.alias = alias
        }
    }
}
