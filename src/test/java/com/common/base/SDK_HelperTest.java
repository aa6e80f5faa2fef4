/*
 * Under a French locale, checks that SDK_Helper reports the country "FR" and that a map given to
 * notifyGame reaches the game as the JSON message Game.received reads.
 */
package com.common.base;

import static org.junit.Assert.assertEquals;

import com.common.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SDK_HelperTest {
    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryAndNotify() throws Exception {
        // MyActivity is set up before SDK_Helper is called.
        Game.start();
        assertEquals("FR", SDK_Helper.getCountry());

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("gold", 10);
        SDK_Helper.notifyGame("onGold", map);
        assertEquals(10, Game.received("onGold").getInt("gold"));
    }
}
