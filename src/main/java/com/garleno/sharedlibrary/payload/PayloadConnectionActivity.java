/*
 * Shows payload state; connected means a packet arrived within the last 2000 ms, which is false
 * before any arrives, since the time then is 0.
 */
package com.garleno.sharedlibrary.payload;

import com.garleno.sharedlibrary.*;

public class PayloadConnectionActivity extends TextScreenActivity {
    @Override
    protected String text() {
        StaticApp app = StaticApp.getInstance();
        return "Payload enabled: " + app.isPayloadEnabled() + "\nConnected: " + (System.currentTimeMillis() - app.payload.lastTimeReceivedPacket < 2000)
                + "\nDropping: " + app.payload.ignis.dropping;
    }
}
