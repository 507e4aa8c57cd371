/*
 * Tests CarManager in two parts. processLine turns nearby stations into an ordered map of
 * home-list rows keyed by line name, and the real-time lookup picks a source for each bus type.
 * processLine reads GalbevioSettings switches and ICityConfigManager models, which every test in
 * the process shares, so the test that changes them puts them back in a finally block. The
 * real-time test sets the provider's header, the current city and a service aimed at the local
 * server, then asks CarManager for cars and checks that each car carries its source and its line.
 */
package com.galbevio.icity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbevio.icity.AppHarness;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RestAdapter;

/**
 * The rules the home list rests on: which lines become rows (the bus, metro and DiDi switches, the row cap)
 * and which real-time source serves a line.
 */
@RunWith(RobolectricTestRunner.class)
public class CarManagerTest {

    /** 1路 at five stops (one listed twice), D1 (DiDi) and 2号线, typed by its metro station. */
    private static final String STATIONS = "["
            + "{name:'B', station_type:'公交', connecting_lines:["
            + "  {id:1, name:'1路', bus_type:'公交', direction:0, stop_id:11, distanceToCenter:300},"
            + "  {id:1, name:'1路', bus_type:'公交', direction:1, stop_id:12, distanceToCenter:310},"
            + "  {id:1, name:'1路', bus_type:'公交', direction:0, stop_id:11, distanceToCenter:300},"
            + "  {id:3, name:'D1', bus_type:'滴滴', direction:0, stop_id:31, distanceToCenter:50}]},"
            + "{name:'A', station_type:'地铁', connecting_lines:["
            + "  {id:2, name:'2号线', direction:0, stop_id:21, distanceToCenter:20},"
            + "  {id:1, name:'1路', bus_type:'公交', direction:0, stop_id:13, distanceToCenter:100},"
            + "  {id:1, name:'1路', bus_type:'公交', direction:1, stop_id:14, distanceToCenter:500},"
            + "  {id:1, name:'1路', bus_type:'公交', direction:0, stop_id:15, distanceToCenter:900}]}]";

    /**
     * Gson reads this JSON even though its keys are unquoted and its strings use single quotes.
     */
    private static List<GalbevioBusStation> stations() {
        return new Gson().fromJson(STATIONS, new TypeToken<List<GalbevioBusStation>>() { }.getType());
    }

    /**
     * The keys are copied in iteration order, so the assertions check the order of the rows as
     * well as which rows exist.
     */
    private static List<String> keys(Map<String, SelectableList<ConnectingLine>> rows) {
        return new ArrayList<>(rows.keySet());
    }

    @Test
    public void processLineMakesOneRowPerNameNearestFirstCappedAtFour() {
        Map<String, SelectableList<ConnectingLine>> rows = CarManager.getInstance().processLine(stations());

        // TAXI comes first although no station lists it. The other rows follow their nearest stop:
        // 2号线 at 20, D1 at 50, then 1路 at 100.
        assertEquals(Arrays.asList("TAXI", "2号线", "D1", "1路"), keys(rows));
        assertTrue(rows.get("TAXI").get(0) instanceof ConnectingLineTaizhouTaxi);
        SelectableList<ConnectingLine> bus = rows.get("1路");
        assertEquals(GalbevioSettings.MAX_COUNT_IN_ONE_LINE, bus.size());
        // 1路's stops sorted by distance are 13 (100), 11 (300), 12 (310), 14 (500) and 15 (900),
        // and the cap of four cuts off 15.
        long[] stops = new long[bus.size()];
        for (int i = 0; i < stops.length; i++) {
            stops[i] = bus.get(i).getStop_id();
        }
        // the duplicate of stop 11 is dropped, and the farthest (stop 15) is over the cap
        assertEquals("[13, 11, 12, 14]", Arrays.toString(stops));
        // Each kept line keeps a link to its station: the nearest, stop 13, belongs to station A.
        assertEquals("A", bus.get(0).getStation().getName());
    }

