/*
 * Handles the account side of the booking API on a StubBookingServer: anonymous sign-up, login,
 * registration with activation, password recovery, contact details, saved cards, favourite
 * addresses and the everything/get fetch. Each handler reads the request JSON and changes the user
 * JsonObjects held in Data in place, and Bookings is used to list, re-own and view bookings. Any
 * rule that is broken ends the call through fail or failIf with a status, an error code and a
 * message. Registration goes through several calls in order: prepareForRegistration stores a code
 * or activation token, and confirmPrivateUserRegistration or the e-mailed link then activates the
 * user. A phone can also be verified first, through prepareForPrivateUserRegistration and then
 * confirm, which lets a later registration with that phone activate at once.
 */
package com.valmelia.booking.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.valmelia.booking.stub.StubBookingServer.Call;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.valmelia.booking.stub.Data.*;
import static com.valmelia.booking.stub.StubBookingServer.fail;
import static com.valmelia.booking.stub.StubBookingServer.failIf;

/** Accounts and sessions: anonymous users, login, registration, passwords, everything/get, contact, cards, favourites. */
final class Accounts {

    private static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$";
    /**
     * An optional leading plus, then 7 to 15 digits. It is applied to the value phone() returns,
     * not to the raw input.
     */
    private static final String PHONE = "^\\+?[0-9]{7,15}$";

    private final Data data;
    private final Bookings bookings;

    Accounts(Data data, Bookings bookings) {
        this.data = data;
        this.bookings = bookings;
    }

    /**
     * Handlers added with true read c.user directly; the others work without a session or build
     * one themselves.
     */
    void register(StubBookingServer server) {
        server.add("user/generate", false, c -> generate());
        // Answers no body. The authenticated user is handed back to the server through c.login.
        server.add("auth/login", false, c -> {
            c.login = authenticate(c.body);
            return null;
        });
        server.add("everything/get", false, this::everything);
        server.add("user/prepareForRegistration", false, this::register);
        server.add("user/prepareForPrivateUserRegistration", false, this::preparePhone);
        server.add("user/confirmPrivateUserRegistration", false, c -> confirm(c.body));
        // account() fails on an unknown or inactive number, so only the name of an active account
        // is ever answered.
        server.add("user/validateAccountForRegistration", false, c -> json("accountName", str(account(text(c.body, "accountNumber")), "name")));
        server.add("user/validateEmailForRegistration", false, c -> validateEmail(text(c.body, "email"), text(c.body, "accountNumber")));
        server.add("user/validatePhoneForRegistration", false, c -> validatePhone(text(c.body, "phone", "mobilePhone")));
        // Each check runs only when its field is sent. Both validators answer null, so a request
        // that passes always answers null.
        server.add("user/validateUserData", false, c -> {
            if (text(c.body, "email") != null) {
                validateEmail(text(c.body, "email"), text(c.body, "accountNumber"));
            }
            return text(c.body, "phone") == null ? null : validatePhone(text(c.body, "phone"));
        });
        server.add("user/prepareForRemindPassword", false, c -> remind(c.body));
        server.add("user/remindPasswordViaSms", false, c -> remindViaSms(c.body));
        server.add("user/resetPassword", false, c -> resetPassword(c.body));
        server.add("user/changePassword", true, c -> {
            c.user.addProperty("password", password(text(c.body, "password", "newPassword")));
            return null;
        });
        server.add("contact/update", true, c -> updateContact(c.user, c.body));
        server.add("user/updatePushToken", true, c -> {
            c.user.add("pushToken", c.body.get("pushToken"));
            return null;
        });
        server.add("card/add", true, c -> addCard(c.user, c.body));
        server.add("card/delete", true, c -> deleteCards(c.user, arr(c.body, "ids")));
        // card() fails with 404 for an id the user doesn't hold, so the default can only point at
        // one of the user's own cards.
        server.add("card/setDefault", true, c -> {
            c.user.addProperty("defaultCardId", id(card(c.user, lng(c.body, "id"))));
            return null;
        });
        server.add("address/update", true, c -> updateFavourite(c.user, c.body));
        server.add("address/delete", true, c -> {
            // favourite() runs first and fails with 404 for an unknown id, so remove is only
            // reached for an existing entry.
            arr(c.user, "favourites").remove(favourite(c.user, lng(c.body, "id")));
            return null;
        });
    }

    // ---- sessions ----

