// Stand-in for the Zopim support chat SDK (com.zopim.android:sdk), which is not served: a plain
// stand-in that keeps the visitor's details for the chat screen (ZopimChatActivity).
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public final class ZopimChat {

    private static VisitorInfo visitorInfo;

    private ZopimChat() {

    }

    public static void setVisitorInfo(VisitorInfo visitorInfo) {
        ZopimChat.visitorInfo = visitorInfo;
    }

    /**
     * Null until setVisitorInfo is called.
     */
    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
