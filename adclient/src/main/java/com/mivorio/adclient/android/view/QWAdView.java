/*
 * Builds ad request parameters from XML attributes or constructor arguments, fetches ads through a
 * single or batch request service, and shows each ad by switching between two child slots with the
 * chosen animation. Background threads drive it: an AdRequestThread takes request messages, and
 * the display mode decides whether an autoRotate refresher, an aged refresher or neither runs.
 * These threads are started in init and onAttachedToWindow and stopped and nulled in
 * onDetachedFromWindow. prepareAd stores the first ad of a response in _ad, and showNextAd later
 * turns that ad into a view on the UI thread, passes it to setAdView and clears _ad. mWhichChild
 * and mFirstTime track which slot is on screen.
 */
package com.mivorio.adclient.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.mivorio.adclient.android.AdApiConfig;
import com.mivorio.adclient.android.AdApiRegistration;
import com.mivorio.adclient.android.DeviceContext;
import com.mivorio.adclient.android.R;
import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.requestparams.AdRequestParams;
import com.mivorio.adclient.android.requestparams.Age;
import com.mivorio.adclient.android.requestparams.AnimationType;
import com.mivorio.adclient.android.requestparams.DisplayMode;
import com.mivorio.adclient.android.requestparams.Education;
import com.mivorio.adclient.android.requestparams.Ethnicity;
import com.mivorio.adclient.android.requestparams.Gender;
import com.mivorio.adclient.android.requestparams.Income;
import com.mivorio.adclient.android.requestparams.MediaType;
import com.mivorio.adclient.android.requestparams.Placement;
import com.mivorio.adclient.android.requestparams.RequestMode;
import com.mivorio.adclient.android.service.AdRefresherThread;
import com.mivorio.adclient.android.service.AdRequestService;
import com.mivorio.adclient.android.service.AdRequestThread;
import com.mivorio.adclient.android.service.AgeAdRefresherThread;
import com.mivorio.adclient.android.service.BatchAdRequestService;
import com.mivorio.adclient.android.service.SingleAdRequestService;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * View that requests ads and displays them, configured either through xml
 * attributes or through the constructor.
 * 
 */
public class QWAdView extends ViewAnimator {

  /**
   * Lower bound for adInterval, enforced both when parsing the XML attribute and in setAdInterval.
   */
  private static final int MIN_INTERVAL = 30;
  /**
   * Log tag used for every message this view writes.
   */
  private static final String TAG = "QuattroWirelessSDK/2.1";
  private Activity activity;
  private AdRequestThread adRequestThread;
  private AdRefresherThread adRefresher;
  /**
   * Passed to each refresher thread when it is constructed, so a running thread keeps the value it
   * started with.
   */
  private int adInterval;
  private AgeAdRefresherThread ageAdRefresher;
  private static final int AGE_AD_MSG = 8888;
  /**
   * What displayNextAd sends to the request thread's handler to ask for an ad.
   */
  private static final int AD_REQUEST_MSG = 7777;
  private static final int MSG = 9999;
  private RequestMode requestMode;
  /**
   * Created lazily by prepareAd to match useBatch. setRequestMode sets it back to null so that the
   * next request builds the matching kind of service.
   */
  AdRequestService adService = null;
  /**
   * Set only by setRequestMode, and true exactly when the mode is batch. The second constructor
   * never calls setRequestMode, so it stays false there.
   */
  boolean useBatch = false;
  /**
   * True after init or reset. It makes getNextChildIndex return slot 0 and reset mWhichChild to 0,
   * and setAdView clears it after its first switch.
   */
  private boolean mFirstTime;
  /**
   * Index of the slot on screen, either 0 or 1, which setAdView toggles on each new ad.
   */
  private int mWhichChild;
  private DisplayMode displayMode;
  /**
   * Starts as renderOnCreate and is forced true by displayNextAd.
   */
  private boolean startDisplayingAds = false;
  /**
   * Built once by setDefaultAd and shown by setAdView when no ad view is given.
   */
  private AdImageView defaultAdView;
  private String defaultAdImage;
  private EventDispatcher eventDispatcher;
  /**
   * True while the window lacks focus and false again on attach.
   */
  private boolean suspendAutoRefresh;
  private AdResponse adResponse;
  /**
   * First ad of the last successful response. showNextAd consumes it and then resets it to null.
   */
  private Ad _ad;
  /**
   * Attached to every interstitial that setAdView shows, so that a skip clears this view's
   * children.
   */
  private SkipListener interstitialSkipListener = new InterstitialViewSkipListener(this);
  private String eventListenerClassName;
  private DeviceContext deviceContext;
  /**
   * Holds all setup and targeting values, and most getters and setters simply delegate to it.
   */
  private AdRequestParams adRequestParams;

