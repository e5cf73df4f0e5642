package net.daltevel.mainpage;

import android.content.Context;
import android.view.ViewGroup;

// SKELETON: compiles only; to be written.
public class HistoryViewGroup extends ViewGroup {
    public HistoryViewGroup(Context context, int width) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public static int Dp2Px(Context context, int dp) {
        return dp;
    }
}
