package com.eldevex.microatmsdk;

import static com.eldevex.microatmsdk.CallingApp.CALLER;
import static com.eldevex.microatmsdk.CallingApp.extras;
import static com.eldevex.microatmsdk.CallingApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.CardService;
import stubs.Type1Reader;

@RunWith(RobolectricTestRunner.class)
public class Type1ReaderJobTest {

    @Test
    public void readerEndsHoldingTheKeysTheServiceIssued() throws Exception {
        final Type1Reader reader = new Type1Reader("AF60S-000777", "FFFF000777E00000", false);

        run(extras(CALLER + ",TXN_ID=K1,TYPE=4,MICROATM_MANUFACTURER=1"), reader, screen -> reader.desKey != null);

        JsonObject issued = CardService.keysOf("FFFF000777E00000");
        assertEquals(issued.get("tmk").getAsString(), reader.mainKey);
        assertEquals(issued.get("pinKey").getAsString(), reader.pinKey);
        assertEquals(issued.get("macKey").getAsString(), reader.macKey);
        assertEquals(issued.get("desKey").getAsString(), reader.desKey);
    }

    @Test
    public void refusedMainKeyEndsTheScreen() throws Exception {
        Type1Reader reader = new Type1Reader("AF60S-000778", "FFFF000778E00000", true);

        CallingApp.Result result = run(extras(CALLER + ",TXN_ID=K2,TYPE=4,MICROATM_MANUFACTURER=1"), reader, null);

        assertTrue(result.screen instanceof MATMKeyInjectionScreen);
        assertEquals("Import Main Key failed", ShadowToast.getTextOfLatestToast());
        assertNull(reader.pinKey);
    }
}
