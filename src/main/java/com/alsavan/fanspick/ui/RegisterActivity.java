/*
 * Runs the account sign-up screen. Creating it starts loading the league list. The user fills text
 * fields and picks country, date of birth, league, team (fetched per league) and a profile photo
 * through dialogs; the shared dialogShown flag keeps a second picker from opening over the first.
 * The confirm button checks the fields and sends them to the register API with this activity as
 * its ApiObserver. onSuccess stores the credentials, starts chat sign-up, uploads the chosen photo
 * if there is one and hands over to setupGameData; onError reports the failure in a dialog.
 */
package com.alsavan.fanspick.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;
import com.alsavan.fanspick.ApplicationController;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.Leagues;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.observers.LeagueTeamObserver;
import com.alsavan.fanspick.observers.chat.ChatRegisterObserver;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.DateFormats;
import com.alsavan.library.tools.Log;
import com.alsavan.library.tools.Validations;
import com.alsavan.library.tools.images.ImageUri;
import com.alsavan.library.tools.images.Orientation;
import com.alsavan.library.ui.MaterialDesignUI.views.CheckBox;
import com.alsavan.library.ui.MaterialDesignUI.views.CheckBox.OnCheckListener;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.balysv.materialripple.MaterialRippleLayout;
import com.github.clans.fab.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterActivity extends BaseActivity implements ApiObserver {

	/**
	 * Log tag taken from the runtime class name, so a subclass logs under its own name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * The nine input fields; the league, team, country and date fields are filled by pickers
	 * rather than typed.
	 */
	private MaterialEditText mFirstName, mLastName, mEmail, mPassword,
			mConfirmPassword, mLeague, mDOB, mTeam, mCountry;
	private CircleImageView mProfilePic;
	private ImageView mDefaultProfilePic;
	private CheckBox mFemaleCheckbox, mMaleCheckbox, mAcceptCheckbox;
	/**
	 * Ids of the chosen league and team, set in the picker callbacks and sent to register
	 * alongside the displayed names.
	 */
	private String mLeagueId, mTeamId;
	private MaterialDialog mLoadingDialog;
	/**
	 * Every field that must be non-empty before registering, filled in setupUIViews; the
	 * checkboxes are checked separately.
	 */
	private ArrayList<MaterialEditText> mDataEditList = new ArrayList<MaterialEditText>();
	/**
	 * Stays null until the league request in onCreate succeeds, and leagueListener will not open
	 * before then.
	 */
	private List<Leagues> mLeaguesList;
	/**
	 * Replaced each time a league is picked, by the teams of that league.
	 */
	private List<Leagues.Teams> mTeamsList;
	/**
	 * Set by the date picker callback when the chosen date is reported to be after today; confirm
	 * refuses to register while it is true.
	 */
	private Boolean dobInvalid = false;

	/**
	 * Built once in onCreate and shown again each time a registration request starts.
	 */
	private Builder mBuilder;

	/**
	 * True while any picker or notice dialog opened from this screen is up; each dialog clears it
	 * on selection, cancel or its button.
	 */
	private Boolean dialogShown = false;

	/**
	 * File path of the chosen photo, set in onActivityResult; while null, onSuccess skips the
	 * upload.
	 */
	private String profileImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_ui);
		setupActionBar("Create Account");

		// A non-cancelable indeterminate progress dialog, so the user cannot leave it while the
		// request runs.
		mBuilder = new MaterialDialog.Builder(this)
				.title(R.string.game_loading_dialog)
				.content(R.string.plesae_wait).cancelable(false)
				.progress(true, 0).progressIndeterminateStyle(false);

		// The league callback only stores the list, so it needs no UI thread; errors are moved to
		// the UI thread before a dialog is built.
		LeagueTeamObserver observer = new LeagueTeamObserver() {

			@Override
			public void onSuccess(List<Leagues> leaguesList, Leagues league) {
				mLeaguesList = leaguesList;
			}

			@Override
			public void onError(final int errorCode, final String errorString) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
							noInternetDialog(RegisterActivity.this);
						}
						else {
							// Without the leagues the form cannot be completed, so pressing OK
							// closes the screen.
							new AlertDialogWrapper.Builder(RegisterActivity.this)
									.setTitle(R.string.register_error)
									.setMessage(errorString)
									.setNegativeButton(R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
						}

					}
				});

			}
		};
		// Views and listeners are set up before the fetch starts.
		setupUIViews();
		DataModel.getInstance().getApiCalls().leaguesList(observer);
	}

	/**
	 * Looks up each view, attaches its listener and adds the nine fields to mDataEditList.
	 */
	private void setupUIViews() {
		FloatingActionButton mCameraButton = (FloatingActionButton) findViewById(R.id.add_profile_button);
		mCameraButton.setOnClickListener(profilePicListener);
		mDefaultProfilePic = (ImageView) findViewById(R.id.profile_pic_default);
		mProfilePic = (CircleImageView) findViewById(R.id.profile_pic);
		mFirstName = (MaterialEditText) findViewById(R.id.first_name_edittext);
		mDataEditList.add(mFirstName);
		mLastName = (MaterialEditText) findViewById(R.id.last_name_edittext);
		mDataEditList.add(mLastName);
		mEmail = (MaterialEditText) findViewById(R.id.email_edittext);
		mDataEditList.add(mEmail);
		mPassword = (MaterialEditText) findViewById(R.id.password_edittext);
		mDataEditList.add(mPassword);
		mDOB = (MaterialEditText) findViewById(R.id.dob_edittext);
		mDataEditList.add(mDOB);
		mDOB.setOnTouchListener(dateListener);
		mCountry = (MaterialEditText) findViewById(R.id.country_edittext);
		mDataEditList.add(mCountry);
		mCountry.setOnTouchListener(countryListener);
		mConfirmPassword = (MaterialEditText) findViewById(R.id.confirm_password_edittext);
		mDataEditList.add(mConfirmPassword);
		mLeague = (MaterialEditText) findViewById(R.id.league_edittext);
		mDataEditList.add(mLeague);
		mLeague.setOnTouchListener(leagueListener);
		mTeam = (MaterialEditText) findViewById(R.id.team_edittext);
		mDataEditList.add(mTeam);
		mTeam.setOnTouchListener(teamListener);
		mFemaleCheckbox = (CheckBox) findViewById(R.id.female_checkBox);
		mFemaleCheckbox.setOnCheckListener(femaleCheckListener);
		mMaleCheckbox = (CheckBox) findViewById(R.id.male_checkBox);
		mMaleCheckbox.setOnCheckListener(maleCheckListener);
		TextView mTermsCondText = (TextView) findViewById(R.id.terms_cond_text);
		mTermsCondText.setOnClickListener(termsCondListener);
		MaterialRippleLayout mConfirmButton = (MaterialRippleLayout) findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(confirmListener);
		mAcceptCheckbox = (CheckBox) findViewById(R.id.terms_and_condition_checkbox);
	}

	private OnClickListener profilePicListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MaterialDialog.Builder teamDialog = new MaterialDialog.Builder(
					RegisterActivity.this);
			teamDialog.title(R.string.profile_pic_dialog_title);
			teamDialog.items(R.array.profile_pic_dialog);
			teamDialog.itemsCallback(new ListCallback() {

				@Override
				public void onSelection(MaterialDialog dialog, View view,
						int which, CharSequence text) {
					// The position follows the order of R.array.profile_pic_dialog: 0 opens the
					// camera, 1 the gallery.
					switch (which) {
						case 0:
							captureImage();
							break;
						case 1:
							loadImageFromGallery();
							break;

						default:
							break;
					}
				}
			});
			teamDialog.show();
		}
	};

	public void captureImage() {
		// No output location is given, so the camera returns only a small bitmap in the "data"
		// extra, which onActivityResult reads.
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	public void loadImageFromGallery() {
		// The picked image comes back as a content Uri, which onActivityResult turns into a file
		// path.
		Intent galleryIntent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Gallery result: the MediaStore DATA column is queried to get the image's file path,
			// which is kept for the upload and also used to show the bitmap upright.
			if ((requestCode == RESULT_LOAD_IMG) && (resultCode == RESULT_OK)
					&& (data != null)) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imgDecodableString = cursor.getString(columnIndex);
				cursor.close();
				profileImage = imgDecodableString;
				mProfilePic.setImageBitmap(Orientation.getInstance()
						.checkOrientation(selectedImage, imgDecodableString,
								getBaseContext()));
				mProfilePic.setVisibility(View.VISIBLE);
				mDefaultProfilePic.setVisibility(View.GONE);
				System.gc();
			}
			else if ((requestCode == CAMERA_REQUEST)
					&& (resultCode == RESULT_OK) && (data != null)) {
				// Camera result: the returned bitmap is saved through ImageUri to get a Uri and a
				// real file path, since the upload needs a file.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				Uri tempUri = ImageUri.getInstance().getImageUri(photo,
						getBaseContext());
				File filePath = new File(ImageUri.getInstance()
						.getRealPathFromURI(tempUri, getBaseContext()));

				profileImage = filePath.toString();
				mProfilePic.setImageBitmap(Orientation.getInstance()
						.checkOrientation(tempUri, filePath.getPath(),
								getBaseContext()));
				mProfilePic.setVisibility(View.VISIBLE);
				mDefaultProfilePic.setVisibility(View.GONE);
				System.gc();
			}
			else {
				// Any cancelled result, or a result with no data, ends here and leaves the
				// previous photo in place.
				Toast.makeText(this, "You haven't picked Image",
						Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e) {
			// Any exception while reading the image is shown in a toast, and the earlier
			// profileImage value is kept.
			Toast.makeText(this, "Something went wrong " + e, Toast.LENGTH_LONG)
					.show();
		}
	}

	private OnTouchListener countryListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger-lift of a touch opens the dialog. Returning false lets the field
			// handle the event as usual.
			if (!dialogShown) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					Builder teamDialog = new Builder(RegisterActivity.this);
					teamDialog.title(R.string.league_choose_dialog_title);
					teamDialog.items(R.array.countries_names);
					teamDialog.itemsCallback(new ListCallback() {

						@Override
						public void onSelection(MaterialDialog dialog,
								View view, int which, CharSequence text) {
							String[] countryArray = getResources()
									.getStringArray(R.array.countries_names);
							// The dialog lists the same string array, so the selected position
							// indexes it directly.
							final String country = countryArray[which];
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mCountry.setText(country);
									dialogShown = false;
								}
							});
						}
					});
					teamDialog.cancelListener(pickerCancelled);
					teamDialog.show();
					// Set after show, and cleared again by the selection callback or by
					// pickerCancelled.
					dialogShown = true;
				}
			}
			return false;
		}
	};

	/** A picker closed without a choice lets the pickers open again. */
	private DialogInterface.OnCancelListener pickerCancelled = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			dialogShown = false;
		}
	};

	private OnTouchListener leagueListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The leagues load when the screen opens; until they have come there is nothing to list.
			if (!dialogShown && mLeaguesList != null) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					MaterialDialog.Builder teamDialog = new MaterialDialog.Builder(
							RegisterActivity.this);
					teamDialog.title(R.string.league_choose_dialog_title);
					teamDialog.items(getLeaguesArray());
					teamDialog.itemsCallback(new ListCallback() {

						@Override
						public void onSelection(MaterialDialog dialog,
								View view, int which, CharSequence text) {
							// The dialog lists league names in mLeaguesList order, so which picks
							// the matching league.
							mLeagueId = mLeaguesList.get(which).getLeagueId();
							mLeague.setText(mLeaguesList.get(which)
									.getLeagueName());
							LeagueTeamObserver observer = new LeagueTeamObserver() {

								@Override
								public void onSuccess(List<Leagues> teamsList,
										Leagues league) {
									// A team list from the newly chosen league replaces the old
									// one; the team text is cleared because an earlier pick
									// belonged to another league.
									mTeamsList = league.getLeagueTeams();
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mTeam.setText("");
											// The flag is cleared only once the team request
											// finishes, so no picker opens while teams are
											// loading.
											dialogShown = false;
										}
									});
								}

								@Override
								public void onError(final int errorCode,
										final String errorString) {
									// The flag is reset here as on success, so the pickers open
									// again. The callback comes on a worker thread, the dialogs go
									// on the UI thread.
									runOnUiThread(new Runnable() {

									@Override
									public void run() {
									dialogShown = false;
									if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
										noInternetDialog(RegisterActivity.this);
									}
									else {
										new AlertDialogWrapper.Builder(
												RegisterActivity.this)
												.setTitle(
														R.string.register_error)
												.setMessage(errorString)
												.setNegativeButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// As with the load in onCreate, a failed team
																// request closes the screen when OK is pressed.
																finish();
															}
														}).show();
									}
									}
									});

								}
							};
							DataModel
									.getInstance()
									.getApiCalls()
									.leagueTeamsList(
											mLeaguesList.get(which)
													.getLeagueId(),
											mLeaguesList.get(which), observer);
						}
					});
					teamDialog.cancelListener(pickerCancelled);
					teamDialog.show();
					// Stays true after a selection until the team request calls back.
					dialogShown = true;
				}
			}
			return false;
		}
	};

	private OnTouchListener teamListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With no league chosen there are no teams to list, so a notice is shown instead.
			if (mLeague.getText().toString().equals("")) {
				if (!dialogShown) {
					if (MotionEvent.ACTION_UP == event.getAction()) {
						Builder noLeagueDialog = new Builder(
								RegisterActivity.this);
						noLeagueDialog.title(R.string.no_league_dialog_title);
						noLeagueDialog.content(R.string.no_league_dialog_des);
						noLeagueDialog.neutralText("ok");
						noLeagueDialog.cancelListener(pickerCancelled);
						noLeagueDialog.show();
						noLeagueDialog.callback(new ButtonCallback() {

							@Override
							public void onNeutral(MaterialDialog dialog) {
								dialogShown = false;
							}
						});
						dialogShown = true;
					}
				}
			}
			else if (!dialogShown) {
				// This branch does not wait for the finger-lift: the first touch event opens the
				// list, and the flag then blocks the rest of the same gesture.
				Builder teamDialog = new Builder(RegisterActivity.this);
				teamDialog.title(R.string.team_choose_dialog_title);
				teamDialog.items(getTeamsArray());
				teamDialog.itemsCallback(new ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						// Index lookup matches getTeamsArray order, which lists mTeamsList in
						// sequence.
						mTeam.setText(mTeamsList.get(which).getTeamName());
						dialogShown = false;
						mTeamId = mTeamsList.get(which).getTeamId();
					}
				});
				teamDialog.cancelListener(pickerCancelled);
				teamDialog.show();
				dialogShown = true;
			}
			return false;
		}
	};

	private OnTouchListener dateListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			OnDateSetListener dateSetListener = new OnDateSetListener() {

				@Override
				public void onDateSet(DatePickerDialog datePickerDialog,
						int year, int month, int day) {
					// The picker's month is zero-based, hence the +1. For example, 5 March 1990
					// arrives as day 5, month 2, and becomes "5-3-1990".
					String date = day + "-" + (month + 1) + "-" + year;
					Log.d(TAG, "date " + date);
					dialogShown = false;
					mDOB.setText(date);
					Date dobDate = DateFormats.convertStringDate(
							"dd-MM-yyyy", date);
					// The parsed birth date is compared with now; a true result is treated as a
					// date after today and marks the field invalid.
					boolean afterCurentDate = DateFormats.compareTwoDates(
							dobDate, new Date());
					if (afterCurentDate) {
						dobInvalid = true;
						Log.d(TAG, "date is after current");
						mDOB.setError(getResources().getString(
								R.string.invalid_dob));
					}
					else {
						// Choosing a valid date again clears the invalid mark set by an earlier
						// pick.
						dobInvalid = false;
					}
				}
			};
			if (!dialogShown) {
				if (MotionEvent.ACTION_UP == event.getAction()) {
					Calendar now = Calendar.getInstance();
					// The picker opens on today's date.
					DatePickerDialog dpd = DatePickerDialog.newInstance(
							dateSetListener, now.get(Calendar.YEAR),
							now.get(Calendar.MONTH),
							now.get(Calendar.DAY_OF_MONTH));
					dpd.setOnCancelListener(pickerCancelled);
					dpd.show(getFragmentManager(), "Datepickerdialog");
					dialogShown = true;
				}
			}
			return false;
		}
	};

	private OnCheckListener femaleCheckListener = new CheckBox.OnCheckListener() {
		@Override
		public void onCheck(CheckBox view, boolean check) {
			// Each gender box sets the other to the opposite state, so unchecking one checks the
			// other.
			if (!check) {
				mMaleCheckbox.setChecked(true);
			}
			else {
				mMaleCheckbox.setChecked(false);
			}
		}
	};

	private OnCheckListener maleCheckListener = new CheckBox.OnCheckListener() {
		@Override
		public void onCheck(CheckBox view, boolean check) {
			if (!check) {
				mFemaleCheckbox.setChecked(true);
			}
			else {
				mFemaleCheckbox.setChecked(false);
			}
		}
	};

	private OnClickListener termsCondListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the terms page in WebActivity, with the page type and title passed as extras.
			Intent i = new Intent(RegisterActivity.this, WebActivity.class);
			i.putExtra(Values.WEBVIEW_TYPE, "webview_terms");
			i.putExtra(Values.WEBVIEW_ACTIONTITLE, getString(R.string.terms));
			startActivity(i);
		}
	};

	/**
	 * Builds the dialog labels in list order, so a selected position maps straight back to
	 * mLeaguesList; requires the list to be loaded.
	 */
	private String[] getLeaguesArray() {
		String[] leaguesArray = new String[mLeaguesList.size()];
		for (int i = 0; i < mLeaguesList.size(); i++) {
			leaguesArray[i] = mLeaguesList.get(i).getLeagueName();
		}
		return leaguesArray;
	}

	/**
	 * Same as getLeaguesArray for mTeamsList, which must be set by a league pick before this runs.
	 */
	private String[] getTeamsArray() {
		String[] teamsArray = new String[mTeamsList.size()];
		for (int i = 0; i < mTeamsList.size(); i++) {
			teamsArray[i] = mTeamsList.get(i).getTeamName();
		}
		return teamsArray;
	}

	private OnClickListener confirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The shown date is converted to the "yyyy-MM-dd" form sent to register; this runs
			// before any check, even when the field is empty.
			String dob = DateFormats.dateFormat("dd-MM-yyy", "yyyy-MM-dd",
					mDOB.getText().toString());
			Boolean allDataCorrect = true;
			Boolean dataEntered = true;
			// Stops at the first empty field. Any blank field fails both flags, so the later
			// checks are skipped.
			for (MaterialEditText editText : mDataEditList) {
				if (editText.getText().toString().equals("")) {
					dataEntered = false;
					allDataCorrect = false;
					break;
				}
			}
			if (dobInvalid) {
				allDataCorrect = false;
			}
			// For missing data this notice opens (unless a dialog is already up), and the general
			// error dialog at the end opens as well, because allDataCorrect is false.
			if (!dataEntered) {
				if (!dialogShown) {
					Builder noLeagueDialog = new Builder(RegisterActivity.this);
					noLeagueDialog.title(R.string.relevant_dialog_title);
					noLeagueDialog.content(R.string.relevant_dialog_des);
					noLeagueDialog.neutralText("ok");
					noLeagueDialog.show();
					noLeagueDialog.callback(new ButtonCallback() {

						@Override
						public void onNeutral(MaterialDialog dialog) {
							dialogShown = false;
						}
					});
					dialogShown = true;
				}
			}
			else {
				// Email, password match and terms acceptance are all checked rather than stopping
				// at the first failure, so every field error shows at once.
				if (!Validations.emailValidator(mEmail.getText().toString())) {
					mEmail.setError(getResources().getString(
							R.string.invalid_email));
					allDataCorrect = false;
				}
				if (!mPassword.getText().toString()
						.equals(mConfirmPassword.getText().toString())) {
					mConfirmPassword.setError(getResources().getString(
							R.string.invalid_confirm_password));
					allDataCorrect = false;
				}
				if (!mAcceptCheckbox.isCheck()) {
					allDataCorrect = false;
					Log.d(TAG, "dialog 2");
					Builder noLeagueDialog = new Builder(RegisterActivity.this);
					noLeagueDialog
							.title(R.string.conditions_accept_dialog_title);
					noLeagueDialog
							.content(R.string.conditions_accept_dialog_des);
					noLeagueDialog.neutralText("ok");
					noLeagueDialog.show();
					noLeagueDialog.callback(new ButtonCallback() {

						@Override
						public void onNeutral(MaterialDialog dialog) {
							dialogShown = false;
						}
					});
					dialogShown = true;
				}
			}

			if (allDataCorrect) {
				String gender;
				// Gender is "male" only when that box is checked; otherwise, including when
				// neither box is checked, "female" is sent.
				if (mMaleCheckbox.isCheck()) {
					gender = "male";
				}
				else {
					gender = "female";
				}
				// The loading dialog is kept in mLoadingDialog so onSuccess can hand it on and
				// onError can dismiss it.
				mLoadingDialog = mBuilder.show();
				// The result comes back through this activity's onSuccess or onError.
				DataModel
						.getInstance()
						.getApiCalls()
						.register(RegisterActivity.this,
								mFirstName.getText().toString(),
								mLastName.getText().toString(),
								mEmail.getText().toString(),
								mPassword.getText().toString(), dob,
								mCountry.getText().toString(), mLeagueId,
								mTeamId, gender);
			}
			else {
				// Shown for any failed check, after the field errors have been set.
				Builder noLeagueDialog = new Builder(RegisterActivity.this);
				noLeagueDialog.title(R.string.relevant_dialog_title);
				noLeagueDialog.content(R.string.registration_error);
				noLeagueDialog.neutralText("ok");
				noLeagueDialog.show();
				noLeagueDialog.callback(new ButtonCallback() {

					@Override
					public void onNeutral(MaterialDialog dialog) {
						dialogShown = false;
					}
				});
			}
		}
	};

	/**
	 * Creates a chat account named by the registered user's numeric id, using the stored password
	 * and the user's name. A successful sign-up logs straight in with the same id and password;
	 * failures are only logged, and registration still goes ahead.
	 */
	public void registerChat() {
		ChatRegisterObserver observer = new ChatRegisterObserver() {

			@Override
			public void onSuccess(String username) {
				Log.d(TAG, "chat register successful");
				JabberManager.getInstance().login(
						"" + DataModel.getInstance().getUserData().getUserId(),
						DataModel.getInstance().getPassword());
			}

			@Override
			public void onError(int errorCode, String errorString) {
				Log.d(TAG, "chat register error " + errorString);
			}
		};
		JabberManager.getInstance().register(
				"" + DataModel.getInstance().getUserData().getUserId(),
				DataModel.getInstance().getPassword(),
				DataModel.getInstance().getUserData().getName(), observer);
	}

	/**
	 * setUserDetails runs first, because registerChat reads the password back from DataModel.
	 */
	@Override
	public void onSuccess() {
		DataModel.getInstance().setUserDetails(mEmail.getText().toString(),
				mPassword.getText().toString());
		registerChat();

		// lets the blocking upload below run on the calling thread
		ThreadPolicy policy = new ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// The photo is stored under the user's id plus ".jpg" in the "fanspickusers" bucket, using
		// Cognito credentials for the given identity pool.
		if (profileImage != null) {
			CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
					ApplicationController.getContext(),
					"eu-west-1:00000000-0000-0000-0000-000000000000",
					Regions.EU_WEST_1);
			@SuppressWarnings("unused")
			AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
			TransferManager manager = new TransferManager(credentialsProvider);

			Upload upload = manager.upload("fanspickusers",
					DataModel.getInstance().getUserData().getUserId() + ".jpg",
					new File(profileImage));
			try {
				// Blocks until the upload finishes; only then is the profile URL, built from the
				// same id, saved to the user data.
				upload.waitForUploadResult();
				new ResponseHeaderOverrides().setContentType("image/jpeg");
				String url = "http://user-images.example/"
						+ DataModel.getInstance().getUserData().getUserId()
						+ ".jpg";
				DataModel.getInstance().getUserData().setUserProfile(url);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				Log.d(TAG, "error uploading image");
			}

		}
		// Handed the loading dialog that is still showing since confirm.
		setupGameData(mLoadingDialog);
	}

	@Override
	public void onError(int errorCode, final String errorString) {
		// Dismisses the loading dialog opened by confirm, which sets mLoadingDialog before any
		// register result can arrive.
		mLoadingDialog.dismiss();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
					noInternetDialog(RegisterActivity.this);
				}
				else {
					new AlertDialogWrapper.Builder(RegisterActivity.this)
							.setTitle(R.string.register_error)
							.setMessage(errorString)
							.setNegativeButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Unlike a failed league load, OK only closes the
											// dialog, so the user can correct the form and confirm
											// again.
											dialog.dismiss();
										}
									}).show();
				}
			}
		});
		Log.d(TAG, "error - " + errorString);
	}
}
