/*
 * Robolectric tests of FeatureManager's unlock and registration rules. Each test gets a test
 * instance with a fixed address and user id "7", plus a listener that records every notification
 * in heard. Server replies are not fetched: check and register hand a reply string straight to an
 * operation's processResponse, with the manager set as that operation's listener. setUp computes
 * the expected unlock hash the same way the code under test is expected to. Statics are reset
 * before and after every test.
 */
package com.dorrario.android.atmsapp.deviceusermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrario.android.atmsapp.DeviceRegistrationTest;
import com.dorrario.android.atmsapp.FeatureManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FeatureManager's local rules, with server answers fed through the operations as they deliver
 * them. The hash is computed here for a made-up address and code, on the test instance only.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureManagerTest {
    private static final String EMAIL = "tester@example.org";
    private static final String CODE = "4711";
    private final List<String> heard = new ArrayList<>();
    private FeatureManager featureManager;
    private String hash;

    @Before
    public void setUp() throws Exception {
        DeviceRegistrationTest.resetStatics();
        featureManager = FeatureManager.getTestInstance(RuntimeEnvironment.getApplication());
        featureManager.setUserEmailAddress(EMAIL);
        featureManager.setUserId("7");
        featureManager.setOnChangeListener(new FeatureManager.Listener() {
            public void onSpecialFeaturesUnlockStatusChanged(FeatureManager sender, boolean unlocked) {
                heard.add("unlocked=" + unlocked);
            }

            public void onFeatureManagerNeedsUnlockCode(FeatureManager sender) {
                heard.add("needs code");
            }
        });
        hash = sha1(featureManager.getDeviceToken() + "|" + EMAIL + "|" + CODE);
    }

    @After
    public void tearDown() throws Exception {
        DeviceRegistrationTest.resetStatics();
    }

    @Test
    public void hashFromCheckAsksForCodeUntilTheMatchingCodeIsStored() {
        assertTrue(featureManager.areSpecialFeaturesLocked());
        check("{\"userId\":\"7\",\"unlockCodeHash\":\"" + hash + "\"}");
        assertEquals(hash, featureManager.getUnlockCodeHash());
        // The order matters: the manager first reports that it is locked, then asks for a code.
        assertEquals(List.of("unlocked=false", "needs code"), heard);

        // "4712" differs from the stored code by one digit, so it must not match the hash.
        assertFalse(featureManager.isValidUnlockCode("4712"));
        featureManager.setUserUnlockCode(CODE);
        assertTrue(featureManager.areSpecialFeaturesUnlocked());
        assertFalse(featureManager.areSpecialFeaturesLocked());

        // A repeated check with the same hash, now that the matching code is stored, adds only
        // "unlocked=true".
        check("{\"userId\":\"7\",\"unlockCodeHash\":\"" + hash + "\"}");
        assertEquals(List.of("unlocked=false", "needs code", "unlocked=true"), heard);
    }

    @Test
    public void absentHashIsIgnoredAndEmptyHashRelocks() {
        check("{\"userId\":\"7\",\"unlockCodeHash\":\"" + hash + "\"}");
        featureManager.setUserUnlockCode(CODE);
        heard.clear();

        // A reply without the unlockCodeHash key must leave both the hash and the listener
        // untouched.
        check("{\"userId\":\"7\"}");
        assertEquals(hash, featureManager.getUnlockCodeHash());
        assertTrue(heard.isEmpty());

        // An empty hash, unlike a missing one, replaces the stored hash and relocks. Only
        // "unlocked=false" is heard, with no request for a code.
        check("{\"userId\":\"7\",\"unlockCodeHash\":\"\"}");
        assertEquals("", featureManager.getUnlockCodeHash());
        assertFalse(featureManager.areSpecialFeaturesUnlocked());
        assertEquals(List.of("unlocked=false"), heard);
    }

    @Test
    public void checkReplyForAnotherOrNoUserIsIgnored() {
        // A reply for user "8" and a reply with no userId are both dropped, so the hash keeps its
        // starting value "".
        check("{\"userId\":\"8\",\"unlockCodeHash\":\"" + hash + "\"}");
        check("{\"unlockCodeHash\":\"" + hash + "\"}");
        assertEquals("", featureManager.getUnlockCodeHash());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void hashForAnEmptyAddressNeverMatches() {
        String device = featureManager.getDeviceToken();
        // The hash is built over "token||4711", which is what an empty address would give, and it
        // still must not validate.
        assertFalse(FeatureManager.isValidUnlockCodeForHash(CODE, sha1(device + "||" + CODE), device, ""));
    }

    @Test
    public void registerReplyStoresUserIdOnlyForThisDeviceAndAddress() {
        // The id is cleared first so that any id stored by a reply shows up in getUserId.
        featureManager.setUserId("");
        String device = "\"deviceId\":\"" + featureManager.getDeviceToken() + "\"";
        // A failed reply and a reply for another address must both leave the id empty.
        register("{\"success\":false," + device + ",\"emailAddress\":\"" + EMAIL + "\",\"userId\":\"9\"}");
        register("{\"success\":true," + device + ",\"emailAddress\":\"other@example.org\",\"userId\":\"9\"}");
        assertEquals("", featureManager.getUserId());

        register("{\"success\":true," + device + ",\"emailAddress\":\"" + EMAIL + "\",\"userId\":\"9\"}");
        // An empty userId in a later successful reply must not overwrite the stored "9".
        register("{\"success\":true," + device + ",\"emailAddress\":\"" + EMAIL + "\",\"userId\":\"\"}");
        assertEquals("9", featureManager.getUserId());
    }

    @Test
    public void deregisterClearsLocalStateAndTellsListener() {
        check("{\"userId\":\"7\",\"unlockCodeHash\":\"" + hash + "\"}");
        featureManager.setUserUnlockCode(CODE);
        heard.clear();

        featureManager.deregisterDevice();

        // Joining the four values gives "" only if each one is empty; a null among them would
        // append "null".
        assertEquals("", featureManager.getUserEmailAddress() + featureManager.getUserId()
                + featureManager.getUnlockCodeHash() + featureManager.getUserUnlockCode());
        // Deregistering is expected to notify the listener twice, both times with false.
        assertEquals(List.of("unlocked=false", "unlocked=false"), heard);
    }

    private void check(String answer) {
        CheckPrivilegesOperation operation = new CheckPrivilegesOperation("http://127.0.0.1:8642/dum/CheckPrivileges",
                featureManager.getDeviceToken(), featureManager.getUserId());
        operation.setListener(featureManager);
        operation.processResponse(answer);
    }

    private void register(String answer) {
        RegisterDeviceOperation operation = new RegisterDeviceOperation("http://127.0.0.1:8642/dum/RegisterDevice",
                featureManager.getDeviceToken(), "Robolectric", EMAIL);
        operation.setListener(featureManager);
        operation.processResponse(answer);
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %040x pads it to 40 digits, so leading zero
            // bytes are not lost.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (Exception e) {
            // The checked exception from getInstance is rethrown as an error, so it fails the
            // test.
            throw new AssertionError(e);
        }
    }
}
