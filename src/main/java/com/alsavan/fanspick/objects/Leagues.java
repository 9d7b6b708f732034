/*
 * Groups a league's id and name with its list of teams. The league itself is a plain object and
 * not a Sugar record, while the nested Teams class is one, so teams can be stored on their own.
 */
package com.alsavan.fanspick.objects;

import com.orm.SugarRecord;

import java.util.List;

public class Leagues {

    public String mLeagueId;
    public String mLeagueName;
    /**
     * Stays null until setLeagueTeams is called; the caller's list is kept by reference.
     */
    public List<Teams> mLeagueTeams;

    public Leagues(String leagueId, String leagueName){

        this.mLeagueId = leagueId;
        this.mLeagueName = leagueName;

    }

    public String getLeagueId() {
        return mLeagueId;
    }

    public String getLeagueName() {
        return mLeagueName;
    }

    public void setLeagueTeams(List<Teams> list) {
        mLeagueTeams = list;
    }

    public List<Teams> getLeagueTeams(){
        return mLeagueTeams;
    }


    /**
     * Static, so a team can be created and stored without a Leagues instance.
     */
    public static class Teams extends SugarRecord<Teams> {



        public String teamId;
        public String teamName;
        public String shortTeamName;

        public void setTeamId(String teamId) {
            this.teamId = teamId;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getTeamId() {
            return teamId;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setShortTeamName(String name) {
            shortTeamName =name;
        }

        public String getShortTeamName() {
            return shortTeamName;
        }
    }


}
