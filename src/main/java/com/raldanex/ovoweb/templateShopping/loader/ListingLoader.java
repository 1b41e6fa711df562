/*
 * Fetches template records one URL at a time, parses each XML response into a shopping item, and
 * appends the item to a feed. When all URLs are done it reports the finished feed through a
 * listener. fetchTemplates stores the feed for parseTemplate to use, so the two must run in that
 * order on one instance. setListener must be called before fetching.
 */
package com.raldanex.ovoweb.templateShopping.loader;

import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.templateShopping.model.ShoppingItem;
import com.raldanex.ovoweb.util.ShopHost;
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

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ListingLoader {
    private ShoppingFeed store;
    private ResultListener listener;

    /**
     * A new formatter is made on each call so no SimpleDateFormat state is shared. Text that does
     * not fit the pattern yields the current time, so the item looks just updated.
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

    /**
     * Each field comes from the first matching element under template, with a fixed default when
     * it is absent: an empty string, "0", "-" or the current time.
     */
    private void parseTemplate(Document root){
        ShoppingItem item = new ShoppingItem();
        // Parse the api info
        item.setLink( root.select("template template_type type_name").isEmpty()
                ? "" : root.select("template template_type type_name").first().text() );
        item.setCategory( root.select("template live_preview_url").isEmpty()
                ? "" : root.select("template live_preview_url").first().text() );
        item.setThumbnail( root.select("template downloads").isEmpty()
                ? "0" : root.select("template downloads").first().text() );
        item.setPriceLabel( root.select("template price").isEmpty()
                ? "-" : root.select("template price").first().text() );
        item.setSummary( root.select("template exc_price").isEmpty()
                ? "-" : root.select("template exc_price").first().text() );
        item.setPrice( root.select("template id").isEmpty()
                ? "0" : root.select("template id").first().text() );
        item.setTimestamp( root.select("template update_date").isEmpty() ? new Date().getTime()
                : parseDate(root.select("template update_date").first().text()) );
        // Parse the screenshots
        for ( Element shot : root.select("template screenshots_list screenshot")) {
            if (!shot.select("main_preview").isEmpty()) {
                item.setDescription( shot.select("uri").first().text() );
                break;
            }
        }
        // If no main preview screenshot was found, take any; a template without screenshots keeps
        // a null description
        if ( (item.getDescription() == null || item.getDescription().isEmpty())
                && !root.select("template screenshots_list screenshot uri").isEmpty() )
            item.setDescription( root.select("template screenshots_list screenshot").select("uri").first().text() );
        // Use the short description property as title
        for ( Element prop : root.select("template properties property")) {
            // The name match ignores case and surrounding spaces; text() joins all values of the
            // property with spaces.
            if (prop.select("propertyName").text().trim().equalsIgnoreCase("short description")) {
                item.setTitle(prop.select("propertyValues propertyValue").text());
                break;
            }
        }
        // A matching property with no value gives an empty title, which is not null and so skips
        // this fallback.
        if ( item.getTitle() == null )
            item.setTitle( item.getLink() );
        store.addItem(item);
    }

    public void fetchTemplates(ShoppingFeed store, List<String> templateUrls) {
        this.store = store;
        for (String templateUrl : templateUrls) {
            try {
                StringBuilder sb = new StringBuilder();
                URLConnection con = new URL( ShopHost.rebase(UrlBuilder.buildRequestUrl(templateUrl)) ).openConnection();
                // Lines are appended without separators, and hasNext stops once only whitespace
                // remains.
                Scanner       scanner = new Scanner( con.getInputStream() );
                while( scanner.hasNext() )
                    sb.append( scanner.nextLine() );
                // XML parsing with an empty base URI keeps the element tree as the response wrote
                // it.
                Document root = Jsoup.parse(sb.toString(), "", org.jsoup.parser.Parser.xmlParser());
                parseTemplate(root);
            } catch (IOException e) {
                // onNoResults fires only when the failing URL matches the last one, ignoring case,
                // and no item has been parsed. If both of two URLs fail it fires once, and
                // onComplete still follows. Other exception types are not caught here.
                if (templateUrls.get(templateUrls.size() - 1).equalsIgnoreCase(templateUrl))
                    if ( this.store.getItems().isEmpty() )
                        listener.onNoResults();
            }
        }
        // Runs on every call, including one with an empty URL list.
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
