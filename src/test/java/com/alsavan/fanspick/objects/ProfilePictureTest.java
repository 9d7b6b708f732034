package com.alsavan.fanspick.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.ui.RegisterActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;

import java.io.File;

public class ProfilePictureTest extends AppTest {

    @Test
    public void aPhotoFromTheCameraIsUploadedAtRegistrationAndFoundAfterwards() throws Exception {
        final RegisterActivity register = open(RegisterActivity.class, null);
        tap(register, R.id.add_profile_button);
        choose("Take a photo");
        Intent camera = nextStarted(register);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(android.view.View.VISIBLE, register.findViewById(R.id.profile_pic).getVisibility());

        type(register, R.id.first_name_edittext, "Ann");
        type(register, R.id.last_name_edittext, "Lee");
        type(register, R.id.email_edittext, "ann@club.com");
        type(register, R.id.password_edittext, "pass99");
        type(register, R.id.confirm_password_edittext, "pass99");
        type(register, R.id.country_edittext, "Wales");
        waitFor(() -> field(register, "mLeaguesList") != null);
        touch(register, R.id.league_edittext);
        choose("Northern League");
        waitFor(() -> field(register, "mTeamsList") != null && !(Boolean) field(register, "dialogShown"));
        touch(register, R.id.team_edittext);
        choose("Easton Rovers");
        touch(register, R.id.dob_edittext);
        DatePickerDialog date = (DatePickerDialog) register.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(1995, 2, 5);
        date.notifyOnDateListener();
        ((com.alsavan.library.ui.MaterialDesignUI.views.CheckBox) register.findViewById(R.id.terms_and_condition_checkbox)).performClick();
        tap(register, R.id.confirm_button);
        waitFor(() -> register.isFinishing());
        assertTrue(new File("target/aws/s3/fanspickusers/1.jpg").isFile());
        // Lists show a person's picture when S3 has one, the placeholder when it has none.
        assertTrue(new Person("1", "Ann Lee", null).hasPersonPic());
        assertFalse(new Person("2", "Ben Rival", null).hasPersonPic());
    }
}
