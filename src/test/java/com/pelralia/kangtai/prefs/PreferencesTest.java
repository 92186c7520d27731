/*
 * Writes the password and tariff through one Preferences and reads them through a new one, so the
 * values must come from storage. The password reads back as a 32-character uppercase hex string
 * rather than the plain text, and 0.25 is exact in float, hence the zero delta.
 */
package com.pelralia.kangtai.prefs;

import static org.junit.Assert.assertEquals;

import com.pelralia.kangtai.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pelralia.kangtai.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PreferencesTest {

    @Test
    public void keepsThePasswordAsItsMd5AndTheTariff() {
        Preferences preferences = new Preferences(MyApplication.getInstance());
        preferences.setPassword("secret");
        preferences.savePriceData(0.25f, 2);

        Preferences later = new Preferences(MyApplication.getInstance());
        assertEquals("5EF50BDFAEBA5BE9DABDC9804099A663", later.getPassword());
        assertEquals(0.25f, later.getPrice(), 0f);
        assertEquals(2, later.getPriceUnit());
    }
}
