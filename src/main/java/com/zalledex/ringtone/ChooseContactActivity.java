/*
 * Lists contacts that have a phone number, starred ones first, so one can be picked to receive the
 * ringtone URI carried as the intent data. onCreate builds a PermissionHelper. If contacts access
 * is already granted it fills the list right away; otherwise it asks for access, and the callback
 * either fills the list or finishes with a toast. setupContactList wires a SimpleCursorAdapter to
 * queryContacts, and filterContacts swaps in a narrower cursor as the search query changes.
 * assignRingtoneToContact reads the selected contact and hands a CUSTOM_RINGTONE update to
 * PickerItemSelected on a new thread. The banner ad is built in loadBannerAd after the first
 * layout pass.
 */
package com.zalledex.ringtone;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ads.BaseActivity;
import app.ads.DialogHolder;
import app.ads.PickerItemRemoved;
import app.ads.PickerItemSelected;

import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;

import app.permission.PermissionHelper;
import app.permission.PermissionType;

import app.ui.wrapper.MultiTypeWrapper;

import app.ringtone.AppConstants;

public class ChooseContactActivity extends BaseActivity {
    public static final int selectionMode = 0;
    public AdView adView;
    public SearchView searchView;
    public ListView listView;
    public SimpleCursorAdapter cursorAdapter;
    /**
     * Ringtone URI to store on the chosen contact; when null, assignRingtoneToContact reports
     * failure and finishes.
     */
    public Uri intentData;
    /**
     * assignRingtoneToContact requires this to be non-null. The name beside it is optional and
     * only adds to the success message.
     */
    public Uri selectedContactUri;
    public String selectedContactName;

    // Permission helper for the contacts permission
    public PermissionHelper permissionHelper;

    // Toolbar
    public Toolbar toolbar;

    // Container for the banner ad
    public FrameLayout adContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        intentData = intent.getData();
        
        setContentView(R.layout.choose_contact);

        // Capture event metrics
        FirebaseAnalytics.getInstance(this);
        
        // Initialize permission helper
        permissionHelper = EffectProcessor.createPermissionHelper(this, (result) -> {
            // The result may arrive off the main thread, so list setup, toasts and finish are
            // moved onto the UI thread.
            runOnUiThread(() -> {
                if (result.isGranted()) {
                    setupContactList();
                } else {
                    if (result.isPermanentlyDenied()) {
                        // User has selected "Don't ask again" or permission policy
                        Log.w("ChooseContactActivity", "Contacts permission permanently denied");
                        Toast.makeText(ChooseContactActivity.this, 
                            R.string.contact_permission_permanently_denied, Toast.LENGTH_LONG).show();
                    } else {
                        // Show permission rationale
                        Log.w("ChooseContactActivity", "Contacts permission denied");
                        Toast.makeText(ChooseContactActivity.this, 
                            R.string.contact_permission_required, Toast.LENGTH_LONG).show();
                    }
                    // Still finish the activity gracefully
                    finish();
                }
            });
        });
        
