/*
 * Shows a list of games in a RecyclerView with one inflated item layout per game, and reports taps
 * back as list positions. setGames replaces the adapter's own list and rebinds everything. Binding
 * stores each row's position in its view tag, so the shared click handler can hand that position
 * to the registered listener. Each row's icon is loaded through Glide, and a hot or new badge
 * appears only once the icon has loaded.
 */
package com.bralerix.inputmethod.keyboard.ui.gamemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.gameH5.Game;
import com.bralerix.inputmethod.keyboard.ui.common.RoundCornerTransformation;
import com.bralerix.util2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GameMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<Game> games;
    private final int typeFirst = 1;
    private final int typeSecond = 2;
    private int paddingLarge, paddingSmall, itemWidth, itemHeight;

    /**
     * Indexes the adapter's list directly, so a position outside 0 to getItemCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public Game getGame(int position) {
        return games.get(position);
    }

    /**
     * The view type is ignored, so every row uses the same layout; inflating with attachToRoot
     * false leaves adding the row to the RecyclerView.
     */
    public GameViewHolder createGameViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new GameViewHolder(inflater.inflate(R.layout.item_menu_game, parent, false));
    }

    public void bindGame(GameViewHolder holder, int position) {
        // The tag holds the position as of this bind, and onClick casts it back to int.
        holder.itemView.setTag(position);
        holder.bind(games.get(position));
        holder.itemView.setOnClickListener(this);

    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen until setGames is called again.
     */
    public void setGames(List<Game> list) {
        this.games.clear();
        this.games.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGame((GameViewHolder) holder, position);
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView badgeView;

        public GameViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.cib_icon);
            badgeView = itemView.findViewById(R.id.iv_type);
        }

        public void bind(final Game game) {
            // Hidden first so a recycled row does not show the previous game's badge while the new
            // icon loads.
            badgeView.setVisibility(View.GONE);
            // The request uses the application context rather than this view's screen. The icon is
            // centre-cropped and then given 4 dp rounded corners, and a default icon is shown
            // until it arrives.
            Glide.with(itemView.getContext().getApplicationContext())
                    .load(game.getIcon())
                    .apply(new RequestOptions().placeholder(R.drawable.icon_menugame_default)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundCornerTransformation(AppContext.getContext(), DensityUtils.dpToPx(AppContext.getContext(), 4.0f), 0))
                    )
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide to handle the failure as usual, and the
                            // badge stays hidden.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                                       Object model, Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // The badge follows the type only after a successful load: 0 shows
                            // none, 1 shows the hot badge and any other value shows the new badge.
                            if (game.getType() == 0) {
                                badgeView.setVisibility(View.GONE);
                            } else {
                                if (game.getType() == 1) {
                                    badgeView.setVisibility(View.VISIBLE);
                                    badgeView.setImageResource(R.drawable.ic_menugame_hot);
                                } else {
                                    badgeView.setVisibility(View.VISIBLE);
                                    badgeView.setImageResource(R.drawable.ic_menugame_new);
                                }
                            }
                            // Returning false lets Glide put the drawable into the icon view
                            // itself.
                            return false;
                        }
                    }).into(iconView);


        }
    }


    private OnItemClickListener listener;

    @Override
    public void onClick(View view) {
        // Taps that come before setListener is called are dropped.
        if (listener != null)
            listener.onItemClick((int) view.getTag());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public GameMenuAdapter(Context context) {
        this.context = context;
        // The list starts empty, so getItemCount is 0 until setGames runs.
        this.games = new ArrayList<>();
        paddingLarge = DensityUtils.dpToPx(context, 20);
        paddingSmall = DensityUtils.dpToPx(context, 15);
        itemWidth = DensityUtils.dpToPx(context, 85);
        itemHeight = DensityUtils.dpToPx(context, 80);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createGameViewHolder(viewGroup, i);
    }
}
