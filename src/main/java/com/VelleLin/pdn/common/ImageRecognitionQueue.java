/*
 * Keeps one process-wide list of image sessions, sends them to the Slyce search API one at a time,
 * and reports each step to registered listeners. New sessions go in at index 0, and
 * moveToNextInQueue scans from the end for the oldest item still marked NotInQueue. It stores that
 * item's local token in localTokenInQueue and starts a search. The three callbacks registered by
 * defineSlyceCallbacks find the current item by that token, update its status and the counters,
 * serialize the whole list to a private file and notify delegates. Result and failure callbacks
 * then clear the token and call moveToNextInQueue again, so only one search runs at a time. The
 * constructor reloads the saved list, so getInstance must first run where PDN.getContext() already
 * returns a usable Context.
 */
package com.VelleLin.pdn.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.VelleLin.PDN;
import com.VelleLin.pdn.beans.PDNAddToListInfo;
import com.VelleLin.pdn.beans.PDNCategory;
import com.VelleLin.pdn.beans.PDNMappingObject;
import com.VelleLin.pdn.beans.PDNSlyceObject;
import com.VelleLin.pdn.beans.enums.PDNSignalName;
import com.VelleLin.pdn.dal.SettingsDal;
import com.VelleLin.pdn.ui.PDNProgressActivity;
import com.slyce.sdk.api.SlyceAPI;
import com.slyce.sdk.api.SlyceProduct;
import com.slyce.sdk.util.SlyceTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

    //
// Description :
//  This class is a VERY important part of the architecture. It is resposible
//  for keeping all sessions in a single, global queue and interacting and handling the Slyce image recognition engine.
//  It queues the sessions to run recognition, starts the Slyce search for each one and stores the session in the queue.
//  It also keeps track of all delegates interested in recognition actions and sends notes through the delegate interface when sessions complete.
//  The queue is persisted to the app files directory in ImageRecognitionQueue.storeQueueLocally()
//
public class ImageRecognitionQueue {
    //*****************************
    // Fields
    //*****************************

   private static final int DEF_MAX_NUMBER_OF_ITEMS = 20;

   /**
    * Prefix used in most log messages of this class.
    */
   private static final String TAG = "ImageRecognitionQueue";

   /**
    * Created on first getInstance call and reused afterwards.
    */
   private static ImageRecognitionQueue instance = null;

   /**
    * Local token of the item whose search is running; while non-null, moveToNextInQueue returns at
    * once. It is cleared in the finally blocks of the result and failure callbacks, or when
    * startSearch throws.
    */
   private String localTokenInQueue;

   private Context context = null;

   /**
    * Newest session at index 0, oldest at the end; this list is also the lock that guards reads
    * and writes of the sessions.
    */
   private ArrayList<PDNSlyceObject> objects = new ArrayList<PDNSlyceObject>();

   /**
    * initializeSlyce passes the Google key for items whose source is RecognitionSourceGoogle and
    * the shopper key for every other item; the server URL is set before every search.
    */
   private String AUTH_TOKEN_SHOPPER = "YOUR_SLYCE_AUTH_KEY";
   private String AUTH_TOKEN_GOOGLE = "YOUR_SLYCE_GOOGLE_AUTH_KEY";
   private String SERVER_URL = "https://v1.api.slyceapp.com";

   /**
    * Listeners notified in the order added; addDelegate keeps one entry per equal delegate, and
    * cleanup empties the list.
    */
   private ArrayList<IImageRecognitionQueue> delegates = new ArrayList<IImageRecognitionQueue>();

   //*****************************
   // Interfaces
   //*****************************

   public static interface IImageRecognitionQueue {
      /**
       * Sent after addObjectToQueue and after upgradeObjectAndStatus.
       */
      public abstract void recognitionStatusImageReceived(PDNSlyceObject object);

      /**
       * Sent only after SlyceAPI.startSearch returns without throwing.
       */
      public abstract void recognitionStatusStarted(PDNSlyceObject object);

      /**
       * Sent after every result callback for a known item, including no-match results and the
       * switch to a Google retry.
       */
      public abstract void recognitionStatusSuccess(PDNSlyceObject object);

