package com.melvevio.wp2android.games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.melvevio.utility.dataLoader.ImageLoader;

/**
 * Gives Html.fromHtml a drawable for each image at once, and fills it when ImageLoader brings the
 * image; the TextView's text is then set again so the content lays out with the image.
 */
public class URLImageParser implements Html.ImageGetter {
    private TextView container;
    private Context context;

    public URLImageParser(TextView container, Context context) {
        this.container = container;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable();
        ImageLoader loader = new ImageLoader(source.replace("localhost", "10.0.2.2"));
        loader.addCompleteListener(new ImageLoader.ImageLoaderListener() {
            @Override
            public void imgLoaded(Drawable img) {
                // Scaled by the screen density, as resources are.
                float density = context.getResources().getDisplayMetrics().density;
                img.setBounds(0, 0, (int) (img.getIntrinsicWidth() * density), (int) (img.getIntrinsicHeight() * density));
                urlDrawable.drawable = img;
                urlDrawable.setBounds(img.getBounds());
                container.setText(container.getText());
            }
        });
        loader.load();
        return urlDrawable;
    }

    private static class URLDrawable extends BitmapDrawable {
        private Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
