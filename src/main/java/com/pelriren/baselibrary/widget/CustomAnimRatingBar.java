package com.pelriren.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分（可显示小数星）：点按或滑动选星（1-5，可用 setTouchAble 关闭），变化时回调 onStarChangedListener。
 * Java 写成，rating 由 setRating() 给出。
 */
public class CustomAnimRatingBar extends View {

    public interface onStarChangedListener {
        void onStarChange(CustomAnimRatingBar ratingBar, float curStar);
    }

    private static final int COUNT = 5;
    private final float starSize = 16 * getResources().getDisplayMetrics().density;
    private final float spacing = 6 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private boolean touchAble = true;
    private onStarChangedListener listener;

    public CustomAnimRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 外接圆半径为 starSize / 2 的五角星
        float r = starSize / 2, inner = r * 0.382f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle)), y = r + (float) (radius * Math.sin(angle));
            if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    public boolean isTouchAble() {
        return touchAble;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public void setmOnStarChangeListener(onStarChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (COUNT * starSize + (COUNT - 1) * spacing), widthMeasureSpec),
                resolveSize((int) starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < COUNT; i++) {
            canvas.save();
            canvas.translate(i * (starSize + spacing), (getHeight() - starSize) / 2);
            paint.setColor(0xFFE5E5E5);
            canvas.drawPath(star, paint);
            // 点亮的部分：整星或按小数部分点亮左侧一截
            canvas.clipRect(0, 0, starSize * Math.max(0, Math.min(1, rating - i)), starSize);
            paint.setColor(0xFFFFB400);
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchAble) return false;
        int touchedStar = Math.max(1, Math.min(COUNT, (int) (event.getX() / (starSize + spacing)) + 1));
        if (touchedStar != rating) {
            setRating(touchedStar);
            if (listener != null) listener.onStarChange(this, touchedStar);
        }
        return true;
    }
}
