/*
 * Wraps the web-service client for login. authenticate checks the credentials locally, sends them
 * through WsClient, and marks the info as authenticated on the server only after a successful
 * reply. registerAnonymous asks the client for a pseudo-anonymous account and tags it with the
 * anonymous profile.
 */
package com.valmelia.booking.lib.network;

import com.valmelia.booking.lib.exception.AuthenticationException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.utils.StringUtilities;

public class Authenticator {

	private WsClient client;

	private final static String TAG = StringUtilities.tag(Authenticator.class);

	Authenticator(WsClient client) {
		this.client = client;
	}

	protected Contact authenticate(AuthenticationInfo info) throws CommunicationException {
		if (!info.isCorrect())
			throw new AuthenticationException();
		Contact contact = null;
		// A CommunicationException passes through unchanged; any other failure is logged and
		// wrapped, so callers only see CommunicationException from the request.
		try {
			contact = sendAuthRequest(info);
		} catch (CommunicationException e) {
			throw e;
		} catch (Throwable e) {
			ApplicationLog.w(TAG, "Something wrong during profile applying", e);
			throw new CommunicationException(e);
		}
		// Reached only when the request returned without throwing.
		info.authenticatedOnServer();
		return contact;
	}
	
	protected AuthenticationInfo registerAnonymous() throws CommunicationException {
	    AuthenticationInfo info = client.registerPseudoAnonymousUser();
	    info.setProfile(Profile.ANONYMOUS);
	    
	    return info;
	}

	private Contact sendAuthRequest(AuthenticationInfo info) throws CommunicationException {
		return client.sendAuthRequest(info);
	}

}
