/*
 * Describes a named context for playing ads: cron expressions checked against the current time,
 * and a JavaScript body run on Nashorn that accepts or rejects a given Ad. setBoolFunction
 * compiles the body into a function evaluateAd(ad) in this instance's own engine, and evaluateAd
 * invokes it, compiling first when needed.
 */
package com.qualatra.player.model.inner;

import com.kenai.crontabparser.CronTabExpression;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class Ambient {

    private String name;
    private String description;
    private String boolFunction;
    private List<String> crons;
    private transient boolean functionCreated = false;
    /**
     * One engine per instance, not serialized; the Nashorn engine must be registered, and each
     * ambient's function lives only in its own engine.
     */
    private transient ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");

    /**
     * True with no crons or when any cron matches the current time; null entries are skipped and
     * unparseable ones are printed and skipped, so a list of only invalid crons gives false.
     */
    public boolean meetConditions() {
        if (getCrons() == null || getCrons().isEmpty()) {
            return true;
        }

        for (String cron : getCrons()) {
            if (cron == null) {
                continue;
            }
            try {
                if (CronTabExpression.parse(cron).matches(Calendar.getInstance())) {
                    return true;
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @return the crons
     */
    public List<String> getCrons() {
        return crons;
    }

    /**
     * @param crons the crons to set
     */
    public void setCrons(List<String> crons) {
        this.crons = crons;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the boolFunction
     */
    public String getBoolFunction() {
        return boolFunction;
    }

    /**
     * @param boolFunction the boolFunction to set
     */
    public void setBoolFunction(String boolFunction) {
        this.boolFunction = boolFunction;
        createFunction();
    }

    private void createFunction() {
        try {
            // The stored text becomes the function body, so it must contain its own return
            // producing a boolean; setting it again redefines the function in the same engine.
            engine.eval("function evaluateAd(ad) { " + boolFunction + "}");
            functionCreated = true;
        } catch (ScriptException ex) {
            Logger.getLogger(Ambient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public boolean evaluateAd(Ad ad) {
        // A failed compile leaves the flag false, so every call retries compiling.
        if (!functionCreated) {
            createFunction();
        }
        Boolean result;
        try {
            result = (Boolean) ((Invocable) engine).invokeFunction("evaluateAd", ad);
        } catch (ScriptException ex) {
            Logger.getLogger(Ambient.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(Ambient.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        // A script that returns nothing yields null, read as false; script errors or a missing
        // function are logged and also give false.
        return result == null ? Boolean.FALSE : result;
    }
}
