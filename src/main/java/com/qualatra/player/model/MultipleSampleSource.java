/*
 * Turns one component's ads into Sources inside a SourceQueue and steps through them. Voted
 * entries are sorted and handed to the queue. goToNextSource advances the queue and tells the
 * listener which source is now current. The queue's poll chooses between a forced ad, the voted
 * list and the regular rotation. This class rebuilds the rotation whenever its ad list is
 * replaced. getActiveSource is null until goToNextSource has run at least once.
 */
package com.qualatra.player.model;

import com.qualatra.player.model.inner.Ad;
import com.qualatra.player.model.inner.Component;
import com.qualatra.player.model.inner.Presentation;
import com.qualatra.player.model.integration.AudioVotedWrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MultipleSampleSource {
	
	private static final String TAG = "MultipleSampleSource";
	private final Component player;
	private List<Ad> anuncios;
	private SourceChangeListener sourceChangeListener;
	
	private final SourceQueue sources;
	private List<String> selectedPlaylists;

	/**
	 * Each ad gets a back-reference to this component before the queue is filled. The component's
	 * speaker flag is also what decides whether the rotation is shuffled.
	 */
	public MultipleSampleSource(Component player) {
		anuncios = player.getAds();
		for (Ad ad : player.getAds()) {
			ad.setPlayer(player);
		}
		this.player = player;
		sources = new SourceQueue(player.getSpeaker());
		prepareSampleSources();
	}

	public List<String> getSelectedPlaylists() {
		return selectedPlaylists;
	}
	
	/**
	 * The queue's remove and poll test each ad's conditions against these containers.
	 */
	public void setSelectedPlaylists(List<String> selectedPlaylists) {
		sources.setContainers(selectedPlaylists);
		this.selectedPlaylists = selectedPlaylists;
	}
	
	public void forceNextAd(Ad next) {
		sources.forceNextAd(next);
	}
	
	public Source getForcedAd() {
		return sources.getNextSource();
	}
	
	/**
	 * An empty list returns early, so earlier voted sources stay queued. Non-playlist entries
	 * always get a synthesized ad. Playlist entries reuse the ad of a queued source with the same
	 * track id, and fall back to a synthesized ad when there is none. Sorting uses
	 * Source.compareTo, so the most-voted entry comes first.
	 */
	public void setVotedAds(List<AudioVotedWrapper> votedAudios) {
		if(votedAudios.isEmpty()){
			return;
		}
		
		LinkedList<Source> votedSources = new LinkedList<Source>();
		for (AudioVotedWrapper audioVoted : votedAudios) {
			if(!"playlist".equalsIgnoreCase(audioVoted.getType())){
				votedSources.add(new Source(createAd(audioVoted),audioVoted.getVotes(),audioVoted.getDate(),audioVoted.getUsers()));
				continue;
			}
			Source source = sources.findSourceById(audioVoted.getTrackId());
			if(source != null) {
				votedSources.add(new Source(source.getAnuncio(),audioVoted.getVotes(),audioVoted.getDate(),audioVoted.getUsers()));
			} else {
				votedSources.add(new Source(createAd(audioVoted),audioVoted.getVotes(),audioVoted.getDate(),audioVoted.getUsers()));
			}
		}
		Collections.sort(votedSources);
		sources.setVotedSources(votedSources);
	}
	
	public List<Source> getVotedAds() {
		return sources.getVotedSources();
	}

	public Boolean getPlayingFromVotedList() {
		return sources.getPlayingFromVotedList();
	}

	/**
	 * Entries that are YOUTUBE-typed or whose full view contains ".mp3" are de-duplicated by id.
	 * All other entries are added as they come, duplicates included.
	 */
	private void prepareSampleSources() {
		sources.clear();

		Map<String, Ad> youtubeAdsPlayThrough = new HashMap<String, Ad>();
		
		Boolean notAJingle;
		for (Ad anuncio : anuncios) {
			notAJingle = !"YOUTUBE".equals(anuncio.getType()) && (anuncio==null || anuncio.findVideoPresentacion() == null || anuncio.findVideoPresentacion().getFullview() == null || !anuncio.findVideoPresentacion().getFullview().contains(".mp3"));
			if(notAJingle){
				this.sources.add(new Source(anuncio));
			}else{
				if(!youtubeAdsPlayThrough.containsKey(anuncio.getId())){
					youtubeAdsPlayThrough.put(anuncio.getId(),anuncio);
					this.sources.add(new Source(anuncio));
				}
			}
		}
		
		// The queue shuffles inside each position group, so the order in which groups are visited
		// is kept.
		if(player.getSpeaker()){
			sources.shuffle();
		}		
	}


	
	public Source getActiveSource() {
		return sources.peek();
	}
	
	/**
	 * If poll finds nothing, the listener receives null.
	 */
	public void goToNextSource() {
		sources.poll();
		if(sourceChangeListener!=null){
			sourceChangeListener.onSourceChange(sources.peek());
		}
	}

	public void setAnuncios(List<Ad> anuncios) {
		this.anuncios = anuncios;
		for (Ad anuncio : anuncios) {
			anuncio.setPlayer(player);
		}
		// The active source is swapped to the new ad instance with the same id (case-insensitive).
		// Rebuilding the rotation does not clear the queue's current source, so this swap is what
		// the active source keeps.
		if(getActiveSource()!=null && getActiveSource().getAnuncio()!=null){
			for (Ad anuncio : this.anuncios) {
				if(getActiveSource().getAnuncio().getId().equalsIgnoreCase(anuncio.getId())){
					getActiveSource().setAnuncio(anuncio);
				}
			}
		}
		prepareSampleSources();
	}

	public void setSourceChangeListener(SourceChangeListener listener) {
		this.sourceChangeListener = listener;
	}

	public interface SourceChangeListener {
		void onSourceChange(Source source);
	}
	
	public interface EndOfStreamListener {
		void onEndOfStream(Presentation endedPresentation);
	}
	
	/**
	 * Builds a YOUTUBE ad for a voted track. If the vote has no link of its own, one is assembled
	 * by appending a URL-encoded query parameter for each non-null vote field, plus a flag when
	 * this component hides its access code. The track id becomes the ad id, and the ad gets an
	 * empty presentation list.
	 */
	private Ad createAd(AudioVotedWrapper audioVoted) {
		Ad ad = new Ad();
		ad.setType("YOUTUBE");
		
		if(audioVoted.getLink() == null){
			String link = "https://jukebox.example/youtube/"+audioVoted.getYoutubeId()+"/?dm=dm";
			if(audioVoted.getArtist() != null){
				link = link + "&artist="+encodeUTF8NoException(audioVoted.getArtist());
			}
			if(audioVoted.getTitle() != null){
				link = link + "&title="+encodeUTF8NoException(audioVoted.getTitle());
			}
			if(audioVoted.getExternalImageUrl() != null){
				link = link + "&songImage="+encodeUTF8NoException(audioVoted.getExternalImageUrl());
			}
			if(audioVoted.getMusicStarts()!=null){
				link = link + "&startSeconds="+audioVoted.getMusicStarts();
			}
			if(audioVoted.getMusicEnds()!=null){
				link = link + "&endSeconds="+audioVoted.getMusicEnds();
			}
			if(audioVoted.getYoutubeMeanVolume() != null){
				link = link + "&adjustYoutubeVolume=true";
				link = link + "&youtubeMeanVolume="+encodeUTF8NoException(String.valueOf(audioVoted.getYoutubeMeanVolume()));
				link = link + "&musicMeanVolume="+encodeUTF8NoException(String.valueOf(audioVoted.getMusicMeanVolume()));
			}
			if(audioVoted.getDevicePublicAccessCode() != null) {
				link += "&code=" + encodeUTF8NoException(audioVoted.getCode());
			}
			if(!player.getShowPublicAccessCode()) {
				link += "&showAccessCode=false";
			}
			
			
			ad.setLink(link);
		}else {
			ad.setLink(audioVoted.getLink());
		}
		
		ad.setTitle(audioVoted.getTitle());
		ad.setId(audioVoted.getTrackId());
		ad.setPresentations(new ArrayList<Presentation>());
		return ad;
	}

	/**
	 * Every JVM must support UTF-8, so the empty-string fallback does not occur in practice.
	 */
	private static String encodeUTF8NoException(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
			return "";
		}
	}

	public boolean hasPresentations() {
		return !anuncios.isEmpty();
	}

	/**
	 * Returns true when voted sources are pending or when any ad meets the selected playlists.
	 * With no ads and no votes it returns false.
	 */
	public boolean canReproduce() {
		
		if(!sources.getVotedSources().isEmpty()) {
			return true;
		}
		
		for (Ad anuncio : anuncios) {
			if(anuncio.meetConditions(getSelectedPlaylists())) {
				return true;
			}
		}
		
		return false;
	}

	public String getPlaylistAsString() {
		return sources.getNextSongsAsString();
	}

	public int getTrackCount() {
		return 1;
	}
}
