/*
 * Stand-in for the kenai crontab parser, which no registry here serves. It hands the parsing and
 * matching of five-field UNIX crontab lines on to cron-utils.
 */
package com.kenai.crontabparser;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

import java.text.ParseException;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;

public class CronTabExpression {

    private static final CronParser PARSER = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX));

    private final ExecutionTime executionTime;

    private CronTabExpression(ExecutionTime executionTime) {
        this.executionTime = executionTime;
    }

    public static CronTabExpression parse(String expression) throws ParseException {
        try {
            return new CronTabExpression(ExecutionTime.forCron(PARSER.parse(expression.trim())));
        } catch (RuntimeException e) {
            throw new ParseException("Invalid crontab line: " + expression + " (" + e.getMessage() + ")", 0);
        }
    }

    public boolean matches(Calendar calendar) {
        ZoneId zone = calendar.getTimeZone().toZoneId();
        return executionTime.isMatch(ZonedDateTime.ofInstant(calendar.toInstant(), zone));
    }
}
