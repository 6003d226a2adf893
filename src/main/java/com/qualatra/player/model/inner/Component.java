/*
 * Holds one screen component's layout, playback flags, ad list, states, ambients and cron
 * schedule, and decides from the current clock what is active. meetConditions gates the component
 * on its cron list, getActualState picks the state whose date window contains now, and
 * getActualAmbients filters ambients by their own conditions. refreshAds rebuilds the ad list from
 * dispatcher transfer objects, converting new ones through ConvertUtil. Most flag getters fill in
 * a default on first read and store it in the field, so a later set to null brings the default
 * back on the next read.
 */
package com.qualatra.player.model.inner;

import com.qualatra.player.model.integration.AdTo;
import com.qualatra.player.model.util.ConvertUtil;
import com.kenai.crontabparser.CronTabExpression;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Component {

	private String id;
	private List<Ad> ads = new ArrayList<Ad>();
	private List<String> jukeboxSchedule;
	private List<String> parentalSchedule;
	private List<String> parentalHotSchedule;
	private Boolean inversePause;
	private Integer volume;

	private List<State> states;
	private List<Ambient> ambients;
	private List<Playlist> playlists;
	private Map<String, List<Ad>> playlistAdsForNoVideo;
	private String showType;
	private Integer x;
	private Integer y;
	private Integer z;
	private Integer width;
	private Integer height;
	private Boolean interactive;
	private Boolean speaker;
	private Boolean fake;
	private List<String> crons;
	private Boolean main;
	private Boolean alwaysOnTop;
	private Boolean reportsStats;
	private Boolean showPublicAccessCode;
	private Boolean synchronizeReproduction;

	/**
	 * Only states and ambients are created here; ads has its own initializer, playlists and
	 * playlistAdsForNoVideo are created by their getters, and the remaining lists stay null until
	 * set.
	 */
	public Component() {
		this.states = new ArrayList<State>();
		this.ambients = new ArrayList<Ambient>();
	}

	/**
	 * Returns true when no crons are set, or as soon as any entry matches the current local time;
	 * null entries are skipped and unparseable ones are printed and skipped. A non-empty list
	 * whose entries are all null or invalid, such as [null], therefore yields false.
	 */
	public boolean meetConditions() {
		if (this.getCrons() == null || this.getCrons().isEmpty()) return true;
		for (String cron : this.getCrons()) {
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
		System.out.println("COMPONENTE NO CUMPLE CON LAS CONDICIONES");
		return false;
	}
	
	/**
	 * Returns the first state in list order whose start and end strictly bracket now; a state
	 * starting or ending at exactly this instant does not count, and null means no state is
	 * current.
	 */
	public State getActualState() {
		Date ahora = new Date();

		for (State state : states) {
			if (ahora.after(state.getStartDate()) && ahora.before(state.getEndDate())) {
				return state;
			}
		}

		return null;
	}
	
	/**
	 * Builds a fresh list on every call, in list order, of the ambients whose own meetConditions
	 * passes right now.
	 */
	public List<Ambient> getActualAmbients() {
		List<Ambient> ambientales = new ArrayList<Ambient>();

		for (Ambient ambient : ambients) {
			if (ambient.meetConditions()) {
				ambientales.add(ambient);
			}
		}

		return ambientales;
	}

	public List<State> getStates() {
		return states;
	}

	public void setStates(List<State> states) {
		this.states = states;
	}


	/**
	 * Linear search comparing ids case-insensitively, so "AB" finds an ad stored as "ab"; a null
	 * argument matches nothing and yields null.
	 */
	public Ad findAdById(String id) {
		for (Ad ad : ads) {
			if (ad.getId().equalsIgnoreCase(id)) {
				return ad;
			}
		}
		return null;
	}

	/**
	 * Flags every ad in the current list as DELETED without removing any of them.
	 */
	public void markAdsAsDeleted(){
		for(Ad ad:this.getAds()){
			ad.setAdState(AdState.DELETED);
		}
	}
	
	/**
	 * Entries typed "container" are dropped. Because the list is cleared first, the lookup can
	 * only find an ad added earlier in this same loop, so a repeated id marks that ad ACTIVE
	 * instead of adding a second copy; ids [a, a, b] give two ads.
	 */
	public void refreshAds(List<AdTo> dispatcherAds) {
		getAds().clear();
		for (AdTo adTo : dispatcherAds) {
			if ("container".equals(adTo.getType())) continue;

			Ad ad = this.findAdById(adTo.getId());

			if (ad == null) {
				ad = ConvertUtil.convert(adTo);
				getAds().add(ad);
				continue;
			}
			
			ad.setAdState(AdState.ACTIVE);
		}
	}

	public List<Ad> getAds() {
		return ads;
	}

	public void setAds(List<Ad> ads) {
		this.ads = ads;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	/**
	 * Falls back to "DEFAULT" when unset and stores it, so later reads return the same value.
	 */
	public String getShowType() {
		if (showType == null) {
			showType = "DEFAULT";
		}
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public Integer getX() {
		return x;
	}

	public void setX(Integer x) {
		this.x = x;
	}

	public Integer getY() {
		return y;
	}

	public void setY(Integer y) {
		this.y = y;
	}

	public Integer getZ() {
		return z;
	}

	public void setZ(Integer z) {
		this.z = z;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Boolean getSpeaker() {
		if (speaker == null) {
			speaker = false;
		}
		return speaker;
	}

	public void setSpeaker(Boolean speaker) {
		this.speaker = speaker;
	}

	public List<String> getCrons() {
		return crons;
	}

	public void setCrons(List<String> crons) {
		this.crons = crons;
	}

	public Boolean getInteractive() {
		return interactive;
	}

	public void setInteractive(Boolean interactive) {
		this.interactive = interactive;
	}

	public Boolean getInversePause() {
		if (inversePause == null) {
			inversePause = false;
		}
		return inversePause;
	}

	public void setInversePause(Boolean inversePause) {
		this.inversePause = inversePause;
	}

	public void removeDeletedAds() {
	}

	/**
	 * Never returns null: a missing list is replaced by a new empty one kept in the field, so
	 * additions made through the returned list persist.
	 */
	public List<Playlist> getPlaylists() {
		if(playlists==null){
			playlists= new ArrayList<Playlist>();
		}
		return playlists;
	}

	public void setPlaylists(List<Playlist> playlists) {
		this.playlists = playlists;
	}

	public List<String> getJukeboxSchedule() {
		return jukeboxSchedule;
	}

	public void setJukeboxSchedule(List<String> jukeboxSchedule) {
		this.jukeboxSchedule = jukeboxSchedule;
	}

	public List<String> getParentalSchedule() {
		return parentalSchedule;
	}

	public void setParentalSchedule(List<String> parentalSchedule) {
		this.parentalSchedule = parentalSchedule;
	}

	public List<String> getParentalHotSchedule() {
		return parentalHotSchedule;
	}

	public void setParentalHotSchedule(List<String> parentalHotSchedule) {
		this.parentalHotSchedule = parentalHotSchedule;
	}

	public Boolean getFake() {
		if (fake == null) {
			fake = false;
		}
		return fake;
	}

	public void setFake(Boolean fake) {
		this.fake = fake;
	}

	public Boolean getMain() {
		if (main == null) {
			main = Boolean.FALSE;
		}
		return main;
	}

	public void setMain(Boolean main) {
		this.main = main;
	}

	public List<Ambient> getAmbients() {
		return ambients;
	}

	public void setAmbients(List<Ambient> ambients) {
		this.ambients = ambients;
	}

	public Map<String,List<Ad>> getPlaylistAdsForNoVideo() {
		if(playlistAdsForNoVideo==null){
			playlistAdsForNoVideo= new HashMap<String,List<Ad>>();
		}
		return playlistAdsForNoVideo;
	}

	public void setPlaylistAdsForNoVideo(Map<String,List<Ad>> playlistAdsForNoVideo) {
		this.playlistAdsForNoVideo = playlistAdsForNoVideo;
	}

	/**
	 * When unset, derives the value from the speaker flag: speaker true gives false, speaker false
	 * or unset gives true. The result is stored, so a later setSpeaker does not change it.
	 */
	public Boolean getAlwaysOnTop() {
		if(alwaysOnTop==null){
			alwaysOnTop = !getSpeaker();
		}
		return alwaysOnTop;
	}

	public void setAlwaysOnTop(Boolean alwaysOnTop) {
		this.alwaysOnTop = alwaysOnTop;
	}

	public Boolean getReportsStats() {
		if(reportsStats==null){
			reportsStats= true;
		}
		return reportsStats;
	}

	public void setReportsStats(Boolean reportsStats) {
		this.reportsStats = reportsStats;
	}

	/**
	 * Defaults to 100 when unset; setVolume enforces no range.
	 */
	public Integer getVolume() {
		if(volume==null){
			volume=100;
		}
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public Boolean getShowPublicAccessCode() {
		if(showPublicAccessCode==null){
			showPublicAccessCode= true;
		}
		return showPublicAccessCode;
	}

	public void setShowPublicAccessCode(Boolean showPublicAccessCode) {
		this.showPublicAccessCode = showPublicAccessCode;
	}

	public Boolean getSynchronizeReproduction() {
		if(synchronizeReproduction==null){
			synchronizeReproduction=true;
		}
		return synchronizeReproduction;
	}

	public void setSynchronizeReproduction(Boolean synchronizeReproduction) {
		this.synchronizeReproduction = synchronizeReproduction;
	}

}
