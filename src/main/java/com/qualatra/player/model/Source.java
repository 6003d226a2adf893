/*
 * Pairs an ad with voting data: a vote count, a vote date and voter ids. Its ordering is what
 * sorts the voted list. The constructors that take no vote count start the count at zero.
 */
package com.qualatra.player.model;

import com.qualatra.player.model.inner.Ad;

import java.util.Date;
import java.util.List;

public class Source implements Comparable<Source>{

	private Integer votes;
	private Ad anuncio;
	private Date voteDate;
	private List<String> usersIds;
	public Date getVoteDate() {
		return voteDate;
	}
	public void setVoteDate(Date voteDate) {
		this.voteDate = voteDate;
	}
	public Integer getVotes() {
		return votes;
	}
	public void setVotes(Integer votes) {
		this.votes = votes;
	}
	
	public Source(Ad anuncio) {
		super();
		this.anuncio = anuncio;
		this.votes = 0;
	}
	
	public Source() {
		super();
		votes = 0;
	}
	
	public Source(Ad anuncio, Integer votes) {
		super();
		this.anuncio = anuncio;
		this.votes = votes;
	}
	
	public Source(Ad anuncio, Integer votes, Date voteDate, List<String> usersIds) {
		super();
		this.anuncio = anuncio;
		this.votes = votes;
		this.voteDate = voteDate;
		this.usersIds = usersIds;
	}

	public Ad getAnuncio() {
		return anuncio;
	}
	public void setAnuncio(Ad anuncio) {
		this.anuncio = anuncio;
	}
	
	public List<String> getUsersIds() {
		return usersIds;
	}

	public void setUsersIds(List<String> usersIds) {
		this.usersIds = usersIds;
	}

	/**
	 * Sorts by votes, highest first, then by vote date, earliest first, but only when both dates
	 * are set. For example, 5 votes sorts before 3, and of two 3-vote sources the earlier date
	 * comes first. When either date is null, equal vote counts compare as 0.
	 */
	@Override
	public int compareTo(Source another) {
		int result = another.votes.compareTo(votes);
		if(result == 0 && getVoteDate()!=null && another.getVoteDate()!=null){
			return getVoteDate().compareTo(another.getVoteDate());
		}else{
			return result;
		}
	}
	
}
