/*
 * Simple XML mapping of the SHB answer, with the cars read straight from the root.
 */
package com.galbevio.icity.entity;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * SHB real-time answer: a root element holding one car element per bus; with no car the list is null.
 */
@Root(name = "result")
public class SHBResponse {
    /**
     * inline drops any wrapper element, so car elements sit directly under the root; required
     * false lets a root without them parse.
     */
    @ElementList(inline = true, entry = "car", required = false)
    List<RealTimeBus> cars;

    public List<RealTimeBus> getCars() {
        return cars;
    }
}
