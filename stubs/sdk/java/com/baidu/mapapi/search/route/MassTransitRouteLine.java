// Stand-in for the Baidu search SDK's MassTransitRouteLine (the SDK is served by no registry): a
// transit route, parcelable with its steps. getNewSteps holds one list per leg, each with its
// alternatives (the stand-in gives one). Distance in metres, duration in seconds, price in yuan.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.core.TrainInfo;

import java.util.ArrayList;
import java.util.List;

public class MassTransitRouteLine implements Parcelable {
    private final int distance;
    private final int duration;
    private final int price;
    private final List<List<TransitStep>> newSteps;

    MassTransitRouteLine(int distance, int duration, int price, List<List<TransitStep>> newSteps) {
        this.distance = distance;
        this.duration = duration;
        this.price = price;
        this.newSteps = newSteps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public int getPrice() {
        return price;
    }

    public List<List<TransitStep>> getNewSteps() {
        return newSteps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeInt(price);
        dest.writeInt(newSteps.size());
        for (List<TransitStep> leg : newSteps) {
            dest.writeTypedList(leg);
        }
    }

    public static final Creator<MassTransitRouteLine> CREATOR = new Creator<MassTransitRouteLine>() {
        @Override
        public MassTransitRouteLine createFromParcel(Parcel in) {
            int distance = in.readInt();
            int duration = in.readInt();
            int price = in.readInt();
            int legs = in.readInt();
            List<List<TransitStep>> steps = new ArrayList<>();
            for (int i = 0; i < legs; i++) {
                steps.add(in.createTypedArrayList(TransitStep.CREATOR));
            }
            return new MassTransitRouteLine(distance, duration, price, steps);
        }

        @Override
        public MassTransitRouteLine[] newArray(int size) {
            return new MassTransitRouteLine[size];
        }
    };

    public static class TransitStep implements Parcelable {
        private final StepVehicleInfoType vehicleType;
        private final int duration;
        private final String busName;
        private final String instructions;
        private final List<LatLng> wayPoints;

        TransitStep(StepVehicleInfoType vehicleType, int duration, String busName, String instructions,
                    List<LatLng> wayPoints) {
            this.vehicleType = vehicleType;
            this.duration = duration;
            this.busName = busName;
            this.instructions = instructions;
            this.wayPoints = wayPoints;
        }

        public StepVehicleInfoType getVehileType() {
            return vehicleType;
        }

        public int getDuration() {
            return duration;
        }

        public BusInfo getBusInfo() {
            return busName == null ? null : new BusInfo(busName);
        }

        /**
         * Always null here, even for an ESTEP_TRAIN step, whereas the SDK's TransitStep gives the
         * train's details for such a step.
         */
        public TrainInfo getTrainInfo() {
            return null;
        }

        public String getInstructions() {
            return instructions;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        @Override
        public String toString() {
            return vehicleType + ": " + instructions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(vehicleType.name());
            dest.writeInt(duration);
            dest.writeString(busName);
            dest.writeString(instructions);
            dest.writeTypedList(wayPoints);
        }

        public static final Creator<TransitStep> CREATOR = new Creator<TransitStep>() {
            @Override
            public TransitStep createFromParcel(Parcel in) {
                return new TransitStep(StepVehicleInfoType.valueOf(in.readString()), in.readInt(), in.readString(),
                        in.readString(), in.createTypedArrayList(LatLng.CREATOR));
            }

            @Override
            public TransitStep[] newArray(int size) {
                return new TransitStep[size];
            }
        };

        public enum StepVehicleInfoType {
            /**
             * Only walk, bus and train are defined here, whereas the SDK's enum also has kinds
             * such as plane, coach and driving.
             */
            ESTEP_WALK, ESTEP_BUS, ESTEP_TRAIN
        }
    }
}
