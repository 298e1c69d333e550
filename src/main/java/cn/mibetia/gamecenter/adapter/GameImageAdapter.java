/*
 * Supplies screenshot views for a game's detail page, one ImageView per image URL in the cached
 * game detail. Each view shows a scaled placeholder until its file exists on disk, then the bitmap
 * from ImageCache is resized by scaleForCache to 300dp tall and kept in a map by URL. addBorder is
 * a separate helper that frames any bitmap with a 1-pixel line.
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.api.ImageCache.OnImageLoadListener;
import cn.mibetia.gamecenter.api.StoragePaths;
import cn.mibetia.gamecenter.sdk.SdkSettings;
import cn.mibetia.gamecenter.util.DensityUtil;
import cn.mibetia.gamecenter.util.ResourceUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameImageAdapter extends BaseAdapter {
    /**
     * Scaled bitmaps keyed by URL; nothing removes entries, so it holds every screenshot shown
     * while the adapter lives.
     */
    private Map<String, Bitmap> bitmapCache = null;
    private Context context;
    private Bitmap defaultBitmap = null;
    private List<String> imagePaths;

    public GameImageAdapter(Context context, int gameid) {
        this.context = context;
        this.imagePaths = GameCache.getInstance().getGameDetail(context, gameid).getImageUrls();
        this.bitmapCache = new HashMap<>();
        // The placeholder is 300dp tall and two thirds as wide: if dpToPx gives 600 for 300dp, it
        // becomes 400 by 600.
        this.defaultBitmap = DensityUtil.scaleBitmap(ResourceUtil.getBitmap(context, "ewangamecentersdk/ewan_game_list_default_img_port.9.png"), (DensityUtil.dpToPx(context, 300.0f) * 2) / 3, DensityUtil.dpToPx(context, 300.0f));
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return this.imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; each call builds a new ImageView.
        ImageView iv = new ImageView(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        // Only the first image gets a left margin, so with a 6dp right margin on every image they
        // sit 6dp apart with 6dp at both ends.
        if (position == 0) {
            params.leftMargin = DensityUtil.dpToPx(this.context, 6.0f);
        }
        params.rightMargin = DensityUtil.dpToPx(this.context, 6.0f);
        iv.setLayoutParams(params);
        // Show the placeholder until the image is cached on disk
        if (!new File(StoragePaths.getImagePath(this.context, SdkSettings.IMAGE_DIR, this.imagePaths.get(position))).exists()) {
            iv.setImageBitmap(this.defaultBitmap);
        }
        // The uid passed is the position as text; the URL is the same one checked on disk above.
        ImageCache.getInstance().loadImage(this.context, new StringBuilder(String.valueOf(position)).toString(), this.imagePaths.get(position), new OnImageLoadListener() {
            @Override
            public void onImageLoaded(String uid, String url, Bitmap bitmap) {
                iv.setImageBitmap(GameImageAdapter.this.scaleForCache(url, bitmap));
            }
        });
        return iv;
    }

    private Bitmap scaleForCache(String url, Bitmap bitmap) {
        // A URL that was already scaled returns the stored bitmap and ignores the newly delivered
        // one.
        Bitmap bmp = this.bitmapCache.get(url);
        if (bmp != null) {
            return bmp;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int fh = DensityUtil.dpToPx(this.context, 300.0f);
        // Width keeps the aspect ratio at the target height, multiplying before dividing to keep
        // integer precision: 800x1200 with fh 600 gives 800*600/1200 = 400.
        int iw = (w * fh) / h;
        bmp = DensityUtil.scaleBitmap(bitmap, iw, fh);
        this.bitmapCache.put(url, bmp);
        return bmp;
    }

    public Bitmap addBorder(Bitmap originalImage) {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        // The new bitmap is 2 pixels larger each way and the original is drawn at (1,1), leaving a
        // 1-pixel frame that the four lines fill: 100x50 becomes 102x52.
        int newWidth = width + 2;
        int newHeight = height + 2;
        Bitmap bitmapWithReflection = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        Paint paint = new Paint();
        paint.setColor(-7829368);
        canvas.drawBitmap(originalImage, 1.0f, 1.0f, null);
        canvas.drawLine(0.0f, 0.0f, (float) bitmapWithReflection.getWidth(), 0.0f, paint);
        canvas.drawLine(0.0f, 0.0f, 0.0f, (float) bitmapWithReflection.getHeight(), paint);
        canvas.drawLine((float) (bitmapWithReflection.getWidth() - 1), 0.0f, (float) (bitmapWithReflection.getWidth() - 1), (float) bitmapWithReflection.getHeight(), paint);
        canvas.drawLine(0.0f, (float) (bitmapWithReflection.getHeight() - 1), (float) (bitmapWithReflection.getWidth() - 1), (float) (bitmapWithReflection.getHeight() - 1), paint);
        return bitmapWithReflection;
    }
}
