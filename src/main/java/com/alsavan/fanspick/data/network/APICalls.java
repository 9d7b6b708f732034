/*
 * Sends the app's server requests for leagues, accounts, sponsors, game data, picks, live match
 * actions and chat search. Each public request method starts a new worker thread and reports the
 * outcome to an observer the caller passes in. Every network request goes through connectionCall,
 * which checks connectivity, picks the HTTP verb and attaches headers built by getHeaderParams;
 * JsonParser then turns successful bodies into objects or stores them. Shared state lives in the
 * DataModel singleton: login and register store the user data and token, and later calls read
 * their ids and the X-Auth-Token header from it, while the match calls also need its game data
 * fixture. Some flows chain calls, such as register, then team registration, then sponsors, and
 * game data fetched after a players refresh.
 */
package com.alsavan.fanspick.data.network;

import android.content.Context;

import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.objects.FriendRequest;
import com.alsavan.fanspick.objects.Friends;
import com.alsavan.fanspick.objects.GameData;
import com.alsavan.fanspick.objects.GroupChat;
import com.alsavan.fanspick.objects.Leagues;
import com.alsavan.fanspick.objects.Person;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.objects.Sponsor;
import com.alsavan.fanspick.objects.Substitutions;
import com.alsavan.fanspick.objects.Team;
import com.alsavan.fanspick.objects.UserData;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.observers.CreatePickObserver;
import com.alsavan.fanspick.observers.LeagueTeamObserver;
import com.alsavan.fanspick.observers.PlayersObserver;
import com.alsavan.fanspick.observers.SubsObserver;
import com.alsavan.fanspick.observers.chat.GroupsObserver;
import com.alsavan.fanspick.observers.chat.SearchObserver;
import com.alsavan.library.data.APIResponse;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.data.URLConnection;
import com.alsavan.library.tools.InternetAvailability;
import com.alsavan.library.tools.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps every server request on its own new thread, one thread per call. Results go to the
 * observer on that worker thread, not the UI thread. Local failures are reported with the
 * ExceptionCodes for JSON, I/O and null references.
 */
public class APICalls {
	/**
	 * Tag for every log line here, taken from the runtime class's simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Builds each endpoint URL from the ids passed to it; one instance is shared by every worker
	 * thread this object starts.
	 */
	private APIDirectory mDirectory = new APIDirectory();
	/**
	 * Performs the HTTP requests for connectionCall and is shared by all worker threads, so
	 * concurrent calls use the same instance.
	 */
	private URLConnection mConnection = new URLConnection();
	/**
	 * Created in the constructor and used on the worker threads to turn each successful response
	 * body into objects or stored data.
	 */
	private JsonParser mParser;

	/**
	 * Given to the internet check in connectionCall before every request.
	 */
	private Context mContext;

	/**
	 * Selects which HTTP method connectionCall uses in its switch.
	 */
	public static enum connectionTypes {
		POST, PUT, DELETE, GET
	};

	/**
	 * Only creates the parser and keeps the context; no request starts here.
	 */
	public APICalls(Context context) {

		mParser = new JsonParser(context);
		mContext = context;
	}

