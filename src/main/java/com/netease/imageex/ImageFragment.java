package com.netease.imageex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.netease.image.ImageManager;
import com.netease.image.video.LocalImage;
import com.netease.image.video.NTImage;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the image viewer: the image, zoomable, loaded through ImageManager (or read from the
 * device for a LocalImage). Tap and long press go to the listeners the activity sets.
 */
public class ImageFragment extends Fragment {
    private NTImage image;
    private int position;
    private View.OnLongClickListener longClickListener;
    private PhotoViewAttacher.OnViewTapListener viewTapListener;
    private ImageView imageView;
    private PhotoViewAttacher attacher;

    private final ImageManager.IBitmapCbCancelable callback = new ImageManager.IBitmapCbCancelable() {
        @Override
        public void onBitmapLoaded(String key, Bitmap bitmap) {
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
                attacher.update();
            }
        }
    };

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImage(NTImage image) {
        this.image = image;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        viewTapListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setTag(position);
        attacher = new PhotoViewAttacher(imageView);
        attacher.setOnLongClickListener(longClickListener);
        attacher.setOnViewTapListener(viewTapListener);
        if (image instanceof LocalImage) {
            imageView.setImageURI(image.getUri());
            attacher.update();
        } else if (image != null) {
            ImageManager.getInstance().loadImage(null, 2, image.getUri().toString(), callback, 260, 0);
        }
        return imageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        attacher.cleanup();
        imageView = null;
    }
}
