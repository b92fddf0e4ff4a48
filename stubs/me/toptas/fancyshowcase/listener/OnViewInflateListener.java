// Replacement for the FancyShowCaseView library (not served): told of the custom view once it is attached.
package me.toptas.fancyshowcase.listener;

import android.view.View;

public interface OnViewInflateListener {

    void onViewInflated(View view);
}
