/*
 * Keeps the app's signed-in state across three profiles (anonymous, private and business). Each
 * profile's credentials and contact fields live under its own SharedPreferences keys, and the
 * active UserDetails is published through a BehaviorSubject. Login calls the web client, merges
 * the returned services, settings and reference types into the database, persists the profile
 * keys, then reloads the details from preferences before finishing authentication. Logout removes
 * one profile's keys and database rows, then picks a fallback profile and applies it. The
 * ".profile_type" entry holds the code of the active profile and is read at startup to restore it.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.exception.ValidationException.Builder;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.AccountInfo;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.GratuitiesSettings;
import com.valmelia.booking.lib.model.IStorable;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.AuthDataStorage;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.WsResponse;
import com.valmelia.booking.lib.services.BookingBusinessLogic.PhoneType;
import com.valmelia.booking.lib.services.BookingBusinessLogic.PhoneValidationResult;
import com.valmelia.booking.lib.services.merge.EverythingMerger;
import com.valmelia.booking.lib.services.merge.MergeProcessor;
import com.valmelia.booking.lib.services.push.PushTokenManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor.SyncNotificator;
import com.valmelia.booking.lib.services.sync.SyncStatistic;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.preference.PreferenceWriter;
import com.valmelia.booking.lib.store.preference.SerializableToPreferences;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.cache.StrongReferenceCache;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * One instance per injector. The AuthDataStorage overrides let callers of that interface read,
 * save and clear credentials through the same preference keys this class uses.
 */
@Singleton
public class LoginManager implements AuthDataStorage {
	private static final String TAG = StringUtilities.tag(LoginManager.class);

	/**
	 * Registration data sits under fixed keys rather than per-profile keys, so logout and
	 * preferenceWriter.clean leave it alone; only clearBusinessRegistrationData removes it.
	 */
	private static final String BUSINESS_REGISTRATION_DATA_ACCOUNT_NUMBER = "business_registration_data_account_number";
	private static final String BUSINESS_REGISTRATION_DATA_ACCOUNT_EMAIL = "business_registration_data_account_email";
	private static final String BUSINESS_REGISTRATION_DATA_ACCOUNT_PHONE = "business_registration_data_account_phone";
	private static final String BUSINESS_REGISTRATION_DATA_ACCOUNT_NAME = "business_registration_data_account_name";
	private static final String BUSINESS_REGISTRATION_DATA_ACCOUNT_PASSWORD = "business_registration_data_account_password";

	@Inject
	WsClient client;

	private Context context;
	private Configuration configuration;
	@Inject
	private BookingDataBaseHelper dataBaseHelper;
	@Inject
	private CreditCardManager creditCardManager;
	@Inject
	private BookingPropertiesProvider propertiesProvider;

	/**
	 * Latest user details; getCurrentUser reads it without subscribing. The constructor fills it,
	 * so later getValue calls see a user unless null is pushed.
	 */
	BehaviorSubject<UserDetails> currentUser = BehaviorSubject.create();

	private PreferenceWriter preferenceWriter;

	private SharedPreferences sharedPreferences;

	private PushTokenManager pushTokenManager;

	@Inject
	public LoginManager(Context context, SharedPreferences sharedPreferences, Configuration configuration,
			PushTokenManager pushTokenManager) {

		this.context = context;
		this.sharedPreferences = sharedPreferences;
		this.configuration = configuration;
		this.pushTokenManager = pushTokenManager;
		// Guice injects the @Inject fields only after the constructor returns, so client,
		// dataBaseHelper, creditCardManager and propertiesProvider are still null here; the init
		// path touches only preferences and configuration.
		initializeProperties();
	}

	/**
	 * Keys come from Profile getters; a null key is skipped instead of reaching the editor. With a
	 * non-null key, putString with a null value removes the entry, which is how logout and the
	 * fill methods erase fields.
	 */
	private static void writePreferenceString(SharedPreferences.Editor editor, String key, String value) {

		if (key != null) {
			editor.putString(key, value);
		}
	}

	/**
	 * Lets validation create the builder only on the first error, so a null builder at the end
	 * means every check passed.
	 */
	@NonNull
	private static Builder initIfNeed(Builder builder) {

		return builder == null ? new Builder() : builder;
	}

	private void initializeProperties() {

		preferenceWriter = new PreferenceWriter(sharedPreferences);

		ApplicationLog.log(TAG, sharedPreferences);

		Profile profile = parseCurrentProfile();

		UserDetails currentUserDetails = createUserDetails(profile);
		// Anonymous is excluded because it is not expected to carry credentials; the mismatch is
		// only logged and the user is still published.
		if (!currentUserDetails.getAuthenticationInfo().isCorrect() && profile != Profile.ANONYMOUS) {
			ApplicationLog.w(TAG, "Authentication info is incorrect for some reason.");
		}
		setCurrentUser(currentUserDetails);
	}

