/*
 * Maps bus car-type labels to the real-time source to query (SHB, XXG or ICT), shared through a
 * lazily created instance. The constructor seeds three default labels, and setAllInterfaces later
 * overwrites or adds entries from a map of label to source name. Source names that match no enum
 * constant are logged and skipped, which leaves any earlier mapping for that label in place.
 * getInterfaceByCarType returns null for labels that were never set.
 */
package com.galbevio.icity.core;

import android.support.annotation.Nullable;

import com.galbevio.icity.entity.RealTimeBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * 记录车站与实时公交接口Map的单例对象
 */
public class BusRealTimeProvider {
    private static BusRealTimeProvider instance;

    public static enum RealTimeInterfaceType {
        SHB, XXG, ICT
    }

    private Map<String, RealTimeInterfaceType> interfaceData = new HashMap<>();

    protected Map<Long, List<RealTimeBus>> realTimeCarInfos = new LinkedHashMap<Long, List<RealTimeBus>>();

    public BusRealTimeProvider() {
        setInterface("公交浦西", RealTimeInterfaceType.SHB);
        setInterface("公交浦东", RealTimeInterfaceType.XXG);
        setInterface("公交", RealTimeInterfaceType.ICT);
    }

    /**
     * synchronized, so concurrent first calls create only one shared instance; the public
     * constructor still allows separate instances with their own maps.
     */
    public static synchronized BusRealTimeProvider getInstance() {
        if (instance == null) {
            instance = new BusRealTimeProvider();
        }
        return instance;
    }

    /**
     * 根据String类型的数据来调用相应的setInterface
     */
    public void setInterface(String carType, String interfaceType) {
        RealTimeInterfaceType interfaceEnum;
        try {
            // valueOf matches exactly and is case-sensitive: "SHB" maps to a source, while "shb"
            // throws and is skipped.
            interfaceEnum = RealTimeInterfaceType.valueOf(interfaceType);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Timber.e("interfaceType-" + interfaceType + " can not found");
            return;
        }
        setInterface(carType, interfaceEnum);
    }

    public void setInterface(String carType, RealTimeInterfaceType interfaceType) {
        interfaceData.put(carType, interfaceType);
    }

    @Nullable
    public RealTimeInterfaceType getInterfaceByCarType(String carType) {
        return interfaceData.get(carType);
    }

    public void setAllInterfaces(HashMap<String, String> active_apis) {
        if (active_apis == null) {
            return;
        }
        Iterator<String> iterator = active_apis.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            setInterface(key, active_apis.get(key));
        }
    }
}