  // **************************************
  // Constructors
  // **************************************
  public QWAdView(Context context, AttributeSet attrs) throws QWAdViewException {
    super(context, attrs);
    // Created before the parameters because AdRequestParams is built from it.
    deviceContext = new DeviceContext(context);
    adRequestParams = new AdRequestParams(deviceContext);

    // Attributes are read in a fixed order, and any missing required or invalid value logs an
    // error and throws QWAdViewException.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QWAdView);

    // requestMode
    String strRequestMode = typedArray.getString(R.styleable.QWAdView_requestMode);
    // Read first because the format of mediaType depends on whether the mode is batch. When the
    // attribute is absent, single mode is used.
    if (strRequestMode != null) {
      try {
        RequestMode requestMode = RequestMode.valueOf(strRequestMode.toString());
        this.setRequestMode(requestMode);
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "invalid value for requestMode : [" + strRequestMode + "]");
        throw new QWAdViewException("invalid value for requestMode : [" + strRequestMode + "]");
      }
    } else {
      Log.d(TAG, "requestMode not provided using single request mode");
      setRequestMode(RequestMode.single);
    }

    // mediaType
    //
    String strMediaType = typedArray.getString(R.styleable.QWAdView_mediaType);
    // mediaType is the only required attribute read before siteId and publisherId.
    if (strMediaType == null) {
      Log.e(TAG, "mediaType is a required property.");
      throw new QWAdViewException("mediaType is a required property.");
    }

    // Batch format is a comma-separated list of name:count pairs. For example "A:2,B:3" calls
    // addMediaType(A,2) and then addMediaType(B,3). "A" or "A:2:3" fails the length check. A
    // non-numeric count makes parseInt throw NumberFormatException, which the
    // IllegalArgumentException catch handles.
    if (getRequestMode() == RequestMode.batch) {
      String[] mediatypes = strMediaType.toString().split(",");
      for (int i = 0; i < mediatypes.length; i++) {
        String[] mediatype_count = mediatypes[i].split(":");
        if (mediatype_count.length != 2) {
          Log.e(TAG, "invalid value for mediaType in batch request mode : [" + strMediaType + "]");
          throw new QWAdViewException(
              "invalid value for mediaType in batch request mode : [" + strMediaType + "]");
        } else {
          try {
            MediaType mt = MediaType.valueOf(mediatype_count[0]);
            int c = Integer.parseInt(mediatype_count[1]);
            addMediaType(mt, c);
          } catch (IllegalArgumentException e) {
            Log.e(TAG, "invalid value for mediaType in batch request mode : [" + mediatype_count[0]
                + "] count : [" + mediatype_count[1] + "]");
            throw new QWAdViewException(
                "invalid value for mediaType in batch request mode : [" + mediatype_count[0]
                    + "] count : [" + mediatype_count[1] + "]");
          }
        }
      }
    } else {
      // Single format is a comma-separated list of names, each added with count 1. Entries are not
      // trimmed, so "A, B" fails on " B".
      String[] mediatypes = strMediaType.toString().split(",");
      for (int i = 0; i < mediatypes.length; i++) {
        try {
          MediaType mt = MediaType.valueOf(mediatypes[i]);
          addMediaType(mt, 1);
        } catch (IllegalArgumentException e) {
          Log.e(TAG, "invalid value for mediaType in single request mode : [" + mediatypes[i]
              + "]");
          throw new QWAdViewException(
              "invalid value for mediaType in single request mode : [" + mediatypes[i] + "]");
        }
      }
    }

