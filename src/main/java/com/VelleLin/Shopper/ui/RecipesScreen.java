/*
 * Hosts three recipe child screens (featured, saved, search) as tabs in one TabHost, and keeps a
 * single header button in step with them. onCreate reads intent extras and, for a reopened last
 * recipe, the stored tab index; it then builds the tabs, selects one, and shows either the home or
 * the back image. The tab host, both buttons and the per-tab web-history flags are static so child
 * screens can call the static setters; these act on the views of the most recent onCreate, which
 * must run first. One click listener on both buttons routes back presses to a child web view, to
 * another tab, or to finish().
 */
package com.VelleLin.Shopper.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.VelleLin.Shopper.dal.SettingsDal;
import com.VelleLin.Shopper.light.R;
import com.VelleLin.Shopper.managers.DontSleepManagerTabActivity;
import com.ValsaRel.common.beans.ItemInfo;
import com.ValsaRel.common.commonUtils.Defines;
import com.ValsaRel.common.commonUtils.Logger;
import com.ValsaRel.common.webservice.json.threadcall.GetCheckmarkHistoryThread;
import com.flurry.android.FlurryAgent;

import java.util.Vector;

public class RecipesScreen extends DontSleepManagerTabActivity {
	protected final String SELECTED_RECIPE_TAB_INDEX = "selected_recipe_tab_index";

	/**
	 * Static so the static show*Button helpers can reach them; each onCreate overwrites them with
	 * the new instance's views.
	 */
	static ImageButton backButton;
	static ImageButton simpleBackButton;

	/**
	 * Set from the "isFromHomeScreen" extra and reset to false when there are no extras; when no
	 * web history applies, it decides between home and back image.
	 */
	private static boolean isFromHomeScreen;

	/**
	 * True while the featured tab's web view can go back; set and cleared by the static setters
	 * below and read by backListener and tabChanged.
	 */
	private static boolean featuredWebViewBack = false;
	private boolean hasLastRecipeUrl;

	private static boolean myRecipesWebViewBack = false;
	/**
	 * Tab indexes match the order in which createTabs adds the tabs: featured 0, saved 1, search
	 * 2.
	 */
	protected static final int TAB_SAVED_RECIPES = 1;
	private static boolean searchRecipesWebViewBack = false;
	protected static final int TAB_SEARCH_RECIPES = 2;
	protected static final int TAB_FEATURED_RECIPES = 0;
	/**
	 * Index of the tab that reopens the last recipe; only meaningful while isLastRecipe is true.
	 */
	int openTab = 0;

	/**
	 * Set by setWebBackButtonLastRecipe, so back presses on the last-recipe tab go to that child's
	 * web history instead of leaving last-recipe mode.
	 */
	private static boolean lastRecipeWebViewBack = false;

	/**
	 * Static so the static setters can check which tab is showing before changing the button.
	 */
	private static TabHost tabHost;
	private int currentTab = 0;

