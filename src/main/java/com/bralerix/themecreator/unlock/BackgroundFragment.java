package com.bralerix.themecreator.unlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.themecreator.BackgroundLayouts;
import com.bralerix.themecreator.model.Background;
import com.bralerix.themecreator.model.BackgroundGroup;
import com.bralerix.themecreator.model.BackgroundLayoutItem;
import com.bralerix.themecreator.repository.BackgroundRepository;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Theme creator page listing the backgrounds: a picture from the gallery or the camera, or one of
 * the online backgrounds. The chosen picture goes to the listener given to newInstance.
 */
public class BackgroundFragment extends Fragment {

    private static final String ARG_ORIGINAL_URI = "original_uri";
    private static final int SPAN_COUNT = 4;
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    public interface OnImageSelectedListener {
        void onBackgroundImageSelected(View view, Uri uri);
    }

    private OnImageSelectedListener listener;
    private final List<BackgroundLayoutItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private Uri selectedUri;

    /**
     * originalUri is the theme's current background picture, null when it has none; the page
     * counts as customized once another picture is chosen. backgroundColor is the theme's plain
     * background colour, which this page does not change.
     */
    public static BackgroundFragment newInstance(int backgroundColor, Uri originalUri,
                                                 OnImageSelectedListener listener) {
        BackgroundFragment fragment = new BackgroundFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ORIGINAL_URI, originalUri);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    public boolean isCustomized() {
        Uri originalUri = getArguments() != null ? (Uri) getArguments().getParcelable(ARG_ORIGINAL_URI) : null;
        return selectedUri != null && !selectedUri.equals(originalUri);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).type == 2 ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new BackgroundAdapter());
        showGroups(null);
        BackgroundRepository.INSTANCE.fetchBackgroundGroups(
                new BackgroundRepository.FetchCallback<List<BackgroundGroup>>() {
                    @Override
                    public void onSuccess(List<BackgroundGroup> result) {
                        showGroups(result);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                    }
                });
        return recyclerView;
    }

    private void showGroups(List<BackgroundGroup> groups) {
        items.clear();
        items.addAll(BackgroundLayouts.buildLayoutItems(groups, SPAN_COUNT));
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void onBackgroundClicked(View view, Background background) {
        switch (background.type) {
            case Background.Type.TYPE_GALLERY:
                Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                gallery.setType("image/*");
                startActivityForResult(gallery, REQUEST_GALLERY);
                break;
            case Background.Type.TYPE_CAMERA:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            default:
                if (background.background != null) {
                    select(view, Uri.parse(background.background));
                }
                break;
        }
    }

    private void select(View view, Uri uri) {
        selectedUri = uri;
        if (listener != null) {
            listener.onBackgroundImageSelected(view, uri);
        }
    }

    /**
     * A gallery pick gives its content uri. The camera's picture comes back as a small bitmap,
     * which is stored in the cache folder first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            select(recyclerView, data.getData());
        } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            Object picture = data.getExtras().get("data");
            if (picture instanceof Bitmap) {
                File file = new File(requireContext().getCacheDir(), "theme_creator_camera.jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 95, out);
                    select(recyclerView, Uri.fromFile(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == 2) {
                TextView title = new TextView(parent.getContext());
                title.setGravity(Gravity.CENTER_VERTICAL);
                int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
                title.setPadding(padding, padding, padding, padding);
                view = title;
            } else {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = parent.getWidth() > 0 ? parent.getWidth() / SPAN_COUNT
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                view = image;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BackgroundLayoutItem item = items.get(position);
            if (item.type == 2) {
                ((TextView) holder.itemView).setText(((BackgroundGroup) item.item).name);
                holder.itemView.setOnClickListener(null);
                return;
            }
            final Background background = (Background) item.item;
            ImageView image = (ImageView) holder.itemView;
            if (background.resId != 0) {
                image.setImageResource(background.resId);
            } else {
                Glide.with(image).load(background.thumbnail).into(image);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackgroundClicked(v, background);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
