// Stand-in for BGABanner (cn.bingoogolapple.bgabanner): a banner that pages through one ImageView per model, filled
// through the Adapter, reports item clicks to the Delegate, and turns pages by itself every 3 s when auto play is on.
package cn.bingoogolapple.bgabanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class BGABanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface Adapter<V : View, M> {
        fun fillBannerItem(banner: BGABanner?, itemView: V, model: M?, position: Int)
    }

    interface Delegate<V : View, M> {
        fun onBannerItemClick(banner: BGABanner?, itemView: V?, model: M?, position: Int)
    }

    val pager = ViewPager(context)
    var items: List<ImageView> = emptyList()
        private set
    private var models: List<Any?> = emptyList()
    private var adapter: Adapter<*, *>? = null
    private var delegate: Delegate<*, *>? = null
    private var autoPlayAble = true
    private val timer = Handler(Looper.getMainLooper())
    private val turn = object : Runnable {
        override fun run() {
            if (items.size > 1) pager.currentItem = (pager.currentItem + 1) % items.size
            timer.postDelayed(this, 3000)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAutoPlayAble(autoPlayAble: Boolean) {
        this.autoPlayAble = autoPlayAble
        play()
    }

    fun setAdapter(adapter: Adapter<*, *>?) {
        this.adapter = adapter
        fill()
    }

    fun setDelegate(delegate: Delegate<*, *>?) {
        this.delegate = delegate
    }

    /**
     * tips is ignored here, and this stub draws no page indicator or caption, while BGABanner
     * shows its dot indicator and each tip as a caption.
     */
    fun setData(models: List<Any?>?, tips: List<String>?) {
        this.models = models ?: emptyList()
        items = this.models.indices.map { position ->
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener {
                    @Suppress("UNCHECKED_CAST")
                    (delegate as Delegate<View, Any?>?)?.onBannerItemClick(this@BGABanner, it, this@BGABanner.models[position], position)
                }
            }
        }
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = items.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                items[position].also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        fill()
        play()
    }

    private fun fill() {
        @Suppress("UNCHECKED_CAST")
        val adapter = adapter as Adapter<View, Any?>? ?: return
        items.forEachIndexed { position, item -> adapter.fillBannerItem(this, item, models[position], position) }
    }

    private fun play() {
        timer.removeCallbacks(turn)
        if (autoPlayAble && items.size > 1 && isAttachedToWindow) timer.postDelayed(turn, 3000)
    }

    /** Without an exact height, the banner is as high as its tallest item at the banner's width. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            val width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
            val height = items.maxOfOrNull { it.measure(width, MeasureSpec.UNSPECIFIED); it.measuredHeight } ?: 0
            heightSpec = MeasureSpec.makeMeasureSpec(resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec), MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        play()
    }

    override fun onDetachedFromWindow() {
        timer.removeCallbacks(turn)
        super.onDetachedFromWindow()
    }
}
