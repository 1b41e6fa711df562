package com.raldanex.ovoweb.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.loader.CategoryLoader;
import com.raldanex.ovoweb.templateShopping.loader.ListingLoader;
import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.util.UrlBuilder;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.io.IOUtils;

/**
 * Shopping service, used to fetch the latest products and store locally.
 */
public class ShoppingService extends IntentService {

    /**
     * Used to avoid multiple running calls of this service.
     */
    public static boolean isRunning = false;
    /**
     * Only the "shopping_feed_items" entry is ever put here, and each successful load replaces it.
     */
    private Bundle feedBundle = new Bundle();

    /**
     * Default public constructor.
     */
    public ShoppingService() {
        super("ShoppingService");
    }

    /**
     * Loads the list of categories into a new feed.
     * @return The generated feed.
     */
    private ShoppingFeed loadFeed() {
        String templateCategoryUrl = UrlBuilder.getAltRelativePath();
        String categoryUrl = UrlBuilder.getRelativePath();
        String mainUrl = UrlBuilder.getAltPrefixedPath();
        String flashUrl = UrlBuilder.getPrefixedPath();
        CategoryLoader categoryLoader = new CategoryLoader();
        final ShoppingFeed categoryFeed = new ShoppingFeed();
        // A load failure records an error code and stops the service. The feed is still returned
        // to the caller either way.
        categoryLoader.setErrorListener(new CategoryLoader.ErrorListener() {
            @Override
            public void onError() {
                reportErrorAndStop();
            }
        });
        categoryLoader.setStore(categoryFeed);
        categoryLoader.loadCategories(categoryUrl, templateCategoryUrl,
                mainUrl, flashUrl);
        return categoryFeed;
    }

    /**
     * Stores the number of new articles into the shared preferences file.
     * @param preferences Preferences file used by the app.
     * @param value Items count.
     */
    private void saveItemCount(SharedPreferences preferences, int value){
        //Writes in preferences the number of articles
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("general_no_of_shopping_articles", value);
        // commit() writes synchronously, so the count is on disk before the service can stop.
        editor.commit();
    }

