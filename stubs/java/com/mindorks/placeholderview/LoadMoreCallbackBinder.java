// Stand-in for PlaceHolderView's LoadMoreCallbackBinder: the load-more hook of a binder.
package com.mindorks.placeholderview;

public interface LoadMoreCallbackBinder<T> {

    void bindLoadMore(T resolver);
}
