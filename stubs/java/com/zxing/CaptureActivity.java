// Stand-in for the app's camera scanner activity (com.zxing.CaptureActivity, a ZXing-based
// scanner that is not here). There is no camera: the code in front of it is typed into the EditText
// ("Code in front of the camera"), and "Scan" returns RESULT_OK with the String extra "result" =
// that text, as a successful scan does. Back returns RESULT_CANCELED. UI built in code.
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private EditText codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        codeView = new EditText(this);
        codeView.setHint("Code in front of the camera");
        layout.addView(codeView);
        Button scan = new Button(this);
        scan.setText("Scan");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = codeView.getText().toString();
                if (text.isEmpty()) {
                    return; // nothing read yet: a scanner keeps looking
                }
                Intent data = new Intent();
                data.putExtra("result", text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(scan);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
