/*
 * Exercises the timing rules of Condition, Component and Ad. A Condition holds only when now lies
 * inside its start and end dates and, if it has crons, one of them matches the current minute. A
 * Component holds with no crons or with any parsable one that matches. An Ad combines required and
 * optional conditions, an awaited event checked against the player's states, and a play limit per
 * period. NOW matches every minute and NOT_NOW a minute half an hour away, so the outcomes do not
 * depend on when the test runs.
 */
package com.qualatra.player.model.inner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The date windows and crons that decide whether an ad or a component plays now. */
public class ConditionTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String NOW = "* * * * *";
    /**
     * Example: run at minute 45, this gives "15 * * * *", which fires only at minute 15 of each
     * hour and so never now.
     */
    private static final String NOT_NOW = (Calendar.getInstance().get(Calendar.MINUTE) + 30) % 60 + " * * * *";

    /**
     * Builds a required condition; the offsets are milliseconds from now, so a negative start and
     * a positive end bracket the present.
     */
    private static Condition condition(long startOffset, long endOffset, String... crons) {
        Condition condition = new Condition();
        condition.setFechaInicio(new Date(System.currentTimeMillis() + startOffset));
        condition.setFechaFin(new Date(System.currentTimeMillis() + endOffset));
        condition.setRestrictions(List.of(crons));
        condition.setRequired(true);
        return condition;
    }

    @Test
    public void aConditionHoldsInsideItsDateWindowWhenOneOfItsCronsMatches() {
        // With no crons at all, a condition holds inside its date window.
        assertTrue(condition(-DAY, DAY).meetCondition());
        Condition early = condition(DAY, 2 * DAY);
        assertFalse(early.meetCondition());
        // A failed check leaves an observation text telling whether the window had not yet started
        // or had already ended.
        assertTrue(early.getObservation().startsWith("Fecha antes de"));
        Condition late = condition(-2 * DAY, -DAY);
        assertFalse(late.meetCondition());
        assertTrue(late.getObservation().startsWith("Fecha despues de"));

        assertTrue(condition(-DAY, DAY, NOT_NOW, NOW).meetCondition());
        Condition offHours = condition(-DAY, DAY, NOT_NOW);
        assertFalse(offHours.meetCondition());
        assertEquals("No cumple con el horario establecido", offHours.getObservation());
        Condition otherType = condition(-DAY, DAY, NOW);
        otherType.setType("GEO");
        // Type GEO makes the condition fail even inside its window with a matching cron.
        assertFalse(otherType.meetCondition());
    }

    @Test
    public void aComponentPlaysWhileAnyOfItsParsableCronsMatches() {
        Component component = new Component();
        // A fresh Component without crons always holds.
        assertTrue(component.meetConditions());
        component.setCrons(List.of(NOT_NOW));
        assertFalse(component.meetConditions());
        component.setCrons(List.of(NOT_NOW, NOW));
        assertTrue(component.meetConditions());
        // An unparsable cron counts as not matching rather than throwing.
        component.setCrons(List.of("every day"));
        assertFalse(component.meetConditions());
    }

    @Test
    public void anAdIsSkippedWhenARequiredConditionFailsNoOptionalOneHoldsOrItWaitsForAnEvent() {
        Player player = new Player();
        player.setId("1001");
        Ad ad = new Ad();
        ad.setTitle("Imagen");
        ad.setType("MEDIA");
        Presentation image = new Presentation();
        image.setTipo(Presentation.Tipo.IMAGEN);
        image.setFullview("/ads/1/1.png");
        ad.setPresentations(List.of(image));
        List<Condition> conditions = new ArrayList<>();
        ad.setConditions(conditions);
        // With an empty condition list, the ad holds both before and after a player is set.
        assertTrue(ad.meetConditions());
        ad.setPlayer(player);
        assertTrue(ad.meetConditions());

        conditions.add(condition(DAY, 2 * DAY));
        assertFalse(ad.meetConditions());
        conditions.clear();
        Condition optionalOff = condition(-DAY, DAY, NOT_NOW);
        optionalOff.setRequired(false);
        conditions.add(optionalOff);
        // When there are only optional conditions, at least one of them must hold.
        assertFalse(ad.meetConditions());
        Condition optionalOn = condition(-DAY, DAY, NOW);
        optionalOn.setRequired(false);
        conditions.add(optionalOn);
        assertTrue(ad.meetConditions());

        ad.setEvent("GOL");
        // An ad waiting for event GOL fails until the player has an active state gol; the
        // lower-case name still matches.
        assertFalse(ad.meetConditions());
        State goal = new State();
        goal.setState("gol");
        goal.setStartDate(new Date(System.currentTimeMillis() - DAY));
        goal.setEndDate(new Date(System.currentTimeMillis() + DAY));
        player.getStates().add(goal);
        assertTrue(ad.meetConditions());
    }

    @Test
    public void aMonthlyLimitCountsThePlaysOfThirtyDayPeriods() {
        Player player = new Player();
        player.setId("1001");
        Ad ad = new Ad();
        ad.setPlayer(player);
        ad.setPositionInLoop("3");
        ad.setPeriodicity("MONTHLY");
        ad.setMaxReproductionsByPeriod(1L);
        // With a limit of one play per MONTHLY period, a single mark reaches the limit. The period
        // is stored under playerId_position as the current millis divided by 30 days; for example,
        // 1.8e12 ms gives period 694.
        assertFalse(ad.hasTooManyReproductions());
        ad.markReproduction();
        assertTrue(ad.hasTooManyReproductions());
        assertEquals(System.currentTimeMillis() / (30 * DAY), (long) Ad.getLastPeriod().get("1001_3"));
    }
}
