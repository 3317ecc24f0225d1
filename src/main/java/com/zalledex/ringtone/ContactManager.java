/*
 * Lists contacts that have a phone number along with their current custom ringtone, and lets a
 * contact's ringtone be changed. Contacts access is handled as in the other picker: the list is
 * filled when access is granted, and the screen finishes with a toast when it is denied. Row
 * clicks go to DialogHolder. A ringtone-picker result with request code 1314 stores the chosen URI
 * in ringtoneUri. applyRingtone then writes it to contactUri, and the list is requeried to show
 * the change. Search text narrows the list through filterContacts, which swaps the adapter's
 * cursor.
 */
package com.zalledex.ringtone;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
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
import app.ads.DownloadState;

import app.dispatch.AdHelper;
import app.dispatch.EffectProcessor;

import app.permission.PermissionHelper;
import app.permission.PermissionType;

import app.support.AdapterHolder;

public class ContactManager extends BaseActivity {
    public static final int DEFAULT_FLAGS = 0;
    public AdView adView;
    public SearchView searchView;
    /**
     * null means "no custom ringtone": writing it clears CUSTOM_RINGTONE so the contact falls back
     * to the system default.
     */
    public String ringtoneUri;
    /**
     * The contact row applyRingtone updates; when it is null, the update is skipped with a log
     * entry.
     */
    public Uri contactUri;
    public ListView listView;
    public SimpleCursorAdapter cursorAdapter;
    public Toolbar toolbar;
    public FirebaseAnalytics firebaseAnalytics;

    // Permission helper for the contacts permission
    public PermissionHelper permissionHelper;

    // Container for the banner ad
    public FrameLayout adContainer;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.contact_select);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
        // Initialize permission helper
        permissionHelper = EffectProcessor.createPermissionHelper(this, (result) -> {
            // The permission result is moved to the UI thread before touching the list or
            // finishing.
            runOnUiThread(() -> {
                if (result.isGranted()) {
                    setupContactList();
                } else {
                    if (result.isPermanentlyDenied()) {
                        // User has selected "Don't ask again" or permission policy
                        Log.w("ContactManager", "Contacts permission permanently denied");
                        Toast.makeText(ContactManager.this, 
                            R.string.contact_permission_permanently_denied, Toast.LENGTH_LONG).show();
                    } else {
                        // Show permission rationale
                        Log.w("ContactManager", "Contacts permission denied");
                        Toast.makeText(ContactManager.this, 
                            R.string.contact_permission_required, Toast.LENGTH_LONG).show();
                    }
                    // Still finish the activity gracefully
                    finish();
                }
            });
        });
        
        // Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.assign_ringtone_to_contact);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().show();
            }
            AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
            setupAppBar(toolbar, appBarLayout);
        }

        listView = (ListView) findViewById(R.id.mainListView);
        // The list view is null-checked here, but setupContactList uses listView without a check.
        if (listView != null) {
            AdHelper.setupListView(listView);
        }

        // Load the contacts or request the contacts permission
        if (permissionHelper.isGranted(PermissionType.CONTACTS)) {
            setupContactList();
        } else {
            permissionHelper.requestPermission(PermissionType.CONTACTS);
        }

        // Bottom banner ad, loaded once the layout is done
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            AdHelper.setupAdView(adContainer);
        }
        if (adContainer != null) {
            adContainer.post(this::loadBannerAd);
        }
    }

    /**
     * Builds a fresh adaptive banner for the container's width (the screen width before the first
     * layout) and loads it.
     */
    public void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ad_banner_unit_id));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        float containerWidth = adContainer.getWidth();
        if (containerWidth == 0) {
            containerWidth = outMetrics.widthPixels;
        }
        int adWidth = (int) (containerWidth / outMetrics.density);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth));
        adView.loadAd(new AdRequest.Builder().build());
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
        searchView = (SearchView) searchMenuItem.getActionView();

        if (searchView != null) {
            // Assumes current activity is the searchable activity
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            // Query text events go to an AdapterHolder built with this activity and selector 11.
            searchView.setOnQueryTextListener(new AdapterHolder(this, 11));

            CharSequence query = searchView.getQuery();
            if (query != null && query.length() > 0) {
                filterContacts(query.toString());
            }
        }

        return true;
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
        if (cursorAdapter != null) {
            Cursor cursor = cursorAdapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for request code 1314 is handled; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1314) {
            Uri ringtone = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String uri = null;
            if (ringtone != null) {
                // A picked default ringtone URI is stored as null, so the contact follows whatever
                // the system default becomes rather than holding a fixed choice.
                if (!RingtoneManager.isDefault(ringtone)) {
                    uri = ringtone.toString();
                }
            }
            ringtoneUri = uri;
            applyRingtone();

            // With flag 0 the adapter does not observe changes, so the cursor is requeried with
            // the current search text to show the new ringtone.
            if (searchView != null) {
                filterContacts(searchView.getQuery().toString());
            }
        }
    }

    /**
     * Does nothing without contacts access or before the adapter exists; a null query lists every
     * contact with a phone number.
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
        cursorAdapter.changeCursor(cursor);
    }

    public Cursor queryContacts(String query) {
        final String fragment = "(HAS_PHONE_NUMBER > 0)";
        String whereClause;
        String[] args;
        if (query.length() > 0) {
            whereClause = fragment + " AND (DISPLAY_NAME LIKE ?)";
            // The search text goes in as a bound argument, with a "%" on each side passed to
            // d_2.k, so it never becomes part of the SQL text.
            args = new String[]{"%" + query + "%"};
        } else {
            whereClause = fragment;
            args = null;
        }

        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.STARRED, ContactsContract.Contacts.HAS_PHONE_NUMBER};
        String sortOrder = "STARRED DESC, DISPLAY_NAME ASC";

        // Run query
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        return cr.query(uri, projection, whereClause, args, sortOrder);
    }

    public void setupContactList() {
        // Use adapter for main ListView including item view for xml layout
        Cursor cursor = queryContacts("");

        // CUSTOM_RINGTONE is bound to three views (row_ringtone, row_customer_ringtone, iv_edit)
        // and the name to row_display_name. The DownloadState binder decides how each is rendered.
        String[] from = new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE, ContactsContract.Contacts.CUSTOM_RINGTONE};
        int[] to = new int[]{R.id.row_ringtone, R.id.row_display_name, R.id.row_customer_ringtone, R.id.iv_edit};

        cursorAdapter = new SimpleCursorAdapter(this, R.layout.contact_select_row, cursor, from, to, 0);//flag - 0 not register content observer
        cursorAdapter.setViewBinder(new DownloadState(this));
        listView.setAdapter(cursorAdapter);

        // If the activity was created because of a search request, then we will
        // load the data for that search query
        if (searchView != null) {
            filterContacts(searchView.getQuery().toString());
        }

        // Row clicks go to DialogHolder with selector 1, where the other picker uses 0.
        listView.setOnItemClickListener(new DialogHolder(this, 1));
    }

    /**
     * Writes only CUSTOM_RINGTONE to the one contact row named by contactUri, with no selection. A
     * null ringtoneUri stores null and clears the custom ringtone.
     */
    public void applyRingtone() {
        if (contactUri == null) {
            Log.e("ContactManager", "Invalid arguments for setRingtone");
            return;
        }

        ContentValues values = new ContentValues(2);
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri);
        getContentResolver().update(contactUri, values, null, null);
    }

}
