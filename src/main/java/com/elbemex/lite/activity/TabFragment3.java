/*
 * Shows the stored measurement history as a list, plus a detail panel for one record where the
 * note can be saved, the record deleted, or a screenshot shared. loadDB reads the history table
 * newest-first by pk, 50 rows at a time, appending to mArrHistoryList. ListAdapter builds one row
 * View per record into mItemListView, and getView hands these back, so both lists must stay
 * aligned by index. Tapping a row fills the panel and starts a Timer that animates the heart-rate
 * and stress graphs up to the record's values. clickRightMenu gets a menu id, acts on the shown
 * record and closes the panel, stopping that timer.
 */
package com.elbemex.lite.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.lite.R;
import com.elbemex.lite.ResultGraphHR;
import com.elbemex.lite.ResultGraphStress;
import com.elbemex.lite.container.BaseContainer;
import com.elbemex.lite.container.History_Container;
import com.elbemex.lite.db.DB;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TabFragment3 extends Fragment {

    public static Fragment newInstance() {
        return new TabFragment3();
    }

    /**
     * Page size for loadDB, and also the list size that must be reached before onScroll fetches
     * more; a first page shorter than 50 means the table had no further rows.
     */
    private static final int DEF_LIST_VISIBLE_COUNT = 50;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView = null;
    private BaseAdapter mItemAdp = null;
    private MainTab rootActivity;
    /**
     * Records in display order, highest pk first; index i is also list position i and row view i
     * in mItemListView.
     */
    private ArrayList<BaseContainer> mArrHistoryList = new ArrayList<BaseContainer>();
    /**
     * Prebuilt row views, one per record, filled by ListAdapter.SetListItem; getView returns these
     * rather than reusing convertView.
     */
    private ArrayList<View> mItemListView  = new ArrayList<View>();
    private View mDetailLayout;
    private TextView mDate;
    private TextView mAvgHr;
    private TextView mMinHr;
    private TextView mMaxHr;
    private TextView mStress;
    private EditText mNote;
    /**
     * Record shown in the detail panel, set on item click and read by the timer, save and delete;
     * it is null until the first click.
     */
    private History_Container mCurrentDetail = null;
    private View mStressLayout;
    private TextView mCurrentHR;

    private ResultGraphHR mGraphHR;
    private ResultGraphStress mGraphStress;
    private float mGraphUpdateStress;
    private float mGraphUpdateHR;
    /**
     * Elapsed animation time, reset to 0 on each item click and advanced by 0.025 per tick;
     * reaching 2.0 stops the timer.
     */
    private float mGraphUpdateTime;

    /**
     * Created on each item click and cancelled either when the animation reaches 2.0 or when
     * clickRightMenu closes the panel.
     */
    private Timer mUpdateTimer = null;
    private TimerTask mUpdater = null;
    private View mScreenShotLayout;

    /**
     * Offset for the next LIMIT query, equal to the number of records loaded so far; a full reload
     * resets it to 0.
     */
    private int mLastListIndex;
    /**
     * Set before a paging load so that repeated onScroll calls at the list end start no second
     * load. Only a load that returns rows clears it, so once the table runs out no further page is
     * requested.
     */
    private boolean mLockListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootActivity = (MainTab) getActivity();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tabfragment3,null);

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.list_layout);
        mListView = (ListView) root.findViewById(R.id.history_listview);
        // ListAdapter uses only the context, to get an inflater; its data comes from the
        // fragment's own two lists.
        mItemAdp	= new ListAdapter(rootActivity, this, android.R.layout.simple_list_item_1, new ArrayList<BaseContainer>());
        mListView.setAdapter(mItemAdp);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(onScrollListener);
        mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        mDetailLayout = root.findViewById(R.id.detail_layout);
        mCurrentHR = (TextView)root.findViewById(R.id.text_hr);
        mDate = (TextView)root.findViewById(R.id.detail_date);
        mAvgHr = (TextView)root.findViewById(R.id.detail_avg);
        mMinHr = (TextView)root.findViewById(R.id.detail_min);
        mMaxHr = (TextView)root.findViewById(R.id.detail_max);
        mStress = (TextView)root.findViewById(R.id.detail_stress);
        mNote = (EditText)root.findViewById(R.id.detail_note);
        mGraphHR = (ResultGraphHR)root.findViewById(R.id.detail_graph_hr);
        mGraphStress = (ResultGraphStress)root.findViewById(R.id.detail_graph_stress);
        mStressLayout = root.findViewById(R.id.detail_stress_layout);
        mScreenShotLayout = root.findViewById(R.id.screenShotLayout);

        // The list and the detail panel are shown one at a time; an item click swaps to the panel
        // and clickRightMenu swaps back.
        mDetailLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        loadDB(false);
        return root;
    }

    /**
     * Drops all loaded pages and reloads from offset 0; pull-to-refresh and delete both come
     * through here.
     */
    public void refresh() {
        loadDB(false);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes mArrHistoryList directly, which holds because the adapter's count
            // and views come from that same list.
            mCurrentDetail = (History_Container)mArrHistoryList.get(position);
            mDate.setText(String.format("%s %s", getString(R.string.measure_date), mCurrentDetail.date));
            mAvgHr.setText(String.format("%s: %d bpm", getString(R.string.avg_hr), mCurrentDetail.avg_hr));
            mMinHr.setText(String.format("%s: %d bpm", getString(R.string.min_hr), mCurrentDetail.min_hr));
            mMaxHr.setText(String.format("%s: %d bpm", getString(R.string.max_hr), mCurrentDetail.max_hr));

            // The stress section is shown and animated only for records of type ST; other types
            // hide it.
            if(mCurrentDetail.type.equals("ST")) {
                mStressLayout.setVisibility(View.VISIBLE);
                mStress.setText("0.0%");
            }
            else
                mStressLayout.setVisibility(View.GONE);
            mNote.setText(mCurrentDetail.note);

            rootActivity.setViewHistoryMenu(View.VISIBLE);
            mDetailLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);

            // Reset so that each opened record animates from zero.
            mGraphUpdateTime = 0.0f;
            mGraphUpdateHR = 40.0f;
            mGraphUpdateStress = 0;

            mGraphHR.setHR(0);
            mGraphStress.setStress(0.0f);
            mCurrentHR.setText("0");

            // The task runs once at once and then every 10 ms on the Timer's own thread; with a
            // step of 0.025 the time reaches 2.0 after about 80 ticks, roughly 0.8 s.
            mUpdateTimer = new Timer();
            mUpdater = new TimerTask() {
                @Override
                public void run() {
                    detailViewTimeUpdate();
                }
            };
            mUpdateTimer.scheduleAtFixedRate(mUpdater, 0, 10);
        }
    };

    /**
     * Runs on the Timer thread: it advances the time there and posts the view updates to the UI
     * thread, since views may only be touched on that thread. It then stops the timer once the
     * time reaches 2.0.
     */
    private void detailViewTimeUpdate() {
        mGraphUpdateTime += 0.025f;
        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Util.getValueOfPer derives the value from the target average, the elapsed time
                // and the 2.0 duration; capping keeps the graph from passing avg_hr.
                mGraphUpdateHR = Util.getValueOfPer(mCurrentDetail.avg_hr, mGraphUpdateTime, 2.0f);
                if(mGraphUpdateHR > mCurrentDetail.avg_hr)
                    mGraphUpdateHR = mCurrentDetail.avg_hr;
                mGraphHR.setHR((int)mGraphUpdateHR);
                mCurrentHR.setText(String.format("%d", (int)mGraphUpdateHR));

                if(mCurrentDetail.type.equals("ST")) {
                    // Same scheme as the heart rate, capped at the record's stress value.
                    mGraphUpdateStress = Util.getValueOfPer(mCurrentDetail.stress, mGraphUpdateTime, 2.0f);
                    if(mGraphUpdateStress > mCurrentDetail.stress)
                        mGraphUpdateStress = mCurrentDetail.stress;
                    mGraphStress.setStress(mGraphUpdateStress);
                    mStress.setText(String.format("%.1f%%", mGraphUpdateStress));
                }
            }
        });

        // Cancels both the Timer and its task so no more ticks run, and nulls them so
        // clickRightMenu's own cancel is skipped.
        if(mGraphUpdateTime >= 2.0f) {
            if(mUpdateTimer != null) {
                mUpdateTimer.cancel();
                mUpdateTimer = null;
            }

            if(mUpdater != null) {
                mUpdater.cancel();
                mUpdater = null;
            }
        }
    }

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is cleared first, because refresh reloads synchronously on this thread.
            mSwipeRefreshLayout.setRefreshing(false);
            refresh();
        }
    };

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // List view listener for scroll
        public void onScrollStateChanged(AbsListView lview, int state) {
        }

        public void onScroll(AbsListView lview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Paging starts only once at least a full page is loaded; for example, with 30 records
            // nothing more is fetched.
            if(totalItemCount < DEF_LIST_VISIBLE_COUNT)
                return;
            // firstVisibleItem reaches totalItemCount - visibleItemCount only when the last row is
            // on screen; for example, 50 rows with 8 visible trigger a load at first index 42.
            int threshold = totalItemCount-visibleItemCount;
            if (firstVisibleItem >= threshold && totalItemCount != 0) {

                if(mLockListView)
                    return;

                // Locked before the load; loadDB unlocks only if it found rows.
                mLockListView = true;
                loadDB(true);
            }
        }
    };

    /**
     * Save and any unknown id close the panel and stop the timer at once; delete does so only
     * after the dialog's OK; share leaves the panel open. The soft keyboard is hidden in every
     * case, even right after the delete dialog appears.
     */
    public void clickRightMenu(int id) {
        if(id == R.id.navi_delete) {
            // rootActivity is otherwise set only in onCreateView, so it is fetched again here if
            // still null.
            if(rootActivity == null)
                rootActivity = (MainTab) getActivity();

            new AlertDialog.Builder(rootActivity)
                    .setMessage(getString(R.string.strDeleteconfirm))
                    .setPositiveButton(getString(R.string.str_dialog_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by mCurrentDetail.pk and reloads the list before the panel
                            // is hidden.
                            deleteCurrentDetail();
                            rootActivity.setViewHistoryMenu(View.GONE);
                            mDetailLayout.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                            if(mUpdateTimer != null) {
                                mUpdateTimer.cancel();
                                mUpdateTimer = null;
                            }

                            if(mUpdater != null) {
                                mUpdater.cancel();
                                mUpdater = null;
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.str_dialog_cancel), null)
                    .show();
        }
        else if(id == R.id.navi_save) {
            updateCurrentDetail();
            rootActivity.setViewHistoryMenu(View.GONE);
            mDetailLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            if(mUpdateTimer != null) {
                mUpdateTimer.cancel();
                mUpdateTimer = null;
            }

            if(mUpdater != null) {
                mUpdater.cancel();
                mUpdater = null;
            }
        }
        else if(id == R.id.navi_share) {
            // Captures mScreenShotLayout as an image and stores it through Util.store; a null file
            // means nothing is shared.
            File file = Util.store(Util.getScreenShot(mScreenShotLayout), "quuickhrm.jpg");
            if(file != null)
                shareImage(file, "", "from ElbeMex");
        }
        else {
            rootActivity.setViewHistoryMenu(View.GONE);
            mDetailLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            if(mUpdateTimer != null) {
                mUpdateTimer.cancel();
                mUpdateTimer = null;
            }

            if(mUpdater != null) {
                mUpdater.cancel();
                mUpdater = null;
            }
        }
        // Runs for every id, so the keyboard opened for the note field closes even when the panel
        // stays open.
        InputMethodManager imm = (InputMethodManager) rootActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNote.getWindowToken(), 0);
    }

    /**
     * Sends the file as a file Uri through a chooser; if no app can take it, the exception is
     * caught and nothing happens.
     */
    private void shareImage(File file, String title, String content) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(Intent.createChooser(intent, "Share"));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * With isAdd false, loading restarts at offset 0 and both lists are cleared; with isAdd true,
     * the next 50 rows after mLastListIndex are appended. Columns are read by position (0 pk, 1
     * date, 2 max, 3 min, 4 avg, 5 type, 6 stress, 7 note), so the table's column order must
     * match. Any exception, such as a non-numeric field, skips the rest, including building views
     * and notifyDataSetChanged.
     */
    private void loadDB(boolean isAdd) {
        DB db = DB.GetInstance();
        db.open();
        Cursor c = null;
        String query;

        try {
            if(isAdd == false) {
                mLastListIndex = 0;
                mArrHistoryList.clear();
                mItemListView.clear();
            }

            // For example, after two pages mLastListIndex is 100, giving "limit 100, 50": the
            // 101st to 150th rows by descending pk.
            query = String.format("select * from %s order by %s desc limit %d, %d", "history", "pk", mLastListIndex, DEF_LIST_VISIBLE_COUNT);
            c = db.rawQuery(query, null);

            History_Container container;
            if(c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    container = new History_Container();
                    container.pk = Integer.parseInt(c.getString(0));
                    container.date = c.getString(1);
                    container.type = c.getString(5);
                    container.note = c.getString(7);
                    container.max_hr = Integer.parseInt(c.getString(2));
                    container.min_hr = Integer.parseInt(c.getString(3));
                    container.avg_hr = Integer.parseInt(c.getString(4));
                    container.stress = Float.parseFloat(c.getString(6));
                    mArrHistoryList.add(container);
                    // Counted per row so that the next page starts just after the last row loaded.
                    mLastListIndex++;
                } while (c.moveToNext());

                ((ListAdapter)mItemAdp).SetListItem();
                mLockListView = false;
            }
            // Also after a reload that found no rows, so the list drops the rows it showed.
            mItemAdp.notifyDataSetChanged();
        } catch (Exception e) {
        }
        finally {
            if (c != null)
                c.close();
        }
        db.close();
    }

    /**
     * Writes the note field to the row whose pk matches mCurrentDetail. The in-memory record is
     * updated only if the database reports at least one changed row. Row views need no rebuild,
     * since they do not show the note.
     */
    private void updateCurrentDetail() {
        DB db = DB.GetInstance();
        db.open();

        ContentValues v = new ContentValues();
        v.put("note", mNote.getText().toString());

        int result = db.Update("history", v, String.format("%s=%d", "pk", mCurrentDetail.pk));
        if(result > 0) {
            History_Container c;
            for(int idx = 0; idx < mArrHistoryList.size(); idx ++) {
                c = (History_Container)mArrHistoryList.get(idx);
                if(c.pk == mCurrentDetail.pk) {
                    mCurrentDetail.note = mNote.getText().toString();
                    mArrHistoryList.set(idx, mCurrentDetail);
                    break;
                }
            }
        }
        db.close();
    }

    /**
     * Deletes the row by pk, then reloads from offset 0, which rebuilds and renumbers every row.
     */
    private void deleteCurrentDetail() {
        DB db = DB.GetInstance();
        db.open();
        db.Delete("history", String.format("%s=%d", "pk", mCurrentDetail.pk));
        db.close();
        refresh();
    }

    /**
     * Holds no data of its own: count and items come from mArrHistoryList, and views come from
     * mItemListView.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter(Context context, Fragment parent, int textViewResourceId, ArrayList<BaseContainer> items) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Starts at mItemListView.size(), so each call inflates views only for records added since
         * the last call; the full renumbering after that is needed because the total has grown.
         */
        public void SetListItem() {
            History_Container data;
            View v = null;
            for(int idx = mItemListView.size(); idx < mArrHistoryList.size(); idx ++) {
                data = (History_Container)mArrHistoryList.get(idx);
                v = inflater.inflate(R.layout.listitem_history, null);
                v.setTag(data);

                TextView pk = (TextView) v.findViewById(R.id.list_pk);
                TextView hr = (TextView) v.findViewById(R.id.list_hr);
                TextView date = (TextView) v.findViewById(R.id.list_date);

                ImageView type = (ImageView)v.findViewById(R.id.list_type);
                // The number is taken from the list size. With 50 items, the first row shows 50 and
                // the last shows 1; rows of earlier pages are renumbered below.
                pk.setText(String.format("%d", mArrHistoryList.size()-idx));

                // Any type other than HR, ST included, gets the stress icon.
                if(data.type.equals("HR"))
                    type.setImageResource(R.drawable.heart_rate);
                else
                    type.setImageResource(R.drawable.stress);

                hr.setText(String.format("%s : %d", getString(R.string.list_heart_rate_title), data.avg_hr));
                date.setText(data.date);
                mItemListView.add(v);
            }
            // For example, after a second page of 20 the total is 70: the first row becomes 70 and
            // the last 1.
            for(int idx = 0; idx < mItemListView.size(); idx ++)
                ((TextView) mItemListView.get(idx).findViewById(R.id.list_pk)).setText(String.format("%d", mArrHistoryList.size()-idx));
        }

        @Override
        public int getCount() {
            return mArrHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, not the record's pk.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // convertView is ignored; each position keeps its own prebuilt view, and null is
            // returned for a position with no view built yet.
            if(mItemListView != null && mItemListView.size() > position) {
                v = mItemListView.get(position);
            }
            return v;
        }
    }
}