    private JsonObject generate() {
        // The anonymous user is created already activated and active, so it can log in at once
        // with the credentials this call returns. A null accountNumber makes it a private user.
        JsonObject user = json("id", data.newId(), "login", "anon-" + data.token().substring(0, 12), "password", data.token(),
                "anonymous", true, "activated", true, "active", true);
        data.users.add(user);
        return json("login", user.get("login"), "password", user.get("password"), "accountNumber", null, "appVersion", null);
    }

    /** Checks the credentials of an AuthenticationInfo and returns its user. */
    private JsonObject authenticate(JsonObject info) {
        String accountNumber = text(info, "accountNumber");
        JsonObject user = data.userByLogin(text(info, "login"), accountNumber);
        // The checks run in this order: wrong credentials give 401 before a not-activated account
        // or an inactive user or account gives 403.
        failIf(user == null || !str(user, "password").equals(str(info, "password")),
                401, "AUTHENTICATION_FAILED", "Incorrect e-mail or password");
        failIf(!flag(user, "activated"),
                403, "ACCOUNT_IS_NOT_ACTIVATED", "Your account is not activated yet. Please use the link we sent to " + str(user, "email"));
        failIf(!flag(user, "active") || (accountNumber != null && !flag(data.account(accountNumber), "active")),
                403, "INACTIVE_ACCOUNT", "This account is inactive. Please call us on [phone]");
        return user;
    }

    private JsonObject everything(Call c) {
        JsonObject request = c.body;
        JsonObject user = c.user;
        // An authRequest logs the caller in during this same call and replaces the session user.
        // Without one, a session must already exist.
        if (obj(request, "authRequest") != null) {
            user = c.login = authenticate(obj(request, "authRequest"));
        } else if (user == null) {
            throw fail(401, "SESSION_EXPIRED", "Your session has expired");
        }
        JsonObject account = data.accountOf(user);
        JsonObject e = new JsonObject();
        e.add("profile", flag(request, "needCurrentUserInfo") ? contact(user) : null);
        // Only one of the two service lists can be filled: accountServices for a user with an
        // account, contactServices for a private user.
        e.add("accountServices", flag(request, "needAccountServices") && account != null ? data.services(user) : null);
        e.add("contactServices", flag(request, "needContactServices") && account == null ? data.services(user) : null);
        e.add("bookingSettings", flag(request, "needBookingSettings") ? data.settings(user) : null);
        e.add("accountMops", flag(request, "needAccountMops") ? accountMops(user) : null);
        e.add("jobRatingQuestions", flag(request, "needJobRatingQuestions") ? arr(data.seed, "ratingQuestions") : null);
        e.add("jobExtras", flag(request, "needExtras") ? extras() : null);
        JsonObject referenceRequest = obj(request, "referenceTypeRequest");
        // Reference types come only for account users. includeReferences counts only when its
        // value reads as the string "true".
        e.add("referenceTypes", referenceRequest != null && account != null ? page(referenceTypes(account,
                "true".equals(str(referenceRequest, "includeReferences"))), referenceRequest, false) : null);
        e.add("addresses", page(objects(user, "favourites"), obj(request, "addressRequest"), false));
        e.add("specialAddresses", page(objects(data.seed, "specialAddresses"), obj(request, "specialAddressesRequest"), false));
        e.add("accountAddresses", account == null ? null : page(objects(account, "addresses"), obj(request, "accountAddressesRequest"), false));
        // Bookings are the only list filtered by timestamp. newest stays 0 when no bookingRequest
        // is sent or the page is empty.
        JsonArray page = page(bookings.of(user), obj(request, "bookingRequest"), true);
        long newest = 0;
        if (page != null) {
            for (int i = 0; i < page.size(); i++) {
                // The timestamp is read from the stored copy before the entry is replaced by its
                // view.
                newest = Math.max(newest, lng(page.get(i).getAsJsonObject(), "lastUpdateTimestamp"));
                page.set(i, bookings.view(page.get(i).getAsJsonObject()));
            }
        }
        e.add("bookings", page);
        e.addProperty("timestampOfNewestBooking", newest);
        e.addProperty("timestampOfNewestSpecial", 0);
        e.addProperty("serverTimeInMilliseconds", System.currentTimeMillis());
        return e;
    }

