/*
 * Shows the image recognition queue as a scrolling list: each queued picture is a row, followed by
 * any targeted ad units returned for it, with static ad views as the list header and footer. On
 * creation it builds dataSourceContent from the ImageRecognitionQueue singleton and starts two
 * background service calls, one for targeted banner ads and one for guiding-star ratings. It also
 * registers itself as a queue delegate, so status callbacks rebuild or redraw the list.
 * HistoryListAdapter renders the shared dataSourceContent list, choosing each row's look from its
 * recognition status and loading ad images asynchronously. Taps open a details or entry screen,
 * the add button broadcasts add-to-list info, and every exit path clears the session-added flags.
 */
package com.VelleLin.pdn.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VelleLin.PDN;
import com.VelleLin.pdn.R;
import com.VelleLin.pdn.beans.CategorizedItems;
import com.VelleLin.pdn.beans.ItemTargetedAdList;
import com.VelleLin.pdn.beans.PDNAdError;
import com.VelleLin.pdn.beans.PDNAdKeyword;
import com.VelleLin.pdn.beans.PDNAdSpec;
import com.VelleLin.pdn.beans.PDNAdUnit;
import com.VelleLin.pdn.beans.PDNAdUnitContentType;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNButton;
import com.VelleLin.pdn.beans.PDNCategorizedItem;
import com.VelleLin.pdn.beans.PDNItemTargetedAd;
import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.beans.PDNSlyceObject.RecognitionStatus;
import com.VelleLin.pdn.beans.PDNUpcItemDetails;
import com.VelleLin.pdn.common.DeviceInfoDetails;
import com.VelleLin.pdn.common.DeviceInfoManager;
import com.VelleLin.pdn.common.ImageLoader;
import com.VelleLin.pdn.common.ImageRecognitionQueue;
import com.VelleLin.pdn.common.InfoPopupManager;
import com.VelleLin.pdn.common.Logger;
import com.VelleLin.pdn.common.PDNStatsTransactionQueue;
import com.VelleLin.pdn.common.gifdecoder.GifAnimationDrawable;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.listeners.PDNAdViewListener;
import com.VelleLin.pdn.webservice.GetGSForProductArrayServiceCall;
import com.VelleLin.pdn.webservice.GetMultipleBannerAdsServiceCall;
import com.VelleLin.pdn.webservice.json.InvokeListener;
import com.VelleLin.pdn.webservice.requests.GetGSForProductArrayRequest;
import com.VelleLin.pdn.webservice.requests.GetMultipleBannerAdsRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * The activity is both the ListActivity hosting the history list and a delegate of the recognition
 * queue. The static historyActivity field points at the live instance from onCreate until
 * backToCameraScreen clears it.
 */
public class PDNHistoryActivity extends ListActivity implements ImageRecognitionQueue.IImageRecognitionQueue
{
    private static final String TAG = "PDNHistoryActivity";

    // request code for the item details screen
    private static final int DETAILS_ACTIVITY_REQUEST = 100;
    // request code for the empty result screen
    private static final int EMPTY_ACTIVITY_REQUEST = 100;
    // the max number of ad keywords to request - currently 5.
    private static final int MAX_ADS_COUNT = 5;

    // id of the middle title button view
    private static final int MIDDLE_BUTTON_ID = 1000;

    // guiding stars ratings
    private static final int noRating = -1;
    /**
     * These four values and noRating (-1) are the only results checkForUPCRating can return.
     * getView maps 0 to 3 onto the gs_0_flat to gs_3_flat drawables and hides the rating for -1.
     */
    private static final int noGS = 0;
    private static final int oneGS = 1;
    private static final int twoGS = 2;
    private static final int threeGS = 3;

    // refresh list message
    private static final int refreshList  = 10;

