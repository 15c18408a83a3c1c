/*
 * Shows the signed-in user's profile screen: personal details, the choice of payment method
 * (account, cash or a saved credit card), favourite addresses and a loyalty card. Five presenters
 * drive the screen. onViewCreated first hands each presenter its injected services, then asks each
 * to load its data, and the presenters answer through the view callbacks below. Editors are opened
 * as child activities with distinct request codes, and onActivityResult sends each successful
 * result back to the presenter that owns it. Swiped-open rows from both the favourites list and
 * the card list share one selection state, used by back-press handling and the touch wrapper.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.LoyaltyCardInfoActivity;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.LoyaltyCardPresenter;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.LoyaltyCardView;
import com.valmelia.booking.lib.ui.activities.drawerbase.UserDetailsPresenter;
import com.valmelia.booking.lib.ui.activities.drawerbase.UserDetailsView;
import com.valmelia.booking.lib.ui.activities.profile.editor.ProfileEditorActivity;
import com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation.PasswordConfirmationActivity;
import com.valmelia.booking.lib.ui.adapters.FavoritePlaceAdapter;
import com.valmelia.booking.lib.ui.adapters.SimpleSectionedRecyclerViewAdapter;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.ProfileOptionsDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.ProfileOptionsDialogFragment.OnProfileOptionClickedListener;
import com.valmelia.booking.lib.ui.view.CreditCardRow;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.ui.view.TouchableWrapper;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.annotations.BReceiver;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.jetbrains.annotations.NotNull;

import ru.rambler.libs.swipe_layout.SwipeLayout;

/**
 * The annotation names a broadcast action; onReceiveUpdate is where this fragment reacts to
 * incoming updates.
 */
