/*
 * Builds a full-screen PopupWindow from a layout inflated for a view group of the given activity,
 * optionally sets its text, and wires a close button that dismisses it and can also finish the
 * activity. The constructors do all setup, and popupShow later shows the popup centered on its own
 * layout view.
 */
package com.VelleLin.pdn.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.VelleLin.pdn.R;

/*
 * WARNING. This class assumes that the layout has a text view with id "popup_text1"
 * and a close button with id "close_custom_dialog"
 */

public class InfoPopupManager {

	/**
	 * Stays null when inflation gives no layout, and popupShow then logs instead of showing.
	 */
	PopupWindow popup;
	ViewGroup viewGroup;
	View layout;

	public  InfoPopupManager(final Activity parentActivity, final String popupText, final boolean closeButtonShouldFinishActivity,
									int viewGroupId, int layoutId)
	{
      preparePopup(parentActivity, popupText, closeButtonShouldFinishActivity, viewGroupId, layoutId);
	}

	public  InfoPopupManager(final Activity parentActivity, final boolean closeButtonShouldFinishActivity, int viewGroupId, int layoutId)
	{
      preparePopup(parentActivity, null, closeButtonShouldFinishActivity, viewGroupId, layoutId);
	}

	/**
	 * No text is set and the close button does not finish the activity.
	 */
	public  InfoPopupManager(final Activity parentActivity, int viewGroupId, int layoutId)
	{
      this(parentActivity, false, viewGroupId, layoutId);
	}

   private void preparePopup(final Activity parentActivity,final String popupText, final boolean closeButtonShouldFinishActivity,
                             int viewGroupId, int layoutId) {
      LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService
              (parentActivity.LAYOUT_INFLATER_SERVICE);

      // The view group only supplies layout parameters; inflate does not attach the layout to it,
      // and a null group is logged but not fatal.
      this.viewGroup = (ViewGroup) parentActivity.findViewById(viewGroupId);

      if (viewGroup== null){
         Logger.log("InfoPopupManager.preparePopup() viewGroup is null");
      }

      this.layout = inflater.inflate(layoutId,
              viewGroup, false);

      if (layout!= null){

         popup = new PopupWindow(parentActivity);

         // Text
         if (popupText != null){
            // Text is applied only when popupText is non-null; a missing text view is logged.
            TextView popup_text = (TextView) layout.findViewById(R.id.popup_text1);
            if (popup_text != null) {
               popup_text.setText(popupText);
            } else {
               Logger.log("InfoPopupManager.preparePopup() textView is null");
            }
         }

         // Button action
         Button button =  (Button) layout.findViewById(R.id.close_custom_dialog);
         // The layout must contain close_custom_dialog; the popup is dismissed before the activity
         // is optionally finished.
         button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               popup.dismiss();

               if (closeButtonShouldFinishActivity == true){
					//TODO: Check that this works fine for multiple Activities having popups
					parentActivity.finish();
               }
            }
         });

         // Finalize
         popup.setContentView(layout);
         popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
         popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
         // The popup is not focusable; its size fills the screen in both directions.
         popup.setFocusable(false);

         popup.setBackgroundDrawable(new BitmapDrawable());

      } else {
         Logger.log("InfoPopupManager.preparePopup() layout is null");
      }
   }

   @SuppressWarnings("UnusedDeclaration")
   public void popupShow() {
      if (layout != null) {
         // Showing is posted to the layout view rather than done inline; the popup is centered
         // with no offset.
         layout.post(new Runnable() {
            public void run() {
               if (popup != null) {
                  popup.showAtLocation(InfoPopupManager.this.layout, Gravity.CENTER, 0, 0);
               } else {
						Logger.log("InfoPopupManager.popupShow().run() popup is null");
               }
            }
         });
      } else {
         Logger.log("InfoPopupManager.popupShow() layout is null");
      }
   }

}
