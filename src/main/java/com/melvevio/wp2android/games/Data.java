/*
 * Builds request URLs for the server's wp2xml endpoint and delivers each response string to one
 * DataCallback, tagged with the caller's code. The command, id, offset and url live in fields that
 * every method shares and getUrl reads, so each load method sets them before process builds the
 * URL. Only the loader started by process is kept, so cancel stops the latest such request but not
 * rateGame or postComment.
 */
package com.melvevio.wp2android.games;

import android.net.Uri;

import com.melvevio.utility.dataLoader.DataLoader;

import java.util.HashMap;
import java.util.Map;

public class Data {
    private String server,cmd,url;
    private DataCallback callback;
    private int id,offset = 0;
    private DataLoader loader;
    public Data(DataCallback callback,String server){
        // the emulator reaches the host machine through 10.0.2.2
        this.server = server.replace("localhost","10.0.2.2");
        this.server +="/index.php?wp2xml=gen";
        this.callback = callback;
    }

    /**
     * Fields the current command doesn't set keep their last values, e.g. after loadPost(code, 7)
     * a later loadIndex still sends id=7.
     */
    private String getUrl(){
        return server+"&cmd="+cmd+"&id="+id+"&offset="+offset+"&url="+url;
    }
    public void cancel(){
        if(loader != null)
            loader.cancel();
    }
    public void loadIndex(int code){
        cmd = "index";
        offset = 0;
        process(code);
    }
    public void loadCategory(final int code,Category category){
        cmd = "cat";
        offset = 0;
        id = category.id;
        process(code);
    }

    /**
     * A null category means the index. offset is reset to 0 once the URL is built, so later loads
     * start from the first post.
     */
    public void loadMorePost(int code,Category category,int offset){
        if(category == null) {
            id = 0;
            cmd = "index";
        }else{
            id =category.id;
            cmd = "cat";
        }
        this.offset = offset;
        process(code);
        this.offset = 0;
    }

    public void rateGame(final int code,int id,int rating,int last_rating){
        cmd = "rategame";
        this.id = id;

        Map<String,String> vars = new HashMap<String, String>();
        DataLoader loader = new DataLoader(getUrl());
        vars.put("rating",String.valueOf(rating));
        vars.put("last_rating",String.valueOf(last_rating));
        // rating and last_rating go as POST fields, not in the URL.
        loader.setPostParameter(vars);


        loader.addCompleteListener(new DataLoader.DataLoaderListener() {
            @Override
            public void dataLoaded(String data) {
                callback.onDataCompleted(code,data);
            }
        });
        loader.load();
    }
    public void loadPost(final int code,int id){
        cmd = "post";
        this.id = id;
        process(code);
    }
    public void loadPost(final int code,String url){
        cmd = "post_url";
        // Encoded, so that the link's own ?, & and # stay inside the url parameter.
        this.url = Uri.encode(url);
        process(code);
        // Cleared once the URL is built, so later requests don't resend this link.
        this.url = "";
    }

    public void loadPost(final int code,Post post){
        cmd = "post";
        id = post.id;
        process(code);
    }

    public void postComment(final int code,Map<String ,String> vars){
        cmd = "addcomment";
        DataLoader loader = new DataLoader(getUrl());
        loader.setPostParameter(vars);
        loader.addCompleteListener(new DataLoader.DataLoaderListener() {
            @Override
            public void dataLoaded(String data) {
                callback.onDataCompleted(code,data);
            }
        });
        loader.load();
    }

    public void loadComment(final int code, int postId) {
        cmd = "loadcomment";
        id = postId;
        process(code);
    }

    private void process(final int code) {
        // Replaces the previous loader reference; an earlier load still running is not cancelled
        // here.
        loader = new DataLoader(getUrl());
        loader.addCompleteListener(new DataLoader.DataLoaderListener() {
            @Override
            public void dataLoaded(String data) {
                callback.onDataCompleted(code,data);
            }
        });
        loader.load();
    }

    public interface DataCallback {
        void onDataCompleted(int code, String data);
    }
}
