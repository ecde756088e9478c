/*
 * Builds one tour slide fragment from resource IDs passed as Bundle arguments. Each newInstance
 * factory writes the IDs under fixed keys. onCreate reads back whichever keys are present, and
 * onCreateView inflates the layout and fills the optional description, image and header views that
 * the layout contains.
 */
package com.ms.engage.tour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ms.engage.R;

public class SampleSlide extends Fragment {
    private int layoutResId;

    /**
     * -1 marks an optional resource as unset, and onCreateView skips any view whose ID is still
     * -1.
     */
    private int stringResId = -1;

    private int imageResId = -1;
    private int headerResId = -1;

    public static SampleSlide newInstance(int layoutResId) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys must match the ones the newInstance overloads write. A missing key keeps the
        // field's default, so a slide made with only a layout shows that layout as inflated.
        if (getArguments() != null && getArguments().containsKey("layoutResId"))
            layoutResId = getArguments().getInt("layoutResId");

        if (getArguments() != null && getArguments().containsKey("stringresID"))
            stringResId = getArguments().getInt("stringresID");

        if (getArguments() != null && getArguments().containsKey("imageResource"))
            imageResId = getArguments().getInt("imageResource");
        if (getArguments() != null && getArguments().containsKey("headerName"))
            headerResId = getArguments().getInt("headerName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutResId has no -1 default, so every factory supplies it. Passing false leaves
        // attaching the view to the fragment host.
        View view = inflater.inflate(layoutResId, container, false);

        // A view is filled only if its resource was given and the inflated layout really has that
        // view ID, so layouts without these views still inflate and show.
        if (stringResId!=-1 && view.findViewById(R.id.msg_desc_id)!=null)
            ((TextView)view.findViewById(R.id.msg_desc_id)).setText(stringResId);

        if (imageResId!=-1 && view.findViewById(R.id.inroImage)!=null)
            ((ImageView)view.findViewById(R.id.inroImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), imageResId));
        if (headerResId!=-1 && view.findViewById(R.id.inroHeaderName)!=null)
            ((TextView)view.findViewById(R.id.inroHeaderName)).setText(getString(headerResId));

        return view;
    }

    public static SampleSlide newInstance(int layoutResId, int stringresID) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putInt("stringresID", stringresID);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    /**
     * Only this four-argument form sets an image and a header.
     */
    public static SampleSlide newInstance(int layoutResId, int stringresID, int imageResource, int headerName) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putInt("stringresID", stringresID);
        args.putInt("imageResource", imageResource);
        args.putInt("headerName", headerName);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

}
