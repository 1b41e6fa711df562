package com.raldanex.ovoweb.templateShopping.loader;

import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.util.UrlBuilder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import org.d.c_2;
import org.jsoup.nodes.g;
import org.jsoup.nodes.i;

public class ListingLoader {
    private ShoppingFeed store;
    private ResultListener listener;

    /**
     * Reads the time as GMT. Text that does not parse gives the current time instead of failing.
     */
    private long parseDate(String dateString) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            df.setTimeZone( TimeZone.getTimeZone("GMT") );
            return df.parse(dateString).getTime();
        } catch (ParseException e) {
            return new Date().getTime();
        }
    }

    private void parseTemplate(g root){
        ShoppingItem item = new ShoppingItem();
        // Parse the api info
        item.setLink( root.e("template template_type type_name").isEmpty()
                ? "" : root.e("template template_type type_name").d().z() );
        item.setCategory( root.e("template live_preview_url").isEmpty()
                ? "" : root.e("template live_preview_url").d().z() );
        item.setThumbnail( root.e("template downloads").isEmpty()
                ? "0" : root.e("template downloads").d().z() );
        item.setPriceLabel( root.e("template price").isEmpty()
                ? "-" : root.e("template price").d().z() );
        item.setSummary( root.e("template exc_price").isEmpty()
                ? "-" : root.e("template exc_price").d().z() );
        item.setPrice( root.e("template id").isEmpty()
                ? "0" : root.e("template id").d().z() );
        item.setTimestamp( root.e("template update_date").isEmpty() ? new Date().getTime()
                : parseDate(root.e("template update_date").d().z()) );
        // Parse the screenshots
        for ( i shot : root.e("template screenshots_list screenshot")) {
            if (shot.e("main_preview") != null) {
                item.setDescription( shot.e("uri").d().z() );
                break;
            }
        }
        // If no main preview screenshot was found, take any
        if ( item.getDescription().isEmpty() )
            item.setDescription( root.e("template screenshots_list screenshot").c("url").d().z() );
        // Use the short description property as title
        for ( i prop : root.e("template properties property")) {
            // The property name is matched ignoring case and surrounding whitespace, and the first
            // match wins.
            if (prop.e("propertyName").b().trim().equalsIgnoreCase("short description")) {
                item.setTitle(prop.e("propertyValues propertyValue").b());
                break;
            }
        }
        // Without a "short description" property, the title repeats the value set as link.
        if ( item.getTitle() == null )
            item.setTitle( item.getLink() );
        store.addItem(item);
    }

    public void fetchTemplates(ShoppingFeed store, List<String> templateUrls) {
        this.store = store;
        for (String templateUrl : templateUrls) {
            try {
                StringBuilder sb = new StringBuilder();
                URLConnection con = new URL( UrlBuilder.getTemplateUrl(templateUrl) ).openConnection();
                Scanner       scanner = new Scanner( con.getInputStream() );
                // nextLine drops line terminators, so the lines are joined with no separator
                // between them.
                while( scanner.hasNext() )
                    sb.append( scanner.nextLine() );
                g root = c_2.a(sb.toString(), "", org.d.c.g.c());
                parseTemplate(root);
            } catch (IOException e) {
                // No-results is signalled only when the failing URL equals the last one, ignoring
                // case, and nothing has been added yet. onComplete still follows.
                if (templateUrls.get(templateUrls.size() - 1).equalsIgnoreCase(templateUrl))
                    if ( this.store.getItems().isEmpty() )
                        listener.onNoResults();
            }
        }
        // Always called, even for an empty list or after onNoResults. listener must be set.
        listener.onComplete(this.store);
    }

    public void setListener(ResultListener listener){
        this.listener = listener;
    }

    // Callbacks
    public interface ResultListener {
        void onNoResults();
        void onComplete(ShoppingFeed store);
    }
}
