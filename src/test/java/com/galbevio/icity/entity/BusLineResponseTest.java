/*
 * Parses a BusLineResponse from JSON that has two directions of stations and checks
 * toBusLineInfo(1). The resulting BusLineInfo gets direction 1's stations and real-time value, the
 * response's numeric id as the string "42", its type, and a zero-padded start time. The response's
 * own shared info stays unchanged.
 */
package com.galbevio.icity.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class BusLineResponseTest {

    @Test
    public void toBusLineInfoTakesOneDirectionAndLeavesTheSharedInfo() {
        BusLineResponse response = new Gson().fromJson("{\"id\":42,\"type\":\"公交\","
                + "\"info\":{\"departure_start_time\":\"5:30\",\"departure_station\":\"A\"},"
                + "\"station_list\":{\"0\":[{\"stop_name\":\"A\"},{\"stop_name\":\"B\"}],"
                + "\"1\":[{\"stop_name\":\"B\"},{\"stop_name\":\"A\"},{\"stop_name\":\"C\"}]},"
                + "\"route_list\":{\"0\":[]},\"real_time\":{\"1\":\"rt1\"}}", BusLineResponse.class);

        BusLineInfo info = response.toBusLineInfo(1);

        assertEquals(3, info.getStation_list().size());
        assertEquals("B", info.getStation_list().get(0).stop_name);
        // route_list has no "1" entry, so direction 1's step list stays null rather than empty.
        assertNull(info.getStep_list());
        assertEquals("rt1", info.getReal_time());
        assertEquals("42", info.getId());
        assertEquals("公交", info.getType());
        assertEquals("05:30", info.getDeparture_start_time());
        // The stations and the padded time exist only in the copy: the shared info still has no
        // station list and still reads "5:30".
        assertNull(response.getInfo().getStation_list());
        assertEquals("5:30", response.getInfo().getDeparture_start_time());
    }
}
