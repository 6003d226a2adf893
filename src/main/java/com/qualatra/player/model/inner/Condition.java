/*
 * Holds one date-bounded, optionally cron-restricted condition and checks it against the current
 * time, leaving a text reason in observation when the check fails.
 */
package com.qualatra.player.model.inner;

import com.kenai.crontabparser.CronTabExpression;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Condition {
	

	private static final String TAG = "Condicion";
	
	/**
	 * Compared case-insensitively against DATE_TIME in meetCondition; null is treated the same as
	 * DATE_TIME.
	 */
	String type;
	boolean required;
	String observation;
	
	Date fechaInicio;
	Date fechaFin;
	List<String> restrictions;
	
	public Date getFechaInicio() {
		return fechaInicio;
	}
	public void setFechaInicio(Date fechaInicio) {
		this.fechaInicio = fechaInicio;
	}
	public Date getFechaFin() {
		return fechaFin;
	}
	public void setFechaFin(Date fechaFin) {
		this.fechaFin = fechaFin;
	}
	public List<String> getRestrictions() {
		return restrictions;
	}
	public void setRestrictions(List<String> restrictions) {
		this.restrictions = restrictions;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	
	/**
	 * Resets observation, then rejects dates outside the optional start and end; an instant
	 * exactly at either bound passes. No restrictions means true. For a null or DATE_TIME type it
	 * returns true on the first cron matching now, skipping null and unparseable entries; any
	 * other type returns false with an empty observation.
	 */
	public boolean meetCondition(){
		this.observation="";
		Date fechaActual = Calendar.getInstance().getTime();

		Date inicio = this.getFechaInicio();
		Date fin = this.getFechaFin();

		if (inicio != null && fechaActual.before(inicio)) {
			this.observation = "Fecha antes de: " + inicio.toString();
			return false;
		}

		if (fin != null && fechaActual.after(fin)) {
			this.observation = "Fecha despues de: " + fin.toString();
			return false;
		}

		if (this.getRestrictions() == null || this.getRestrictions().isEmpty()) return true;

		if (this.type == null || this.type.equalsIgnoreCase("DATE_TIME")) {
			for (String cron : this.getRestrictions()) {
				if (cron == null) continue;

				try {
					CronTabExpression expression = CronTabExpression.parse(cron);
					if (expression.matches(Calendar.getInstance())) {
						return true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			this.observation = "No cumple con el horario establecido";
			return false;
		}
		return false;
	}
	public String getObservation() {
		return observation;
	}
}
