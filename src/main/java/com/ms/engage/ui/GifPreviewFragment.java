/*
 * Shows a full-size animated preview of the first item in a list passed through the arguments,
 * above an attribution label built from an HTML string resource. getInstance stores the list in
 * the bundle. onCreateView builds the view once, reads the list back and loads the item's
 * sdcardPath URL with Fresco, fitting it to the centre and playing the animation.
 * GifPreviewImageListener receives the load events.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.util.ArrayList;

public class GifPreviewFragment extends Fragment {

    View rootView;
    private SimpleDraweeView imageView;
    private GifListActivity activity;
    /**
     * Replaced from the arguments. It must hold at least one CustomGalleryItem, because get(0)
     * below throws on an empty list.
     */
    private ArrayList capturedList = new ArrayList();

    public GifPreviewFragment() {
    }

    public static GifPreviewFragment getInstance(ArrayList myList) {
        GifPreviewFragment myFragment = new GifPreviewFragment();
        Bundle args = new Bundle();
        // The list and its items go through Serializable, so the items must be Serializable when
        // the bundle is saved.
        args.putSerializable("captured_list",myList);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and reused if the framework asks for it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.gif_preview, container, false);

            imageView = (SimpleDraweeView) rootView.findViewById(R.id.priview_img);
            TextView tenor_icon = rootView.findViewById(R.id.tenor_icon);

            // Reads the string through the host activity, so this fragment must be attached here.
            tenor_icon.setText(KUtility.INSTANCE.fromHtml(getHostActivity().getString(R.string.str_powered_by_tenor)));

            Bundle bundle = getArguments();
            if (bundle != null) {
                capturedList = (ArrayList) bundle.getSerializable("captured_list");
            }
            CustomGalleryItem item = (CustomGalleryItem) capturedList.get(0);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            // The listener receives this fragment so it can act on the preview when Fresco reports
            // load events.
            GifPreviewImageListener controllerListener = new GifPreviewImageListener(
                    this);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(item.sdcardPath)
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(true)
                    .build();
            imageView.setHierarchy(hierarchy);
            imageView.setController(controller);
        }
        return rootView;
    }

    private GifListActivity getHostActivity() {
        if (activity == null) {
            activity = (GifListActivity) getActivity();
        }
        return activity;
    }
}
