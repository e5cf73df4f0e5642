/*
 * Calls onLoading when a drag or settle scroll leaves the last item of a LinearLayoutManager list
 * fully visible, and subclasses load the next page there. It can fire on each onScrolled while
 * that item stays fully visible.
 */
package net.daltevel.position;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚动位置的判断
 */

public abstract class PositionOnScrollListener extends RecyclerView.OnScrollListener{
    /**
     * Set by onScrollStateChanged, so a scroll caused by layout alone, in the idle state, does not
     * trigger loading.
     */
    private boolean isScrolled = false;
    private int countItem, lastItem;
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        //dragging or settling
        isScrolled = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            countItem = layoutManager.getItemCount();
            lastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        // For example, with 11 items countItem is 11, and when item 10 is fully shown lastItem is
        // 10, so onLoading(11, 10) runs. An empty list gives countItem 0 and lastItem -1, which
        // also passes.
        if (isScrolled && (countItem != lastItem) && (lastItem == (countItem - 1))) {
            onLoading(countItem, lastItem);
        }
    }

    protected abstract void onLoading(int countItem, int lastItem);
}
