/*
 * Tests BootstrapService against the local server that AppHarness starts, getting the service the
 * way a screen gets it, through the app's component. Before each test, setUp starts the server and
 * injects a fresh Injected screen, so every call goes to the server's fixed answers. The tests
 * cover the list calls, a good login and the 401 error body, the raw bus-time map and geocoding.
 * They also check which cars each real-time source keeps and how it tags them, and how the detail
 * calls treat their id lists. The cars helper turns each RealTimeBus into one string so a whole
 * result compares in one assertion.
 */
package com.galbevio.icity.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galbevio.icity.AppHarness;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.ui.BootstrapActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;

/**
 * BootstrapService's calls that no screen makes, answered by the local server, and the rules its code applies.
 */
@RunWith(RobolectricTestRunner.class)
public class BootstrapServiceTest {

    /**
     * The service under test, rebuilt by setUp from a new Injected screen before every test.
     */
    private BootstrapService service;

    /** A screen's injected members, filled by the app's component as every screen's onCreate does. */
    static class Injected extends BootstrapActivity {
        /**
         * The screen is only constructed, never started, so only injection runs: inject fills the
         * inherited bootstrapService field, and that field is returned.
         */
        BootstrapService service() {
            BootstrapApplication.component().inject(this);
            return bootstrapService;
        }
    }

    @Before
    public void setUp() {
        // The server starts first, so every call a test makes is answered locally.
        AppHarness.startServer();
        service = new Injected().service();
    }

    /** "plate:vehicle:source" of each car. */
    private static List<String> cars(List<RealTimeBus> cars) {
        List<String> out = new ArrayList<>();
        for (RealTimeBus car : cars) {
            // Plate, vehicle and source type are joined with colons, so "浙J-10101:浙J-10101:ICT"
            // means plate and vehicle are equal and the car was tagged ICT.
            out.add(car.getPlate() + ":" + car.getVehicle() + ":" + car.getSourceType());
        }
        return out;
    }

    @Test
    public void getNewsListsTheNews() {
        List<String> titles = new ArrayList<>();
        for (News news : service.getNews()) {
            titles.add(news.getTitle());
        }
        // The titles are compared in the order the server returns them.
        assertEquals("[71路调整首班车时间, 台州103路开通]", titles.toString());
    }

    @Test
    public void getUsersListsTheUsers() {
        List<String> names = new ArrayList<>();
        for (User user : service.getUsers()) {
            names.add(user.getUsername() + " " + user.getEmail());
        }
        assertEquals("[demo demo@example.com, lin lin@example.com]", names.toString());
    }

    @Test
    public void getCheckInsListsThePlaces() {
        List<String> names = new ArrayList<>();
        for (CheckIn checkIn : service.getCheckIns()) {
            names.add(checkIn.getName());
        }
        assertEquals("[人民广场, 市政府]", names.toString());
    }

    @Test
    public void authenticateLogsTheUserIn() {
        // The lin account with its right password; the user that comes back carries the names and
        // a session token.
        User user = service.authenticate("lin@example.com", "lin5678");

        assertEquals("Lin Wang", user.getFirstName() + " " + user.getLastName());
        assertNotNull(user.getSessionToken());
    }

    @Test
    public void authenticateWithAWrongPasswordGetsTheServersError() {
        try {
            service.authenticate("demo@example.com", "wrong");
            fail("logged in with a wrong password");
        } catch (RetrofitError e) {
            // A rejected login surfaces as a RetrofitError rather than a return value; its
            // response keeps the 401 status, and getBodyAs parses the JSON body into a Map so the
            // "error" message can be read.
            assertEquals(401, e.getResponse().getStatus());
            assertEquals("invalid email or password", ((Map<?, ?>) e.getBodyAs(Map.class)).get("error"));
        }
    }

    @Test
    public void getBusTimeGivesTheRawMap() {
        // getBusTime returns an untyped HashMap, so the cars are read by hand: "info" holds a list
        // of maps, and each map is cast and read by its "plate" key.
        HashMap time = service.getBusTime(331000, "101路", "市政府", 0, "id");

        List<String> plates = new ArrayList<>();
        for (Object car : (List<?>) time.get("info")) {
            plates.add((String) ((Map<?, ?>) car).get("plate"));
        }
        assertEquals("[浙J-10101, 浙J-10102]", plates.toString());
    }

    @Test
    public void geocoderNamesThePlaceThroughTheWebGeocoderSetting() {
        // Gson turns the returned object back into a JSON tree, so status and
        // result.formatted_address are read by path without relying on its Java type.
        JsonObject answer = new Gson().toJsonTree(service.geocoder(28.6565, 121.4210)).getAsJsonObject();

        assertEquals(0, answer.get("status").getAsInt());
        assertEquals("台州市市政府", answer.getAsJsonObject("result").get("formatted_address").getAsString());
    }

    @Test
    public void shbKeepsTheCarsWithATerminalTaggedAndMerged() {
        // 20路 at its third stop: one bus, and one whose terminal the source reports as "null".
        List<RealTimeBus> cars = service.shb(false, "3100020", 3).getCars();

        assertEquals("[沪B-20001:沪B-20001:SHB]", cars(cars).toString());
    }

    @Test
    public void xxgKeepsTheCarsWithATerminalTaggedAndMerged() {
        // 983路 back to its last stop: two buses, and one whose terminal the source reports as "null".
        List<RealTimeBus> cars = service.xxg(1, "3100983", "983路", "310022").getCars();

        // Of three cars, the one with a "null" terminal is dropped and the other two are kept,
        // each tagged XXG.
        assertEquals("[沪D-98302:沪D-98302:XXG, 沪D-98303:沪D-98303:XXG]", cars(cars).toString());
    }

    @Test
    public void getGalbevioBusRealTimeTagsAndMergesEveryCar() {
        // This source drops nothing: every car in info is kept and tagged ICT.
        List<RealTimeBus> cars = service.getGalbevioBusRealTime(331000, "101路", "市民广场", 0, "id").getInfo();

        assertEquals("[浙J-10101:浙J-10101:ICT]", cars(cars).toString());
    }

    @Test
    public void detailIdsGoJoinedWithCommas() {
        // Both ids go out in one request; the keys are sorted through a TreeSet because a
        // HashMap's order is unspecified.
        assertEquals("[SB01, SB03]", new TreeSet<>(service.getBikesDetail(310000, "id", Arrays.asList("SB01", "SB03")).keySet()).toString());
    }

    @Test
    public void anEmptyIdListAsksNothingAndGivesNull() {
        // An empty list and a null list both give null rather than an empty map, so callers must
        // check for null before reading.
        assertNull(service.getBikesDetail(310000, "id", Collections.<String>emptyList()));
        assertNull(service.getParkDetail(310000, "id", null));
    }

    @Test
    public void parkingDetailsComeBackCleanedWithTheirCounts() {
        HashMap<String, GalbevioParkingStation> parks = service.getParkDetail(310000, "id", Arrays.asList("SP01", "SP02"));

        // The station's string form is its name, and its real-time counts read total 600 and
        // available 137.
        assertEquals("人民广场地下停车场 600/137", parks.get("SP01") + " " + parks.get("SP01").getRealTime().getTotal().intValue()
                + "/" + parks.get("SP01").getRealTime().getAvailable().intValue());
        // SP02 still has a real-time entry, and its available count comes back as 0.
        assertEquals(0, parks.get("SP02").getRealTime().getAvailable().intValue());
    }
}
