/*
 * Models one vehicle's live report for a line, read from a "car" XML element by the Simple XML
 * framework. The arrival fields time, distance and stopdis arrive as strings, where "-1" and
 * "null" mean no value; cleanData turns those into null and the has methods treat them as missing.
 * compareTo orders vehicles by time, then distance, then stop count. calculateDisplay turns a
 * format string such as "time&stop,distance" into a label, and getDisplay caches that label per
 * format. Position comes from the nested CarRealTimeInfo when it has one, and otherwise from the
 * latitude and longitude fields.
 */
package com.galbevio.icity.entity;

import android.text.TextUtils;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import timber.log.Timber;

@Root(name = "car")
public class RealTimeBus implements Comparable<RealTimeBus>, Serializable {

    /**
     * Arrival status codes; there is no constant for 2.
     */
    public static class RealtimeBusStatus {
        public static final int BUS_ARRIVAL_STATUS_UNKNOWN = -1;
        public static final int BUS_ARRIVAL_STATUS_NORMAL = 0;
        public static final int BUS_ARRIVAL_STATUS_NOCAR = 1;
        public static final int BUS_ARRIVAL_STATUS_BREAKDOWN = 3;
        public static final int BUS_ARRIVAL_STATUS_OUTDATED = 4;
    }

    /**
     * Marks a missing time, distance or stop count: the has methods treat it as absent and
     * cleanData replaces it with null.
     */
    private static final String EMPTY_VALUE = "-1";

    /**
     * The literal text "null" as sent in a field. Only cleanData checks for it, so the has methods
     * count it as present until cleanData has run.
     */
    private static final String NULL_VALUE = "null";

    /**
     * Required element, while vehicle is optional. Under Simple XML's default, a car element that
     * lacks terminal, stopdis, distance or time fails to parse.
     */
    @Element(name = "terminal")
    String terminal;

