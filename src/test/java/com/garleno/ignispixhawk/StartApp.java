package com.garleno.ignispixhawk;

import org.junit.Test;

/** Starts the app and uses it as a user who allows what it asks for: see the README. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        if (System.getProperty("connection") != null) {
            restart(Integer.getInteger("connection"));
        }
        use(Integer.getInteger("seconds", 10));
    }
}
