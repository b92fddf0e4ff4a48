// Replacement for the FancyShowCaseView library (not served): a dimmed guide laid over the activity's
// window that outlines one view and shows a title or a custom layout.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView extends FrameLayout {

    static final int DIM = Color.argb(190, 0, 0, 0);
    static final float RADIUS = 20;

    final Activity activity;
    View focusView;
    String title;
    int titleGravity;
    int customView;
    OnViewInflateListener inflateListener;
    FocusShape focusShape = FocusShape.ROUNDED_RECTANGLE;
    int focusBorderColor = Color.WHITE;
    int focusBorderSize;
    boolean closeOnTouch = true;

    FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (customView != 0) {
            View view = LayoutInflater.from(activity).inflate(customView, this, false);
            addView(view);
            if (inflateListener != null) {
                inflateListener.onViewInflated(view);
            }
        } else if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setTextColor(Color.WHITE);
            titleView.setGravity(titleGravity);
            titleView.setText(title);
            addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void removeView() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(DIM);
        if (focusView == null) {
            return;
        }
        int[] own = new int[2];
        int[] focus = new int[2];
        getLocationInWindow(own);
        focusView.getLocationInWindow(focus);
        float left = focus[0] - own[0];
        float top = focus[1] - own[1];
        RectF bounds = new RectF(left, top, left + focusView.getWidth(), top + focusView.getHeight());
        Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(bounds, RADIUS, RADIUS, hole);
        if (focusBorderSize > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(focusBorderColor);
            border.setStrokeWidth(focusBorderSize);
            canvas.drawRoundRect(bounds, RADIUS, RADIUS, border);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
            removeView();
        }
        return true;
    }

    public static class Builder {

        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusOn(View focusView) {
            view.focusView = focusView;
            return this;
        }

        public Builder title(String title) {
            view.title = title;
            return this;
        }

        /**
         * The style argument is ignored in this stub, whereas the library applies it to the
         * title's text.
         */
        public Builder titleStyle(int style, int gravity) {
            view.titleGravity = gravity;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.customView = layoutResource;
            view.inflateListener = listener;
            return this;
        }

        /**
         * The shape is stored, but onDraw always cuts a rounded rectangle in this stub, whereas
         * the library draws the shape it is given.
         */
        public Builder focusShape(FocusShape focusShape) {
            view.focusShape = focusShape;
            return this;
        }

        public Builder focusBorderColor(int color) {
            view.focusBorderColor = color;
            return this;
        }

        public Builder focusBorderSize(int size) {
            view.focusBorderSize = size;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            view.closeOnTouch = closeOnTouch;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
