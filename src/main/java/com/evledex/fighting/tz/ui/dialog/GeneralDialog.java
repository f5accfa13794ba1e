/*
 * Shows a dialog that cannot be cancelled and has an account entry and a Google entry, passing
 * each tap to the listener given at construction. The account entry is hidden unless a non-empty
 * value is stored under the GoogleJsonData preference key. A static flag shared by every instance
 * lets only one be on screen at a time: show() sets it and onStop() clears it.
 */
package com.evledex.fighting.tz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.tool.MySpUtils;
import com.evledex.fighting.tz.tool.MyStringTool;

/**
 * 通用对话框
 */
public class GeneralDialog extends Dialog {

    private final Context mContext;
    private final OnDialogClickListener mOnDialogClickListener;
    /**
     * Static, so one flag covers all GeneralDialog objects, not just this one.
     */
    private static boolean isShowing;

    public GeneralDialog(Context context, OnDialogClickListener onDialogClickListener) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        mOnDialogClickListener = onDialogClickListener;
        setCanceledOnTouchOutside(false);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_general_dialog);
        setCanceledOnTouchOutside(false);
        // Neither click handler below dismisses the dialog, and back and outside taps are blocked,
        // so closing it is left to the listener's caller.
        setCancelable(false);


        TextView tvAccount = findViewById(R.id.tv_zh);
        LinearLayout llGoogle = findViewById(R.id.ll_google);

        tvAccount.setOnClickListener(view -> {
            mOnDialogClickListener.onClickAccount();
        });
        llGoogle.setOnClickListener(view -> {
            mOnDialogClickListener.onClickGoogle();
        });

        // True only when a non-empty string is stored under GoogleJsonData, read with an
        // empty-string default.
        boolean notEmptyGoogle = !MyStringTool.isEmpty((String) MySpUtils.get(mContext, "GoogleJsonData", ""));
        if (!notEmptyGoogle) { // 没有保存的 Google 数据时隐藏账号入口
            tvAccount.setVisibility(View.GONE);
        }
    }


    @Override
    public void show() {
        // While any instance is showing, this call does nothing, even on a different dialog
        // object.
        if (!isShowing) {
            isShowing = true;
            super.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared only once the window stops, which then lets the next show() through.
        isShowing = false;
    }

    public interface OnDialogClickListener {
        void onClickAccount();

        void onClickGoogle();
    }
}