    /**
     * Serializes the bundle to string and stores it into the preferences file.
     * @param bundle Bundle to read data from.
     * @param dataKey Data key, used to uniquely store the data into preferences.
     * @param errorKey Key of the error code, reset once the data is stored.
     */
    private void saveBundle(Bundle bundle, String dataKey, String errorKey) {
        String encodedFeed = null;
        // The Parcel is taken from the platform pool and is recycled in the finally block even if
        // encoding throws.
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The marshalled Parcel bytes go through IOUtils.write into out, and out.toByteArray() supplies the bytes
            // that are Base64-encoded.
            IOUtils.write(parcel.marshall(), out);
            byte[] bytes = out.toByteArray();
            encodedFeed = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
        } finally {
            parcel.recycle();
        }
        // On IOException encodedFeed stays null, so neither the data nor the error-code reset is
        // written.
        if (encodedFeed != null){
            SharedPreferences.Editor editor = getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE).edit();
            editor.putString(dataKey, encodedFeed);
            // Zero clears any code left by reportErrorAndStop, and only after new data has been
            // stored.
            editor.putInt(errorKey, 0);
            editor.commit();
        }
    }

    /**
     * Handles the resulting feed and pushes it into the bundle
     * @param result ShoppingFeed containing the loaded items.
     */
    private void onFeedLoaded(ShoppingFeed result) {
        // An empty result is treated as a failure, and the saved date and item count are left
        // untouched.
        if (result.getItems().isEmpty()) {
            reportErrorAndStop();
        } else {
            // The saved date and new-item count are updated before the feed itself is stored.
            updateSavedState(result);
            feedBundle.putSerializable("shopping_feed_items", result);
            saveBundle(feedBundle, "shopping_feed_data_key", "shopping_error_code");
        }
    }

    /**
     * Fetches a list of templates given the list of ids.
     * @param ids List of ids identifying each template
     */
    private void fetchFeed(List<String> ids, final ShoppingFeed store){
        ListingLoader listingLoader = new ListingLoader();
        listingLoader.setListener(new ListingLoader.ResultListener() {
            @Override
            public void onNoResults() {
                reportErrorAndStop();
            }

            @Override
            public void onComplete(ShoppingFeed newStore) {
                onFeedLoaded(newStore);
            }
        });
        listingLoader.fetchTemplates(store, ids);
    }

    /**
     * Records an error code in the preferences file and stops the service.
     */
    private void reportErrorAndStop(){
        Calendar calendar = Calendar.getInstance();
        // MILLISECOND is the millisecond within the current second, so the code is 0 to 999. For
        // example, 7.342 s past the minute gives 342.
        int currentMillis = calendar.get(Calendar.MILLISECOND);
        SharedPreferences.Editor editor = getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE).edit();
        editor.putInt("shopping_error_code", currentMillis).commit();
        stopSelf();
    }

    /**
     * Updates the saved date and stores the number of new items available.
     * @param categoryFeed Category ShoppingFeed containing the list of Item instances with their date.
     */
    private void updateSavedState(ShoppingFeed categoryFeed){
        // With a saved date of 100 and item dates [future, 150, 120, 90, 130], future is 1 and
        // newItems is 2 (150 and 120). Counting stops at 90, so 130 is not counted, and 150
        // becomes the new saved date.
        int newItems = 0;
        final SharedPreferences preferences = getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE);
        long date = preferences.getLong("shopping_saved_date", 0);
        if (categoryFeed != null){
            boolean countNewItems = true;
            int future = 0;
            // Future-dated items are always counted in future. Other items are counted as new only
            // until the first one not newer than the saved date, so the count assumes newest-first
            // order.
            for (int i=0;i<categoryFeed.getCount();i++){
                if (categoryFeed.getItem(i).getTimestamp()>new Timestamp(new Date().getTime()).getTime()){
                    future++;
                } else if (countNewItems){
                    if (categoryFeed.getItem(i).getTimestamp() > date){
                        newItems++;
                    } else {
                        countNewItems = false;
                    }
                }
            }
            // The saved date is taken from index future, which is the first non-future item only
            // when all future-dated items come first. When every item is future-dated, it stays.
            if (future < categoryFeed.getCount()) {
                long time = categoryFeed.getItem(future).getTimestamp();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("shopping_saved_date", time);
                editor.commit();
            }
        }
        saveItemCount(preferences, newItems);
    }

    @Override
    public void onDestroy() {
        // The flag is only cleared here, so every start is ignored until this instance is
        // destroyed.
        isRunning = false;
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     * Loads the category feed, then fetches the templates, up to the maximum number of 4.
     * Finally it stores the results inside the application storage.
     * @param intent The started intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Deliveries that arrive while isRunning is true are ignored.
        if (!isRunning){
            isRunning = true;
            ShoppingFeed categoryFeed = loadFeed();
            HashMap<String, TreeSet<String>> categories = categoryFeed.getGroups();
            HashMap<String, String> groups = categoryFeed.getValues();
            if (!categories.isEmpty() || !groups.isEmpty()){
                // The selected category text is mapped through the values to a group key, and that
                // key then selects the template id set.
                TreeSet<String> ids = categories.get(groups.get(ShoppingActivity.categoryText));
                // A category the lists do not map has no ids: nothing is fetched, which reports the
                // load as failed.
                if (ids == null) ids = new TreeSet<>();
                int limit = 4;
                // The count is capped at limit. For example, 7 ids give 4 and 2 ids give 2.
                int max = limit >= ids.size() ? ids.size() : limit;
                // The TreeSet copy keeps its sorted order, so the first max ids in that order are
                // fetched.
                List<String> selectedIds = new ArrayList<>(ids).subList(0, max);
                fetchFeed(selectedIds, categoryFeed);
            }
        }
    }
}