	private boolean fromLastRecipes = false;
	private boolean isLastRecipe = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before createTabs because they decide which tab gets the isLastRecipe
		// extra and which tab is selected.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipes_screen);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		backButton = (ImageButton) findViewById(R.id.BackButton);
		simpleBackButton = (ImageButton) findViewById(R.id.SimpleBackButton);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isLastRecipe = extras.getBoolean("isLastRecipe", false);
			isFromHomeScreen = extras.getBoolean("isFromHomeScreen", false);
			hasLastRecipeUrl = extras.getBoolean("hasLastRecipeUrl", false);
		} else {
			isFromHomeScreen = false;
		}

		// Without a stored URL, last-recipe mode is dropped: openTab falls back to 0 and no child
		// gets the isLastRecipe extra.
		if (isLastRecipe) {
			if (hasLastRecipeUrl) {
				// The stored index is later passed straight to tabHost.setCurrentTab, so it is
				// expected to be 0, 1 or 2.
				openTab = SettingsDal.getLastRecipeScreen();
			} else {
				openTab = 0;
				isLastRecipe = false;
			}
		}

		// configureUI reads the current tab, so it must come after createTabs has selected one.
		createTabs();
		setLabelText();
		configureUI();
		registerListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isActive is true from onResume until onPause.
		isActive = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Rebuilds tabs from the current field values; the extras of the new intent are not read
		// here.
		createTabs();
		setLabelText();
		configureUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop so each visible period is one analytics session.
		FlurryAgent.onStartSession(this, Defines.FLURRY_API_ID());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	protected void createTabs() {
		Resources resources = this.getResources();

		// Clearing first keeps repeated calls, such as from onNewIntent, from adding duplicate
		// tabs.
		tabHost.clearAllTabs();

		Intent intent;

		intent = new Intent().setClass(this, FeaturedRecipesScreen.class);
		// Only the tab equal to openTab receives isLastRecipe=true; for example, isLastRecipe true
		// and openTab 2 marks only SearchRecipeScreen.
		if (isLastRecipe && openTab == 0) {
			Bundle args = new Bundle();
			args.putBoolean("isLastRecipe", true);
			intent.putExtras(args);
		}

		TabHost.TabSpec addTabTag = tabHost
				.newTabSpec("Featured Recipes")
				.setIndicator(
						createTabView(resources
								.getString(R.string.featured_recipes_tab)))
				.setContent(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

		intent = new Intent().setClass(this, SavedRecipesScreen.class);
		if (isLastRecipe && openTab == 1) {
			Bundle args = new Bundle();
			args.putBoolean("isLastRecipe", true);
			intent.putExtras(args);
		}
		TabHost.TabSpec createTabSpec = tabHost.newTabSpec("Saved Recipes")
				.setIndicator(createTabView(resources.getString(R.string.saved_recipes_tab)))
				.setContent(intent);

		intent = new Intent().setClass(this, SearchRecipeScreen.class);
		if (isLastRecipe && openTab == 2) {
			Bundle args = new Bundle();
			args.putBoolean("isLastRecipe", true);
			intent.putExtras(args);
		}
		TabHost.TabSpec tabSpec = tabHost
				.newTabSpec("Search")
				.setIndicator(
						createTabView(resources
								.getString(R.string.search_recipe_tab)))
				.setContent(intent);

		// Insertion order fixes the indexes used by the TAB_* constants.
		tabHost.addTab(addTabTag);
		tabHost.addTab(createTabSpec);
		tabHost.addTab(tabSpec);

		if (isLastRecipe) {
			tabHost.setCurrentTab(openTab);
		} else {
			tabHost.setCurrentTab(0);
		}
	}

	/**
	 * Inflates the tab_favorite layout, colors its title with the tab_text_color state list and
	 * picks an icon by matching the text against the three tab strings; returns null for any other
	 * text.
	 */
	protected View createTabView(String text) {

		Resources resources = this.getResources();

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.tab_favorite, null);

		TextView textView = (TextView) view.findViewById(R.id.tabTitle);
		// Lets the title take the tab's selected state, so the color state list switches with
		// selection.
		textView.setDuplicateParentStateEnabled(true);
		textView.setTextColor(getResources().getColorStateList(
				R.color.tab_text_color));

		textView.setText(text);

		ImageView imageView = (ImageView) view.findViewById(R.id.tabIcon);

		// The first matching state wins: state_selected shows the tapped image, and the negated
		// attribute matches the not-selected state.
		StateListDrawable listDrawable = new StateListDrawable();
		if (text.equals(resources.getString(R.string.featured_recipes_tab))) {
			listDrawable.addState(new int[] { android.R.attr.state_selected }, resources.getDrawable(R.drawable.featured_icon_tapped));
			listDrawable.addState(new int[] { -android.R.attr.state_selected }, resources.getDrawable(R.drawable.featured_icon));

			imageView.setImageDrawable(listDrawable);
		} else if (text.equals(resources.getString(R.string.saved_recipes_tab))) {
			listDrawable.addState(new int[] { android.R.attr.state_selected }, resources.getDrawable(R.drawable.saved_recipes_tapped));
			listDrawable.addState(new int[] { -android.R.attr.state_selected }, resources.getDrawable(R.drawable.saved_recipes));

			imageView.setImageDrawable(listDrawable);
		} else if (text.equals(resources.getString(R.string.search_recipe_tab))) {
			listDrawable.addState(new int[] { android.R.attr.state_selected }, resources.getDrawable(R.drawable.search_icon_tab_tapped));
			listDrawable.addState(new int[] { -android.R.attr.state_selected }, resources.getDrawable(R.drawable.search_icon_tab));

			imageView.setImageDrawable(listDrawable);
		} else {
			return null;
		}

		return view;
	}

	protected void setLabelText() {
		TextView screenType = (TextView) findViewById(R.id.TopTextInfo);
		String text = this.getResources().getString(R.string.recipes_main_screen_label);
		screenType.setText(text);
	}

	/**
	 * Exactly one of the two buttons is visible at a time; both share backListener, so only the
	 * image differs.
	 */
	private static void showHomeButton() {
		backButton.setVisibility(View.VISIBLE);
		simpleBackButton.setVisibility(View.GONE);
	}

	private static void showBackButton() {
		backButton.setVisibility(View.GONE);
		simpleBackButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Back image when the reopened last-recipe tab is showing; otherwise home only if opened from
	 * the home screen.
	 */
	protected void configureUI() {
		if (isLastRecipe && tabHost.getCurrentTab() == openTab) {
			showBackButton();
		} else {
			if (!isFromHomeScreen) {
				showBackButton();
			} else {
				showHomeButton();
			}
		}
	}

	/**
	 * Called by a child when its web view gains history; if that tab is not current, tabChanged
	 * applies the flag when the user switches to it.
	 */
	public static void setBackButtonFeatured() {
		featuredWebViewBack = true;
		if (tabHost.getCurrentTab() == TAB_FEATURED_RECIPES) {
			showBackButton();
		}
	}

	/**
	 * The home image is restored only when opened from the home screen; otherwise the back image
	 * stays.
	 */
	public static void setHomeButtonFeatured() {
		featuredWebViewBack = false;
		if (tabHost.getCurrentTab() == TAB_FEATURED_RECIPES) {
			if (isFromHomeScreen) {
				showHomeButton();
			}
		}
	}

	public static void setBackButtonMyRecipes() {
		myRecipesWebViewBack = true;
		if (tabHost.getCurrentTab() == TAB_SAVED_RECIPES) {
			showBackButton();
		}
	}

	public static void setHomeButtonMyRecipes() {
		myRecipesWebViewBack = false;
		if (tabHost.getCurrentTab() == TAB_SAVED_RECIPES) {
			if (isFromHomeScreen) {
				showHomeButton();
			}
		}
	}

	public static void setBackButtonSearchRecipes() {
		searchRecipesWebViewBack = true;
		if (tabHost.getCurrentTab() == TAB_SEARCH_RECIPES) {
			showBackButton();
		}
	}

	public static void setHomeButtonSearchRecipes() {
		searchRecipesWebViewBack = false;
		if (tabHost.getCurrentTab() == TAB_SEARCH_RECIPES) {
			if (isFromHomeScreen) {
				showHomeButton();
			}
		}
	}

	/**
	 * Clears the per-tab flags so backListener's second branch, stepping back through the
	 * last-recipe web view, handles the next press.
	 */
	public static void setWebBackButtonLastRecipe() {
		lastRecipeWebViewBack = true;
		featuredWebViewBack = false;
		myRecipesWebViewBack = false;
		searchRecipesWebViewBack = false;
		showBackButton();
	}

	/**
	 * Clears every flag, so the next press on the last-recipe tab takes backListener's first
	 * branch and leaves last-recipe mode.
	 */
	public static void setBackButtonLastRecipe() {
		lastRecipeWebViewBack = false;
		featuredWebViewBack = false;
		myRecipesWebViewBack = false;
		searchRecipesWebViewBack = false;
		showBackButton();
	}

	/**
	 * Branches are checked in order. On the last-recipe tab with no web history, leave last-recipe
	 * mode. On that tab with web history, go back in that child's web view. Otherwise use the
	 * current tab's own flag, or else finish. Example: isLastRecipe true, openTab 0, on tab 0,
	 * lastRecipeWebViewBack false: switch to saved, call FeaturedRecipesScreen.setLoadUrl() and
	 * clear isLastRecipe.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isLastRecipe
					&& tabHost.getCurrentTab() == openTab
					&& !lastRecipeWebViewBack) {
				switch (tabHost.getCurrentTab()) {
				case TAB_FEATURED_RECIPES:
					tabHost.setCurrentTab(TAB_SAVED_RECIPES);
					FeaturedRecipesScreen.setLoadUrl();
					// With isLastRecipe cleared, later presses fall through to the per-tab flags
					// or finish().
					RecipesScreen.this.isLastRecipe = false;
					break;
				case TAB_SAVED_RECIPES:
					RecipesScreen.this.refreshMyRecipesScreen();
					RecipesScreen.this.isLastRecipe = false;
					break;
				case TAB_SEARCH_RECIPES:
					tabHost.setCurrentTab(TAB_SAVED_RECIPES);
					SearchRecipeScreen.setLoadUrl();
					RecipesScreen.this.isLastRecipe = false;
					break;
				}
			} else if (isLastRecipe
					&& tabHost.getCurrentTab() == openTab
					&& lastRecipeWebViewBack) {
				switch (tabHost.getCurrentTab()) {
				case TAB_FEATURED_RECIPES:
					FeaturedRecipesScreen.webViewBack();
					break;
				case TAB_SAVED_RECIPES:
					SavedRecipesScreen.webViewBack();
					break;
				case TAB_SEARCH_RECIPES:
					SearchRecipeScreen.webViewBack();
					break;
				}
			} else if (tabHost.getCurrentTab() == TAB_FEATURED_RECIPES && featuredWebViewBack) {
				FeaturedRecipesScreen.webViewBack();
			} else if (tabHost.getCurrentTab() == TAB_SAVED_RECIPES && myRecipesWebViewBack) {
				SavedRecipesScreen.webViewBack();
			} else if (tabHost.getCurrentTab() == TAB_SEARCH_RECIPES && searchRecipesWebViewBack) {
				SearchRecipeScreen.webViewBack();
			} else {
				FlurryAgent.onEvent("BACK_FROM_STORE_SCREEN");
				finish();
			}
		}
	};

	/**
	 * Both header buttons share one listener; tab changes re-run the button choice via tabChanged.
	 */
	protected void registerListeners() {
		ImageButton back = (ImageButton) findViewById(R.id.BackButton);
		back.setOnClickListener(backListener);

		ImageButton back2 = (ImageButton) findViewById(R.id.SimpleBackButton);
		back2.setOnClickListener(backListener);

		ImageButton contextMnuBtn = (ImageButton) findViewById(R.id.contextButton);
		contextMnuBtn.setOnClickListener(contextMenuListener);
		// Each tab switch re-runs tabChanged so the header button matches the newly shown tab.
		this.getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				tabChanged();
			}
		});
	}

	/**
	 * Returns storeId to the caller with RESULT_OK and finishes; any exception is passed to Logger
	 * instead of being thrown.
	 */
	protected void setStoreToList(long storeID) {
		try {
			// create intent
			Intent intent = new Intent();
			intent.putExtra("storeId", storeID);
			// set result
			this.setResult(Activity.RESULT_OK, intent);
			// finish current activity
			this.finish();
		} catch (Exception e) {
			Logger.log(
					"StoresScreen.setStoreToList() error " + e.getMessage(),
					1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isActive = false;
	}

	/**
	 * Hides the saved-recipes web view so that tab shows its list again when leaving last-recipe
	 * mode.
	 */
	private void refreshMyRecipesScreen() {
		SavedRecipesScreen.hideWebView();
	}

	/**
	 * Same choice for whichever tab is now current: back if it is the last-recipe tab, back if its
	 * web flag is set, else home only when opened from the home screen. Example: isFromHomeScreen
	 * true, switching to search with searchRecipesWebViewBack false shows home.
	 */
	public void tabChanged() {
		if (tabHost.getCurrentTab() == TAB_FEATURED_RECIPES) {
			if (isLastRecipe && openTab == TAB_FEATURED_RECIPES) {
				showBackButton();
			} else {
				if (featuredWebViewBack) {
					showBackButton();
				} else {
					if (isFromHomeScreen) {
						showHomeButton();
					} else {
						showBackButton();
					}
				}
			}
		} else if (tabHost.getCurrentTab() == TAB_SAVED_RECIPES) {
			if (isLastRecipe && openTab == TAB_SAVED_RECIPES) {
				showBackButton();
			} else {
				if (myRecipesWebViewBack) {
					showBackButton();
				} else {
					if (isFromHomeScreen) {
						showHomeButton();
					} else {
						showBackButton();
					}
				}
			}
		} else if (tabHost.getCurrentTab() == TAB_SEARCH_RECIPES) {
			if (isLastRecipe && openTab == TAB_SEARCH_RECIPES) {
				showBackButton();
			} else {
				if (searchRecipesWebViewBack) {
					showBackButton();
				} else {
					if (isFromHomeScreen) {
						showHomeButton();
					} else {
						showBackButton();
					}
				}
			}
		}
	}

	/**
	 * Opens the options menu of the activity shown in the current tab.
	 */
	View.OnClickListener contextMenuListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Child activities are registered in the LocalActivityManager under their tab tag, so
			// the current tag finds the activity whose menu is opened.
			String currentTagTag = tabHost.getCurrentTabTag();
			Activity current = getLocalActivityManager()
					.getActivity(currentTagTag);
			current.openOptionsMenu();
		}
	};

	protected Vector<ItemInfo> itemHistoryList = null;

	protected Vector<ItemInfo> itemFrequentList = null;

	protected Vector<ItemInfo> itemFavoriteList = null;

	private GetCheckmarkHistoryThread getCheckmarkHistoryThread;

	private ProgressDialog progressDialog = null;
	private boolean isHistoryLoad = false,
	/**
	 * Keep the information if this activity is the currently active (in
	 * foreground)
	 */
	isActive = false;

}
