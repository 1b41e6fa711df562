/*
 * Tests the template shop, ShoppingActivity, against a local ShopServer and supplies the static
 * helpers that the other shop tests import. startStandIn starts the server on a free port, puts
 * its address in the ShopHost.PROPERTY system property, resets ShoppingService.isRunning and makes
 * AsyncTasks run inline; stopStandIn stops the server and removes the property. The usual order is
 * open() to build and idle the activity, then runStartedService() to run the catalogue load the
 * activity asked for. After that, tests interact through touches dispatched to the activity,
 * clicks on card children found by index, and the bottom chooser dialog. Static state such as
 * ShoppingActivity.itemsInCart and FileProvider's cache lives on across tests in the same JVM.
 */
package com.raldanex.ovoweb.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.launcher.Launcher;
import com.raldanex.ovoweb.services.ShoppingService;
import com.raldanex.ovoweb.standin.ShopServer;
import com.raldanex.ovoweb.templateShopping.ShoppingActivity;
import com.raldanex.ovoweb.templateShopping.goods.CheckOutView;
import com.raldanex.ovoweb.util.ShopHost;
import com.raldanex.ovoweb.util.UrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ShopTest {

    /**
     * Started in setUp for each test; tests change its answers through setDown and answer.
     */
    private ShopServer server;
    private Context context;

    /** Starts the shop stand-in and points the shop's base-URL setting at it; AsyncTasks run at once. */
    static ShopServer startStandIn() throws Exception {
        // Runs every AsyncTask on the calling thread so that loading finishes inside idle instead
        // of on Robolectric's paused executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShopServer server = new ShopServer();
        // start(0) picks a free port and returns the server's base address; the app's URLs are
        // built from this property.
        System.setProperty(ShopHost.PROPERTY, server.start(0));
        // isRunning is static and may still be true from an earlier test; clearing it lets the
        // activity request the service again.
        ShoppingService.isRunning = false;
        return server;
    }

    static void stopStandIn(ShopServer server) {
        server.stop();
        // Removing the property means nothing run later builds URLs against the stopped server.
        System.clearProperty(ShopHost.PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        server = startStandIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        stopStandIn(server);
    }

    static void idle() {
        // Advances the main looper by three seconds of simulated time, running posted and delayed
        // work due in that window, such as animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Builds and idles the shop. It only requests ShoppingService, so callers that need the
     * catalogue follow with runStartedService.
     */
    static ActivityController<ShoppingActivity> open() {
        ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShoppingActivity.class)).setup();
        idle();
        return controller;
    }

    /** Runs the service the app started, as the system would. */
    static void runStartedService() {
        // Takes the oldest recorded start. A test that calls this twice needs two starts, such as
        // one after a retry or a refresh.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(ShoppingService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run IntentServices by itself, so the intent is handled here on the
        // test thread and the service destroyed. The idle that follows lets the activity react to
        // what the service stored.
        Robolectric.buildIntentService(ShoppingService.class, started).create().handleIntent().destroy();
        idle();
    }

    private RecyclerView catalogue(ShoppingActivity activity) {
        RecyclerView list = activity.findViewById(R.id.goods_recyclerview);
        // Fails when the list is absent, as when the error view has taken its place.
        assertNotNull("catalogue not shown", list);
        idle();
        return list;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only children that were laid out are read, so titles beyond the visible area are
        // missing; rows without a title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Goes from the launcher's menu through the first service run, which reports four new
     * templates and shows six cards, to a refresh that finds nothing new.
     */
    @Test
    public void catalogueLoadsThroughTheServiceAndPages() throws InterruptedException {
        // The launcher's "market" item opens the shop.
        com.raldanex.ovoweb.intro.IntroActivity intro = Launcher.launch();
        idle();
        intro.findViewById(R.id.more).performClick();
        idle();
        intro.findViewById(R.id.market).performClick();
        idle();
        Intent market = shadowOf(intro).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), market.getComponent().getClassName());
        ActivityController<ShoppingActivity> controller = Robolectric.buildActivity(ShoppingActivity.class, market).setup();
        idle();
        runStartedService();
        // The toast counts the templates that are new since the last run; the second run below
        // must report none.
        assertEquals("4 new template(s)", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        RecyclerView list = catalogue(controller.get());
        List<String> titles = titles(list);
        assertTrue(titles.toString(), titles.contains("Landing Page"));
        // The service stores the first page; scrolling to its end loads the next one.
        assertTrue(titles.toString(), titles.contains("Bistro"));
        assertEquals(6, list.getAdapter().getItemCount());
        // Each card shows its picture from the stand-in (320 pixels wide; the grey placeholder is 100).
        for (int i = 0; i < list.getChildCount(); i++) awaitPicture(list.getChildAt(i));

        // Pull to refresh runs the service again; nothing is new this time.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener refresh =
                org.robolectric.util.ReflectionHelpers.getField(controller.get().findViewById(R.id.goods_recyclerview).getParent(), "mListener");
        // The SwipeRefreshLayout's listener is read from its private mListener field and called
        // directly, as a finished pull gesture would.
        refresh.onRefresh();
        runStartedService();
        assertEquals("no new article", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The card showing the template with this title. */
    private static ViewGroup card(RecyclerView list, String title) {
        // Only laid-out rows are searched. The row's first child is returned, the card group whose
        // children the tests index into.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.title);
            if (view != null && view.getText().toString().equals(title)) {
                return (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            }
        }
        throw new AssertionError("no card " + title + " in " + titles(list));
    }

    private static View miniBar(ViewGroup card, int index) {
        // The tests use child 2 of the mini bar to share and child 3 to add an item to the cart or
        // remove it from there.
        return ((ViewGroup) card.findViewById(R.id.mini_bar)).getChildAt(index);
    }

    /** Taps the screen where the view shows: the touch goes through the activity's window to whatever lies on top there. */
    private static void tap(ShoppingActivity activity, View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        // Fails when the view has no visible area, for example when it lies off screen or under a
        // hidden parent.
        assertTrue(view.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long now = android.os.SystemClock.uptimeMillis();
        // Both events share the same down time, and the up comes 50 ms after the down.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void chooseCategory(ShoppingActivity activity, String category) {
        // Opens the guillotine menu by tapping its hamburger, then taps the item whose text equals
        // the category; only menu rows that were laid out are searched.
        tap(activity, activity.findViewById(R.id.content_hamburger));
        RecyclerView menu = activity.findViewById(R.id.guillotine_listview);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = menu.getChildAt(i).findViewById(R.id.guillotine_text_item);
            if (item.getText().toString().equals(category)) {
                tap(activity, item);
                return;
            }
        }
        throw new AssertionError("no category " + category);
    }

    /** Picks the first app the chooser dialog offers and returns the intent it starts. */
    private Intent choose(ShoppingActivity activity, String title) {
        androidx.fragment.app.DialogFragment chooser = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("fragment_bottom_base_dialog");
        assertNotNull(chooser);
        // The title check makes sure the chooser that is open is the one the test expects.
        assertEquals(title, ((TextView) chooser.getDialog().findViewById(R.id.bottom_dialog_title)).getText().toString());
        android.widget.ListView apps = chooser.getDialog().findViewById(R.id.bottom_dialog_list);
        // Picks position 0, the first app the chooser offers, which is why tests install a single
        // app for each action.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers an activity of org.example.app with one filter, so that intents for the action
     * resolve and the app's chooser has an entry; a MIME type is used when given, otherwise the
     * scheme.
     */
    private void installApp(String action, String type, String scheme) throws Exception {
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        if (type != null) {
            filter.addDataType(type);
        } else {
            filter.addDataScheme(scheme);
        }
        android.content.ComponentName app = new android.content.ComponentName("org.example.app", "org.example.app.Main");
        // Every call uses the same component, so a test that installs twice adds a second filter
        // to one activity.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * With the server down, the first service run leaves the error view. After the server is
     * switched back, retry asks for another run, which fills six cards.
     */
    @Test
    public void serverDownShowsErrorViewAndRetryLoads() {
        server.setDown(true);
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        View retry = controller.get().findViewById(R.id.errorStateButton);
        assertNotNull("no error view", retry);

        server.setDown(false);
        // Retry starts the service again, which is why runStartedService follows.
        retry.performClick();
        runStartedService();
        assertEquals(6, catalogue(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void catalogueLoadsWhenTheCategoryListFails() {
        // A null answer for the category-list address makes that one request fail while the
        // catalogue request still succeeds.
        server.answer(UrlBuilder.getBaseUrl() + UrlBuilder.getRelativePath() + UrlBuilder.getUrlSuffix(), null);
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        assertEquals(6, catalogue(controller.get()).getAdapter().getItemCount());
    }

    /**
     * A stored category that the shop no longer lists produces the error view. Choosing Free from
     * the menu and then retrying loads the full catalogue.
     */
    @Test
    public void aSavedCategoryTheShopNoLongerListsShowsTheErrorViewUntilAnotherIsChosen() {
        // Written straight into the shop's preference file before the activity is built, so it
        // reads Toys while starting up.
        context.getSharedPreferences("preferences.ovo_software.shopping", Context.MODE_PRIVATE).edit()
                .putString("category_text_key", "Toys").commit();
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        View retry = controller.get().findViewById(R.id.errorStateButton);
        assertNotNull("no error view", retry);

        // With no catalogue stored, the menu lists Free alone.
        chooseCategory(controller.get(), "Free");
        retry.performClick();
        runStartedService();
        assertEquals(6, catalogue(controller.get()).getAdapter().getItemCount());
    }

    /** Has the stand-in send this record for the template, dated and with the screenshots given. */
    private void answerRecord(String id, String title, String updated, String screenshots) {
        // Builds a minimal template record with id, title as type_name, price 0, the update date
        // and the given screenshot elements, and makes the server send it for that template's
        // address.
        server.answer(UrlBuilder.buildRequestUrl(id), "<?xml version=\"1.0\"?><template><id>" + id
                + "</id><template_type><type_name>" + title + "</type_name></template_type><price>0</price><update_date>"
                + updated + "</update_date><screenshots_list>" + screenshots + "</screenshots_list></template>");
    }

    private static void awaitPicture(View card) throws InterruptedException {
        android.widget.ImageView image = card.findViewById(R.id.imageView);
        // Passes only once the image holds a bitmap 320 pixels wide, with 10 as the limit given to
        // Launcher.waitFor.
        Launcher.waitFor(() -> image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320, 10);
    }

    /**
     * Records dated far ahead, or without a main screenshot, must still load. The service run
     * reports no new article, a template with no screenshots hides its image, and the others show
     * a picture.
     */
    @Test
    public void recordsDatedAheadOrWithoutAMainScreenshotStillLoad() throws InterruptedException {
        // The start of a screenshot element; each use below adds a file name and the closing tags.
        String shots = "<screenshot><uri>" + System.getProperty(ShopHost.PROPERTY) + "/shots/";
        String later = "2999-01-01 10:00:00";
        answerRecord("51434", "Landing Page", later, "");
        // Portfolio lists none.png first and its main screenshot second, so a picture shows only
        // if the main one is chosen.
        answerRecord("51449", "Portfolio", later, shots + "none.png</uri></screenshot>"
                + shots + "51449.png</uri><main_preview>1</main_preview></screenshot>");
        answerRecord("51451", "Cafe Menu", later, shots + "51451.png</uri></screenshot>");
        answerRecord("51453", "Agency", later, shots + "51453.png</uri><main_preview>1</main_preview></screenshot>");
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        assertEquals("no new article", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        RecyclerView list = catalogue(controller.get());
        // An empty screenshot list hides the image view instead of showing the grey placeholder.
        assertEquals(View.GONE, card(list, "Landing Page").findViewById(R.id.imageView).getVisibility());
        // The main screenshot, not the first; without a main one, the first.
        awaitPicture(card(list, "Portfolio"));
        awaitPicture(card(list, "Cafe Menu"));
    }

    @Test
    @Config(qualifiers = "w3000dp-h400dp-land")
    public void emptyCartOfALandscapeDeviceAtRotationZeroIsTheLandscapeOne() {
        // Rotation 0 on a landscape-shaped display, so the layout choice must follow the screen's
        // shape, not the rotation alone.
        shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_0);
        ActivityController<ShoppingActivity> controller = open();
        // Page 1 of the pager is the cart tab, which shows EmptyCartView while the cart is empty.
        com.raldanex.ovoweb.templateShopping.goods.EmptyCartView empty =
                find(page(controller.get(), 1), com.raldanex.ovoweb.templateShopping.goods.EmptyCartView.class);
        // The landscape layout's text is 16sp, the portrait one's 20sp.
        assertEquals(16 * context.getResources().getDisplayMetrics().scaledDensity,
                find(empty, TextView.class).getTextSize(), 0.01f);
    }

    /**
     * Choosing a category through the menu changes the title and the catalogue. The menu is hidden
     * afterwards, the content hamburger shows it, and the menu's own hamburger hides it again.
     */
    @Test
    public void categoryMenuSwitchesTheCatalogueAndClosesByItsButton() {
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        ShoppingActivity activity = controller.get();
        // Business is the menu's first category.
        chooseCategory(activity, "Business");

        // The scrolling title shows the chosen category.
        assertEquals("Business", ((TextView) activity.findViewById(R.id.scrolling_title_text)).getText().toString());
        List<String> titles = titles(catalogue(activity));
        assertTrue(titles.toString(), titles.contains("Agency") && titles.contains("Corporate Site"));
        assertTrue(titles.toString(), !titles.contains("Cafe Menu") && !titles.contains("Night Club"));

        // The menu view is searched from the root because it lies over the content rather than
        // inside the pager.
        View menu = find(activity.findViewById(R.id.root), com.raldanex.ovoweb.widgets.GuillotineMenuView.class);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        tap(activity, activity.findViewById(R.id.content_hamburger));
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(activity, activity.findViewById(R.id.guillotine_hamburger));
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void searchFiltersTheCatalogue() {
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        ShoppingActivity activity = controller.get();
        // The floating button reveals the search view.
        tap(activity, activity.findViewById(R.id.floating_button));
        androidx.appcompat.widget.SearchView search = activity.findViewById(R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Tapping the field focuses it, so that the key events dispatched to the activity reach
        // it.
        tap(activity, find(search, android.widget.EditText.class));
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents("cafe".toCharArray())) {
            // Each character becomes key events from the virtual keyboard map, dispatched one by
            // one as a keyboard would send them.
            activity.dispatchKeyEvent(key);
        }
        idle();
        assertEquals("cafe", search.getQuery().toString());

        RecyclerView list = catalogue(controller.get());
        // Only Cafe Menu matches the query, so one card remains.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("[Cafe Menu]", titles(list).toString());
    }

    /**
     * Sets the shop font size preference to 18 and installs a share target and a browser. Then it
     * checks the share text, the demo address (fetched to check the page's title), and that the
     * expanded card shows the licence and description at 18sp.
     */
    @Test
    public void cardSharesOpensDemoAndExpands() throws Exception {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("shopping_font_size", "18").commit();
        installApp(Intent.ACTION_SEND, "text/plain", null);
        installApp(Intent.ACTION_VIEW, null, "http");
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        ShoppingActivity activity = controller.get();
        ViewGroup card = card(catalogue(activity), "Landing Page");

        miniBar(card, 2).performClick();
        idle();
        Intent shared = choose(activity, "Share via");
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        String demoPage = System.getProperty(ShopHost.PROPERTY) + "/demo/51434";
        // The shared text is the title and the demo address joined by " : ".
        assertEquals("Landing Page : " + demoPage, shared.getStringExtra(Intent.EXTRA_TEXT));

        ((ViewGroup) card.getChildAt(5)).getChildAt(0).performClick();
        idle();
        // Child 0 of the card's child 5 opens the demo address through a browser chooser.
        Intent demo = choose(activity, "Select Browser");
        assertEquals(demoPage, demo.getDataString());
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(demoPage).openConnection();
        // The server must answer the demo address with status 200.
        assertEquals(200, connection.getResponseCode());
        String page = org.apache.commons.io.IOUtils.toString(connection.getInputStream(), "UTF-8");
        assertTrue(page, page.contains("<title>Landing Page</title>"));

        // Child 3 of the card opens its popup with the description.
        card.getChildAt(3).performClick();
        idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.popup_menu).getVisibility());
        String description = ((TextView) card.findViewById(R.id.description)).getText().toString();
        assertTrue(description, description.startsWith("Exclusive License") && description.contains("A one-page landing template."));
        // The preference's 18 is scaled by scaledDensity to get the size in pixels.
        assertEquals(18 * context.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) card.findViewById(R.id.description)).getTextSize(), 0.01f);
    }

    /**
     * Opens the share chooser and recreates the activity; the chooser must come back and still
     * send ACTION_SEND.
     */
    @Test
    public void openChooserComesBackWhenTheActivityIsRecreated() throws Exception {
        installApp(Intent.ACTION_SEND, "text/plain", null);
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        miniBar(card(catalogue(controller.get()), "Landing Page"), 2).performClick();
        idle();

        // The system restores the chooser through the fragment's no-argument constructor.
        controller.recreate();
        idle();
        assertEquals(Intent.ACTION_SEND, choose(controller.get(), "Share via").getAction());
    }

    static <T> T find(View view, Class<T> type) {
        // Depth-first: the view itself wins if it matches, otherwise the first match among its
        // children in order; null when nothing in the tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewGroup page(ShoppingActivity activity, int index) {
        // Tests use child 1 as the cart tab and child 2 as the settings tab.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(index);
    }

    /** Puts Corporate Site ($59) and Pizza House ($45) in the cart from their categories. */
    private void fillCart(ShoppingActivity activity) {
        // Each item is found under its own category, so the catalogue switches before each add;
        // miniBar child 3 puts the item into the cart.
        chooseCategory(activity, "Featured");
        miniBar(card(catalogue(activity), "Pizza House"), 3).performClick();
        chooseCategory(activity, "Business");
        miniBar(card(catalogue(activity), "Corporate Site"), 3).performClick();
        idle();
    }

    /**
     * Free items are refused with a toast, two paid ones set itemsInCart and the tab badge to 2,
     * and dragging the badge tells the count. The cart lists the items by template number, and
     * removing one updates both the count and the list.
     */
    @Test
    public void paidItemsGoToTheSortedCartWithABadgeAndFreeOnesDoNot() throws InterruptedException {
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        ShoppingActivity activity = controller.get();
        assertNotNull(find(page(activity, 1), com.raldanex.ovoweb.templateShopping.goods.EmptyCartView.class));
        miniBar(card(catalogue(activity), "Landing Page"), 3).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("Can't add free items"));
        // itemsInCart is a static field of the class, not a value of this activity.
        assertEquals(0, ShoppingActivity.itemsInCart);

        fillCart(activity);
        assertEquals(2, ShoppingActivity.itemsInCart);
        com.raldanex.ovoweb.widgets.badge.BadgeView badge =
                find(activity.findViewById(R.id.tabs), com.raldanex.ovoweb.widgets.badge.BadgeView.class);
        assertEquals("2", badge.getBadgeText());
        // Dragging the badge away tells the count.
        float x = badge.getWidth() - 10, y = 10;
        // The drag starts near the badge's top-right corner and moves 300 pixels left and down
        // before it is released.
        badge.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        badge.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, x - 300, y + 300, 0));
        badge.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, x - 300, y + 300, 0));
        assertEquals("You have 2 items in your Cart", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The cart sorts by template number, highest first.
        RecyclerView cart = awaitCart(activity, "[Pizza House, Corporate Site]");

        // In the cart list the same mini bar button removes the item again.
        miniBar(card(cart, "Corporate Site"), 3).performClick();
        idle();
        assertEquals(1, ShoppingActivity.itemsInCart);
        awaitCart(activity, "[Pizza House]");
    }

    /** The cart tab reloads once a background thread has saved the cart: waits for it to show titles. */
    private static RecyclerView awaitCart(ShoppingActivity activity, String titles) throws InterruptedException {
        RecyclerView cart = null;
        // Polls for up to ten seconds of wall time; the loop's update step sleeps 100 ms between
        // rounds.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            idle();
            cart = find(page(activity, 1), RecyclerView.class);
            if (cart != null) {
                // The cart list is laid out by hand so that its children exist for titles to read.
                layoutAll(cart);
                if (titles.equals(titles(cart).toString())) {
                    break;
                }
            }
        }
        assertNotNull(cart);
        // Checked again after the loop, so that a timeout fails showing the last titles seen.
        assertEquals(titles, titles(cart).toString());
        return cart;
    }

    /** Fills the cart, waits for the cart tab to show both items, and presses its checkout button. */
    private void checkOutFilledCart(ShoppingActivity activity) throws InterruptedException {
        fillCart(activity);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        awaitCart(activity, "[Pizza House, Corporate Site]");
        // With the cart tab showing, the floating button acts as the checkout button.
        activity.findViewById(R.id.floating_button).performClick();
        idle();
    }

    private static void layoutAll(View view) {
        // Width exactly 1080 and height up to 20000 pixels, tall enough that every row of a short
        // list gets a child view.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 20000);
    }

    /**
     * Checkout loads the cart page from the server inside the app. The error page's try-again
     * button reloads it, and the back button removes the checkout view again.
     */
    @Test
    public void checkoutOpensTheCartPageInAppThenGoesBack() throws Exception {
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        ShoppingActivity activity = controller.get();
        checkOutFilledCart(activity);

        CheckOutView checkout = find(page(activity, 1), CheckOutView.class);
        assertNotNull("no checkout view", checkout);
        android.webkit.WebView web = checkout.findViewById(R.id.check_out_browser);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(System.getProperty(ShopHost.PROPERTY)) && url.endsWith("60002%2060001"));
        String page = org.apache.commons.io.IOUtils.toString(new java.net.URL(url), "UTF-8");
        // 59 + 45 = 104: the page must list both items and their total.
        assertTrue(page.contains("Corporate Site $59") && page.contains("Pizza House $45") && page.contains("Total: $104"));

        checkout.showErrorPage();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.try_again).getVisibility());
        // Loading about:blank first shows that try again reloads the checkout address, not simply
        // the page that was last loaded.
        web.loadUrl("about:blank");
        checkout.findViewById(R.id.try_again).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, checkout.findViewById(R.id.try_again).getVisibility());

        checkout.findViewById(R.id.back_button).performClick();
        idle();
        // After back, the cart page no longer holds a CheckOutView.
        assertNull(find(page(activity, 1), CheckOutView.class));
    }

    /**
     * Shows two custom video views in turn; after the first player dialog is dismissed, the second
     * must still open.
     */
    @Test
    public void checkoutPlaysAnotherVideoAfterOneIsClosed() throws Exception {
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        ShoppingActivity activity = controller.get();
        checkOutFilledCart(activity);
        CheckOutView checkout = find(page(activity, 1), CheckOutView.class);
        android.webkit.WebChromeClient page = shadowOf((android.webkit.WebView) checkout.findViewById(R.id.check_out_browser))
                .getWebChromeClient();
        for (String video : new String[] {"one.mp4", "two.mp4"}) {
            android.widget.VideoView view = new android.widget.VideoView(activity);
            // The page's video view holds its address in mUri (Robolectric's VideoView keeps setVideoURI's apart).
            org.robolectric.util.ReflectionHelpers.setField(view, "mUri",
                    android.net.Uri.parse(System.getProperty(ShopHost.PROPERTY) + "/" + video));
            // The callback does nothing; the player dialog is dismissed directly below.
            page.onShowCustomView(view, () -> { });
            idle();
            android.app.Dialog player = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(video, player != null && player.isShowing());
            player.dismiss();
            idle();
        }
    }

    @Test
    public void checkoutInTheBrowserByThePreference() throws Exception {
        installApp(Intent.ACTION_VIEW, null, "http");
        // With check_out_browser_checkbox set, checkout goes to a browser chooser instead of the
        // view inside the app.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("check_out_browser_checkbox", true).commit();
        ActivityController<ShoppingActivity> controller = open();
        runStartedService();
        ShoppingActivity activity = controller.get();
        checkOutFilledCart(activity);
        String url = choose(activity, "Select Browser").getDataString();
        assertTrue(url.startsWith(System.getProperty(ShopHost.PROPERTY)) && url.endsWith("60002%2060001"));
    }

    @Test
    public void settingsTabShowsAboutAndSharesTheApp() throws Exception {
        installApp(Intent.ACTION_SEND, "application/vnd.android.package-archive", null);
        // FileProvider keeps each authority's roots in a static cache, filled by an earlier test's app.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        ActivityController<ShoppingActivity> controller = open();
        ShoppingActivity activity = controller.get();
        // The app's own APK, whose size the shared stream must match.
        java.io.File apk = new java.io.File(context.getApplicationInfo().sourceDir);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        RecyclerView settings = find(page(activity, 2), RecyclerView.class);
        clickRow(settings, "About");
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("php_dialog_about"));

        clickRow(settings, "Share app");
        // Polls up to 300 rounds of 100 ms for the share chooser fragment, since it does not
        // appear within a single idle.
        for (int i = 0; i < 300 && activity.getSupportFragmentManager().findFragmentByTag("fragment_bottom_base_dialog") == null; i++) {
            Thread.sleep(100);
            idle();
        }
        Intent shared = choose(activity, "Share App");
        assertEquals("application/vnd.android.package-archive", shared.getType());
        android.net.Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the shared content address through the content resolver and compares its byte
        // count with the APK's length.
        assertEquals(apk.length(), org.apache.commons.io.IOUtils.toByteArray(context.getContentResolver().openInputStream(stream)).length);
    }

    private static void clickRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Preference rows carry their title in android.R.id.title; only rows that were laid
            // out are searched.
            TextView view = list.getChildAt(i).findViewById(android.R.id.title);
            if (view != null && view.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
