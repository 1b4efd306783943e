/*
 * Builds an invite email whose HTML body mixes localized string resources with fixed store, site
 * and social links, and opens the system chooser so the user picks an app to send it. It records
 * an analytics event first and needs a context able to start activities.
 */
package com.VelleLin.Shopper.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import com.VelleLin.Shopper.light.R;
import com.flurry.android.FlurryAgent;

public class InviteFriendEmailManager {

    Context context;

    public InviteFriendEmailManager(Context context)
    {
        this.context=context;
    }

    public void emailClient()
    {
        // The event is logged before anything else, so it counts even if starting the chooser then
        // fails.
        FlurryAgent.onEvent("SHARE_INVITE_EMAIL");
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser toward apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.tell_friend_email_subject));
        Uri uri1;
        Uri uri2;
        Uri uri3;
        Uri uri4;
        Uri uri5;
        Uri uri6;
        uri1 = Uri.parse("https://itunes.apple.com/us/app/list-app-lite/id000000000?mt=8");
        uri2 = Uri.parse("http://bit.ly/example1");
        uri3 = Uri.parse("http://bit.ly/example2");
        uri4 = Uri.parse("http://www.listapp.example/");
        uri5 = Uri.parse("http://www.facebook.com/ListApp");
        uri6 = Uri.parse("http://twitter.com/#!/listapp");
        Uri amazon =Uri.parse("https://www.amazon.com/dp/B000000000");

        StringBuilder sb = new StringBuilder();
        sb.append(context.getResources().getString(R.string.emailBodyText1));
        sb.append("<br/><br/>");
        sb.append(context.getResources().getString(R.string.emailBodyText2));
        // Each link shows its own address as the anchor text; the site link appears here and again
        // after the visit-us text.
        sb.append("<br/><a href=\"" + uri4 + "\">" + uri4.toString() + "</a><br/><br/>");
        sb.append(context.getResources().getString(R.string.emailBodyText3));	//intro text
        sb.append("<br/><br/>");
        sb.append(context.getResources().getString(R.string.emailBodyTextIphone));	//apple store title text
        sb.append(" <a href=\"" + uri1 + "\">" + uri1.toString() + "</a>");
        sb.append("<br/>");
        sb.append(context.getResources().getString(R.string.emailBodyTextAndroid)); //android market title text
        sb.append(" <a href=\"" + uri3 + "\">" + uri3.toString() + "</a>");
        sb.append("<br/><br/>");
        sb.append(context.getResources().getString(R.string.emailBodyTextGreatDay));	//closing text
        sb.append("<br/>");
        sb.append(context.getResources().getString(R.string.emailBodyTextShopperTeam));
        sb.append("<br/>");
        sb.append(context.getResources().getString(R.string.emailBodyText4)); //thanks text
        sb.append("<br/><br/>");
        sb.append(context.getResources().getString(R.string.emailBodyTextVisitUs));	//visit us text
        sb.append(" <a href=\"" + uri4 + "\">" + uri4.toString() + "</a>");
        sb.append("<br/>");
        sb.append(context.getResources().getString(R.string.emailBodyTextFollowUs)); //follow us text
        sb.append("<br/>");
        sb.append("Facebook: ");	//facebook
        sb.append("<a href=\"" + uri5 + "\">" + uri5.toString() + "</a>");
        sb.append("<br/>");
        sb.append("Twitter: ");	//twitter
        sb.append("<a href=\"" + uri6 + "\">" + uri6.toString() + "</a>");
        sb.append("<br/>");
        // Html.fromHtml turns the markup into a Spanned, so EXTRA_TEXT carries styled text with
        // clickable links rather than raw tags, and each br tag becomes a line break.
        Spanned emailText = Html.fromHtml("<html><body>"+sb.toString()+"</body></html>");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
        // The chooser title is a fixed string rather than a resource.
        context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

}
