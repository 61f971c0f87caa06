package com.pelriren.baselibrary.adapter

import android.view.View
import cn.bingoogolapple.bgabanner.BGABanner

/*轮播图的填充*/
abstract class MyBGABannerAdapter<V : View, M> : BGABanner.Adapter<V, M>
