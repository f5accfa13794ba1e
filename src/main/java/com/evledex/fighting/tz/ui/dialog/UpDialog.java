/*
 * Shows a version-update prompt that cannot be cancelled and has a single button, which reports to
 * the listener given at construction. The view is built in the constructor. show() then sizes the
 * window width from the screen width and the current orientation before displaying it.
 */
package com.evledex.fighting.tz.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.tool.MyScreenUtils;

/**
 * 版本更新
 */
public class UpDialog extends Dialog {

    private final OnButtonClickListener onBtnClickListener;

    public UpDialog(Activity context, OnButtonClickListener onBtnClickListener) {
        super(context, R.style.MyDialog);
        this.onBtnClickListener = onBtnClickListener;
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Inflated with no parent, and then set as the whole content view.
        View contentView = getLayoutInflater().inflate(R.layout.sg_up_dialog, null);
        LinearLayout upNow = contentView.findViewById(R.id.ll_up);
        setContentView(contentView);
        upNow.setOnClickListener(view -> {
            // The dialog is not dismissed here, and it cannot be cancelled, so it stays until the
            // caller closes it.
            onBtnClickListener.onClickUpdateConfirm();
        });
    }


    public interface OnButtonClickListener {
        void onClickUpdateConfirm();
    }

    @Override
    public void show() {
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            int orientation = getContext().getResources().getConfiguration().orientation;
            // For example, a 2000 px wide landscape screen gives 960 px, and a 1080 px portrait
            // screen gives 918 px. Any other orientation value leaves the width unchanged.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attributes.width = (int) (MyScreenUtils.getWidth(getContext()) * 0.48);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                attributes.width = (int) (MyScreenUtils.getWidth(getContext()) * 0.85);
            }
            // Writing the attributes back applies the new width before the window appears.
            getWindow().setAttributes(attributes);
        }
        super.show();
    }
}
