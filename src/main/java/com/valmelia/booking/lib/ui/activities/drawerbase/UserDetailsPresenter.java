/*
 * Keeps the user details header in step with the current user. It subscribes to LoginManager's
 * user stream and pushes name, phone, email, account name and header color to the view on each
 * emission. init must run before loadInfo. The single subscription field is replaced on each
 * loadInfo and released in onDestroy.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.RxHelper;

import org.apache.commons.lang3.StringUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

@InjectViewState
public class UserDetailsPresenter extends MvpPresenter<UserDetailsView> {
    private LoginManager loginManager;
    private Subscription userSubscription;

    private FormatUtilities formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();

    public void init(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void loadInfo() {
        // Dropping the earlier subscription stops repeated loadInfo calls from stacking listeners
        // that would each update the view.
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }
        userSubscription = loginManager.getCurrentUserAsObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(user -> {
            // Splits on spaces into at most two parts. For example, "Anna Maria Lopez" gives first
            // name Anna and last name "Maria Lopez". A single word leaves the last name empty, and
            // an empty name leaves both empty.
            String[] names = StringUtils.split(user.getName(), " ", 2);
            getViewState().showFirstName(names.length > 0 ? names[0] : "");
            getViewState().showLastName(getLastName(names));
            getViewState().showPhone(formatUtilities.formatPhone(user.getPhone()));
            getViewState().showEmail(user.getEmail());
            // A private profile shows the localized private account label instead of the stored
            // account name.
            getViewState().showAccountName(user.getProfile().isPrivate() ? FormatUtilities.getString(R.string.private_account) : user.getAccountName());
            getViewState().setBackgroundColor(user.isBusiness() ? R.color.color_profile_top_business : R.color.color_profile_top_personal);

        }, RxHelper.emptyOnError());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }
    }

    private String getLastName(String[] names) {
        return names.length > 1 ? names[1] : "";
    }
}
