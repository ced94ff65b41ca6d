/*
 * A comment in a threaded list that also fetches its author's Gravatar image once. loadAvatar
 * first checks GravatarCache by email; on a miss it requests the image by the MD5 hash of the
 * email and caches it when it arrives, and either way the callback is told. addChild and
 * assignDepth build the reply tree and give each reply a level one deeper than its parent.
 */
package com.melvevio.wp2android.games;

import android.graphics.drawable.Drawable;

import com.melvevio.utility.dataLoader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Comment {
    public int id,parent;
    public String name,email,dateGMT,content;
    private Drawable avatar;
    private boolean isLoadingAvatar,isAvatarHasLoaded;
    private CommentCallback callback;
    private int level = 0;
    private List<Comment> children = new ArrayList<Comment>();

    public void loadAvatar(CommentCallback cb){
        // Calls made while a load is running or after it has finished do nothing, so a callback
        // passed then is neither stored nor called.
        if(!isLoadingAvatar && !isAvatarHasLoaded ){
             callback = cb;
            Drawable cache = GravatarCache.getImage(email);
            if(cache != null){
                avatar = cache;
                // On a cache hit the callback runs before loadAvatar returns.
                callback.avatarLoaded(cache);
                isLoadingAvatar = false;
                isAvatarHasLoaded = true;
            }else {
                String hash = MD5Util.md5Hex(email);
                // The size is 80 dp in pixels, e.g. 160 at density 2.0.
                String url = "http://www.gravatar.com/avatar/"+hash+"?s="+ BaseActivity.dpToPx(80);
                ImageLoader loader = new ImageLoader(url);
                loader.addCompleteListener(new ImageLoader.ImageLoaderListener() {
                    @Override
                    public void imgLoaded(Drawable img) {
                        avatar = img;
                        // Uses the callback field, i.e. the one passed to the call that started
                        // this load.
                        callback.avatarLoaded(avatar);
                        isLoadingAvatar = false;
                        isAvatarHasLoaded = true;

                        GravatarCache.register(email, img);
                    }
                });
                loader.load();
                isLoadingAvatar = true;
            }
        }
    }
    public Drawable getAvatar(){
        if(!isAvatarHasLoaded){
            return null;
        }else{
            return avatar;
        }
    }

    public void addChild(Comment c){
        children.add(c);
    }
    public void assignDepth(int d){
        level = d;
        for(Comment cmn:children){
            cmn.assignDepth(level+1);
        }
    }
    public List<Comment> getChildren(){
        return children;
    }

    public int getLevel(){
        return level;
    }

    public interface CommentCallback {
         void avatarLoaded(Drawable avatar);
    }
}
