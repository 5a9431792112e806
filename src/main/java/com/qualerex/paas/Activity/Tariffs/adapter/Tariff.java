package com.qualerex.paas.Activity.Tariffs.adapter;

/**
 * One tariff card's texts: its cost, its time span, the short time shown in the ring, and its
 * type. TariffAdapter picks the card's colour and progress by roundTime.
 */
public class Tariff {

    private String cost;
    private String time;
    private String roundTime;
    private String type;

    public Tariff(String cost, String time, String roundTime, String type) {
        this.cost = cost;
        this.time = time;
        this.roundTime = roundTime;
        this.type = type;
    }

    public String getCost() {
        return cost;
    }

    public String getTime() {
        return time;
    }

    public String getRoundTime() {
        return roundTime;
    }

    public String getType() {
        return type;
    }
}
