/*
 * Holds one rental record as TurnoverAdapter shows it, with every field a String, including times,
 * duration and cost, displayed as is. The adapter reads the literal text "null" in timeTo and
 * deliveryLocation as an open rental and parses cost with Integer.valueOf, so values set here must
 * keep those forms.
 */
package com.qualerex.paas.Activity.Turnover.adapter;

public class TurnoverItem {

    private String timeFrom, timeTo;
    private String receiveLocation, deliveryLocation;
    private String duration;
    private String cost;

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String time) {
        this.timeFrom = time;
    }

    public String getTimeTo() {
        return timeTo;
    }
    public void setTimeTo(String t) {
        this.timeTo = t;
    }

    public String getReceiveLocation() {
        return receiveLocation;
    }
    public void setReceiveLocation(String receiveLocation) {
        this.receiveLocation = receiveLocation;
    }

    public String getDeliveryLocation() {
        return deliveryLocation;
    }
    public void setDeliveryLocation(String deliveryLocation) {
        this.deliveryLocation = deliveryLocation;
    }

    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCost() {
        return cost;
    }
    public void setCost(String cost) {
        this.cost = cost;
    }

}
