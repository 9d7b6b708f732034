/*
 * Represents a user's picked side for a fixture, persisted with Sugar ORM, while the starting
 * eleven, substitutes and cards are held only in memory. getTeamList returns a sorted copy, but
 * getSubsList reorders the stored bench itself, and the add and remove methods change the stored
 * lists directly. setOriginalTeam builds a fresh Team from another one and recreates each player,
 * so edits to the copy's players leave the source's players alone.
 */
package com.alsavan.fanspick.objects;

import com.alsavan.fanspick.data.DataModel;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Team Class - All the team info will be persisted under this Class
 */
public class Team extends SugarRecord<Team>{

    @Ignore
    private List<Players> mTeamList, mSubsList;

    private String fixtureId,mFormation,userId;

    @Ignore
    private List<Cards> mCardsList;

    /**
     * Stays false until setTeamEmpty is called.
     */
    private Boolean mIsTeamEmpty = false;

    private int mSubsMade,mPercentage;

    private String mPickId;

    public void setCardsList(List<Cards> cardsList){
        mCardsList = cardsList;
    }

    public List<Cards> getCardsList(){
        return mCardsList;
    }

    /**
     * Matches on last name, not player id, so two players who share a surname both count. Cards
     * with no player are skipped, and a null card list gives false.
     */
    public boolean hasCard(Players player){
        Boolean hasCard = false;
        if(mCardsList !=null){
            for (Cards c : mCardsList){
                if(c.getPlayer() !=null) {
                    if (c.getPlayer().getLastName().equals(player.getLastName())) {
                        hasCard = true;
                        break;
                    }
                }
            }
        }

        return hasCard;
    }

    @Ignore
    private String mTeamPlayerIds,
        mSubPlayerIds,
        mStarId,
        mMOTMId,
        mHairDryerId;

    private Players mStar,
            mHairDryer,
            mManOfTheMatch;

    public Team(){
    }

    public void setTeamList(List<Players> teamList){
        mTeamList = teamList;
    }

    public void setSubsList(List<Players> subsList){
        mSubsList = subsList;
    }

    /**
     * Creates the stored list on first use so the add and remove methods have a list to work on.
     * It then returns a new list sorted ascending by pitch position, so editing the returned list
     * leaves the stored one untouched.
     */
    public List<Players> getTeamList(){

        if(mTeamList == null)
            mTeamList = new ArrayList<>();

        List<Players> sortTeamList = new ArrayList<>(mTeamList);

        Collections.sort(sortTeamList, new Comparator<Players>() {
            @Override
            public int compare(Players in1, Players in2) {
                return Integer.valueOf(in1.getPitchPosition()).compareTo(in2.getPitchPosition());
            }
        });

        return sortTeamList;
    }

    /**
     * Works on the stored list, not on the sorted copy from getTeamList, and needs that list to
     * exist first.
     */
    public void removeTeamPlayer(Players player){
        mTeamList.remove(player);
    }

    public void addTeamPlayer(Players player){
        mTeamList.add(player);
    }

    /**
     * Rebuilds the stored bench grouped as goalkeepers, defenders, midfielders, forwards, keeping
     * the input order within each group. A player whose position is none of these four exact
     * strings drops out. Example: Forward A, Goalkeeper B, Defender C come back as B, C, A.
     */
    public List<Players> getSubsList(){

        if(mSubsList == null){
            return null;
        }else {
            List<Players> goalKeeper = new ArrayList<Players>();
            List<Players> defender = new ArrayList<Players>();
            List<Players> midfield = new ArrayList<Players>();
            List<Players> forward = new ArrayList<Players>();

            // Orders the subs by position: goalkeepers, defenders, midfielders, forwards
            for (Players p : mSubsList) {
                if (p.getPositionType().equals("Goalkeeper"))
                    goalKeeper.add(p);

                if (p.getPositionType().equals("Defender"))
                    defender.add(p);

                if (p.getPositionType().equals("Midfielder"))
                    midfield.add(p);

                if (p.getPositionType().equals("Forward"))
                    forward.add(p);

                // The for-each keeps iterating the original list, so replacing the field here does
                // not disturb the loop; the last pass leaves the full ordering.
                mSubsList = new ArrayList<Players>();
                mSubsList.addAll(goalKeeper);
                mSubsList.addAll(defender);
                mSubsList.addAll(midfield);
                mSubsList.addAll(forward);

            }
        }

        return mSubsList;
    }

