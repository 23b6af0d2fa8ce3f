package com.dorvinor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Base of the test classes that boot a fresh server before each test and close the one they end with. */
abstract class ServerTest {

    protected TestServer server;

    @BeforeEach
    void boot() throws Exception {
        server = new TestServer();
    }

    @AfterEach
    void shutdown() throws Exception {
        server.close();
    }
}
