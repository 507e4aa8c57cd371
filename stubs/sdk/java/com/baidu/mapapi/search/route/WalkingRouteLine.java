// Stand-in for the Baidu search SDK's WalkingRouteLine (the SDK is served by no registry): a
// walking route, parcelable with its steps. Distance in metres, duration in seconds.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route that keeps only distance, duration and steps, unlike the SDK's RouteLine
 * subclass, which also carries start and end nodes and a title. A step's entrance is built anew
 * from its first way point, so an empty way-point list throws. Parcels are read back in the order
 * they were written.
 */
public class WalkingRouteLine implements Parcelable {
    final int distance;
    final int duration;
    final List<WalkingStep> steps;

    WalkingRouteLine(int distance, int duration, List<WalkingStep> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = steps;
    }

    public List<WalkingStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(duration);
        dest.writeTypedList(steps);
    }

    public static final Creator<WalkingRouteLine> CREATOR = new Creator<WalkingRouteLine>() {
        @Override
        public WalkingRouteLine createFromParcel(Parcel in) {
            return new WalkingRouteLine(in.readInt(), in.readInt(), in.createTypedArrayList(WalkingStep.CREATOR));
        }

        @Override
        public WalkingRouteLine[] newArray(int size) {
            return new WalkingRouteLine[size];
        }
    };

    public static class WalkingStep implements Parcelable {
        private final List<LatLng> wayPoints;
        private final int direction;
        private final String instructions;
        private final String entranceInstructions;
        private final String exitInstructions;

        WalkingStep(List<LatLng> wayPoints, int direction, String instructions, String entranceInstructions,
                    String exitInstructions) {
            this.wayPoints = wayPoints;
            this.direction = direction;
            this.instructions = instructions;
            this.entranceInstructions = entranceInstructions;
            this.exitInstructions = exitInstructions;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        public RouteNode getEntrance() {
            return new RouteNode(wayPoints.get(0));
        }

        /** The heading in degrees clockwise from north. */
        public int getDirection() {
            return direction;
        }

        public String getInstructions() {
            return instructions;
        }

        public String getEntranceInstructions() {
            return entranceInstructions;
        }

        public String getExitInstructions() {
            return exitInstructions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(wayPoints);
            dest.writeInt(direction);
            dest.writeString(instructions);
            dest.writeString(entranceInstructions);
            dest.writeString(exitInstructions);
        }

        public static final Creator<WalkingStep> CREATOR = new Creator<WalkingStep>() {
            @Override
            public WalkingStep createFromParcel(Parcel in) {
                ArrayList<LatLng> points = in.createTypedArrayList(LatLng.CREATOR);
                return new WalkingStep(points, in.readInt(), in.readString(), in.readString(), in.readString());
            }

            @Override
            public WalkingStep[] newArray(int size) {
                return new WalkingStep[size];
            }
        };
    }
}
