/*
 * Checks whether the current time matches any crontab expression in a list, and returns true at
 * the first match.
 */
package com.qualatra.player.util;

import com.kenai.crontabparser.CronTabExpression;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

public class CronUtil {

	public static Boolean meetCronExpressions(List<String> restrictions) {
		for (String expression : restrictions) {
			// Null entries are skipped. An empty list, or one with no match, returns false.
			if (expression == null) {
				continue;
			}
			try {
				CronTabExpression cronTabExpression = CronTabExpression.parse(expression);
				if (cronTabExpression.matches(Calendar.getInstance())) {
					return true;
				}
			} catch (ParseException e) {
				// An unparsable expression is printed and skipped.
				e.printStackTrace();
			}
		}
		return false;
	}
	
}
