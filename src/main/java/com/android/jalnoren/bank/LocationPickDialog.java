/*
 * A dialog titled with the given name that holds a CityPicker. When its confirm button is pressed,
 * it passes the picked province and city strings to the caller's listener and closes. The listener
 * and title are fixed in the constructor, and the views are looked up in onCreate.
 */
package com.android.jalnoren.bank;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.jalnoren.R;

public class LocationPickDialog extends Dialog {
    private String name;
    private OnCustomDialogListener customDialogListener;
    private Button confirmBtn;
    private CityPicker mCityPicker;

    public LocationPickDialog(Context context, String name, OnCustomDialogListener customDialogListener) {
        super(context);
        this.name = name;
        this.customDialogListener = customDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_location);
        setTitle(name);

        mCityPicker = (CityPicker) findViewById(R.id.citypicker);

        confirmBtn = (Button) findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(confirmListener);
    }

    /**
     * This field is initialized at construction, before onCreate assigns mCityPicker. It only
     * reads the picker on click, and by then onCreate has run.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            customDialogListener.back(mCityPicker.getProvince_string(),
                    mCityPicker.getCity_string());
            dismiss();
        }
    };

    /**
     * Receives the province and city strings exactly as the picker returns them.
     */
    public interface OnCustomDialogListener {
        void back(String province, String city);
    }

}