    public String getTerminal() {
        // Falls back to the plate when no terminal is set, so the result can still be null when
        // neither is set.
        return null == terminal ? getPlate() : terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    @Element(required = false, name = "vehicle")
    String vehicle;

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    @Element(name = "stopdis")
    String stopdis;

    public String getStopdis() {
        return stopdis;
    }

    public void setStopdis(String stopdis) {
        this.stopdis = stopdis;
    }

    @Element(name = "distance")
    String distance;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * An integer value counts as seconds until arrival, which calculateDisplay and getDisplayTime
     * convert to minutes; non-numeric text is shown unchanged.
     */
    @Element(name = "time")
    String time;

    /**
     * Created up front because getLocation reads it without a null check; setRealTimeInfo(null)
     * would make getLocation throw.
     */
    CarRealTimeInfo realTimeInfo=new CarRealTimeInfo();

    BusRealTimeProvider.RealTimeInterfaceType sourceType;

    String plate;

    /**
     * Boxed so that null means no position; hasLocation and getLocation test for it, and
     * setLatitude and setLongitude box their primitive arguments.
     */
    Double latitude;

    Double longitude;

    double velocity;

    ConnectingLine line;

    public CarRealTimeInfo getRealTimeInfo() {
        return realTimeInfo;
    }

    public void setRealTimeInfo(CarRealTimeInfo realTimeInfo) {
        this.realTimeInfo = realTimeInfo;
    }

    public BusRealTimeProvider.RealTimeInterfaceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(BusRealTimeProvider.RealTimeInterfaceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }


    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public double getVelocity() {
        return velocity;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }

    public String toString() {
        return ("terminal:" + terminal + " @distance:" + distance + " @time:" + time + " @stopdis:" + stopdis + " @vehicle:" + vehicle);

    }

    /**
     * compare bus that closer first
     *
     * @param another
     * @return
     */
    @Override
    public int compareTo(RealTimeBus another) {

        // Only the first field that is an integer on at least one side decides: time, else
        // distance, else stopdis. Within that field an integer sorts before a non-integer, and two
        // integers compare numerically: times "120" against "Nodata" give -1, and "300" against
        // "120" gives 1. The stopdis branch needs integers on both sides, so a bus with a stop
        // count against one without compares as 0. A null argument or a NumberFormatException also
        // leaves 0.
        int result = 0;
        if (null != another) {
            try {
                if (ValidationUtils.isInteger(this.getTime()) || ValidationUtils.isInteger(another.getTime())) {
                    if (ValidationUtils.isInteger(this.getTime()) && !ValidationUtils.isInteger(another.getTime())) {
                        //less time , more important
                        result = -1;
                    } else if (!ValidationUtils.isInteger(this.getTime()) && ValidationUtils.isInteger(another.getTime())) {
                        result = 1;
                    } else {
                        Integer anotherr = Integer.valueOf(another.getTime());

                        Integer thiss = Integer.valueOf(this.getTime());
                        result = thiss.compareTo(anotherr);
                    }

                } else if (ValidationUtils.isInteger(this.getDistance()) || ValidationUtils.isInteger(another.getDistance())) {
                    //(i.e. -1,1) || (1,-1) || (1,1) || (0,1)
                    if (ValidationUtils.isInteger(this.getDistance()) && !ValidationUtils.isInteger(another.getDistance())) {
                        //less distance , more important
                        result = -1;
                    } else if (!ValidationUtils.isInteger(this.getDistance()) && ValidationUtils.isInteger(another.getDistance())) {
                        result = 1;
                    } else {
                        Integer anotherr = Integer.valueOf(another.getDistance());

                        Integer thiss = Integer.valueOf(this.getDistance());
                        result = thiss.compareTo(anotherr);
                    }

                } else if (ValidationUtils.isInteger(this.getStopdis()) && ValidationUtils.isInteger(another.getStopdis())) {
                    if (ValidationUtils.isInteger(this.getStopdis()) && !ValidationUtils.isInteger(another.getStopdis())) {
                        //less stopdis , more important
                        result = -1;
                    } else if (!ValidationUtils.isInteger(this.getStopdis()) && ValidationUtils.isInteger(another.getStopdis())) {
                        result = 1;
                    } else {
                        Integer anotherr = Integer.valueOf(another.getStopdis());

                        Integer thiss = Integer.valueOf(this.getStopdis());
                        result = thiss.compareTo(anotherr);
                    }
                }

            } catch (NumberFormatException e) {
                Timber.e(e, "NumberFormatException when sort");
            }
        }
        return result;
    }

    private String display;

    public void setDisplay(String display) {
        this.display = display;
    }


    /**
     * Time text that hasTime treats as missing, in the same way as EMPTY_VALUE.
     */
    public static final String NO_DATA="Nodata";

    /**
     * Caches calculateDisplay results, keyed by format string. The setters don't clear it, so a
     * label computed once for a format stays the same after time, distance or stopdis change on
     * this object.
     */
    private HashMap<String,String> displayMap = new HashMap<String,String>();

    public String getDisplay(String timeFormat){
         if(!displayMap.containsKey(timeFormat)){
             displayMap.put(timeFormat,calculateDisplay(timeFormat));
         }
         return displayMap.get(timeFormat);
    }

    public ConnectingLine getLine() {
        return line;
    }

    public void setLine(ConnectingLine line) {
        this.line = line;
    }

    /**
     * Resolved from application resources when the class is initialized, so
     * BootstrapApplication.getInstance() must already return the running application before
     * RealTimeBus is first used.
     */
    private static final String MI = BootstrapApplication.getInstance().getString(R.string.meter);
    private static final String MINUTE = BootstrapApplication.getInstance().getString(R.string.minute);
    private static final String ZHAN = BootstrapApplication.getInstance().getString(R.string.zhan);
    private static final String COMMING = BootstrapApplication.getInstance().getString(R.string.bus_is_comming);

    /**
     * Reads the format as comma-separated alternatives, each a list of parts joined by &. It
     * returns the first alternative whose parts all have data, joined together. For
     * "time&stop,distance" with time "130" and stopdis "4", the label is 3 minutes followed by 4
     * stops; with no time it falls back to the distance in meters.
     */
    public String calculateDisplay(String timeFormat) {

        String time = getTime();
        boolean hasTime = hasTime();
        boolean hasStopDis = hasStopDistance();
        boolean hasDistance = hasDistance();
        List<List<CarTimeType>> carTimeTypes = new ArrayList<List<CarTimeType>>();
        timeFormatToList(timeFormat, carTimeTypes);
        StringBuffer display = new StringBuffer();

        // A known integer time under 60 seconds overrides every format: "45" gives 45/60 = 0, so
        // the bus is shown as arriving.
        if (hasTime && ValidationUtils.isInteger(time)) {
            Integer timeInt = Integer.valueOf(time);
            int timeInMinute = timeInt / 60;
            if (0 == timeInMinute) {
                return COMMING;
            }
        }
        for (List<CarTimeType> carTimeTypeList : carTimeTypes) {
            // Stops at the first alternative that produced text; later alternatives are only
            // fallbacks.
            if (display.length() > 0) {
                break;
            }
            for (CarTimeType carTimeType : carTimeTypeList) {
                if (carTimeType.equals(CarTimeType.Time)) {
                    if (hasTime) {
                        if (ValidationUtils.isInteger(time)) {
                            Integer timeInt = Integer.valueOf(time);
                            int timeInMinute = timeInt / 60;
                            // Rounds up to whole minutes: 130 seconds is 2 with remainder 10, so 3
                            // is shown, while 120 shows 2.
                            if (timeInt % 60 > 0) {
                                timeInMinute += 1;
                            }
                            display.append(timeInMinute);
                            display.append(MINUTE);
                        } else {
                            display.append(time);
                        }
                    } else {
                        // Discards this alternative's partial text so that a half-filled label is
                        // never shown; the outer loop then tries the next alternative.
                        display.setLength(0);
                        break;
                    }
                } else if (carTimeType.equals(CarTimeType.StopDis)) {
                    if (hasStopDis) {
                        display.append(getStopdis());
                        display.append(ZHAN);
                    } else {
                        display.setLength(0);
                        break;
                    }
                } else if (carTimeType.equals(CarTimeType.Distance)) {
                    if (hasDistance) {
                        display.append(getDistance());
                        display.append(MI);
                    } else {
                        display.setLength(0);
                        break;
                    }
                } else {
                    // Reached only for a CarTimeType constant not handled above.
                    Timber.e("unexpected value in parse time format in cfg file");
                }
            }
        }

        // Also the result when the format is empty or names no known part.
        if (display.length() == 0) {
            display.append("-");
        }
        return display.toString();
    }


    public enum CarTimeType {
        StopDis, Time, Distance
    }

    /**
     * Fills carTimeTypes with one list per comma-separated alternative, in order. Tokens must
     * equal "time", "stop" or "distance" exactly, with no trimming or case folding, so "time &
     * stop" yields an empty alternative; unknown tokens are dropped. When GalbevioUtils.isEmpty
     * accepts the format, the list is left as it was passed in.
     */
    private static void timeFormatToList(String timeFormat, List<List<CarTimeType>> carTimeTypes) {
        if (!GalbevioUtils.isEmpty(timeFormat)) {
            carTimeTypes.clear();
            List<String> timeSplits = new ArrayList<String>();

            if (timeFormat.contains(",")) {
                String[] splits = timeFormat.split(",");
                timeSplits.addAll(Arrays.asList(splits));
            } else {
                timeSplits.add(timeFormat);
            }
            for (String timeSplit : timeSplits) {

                List<String> timePieceList = new ArrayList<String>();
                List<CarTimeType> timePieceEnumList = new ArrayList<CarTimeType>();

                if (timeSplit.contains("&")) {
                    String[] timePieceArr = timeSplit.split("&");
                    timePieceList.addAll(Arrays.asList(timePieceArr));
                } else {
                    timePieceList.add(timeSplit);
                }
                for (String timePiece : timePieceList) {
                    try {
                        if ("time".equals(timePiece)) {
                            timePieceEnumList.add(CarTimeType.Time);
                        } else if ("stop".equals(timePiece)) {
                            timePieceEnumList.add(CarTimeType.StopDis);
                        } else if ("distance".equals(timePiece)) {
                            timePieceEnumList.add(CarTimeType.Distance);
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                carTimeTypes.add(timePieceEnumList);
            }
        }
    }


    /**
     * Missing means null, "Nodata" or "-1". Unlike hasDistance and hasStopDistance, an empty
     * string counts as present here.
     */
    public boolean hasTime() {
        boolean hasTime = (getTime() != null);
        if (hasTime) {
            //this value is invalid
            if (RealTimeBus.NO_DATA.equals(getTime()) || EMPTY_VALUE.equals(getTime())) {
                hasTime = false;
            }
        }
        return hasTime;
    }

    public boolean hasDistance() {
        return !TextUtils.isEmpty(getDistance()) && !EMPTY_VALUE.equals(getDistance());
    }

    public boolean hasStopDistance() {
        return !TextUtils.isEmpty(getStopdis()) && !EMPTY_VALUE.equals(getStopdis());
    }

    public boolean hasLocation() {
        return getLatitude() != null && getLongitude() != null;
    }

    /**
     * Prefers the location held in realTimeInfo. Otherwise it builds a new Location from latitude
     * and longitude, and returns null when neither source has a value.
     */
    public Location getLocation(){
        Location location = getRealTimeInfo().getLocation();
        if(null==location && null!=getLatitude() && null!=getLongitude()){
            location = new Location(getLatitude(),getLongitude());
        }
        return location;
    }


    /**
     * Integer times become whole minutes rounded up by (t + 59) / 60, so 61 gives 2 and 60 gives
     * 1. Unlike calculateDisplay, 0 gives "0" rather than the arriving text. Non-integer text is
     * returned as it is, unless hasTime rejects it, in which case the result is "-".
     */
    public String getDisplayTime() {
        String time = getTime();
        if (ValidationUtils.isInteger(time)) {
            int timeInMinute = (Integer.parseInt(time) + 59) / 60;
            time = String.valueOf(timeInMinute);
        } else {
            if (!hasTime())
                time = "-";
        }
        return time;
    }

    /**
     * Turns the "null" and "-1" markers in time, stopdis and distance into real nulls. It leaves
     * realTimeInfo, terminal and vehicle alone and does not clear displayMap, so labels that are
     * already cached stay as they were.
     */
    public void cleanData(){
        if (NULL_VALUE.equals(time) || EMPTY_VALUE.equals(time)) {
           time = null;
        }

        if (NULL_VALUE.equals(stopdis) || EMPTY_VALUE.equals(stopdis)) {
            stopdis = null;
        }

        if (NULL_VALUE.equals(distance) || EMPTY_VALUE.equals(distance)) {
           distance = null;
        }
    }



    /**
     * Holds a position and the stop indices around the vehicle, with both indices starting at -1.
     * clear resets every field to the state the constructor leaves.
     */
    @Deprecated
     public static class CarRealTimeInfo implements Serializable{
        Location location;
        int preStopIndex=-1;
        int nextStopIndex=-1;
        String stopdis;
        String distance;
        String time;

        public CarRealTimeInfo() {
        }

        public void clear() {
            location = null;
            preStopIndex = -1;
            nextStopIndex = -1;
            stopdis = null;
            distance = null;
            time = null;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public int getPreStopIndex() {
            return preStopIndex;
        }

        public void setPreStopIndex(int preStopIndex) {
            this.preStopIndex = preStopIndex;
        }

        public int getNextStopIndex() {
            return nextStopIndex;
        }

        public void setNextStopIndex(int nextStopIndex) {
            this.nextStopIndex = nextStopIndex;
        }

        public String getStopdis() {
            return stopdis;
        }

        public void setStopdis(String stopdis) {
            this.stopdis = stopdis;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