      /**
       * Sent from the failure callback after the item is marked FinishedError and saved.
       */
      public abstract void recognitionStatusError(PDNSlyceObject object);
   }

   /**
    * Counts since the last reset; resetQueueCounters zeroes all three once every counted item has
    * finished, successfully or with an error.
    */
   private int totalItemsInQueue;
   private int totalProcessedItemsInQueue;
   private int totalItemsWithErrorInQueue;

   //*****************************
   // Properties
   //*****************************

   // Restores the persisted queue and puts unfinished items back in line for recognition
   private ImageRecognitionQueue() {
      // Context is set first because loadQueue and storeQueueLocally need it for file access.
      context = PDN.getContext();
      loadQueue();

      totalItemsInQueue = 0;
      totalProcessedItemsInQueue = 0;
      totalItemsWithErrorInQueue = 0;

      synchronized (objects) {
         for (PDNSlyceObject object : objects) {
            PDNSlyceObject.RecognitionStatus status = object.getRecognitionStatus();

            // Items saved while waiting, uploaded without an answer, or failed are reset to
            // NotInQueue with PDN as their source, so they are searched again from the first
            // source. Finished-success items are left as they are. For example, an item saved as
            // FinishedError comes back as NotInQueue/PDN and adds one to totalItemsInQueue.
            if (status == PDNSlyceObject.RecognitionStatus.RecognitionStatusInQueue
                  || status == PDNSlyceObject.RecognitionStatus.RecognitionStatusNotInQueue
                  || status == PDNSlyceObject.RecognitionStatus.RecognitionStatusFinishedError) {
               object.setRecognitionStatus(PDNSlyceObject.RecognitionStatus.RecognitionStatusNotInQueue);
               object.setRecognitionSource(PDNSlyceObject.RecognitionSource.RecognitionSourcePDN);
               totalItemsInQueue++;
            }
         }
      }

      // Callbacks are registered before the first search can start.
      defineSlyceCallbacks();
      // Starts the oldest restored pending item, if there is one.
      moveToNextInQueue();
   }

   // Singleton reference
   public static ImageRecognitionQueue getInstance() {
      if (instance == null) {
         instance = new ImageRecognitionQueue();
      }

      return instance;
   }

   // Get current queue size
   public int getQueueSize() {
      if (objects != null){
         return objects.size();
      } else {
         return 0;
      }
   }

   public int getQueueSizeStillBeingProcessed() {
      // Items not yet finished; for example, 5 total, 2 processed and 1 error gives 2. A Google
      // retry changes no counter, so the item is counted once.
      return totalItemsInQueue - totalProcessedItemsInQueue - totalItemsWithErrorInQueue;
   }

   public int getItemsWithErrorQueue() {
      return totalItemsWithErrorInQueue;
   }

   public int getProcessedItemsInQueueCount() {
      return totalProcessedItemsInQueue;
   }

   public int getTotalItemsInQueueCount() {
      return totalItemsInQueue;
   }

   // Returns single object at location. Null if none is found
   public PDNSlyceObject getItemAt(int location) {
      // Out-of-range indexes, negative or at least the list size, give null instead of throwing.
      if ((location < getQueueSize()) && (location >= 0)) {
         return objects.get(location);
      } else {
         return null;
      }
   }

   //*****************************
   // Methods
   //*****************************

   // Adds a delegate to the queue.
   // Delegate will get all calls until removed with removeDelegate(IImageRecognitionQueue)
   public void addDelegate(IImageRecognitionQueue delegate){
      // contains uses equals, so adding the same delegate twice stores it once.
      if (!delegates.contains(delegate)){
         delegates.add(delegate);
      }
   }

   // Removes a delegate to the queue.
   public void removeDelegate(IImageRecognitionQueue delegate){
      if (delegates.contains(delegate)){
         delegates.remove(delegate);
      }
   }

