/*
 * Request to rate several workers of one project at once: rateArray wraps the programID and a list
 * with one entry per worker.
 */
package com.pelriren.xinjianggong.monitor.beans

import com.pelriren.baselibrary.bean.HttpBean

class RateWorkersBean : HttpBean() {
    var rateArray: RateArray? = null

    class RateArray {
        var programID: Int = 0
        var data: ArrayList<RateWorkerBean>? = null

        /**
         * Each score starts at 5f, so a worker whose scores are never set keeps 5 in all three.
         */
        class RateWorkerBean {
            var workerID: Int = 0
            /**
             * 评价内容
             */
            var content: String? = null
            /**
             * 服务情况
             */
            var serviceValue: Float = 5f
            /**
             * 工作效率
             */
            var efficValue: Float = 5f
            /**
             * 合作满意度
             */
            var cooperateValue: Float = 5f
        }
    }

}
