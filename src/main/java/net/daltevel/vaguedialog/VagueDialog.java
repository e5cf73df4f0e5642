package net.daltevel.vaguedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import net.daltevel.R;

/**
 * A full-screen dialog that shows the given layout over a blurred copy of the activity. Every
 * view in the layout whose android:tag is a number, other than check boxes and radio buttons,
 * reports a click as that number to the listener, with the layout as the view, and the dialog
 * then closes. Tapping the backdrop cancels it.
 */
public class VagueDialog extends Dialog {
    private final View content;
    private AdapterView.OnItemClickListener listener;

    public VagueDialog(Activity activity, int layoutId) {
        super(activity, R.style.VagueDialog);
        FrameLayout root = new FrameLayout(activity);
        BlurringView backdrop = new BlurringView(activity);
        backdrop.setBlurredView(activity.getWindow().getDecorView());
        backdrop.setOnClickListener(v -> cancel());
        root.addView(backdrop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content = LayoutInflater.from(activity).inflate(layoutId, root, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(content.getLayoutParams());
        params.gravity = Gravity.CENTER;
        root.addView(content, params);
        setContentView(root);
        listen(content);
    }

    private void listen(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) listen(group.getChildAt(i));
        }
        if (view instanceof CompoundButton || !(view.getTag() instanceof String)) return;
        final int code;
        try {
            code = Integer.parseInt((String) view.getTag());
        } catch (NumberFormatException e) {
            return;
        }
        view.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(null, content, code, code);
            dismiss();
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnDismiss(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }
}
