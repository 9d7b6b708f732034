/*
 * Holds one chat message with its sender, text and time, plus whether the sender has a profile
 * picture in the fanspickusers S3 bucket. Building it with the full constructor or changing the
 * user id runs checkProfile, which makes a blocking S3 request and may fill in the profile URL.
 * Dates arrive either as Date objects or as text that setDate parses.
 */
package com.alsavan.fanspick.objects;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.library.tools.Log;
import com.amazonaws.services.s3.AmazonS3Client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Conversation {

    public String mId;
    public String mUserId, mUserProfile, mUser, mMessage;
    /**
     * Both flags start as false, so an object built with the empty constructor reports no picture
     * and not the current user.
     */
    public Boolean mHasProfilePic = false;
    public Boolean mIsUser = false;
    public Date mDate;

    public Conversation() {
    }

    public Conversation(String id, String userId, String userProfile, String user, Boolean isUser, String message, Date date) {

        mId = id;
        mUserId = userId;
        mUserProfile = userProfile;
        mUser = user;
        mIsUser = isUser;
        mMessage = message;
        mDate = date;
        // Runs last so it sees mUserId, and it keeps any non-null profile URL passed in.
        checkProfile();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setUserId(String userId) {
        mUserId = userId;
        checkProfile();
    }

    public void setUserProfile(String userProfile) {
        mUserProfile = userProfile;

    }

    /**
     * Any exception, not only a missing object, sets the flag to false, and an existing
     * mUserProfile is never replaced.
     */
    public void checkProfile() {

        try {

            AmazonS3Client client = DataModel.getInstance().getAmazonS3Client();

            // throws if the user has no uploaded picture
            client.getObject("fanspickusers", mUserId + ".jpg").close();

            mHasProfilePic = true;

            if (mUserProfile == null) {
                String imageUrl = "http://fanspickusers.s3.amazonaws.com/" + mUserId + ".jpg";
                setUserProfile(imageUrl);
            }

        } catch (Exception e) {
            mHasProfilePic = false;
        }
    }

    public void setUser(String user) {
        mUser = user;
    }

    public void setIsUser(Boolean user) {
        mIsUser = user;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * Expects a month abbreviation, day, year and 12-hour time with an AM/PM marker, read in the
     * device locale; if parsing fails, the previous mDate is kept.
     */
    public void setDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.getDefault());

        try {
            mDate = formatter.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getUserProfile() {
        Log.d("Conversation", "user profile " + mUserProfile);
        return mUserProfile;
    }


    public String getUser() {
        return mUser;
    }

    public Boolean isUser() {
        return mIsUser;
    }

    public String getMessage() {
        return mMessage;
    }

    public Date getDate() {
        return mDate;
    }

    public boolean hasProfilePic() {
        return mHasProfilePic;
    }


}
