// Stand-in for PlaceHolderView's SwipeDirectionalView: a SwipePlaceHolderView whose cards are
// bound by their <Card>$DirectionalViewBinder.
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeDirectionalView extends SwipePlaceHolderView {

    public static class SwipeDirectionalOption extends SwipeOption {
    }

    public SwipeDirectionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    String binderSuffix() {
        return "$DirectionalViewBinder";
    }
}