	/**
	 * Fetches every league with a GET carrying the JSON Content-Type header and hands the parsed
	 * list to onSuccess, with null as the second argument. A server error passes on its own code
	 * and message; I/O and JSON failures are mapped to ExceptionCodes.
	 */
	public void leaguesList(LeagueTeamObserver observer) {

		Thread thread = new Thread() {

			// Copied into a field of the thread object when it is constructed, which happens on
			// the caller's thread before start.
			LeagueTeamObserver mObserver = observer;

			@Override
			public void run() {

				try {

					String url = mDirectory.leaguesList();
					Log.d(TAG, "Leagues List - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, true);

					if (!response.errorOccurred()) {
						List<Leagues> leaguesList = mParser
								.parseLeaguesList(response.getResponse());
						mObserver.onSuccess(leaguesList, null);
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (IOException e) {
					e.printStackTrace();
					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());

				} catch (JSONException e) {
					e.printStackTrace();
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());

				}

			}

		};
		thread.start();

	}

	/**
	 * Loads the teams of one league and lets parseTeamList fill them into currentLeague. The
	 * observer receives null as the list and the returned league as the second argument, the
	 * reverse of leaguesList, so one observer type serves both calls. Unlike getTeamsList, the
	 * result goes to the observer rather than through parseSaveTeamList.
	 */
	public void leagueTeamsList(String leagueId, Leagues currentLeague,
			LeagueTeamObserver observer) {

		Thread thread = new Thread() {

			LeagueTeamObserver mObserver = observer;
			String mLeagueId = leagueId;
			Leagues mCurrentLeague = currentLeague;

			@Override
			public void run() {

				try {

					String url = mDirectory.teamsList(mLeagueId);
					Log.d(TAG, "Teams List - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, true);

					if (!response.errorOccurred()) {
						Leagues currentLeague = mParser.parseTeamList(
								response.getResponse(), mCurrentLeague);
						mObserver.onSuccess(null, currentLeague);
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (IOException e) {
					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				}

			}

		};
		thread.start();

	}

	/**
	 * Creates the account, then registers the chosen team in the chosen league, then stores both
	 * ids and starts the sponsor fetch. onSuccess is called only after both POSTs succeed, and a
	 * failed second POST reports its own error even though the account already exists. league
	 * appears only in the team URL and team only in the second body; neither is sent with the
	 * account.
	 */
	public void register(final ApiObserver observer, final String firstName,
			final String lastName, final String email,
			final String password, final String dateOfBirth,
			final String country, final String league, final String team,
			final String gender) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;

			@Override
			public void run() {

				try {

					JSONObject registerObject = new JSONObject();

					// The two names are joined with one space into a single field: "Ann" and "Lee"
					// give "Ann Lee".
					registerObject.put("name", firstName + " " + lastName);
					registerObject.put("email", email);
					registerObject.put("password", password);
					registerObject.put("dob", dateOfBirth);
					registerObject.put("country", country);
					registerObject.put("gender", gender);

					String url = mDirectory.register();
					Log.d(TAG, "Register - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, registerObject, true);

					if (!response.errorOccurred()) {
						// Parsing the user data stores the token, so the team request that
						// follows sends X-Auth-Token.
						mParser.parseUserData(response.getResponse());

						// The second body holds only the team id; the league id goes into the URL
						// built by registerTeam.
						JSONObject registerTeamObject = new JSONObject();
						registerTeamObject.put("teamId", team);

						String teamUrl = mDirectory.registerTeam(league);
						APIResponse teamRegisterResponse = connectionCall(
								teamUrl, connectionTypes.POST,
								registerTeamObject, true);

						if (!teamRegisterResponse.errorOccurred()) {
							// The ids are stored before sponsors() is called because the sponsor
							// thread reads the chosen team id while its object is being built
							// inside that call.
							DataModel.getInstance().getUserData()
									.setChoosenTeamId(team);
							DataModel.getInstance().getUserData()
									.setChoosenLeagueId(league);
							// Starts its own thread and is not awaited, so onSuccess can fire
							// before the sponsor row is saved.
							sponsors();
							mObserver.onSuccess();
						} else {
							mObserver.onError(
									teamRegisterResponse.getErrorCode(),
									teamRegisterResponse.getErrorMessage());
						}

					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();

				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (NullPointerException e) {
					mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Posts the email and password. On success parseUserData stores the user data and token, and
	 * the sponsor fetch starts before onSuccess. Only JSON and I/O failures are mapped to codes
	 * here.
	 */
	public void login(final ApiObserver observer, final String email,
			final String password) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mEmail = email;
			String mPassword = password;

			@Override
			public void run() {

				try {

					String url = mDirectory.login();
					Log.d(TAG, "Login - " + url);

					JSONObject loginObject = new JSONObject();
					loginObject.put("email", mEmail);
					loginObject.put("password", mPassword);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, loginObject, true);

					if (!response.errorOccurred()) {
						mParser.parseUserData(response.getResponse());
						// Comes after parseUserData because the sponsor thread reads over18 and
						// the chosen team id from the stored user data as soon as it is created.
						sponsors();
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Fetches the sponsor for the chosen team and age group, keeps one Sponsor row per user and
	 * makes that row DataModel's current sponsor. There is no observer: the method returns at once
	 * and exceptions are only printed. Over-18 users get image files 3 and 4 and others get 1 and
	 * 2; when the server reports an error, a fixed team_5 banner pair with no link is stored
	 * instead.
	 */
	public void sponsors() {

		Thread thread = new Thread() {

			// These two initializers run on the calling thread when the thread object is built, so
			// the user data must already be stored when sponsors() is called.
			Boolean over18 = DataModel.getInstance().getUserData()
					.getOver18();
			String mTeamId = DataModel.getInstance().getUserData()
					.getChoosenTeamId();

			@Override
			public void run() {

				try {

					String url = mDirectory.sponsor(mTeamId, over18);
					Log.d(TAG, "Sponsors - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, true);
					Log.d(TAG, "Sponsors response - " + response.getResponse());

					if (!response.errorOccurred()) {

						// Only link and sponsor_id are read, and optString doesn't throw for a
						// missing key, so a body lacking either one still stores a banner.
						JSONObject linkObject = new JSONObject(
								response.getResponse());
						String link = linkObject.optString("link");
						String sponsor_id = linkObject.optString("sponsor_id");

						// Picks the image pair. For sponsor_id 12 and over18 true, the small
						// banner is SPONSOR_URL + "user_12_image_3.jpg" and the large one ends in
						// "_image_4.jpg".
						if (over18) {
							String smallBanner = Values.SPONSOR_URL + "user_"
									+ sponsor_id + "_image_3.jpg";
							String largeBanner = Values.SPONSOR_URL + "user_"
									+ sponsor_id + "_image_4.jpg";
							Sponsor newSponsor = new Sponsor(smallBanner,
									largeBanner, link, DataModel.getInstance()
											.getUserId()
											+ "");
							// Looks up an existing row for this user so the save below updates it
							// instead of adding a second row; + "" turns the id into the string
							// the query argument needs.
							List<Sponsor> sponsorList = Sponsor.find(
									Sponsor.class,
									"user_id = ?",
									DataModel.getInstance().getUserId() + "");
							// An empty list means this user has no sponsor yet, so the new row is
							// saved. Otherwise only the first match is updated and reused.
							if (sponsorList.size() == 0) {
								newSponsor.save();
								DataModel.getInstance().setSponsor(newSponsor);
							} else {
								Sponsor updateSponsor = sponsorList.get(0);
								updateSponsor.setBannerName(smallBanner);
								updateSponsor.setLargeBannerName(largeBanner);
								updateSponsor.setBannerUrl(link);
								updateSponsor.save();
								DataModel.getInstance().setSponsor(
										updateSponsor);
							}

						} else {
							// Under-18 pair: with sponsor_id 12 the files are
							// "user_12_image_1.jpg" and "user_12_image_2.jpg".
							String smallBanner = Values.SPONSOR_URL + "user_"
									+ sponsor_id + "_image_1.jpg";
							String largeBanner = Values.SPONSOR_URL + "user_"
									+ sponsor_id + "_image_2.jpg";
							Sponsor newSponsor = new Sponsor(smallBanner,
									largeBanner, link, DataModel.getInstance()
											.getUserId()
											+ "");
							List<Sponsor> sponsorList = Sponsor.find(
									Sponsor.class,
									"user_id = ?",
									DataModel.getInstance().getUserId() + "");
							if (sponsorList.size() == 0) {
								newSponsor.save();
								DataModel.getInstance().setSponsor(newSponsor);
							} else {
								Sponsor updateSponsor = sponsorList.get(0);
								updateSponsor.setBannerName(smallBanner);
								updateSponsor.setLargeBannerName(largeBanner);
								updateSponsor.setBannerUrl(link);
								updateSponsor.save();
								DataModel.getInstance().setSponsor(
										updateSponsor);
							}
						}

					} else {
						// Runs when the sponsor request reports an error. A fixed banner pair with
						// a null link goes through the same upsert, so the user still ends up with
						// a current sponsor.
						String smallBanner = Values.SPONSOR_URL
								+ "team_5_image_1.jpg";
						String largeBanner = Values.SPONSOR_URL
								+ "team_5_image_2.jpg";
						Sponsor newSponsor = new Sponsor(smallBanner,
								largeBanner, null, DataModel.getInstance()
										.getUserId()
										+ "");
						List<Sponsor> sponsorList = Sponsor.find(
								Sponsor.class,
								"user_id = ?",
								DataModel.getInstance().getUserId() + "");
						if (sponsorList.size() == 0) {
							newSponsor.save();
							DataModel.getInstance().setSponsor(newSponsor);
						} else {
							Sponsor updateSponsor = sponsorList.get(0);
							updateSponsor.setBannerName(smallBanner);
							updateSponsor.setLargeBannerName(largeBanner);
							updateSponsor.setBannerUrl(null);
							updateSponsor.save();
							DataModel.getInstance().setSponsor(updateSponsor);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		};
		thread.start();

	}

	/**
	 * Posts the email to the reset endpoint and reports only success or the error. The response
	 * body is logged but never parsed.
	 */
	public void forgotPassword(final ApiObserver observer, final String email) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mEmail = email;

			@Override
			public void run() {

				try {

					String url = mDirectory.forgotPassword();
					Log.d(TAG, "forgot password - " + url);

					JSONObject forgotObject = new JSONObject();
					forgotObject.put("email", mEmail);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, forgotObject, true);
					Log.d(TAG, "forgot response " + response.getResponse());

					if (!response.errorOccurred()) {
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * The user id in the URL is read on the worker thread when run starts. If there is no user
	 * data, the NullPointerException is reported as ExceptionCodes.NULLPOINTER_CODE.
	 */
	public void updatePassword(final ApiObserver observer,
			final String oldPassword, final String newPassword) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mOldPassword = oldPassword;
			String mNewPassword = newPassword;

			@Override
			public void run() {

				try {

					String url = mDirectory.updatePassword(DataModel
							.getInstance().getUserData().getUserId());
					Log.d(TAG, "update password - " + url);

					JSONObject updateObject = new JSONObject();
					updateObject.put("old_password", mOldPassword);
					updateObject.put("new_password", mNewPassword);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, updateObject, true);
					if (!response.errorOccurred()) {
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());

					e.printStackTrace();
				} catch (NullPointerException e) {

					mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	/**
	 * Sends a DELETE for userId without a Content-Type header. On success it removes that user's
	 * local rows through deleteDatabase on the worker thread, then calls onSuccess; a server error
	 * leaves local data untouched.
	 */
	public void deleteAccount(final ApiObserver observer, final String userId) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mUserId = userId;

			@Override
			public void run() {

				try {

					String url = mDirectory.deleteAccount(mUserId);
					Log.d(TAG, "delete account - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.DELETE, null, false);

					if (!response.errorOccurred()) {
						// Runs before onSuccess, so the observer is called only after the local
						// rows are gone.
						deleteDatabase(mUserId);
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {

					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Removes local rows belonging to userId, every matching row of each table. Friends rows are
	 * matched on main_user_id; the other tables are matched on user_id.
	 */
	public void deleteDatabase(String userId) {
		// Runs synchronously on the calling thread. A userId with no rows yields empty lists, so
		// nothing is deleted.
		List<FriendRequest> friendRequestList = FriendRequest.find(
				FriendRequest.class, "user_id = ?", userId);
		for (FriendRequest row : friendRequestList)
			row.delete();
		List<Friends> friendsList = Friends.find(Friends.class,
				"main_user_id = ?", userId);
		for (Friends row : friendsList)
			row.delete();
		List<GameData> gameDataList = GameData.find(GameData.class,
				"user_id = ?", userId);
		for (GameData row : gameDataList)
			row.delete();
		List<GroupChat> groupchatList = GroupChat.find(GroupChat.class,
				"user_id = ?", userId);
		for (GroupChat row : groupchatList)
			row.delete();
		List<Sponsor> sponsorList = Sponsor.find(Sponsor.class,
				"user_id = ?", userId);
		for (Sponsor row : sponsorList)
			row.delete();
		List<Team> teamList = Team.find(Team.class, "user_id = ?", userId);
		for (Team row : teamList)
			row.delete();
		List<UserData> userDataList = UserData.find(UserData.class,
				"user_id = ?", userId);
		for (UserData row : userDataList)
			row.delete();

	}

	/**
	 * Loads game data for the current user, league and team and stores it in DataModel. If the
	 * team's players are due for a refresh, it first fetches and parses them and builds the game
	 * data inside the parser's callback; otherwise it uses the stored Players rows. A due
	 * team-list refresh starts on its own thread and is not awaited. observer may be null, and
	 * most callbacks check for that.
	 */
	public void gameData(final ApiObserver observer) {

		// Final local so the PlayersObserver below can reach the caller's observer.
		final ApiObserver mObserver = observer;

		Thread thread = new Thread() {

			// These ids are read on the calling thread when the thread object is built, so user
			// data must exist when gameData is called; a null here is thrown to the caller and is
			// not caught in run.
			String mUserId = DataModel.getInstance().getUserData().getUserId();
			String mLeagueId = DataModel.getInstance().getUserData()
					.getChoosenLeagueId();
			String mTeamId = DataModel.getInstance().getUserData()
					.getChoosenTeamId();

			@Override
			public void run() {

				try {

					final String gameDataUrl = mDirectory.gameData(mUserId,
							mLeagueId, mTeamId);
					Log.d(TAG, "Game Data - " + gameDataUrl);

					// getTeamsList runs on its own thread; the game data request below doesn't
					// wait for it.
					if (DataModel.getInstance().getTeamsSeasonUpdate()) {
						getTeamsList(mLeagueId);
					}

					// When this is true, the flag is cleared through setNextPlayersUpdate, and
					// only inside the success callback after parsing.
					if (DataModel.getInstance()
							.getNextPlayersUpdate(mTeamId)) {

						String teamUrl = mDirectory
								.teamPlayersList(mLeagueId, mTeamId);
						Log.d(TAG, "team players list - " + teamUrl);

						APIResponse teamResponse = connectionCall(teamUrl,
								connectionTypes.GET, null, true);
						Log.d(TAG, "get players reponse "
								+ teamResponse.getResponse());

						if (!teamResponse.errorOccurred()) {

							// This team's Players rows are deleted so the parsed list replaces
							// them. The count over all teams is checked first, and an empty table
							// means there is nothing to delete.
							List<Players> playersList = Players
									.listAll(Players.class);
							if (playersList.size() != 0) {
								List<Players> players = Players.find(
										Players.class, "team_id = ?", mTeamId);
								for (Players p : players) {
									p.delete();
								}
							}

							// On success it records the refresh for mTeamId, then fetches and
							// stores game data with the fresh players; its own failures go to the
							// same nullable observer.
							PlayersObserver playersObserver = new PlayersObserver() {

								@Override
								public void onSuccess(List<Players> playersList) {

									DataModel.getInstance()
											.setNextPlayersUpdate(mTeamId);
									try {

										GameData data = gameData(gameDataUrl,
												playersList);
										DataModel.getInstance().setGameData(
												data);
										DataModel.getInstance()
												.setIntermittentGameUpdates();
										if (mObserver != null)
											mObserver.onSuccess();

									} catch (IOException e) {
										if (mObserver != null) {
											mObserver.onError(ExceptionCodes.IOE_CODE,
													e.getMessage());
											e.printStackTrace();
										}
									} catch (JSONException e) {
										if (mObserver != null) {
											mObserver.onError(ExceptionCodes.JSON_CODE,
													e.getMessage());
											e.printStackTrace();
										}
									}

								}

								@Override
								public void onError(int errorCode,
										String errorString) {
									if (mObserver != null)
										mObserver.onError(errorCode,
												errorString);

								}
							};
							// No code after this call in run depends on the callback, so it may
							// complete on whichever thread the parser uses.
							mParser.parseTeamPlayers(mTeamId, playersObserver,
									teamResponse.getResponse());

						} else {
							mObserver.onError(teamResponse.getErrorCode(),
									teamResponse.getErrorMessage());
						}
					} else {

						// No refresh is due, so the team's stored rows are attached to the game
						// data as they are.
						List<Players> players = Players.find(Players.class,
								"team_id = ?", mTeamId);

						GameData data = gameData(gameDataUrl, players);
						DataModel.getInstance().setGameData(data);
						DataModel.getInstance().setIntermittentGameUpdates();
						if (mObserver != null)
							mObserver.onSuccess();
					}

				} catch (IOException e) {

					if (mObserver != null) {
						mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
						e.printStackTrace();
					}
				} catch (JSONException e) {

					if (mObserver != null) {
						mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
						e.printStackTrace();
					}
				} catch (NullPointerException e) {
					if (mObserver != null) {
						mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
						e.printStackTrace();
					}
				}

			}
		};
		thread.start();

	}

	/**
	 * Refreshes the stored team list for a league through parseSaveTeamList. It has no observer: a
	 * server error is ignored and exceptions are only printed.
	 */
	public void getTeamsList(final String leagueId) {

		Thread thread = new Thread() {

			String mLeagueId = leagueId;

			@Override
			public void run() {

				try {

					String url = mDirectory.teamsList(mLeagueId);
					Log.d(TAG, "team list - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, true);

					if (!response.errorOccurred()) {
						mParser.parseSaveTeamList(response.getResponse());
					}

				} catch (IOException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * A synchronous GET on the calling thread, shared by both branches of the public gameData.
	 * team is either the freshly parsed list or the stored rows, and it is attached after parsing.
	 */
	private GameData gameData(final String gameDataUrl,
			List<Players> team) throws IOException, JSONException,
			NullPointerException {

		APIResponse gameDataResponse = connectionCall(gameDataUrl,
				connectionTypes.GET, null, true);

		// Set only when the response is free of errors.
		GameData gameData = null;

		if (!gameDataResponse.errorOccurred()) {
			gameData = mParser.parseGameData(gameDataResponse.getResponse());
			Log.d(TAG, "gameData - state " + gameData.getGameState());

		} else {
			// The server's error goes to the callers' error branch.
			throw new IOException(gameDataResponse.getErrorMessage());
		}
		gameData.setTeamPlayers(team);

		return gameData;

	}

	/**
	 * Posts the user's lineup for a fixture and passes the integer that parseCreatePick reads from
	 * the response to onSuccess. The body holds the formation plus one object per player in
	 * getTeamList order, each with pitch_position, position and player_id. movePitch builds the
	 * same body for a different URL.
	 */
	public void createUserPick(final CreatePickObserver observer,
			final String userId, final String leagueId,
			final String fixtureId, final String teamId, final Team team) {

		Thread thread = new Thread() {

			String mUserId = userId;
			String mLeagueId = leagueId;
			String mFixtureId = fixtureId;
			String mTeamId = teamId;
			CreatePickObserver mObserver = observer;
			Team mTeam = team;

			@Override
			public void run() {

				try {

					String url = mDirectory.createUserPick(mUserId, mLeagueId,
							mFixtureId, mTeamId);
					Log.d(TAG, "Create Pick - " + url);

					JSONObject userPickObject = new JSONObject();
					userPickObject.put("formation", mTeam.getFormation());

					// Two players give a "team" array of two objects in list order; an empty team
					// list sends an empty array.
					JSONArray teamArray = new JSONArray();
					for (Players p : mTeam.getTeamList()) {
						JSONObject playerObject = new JSONObject();
						playerObject.put("pitch_position", p.getPitchPosition());
						playerObject.put("position", p.getPositionType());
						playerObject.put("player_id", p.getPlayerId());
						teamArray.put(playerObject);
					}
					userPickObject.put("team", teamArray);
					Log.d(TAG, "create pick " + userPickObject.toString());

					APIResponse response = connectionCall(url,
							connectionTypes.POST, userPickObject, true);

					if (!response.errorOccurred()) {
						int percentage = mParser.parseCreatePick(response
								.getResponse());
						mObserver.onSuccess(percentage);
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * POSTs the star choice with no body and no Content-Type header, so all the ids travel in the
	 * URL, and it reports success without data.
	 */
	public void chooseStarMatch(final ApiObserver observer,
			final String teamId, final String fixtureId, final Players player) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mTeamId = teamId;
			String mFixtureId = fixtureId;
			Players mPlayer = player;

			@Override
			public void run() {

				try {

					// chooseStar takes the fixture id before the team id, the reverse of this
					// method's parameter order.
					String url = mDirectory.chooseStar(mFixtureId, mTeamId,
							mPlayer.getPlayerId());
					Log.d(TAG, "Choose Star - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, null, false);
					if (!response.errorOccurred()) {
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Same request shape as chooseStarMatch, but the URL comes from chooseMOTM: no body, ids only
	 * in the URL, success without data.
	 */
	public void chooseManOfMatch(final ApiObserver observer,
			final String teamId, final String fixtureId, final Players player) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mTeamId = teamId;
			String mFixtureId = fixtureId;
			Players mPlayer = player;

			@Override
			public void run() {

				try {

					// Fixture id again goes before team id.
					String url = mDirectory.chooseMOTM(mFixtureId, mTeamId,
							mPlayer.getPlayerId());
					Log.d(TAG, "Choose MOTM - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, null, false);
					if (!response.errorOccurred()) {
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Same shape again, with the URL built by chooseHairDryer, fixture id before team id.
	 */
	public void chooseHairDryer(final ApiObserver observer,
			final String teamId, final String fixtureId, final Players player) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mTeamId = teamId;
			String mFixtureId = fixtureId;
			Players mPlayer = player;

			@Override
			public void run() {

				try {

					String url = mDirectory.chooseHairDryer(mFixtureId,
							mTeamId, mPlayer.getPlayerId());
					Log.d(TAG, "Choose Hairdryer - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, null, false);
					if (!response.errorOccurred()) {
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Sends the same formation-and-players body as createUserPick, built the same way, to the
	 * movePitch URL, and reports the integer from parseCreatePick in the same way.
	 */
	public void movePitch(final CreatePickObserver observer,
			final String userId, final String leagueId,
			final String fixtureId, final String teamId, final Team team) {

		Thread thread = new Thread() {

			String mUserId = userId;
			String mLeagueId = leagueId;
			String mFixtureId = fixtureId;
			String mTeamId = teamId;
			CreatePickObserver mObserver = observer;
			Team mTeam = team;

			@Override
			public void run() {

				try {

					String url = mDirectory.movePitch(mUserId, mLeagueId,
							mFixtureId, mTeamId);
					Log.d(TAG, "Move Pick - " + url);

					JSONObject userPickObject = new JSONObject();
					userPickObject.put("formation", mTeam.getFormation());

					JSONArray teamArray = new JSONArray();
					for (Players p : mTeam.getTeamList()) {
						JSONObject playerObject = new JSONObject();
						playerObject.put("pitch_position", p.getPitchPosition());
						playerObject.put("position", p.getPositionType());
						playerObject.put("player_id", p.getPlayerId());
						teamArray.put(playerObject);
					}
					userPickObject.put("team", teamArray);
					Log.d(TAG, "move pick " + userPickObject.toString());

					APIResponse response = connectionCall(url,
							connectionTypes.POST, userPickObject, true);

					if (!response.errorOccurred()) {
						int percentage = mParser.parseCreatePick(response
								.getResponse());
						mObserver.onSuccess(percentage);
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Posts a live substitution for the current user. The sub_on and sub_off ids come from the
	 * Substitutions object, so both players must be set before calling this. Otherwise a
	 * NullPointerException is reported as ExceptionCodes.NULLPOINTER_CODE.
	 */
	public void subPlayers(final SubsObserver observer,
			final Substitutions sub, final String leagueId,
			final String fixtureId) {

		Thread thread = new Thread() {

			// Starts at 0 and is set once per run from the parsed response, just before onSuccess.
			int subsLeft;
			SubsObserver mObserver = observer;
			Substitutions mSubs = sub;
			String mLeagueId = leagueId;
			String mFixtureId = fixtureId;

			@Override
			public void run() {

				try {

					// League, fixture and the current user id go in the URL. The user id is read
					// inside run, so missing user data falls under the NullPointerException catch.
					String url = mDirectory.liveSubbing(
							mLeagueId,
							mFixtureId,
							DataModel.getInstance().getUserData().getUserId());
					Log.d(TAG, "Subbing players - " + url);

					JSONObject subObject = new JSONObject();
					subObject.put("sub_on", mSubs.getSubbingOn().getPlayerId());
					subObject.put("sub_off", mSubs.getSubbingOff().getPlayerId());

					// minute and position are sent exactly as the Substitutions object returns
					// them, without checks here.
					subObject.put("minute", mSubs.getMinutes());
					subObject.put("position", mSubs.getPitchPosition());

					APIResponse response = connectionCall(url,
							connectionTypes.POST, subObject, true);
					Log.d(TAG, "subbing response " + response.getResponse());

					if (!response.errorOccurred()) {
						subsLeft = mParser
								.parseSubsLeft(response.getResponse());
						mObserver.onSuccess(subsLeft);
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (NullPointerException e) {

					mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
					e.printStackTrace();

				}

			}
		};
		thread.start();

	}

	/**
	 * Posts a new formation for the current fixture. The league and fixture ids are read on the
	 * calling thread when the thread is built, so game data with a fixture must already be stored.
	 * Only the user id, read inside run, falls under the NullPointerException catch.
	 */
	public void liveFormation(final ApiObserver observer,
			final String formation) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mFormation = formation;
			String mLeagueId = DataModel.getInstance().getUserData()
					.getChoosenLeagueId();
			// getGameData() and getFixture() must both be non-null here, because this initializer
			// runs on the calling thread.
			String mFixtureId = DataModel.getInstance().getGameData()
					.getFixture().getOptaId();

			@Override
			public void run() {

				try {

					String url = mDirectory.chooseFormation(
							mLeagueId,
							mFixtureId,
							DataModel.getInstance().getUserData().getUserId());
					Log.d(TAG, "Live formation - " + url);

					JSONObject formationObject = new JSONObject();
					formationObject.put("formation", mFormation);

					APIResponse response = connectionCall(url,
							connectionTypes.POST, formationObject, true);

					if (!response.errorOccurred()) {
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}
				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (NullPointerException e) {

					mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Fetches the pre-match fans' pick for the chosen league, team and current fixture as a GET
	 * without Content-Type, and hands the body to parsePreFansPickUpdate. The success call checks
	 * observer for null. JSON and I/O failures are only printed, so the observer gets no callback
	 * for them.
	 */
	public void preMatchFansPick(final ApiObserver observer) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mLeagueId = DataModel.getInstance().getUserData()
					.getChoosenLeagueId();
			String mFixtureId = DataModel.getInstance().getGameData()
					.getFixture().getOptaId();
			String mTeamId = DataModel.getInstance().getUserData()
					.getChoosenTeamId();

			@Override
			public void run() {

				try {

					String url = mDirectory.preFanspickUpdate(mLeagueId,
							mFixtureId, mTeamId);
					Log.d(TAG, "Pre Fanspicks - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, false);
					Log.d(TAG, "preMatch response " + response.getResponse());

					if (!response.errorOccurred()) {
						mParser.parsePreFansPickUpdate(response.getResponse());
						if (mObserver != null)
							mObserver.onSuccess();
					} else {
						Log.d(TAG, "preMatch error "
								+ response.getErrorMessage());
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				} catch (NullPointerException e) {

					mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Fetches the summary for the current fixture and passes it to parseFixtureSummary. Every
	 * callback is guarded, so observer may be null. The fixture id comes from stored game data and
	 * is read on the calling thread at construction.
	 */
	public void fixtureSummary(final ApiObserver observer) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mFixtureId = DataModel.getInstance().getGameData()
					.getFixture().getOptaId();

			@Override
			public void run() {

				try {

					String url = mDirectory.fixtureSummary(mFixtureId);
					Log.d(TAG, "Fixture Summary - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, true);

					if (!response.errorOccurred()) {
						mParser.parseFixtureSummary(response.getResponse());
						if (mObserver != null)
							mObserver.onSuccess();
					} else {
						if (mObserver != null)
							mObserver.onError(response.getErrorCode(),
									response.getErrorMessage());
					}
				} catch (JSONException e) {
					if (mObserver != null)
						mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					if (mObserver != null)
						mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Fetches the managers' update for the chosen league, team and current fixture and passes the
	 * body to parseManagersUpdate. The observer learns only success or the error code. The three
	 * ids are read on the calling thread when the thread object is built.
	 */
	public void managersUpdate(final ApiObserver observer) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mLeagueId = DataModel.getInstance().getUserData()
					.getChoosenLeagueId();
			String mFixtureId = DataModel.getInstance().getGameData()
					.getFixture().getOptaId();
			String mTeamId = DataModel.getInstance().getUserData()
					.getChoosenTeamId();

			@Override
			public void run() {

				try {

					String url = mDirectory.managersUpdate(mLeagueId,
							mFixtureId, mTeamId);
					Log.d(TAG, "Managers Update - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, true);

					if (!response.errorOccurred()) {
						mParser.parseManagersUpdate(response.getResponse());
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}
				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (NullPointerException e) {

					mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Same flow as managersUpdate for the fanspickUpdate URL, with the body parsed by
	 * parseFanspickUpdate.
	 */
	public void fanspickUpdate(final ApiObserver observer) {

		Thread thread = new Thread() {

			ApiObserver mObserver = observer;
			String mLeagueId = DataModel.getInstance().getUserData()
					.getChoosenLeagueId();
			String mFixtureId = DataModel.getInstance().getGameData()
					.getFixture().getOptaId();
			String mTeamId = DataModel.getInstance().getUserData()
					.getChoosenTeamId();

			@Override
			public void run() {

				try {

					String url = mDirectory.fanspickUpdate(mLeagueId,
							mFixtureId, mTeamId);
					Log.d(TAG, "Fanspick Update - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, true);

					if (!response.errorOccurred()) {
						mParser.parseFanspickUpdate(response.getResponse());
						mObserver.onSuccess();
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}
				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (NullPointerException e) {

					mObserver.onError(ExceptionCodes.NULLPOINTER_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Searches chat users by text with a GET without Content-Type and passes the parsed list of
	 * persons to onSuccess.
	 */
	public void searchPersons(final String search,
			final SearchObserver observer) {

		Thread thread = new Thread() {

			SearchObserver mObserver = observer;
			String mSearch = search;

			@Override
			public void run() {

				try {

					String newSearch;
					// Every space is removed before the URL is built, so "John Smith" is searched
					// as "JohnSmith"; other whitespace such as tabs is kept.
					if (mSearch.contains(" ")) {
						newSearch = mSearch.replaceAll(" ", "");
					} else {
						newSearch = mSearch;
					}
					String url = mDirectory.chatSearch(newSearch);
					Log.d(TAG, "Search Persons - " + url);

					APIResponse response = connectionCall(url,
							connectionTypes.GET, null, false);

					if (!response.errorOccurred()) {
						ArrayList<Person> personsList = mParser
								.parseChatSearch(response.getResponse());
						Log.d(TAG, "search size "+personsList.size());
						mObserver.onSuccess(personsList);
					} else {
						mObserver.onError(response.getErrorCode(),
								response.getErrorMessage());
					}

				} catch (JSONException e) {
					mObserver.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {

					mObserver.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				}

			}
		};
		thread.start();

	}

	/**
	 * Resolves member names for each chat that has members. Chats with no members are passed
	 * through unchanged. The resulting list replaces the group list held by JabberManager before
	 * the observer is told. An I/O or JSON failure goes to the observer's onError.
	 */
	public void getChatListNames(final List<GroupChat> chatIntro,
			final GroupsObserver observer) {

		Thread thread = new Thread() {

			@Override
			public void run() {

				try {

					// Filled in the input order, so each chat's result sits at the same position
					// as its source.
					List<GroupChat> newChatIntroList = new ArrayList<GroupChat>();
					// Makes one name request per chat with members, one after another on this
					// worker thread. An exception from any of them stops the loop, and the new
					// list is neither stored nor reported.
					for (GroupChat c : chatIntro) {

						if (c.getMembersList().size() != 0) {
							// getMembersNames returns the chat unchanged when the name request fails.
							newChatIntroList.add(getMembersNames(c));
						} else {
							newChatIntroList.add(c);
						}
					}

					JabberManager.getInstance().setGroupList(newChatIntroList);
					observer.onSuccess(newChatIntroList, null);

				} catch (IOException e) {
					observer.onError(ExceptionCodes.IOE_CODE, e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					observer.onError(ExceptionCodes.JSON_CODE, e.getMessage());
					e.printStackTrace();
				}

			}

		};
		thread.start();

	}

	/**
	 * Runs on the caller's thread and sends every member's friend user id in one "ids" array.
	 * Returns the chat unchanged if the server reports an error.
	 */
	public GroupChat getMembersNames(GroupChat chatIntro)
			throws JSONException, IOException {

		GroupChat newChatIntro = chatIntro;
		String url = mDirectory.usernames();
		Log.d(TAG, "Members Name - " + url);

		JSONObject idsObject = new JSONObject();

		// One id per member in getMembersList order, so two members give {"ids":[first,second]}.
		JSONArray idArray = new JSONArray();
		for (Friends m : chatIntro.getMembersList()) {
			idArray.put(m.getFriendUserId());
		}
		idsObject.put("ids", idArray);

		APIResponse response = connectionCall(url, connectionTypes.POST,
				idsObject, true);
		if (!response.errorOccurred()) {
			// The parser gets the original chat and returns the chat to use, with names taken from
			// the response.
			newChatIntro = mParser.parseUsernames(response.getResponse(),
					chatIntro);

		}
		return newChatIntro;

	}

	/**
	 * Blocks the calling thread until the response arrives. Connectivity is checked first: when
	 * offline, no request is made and a local response holding only NO_INTERNET_CODE is returned,
	 * so callers get an APIResponse either way. headerContentType decides whether the JSON
	 * Content-Type header is added.
	 */
	private APIResponse connectionCall(String url, connectionTypes type,
			JSONObject postBody, Boolean headerContentType) throws IOException {

		// The check needs the current activity from DataModel as well as the context.
		Boolean internetAvailable = InternetAvailability.isInternetAvailable(
				mContext, DataModel.getInstance().getCurrentActivity());

		APIResponse apiResponse;

		if (!internetAvailable) {

			// The response is a JSON body with only the code field, built from the constant.
			apiResponse = new APIResponse("{\"code\": " + ExceptionCodes.NO_INTERNET_CODE + "}");

		} else {

			String response = null;

			// Only PUT and POST send postBody. GET and DELETE ignore it.
			switch (type) {

			case POST:
				response = mConnection.post(url, postBody,
						getHeaderParams(headerContentType));
				break;

			case PUT:
				response = mConnection.put(url, postBody,
						getHeaderParams(headerContentType));
				break;

			case GET:
				response = mConnection.get(url,
						getHeaderParams(headerContentType));
				break;

			// DELETE is the last case, so no break is needed before the switch ends.
			case DELETE:
				response = mConnection.delete(url,
						getHeaderParams(headerContentType));

			}

			apiResponse = new APIResponse(response);

		}

		return apiResponse;

	}

	/**
	 * Builds a new header list for each request. X-Auth-Token is added only when the user data and
	 * its token are both non-null, so a request made before any login, such as login itself, goes
	 * out without it. Content-Type: application/json is added only when headerContentType is true,
	 * as it is for the calls that send a JSON body.
	 */
	private List<NameValuePair> getHeaderParams(Boolean headerContentType) {

		List<NameValuePair> headerParams = new ArrayList<NameValuePair>();

		if ((DataModel.getInstance().getUserData() != null)
				&& (DataModel.getInstance().getUserData().getUserToken() != null)) {

			headerParams.add(new BasicNameValuePair("X-Auth-Token", DataModel
					.getInstance().getUserData().getUserToken()));
		}

		if (headerContentType) {
			headerParams.add(new BasicNameValuePair("Content-Type",
					"application/json"));
		}
		return headerParams;

	}

}
