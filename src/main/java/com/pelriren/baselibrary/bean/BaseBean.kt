/*
 * Marker type: implementers become Serializable and can be passed whole, for example as Intent
 * extras.
 */
package com.pelriren.baselibrary.bean

import java.io.Serializable

interface BaseBean : Serializable {

}
