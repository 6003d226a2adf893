/*
 * Holds a start date, an end date and a state string under the same names as State, so values can
 * be copied field by field. Nothing checks order or nulls.
 */
package com.qualatra.player.model.integration;

import java.util.Date;

/**
 * A dated state window as the server sends it.
 */
public class StateTo {

    private Date startDate;
    private Date endDate;
    private String state;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