    /** One page of items as a WsRequest asks: newer than its timestamp (bookings only), sorted, from startIndex, count items. */
    private static JsonArray page(List<JsonObject> items, JsonObject request, boolean newerThan) {
        if (request == null) {
            return null;
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items) {
            if (!newerThan || num(item, 0, "lastUpdateTimestamp") > num(request, 0, "dataNewerThanTimestamp")) {
                list.add(item);
            }
        }
        String field = text(request, "sortField") == null ? "id" : text(request, "sortField");
        int direction = "desc".equalsIgnoreCase(str(request, "sortDir")) ? -1 : 1;
        list.sort((a, b) -> direction * Double.compare(num(a, 0, field), num(b, 0, field)));
        int from = (int) Math.min(list.size(), num(request, 0, "startIndex"));
        int to = (int) Math.min(list.size(), from + num(request, 100, "count"));
        JsonArray result = new JsonArray();
        for (JsonObject item : list.subList(from, to)) {
            result.add(item.deepCopy());
        }
        return result;
    }

    private JsonObject contact(JsonObject user) {
        JsonObject contact = pick(user, "id", "fullname", "email", "mobilePhone", "landlinePhone", "phoneForBooking",
                "gratuitiesSettings", "loyaltyCard");
        contact.addProperty("accountName", str(data.accountOf(user), "name"));
        JsonArray cards = new JsonArray();
        JsonObject defaultCard = null;
        for (JsonObject card : objects(user, "cards")) {
            JsonObject view = card.deepCopy();
            // -1 is used when no default is set. Each card is marked on a copy, and the stored
            // card is not changed.
            view.addProperty("defaultForBooking", id(card) == num(user, -1, "defaultCardId"));
            cards.add(view);
            // If more than one card matched, the last match would win.
            defaultCard = flag(view, "defaultForBooking") ? view : defaultCard;
        }
        contact.add("creditCards", cards);
        contact.add("defaultCreditCard", defaultCard);
        return contact;
    }

    private JsonArray accountMops(JsonObject user) {
        JsonArray mops = new JsonArray();
        // Always four entries, for codes 0 to 3. With mops [0, 2], codes 0 and 2 are allowed and 1
        // and 3 are not.
        for (int code = 0; code < 4; code++) {
            mops.add(json("id", code, "allowed", data.mops(user).contains(new JsonPrimitive(code))));
        }
        return mops;
    }

    private JsonArray extras() {
        JsonArray extras = new JsonArray();
        for (JsonObject extra : objects(data.seed, "extras")) {
            JsonObject view = extra.deepCopy();
            // The price is removed from a copy and each extra starts at count 0; the seed data is
            // left as it is.
            view.remove("price");
            view.addProperty("count", 0);
            extras.add(view);
        }
        return extras;
    }

    private List<JsonObject> referenceTypes(JsonObject account, boolean withReferences) {
        List<JsonObject> types = new ArrayList<>();
        for (JsonObject type : objects(account, "referenceTypes")) {
            JsonObject view = type.deepCopy();
            if (!withReferences) {
                // References are removed only from the copy, so the account keeps them.
                view.remove("references");
            }
            types.add(view);
        }
        return types;
    }

    // ---- registration ----

    private JsonObject account(String number) {
        JsonObject account = data.account(number);
        // An unknown number gives 404 and an inactive account gives 403, checked in that order.
        failIf(account == null, 404, "ACCOUNT_NOT_FOUND", "Account number " + number + " is not known");
        failIf(!flag(account, "active"), 403, "INACTIVE_ACCOUNT", "This account is inactive. Please call us on [phone]");
        return account;
    }

    private Object validateEmail(String email, String accountNumber) {
        failIf(email == null || !email.matches(EMAIL), 400, "INVALID_EMAIL", "The e-mail address is not valid");
        JsonObject user = data.userByLogin(email, accountNumber);
        // Only an activated user blocks the address. A not-yet-activated one passes, so
        // registering again updates that pending user.
        failIf(user != null && flag(user, "activated"),
                400, "USER_ALREADY_EXISTS", "A user with e-mail " + email + " is already registered");
        return null;
    }

    private Object validatePhone(String phone) {
        failIf(phone == null || !phone(phone).matches(PHONE), 400, "INVALID_PHONE", "The phone number is not valid");
        JsonObject user = data.privateUser(phone);
        failIf(user != null && flag(user, "activated"),
                400, "USER_ALREADY_EXISTS", "A user with phone " + phone + " is already registered");
        return null;
    }

    /**
     * Returns its argument, so a caller can check and store a password in one expression.
     */
    private static String password(String password) {
        failIf(password == null || password.length() < 6,
                400, "INVALID_PASSWORD", "The password must have at least 6 characters");
        return password;
    }

