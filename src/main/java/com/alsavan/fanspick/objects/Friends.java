/*
 * Stores one friend, or pending friend, of the main user through the Sugar ORM, with flags for a
 * confirmed friendship and a received invite. The constructor checks S3 for the friend's picture
 * keyed by userId, which is a blocking call, and records the result in hasProfilePic.
 */
package com.alsavan.fanspick.objects;

import com.alsavan.fanspick.data.DataModel;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Friends extends SugarRecord<Friends> {

    Boolean hasProfilePic;
    String mainUserId, userId, JId, name, pic;

    Boolean confirmedFriend;
    @Ignore Boolean receivedInvite;

    public Friends() {
    }

    public Friends(String mainUserId, String userId, String JId, String name, String pic, Boolean confirmedFriend, Boolean receivedInvite) {


        this.mainUserId = mainUserId;
        this.userId = userId;
        this.JId = JId;
        this.name = name;
        this.pic = pic;
        this.confirmedFriend = confirmedFriend;
        this.receivedInvite = receivedInvite;

        checkProfile();
    }

    public void checkProfile() {

        try {

            AmazonS3Client client = DataModel.getInstance().getAmazonS3Client();

            // The key is userId plus ".jpg"; any exception, such as a missing object, marks no
            // picture.
            S3Object object = client.getObject("fanspickusers", userId + ".jpg");
            object.getObjectMetadata();
            object.close();

            hasProfilePic = true;
        } catch (Exception e) {
            hasProfilePic = false;
        }
    }

    public String getFriendUserId() {
        return userId;
    }

    public String getFriendJid() {
        return JId;
    }

    public String getFriendPic() {
        return pic;
    }

    public String getFriendName() {
        return name;
    }

    public void setFriendName(String username) {
        name = username;
    }



    public Boolean isConfirmedFriend() {
        return confirmedFriend;
    }

    public Boolean hasInvite() {
        return receivedInvite;
    }

    public boolean hasProfilePic() {
        return hasProfilePic;
    }

}
