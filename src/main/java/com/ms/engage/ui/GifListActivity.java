/*
 * Shows a paged grid of GIFs, 16 per page, in three modes chosen by gifMode: trending (backed by
 * the shared Cache.gifUrl list), search (searchGifUrl) and recent (recentGifUrl). Trending and
 * search pages are fetched on AsyncTasks. Each task opens an HTTPS reader, parses the JSON into
 * GifUrl items with parseGifResponse and parseGifArray, and appends them to its mode's list. While
 * the last page is unknown, the adapter reports Integer.MAX_VALUE pages; a short or empty response
 * replaces that with the exact count. setData slices the active list into one page and hands it to
 * that page's GifGridfragment, and showGif and restoreListView swap the same ViewPager between the
 * grid and a single preview page.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.model.GifUrl;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class GifListActivity extends EngageBaseActivity {
    /**
     * Has the same value as CONSTANT_TRENDING, so gifMode starts in trending mode.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * Weak self reference, used as the click listener and as a context throughout.
     */
    protected WeakReference<GifListActivity> _instance;
    /**
     * Index of the selected pager page; setData, the next and previous buttons, and the fetch
     * tasks' onPostExecute all work from it.
     */
    protected int fragmentPos;
    protected EditText messangerFilterEdittext;
    protected boolean isItemClick = false;
    protected String convId = "";
    /**
     * Search results accumulated over every fetched search page; cleared when the filter text
     * becomes empty.
     */
    protected ArrayList searchGifUrl = new ArrayList();
    protected final int FLAG_ATTACH_PREVIEW = 1;
    /**
     * Read in recent mode; when it is empty, tapping img_recent starts a LoadGifDataThread instead
     * of posting the refresh message.
     */
    public ArrayList recentGifUrl = new ArrayList();
    private ViewPager viewPager;
    /**
     * GIFs picked for sending. showGif previews them, txt_send returns them as the "captured_list"
     * extra, and result code 2012 clears them.
     */
    protected ArrayList capturedList = new ArrayList();
    /**
     * Integer.MAX_VALUE means the end of the results is not yet known, so the pager lets the user
     * page on without limit. A fetch task replaces it with the exact page count once a short or
     * empty response arrives.
     */
    protected int fragmentsearchCount = Integer.MAX_VALUE;
    protected int fragmentRecentCount = Integer.MAX_VALUE;
    protected int fragmentTrendingCount = Integer.MAX_VALUE;
    private String apiKey="YOUR_TENOR_API_KEY";
    /**
     * GIFs requested per call; 48 fills three pages of 16. A response with fewer items than this
     * marks the end of the results.
     */
    int pageLimit = 48;
    private String baseUrl = "https://api.tenor.com/v1/";
    /**
     * Built when the field is initialised; onCreate then appends the content filter, and the
     * open*Reader methods add the paging cursor per request.
     */
    private String trendingUrl = baseUrl + "trending?key=" + apiKey +"&limit=" + pageLimit;
    private String searchUrl = baseUrl + "search?key=" + apiKey +"&limit=" + pageLimit;
    /**
     * Cursor taken from a search response's "next" field. Empty means the first page; any other
     * value is sent as &pos=.
     */
    public String nextSearchIndex = "";
    /**
     * Sent as arg2, with arg1 -212 and what 2, to mark the recent-list refresh that handleUI acts
     * on.
     */
    public final int MSG_LIST_REFRESH_RECENT = -10000;
    protected int gifMode = DEFAULT_MODE;
    protected int CONSTANT_RECENT = 2;
    protected int CONSTANT_SEARCH = 1;
    protected int CONSTANT_TRENDING = 0;
    /**
     * Built once and cached across callOnCreate runs; released in onDestroy.
     */
    private SpannableString hintText;
    private ImageView closeButton;
    private TextView headerNameText;
    ProgressBar progressBar;
    TextView previousButton;
    TextView nextButton;
    /**
     * Grid page saved by showGif and restored by restoreListView.
     */
    private int savedPagePos = 0;
    /**
     * Taken from the "fromShare" extra; when true, the send label becomes the attach string.
     */
    protected boolean fromShare = false;
    PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before any content view is set, and callOnCreate below calls
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d("GifListActivity", "onCreate() : START ");
        _instance = new WeakReference<>(this);
        // Both branches append the same high content filter to the trending and search URLs.
        if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
            trendingUrl += "&contentfilter=high";
            searchUrl += "&contentfilter=high";
        } else {
            trendingUrl += "&contentfilter=high";
            searchUrl += "&contentfilter=high";
        }
        // When the push service is not yet running, UI setup waits for onServiceStartCompleted.
        if (PushService.isRunning) {
            callOnCreate();
        }
        Log.d("GifListActivity", "onCreate()  : END ");
    }

    @Override
    public void onServiceStartCompleted() {
        Log.d("GifListActivity", "onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        callOnCreate();
        if (Cache.gifUrl.size() == 0) {
            callOnStart();
        }
        Log.d("GifListActivity", "onServiceStartCompleted() : END ");

    }

    @Override
    protected void onDestroy() {
        Log.d("GifListActivity", "onDestroy() :: BEGIN ");
        hintText = null;
        super.onDestroy();
        Log.d("GifListActivity", "onDestroy() :: END ");
    }

    @Override
    protected void onStart() {
        Log.d("GifListActivity", "onStart() :: BEGIN ");
        super.onStart();
        // Fetches trending only when the service is running, the cache is empty and the preview is
        // hidden. This needs the layout already set, which onCreate did when the service was
        // running.
        if (PushService.isRunning) {
            if (Cache.gifUrl.size() == 0) {
                if (findViewById(R.id.lyt_preview).getVisibility() == View.GONE)
                    callOnStart();
            }
        }
        Log.d("GifListActivity", "onStart() :: END ");
    }

    /**
     * Needs intent extras, which carry "convId" and optionally "fromShare"; with no extras, the
     * activity finishes through handleBackKey.
     */
    protected void callOnCreate() {
        setContentView(R.layout.chat_gif_layout);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            convId = extras.getString("convId");

            if(extras.containsKey("fromShare")){
                fromShare = extras.getBoolean("fromShare");
            }

            progressBar=findViewById(R.id.gif_progress);
            previousButton = findViewById(R.id.btn_previous);
            nextButton = findViewById(R.id.btn_next);
            headerNameText = findViewById(R.id.header_name_txt);
            closeButton = findViewById(R.id.img_cross);
             viewPager = findViewById(R.id.pager);

            // The activity is the click listener for these views; onClick dispatches on the view
            // id.
            findViewById(R.id.img_recent).setOnClickListener(_instance.get());
            ((ImageView) findViewById(R.id.img_recent)).setImageResource(R.drawable.recent_icon);
            previousButton.setOnClickListener(_instance.get());
            nextButton.setOnClickListener(_instance.get());
            closeButton.setOnClickListener(_instance.get());

            headerNameText.setText(R.string.str_gif);

            Drawable smallDrawable = ContextCompat.getDrawable(_instance.get(),R.drawable.stickers_small_icon);
            UiUtility.setColorFilter(smallDrawable,R.color.theme_color,_instance);
            headerNameText.setCompoundDrawablesWithIntrinsicBounds(smallDrawable,null,null,null);

         if(fromShare){
             TextView send = findViewById(R.id.txt_send);
             send.setText(R.string.str_attach);
         }

            // Starts in list state; showGif and restoreListView toggle these same layouts later.
            findViewById(R.id.lyt_preview).setVisibility(View.GONE);
            findViewById(R.id.lyt_list).setVisibility(View.VISIBLE);
            findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);

            messangerFilterEdittext = findViewById(R.id.filter_edit_text);
            messangerFilterEdittext.clearFocus();
            messangerFilterEdittext.setCursorVisible(false);
            messangerFilterEdittext.setText("");
            messangerFilterEdittext.setGravity(Gravity.LEFT);

            // The span covers only character 0 and is scaled to 1.25 times the text size, so a 40
            // px text size gives a 50 px icon.
            if (hintText == null) {
                // Leading spaces leave room for the search icon span
                StringBuilder sb = new StringBuilder();
                sb.append("   ");
                sb.append(messangerFilterEdittext.getHint());
                String hintStr = sb.toString();

                hintText = new SpannableString(hintStr);
                Drawable searchIcon = ContextCompat.getDrawable(_instance.get(), R.drawable.search_icon);
                double txtSize = messangerFilterEdittext.getTextSize() * 1.25;

                int size = (int) txtSize;

                if (searchIcon != null) {
                    searchIcon.setBounds(0, 0, size, size);
                    ImageSpan image = new ImageSpan(searchIcon, ImageSpan.ALIGN_BOTTOM);
                    hintText.setSpan(image, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            messangerFilterEdittext.setHint(hintText);

            // filterWatcher acts only when the text is cleared, returning the grid to trending
            // mode.
            messangerFilterEdittext.addTextChangedListener(filterWatcher);
            messangerFilterEdittext.setOnTouchListener(new GifSearchTouchListener(this));
            messangerFilterEdittext.setOnEditorActionListener(new GifSearchEditorActionListener(this));

            Utility.setEmojiFilter(messangerFilterEdittext);

            // The filter starts unfocusable with a hidden cursor, so the keyboard does not open
            // when the screen appears.
            updateFilterCursorVisibility(false);

            FragmentManager fm = getSupportFragmentManager();
             // The adapter's page count follows gifMode, so the same adapter type serves all three
             // modes.
             pagerAdapter = new PagerAdapter(0,fm);
            viewPager.setAdapter(pagerAdapter);

            // On each page change, fills the new page and shows previous on every page but the
            // first. Next is hidden on the active mode's last page; while a count is still
            // Integer.MAX_VALUE, next stays visible.
            viewPager.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageSelected(int nPage) {
                    fragmentPos = nPage;
                    setData(nPage);
                    if (fragmentPos == 0)
                        previousButton.setVisibility(View.GONE);
                    else
                        previousButton.setVisibility(View.VISIBLE);
                    if (gifMode == CONSTANT_SEARCH) {
                        if (fragmentPos == fragmentsearchCount - 1)
                            nextButton.setVisibility(View.GONE);

                        else
                            nextButton.setVisibility(View.VISIBLE);
                    }else if (gifMode == CONSTANT_RECENT) {
                        if (fragmentPos == fragmentRecentCount - 1)
                            nextButton.setVisibility(View.GONE);

                        else
                            nextButton.setVisibility(View.VISIBLE);
                    }  else {
                        if (fragmentPos == fragmentTrendingCount - 1)
                            nextButton.setVisibility(View.GONE);

                        else
                            nextButton.setVisibility(View.VISIBLE);

                    }

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            // More than 16 cached GIFs means at least a second page exists.
            if (Cache.gifUrl.size() > 16)
                nextButton.setVisibility(View.VISIBLE);
            else
                nextButton.setVisibility(View.GONE);
        }
        else
            handleBackKey();
    }


    /**
     * Installing a new adapter makes the pager drop its pages and rebuild them with getCount read
     * from the current gifMode. It is called after a mode change and after the preview adapter was
     * installed.
     */
    final void resetPagerAdapter() {

         viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PagerAdapter(0,getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

    }


    /**
     * Each trending fetch continues from Cache.nextIndex, so repeated calls load successive pages.
     */
    protected void callOnStart() {

        getTrendingData();
    }

    protected void getTrendingData() {
        new TrendingDataTask().execute();
    }

    /**
     * Undoes showGif: removes the img_back and txt_send listeners it set, reinstalls a grid
     * adapter in place of the preview adapter, and returns to the saved page. setData runs only
     * when the inherited adapter field is non-null.
     */
    private void restoreListView() {

        findViewById(R.id.lyt_preview).setVisibility(View.GONE);
        findViewById(R.id.lyt_list).setVisibility(View.VISIBLE);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(null);
        findViewById(R.id.txt_send).setOnClickListener(null);
        resetPagerAdapter();

        if (adapter != null)
            setData(fragmentPos);
        viewPager.setCurrentItem(savedPagePos);
    }

    private final TextWatcher filterWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {

            // An empty filter leaves search mode. It resets the search list, position and count,
            // and switches to trending before rebuilding the pager.
            if (arg0.length() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                searchGifUrl.clear();
                fragmentPos = 0;
                fragmentsearchCount = Integer.MAX_VALUE;
                gifMode = CONSTANT_TRENDING;

                resetPagerAdapter();
                previousButton.setVisibility(View.GONE);
                if (Cache.gifUrl.size()>16)
                    nextButton.setVisibility(View.VISIBLE);
                else
                    nextButton.setVisibility(View.GONE);

                // Set to "0", not empty, so the next search request carries &pos=0.
                nextSearchIndex = "0";
                // The empty label shows unless the inherited adapter exists and the trending cache
                // has items.
                boolean status = adapter != null & Cache.gifUrl.size() != 0;

                if (status) {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                    setData(fragmentPos);
                } else
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);

            }
        }
    };

    /**
     * Each run fetches one page after Cache.nextIndex and appends it to Cache.gifUrl. pageCount is
     * set only when the end is reached.
     */
    class TrendingDataTask extends AsyncTask<Void, Void, ArrayList> {
        int pageCount;
        boolean noMoreData = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            noMoreData = false;
            BufferedReader reader = openTrendingReader();
            // A failed request leaves paging open so a later fetch can try again.
            if (reader == null)
                return null;
            // Passing false stores the response's "next" cursor in Cache.nextIndex.
            ArrayList list = parseGifResponse(reader, false);

            if (list != null && list.size() != 0) {
                Cache.gifUrl.addAll(list);
                int size = Cache.gifUrl.size();

                // A short page means the last results were reached: count a partial page too
                if (list.size() < pageLimit) {

                    // The remainder is 0 to 15, so any nonzero remainder adds a page: a cache of
                    // 100 gives 6 full pages plus 4 items, so 7 pages.
                    pageCount = size / 16;
                    int reminder = size % 16;
                    if (reminder != 0 && reminder <= 15) {
                        pageCount =  pageCount + 1 ;
                    }
                    noMoreData = true;
                }
            }
            else {
                // A null or empty parse also ends paging; the count comes from the cache alone,
                // for example 48 items give exactly 3 pages.
                int size = Cache.gifUrl.size();
                pageCount = size / 16;
                int reminder = size % 16;
                if (reminder != 0 && reminder <= 15) {
                    pageCount = pageCount +  1 ;
                }
                noMoreData = true;
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList data) {
            super.onPostExecute(data);
            hideProgressDialog();
            // A failed connection returns before noMoreData is set, so this branch runs only for a
            // parsed but short or empty response.
            if(noMoreData) {
                fragmentTrendingCount = pageCount;
                pagerAdapter.notifyDataSetChanged();

                if (data == null || data.size() == 0) {
                    if (Utility.isNetworkAvailable(getApplicationContext()))
                        MAToast.makeText(getApplicationContext(),"No More Data Available",Toast.LENGTH_LONG);
                    // ViewPager clamps an index past the end to the last page, so this moves to
                    // page fragmentTrendingCount - 1.
                    viewPager.setCurrentItem(fragmentTrendingCount);
                }
            }
            // An empty cache shows the empty label and hides both navigation buttons; otherwise
            // the current page is refilled from the cache.
            if (Cache.gifUrl.size() == 0) {
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);

            }
            else {
                setData(fragmentPos);
                findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                if (fragmentPos == 0)
                    previousButton.setVisibility(View.GONE);
                if (Cache.gifUrl.size() > 16)
                    nextButton.setVisibility(View.VISIBLE);
                else
                    nextButton.setVisibility(View.GONE);
            }
        }
    }

     /**
      * Appends the &pos= cursor when Cache.nextIndex is non-empty. If the connection or stream
      * fails, the exception is printed and null is returned, which the caller treats as a failed
      * fetch.
      */
     BufferedReader openTrendingReader() {
        BufferedReader br = null;
        String nextSearchUrl = trendingUrl;

        try {
            try {
                if ( Cache.nextIndex.length() == 0){
                    nextSearchUrl += "";
                }else{
                    nextSearchUrl += "&pos=" + Cache.nextIndex;
                }
                URL url = new URL(nextSearchUrl);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                // Left open here; parseGifResponse closes it by closing the JsonReader that wraps
                // it.
                br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
            throw e;
        }
        return br;
    }

     /**
      * Returns the parsed "results" array. It returns null for an empty document, for a top level
      * that is not an object, or on any read error, including a null reader from a failed
      * connection. parsingSearch tells whose "next" cursor the response carries: the search's or
      * trending's.
      */
     ArrayList parseGifResponse(Reader reader, boolean parsingSearch) {
        ArrayList data = null;
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(reader);
            // An empty document leaves data null, so the caller ends paging.
            if (jsonReader.peek() == JsonToken.END_DOCUMENT) {

            } else if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                ArrayList results = null;
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    if (jsonReader.peek() != JsonToken.NULL) {
                        String name = null;

                        if (jsonReader.peek() == JsonToken.NAME)
                            name = jsonReader.nextName();


                        // A "next" cursor is stored for trending or for search, depending on which
                        // request's response is being parsed.
                        if (name.equalsIgnoreCase("results")) {

                            // If the response has no "results" key, results stays null and the
                            // method returns null even when a "next" cursor was stored.
                            results = parseGifArray(jsonReader);

                        } else if (name.equalsIgnoreCase("next")) {

                            if (!parsingSearch) {
                                Cache.nextIndex = jsonReader.nextString();
                            }else {
                                nextSearchIndex = jsonReader.nextString();
                            }

                        } else {
                            jsonReader.skipValue();
                        }

                    }
                }
                data = results;

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the JsonReader also closes the wrapped reader, and with it the connection
            // stream.
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Walks a results array shaped like [{"media":[{"nanogif":{"url":..},"gif":{"url":..}}]}]. The
     * nanogif url goes to smallUrl and the gif url to originalUrl; all other keys are skipped.
     * Each non-null result object yields one GifUrl, even with no URLs found, and a later media
     * entry overwrites URLs set by an earlier one. On a parse error, the items read so far are
     * returned.
     */
    private ArrayList parseGifArray(JsonReader jsonReader) {
        ArrayList list = new ArrayList();

        try {
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
                if (jsonReader.peek() != JsonToken.NULL) {
                    jsonReader.beginObject();
                    GifUrl gifUrl = new GifUrl();
                    while (jsonReader.hasNext()) {
                        if (jsonReader.peek() != JsonToken.NULL) {

                            String name = jsonReader.nextName();

                            if (name.equalsIgnoreCase("media")) {
                                jsonReader.beginArray();

                                while (jsonReader.hasNext()) {
                                    if (jsonReader.peek() != JsonToken.NULL) {
                                        jsonReader.beginObject();

                                        while (jsonReader.hasNext()) {
                                            if (jsonReader.peek() != JsonToken.NULL) {

                                                String mediaKey = jsonReader.nextName();

                                                if (mediaKey.equalsIgnoreCase("nanogif")) {

                                                    if (jsonReader.peek() != JsonToken.NULL) {
                                                        jsonReader.beginObject();
                                                        while (jsonReader.hasNext()) {
                                                            if (jsonReader.peek() != JsonToken.NULL) {

                                                                if (jsonReader.nextName().equalsIgnoreCase("url")) {
                                                                     gifUrl.smallUrl = jsonReader.nextString();
                                                                } else {
                                                                    jsonReader.skipValue();
                                                                }

                                                            } else {
                                                                jsonReader.skipValue();
                                                            }
                                                        }
                                                        jsonReader.endObject();
                                                    } else {
                                                        jsonReader.skipValue();
                                                    }
                                                } else if (mediaKey.equalsIgnoreCase("gif")) {

                                                    if (jsonReader.peek() != JsonToken.NULL) {
                                                        jsonReader.beginObject();
                                                        while (jsonReader.hasNext()) {
                                                            if (jsonReader.peek() != JsonToken.NULL) {

                                                                if (jsonReader.nextName().equalsIgnoreCase("url")) {
                                                                    gifUrl.originalUrl = jsonReader.nextString();
                                                                } else {
                                                                    jsonReader.skipValue();
                                                                }

                                                            } else {
                                                                jsonReader.skipValue();
                                                            }
                                                        }
                                                        jsonReader.endObject();
                                                    } else {
                                                        jsonReader.skipValue();
                                                    }
                                                } else {
                                                    jsonReader.skipValue();
                                                }
                                            } else {
                                                jsonReader.skipValue();
                                            }
                                        }
                                        jsonReader.endObject();
                                    } else {
                                        jsonReader.skipValue();
                                    }
                                }
                                jsonReader.endArray();
                            } else {
                                jsonReader.skipValue();
                            }

                        } else {
                            jsonReader.skipValue();
                        }
                    }

                    // Added before endObject, so an item survives even if closing its object
                    // fails.
                    list.add(gifUrl);
                    jsonReader.endObject();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed. The
     * count is read from the mode-specific page count on every call.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter{

        public PagerAdapter(int initialPosition, FragmentManager fm) {
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        }

        @Override
        public int getCount() {
            if(gifMode == CONSTANT_SEARCH){
                return fragmentsearchCount;
            }
            else if(gifMode == CONSTANT_RECENT ){
                return fragmentRecentCount;
            }
            else
                return fragmentTrendingCount;
        }

        @Override
        public Fragment getItem(int position) {
            return GifGridfragment.getInstance(position);

        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every page, so a changed count or
            // mode is applied at once.
            return POSITION_NONE;
        }
}

    /**
     * Page index times 16 gives the slice start. For example, index 2 gives offset 32; a 40-item
     * list yields items 32 to 39, and a 30-item list yields an empty page. When the active list is
     * empty, the page gets an empty list.
     */
    protected void setData(int index) {
        List list = new ArrayList();

        int offset = index * 16;

        if (gifMode == CONSTANT_TRENDING &&  Cache.gifUrl.size() == 0) {

        }
        else if(gifMode == CONSTANT_TRENDING ) {

            if (Cache.gifUrl.size() > offset) {
                if ((offset + 16) <= Cache.gifUrl.size())
                    list = Cache.gifUrl.subList(offset, (offset + 16));
                else
                    list = Cache.gifUrl.subList(offset,Cache.gifUrl.size());
            } else {
                list = new ArrayList();
            }
        }
        else if (gifMode == CONSTANT_SEARCH && searchGifUrl.size() == 0) {

        }else if(gifMode == CONSTANT_SEARCH ) {

            if (searchGifUrl.size() > offset) {
                if ((offset + 16) <= searchGifUrl.size())
                    list = searchGifUrl.subList(offset, (offset + 16));
                else
                    list = searchGifUrl.subList(offset,searchGifUrl.size());
            } else {
                list = new ArrayList();
            }
        }
        else if (gifMode == CONSTANT_RECENT && recentGifUrl.size() == 0) {

        }else if(gifMode == CONSTANT_RECENT ) {

            if (recentGifUrl.size() > offset) {
                if ((offset + 16) <= recentGifUrl.size())
                    list = recentGifUrl.subList(offset, (offset + 16));
                else
                    list = recentGifUrl.subList(offset,recentGifUrl.size());
            } else {
                list = new ArrayList();
            }
        }
            // instantiateItem returns the page's existing fragment, or creates it, so the slice
            // reaches the fragment the pager shows.
            GifGridfragment gifGridfragment =(GifGridfragment) pagerAdapter
                    .instantiateItem(viewPager,index);

            gifGridfragment.updateAdapter(list);
    }

    /**
     * A back press with the preview open returns to the grid. With the grid showing, search mode
     * clears the filter, which filterWatcher turns into trending mode, and any other mode closes
     * the activity. Every key-down action returns false without reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handle Back key press
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(findViewById(R.id.lyt_preview).getVisibility() == View.GONE){
                    if(gifMode == CONSTANT_SEARCH){
                        messangerFilterEdittext.setText("");
                    }
                    else
                        handleBackKey();
                }else
                restoreListView();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the inherited isActivityPerformed flag before finishing and playing the slide-down
     * transition.
     */
    private void handleBackKey() {
            isActivityPerformed = true;
            finish();
            UiUtility.endActivityTransitionToBottom(_instance.get());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                handleBackKey();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();


        // The header logos and back button hide the keyboard before closing; action_cancel and
        // img_cross close directly.
        if (viewId == R.id.activity_title_logo || viewId == R.id.app_header_logo
                || viewId == R.id.header_back_btn) {
            Utility.hideKeyboard(_instance.get());
            handleBackKey();
        } else if (viewId == R.id.action_cancel) {
            handleBackKey();
        } else if (viewId == R.id.img_recent) {
               findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);

                // img_recent toggles modes. Leaving recent restores the GIF header, and
                // setText("") runs filterWatcher, which switches gifMode back to trending.
                if (gifMode == CONSTANT_RECENT) {

                    findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img_recent)).setImageResource(R.drawable.recent_icon);
                    Drawable smallDrawable = ContextCompat.getDrawable(_instance.get(),R.drawable.stickers_small_icon);
                    UiUtility.setColorFilter(smallDrawable,R.color.theme_color,_instance);
                    headerNameText.setCompoundDrawablesWithIntrinsicBounds(smallDrawable,null,null,null);
                    headerNameText.setText(getString(R.string.str_gif));
                    messangerFilterEdittext.setText("");

                } else {

                    // Entering recent hides the filter. gifMode changes only when handleUI
                    // receives the refresh message, posted here directly or started by
                    // LoadGifDataThread when the list is empty.
                    findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
                    ((ImageView)findViewById(R.id.img_recent)).setImageResource(R.drawable.stickers_icon);
                    Drawable smallDrawable = ContextCompat.getDrawable(_instance.get(),R.drawable.recent_small_icon);
                    UiUtility.setColorFilter(smallDrawable,R.color.theme_color,_instance);
                    headerNameText.setCompoundDrawablesWithIntrinsicBounds(smallDrawable,null,null,null);
                    headerNameText.setText(getString(R.string.str_recent_stickers));
                   if(recentGifUrl.size() == 0){
                       new LoadGifDataThread(this).start();
                   }else
                   {
                       Message msg = mHandler.obtainMessage(2, -212,
                               MSG_LIST_REFRESH_RECENT);
                       mHandler.sendMessage(msg);
                   }
                }
        } else if (viewId == R.id.btn_next) {
                // onPageSelected then updates fragmentPos, the page contents and the buttons.
                viewPager.setCurrentItem(fragmentPos+1);
        } else if (viewId == R.id.btn_previous) {
                viewPager.setCurrentItem(fragmentPos-1);
        } else if (viewId == R.id.img_cross) {
                handleBackKey();
        } else if (viewId == R.id.img_back) {
                restoreListView();
        } else if (viewId == R.id.txt_send) {
                // Nothing is returned until at least one GIF is captured; the result carries the
                // list under "captured_list".
                if (capturedList.size() > 0) {
                    isActivityPerformed = true;

                    Intent intent = new Intent();
                    intent.putExtra("captured_list", capturedList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    UiUtility.endActivityTransitionToBottom(_instance.get());
                }
        }
    }


    @Override
    public void showProgressDialog() {
        // Blocks touches on the whole window while loading, and only when the activity is still
        // alive; hideProgressDialog clears the flag.
        if(UiUtility.isActivityAlive(_instance.get())) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressDialog() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Refreshes the inherited adapter on stop unless an item click is in progress.
        if (!isItemClick)
            if (adapter != null)
                adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        Log.d("GifListActivity", "onResume() : START ");
        super.onResume();
        Log.d("GifListActivity", "onResume()  : END ");
    }

    @Override
    public void handleUI(Message msg) {
        switch (msg.what) {
            case 2:
            {
                // Only the recent-refresh message is handled. Its page count rounds up like the
                // fetch tasks: 20 recent GIFs give 2 pages, and 0 give 0 pages with the empty
                // label shown.
                if (msg.arg2 == MSG_LIST_REFRESH_RECENT && msg.arg1 == -212) {

                    previousButton.setVisibility(View.GONE);

                    if (recentGifUrl.size() > 16)
                        nextButton.setVisibility(View.VISIBLE);
                    else
                        nextButton.setVisibility(View.GONE);

                    int size = recentGifUrl.size();

                    fragmentRecentCount = size/16;

                    int reminder = size % 16;

                    if (reminder != 0 && reminder <= 15) {

                        fragmentRecentCount++;
                    }

                    // The mode and position must be set before resetPagerAdapter so the new
                    // adapter reads the recent count.
                    gifMode = CONSTANT_RECENT;

                    fragmentPos = 0;
                    resetPagerAdapter();

                    if (recentGifUrl.size() == 0)
                        findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                    else
                        findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);

                }
            }
            break;

    default:
        break;
    }
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK passes the child's result and data up and closes this screen as well.
        if (resultCode == Activity.RESULT_OK) {
            isActivityPerformed = true;
            isItemClick =  false;
            setResult(resultCode, data);
            finish();
            UiUtility.endActivityTransitionToBottom(_instance.get());
        }
        // Result code 2012 keeps the screen open and discards the captured GIFs.
        if (resultCode == 2012) {
            isItemClick = false;
            capturedList.clear();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a single page whose fragment receives the whole previews list.
     */
    public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList previews;

        public PreviewPagerAdapter(FragmentManager fm, ArrayList previews) {
            super(fm);
            this.previews = previews;
        }

        @Override
        public Fragment getItem(int i) {
            return GifPreviewFragment.getInstance(previews);
        }

        @Override
        public int getCount() {
            return 1;
        }

        /**
         * The object that was created in instantiateItem() is passed as a parameter in
         * the method.
         */
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE; // return POSITION_NONE, pager will completely recreate the fragments. for all
            // entries every time notifyDataSetChanged() is called
        }
    }

    /**
     * Saves the grid page, then swaps the same ViewPager to a one-page preview of capturedList.
     * The pagerAdapter field is left detached, and restoreListView builds a new grid adapter.
     */
    public void showGif() {
        savedPagePos = fragmentPos;

        findViewById(R.id.lyt_preview).setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_list).setVisibility(View.GONE);
        findViewById(R.id.lyt_bottom).setVisibility(View.GONE);
        findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);

        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager(), capturedList);
        viewPager.setAdapter(adapter);
        findViewById(R.id.img_back).setOnClickListener(_instance.get());
        findViewById(R.id.txt_send).setOnClickListener( _instance.get());
    }

    @Override
    public void onNetworkConnected() {
        Log.d("GifListActivity", "onNetworkConnected() : START ");
        super.onNetworkConnected();
        Log.d("GifListActivity", "onNetworkConnected() : END ");
    }

    @Override
    public void onNetworkDisconnected() {
        Log.d("GifListActivity", "onNetworkDisconnected() : START ");
        super.onNetworkDisconnected();
        Log.d("GifListActivity", "onNetworkDisconnected() : END ");
    }

    /**
     * Each call runs a new task that continues from nextSearchIndex.
     */
    protected void searchData() {
        new searchGiphyData().execute();
    }

    /**
     * Mirrors TrendingDataTask for search results, storing into searchGifUrl and
     * fragmentsearchCount.
     */
    protected class searchGiphyData extends AsyncTask<Void, Void, ArrayList> {

        boolean noMoreData = false;
        int pageCount;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ArrayList doInBackground(Void... path) {
            // Reset so the page count changes only when this run reaches the end.
            pageCount = Integer.MAX_VALUE;
            noMoreData = false;

            BufferedReader reader = openSearchReader();
            // A failed request leaves paging open so a later fetch can try again.
            if (reader == null)
                return null;
            // Passing true stores the response's "next" cursor in nextSearchIndex.
            ArrayList list = parseGifResponse(reader, true);

            if (list != null && list.size() != 0) {

                searchGifUrl.addAll(list);

                int size  = searchGifUrl.size();
                // A short page means the last results were reached: count a partial page too
                if (list.size() < pageLimit) {
                    // The same rounding up as trending: 50 results give 3 full pages plus 2 items,
                    // so 4 pages.
                    pageCount = size / 16;
                    int reminder = size % 16;
                    if (reminder != 0 && reminder <= 15) {
                        pageCount = pageCount + 1;
                    }
                    noMoreData = true;
                }

            }
            else {
                pageCount = searchGifUrl.size() / 16;
                int reminder = searchGifUrl.size() % 16;
                if (reminder != 0 && reminder <= 15) {
                    pageCount = pageCount + 1;
                }
                noMoreData = true;
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList data) {
            super.onPostExecute(data);
            hideProgressDialog();
            // As with trending, a failed connection leaves noMoreData false, so the count stays
            // open.
            if(noMoreData ){

                fragmentsearchCount =  pageCount;
                pagerAdapter.notifyDataSetChanged();

                if (data == null || data.size() == 0) {
                    if (Utility.isNetworkAvailable(getApplicationContext()))
                        MAToast.makeText(getApplicationContext(),R.string.str_no_data_available,Toast.LENGTH_LONG);
                    viewPager.setCurrentItem(fragmentsearchCount);
                }
            }
                if (searchGifUrl.size() == 0) {
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                }
                else {
                    setData(fragmentPos);
                    findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
                    if (fragmentPos == 0)
                        previousButton.setVisibility(View.GONE);
                    if (searchGifUrl.size() > 16)
                        nextButton.setVisibility(View.VISIBLE);
                    else
                        nextButton.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Reads the trimmed filter text and URL-encodes it, so "happy cat" becomes "happy+cat". It
     * adds &pos= before &tag= when a cursor is held, and returns null on any failure.
     */
    BufferedReader openSearchReader() {
        String nextSearchUrl = searchUrl;

        BufferedReader br = null;

        try {
            try {
                    String searchQuery = messangerFilterEdittext.getText().toString().trim();
                    searchQuery = URLEncoder.encode(searchQuery, "UTF-8");

                if (nextSearchIndex.length() == 0)
                    nextSearchUrl += "&tag=" + searchQuery;
                else {

                    nextSearchUrl = searchUrl + "&pos=" + nextSearchIndex + "&tag="
                            + searchQuery;
                }

                URL url = new URL(nextSearchUrl);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable e) {
            throw e;
        }
        return br;
    }

    /**
     * Passing false also makes the field unfocusable, so it cannot take focus or open the
     * keyboard; passing true restores both.
     */
    public void updateFilterCursorVisibility(boolean isCursorVisible) {

        if (messangerFilterEdittext != null) {
            messangerFilterEdittext.setCursorVisible(isCursorVisible);
            messangerFilterEdittext.setFocusable(isCursorVisible);
            messangerFilterEdittext.setFocusableInTouchMode(isCursorVisible);

        }
    }
}