   /**
    * Merges into the stored item whose local token equals another's: the two flags are always
    * copied, the other fields only when non-null, and only the first match is changed. The list is
    * then saved and delegates receive the passed object, not the stored one; both happen even when
    * no token matches.
    */
   public void upgradeObjectAndStatus(PDNSlyceObject another){
      synchronized (objects) {
         for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).getLocalToken().equals(another.getLocalToken())) {

               objects.get(i).setAddedToListFlag(another.getAddedToListFlag());
               objects.get(i).setSessionAddedFlag(another.getSessionAddedFlag());

               if (another.getName() != null){
                  objects.get(i).setName(another.getName());
               }
               if (another.getBrandName() != null){
                  objects.get(i).setBrandName(another.getBrandName());
               }
               if (another.getCategory() != null){
                  objects.get(i).setCategory(another.getCategory());
               }

               if (another.getRecognitionStatus() != null){
                  objects.get(i).setRecognitionStatus(another.getRecognitionStatus());
               }

               if (another.getRecognitionSource() != null){
                  objects.get(i).setRecognitionSource(another.getRecognitionSource());
               }
               break;
            }
         }
      }
      storeQueueLocally();

      for (IImageRecognitionQueue delegate : delegates) {
         if (delegate != null) {
            delegate.recognitionStatusImageReceived(another);
         }
      }
   }

   //Adds a new session to the queue
   public void addObjectToQueue(PDNSlyceObject newObject){
      // Any exception is logged and swallowed, so callers never see a failure.
      try {

         synchronized (objects) {

            // Queue cannot be greater then 20 items
            if (objects.size() >= DEF_MAX_NUMBER_OF_ITEMS){
               // At the cap the oldest item, the last one, is removed and its image deleted before
               // inserting. For example, with 20 items a new one evicts index 19 and the size
               // stays 20.
               removeObjectFromQueue(objects.get(objects.size()-1));
            }

            // Inserting at the front makes the backward scan in moveToNextInQueue serve items
            // oldest first.
            objects.add(0,newObject);
         }

         totalItemsInQueue++;

         storeQueueLocally();

         for (IImageRecognitionQueue delegate : delegates) {
            if (delegate != null) {
               delegate.recognitionStatusImageReceived(newObject);
            }
         }

         // Starts a search only if none is running.
         moveToNextInQueue();
      } catch (Exception e) {
         Logger.log(String.format("%s.addObjectToQueue() error: %s", TAG, e.getMessage()));
      }
   }

   public void removeObjectFromQueueThreadSafe(PDNSlyceObject newObject){
      try {

         synchronized (objects) {
            // Holds the list lock while removing, then saves outside it.
            removeObjectFromQueue(newObject);
         }

         storeQueueLocally();
      } catch (Exception e) {
         Logger.log(String.format("%s.removeObjectFromQueueThreadSafe() error: %s", TAG, e.getMessage()));
      }
   }

   //Removes a session to the queue
   void removeObjectFromQueue(PDNSlyceObject ObjectToRemove){
      // Callers must hold the lock on objects; removal matches by equals, and the image is deleted
      // even if the item was not in the list.
      objects.remove(ObjectToRemove);
      ObjectToRemove.deleteImage();
   }

   //Updates a session in the queue when it is complete
   void updateObjectInQueue(PDNSlyceObject ObjectToUpdate){
      storeQueueLocally();
   }

   /**
    * For a non-zero object ID, every item with the same ID gets the changed mapped field. Items
    * with ID 0 are never updated, and nothing is saved here.
    */
   public void updateMappedObjectsInQueue(PDNSlyceObject sourceObject, PDNSlyceObject.ItemTypeChange changeType){
      synchronized (objects) {

         // This is for mapped items
         if (sourceObject.getObjectID() != 0){
            for (int i = 0; i < objects.size(); i++) {

               PDNSlyceObject tmpObject = objects.get(i);

               if (tmpObject.getObjectID() == sourceObject.getObjectID()){
                  switch(changeType){
                     case ItemTypeChangeName:
                        tmpObject.setMappedName(sourceObject.getMappedName());
                        break;
                     case ItemTypeChangeBrand:
                        tmpObject.setMappedBrandName(sourceObject.getMappedBrandName());
                        break;
                     case ItemTypeChangeCategory:
                        tmpObject.setMappedCategory(sourceObject.getMappedCategory());
                        break;
                  }

                  // The mapped name is copied for every change type, not only ItemTypeChangeName.
                  tmpObject.setMappedName(sourceObject.getMappedName());
               }
            }
         }
      }
   }

   void resetQueueCounters(){
      // Reset happens only when nothing is pending; for example, total 3 with 1 error and 2
      // processed becomes 0/0/0, but with one item still pending the counts stay.
      if (totalItemsInQueue == (totalItemsWithErrorInQueue + totalProcessedItemsInQueue)){
         totalItemsInQueue = 0;
         totalItemsWithErrorInQueue = 0;
         totalProcessedItemsInQueue = 0;
      }
   }

   //Function that will iterate through all sessions and start recognition for the ones not sent to recognition engine.
   //It will do so only if not already calling recogntiion. It actually only starts ONE recognition at a tfme.
   //This function is pretty important in the API.
   void moveToNextInQueue(){
      // If there is any current request in progress, return without doing anything
      if (localTokenInQueue != null){
         // Guard that keeps searches sequential.
         return;
      }

      // Look for next element to scan
      PDNSlyceObject currentInQueue = null;
      boolean foundNextToScan  = false;

      synchronized (objects) {
         // Scanning from the end picks the oldest NotInQueue item, because new items are inserted
         // at index 0.
         for (int i = objects.size() - 1; i >= 0; i--) {
            currentInQueue = objects.get(i);

            PDNSlyceObject.RecognitionStatus status = currentInQueue.getRecognitionStatus();

            if (status == PDNSlyceObject.RecognitionStatus.RecognitionStatusNotInQueue) {
               foundNextToScan = true;
               break;
            }
         }
      }

      // Needed because currentInQueue still holds the last item inspected when the loop finds no
      // match.
      if (!foundNextToScan){
         currentInQueue = null;
      }

      //
      // Start new search!
      //

      if (currentInQueue != null){

         Logger.log(String.format("%s.startSearch: %s", TAG, currentInQueue.getLocalToken()));

         // Set before starting the search, so the callbacks can find this item.
         localTokenInQueue = currentInQueue.getLocalToken();

         currentInQueue.setRecognitionStartDate(System.currentTimeMillis());

         // The image is cached for Slyce and the key and URL are set before the search starts.
         SlyceTools.saveImageToFileCache(context, currentInQueue.getObjectImage());
         initializeSlyce(currentInQueue);

         try {
            SlyceAPI.startSearch(context);
         } catch (SlyceAPI.SlyceRequirementException e) {
            e.printStackTrace();
            // Clearing the token lets a later call try again; the item stays NotInQueue, so it is
            // picked again.
            localTokenInQueue = null;
            return;
         }

         // Send notice to delegates
         for (IImageRecognitionQueue delegate : delegates) {
            if (delegate != null) {
               delegate.recognitionStatusStarted(currentInQueue);
            }
         }
      }

      return;

   }

   //Cleans up the queue for a new capture or upon closing of the app
   public void cleanup() {
      // Exceptions from cancelling are ignored; localTokenInQueue is left unchanged here.
      try {
         delegates.clear();
         SlyceAPI.cancelSearch(context);
      } catch (Exception e) {}
   }

   //Returns the PDNSlyceObject with the given local token
   PDNSlyceObject  getObjectForLocalToken(String token){
      synchronized (objects) {
         // Matches by reference (==), so it finds an item only when given the same String instance
         // the item holds, as localTokenInQueue is when moveToNextInQueue sets it.
         for (PDNSlyceObject session : objects)
            if (session.getLocalToken() == token) {
               return session;
            }
         }

      return null;
   }

   //Returns the PDNSlyceObject with the given Slyce request token
   PDNSlyceObject  getObjectForRequestToken(String token){
      synchronized (objects) {
         for (PDNSlyceObject session : objects) {
            // A null-safe match: a null token matches an item whose request token is also null.
            if (token == null ? session.getRequestToken() == null : token.equals(session.getRequestToken())) {
                return session;
            }
         }
      }
      return null;
   }

   //Private methods

   //Initializes Slyce engine with info we've placed in PDNSlyceObject
   void initializeSlyce(PDNSlyceObject currentObject) {
      try {
         if (currentObject.getRecognitionSource() == PDNSlyceObject.RecognitionSource.RecognitionSourceGoogle){
            SlyceAPI.setAuthKey(AUTH_TOKEN_GOOGLE);
         } else {
            SlyceAPI.setAuthKey(AUTH_TOKEN_SHOPPER);
         }

         SlyceAPI.setUrl(SERVER_URL);

      } catch (Exception e) {
         // Failures are only logged; moveToNextInQueue still calls startSearch afterwards.
         Logger.log(String.format("%s.createNewSlyce() error: %s", TAG, e.getMessage()));
      }
   }

   //Loads the image recognition queue from the app files directory
   @SuppressWarnings("unchecked")
   void loadQueue(){
      synchronized (objects){
         try {
            // If no file exists, the list stays as initialized.
            File serFile = context.getFileStreamPath(BACKUP_FILENAME);
            if (serFile.exists()) {
               FileInputStream fis = context.openFileInput(BACKUP_FILENAME);
               try {
                  ObjectInputStream ois = new ObjectInputStream(fis);
   
                  // Replaces the list reference with the deserialized list.
                  objects = (ArrayList<PDNSlyceObject>) (ois.readObject());

                  ois.close();
               } finally {
                  fis.close();
               }

               for (PDNSlyceObject object:objects) {
                  // Deserialized items with a null image source get ImageSourceUnknown.
                  if (object.getImageSource() == null){
                     object.setImageSource(PDNSlyceObject.ImageSource.ImageSourceUnknown);
                  }
               }
            }
         } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.loadQueue() FileNotFound error: %s", TAG, e.getMessage()));
         } catch (IOException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.loadQueue() IO error: %s", TAG, e.getMessage()));
         } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.log(String.format("%s.loadQueue() ClassNotFound error: %s", TAG, e.getMessage()));
         } catch (Exception e) {
            Logger.log(String.format("%s.loadQueue() error: %s", TAG, e.getMessage()));
         }
      }
   }

   /**
    * Name of the private file in the app files directory, used for both loading and saving.
    */
   protected static final String BACKUP_FILENAME = "slyce_queue.ser";

   //Stores the image recognition queue locally to the app files directory
   //This function uses the Serializabel interface in Java to persist the queue
   void storeQueueLocally(){
      synchronized (objects){
         try
            {
               // MODE_PRIVATE replaces the file on each save, so it always holds the complete
               // current list.
               FileOutputStream fos = context.openFileOutput(BACKUP_FILENAME, Context.MODE_PRIVATE);
               try {
                  ObjectOutputStream oos = new ObjectOutputStream(fos);
                  oos.writeObject(objects);
                  oos.close();
               } finally {
                  fos.close();
               }
            } catch (FileNotFoundException e) {
               e.printStackTrace();
               Logger.log(String.format("%s.saveQueue() FileNotFound error: %s", TAG, e.getMessage()));
            }
            catch (IOException e)
            {
               e.printStackTrace();
               Logger.log(String.format("%s.saveQueue() IO error: %s", TAG, e.getMessage()));
            }
            catch (Exception e) {
               Logger.log(String.format("%s.saveQueue() error: %s", TAG, e.getMessage()));
            }
      }
   }

   /**
    * Builds the result, update and failure callbacks, then registers them with SlyceAPI together
    * with the progress activity class and an empty Bundle.
    */
   void defineSlyceCallbacks(){

      SlyceAPI.SlyceResultCallback search_result_callback = new SlyceAPI.SlyceResultCallback() {
         @Override
         public void searchResults(ArrayList<SlyceProduct> productArray) {
            PDNSlyceObject match = null;

            try {
               Logger.log(String.format("%s.searchResults() success", TAG));

               // The item being searched is found through the token set in moveToNextInQueue.
               PDNSlyceObject currentObject = getObjectForLocalToken(localTokenInQueue);

               if (currentObject != null) {

                  currentObject.setRecognitionEndDate(System.currentTimeMillis());

                  // Did we actually find a match?
                  if (productArray.size() == 0) {
                     // No match. If PDN was tried, retry with Google; otherwise mark the item.

                     if (currentObject.getRecognitionSource() == PDNSlyceObject.RecognitionSource.RecognitionSourcePDN){
                        
                        Logger.log("TAG searchResults(): No matches, trying Google...");
                        
                        // Switching to Google and back to NotInQueue lets the finally block's
                        // moveToNextInQueue pick this item again. No counter changes: an empty PDN
                        // result leads to a Google search, and an empty Google result leads to
                        // FinishedSuccessNotFound with one more error counted.
                        currentObject.setRecognitionSource(PDNSlyceObject.RecognitionSource.RecognitionSourceGoogle);
                        currentObject.setRecognitionStatus(PDNSlyceObject.RecognitionStatus.RecognitionStatusNotInQueue);
                     } else {
                        Logger.log("ImageRecognitionQueue" +  "searchResults(): Sorry, no matches...");
                        // Counted as an error even though the status says success-not-found.
                        totalItemsWithErrorInQueue++;
                        currentObject.setRecognitionStatus(PDNSlyceObject.RecognitionStatus.RecognitionStatusFinishedSuccessNotFound);
                        PDNStatsTransactionQueue.getInstance().doRegisterScan(currentObject, 0, null);
                     }
                  } else {
                     Logger.log("ImageRecognitionQueue" +  String.format("searchResults(): There are matches here: %d", productArray.size()));
                     totalProcessedItemsInQueue++;
                     // Only the first returned product is used.
                     match = new PDNSlyceObject(productArray.get(0));
                     currentObject.copyFromResultObject(match);
                     currentObject.setRecognitionStatus(PDNSlyceObject.RecognitionStatus.RecognitionStatusFinishedSuccessFound);
                     // A user mapping overrides name and brand only when they are non-empty, and
                     // categories when non-null.
                     PDNMappingObject mapped =  PDNMappingManager.getInstance().getObjectMapped(currentObject);
                     if (mapped != null){
                        String userMappedname = mapped.getUserMappedName();
                        String userMappedBrandName = mapped.getUserMappedBrand();
                        ArrayList<PDNCategory> userMappedCategory = mapped.getUserMappedCategories();

                        if (userMappedname != null && userMappedname.length() > 0){
                           currentObject.setMappedName(userMappedname);
                        }
                        if (userMappedBrandName != null && userMappedBrandName.length()> 0)
                           currentObject.setMappedBrandName(userMappedBrandName);

                        if (userMappedCategory != null){
                           currentObject.setMappedCategory(userMappedCategory);
                        }
                     }
                     // The scan is registered with the number of products returned.
                     PDNStatsTransactionQueue.getInstance().doRegisterScan(currentObject, productArray.size(), null);
                  }

                  storeQueueLocally();

                  // Send notice to delegates
                  for (IImageRecognitionQueue delegate : delegates) {
                     if (delegate != null) {
                        // Delegates get this call for found, not-found and retry outcomes alike.
                        delegate.recognitionStatusSuccess(currentObject);
                     }
                  }

                  // We are done processing. Send the analytics user action for the recognized item
                  if (match != null){
                     sendUserActionItemRecognized(currentObject);
                  }

                  // If was an auto add, we need to add it now
                  if ((match != null) && (SettingsDal.getAutoAddOnFound(context) == true)){
                     match.setSessionAddedFlag(true);
                     match.setAddedToListFlag(true);
                     match.setLocalToken(currentObject.getLocalToken());

                     ImageRecognitionQueue.getInstance().upgradeObjectAndStatus(match);

                     PDNAddToListInfo addToListElement = match.toAddToListInfo();
                     addToListElement.setObjectImage(currentObject.getObjectImage());
                     Bundle b = new Bundle();
                     b.putSerializable("add_to_list_info", addToListElement);

                     // Broadcast notification
                     Intent broadCastIntent = new Intent("com.VelleLin.pdn.common.ON_ADD_TO_LIST");
                     broadCastIntent.putExtras(b);
                     context.sendBroadcast(broadCastIntent);
                  }


               } else {
                  Logger.log("ImageRecognitionQueue"  + "currentInQueue is null");
               }

               // Counters are checked for reset after each result.
               resetQueueCounters();
            } catch (Exception e){}
            finally {
               // The finally block clears the token and starts the next item even when processing
               // above throws; those exceptions are swallowed.
               localTokenInQueue=null;
               moveToNextInQueue();
            }
         }
      };

      SlyceAPI.SlyceSuccessCallback search_update_callback = new SlyceAPI.SlyceSuccessCallback() {
         @Override
         public void searchUpdate(String code, String message) {
            Logger.log("ImageRecognitionQueue" + "searchUpdate(): " + code + " " + message);

            try {
               //
               // Update counters and items.
               // Assume this update is the first one and that the item has been successfully uploaded.
               //

               PDNSlyceObject currentObject = getObjectForLocalToken(localTokenInQueue);

               if (currentObject  != null){

                  currentObject.setRecognitionUploadDate(System.currentTimeMillis());
                  // Marks the item as uploaded; if the app restarts in this state, the constructor
                  // puts it back to NotInQueue.
                  currentObject.setRecognitionStatus(PDNSlyceObject.RecognitionStatus.RecognitionStatusInQueue);

                  storeQueueLocally();
               }
            } catch (Exception e){}

         }
      };

      SlyceAPI.SlyceFailedCallback search_failed_callback = new SlyceAPI.SlyceFailedCallback() {
         @Override
         public void searchFailed(String code, String message, SlyceAPI.SlyceSource source) {
            Logger.log("ImageRecognitionQueue" + code + " " + message + " " + source.toString());

            try {
               // Update counter
               PDNSlyceObject currentObject = getObjectForLocalToken(localTokenInQueue);

               if (currentObject  != null){

                  currentObject.setRecognitionEndDate(System.currentTimeMillis());

                  totalItemsWithErrorInQueue++;
                  // Source goes back to PDN, so any later retry starts from the first source.
                  currentObject.setRecognitionSource(PDNSlyceObject.RecognitionSource.RecognitionSourcePDN);
                  currentObject.setRecognitionStatus(PDNSlyceObject.RecognitionStatus.RecognitionStatusFinishedError);
                  storeQueueLocally();

                  // The error code and message are recorded with the scan.
                  PDNStatsTransactionQueue.getInstance().doRegisterScan(currentObject, 0, String.format("Message code: %s / message: %s", code, message));

                  // Send notice to delegates
                  for (IImageRecognitionQueue delegate : delegates) {
                     if (delegate != null) {
                        delegate.recognitionStatusError(currentObject);
                     }
                  }
               }

               resetQueueCounters();
               Logger.log(String.format("%s.searchResults() failure", TAG));
            } catch (Exception e){

            }  finally {
               // Finally, move to the next item to scan
               localTokenInQueue=null;
               // The failed item stays FinishedError, so this scan skips it; only the constructor
               // resets it.
               moveToNextInQueue();
            }
         }
      };

      // An empty Bundle is passed to SlyceAPI together with the activity class.
      Bundle b = new Bundle();

      // Activity shown by Slyce while a search is running
      Class<?> cls = PDNProgressActivity.class;

      SlyceAPI.setCallbacks(
              search_result_callback,
              search_update_callback,
              search_failed_callback,
              cls,
              b
      );
   }

   /**
    * Builds an array of category names from the item's add-to-list info, then sends a
    * ScanOrSnap2Add user action with name, brand and categories; each is null when the info is
    * null.
    */
   private void sendUserActionItemRecognized(PDNSlyceObject slyceObject)
   {
      String[] categories = null;
      PDNAddToListInfo info = slyceObject.toAddToListInfo();
      ArrayList<PDNCategory> categoryArray = info != null? info.getCategoryArray(): null;
      if(categoryArray != null)
      {
         categories =  new String[categoryArray.size()];
         for(int i=0; i<categoryArray.size(); i++)
         {
            PDNCategory cat = categoryArray.get(i);
            if(cat != null)
            {
               // A null category leaves a null entry at the same index.
               categories[i] = cat.getCategoryName();
            }
         }
      }

      String itemName = (info != null) ? info.getName(): null;
      String itemBrand = (info != null) ? info.getBrand(): null;
      PDN.addUserAction(PDNSignalName.ScanOrSnap2Add,itemName, itemBrand, categories, null, null, null);
      Logger.log("User Action has been sent!!!!!");
   }
}
