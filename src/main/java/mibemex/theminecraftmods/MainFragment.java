/*
 * Shows the mod list and pages through the site: DownloadTask fetches one listing page of items,
 * then NextItemsTask fetches that same page's next-page link, and reaching the end of the list
 * starts DownloadTask on that link. The fragment is retained, so items, URLs and task fields
 * survive recreation. A task field stays set from its start until it succeeds, so onStart starts
 * again whichever step onStop cancelled or a failure left. A tap on an item goes to the host
 * through CallBack.
 */
package mibemex.theminecraftmods;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment {
    private RecyclerView mMainListView;
    private ProgressBar mProgressBar;

    private ItemAdapter mAdapter;
    private CallBack mCallBack;

    /**
     * Shared with ItemAdapter by reference, so the tasks only append here and notify.
     */
    private List<ModItem> mItems = new ArrayList<>();

    /**
     * The last page URL requested. onStart fetches this page again while its items have not arrived.
     */
    private String mUrl = "http://mods.example/";
    /**
     * Empty before the first link arrives and when the site has no next page; either way reaching
     * the end of the list starts nothing.
     */
    private String mNextItemsPageUrl = "";

    /**
     * Each stays non-null from its start until a successful result, including after a failure or a
     * cancel, which onStart reads as a step to redo.
     */
    private AsyncTask mDownloadTask;
    private AsyncTask mNextPageTask;


    public static MainFragment newInstance() {
        MainFragment mf = new MainFragment();
        Bundle args = new Bundle();
        mf.setArguments(args);
        return mf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so these fields outlive the view and the
        // activity; onCreateView builds a fresh view each time.
        setRetainInstance(true);
        // Falls back to the activity if onAttach left the callback unset.
        if (mCallBack == null) mCallBack = (CallBack) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_main);

        mMainListView = (RecyclerView) view.findViewById(R.id.recycler_view_main);
        mMainListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMainListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int visibleItemCount;
            int totalItemCount;
            int pastVisiblesItems;
            // loading is set false when the end starts a load, and true again once the last page
            // and its next-page link have arrived. So each end reached starts one load.
            boolean loading = true;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a load.
                if (dy > 0) {
                    visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // No task pending means the last load finished or never started, so reaching
                    // the end may start another.
                    if (mDownloadTask == null && mNextPageTask == null) loading = true;
                    if (loading) {
                        // With 4 children on screen, the first at position 6 and 10 items in all,
                        // 4 + 6 >= 10 means the last item is showing, so the next page is
                        // requested.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            loading = false;
                            if (!mNextItemsPageUrl.equals("")) {
                                mDownloadTask = new DownloadTask().execute(mNextItemsPageUrl);
                                // mUrl follows the page being loaded, so a cancel in onStop makes
                                // onStart fetch that page again.
                                mUrl = mNextItemsPageUrl;
                            }
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            try {
                // A host that does not implement CallBack is only logged here, and the callback
                // keeps its earlier value.
                mCallBack = (CallBack) activity;
            } catch (Exception e) {
                Log.e("MainFragment", "Activity not available: " + e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Items are dropped when the fragment goes for good. The retained fragment keeps them
        // through recreation.
        if (!getActivity().isChangingConfigurations()) mItems.clear();
        // Cleared so a tap while detached reaches no activity; onAttach sets it again.
        mCallBack = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter wraps mItems itself, not a copy, so items added later show after
        // notifyDataSetChanged. A page or next-page link that has not arrived is fetched again.
        if (mItems.isEmpty() || mDownloadTask != null) mDownloadTask = new DownloadTask().execute(mUrl);
        else if (mNextPageTask != null) mNextPageTask = new NextItemsTask().execute(mUrl);

        // onStop dropped the adapter, so each start attaches a new one, over the same list, to the
        // current view.
        mAdapter = new ItemAdapter(mItems);
        mMainListView.setAdapter(mAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts the background fetch and skips onPostExecute; the fields stay
        // set, so onStart redoes the step.
        if (mDownloadTask != null) mDownloadTask.cancel(true);
        if (mNextPageTask != null) mNextPageTask.cancel(true);
        mAdapter = null;
    }

    private class DownloadTask extends AsyncTask<String, Integer, List<ModItem>> {
        /**
         * Kept so onPostExecute can ask for the next-page link of the page just loaded.
         */
        private String url;

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ModItem> doInBackground(String... params) {
            List<ModItem> list = null;

            try {
                 // A null URL or a network error gives a null list. The progress bar is then hidden,
                 // an error shown, and no next-page lookup starts; onStart fetches the page again.
                 if (params[0] == null) throw new IOException("Url is null");
                url = params[0];
                list = Fetch.getModItems(url);
            } catch (IOException e) {

            }

            return list;
        }

        @Override
        protected void onPostExecute(List<ModItem> modItems) {
            if (getActivity() != null) {
                mProgressBar.setVisibility(View.GONE);
                if (modItems != null) {
                    // Cleared only on success, so a failed page is fetched again by onStart.
                    mDownloadTask = null;
                    for (ModItem item : modItems) {
                        mItems.add(item);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // The next-page link comes from a second request to the same URL.
                    mNextPageTask = new NextItemsTask().execute(url);
                } else {
                    Toast.makeText(getActivity(), R.string.load_error, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private class NextItemsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // "" means no further pages. null on failure, and onStart then asks again.
            String s = "";
            try {
                s = Fetch.getNextItemsUrl(params[0]);
            } catch (IOException e) {
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() != null && s != null) {
                // Clearing the task marks the page step complete, which lets the scroll listener
                // start the next load.
                mNextPageTask = null;
                mNextItemsPageUrl = s;
                // A list of fewer than 8 items may be too short to scroll, and the listener only
                // reacts to scrolling, so the next page loads at once: a first page of 5 items
                // with a non-empty link starts the second page here. A null adapter, between
                // onStop and onStart, skips this.
                if (mAdapter != null && mAdapter.getItemCount() < 8 && !mNextItemsPageUrl.equals("")) {
                    mDownloadTask = new DownloadTask().execute(mNextItemsPageUrl);
                    mUrl = mNextItemsPageUrl;
                }
            }

        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ModItem mItem;

        private TextView mModNameTextView;
        private TextView mPublishDateTextView;
        private TextView mUpdateDateTextView;
        private ImageView mPreviewImageView;

        public ItemHolder(View itemView) {
            super(itemView);
            mModNameTextView = (TextView) itemView.findViewById(R.id.textview_mod_name);
            mPublishDateTextView = (TextView) itemView.findViewById(R.id.textview_publish_date);
            mUpdateDateTextView = (TextView) itemView.findViewById(R.id.textview_update_date);
            mPreviewImageView = (ImageView) itemView.findViewById(R.id.imageview_mod_preview);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A null URL has nothing to open, and a null callback means the fragment is detached.
            if (mItem.getInfoUrl() != null && mCallBack != null) {
                mCallBack.onSelected(mItem);
            }
        }

        public void bind(ModItem item) {
            mItem = item;
            mModNameTextView.setText(mItem.getModName());
            mPublishDateTextView.setText(getString(R.string.title_added) + "\n" + mItem.getPublishDate());
            mUpdateDateTextView.setText(getString(R.string.title_updated) + "\n" + mItem.getUpdateDate());
            // Picasso loads the preview off the main thread and shows no_image if loading fails.
            Picasso.with(getActivity()).load(mItem.getPreviewImageUrl()).error(R.drawable.no_image).into(mPreviewImageView);
        }
    }

    /**
     * Reads mItems directly, so its count and rows follow whatever the tasks have appended.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private List<ModItem> mModItems;

        public ItemAdapter(List<ModItem> items) {
            mModItems = items;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.mod_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(mModItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mModItems.size();
        }
    }

    /**
     * Implemented by the host activity, which decides how a chosen item is opened.
     */
    public interface CallBack {
        void onSelected(ModItem modItem);
    }
}
