package com.pelriren.baselibrary

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                nowActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                nowActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (nowActivity == activity) nowActivity = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    companion object {
        lateinit var application: Application

        /*当前显示的Activity*/
        var nowActivity: Activity? = null
    }
}
