/*
 * Checks that setAllInterfaces takes a header value only when it exactly names a known source:
 * "XXG" and "ICT" are taken, while "shb" and "FERRY" are not, so those types keep what they had
 * (XXG and null), and 公交, absent from the map, still reads ICT.
 */
package com.galbevio.icity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galbevio.icity.core.BusRealTimeProvider.RealTimeInterfaceType;

import java.util.HashMap;

import org.junit.Test;

public class BusRealTimeProviderTest {

    @Test
    public void setAllInterfacesTakesOnlyKnownSourcesAndKeepsTheRest() {
        BusRealTimeProvider provider = new BusRealTimeProvider();
        HashMap<String, String> apis = new HashMap<>();
        apis.put("公交浦西", "XXG");
        apis.put("公交浦东", "shb");
        apis.put("轮渡", "FERRY");
        apis.put("地铁", "ICT");

        // The provider is a fresh instance here, so the values read afterwards come only from its
        // own state and this map.
        provider.setAllInterfaces(apis);

        assertEquals(RealTimeInterfaceType.XXG, provider.getInterfaceByCarType("公交浦西"));
        assertEquals(RealTimeInterfaceType.XXG, provider.getInterfaceByCarType("公交浦东"));
        assertNull(provider.getInterfaceByCarType("轮渡"));
        assertEquals(RealTimeInterfaceType.ICT, provider.getInterfaceByCarType("地铁"));
        assertEquals(RealTimeInterfaceType.ICT, provider.getInterfaceByCarType("公交"));
    }
}
