/*
 * Copies a map SDK transit step into plain fields through the static from method, keeping the
 * waypoints as Location objects, the vehicle type, the bus name and the instructions.
 */
package com.galbevio.icity.entity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.MassTransitRouteLine;

import com.galbevio.icity.core.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Serializable copy of one step of a transit route, so that the steps can travel in an Intent.
 */
public class NinjaTransitStep implements Serializable {

    /**
     * Waypoints in the order the step gives them.
     */
    List<Location> wayPoints;
    MassTransitRouteLine.TransitStep.StepVehicleInfoType vehileType;
    BusInfo busInfo;
    String instructions;

    public static NinjaTransitStep from(MassTransitRouteLine.TransitStep step) {
        NinjaTransitStep ninjaStep = new NinjaTransitStep();
        // A step without waypoints keeps null here rather than an empty list.
        if (step.getWayPoints() != null) {
            ninjaStep.wayPoints = new ArrayList<>();
            for (LatLng latLng : step.getWayPoints()) {
                ninjaStep.wayPoints.add(Location.from(latLng));
            }
        }
        // Java enums serialize by name, so the SDK's vehicle type enum can be kept as it is.
        ninjaStep.vehileType = step.getVehileType();
        if (step.getBusInfo() != null) {
            // Only the bus name is copied; BusInfo holds nothing else.
            ninjaStep.busInfo = new BusInfo(step.getBusInfo().getName());
        }
        ninjaStep.instructions = step.getInstructions();
        return ninjaStep;
    }

    public List<Location> getWayPoints() {
        return wayPoints;
    }

    public MassTransitRouteLine.TransitStep.StepVehicleInfoType getVehileType() {
        return vehileType;
    }

    public BusInfo getBusInfo() {
        return busInfo;
    }

    public String getInstructions() {
        return instructions;
    }

    public static class BusInfo implements Serializable {
        String name;

        public BusInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
