/*
 * Checks GSONManager.getJSONfromURL against an in-process HTTP server started on a free port
 * before each test and stopped after it. One endpoint returns a one-element JSON list whose recipe
 * name is "Paella" only when the request carries an AuthHMAC authorization with the "recetas" id,
 * so a correct name proves the request was signed. Another always answers 500 and counts calls,
 * which shows how many tries are made and that the result is then null.
 */
package com.jalnotra.mobile.recetas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnotra.mobile.recetas.model.RecipeListElementDummy;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSONManagerTest {
    private HttpServer server;
    private final AtomicInteger failures = new AtomicInteger();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", ex -> {
            boolean signed = ex.getRequestHeaders().getFirst("Authorization").startsWith("AuthHMAC recetas:");
            byte[] body = ("[{\"receta\":{\"id\":5,\"name\":\"" + (signed ? "Paella" : "?")
                    + "\",\"coste\":{\"id\":1,\"name\":\"Bajo\"}}}]").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/broken", ex -> {
            failures.incrementAndGet();
            // A length of -1 sends the 500 with no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void aSignedRequestsBodyIsParsedIntoTheGivenType() {
        RecipeListElementDummy[] list = (RecipeListElementDummy[]) GSONManager.getJSONfromURL(url("/list"),
                RecipeListElementDummy[].class);
        assertEquals(1, list.length);
        assertEquals(5, list[0].receta.id);
        assertEquals("Paella", list[0].receta.name);
        assertEquals("Bajo", list[0].receta.coste.name);
    }

    @Test
    public void aNon200AnswerIsTriedAgainThenGivesNull() {
        long start = System.currentTimeMillis();
        assertNull(GSONManager.getJSONfromURL(url("/broken"), RecipeListElementDummy[].class));
        // Two calls mean one retry, and at least a second passes across them, so the client pauses
        // between tries.
        assertEquals(2, failures.get());
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