    // placement
    //
    String strPlacement = typedArray.getString(R.styleable.QWAdView_placement);
    // Optional. When absent, the placement stays whatever AdRequestParams holds by default.
    if (strPlacement != null) {
      try {
        Placement placement = Placement.valueOf(strPlacement.toString());
        setPlacement(placement);
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "invalid value for placement : [" + strPlacement + "]");
        throw new QWAdViewException("invalid value for placement : [" + strPlacement + "]");
      }
    }
    // adInterval
    //
    String strAdInterval = typedArray.getString(R.styleable.QWAdView_adInterval);
    // The value is raised to the minimum when too small. For example "10" becomes 30 with a
    // warning, while "45" stays 45. Any parse failure is rethrown as QWAdViewException, and an
    // absent attribute gives 30.
    if (strAdInterval != null) {
      try {
        int adInterval = Integer.parseInt(strAdInterval.toString());
        if (adInterval < MIN_INTERVAL) {
          adInterval = MIN_INTERVAL;
          Log.w(TAG, "adInterval is smaller than the min interval of [" + MIN_INTERVAL
              + "] setting interval to [" + MIN_INTERVAL + "]");
        }
        setAdInterval(adInterval);
      } catch (Exception e) {
        Log.e(TAG, "Problem parsing refreshInterval : [" + strAdInterval + "]");
        throw new QWAdViewException("Problem parsing refreshInterval : [" + strAdInterval + "]");
      }
    } else {
      this.setAdInterval(MIN_INTERVAL);
    }

    // siteId
    //
    CharSequence strSiteIds = typedArray.getString(R.styleable.QWAdView_siteId);
    // Required and non-empty. setSiteId also passes the value to AdApiConfig through a static
    // call.
    if (strSiteIds != null && strSiteIds.length() > 0) {
      setSiteId(strSiteIds.toString());
    } else {
      Log.e(TAG, "siteId is a required parameter");
      throw new QWAdViewException("siteId is a required parameter");
    }

    // publisherId
    //
    CharSequence strPublisherId = typedArray.getString(R.styleable.QWAdView_publisherId);
    // Required and non-empty, and also passed to AdApiConfig by setPublisherId.
    if (strPublisherId != null && strPublisherId.length() > 0) {
      setPublisherId(strPublisherId.toString());
    } else {
      Log.e(TAG, "publisherId is a required parameter");
      throw new QWAdViewException("publisherId is a required parameter");
    }
    // animationType
    //
    String strAnimationType = typedArray.getString(R.styleable.QWAdView_animation);
    // Defaults to slide when absent. An unknown name throws instead of falling back.
    if (strAnimationType != null) {
      try {
        AnimationType animationType = AnimationType.valueOf(strAnimationType.toString());
        setAnimationType(context, animationType);
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "invalid value for animation : [" + strAnimationType + "]");
        throw new QWAdViewException("invalid value for animation : [" + strAnimationType + "]");
      }

    } else {
      setAnimationType(context, AnimationType.slide);
      Log.d(TAG, "animation parameter was not provided using default value of slide");
    }

    // section
    //
    String strSection = typedArray.getString(R.styleable.QWAdView_section);
    if (strSection != null) {
      setSection(strSection.toString());
    }

    // adDisplayMode
    String strDisplayMode = typedArray.getString(R.styleable.QWAdView_displayMode);
    // The default is normal. The value must be set before init, because init uses it to choose
    // which refresher thread to start.
    if (strDisplayMode != null) {
      try {
        DisplayMode displayMode = DisplayMode.valueOf(strDisplayMode.toString());
        setDisplayMode(displayMode);
      } catch (IllegalArgumentException e) {
        Log.e(TAG, "invalid value for displayMode : [" + strDisplayMode + "]");
        throw new QWAdViewException("invalid value for displayMode : [" + strDisplayMode + "]");
      }
    } else {
      setDisplayMode(DisplayMode.normal);
      Log.d(TAG, "displayMode parameter was not provided using default value of autoRotate");
    }

    // defaultAd
    Drawable defaultAdView = typedArray.getDrawable(R.styleable.QWAdView_defaultAd);
    // defaultAdImage is read only when a defaultAd drawable is present, and it becomes the image
    // name of the default AdImageView.
    if (defaultAdView != null) {
      String defaultAdImage = typedArray.getString(R.styleable.QWAdView_defaultAdImage);
      setDefaultAd(defaultAdView, defaultAdImage == null ? null : defaultAdImage.toString());
    }

    String strEventListenerClassName =
        typedArray.getString(R.styleable.QWAdView_adEventsListenerClass);
    if (strEventListenerClassName != null) {
      setEventListenerClassName(strEventListenerClassName.toString());
    }

    String errorMsg = null;
    AdEventsListener eventsListener = null;
    // The named class is loaded and built through its no-argument constructor, and the instance is
    // cast to AdEventsListener. The three reflective failures are turned into one message and
    // thrown below.
    if (getEventListenerClassName() != null && getEventListenerClassName().length() > 0) {
      try {
        Class<?> adEventsListenerClass = Class.forName(getEventListenerClassName());
        eventsListener = (AdEventsListener) adEventsListenerClass.newInstance();
      } catch (InstantiationException e) {
        errorMsg = "adEventsListenerClass : Instantiation issue while trying to instantiate : ["
            + getEventListenerClassName() + "]";
      } catch (IllegalAccessException e) {
        errorMsg = "adEventsListenerClass : Illegal Access issue while trying to instantiate : ["
            + getEventListenerClassName() + "]";
      } catch (ClassNotFoundException e) {
        errorMsg = "adEventsListenerClass : Class Not Found, issue while trying to instantiate : ["
            + getEventListenerClassName() + "]";
      }
    }
    if (errorMsg != null) {
      Log.e(TAG, errorMsg);
      throw new QWAdViewException(errorMsg);
    }

    // renderOnCreate
    boolean renderOnCreate = true;
    String strRenderOnCreate = typedArray.getString(R.styleable.QWAdView_renderOnCreate);
    if (strRenderOnCreate != null) {
      strRenderOnCreate = strRenderOnCreate.toString();
      try {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as
        // "yes" yields false.
        renderOnCreate = Boolean.parseBoolean(strRenderOnCreate);
      } catch (Exception e) {
        Log.e(TAG, "Invalid renderOnCreate:" + e.getMessage());
        throw new QWAdViewException("Invalid renderOnCreate : " + e.getMessage());
      }

    } else {
      Log.d(TAG, "renderOnCreate parameter not provided using default value of true");
    }
    boolean test = false;
    String strTest = typedArray.getString(R.styleable.QWAdView_testMode);
    if (strTest != null) {
      try {
        // Same mapping as renderOnCreate: only "true", in any case, turns test mode on.
        test = Boolean.parseBoolean(strTest.toString());
      } catch (Exception e) {
        Log.e(TAG, "Invalid testMode value must be true|false : [" + strTest + "]");
        throw new QWAdViewException("Invalid testMode value must be true|false : [" + strTest + "]");
      }
    } else {
      Log.d(TAG, "testMode parameter not provided using default value of false");
    }

    // bgColor
    String strBgColor = typedArray.getString(R.styleable.QWAdView_bgColor);
    if (strBgColor != null) {
      try {
        // Color.parseColor returns an int, so this calls View's setBackgroundColor(int) and paints
        // the view itself. The request parameter is set through the Color overload below. Black is
        // the default.
        setBackgroundColor(Color.parseColor(strBgColor.toString()));
      } catch (IllegalArgumentException e) {
        Log.e(TAG,
            "Invalid bgColor value must be a valid color format as defined by android.graphics.Color.parseColor(String)  : ["
                + strBgColor + "]");
        throw new QWAdViewException(
            "Invalid bgColor value must be a valid color format as defined by android.graphics.Color.parseColor(String) : ["
                + strBgColor + "]");
      }
    } else {
      this.setBackgroundColor(Color.BLACK);
    }
    // txtColor
    String strTextColor = typedArray.getString(R.styleable.QWAdView_txtColor);
    if (strTextColor != null) {
      try {
        // This int overload stores the color in the request parameters and does not paint
        // anything. Yellow is the default.
        setTextColor(Color.parseColor(strTextColor.toString()));
      } catch (IllegalArgumentException e) {
        Log.e(TAG,
            "Invalid textColor value must be a valid color format as defined by android.graphics.Color.parseColor(String)  : ["
                + strTextColor + "]");
        throw new QWAdViewException(
            "Invalid textColor value must be a valid color format as defined by android.graphics.Color.parseColor(String) : ["
                + strTextColor + "]");
      }
    } else {
      this.setTextColor(Color.YELLOW);
    }

    // Test mode is applied before init, because init starts the request thread.
    typedArray.recycle();
    this.setTestMode(test);
    init(context, eventsListener, renderOnCreate);
  }

  public QWAdView(Context context, String siteId, String publisherId, MediaType mediaType,
      Placement placement, DisplayMode adDisplayMode, int adInterval,
      AnimationType animationType, AdEventsListener eventListener, boolean renderOnCreate) {

    // Programmatic setup with no validation. requestMode is never set here, so getRequestMode
    // returns null and prepareAd uses the single service.
    super(context);

    deviceContext = new DeviceContext(context);
    adRequestParams = new AdRequestParams(deviceContext);
    // Assigned before init so that init starts the refresher matching this mode.
    this.displayMode = adDisplayMode;

    setAnimationType(context, animationType);

    // Fills the parent's width and wraps the height.
    setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
        LayoutParams.WRAP_CONTENT));

    setSiteId(siteId);
    setPublisherId(publisherId);
    addMediaType(mediaType, 1);
    setPlacement(placement);
    // Clamped to at least MIN_INTERVAL by setAdInterval.
    setAdInterval(adInterval);
    setAnimationType(context, animationType);
    init(context, eventListener, renderOnCreate);

    this.setPadding(0, 0, 0, 0);
    this.setBackgroundColor(Color.BLACK);
  }

  private void clearViews() {
    // Leaves exactly one EmptyView. setAdView can then insert at index 0 or 1, and both are valid
    // positions.
    this.removeAllViews();
    this.addView(new EmptyView(getContext()));
    this.invalidate();
  }

  private int getNextChildIndex() {
    // The first-time branch has a side effect: it also resets mWhichChild to 0. Otherwise the
    // index toggles, so 0 gives 1 and 1 gives 0.
    return mFirstTime ? (mWhichChild = 0) : (mWhichChild == 0 ? 1 : 0);
  }

  private void init(Context context, AdEventsListener eventListener, boolean renderOnCreate) {

    // Only an Activity context is kept. showNextAd posts through this activity, so ads are shown
    // only when the view was created with one.
    if (context instanceof Activity) {
      this.activity = (Activity) context;
    }

    mFirstTime = true;
    // Two empty children make up slots 0 and 1 for the first switches.
    this.addView(new EmptyView(context));
    this.addView(new EmptyView(context));
    // Events are dispatched off the UI thread until setAdEventsListener changes that.
    this.eventDispatcher = new EventDispatcher(activity, eventListener, false);
    // Hides both placeholders and sets mFirstTime, so the first ad lands in slot 0.
    reset();
    this.startDisplayingAds = renderOnCreate;
    prepareAdRequester();

    // At most one refresher runs: AdRefresherThread for autoRotate, AgeAdRefresherThread for aged,
    // and neither in other modes.
    if (!prepareAdFetcher()) { // if prepareFetcher returns false create an
      // age based refresh thread
      prepareAgeAdRefresher();
    }
    setPadding(0, 0, 0, 0);
  }

  public void addMediaType(MediaType mediaType, int count) {
    adRequestParams.addMediaType(mediaType, count);
  }

  @Override
  public void dispatchWindowFocusChanged(boolean hasFocus) {
    super.dispatchWindowFocusChanged(hasFocus);
    // Only records focus. The refresher threads are not suspended here.
    this.suspendAutoRefresh = !hasFocus;
  }

  public void displayNextAd() {
    startDisplayingAds = true;
    // Recreates the request thread if detach nulled it. If the new thread's handler is not ready
    // yet, this request is dropped.
    this.prepareAdRequester();
    if (this.adRequestThread.getHandler() != null) {
      this.adRequestThread.getHandler().sendEmptyMessage(AD_REQUEST_MSG);
    }
  }

  public AdEventsListener getAdEventsListener() {
    // Returns the listener held by the dispatcher, which may be the one built from
    // adEventsListenerClass.
    return eventDispatcher.getEventListener();
  }

  public int getAdInterval() {
    return adInterval;
  }

  public Age getAge() {
    return adRequestParams.getAge();
  }

  public String getAreaCode() {
    return adRequestParams.getAreaCode();
  }

  public Color getBackgroundColor() {
    return adRequestParams.getBackgroundColor();
  }

  public Date getBirthDate() {
    return adRequestParams.getBirthDate();
  }

  /**
   * gets the all the ads in the cache if running in batch mode. otherwise null
   * is returned.
   */
  public List<AdResponse> getCachedBatchAds() {
    // Returns null in single mode or before the first request creates a service.
    return (adService instanceof BatchAdRequestService)
        ? ((BatchAdRequestService) adService).getAllAds() : null;
  }

  public String getDefaultAdImage() {
    return defaultAdImage;
  }

  public DisplayMode getDisplayMode() {
    return displayMode;
  }

  public String getDmaCode() {
    return adRequestParams.getDmaCode();
  }

  public Education getEducation() {
    return adRequestParams.getEducation();
  }

  public Ethnicity getEthnicity() {
    return adRequestParams.getEthnicity();
  }

  public String getEventListenerClassName() {
    return eventListenerClassName;
  }

  public Gender getGender() {
    return adRequestParams.getGender();
  }

  public Income getIncome() {
    return adRequestParams.getIncome();
  }

  public Map<MediaType, Integer> getMediaTypes() {
    return adRequestParams.getMediaTypes();
  }

  public View getNextView() {
    // Returns the child in the slot the next ad will replace. During the first display this also
    // resets mWhichChild to 0 through getNextChildIndex.
    return getChildAt(getNextChildIndex());
  }

  public Placement getPlacement() {
    return adRequestParams.getPlacement();
  }

  public String getPublisherId() {
    return adRequestParams.getPubId();
  }

  public RequestMode getRequestMode() {
    return requestMode;
  }

  public String getSection() {
    return adRequestParams.getSection();
  }

  public String getSiteId() {
    return adRequestParams.getSiteId();
  }

  public boolean getTestMode() {
    return adRequestParams.getTestMode();
  }

  public String getTextColor() {
    return adRequestParams.getTextColor();
  }

  public String getZipCode() {
    return adRequestParams.getZipCode();
  }

  public boolean isStartDisplayingAds() {
    return startDisplayingAds;
  }

  @Override
  protected void onAttachedToWindow() {
    this.suspendAutoRefresh = false;
    // Each refresher is restarted here only in its own mode, since prepareAdFetcher and
    // prepareAgeAdRefresher do nothing in other modes. The null checks keep a second thread from
    // starting.
    if (adRefresher == null) {
      prepareAdFetcher();
    }
    if (ageAdRefresher == null) {
      prepareAgeAdRefresher();
    }
    // Creates a request thread only if detach has nulled the old one.
    prepareAdRequester();
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {

    // Each thread is stopped and its field nulled, so that onAttachedToWindow can create new ones.
    if (ageAdRefresher != null) {
      ageAdRefresher.stopThread();
      ageAdRefresher = null;
    }
    if (adRefresher != null) {
      adRefresher.stopThread();
      adRefresher = null;
    }
    if (adRequestThread != null) {
      adRequestThread.stopThread();
      adRequestThread = null;
    }
    // The batch cache's database is closed too; it opens again on the next request.
    if (adService instanceof BatchAdRequestService) {
      ((BatchAdRequestService) adService).closeDatabase();
    }
    // Leaves one EmptyView, so a reattached view starts from a blank slot.
    clearViews();
    super.onDetachedFromWindow();
  }

  public void prepareAd() {
    // The application is registered once before its first request.
    if (!AdApiRegistration.isRegistered(getContext())) {
      AdApiRegistration.registerApplication(getContext());
    }

    if (useBatch) {
      if (adService == null) {
        synchronized (this) {
          BatchAdRequestService theBatchService = new BatchAdRequestService(activity);
          // The batch service is created with a batch size of 5.
          theBatchService.setBatchSize(5);
          adService = theBatchService;
        }
      }
    } else {
      if (adService == null) {
        synchronized (this) {
          adService = new SingleAdRequestService();
        }
      }
    }

    // Listeners get onAdRequest before the fetch. A non-null response then fires success when its
    // first ad exists, or failure with its status. A null response fires nothing and leaves _ad
    // unchanged.
    eventDispatcher.onAdRequest(adRequestParams);
    adResponse = adService.getAd(adRequestParams);
    if (adResponse != null) {
      _ad = adResponse.getAd(0);
      if (_ad != null) {
        eventDispatcher.onAdRequestSuccessful(adRequestParams, _ad);
      } else {
        eventDispatcher.onAdRequestFailed(adRequestParams, adResponse.getStatus());
      }
    }

  }

  /**
   * Returns true only in autoRotate mode. Each call constructs a new thread, so callers first stop
   * the existing one or check that it is null.
   */
  boolean prepareAdFetcher() {
    boolean result = false;
    if (displayMode == DisplayMode.autoRotate) {
      adRefresher = new AdRefresherThread(this, displayMode, adInterval);
      adRefresher.start();
      result = true;
    }
    return result;
  }

  boolean prepareAdRequester() {
    // Starts a request thread only when none exists, and always returns true.
    if (adRequestThread == null) {
      adRequestThread = new AdRequestThread(this);
      adRequestThread.start();
    }
    return true;
  }

  /**
   * Returns true only in aged mode, and follows the same caller rule as prepareAdFetcher.
   */
  boolean prepareAgeAdRefresher() {
    boolean result = false;
    if (displayMode == DisplayMode.aged) {
      ageAdRefresher = new AgeAdRefresherThread(this, displayMode, adInterval);
      ageAdRefresher.start();
      result = true;
    }
    return result;

  }

  public void removeMediaType(MediaType mediaType) {
    adRequestParams.removeMediaType(mediaType);
  }

  public void reset() {
    // With mFirstTime set, the next setAdView puts its view in slot 0.
    mFirstTime = true;
    int childCount = getChildCount();
    for (int i = 0; i < childCount; ++i) {
      View child = getChildAt(i);
      if (child != null) {
        child.setVisibility(GONE);
      }
    }
  }

  /**
   * Refresher threads take displayMode and adInterval only when constructed, so restarting them
   * here is how new values of either reach them.
   */
  public void resetAutoRefresh() {

    if (ageAdRefresher != null) {
      ageAdRefresher.stopThread();
      ageAdRefresher = null;
    }
    if (adRefresher != null) {
      adRefresher.stopThread();
      adRefresher = null;
    }
    if (!prepareAdFetcher()) {
      prepareAgeAdRefresher();
    }
  }

  public void resumeRefresherThreads() {
    // Only threads that currently exist are resumed or suspended, and a missing one is skipped.
    if (ageAdRefresher != null) {
      ageAdRefresher.resumeThread();
    }
    if (adRefresher != null) {
      adRefresher.resumeThread();
    }
  }

  public void setAdEventsListener(AdEventsListener eventsListener, boolean onUI) {
    // onUI controls whether events are delivered on the UI thread.
    eventDispatcher.setEventListener(eventsListener);
    eventDispatcher.setRunOnUIThread(onUI);
  }

  public void setAdInterval(int adInterval) {
    // For example 10 becomes 30 and 60 stays 60. Running refreshers keep their old interval until
    // resetAutoRefresh.
    this.adInterval = adInterval >= MIN_INTERVAL ? adInterval : MIN_INTERVAL;
  }

  public void setAdResponse(AdResponse response) {
    adResponse = response;
  }

  public void setAdView(View adView) {
    // A null view shows the default ad if one exists, and otherwise an empty placeholder.
    if (adView == null) {
      if (this.defaultAdView != null) {
        adView = this.defaultAdView;
      } else {
        adView = new EmptyView(getContext());
      }
    } else {
      // onDisplayAd fires for interstitial, web and expandable views. Other view types, including
      // the default AdImageView, fire nothing.
      if (adView instanceof AdInterstitialView) {
        ((AdInterstitialView) adView).setSkipListener(interstitialSkipListener);
        eventDispatcher.onDisplayAd(_ad);
      } else if (adView instanceof AdWebView) {
        eventDispatcher.onDisplayAd(_ad);
      } else if (adView instanceof AdExpandableView) {
        eventDispatcher.onDisplayAd(_ad);
      }

    }

    boolean clearViews = true;
    // The view in the slot currently on screen, which is the outgoing view.
    View currentView = getChildAt(mWhichChild);

    // When the old and new views are the same kind (web, interstitial or empty), the outgoing view
    // is kept and only the one before it leaves the slot the new view takes. Otherwise clearViews
    // leaves a single EmptyView before the new view is inserted.
    if (currentView != null) {
      if ((adView instanceof AdWebView) && (currentView instanceof AdWebView)) {
        // no Need to remove and add views
        clearViews = false;
      } else if ((adView instanceof AdInterstitialView)
          && (currentView instanceof AdInterstitialView)) {
        // no Need to remove and add views
        clearViews = false;
      } else if ((adView instanceof EmptyView) && (currentView instanceof EmptyView)) {
        // no Need to remove and add views
        clearViews = false;
      }

      if (clearViews) {
        this.clearViews();
      } else if (getChildAt(getNextChildIndex()) != currentView) {
        removeView(getChildAt(getNextChildIndex()));
      }

    }

    // A view without layout params is given fill-width and wrap-height ones.
    if (adView.getLayoutParams() == null) {
      FrameLayout.LayoutParams lp =
          new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
      addView(adView, getNextChildIndex(), lp);
    } else {
      addView(adView, getNextChildIndex(), adView.getLayoutParams());
    }

    // Every getNextChildIndex call here returns the same slot, because mWhichChild only changes on
    // the following line. For example, with mWhichChild 0 and mFirstTime false, the view is added
    // at 1, child 1 is displayed, and mWhichChild becomes 1.
    setDisplayedChild(getNextChildIndex());
    mWhichChild = getNextChildIndex();
    mFirstTime = false;

    // Brought to the front so the interstitial draws above the other slot.
    if (adView instanceof AdInterstitialView) {
      adView.getParent().bringChildToFront(adView);
    }

    // cleanup
    if (currentView != null) {
      // The outgoing interstitial is cleaned up only after the new view is displayed.
      if (currentView instanceof AdInterstitialView) {
        ((AdInterstitialView) currentView).cleanup();
      }
    }
  }

  public void setAge(Age age) {
    adRequestParams.setAge(age);
  }

  public void setAnimationType(Context context, AnimationType type) {
    // A null or unlisted type leaves the animations unchanged. A failure to load the resources
    // falls back to slide.
    try {
      if (type == AnimationType.fade) {
        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
      } else if (type == AnimationType.slide) {
        setInAnimation(context, android.R.anim.slide_in_left);
        setOutAnimation(context, android.R.anim.slide_out_right);
      } else if (type == AnimationType.hyperspace) {
        setInAnimation(context, R.anim.hyperspace_in);
        setOutAnimation(context, R.anim.hyperspace_out);
      } else if (type == AnimationType.pushUp) {
        setInAnimation(context, R.anim.push_up_in);
        setOutAnimation(context, R.anim.push_up_out);
      } else if (type == AnimationType.pushLeft) {
        setInAnimation(context, R.anim.push_left_in);
        setOutAnimation(context, R.anim.push_left_out);
      }
    } catch (Exception e) {
      Log.w(TAG, "Unable to set the requested Animation Type:" + type);
      setInAnimation(context, android.R.anim.slide_in_left);
      setOutAnimation(context, android.R.anim.slide_out_right);
    }
  }

  public void setAreaCode(String areaCode) {
    adRequestParams.setAreaCode(areaCode);
  }

  public void setBackgroundColor(Color bgColor) {
    // This overload takes a Color object and stores it only in the request parameters. It does not
    // paint the view, unlike View's int version.
    adRequestParams.setBackgroundColor(bgColor);
  }

  public void setBirthDate(Date birthDate) {
    adRequestParams.setBirthDate(birthDate);
  }

  public void setDefaultAd(Drawable defaultAd, String imageName) {
    // Only the first non-null drawable takes effect, and later calls are ignored.
    if (defaultAdView == null && defaultAd != null) {
      defaultAdView = new AdImageView(getContext(), defaultAd, imageName);
    }
  }

  public void setDefaultAdImage(String defaultAdImage) {
    // Only stores the name and does not change a defaultAdView that already exists.
    this.defaultAdImage = defaultAdImage;
  }

  public void setDisplayMode(DisplayMode adDisplayMode) {
    // Running threads pick up the new mode only when they are recreated, through resetAutoRefresh
    // or a reattach.
    this.displayMode = adDisplayMode;
  }

  public void setDmaCode(String dmaCode) {
    adRequestParams.setDmaCode(dmaCode);
  }

  public void setEducation(Education education) {
    adRequestParams.setEducation(education);
  }

  public void setEthnicity(Ethnicity ethnicity) {
    adRequestParams.setEthnicity(ethnicity);
  }

  public void setEventListenerClassName(String eventListenerClassName) {
    this.eventListenerClassName = eventListenerClassName;
  }

  public void setGender(Gender gender) {
    adRequestParams.setGender(gender);
  }

  public void setIncome(Income income) {
    adRequestParams.setIncome(income);
  }

  public void setPlacement(Placement placement) {
    adRequestParams.setPlacement(placement);
  }

  public void setPublisherId(String publisherId) {
    // Also passed to AdApiConfig through a static call, not only to this view's parameters.
    AdApiConfig.setPublisherid(publisherId);
    adRequestParams.setPubId(publisherId);
  }

  public void setRequestMode(RequestMode requestMode) {
    // A null mode falls back to single mode.
    if (requestMode == null) {
      Log.e(TAG, "requestMode not provided using single requestMode");
      this.requestMode = RequestMode.single;
      useBatch = false;
    } else {
      if (requestMode == RequestMode.batch)
        useBatch = true;
      else
        useBatch = false;

      this.requestMode = requestMode;
    }
    // The current service is dropped, after closing the batch database if there is one, so the
    // next prepareAd builds a service for the new mode.
    if (adService instanceof BatchAdRequestService) {
      ((BatchAdRequestService) adService).closeDatabase();
    }
    adService = null;
  }

  public void setSection(String section) {
    adRequestParams.setSection(section);
  }

  public void setSiteId(String siteId) {
    AdApiConfig.setDefaultSiteId(siteId);
    adRequestParams.setSiteId(siteId);
  }

  public void setTestMode(boolean testMode) {
    adRequestParams.setTestMode(testMode);
  }

  public void setTextColor(int textColor) {
    adRequestParams.setTextColor(textColor);
  }

  public void setZipCode(String zipCode) {
    adRequestParams.setZipCode(zipCode);
  }

  public void showNextAd() {
    // The views are changed on the UI thread through the stored activity.
    activity.runOnUiThread(new Runnable() {

      public void run() {
        View adView = null;

        // With no pending ad, setAdView receives null and shows the default ad or an empty view.
        if (_ad != null) {
          adView = AdViewFactory.getAdView(QWAdView.this.getContext(), _ad, eventDispatcher,
              QWAdView.this);
        } else {
          Log.d(TAG, "No ad in showNextAd");
        }
        setAdView(adView);
        invalidate();
        // Cleared after the switch so that each fetched ad is shown only once.
        _ad = null;
      }
    });
  }

  public void suspendRefresherThreads() {
    if (ageAdRefresher != null) {
      ageAdRefresher.suspendThread();
    }
    if (adRefresher != null) {
      adRefresher.suspendThread();
    }
  }

  public void testParent() {
    Log.d("QWAdview", "testParent successful");
  }

  /**
   * Holds the view through a WeakReference, so an interstitial keeping this listener does not by
   * itself keep the ad view reachable.
   */
  static class InterstitialViewSkipListener implements SkipListener {

    private WeakReference<QWAdView> parentView;

    public InterstitialViewSkipListener(QWAdView view) {
      this.parentView = new WeakReference<QWAdView>(view);
    }

    public void onSkip() {
      if (parentView.get() != null) {
        try {
          // A skip clears all children down to one EmptyView, and any exception is only logged.
          parentView.get().clearViews();
        } catch (Exception e) {
          Log.e(TAG, e.getMessage());
        }
      }
    }
  }

}