    /**
     * Listens for the middle-title-button update broadcast registered in onCreate, replaces the
     * stored button and rebuilds it in the top bar.
     */
    protected class ButtonUpdatedReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            Logger.log("PDNHistoryActivityReceived button update");
            Bundle extrasBundle = intent.getExtras();
            // The extras are checked before the action, and the action must match the single
            // action added to the filter in onCreate.
            if(extrasBundle != null && intent.getAction().equals("com.VelleLin.pdn.ui.PDNCameraActivity.middle_title_button_updated"))
            {
                if(extrasBundle.containsKey(PDNHistoryActivity.MIDDLE_TITLE_BUTTON))
                {
                    // The field is assigned first because setMiddleButton reads middleTitleButton
                    // to decide which view to build.
                    PDNHistoryActivity.this.middleTitleButton = (PDNButton) extrasBundle.getSerializable(PDNHistoryActivity.MIDDLE_TITLE_BUTTON);
                    setMiddleButton();
                }
            }
        }
    }

    /**
     * Renders the outer dataSourceContent list, which holds PDNSlyceObject rows and PDNAdUnit rows
     * in display order, so any change to that list must be followed by notifyDataSetChanged. As an
     * ImageLoaderListener it also receives ad images, keyed by row position.
     */
    private class HistoryListAdapter extends BaseAdapter implements ImageLoader.ImageLoaderListener
    {
        private LayoutInflater mInflater;
        private Context _context;
        /**
         * Decoded once in the constructor and shared by every row that shows the in-queue clock
         * overlay.
         */
        private GifAnimationDrawable historyClockAnimation;
        /**
         * Maps a row position to the ImageLoader last created for it. A rebound row can then
         * cancel the earlier download, and Cleanup can cancel all of them.
         */
        private HashMap<Integer, ImageLoader> imageDownloadsInProgress;

        public HistoryListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            _context = context;
            imageDownloadsInProgress = new HashMap<Integer, ImageLoader>();
            try
            {
                Resources res = PDNHistoryActivity.this.getResources();
                InputStream is = res.openRawResource(R.drawable.history_clock);
                historyClockAnimation = new GifAnimationDrawable(is);
                // Not one-shot, so the clock GIF loops for as long as a row stays in the queue
                // state.
                historyClockAnimation.setOneShot(false);
            }
            catch (Resources.NotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        public int getCount()
        {
            // Counts ad-unit rows as well as queue items; the header and footer ad views are not
            // part of this count.
            return dataSourceContent.size();
        }

        public Object getItem(int position)
        {
            return dataSourceContent.get(position);
        }

        public long getItemId(int position)
        {
            // The row id is simply the position, so ids are not stable across rebuildDataSource
            // calls.
            return position;
        }

        class ViewHolder
        {
            TextView title;
            TextView category;
            TextView date;
            TextView notRecognized;
            ImageView icon;
            ImageView addToList;
            ImageView overlayClock;
            ImageView adIdentifyImage;
            RelativeLayout overlay;
            FrameLayout history_frame;
            RelativeLayout guidingStarsLayout;
            ImageView guidingStarsImage;
            ImageView chevron;
        }

        /**
         * Holds the position that was current when getView bound the row, and routes the tap
         * according to the item's exact class at that position.
         */
        private class OnItemClickListener implements OnClickListener
        {
            private int mPosition;

            OnItemClickListener(int position)
            {
                mPosition = position;
            }

            @Override
            public void onClick(View v)
            {
                Object slyceObject = getItem(mPosition);
                // Uses an exact class match rather than instanceof. Within this file,
                // rebuildDataSource only ever adds PDNSlyceObject and PDNAdUnit instances, so the
                // else branch handles the ad units.
                if (slyceObject.getClass().equals(PDNSlyceObject.class))
                {
                    PDNSlyceObject slyce = (PDNSlyceObject) slyceObject;
                    // Rows still in the queue ignore taps. A NotInQueue status matches neither
                    // inner branch, so those taps do nothing as well.
                    if (slyce.getRecognitionStatus() != RecognitionStatus.RecognitionStatusInQueue)
                    {
                        if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedSuccessFound)
                        {
                            openItemDetailsScreen(slyce);
                        }
                        else if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedSuccessNotFound
                                || slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedError)
                        {
                            openItemEntryViewScreen(slyce);
                        }
                    }
                }
                else
                {
                    // Ad rows open AdPopupActivity with the ad's URL under the url_to_load extra.
                    // An ad with a null or empty URL ignores the tap, which matches getView hiding
                    // the chevron for it.
                    PDNAdUnit adUnit = (PDNAdUnit) slyceObject;
                    if(adUnit != null && adUnit.getAdUnitInfo() != null)
                    {
                        String url = adUnit.getAdUnitInfo().getUrl();
                        if(url != null && url.length() > 0)
                        {
                            Intent intent = new Intent(_context, AdPopupActivity.class);
                            intent.putExtra("url_to_load", url);
                            _context.startActivity(intent);
                        }
                    }
                }
            }
        }

        /**
         * Decodes in two passes: the first reads only the image bounds, the second decodes with
         * the sample size derived from the ImageView's current size. If the view has not been laid
         * out yet, its width and height are 0, and the image is decoded at full size.
         */
        public Bitmap resizeItemImage(byte[] imageData, ImageView imageView)
        {
            // Get the dimensions of the View
            final int targetW = imageView.getWidth();
            final int targetH = imageView.getHeight();

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // In bounds-only mode the decoder fills outWidth and outHeight without allocating
            // pixels, and the call returns null, which is why its result is ignored.
            bmOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bmOptions);

            // Determine how much to scale down the image
            bmOptions.inSampleSize = calculateInSampleSize(bmOptions, targetW, targetH);

            // Decode the actual bitmap as inSampleSize set
            bmOptions.inJustDecodeBounds = false;

            // This second pass uses the same byte array with inJustDecodeBounds off, so the
            // returned bitmap is scaled down by the chosen power of two.
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bmOptions);
        }

        /**
         * Returns 1 when the image already fits or the target size is not known yet. Otherwise it keeps doubling while both halved
         * sides stay above the target. For a 2000x1500 image and a 200x200 target, the halves are
         * 1000x750: 1 → 2 → 4, then stop because 750/4 = 187. The result decodes to about 500x375,
         * never smaller than the target.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int targetW, int targetH)
        {
            // Raw height and width of image
            final int resultHeight = options.outHeight;
            final int resultWidth = options.outWidth;
            int inSampleSize = 1;
            // A zero target (the view is not measured yet) or an image that already fits both
            // sides leaves the sample size at 1.
            if (targetH > 0 && targetW > 0 && (resultHeight > targetH || resultWidth > targetW))
            {
                final int halfHeight = resultHeight / 2;
                final int halfWidth = resultWidth / 2;

                // Double inSampleSize while both halved dimensions stay larger than the
                // requested height and width.
                while ((halfHeight / inSampleSize) > targetH && (halfWidth / inSampleSize) > targetW)
                {
                    // Only powers of two are produced, matching how BitmapFactory applies
                    // inSampleSize (other values are rounded down to a power of two).
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }


        /**
         * Cancels every pending ad image load and empties the map. Removing through the iterator
         * avoids a ConcurrentModificationException while walking the entry set. onDestroy calls
         * this.
         */
        public void Cleanup()
        {
            if (imageDownloadsInProgress != null)
            {
                Iterator<Entry<Integer, ImageLoader>> it = imageDownloadsInProgress.entrySet().iterator();
                while (it.hasNext())
                {
                    Entry<Integer, ImageLoader> pairs = it.next();
                    pairs.getValue().cancelImageLoad();
                    it.remove();
                }
            }
        }

        /**
         * Removes the item both from the displayed list and from the queue; otherwise the next
         * rebuildDataSource would put it back. Any ad units that followed it stay in
         * dataSourceContent until the next rebuild.
         */
        public void removeObject(PDNSlyceObject objectToRemove)
        {
            dataSourceContent.remove(objectToRemove);
            ImageRecognitionQueue.getInstance().removeObjectFromQueueThreadSafe(objectToRemove);
            notifyDataSetChanged();
        }

        private void viewItem(int position)
        {
            PDNSlyceObject slyceObject = (PDNSlyceObject) getItem(position);
        }

        /**
         * Uses the ViewHolder pattern, so a recycled row still carries the previous item's state.
         * Each branch below therefore sets the visibility of every child it uses; a branch that
         * skipped one would leave the old row's look showing.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.history_activity_item, null);

                // Creates a ViewHolder and store references to the two children views
                // We want to avoid calling findViewById() on each row
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
                holder.category = (TextView) convertView.findViewById(R.id.list_item_category);
                holder.date = (TextView) convertView.findViewById(R.id.list_item_date);
                holder.notRecognized = (TextView) convertView.findViewById(R.id.not_recognized_title);
                holder.overlay = (RelativeLayout) convertView.findViewById(R.id.lyt_overlay);
                holder.history_frame = (FrameLayout) convertView.findViewById(R.id.history_frame);
                holder.guidingStarsLayout = (RelativeLayout) convertView.findViewById(R.id.guiding_stars_layout);
                holder.guidingStarsImage = (ImageView) convertView.findViewById(R.id.guiding_starts_image);
                holder.addToList = (ImageView) convertView.findViewById(R.id.list_item_add);
                final View finalConvertView = convertView;
                // The click listener is attached once, when the view is inflated. It reads the row
                // position from the button's tag, which is refreshed on every bind, so a recycled
                // row always acts on the item it currently shows.
                holder.addToList.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Integer position = (Integer) v.getTag();
                        Object slyceObject = getItem(position);
                        PDNAddToListInfo addToListInfo = null;
                        if (slyceObject.getClass().equals(PDNSlyceObject.class))
                        {
                            PDNSlyceObject slyce = (PDNSlyceObject) slyceObject;
                            // For a found item, the code sets both the session flag (green frame)
                            // and the lasting added flag (green button). It then writes the change
                            // back to the queue, records the add-to-list event in the stats queue,
                            // and builds the info to broadcast.
                            if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedSuccessFound)
                            {
                                slyce.setSessionAddedFlag(true);
                                slyce.setAddedToListFlag(true);
                                ImageRecognitionQueue.getInstance().upgradeObjectAndStatus(slyce);
                                addToListInfo = slyce.toAddToListInfo();
                                PDNStatsTransactionQueue.getInstance().doRegisterAddToList(slyce);
                            }
                            else if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedError)
                            {
                                refreshItem(slyce);
                            }
                        }
                        else if (slyceObject.getClass().equals(PDNAdUnit.class))
                        {
                            PDNAdUnit adUnit = (PDNAdUnit) slyceObject;
                            adUnit.setSessionAddedToList(true);
                            // finalConvertView was captured at inflation, but the position comes
                            // from the button's tag, so the frame update lands on the row that is
                            // bound to this ad.
                            updateFrameForView(finalConvertView, position);
                            addToListInfo = adUnit.toAddToListInfo();
                            // track the ad conversion
                            adUnit.trackConversion();
                        }
                        // Only found items and ad units produce info. Not-found rows, rows still
                        // in the queue and error rows leave it null, so no ON_ADD_TO_LIST
                        // broadcast is sent for them.
                        if(addToListInfo != null)
                        {
                            // broadcast that the user has added an item to list
                            Bundle extrasBundle = new Bundle();
                            extrasBundle.putSerializable("add_to_list_info", addToListInfo);
                            Intent intent = new Intent("com.VelleLin.pdn.common.ON_ADD_TO_LIST");
                            intent.putExtras(extrasBundle);
                            sendBroadcast(intent);
                        }
                    }
                });
                holder.adIdentifyImage = (ImageView) convertView.findViewById(R.id.ad_identify_image);
                holder.overlayClock = (ImageView) convertView.findViewById(R.id.history_clock);
                holder.chevron = (ImageView) convertView.findViewById(R.id.chevron);
                convertView.setTag(holder);
            }
            else
            {
                // get holder back...much faster than inflate
                holder = (ViewHolder) convertView.getTag();
            }

            // Re-tag on every bind so the listener created at inflation resolves the current
            // position.
            holder.addToList.setTag(position);

            // Reset to the placeholder first, so a recycled row never shows the previous item's
            // picture while the new image is decoded or downloaded.
            holder.icon.setImageResource(R.drawable.default_photo);
            Object slyceObject = getItem(position);
            if (slyceObject.getClass().equals(PDNSlyceObject.class))
            {
                PDNSlyceObject slyce = (PDNSlyceObject) slyceObject;
                // resize the image before adding it to the list.
                Bitmap itemImage = resizeItemImage(slyce.getObjectImage(), holder.icon);
                holder.icon.setImageBitmap(itemImage);
                holder.title.setText(slyce.getName());
                switch (slyce.getRecognitionStatus())
                {
                    // Still being processed: the text is hidden and the looping clock overlay is
                    // shown, while the add button stays visible.
                    case RecognitionStatusInQueue:
                    {
                        holder.title.setVisibility(View.GONE);
                        holder.category.setVisibility(View.GONE);
                        holder.date.setVisibility(View.GONE);
                        holder.notRecognized.setVisibility(View.GONE);
                        holder.overlay.setVisibility(View.VISIBLE);
                        holder.overlayClock.setImageDrawable(historyClockAnimation);
                        historyClockAnimation.setVisible(true, true);
                        holder.addToList.setVisibility(View.VISIBLE);
                        holder.guidingStarsLayout.setVisibility(View.GONE);
                        break;
                    }
                    // Same overlay as the queued state, but the add button is hidden.
                    case RecognitionStatusNotInQueue:
                    {
                        holder.title.setVisibility(View.GONE);
                        holder.category.setVisibility(View.GONE);
                        holder.date.setVisibility(View.GONE);
                        holder.notRecognized.setVisibility(View.GONE);
                        holder.overlay.setVisibility(View.VISIBLE);
                        holder.overlayClock.setImageDrawable(historyClockAnimation);
                        historyClockAnimation.setVisible(true, true);
                        holder.addToList.setVisibility(View.GONE);
                        holder.guidingStarsLayout.setVisibility(View.GONE);
                        break;
                    }
                    // Recognition finished with no match: shows the not-recognized text and date,
                    // and gives the add button the not_recognized drawable.
                    case RecognitionStatusFinishedSuccessNotFound:
                    {
                        holder.title.setVisibility(View.GONE);
                        holder.category.setVisibility(View.GONE);
                        holder.date.setVisibility(View.VISIBLE);
                        holder.notRecognized.setVisibility(View.VISIBLE);
                        holder.overlay.setVisibility(View.GONE);
                        holder.overlayClock.setImageDrawable(null);
                        holder.addToList.setBackgroundResource(R.drawable.not_recognized);
                        holder.addToList.setVisibility(View.VISIBLE);
                        holder.guidingStarsLayout.setVisibility(View.GONE);
                        break;
                    }
                    case RecognitionStatusFinishedSuccessFound:
                    {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.category.setVisibility(View.VISIBLE);
                        holder.date.setVisibility(View.VISIBLE);
                        holder.notRecognized.setVisibility(View.GONE);
                        holder.overlay.setVisibility(View.GONE);
                        holder.overlayClock.setImageDrawable(null);
                        holder.addToList.setVisibility(View.VISIBLE);

                        // check for upc rating
                        int guidingStarCount = checkForUPCRating(slyce.getName());
                        // Worked example: a rating of 2 shows gs_2_flat. Any value outside -1 to 3
                        // falls to the default case and hides the layout, although
                        // checkForUPCRating never returns one.
                        switch (guidingStarCount)
                        {
                            case noRating:
                                holder.guidingStarsLayout.setVisibility(View.GONE);
                                break;
                            case noGS:// 0 guiding stars
                                holder.guidingStarsImage.setBackgroundColor(Color.TRANSPARENT);
                                holder.guidingStarsImage.setBackgroundResource(R.drawable.gs_0_flat);
                                holder.guidingStarsLayout.setVisibility(View.VISIBLE);
                                break;
                            case oneGS:// 1 guiding star
                                holder.guidingStarsImage.setBackgroundColor(Color.TRANSPARENT);
                                holder.guidingStarsImage.setBackgroundResource(R.drawable.gs_1_flat);
                                holder.guidingStarsLayout.setVisibility(View.VISIBLE);
                                break;
                            case twoGS:// 2 guiding stars
                                holder.guidingStarsImage.setBackgroundColor(Color.TRANSPARENT);
                                holder.guidingStarsImage.setBackgroundResource(R.drawable.gs_2_flat);
                                holder.guidingStarsLayout.setVisibility(View.VISIBLE);
                                break;
                            case threeGS:// 3 guiding stars
                                holder.guidingStarsImage.setBackgroundColor(Color.TRANSPARENT);
                                holder.guidingStarsImage.setBackgroundResource(R.drawable.gs_3_flat);
                                holder.guidingStarsLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                holder.guidingStarsLayout.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    }
                    // Recognition failed: the add button gets the refresh drawable, and the add
                    // handler turns a press into refreshItem.
                    case RecognitionStatusFinishedError:
                    {
                        holder.title.setVisibility(View.GONE);
                        holder.category.setVisibility(View.GONE);
                        holder.date.setVisibility(View.VISIBLE);
                        holder.notRecognized.setVisibility(View.VISIBLE);
                        holder.overlay.setVisibility(View.GONE);
                        holder.overlayClock.setImageDrawable(null);
                        holder.addToList.setBackgroundResource(R.drawable.refresh);
                        holder.addToList.setVisibility(View.VISIBLE);
                        holder.guidingStarsLayout.setVisibility(View.GONE);
                        break;
                    }
                }
                holder.adIdentifyImage.setVisibility(View.GONE);
                holder.category.setText(slyce.getPlainCategory());
                // The date comes from the recognition end time in milliseconds and is formatted as
                // MM/dd/yyyy.
                holder.date.setText(DateFormat.format("MM/dd/yyyy", new Date(slyce.getRecognitionEndDate())).toString());
                holder.chevron.setVisibility(View.VISIBLE);
            }
            else
            {
                // Ad rows show the shopper item name and the ad marker, with no category, date or
                // rating.
                PDNAdUnit adUnit = (PDNAdUnit) slyceObject;
                holder.title.setText(adUnit.getAdUnitInfo().getShopperItemName());
                holder.title.setVisibility(View.VISIBLE);
                holder.addToList.setVisibility(View.VISIBLE);
                holder.category.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);
                holder.notRecognized.setVisibility(View.GONE);
                holder.adIdentifyImage.setVisibility(View.VISIBLE);
                holder.guidingStarsLayout.setVisibility(View.GONE);
                holder.overlay.setVisibility(View.GONE);
                holder.overlayClock.setImageDrawable(null);
                // At most one loader is tracked per position. The earlier one is cancelled before
                // a new loader replaces it in the map.
                if (imageDownloadsInProgress.containsKey(position))
                {
                    ImageLoader imageLoader = imageDownloadsInProgress.get(position);
                    if (imageLoader != null)
                    {
                        imageLoader.cancelImageLoad();
                    }
                }
                // The loaded bitmap comes back through onImageLoaded with this position and URL,
                // which are used there to drop stale results.
                ImageLoader imageLoader = new ImageLoader(this, position, adUnit.getAdUnitInfo().getImageUrl());
                imageDownloadsInProgress.put(position, imageLoader);
                // The chevron appears only when the ad has a tap-through URL, the same condition
                // OnItemClickListener uses before opening AdPopupActivity.
                if(adUnit.getAdUnitInfo().getUrl() != null && adUnit.getAdUnitInfo().getUrl().length() > 0)
                {
                    holder.chevron.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.chevron.setVisibility(View.GONE);
                }
            }
            // A fresh listener on each bind, so it captures the row's current position.
            convertView.setOnClickListener(new OnItemClickListener(position));
            convertView.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Returns false so the long press is not consumed and the list's context menu
                    // can be shown; onCreateContextMenu builds it.
                    registerForContextMenu(historyList);
                    return false;
                }
            });
            // Runs last, so its frame and add-button backgrounds override those set above. For
            // not-found and error rows it leaves the add button untouched, which keeps the
            // not_recognized or refresh drawable.
            updateFrameForView(convertView, position);
            return convertView;
        }

        /**
         * Runs the UI work through runOnUiThread. The position is first checked against the
         * current count; the URL is then compared with the item now at that position, so a result
         * for a row whose data has changed is dropped.
         */
        @Override
        public void onImageLoaded(final Bitmap bmp, final int position, String url)
        {
            boolean proceed = false;
            if (position >= getCount())
            {
                return;
            }
            Object slyceObject = getItem(position);
            if (slyceObject.getClass().equals(PDNSlyceObject.class))
            {
                PDNSlyceObject slyce = (PDNSlyceObject) slyceObject;
                proceed = url.equals(slyce.getImage());
            }
            else if (slyceObject.getClass().equals(PDNAdUnit.class))
            {
                PDNAdUnit adUnit = (PDNAdUnit) slyceObject;
                proceed = url.equals(adUnit.getAdUnitInfo().getImageUrl());
            }
            if (proceed)
            {
                PDNHistoryActivity.this.runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // Only a row currently on screen is updated. A row off screen gets a new
                        // loader the next time getView binds it.
                        View changeView = getViewByPosition(position);
                        if (changeView != null)
                        {
                            ViewHolder tag = (ViewHolder) changeView.getTag();
                            if(tag != null)
                            {
                                tag.icon.setImageBitmap(bmp);
                            }
                        }
                    }
                });
            }

        }

        @Override
        public Context getContext()
        {
            // Supplies the activity as the context for each ImageLoader this adapter creates.
            return PDNHistoryActivity.this;
        }

        /**
         * Maps an adapter position to a list child by adding the header count to its offset from
         * the first visible position. With first visible 0 and one header, position 2 maps to
         * child 3. Outside the visible range null is returned.
         */
        private View getViewByPosition(int pos)
        {
            final int firstListItemPosition = historyList.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + historyList.getChildCount() - historyList.getHeaderViewsCount() - historyList.getFooterViewsCount();

            if (pos < firstListItemPosition || pos > lastListItemPosition)
            {
                return null;
            }
            else
            {
                final int childIndex = pos - firstListItemPosition + historyList.getHeaderViewsCount();
                return historyList.getChildAt(childIndex);
            }
        }

        /**
         * For found items the frame turns green when the item was added this session, and the
         * button turns green when it was ever added. For ad units both follow
         * isSessionAddedToList.
         */
        private void updateFrameForView(View changeView, int position)
        {
            if (changeView != null)
            {
                ViewHolder tag = (ViewHolder) changeView.getTag();
                if(tag != null)
                {
                    Object slyceObject = getItem(position);
                    if (slyceObject.getClass().equals(PDNSlyceObject.class))
                    {
                        PDNSlyceObject slyce = (PDNSlyceObject) slyceObject;
                        if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedSuccessFound)
                        {
                            if(slyce.getSessionAddedFlag())
                            {
                                tag.history_frame.setBackgroundResource(R.drawable.history_item_frame_green);
                            }
                            else
                            {
                                tag.history_frame.setBackgroundResource(R.drawable.history_item_frame);
                            }
                            if (slyce.getAddedToListFlag())
                            {
                                tag.addToList.setBackgroundResource(R.drawable.add_button_green);
                            }
                            else
                            {
                                tag.addToList.setBackgroundResource(R.drawable.add_button_pdn);
                            }
                        }
                        else
                        {
                            // Every other recognition status gets the plain frame. Only the queued
                            // state resets the add button; the button drawables for the other
                            // states come from getView.
                            tag.history_frame.setBackgroundResource(R.drawable.history_item_frame);
                            if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusInQueue)
                            {
                                tag.addToList.setBackgroundResource(R.drawable.add_button_pdn);
                            }
                        }
                    }
                    else if(slyceObject.getClass().equals(PDNAdUnit.class))
                    {
                        PDNAdUnit adUnit = (PDNAdUnit) slyceObject;
                        if(adUnit.isSessionAddedToList())
                        {
                            tag.history_frame.setBackgroundResource(R.drawable.history_item_frame_green);
                            tag.addToList.setBackgroundResource(R.drawable.add_button_green);
                        }
                        else
                        {
                            tag.history_frame.setBackgroundResource(R.drawable.history_item_frame);
                            tag.addToList.setBackgroundResource(R.drawable.add_button_pdn);
                        }
                    }
                }
            }
        }
    }

    /**
     * Key under which the PDNButton travels in the launching intent, in the update broadcast and
     * in the extras passed to the details and entry screens.
     */
    public static final String MIDDLE_TITLE_BUTTON = "middle_title_button";
    private HistoryListAdapter historyListAdapter = null;
    /**
     * Filled by the banner-ads call's success callback and merged into dataSourceContent by
     * rebuildDataSource.
     */
    private ArrayList<PDNItemTargetedAd> adsSourceContent = new ArrayList<PDNItemTargetedAd>();
    /**
     * Each queue item followed by the ad units whose target id equals its local token, in queue
     * order.
     */
    private ArrayList<Object> dataSourceContent = new ArrayList<Object>();
    private GetGSForProductArrayServiceCall getGSForProductArrayServiceCall = null;
    private GetMultipleBannerAdsServiceCall getMultipleBannerAdsServiceCall;
    /**
     * Null until the ratings call succeeds; checkForUPCRating reads it.
     */
    private Vector<PDNUpcItemDetails> upcItems = null;
    /**
     * Static reference to the running instance, set in onCreate and cleared in backToCameraScreen.
     */
    public static Activity historyActivity;
    private ListView historyList;
    private PDNButton middleTitleButton = null;
    private TextView inQueueTitle;
    /**
     * Both ad views are created lazily by topAdView() and bottomAdView(), then started, stopped
     * and cleaned up in step with the lifecycle.
     */
    private PDNAdStaticView topAdView;
    private PDNAdStaticView bottomAdView;

    protected ButtonUpdatedReceiver buttonUpdatedReceiver = null;

    /**
     * The order matters. The layout is set before setMiddleButton looks up the top bar, and
     * dataSourceContent is built before the adapter reads it. The header and footer are added
     * before setListAdapter, which older platform versions require.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        historyActivity = this;
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            if(extras.containsKey(MIDDLE_TITLE_BUTTON))
            {
                this.middleTitleButton = (PDNButton) extras.getSerializable(MIDDLE_TITLE_BUTTON);
            }
        }
        setContentView(R.layout.history_activity_layout);
        setMiddleButton();
        rebuildDataSource();
        // The ads request starts before the adapter exists. Its success callback later rebuilds
        // the data and notifies the adapter through refreshHistoryTable, which skips a null
        // adapter.
        retrieveMultipleAds();
        historyList = (ListView) findViewById(android.R.id.list);
        startGoldMemberAds();
        historyListAdapter = new HistoryListAdapter(this);
        setListAdapter(historyListAdapter);
        registerListeners();
        // register PDNHistoryActivity as a delegate of the image recognition queue
        ImageRecognitionQueue.getInstance().addDelegate(this);
        inQueueTitle = (TextView) findViewById(R.id.in_queue_title);
        showInfoPopup();
        getGSForProductArrayRequest();
        //register the button update receiver to update the button
        buttonUpdatedReceiver = new ButtonUpdatedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.VelleLin.pdn.ui.PDNCameraActivity.middle_title_button_updated");
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(buttonUpdatedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(buttonUpdatedReceiver, filter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both request codes are 100, so a result from either screen passes this check. On
        // RESULT_OK the list is rebuilt from the queue to pick up any changes.
        if (resultCode == RESULT_OK && (requestCode == DETAILS_ACTIVITY_REQUEST || requestCode == EMPTY_ACTIVITY_REQUEST))
        {
            rebuildDataSource();
            refreshHistoryTable();
        }

    }

    /**
     * Removes any view that already has id 1000 before adding the new one, so repeated calls from
     * the update receiver replace the button instead of stacking copies. With no PDNButton it
     * falls back to a bold, black, 19sp TextView showing the empty-result title.
     */
    private void setMiddleButton()
    {
        int id = MIDDLE_BUTTON_ID;
        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.historyScreenTopBarLayout);
        if(layout1 != null)
        {
            View oldButton = layout1.findViewById(id);
            if(oldButton != null)
            {
                layout1.removeView(oldButton);
            }
            View middleButton;
            if(middleTitleButton != null)
            {
                middleButton = middleTitleButton.createButton(this);
            }
            // if not create default button and set this button as the view.
            else
            {
                middleButton = new TextView(this);
                ((TextView) middleButton).setText(R.string.emptyResultScreenTitle);
                ((TextView) middleButton).setTextColor(Color.BLACK);
                ((TextView) middleButton).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) middleButton).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            }
            middleButton.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The params are read back so the centering rule can be added to the same object the
            // view already holds.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) middleButton.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            middleButton.setBackgroundColor(Color.TRANSPARENT);
            middleButton.setLayoutParams(params);
            middleButton.setId(id);
            middleButton.setOnClickListener(middleButtonListener);
            // set the new view as view for layout
            layout1.addView(middleButton);
        }
    }

    OnClickListener middleButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only announces the press by broadcast; this activity does nothing else with it.
            Intent mainButtonPressedDefaultBroadcastMessage = new Intent("com.VelleLin.pdn.common.MIDDLE_TITLE_BUTTON_PRESSED_DEFAULT");
            PDNHistoryActivity.this.sendBroadcast(mainButtonPressedDefaultBroadcastMessage);
        }
    };

    /**
     * Created once and reused. It uses AbsListView.LayoutParams because the view becomes a list
     * header, and it registers a listener whose callbacks all do nothing.
     */
    private PDNAdView topAdView()
    {
        if(topAdView == null)
        {
            PDNAdSpec adSpec = new PDNAdSpec();
            adSpec.setAppZone("InHistoryZoneTop");
            topAdView = new PDNAdStaticView(this, adSpec, false);
            topAdView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            topAdView.setAdViewListener(new PDNAdViewListener() {

                @Override
                public void onAdLoaded(PDNAdView adView) {
                }
                @Override
                public void onAdResumed(PDNAdView adView) {
                }

                @Override
                public void onAdViewError(PDNAdView adView, PDNAdError adError) {
                }

                @Override
                public void onAddNeedToLog(Date time,String httpCall) {
                }

                @Override
                public void onNoAds(PDNAdView adView) {
                }

                @Override
                public void onAdViewAddToList(PDNAdView adView, PDNAddToListInfo addToListInfo) {
                }
            });
        }
        return topAdView;
    }

    /**
     * Mirror of topAdView() for the bottom zone; this view becomes the list footer.
     */
    private PDNAdView bottomAdView()
    {
        if(bottomAdView == null)
        {
            PDNAdSpec adSpec = new PDNAdSpec();
            adSpec.setAppZone("InHistoryZoneBottom");
            bottomAdView = new PDNAdStaticView(this, adSpec, false);
            bottomAdView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            bottomAdView.setAdViewListener(new PDNAdViewListener() {

                @Override
                public void onAdLoaded(PDNAdView adView) {
                }
                @Override
                public void onAdResumed(PDNAdView adView) {
                }

                @Override
                public void onAdViewError(PDNAdView adView, PDNAdError adError) {
                }

                @Override
                public void onAddNeedToLog(Date time,String httpCall) {
                }

                @Override
                public void onNoAds(PDNAdView adView) {
                }

                @Override
                public void onAdViewAddToList(PDNAdView adView, PDNAddToListInfo addToListInfo) {
                }
            });
        }
        return bottomAdView;
    }

    /**
     * Start Gold Member Ads
     */
    private void startGoldMemberAds()
    {
        // historyList must already be assigned, which onCreate ensures by looking it up just
        // before this call.
        historyList.addHeaderView(topAdView());
        historyList.addFooterView(bottomAdView());
    }

    /**
     * The ratings arrive in getGSForProductArrayInvokeListener. A failure to start the call is
     * only logged, so the list still works without ratings.
     */
    private void getGSForProductArrayRequest()
    {
        try
        {
            GetGSForProductArrayRequest getGSForProductArrayRequest = new GetGSForProductArrayRequest(
                    PDNHistoryActivity.this);
            getGSForProductArrayServiceCall = new GetGSForProductArrayServiceCall(PDNHistoryActivity.this,
                    getGSForProductArrayInvokeListener);
            getGSForProductArrayServiceCall.execute(getGSForProductArrayRequest);
        }
        catch (Exception e)
        {
            Logger.log("PDNHistoryActivity.getGSForProductArrayRequest() error: " + e.getMessage());
        }
    }

    private void cancelGetGSForProductArrayServiceCall()
    {
        if(getGSForProductArrayServiceCall != null)
        {
            // Cancelling with interrupt; the field is not cleared, so later calls cancel the same
            // task again.
            getGSForProductArrayServiceCall.cancel(true);
        }
    }

    private void showInfoPopup()
    {
        // The first-time history info has priority. The empty-screen message shows only when that
        // info is not needed and the queue is empty; otherwise no popup appears.
        if(SettingsDal.isHistoryScreenInfoNeed(getApplicationContext()))
        {
            new InfoPopupManager(this, R.id.lytRoot, R.layout.history_screen_dialog).popupShow();
        }
        else if(ImageRecognitionQueue.getInstance().getQueueSize() == 0)
        {
            new InfoPopupManager(this, getResources().getString(R.string.historyScreenEmptyViewInfo),
                    false, R.id.lytRoot, R.layout.custom_dialog).popupShow();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The delegate is removed first so that queue callbacks stop reaching this activity. The
        // receiver is unregistered once and its field nulled, so a second pass cannot unregister
        // it again.
        ImageRecognitionQueue.getInstance().removeDelegate(this);
        if(buttonUpdatedReceiver != null)
        {
            unregisterReceiver(buttonUpdatedReceiver);
            buttonUpdatedReceiver = null;
        }
        super.onDestroy();

        if (historyListAdapter != null)
        {
            // Cancels outstanding ad image downloads before the adapter reference is dropped.
            historyListAdapter.Cleanup();
            historyListAdapter = null;
        }

        if (topAdView != null) {
            topAdView.cleanup();
        }

        if (bottomAdView != null) {
            bottomAdView.cleanup();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws the list and the queue title on return, and restarts the ad views that onPause
        // stopped.
        updateInQueueTitle();
        refreshHistoryTable();

        if (topAdView != null) {
            topAdView.start();
        }

        if (bottomAdView != null) {
            bottomAdView.start();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (topAdView != null) {
            // Stops both ad views while the screen is not in the foreground; onResume restarts
            // them.
            topAdView.stop();
        }

        if (bottomAdView != null) {
            bottomAdView.stop();
        }
    }

    private void registerListeners()
    {
        // Both top-bar buttons must exist in the layout, since their listeners are set without a
        // null check.
        ImageButton cancelImageButton = (ImageButton) findViewById(R.id.historyScreenCancelButton);
        cancelImageButton.setOnClickListener(cancelButton);
        ImageButton cameraImageButton = (ImageButton) findViewById(R.id.historyScreenCameraButton);
        cameraImageButton.setOnClickListener(cameraButton);
    }

    /*
     * Context menu for items that are no longer in the recognition queue
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
    {
        // The menu is offered only for the list itself. getItemAtPosition counts the header, so a
        // header or footer position yields null and gets no menu.
        if (v.getId() == getListView().getId())
        {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
            Object slyceObject = historyList.getItemAtPosition(info.position);
            if (slyceObject != null && slyceObject.getClass().equals(PDNSlyceObject.class))
            {
                PDNSlyceObject slyce = (PDNSlyceObject) slyceObject;
                if (slyce != null)
                {
                    // Rows still in the queue get no menu; ad units are filtered out by the class
                    // check above.
                    if (slyce.getRecognitionStatus() != RecognitionStatus.RecognitionStatusInQueue)
                    {
                        String menuTitle = ((slyce.getName() == null) || (slyce.getName().length() == 0)) ? getResources().getString(R.string.menuTitleNoItem) : slyce.getName();

                        menu.setHeaderTitle(menuTitle);
                        // Item id 0 means details and id 1 means delete; onContextItemSelected
                        // matches these ids.
                        menu.add(0, 0, 0, getResources().getString(R.string.menuDetailsItem));
                        menu.add(0, 1, 1, getResources().getString(R.string.menuDeleteItem));
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Returns true in every case, so the selection is always treated as handled, even when the
        // row was not a queue item.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        Object slyceObject = historyList.getItemAtPosition(info.position);
        if (slyceObject == null)
        {
            return true;
        }
        if (slyceObject.getClass().equals(PDNSlyceObject.class))
        {
            PDNSlyceObject slyce = (PDNSlyceObject) slyceObject;
            if (menuItemIndex == 0)
            {
                // show the item's details
                if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedSuccessFound)
                {
                    openItemDetailsScreen(slyce);
                }
                else if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedSuccessNotFound
                        || slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedError)
                {
                    openItemEntryViewScreen(slyce);
                }
            }
            else if (menuItemIndex == 1)
            {
                deleteItem(slyce);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // The superclass handles the back press; backToCameraScreen then cancels the ratings call
        // and clears the session flags and the static reference.
        super.onBackPressed();
        backToCameraScreen();
    }

    /*
     * Closing Activity
     */

    private void backToCameraScreen() {

        // Shared exit path for back and the camera button: cancel the ratings call, reset session
        // flags, clear the static reference, then finish.
        cancelGetGSForProductArrayServiceCall();
        /*
         * Reset all session added flags in this queue
         */
        resetSessionAddedFlags();
        historyActivity = null;
        finish();
    }

    private void deleteItem(PDNSlyceObject objectToRemove)
    {
        // Delegates to the adapter, which removes the item from both the list and the queue and
        // then redraws.
        historyListAdapter.removeObject(objectToRemove);
    }

    private void updateInQueueTitle()
    {
        if (inQueueTitle != null)
        {
            // Counts only items still being processed. Example: 1 shows the singular string, 3
            // fills the plural format with 3, and 0 hides the title.
            final int queueSize = ImageRecognitionQueue.getInstance().getQueueSizeStillBeingProcessed();
            if (queueSize > 0)
            {
                if (queueSize == 1)
                {
                    inQueueTitle.setText(R.string.imageInQueue);
                }
                else
                {
                    inQueueTitle.setText(String.format(getString(R.string.imagesInQueue), queueSize));
                }
                inQueueTitle.setVisibility(View.VISIBLE);
            }
            else
            {
                inQueueTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels any pending ads request and asks for ads for the InListZone, using keywords from at
     * most five named queue items. Example: if a queue of eight has names at indexes 0, 2, 3, 5, 6
     * and 7, keywords are taken from 0, 2, 3, 5 and 6, and the loop stops at index 6. Any failure
     * is only logged.
     */
    private void retrieveMultipleAds()
    {
        try
        {
            cancelMultipleAdsRequest();
            PDNAdUnitContentType adUnitContent = new PDNAdUnitContentType("");
            adUnitContent.setScreenWidth(DeviceInfoDetails.definedDisplayWidth);
            adUnitContent.setScreenHeight(DeviceInfoDetails.definedDisplayHeight);
            adUnitContent.setZoneName("InListZone");
            // collect the keywords of the named items in the queue to send to the server
            ArrayList<PDNAdKeyword> keywords = new ArrayList<PDNAdKeyword>();
            for (int ind = 0; ind < ImageRecognitionQueue.getInstance().getQueueSize(); ind++)
            {
                PDNSlyceObject slyce = ImageRecognitionQueue.getInstance().getItemAt(ind);
                // Items with a null or blank name add no keyword, but still use up a loop step.
                if((slyce != null) && (slyce.getName() != null) && (slyce.getName().trim().length() > 0))
                {
                    PDNAdKeyword keyword = new PDNAdKeyword(slyce.getLocalToken(), slyce.getName());
                    keywords.add(keyword);
                }
                if(keywords.size() == MAX_ADS_COUNT)
                {
                    break;
                }
            }
            PDNAdSpec adSpec = new PDNAdSpec();
            adSpec.setAdKeywords(keywords.toArray(new PDNAdKeyword[keywords.size()]));
            // Every callback cancels and nulls the call field. On success the old ads are replaced
            // by the response, dataSourceContent is rebuilt, and only the adapter notification is
            // posted to the UI thread.
            getMultipleBannerAdsServiceCall = new GetMultipleBannerAdsServiceCall(this, new InvokeListener()
            {
                @Override
                public void onCancel()
                {
                    try
                    {
                        cancelMultipleAdsRequest();
                    }
                    catch (Exception e)
                    {
                        Logger.log(String.format("PDNHistoryActivity.retrieveMultipleAds().onCancel() error: %s",
                                e.getMessage()));
                    }
                }

                @Override
                public void onCallNotSuccess(long callId, String errorMessage)
                {
                    try
                    {
                        cancelMultipleAdsRequest();
                    }
                    catch (Exception e)
                    {
                        Logger.log(String.format(
                                "PDNHistoryActivity.retrieveMultipleAds().onCallNotSuccess() error: %s",
                                e.getMessage()));
                    }
                }

                @Override
                public void onCallSuccess(long callId, Object response)
                {
                    try
                    {
                        cancelMultipleAdsRequest();
                        adsSourceContent.clear();
                        if(response != null)
                        {
                            ItemTargetedAdList resultAdList = (ItemTargetedAdList) response;
                            if (resultAdList != null)
                            {
                                for (PDNItemTargetedAd ad : resultAdList.getTargetedAds())
                                {
                                    adsSourceContent.add(ad);
                                }
                            }
                        }
                        rebuildDataSource();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                refreshHistoryTable();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        Logger.log(String.format("PDNHistoryActivity.retrieveMultipleAds().onCallSuccess() error: %s",
                                e.getMessage()));
                    }
                }

            });

            // Read from the freshly built spec, so whatever default PDNAdSpec holds is what gets
            // sent.
            double minEcpm = adSpec.getMinEcpm();
            CategorizedItems categorizedItems;
            // One PDNCategorizedItem per keyword, in the same order; with no keywords an empty
            // array is sent.
            if(adSpec.getAdKeywords() != null)
            {
                PDNCategorizedItem[] categorizedItemsArray = new PDNCategorizedItem[adSpec.getAdKeywords().length];
                for(int i = 0; i < adSpec.getAdKeywords().length; i++)
                {
                    PDNAdKeyword adKeyword = adSpec.getAdKeywords()[i];
                    categorizedItemsArray[i] = new PDNCategorizedItem(adKeyword);
                }
                categorizedItems = new CategorizedItems(categorizedItemsArray);
            }
            else
            {
                categorizedItems = new CategorizedItems(new PDNCategorizedItem[0]);
            }

            GetMultipleBannerAdsRequest getMultipleBannerAdsRequest = new GetMultipleBannerAdsRequest(this, adUnitContent,
                    categorizedItems, "", DeviceInfoManager.getAdsDeviceInfo(), minEcpm);

            // From Honeycomb on, plain execute runs AsyncTasks one at a time. The thread-pool
            // executor lets this request run alongside other tasks such as the ratings call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                getMultipleBannerAdsServiceCall.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        getMultipleBannerAdsRequest);
            }
            else
            {
                getMultipleBannerAdsServiceCall.execute(getMultipleBannerAdsRequest);
            }
        }
        catch (Exception e)
        {
            Logger.log(String.format("PDNHistoryActivity.retrieveMultipleAds() error: %s", e.getMessage()));
        }
    }

    /**
     * Cancels and clears the reference, so a later call sees null and does nothing. Exceptions are
     * logged, not rethrown.
     */
    private void cancelMultipleAdsRequest()
    {
        try
        {
            if (getMultipleBannerAdsServiceCall != null)
            {
                getMultipleBannerAdsServiceCall.cancel(true);
                getMultipleBannerAdsServiceCall = null;
            }
        }
        catch (Exception e)
        {
            Logger.log(String.format("PDNHistoryActivity.cancelMultipleAdsRequest() error: %s",
                    e.getMessage()));
        }
    }

    /**
     * Rebuilds the list from scratch on each call. Worked example: with queue items A and B and
     * two ads targeted at B's local token, the result is A, B, ad1, ad2. Ads are merged only when
     * the Snap2Add ads setting allows them, and an ad whose target id matches no queue token never
     * appears.
     */
    private void rebuildDataSource()
    {
        // clear the content
        dataSourceContent.clear();
        // let's run through the list of slyce objects and for every one look first to see whether there has
        // been an ad unit retrieved for it.
        for(int i = 0; i < ImageRecognitionQueue.getInstance().getQueueSize(); i++)
        {
            PDNSlyceObject localSlyceObject = ImageRecognitionQueue.getInstance().getItemAt(i);
            dataSourceContent.add(localSlyceObject);
            // next look for an ad if there is one.
            if(adsSourceContent != null && adsSourceContent.size() > 0 &&
                    SettingsDal.getIsAllowedSnap2AddAds(PDN.getContext()))
            {
                // run through the ads looking for ones targeted at this object's token
                for(PDNItemTargetedAd itemTargetedAd : adsSourceContent)
                {
                    if(itemTargetedAd != null && itemTargetedAd.getTargetedItemId().equals(localSlyceObject.getLocalToken()))
                    {
                        // A new PDNAdUnit wrapping the ad's unit info is created for each match on
                        // every rebuild.
                        PDNAdUnit adUnit = new PDNAdUnit(itemTargetedAd.getAdUnitInfo());
                        dataSourceContent.add(adUnit);
                    }
                }
            }
        }
    }

    private void refreshHistoryTable()
    {
        if (historyListAdapter != null)
        {
            // Only redraws from the current dataSourceContent; callers that change the queue's
            // membership call rebuildDataSource first.
            historyListAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Compares the name with each target name, ignoring case, and returns the first match whose
	 * rating is 0 to 3. A match with any other rating is skipped and the search goes on. Example:
	 * with ("Apple", 5) then ("apple", 2), the name "APPLE" returns 2.
	 */
	private int checkForUPCRating(String nameToCheck)
    {
		if (upcItems == null)
        {
			return noRating;
		}

		for (int index = 0; index < upcItems.size(); index++)
        {
			PDNUpcItemDetails upcItem = upcItems.elementAt(index);
			if (nameToCheck.equalsIgnoreCase(upcItem.getTargetName()))
            {
				if ((upcItem.getUpcRating() == noGS)
                        || (upcItem.getUpcRating() == oneGS)
                        || (upcItem.getUpcRating() == twoGS)
                        || (upcItem.getUpcRating() == threeGS)
                        )
                {
					return upcItem.getUpcRating();
				}
			}
		}

		return noRating;
	}

    private InvokeListener getGSForProductArrayInvokeListener = new InvokeListener()
    {

        @Override
        public void onCancel()
        {
        }

        @Override
        public void onCallNotSuccess(long callId, String errorMessage)
        {
        }

        @Override
        public void onCallSuccess(long callId, Object response)
        {
            if (upcItems == null)
            {
                upcItems = new Vector<PDNUpcItemDetails>();
            }
            // The response replaces the vector outright. The refresh goes through hRefresh so that
            // notifyDataSetChanged runs on the handler's thread.
            upcItems = (Vector<PDNUpcItemDetails>) response;
            if (upcItems != null)
            {
                hRefresh.sendEmptyMessage(refreshList);
            }
        }
    };

    /**
     * Created in a field initializer, so it binds to the thread that constructs the activity. Its
     * only message is refreshList, which is ignored once the adapter is gone.
     */
    Handler hRefresh = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if ((msg.what == refreshList) && (historyListAdapter != null))
            {
                historyListAdapter.notifyDataSetChanged();
            }
        }
    };

    /*
     * This button is on top of the history activity - closes the history
     * activity and the camera activity
     */
    OnClickListener cancelButton = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Closes the whole flow: it cancels the ratings call, resets session flags, then
            // finishes the camera activity through its static reference and finishes this one.
            cancelGetGSForProductArrayServiceCall();
            /*
             * Reset all session added flags in this queue
             */
            resetSessionAddedFlags();
            PDNCameraActivity.thisActivity.finish();
            finish();
        }
    };

    /*
     * This button is on top of the history activity - returns from this activity to
     * the camera activity.
     */
    OnClickListener cameraButton = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Returns to the camera screen by the same path as the back button.
            backToCameraScreen();
        }
    };

    private void refreshItem(PDNSlyceObject objectToRefresh)
    {
        // The image bytes are read before the delete, which removes the object from the list and
        // the queue. A new PDNSlyceObject built from the same bytes is then queued, so it goes
        // through recognition again.
        byte[] bytes = objectToRefresh.getObjectImage();
        /*
         * remove old object from list
         */
        deleteItem(objectToRefresh);
        /*
         * add new item to queue
         */
        PDNSlyceObject slyceObject = new PDNSlyceObject(bytes);
        ImageRecognitionQueue.getInstance().addObjectToQueue(slyceObject);
    }

    @Override
    public void recognitionStatusImageReceived(PDNSlyceObject image)
    {
        // Only this callback rebuilds dataSourceContent, because a new item changes which rows
        // exist. The other status callbacks just redraw, since the row objects are the same ones
        // whose status changed.
        rebuildDataSource();
        refreshHistoryTable();
        updateInQueueTitle();
    }

    @Override
    public void recognitionStatusStarted(PDNSlyceObject object)
    {
        refreshHistoryTable();
        updateInQueueTitle();
    }

    @Override
    public void recognitionStatusSuccess(PDNSlyceObject result)
    {
        refreshHistoryTable();
        updateInQueueTitle();
    }

    @Override
    public void recognitionStatusError(PDNSlyceObject result)
    {
        refreshHistoryTable();
        updateInQueueTitle();
    }

    /**
     * Before leaving, the ratings call is cancelled and the session flags are reset. The item, its
     * rating (-1 when none is known) and the middle button go to the details screen as extras.
     */
    private void openItemDetailsScreen(PDNSlyceObject slyceObject)
    {
        cancelGetGSForProductArrayServiceCall();
        /*
         * Reset all session added flags in this queue
         */
        resetSessionAddedFlags();
        int guidingStarCount = checkForUPCRating(slyceObject.getName());
        Intent myIntent = new Intent(this, PDNItemDetailsActivity.class);
        Bundle extras = new Bundle();

        if(middleTitleButton != null)
        {
            extras.putSerializable(MIDDLE_TITLE_BUTTON, middleTitleButton);
        }
        extras.putSerializable("slyceObject", slyceObject);
        extras.putInt("upcRating", guidingStarCount);
        myIntent.putExtras(extras);
        this.startActivityForResult(myIntent,DETAILS_ACTIVITY_REQUEST);
    }

    private void openItemEntryViewScreen(PDNSlyceObject slyceObject)
    {
        // Same preparation as the details screen, but without a rating; used for not-found and
        // error items.
        cancelGetGSForProductArrayServiceCall();
        /*
         * Reset all session added flags in this queue
         */
        resetSessionAddedFlags();
        Intent myIntent = new Intent(this, PDNEmptyResultActivity.class);
        Bundle extras = new Bundle();

        if(middleTitleButton != null)
        {
            extras.putSerializable(MIDDLE_TITLE_BUTTON, middleTitleButton);
        }
        extras.putSerializable("slyceObject", slyceObject);
        myIntent.putExtras(extras);
        this.startActivityForResult(myIntent,EMPTY_ACTIVITY_REQUEST);
    }

	/*
	 * Set all session added flags to false in this queue
	 */
    private void resetSessionAddedFlags()
    {
        // Only found items have their session flag cleared, so their green frames revert on the
        // next bind. The lasting added-to-list flag is kept.
        final int queueSize = ImageRecognitionQueue.getInstance().getQueueSize();
		for (int index = 0; index < queueSize; index++)
        {
			PDNSlyceObject slyce = ImageRecognitionQueue.getInstance().getItemAt(index);
			if (slyce.getRecognitionStatus() == RecognitionStatus.RecognitionStatusFinishedSuccessFound)
			{
				slyce.setSessionAddedFlag(false);
			}
		}
	}

}
