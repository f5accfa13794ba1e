/*
 * Shows an error message with exit and retry buttons, reporting each tap to the listener set
 * through setOnTipClickListener. Exit always dismisses after notifying. Retry notifies first and
 * then dismisses only if a network check passes; otherwise it shows a toast and stays open. The
 * message text and the showing flag are static and so are shared by all instances: the text set
 * last is used by any dialog built afterwards, and only one can show until onStop clears the flag.
 */
package com.evledex.fighting.tz.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.tool.MyNetWork;
import com.evledex.fighting.tz.tool.MyStringTool;
import com.evledex.fighting.tz.tool.MyToast;

/*
 * 加载错误显示
 */
public class LoadErrorDialog extends AlertDialog {

    private OnTipClickListener mOnTipClickListener;
    Context mContext;
    /**
     * Static, so setTvContent on one instance changes the text for every dialog built after it.
     */
    private static String tvContent;

    private static boolean isShowing; // 是否正在展示

    public LoadErrorDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setCanceledOnTouchOutside(false);
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        mOnTipClickListener = listener;
    }

    public void setTvContent(String string) {
        // Null or empty input, as MyStringTool.isEmpty judges it, is replaced with a default
        // load-failure message.
        if (MyStringTool.isEmpty(string)) {
            string = "加載失敗，請檢查網絡後重試";
        }
        tvContent = string;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_other_dialog);

        TextView tvContent1 = findViewById(R.id.tv_content1);
        // The text is read only when the view is first built, so calling setTvContent after the
        // first show does not change what is displayed.
        tvContent1.setText(tvContent);
        Button btnExit = findViewById(R.id.btn_exit);
        Button btnRetry = findViewById(R.id.btn_retry);
        btnExit.setOnClickListener(view -> {
            mOnTipClickListener.onClickExit();
            dismiss();
        });
        btnRetry.setOnClickListener(view -> {
            // The listener runs before the network check, so retry work starts even when the
            // dialog stays open.
            mOnTipClickListener.onClickRetry();
            boolean netWork = MyNetWork.isNetWork(mContext);
            if (netWork) {
                dismiss();
            } else {
                MyToast.toast(mContext, mContext.getString(R.string.sg_check_net_try));
            }
        });
    }

    @Override
    public void show() {
        // Repeated calls while any instance is visible are ignored.
        if (!isShowing) {
            isShowing = true;
            super.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here allows a later show().
        isShowing = false;
    }

    public interface OnTipClickListener {
        void onClickExit();

        void onClickRetry();
    }
}