    private JsonObject templateResponse() {
        return json("mobileNotificationTextTemplate", data.template("verificationSms"));
    }

    private String sms(String template, String placeholder, String value) {
        // <CompanyName> is filled in before the given placeholder.
        return data.template(template).replace("<CompanyName>", str(data.seed, "companyName")).replace(placeholder, value);
    }

    /**
     * Registers a private user (kept until its SMS code is confirmed, unless its phone was verified first) or a
     * business user (kept until the link e-mailed to it is followed). A not yet activated user is updated and sent
     * a new code or link.
     */
    private JsonObject register(Call c) {
        JsonObject r = c.body;
        String email = text(r, "email"), phone = phone(text(r, "phone")), accountNumber = text(r, "accountNumber");
        // The account is checked first, so an unknown account gives 404 before any e-mail or
        // password error.
        if (accountNumber != null) {
            account(accountNumber);
        }
        validateEmail(email, accountNumber);
        // Only private users, who have no account number, have their phone checked here.
        if (accountNumber == null && phone != null) {
            validatePhone(phone);
        }
        password(text(r, "password"));
        failIf(text(r, "confirmPassword") != null && !str(r, "confirmPassword").equals(str(r, "password")),
                400, "INVALID_PASSWORD", "The passwords don't match");
        // The card is validated before any user is created or changed, so a bad card leaves no
        // half-registered user behind.
        JsonObject card = obj(r, "creditCard") != null && text(obj(r, "creditCard"), "number") != null ? newCard(obj(r, "creditCard")) : null;
        // Any user found here can only be a pending one, because validateEmail has already
        // rejected an activated one. Its fields are overwritten and activated is set back to
        // false.
        JsonObject user = data.userByLogin(email, accountNumber);
        if (user == null) {
            user = json("id", data.newId(), "accountNumber", accountNumber, "active", true);
            data.users.add(user);
        }
        merge(user, json("login", email, "email", email, "password", str(r, "password"), "fullname", text(r, "fullname"),
                "mobilePhone", phone, "activated", false, "anonymousUserLogin", text(r, "anonymousUserLogin")));
        if (card != null) {
            arr(user, "cards").add(card);
            // A card given at registration becomes the default.
            user.addProperty("defaultCardId", id(card));
        }
        if (accountNumber != null) {
            String token = data.token();
            user.addProperty("activationToken", token);
            data.send(email, "Welcome to " + str(data.seed, "companyName") + ". Activate your account: http://" + c.host
                    + "/user/activate?token=" + token);
        } else if (phone != null && data.verifiedPhones.remove(phone)) {
            activate(user);
        } else {
            user.addProperty("code", data.code(6));
            // A private user without a phone gets the code by e-mail instead.
            data.send(phone != null ? phone : email, sms("verificationSms", "<VerificationCode>", str(user, "code")));
        }
        return templateResponse();
    }

    /** Sends a code to a phone before the user registers with it. */
    private JsonObject preparePhone(Call c) {
        String phone = phone(text(c.body, "mobile", "phone"));
        validatePhone(phone);
        // A new code replaces any earlier code for the same phone.
        data.phoneCodes.put(phone, data.code(6));
        data.send(phone, sms("verificationSms", "<VerificationCode>", data.phoneCodes.get(phone)));
        return templateResponse();
    }

    private Object confirm(JsonObject r) {
        String login = text(r, "login", "email", "phone", "mobile"), code = text(r, "code");
        JsonObject user = data.privateUser(login);
        // An already activated user is rejected before any code is compared.
        failIf(user != null && flag(user, "activated"), 400, "USER_ALREADY_EXISTS", "This user is already registered");
        // The registration code is tried first. Otherwise the code is matched against a phone code
        // sent before registration; that code is used up, and the phone is moved to
        // verifiedPhones, where register finds it.
        if (user != null && code != null && code.equals(str(user, "code"))) {
            activate(user);
        } else if (login != null && code != null && code.equals(data.phoneCodes.get(phone(login)))) {
            data.phoneCodes.remove(phone(login));
            data.verifiedPhones.add(phone(login));
        } else {
            throw fail(400, "WRONG_CONFIRMATION_CODE", "The confirmation code is not valid");
        }
        return null;
    }

