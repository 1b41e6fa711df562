/*
 * Downloads category data from two or more text sources in a fixed order and builds a
 * category-to-template grouping plus a display-name lookup for a shopping feed. The first source
 * supplies display names, the second assigns templates to categories, and any later source fills a
 * Featured group. A hardcoded Free group is added last. The three maps belong to the instance and
 * are never cleared, so repeated loads add to earlier results. The feed and the error listener
 * must be set before loading, because both are dereferenced.
 */
package com.raldanex.ovoweb.templateShopping.loader;

import com.raldanex.ovoweb.templateShopping.model.ShoppingFeed;
import com.raldanex.ovoweb.util.ShopHost;
import com.raldanex.ovoweb.util.UrlBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.UncheckedIOException;

public class CategoryLoader {
    private ShoppingFeed            store;
    private ErrorListener           errorListener;
    /**
     * Fixed id set that becomes the Free group at the end of every load.
     */
    private TreeSet<String>         freeTemplateIds;
    /**
     * Maps a display name to its category identifier, plus the fixed Featured and Free entries
     * that map to themselves.
     */
    private HashMap<String, String> categoryKeys;
    /**
     * Maps a category identifier to its display name, filled only from the first source.
     */
    private HashMap<String, String> categoryNames;
    /**
     * Maps a category identifier to its template ids; TreeSet keeps the ids unique and in string
     * order.
     */
    private HashMap<String, TreeSet<String>> categoryTemplates;

    public void setStore(ShoppingFeed store){
        this.store = store;
    }

    public void setErrorListener(ErrorListener errorListener){
        this.errorListener = errorListener;
    }

    public CategoryLoader(){
        freeTemplateIds     = new TreeSet<String>( Arrays.asList("55227", "55108", "53136", "52648", "51655",
             "52524", "51695", "51696", "51694", "51693", "51691", "51690", "51689", "51688", "51687", "51685", "51684", "51682",
             "51680", "51679", "51678", "51677", "51676", "51675", "51584", "51586", "51587", "51589", "51590", "51593", "51594",
             "51595", "51597", "51599", "51601", "51607", "51613", "51621", "51623", "51626", "51551", "51552", "51553", "51554",
             "51555", "51556", "51557", "51558", "51559", "51560", "51564", "51565", "51567", "51568", "51573", "51575", "51576",
             "51577", "51578", "51579", "51580", "51581", "51582", "51583", "51524", "51525", "51526", "51527", "51529", "51531",
             "51532", "51533", "51534", "51535", "51536", "51537", "51538", "51539", "51540", "51541", "51542", "51543", "51544",
             "51545", "51547", "51548", "51549", "51550", "51495", "51496", "51497", "51498", "51499", "51500", "51501", "51502",
             "51503", "51504", "51506", "51507", "51508", "51510", "51511", "51514", "51515", "51516", "51518", "51519", "51520",
             "51521", "51522", "51523", "51453", "51467", "51468", "51469", "51471", "51472", "51473", "51474", "51477", "51478",
             "51479", "51480", "51481", "51483", "51484", "51485", "51486", "51487", "51488", "51489", "51490", "51492", "51493",
             "51494", "51673", "51672", "51671", "51670", "51668", "51664", "51663", "51660", "51652", "51656", "51651", "51648",
             "51647", "51646", "51644", "51643", "51642", "51641", "51639", "51638", "51637", "51434", "51449", "51451") );
        categoryTemplates   = new HashMap<String, TreeSet<String>>();
        categoryNames       = new HashMap<String, String>();
        categoryKeys        = new HashMap<String, String>();
    }

    /**
     * The position of each source decides how its response is parsed, so callers must pass the
     * names source first and the template pairs second. Each source is fetched once; a failed
     * fetch reports to the listener and the loop moves on, so later sources still load.
     */
    public void loadCategories(String... args){
        // Both separators are regex metacharacters; unquoted, "|" would split between every
        // character and "$" would only match at the end of the text.
        String lineSeparator  = Pattern.quote("$");
        String fieldSeparator = Pattern.quote("|");
        String response;
        for (int i = 0; i < args.length; i++){
            try {
                response = Jsoup
                        .connect( ShopHost.rebase(UrlBuilder.getBaseUrl()) + args[i] + UrlBuilder.getUrlSuffix() )
                        .ignoreContentType(true).execute().body();
                // For a body "12|Books$13|Music$" this gives the lines "12|Books" and "13|Music",
                // because split drops trailing empty strings.
                String[] lines = response.split(lineSeparator);
                for (String line : lines) {
                    if (!line.trim().isEmpty()) {
                        // In the first two sources each non-blank line needs at least two fields,
                        // or reading tokens[1] fails.
                        String[] tokens = line.split(fieldSeparator);
                        String categoryName, templateId;
                        // First source lists category names, second template/category pairs, any further one featured ids
                        switch (i) {
                            case 0:
                                categoryName = tokens[0].trim();
                                categoryNames.put(categoryName, tokens[1].trim());
                                break;
                            case 1:
                                categoryName = tokens[1].trim();
                                templateId = tokens[0].trim();
                                // This local set shadows the feed field only inside this case.
                                TreeSet<String> store = categoryTemplates.get(categoryName);
                                if (store != null) {
                                    store.add(templateId);
                                } else {
                                    // Reached only the first time a category appears, so its key
                                    // is registered once even when many templates follow.
                                    store = new TreeSet<String>();
                                    store.add(templateId);
                                    categoryTemplates.put(categoryName, store);
                                    // A category in the second source that the first source did
                                    // not name has no display name, and a display name of
                                    // "adult", in any case, keeps the category out of the keys,
                                    // but its templates are still grouped.
                                    String displayName = categoryNames.get(categoryName);
                                    if (displayName != null && !displayName.equalsIgnoreCase("adult")) {
                                        // Keyed by display name, so when two categories share a
                                        // name only the later identifier is kept.
                                        categoryKeys.put(displayName, categoryName);
                                    }
                                }
                                break;
                            default:
                                // Each line replaces the whole Featured set, so with several lines
                                // or sources only the last non-blank line survives; the tokens
                                // here are not trimmed.
                                categoryTemplates.put("Featured", new TreeSet<String>(Arrays.asList(tokens)));
                                categoryKeys.put("Featured", "Featured");
                                break;
                        }
                    }
                }
            } catch (IOException | UncheckedIOException ex) {
                // Called once per failed source, with no detail about which source failed.
                errorListener.onError();
            }
        }
        // Runs after every source, overriding any Free category the sources supplied, and puts the
        // field's own set into the map rather than a new one.
        categoryTemplates.put("Free", freeTemplateIds);
        categoryKeys.put("Free", "Free");
        if ( !categoryTemplates.isEmpty() )
            store.setGroups(categoryTemplates);
        if ( !categoryKeys.isEmpty() )
            store.setValues(categoryKeys);
    }

    // Callbacks
    public interface ErrorListener {
        void onError();
    }
}
