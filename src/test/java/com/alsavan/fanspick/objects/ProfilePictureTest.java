/*
 * Drives the registration screen through a profile picture picked from the gallery and then taken
 * with the camera, then fills the form and submits it. The nested Gallery provider, registered
 * under the "media" authority, answers the screen's query for the picked content URI with the file
 * path held in its static field, so that field is set before the result is delivered. After the
 * submit the test checks that the upload exists under target/aws/s3, and that Person reports a
 * picture for user 1 and none for user 2.
 */
package com.alsavan.fanspick.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsavan.fanspick.AppTest;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.ui.RegisterActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

public class ProfilePictureTest extends AppTest {

    /** The device's media store, as far as the gallery's answer goes: the picture's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; query hands it
         * back for any URI, projection or selection.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it has no state to prepare.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One DATA column with one row: the path that the test later expects in the screen's
            // profileImage comes from this row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Matches the JPEG that the test writes to the cache directory.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The picture flow only reads, so inserts give back no URI and deletes and updates
            // report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the preview decodes the file
    public void aPhotoFromTheGalleryOrCameraIsUploadedAtRegistrationAndFoundAfterwards() throws Exception {
        final RegisterActivity register = open(RegisterActivity.class, null);
        // A blank 30 by 40 bitmap, written as a JPEG at quality 90, gives the preview a real file
        // to decode under native graphics.
        Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        File stored = new File(register.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(stored)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set before the provider is registered and before the result arrives, since query reads
        // it on every call.
        Gallery.path = stored.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        tap(register, R.id.add_profile_button);
        choose("Choose from gallery");
        Intent gallery = nextStarted(register);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Delivers the gallery's answer as the picker would: RESULT_OK with a content URI, which
        // the screen resolves through the provider.
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The screen keeps the resolved file path, not the content URI.
        assertEquals(stored.getPath(), field(register, "profileImage"));
        assertEquals(android.view.View.VISIBLE, register.findViewById(R.id.profile_pic).getVisibility());

        tap(register, R.id.add_profile_button);
        choose("Take a photo");
        Intent camera = nextStarted(register);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40 by 30 bitmap filled with one colour, sent as the "data" extra that the camera's
        // result carries.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The camera photo replaces the gallery pick, so profileImage now names some other path.
        assertFalse(stored.getPath().equals(field(register, "profileImage")));

        type(register, R.id.first_name_edittext, "Ann");
        type(register, R.id.last_name_edittext, "Lee");
        type(register, R.id.email_edittext, "ann@club.com");
        type(register, R.id.password_edittext, "pass99");
        type(register, R.id.confirm_password_edittext, "pass99");
        type(register, R.id.country_edittext, "Wales");
        // The league field opens nothing until the leagues have loaded into mLeaguesList.
        waitFor(() -> field(register, "mLeaguesList") != null);
        touch(register, R.id.league_edittext);
        choose("Northern League");
        // Teams load after a league is chosen; waiting for dialogShown to be false as well lets
        // the team field open its picker.
        waitFor(() -> field(register, "mTeamsList") != null && !(Boolean) field(register, "dialogShown"));
        touch(register, R.id.team_edittext);
        choose("Easton Rovers");
        touch(register, R.id.dob_edittext);
        // The date picker is a fragment found by its tag; month 2 is zero-based, so this is 5
        // March 1995, and notifyOnDateListener hands it to the screen as the picker's OK would.
        DatePickerDialog date = (DatePickerDialog) register.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.onDayOfMonthSelected(1995, 2, 5);
        date.notifyOnDateListener();
        ((com.alsavan.library.ui.MaterialDesignUI.views.CheckBox) register.findViewById(R.id.terms_and_condition_checkbox)).performClick();
        tap(register, R.id.confirm_button);
        waitFor(() -> register.isFinishing());
        // The upload is stored under the new user's id, 1.
        assertTrue(new File("target/aws/s3/fanspickusers/1.jpg").isFile());
        // Lists show a person's picture when S3 has one, the placeholder when it has none.
        assertTrue(new Person("1", "Ann Lee", null).hasPersonPic());
        assertFalse(new Person("2", "Ben Rival", null).hasPersonPic());
    }
}
