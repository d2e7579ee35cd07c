// Stand-in for QQ itself (not available here): the screen a share opens; it answers at once, and the answer
// (Tencent.setAnswer) is read when the result reaches the app.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class QqActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