        // Setup ad view container
        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.setupAdView(adContainer);
        }
        
        // Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.choose_contact_title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().show();
            }
            AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
            setupAppBar(toolbar, appBarLayout);
        }

        listView = (ListView) findViewById(R.id.mainListView);
        AdHelper.setupListView(listView);

        // Load the contacts or request the contacts permission
        if (permissionHelper.isGranted(PermissionType.CONTACTS)) {
            setupContactList();
        } else {
            permissionHelper.requestPermission(PermissionType.CONTACTS);
        }

        // Use post to ensure layout is complete and width is available
        if (adContainer != null) {
            // Posting waits for the first layout so adContainer has a real width. loadBannerAd
            // still falls back to the screen width if it reads 0.
            adContainer.post(() -> {
                loadBannerAd();
            });
        }
    }
    
    /**
     * Setup the contact list with proper permission handling.
     */
    public void setupContactList() {
        // A SecurityException (access revoked) or a NullPointerException is only logged, which
        // leaves the list empty.
        try {
            // Use adapter for main ListView including item view for xml layout
            Cursor cursor = queryContacts("");

            // from and to pair up by index: ringtone to row_ringtone, starred to row_starred, name
            // to row_display_name. The PickerItemRemoved binder can change how each is shown.
            String[] from = new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.DISPLAY_NAME};
            int[] to = new int[]{R.id.row_ringtone, R.id.row_starred, R.id.row_display_name};

            // Flag 0 registers no content observer, so the list refreshes only when a new cursor
            // is swapped in.
            cursorAdapter = new SimpleCursorAdapter(this, R.layout.contact_row, cursor, from, to, 0);
            cursorAdapter.setViewBinder(new PickerItemRemoved(this));
            listView.setAdapter(cursorAdapter);

            // If the activity was created because of a search request, then we will
            // load the data for that search query
            if (searchView != null) {
                filterContacts(searchView.getQuery().toString());
            }

            listView.setOnItemClickListener(new DialogHolder(this, 0));
        } catch (SecurityException e) {
            Log.e("ChooseContactActivity", e.toString());
        } catch (NullPointerException e) {
            Log.e("ChooseContactActivity", e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        // Rebuilding the banner after a rotation lets the adaptive size pick up the new width.
        adView = (AdView) findViewById(R.id.adView);
        loadBannerAd();
    }

    /**
     * Load banner ad in the banner container.
     */
    public void loadBannerAd() {
        // Returns early under Robolectric, so tests never create a real AdView.
        if (AppConstants.isRobolectric) {
            return;
        }

        // Each call makes a fresh AdView and clears the container first, so only one banner is
        // ever attached.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_banner_unit_id));
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (adContainer.getChildAt(i) instanceof AdView) {
                ((AdView) adContainer.getChildAt(i)).destroy();
            }
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Determine banner size based on orientation and available width
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Use ad container's width if available, otherwise use screen width
        float containerWidth = adContainer.getWidth();
        // getWidth() is 0 before layout, so the display width is used instead.
        if (containerWidth == 0) {
            containerWidth = widthPixels;
        }
        // Converts pixels to dp for the adaptive size: a 1080 px container at density 2.75 gives
        // 392 dp, since the cast truncates 392.7.
        int adWidth = (int) (containerWidth / density);
        
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The adapter's current cursor is closed here because the activity owns it; earlier
        // cursors are closed by changeCursor when they are replaced.
        if (cursorAdapter != null) {
            Cursor cursor = cursorAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // getActionView() can return null, so every search setup below is guarded.
        searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            // Assumes current activity is the searchable activity
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            // Query text events go to a MultiTypeWrapper built with this activity and selector 9.
            searchView.setOnQueryTextListener(new MultiTypeWrapper(this, 9));

            CharSequence query = searchView.getQuery();
            // A query still present when the menu is recreated is applied right away so the list
            // matches it.
            if (query != null && query.length() > 0) {
                filterContacts(query.toString());
            }
        }

        return true;
    }

    /**
     * Does nothing until access is granted and the adapter exists. A null query is treated as
     * empty, showing the full list.
     */
    public void filterContacts(String query) {
        // Check if permission is granted before attempting to filter
        if (!permissionHelper.isGranted(PermissionType.CONTACTS)) {
            return;
        }
        
        if (cursorAdapter == null) {
            return;
        }
        
        Cursor cursor = queryContacts((query == null) ? "" : query);
        // changeCursor closes the previous cursor, so repeated searches do not leak cursors.
        cursorAdapter.changeCursor(cursor);
    }

    /**
     * query must be non-null because length() is called on it; callers pass "" rather than null.
     */
    public Cursor queryContacts(String query) {
        final String fragment = "(HAS_PHONE_NUMBER > 0)";
        String whereClause;
        String[] args;
        if (query.length() > 0) {
            whereClause = fragment + " AND (DISPLAY_NAME LIKE ?)";
            // The user's text goes in as a bound argument, not spliced into the SQL. It is passed
            // with a "%" on each side to d_2.k to form the single LIKE value.
            args = new String[]{"%" + query + "%"};
        } else {
            whereClause = fragment;
            args = null;
        }

        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED, ContactsContract.Contacts.HAS_PHONE_NUMBER};
        // Starred contacts come first (STARRED 1 before 0), then names in ascending order.
        String sortOrder = "STARRED DESC, DISPLAY_NAME ASC";

        // Run query
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        return cr.query(uri, projection, whereClause, args, sortOrder);

    }

    /**
     * With no contact selected, it shows a toast and keeps the screen open so the user can choose
     * again. With no ringtone data, it shows the toast and closes.
     */
    public void assignRingtoneToContact() {
        if (selectedContactUri == null) {
            Log.w("ChooseContactActivity", "assignRingtoneToContact called without a selected contact.");
            Toast.makeText(this, R.string.failure_contact_ringtone, Toast.LENGTH_SHORT).show();
            return;
        }

        if (intentData == null) {
            Toast.makeText(this, R.string.failure_contact_ringtone, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Copied into finals so the background work uses the values as they are at this moment.
        final Uri contactUri = selectedContactUri;
        final String displayName = selectedContactName;

        // Update the contact with the given ringtone in the background
        String ringtone = intentData.toString();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);

        final String failureMessage = getString(R.string.failure_contact_ringtone);
        String successMessage = getString(R.string.success_contact_ringtone);
        if (displayName != null) {
            // When a name is known, it is joined to the success text with a space between;
            // otherwise the bare success text is used.
            successMessage = successMessage + " " + displayName;
        }

        Runnable runnable = new PickerItemSelected(this, contactUri, values, successMessage, failureMessage);
        // The contact update and its result message are handed to PickerItemSelected on a new
        // thread, so the provider write stays off the UI thread.
        Thread thread = new Thread(runnable);
        thread.start();
    }

}