@BReceiver("com.magenta.booking.android.extra.address_updated")
public class ProfileFragment extends BaseFragment implements UserDetailsView, MethodOfPaymentProfileSelectorView,
        LoyaltyCardView, ProfileView,
        FavoritesView, ProfileOptionsDialogFragment.OnProfileOptionClickedListener, TouchableWrapper.WrapperView {

    private static final String  TAG                            = "ProfileFragment";
    /**
     * Argument keys written by newInstance and read back in onViewCreated; getArguments is read
     * without a null check, so the fragment must be created through newInstance.
     */
    private static final String  ARG_OPEN_PASSWORD_CONFIRM      = "openPasswordConfirm";
    private static final String  ARG_INVALID_CREDIT_CARD        = "invalidCreditCard";
    /**
     * The four request codes must stay distinct, because onActivityResult picks the presenter to
     * notify by switching on them.
     */
    private static final int     REQUEST_CODE_NEW_CREDIT_CARD   = 0;
    private static final int     REQUEST_CODE_PASSWORD_CONFIRMATION   = 1;
    private static final int     REQUEST_CODE_PROFILE_EDITOR   = 2;
    private static final int     REQUEST_CODE_FAVORITE   = 3;
    private              View    headerContainer;
    private              TextView textLastName;
    private              TextView textFirstName;
    private              TextView textPhone;
    private              TextView textEmail;
    private              TextView textAccount;
    private              ViewGroup accountContainer;
    private              View    accountSelectedFlagView;
    private              ViewGroup cashContainer;
    private              View cashSelectedFlagView;
    private              ViewGroup mopContainer;
    private ViewGroup mopProgress;
    private ViewGroup favoritesProgress;
    private              ViewGroup creditCardsContainer;
    private ViewGroup loyaltyCardContainer;
    private TextView loyaltyCardName;
    private TextView loyaltyCardAmount;
    private View             addCreditCardView;
    private RecyclerView listFavorites;
    private FavoritePlaceAdapter favoritesAdapter;
    private SimpleSectionedRecyclerViewAdapter   favoritesSectionAdapter;
    /**
     * The SwipeLayout and the view (a delete button for card rows) of the row most recently swiped
     * open, from either list. A non-null selectedView means a row is open; collapseSelectedView
     * clears only selectedView and leaves the layout reference in place.
     */
    private SwipeLayout                          selectedSwipeLayout;
    private View                                 selectedView;
    /**
     * Injected services are not used directly for display; onViewCreated passes them into the
     * presenters' init calls.
     */
    @Inject BookingDataBaseHelper bookingDataBaseHelper;
    @Inject CreditCardManager creditCardManager;
    @Inject WsClient wsClient;
    @Inject SyncProcessor.SyncNotificator notificator;
    @Inject SyncProcessor syncProcessor;
    @Inject LoginManager loginManager;
    /**
     * Assigned through the presenters binder, so they must not be touched before binding;
     * onViewCreated is the first place they are used.
     */
    @InjectPresenter MethodOfPaymentProfileSelectorPresenter methodOfPaymentSelectorPresenter;
    @InjectPresenter UserDetailsPresenter                    userDetailsPresenter;
    @InjectPresenter FavoritesPresenter                      favouritesPresenter;
    @InjectPresenter ProfilePresenter                        profilePresenter;
    @InjectPresenter LoyaltyCardPresenter loyaltyCardPresenter;

    /**
     * invalidCreditCard may be null and is passed as-is to applyInvalidCard; a true
     * openPasswordConfirm makes the password confirmation screen open as soon as the view is
     * created.
     */
    public static ProfileFragment newInstance(boolean openPasswordConfirm, String invalidCreditCard) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_OPEN_PASSWORD_CONFIRM, openPasswordConfirm);
        args.putString(ARG_INVALID_CREDIT_CARD, invalidCreditCard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu, and the "more" action
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the "more" action is handled here. The click is passed to the profile presenter and
        // the event is consumed by returning true; any other item falls through to the base class.
        if (item.getItemId() == R.id.action_more) {
            profilePresenter.onOptionsClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.f_profile, container, false);
        // Views are looked up and wired before the layout is wrapped, so every field is set by the
        // time onViewCreated runs.
        injectViews(contentView);
        // The wrapper receives this fragment as its WrapperView, which gives it access to
        // getSelectedView and collapseSelectedView.
        return TouchableWrapper.wrap(contentView, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init
        userDetailsPresenter.init(loginManager);
        favouritesPresenter.init(new SpecialAddressProvider(bookingDataBaseHelper), wsClient);
        profilePresenter.init(loginManager, syncProcessor, notificator);
        loyaltyCardPresenter.init(bookingDataBaseHelper, FormatUtilitiesFactory.getDefaultInstance()
                .getFormatUtilities());
        methodOfPaymentSelectorPresenter.init(creditCardManager, wsClient);

        // Load
        userDetailsPresenter.loadInfo();
        favouritesPresenter.loadFavorites();
        loyaltyCardPresenter.loadCard();
        methodOfPaymentSelectorPresenter.loadPaymentMethods();
        // Applied right after the load request, and the argument can be null when no invalid card
        // was passed in.
        methodOfPaymentSelectorPresenter.applyInvalidCard(getArguments().getString(ARG_INVALID_CREDIT_CARD));
        if(getArguments().getBoolean(ARG_OPEN_PASSWORD_CONFIRM)) {
            openPasswordConfirmation();
        }

        // Logs one screen-view analytics event each time the view is created.
        ApplicationLog.logEvent("booking_screen_view",
                new BundleBuilder().put("screen_name",
                        "openProfileScreen").build());
    }

    /**
     * Fills the view fields from the layout, then sets up the favourites list and the payment
     * overlay, which both rely on those fields. Last, it subscribes the click handlers for
     * account, cash, add card and the loyalty card.
     */
    private void injectViews(View v) {
        headerContainer = v.findViewById(R.id.v_header_container);
        textLastName = (TextView) v.findViewById(R.id.text_last_name);
        textFirstName = (TextView) v.findViewById(R.id.text_first_name);
        textPhone = (TextView) v.findViewById(R.id.text_phone);
        textEmail = (TextView) v.findViewById(R.id.text_email);
        textAccount = (TextView) v.findViewById(R.id.text_account);
        accountContainer = (ViewGroup) v.findViewById(R.id.account_container);
        accountSelectedFlagView = v.findViewById(R.id.account_selected_flag);
        cashContainer = (ViewGroup) v.findViewById(R.id.cash_container);
        cashSelectedFlagView = v.findViewById(R.id.cash_selected_flag);
        mopContainer = (ViewGroup) v.findViewById(R.id.method_of_payment_container);
        mopProgress = (ViewGroup) v.findViewById(R.id.mop_progress_view);
        favoritesProgress = (ViewGroup) v.findViewById(R.id.favorites_progress_view);
        creditCardsContainer = (ViewGroup) v.findViewById(R.id.credit_cards_container);
        loyaltyCardContainer = (ViewGroup) v.findViewById(R.id.loyalty_card_container);
        loyaltyCardName = (TextView) v.findViewById(R.id.text_card_name);
        loyaltyCardAmount = (TextView) v.findViewById(R.id.text_amount);
        addCreditCardView = v.findViewById(R.id.add_credit_card);
        listFavorites = (RecyclerView)v.findViewById(R.id.list_favorites);
        // Turns off nested scrolling for the favourites list.
        listFavorites.setNestedScrollingEnabled(false);
        setupFavoritesList();
        layoutMopContainer();

        // Every click stream here goes through applySingleClick before reaching the presenter; the
        // account and cash choices also log which method of payment was picked.
        RxView.clicks(accountContainer).compose(Transformers.applySingleClick()).subscribe(v1 -> {
            methodOfPaymentSelectorPresenter.onAccountSelected();
            ApplicationLog.logEvent("ChangeMOPinProfile",
                    new BundleBuilder().put("mop",
                            "Account").build());
        });
        RxView.clicks(cashContainer).compose(Transformers.applySingleClick()).subscribe(v1 -> {
            methodOfPaymentSelectorPresenter.onCashSelected();
            ApplicationLog.logEvent("ChangeMOPinProfile",
                    new BundleBuilder().put("mop",
                            "Cash").build());
        });
        RxView.clicks(addCreditCardView).compose(Transformers.applySingleClick()).subscribe(v1 -> {
            methodOfPaymentSelectorPresenter.onAddCreditCardClick();
        });

        RxView.clicks(loyaltyCardContainer).compose(Transformers.applySingleClick()).subscribe(v1 -> {
            loyaltyCardPresenter.onLoyaltyCardClick();
        });
    }

    /**
     * Needs a logged-in user: it reads the current user's profile, with no null check, to decide
     * the adapter's private-profile flag. The section adapter wraps the favourites adapter to add
     * header rows and is the adapter set on the list. All add and edit actions open
     * FavoriteEditorActivity with REQUEST_CODE_FAVORITE, so their results arrive together in
     * onActivityResult.
     */
    private void setupFavoritesList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listFavorites.setLayoutManager(layoutManager);
        listFavorites.setHasFixedSize(true);
        listFavorites.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation(), R.drawable.divider));

        favoritesAdapter =
                new FavoritePlaceAdapter(getActivity(), R.layout.v_favorite_address_profile, R.layout.v_favorite_new_address_profile,
                        true, loginManager.getCurrentUser().getProfile().isPrivate());
        favoritesSectionAdapter = new SimpleSectionedRecyclerViewAdapter(getActivity(),
                R.layout.v_profile_favorites_list_header, R.id.text_header, favoritesAdapter, false);

        listFavorites.setAdapter(favoritesSectionAdapter);
        // Tapping an existing place opens it for editing; delete requests go straight to the
        // favourites presenter.
        favoritesAdapter.getPlaceClickListener().subscribe(this::openFavoriteEditScreen);
        favoritesAdapter.getPlaceDeleteListener().subscribe(place -> favouritesPresenter.onDeleteClicked(place));
        // Address type codes: 1 - home, 2 - work, 3 - custom
        favoritesAdapter.getCustomAddressClickListener().subscribe(v -> {
            startActivityForResult(FavoriteEditorActivity.intent(getActivity(), FavoriteEditorActivity.MODE_CUSTOM_ADDRESS, true), REQUEST_CODE_FAVORITE);
            ApplicationLog.logEvent("OpenNewFavourite", new BundleBuilder()
                    .put("parent", "Profile").build());
        });
        favoritesAdapter.getHomeAddressClickListener().subscribe(v -> {
            startActivityForResult(FavoriteEditorActivity.intent(getActivity(), FavoriteEditorActivity.MODE_HOME, true), REQUEST_CODE_FAVORITE);
            ApplicationLog.logEvent("OpenAddHome", new BundleBuilder()
                    .put("parent", "Profile").build());
        });
        favoritesAdapter.getWorkAddressClickListener().subscribe(v -> {
            startActivityForResult(FavoriteEditorActivity.intent(getActivity(), FavoriteEditorActivity.MODE_WORK, true), REQUEST_CODE_FAVORITE);
            ApplicationLog.logEvent("OpenAddWork", new BundleBuilder()
                    .put("parent", "Profile").build());
        });
        // The pair carries the swiped SwipeLayout first and the opened view second. It is stored
        // so that back press or the touch wrapper can collapse the row.
        favoritesAdapter.getSwipeListener().subscribe(p -> {
            selectedSwipeLayout = p.first;
            selectedView = p.second;
        });
        layoutFavorites();
    }

    /**
     * Opens the editor in custom-address mode with an existing place, unlike the new-address
     * listener, which opens the same mode with no place.
     */
    public void openFavoriteEditScreen(Place place) {
        ApplicationLog.logEvent("OpenNewFavourite", new BundleBuilder()
                .put("parent", "Profile").build());
        startActivityForResult(FavoriteEditorActivity.intent(getActivity(), FavoriteEditorActivity.MODE_CUSTOM_ADDRESS, place), REQUEST_CODE_FAVORITE);
    }

    /**
     * Re-run after the card rows are rebuilt in showCreditCards, so the progress overlay is laid
     * out again over the changed container.
     */
    private void layoutMopContainer() {
        Utilities.layoutViewOverOther(mopContainer, mopProgress);
    }

    /**
     * Re-run from showFavorites after the list data changes, for the same reason as the payment
     * overlay.
     */
    private void layoutFavorites() {
        Utilities.layoutViewOverOther(listFavorites, favoritesProgress);
    }

    @Override
    public void showFirstName(String firstName) {
        textFirstName.setText(firstName);
    }

    @Override
    public void showLastName(String lastName) {
        TextViewUtils.setTextOrHide(textLastName, lastName);
    }

    /**
     * The host activity must implement OnBackgroundColorSetListener, or the cast throws; the
     * resolved color is used both for the header and for the activity callback.
     */
    @Override
    public void setBackgroundColor(@ColorRes int colorId) {
        int color = getResources().getColor(colorId);
        headerContainer.setBackgroundColor(color);
        ((OnBackgroundColorSetListener) getActivity()).onBackgroundColorSet(color);
    }

    @Override
    public void showEmail(String email) {
        textEmail.setText(email);
    }

    @Override
    public void showPhone(String phone) {
        textPhone.setText(phone);
    }

    @Override
    public void showAccountName(String name) {
        textAccount.setText(name);
    }

    /**
     * Rebuilds every card row from scratch on each call, so an empty list leaves the container
     * empty. Each row gets three handlers: a swipe that records its delete button and layout as
     * the open row, a tap that selects the card, and a delete tap. Both taps pass the card bound
     * to that row.
     */
    @Override
    public void showCreditCards(List<CreditCard> creditCards) {
        creditCardsContainer.removeAllViews();
        for(CreditCard creditCard : creditCards) {
            CreditCardRow row = new CreditCardRow(getContext()).bind(creditCard);
            creditCardsContainer.addView(row);
            row.addOnSwipeListener(() -> {
                selectedView = row.getDeleteButton();
                selectedSwipeLayout = row.getSwipeLayout();
            });
            RxView.clicks(row.getClickableView()).compose(Transformers.applySingleClick()).subscribe(
                    v -> methodOfPaymentSelectorPresenter.onCreditCardSelect(creditCard));
            RxView.clicks(row.getDeleteButton()).compose(Transformers.applySingleClick()).subscribe(
                    v -> methodOfPaymentSelectorPresenter.onCreditCardDelete(creditCard));
        }

        layoutMopContainer();
    }



    @Override
    public void setCashSelected() {
        // Cash, account and card selection are exclusive. Each setter shows its own marker and
        // hides the others, and makeSelected with null clears any card selection. The markers use
        // INVISIBLE, so rows keep their size when unmarked.
        cashSelectedFlagView.setVisibility(View.VISIBLE);
        accountSelectedFlagView.setVisibility(View.INVISIBLE);
        CreditCardRow.makeSelected(creditCardsContainer, null);
    }

    @Override
    public void setCreditCardSelected(CreditCard card) {
        // Here makeSelected gets a real card, and both the cash and account markers are hidden.
        CreditCardRow.makeSelected(creditCardsContainer, card);
        cashSelectedFlagView.setVisibility(View.INVISIBLE);
        accountSelectedFlagView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCreditCardInvalid(CreditCard invalidCard) {
        CreditCardRow.makeInvalid(creditCardsContainer, invalidCard);
    }

    @Override
    public void setAccountSelected() {
        accountSelectedFlagView.setVisibility(View.VISIBLE);
        cashSelectedFlagView.setVisibility(View.INVISIBLE);
        CreditCardRow.makeSelected(creditCardsContainer, null);
    }

    @Override
    public void setAccountPaymentTypeVisible(boolean visible) {
        // Option visibility uses GONE, so a hidden payment type takes no space in the layout,
        // unlike the INVISIBLE selection markers.
        accountContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCashPaymentTypeVisible(boolean visible) {
        cashContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCardPaymentTypeVisible(boolean visible) {
        creditCardsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddCardVisible(boolean visible) {
        addCreditCardView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openNewCreditCardEditor() {
        // Opens the add-card screen for a result; a successful return goes to onCreditCardCreated
        // through onActivityResult.
        startActivityForResult(AddCreditCardActivity.intent(getActivity(), false, false), REQUEST_CODE_NEW_CREDIT_CARD);
        ApplicationLog.logEvent("openAddNewCardScreen", new BundleBuilder().put(
                "parent", "Profile").build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK notifies a presenter, so a cancelled child screen changes nothing here.
        // The returned Intent is not read, and unknown request codes go to the base class.
        switch (requestCode) {
            case REQUEST_CODE_NEW_CREDIT_CARD:
                if (resultCode == Activity.RESULT_OK)
                    methodOfPaymentSelectorPresenter.onCreditCardCreated();
                break;
            case REQUEST_CODE_PASSWORD_CONFIRMATION:
                if(resultCode == Activity.RESULT_OK)
                    profilePresenter.onPasswordConfirmed();
                break;
            case REQUEST_CODE_PROFILE_EDITOR:
                if(resultCode == Activity.RESULT_OK)
                    profilePresenter.onProfileUpdated();
                break;
            case REQUEST_CODE_FAVORITE:
                if(resultCode == Activity.RESULT_OK)
                    favouritesPresenter.onFavoritesUpdated();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void openOptionsMenu() {
        ((ProfileActivity)getBaseActivity()).showSolidDialog(ProfileOptionsDialogFragment.newInstance(this));
    }

    @Override
    public void onLogout() {
        ((ProfileActivity)getActivity()).onLogout();
    }

    /**
     * Reloads only the user details and payment methods; favourites and the loyalty card keep
     * their current data.
     */
    @Override
    public void refreshInfo() {
        userDetailsPresenter.loadInfo();
        methodOfPaymentSelectorPresenter.loadPaymentMethods();
    }

    @Override
    public void openPasswordConfirmation() {
        // Used both by the newInstance flag and by any presenter that asks for it; a confirmed
        // password is reported back through onPasswordConfirmed.
        startActivityForResult(PasswordConfirmationActivity.intent(getContext()), REQUEST_CODE_PASSWORD_CONFIRMATION);
    }

    @Override
    public void openProfileEditor() {
        startActivityForResult(ProfileEditorActivity.intent(getContext()), REQUEST_CODE_PROFILE_EDITOR);
    }

    @Override
    public void finish() {
        getBaseActivity().finish();
    }

    @Override
    public void onProfileOptionClicked(int option) {
        // Any option code other than edit and logout is ignored.
        switch (option) {
            case OnProfileOptionClickedListener.CODE_EDIT_PROFILE: // edit profile
                profilePresenter.onEditProfileClicked();
                break;
            case OnProfileOptionClickedListener.CODE_LOGOUT: // log out
                profilePresenter.onLogoutClicked();
                break;
        }
    }

    @Override
    public void showError(BookingException e) {

    }

    @Override
    public void showMopError(BookingException e) {
    }

    @Override
    public void showMopProgress() {
        // Shows the overlay and disables the whole payment container, so taps are blocked while
        // payment methods load; hideMopProgress undoes both.
        mopProgress.setVisibility(View.VISIBLE);
        Utilities.setViewGroupEnabled(mopContainer, false);
    }

    @Override
    public void hideMopProgress() {
        mopProgress.setVisibility(View.GONE);
        Utilities.setViewGroupEnabled(mopContainer, true);
    }

    /**
     * Not an override: the host is expected to call it. It returns true when back press only
     * closed an open swiped row, and false when it should go on as normal.
     */
    public boolean onBackPressed() {
        if(selectedView != null) {
            collapseSelectedView();
            return true;
        }
        return false;
    }

    @Override
    public void collapseSelectedView() {
        // Assumes selectedSwipeLayout is set whenever this runs; both swipe handlers always set it
        // together with selectedView.
        selectedSwipeLayout.animateReset();
        selectedView = null;
    }

    @Override
    public View getSelectedView() {
        return selectedView;
    }

    @Override
    public void showFavorites(List<SpecialAddress> personal, List<SpecialAddress> accounts) {
        // Null lists become empty lists for the adapter. The adapter returns a count, which is
        // used below to place the second header.
        int count = favoritesAdapter.setData(ObjectUtils.defaultIfNull(personal, Collections.emptyList()),
                ObjectUtils.defaultIfNull(accounts, Collections.emptyList()));
        // isNotEmpty treats a null accounts list as empty, so a null list gets one section, the
        // personal header.
        boolean hasAccountAddresses = CollectionUtils.isNotEmpty(accounts);
        SimpleSectionedRecyclerViewAdapter.Section[] sections =
                new SimpleSectionedRecyclerViewAdapter.Section[hasAccountAddresses ? 2 : 1];
        sections[0] = new SimpleSectionedRecyclerViewAdapter.Section(0, getString(R.string.personal_addresses_title));
        if (hasAccountAddresses)
            sections[1] =
                    new SimpleSectionedRecyclerViewAdapter.Section((personal == null ? 0 : personal.size()) + count + 1, getString(R.string.account_addresses_title));
        favoritesSectionAdapter.setSections(sections);
        layoutFavorites();
    }

    @Override
    public void showFavoriteProgress() {
        // Same pattern as the payment overlay: show the progress view and disable the list until
        // hideFavoriteProgress runs.
        favoritesProgress.setVisibility(View.VISIBLE);
        Utilities.setViewGroupEnabled(listFavorites, false);
    }

    @Override
    public void hideFavoriteProgress() {
        favoritesProgress.setVisibility(View.GONE);
        Utilities.setViewGroupEnabled(listFavorites, true);
    }

    @Override
    public void onReceiveUpdate(String intentAction) {
        // The base class runs first, then the favourites presenter is told to react to the update.
        super.onReceiveUpdate(intentAction);

        favouritesPresenter.onReceiveUpdate();
    }

    @Override
    public void setLoyaltyCardVisible(boolean visible) {
        loyaltyCardContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoyaltyCardName(@NotNull String name) {
        loyaltyCardName.setText(name);
    }

    @Override
    public void showLoyaltyCardBalance(@NotNull String balance) {
        loyaltyCardAmount.setText(balance);
    }

    @Override
    public void openLoyaltyCardDetails(@NotNull LoyaltyCard loyaltyCard) {
        // Started without a request code, so returning from the details screen triggers no refresh
        // here.
        startActivity(LoyaltyCardInfoActivity.intent(getBaseActivity(), loyaltyCard));
    }

    @Override
    public void onAccountSelected(CreditCard card) {

    }

    @Override
    public void onCashSelected() {

    }

    @Override
    public void onCreditCardSelected(CreditCard card) {

    }

    @Override
    public void setFeeInformationVisible(boolean visible) {

    }

    @Override
    public void setFeeInformationText(String text) {

    }

}
