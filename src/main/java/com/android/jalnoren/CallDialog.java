/*
 * Shows a small call prompt. call opens the dialer with a fixed number already filled in, without
 * placing the call, and then closes; cancel closes the prompt, and so does any touch event the
 * activity receives.
 */
package com.android.jalnoren;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.jalnoren.base.BaseActivity;

public class CallDialog  extends BaseActivity{

	/** Called when the activity is first created. */  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.call_layout);  
    }  
      
    public void call(View v){  
        Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));  
        startActivity(intent);  
        finish();  
    }  

    public void cancel(View v){  
        finish();  
    }  
      
    public boolean onTouchEvent(MotionEvent event){  
        finish();  
        return true;  
    }  
  
}
