/*
 * Shows the details of one mod page, whose URL arrives in the fragment arguments. If App's cache
 * already holds the page, the page is shown at once and RefreshCacheTask fetches a fresh copy that
 * only replaces the cache entry, so the screen keeps the cached data until the view is built
 * again. With no cached page, DownloadTask shows the progress bar, fetches through Fetch off the
 * main thread, then fills the views and caches the result. initWithPage fills the views from a
 * page and needs the fields set in onCreateView first.
 */
package mibemex.theminecraftmods;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

public class ModFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the URL and onCreate reads it back.
     */
    private static final String ARG_MOD_URL = "arg mod url";

    private String mUrl;
    private ProgressBar mProgressBar;
    private ImageView mImageView;
    private TextView mTitleTextView;
    private TextView mPublishDateTextView;
    private RatingBar mRatingBar;
    private TextView mDescriptionTextView;
    private TextView mInstallTextView;
    /** Picasso holds a Target only weakly, so the fragment keeps it until the image arrives. */
    private Target mImageTarget;

    /**
     * Passing the URL in the arguments Bundle instead of a constructor lets the framework restore
     * it when it recreates the fragment.
     */
    public static ModFragment newInstance(String url) {
        ModFragment f = new ModFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MOD_URL, url);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on creation through newInstance; without arguments getArguments() returns null
        // and this line throws.
        mUrl = getArguments().getString(ARG_MOD_URL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mod, container, false);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar_page);
        mTitleTextView = (TextView) v.findViewById(R.id.textview_details_name);
        mPublishDateTextView = (TextView) v.findViewById(R.id.textview_details_added);
        mImageView = (ImageView) v.findViewById(R.id.imageview_mod_full);
        mRatingBar = (RatingBar) v.findViewById(R.id.rating_bar);
        mDescriptionTextView = (TextView) v.findViewById(R.id.textview_description);
        mInstallTextView = (TextView) v.findViewById(R.id.textview_install);

        // The cache result picks one of two paths: fetch then show, or show now and refresh the
        // cache in the background.
        ModPage cachedPage = App.getFullPageCached(mUrl);

        if (cachedPage == null) {
            new DownloadTask().execute(mUrl);
        } else {
            initWithPage(cachedPage);
            new RefreshCacheTask().execute(mUrl);
        }

        return v;
    }

    private void initWithPage(ModPage modPage) {
        mTitleTextView.setText(modPage.getTitle());
        mPublishDateTextView.setText(getString(R.string.title_added) + " " + modPage.getPublishDate());

        // The bitmap cache is keyed by image URL and onBitmapLoaded below fills it, so a later
        // call for the same page skips Picasso.
        Bitmap cache = App.getImageCached(modPage.getImageUrl());

        if (cache != null) {
            mImageView.setImageBitmap(cache);
        } else {
            // On success the bitmap is shown and cached; on failure a fallback drawable is shown
            // and nothing is cached.
            mImageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mImageView.setImageBitmap(bitmap);
                    App.setImageCache(modPage.getImageUrl(), bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mImageView.setImageResource(R.drawable.no_image);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            Picasso.with(getActivity()).load(modPage.getImageUrl()).into(mImageTarget);
        }
        mRatingBar.setRating(modPage.getRating());

        // Trims the text, then, with (?m) making ^ match at each line start, deletes every line
        // holding only spaces or tabs; for example "<p>a</p>\n \t\n<p>b</p>" becomes
        // "<p>a</p>\n<p>b</p>" before HTML parsing.
        mDescriptionTextView.setText(Html.fromHtml(modPage.getText().trim().replaceAll("(?m)^[ \t]*\r?\n", "")));

        mInstallTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(modPage.getInstallUrl()));
                startActivity(i);
            }
        });
    }

    /**
     * Fetches the page again without touching any view; on failure it returns null and the old
     * cache entry stays.
     */
    private class RefreshCacheTask extends AsyncTask<String, Integer, ModPage> {

        @Override
        protected ModPage doInBackground(String... params) {
            ModPage modPage = null;
            try {
                modPage = Fetch.getModPage(params[0]);
            } catch (IOException e) {
                // Do nothing
            }
            return modPage;
        }

        @Override
        protected void onPostExecute(ModPage modPage) {
            if (modPage != null) {
                // Uses the same key that onCreateView looks up, so the next view build shows this
                // copy.
                App.setFullPageCache(mUrl, modPage);
            }
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, ModPage> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the fetch starts, so the bar is visible while it
            // runs.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ModPage doInBackground(String... params) {
            ModPage modPage = null;
            try {
                // A null URL goes through the same catch as a network error, so onPostExecute
                // shows the load error.
                if (params[0] != null) {
                    modPage = Fetch.getModPage(params[0]);
                } else {
                    throw new IOException("Url is null");
                }

            } catch (IOException e) {
                // Do nothing
            }
            return modPage;
        }

        @Override
        protected void onPostExecute(ModPage modPage) {
            // A null activity means the fragment was detached while loading, so its views and
            // resources are no longer used. On a failed fetch nothing is cached, and the title
            // says the page could not be loaded.
            if (getActivity() != null) {
                mProgressBar.setVisibility(View.GONE);
                if (modPage != null) {
                    initWithPage(modPage);
                    // Caching after display makes the next onCreateView take the cached path.
                    App.setFullPageCache(mUrl, modPage);
                } else {
                    mTitleTextView.setText(R.string.load_error);
                }
            }
        }
    }

}
