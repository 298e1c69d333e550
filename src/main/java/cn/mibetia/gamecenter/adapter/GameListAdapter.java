/*
 * Lays out the game center index as rows of two GameCardViews, pairing consecutive games from
 * GameCache into GameRow objects. Each card is stamped with its index in the flat game list, row*2
 * for the left card and row*2+1 for the right. onClick uses that index to look the game up in
 * GameCache again and open GameDetailsActivity for it. Cover images are requested for every game
 * in loadGames and again per card in getView, where each callback checks the card's index so a
 * reused row is not painted with another game's image.
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.api.GameCache;
import cn.mibetia.gamecenter.api.ImageCache;
import cn.mibetia.gamecenter.api.ImageCache.OnImageLoadListener;
import cn.mibetia.gamecenter.model.AppInfo;
import cn.mibetia.gamecenter.response.GameListResponse;
import cn.mibetia.gamecenter.ui.DualItemLayout;
import cn.mibetia.gamecenter.ui.GameCardView;
import cn.mibetia.gamecenter.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * Built by loadGames; getCount still treats null as an empty list.
     */
    private List<GameRow> games;
    private final String TAG = GameListAdapter.class.getSimpleName();

    public class GameViewHolder {
        public GameCardView leftItem;
        public GameCardView rightItem;
    }

    /**
     * One list row: the left game comes from an even index and the right from the next odd index,
     * or null when the last game has no partner.
     */
    public class GameRow {
        private AppInfo leftGame;
        private AppInfo rightGame;

        public GameRow(AppInfo item1, AppInfo item2) {
            this.leftGame = item1;
            this.rightGame = item2;
        }

        public AppInfo getLeft() {
            return this.leftGame;
        }

        public AppInfo getRight() {
            return this.rightGame;
        }
    }

    public GameListAdapter(Context context) {
        this.context = context;
        loadGames();
    }

    @Override
    public int getCount() {
        return this.games == null ? 0 : this.games.size();
    }

    @Override
    public Object getItem(int position) {
        return this.games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameRow obj = this.games.get(position);
        final GameViewHolder holder;
        // A fresh DualItemLayout is built for untagged views; the click listeners are attached
        // once here and read the card index at click time.
        if (convertView == null || convertView.getTag() == null) {
            Logger.info(this.TAG, "game center list new view");
            DualItemLayout gamelistitemview = new DualItemLayout(this.context);
            holder = new GameViewHolder();
            holder.leftItem = gamelistitemview.getLeftItem();
            holder.rightItem = gamelistitemview.getRightItem();
            holder.leftItem.setOnClickListener(this);
            holder.rightItem.setOnClickListener(this);
            gamelistitemview.setTag(holder);
            convertView = gamelistitemview;
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }
        // The flat-list index is rebound on every call: row 3 gives cards 6 and 7.
        holder.leftItem.setIndex(position * 2);
        holder.rightItem.setIndex((position * 2) + 1);
        // The uid is the game's resource type as text.
        ImageCache.getInstance().loadImage(this.context, new StringBuilder(String.valueOf(obj.getLeft().getResourceType())).toString(), obj.getLeft().getResourceUrl(), new OnImageLoadListener() {
            @Override
            public void onImageLoaded(String uid, String url, Bitmap bitmap) {
                // A recycled row may hold another game by the time the picture comes.
                if (holder.leftItem.getIndex() == position * 2) {
                    holder.leftItem.setImage(GameListAdapter.this.context, bitmap);
                }
            }
        });
        holder.leftItem.getTitle().setText(obj.getLeft().getName());
        holder.leftItem.getBrief().setText(obj.getLeft().getDescription());
        holder.leftItem.getStarLayout().setStar(obj.getLeft().getScore());
        holder.leftItem.getTypeTv().setText(obj.getLeft().getType());
        // Names longer than 10 characters hide the star rating; the else branch shows it again,
        // which a recycled card needs if it was hidden for an earlier game.
        if (obj.getLeft().getName().length() > 10) {
            holder.leftItem.getStarLayout().setVisibility(View.GONE);
        } else {
            holder.leftItem.getStarLayout().setVisibility(View.VISIBLE);
        }
        // A null right game hides the right card; the else branch makes it visible again for
        // reused rows.
        if (obj.getRight() == null) {
            holder.rightItem.setVisibility(View.GONE);
        } else {
            holder.rightItem.setVisibility(View.VISIBLE);
            ImageCache.getInstance().loadImage(this.context, new StringBuilder(String.valueOf(obj.getRight().getResourceType())).toString(), obj.getRight().getResourceUrl(), new OnImageLoadListener() {
                @Override
                public void onImageLoaded(String uid, String url, Bitmap bitmap) {
                    if (holder.rightItem.getIndex() == (position * 2) + 1) {
                        holder.rightItem.setImage(GameListAdapter.this.context, bitmap);
                    }
                }
            });
            holder.rightItem.getTitle().setText(obj.getRight().getName());
            holder.rightItem.getBrief().setText(obj.getRight().getDescription());
            holder.rightItem.getStarLayout().setStar(obj.getRight().getScore());
            holder.rightItem.getTypeTv().setText(obj.getRight().getType());
            if (obj.getRight().getName().length() > 10) {
                holder.rightItem.getStarLayout().setVisibility(View.GONE);
            } else {
                holder.rightItem.getStarLayout().setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public void notifyChanged() {
    }

    @Override
    public void onClick(View v) {
        if (v instanceof GameCardView) {
            GameCardView itemview = (GameCardView) v;
            int index = itemview.getIndex();
            Logger.info(this.TAG, "click index = " + index);
            // Reads the game from the GameCache list, not from games; this works because the card
            // index is that list's flat index as paired in loadGames.
            AppInfo item = GameCache.getInstance().getIndexes(this.context).getGameList().get(index);
            Intent intent = new Intent(this.context, GameDetailsActivity.class);
            // NEW_TASK lets the activity start from a non-Activity context; CLEAR_TOP reuses a
            // GameDetailsActivity already in the task by finishing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the resource type as the game id, the resource flag as
            // the image id and the resource id as the packet id.
            intent.putExtra("ewan_game_id", item.getResourceType());
            intent.putExtra("ewan_image_id", item.getResourceFlag());
            intent.putExtra("ewan_packet_id", item.getResourceId());
            this.context.startActivity(intent);
        }
    }

    public void loadGames() {
        // Rebuilds games from scratch and does not notify the list view.
        GameListResponse list = GameCache.getInstance().getIndexes(this.context);
        List<AppInfo> itemlist = list.getGameList();
        // Five games give rows (0,1), (2,3) and (4,null); zero games give an empty list and
        // getCount returns 0.
        int size = itemlist.size();
        this.games = new ArrayList<>();
        int i = 0;
        // Pair consecutive games into rows of two; an odd last game gets an empty right slot
        while (i < size) {
            int i2 = i + 1;
            AppInfo item1 = list.getGameList().get(i);
            if (i2 < size) {
                i = i2 + 1;
                this.games.add(new GameRow(item1, list.getGameList().get(i2)));
            } else {
                this.games.add(new GameRow(item1, null));
                i = i2;
            }
        }
        // Requests every game's image up front with no listener; only the requests made in getView
        // paint a card.
        for (AppInfo item : itemlist) {
            ImageCache.getInstance().loadImage(this.context, new StringBuilder(String.valueOf(item.getResourceType())).toString(), item.getResourceUrl(), null);
        }
    }
}
