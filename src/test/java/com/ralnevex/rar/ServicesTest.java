/*
 * Exercises the services set up around the app: an update check that reads a version from a store
 * page served by a local HTTP server, a purchase flow that ends unpaid, and remote config values
 * written to shared preferences. Each test waits for background work with waitUntil, which idles
 * the main looper between checks. Results are read back from the default SharedPreferences of the
 * test application, from posted notifications and from log output.
 */
package com.ralnevex.rar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.dalretor.unrar.unzip.extractfile.SharePref;
import com.dalretor.unrar.unzip.extractfile.appupdater.AppUpdater;
import com.dalretor.unrar.unzip.extractfile.appupdater.UpdaterPref;
import com.dalretor.unrar.unzip.extractfile.iapcontroller.IAPHelper;
import com.dalretor.unrar.unzip.extractfile.remoteconfig.AppRetriever;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The wrapper's services: update check, purchase status and remote config.
 */
public class ServicesTest extends Device
{
  Application app;
  SharedPreferences sp;

  @Before
  public void setUp()
  {
    app=RuntimeEnvironment.getApplication();
    sp=PreferenceManager.getDefaultSharedPreferences(app);
  }

  /**
   * Polls up to 500 times at 10 ms, idling the main looper each round, then asserts the condition
   * so that a timeout fails here.
   */
  static void waitUntil(BooleanSupplier done) throws InterruptedException
  {
    for (int i=0;i<500 && !done.getAsBoolean();i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  @Test
  public void updateCheckReadsTheStorePageAndNotifies() throws Exception
  {
    // Port 0 lets the system pick a free port, which is read back for the store URL.
    HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
    // Only a version right after the label counts: the second page has none.
    ArrayDeque<String> pages=new ArrayDeque<>(Arrays.asList("<div>Current Version</div><span>1.1.10</span>",
      "<div>Current Version</div><span>Varies with device</span> Acme 2.0.1","Current Version 1.1.8"));
    // Each request takes the next page from the queue, so the pages are served in the order
    // listed.
    server.createContext("/",exchange -> {
      byte[] page=pages.poll().getBytes();
      exchange.sendResponseHeaders(200,page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    server.start();
    try
    {
      // Replaces the store URL that Device set; it has to be in place before the updater starts.
      sp.edit().putString("updater_store_url","http://127.0.0.1:"+server.getAddress().getPort()+"/%s").apply();
      new AppUpdater(app).start();
      // The served version 1.1.10 is stored as the latest version, with the update flag set.
      waitUntil(() -> UpdaterPref.getIsUpdateAvailable(app));
      assertEquals("1.1.10",UpdaterPref.getLatestVersion(app));

      // Starting main is what posts the notification checked below.
      Robolectric.buildActivity(MainActivity.class).setup();
      NotificationManager nm=app.getSystemService(NotificationManager.class);
      Notification notification=shadowOf(nm).getAllNotifications().get(0);
      assertEquals("Update available",notification.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Version 1.1.10 of Archiver is available",notification.extras.getString(Notification.EXTRA_TEXT));
      // A later check clears the flag, while the stored latest version stays 1.1.10.
      new AppUpdater(app).start();
      waitUntil(() -> !UpdaterPref.getIsUpdateAvailable(app));
      assertEquals("1.1.10",UpdaterPref.getLatestVersion(app));
    }
    finally
    {
      // Stopping the server in finally frees the port even when an assertion fails.
      server.stop(0);
    }
  }

  @Test
  public void storeAnswersUnpaidAndPremiumEndsCancelled()
  {
    MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
    // Idling lets the work that main posted at start finish before the menu is built.
    shadowOf(Looper.getMainLooper()).idle();
    RoboMenu menu=new RoboMenu(main);
    main.onCreateOptionsMenu(menu);
    main.onPrepareOptionsMenu(menu);
    assertTrue("Premium is offered while unpaid",menu.findItem(R.id.main_premium).isVisible());
    main.onOptionsItemSelected(new RoboMenuItem(R.id.main_premium));
    // Selecting premium ends with the purchase status still false, and the helper logs the cancel
    // under its class name.
    assertEquals(false,SharePref.getPurchaseStatus(main));
    assertTrue(ShadowLog.getLogsForTag(IAPHelper.class.getName()).stream().anyMatch(log -> log.msg.equals("user cancelled")));
  }

  @Test
  public void remoteConfigMirrorsItsDefaults() throws Exception
  {
    AppRetriever retriever=AppRetriever.getInstance();
    // The seeded values differ from the defaults, so an overwrite can be seen.
    sp.edit().putInt("config_priority_banner_main_ads",7).putBoolean("disable_all_ads",true).apply();
    // FirebaseApp is set up with minimal options before main starts.
    FirebaseApp.initializeApp(app,new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").build());
    Robolectric.buildActivity(MainActivity.class).setup();
    // The presence of this key is taken as the sign that the config values have been written.
    waitUntil(() -> sp.contains("set_the_time_to_show_the_next_inter_ads"));
    // Both seeded values are replaced by the defaults 1 and false.
    assertEquals(1,retriever.getConfigPriorityBannerMainAds(app));
    assertEquals(false,retriever.getDisableAllAds(app));
    assertEquals(2,sp.getInt("config_priority_inter_extract_ads",0));
  }
}
