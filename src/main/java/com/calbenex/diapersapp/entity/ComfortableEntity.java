/*
 * Holds three comfort ratings as strings: air permeability, water absorption and overall comfort.
 * Each starts as "--", so a rating that is never set shows that placeholder.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseRoot;

/**
 * ParseRoot with key "entity" marks that this object's data sits under that key of the parsed
 * payload.
 */
@ParseRoot(key = "entity")
public class ComfortableEntity {
    /** 透气性*/
    private String airPermeability ="--";
    /** 吸水率*/
    private String waterAbsorption  ="--";
    /** 舒适度*/
    private String comfortable  ="--";

    public String getAirPermeability() {
        return airPermeability;
    }

    public String getComfortable() {
        return comfortable;
    }

    public String getWaterAbsorption() {
        return waterAbsorption;
    }

    public void setAirPermeability(String airPermeability) {
        this.airPermeability = airPermeability;
    }

    public void setComfortable(String comfortable) {
        this.comfortable = comfortable;
    }

    public void setWaterAbsorption(String waterAbsorption) {
        this.waterAbsorption = waterAbsorption;
    }

    @Override
    public String toString() {
        return "ComfortableEntity{" +
                "airPermeability='" + airPermeability + '\'' +
                ", waterAbsorption='" + waterAbsorption + '\'' +
                ", comfortable='" + comfortable + '\'' +
                '}';
    }
}