    /** Activates the user and hands it the bookings made under the anonymous login it registered from. */
    private void activate(JsonObject user) {
        user.addProperty("activated", true);
        // The code and the link token are cleared, so neither can activate the user again.
        user.remove("code");
        user.remove("activationToken");
        JsonObject anonymous = data.userByLogin(text(user, "anonymousUserLogin"), null);
        if (anonymous != null && flag(anonymous, "anonymous")) {
            for (JsonObject booking : bookings.of(anonymous)) {
                booking.addProperty("_owner", id(user));
                // The new timestamp lets these bookings pass the dataNewerThanTimestamp filter in
                // everything/get, so the new owner's next sync picks them up.
                booking.addProperty("lastUpdateTimestamp", data.stamp());
            }
        }
    }

    /** Follows the activation link e-mailed to a business user; answers the app link that opens the login. */
    String activate(String token) {
        // Because activation clears the token, following the same link a second time finds no user
        // and gets success=false.
        for (JsonObject user : data.users) {
            if (token.equals(str(user, "activationToken"))) {
                activate(user);
                return str(data.seed, "appScheme") + "://register?success=true&accountNumber=" + encode(str(user, "accountNumber"))
                        + "&login=" + encode(str(user, "login"));
            }
        }
        return str(data.seed, "appScheme") + "://register?success=false";
    }

    private static String encode(String value) {
        // null is encoded as an empty value. Every Java platform supports UTF-8, so the catch only
        // wraps a checked exception.
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- passwords ----

    private Object remind(JsonObject r) {
        String email = text(r, "email"), accountNumber = text(r, "accountNumber");
        // Without an account number the e-mail is looked up as a private user; with one, as a
        // login under that account.
        JsonObject user = accountNumber == null ? data.privateUser(email) : data.userByLogin(email, accountNumber);
        failIf(email == null || user == null, 404, "USER_NOT_FOUND", "No user is registered with e-mail " + email);
        // Each request sets a new token, so only the latest reset link still works.
        user.addProperty("resetToken", data.token());
        data.send(email, "Reset your password: " + str(data.seed, "appScheme") + "://resetPassword?success=true&confirmationCode="
                + str(user, "resetToken") + "&login=" + encode(email) + "&accountNumber=" + encode(accountNumber));
        return null;
    }

    /** Gives a private user a new password by SMS. */
    private Object remindViaSms(JsonObject r) {
        String login = text(r, "email");
        JsonObject user = data.privateUser(login);
        failIf(user == null, 404, "USER_NOT_FOUND", "No user is registered with " + login);
        failIf(text(user, "mobilePhone") == null,
                400, "NO_MOBILE_PHONE", "There is no mobile phone to send the password to. Please call us on [phone]");
        // The password is replaced at once with the first 8 characters of a fresh token and then
        // sent by SMS.
        user.addProperty("password", data.token().substring(0, 8));
        data.send(str(user, "mobilePhone"), sms("passwordSms", "<Password>", str(user, "password")));
        return null;
    }

    private Object resetPassword(JsonObject r) {
        String token = text(r, "token", "confirmationCode", "code");
        for (JsonObject user : data.users) {
            if (token != null && token.equals(str(user, "resetToken"))) {
                // password() throws before resetToken is removed, so a rejected password leaves
                // the link usable.
                user.addProperty("password", password(text(r, "password")));
                user.remove("resetToken");
                return null;
            }
        }
        throw fail(400, "INVALID_CONFIRMATION_CODE", "This password reset link is not valid any more");
    }

    private Object updateContact(JsonObject user, JsonObject contact) {
        // Only fields sent as text overwrite the stored ones. gratuitiesSettings is replaced as a
        // whole object.
        for (String key : new String[]{"fullname", "email", "mobilePhone", "landlinePhone", "phoneForBooking"}) {
            if (text(contact, key) != null) {
                user.addProperty(key, text(contact, key));
            }
        }
        if (obj(contact, "gratuitiesSettings") != null) {
            user.add("gratuitiesSettings", obj(contact, "gratuitiesSettings"));
        }
        return null;
    }

    // ---- cards ----

    /** A card to keep: the number checked (Luhn) and masked, the expiry ("MM yyyy") not past. */
    private JsonObject newCard(JsonObject request) {
        // Spaces and dashes are removed. Luhn runs from the rightmost digit and doubles every
        // second one, taking 9 off results above 9. "4111 1111 1111 1111" sums to 30 and passes.
        // The digit pattern is checked afterwards, so a digit count outside 12 to 19 or any other
        // character fails too.
        String number = str(request, "number") == null ? "" : str(request, "number").replaceAll("[\\s-]", "");
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = Character.digit(number.charAt(number.length() - 1 - i), 10);
            digit = i % 2 == 1 ? digit * 2 : digit;
            sum += digit > 9 ? digit - 9 : digit;
        }
        failIf(!number.matches("[0-9]{12,19}") || sum % 10 != 0, 400, "INVALID_CARD", "The card number is not valid");
        String date = text(request, "date");
        // The date reads as "MM yyyy", for example "03 2030". A card stays valid through its whole
        // expiry month, judged in data.zone.
        failIf(date == null || YearMonth.parse(date, DateTimeFormatter.ofPattern("MM yyyy")).isBefore(YearMonth.now(data.zone)),
                400, "CARD_EXPIRED", "The card has expired");
        // Only the listed request fields are kept. The stored number keeps just its last four
        // digits, so "4111111111111111" becomes "************1111", and the security code is never
        // stored.
        return merge(pick(request, "type", "name", "postcode", "billingAddress", "save"), json("id", data.newId(),
                "number", number.replaceAll("[0-9](?=[0-9]{4})", "*"), "secureCode", null, "date", date, "token", "tok_" + data.token()));
    }

