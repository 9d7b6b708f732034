/*
 * Keeps the signed-in user's identity, token, chosen league, team and season, persisted through
 * Sugar ORM. It decides whether a profile picture exists by fetching an object named after userId
 * from Amazon S3, using the client held by DataModel. Other classes read the chosen team id from
 * here to build shirts and copied players.
 */
package com.alsavan.fanspick.objects;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.library.tools.Log;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.orm.SugarRecord;

/**
 * This model is designed the hold all the user data
 * Subclass of SugarRecord as it is persisted
 */
public class UserData extends SugarRecord<UserData> {

    public String mJid;
    private String mName,
            mUserProfile,
            mChoosenLeagueId,
            mChoosenTeamId,
            mUserToken;

    /**
     * hasUserProfile is a Boolean so that null can mean not yet checked, which hasUserProfile()
     * relies on.
     */
    private Boolean hasUserProfile,
            mOver18;

    private String mLastLoggedIn;

    private int mSeasonId;
    private String userId;

    public UserData() { }

    public void setUserId(String id){this.userId = id;}
    public String getUserId(){return userId;}

    public void setSeasonId(int seasonId){
        this.mSeasonId = seasonId;
    }

    public int getSeasonId(){
        return mSeasonId;
    }

    public Boolean getOver18(){
        return mOver18;
    }

    public void setOver18(Boolean isOver18){
        this.mOver18 = isOver18;
    }

    /**
     * Getter and setter methods
     */
    public void setUserProfile(String userProfile){
        // Storing a profile runs a new S3 check on the calling thread.
        mUserProfile = userProfile;
        checkProfile();
    }

    /**
     * Always queries S3. Any exception, including a missing object or a null client, sets the flag
     * to false. userId should be set first, or the key becomes null.jpg.
     */
    public void checkProfile(){
        try{

            AmazonS3Client s3Client = DataModel.getInstance().getAmazonS3Client();

            S3Object fileObject = s3Client.getObject("fanspickusers",userId+".jpg");
            fileObject.getObjectMetadata();
            hasUserProfile = true;

        }catch (Exception ex){
            hasUserProfile = false;
        }
    }

    public String getUserProfile(){
        return mUserProfile;
    }

    public void setName(String Name){
        mName = Name;
    }

    public String getName(){
        return mName;
    }

    public void setJId(String JId){
        mJid = JId;
    }

    public String getJId(){
        return mJid;
    }

    public void setChoosenLeagueId(String choosenLeagueId){
        mChoosenLeagueId = choosenLeagueId;
    }

    public String getChoosenLeagueId(){
        return mChoosenLeagueId;
    }

    public void setChoosenTeamId(String choosenTeamId){
        mChoosenTeamId = choosenTeamId;
    }

    public String getChoosenTeamId(){
        return mChoosenTeamId;
    }

    public void setUserToken(String userToken){
        mUserToken = userToken;
    }

    public String getUserToken(){
        return mUserToken;
    }

    public String getLastLoggedIn(){return mLastLoggedIn;}

    public void setLastLoggedIn(String timestamp){mLastLoggedIn = timestamp;}

    /**
     * Caches the answer: the S3 lookup runs only while the flag is null, so after checkProfile or
     * an earlier call the stored value comes back. On success it also fills mUserProfile with an
     * address built from userId, replacing any value set before.
     */
    public boolean hasUserProfile(){

        Log.d("UserData","hasUserProfile - "+hasUserProfile);

        if(hasUserProfile == null){
            try{

                AmazonS3Client s3Client = DataModel.getInstance().getAmazonS3Client();
                Log.d("UserData","user id "+userId);

                S3Object fileObject = s3Client.getObject("fanspickusers",userId+".jpg");
                fileObject.getObjectMetadata();
                hasUserProfile = true;

                //set the user profile
                mUserProfile = "http://user-images.example/"+userId+".jpg";
                Log.d("UserData","user profile "+mUserProfile);
            }catch (Exception ex){
                hasUserProfile = false;
            }
        }
        return hasUserProfile;
    }
}
