package com.jalnoren.mychat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.jalnoren.R;
import com.jalnoren.base.BaseActivity;

/**
 * Edits one text, such as a group name: it comes in under "data" and the saved text goes back
 * under "data".
 */
public class EditActivity extends BaseActivity {

    private EditText etText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        etText = (EditText) findViewById(R.id.et_text);
        // A missing "data" leaves the field empty.
        etText.setText(getIntent().getStringExtra("data"));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving returns RESULT_OK with the trimmed text. Leaving any other way returns no
                // data.
                setResult(RESULT_OK, new Intent().putExtra("data", etText.getText().toString().trim()));
                finish();
            }
        });
    }
}