    /**
     * Appends to the stored bench, which must already have been set.
     */
    public void addSubToList(Players sub){
        mSubsList.add(sub);
    }

    public void setFormation(String mFormation){
        this.mFormation = mFormation;
    }
    public String getFormation(){return mFormation;}

    public void setTeamEmpty(Boolean teamIsEmpty){
        mIsTeamEmpty = teamIsEmpty;
    }

    public Boolean isTeamEmpty(){
        return mIsTeamEmpty;
    }

    /**
     * Ignores this instance and returns a new Team copied from the argument, which must have a
     * non-null subs list; calling getSubsList also reorders the argument's bench. Each new player
     * takes its teamId from the user's current chosen team, not from the source player.
     */
    public Team setOriginalTeam(Team setOriginalTeam){

        Team originalTeam = new Team();

        List<Players> teamList = new ArrayList<>();
        List<Players> subsList = new ArrayList<>();

        for(Players p : setOriginalTeam.getTeamList()){

            Players newPlayer = new Players(p.getPlayerId(),
                    DataModel.getInstance().getUserData().getChoosenTeamId(),
                    p.getFirstName(),
                    p.getLastName(),
                    p.getKnownName(),
                    p.getPositionType(),
                    p.getShirt());

            // Starting players keep their layout and view reference; substitutes below get only
            // the Substitution pitch type.
            newPlayer.setXPosition(p.getXPosition());
            newPlayer.setYPosition(p.getyPosition());
            newPlayer.setViewHeight(p.getViewHeight());
            newPlayer.setViewWidth(p.getViewWidth());
            newPlayer.setPitchPosition(p.getPitchPosition());
            newPlayer.setPitchType(p.getPitchType());
            newPlayer.setPlayerView(p.getPlayerView());
            teamList.add(newPlayer);
        }

        for(Players p : setOriginalTeam.getSubsList()) {

            Players newPlayer = new Players(p.getPlayerId(),
                    DataModel.getInstance().getUserData().getChoosenTeamId(),
                    p.getFirstName(),
                    p.getLastName(),
                    p.getKnownName(),
                    p.getPositionType(),
                    p.getShirt());

            newPlayer.setPitchType("Substitution");
            subsList.add(newPlayer);
        }

        originalTeam.setTeamList(teamList);
        originalTeam.setSubsList(subsList);
        originalTeam.setTeamEmpty(setOriginalTeam.isTeamEmpty());
        originalTeam.setFormation(setOriginalTeam.getFormation());
        // Star, hair dryer, man of the match and the cards list are shared references, not copies.
        originalTeam.setHairDryer(setOriginalTeam.getHairDryer());
        originalTeam.setStar(setOriginalTeam.getStar());
        originalTeam.setManOfTheMatch(setOriginalTeam.getManOfTheMatch());
        originalTeam.setPercentage(setOriginalTeam.getPercentage());
        originalTeam.setPickId(setOriginalTeam.getPickId());
        originalTeam.setSubsMade(setOriginalTeam.getSubsMade());
        originalTeam.setCardsList(setOriginalTeam.getCardsList());


        return originalTeam;
    }

    public int getSubsMade(){
        return mSubsMade;
    }

    public void setSubsMade(int subsMade){
        mSubsMade = subsMade;
    }

    public int getPercentage(){
        return mPercentage;
    }

    public void setPercentage(int percentage){
        mPercentage = percentage;
    }

    public void setStar(Players star){
        this.mStar = star;
    }

    public Players getStar(){
        return mStar;
    }

    public void setHairDryer(Players hairDryer){
        this.mHairDryer = hairDryer;
    }

    public Players getHairDryer(){
        return this.mHairDryer;
    }

    public void setManOfTheMatch(Players manOfTheMatch){
        this.mManOfTheMatch = manOfTheMatch;
    }

    public Players getManOfTheMatch(){
        return this.mManOfTheMatch;
    }

    public String getPickId(){return this.mPickId;}
    public void setPickId(String id){mPickId = id;}

}
