/*
 * Groups playback candidates by each ad's position-in-loop value and visits the groups
 * round-robin. sources keeps insertion order for iteration and lookups. positions holds each group
 * key once and cycles them. positionedSources holds one rotating queue per key. poll picks a
 * forced source first, then the voted list, then the rotation, and stores its choice as the
 * current source that peek returns.
 */
package com.qualatra.player.model;

import com.qualatra.player.model.inner.Ad;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class SourceQueue implements Queue<Source> {
	
	private static final String TAG = "SourceQueue";
	
	/**
	 * poll sets this to true while serving from the voted list and to false in the rotation. A
	 * forced pick leaves it unchanged.
	 */
	private Boolean playingFromVotedList = false;
	
	private final Map<String, Queue<Source>> positionedSources;
	private final Map<String, Integer> positionCounter;
	private final Queue<Source> sources;
	private final Queue<String> positions;
	private final Boolean randomize;
	private final Queue<Source> playlist;
	private List<String> containers;
	private LinkedList<Source> votedSources;
	/**
	 * Recent picks, at most four, used to skip repeated voted titles.
	 */
	private final LinkedList<Source> previouslyPlayed;
	
	{
		positionedSources = new HashMap<String, Queue<Source>>();
		positionCounter = new HashMap<String, Integer>();
		sources = new LinkedList<Source>();
		positions = new LinkedList<String>();
		playlist = new LinkedList<Source>();
		votedSources = new LinkedList<Source>();
		previouslyPlayed = new LinkedList<Source>();
	}
	
	private Source nextSource;
	private Source source;

	public SourceQueue(Boolean randomize) {
		this.randomize = randomize;
		this.nextSource = null;
		this.size = 0;
	}
	
	/**
	 * This source is returned by the next poll only, and poll then clears it.
	 */
	public void forceNextAd(Ad next) {
		this.nextSource = new Source(next);
	}
	
	public Source getNextSource() {
		return nextSource;
	}
	
	public List<String> getContainers() {
		return containers;
	}

	@Override
	public Source element() {
		return null;
	}

	public void setContainers(List<String> containers) {
		this.containers = containers;
	}

	/**
	 * Voted sources, play history, position counters and the current source all survive a clear.
	 */
	@Override
	public void clear() {
		this.positionedSources.clear();
		this.sources.clear();
		this.positions.clear();
		this.playlist.clear();
		this.size = 0;
	}

	@Override
	public boolean contains(Object o) {
		return this.sources.contains(o);
	}


	@Override
	public boolean containsAll(Collection<?> collection) {
		return this.sources.containsAll(collection);
	}

	/**
	 * Emptiness is judged by the group keys, not by the sources list.
	 */
	@Override
	public boolean isEmpty() {
		return this.positions.isEmpty();
	}

	@Override
	public Iterator<Source> iterator() {
		return this.sources.iterator();
	}
	
	public LinkedList<Source> getVotedSources() {
		return votedSources;
	}
	
	public void setVotedSources(LinkedList<Source> votedSources) {
		this.votedSources = votedSources;
	}

	/**
	 * A source without an ad is rejected. A missing position becomes "-1". A new key creates its
	 * group and joins the tail of positions, so groups are visited in the order their first member
	 * arrived.
	 */
	@Override
	public boolean add(Source object) {
		if(object == null || object.getAnuncio() == null){
			return false;
		}
		String position = object.getAnuncio().getPositionInLoop();
		position = position != null ? position : "-1";
		if(this.positionedSources.containsKey(position)){
			this.positionedSources.get(position).add(object);
		}else{
			this.positionedSources.put(position,new LinkedList<Source>(){{add(object);}});
			this.positions.add(position);
		}
		this.size++;
		return this.sources.add(object);
	}
	
	public void shuffle() {
		for ( Queue<Source> q : this.positionedSources.values() ) {
			Collections.shuffle((LinkedList<Source>) q);
		}
	}
	
	/**
	 * Sorts each group by external key, then by tempo, both ascending. Missing values count as 0.
	 */
	public void sortByKeyAndTempo() {
		for ( Queue<Source> q : this.positionedSources.values() ) {
			Collections.sort((LinkedList<Source>) q, new Comparator<Source>() {
				
				@Override
				public int compare(Source f1, Source f2)
				{
					Ad one = f1.getAnuncio();
					Ad another = f2.getAnuncio();
					Integer oneKey = one.getExternalKey() == null ? 0 : one.getExternalKey().intValue();
					Integer anotherKey = another.getExternalKey() != null ? another.getExternalKey().intValue() : 0;
					Double oneTempo = one.getExternalTempo() == null ? 0.0 : one.getExternalTempo().doubleValue();
					Double anotherTempo = another.getExternalTempo() != null ? another.getExternalTempo().doubleValue() : 0.0;
					
					if(oneKey == anotherKey) {
						return oneTempo.compareTo(anotherTempo);
					}
					return oneKey.compareTo(anotherKey);
				} 
			});
		}
	}

	@Override
	public boolean addAll(Collection<? extends Source> sources) {
		for (Source source : sources) {
			this.add(source);
		}
		return true;
	}

	@Override
	public boolean offer(Source item) {
		return this.add(item);
	}

	/**
	 * Takes the next key and rotates its group until an ad meets the containers or the first pick
	 * comes round again. In that case the returned ad may fail the conditions. For example, with
	 * positions [A,B] and group A [x,y] where only y qualifies, x goes back to the tail, y is
	 * returned and positions become [B,A].
	 */
	@Override
	public Source remove() {
		if(this.positions.isEmpty()){
			return null;
		}
		Source result = null;
		Source checker = null;
		String position = this.positions.remove();
		Queue<Source> fromPosition = this.positionedSources.get(position);
		do{
			result = fromPosition.remove();
			fromPosition.add(result);
			if(checker == null){
				checker = result;
			}else{
				if(checker == result){
					break;
				}
			}
		}while(!result.getAnuncio().meetConditions(this.getContainers()));
		this.positions.add(position);
		this.incrementCount(position);
		return result;
	}
	
	public Source findSourceById(String id) {
		for (Source source : sources) {
			if(source.getAnuncio().getId().equalsIgnoreCase(id)) {
				return source;
			}
		}
		return null;
	}
	
	
	/**
	 * Matching uses the Source instance itself, so only a group that holds this exact object sends
	 * it to its tail.
	 */
	private void moveToLast(Source sourceX) {
		for (Queue<Source> queue : positionedSources.values()) {
			if(queue.contains(sourceX)) {
				queue.remove(sourceX);
				queue.add(sourceX);
			}
		}
	}

	/**
	 * A forced pick skips history and reproduction counting. A voted pick whose title matches a
	 * recent pick is dropped, and poll recurses. The rotation marks a reproduction on whatever it
	 * returns.
	 */
	@Override
	public Source poll() {
		
		Source forced = this.nextSource;
		if(forced != null){
			this.source = forced;
			this.nextSource = null;
			return forced;
		}else if(!votedSources.isEmpty()){
			playingFromVotedList = true;
			this.source = votedSources.poll();
			if(verifyPreviouslyPlayed(source)) {
				Source nextSource = poll();
				playingFromVotedList = true;
				return nextSource;
			}
			moveToLast(source);
			return source;
		} else {
			playingFromVotedList = false;
			int nextSize = 0;
			source = remove();
			if(source == null){
				return null;
			}
			Source first = source;
			// Rejects ads that fail the containers or have too many reproductions. After at least
			// size-1 extra removals, if the first pick comes round again, that first pick is
			// returned even though it failed.
			while(!source.getAnuncio().meetConditions(this.getContainers()) || source.getAnuncio().hasTooManyReproductions()){
				source =  remove();
				if(first == source && nextSize >= size-1){
					break;
				}
				nextSize++;
			}
			
			source.getAnuncio().markReproduction();
			addToPreviouslyPlayed(source);
			return source;
		}
	}

	@Override
	public Source peek() {
		return source;
	}
	
	/**
	 * This counts adds since the last clear and bounds poll's search. size() reports the length of
	 * the sources list instead.
	 */
	private int size;

	@Override
	public int size() {
		return this.sources.size();
	}

	@Override
	public Object[] toArray() {
		return this.sources.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return this.sources.toArray(array);
	}

	/**
	 * No implementados
	 * 
	 */
	@Override
	public boolean remove(Object object) {
		return false;
	}
	
	/**
	 * Counts picks per position. Once the count exceeds the group's size it restarts at 1, so a
	 * group of 2 counts 1, 2, 3, 1.
	 */
	public void incrementCount(String position){
		Integer count = 0;
		if(this.positionCounter.containsKey(position)){
			count = this.positionCounter.get(position);
		}
		Queue<Source> fromPosition = this.positionedSources.get(position);
		if(count > fromPosition.size()){
			if(this.randomize){
			}
			count = 0;
		}
		count++;
		this.positionCounter.put(position,count);
	}

	@Override
	public boolean removeAll(Collection<?> object) {
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> object) {
		return false;
	}
	
	public String getNextSongsAsString() {
		return "";
	}
	
	private boolean isInPlaylist(Source source) {
		for(Source sourceX : playlist) {
			if(sourceX.getAnuncio().getId().equalsIgnoreCase(source.getAnuncio().getId())) {
				return true;
			}
		}
		return false;
	}

	public Boolean getPlayingFromVotedList() {
		return playingFromVotedList;
	}
	
	/**
	 * Compares titles case-insensitively. A title that is not found is recorded in the history
	 * before false is returned.
	 */
	private boolean verifyPreviouslyPlayed(Source source) {
		for (Source previousSource : previouslyPlayed) {
			if(previousSource.getAnuncio().getTitle().equalsIgnoreCase(source.getAnuncio().getTitle())) {
				return true;
			}
		}
		addToPreviouslyPlayed(source);
		return false;
	}

	/**
	 * The oldest entry is dropped once more than three are held, and the same instance is never
	 * stored twice.
	 */
	public void addToPreviouslyPlayed(Source source) {
		if(previouslyPlayed.size() > 3) {
			previouslyPlayed.poll();
		}
		if(!previouslyPlayed.contains(source)) {
			previouslyPlayed.add(source);
		}
	}
	
	
	
}
