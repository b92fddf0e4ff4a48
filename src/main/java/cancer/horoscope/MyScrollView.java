/*
 * A scroll view that turns horizontal swipes into tab changes on the activity's TabLayout and
 * still scrolls vertically. onTouchEvent records the x position on press. On release it moves one
 * tab left or right when the drag exceeds MIN_DISTANCE pixels, wrapping around four tabs.
 */
package cancer.horoscope;

import android.app.Activity;
import android.content.Context;
import com.google.android.material.tabs.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.TableLayout;

public class MyScrollView extends ScrollView {

    float x1, x2;
    TableLayout tab = findViewById(R.id.tab);
    /**
     * Horizontal travel in pixels that a release must exceed to count as a swipe.
     */
    static final int MIN_DISTANCE = 210;

    int currentIndex;
    int direction;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        // The host context must be an Activity whose layout contains the tab view.
        TabLayout tab = ((Activity) getContext()).findViewById(R.id.tab);
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = touchEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = touchEvent.getX();
                float deltaX = x2 - x1;
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // direction is +1 for a rightward drag and -1 for a leftward one. Example: on
                    // tab 0 a right swipe gives (0 - 1 + 4) % 4 = 3. The +4 keeps the operand
                    // non-negative, because Java's % keeps the sign of the dividend.
                    direction = (int) (deltaX / Math.abs(deltaX));
                    currentIndex = tab.getSelectedTabPosition();
                    tab.getTabAt((currentIndex - direction + 4) % 4).select();


                } else {
                    super.onTouchEvent(touchEvent);
                }
                break;
        }
        return super.onTouchEvent(touchEvent);
    }
}
