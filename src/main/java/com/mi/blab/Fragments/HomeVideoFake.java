/*
 * Shows a still preview image of a post in place of its video, with a back button that closes the
 * video. setPost uses the media's preview file when it exists and decodes it through an md5-keyed
 * cache; otherwise it starts an ImageLoadTask for the preview URL, whose result arrives in
 * loadedBitmap. A bitmap that arrives before the view exists is parked in preview_image, and
 * onCreateView then shows and clears it.
 */
package com.mi.blab.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.googlecode.androidannotations.annotations.EFragment;
import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableImageView;
import com.mi.blab.BlabApplication;
import com.mi.blab.Listeners.OnImageLoadCallback;
import com.mi.blab.R;
import com.mi.blab.Tasks.ImageLoadTask;
import com.mi.blab.dao.Media;
import com.mi.blab.dao.Post;
import com.solnelix.bonfire.BonfireCache;
import com.solnelix.bonfire.BonfireLogger;
import com.solnelix.bonfire.BonfireUtil;

import java.io.File;
import java.util.List;

@EFragment
public class HomeVideoFake extends BaseVideoFragment implements OnImageLoadCallback {
    
	CacheableImageView previewImageView;
	private Post mPost;
    private BitmapLruCache mCache;
    private ImageLoadTask loadTask;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        view = inflater.inflate(R.layout.fragment_home_video_fake, container,
                false);

        previewImageView = (CacheableImageView) view.findViewById(R.id.preview_image);

        setUpView(view);
        // A preview decoded before the view existed is shown now and then cleared, so it is
        // applied only once.
        if (preview_image != null) {
            BonfireLogger.Log("setting PReview image in onCreateView");
            previewImageView.setImageBitmap(preview_image);
            previewImageView.setVisibility(View.VISIBLE);
            preview_image = null;
        }

        button = (Button) view.findViewById(R.id.back);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BonfireLogger.Log("clicking on x to close video");
                closeVideo(true,true);
           }
        });
        
        // The bitmap cache is fetched here or in setPost, whichever runs first.
        if(mCache==null) {
            mCache = BlabApplication.getApplication(getActivity().getApplicationContext()).getBitmapCache();
        }
        
        return view;
    }

    
	/**
	 * Compares by reference, so passing the same Post object does nothing past the super call. A
	 * post without media keeps the old preview. A download still running for the previous post is
	 * cancelled, so its bitmap never lands over this one.
	 */
	public void setPost(Post post, Context context) {
        super.setPost(post,false);
	    if(post!=mPost) {
	        mPost = post;
	        if(loadTask!=null) {
	            loadTask.cancel(false);
	        }
    	    
	        if(post==null) {
    	        setPreview(null);
    	    }
	        
    	    else {
    	        List<Media> media = post.getMedia();
    	        
    	        if(media.size()>0) {
    	            Media m = media.get(0);
    	            boolean set = false;
                    if(m.getPreview_path()!=null) {
                        File mypath = new File(m.getPreview_path());
                        if(mypath.exists() && mypath.isFile()) {
                            setPreview(m.getPreview_path());
                            set = true;
                        }
                    }
                    if(!set) {
                        if(mCache==null) {
                            mCache = BlabApplication.getApplication(context).getBitmapCache();
                        }
                        loadTask = new ImageLoadTask(m.getPreview_url(), this, mCache);
                        loadTask.execute(null, null);
                       
                    }
    	        }
    	    }
	    }
    }
    
    
    private void setPreview(String preview_path) {
        String cache_key;
        Object cached_obj;

        if (preview_path != null) {
            // The md5 of the path is the BonfireCache key, so a cache hit skips decoding the file.
            cache_key = BonfireUtil.stringToMd5(preview_path);
            cached_obj = BonfireCache.get(cache_key);

            if (cached_obj == null) {
                preview_image = BonfireUtil.getBitmapFromUri(Uri.parse(preview_path));
                // A failed decode is not cached, so the next call tries again.
                if (preview_image != null && cache_key != null) {

                    BonfireCache.set(cache_key, preview_image);
                }
            } else {
                preview_image = (Bitmap) cached_obj;
            }
            
            // Without a view, the bitmap stays in preview_image for onCreateView to show.
            if(previewImageView==null) {
                
            } else {
                if(preview_image!=null) {
                    previewImageView.setImageBitmap(preview_image);                
                }
            }
            
        } else {
            // A null path clears both the parked bitmap and the shown image.
            preview_image = null;
            if(previewImageView!=null) {
                previewImageView.setImageBitmap(null);
            }
        }
        // The image view is made visible even when it was just cleared.
        if(previewImageView!=null) {
            previewImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the result of the background preview load. It is shown at once when the view exists
     * and otherwise parked for onCreateView.
     */
    @Override
    public void loadedBitmap(Bitmap result) {
        if(previewImageView!=null) {
            previewImageView.setImageBitmap(result);
            previewImageView.setVisibility(View.VISIBLE);
        } else {
            preview_image = result;
        }
    }
}
