package com.qualerex.paas.Activity.Map.marker;

//  a service of a branch, kept as a key and a value
public class ServiceEntry {
    private String key;
    private String value;

    /**
     * Key and value are stored as given, with no null check.
     */
    public ServiceEntry(String key, String value) {
        this.key = key;
        this.value = value;

    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