    @Test
    public void processLineLeavesOutWhatTheSwitchesAndTheConfigTurnOff() {
        try {
            // With the bus and metro switches off, only the taxi row and the DiDi line remain.
            GalbevioSettings.setMetroEnable(false);
            GalbevioSettings.setBusEnable(false);
            assertEquals(Arrays.asList("TAXI", "D1"), keys(CarManager.getInstance().processLine(stations())));

            GalbevioSettings.setBusEnable(true);
            // Bus back on and DiDi off: D1 goes while 1路 returns, and 2号线 stays out because metro
            // is still off.
            GalbevioSettings.setDiDiEnable(false);
            assertEquals(Arrays.asList("TAXI", "1路"), keys(CarManager.getInstance().processLine(stations())));

            GalbevioSettings.setDiDiEnable(true);
            // Turning the config models off removes D1 and TAXI even though the DiDi switch is
            // back on, so a row needs both the switch and the model.
            ICityConfigManager.getInstance().setModelAvailable("didi_enable", false);
            ICityConfigManager.getInstance().setModelAvailable("call_taxi_enable", false);
            assertEquals(Arrays.asList("1路"), keys(CarManager.getInstance().processLine(stations())));
        } finally {
            GalbevioSettings.setMetroEnable(true);
            GalbevioSettings.setBusEnable(true);
            GalbevioSettings.setDiDiEnable(true);
            // Reloading the config restores the two models turned off above; without this, later
            // tests would start with them off.
            GalbevioSettings.loadICityConfig();
        }
    }

    @Test
    public void eachBusTypeGetsItsRealTimeFromTheSourceTheHeaderNames() {
        AppHarness.startServer();
        HashMap<String, String> header = new HashMap<>();
        header.put("公交浦西", "SHB");
        header.put("公交浦东", "XXG");
        header.put("公交", "ICT");
        // The header maps each bus type to a source name, and the provider is the shared instance
        // that CarManager consults.
        BusRealTimeProvider.getInstance().setAllInterfaces(header);
        GalbevioCity shanghai = new GalbevioCity();
        shanghai.setId(310000);
        // The current city is set to 310000 so the real-time requests ask for that city's data.
        GalbevioSettings.changeCurrentCity(shanghai);
        // This service is built directly on a RestAdapter aimed at URL_BASE instead of coming
        // through injection.
        BootstrapService service = new BootstrapService(new RestAdapter.Builder().setEndpoint(Constants.Http.URL_BASE).build());
        // each line at a stop its data has a bus coming to
        List<ConnectingLine> lines = new Gson().fromJson("["
                + "{id:3100071, name:'71路', bus_type:'公交浦西', direction:0, station_index:3, stop_id:310011},"
                + "{id:3100983, name:'983路', bus_type:'公交浦东', direction:0, station_index:3, stop_id:310061},"
                + "{id:3100802, name:'802路', bus_type:'公交', direction:0, station_index:2, stop_id:310011,"
                + " station:{name:'人民广场'}}]", new TypeToken<List<ConnectingLine>>() { }.getType());

        BusRealTimeProvider.RealTimeInterfaceType[] expected = {BusRealTimeProvider.RealTimeInterfaceType.SHB,
                BusRealTimeProvider.RealTimeInterfaceType.XXG, BusRealTimeProvider.RealTimeInterfaceType.ICT};
        // Each line must report real time, get at least one car back, and have every car tagged
        // with the expected source and linked to that same line object.
        for (int i = 0; i < lines.size(); i++) {
            ConnectingLine line = lines.get(i);
            assertTrue(line.getName(), CarManager.getInstance().hasRealTimeInfo(line));
            List<RealTimeBus> cars = CarManager.requestCarRealTimeInfo(line, service);
            assertFalse(line.getName(), cars.isEmpty());
            for (RealTimeBus car : cars) {
                assertEquals(line.getName(), expected[i], car.getSourceType());
                assertEquals(line, car.getLine());
            }
        }

        ConnectingLine metro = new ConnectingLine();
        metro.setBus_type("地铁");
        assertFalse(CarManager.getInstance().hasRealTimeInfo(metro));
        // A metro line has no source: hasRealTimeInfo is false, and the request returns null
        // rather than an empty list.
        assertNull(CarManager.requestCarRealTimeInfo(metro, service));
        try {
            // With the global real-time switch off, even a 公交浦西 line reports no real time; the
            // finally block turns it back on for later tests.
            GalbevioSettings.setRealTimeEnable(false);
            assertFalse(CarManager.getInstance().hasRealTimeInfo(lines.get(0)));
        } finally {
            GalbevioSettings.setRealTimeEnable(true);
        }
    }
}