	/**
	 * Accepts only PRIVATE or BUSINESS, otherwise IllegalArgumentException. The server request
	 * runs first, so a CommunicationException from it leaves preferences, the database and the
	 * published user unchanged.
	 */
	public void login(UserDetails userDetails) throws CommunicationException {
		Profile profile = userDetails.getProfile();
		if (profile == Profile.PRIVATE || profile == Profile.BUSINESS) {
			Everything everything;
			everything = client.loginRequest(userDetails.getAuthenticationInfo(), profile == Profile.BUSINESS);
			Contact contact = everything.getContact();
			userDetails.setAccountName(contact.getAccountName());
			userDetails.setContactId(contact.getUserId());
			// The user is published before the merges, so getCurrentUser() below and
			// ObtainEverythingRequestProcessor.getSyncStatistic(this) already see the profile that
			// is logging in.
			setCurrentUser(userDetails);

			//merge entities
			pushTokenManager.updatePushToken();
			// Rows are stamped with the profile code as account_id; clearProfile later deletes by
			// that same value when this profile logs out.
			mergeData(BookingService.class, everything.getServices(), profile.code());
			mergeData(BookingProperty.class, everything.getSettings(), profile.code());
			if (getCurrentUser().getProfile() == Profile.BUSINESS) {
				mergeData(ReferenceType.class, everything.getReferenceTypes(), profile.code());

				// Reference types arrived with the login response, so the business sync statistic
				// is marked as already holding them.
				SyncStatistic syncStatistic = ObtainEverythingRequestProcessor.getSyncStatistic(this);
				if (getCurrentUser().getProfile() == Profile.BUSINESS) {
					syncStatistic.setReferenceSyncDone(true);
				}
			}
			userDetails.getAuthenticationInfo().authenticatedOnServer();

			// All login writes share this editor and land in one commit below.
			SharedPreferences.Editor sp = sharedPreferences.edit();
			sp.putBoolean(profile.getLoggedInKey(), true);
			fillUserDetails(userDetails, sp);

			if (contact != null) {
				sp.putString(profile.getNameKey(), contact.getFullName());
				sp.putString(profile.getEmailKey(), contact.getEmail());
				sp.putString(profile.getPhoneKey(), contact.getAnyValidPhone());
			}

			if (userDetails.getProfile() == Profile.PRIVATE) {
				// clear Anonymous profile data if it matches the Private profile
				if (Utilities.safeEquals(getProfilePhone(Profile.ANONYMOUS), getProfilePhone(Profile.PRIVATE))) {
					writePreferenceString(sp, Profile.ANONYMOUS.getPhoneKey(), null);
					writePreferenceString(sp, Profile.ANONYMOUS.getEmailKey(), null);
					writePreferenceString(sp, Profile.ANONYMOUS.getNameKey(), null);
				}
			}

			sp.commit();
			// reload details from the saved preferences
			UserDetails details = createUserDetails(userDetails.getProfile());
			finishAuthentication(details, contact);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Stamps each non-null item with the account id and hands the list to MergeProcessor with no
	 * local items. A null or empty list does nothing. An SQLException is logged and swallowed, so
	 * login continues without that entity type.
	 */
	private <T extends IStorable> void mergeData(Class<T> clazz, List<T> items, int accountId) {

		if (!Utilities.isNullOrEmpty(items)) {
			for (T el : items) {
				if (el != null) {
					el.setAccountId(accountId);
				}
			}
			List<T> localItems = Collections.emptyList();
			MergeProcessor mergeProcessor = new MergeProcessor(dataBaseHelper);
			try {
				mergeProcessor.merge(clazz, localItems, items);
			} catch (SQLException e) {
				ApplicationLog.e(TAG, "can't merge entities", e);
			}
		}
	}

	/**
	 * Deferred: logout runs only on subscription, on whatever scheduler the subscriber chooses.
	 */
	public Observable<Boolean> logoutObservable(final Profile profile) {

		return Observable.fromCallable(() -> logout(profile));
	}

	/**
	 * Picks the profile to fall back to before clearing anything. Example: logging out BUSINESS
	 * while PRIVATE is logged in falls back to PRIVATE; logging out PRIVATE with BUSINESS logged
	 * in and anonymous generation disabled falls back to BUSINESS; otherwise ANONYMOUS if the
	 * configuration allows it, else null. Returns true, after broadcasting LOGOUT, when the
	 * resulting active credentials are not correct.
	 */
	public boolean logout(Profile profile) {
		Profile profileAfterLogout;
		if (profile == Profile.BUSINESS && isLoggedInAs(Profile.PRIVATE)) {
			profileAfterLogout = Profile.PRIVATE;
		} else if (!configuration.canGenerateAnonymous() && profile == Profile.PRIVATE && isLoggedInAs(Profile.BUSINESS)) {
			profileAfterLogout = Profile.BUSINESS;
		} else if (configuration.canGenerateAnonymous()) {
			profileAfterLogout = Profile.ANONYMOUS;
		} else {
			profileAfterLogout = null;
		}

		SharedPreferences.Editor sp = sharedPreferences.edit();
		writePreferenceString(sp, profile.getPasswordKey(), null);
		writePreferenceString(sp, profile.getLoggedInKey(), null);
		writePreferenceString(sp, profile.getPhoneKey(), null);
		writePreferenceString(sp, profile.getEmailKey(), null);
		writePreferenceString(sp, profile.getNameKey(), null);
		writePreferenceString(sp, profile.getAccountNumberKey(), null);
		writePreferenceString(sp, profile.getAccountNameKey(), null);
		writePreferenceString(sp, profile.getUserIdKey(), null);
		writePreferenceString(sp, profile.getDefaultMopKey(), null);
		// Also drops the profile-prefixed properties stored through write(), in the same commit as
		// the key removals.
		preferenceWriter.clean(sp, profile.getPropertyPrefix(), new SyncStatistic());
		sp.commit();

		// The shared sync statistic and the push token are reset so nothing from the old session
		// is reused.
		ObtainEverythingRequestProcessor.getSyncStatistic(this).disposeStatistic();
		pushTokenManager.updatePushToken(null);

		clearProfile(profile);
		// Cookies are cleared so the next request does not ride on the logged-out session.
		client.clearCookies();

		if (profileAfterLogout != null) {
			// On failure, applyProfile in non-throwing mode can call logout again for the fallback
			// profile, so one logout may cascade.
			applyProfileInRuntime(profileAfterLogout);
		} else {
			// ".profile_type" was not changed above, so this usually rebuilds the same profile
			// whose keys were just removed, and the correctness check below then fails.
			setCurrentUser(createUserDetails(parseCurrentProfile()));
		}

		if (!getActiveAuthenticationInfo().isCorrect()) {
			new SyncNotificator(context).sendBroadcastNotification(LOGOUT);
			return true;
		}
		return false;
	}

	/**
	 * The active profile is stored as its numeric code in string form. A missing, empty or
	 * non-numeric value, or a code that the lookup does not resolve, falls back to the default
	 * profile, which is written back so the next read finds it. Example: "abc" logs a warning and
	 * yields ANONYMOUS when anonymous generation is enabled, otherwise PRIVATE.
	 */
	private Profile parseCurrentProfile() {
		Profile result = null;

		String profileString = sharedPreferences.getString(".profile_type", null);
		if (!StringUtilities.isNullOrEmpty(profileString)) {
			try {
				int profileType = Integer.parseInt(profileString);
				result = Utilities.lookupEnumBy(Profile.class, "code", profileType);
			} catch (NumberFormatException e) {
				ApplicationLog.w(TAG, "unknown profile type in sharedPreferences", e);
			}
		}
		if (result == null) {
			result = getDefaultProfile();

			SharedPreferences.Editor sp = sharedPreferences.edit();
			sp.putString(".profile_type", String.valueOf(result.code()));
			sp.commit();
		}
		return result;
	}

	@Override
	public void onUpgradeDataStorage() {
		SharedPreferences.Editor sp = sharedPreferences.edit();
		for (Profile profile : Profile.values()) {
			preferenceWriter.clean(sp, profile.getPropertyPrefix(), new SyncStatistic());
		}
		sp.commit();
	}

	@Override
	public void clearProfile(Profile profile) {
		try {
			for (Class<? extends IStorable> clazz : dataBaseHelper.getStorableEntities()) {
				// Raw cast is needed because getDao is typed per class and the loop variable is a
				// wildcard.
				Dao<? extends IStorable, Integer> profileDao = (Dao) dataBaseHelper.getDao(clazz);

				if (ReferenceType.class.equals(clazz)) {
					UpdateBuilder<? extends IStorable, Integer> builder = profileDao.updateBuilder();
					builder.updateColumnValue("account_id", -1);
					builder.update();
				} else {
					DeleteBuilder<? extends IStorable, Integer> builder = profileDao.deleteBuilder();
					// SelectArg binds the code as a query parameter instead of inlining it.
					builder.where().eq("account_id", new SelectArg(profile.code()));
					builder.delete();
				}
			}
			sendAddressesUpdatedBroadcast();
		} catch (SQLException e) {
			ApplicationLog.e(TAG, "error", e);
		}
	}

	private void sendAddressesUpdatedBroadcast() {
		new SyncNotificator(context).sendBroadcastNotification(EverythingMerger.ADDRESS_MASK);
	}

	/**
	 * Opens a server session with the given credentials; used by the profile-change and
	 * password-change flows.
	 */
	final void createSessionOnServer(UserDetails userDetails) throws CommunicationException {

		AuthenticationInfo authInfo = userDetails.getAuthenticationInfo();
		client.login(authInfo);
	}

	@Deprecated
	public UserDetails getCurrentUser() {

		return currentUser.getValue();
	}

	/**
	 * Replays the latest user and then each new one, but drops nulls and users that fail
	 * isUserValid, so subscribers may see nothing until a valid user is pushed.
	 */
	public Observable<UserDetails> getCurrentUserAsObservable() {

		return currentUser.filter(userDetails -> userDetails != null).filter(UserDetails::isUserValid);
	}

	public void setCurrentUser(UserDetails currentUser) {

		// BehaviorSubject emits to current subscribers on the calling thread before this returns.
		this.currentUser.onNext(currentUser);
	}

	public boolean hasSecondProfile(Profile currentProfile) {

		// Any current profile that does not report private checks the Private login flag.
		return isLoggedInAs(currentProfile.isPrivate() ? Profile.BUSINESS : Profile.PRIVATE);
	}

	public boolean isLoggedInAs(Profile profile) {

		// Anonymous always counts as logged in; the others read the flag login sets to true and
		// logout removes.
		return profile == Profile.ANONYMOUS || sharedPreferences.getBoolean(profile.getLoggedInKey(), false);
	}

	/**
	 * Network failures are handled inside applyProfile, but IllegalArgumentException for a
	 * business profile that is not logged in still propagates.
	 */
	public void applyProfileInRuntime(Profile profile) {

		try {
			applyProfile(profile, false);
		} catch (CommunicationException e) {
			// cannot happen
		}
	}

	/**
	 * Unlike applyProfileInRuntime, a network failure for a non-anonymous profile is rethrown and
	 * the current user is left as it was.
	 */
	public void switchProfileInRuntime(Profile profile) throws CommunicationException {

		applyProfile(profile, true);
	}

	private void applyProfile(Profile profile, boolean throwing) throws CommunicationException {
		// A private profile that is not logged in falls back to anonymous; a business one is
		// refused.
		if (!isLoggedInAs(profile)) {
			if (profile == Profile.PRIVATE) {
				profile = Profile.ANONYMOUS;
			} else if (profile == Profile.BUSINESS) {
				throw new IllegalArgumentException("Can't apply profile " + profile + ", b/c it hasn't logged in.");
			}
		}

		String methodTag = TAG + "[applyProfile(" + profile + ")]";

		UserDetails userDetails = createUserDetails(profile);

		try {
			Contact contact = client.authenticate(userDetails.getAuthenticationInfo());
			ApplicationLog.d(methodTag, "finish applying profile");
			finishAuthentication(userDetails, contact);
		} catch (CommunicationException ex) {
			if (profile == Profile.ANONYMOUS) {
				finishAuthentication(userDetails, new Contact());
			} else {
				if (throwing) {
					throw ex;
				}
				if (ex.getCodes().contains(ValidationException.ERROR_B_NO_INTERNET_CONNECTION)) {
					// finishAuthentication is skipped on this path, so ".profile_type" keeps its
					// previous value.
					setCurrentUser(createUserDetails(profile));
					if (getActiveAuthenticationInfo().isCorrect()) {
						new SyncNotificator(context).sendBroadcastNotification(SWITCH_ACCOUNT);
					} else {
						logout(profile);
					}
				} else {
					logout(profile);
				}
			}
		}
	}

	/**
	 * The profile comparison must run before setCurrentUser below, which replaces the user it
	 * compares against. A profile change evicts the cached SyncStatistic so sync bookkeeping
	 * starts fresh for the new profile.
	 */
	private void finishAuthentication(UserDetails userDetails, Contact contact) {
		Profile receivedProfile = userDetails.getProfile();
		Profile currentProfile = getCurrentUser().getProfile();
		if (receivedProfile != currentProfile) {
			StrongReferenceCache.getInstance().removeFromCache(SyncStatistic.KEY);
		}
		SharedPreferences.Editor sp = sharedPreferences.edit();
		// Persisted so parseCurrentProfile restores this profile at the next start.
		sp.putString(".profile_type", String.valueOf(receivedProfile.code()));

		sp.commit();
		// The contact's values replace whatever account name and id the details held, including
		// with null.
		userDetails.setAccountName(contact.getAccountName());
		userDetails.setContactId(contact.getUserId());
		setCurrentUser(userDetails);
		ApplicationLog.setUserProperty("Booker", contact.getUserId());

		// Both the contact card and the account's default card are handed to the card manager;
		// gratuity settings are only replaced when the contact carries them.
		creditCardManager.saveCreditCard(contact.getCreditCard());
		creditCardManager.saveCreditCard(contact.getDefaultAccountCreditCard());

		GratuitiesSettings gratuitiesSettings = contact.getGratuitiesSettings();
		if (gratuitiesSettings != null) {
			propertiesProvider.setGratuitiesSettings(gratuitiesSettings);
		}
	}

	/**
	 * Every field comes from committed preferences for the profile; keys that are absent or
	 * unstored give null fields.
	 */
	public UserDetails createUserDetails(Profile profile) {

		UserDetails result = new UserDetails();
		result.setName(getProfileName(profile));
		result.setPhone(getProfilePhone(profile));
		result.setEmail(getProfileEmail(profile));
		result.setAccountName(getProfileAccountName(profile));
		result.setContactId(getProfileUserId(profile));
		result.setAuthenticationInfo(createAuthenticationInfo(profile));
		return result;
	}

	private String getProfileUserId(Profile profile) {

		return getPreferenceString(profile.getUserIdKey());
	}

	private String getProfilePhone(Profile profile) {

		return getPreferenceString(profile.getPhoneKey());
	}

	public String getProfileAccountName(Profile profile) {

		return getPreferenceString(profile.getAccountNameKey());
	}

	public String getProfileEmail(Profile profile) {

		return getPreferenceString(profile.getEmailKey());
	}

	private String getProfileName(Profile profile) {

		return getPreferenceString(profile.getNameKey());
	}

	public AuthenticationInfo createAuthenticationInfo(Profile profile) {

		// Login, password and account number are read from the profile's stored keys and paired
		// with the profile itself.
		return new AuthenticationInfo(getPreferenceString(profile.getLoginKey()), getPreferenceString(profile.getPasswordKey()),
				getProfileAccountNumber(profile), profile);
	}

	private String getPreferenceString(String key) {

		return getPreferenceString(key, null);
	}

	/**
	 * The default is returned only when the profile has no key; a key with no stored value yields
	 * null.
	 */
	private String getPreferenceString(String key, String defaultValue) {

		return key != null ? sharedPreferences.getString(key, null) : defaultValue;
	}

	/**
	 * Persists the edit, and republishes the user only when the edited profile is the active one,
	 * so saving another profile does not switch subscribers to it.
	 */
	public void saveUserDetails(UserDetails userDetails) {

		Profile editingProfile = userDetails.getProfile();
		SharedPreferences.Editor sp = sharedPreferences.edit();
		fillUserDetails(userDetails, sp);
		sp.commit();

		if (editingProfile == getCurrentUser().getProfile()) {
			setCurrentUser(createUserDetails(editingProfile));
		}

		ApplicationLog.log(TAG, sharedPreferences);
	}

	/**
	 * Null detail fields remove their keys, since writePreferenceString passes null through to
	 * putString.
	 */
	private void fillUserDetails(UserDetails userDetails, SharedPreferences.Editor sp) {

		Profile profile = userDetails.getProfile();
		writePreferenceString(sp, profile.getPhoneKey(), userDetails.getPhone());
		writePreferenceString(sp, profile.getEmailKey(), userDetails.getEmail());
		writePreferenceString(sp, profile.getNameKey(), userDetails.getName());
		writePreferenceString(sp, profile.getAccountNameKey(), userDetails.getAccountName());
		writePreferenceString(sp, profile.getUserIdKey(), userDetails.getContactId());
		fillAuthenticationInfo(userDetails.getAuthenticationInfo(), sp);
	}

	private void fillAuthenticationInfo(AuthenticationInfo authenticationInfo, SharedPreferences.Editor sp) {

		Profile profile = authenticationInfo.getProfile();
		// The account number is written even when null, removing it; login and password below are
		// written only when non-empty, so a blank field never erases stored credentials.
		writePreferenceString(sp, profile.getAccountNumberKey(), authenticationInfo.getAccountNumber());

		if (!StringUtilities.isNullOrEmpty(authenticationInfo.getLogin())) {
			writePreferenceString(sp, profile.getLoginKey(), authenticationInfo.getLogin());
		}
		if (!StringUtilities.isNullOrEmpty(authenticationInfo.getPassword())) {
			writePreferenceString(sp, profile.getPasswordKey(), authenticationInfo.getPassword());
		}
	}

	/**
	 * Runs every check and collects all failures into one exception rather than stopping at the
	 * first. Example: a business user with no account number and no name gets both
	 * ERROR_P_AC_NUMBER and ERROR_P_NAME. A private profile must have a mobile number; null puts
	 * no phone-type restriction on other profiles.
	 */
	public void preregistrationValidation(UserDetails userDetails) throws ValidationException {

		String name = userDetails.getName();
		String phone = userDetails.getPhone();
		String email = userDetails.getEmail();

		Builder builder = null;

		if (userDetails.getProfile() == Profile.BUSINESS && StringUtilities.isNullOrEmpty(userDetails.getAuthenticationInfo()
				.getAccountNumber())) {
			builder = initIfNeed(builder);
			builder.addCode(ValidationException.ERROR_P_AC_NUMBER);
		}

		if (StringUtilities.isNullOrEmpty(name)) {
			builder = initIfNeed(builder);
			builder.addCode(ValidationException.ERROR_P_NAME);
		}

		if (StringUtilities.isNullOrEmpty(phone)) {
			builder = initIfNeed(builder);
			builder.addCode(ValidationException.ERROR_P_EMPTY_PHONE);
		}

		final PhoneValidationResult phoneValidationResult = BookingBusinessLogic.validatePhoneNumber(phone,
				userDetails.getProfile() == Profile.PRIVATE ? new PhoneType[] { PhoneType.MOBILE } : null);

		if (phoneValidationResult != PhoneValidationResult.VALID) {
			builder = initIfNeed(builder);

			switch (phoneValidationResult) {
			case NOT_VALID:
				builder.addCode(ValidationException.ERROR_P_PHONE);
				break;
			case VALID_BUT_INAPPROPRIATE:
				builder.addCode(ValidationException.ERROR_P_PHONE_INAPPROPRIATE);
				break;
			// Any other non-VALID result still creates the builder, so the method throws even when
			// no code is added here.
			default:
				break;
			}
		}

		if (!BookingBusinessLogic.isEmailValid(false, email)) {
			builder = initIfNeed(builder);
			builder.addCode(ValidationException.ERROR_P_EMAIL);
		}

		if (builder != null) {
			throw builder.build();
		}
	}

	/**
	 * Checks email, then the business account number, then the password; each failure adds its
	 * code and a localized message, and one exception is thrown at the end.
	 */
	public void preloginValidation(UserDetails userDetails) throws ValidationException {

		Profile profile = userDetails.getProfile();

		String email = userDetails.getEmail();
		String password = userDetails.getAuthenticationInfo().getPassword();

		Builder builder = null;

		if (!BookingBusinessLogic.isEmailValid(false, email)) {
			builder = initIfNeed(null);
			builder.addCode(ValidationException.ERROR_P_EMAIL);
			String msg = context.getResources().getString(
					StringUtils.isBlank(email) ? R.string.error_p_empty_field : R.string.error_p_incorrect_email_or_password);
			builder.msg(msg);
		}

		if (profile == Profile.BUSINESS && StringUtilities.isNullOrEmpty(userDetails.getAuthenticationInfo().getAccountNumber())) {
			builder = initIfNeed(builder);
			builder.addCode(ValidationException.ERROR_P_AC_NUMBER);
			builder.msg(context.getResources().getString(R.string.error_p_empty_field));
		}

		if (StringUtilities.isNullOrEmpty(password)) {
			builder = initIfNeed(builder);
			builder.addCode(ValidationException.ERROR_P_EMPTY_PASSWORD);
			builder.msg(context.getResources().getString(R.string.error_p_empty_field));
		}

		if (builder != null) {
			throw builder.build();
		}
	}

	/**
	 * Writes the in-memory active user back to preferences without republishing it.
	 */
	public void applyProfileChanges() {
		SharedPreferences.Editor sp = sharedPreferences.edit();
		fillUserDetails(currentUser.getValue(), sp);
		sp.commit();
	}

	/**
	 * Cold pipeline, run on the subscriber's thread. Anonymous changes skip the server and are
	 * only saved locally. For another profile, a session for that profile is opened first
	 * (anonymous if Private is not logged in), the contact is updated on the server, the details
	 * are saved, and a session for the original profile is opened again. For the active profile,
	 * only the contact update and save happen.
	 */
	public Observable<Boolean> profileChangedAsObservable(final UserDetails changes) {

		// Set inside the first flatMap and read in the last, so the final step knows whether a
		// temporary session was opened.
		AtomicBoolean refreshSession = new AtomicBoolean(false);

		final Profile profile = changes.getProfile();
		final Profile currentProfile = getCurrentUser().getProfile();

		return Observable
				.just(profile != Profile.ANONYMOUS)
				.flatMap(result -> {
					if (result) {
						if (profile != currentProfile) {
							Profile profileToApply = profile == Profile.PRIVATE && !isLoggedInAs(Profile.PRIVATE) ? Profile.ANONYMOUS
									: profile;
							refreshSession.set(true);
							return Observable.fromCallable(() -> {
								createSessionOnServer(createUserDetails(profileToApply));
								return true;
							});
						}
					}
					return Observable.just(result);
				})
				.flatMap(result -> {
					if (result) {
						return Observable.fromCallable(() -> {
							Contact contactInfo = new Contact();
							contactInfo.setFullName(changes.getName());
							contactInfo.setEmail(changes.getEmail());
							contactInfo.setMobilePhone(changes.getPhone());

							client.updateContact(contactInfo);
							return result;
						});
					}
					return Observable.just(result);
				})
				.map(result -> {
					// Runs only if the server steps did not error, so a failed update leaves the
					// local details unchanged; the null result is ignored downstream.
					saveUserDetails(changes);
					return null;
				})
				.flatMap(r -> Observable.just(refreshSession.get()).flatMap(refresh -> {
					if (refresh) {
						return Observable.fromCallable(() -> {
							createSessionOnServer(createUserDetails(currentProfile));
							return true;
						});
					} else {
						return Observable.just(true);
					}
				}));
	}

	public Observable<Boolean> changePasswordAsObservable(final String newPassword) {

		// Resolved once when this is called, by mapping the stored account type code back to a
		// Profile; the later steps use this profile even if the active one changes.
		final Profile profile = Utilities.lookupEnumBy(Profile.class, "code", getCurrentAccountInfo().getAccountType());

		// The account info is read again on the io scheduler at subscription and supplies the
		// account number, phone and email for the server call.
		return Observable
				.fromCallable(this::getCurrentAccountInfo)
				.subscribeOn(Schedulers.io())
				.flatMap((Func1<AccountInfo, Observable<WsResponse>>) account -> client.changePasswordAsObservable(
						account.getAccountNumber(), account.getPhone(), account.getEmail(), newPassword))
				.map(response -> {
					boolean isSuccessful = response.isSuccessful();
					// Only a successful response stores the new password; otherwise false is
					// emitted and nothing is written.
					if (isSuccessful) {
						SharedPreferences.Editor sp = sharedPreferences.edit();
						writePreferenceString(sp, profile.getPasswordKey(), newPassword);
						sp.commit();
					}
					return isSuccessful;
				})
				.flatMap(result -> {
					if (result) {
						return Observable
								.fromCallable(() -> {
									// The user is rebuilt and a fresh session opened with the new
									// password only if this profile is still active; results are
									// delivered on the main thread.
									if (getCurrentUser().getProfile() == profile) {
										setCurrentUser(createUserDetails(profile));
										createSessionOnServer(currentUser.getValue());
									}
									return true;
								});
					} else {
						return Observable.just(result);
					}
				})
				.observeOn(AndroidSchedulers.mainThread());
	}

	public void read(SerializableToPreferences object) {
		// Properties are scoped by the active profile's prefix, the same prefix logout and
		// onUpgradeDataStorage clean.
		preferenceWriter.read(getCurrentUser().getProfile().getPropertyPrefix(), object);
	}

	public void write(SerializableToPreferences object) {
		preferenceWriter.write(getCurrentUser().getProfile().getPropertyPrefix(), object);
	}

	@Override
	public AuthenticationInfo getActiveAuthenticationInfo() {
		return getCurrentUser().getAuthenticationInfo();
	}

	@Override
	public void saveAuthenticationInfo(AuthenticationInfo authenticationInfo) {
		// The in-memory user is updated only when the profile matches, and without onNext, so
		// subscribers are not notified. Preferences are written for any profile, following
		// fillAuthenticationInfo's rules.
		UserDetails currentUser = getCurrentUser();
		if (currentUser.getProfile() == authenticationInfo.getProfile()) {
			currentUser.setAuthenticationInfo(authenticationInfo);
		}

		SharedPreferences.Editor sp = sharedPreferences.edit();
		fillAuthenticationInfo(authenticationInfo, sp);
		sp.commit();
	}

	private Profile getDefaultProfile() {

		return configuration.canGenerateAnonymous() ? Profile.ANONYMOUS : Profile.PRIVATE;
	}

	/**
	 * Persists and publishes the anonymous profile locally without any server call.
	 */
	public void switchToAnonymous() {
		SharedPreferences.Editor sp = sharedPreferences.edit();
		sp.putString(".profile_type", String.valueOf(Profile.ANONYMOUS.code()));
		sp.commit();

		setCurrentUser(createUserDetails(Profile.ANONYMOUS));
	}

	public boolean hasCorrectAuthInfo() {
		boolean correct = currentUser.getValue().getAuthenticationInfo().isCorrect();
		// When anonymous generation is enabled, incorrect credentials silently switch to anonymous
		// and the result is reported as true.
		if (!correct && configuration.canGenerateAnonymous()) {
			switchToAnonymous();
			correct = true;
		}
		return correct;
	}

	public boolean isPasswordEquals(String password) {
		// StringUtils.equals is null-safe, so two nulls compare equal.
		return StringUtils.equals(password, getCurrentPassword());
	}

	private String getCurrentPassword() {
		return getPreferenceString(getCurrentUser().getProfile().getPasswordKey());
	}

	/**
	 * Only the profile is taken from the argument; email, phone and account number come from the
	 * stored keys, and the profile code becomes the account type that changePasswordAsObservable
	 * maps back.
	 */
	public AccountInfo getAccountInfo(UserDetails userDetails) {
		Profile profile = userDetails.getProfile();
		String accountNumber = getProfileAccountNumber(profile);
		String email = getProfileEmail(profile);
		String phone = getProfilePhone(profile);
		return new AccountInfo(email, phone, accountNumber, profile.code());
	}

	public String getProfileAccountNumber(Profile profile) {
		return getPreferenceString(profile.getAccountNumberKey());
	}

	public AccountInfo getCurrentAccountInfo() {
		return getAccountInfo(getCurrentUser());
	}

	/**
	 * Builds details for a login attempt without touching preferences; the email doubles as the
	 * login, and an empty account number is left unset. Name, phone and contact id stay unset.
	 */
	public static UserDetails createUserDetails(Profile profile, String accountNumber, String email, String password) {
		AuthenticationInfo authenticationInfo = new AuthenticationInfo();
		authenticationInfo.setProfile(profile);
		authenticationInfo.setPassword(password);

		UserDetails userDetails = new UserDetails();
		userDetails.setAuthenticationInfo(authenticationInfo);

		if (!StringUtilities.isNullOrEmpty(accountNumber)) {
			authenticationInfo.setAccountNumber(accountNumber);
		}
		userDetails.setEmail(email);
		authenticationInfo.setLogin(userDetails.getEmail());
		return userDetails;
	}

	public void saveBusinessRegistrationData(String accountNumber, String email,  String phone, String name, String password) {
		// apply() writes asynchronously, unlike the commit() calls used elsewhere in this class.
		sharedPreferences.edit()
				.putString(BUSINESS_REGISTRATION_DATA_ACCOUNT_NUMBER, accountNumber)
				.putString(BUSINESS_REGISTRATION_DATA_ACCOUNT_EMAIL, email)
				.putString(BUSINESS_REGISTRATION_DATA_ACCOUNT_PHONE, phone)
				.putString(BUSINESS_REGISTRATION_DATA_ACCOUNT_NAME, name)
				.putString(BUSINESS_REGISTRATION_DATA_ACCOUNT_PASSWORD, password)
				.apply();
	}

	public boolean hasRegistrationData(String accountNumber) {
		// The stored default is non-null, so a null argument never matches.
		return StringUtils.equals(sharedPreferences.getString(BUSINESS_REGISTRATION_DATA_ACCOUNT_NUMBER, StringUtils.EMPTY), accountNumber);
	}

	public void clearBusinessRegistrationData() {
		sharedPreferences.edit()
			.remove(BUSINESS_REGISTRATION_DATA_ACCOUNT_NUMBER)
			.remove(BUSINESS_REGISTRATION_DATA_ACCOUNT_EMAIL)
			.remove(BUSINESS_REGISTRATION_DATA_ACCOUNT_PHONE)
			.remove(BUSINESS_REGISTRATION_DATA_ACCOUNT_NAME)
			.remove(BUSINESS_REGISTRATION_DATA_ACCOUNT_PASSWORD)
			.apply();
	}

	public String getBusinessRegistrationDataAccountNumber() {
		return sharedPreferences.getString(BUSINESS_REGISTRATION_DATA_ACCOUNT_NUMBER, StringUtils.EMPTY);
	}

	public String getBusinessRegistrationDataEmail() {
		return sharedPreferences.getString(BUSINESS_REGISTRATION_DATA_ACCOUNT_EMAIL, StringUtils.EMPTY);
	}

	public String getBusinessRegistrationDataPassword() {
		return sharedPreferences.getString(BUSINESS_REGISTRATION_DATA_ACCOUNT_PASSWORD, StringUtils.EMPTY);
	}

	public String getBusinessRegistrationDataName() {
		return sharedPreferences.getString(BUSINESS_REGISTRATION_DATA_ACCOUNT_NAME, StringUtils.EMPTY);
	}

	public String getBusinessRegistrationDataPhone() {
		return sharedPreferences.getString(BUSINESS_REGISTRATION_DATA_ACCOUNT_PHONE, StringUtils.EMPTY);
	}

	public boolean hasLoggedByAccountNumber(String accountNumber) {
		// Compares against the account number stored for the business profile.
		return StringUtils.equals(sharedPreferences.getString(Profile.BUSINESS.getAccountNumberKey(), StringUtils.EMPTY), accountNumber);
	}

	/**
	 * Broadcast codes: LOGOUT is sent by logout, SWITCH_ACCOUNT by the offline branch of
	 * applyProfile.
	 */
	public static final int LOGOUT = 64;
	public static final int SWITCH_ACCOUNT = 128;
}
