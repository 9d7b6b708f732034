/*
 * Holds a player's names, shirt name, id and position type, with no checks on the values set.
 */
package com.alsavan.fanspick.ui.custom;

public class PlayerDetails {

	private String mFirstName;
	private String mLastName;
	private String mPlayerShirt;
	private int mPlayerId;

	private String mPositionType;

	public String getFirstName() {
		return mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public String getPlayerShirt() {
		return mPlayerShirt;
	}

	public Integer getPlayerId() {
		return mPlayerId;
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public void setPlayerShirt(String playerShirt) {
		mPlayerShirt = playerShirt;
	}

	/**
	 * The id is stored as an int, so passing null here throws NullPointerException on unboxing.
	 */
	public void setPlayerId(Integer playerId) {
		mPlayerId = playerId;
	}

	public void setPositionType(String position) {
		mPositionType = position;
	}

	public String getPositionType() {
		return mPositionType;
	}


}
