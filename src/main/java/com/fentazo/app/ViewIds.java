package com.fentazo.app;

/**
 * The view ids the views, activities and fragments look up as {@code ViewIds.x}; each one is the
 * aapt-generated {@code R.id.x} of the same name, so both forms name the same view.
 */
public final class ViewIds {
    public static final int ambientTemp = R.id.ambientTemp;
    public static final int brewNameView = R.id.brewNameView;
    public static final int brewProfileConfigureView = R.id.brewProfileConfigureView;
    public static final int brewTimeView = R.id.brewTimeView;
    public static final int brewerViewPager = R.id.brewerViewPager;
    public static final int brewingView = R.id.brewingView;
    public static final int coolingView = R.id.coolingView;
    public static final int doneButton = R.id.doneButton;
    public static final int dryHop = R.id.dryHop;
    public static final int editableDaysPicker = R.id.editableDaysPicker;
    public static final int emailField = R.id.emailField;
    public static final int ferment = R.id.ferment;
    public static final int fermentView = R.id.fermentView;
    public static final int firmwareLabel = R.id.firmwareLabel;
    public static final int fixedDaysPicker = R.id.fixedDaysPicker;
    public static final int heading = R.id.heading;
    public static final int headingView = R.id.headingView;
    public static final int heatingView = R.id.heatingView;
    public static final int idleView = R.id.idleView;
    public static final int imageView = R.id.imageView;
    public static final int inlimitsView = R.id.inlimitsView;
    public static final int kegView = R.id.kegView;
    public static final int kegging = R.id.kegging;
    public static final int loadingView = R.id.loadingView;
    public static final int loginButton = R.id.loginButton;
    public static final int messageView = R.id.messageView;
    public static final int nameField = R.id.nameField;
    public static final int nameView = R.id.nameView;
    public static final int notesActivityNoteView = R.id.notesActivityNoteView;
    public static final int nowTemp = R.id.nowTemp;
    public static final int numberPicker = R.id.numberPicker;
    public static final int pagerTitleStrip = R.id.pagerTitleStrip;
    public static final int passwordField = R.id.passwordField;
    public static final int profileSwitch = R.id.profileSwitch;
    public static final int profileWarningView = R.id.profileWarningView;
    public static final int propagate = R.id.propagate;
    public static final int propagateView = R.id.propagateView;
    public static final int recipeImage = R.id.recipeImage;
    public static final int recipeImageView = R.id.recipeImageView;
    public static final int recipeTitle = R.id.recipeTitle;
    public static final int recipeView = R.id.recipeView;
    public static final int resetProfileButton = R.id.resetProfileButton;
    public static final int serialField = R.id.serialField;
    public static final int serialSetupButton = R.id.serialSetupButton;
    public static final int shareButton = R.id.shareButton;
    public static final int slider = R.id.slider;
    public static final int statusView = R.id.statusView;
    public static final int storage = R.id.storage;
    public static final int storageView = R.id.storageView;
    public static final int tabLayout = R.id.tabLayout;
    public static final int targetTemp = R.id.targetTemp;
    public static final int temperature = R.id.temperature;
    public static final int toolbar = R.id.toolbar;
    public static final int updateButton = R.id.updateButton;
    public static final int updateLabel = R.id.updateLabel;
    public static final int viewPager = R.id.viewPager;
    public static final int wifiSetupButton = R.id.wifiSetupButton;

    private ViewIds() {
    }
}
