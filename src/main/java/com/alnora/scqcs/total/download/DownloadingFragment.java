/*
 * Shows the download list (the package being downloaded plus those waiting) inside views built in
 * code, and keeps it in step with download events. setDataSet wraps each DownloadDataPackageObject
 * into the list that the adapter holds by reference. updateItemData keeps the live progress in
 * fields that onBindViewHolder reads when the matching row is rebound. The success, force-stop and
 * failure callbacks remove a row and show the empty-list text once nothing is left. The cancel
 * button opens a confirm dialog that sends a cancel broadcast. onCreateView must run before
 * onViewCreated, because the second one uses recyclerView and creates the adapter.
 */
package com.alnora.scqcs.total.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.common.StringProcesser;
import com.alnora.scqcs.total.fragment.MyFragment;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载的列表
 * 因为该类需要概括正在下载的和在等待下载的
 */

public class DownloadingFragment extends MyFragment {
    /**
     * Once true, later onCreateView calls skip building and return the same relativeLayout, so a
     * recreated fragment view reuses the earlier RecyclerView and TextView.
     */
    private boolean isViewCreated = false;//页面是否已经加载
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayout;
    private TextView tv_no_item;

    private DownloadingAdapter downloadingAdapter;
    /**
     * The adapter gets this same instance, and setDataSet refills it in place with clear/addAll.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private List<DownloadListObject> listObjectList = new ArrayList<>();

    public List<DownloadListObject> getListObjectList() {
        return listObjectList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Views are built only on the first call; the container's context is used for all of them
        // and for the resources.
        if(!isViewCreated){
            //加载RecyclerView
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            //加载相对布局
            relativeLayout =  new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            //加载TextView
            tv_no_item = new TextView(container.getContext());
            // The TextView is centred inside the RelativeLayout on top of the RecyclerView;
            // refreshDataSet shows only one of the two at a time.
            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(textViewLP);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            // The not_item format string gets the waiting_download text as its argument.
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item),
                    container.getContext().getString(R.string.waiting_download)));

            //添加
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);
            isViewCreated = true;
        }

        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each call creates a new layout manager and adapter over the shared list. refreshDataSet
        // then picks the list or the empty text from whatever setDataSet stored earlier.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadingAdapter = new DownloadingAdapter(recyclerView.getContext(), listObjectList);
        recyclerView.setAdapter(downloadingAdapter);

        refreshDataSet();
    }

    //添加正在下载的
    public void setDataSet(List<DownloadDataPackageObject> list){
        // A null or empty argument returns early, so the current entries stay on screen; an empty
        // list never clears the display.
        if(list!=null  && list.size()>0){
            List<DownloadListObject> newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                DownloadDataPackageObject downloadDataPackageObject = list.get(i);
                // Each package is wrapped with the constant first argument 2; the row layout does
                // not read it.
                DownloadListObject downloadListObject = new DownloadListObject(2, downloadDataPackageObject);
                newList.add(downloadListObject);
            }
            // The new entries are built first and then swapped into the shared list, so the
            // adapter's reference stays valid.
            listObjectList.clear();
            listObjectList.addAll(newList);
            newList.clear();

            //刷新显示
            if(isViewCreated){
                refreshDataSet();
            }
        }
    }

    /**
     * Toggles between the RecyclerView and the empty-list text from the list size, and calls
     * setVisibility only when the state actually changes.
     */
    private void refreshDataSet(){
        if(listObjectList.size()>0){
            if(recyclerView.getVisibility() != View.VISIBLE){
                recyclerView.setVisibility(View.VISIBLE);
            }
            if(tv_no_item.getVisibility() != View.GONE){
                tv_no_item.setVisibility(View.GONE);
            }
            Log.e("dl_debug","have data");
        }else{
            if(recyclerView.getVisibility() != View.GONE){
                recyclerView.setVisibility(View.GONE);
            }
            if(tv_no_item.getVisibility() != View.VISIBLE){
                tv_no_item.setVisibility(View.VISIBLE);
            }
            Log.e("dl_debug","not have data");
        }
    }

    /**
     * These fields describe the single download now running. onBindViewHolder compares each row's
     * package with this one, and null means no row shows progress.
     */
    private DownloadDataPackageObject downloadDataPackageObject = null;//当前下载的订阅包
    private long now = -1;//当前下载进度
    private long all = -1;//当前总大小
    private int type = -1;//当前类型
    private int dataType = -1;//具体的包类型(语音包、离线包)

    private void resetValue(){
        downloadDataPackageObject = null;
        now = -1;
        all = -1;
        type = -1;
        dataType = -1;
    }

