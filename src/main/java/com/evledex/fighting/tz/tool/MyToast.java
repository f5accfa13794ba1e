package com.evledex.fighting.tz.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyToast {
	
	/**
	 * Reusing one Toast makes a new message replace the shown one instead of queuing; it is made with
	 * the application context, so it keeps no Activity alive.
	 */
	private static Toast toast = null;  

	/** 顯示Toast內容 */
    public static void toast(final Context ctx, final String msg){
    	
    	boolean mainThread = Looper.getMainLooper() == Looper.myLooper();  
		// Toasts must be made on the main looper, so other threads post the work there.
		if(mainThread) {  
			// 主執行緒中執行, toast直接運行  
			doShowToast(ctx, msg);  
		}  
		else {  
			// 創建一個回調在主執行緒中運行  
			Handler handler = new Handler(Looper.getMainLooper()); 	
			handler.post(new Runnable() {  
				public void run() {  
					doShowToast(ctx, msg);  
				}  
			});
		}  	
    }
	
	
	/** 執行顯示 */
	private static void doShowToast(Context context, String msg)  
	{
		if(toast == null) {  
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		}  
		else{  
			toast.setText(msg);  
		}
		toast.show();
	}
}
