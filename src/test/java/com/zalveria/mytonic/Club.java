/*
 * Starts one shared club service for the Robolectric tests, points the app's endpoint constants at
 * it, and restores the seed data and sign-in state between tests. Each test calls signIn first,
 * which resets the service and then writes the seed member's session into the "login" preferences.
 * Tests read or edit the service's live JSON through db and user. waitFor idles the main looper
 * while it polls, so the main-thread callbacks of the app's requests get run.
 */
package com.zalveria.mytonic;

import clubservice.ClubService;
import com.google.gson.JsonObject;
import com.zalveria.mytonic.utils.Constants;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public final class Club {

    public static final String MEMBER = "mario.rossi";
    public static final String PASSWORD = "Forza2024";
    public static final String TOKEN = "5f0c2a9e7d41b386c2e19a4f0b7d3e15";

    private static ClubService service;

    private Club() {}

    /**
     * The service is created on the first call only, but the constants are reassigned on every
     * call, so a test that points DOMAINOPENCIAO elsewhere is undone by the next reset.
     */
    public static synchronized ClubService start() {
        try {
            if (service == null) service = ClubService.start(0, Paths.get("stubs/server/seed.json"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Constants.DOMAINOPENCIAO = service.base + "ws/";
        Constants.DOMAINPAYPALWEBAPP = service.base;
        Constants.DOMAINVIDEOVIMEO = service.base + "vimeo.php?idv=";
        Constants.URLPAYPALPAY = service.base + "pagamentoAPP.php";
        Constants.URLQRCODE = service.base + "qrcodeApp.php";
        return service;
    }

    public static void reset() {
        try {
            start().reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The payment flag is static, so it is cleared here or it would carry from one test into
        // the next.
        ClubService.pagamentoRiuscito = false;
    }

    /** Resets the service and stores the seed member's session in the app, as a login does. */
    public static void signIn() {
        reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("user", MEMBER).putString("token", TOKEN).commit();
    }

    public static JsonObject db() {
        return start().db;
    }

    public static JsonObject user(String name) {
        return start().utente(name);
    }

    /**
     * Polls up to 400 times, idling the main looper and then sleeping 50 ms each time, which gives
     * a condition about 20 seconds; the last check after the loop turns a timeout into an
     * assertion failure.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out waiting for the club service");
    }
}
