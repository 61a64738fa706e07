// Stand-in for PlaceHolderView's SwipeDirection: the side a card is swiped to.
package com.mindorks.placeholderview;

public enum SwipeDirection {
    LEFT, RIGHT
}
