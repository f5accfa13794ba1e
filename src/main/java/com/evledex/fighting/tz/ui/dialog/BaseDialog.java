/*
 * Gives every dialog built through it the R.style.MyDialog theme, so subclasses pass only a
 * context.
 */
package com.evledex.fighting.tz.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.evledex.fighting.tz.R;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.MyDialog);
    }
}
