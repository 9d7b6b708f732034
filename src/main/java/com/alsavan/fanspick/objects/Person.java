/*
 * Holds a user's id, name and picture, and whether a picture for that id exists in the
 * fanspickusers S3 bucket. The constructor runs that check at once, which is a blocking network
 * request; any failure records no picture.
 */
package com.alsavan.fanspick.objects;

import com.alsavan.fanspick.data.DataModel;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;

public class Person {
    String userId, personPic, name;

    Boolean hasPersonPic;


    public Person(String userId, String name, String pic){
        this.userId = userId;
        this.name = name;
        this.personPic = pic;

        checkProfile();
    }

    public void checkProfile() {

        try {

            AmazonS3Client client = DataModel.getInstance().getAmazonS3Client();

            S3Object object = client.getObject("fanspickusers", userId + ".jpg");
            object.getObjectMetadata();
            object.close();

            hasPersonPic = true;
        } catch (Exception e) {
            hasPersonPic = false;
        }
    }

    public String getUserId(){
        return userId;
    }
    public String getPersonPic(){
        return personPic;
    }

    public String getName(){
        return name;
    }

    /**
     * Unboxes the flag, which checkProfile always sets to true or false.
     */
    public boolean hasPersonPic(){
        return hasPersonPic;
    }

}
