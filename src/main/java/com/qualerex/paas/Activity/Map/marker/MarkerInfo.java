/*
 * Holds one branch marker, filled through setters and read through getters; MarkerAdapter reads
 * the name, image URL, type and position. No constructor sets fields, so each reference field
 * stays null until its setter runs.
 */
package com.qualerex.paas.Activity.Map.marker;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MarkerInfo {

    private String name;             //  branch name
    private String phone;            //  branch phone number
    private String address;          //  branch address
    private String type;             //  branch service status: normal, capacityLimit or deliveryLimit
    private String workingHours;
    private ArrayList<ServiceEntry> services;
    private LatLng position;            //  branch position, used to move the map camera
    private LatLng location;
    private String imageUrl;            //  branch image url
    private boolean active;          //  branch status

    /**
     * Stays null until setPosition is called; MarkerAdapter passes this value straight to
     * CameraUpdateFactory when a card is clicked.
     */
    public LatLng getPosition() {
        return position;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setServices(ArrayList<ServiceEntry> services) {
        this.services = services;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * This may be null; MarkerAdapter treats null, the text "null" and "" alike as no image.
     */
    public String getImageUrl() {
        return imageUrl;
    }


    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * A null type makes the adapter's string switch throw, and that exception is caught there.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so changes made by a caller also change this marker's
     * services.
     */
    public ArrayList<ServiceEntry> getServices() {
        return services;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }
}
