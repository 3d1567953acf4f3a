/*
 * Opens the unlock screen with the registration statics cleared and checks how the code field,
 * button and error text react to typing, clicking and the enter key. The statics are cleared again
 * afterwards, so later tests start without what this one stored.
 */
package com.dorrario.android.atmsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The unlock screen: with no hash from the server every code is refused. */
@RunWith(RobolectricTestRunner.class)
public class UnlockCodeTest {
    private UnlockCodeActivity screen;
    private EditText code;
    private View error;
    private View button;

    @Before
    public void setUp() throws Exception {
        DeviceRegistrationTest.resetStatics();
        screen = Robolectric.buildActivity(UnlockCodeActivity.class).setup().get();
        code = screen.findViewById(R.id.unlockCodeEditText);
        error = screen.findViewById(R.id.errorTextView);
        button = screen.findViewById(R.id.unlockButton);
    }

    @After
    public void tearDown() throws Exception {
        DeviceRegistrationTest.resetStatics();
    }

    @Test
    public void refusedCodeShowsErrorAndClearsField() {
        assertEquals(View.INVISIBLE, error.getVisibility());
        // The button follows the field: off while it is empty, on as soon as text is typed, and
        // off again once a refused code clears it.
        assertFalse(button.isEnabled());
        code.setText("1234");
        assertTrue(button.isEnabled());

        button.performClick();

        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("", code.getText().toString());
        assertFalse(button.isEnabled());
        // A refused code leaves the stored unlock code empty.
        assertEquals("", FeatureManager.getInstance(RuntimeEnvironment.getApplication()).getUserUnlockCode());
    }

    @Test
    public void enterKeySubmitsOnlyATypedCode() {
        // With nothing typed, the enter key submits nothing, so no error appears.
        code.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(View.INVISIBLE, error.getVisibility());

        code.setText("1234");
        // With a code typed, the same key does what the button does.
        code.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("", code.getText().toString());
    }
}
