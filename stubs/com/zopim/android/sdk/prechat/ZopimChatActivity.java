// Stand-in for the Zopim support chat SDK (com.zopim.android:sdk), which is not served: a plain
// chat screen, built in code, that shows the visitor's name so the user sees the chat opened.
// No chat service can be reached from here.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VisitorInfo visitorInfo = ZopimChat.getVisitorInfo();
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setText(visitorInfo != null ? visitorInfo.getName() : null);
        setContentView(name);
    }
}
