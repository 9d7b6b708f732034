/*
 * Records an incoming friend request for a user and stores it through the Sugar ORM. The
 * constructor looks up the requester's picture in the S3 bucket at once, so creating one makes a
 * blocking network call.
 */
package com.alsavan.fanspick.objects;

import com.alsavan.fanspick.data.DataModel;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.orm.SugarRecord;

public class FriendRequest extends SugarRecord<FriendRequest> {


    public String userId;
    public String requestUserJID, requestUserName, requestUserPic;
    public Boolean hasUserPic;

    public FriendRequest() {
    }

    public FriendRequest(String userId, String usersJID, String username, String userPic) {


        this.userId = userId;
        this.requestUserJID = usersJID;
        this.requestUserName = username;
        this.requestUserPic = userPic;

        checkProfile();
    }

    public void checkProfile() {

        try {

            AmazonS3Client client = DataModel.getInstance().getAmazonS3Client();

            // The object key is the JID with "@kodkod" removed plus ".jpg", so "42@kodkod" becomes
            // "42.jpg"; any failure, including a null JID, sets hasUserPic to false.
            S3Object object = client.getObject("fanspickusers", requestUserJID.replace("@kodkod", "") + ".jpg");
            object.getObjectMetadata();
            object.close();

            hasUserPic = true;
        } catch (Exception e) {
            hasUserPic = false;
        }
    }


    public String getUserJID() {
        return requestUserJID;
    }

    public String getUserName() {
        return requestUserName;
    }

    public String getUserPic() {
        return requestUserPic;
    }


    public boolean hasUserPic() {
        return hasUserPic;
    }


}
