/*
 * Shows a list of ITourData entries as cards in a RecyclerView, filling each card with a name, a
 * rating and a text that depend on whether the entry is a SceneObject or a SpotPlace. Thumbnails
 * come from the shared ImageDownLoader cache when the local file exists. Otherwise the card shows
 * a placeholder and, only while the list is not scrolling, starts a DownPicAsyncTask that
 * downloads the image, saves it under the thumb directory and applies it if the view still belongs
 * to the same path. MyScrollListener keeps the isScrolling flag shared with showImageBitmap. When
 * scrolling stops it calls notifyDataSetChanged, so rows bound during the scroll are bound again
 * and can start the downloads they skipped.
 */
package com.alnora.scqcs.staggeredview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.multilist.ScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridAdapter.MyViewHolder> {
    private List<ITourData> sceneList;
    private Context context;
    private OnItemClickListener onItemClickListener;
    final ImageDownLoader mImageDownLoader;
    /**
     * Set by MyScrollListener and read by showImageBitmap; it is true while the list is being
     * dragged or is settling, and no downloads start while it is true.
     */
    private boolean isScrolling = false;
    /**
     * Decoded once in the constructor and shared by every row; showImageBitmap compares against it
     * by reference to tell whether a view already shows the placeholder.
     */
    private Bitmap defaultBitmap;

    public StaggeredGridAdapter(Context context, List<ITourData> sceneList,RecyclerView recyclerView) {
        this.sceneList = sceneList;
        this.context = context;
        mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
        // The adapter depends on this listener to update isScrolling, so it must be built with the
        // RecyclerView it will be attached to.
        recyclerView.addOnScrollListener(new MyScrollListener());
        defaultBitmap = BitmapFactory.decodeResource(MyApp.getInstance()
                .getResources(), R.drawable.defaultpicture);
    }

    public interface OnItemClickListener {
        void onItemClick(ITourData data, int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ScaleImageView imageView;
        public TextView contentView;
        public RatingBar ratingBar;
        public TextView news_context;
        public TextView tv_count;
        /**
         * Captured when the holder is created, so a listener set later through
         * setOnItemClickListener only reaches holders created after that call.
         */
        public OnItemClickListener listener;

        public MyViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            imageView = (ScaleImageView) view.findViewById(R.id.news_pic);
            contentView = (TextView) view.findViewById(R.id.news_title);
            news_context = (TextView) view.findViewById(R.id.news_context);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The same layout position picks the item from sceneList and is passed as pos, so
                // both refer to the row as it is currently laid out.
                listener.onItemClick(sceneList.get(getLayoutPosition()), getLayoutPosition());
            }
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.infos_list, null);

        MyViewHolder viewHolder = new MyViewHolder(view, onItemClickListener);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {



        // If the item is neither a SceneObject nor a SpotPlace, neither branch below runs and the
        // recycled holder keeps the previous row's content.
        ITourData td=sceneList.get(position);
        SceneObject mSceneObject=null;
        SpotPlace mSpotPlace=null;
        if(td instanceof SceneObject){
            mSceneObject=(SceneObject)td;
        }else if(td instanceof SpotPlace){
            mSpotPlace=(SpotPlace)td;
        }
        if(mSceneObject!=null){

            int spotCount = mSceneObject.getAllSpotSize();
            int subSenceCount = mSceneObject.getSubSceneList().size();
            // Stays null when both counts are zero; setText(null) then leaves the count view
            // visible but empty.
            String countText = null;
            if (spotCount > 0 && subSenceCount > 0) {
                // Each "%d" in the resource string is replaced by plain concatenation; for
                // example, 3 sub-scenes and 12 spots give the scene text with 3, a comma, then the
                // spot text with 12.
                countText = context.getString(R.string.text_scene_count).replace("%d", subSenceCount + "") + "," +
                        context.getString(R.string.text_spot_count).replace("%d", spotCount + "");
            } else if (spotCount > 0 && subSenceCount == 0) {

                countText = context.getString(R.string.text_spot_count).replace("%d", spotCount + "");
            } else if (spotCount == 0 && subSenceCount > 0) {
                countText = context.getString(R.string.text_scene_count).replace("%d", subSenceCount + "");
            }
            myViewHolder.tv_count.setVisibility(View.VISIBLE);
            myViewHolder.tv_count.setText(countText);
            String sceneName=mSceneObject.getScene_name();
            myViewHolder.contentView.setText(sceneName);
            // The integer score is divided by 20 to get the star value, so a score of 90 becomes a
            // rating of 4.5.
            float score=(float)mSceneObject.getTourScore()/20.0f;
            myViewHolder.ratingBar.setRating(score);
            myViewHolder.news_context.setText(mSceneObject.getScene_note().trim());
            String path= mSceneObject.getThumbPath();
            String thumbName= mSceneObject.getThumbName();
            this.showImageBitmap(path,myViewHolder.imageView,thumbName);
        }else if(mSpotPlace!=null){
            // INVISIBLE rather than GONE keeps the count line's space, so spot cards keep the same
            // layout as scene cards.
            myViewHolder.tv_count.setVisibility(View.INVISIBLE);
            myViewHolder.tv_count.setText(null);
            String spotName=mSpotPlace.getName();
            myViewHolder.contentView.setText(spotName);
            float score=(float)mSpotPlace.getScore()/20.0f;
            myViewHolder.ratingBar.setRating(score);
            // The brief is read from its file synchronously during binding, and the result is
            // trimmed before display.
            String text=  FileHandler.getFileContent(mSpotPlace.getSpotBriefPath()).trim();
            myViewHolder.news_context.setText(text);
            String path= mSpotPlace.getSpotIconPath();
            String thumbName= mSpotPlace.getThumbName();
            this.showImageBitmap(path,myViewHolder.imageView,thumbName);
        }


    }

    @Override
    public int getItemCount() {
        return sceneList.size();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    @Override
    public void onViewRecycled(MyViewHolder myViewHolder) {
        super.onViewRecycled(myViewHolder);
    }

    private void showImageBitmap(String path,ScaleImageView imageView,String thumbName){

        // Records which image this view is meant to show; DownPicAsyncTask checks this tag before
        // applying its result, so a recycled view is not given an image from an earlier row.
        imageView.setTag(R.id.news_pic, path);
        File file=new File(path);
        if(file.exists()){
            Bitmap bitmap=null;
            try{
                bitmap= ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
                if(bitmap!=null){
                    int iImgWidth = bitmap.getWidth();
                    int iImgHeight = bitmap.getHeight();
                    imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                    // The height keeps the bitmap's aspect ratio at the fixed display width, in
                    // integer arithmetic with the multiply done first; a 400x300 bitmap with width
                    // W gets height W*300/400.
                    imageView.setImageHeight(DefinitionAdv.spotshowimgwidth * iImgHeight / iImgWidth);
                    imageView.setImageBitmap(bitmap);
                }
            }catch(OutOfMemoryError err){

                err.printStackTrace();
                System.gc();
                try{
                    bitmap= ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
                    if(bitmap!=null){
                        int iImgWidth = bitmap.getWidth();
                        int iImgHeight = bitmap.getHeight();
                        imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                        imageView.setImageHeight(DefinitionAdv.spotshowimgwidth * iImgHeight / iImgWidth);
                        imageView.setImageBitmap(bitmap);
                    }

                }catch(OutOfMemoryError err2){
                    System.gc();

                }
            }
        }else{
            // The placeholder is set only when the view shows nothing or a different bitmap, and
            // it is always sized as a square of the display width.
            if(imageView.getBitmap()==null) {

                imageView.setImageBitmap(defaultBitmap);
                imageView.setImageHeight( DefinitionAdv.spotshowimgwidth);
                imageView.setImageWidth( DefinitionAdv.spotshowimgwidth);

            }else if(imageView.getBitmap()!=defaultBitmap){
                imageView.setImageBitmap(defaultBitmap);
                imageView.setImageHeight( DefinitionAdv.spotshowimgwidth);
                imageView.setImageWidth( DefinitionAdv.spotshowimgwidth);
            }

            // Downloads are skipped while scrolling; the rebind triggered when scrolling goes idle
            // calls this method again and starts them then.
            if(!isScrolling){
                // thumb names are 32-character MD5 strings
                if(thumbName.length()==32){
                    String url= DefinitionAdv.getImageDownloadUrl(thumbName,2);
                    Log.e("test","从网络加载图片:"+url);
                    // The task receives the view and the path so that it can check the view's tag
                    // when it finishes; thumbName becomes the saved file's name.
                    DownPicAsyncTask downPicAsyncTask=new DownPicAsyncTask(path,imageView,url,thumbName);
                    downPicAsyncTask.execute();
                }

            }


        }

    }
    /**
     * Downloads into a temp file, checks that the file decodes as an image, and moves it into the
     * thumb directory; it returns 0 on success and 1 otherwise, and keeps the loaded bitmap for
     * onPostExecute.
     */
    class DownPicAsyncTask extends AsyncTask<Void,Void,Integer> {
        private ScaleImageView imageView;
        private String downUrl;
        private String md5;
        private Bitmap bitmap;
        private String path;
        public DownPicAsyncTask(String path,ScaleImageView imageView, String url, String md5) {
            this.path = path;
            this.imageView = imageView;
            this.downUrl = url;
            this.md5 = md5;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // The temp file is named by the MD5 of the URL, and the final file by the thumb name,
            // so a finished image is found by the existence check in showImageBitmap on the next
            // bind.
            String tmpPath = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
            String savePath = DefinitionAdv.getThumbPath() + md5;
            File file = new File(tmpPath);
            boolean isDown = false;

            try {
                // Removes any earlier temp file so the new download does not reuse its content.
                if (file.exists()) {
                    file.delete();
                }

                URL url = new URL(downUrl);
                URLConnection con = url.openConnection();
                InputStream is = con.getInputStream();
                byte[] bs = new byte[1024];
                OutputStream os = new FileOutputStream(file);
                int len;
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                os.close();
                is.close();
                // Reached only after the full copy and both closes; any exception during the
                // download leaves isDown false and the method returns 1.
                isDown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (isDown) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only the header is parsed, so positive dimensions
                // confirm a readable image without allocating its pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tmpPath, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    // The rename result is not checked; the bitmap is then loaded from savePath
                    // through the shared cache and may be null, which onPostExecute tests for.
                    file.renameTo(new File(savePath));
                    bitmap= ImageDownLoader.getShareImageDownLoader().showCacheBitmap(savePath);
                    return 0;
                }
            }
            // Covers both a failed download and a file that does not decode; in the second case
            // the temp file is left in place.
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // The task holds the view it was started for; if the holder has been recycled to
            // another row by now, the view's tag no longer matches and the image is not applied.
            if (result==0&&bitmap!=null&&path.equals(imageView.getTag(R.id.news_pic))) {
                // Uses the same aspect-preserving sizing as showImageBitmap, at the fixed display
                // width.
                int iImgWidth = bitmap.getWidth();
                int iImgHeight = bitmap.getHeight();
                imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                imageView.setImageHeight(DefinitionAdv.spotshowimgwidth * iImgHeight / iImgWidth);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Turns scroll state changes into the isScrolling flag and triggers the rebind that starts
     * deferred downloads.
     */
    class MyScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;
                // Rebinds every visible row; with isScrolling now false, rows still showing the
                // placeholder start their downloads.
                recyclerView.getAdapter().notifyDataSetChanged();

            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                // Settling covers a fling after the finger lifts, so downloads stay deferred until
                // the list fully stops.
                isScrolling = true;

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);


        }
    }


}
