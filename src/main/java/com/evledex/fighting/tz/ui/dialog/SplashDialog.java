/*
 * A dialog that shows the sg_splash_dialog layout and starts the load_tv loading animation as soon
 * as it is constructed. Its dismiss stops that animation before closing the dialog.
 */
package com.evledex.fighting.tz.ui.dialog;

import android.content.Context;

import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.widget.LoadingTextView;

/**
 *
 * 开屏页
 */

public class SplashDialog extends BaseDialog {
    private LoadingTextView mLoadingTextView;
    public SplashDialog(Context context) {
        super(context);
        setContentView(R.layout.sg_splash_dialog);
        mLoadingTextView = findViewById(R.id.load_tv);
        mLoadingTextView.showAndPlay();
    }

    @Override
    public void dismiss() {
        if(mLoadingTextView!=null){
            mLoadingTextView.hideAndStop();
        }
        super.dismiss();
    }
}
