/*
 * Runs a swipeable product tour and then a guided sequence of callout popups before returning to
 * the home screen. A ViewPager backed by the inner adapter shows the tour images, and the page
 * counter text follows each page selection. The Next, Previous and Finish buttons, and an extra
 * idle swipe on the last page, all lead to showListPopup. showListPopup swaps the pager for a
 * static list-screen image and opens the first callout. Each click then advances currentPopup
 * through the edit, add, browse and cart callouts, using screen positions that
 * onWindowFocusChanged computed, and the last callout opens HomeScreen and finishes.
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.Shopper.ShopperApp;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerActivity;
import com.VelleLin.Shopper.managers.InfoPopupManager;
import com.VelleLin.Shopper.utils.CustomFontsLoader;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class TourScreen extends DontSleepManagerActivity {

	public static final int					showloginproblemscreen		= 95;
	public static final int					doFacebookUpgrade			= 94;
	public static final int					updatefacebookbutton		= 97;
	public static final int					hideprogressdialog			= 96;

	private CustomSwipeAdapter				customSwipeAdapter;
	private ViewPager						viewPager;

	/**
	 * Callout identifiers, stored in currentPopup and used as switch keys in both showPopup2 and
	 * closePopupListener, so they must stay distinct.
	 */
	private static final int 				homePopup = 2;
	private static final int 				editPopup = 3;
	private static final int 				addPopup = 4;
	private static final int 				browsePopup = 5;
	private static final int 				cartPopup = 6;

	private static final int 				startingPage = 1;

	int									page						= startingPage;
	private int							currentPopup;

	/**
	 * Screen positions for each callout, filled in by onWindowFocusChanged; until then they are
	 * null and showPopup2 does nothing for them.
	 */
	private Point						homePoint;
	private Point						addPoint;
	private Point						aislesPoint;
	private Point						cartPoint;
	private Point						editPoint;
	/**
	 * Set once showListPopup has replaced the pager, so initOrientation only swaps the list-screen
	 * image after that point.
	 */
	boolean								listPopupScreen;
	private PopupWindow					popup;

	private TourScreenReceiver			tourScreenReceiver			= new TourScreenReceiver();

	/**
	 * Tour images in page order; its length drives the adapter count, the "last page" checks and
	 * the total in the page counter.
	 */
	private int[]						images						= new int[] { R.drawable.tour_page_1, R.drawable.tour_page_2, R.drawable.tour_page_3, R.drawable.tour_page_4, R.drawable.tour_page_5, R.drawable.tour_page_6 };


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_screen);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		customSwipeAdapter = new CustomSwipeAdapter(this);
		viewPager.setAdapter(customSwipeAdapter);

		// Finishing by swipe needs two idle states on the last page: the first arms
		// readyToFinishTour, and a later one (for example after another drag past the end) opens
		// the list popup. Settling on any other page disarms it.
		viewPager.setOnPageChangeListener(new  ViewPager.OnPageChangeListener() {

			int selectedPageIndex = -1;
			boolean exitWhenScrollNextPage = false;
			boolean readyToFinishTour = false;

			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {

					// With six images, an idle state at selectedPageIndex 5 makes this true, and
					// any index from 0 to 4 makes it false.
					exitWhenScrollNextPage = selectedPageIndex == images.length - 1;

					if (exitWhenScrollNextPage && readyToFinishTour) {
						showListPopup();
					} else {
						if (exitWhenScrollNextPage) {
							readyToFinishTour = true;
						} else {
							readyToFinishTour = false;
						}
					}
				} 
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (exitWhenScrollNextPage && position == images.length - 1) {
					exitWhenScrollNextPage = false;
				} 
			}

			public void onPageSelected(int position) {
				selectedPageIndex = position;
				// Positions are zero-based while the counter is one-based, so position 2 shows "3
				// … 6".
				setPageNumText(position+1);
			}
		});

		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerReceiver();
		registerListeners();
		// onPageSelected does not fire for the initial page, so the counter is set explicitly.
		setPageNumText(1);
	}

	/**
	 * Recomputes the callout anchor points each time focus changes, since the display size is only
	 * reliable once the window exists. The x values are fixed fractions of the width, and the y
	 * values are per-density pixel offsets from the top (home, edit, add) or from the bottom
	 * (aisles, cart).
	 */
	public void onWindowFocusChanged(boolean hasFocus) {

		Display display = getWindowManager().getDefaultDisplay();

		homePoint = new Point();
		homePoint.x = display.getWidth() / 32;

		addPoint = new Point();
		addPoint.x = display.getWidth() / 16;

		aislesPoint = new Point();
		aislesPoint.x = display.getWidth() / 12;

		cartPoint = new Point();
		cartPoint.x = (int) (display.getWidth() / 6.8);

		editPoint = new Point();
		editPoint.x = display.getWidth() / 12;

		// Only exact density buckets match; any other density value falls to the default, which
		// uses the same offsets as low and medium. For example, at DENSITY_HIGH with a
		// 1280-pixel-high display, aislesPoint.y is 1280 - 50 - 135 = 1095 and cartPoint.y is 1280
		// - 50 - 226 = 1004.
		int density = getResources().getDisplayMetrics().densityDpi;

		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			homePoint.y = 56;
			addPoint.y = 56 + 49;
			aislesPoint.y = display.getHeight() - 36 - 91;
			cartPoint.y = display.getHeight() - 36 - 151;
			editPoint.y = 56;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			homePoint.y = 56;
			addPoint.y = 56 + 49;
			aislesPoint.y = display.getHeight() - 36 - 91;
			cartPoint.y = display.getHeight() - 36 - 151;
			editPoint.y = 56;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			homePoint.y = 84;
			addPoint.y = 84 + 73;
			aislesPoint.y = display.getHeight() - 50 - 135;
			cartPoint.y = display.getHeight() - 50 - 226;
			editPoint.y = 84;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			homePoint.y = 112;
			addPoint.y = 112 + 98;
			aislesPoint.y = display.getHeight() - 72 - 180;
			cartPoint.y = display.getHeight() - 72 - 302;
			editPoint.y = 112;
			break;
		case DisplayMetrics.DENSITY_420:
			homePoint.y = 170;
			addPoint.y = 170 + 130;
			aislesPoint.y = display.getHeight() - 114 - 252;
			cartPoint.y = display.getHeight() - 114 - 420;
			editPoint.y = 170;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			homePoint.y = 190;
			addPoint.y = 190 + 166;
			aislesPoint.y = display.getHeight() - 144 - 252;
			cartPoint.y = display.getHeight() - 144 - 420;
			editPoint.y = 190;
			break;
		case DisplayMetrics.DENSITY_560:
			homePoint.y = 190;
			addPoint.y = 190 + 166;
			aislesPoint.y = display.getHeight() - 144 - 252;
			cartPoint.y = display.getHeight() - 144 - 420;
			editPoint.y = 190;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			homePoint.y = 210;
			addPoint.y = 210 + 190;
			aislesPoint.y = display.getHeight() - 280 - 252;
			cartPoint.y = display.getHeight() - 320 - 420;
			editPoint.y = 210;
			break;
		default:
			homePoint.y = 56;
			addPoint.y = 56 + 49;
			aislesPoint.y = display.getHeight() - 36 - 91;
			cartPoint.y = display.getHeight() - 36 - 151;
			editPoint.y = 56;
			break;
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dismissing here stops the popup window from outliving the activity's window.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		super.onDestroy();
		// Runs after super.onDestroy, and throws if registerReceiver did not run first.
		destroyReceiver();

	}

	@Override
	public void onBackPressed() {
		try {
			Intent intent = new Intent();
			intent.setClass(TourScreen.this, HomeScreen.class);
			startActivity(intent);
			finish();
		} catch (Exception ep) {
			Logger.log("Shopper.showListScreen Exception" + ep.getMessage(), 1);
		}
	}

	View.OnClickListener				previousButtonListener	= new View.OnClickListener() {
		public void onClick(View view) {
			FlurryAgent.onEvent("PREVIOUS_TOUR_PAGE");
			previousPage();
		}
	};

	View.OnClickListener				nextButtonListener		= new View.OnClickListener() {
		public void onClick(View view) {
			FlurryAgent.onEvent("NEXT_TOUR_PAGE");
			nextPage();
		}
	};
	
	View.OnClickListener				finishButtonListener	= new View.OnClickListener() {
		public void onClick(View view) {
			showListPopup();
		}
	};
	
	private void registerListeners() {
		ImageButton previousButton = (ImageButton) findViewById(R.id.PreviousButton);
		previousButton.setOnClickListener(previousButtonListener);

		ImageButton nextButton = (ImageButton) findViewById(R.id.NextButton);
		nextButton.setOnClickListener(nextButtonListener);

		ImageButton finishButton = (ImageButton) findViewById(R.id.FinishButton);
		finishButton.setOnClickListener(finishButtonListener);

	}

	/**
	 * Reapplies the bold custom typeface on every call, then builds "<number> <tourBottomBarText>
	 * <image count>".
	 */
	private void setPageNumText(int number) {
		TextView pageNumText = (TextView) findViewById(R.id.PageText);
		pageNumText.setTypeface(CustomFontsLoader.getTypeface(ShopperApp.getContext(), CustomFontsLoader.BOLD));
		pageNumText.setText(number + " " + getResources().getString(R.string.tourBottomBarText) + " " + images.length);
	}

	/*
	 * Menu methods
	 */

	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls through to the superclass only when applyMenuChoice did not handle the item.
		return (applyMenuChoice(item) || super.onOptionsItemSelected(item));
	}

	public boolean applyMenuChoice(MenuItem item) {

		// The case values are the item ids given in populateMenu (0 home, 1 contact support, 2
		// info), so the two methods must change together.
		switch (item.getItemId()) {
		case 0:
			FlurryAgent.onEvent("BACK_TO_HOME_SCREEN_FROM_OPTIONS_MENU_TOUR_SCREEN");
			showHomeScreenNormal();
			return true;
		case 1:
			FlurryAgent.onEvent("CCS_FROM_TOUR_SCREEN");
			Intent intent = new Intent();
			intent.setClass(this, ContactSupportMockActivity.class);
			startActivity(intent);
			return true;
		case 2:
			FlurryAgent.onEvent("INFO_FROM_TOUR_SCREEN");
			showInfo();
			return true;
		}

		return false;

	}

	/**
	 * Unlike showHomeScreen, this keeps the tour activity alive and relies on CLEAR_TOP to remove
	 * activities above an existing HomeScreen.
	 */
	private void showHomeScreenNormal() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception ep) {
			ep.printStackTrace();
		}

	}

	// create menu items
	private void populateMenu(Menu menu) {

		menu.setQwertyMode(true);

		// Each item gets its own group, id and order value, and the id is the one applyMenuChoice
		// switches on.
		MenuItem mnu1 = menu.add(0, 0, 0, getResources().getString(R.string.menuItemHome));
		mnu1.setAlphabeticShortcut('h');
		mnu1.setIcon(getResources().getDrawable(R.drawable.menu_home));

		MenuItem mnu2 = menu.add(1, 1, 1, getResources().getString(R.string.menuItemCss));
		mnu2.setAlphabeticShortcut('c');
		mnu2.setIcon(getResources().getDrawable(R.drawable.menu_ccs));

		MenuItem mnu3 = menu.add(2, 2, 2, getResources().getString(R.string.menuItemInfo));
		mnu3.setAlphabeticShortcut('i');
		mnu3.setIcon(getResources().getDrawable(R.drawable.menu_info));
	}

	// Show info
	private void showInfo() {
		// Skips showing the info popup while the activity is finishing, when its window may
		// already be gone.
		if(!isFinishing()){
			String infoString = getResources().getString(R.string.info_tour_screen);
			InfoPopupManager manager = new InfoPopupManager();
			manager.popupInit(this, 1, infoString);
			manager.popupShow();
		}
	}

	private void setPageImage() {

		if (page==9){
			findViewById(R.id.editLayout).setVisibility(android.view.View.GONE);
			showPopup2(this, homePoint, homePopup);
		}

		ImageView imageView = (ImageView) findViewById(R.id.tour_image);

		imageView.setImageDrawable(null);

		switch (page) {
		case 1:
			imageView.setImageResource(R.drawable.tour_page_1);
			break;
		case 2:
			imageView.setImageResource(R.drawable.tour_page_2);
			break;
		case 3:
			imageView.setImageResource(R.drawable.tour_page_3);
			break;
		case 4:
			imageView.setImageResource(R.drawable.tour_page_4);
			break;
		case 5:
			imageView.setImageResource(R.drawable.tour_page_5);
			break;
		case 6:
			imageView.setImageResource(R.drawable.tour_page_6);
			break;
		}

	}

	/**
	 * Only acts on the last tour page; clicks on earlier pages are ignored.
	 */
	public void handleOnClickAction(View v) {
		if (viewPager.getCurrentItem() == (images.length - 1)) { // last item
			showListPopup();
		}
	}

	private void previousPage() {
		// On the first page this does nothing; there is no wraparound.
		if (viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(getItem(-1), true);		    
		}
	}

	private void nextPage() {
		// On the last page, Next finishes the tour instead of moving, giving it the same effect as
		// Finish.
		if (viewPager.getCurrentItem() < (images.length - 1)) {
			viewPager.setCurrentItem(getItem(+1), true); // getItem(-1) for previous
		} else {
			showListPopup();
		}
	}

	/**
	 * Returns the current pager index shifted by i; callers bound-check before using it.
	 */
	private int getItem(int i) {
		return viewPager.getCurrentItem() + i;
	}

	/**
	 * Hides the pager and makes imageLayout fill the screen, so the callouts sit over a
	 * full-screen list-screen image chosen by initOrientation.
	 */
	private void showListPopup() {
		FlurryAgent.onEvent("CLOSE_TOUR_PAGES");
		View v =  findViewById(R.id.viewPager);
		v.setVisibility(android.view.View.GONE);
		RelativeLayout l = (RelativeLayout) findViewById(R.id.imageLayout);
		l.setVisibility(android.view.View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		l.setLayoutParams(params);

		listPopupScreen = true;
		findViewById(R.id.editLayout).setVisibility(android.view.View.GONE);
		ImageView imageView = (ImageView) findViewById(R.id.tour_image);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		initOrientation();
		// Starts the callout chain at the edit callout, whose click handler then proceeds through
		// add, browse and cart.
		showPopup2(this, editPoint, editPopup);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initOrientation();
	}

	private void initOrientation() {
		if (listPopupScreen){
			Configuration sysConfig = getResources().getConfiguration(); 
			ImageView imageView = (ImageView) findViewById(R.id.tour_image);
			
			// Values 1 and 2 are Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE; any
			// other value leaves the current image in place.
			if (sysConfig.orientation==1){
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.list_screen_1);
			} else if (sysConfig.orientation==2){
				imageView.setImageResource(R.drawable.list_screen_landscape_1);
			}

		}
	}

	/**
	 * Passes isFromTourScreen=true so HomeScreen can tell it was reached at the end of the tour,
	 * then finishes this activity.
	 */
	private void showHomeScreen() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, HomeScreen.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromTourScreen", true);

			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			
		} catch (Exception ep) {
			Logger.log("Shopper.showListScreen Exception" + ep.getMessage(), 1);
		}
	}

	/**
	 * Shared by the popup content, its close button and the background imageLayout, so a tap on
	 * any of them advances the chain. The switch reads currentPopup, which showPopup2 sets, to
	 * choose the next callout. Dismiss failures are reported as an analytics event instead of
	 * being thrown.
	 */
	View.OnClickListener				closePopupListener		= new View.OnClickListener() {
		public void onClick(View view) {
			
			switch (currentPopup) {
			
				case homePopup:
					FlurryAgent.onEvent("CLOSE_FIRST_TOUR_POPUP");
					try {
						popup.dismiss();
					} catch (Exception e) {
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Name", "PopupCrash");
						articleParams.put("id", "44");
						articleParams.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", articleParams);
					}
						// The next callout is not shown once the activity is finishing, because it
						// would attach a window to a closing activity.
						if(!isFinishing()){
							showPopup2(TourScreen.this, editPoint, editPopup);
						}
					break;
				case editPopup:
					FlurryAgent.onEvent("CLOSE_SECOND_TOUR_POPUP");
					try {
						popup.dismiss();
					} catch (Exception e) {
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Name", "PopupCrash");
						articleParams.put("id", "44");
						articleParams.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", articleParams);
					}
						if(!isFinishing()){
							showPopup2(TourScreen.this, addPoint, addPopup);
						}
					break;
				case addPopup:
					FlurryAgent.onEvent("CLOSE_THIRD_TOUR_POPUP");
					try {
						popup.dismiss();
					} catch (Exception e) {
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Name", "PopupCrash");
						articleParams.put("id", "44");
						articleParams.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", articleParams);
					}
						if(!isFinishing()){
							showPopup2(TourScreen.this, aislesPoint, browsePopup);
						}
					break;
				case browsePopup:
					FlurryAgent.onEvent("CLOSE_FOURTH_TOUR_POPUP");
					try {
						popup.dismiss();
					} catch (Exception e) {
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Name", "PopupCrash");
						articleParams.put("id", "44");
						articleParams.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", articleParams);
					}
						if(!isFinishing()){
							showPopup2(TourScreen.this, cartPoint, cartPopup);
						}
					break;
				case cartPopup:
					FlurryAgent.onEvent("CLOSE_FIVETH_TOUR_POPUP");
					try {
						popup.dismiss();
					} catch (Exception e) {
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("Name", "PopupCrash");
						articleParams.put("id", "44");
						articleParams.put("Error", e.getLocalizedMessage());
						FlurryAgent.onEvent("CRASH_BACK_TRACE", articleParams);
					}
						// The cart callout is the last one: its close leaves the tour for
						// HomeScreen.
						showHomeScreen();
					break;
				default:
				break;
			}
		}
	};

	/**
	 * Replaces the popup field with a new PopupWindow every time, so only the most recent one can
	 * be dismissed later. Nothing happens when the activity or anchor point is null.
	 */
	private void showPopup2(final Activity context, Point p, int id) {
		
		if (context != null && p != null) {
			
			// Inflate the popup layout for the given id
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = null;
			Button closeButton = null;

			popup = new PopupWindow(context);
			
			switch (id) {
			case homePopup:
				layout = layoutInflater.inflate(R.layout.popup_home, (LinearLayout) context.findViewById(R.id.popup_home));
				popup.setAnimationStyle(R.style.PopupWindowAnimation1);
				closeButton = (Button) layout.findViewById(R.id.close_popup_home);
				break;
			case editPopup:
				layout = layoutInflater.inflate(R.layout.popup_edit, (LinearLayout) context.findViewById(R.id.popup_edit));
				popup.setAnimationStyle(R.style.PopupWindowAnimation5);
				closeButton = (Button) layout.findViewById(R.id.close_popup_edit);
				break;
			case addPopup:
				layout = layoutInflater.inflate(R.layout.popup_add, (LinearLayout) context.findViewById(R.id.popup_add));
				popup.setAnimationStyle(R.style.PopupWindowAnimation2);
				closeButton = (Button) layout.findViewById(R.id.close_popup_add);
				break;
			case browsePopup:
				layout = layoutInflater.inflate(R.layout.popup_aisles, (LinearLayout) context.findViewById(R.id.popup_aisles));
				popup.setAnimationStyle(R.style.PopupWindowAnimation3);
				closeButton = (Button) layout.findViewById(R.id.close_popup_aisles);
				break;
			case cartPopup:
				layout = layoutInflater.inflate(R.layout.popup_cart, (LinearLayout) context.findViewById(R.id.popup_cart));
				popup.setAnimationStyle(R.style.PopupWindowAnimation4);
				closeButton = (Button) layout.findViewById(R.id.close_popup_cart);
				break;
			default:
				break;
			}
			
			// The content view must be set before showAtLocation, which positions the popup's
			// top-left corner at p in window coordinates because gravity is NO_GRAVITY.
			popup.setContentView(layout);

			// Configure and show the PopupWindow
			popup .setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			// Non-focusable and not outside-touchable, so taps reach the activity's views,
			// including the imageLayout listener set below.
			popup.setFocusable(false);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y);

			popup.setOutsideTouchable(false);
			
			// Recorded after showing so the shared click listener knows which callout is open.
			currentPopup = id;

			layout.setOnClickListener(closePopupListener);
			
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.imageLayout);
			relativeLayout.setOnClickListener(closePopupListener);

			closeButton.setOnClickListener(closePopupListener);
		}
	}


	/**
	 * Swipe tour screen adapter
	 *
	 */
	public class CustomSwipeAdapter extends PagerAdapter {

		private Context				context;
		private LayoutInflater		layoutInflater;

		public CustomSwipeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// One pager page per entry in the images array.
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their own root view, which is why the inflated layout's root must
			// be a LinearLayout: this method and destroyItem both cast to it.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page is inflated without attaching (false), then added explicitly below, as
			// PagerAdapter requires.
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = layoutInflater.inflate(R.layout.tour_image_swipe_layout, container, false);

			ImageView imageView = (ImageView) v.findViewById(R.id.tourImage);
			
			// If the freshly inflated ImageView already holds a bitmap drawable, that bitmap is
			// recycled before being replaced.
			if (imageView != null && imageView.getDrawable() != null &&  ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null){
				((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
			}
			
			// Decodes the image for this position through DecodeImage, so the purgeable options
			// apply to every tour page.
			imageView.setImageBitmap(DecodeImage.decode(imageView.getContext().getResources(), images[position]));

			container.addView(v);

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the view that instantiateItem added; the bitmap is not recycled here.
			container.removeView((LinearLayout) object);

		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * Pairs with registerReceiver in onCreate. Unregistering a receiver that was never registered
	 * throws IllegalArgumentException.
	 */
	private void destroyReceiver() {
		unregisterReceiver(tourScreenReceiver);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Must match the action compared in TourScreenReceiver.onReceive; both build it with the
		// same String.valueOf call.
		filter.addAction(String.valueOf(-2527284169046268567L));
		registerReceiver(tourScreenReceiver, filter);
	}

	private class TourScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the registered action closes the tour.
			if (intent.getAction().equals(String.valueOf(-2527284169046268567L))) {
				TourScreen.this.finish();

			}
		}
	}

	/**
	 * Decodes tour images with purgeable bitmap options
	 *
	 */
	public static class DecodeImage {

		public static Bitmap decode(Resources res, int resId) {

			// Dithering is disabled, and the purgeable and input-shareable flags let the decoded
			// pixel memory be reclaimed and re-decoded from the resource.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inDither = false;
			bmOptions.inPurgeable = true;
			bmOptions.inInputShareable = true;
			// Each call allocates its own 32 × 1024 = 32768-byte decode buffer.
			bmOptions.inTempStorage = new byte[32 * 1024];

			return BitmapFactory.decodeResource(res, resId, bmOptions);
		}
	}

}
