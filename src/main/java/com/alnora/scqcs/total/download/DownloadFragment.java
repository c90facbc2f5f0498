/*
 * Shows a list of download entries in a RecyclerView, swapping it for a centred "no item" text
 * when the list is empty. The fragment owns one list, listObjectList, and hands that same instance
 * to DownloadAdapter, so every change is made in place and then announced to the adapter. The
 * views are built by hand once in onCreateView and wired to a new adapter in onViewCreated.
 * removeAData and addNewItem use the adapter and views directly, so they need onViewCreated to
 * have run. A long press on a row reports its position and entry through the listener set before
 * the view is created.
 */
package com.alnora.scqcs.total.download;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.common.StringProcesser;
import com.alnora.scqcs.total.fragment.MyFragment;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends MyFragment {
    /**
     * Shared by reference with DownloadAdapter; replace its contents, never the field, or the
     * adapter keeps reading the old list.
     */
    private List<DownloadListObject> listObjectList = new ArrayList<>();

    public List<DownloadListObject> getListObjectList() {
        return listObjectList;
    }

    /**
     * Copies newList into the existing list rather than keeping it, so later changes to the
     * caller's list do not reach the adapter. Before the view exists the data is only stored, and
     * onViewCreated shows it through refreshDataSet.
     */
    public void setDownloadListObject(List<DownloadListObject> newList) {
        listObjectList.clear();
        listObjectList.addAll(newList);
        if (isViewCreated) {
            refreshDataSet();
        }
    }

    private RecyclerView recyclerView;

    private RelativeLayout relativeLayout;
    private TextView tv_no_item;

    private DownloadAdapter downloadAdapter;
    private OnRecyclerOnClickListener onRecyclerOnLongClickListener;
    /**
     * Set once the views are built; it guards both view creation and refreshes that would
     * otherwise touch views that are still null.
     */
    private boolean isViewCreated = false;

    /**
     * Shows the RecyclerView when there are entries and the empty-state text otherwise, changing
     * visibility only when it differs. Only the non-empty case notifies the adapter; for an empty
     * list the RecyclerView is just hidden.
     */
    private void refreshDataSet() {
        if (listObjectList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (tv_no_item.getVisibility() != View.GONE) {
                tv_no_item.setVisibility(View.GONE);
            }
            Log.e("devtag", "have data");
            // Null when reached from setDownloadListObject after onCreateView but before
            // onViewCreated has made the adapter.
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        } else {
            if (recyclerView.getVisibility() != View.GONE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (tv_no_item.getVisibility() != View.VISIBLE) {
                tv_no_item.setVisibility(View.VISIBLE);
            }
            Log.e("devtag", "not have data");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Must be set before onViewCreated: the adapter takes the listener when it is built, and
     * holders attach a long-click handler only when it is non-null.
     */
    public void setOnRecyclerOnLongClickListener(OnRecyclerOnClickListener newListener) {
        this.onRecyclerOnLongClickListener = newListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call, and the same RelativeLayout is returned
        // afterwards; the container must be non-null because its context is used.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);

            tv_no_item.setLayoutParams(textViewLP);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            // The not_item string is used as a format pattern with download_ok as its argument.
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item), container.getContext().getString(R.string.download_ok)));

            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);
            isViewCreated = true;
        }

        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new layout manager and adapter are attached on each onViewCreated, bound to the
        // fragment's own list, and then refreshDataSet settles which view is visible.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        downloadAdapter = new DownloadAdapter(recyclerView.getContext(), listObjectList, onRecyclerOnLongClickListener);
        recyclerView.setAdapter(downloadAdapter);

        refreshDataSet();
    }

    /**
     * Removes the row at position and animates its removal; the empty-state text is shown only
     * when the list becomes empty. position must be a valid index.
     */
    public void removeAData(int position) {
        listObjectList.remove(position);
        downloadAdapter.notifyItemRemoved(position);
        if (listObjectList.size() == 0) {
            refreshDataSet();
        }
    }

    /**
     * Wraps the package as a successfully downloaded entry, sorts it into a copy of the list and
     * animates its insertion at its sorted place. A null package is ignored.
     */
    public void addNewItem(DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject != null) {
            DownloadListObject newDownloadListObject = new DownloadListObject(DownloadListObject.STATUS_DOWNLOAD_SUCCESS, downloadDataPackageObject);
            List<DownloadListObject> newList = new ArrayList<>();
            newList.addAll(listObjectList);
            newList.add(newDownloadListObject);
            DownloadActivity.sortList(newList);
            int newPosition = 0;
            // DownloadListObject does not override equals, so this finds the very instance just
            // created; e.g. if sorting puts it third, newPosition is 2. It stays 0 if nothing
            // matches.
            for (int i = 0; i < newList.size(); i++) {
                DownloadListObject newItem = newList.get(i);
                if (newItem.equals(newDownloadListObject)) {
                    newPosition = i;
                    break;
                }
            }

            listObjectList.clear();
            listObjectList.addAll(newList);

            // A size of 1 means the list was empty, so the empty text was showing and the
            // RecyclerView was hidden; they are switched directly here.
            if (listObjectList.size() == 1) {
                recyclerView.setVisibility(View.VISIBLE);
                tv_no_item.setVisibility(View.GONE);
            }
            downloadAdapter.notifyItemInserted(newPosition);
            // listObjectList now holds its own references, so clearing the temporary copy leaves
            // it intact.
            newList.clear();
        }
    }

    /**
     * Binds each entry's name and sizes to a row. It reads the list it was given directly, so it
     * sees the fragment's in-place changes.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
        private Context context;
        private List<DownloadListObject> downloadListObjects;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;

        public DownloadAdapter(Context context, List<DownloadListObject> downloadListObjects, OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.downloadListObjects = downloadListObjects;
            this.context = context;
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;

            // Stable ids require getItemId to give each entry a distinct value that does not
            // change.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataPackageObject downloadDataPackageObject = downloadListObjects.get(position).getDownloadDataPackageObject();
            // Combines type and id into one number; e.g. type 2 and id 15 give 200015. The values
            // stay distinct while id is below 100000.
            return downloadDataPackageObject.getType() * 100000 + downloadDataPackageObject.getId();
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;

            public DownloadViewHolder(View itemView, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);

                if (onRecyclerOnClickListener != null) {
                    ll_main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The position is read at click time, so it reflects the row's current
                            // place after inserts and removals.
                            int position = getLayoutPosition();
                            onRecyclerOnClickListener.onRecyclerOnClick(position, downloadListObjects.get(position));
                            return true;
                        }
                    });
                }


            }
        }

        @Override
        public DownloadAdapter.DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_fragment_item, parent, false);
            return new DownloadAdapter.DownloadViewHolder(view, onRecyclerOnClickListener);
        }

        @Override
        public void onBindViewHolder(DownloadAdapter.DownloadViewHolder holder, int position) {
            DownloadListObject downloadListObject = downloadListObjects.get(position);
            DownloadDataPackageObject downloadDataPackageObject = downloadListObject.getDownloadDataPackageObject();

            holder.tv_name.setText(downloadDataPackageObject.getName());

            // Each size is shown only when positive. For example, data 2048 with audio 0 gives
            // only the offline data part followed by a tab, and when both are zero the text is
            // empty.
            long dataSize = downloadDataPackageObject.getDatasize();
            long audioSize = downloadDataPackageObject.getAudiosize();
            String dataText = "";
            if (dataSize > 0) {
                dataText = context.getString(R.string.offline_data) + ":" + StringProcesser.processByte(dataSize) + "\t";
            }
            String audioText = "";
            if (audioSize > 0) {
                audioText = context.getString(R.string.audio_data) + ":" + StringProcesser.processByte(audioSize);
            }
            String stringALL = dataText + audioText;
            holder.tv_data.setText(stringALL);
        }

        @Override
        public int getItemCount() {
            return downloadListObjects.size();
        }
    }
}
