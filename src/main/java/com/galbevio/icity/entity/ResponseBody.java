package com.galbevio.icity.entity;

/**
 * The answer to a device registration; any JSON object is accepted and nothing is read from it.
 */
public class ResponseBody {
}
