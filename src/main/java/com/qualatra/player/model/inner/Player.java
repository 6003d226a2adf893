/*
 * Extends Component with player-wide settings: branding, touch and interactive-image options,
 * volume and screen-fill flags, screenshot interval, daily restart and a list of child components.
 * findComponentById searches that list by exact, case-sensitive id. As in Component, most getters
 * substitute a default when the field is unset and store it, and getZ is pinned to 0 for the
 * player itself.
 */
package com.qualatra.player.model.inner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Component is not Serializable, so Java serialization writes only the fields declared here; on
 * deserialization the inherited fields are rebuilt by Component's no-arg constructor rather than
 * restored.
 */
public class Player extends Component implements Serializable{
	
	private static final long serialVersionUID = -4199337908368184090L;
	/**
	 * These fields are package-private, so classes in this package can read and write them
	 * directly, bypassing the defaulting getters.
	 */
	String name;
	String logo;
	String touchAction;
	String interactivePage;
	String interactiveImageURL;
	Integer interactiveImageLocationX;
	Integer interactiveImageLocationY;
	String interactiveImageType;
	Boolean playImmediatelyVotedSong;
	Long screenshotIntervalDuration;
	Integer systemVolume;
	Boolean adjustVolume;
	Boolean stretchToFill;
	Boolean fillScreen;
	Boolean restartsEveryDay;
	List<Ad> adsForNoVideo;
	List<Component> components;

	public Player() {

	}
	
	/**
	 * Unlike findAdById this compares with equals, so case matters; components starts null and
	 * must be set before this is called. Returns null when no id matches.
	 */
	public Component findComponentById(String id) {
		for (Component comp : components) {
			if (comp.getId().equals(id)) {
				return comp;
			}
		}
		return null;
	}

	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTouchAction() {
		return touchAction;
	}

	public void setTouchAction(String touchAction) {
		this.touchAction = touchAction;
	}

	public String getInteractivePage() {
		return interactivePage;
	}

	public void setInteractivePage(String interactivePage) {
		this.interactivePage = interactivePage;
	}

	public Boolean getPlayImmediatelyVotedSong() {
		if (playImmediatelyVotedSong == null) {
			playImmediatelyVotedSong = true;
		}
		return playImmediatelyVotedSong;
	}

	public void setPlayImmediatelyVotedSong(Boolean playImmediatelyVotedSong) {
		this.playImmediatelyVotedSong = playImmediatelyVotedSong;
	}


	/**
	 * Ignores the inherited z field entirely, so setZ has no effect on what a Player reports.
	 */
	@Override
	public Integer getZ() {
		return 0;
	}

	public Boolean getAdjustVolume() {
		if (adjustVolume == null) {
			adjustVolume = false;
		}
		return adjustVolume;
	}

	public void setAdjustVolume(Boolean adjustVolume) {
		this.adjustVolume = adjustVolume;
	}

	/**
	 * Defaults to true, while getFillScreen defaults to false.
	 */
	public Boolean getStretchToFill() {
		if (stretchToFill == null) {
			stretchToFill = true;
		}
		return stretchToFill;
	}

	public Boolean getFillScreen() {
		if (fillScreen == null) {
			fillScreen = false;
		}
		return fillScreen;
	}

	public void setFillScreen(Boolean fillScreen) {
		this.fillScreen = fillScreen;
	}

	public void setStretchToFill(Boolean stretchToFill) {
		this.stretchToFill = stretchToFill;
	}

	/**
	 * Never returns null; a missing list is replaced by an empty one that is kept in the field.
	 */
	public List<Ad> getAdsForNoVideo() {
		if(adsForNoVideo==null){
			adsForNoVideo= new ArrayList<Ad>();
		}
		return adsForNoVideo;
	}

	public void setAdsForNoVideo(List<Ad> adsForNoVideo) {
		this.adsForNoVideo = adsForNoVideo;
	}

	/**
	 * Defaults to 300 when unset.
	 */
	public Long getScreenshotIntervalDuration() {
		if(screenshotIntervalDuration==null){
			screenshotIntervalDuration=300L;
		}
		return screenshotIntervalDuration;
	}

	public void setScreenshotIntervalDuration(Long screenshotIntervalDuration) {
		this.screenshotIntervalDuration = screenshotIntervalDuration;
	}

	public Boolean getRestartsEveryDay() {
		if(restartsEveryDay==null){
			restartsEveryDay=true;
		}
		return restartsEveryDay;
	}

	public void setRestartsEveryDay(Boolean restartsEveryDay) {
		this.restartsEveryDay = restartsEveryDay;
	}

	/**
	 * Defaults to 100 and is kept separate from the volume inherited from Component.
	 */
	public Integer getSystemVolume() {
		if(systemVolume==null){
			systemVolume=100;
		}
		return systemVolume;
	}

	public void setSystemVolume(Integer systemVolume) {
		this.systemVolume = systemVolume;
	}

	public String getInteractiveImageURL() {
		return interactiveImageURL;
	}

	public void setInteractiveImageURL(String interactiveImageURL) {
		this.interactiveImageURL = interactiveImageURL;
	}

	public Integer getInteractiveImageLocationX() {
		return interactiveImageLocationX;
	}

	public void setInteractiveImageLocationX(Integer interactiveImageLocationX) {
		this.interactiveImageLocationX = interactiveImageLocationX;
	}

	public Integer getInteractiveImageLocationY() {
		return interactiveImageLocationY;
	}

	public void setInteractiveImageLocationY(Integer interactiveImageLocationY) {
		this.interactiveImageLocationY = interactiveImageLocationY;
	}

	/**
	 * Falls back to "HIDDEN" when no type is set.
	 */
	public String getInteractiveImageType() {
		if(interactiveImageType==null){
			interactiveImageType="HIDDEN";
		}
		return interactiveImageType;
	}

	public void setInteractiveImageType(String interactiveImageType) {
		this.interactiveImageType = interactiveImageType;
	}

}
