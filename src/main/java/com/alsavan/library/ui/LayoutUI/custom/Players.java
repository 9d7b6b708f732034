/*
 * Holds one player's shirt drawable resource id, name and team, which Pitch reads when it builds
 * that player's shirt; the id stays 0 and the texts stay null until set.
 */
package com.alsavan.library.ui.LayoutUI.custom;

public class Players {
	private int playerImage;
	private String playerName;
	private String playerTeam;
	
	public void setPlayerImage(int imageId){
		playerImage = imageId;
	}
	
	public int getPlayerImage(){
		return playerImage;
	}
	
	public void setPlayerName(String name){
		playerName = name;
	}
	
	public String getPlayerName(){
		return playerName;
	}
	
	public void setPlayerTeam(String team){
		playerTeam = team;
	}
	
	public String getPlayerTeam(){
		return playerTeam;
	}
}