    //更新当前正在下载的数据
    public void updateItemData(DownloadDataPackageObject downloadDataPackageObject, long now, long all, int type, int dataType){
        Log.e("dl_debug",downloadDataPackageObject.getName()+":"+now+"of"+all+","+type+","+dataType);

        // Progress that arrives before the view is created is dropped; nothing is stored.
        if(isViewCreated){
            this.downloadDataPackageObject = downloadDataPackageObject;
            this.now = now;
            this.all = all;
            this.type = type;
            this.dataType = dataType;
            // Only the matching row is rebound. For example, with list [A, B], A at now=50 and
            // all=200 rebinds position 0 and shows 25%, and B keeps its last binding.
            int dataPositon = getDataPosition(downloadDataPackageObject);
            if(dataPositon != -1){
                downloadingAdapter.notifyItemChanged(dataPositon);
            }
        }
    }

    //获取数据的位置
    private int getDataPosition(DownloadDataPackageObject downloadDataPackageObject){
        int position = -1;
        if(listObjectList != null){
            for (int i = 0; i < listObjectList.size(); i++) {
                DownloadListObject downloadListObject = listObjectList.get(i);
                DownloadDataPackageObject exist = downloadListObject.getDownloadDataPackageObject();
                if(exist.equals(downloadDataPackageObject)){
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    //更新当前正在下载的数据成为已下载的状态
    public void updateDownloadSuccess(DownloadDataPackageObject downloadDataPackageObject){
        Log.e("dl_debug","updateDownloadSuccess"+downloadDataPackageObject.getName());
        if(isViewCreated){
            // The row is removed only when the view exists and the list is not empty. Afterwards
            // the progress fields are reset, so rows bound later hide their progress bar until the
            // next updateItemData.
            if(listObjectList.size()>0){
                int position = -1;
                for (int i = 0; i < listObjectList.size(); i++) {
                    DownloadListObject downloadListObject = listObjectList.get(i);
                    if(downloadListObject.getDownloadDataPackageObject().equals(downloadDataPackageObject)){
                        position = i;
                        break;
                    }
                }
                if(position!=-1){
                    listObjectList.remove(position);
                    downloadingAdapter.notifyItemRemoved(position);
                    //如果已经删完了
                    if(listObjectList.size() == 0){
                        // When the last row is removed, the empty-list text replaces the list, the
                        // same state refreshDataSet sets for size 0.
                        recyclerView.setVisibility(View.GONE);
                        tv_no_item.setVisibility(View.VISIBLE);
                    }
                }

                //恢复实时更新参数的初始值
                resetValue();
            }
        }
    }

    //某个下载被强制停止
    public void updateDownloadForceStop(DownloadDataPackageObject downloadDataPackageObject){
        // Unlike the success path this does not check isViewCreated; the adapter and views are
        // touched only once the adapter exists.
        if(downloadDataPackageObject != null){
            // Unlike the success path, the progress fields are not reset here.
            int position = getDataPosition(downloadDataPackageObject);
            if(position!=-1){
                listObjectList.remove(position);
                // The list is changed even when no adapter exists yet, so a later onViewCreated
                // shows the reduced list.
                if(downloadingAdapter != null) downloadingAdapter.notifyItemRemoved(position);

                //如果已经删完了
                if(listObjectList.size() == 0 && downloadingAdapter != null){
                    recyclerView.setVisibility(View.GONE);
                    tv_no_item.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //某个下载失败了
    public void updateDownloadFailed(DownloadDataPackageObject downloadDataPackageObject, int error){
        if(downloadDataPackageObject != null){
            int position = getDataPosition(downloadDataPackageObject);
            if(position!=-1){
                listObjectList.remove(position);
                if(downloadingAdapter != null) downloadingAdapter.notifyItemRemoved(position);

                //如果已经删完了
                if(listObjectList.size() == 0 && downloadingAdapter != null){
                    recyclerView.setVisibility(View.GONE);
                    tv_no_item.setVisibility(View.VISIBLE);
                }

                String name = downloadDataPackageObject.getName();
                //弹出Toast,提示下载失败
                String reason;
                // The code -1111 selects the server_error text; any other code selects
                // server_connect_error.
                if(error == -1111){
                    reason = getActivity().getString(R.string.server_error);
                }else{
                    reason = getActivity().getString(R.string.server_connect_error);
                }
                // The failure text from resources becomes part of the format pattern itself,
                // between two %s, giving "name + failure text + reason".
                Toast.makeText(getActivity(),String.format("%s"+getString(R.string.download_data_download_failed)+"%s",name,
                        reason), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inner class so that binding can read the outer fragment's progress fields through
     * DownloadingFragment.this.
     */
    public class DownloadingAdapter extends  RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder>{

        private Context context;
        private List<DownloadListObject> listObjects;

        public DownloadingAdapter(Context context, List<DownloadListObject> listObjects) {
            this.context = context;
            this.listObjects = listObjects;
            // Stable ids come from getItemId, which lets RecyclerView match rows by package rather
            // than only by position.
            this.setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataPackageObject downloadDataPackageObject =
                    listObjects.get(position).getDownloadDataPackageObject();
            // The id combines package type and id; for example type 2 with id 37 gives 200037.
            return downloadDataPackageObject.getType()*100000+downloadDataPackageObject.getId();
        }

        @Override
        public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_downloading_fragment_item, parent, false);
            return new DownloadingViewHolder(view);
        }

        //当item添加到recyclerview的时候，回调此函数
        @Override
        public void onViewAttachedToWindow(DownloadingViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            //当Item对应视图添加到窗口时，移除Item动画
            holder.itemView.clearAnimation();
        }

        @Override
        public void onBindViewHolder(final DownloadingViewHolder holder, int position) {
            final DownloadListObject downloadListObject = listObjects.get(position);
            DownloadDataPackageObject downloadDataPackageObject = downloadListObject.getDownloadDataPackageObject();
            long dataSize = downloadDataPackageObject.getDatasize();
            long audioSize = downloadDataPackageObject.getAudiosize();
            String name = downloadDataPackageObject.getName();
            String dataText = "";
            // Each size part appears only when it is above zero, and the data part ends with a
            // tab. With both sizes at zero the title reads "name()".
            if(dataSize>0){
                dataText = context.getString(R.string.offline_data)+":"+
                        StringProcesser.processByte(dataSize)+"\t";
            }
            String audioText = "";
            if(audioSize>0){
                audioText = context.getString(R.string.audio_data)+":"+
                        StringProcesser.processByte(audioSize);
            }
            String stringALL = dataText+audioText;

            holder.tv_name.setText(String.format("%s(%s)",name, stringALL));

            //判断正在下载的项
            DownloadDataPackageObject up = DownloadingFragment.this.downloadDataPackageObject;

            // When no download is current, every row hides its bar and tv_data is left with
            // whatever text it already had.
            if(up != null){
                holder.progressBar.setVisibility(View.VISIBLE);
                if(up.equals(downloadDataPackageObject)){
                    holder.progressBar.setIndeterminate(false);
                    //设置进度条的参数
                    holder.progressBar.setMax((int) all);
                    holder.progressBar.setProgress((int) now);

                    //获取百分比
                    int percent = (int) (now/(double)all*100);
                    //获取数据类型
                    int data_type = dataType;
                    String dataType;
                    // A dataType of 2 is labelled with the voice text; any other value gets the
                    // offline text.
                    if(data_type == 2){
                        dataType = context.getString(R.string.voice);
                    }else{
                        dataType = context.getString(R.string.offline);
                    }

                    // The local names dataType and all shadow the fields from here on, so the
                    // format uses the label string.
                    String all = String.format("%s%s(%d%%)",getString(R.string.downloading),dataType,percent);
                    holder.tv_data.setText(all);
                }else{
                    // Rows other than the current download get an indeterminate bar and the
                    // waiting text.
                    holder.progressBar.setIndeterminate(true);
                    holder.tv_data.setText(getString(R.string.waiting_download));
                }
            }else{
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return listObjects.size();
        }

        public class DownloadingViewHolder extends RecyclerView.ViewHolder{
            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;
            public Button btn_cancel;
            public ProgressBar progressBar;

            public DownloadingViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

                //取消所选择的对象
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition resolves the row at click time, so the listener still
                        // points to the right entry after rows are removed above it.
                        showDeleteAlertDialog(listObjects.get(getLayoutPosition()));
                    }
                });

            }
        }
    }

    //弹出删除校验框
    private void showDeleteAlertDialog(final DownloadListObject downloadListObject){
        // Only the negative button, labelled stop, cancels the download; the positive button,
        // labelled cancel, only closes the dialog. Every button dismisses it.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        cancelANObject(downloadListObject);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        };

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.total_material_design_alert_dialog)
                .setTitle(getContext().getString(R.string.warning))
                .setMessage(getContext().getString(R.string.delete_alert_dialog_hint))
                .setPositiveButton(getString(R.string.cancel), onClickListener)
                .setNegativeButton(getString(R.string.btn_stop), onClickListener)
                .create();
        alertDialog.show();
    }

    //取消某个对象的下载
    public void cancelANObject(DownloadListObject downloadListObject){
        if(downloadListObject!=null){
            // The broadcast is sent only when DownloadService reports the package as queued (any
            // result other than -1). The list is not changed here.
            if(DownloadService.isInDownloadQueue(downloadListObject.getDownloadDataPackageObject())!=-1){
                Log.e("dl_debug","cancelObject");
                DownloadDataPackageObject state = downloadListObject.getDownloadDataPackageObject();
                //广播下载任务
                Intent intent = new Intent();
                intent.setAction("com.alnora.scqcs.download_broad_cast_receiver");
                // Control value 2 with the package under the "object" key is the cancel request;
                // getActivity must be attached for sendBroadcast.
                intent.putExtra("com.alnora.scqcs.download_broad_cast_receiver_ctrl", 2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", state);
                intent.putExtras(bundle);
                getActivity().sendBroadcast(intent);
            }
        }
    }

}