    private JsonObject addCard(JsonObject user, JsonObject request) {
        JsonObject card = newCard(request);
        arr(user, "cards").add(card);
        // The first card a user adds becomes the default; a later one does only if the request
        // asks for it.
        if (!user.has("defaultCardId") || flag(request, "defaultForBooking")) {
            user.addProperty("defaultCardId", id(card));
        }
        JsonObject view = card.deepCopy();
        view.addProperty("defaultForBooking", id(card) == lng(user, "defaultCardId"));
        return view;
    }

    private JsonObject card(JsonObject user, Long id) {
        JsonObject card = Data.byId(objects(user, "cards"), id);
        failIf(card == null, 404, "NOT_FOUND", "Card " + id + " is not known");
        return card;
    }

    private Object deleteCards(JsonObject user, JsonArray ids) {
        // Every id is checked before anything is removed, so one unknown id fails the call and
        // deletes no card.
        for (JsonElement id : ids) {
            card(user, id.getAsLong());
        }
        for (Iterator<JsonElement> it = arr(user, "cards").iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getAsJsonObject().get("id"))) {
                it.remove();
            }
        }
        // If the default card was deleted, the first card left takes its place; with no cards
        // left, the default is unset.
        if (Data.byId(objects(user, "cards"), lng(user, "defaultCardId")) == null) {
            user.remove("defaultCardId");
            if (arr(user, "cards").size() > 0) {
                user.add("defaultCardId", arr(user, "cards").get(0).getAsJsonObject().get("id"));
            }
        }
        return null;
    }

    // ---- favourites ----

    private JsonObject favourite(JsonObject user, Long id) {
        JsonObject favourite = Data.byId(objects(user, "favourites"), id);
        failIf(favourite == null, 404, "NOT_FOUND", "Favourite address " + id + " is not known");
        return favourite;
    }

    /** Adds a favourite (no id) or edits one; answers its id as a string. */
    private JsonArray updateFavourite(JsonObject user, JsonObject address) {
        String alias = text(address, "alias");
        // A favourite needs an alias and an address text.
        failIf(alias == null || text(address, "details", "address") == null,
                400, "VALIDATION_ERROR", "A favourite needs a name and an address");
        Long id = lng(address, "id");
        for (JsonObject other : objects(user, "favourites")) {
            // Names are compared without case. The entry being edited is skipped, but a new
            // favourite (null id) clashes with any existing name.
            failIf(alias.equalsIgnoreCase(str(other, "alias")) && !Long.valueOf(id(other)).equals(id),
                    400, "DUPLICATE_FAVOURITE", "There is already a favourite named " + alias);
        }
        // An id that is given but unknown fails with 404 instead of creating a new entry.
        JsonObject favourite = id == null ? new JsonObject() : favourite(user, id);
        if (id == null) {
            favourite.addProperty("id", data.newId());
            arr(user, "favourites").add(favourite);
        }
        merge(favourite, pick(address, "placeId", "notes", "addrId", "meetingPlaceId", "latitude", "longitude", "sourceType",
                "clientAddressId", "typeOrdinal"));
        // alias and details are merged last, so they override anything picked from the request.
        merge(favourite, json("alias", alias, "details", text(address, "details", "address")));
        JsonArray result = new JsonArray();
        // The answer is a one-element array holding the id as a string, for example ["42"].
        result.add(String.valueOf(id(favourite)));
        return result;
    }
}
