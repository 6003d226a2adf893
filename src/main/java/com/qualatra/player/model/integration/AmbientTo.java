/*
 * Carries an ambient's name, a condition kept as text in boolFunction, and a list of cron strings.
 * The class only stores them and parses or evaluates nothing. The crons list is stored and
 * returned by reference, not copied.
 */
package com.qualatra.player.model.integration;

import java.util.List;

/**
 * Ambient as the server sends it: a named condition with its crons.
 */
public class AmbientTo {

    private String name;
    private String boolFunction;
    private List<String> crons;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBoolFunction() {
        return boolFunction;
    }

    public void setBoolFunction(String boolFunction) {
        this.boolFunction = boolFunction;
    }

    public List<String> getCrons() {
        return crons;
    }

    public void setCrons(List<String> crons) {
        this.crons = crons;
    }
}
